/*
 * The Autotest settings family, holding only the shared fields; cloneSettings copies them into a
 * new, plain FullSettingsDataAutotest.
 */
package fr.m2m.hal.settings.data.implementations.full;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest;

public class FullSettingsDataAutotest extends FullSettingsData implements IFullSettingsDataAutotest {

  public FullSettingsDataAutotest() {
  }

  public FullSettingsDataAutotest(IFullSettingsDataAutotest pData) {
    super(pData);
  }

  @Override
  public IFullSettingsData cloneSettings() {
    return new FullSettingsDataAutotest(this);
  }
}
