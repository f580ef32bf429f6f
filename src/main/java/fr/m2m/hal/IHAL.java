/*
 * Declares the single entry point an application uses for a capture platform. Most of its methods
 * carry the same names and parameters as those of IPlatform and ISettingsGenerator. It adds
 * initialize, terminate, loading and saving settings, and the frame services of
 * IPlatformFrameServices in two forms: with or without an explicit EnumPlatform. The nested
 * IMergeInput and IMergeResult types carry the data entries fed to a merge and the frame count it
 * produces.
 */
package fr.m2m.hal;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.IPlatformUiHelper;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.resources.IImpactDataEntry;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface IHAL {

  /**
   * One input of a merge, which only gives its data entry.
   */
  interface IMergeInput {
    IImpactDataEntry getDataEntry();
  }

  /**
   * Outcome of a merge, reduced to the number of frames.
   */
  interface IMergeResult {
    int getFrameCount();
  }

  /**
   * CaptureHalApiInformation holds a version of this kind, read from its properties resource.
   */
  String getCaptureHalApiVersion();

  /**
   * Takes the same folders, platform type and mux as CaptureHalPlatformApiProvider.buildPlatform,
   * but without the class loader and the UI helper; the UI helper is given separately through
   * setPlatformUiHelper.
   */
  void initialize(File pWorkFolder, File pFwFolder, File pPortableAppFolder, EnumPlatform pPlatformType, EnumMuxUS pMuxUS);

  /**
   * PlatformPCNoEmulation answers true for any version id.
   */
  boolean isSwVersionIdCompatible(VersionTools.VersionId pVersionId);

  IPlatformProperties getPlatformProperties();

  IHALFirmwareTools getFirmwareTools();

  IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory pFirmwareCategory);

  void selectFirmware(EnumFirmwareCategory pFirmwareCategory);

  IHALFirmwareProperties getFirmwareProperties();

  IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory pFirmwareCategory);

  String getPlatformSN();

  boolean isFirmwareAvailable(EnumFirmwareCategory pFirmwareCategory);

  boolean isFirmwareSelected();

  void setPowerSaveMode(EPowerSaveMode pPowerSaveMode);

  EPowerSaveMode getPowerSaveMode();

  void openFirmware();

  boolean isFirmwareOpened();

  EnumFirmwareCategory getFirmwareCategory();

  void closeFirmware();

  void unselectFirmware();

  void terminate();

  IAcquisitionInformation getAcquisitionInformation(IFullSettingsData pSettingsData);

  IAcquisitionInformation getAcquisitionInformation(IPartialSettingsGeneratorData pPartialSettingsData);

  IAcquisitionInformation getAcquisitionInformation(List<? extends IPartialSettingsGeneratorData> pPartialSettingsData);

  /**
   * This is the only getAcquisitionInformation overload that takes a firmware category; the others
   * take settings alone, as ISettingsGenerator's do.
   */
  IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory pFirmwareCategory, IFullSettingsData pSettingsData);

  void saveSettings(IFullSettingsData pSettings, File pXmlFile) throws IOException;

  IFullSettingsData loadSettings(File pXmlFile) throws IOException;

  void configure(IFullSettingsData pSettingsData);

  void configurePartial(IPartialSettingsGeneratorData pPartialSettingsData);

  void configurePartial(List<? extends IPartialSettingsGeneratorData> pPartialSettingsData);

  /**
   * SettingsGeneratorDataTools.clone copies full settings through cloneSettings, which returns a
   * plain object of the same family.
   */
  IFullSettingsData cloneCurrentSettings();

  void exportCurrentSettings(String pPath);

  IPlatformTools getPlatformTools();

  EnumPlatform getPlatform();

  EnumMuxUS getMuxUS();

  /**
   * For the PC viewer, both storage figures are the work folder volume's total and free bytes.
   */
  long getStorageTotalSpace();

  long getStorageFreeSpace();

  IHCMSystem getHCMSystem();

  void startHardwareMonitoring(File pOutputDirectory, int pRefreshTimeMsInt);

  boolean isHardwareMonitoringRunning();

  void stopHardwareMonitoring();

  IAcquisitionEngine getAcquisitionEngine();

  /**
   * This form names no platform, while the form below passes an EnumPlatform, in the same way as
   * mergeDataEntries and generateNewDataEntries.
   */
  IFrameAccess openDataEntry(IImpactDataEntry pDataEntry, IGeneralPlatformProperties pTmpProperties) throws IOException;

  /**
   * Each IMergeInput supplies one data entry to merge into pDataEntry, and the result reports only
   * a frame count.
   */
  IMergeResult mergeDataEntries(EnumPlatform pEnumPlatform, IImpactDataEntry pDataEntry, Iterable<IMergeInput> pMergePlaneDataEntries, IGeneralPlatformProperties pTmpProperties) throws IOException;

  boolean generateNewDataEntries(EnumPlatform pEnumPlatform, IImpactDataEntry pDataEntry, Set<Integer> pWarnings, IGeneralPlatformProperties pTmpProperties) throws IOException;

  IFrameAccess openDataEntry(EnumPlatform pEnumPlatform, IImpactDataEntry pDataEntry, IGeneralPlatformProperties pTmpProperties) throws IOException;

  /**
   * PerformanceMonitoring reports limited performance only while the acquisition engine is started
   * and the HCM power save mode is not PSM_None.
   */
  IPerformanceMonitoring getPerformanceMonitoring();

  /**
   * ICoderSimu supplies a speed that full settings carry; the CoderSimu overwriter classes copy
   * settings with a replaced coder simulation.
   */
  void setCoderSimu(ICoderSimu pCoderSimu);

  boolean needFullSettings();

  void invalidateFullSettings();

  IPlatformConnection getPlatformConnection();

  void setPlatformUiHelper(IPlatformUiHelper pPlatformUiHelper);

  ICalibrationManager getCalibrationManager();
}
