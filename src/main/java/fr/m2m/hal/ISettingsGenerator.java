/*
 * Checks, applies, exports and evaluates platform settings, given either as a full
 * IFullSettingsData or as one or a list of partial settings. The partial checks also take the full
 * settings they are checked against.
 */
package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface ISettingsGenerator {
  /**
   * Each configure overload has check and getAcquisitionInformation counterparts that take the
   * same settings argument.
   */
  void checkFullSettingConfiguration(IFullSettingsData pSettingsData);

  void checkPartialSettingConfiguration(IFullSettingsData pSettingsData, IPartialSettingsGeneratorData pPartialSettingsData);

  void checkPartialSettingConfiguration(IFullSettingsData pSettingsData, List<? extends IPartialSettingsGeneratorData> pPartialSettingsData);

  IFullSettingsData getCurrentSettings();

  void configure(IFullSettingsData pSettingsData);

  void configurePartial(IPartialSettingsGeneratorData pPartialSettingsData);

  void configurePartial(List<? extends IPartialSettingsGeneratorData> pPartialSettingsData);

  /**
   * Takes a folder, whereas IHAL.exportCurrentSettings takes a path string.
   */
  void exportSettings(File pFolder) throws IOException;

  IAcquisitionInformation getAcquisitionInformation(IFullSettingsData pSettingsData);

  IAcquisitionInformation getAcquisitionInformation(IPartialSettingsGeneratorData pPartialSettingsData);

  IAcquisitionInformation getAcquisitionInformation(List<? extends IPartialSettingsGeneratorData> pPartialSettingsData);
}
