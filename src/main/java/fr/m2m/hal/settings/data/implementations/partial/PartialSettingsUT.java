/*
 * A UT partial setting that holds only a prf, in a public field; the copy constructor takes it
 * from any IPartialSettingsUT.
 */
package fr.m2m.hal.settings.data.implementations.partial;

import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

public class PartialSettingsUT implements IPartialSettingsUT {

  public double prf;

  public PartialSettingsUT() {
  }

  public PartialSettingsUT(IPartialSettingsUT pData) {
    prf = pData.getPrf();
  }

  @Override
  public double getPrf() {
    return prf;
  }
}
