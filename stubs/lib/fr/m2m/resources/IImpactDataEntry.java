// Stand-in for the application's resources library (fr.m2m.resources), which cannot be had here.
package fr.m2m.resources;

import java.io.File;

public interface IImpactDataEntry {
  File getFile();
}
