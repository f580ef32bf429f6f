/*
 * Platform properties that add nothing to the frame size given by IGeneralPlatformProperties.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.IGeneralPlatformProperties;

public interface IPlatformProperties extends IGeneralPlatformProperties {
}
