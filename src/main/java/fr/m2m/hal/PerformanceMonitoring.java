/*
 * Reports limited performance from two sources, both read on each call: whether the acquisition
 * engine has started, and the HCM system's power save mode.
 */
package fr.m2m.hal;

import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

/** Performance is limited while an acquisition runs in a power save mode. */
public class PerformanceMonitoring implements IPerformanceMonitoring {

  private final IHCMSystem         hcmSystem;
  private final IAcquisitionEngine acquisitionEngine;

  public PerformanceMonitoring(IHCMSystem pHCMSystem, IAcquisitionEngine pAcquisitionEngine) {
    hcmSystem = pHCMSystem;
    acquisitionEngine = pAcquisitionEngine;
  }

  @Override
  public boolean isPerformanceLimited() {
    // The engine is checked first, so the power save mode is queried only while an acquisition
    // runs.
    return acquisitionEngine.isStarted() && hcmSystem.getPowerSaveMode() != EnumPowerSaveMode.PSM_None;
  }
}
