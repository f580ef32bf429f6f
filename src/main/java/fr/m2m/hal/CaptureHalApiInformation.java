/*
 * Loads a version string once, when the class is first initialized, from a properties resource
 * next to this class, and hands it out through one shared instance. A read failure is rethrown as
 * the unchecked HALException, so it surfaces as an initialization error of the class.
 */
package fr.m2m.hal;

import fr.m2m.hal.exceptions.HALException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The project's version, filled into captureHalApi.properties by Maven's resource filtering. */
public final class CaptureHalApiInformation {

  private static final CaptureHalApiInformation instance = new CaptureHalApiInformation();

  private final String captureHalApiVersion;

  private CaptureHalApiInformation() {
    Properties properties = new Properties();
    // The name has no leading slash, so it is resolved inside this class's package folder.
    try (InputStream in = CaptureHalApiInformation.class.getResourceAsStream("captureHalApi.properties")) {
      properties.load(in);
    } catch (IOException e) {
      throw new HALException(e);
    }
    // Null when the resource has no version key.
    captureHalApiVersion = properties.getProperty("version");
  }

  public static CaptureHalApiInformation get() {
    return instance;
  }

  public String getCaptureHalApiVersion() {
    return captureHalApiVersion;
  }
}
