// Stand-in for the hardware control and monitoring client (fr.hcm.client), which cannot be had here.
package fr.hcm.client.services.powerManagement;

public enum EnumPowerSaveMode {
  PSM_None, PSM_Level_1, PSM_Level_2
}
