/*
 * Starts and stops an acquisition, and reports whether it runs and in which mode.
 */
package fr.m2m.hal;

public interface IAcquisitionEngine {
  boolean isStarted();

  EAcquisitionMode getCurrentMode();

  void stop();

  void start(EAcquisitionMode pMode);
}
