/*
 * Properties of a firmware; only its version string is declared here.
 */
package fr.m2m.hal.fw.properties;

public interface IHALFirmwareProperties {
  String getVersion();
}
