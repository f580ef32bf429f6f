/*
 * A mutable copy of ATFM full settings into which setPartialSettings folds partial settings one at
 * a time; each later call overwrites the prf set by the earlier ones.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

public class FullSettingsDataATFMAgregator extends FullSettingsDataATFM {

  public FullSettingsDataATFMAgregator(IFullSettingsDataATFM pData) {
    super(pData);
  }

  public void setPartialSettings(IPartialSettingsGeneratorData pPartialSettingsData) {
    takePrf(pPartialSettingsData);
  }
}
