/*
 * Hardware abstraction facade that owns one platform instance, built by initialize, and forwards
 * most requests to it, turning any Throwable raised there into a HALException. It also keeps the
 * configuration state. Each accepted full settings object is stored twice: as an origin aggregator
 * with the caller's values, and as a current aggregator with the coder-simu and full-performance
 * overwrites that were actually sent. Partial settings update both. The expected order is
 * initialize, firmware selection and openFirmware, configure, then any number of configurePartial
 * calls; closeFirmware or invalidateFullSettings makes partial settings be dropped again until the
 * next configure. It also caches frame services per platform type for data-entry review and builds
 * the XML importer and exporter on background threads.
 */
package fr.m2m.hal;

import fr.cea.impact.core.KeyboardShortcuts;
import fr.cea.impact.core.LogSettings;
import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.capture.collection.generator.Generator;
import fr.m2m.capture.collection.lazy.Lazy;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.calibration.ICalibrationManager;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALPlatformApiImplNotFoundException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.CaptureAcquisitionEngineWrapper;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformConnection;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.IPlatformUiHelper;
import fr.m2m.hal.platform.pc.PlatformPCNoEmulation;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataATFMAgregator;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.implementations.overwritter.advanced.FullSettingsDataATFMCoderSimuOverwritter;
import fr.m2m.hal.settings.data.implementations.overwritter.advanced.FullSettingsDataATFMFullPerformanceOverwritter;
import fr.m2m.hal.settings.data.implementations.overwritter.advanced.FullSettingsDataGenericCoderSimuOverwritter;
import fr.m2m.hal.settings.data.implementations.overwritter.advanced.FullSettingsDataGenericFullPerformanceOverwritter;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsPRF;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsUT;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;
import fr.m2m.hal.xml.SettingsDataExporter;
import fr.m2m.hal.xml.SettingsDataImporter;
import fr.m2m.hal.xml.XmlReader;
import fr.m2m.hal.xml.XmlWriter;
import fr.m2m.resources.IImpactDataEntry;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.jdom2.JDOMException;

public class HAL implements IHAL {

  // ///////////////////////////////////////////////////////////////////////////
  // Variables
  // ///////////////////////////////////////////////////////////////////////////

  private IPlatform                     currentSystem                         = null;
  /**
   * Wrapper around the platform's acquisition engine, set together with currentSystem in
   * initialize and cleared in terminate; it stays null before initialize or when the platform
   * provider returned null.
   */
  private IAcquisitionEngine            acquisitionEngine                     = null;
  /**
   * Coder simulation that configureInternal applies as an overwrite whenever it is non-null; set
   * by setCoderSimu and cleared by closeFirmware.
   */
  private ICoderSimu                    currentCoderSimu                      = null;

  /**
   * Generic full settings as last sent to the settings generator, overwrites included; non-null
   * only while the last configured data was generic, in which case both ATFM aggregators and the
   * autotest field are null.
   */
  private FullSettingsDataGenericAgregator currentSettingsAgregator           = null;
  /**
   * Generic settings as given by the caller, before any overwrite; enableFP and setCoderSimu
   * reconfigure from this one, so overwrites are rebuilt from the caller's values instead of
   * stacking on already overwritten ones.
   */
  private FullSettingsDataGenericAgregator originSettingsAgregator            = null;

  /**
   * ATFM counterpart of currentSettingsAgregator; non-null only while the last configured data was
   * ATFM.
   */
  private FullSettingsDataATFMAgregator currentSettingsDataATFMAgregator      = null;
  /**
   * ATFM settings before overwrites, paired with currentSettingsDataATFMAgregator the same way as
   * the generic pair.
   */
  private FullSettingsDataATFMAgregator originSettingsDataATFMAgregator       = null;

  /**
   * Set only when the last configured data was an autotest; it has no aggregator, so partial
   * settings are refused in that state, but exportCurrentSettings still writes it.
   */
  private IFullSettingsDataAutotest     currentSettingsDataAutotest           = null;

  /**
   * Reaches the platform only when initialize runs, wrapped in an Optional that is empty while
   * this is still null.
   */
  private IPlatformUiHelper             platformUiHelper;

  /**
   * True until a configure succeeds, and set back by closeFirmware and invalidateFullSettings;
   * while it is true, both configurePartial methods log their input and discard it without raising
   * an error.
   */
  private boolean                       needFullSettings                      = true;
  /**
   * Full-performance flags set by enableFP; when either one is set, configureInternal wraps the
   * settings in a full-performance overwriter that receives both flags.
   */
  private boolean                       enableFullPerformanceTrigger          = false;
  /**
   * When true, clonePartialSettings also sets prf to positive infinity on its copies of UT and PRF
   * partial settings.
   */
  private boolean                       enableFullPerformancePRF              = false;

