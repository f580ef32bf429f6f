/*
 * Copies ATFM full settings, then replaces the coder simulation with the given one and leaves prf
 * and trigger as copied; a null argument leaves none.
 */
package fr.m2m.hal.settings.data.implementations.overwritter.advanced;

import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

public class FullSettingsDataATFMCoderSimuOverwritter extends FullSettingsDataATFM {

  public FullSettingsDataATFMCoderSimuOverwritter(IFullSettingsDataATFM pData, ICoderSimu pCoderSimu) {
    super(pData);
    coderSimu = pCoderSimu;
  }
}
