package fr.m2m.hal;

public interface IAcquisitionInformation {
  /** The PRF an acquisition would run at. */
  double getPrf();
}
