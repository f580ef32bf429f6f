// Stand-in for the capture collection library (fr.m2m.capture.collection), which cannot be had here.
package fr.m2m.capture.collection.lazy;

import fr.m2m.capture.collection.generator.Generator;

public class Lazy<T> {

  private T value;

  public synchronized T computeIfAbsent(Generator<? extends T> pGenerator) {
    if (value == null)
      value = pGenerator.generate();
    return value;
  }
}
