/*
 * Copies settings objects: full settings through their own cloneSettings, and partial ones by type
 * into new PartialSettingsUT or PartialSettingsPRF instances.
 */
package fr.m2m.hal;

import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsPRF;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsUT;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

public final class SettingsGeneratorDataTools {

  private SettingsGeneratorDataTools() {
  }

  public static IFullSettingsData clone(IFullSettingsData pSettingsData) {
    return pSettingsData.cloneSettings();
  }

  public static IPartialSettingsGeneratorData clone(IPartialSettingsGeneratorData pPartialSettingsData) throws CloneNotSupportedException {
    // A partial that implements both UT and PRF is copied as UT, because that test comes first.
    if (pPartialSettingsData instanceof IPartialSettingsUT)
      return new PartialSettingsUT((IPartialSettingsUT) pPartialSettingsData);
    if (pPartialSettingsData instanceof IPartialSettingsPRF)
      return new PartialSettingsPRF((IPartialSettingsPRF) pPartialSettingsData);
    // Any other partial type throws with its class name; a null partial fails both instanceof
    // tests and then throws NullPointerException here.
    throw new CloneNotSupportedException(pPartialSettingsData.getClass().getName());
  }
}
