/*
 * The mux setups a platform is built with; PlatformPCNoEmulation reports NONE.
 */
package fr.m2m.hal.platform;

public enum EnumMuxUS {
  NONE, MUX
}
