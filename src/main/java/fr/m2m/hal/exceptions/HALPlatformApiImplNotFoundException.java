/*
 * Thrown by CaptureHalPlatformApiProvider when no platform API service is found.
 */
package fr.m2m.hal.exceptions;

public class HALPlatformApiImplNotFoundException extends HALException {

  public HALPlatformApiImplNotFoundException(String pMessage) {
    super(pMessage);
  }
}
