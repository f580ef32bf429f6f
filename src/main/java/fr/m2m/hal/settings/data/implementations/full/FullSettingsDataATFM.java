/*
 * The ATFM settings family, holding only the shared fields. cloneSettings returns a plain
 * FullSettingsDataATFM, even when called on an agregator or overwriter subclass.
 */
package fr.m2m.hal.settings.data.implementations.full;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

public class FullSettingsDataATFM extends FullSettingsData implements IFullSettingsDataATFM {

  public FullSettingsDataATFM() {
  }

  public FullSettingsDataATFM(IFullSettingsDataATFM pData) {
    super(pData);
  }

  @Override
  public IFullSettingsData cloneSettings() {
    return new FullSettingsDataATFM(this);
  }
}
