/*
 * A mutable copy of Generic full settings into which setPartialSettings folds partial settings one
 * at a time, with the last UT or PRF partial deciding the prf.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

public class FullSettingsDataGenericAgregator extends FullSettingsDataGeneric {

  public FullSettingsDataGenericAgregator(IFullSettingsDataGeneric pData) {
    super(pData);
  }

  public void setPartialSettings(IPartialSettingsGeneratorData pPartialSettingsData) {
    takePrf(pPartialSettingsData);
  }
}
