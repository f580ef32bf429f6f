/*
 * Firmware tooling, through which the platform tools can be reached.
 */
package fr.m2m.hal.fw.tools;

import fr.m2m.hal.platform.IPlatformTools;

public interface IHALFirmwareTools {
  IPlatformTools getPlatformTools();
}
