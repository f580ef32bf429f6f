/*
 * The Generic settings family, holding only the shared fields. cloneSettings returns a plain
 * FullSettingsDataGeneric, even from an agregator or overwriter subclass.
 */
package fr.m2m.hal.settings.data.implementations.full;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class FullSettingsDataGeneric extends FullSettingsData implements IFullSettingsDataGeneric {

  public FullSettingsDataGeneric() {
  }

  public FullSettingsDataGeneric(IFullSettingsDataGeneric pData) {
    super(pData);
  }

  @Override
  public IFullSettingsData cloneSettings() {
    return new FullSettingsDataGeneric(this);
  }
}