  // XML IO
  public final Lazy<SettingsDataExporter> lazyExporter = new Lazy<>();
  /**
   * Holds the importer used by loadSettings, computed from genImporter.
   */
  public final Lazy<SettingsDataImporter> lazyImporter = new Lazy<>();
  /**
   * Keep both generators declared after the two Lazy fields: their constructors schedule
   * background tasks that read lazyExporter and lazyImporter, and field initializers run in
   * declaration order, so those fields are already assigned.
   */
  public final SettingsDataExporterGenerator genExporter = new SettingsDataExporterGenerator();
  /**
   * Each generator starts building its object on a common-pool thread as soon as HAL is
   * constructed, so construction cost is paid in the background, unless a save or load arrives
   * first and waits in generate.
   */
  public final SettingsDataImporterGenerator genImporter = new SettingsDataImporterGenerator();

  /**
   * Frame services per platform type, filled lazily by the three review methods. Each entry holds
   * either currentSystem, when its platform type matches, or a review-only instance. A failed
   * build returns null and is not stored, so it is tried again on the next call.
   */
  private final Map<EnumPlatform, IPlatformFrameServices> platformFrameServicesMap = new HashMap<>();
  /**
   * Created on the first getPerformanceMonitoring call and reused after that.
   */
  private IPerformanceMonitoring                          pm;

  // ///////////////////////////////////////////////////////////////////////////
  // Constructor
  // ///////////////////////////////////////////////////////////////////////////

  public HAL() {
    // Four shortcuts with the same modifier flags and keys 1, 2, 3 and 0 set the two
    // full-performance flags. enableFP takes the trigger flag first, so key 1 enables the trigger
    // flag only, key 2 the PRF flag only, key 3 both, and key 0 neither. Each HAL constructor call
    // registers these shortcuts again.
    KeyboardShortcuts.addKeyboardShorcut("HALPP - Enable Full perf FW (PRF=Normal; Trigger=0)", true, false, true, KeyEvent.VK_1, new Runnable() {
      @Override
      public void run() {
        enableFP(true, false);
      }
    });
    KeyboardShortcuts.addKeyboardShorcut("HALPP - Enable Full perf FW (PRF=0; Trigger=Normal)", true, false, true, KeyEvent.VK_2, new Runnable() {
      @Override
      public void run() {
        enableFP(false, true);
      }
    });
    KeyboardShortcuts.addKeyboardShorcut("HALPP - Enable Full perf FW (PRF=0; Trigger=0)", true, false, true, KeyEvent.VK_3, new Runnable() {
      @Override
      public void run() {
        enableFP(true, true);
      }
    });
    KeyboardShortcuts.addKeyboardShorcut("HALPP - Disable Full perf FW (PRF=Normal; Trigger=Normal)", true, false, true, KeyEvent.VK_0, new Runnable() {
      @Override
      public void run() {
        enableFP(false, false);
      }
    });
  }

  /**
   * Stores the flags and, if firmware is open, reapplies the last generic or ATFM settings from
   * their origin aggregator so the new flags take effect. A running acquisition is stopped around
   * that reconfiguration and restarted in the mode it had. With no stored generic or ATFM settings
   * only the flags change, and the next configure uses them. Before initialize, isFirmwareOpened
   * fails on the null platform and the shortcut raises a HALException.
   */
  private void enableFP(boolean pEnableFullPerformanceTrigger, boolean pEnableFullPerformancePRF) {
    enableFullPerformanceTrigger = pEnableFullPerformanceTrigger;
    enableFullPerformancePRF = pEnableFullPerformancePRF;
    if (isFirmwareOpened()) {
      // State and mode are read before stopping, so the restart below can use the same mode.
      boolean isStarted = getAcquisitionEngine().isStarted();
      EAcquisitionMode mode = getAcquisitionEngine().getCurrentMode();
      if (isStarted)
        getAcquisitionEngine().stop();
      if (currentSettingsAgregator != null)
        configure(originSettingsAgregator);
      else if (currentSettingsDataATFMAgregator != null)
        configure(originSettingsDataATFMAgregator);
      if (isStarted)
        getAcquisitionEngine().start(mode);
    }
  }

  // ///////////////////////////////////////////////////////////////////////////
  // private services
  // ///////////////////////////////////////////////////////////////////////////

  private HALException wrapException(final Throwable e) {
    // HALExceptions are returned as they are, so nested calls do not wrap twice. Anything else is
    // wrapped, including the NullPointerException raised when currentSystem is null before
    // initialize or after terminate.
    return e instanceof HALException ? (HALException) e : new HALException(e);
  }

  // ///////////////////////////////////////////////////////////////////////////
  // public services
  // ///////////////////////////////////////////////////////////////////////////

  @Override
  public final String getCaptureHalApiVersion() {
    // Does not touch currentSystem, so it works before initialize.
    return CaptureHalApiInformation.get().getCaptureHalApiVersion();
  }

