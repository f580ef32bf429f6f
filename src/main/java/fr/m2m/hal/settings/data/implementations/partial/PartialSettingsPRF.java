/*
 * A partial setting that carries only a prf, in a public field; the copy constructor takes it from
 * any IPartialSettingsPRF.
 */
package fr.m2m.hal.settings.data.implementations.partial;

import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;

public class PartialSettingsPRF implements IPartialSettingsPRF {

  public double prf;

  public PartialSettingsPRF() {
  }

  public PartialSettingsPRF(IPartialSettingsPRF pData) {
    prf = pData.getPrf();
  }

  @Override
  public double getPrf() {
    return prf;
  }
}
