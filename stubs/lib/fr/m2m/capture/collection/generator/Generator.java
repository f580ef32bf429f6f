// Stand-in for the capture collection library (fr.m2m.capture.collection), which cannot be had here.
package fr.m2m.capture.collection.generator;

public interface Generator<T> {
  T generate();
}
