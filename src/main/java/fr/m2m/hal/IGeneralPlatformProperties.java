package fr.m2m.hal;

public interface IGeneralPlatformProperties {
  /** Bytes per frame in a data entry. */
  int getFrameSize();
}
