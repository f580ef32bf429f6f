/*
 * Copies Generic full settings, then replaces the coder simulation with the given one and keeps
 * prf and trigger as copied; passing null removes the simulation.
 */
package fr.m2m.hal.settings.data.implementations.overwritter.advanced;

import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class FullSettingsDataGenericCoderSimuOverwritter extends FullSettingsDataGeneric {

  public FullSettingsDataGenericCoderSimuOverwritter(IFullSettingsDataGeneric pData, ICoderSimu pCoderSimu) {
    super(pData);
    coderSimu = pCoderSimu;
  }
}
