package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.ICoderSimu;

public interface IFullSettingsData {
  double getPrf();

  double getTrigger();

  ICoderSimu getCoderSimu();

  /** A plain copy of the same family. */
  IFullSettingsData cloneSettings();
}
