package fr.m2m.hal.settings.data.implementations.overwritter.advanced;

import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/** A copy of full settings with trigger 0 and, or, an unbounded prf. */
public class FullSettingsDataGenericFullPerformanceOverwritter extends FullSettingsDataGeneric {

  public FullSettingsDataGenericFullPerformanceOverwritter(IFullSettingsDataGeneric pData, boolean pTrigger, boolean pPrf) {
    super(pData);
    applyFullPerformance(pTrigger, pPrf);
  }
}
