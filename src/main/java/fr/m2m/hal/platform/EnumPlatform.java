/*
 * Platform kinds; CaptureHalPlatformApiProvider matches services by these values.
 */
package fr.m2m.hal.platform;

public enum EnumPlatform {
  PC, DMX
}
