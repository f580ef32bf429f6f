/*
 * Holds the three values that every full settings family shares (prf, trigger and coder
 * simulation) in public fields. The getters return these fields, and subclasses, agregators,
 * overwriters and SettingsDataImporter write them directly. The copy constructor reads them
 * through the source's getters, so any IFullSettingsData can be copied into any family.
 */
package fr.m2m.hal.settings.data.implementations.full;

import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

public abstract class FullSettingsData implements IFullSettingsData {

  public double     prf;
  public double     trigger;
  public ICoderSimu coderSimu;

  /**
   * The fields start at 0.0, 0.0 and null; SettingsDataImporter fills them in afterwards.
   */
  protected FullSettingsData() {
  }

  protected FullSettingsData(IFullSettingsData pData) {
    prf = pData.getPrf();
    trigger = pData.getTrigger();
    // This copies the reference, so a copy and its source share the same coder simulation object.
    coderSimu = pData.getCoderSimu();
  }

  /** Takes prf from a UT or PRF partial; other partials leave it as it is. */
  protected void takePrf(IPartialSettingsGeneratorData pPartialSettingsData) {
    if (pPartialSettingsData instanceof IPartialSettingsUT)
      prf = ((IPartialSettingsUT) pPartialSettingsData).getPrf();
    else if (pPartialSettingsData instanceof IPartialSettingsPRF)
      prf = ((IPartialSettingsPRF) pPartialSettingsData).getPrf();
  }

  /** Full performance: trigger 0 when pTrigger, an unbounded prf when pPrf. */
  protected void applyFullPerformance(boolean pTrigger, boolean pPrf) {
    if (pTrigger)
      trigger = 0;
    if (pPrf)
      prf = Double.POSITIVE_INFINITY;
  }

  @Override
  public double getPrf() {
    return prf;
  }

  @Override
  public double getTrigger() {
    return trigger;
  }

  @Override
  public ICoderSimu getCoderSimu() {
    return coderSimu;
  }
}
