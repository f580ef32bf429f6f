/*
 * Counts the frames of an opened data entry and reads them by index as bytes.
 */
package fr.m2m.hal.access;

import java.io.IOException;

public interface IFrameAccess {
  int getFrameCount();

  byte[] readFrame(int pIndex) throws IOException;
}
