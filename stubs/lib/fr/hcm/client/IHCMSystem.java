// Stand-in for the hardware control and monitoring client (fr.hcm.client), which cannot be had here.
package fr.hcm.client;

import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

public interface IHCMSystem {
  void setPowerSaveMode(EnumPowerSaveMode pPowerSaveMode);

  EnumPowerSaveMode getPowerSaveMode();
}