  /**
   * Builds the platform through CaptureHalPlatformApiProvider. Calling it again without terminate
   * throws inside the try, so the caller receives that as a HALException.
   * HALPlatformApiImplNotFoundException is caught before the Throwable clause, so it leads to the
   * viewer platform, which uses only the work folder, rather than an error. setPlatformUiHelper
   * must be called before this for the helper to reach the platform.
   */
  @Override
  public void initialize(final File pWorkFolder,
                         final File pFwFolder,
                         final File pPortableAppFolder,
                         final EnumPlatform pPlatformType,
                         final EnumMuxUS pMuxUS) {
    try {
      if (currentSystem != null)
        throw new RuntimeException();

      currentSystem = CaptureHalPlatformApiProvider.buildPlatform(HAL.class.getClassLoader(), pWorkFolder, pFwFolder, pPortableAppFolder, pPlatformType, pMuxUS, Optional.ofNullable(platformUiHelper));

      if (currentSystem != null)
        acquisitionEngine = new CaptureAcquisitionEngineWrapper(currentSystem.getAcquisitionEngine());
    } catch (HALPlatformApiImplNotFoundException e) {
        // No platform implementation found -> fall back to PC viewer
        LogSettings.printLn(e.getMessage() + "==> Start Viewer mode !");
        currentSystem = new PlatformPCNoEmulation(pWorkFolder);

        acquisitionEngine = new CaptureAcquisitionEngineWrapper(currentSystem.getAcquisitionEngine());
    } catch (Throwable e) {
      throw wrapException(e);
    }

    // Reached with null only when the provider returned null without throwing, since the fallback
    // assigns a new object; acquisitionEngine then stays null as well.
    if (currentSystem == null)
      throw new HALInvalidValueException("Platform type", pPlatformType.toString());

    LogSettings.printLn("HAL Initilization: " + currentSystem.getPlatform() + " - " + currentSystem.getMuxUS() + " - " + currentSystem.getSN());
  }

