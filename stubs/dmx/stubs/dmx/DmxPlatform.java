// Stand-in for the DMX acquisition unit: a firmware is a file in the firmware folder, settings and
// engine state are kept in memory, and hardware monitoring appends lines to a CSV file.
package stubs.dmx;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.ISettingsGenerator;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.IPlatformUiHelper;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DmxPlatform extends DmxFrameServices implements IPlatform, ISettingsGenerator, IAcquisitionEngine, IHCMSystem,
        IHALFirmwareTools, IHALFirmwareProperties, IPlatformProperties, IPlatformTools, IPlatformConnection, ICalibrationManager {

  private final File                        workFolder;
  private final File                        fwFolder;
  private final EnumMuxUS                   muxUS;
  private final Optional<IPlatformUiHelper> platformUiHelper;

  private EnumFirmwareCategory              selectedFirmware;
  private boolean                           firmwareOpened;
  private volatile EnumPowerSaveMode        powerSaveMode = EnumPowerSaveMode.PSM_None;
  private ScheduledExecutorService          monitoring;
  private boolean                           started;
  private EAcquisitionMode                  currentMode;
  private IFullSettingsData                 currentSettings;
  private double                            prf;
  private double                            trigger;

  public DmxPlatform(File pWorkFolder, File pFwFolder, EnumMuxUS pMuxUS, Optional<IPlatformUiHelper> pPlatformUiHelper) {
    workFolder = pWorkFolder;
    fwFolder = pFwFolder;
    muxUS = pMuxUS;
    platformUiHelper = pPlatformUiHelper;
  }

  @Override
  public EnumPlatform getPlatform() {
    return EnumPlatform.DMX;
  }

  @Override
  public EnumMuxUS getMuxUS() {
    return muxUS;
  }

  @Override
  public String getSN() {
    return "DMX-0001";
  }

  @Override
  public boolean isSwVersionIdCompatible(VersionTools.VersionId pVersionId) {
    return pVersionId.compareTo(new VersionTools.VersionId("1.0.0")) >= 0;
  }

  @Override
  public IPlatformProperties getProperties() {
    return this;
  }

  @Override
  public int getFrameSize() {
    return 1024;
  }

  @Override
  public boolean isFirmwareAvailable(EnumFirmwareCategory pFirmwareCategory) {
    return new File(fwFolder, pFirmwareCategory + ".fw").isFile();
  }

  @Override
  public void selectFirmware(EnumFirmwareCategory pFirmwareCategory) {
    if (!isFirmwareAvailable(pFirmwareCategory))
      throw new HALInvalidValueException("Firmware category", String.valueOf(pFirmwareCategory));
    selectedFirmware = pFirmwareCategory;
  }

  @Override
  public boolean isFirmwareSelected() {
    return selectedFirmware != null;
  }

  @Override
  public void openFirmware() {
    if (selectedFirmware == null)
      throw new HALUnsupportedOperationException();
    firmwareOpened = true;
    platformUiHelper.ifPresent(helper -> helper.showMessage("Firmware " + selectedFirmware + " opened"));
  }

  @Override
  public boolean isFirmwareOpened() {
    return firmwareOpened;
  }

  @Override
  public EnumFirmwareCategory getFirmwareCategory() {
    return selectedFirmware;
  }

  @Override
  public void closeFirmware() {
    firmwareOpened = false;
  }

  @Override
  public void unselectFirmware() {
    firmwareOpened = false;
    selectedFirmware = null;
  }

  @Override
  public IHALFirmwareTools getFirmwareTools() {
    return this;
  }

  @Override
  public IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory pFirmwareCategory) {
    return this;
  }

  @Override
  public IPlatformTools getPlatformTools() {
    return this;
  }

  @Override
  public IHALFirmwareProperties getFirmwareProperties() {
    return this;
  }

  @Override
  public IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory pFirmwareCategory) {
    return this;
  }

  @Override
  public String getVersion() {
    return "1.0";
  }

  @Override
  public void dispose() {
    stopHardwareMonitoring();
  }

  @Override
  public long getStorageTotalSpace() {
    return workFolder.getTotalSpace();
  }

  @Override
  public long getStorageFreeSpace() {
    return workFolder.getFreeSpace();
  }

  @Override
  public IPlatformConnection getPlatformConnnection() {
    return this;
  }

  @Override
  public ICalibrationManager getCalibrationManager() {
    return this;
  }

  @Override
  public IHCMSystem getHCMSystem() {
    return this;
  }

  @Override
  public void setPowerSaveMode(EnumPowerSaveMode pPowerSaveMode) {
    powerSaveMode = pPowerSaveMode;
  }

  @Override
  public EnumPowerSaveMode getPowerSaveMode() {
    return powerSaveMode;
  }

  @Override
  public void startHardwareMonitoring(File pOutputDirectory, int pRefreshTimeMs) {
    stopHardwareMonitoring();
    File csv = new File(pOutputDirectory, "hardwareMonitoring.csv");
    monitoring = Executors.newSingleThreadScheduledExecutor();
    monitoring.scheduleAtFixedRate(() -> {
      try (FileWriter out = new FileWriter(csv, true)) {
        out.write(System.currentTimeMillis() + ";" + powerSaveMode + "\n");
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }, 0, pRefreshTimeMs, TimeUnit.MILLISECONDS);
  }

  @Override
  public boolean isHardwareMonitoringRunning() {
    return monitoring != null;
  }

  @Override
  public void stopHardwareMonitoring() {
    if (monitoring != null)
      monitoring.shutdownNow();
    monitoring = null;
  }

  @Override
  public IAcquisitionEngine getAcquisitionEngine() {
    return this;
  }

  @Override
  public boolean isStarted() {
    return started;
  }

  @Override
  public EAcquisitionMode getCurrentMode() {
    return currentMode;
  }

  @Override
  public void stop() {
    started = false;
  }

  @Override
  public void start(EAcquisitionMode pMode) {
    started = true;
    currentMode = pMode;
  }

  @Override
  public ISettingsGenerator getSettingsGenerator() {
    return this;
  }

  private static double prfOf(IPartialSettingsGeneratorData pPartialSettingsData, double pDefault) {
    return pPartialSettingsData instanceof IPartialSettingsUT ? ((IPartialSettingsUT) pPartialSettingsData).getPrf() :
            pPartialSettingsData instanceof IPartialSettingsPRF ? ((IPartialSettingsPRF) pPartialSettingsData).getPrf() : pDefault;
  }

  private static void checkPrf(double pPrf) {
    if (!(pPrf > 0))
      throw new HALInvalidValueException("prf", Double.toString(pPrf));
  }

  @Override
  public void checkFullSettingConfiguration(IFullSettingsData pSettingsData) {
    checkPrf(pSettingsData.getPrf());
  }

  @Override
  public void checkPartialSettingConfiguration(IFullSettingsData pSettingsData, IPartialSettingsGeneratorData pPartialSettingsData) {
    checkPrf(prfOf(pPartialSettingsData, pSettingsData.getPrf()));
  }

  @Override
  public void checkPartialSettingConfiguration(IFullSettingsData pSettingsData, List<? extends IPartialSettingsGeneratorData> pPartialSettingsData) {
    for (IPartialSettingsGeneratorData partialSettingsData : pPartialSettingsData)
      checkPartialSettingConfiguration(pSettingsData, partialSettingsData);
  }

  @Override
  public IFullSettingsData getCurrentSettings() {
    return currentSettings;
  }

  @Override
  public void configure(IFullSettingsData pSettingsData) {
    currentSettings = pSettingsData;
    prf = pSettingsData.getPrf();
    trigger = pSettingsData.getTrigger();
  }

  @Override
  public void configurePartial(IPartialSettingsGeneratorData pPartialSettingsData) {
    prf = prfOf(pPartialSettingsData, prf);
  }

  @Override
  public void configurePartial(List<? extends IPartialSettingsGeneratorData> pPartialSettingsData) {
    for (IPartialSettingsGeneratorData partialSettingsData : pPartialSettingsData)
      configurePartial(partialSettingsData);
  }

  @Override
  public void exportSettings(File pFolder) throws IOException {
    String text = "prf=" + prf + "\ntrigger=" + trigger + "\n";
    Files.write(new File(pFolder, "generator.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private static IAcquisitionInformation information(double pPrf) {
    return () -> Math.min(pPrf, 20000);
  }

  @Override
  public IAcquisitionInformation getAcquisitionInformation(IFullSettingsData pSettingsData) {
    return information(pSettingsData.getPrf());
  }

  @Override
  public IAcquisitionInformation getAcquisitionInformation(IPartialSettingsGeneratorData pPartialSettingsData) {
    return information(prfOf(pPartialSettingsData, prf));
  }

  /** The prf of the list's last UT or PRF partial. */
  @Override
  public IAcquisitionInformation getAcquisitionInformation(List<? extends IPartialSettingsGeneratorData> pPartialSettingsData) {
    double lastPrf = prf;
    for (IPartialSettingsGeneratorData partialSettingsData : pPartialSettingsData)
      lastPrf = prfOf(partialSettingsData, lastPrf);
    return information(lastPrf);
  }

  @Override
  public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory pFirmwareCategory, IFullSettingsData pSettingsData) {
    return getAcquisitionInformation(pSettingsData);
  }
}
