package fr.m2m.hal;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

/**
 * Declares what a platform API builds for one device. This covers identity (platform, mux, serial
 * number), choosing and opening firmware by category, the acquisition engine, the settings
 * generator, storage space, hardware monitoring, connection and calibration, on top of the frame
 * services of IPlatformFrameServices. CaptureHalPlatformApiProvider obtains instances from
 * ICaptureHalPlatformApi.buildPlatform. PlatformPCNoEmulation is one implementation, with no
 * firmware at all.
 */
public interface IPlatform extends IPlatformFrameServices {
  EnumPlatform getPlatform();

  EnumMuxUS getMuxUS();

  String getSN();

  boolean isSwVersionIdCompatible(VersionTools.VersionId pVersionId);

  IPlatformProperties getProperties();

  IHALFirmwareTools getFirmwareTools();

  IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory pFirmwareCategory);

  IHALFirmwareProperties getFirmwareProperties();

  IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory pFirmwareCategory);

  boolean isFirmwareAvailable(EnumFirmwareCategory pFirmwareCategory);

  void selectFirmware(EnumFirmwareCategory pFirmwareCategory);

  boolean isFirmwareSelected();

  void openFirmware();

  boolean isFirmwareOpened();

  EnumFirmwareCategory getFirmwareCategory();

  void closeFirmware();

  void unselectFirmware();

  /**
   * PlatformPCNoEmulation does nothing here.
   */
  void dispose();

  IAcquisitionEngine getAcquisitionEngine();

  /**
   * PlatformPCNoEmulation returns null, so callers have to check before configuring.
   */
  ISettingsGenerator getSettingsGenerator();

  /**
   * Acquisition information for a given firmware category rather than for settings alone.
   */
  IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory pFirmwareCategory, IFullSettingsData pSettingsData);

  long getStorageTotalSpace();

  long getStorageFreeSpace();

  IHCMSystem getHCMSystem();

  void startHardwareMonitoring(File pOutputDirectory, int pRefreshTimeMs);

  boolean isHardwareMonitoringRunning();

  void stopHardwareMonitoring();

  IPlatformConnection getPlatformConnnection();

  ICalibrationManager getCalibrationManager();
}
