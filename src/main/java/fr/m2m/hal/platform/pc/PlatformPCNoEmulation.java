/*
 * Implements a platform with no device, acting as both the IPlatform and its own acquisition
 * engine, which never runs. Its identity is fixed (PC, no mux, serial "PC"), and any software
 * version is accepted. Queries for firmware, settings, connection, calibration and properties
 * answer null or false. Actions that would need hardware throw HALUnsupportedOperationException:
 * selecting or opening firmware, starting an acquisition or hardware monitoring, asking for
 * acquisition information, and each data-entry service. Closing, unselecting, disposing and
 * stopping do nothing, so they can be called in any state without error. Only the storage figures
 * are real, read from the work folder's volume.
 */
package fr.m2m.hal.platform.pc;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.ISettingsGenerator;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.resources.IImpactDataEntry;

import java.io.File;
import java.util.Set;

/**
 * The viewer HAL falls back to when no platform API is found: no firmware and no acquisition, only
 * the work folder's storage.
 */
public class PlatformPCNoEmulation implements IPlatform, IAcquisitionEngine {

  /**
   * This is used only for the two storage figures; with a null folder, both of those calls throw
   * NullPointerException.
   */
  private final File workFolder;

  public PlatformPCNoEmulation(File pWorkFolder) {
    workFolder = pWorkFolder;
  }

  @Override
  public EnumPlatform getPlatform() {
    return EnumPlatform.PC;
  }

  @Override
  public EnumMuxUS getMuxUS() {
    return EnumMuxUS.NONE;
  }

  @Override
  public String getSN() {
    return "PC";
  }

  @Override
  public boolean isSwVersionIdCompatible(VersionTools.VersionId pVersionId) {
    return true;
  }

  @Override
  public IPlatformProperties getProperties() {
    return null;
  }

  @Override
  public IHALFirmwareTools getFirmwareTools() {
    return null;
  }

  @Override
  public IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory pFirmwareCategory) {
    return null;
  }

  @Override
  public IHALFirmwareProperties getFirmwareProperties() {
    return null;
  }

  @Override
  public IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory pFirmwareCategory) {
    return null;
  }

  @Override
  public boolean isFirmwareAvailable(EnumFirmwareCategory pFirmwareCategory) {
    // False for every category, so a caller that checks availability first never reaches the
    // exception thrown by selectFirmware.
    return false;
  }

  @Override
  public void selectFirmware(EnumFirmwareCategory pFirmwareCategory) {
    throw new HALUnsupportedOperationException();
  }

  @Override
  public boolean isFirmwareSelected() {
    return false;
  }

  @Override
  public void openFirmware() {
    throw new HALUnsupportedOperationException();
  }

  @Override
  public boolean isFirmwareOpened() {
    return false;
  }

  @Override
  public EnumFirmwareCategory getFirmwareCategory() {
    return null;
  }

  /**
   * A no-op rather than a throw, unlike openFirmware, because nothing is ever open.
   */
  @Override
  public void closeFirmware() {
  }

  @Override
  public void unselectFirmware() {
  }

  @Override
  public void dispose() {
  }

  @Override
  public IAcquisitionEngine getAcquisitionEngine() {
    // Returns this same object, whose engine methods are at the end of the class.
    return this;
  }

  @Override
  public ISettingsGenerator getSettingsGenerator() {
    // There is no settings generator, so callers must check for null before configuring.
    return null;
  }

  @Override
  public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory pFirmwareCategory, IFullSettingsData pSettingsData) {
    throw new HALUnsupportedOperationException();
  }

  @Override
  public long getStorageTotalSpace() {
    // File.getTotalSpace gives the size in bytes of the partition holding the folder, and 0 if the
    // path names no partition.
    return workFolder.getTotalSpace();
  }

  @Override
  public long getStorageFreeSpace() {
    // Same rule as the total; this is the free byte count, which may be more than this process can
    // actually write.
    return workFolder.getFreeSpace();
  }

  @Override
  public IHCMSystem getHCMSystem() {
    return null;
  }

  @Override
  public void startHardwareMonitoring(File pOutputDirectory, int pRefreshTimeMs) {
    throw new HALUnsupportedOperationException();
  }

  @Override
  public boolean isHardwareMonitoringRunning() {
    // Consistent with startHardwareMonitoring, which always throws.
    return false;
  }

  @Override
  public void stopHardwareMonitoring() {
  }

  @Override
  public IPlatformConnection getPlatformConnnection() {
    return null;
  }

  @Override
  public ICalibrationManager getCalibrationManager() {
    return null;
  }

  @Override
  public IFrameAccess openDataEntry(IImpactDataEntry pDataEntry, IGeneralPlatformProperties pProperties) {
    // All three frame services throw, so this platform can neither read, merge nor regenerate
    // recorded data.
    throw new HALUnsupportedOperationException();
  }

  @Override
  public IHAL.IMergeResult mergeDataEntries(IImpactDataEntry pDataEntry, Iterable<IHAL.IMergeInput> pMergeInputs, IGeneralPlatformProperties pProperties) {
    throw new HALUnsupportedOperationException();
  }

  @Override
  public boolean generateNewDataEntries(IImpactDataEntry pDataEntry, Set<Integer> pWarnings, IGeneralPlatformProperties pProperties) {
    throw new HALUnsupportedOperationException();
  }

  // The viewer's acquisition engine: never started.

  @Override
  public boolean isStarted() {
    // Always false, so a PerformanceMonitoring built over this engine never reports limited
    // performance.
    return false;
  }

  @Override
  public EAcquisitionMode getCurrentMode() {
    return null;
  }

  @Override
  public void stop() {
  }

  @Override
  public void start(EAcquisitionMode pMode) {
    // Unlike stop, starting throws, since this engine cannot acquire.
    throw new HALUnsupportedOperationException();
  }
}