  @Override
  public boolean isSwVersionIdCompatible(final VersionTools.VersionId pVersionId) {
    try {
      // The explicit check is wrapped like any other failure, so before initialize the caller gets
      // a HALException.
      if (currentSystem == null)
        throw new RuntimeException();

      return currentSystem.isSwVersionIdCompatible(pVersionId);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IPlatformProperties getPlatformProperties() {
    // Like the other forwarders below, any failure, including a missing platform, reaches the
    // caller as a HALException.
    try {
      return currentSystem.getProperties();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IHALFirmwareTools getFirmwareTools() {
    try {
      return currentSystem.getFirmwareTools();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IHALFirmwareTools getFirmwareTools(EnumFirmwareCategory pFirmwareCategory) {
    try {
      return currentSystem.getFirmwareTools(pFirmwareCategory);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public void selectFirmware(final EnumFirmwareCategory pFirmwareCategory) {
    try {
      currentSystem.selectFirmware(pFirmwareCategory);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IHALFirmwareProperties getFirmwareProperties() {
    try {
      return currentSystem.getFirmwareProperties();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IHALFirmwareProperties getFirmwareProperties(EnumFirmwareCategory pFirmwareCategory) {
    try {
      return currentSystem.getFirmwareProperties(pFirmwareCategory);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public String getPlatformSN() {
    try {
      return currentSystem.getSN();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public boolean isFirmwareAvailable(final EnumFirmwareCategory pFirmwareCategory) {
    try {
      return currentSystem.isFirmwareAvailable(pFirmwareCategory);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public boolean isFirmwareSelected() {
    try {
      return currentSystem.isFirmwareSelected();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  /**
   * Maps the HAL power-save enum to the HCM client enum. A constant other than the three listed
   * throws HALUnsupportedOperationException, and null throws NullPointerException from the switch.
   */
  private EnumPowerSaveMode convert(final EPowerSaveMode pPowerSaveMode) {
    switch (pPowerSaveMode) {
      case None:
        return EnumPowerSaveMode.PSM_None;
      case Level_1:
        return EnumPowerSaveMode.PSM_Level_1;
      case Level_2:
        return EnumPowerSaveMode.PSM_Level_2;
      default:
        throw new HALUnsupportedOperationException();
    }
  }

  /**
   * Reverse of the mapping above, with the same behaviour for unlisted constants and null.
   */
  private EPowerSaveMode convert(final EnumPowerSaveMode pPowerSaveMode) {
    switch (pPowerSaveMode) {
      case PSM_None:
        return EPowerSaveMode.None;
      case PSM_Level_1:
        return EPowerSaveMode.Level_1;
      case PSM_Level_2:
        return EPowerSaveMode.Level_2;
      default:
        throw new HALUnsupportedOperationException();
    }
  }

  /**
   * The mode is converted before the HCM call, so an unsupported value fails before reaching the
   * hardware. The call is timed with the shared chrono and logged with the mode. If the call
   * throws, the stop and log are skipped and the error is wrapped.
   */
  @Override
  public void setPowerSaveMode(final EPowerSaveMode pPowerSaveMode) {
    try {
      LogSettings.chrono.start();
      getHCMSystem().setPowerSaveMode(convert(pPowerSaveMode));
      LogSettings.chrono.stop();
      LogSettings.printLn(LogSettings.chrono.getDeltaMsStr("[POWER SAVE MODE][" + pPowerSaveMode + "]"));
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  /**
   * The raw HCM read is timed and logged under a fixed label, then converted back; an HCM value
   * outside the three known ones ends in HALUnsupportedOperationException.
   */
  @Override
  public EPowerSaveMode getPowerSaveMode() {
    try {
      LogSettings.chrono.start();
      EPowerSaveMode mode = convert(getHCMSystem().getPowerSaveMode());
      LogSettings.chrono.stop();
      LogSettings.printLn(LogSettings.chrono.getDeltaMsStr("[POWER SAVE MODE]Get"));
      return mode;
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public void openFirmware() {
    try {
      currentSystem.openFirmware();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public boolean isFirmwareOpened() {
    try {
      return currentSystem.isFirmwareOpened();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public EnumFirmwareCategory getFirmwareCategory() {
    try {
      // Unlike the other forwarders, returns null instead of throwing when no platform exists.
      return currentSystem == null ? null : currentSystem.getFirmwareCategory();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  /**
   * needFullSettings is set before closing, so partial settings are refused from here on even if
   * the close fails. The coder simu is cleared only after a successful close, so later configures
   * apply none until setCoderSimu is called again. The stored aggregators are kept.
   */
  @Override
  public void closeFirmware() {
    try {
      // Need full settings !
      needFullSettings = true;

      if (currentSystem != null)
        currentSystem.closeFirmware();

      currentCoderSimu = null;
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public void unselectFirmware() {
    try {
      // Does nothing when no platform exists.
      if (currentSystem != null)
        currentSystem.unselectFirmware();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  /**
   * Stops hardware monitoring before disposing of the platform, then clears the platform and
   * engine so that initialize can run again.
   */
  @Override
  public void terminate() {
    try {
      if (isHardwareMonitoringRunning())
        stopHardwareMonitoring();

      if (currentSystem != null)
        currentSystem.dispose();

      currentSystem = null;
      acquisitionEngine = null;
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  /**
   * This overload and the next two ask the current settings generator; the overload taking a
   * firmware category asks the platform directly.
   */
  @Override
  public IAcquisitionInformation getAcquisitionInformation(final IFullSettingsData pSettingsData) {
    try {
      return getSettingsGenerator().getAcquisitionInformation(pSettingsData);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IAcquisitionInformation getAcquisitionInformation(final IPartialSettingsGeneratorData pPartialSettingsData) {
    try {
      return getSettingsGenerator().getAcquisitionInformation(pPartialSettingsData);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IAcquisitionInformation getAcquisitionInformation(final List<? extends IPartialSettingsGeneratorData> pPartialSettingsData) {
    try {
      return getSettingsGenerator().getAcquisitionInformation(pPartialSettingsData);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  /**
   * Asks the platform for an explicit firmware category instead of going through the settings
   * generator as the other overloads do.
   */
  @Override
  public IAcquisitionInformation getAcquisitionInformation(final EnumFirmwareCategory pFirmwareCategory,
                                              final IFullSettingsData pSettingsData) {
    try {
      return currentSystem.getAcquisitionInformation(pFirmwareCategory, pSettingsData);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public void saveSettings(final IFullSettingsData pSettings, final File pXmlFile) throws IOException {
    // Like loadSettings, this may block until the background exporter construction has finished.
    try (FileOutputStream fos = new FileOutputStream(pXmlFile)) {
      // The writer is filled in memory and written to the stream only after the export succeeds,
      // so a failing export leaves the file created by the stream but empty. IOException is not
      // wrapped.
      XmlWriter xmlWriter = new XmlWriter("full");
      lazyExporter.computeIfAbsent(genExporter).exportData(pSettings, xmlWriter); // Fill the xml writer
      xmlWriter.write(fos);
    }
  }

  /**
   * IOExceptions pass through, and JDOM parse errors are rethrown as a plain RuntimeException
   * rather than a HALException. The imported object is cast to IFullSettingsData, so other content
   * raises ClassCastException. The first load may wait for the background importer.
   */
  @Override
  public IFullSettingsData loadSettings(final File pXmlFile) throws IOException {
    try {
      try (FileInputStream fis = new FileInputStream(pXmlFile)) {
        // Read XML file
        XmlReader xmlReader = XmlReader.read(fis);
        return (IFullSettingsData) lazyImporter.computeIfAbsent(genImporter).importData(xmlReader);
      }
    } catch (JDOMException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void configure(IFullSettingsData pSettingsData) {

    // This check is outside the try, so its HALUnsupportedOperationException is not passed through
    // wrapException.
    if (!isFirmwareOpened())
      throw new HALUnsupportedOperationException();

    try {
      configureInternal(pSettingsData);
      // Cleared only after configureInternal completes, so a rejected configuration leaves partial
      // settings blocked.
      needFullSettings = false;
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  /**
   * Validates a clone, records it as origin, applies the overwrites, records the result as
   * current, and sends that result to the settings generator. setCoderSimu also calls it, without
   * the firmware-open check. Data that matches none of the three families leaves every stored
   * field as it was but is still sent.
   */
  private void configureInternal(IFullSettingsData pSettingsData) throws CloneNotSupportedException {
    // Work on a copy of the given settings
    IFullSettingsData clonedData = SettingsGeneratorDataTools.clone(pSettingsData);

    // Check if the configuration is valid for DMX HW
    getSettingsGenerator().checkFullSettingConfiguration(clonedData);

    // Overwrite if necessary for CoderSimu and FullPerformance
    if (clonedData instanceof IFullSettingsDataGeneric) {
      // The origin is built before either overwrite, so it holds the caller's values. The
      // overwrites then wrap one another in a fixed order: coder simu first, then full performance
      // around the coder-simu result.
      originSettingsAgregator = new FullSettingsDataGenericAgregator((IFullSettingsDataGeneric) clonedData);

      if (currentCoderSimu != null)
        clonedData = new FullSettingsDataGenericCoderSimuOverwritter((IFullSettingsDataGeneric) clonedData, currentCoderSimu);

      if (enableFullPerformanceTrigger || enableFullPerformancePRF)
        clonedData = new FullSettingsDataGenericFullPerformanceOverwritter((IFullSettingsDataGeneric) clonedData, enableFullPerformanceTrigger, enableFullPerformancePRF);

      // Clearing the ATFM and autotest fields keeps a single family populated. configurePartial,
      // cloneCurrentSettings and exportCurrentSettings test these fields in order and depend on
      // that.
      currentSettingsAgregator = new FullSettingsDataGenericAgregator((IFullSettingsDataGeneric) clonedData);
      currentSettingsDataATFMAgregator = null;
      originSettingsDataATFMAgregator = null;
      currentSettingsDataAutotest = null;
    } else if (clonedData instanceof IFullSettingsDataATFM) {
      originSettingsDataATFMAgregator = new FullSettingsDataATFMAgregator((IFullSettingsDataATFM) clonedData);

      if (currentCoderSimu != null)
        clonedData = new FullSettingsDataATFMCoderSimuOverwritter((IFullSettingsDataATFM) clonedData, currentCoderSimu);

      if (enableFullPerformanceTrigger || enableFullPerformancePRF)
        clonedData = new FullSettingsDataATFMFullPerformanceOverwritter((IFullSettingsDataATFM) clonedData, enableFullPerformanceTrigger, enableFullPerformancePRF);

      currentSettingsAgregator = null;
      originSettingsAgregator = null;
      currentSettingsDataAutotest = null;
      // ATFM branch, with the same origin-then-overwrite order as the generic one.
      currentSettingsDataATFMAgregator = new FullSettingsDataATFMAgregator((IFullSettingsDataATFM) clonedData);
    } else if (clonedData instanceof IFullSettingsDataAutotest) {
      // Autotest data gets no aggregator and no overwrite and is sent exactly as cloned.
      currentSettingsAgregator = null;
      originSettingsAgregator = null;
      currentSettingsDataATFMAgregator = null;
      originSettingsDataATFMAgregator = null;
      currentSettingsDataAutotest = (IFullSettingsDataAutotest) clonedData;
    }
    // Validation ran on the clone before any field changed, so a failing check leaves the previous
    // state; a failure from this call instead leaves the fields already replaced.
    getSettingsGenerator().configure(clonedData);
  }

  /**
   * Requires open firmware, and until a full configure succeeds it logs the data and returns.
   * Otherwise it copies the data (with the full-performance PRF override) and checks the copy
   * against the generator's current settings. It then records the caller's object in the origin
   * aggregator and the copy in the current one, and sends the copy.
   */
  @Override
  public void configurePartial(final IPartialSettingsGeneratorData pPartialSettingsData) {
    if (!isFirmwareOpened())
      throw new HALUnsupportedOperationException();

    if (needFullSettings) {
      LogSettings.printLn("Partial settings dropped (need fullsettings before) [" + pPartialSettingsData.toString() + "]");
      return;
    }

    try {
      // Overwrite if necessary for FullPerf
      IPartialSettingsGeneratorData clonedData = clonePartialSettings(pPartialSettingsData);

      // Check if the configuration is valid for DMX HW
      currentSystem.getSettingsGenerator().checkPartialSettingConfiguration(getSettingsGenerator().getCurrentSettings(), clonedData);

      // The origin receives the uncloned input, so a later reconfigure from origin starts from the
      // caller's values. With autotest or no stored family this throws after the check but before
      // anything is sent.
      if (currentSettingsAgregator != null) {
        originSettingsAgregator.setPartialSettings(pPartialSettingsData);
        currentSettingsAgregator.setPartialSettings(clonedData);
      } else if (currentSettingsDataATFMAgregator != null) {
        originSettingsDataATFMAgregator.setPartialSettings(pPartialSettingsData);
        currentSettingsDataATFMAgregator.setPartialSettings(clonedData);
      } else {
        throw new HALException("Partial settings not supported!");
      }

      // Send partial settings to PLATFORM
      getSettingsGenerator().configurePartial(clonedData);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  /**
   * Example: with enableFullPerformancePRF true, a UT partial whose prf is 2000 yields a new
   * PartialSettingsUT with prf set to positive infinity; the field is set on the new object, not
   * on the caller's. With the flag false, or for any other partial type,
   * SettingsGeneratorDataTools.clone makes the copy.
   */
  private IPartialSettingsGeneratorData clonePartialSettings(final IPartialSettingsGeneratorData pPartialSettingsData) throws CloneNotSupportedException {
    IPartialSettingsGeneratorData clonedData = null;

    if (enableFullPerformancePRF) {
      if (pPartialSettingsData instanceof IPartialSettingsUT) {
        PartialSettingsUT uT = new PartialSettingsUT((IPartialSettingsUT) pPartialSettingsData);
        uT.prf = Double.POSITIVE_INFINITY;
        clonedData = uT;
      } else if (pPartialSettingsData instanceof IPartialSettingsPRF) {
        PartialSettingsPRF prf = new PartialSettingsPRF((IPartialSettingsPRF) pPartialSettingsData);
        prf.prf = Double.POSITIVE_INFINITY;
        clonedData = prf;
      }
    }

    // Generate clone
    if (clonedData == null)
      clonedData = SettingsGeneratorDataTools.clone(pPartialSettingsData);

    return clonedData;
  }

  /**
   * Same rules as the single-item version. All entries are copied before the check, so a clone
   * failure happens before any state change, and the whole list is validated in one call.
   */
  @Override
  public void configurePartial(final List<? extends IPartialSettingsGeneratorData> pPartialSettingsData) {
    if (!isFirmwareOpened())
      throw new HALUnsupportedOperationException();

    if (needFullSettings) {
      LogSettings.printLn("List of partial settings dropped (need fullsettings before) [" + pPartialSettingsData.toString() + "]");
      return;
    }

    try {
      // Clone to check if every partial setting is valid
      List<IPartialSettingsGeneratorData> clonedList = new ArrayList<>();
      for (IPartialSettingsGeneratorData pPartialSettingsDatum : pPartialSettingsData) {
        clonedList.add(clonePartialSettings(pPartialSettingsDatum));
      }

      // Check if the configuration is valid for DMX HW
      currentSystem.getSettingsGenerator().checkPartialSettingConfiguration(getSettingsGenerator().getCurrentSettings(), clonedList);

      // Copies are paired with inputs by index. The family test gives the same result for every
      // index, so an unsupported state throws at the first entry before any aggregator is updated.
      // An empty list skips the loop and sends an empty list.
      for (int i = 0; i < clonedList.size(); i++) {
        IPartialSettingsGeneratorData originalData = pPartialSettingsData.get(i);
        IPartialSettingsGeneratorData clonedData = clonedList.get(i);

        if (currentSettingsAgregator != null) {
          originSettingsAgregator.setPartialSettings(originalData);
          currentSettingsAgregator.setPartialSettings(clonedData);
        } else if (currentSettingsDataATFMAgregator != null) {
          originSettingsDataATFMAgregator.setPartialSettings(originalData);
          currentSettingsDataATFMAgregator.setPartialSettings(clonedData);
        } else {
          throw new HALException("Partial settings not supported!");
        }
      }

      // Send partial settings to PLATFORM
      getSettingsGenerator().configurePartial(clonedList);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IFullSettingsData cloneCurrentSettings() {
    // Returns the current aggregator's cloneSettings result, so overwritten values rather than
    // origin ones. It returns null when nothing is configured or the last data was an autotest,
    // and it needs no platform.
    return currentSettingsAgregator != null ? currentSettingsAgregator.cloneSettings() :
            currentSettingsDataATFMAgregator != null ? currentSettingsDataATFMAgregator.cloneSettings() : null;
  }

  /**
   * Creates the folder when needed and deletes any previous HAL_fullSettingsData.xml first, so no
   * stale file remains when nothing is configured. It writes the first populated family, autotest
   * included, then lets the settings generator add its own export to the same folder. Any failure,
   * IOException included, comes out as a HALException.
   */
  @Override
  public void exportCurrentSettings(final String pPath) {
    try {
      File folder = new File(pPath);
      if (!folder.exists())
        folder.mkdirs();

      File outputFile = new File(folder, "HAL_fullSettingsData.xml");
      outputFile.delete();

      if (currentSettingsAgregator != null) {
        saveSettings(currentSettingsAgregator.cloneSettings(), outputFile);
      } else if (currentSettingsDataATFMAgregator != null) {
        saveSettings(currentSettingsDataATFMAgregator.cloneSettings(), outputFile);
      } else if (currentSettingsDataAutotest != null) {
        saveSettings(currentSettingsDataAutotest.cloneSettings(), outputFile);
      }

      if (getSettingsGenerator() != null)
        getSettingsGenerator().exportSettings(folder);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IPlatformTools getPlatformTools() {
    try {
      // Goes through the firmware tools, so it fails wherever getFirmwareTools would.
      return currentSystem.getFirmwareTools().getPlatformTools();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  /**
   * Not wrapped: with no platform it throws NullPointerException, which callers inside try blocks
   * turn into a HALException.
   */
  private ISettingsGenerator getSettingsGenerator() {
    return currentSystem.getSettingsGenerator();
  }

  @Override
  public EnumPlatform getPlatform() {
    try {
      return currentSystem.getPlatform();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public EnumMuxUS getMuxUS() {
    try {
      return currentSystem.getMuxUS();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public long getStorageTotalSpace() {
    try {
      return currentSystem.getStorageTotalSpace();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public long getStorageFreeSpace() {
    try {
      return currentSystem.getStorageFreeSpace();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IHCMSystem getHCMSystem() {
    try {
      return currentSystem.getHCMSystem();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public void startHardwareMonitoring(final File pOutputDirectory, final int pRefreshTimeMsInt) {
    try {
      currentSystem.startHardwareMonitoring(pOutputDirectory, pRefreshTimeMsInt);
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public boolean isHardwareMonitoringRunning() {
    try {
      return currentSystem.isHardwareMonitoringRunning();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public void stopHardwareMonitoring() {
    try {
      currentSystem.stopHardwareMonitoring();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  @Override
  public IAcquisitionEngine getAcquisitionEngine() {
    // The wrapper built in initialize, or null before it; nothing is wrapped here.
    return acquisitionEngine;
  }

  @Override
  public IFrameAccess openDataEntry(IImpactDataEntry pDataEntry, IGeneralPlatformProperties pTmpProperties ) throws IOException {
    // Uses the current platform directly: unlike the overload taking a platform type, it neither
    // reads nor fills the cache, and nothing is wrapped.
    return currentSystem.openDataEntry(pDataEntry, pTmpProperties);
  }

  @Override
  public IHAL.IMergeResult mergeDataEntries(EnumPlatform pEnumPlatform, IImpactDataEntry pDataEntry, Iterable<IHAL.IMergeInput> pMergePlaneDataEntries, IGeneralPlatformProperties pTmpProperties) throws IOException {

    // Lookup order: cached entry, then the live platform when its type matches, then a review-only
    // build. generateNewDataEntries and the typed openDataEntry repeat the same lookup. Example:
    // with a live platform of type A and a request for B, a review-only B is built and cached, and
    // later requests for B reuse it.
    IPlatformFrameServices platformFrameServices = platformFrameServicesMap.get(pEnumPlatform);

    if ( platformFrameServices == null ) {
      if ( currentSystem != null && currentSystem.getPlatform() == pEnumPlatform ) {
        platformFrameServices = currentSystem;
        platformFrameServicesMap.put(pEnumPlatform, platformFrameServices);
      } else {
        // A null result means the provider has no review support for that type. Nothing is cached,
        // so the next call builds again, and this call ends in HALInvalidValueException.
        platformFrameServices = CaptureHalPlatformApiProvider.buildPlatformForReviewOnly(HAL.class.getClassLoader(), pEnumPlatform);

        if (platformFrameServices != null)
          platformFrameServicesMap.put(pEnumPlatform, platformFrameServices);
      }
    }

    if (platformFrameServices == null)
      throw new HALInvalidValueException("Platform type for review not supported", pEnumPlatform.toString());

    return platformFrameServices.mergeDataEntries(pDataEntry, pMergePlaneDataEntries, pTmpProperties);
  }

  @Override
  public boolean generateNewDataEntries( EnumPlatform pEnumPlatform, IImpactDataEntry pDataEntry, Set<Integer> warnings, IGeneralPlatformProperties pTmpProperties ) throws IOException {

    // Same lookup as mergeDataEntries; warnings is handed to the resolved frame services
    // unchanged.
    IPlatformFrameServices platformFrameServices = platformFrameServicesMap.get(pEnumPlatform);

    if ( platformFrameServices == null ) {
      if ( currentSystem != null && currentSystem.getPlatform() == pEnumPlatform ) {
        platformFrameServices = currentSystem;
        platformFrameServicesMap.put(pEnumPlatform, platformFrameServices);
      } else {
        platformFrameServices = CaptureHalPlatformApiProvider.buildPlatformForReviewOnly(HAL.class.getClassLoader(), pEnumPlatform);

        if (platformFrameServices != null)
          platformFrameServicesMap.put(pEnumPlatform, platformFrameServices);
      }
    }

    if (platformFrameServices == null)
      throw new HALInvalidValueException("Platform type for review not supported", pEnumPlatform.toString());

    return platformFrameServices.generateNewDataEntries(pDataEntry, warnings, pTmpProperties);
  }

  @Override
  public IFrameAccess openDataEntry(EnumPlatform pEnumPlatform, IImpactDataEntry pDataEntry, IGeneralPlatformProperties pTmpProperties) throws IOException {
    // Same lookup as mergeDataEntries, then the entry is opened by the resolved frame services.
    IPlatformFrameServices platformFrameServices = platformFrameServicesMap.get(pEnumPlatform);

    if ( platformFrameServices == null ) {
      if ( currentSystem != null && currentSystem.getPlatform() == pEnumPlatform ) {
        platformFrameServices = currentSystem;
        platformFrameServicesMap.put(pEnumPlatform, platformFrameServices);
      } else {
        platformFrameServices = CaptureHalPlatformApiProvider.buildPlatformForReviewOnly(HAL.class.getClassLoader(), pEnumPlatform);

        if (platformFrameServices != null)
          platformFrameServicesMap.put(pEnumPlatform, platformFrameServices);
      }
    }

    if ( platformFrameServices == null )
      throw new HALInvalidValueException("Platform type for review not supported", pEnumPlatform.toString());

    return platformFrameServices.openDataEntry(pDataEntry, pTmpProperties);
  }

  @Override
  public IPerformanceMonitoring getPerformanceMonitoring() {
    // Built from the HCM system and acquisition engine present at the first call. Later calls
    // return the same instance, even after terminate and a new initialize.
    if ( pm == null )
      pm = new PerformanceMonitoring( getHCMSystem(),
                                      getAcquisitionEngine() );

    return pm;
  }

  @Override
  public void setCoderSimu(ICoderSimu pCoderSimu) {
    // Unlike enableFP, this does not check that firmware is open, does not stop acquisition, and
    // leaves needFullSettings unchanged. Passing null removes the coder-simu overwrite from the
    // next reconfiguration.
    currentCoderSimu = pCoderSimu;
    // Reconfigures from the origin aggregator, as enableFP does, so the new coder simu takes effect
    // at once. With nothing stored, it only takes effect at the next configure.
    IFullSettingsData lastSettings = currentSettingsAgregator != null ?
            originSettingsAgregator :
            currentSettingsDataATFMAgregator != null ? originSettingsDataATFMAgregator : null;
    if (lastSettings != null) {
      try {
        configureInternal(lastSettings);
      } catch (Throwable e) {
        throw wrapException(e);
      }
    }
  }

  @Override
  public boolean needFullSettings() {
    return needFullSettings;
  }

  @Override
  public void invalidateFullSettings() {
    // Makes configurePartial drop its input until configure succeeds again; the stored settings
    // are kept.
    needFullSettings = true;
  }

  @Override
  public IPlatformConnection getPlatformConnection() {
    // Forwarded without wrapping, so a missing platform gives NullPointerException.
    return currentSystem.getPlatformConnnection();
  }

  @Override
  public void setPlatformUiHelper(IPlatformUiHelper pPlatformUiHelper) {
    // Only initialize reads this field, so a helper set afterwards does not reach the current
    // platform.
    platformUiHelper = pPlatformUiHelper;
  }

  @Override
  public ICalibrationManager getCalibrationManager() {
    try {
      return currentSystem.getCalibrationManager();
    } catch (Throwable e) {
      throw wrapException(e);
    }
  }

  // ///////////////////////////////////////////////////////////////////////////
  // Inner classes
  // ///////////////////////////////////////////////////////////////////////////

  private class SettingsDataExporterGenerator implements Generator<SettingsDataExporter> {
    /**
     * Exporter construction starts on the common pool when HAL is built, and once it is done a
     * follow-up task asks lazyExporter to compute from this generator. generate joins the future,
     * so an earlier caller waits for construction, and a construction failure reaches it as a
     * CompletionException from join.
     */
    public final CompletableFuture<SettingsDataExporter> future = CompletableFuture.supplyAsync(SettingsDataExporter::new);
    public SettingsDataExporterGenerator() {
      future.thenRunAsync(() -> lazyExporter.computeIfAbsent(this));
    }
    @Override
    public SettingsDataExporter generate() {
      return future.join();
    }
  }

  private class SettingsDataImporterGenerator implements Generator<SettingsDataImporter> {
    /**
     * Same background scheme for the importer used by loadSettings, feeding lazyImporter.
     */
    public final CompletableFuture<SettingsDataImporter> future = CompletableFuture.supplyAsync(SettingsDataImporter::new);
    public SettingsDataImporterGenerator() {
      future.thenRunAsync(() -> lazyImporter.computeIfAbsent(this));
    }
    @Override
    public SettingsDataImporter generate() {
      return future.join();
    }
  }

}
