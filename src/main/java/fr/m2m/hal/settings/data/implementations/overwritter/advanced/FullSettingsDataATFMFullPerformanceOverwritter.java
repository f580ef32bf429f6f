package fr.m2m.hal.settings.data.implementations.overwritter.advanced;

import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

/** A copy of full settings with trigger 0 and, or, an unbounded prf. */
public class FullSettingsDataATFMFullPerformanceOverwritter extends FullSettingsDataATFM {

  public FullSettingsDataATFMFullPerformanceOverwritter(IFullSettingsDataATFM pData, boolean pTrigger, boolean pPrf) {
    super(pData);
    applyFullPerformance(pTrigger, pPrf);
  }
}
