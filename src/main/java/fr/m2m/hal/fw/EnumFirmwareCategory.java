/*
 * Firmware categories; the Generic, ATFM and Autotest full settings families share these names.
 */
package fr.m2m.hal.fw;

public enum EnumFirmwareCategory {
  GENERIC, ATFM, AUTOTEST
}
