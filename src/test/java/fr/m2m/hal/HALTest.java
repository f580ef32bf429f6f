/*
 * Before each test, a JUnit temporary folder yields fresh work and fw folders, the fw folder gets
 * empty GENERIC.fw and ATFM.fw files, and a new HAL is initialized on DMX with EnumMuxUS.MUX.
 * Helpers build full settings by setting the public prf and trigger fields directly, and UT or PRF
 * partials that carry only a prf. The prf read back through cloneCurrentSettings therefore shows
 * which configure or configurePartial call took effect.
 */
package fr.m2m.hal;

import fr.cea.impact.core.KeyboardShortcuts;
import fr.cea.impact.util.VersionTools;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsData;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataATFM;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataAutotest;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.implementations.overwritter.advanced.FullSettingsDataATFMCoderSimuOverwritter;
import fr.m2m.hal.settings.data.implementations.overwritter.advanced.FullSettingsDataGenericFullPerformanceOverwritter;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsPRF;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsUT;
import fr.m2m.hal.settings.data.interfaces.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.resources.IImpactDataEntry;

import org.jdom2.Element;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static fr.m2m.hal.fw.EnumFirmwareCategory.ATFM;
import static fr.m2m.hal.fw.EnumFirmwareCategory.GENERIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** HAL's services, through the DMX stand-in that the provider finds, then the settings rules they rest on. */
public class HALTest {

  /**
   * Each test gets a new temporary folder, deleted afterwards, so files written by one test never
   * reach another.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File work;
  private File fw;
  private HAL  hal;

  /**
   * Sets the public fields and returns the same object with its concrete type, so callers keep the
   * ATFM or Autotest class; settings(new FullSettingsDataATFM(), 6000, 3) gives an ATFM instance
   * with prf 6000 and trigger 3.
   */
  private static <T extends FullSettingsData> T settings(T pSettings, double pPrf, double pTrigger) {
    pSettings.prf = pPrf;
    pSettings.trigger = pTrigger;
    return pSettings;
  }

  private static FullSettingsDataGeneric generic(double pPrf) {
    return settings(new FullSettingsDataGeneric(), pPrf, 2);
  }

  /**
   * UT and PRF partials carry only a prf, the single value the tests read back to tell which
   * partial applied last.
   */
  private static PartialSettingsUT ut(double pPrf) {
    PartialSettingsUT ut = new PartialSettingsUT();
    ut.prf = pPrf;
    return ut;
  }

  private static PartialSettingsPRF prf(double pPrf) {
    PartialSettingsPRF prf = new PartialSettingsPRF();
    prf.prf = pPrf;
    return prf;
  }

  /**
   * Only GENERIC and ATFM get a firmware file, so AUTOTEST stays unavailable for the tests that
   * check refusal.
   */
  @Before
  public void initialize() throws IOException {
    work = folder.newFolder("work");
    fw = folder.newFolder("fw");
    new File(fw, "GENERIC.fw").createNewFile();
    new File(fw, "ATFM.fw").createNewFile();
    hal = new HAL();
    hal.initialize(work, fw, work, EnumPlatform.DMX, EnumMuxUS.MUX);
  }

  private void open(EnumFirmwareCategory pCategory) {
    hal.selectFirmware(pCategory);
    hal.openFirmware();
  }

  /**
   * cloneCurrentSettings gives null when no settings apply, as after Autotest settings, so this is
   * only called once Generic or ATFM settings are configured.
   */
  private double currentPrf() {
    return hal.cloneCurrentSettings().getPrf();
  }

  @Test
  public void apiVersionIsTheProjectVersion() {
    // Expects major.minor.patch with an optional -SNAPSHOT suffix: 1.4.2 and 1.4.2-SNAPSHOT match,
    // 1.4 does not.
    assertTrue(hal.getCaptureHalApiVersion().matches("\\d+\\.\\d+\\.\\d+(-SNAPSHOT)?"));
  }

  @Test
  public void initializeBuildsTheDmxPlatform() {
    assertEquals(EnumPlatform.DMX, hal.getPlatform());
    assertEquals(EnumMuxUS.MUX, hal.getMuxUS());
    assertEquals("DMX-0001", hal.getPlatformSN());
    assertTrue(hal.isSwVersionIdCompatible(new VersionTools.VersionId("1.2.0")));
    assertFalse(hal.isSwVersionIdCompatible(new VersionTools.VersionId("0.9.9")));
    // Storage is measured on the work folder's file system; free space is only checked to be
    // positive because it changes while tests run.
    assertEquals(work.getTotalSpace(), hal.getStorageTotalSpace());
    assertTrue(hal.getStorageFreeSpace() > 0);
  }

  @Test
  public void initializeAndServicesFailOutOfTurn() {
    // A second initialize on the same HAL fails, PC is refused as an invalid value, and services
    // fail both before initialize and after terminate, which also leaves no acquisition engine.
    assertThrows(HALException.class, () -> hal.initialize(work, fw, work, EnumPlatform.DMX, EnumMuxUS.MUX));
    assertThrows(HALInvalidValueException.class, () -> new HAL().initialize(work, fw, work, EnumPlatform.PC, EnumMuxUS.NONE));
    assertThrows(HALException.class, () -> new HAL().getPlatformSN());
    hal.terminate();
    assertNull(hal.getAcquisitionEngine());
    assertThrows(HALException.class, () -> hal.getPlatformSN());
  }

  @Test
  public void initializeFallsBackToThePcViewerWithoutPlatformApi() throws Exception {
    // HAL loaded again from the main classes alone, where no platform API is registered.
    URL[] urls = { HAL.class.getProtectionDomain().getCodeSource().getLocation(), Element.class.getProtectionDomain().getCodeSource().getLocation() };
    // A null parent leaves only the bootstrap classes, so HAL, its enums and JDOM come from these
    // two locations alone. Everything is then reached by reflection, since these classes are not
    // the ones this test imports and cannot be cast to them.
    try (URLClassLoader loader = new URLClassLoader(urls, null)) {
      Class<?> halClass = loader.loadClass(HAL.class.getName());
      Class<?> platformClass = loader.loadClass(EnumPlatform.class.getName());
      Class<?> muxClass = loader.loadClass(EnumMuxUS.class.getName());
      Object viewer = halClass.newInstance();
      halClass.getMethod("initialize", File.class, File.class, File.class, platformClass, muxClass)
              .invoke(viewer, work, fw, work, platformClass.getField("DMX").get(null), muxClass.getField("MUX").get(null));
      // Asking for DMX still yields the PC viewer, with SN PC and mux NONE; the mux is compared as
      // text because its enum belongs to the other loader.
      assertEquals("PC", halClass.getMethod("getPlatformSN").invoke(viewer));
      assertEquals("NONE", halClass.getMethod("getMuxUS").invoke(viewer).toString());
    }
  }

  @Test
  public void firmwareIsSelectedOpenedClosedAndUnselected() {
    // Availability follows the firmware files, and selecting AUTOTEST, which has none, is an
    // invalid value.
    assertTrue(hal.isFirmwareAvailable(GENERIC));
    assertFalse(hal.isFirmwareAvailable(EnumFirmwareCategory.AUTOTEST));
    assertThrows(HALInvalidValueException.class, () -> hal.selectFirmware(EnumFirmwareCategory.AUTOTEST));
    open(GENERIC);
    assertTrue(hal.isFirmwareSelected());
    assertTrue(hal.isFirmwareOpened());
    assertEquals(GENERIC, hal.getFirmwareCategory());
    assertEquals("1.0", hal.getFirmwareProperties().getVersion());
    assertNotNull(hal.getPlatformTools());
    hal.closeFirmware();
    assertFalse(hal.isFirmwareOpened());
    hal.unselectFirmware();
    assertFalse(hal.isFirmwareSelected());
  }

  @Test
  public void powerSaveModeIsKept() {
    hal.setPowerSaveMode(EPowerSaveMode.Level_2);
    assertEquals(EPowerSaveMode.Level_2, hal.getPowerSaveMode());
  }

  @Test
  public void configureKeepsEachFamilyOnceFirmwareIsOpen() {
    // Configuring before a firmware is open is unsupported. Once it is open, a prf of 0 fails
    // validation before anything applies, so needFullSettings is still true afterwards.
    assertThrows(HALUnsupportedOperationException.class, () -> hal.configure(generic(5000)));
    open(GENERIC);
    assertThrows(HALInvalidValueException.class, () -> hal.configure(generic(0)));
    assertTrue(hal.needFullSettings());
    hal.configure(generic(5000));
    assertFalse(hal.needFullSettings());
    assertEquals(5000, currentPrf(), 0);
    // Settings of another family replace the current ones: ATFM settings clone back as ATFM, while
    // after Autotest settings there is nothing to clone and the result is null.
    hal.configure(settings(new FullSettingsDataATFM(), 6000, 2));
    assertTrue(hal.cloneCurrentSettings() instanceof IFullSettingsDataATFM);
    hal.configure(settings(new FullSettingsDataAutotest(), 7000, 2));
    assertNull(hal.cloneCurrentSettings());
    hal.invalidateFullSettings();
    assertTrue(hal.needFullSettings());
  }

  @Test
  public void partialSettingsApplyOnlyOnTopOfFullSettings() {
    open(GENERIC);
    hal.configure(generic(5000));
    hal.configurePartial(ut(100));
    assertEquals(100, currentPrf(), 0);
    // A list applies in order, so UT 200 followed by PRF 300 leaves 300.
    hal.configurePartial(Arrays.asList(ut(200), prf(300)));
    assertEquals(300, currentPrf(), 0);
    // The list is checked as a whole before any entry applies: PRF 400 is valid but UT 0 is not,
    // so the call fails and prf stays 300 rather than 400.
    assertThrows(HALInvalidValueException.class, () -> hal.configurePartial(Arrays.asList(prf(400), ut(0))));
    assertEquals(300, currentPrf(), 0);
    // With full settings invalidated, single and list partials are ignored without error, and the
    // clone still reads 300.
    hal.invalidateFullSettings();
    hal.configurePartial(ut(500));
    hal.configurePartial(Arrays.asList(ut(600)));
    assertEquals(300, currentPrf(), 0);
  }

  @Test
  public void coderSimuAppliesUntilFirmwareIsClosed() {
    open(GENERIC);
    hal.configure(generic(5000));
    // ICoderSimu has a single method giving the speed, so a lambda serves; the clone then carries
    // that coder simulation.
    hal.setCoderSimu(() -> 2.5);
    assertEquals(2.5, hal.cloneCurrentSettings().getCoderSimu().getSpeed(), 0);
    // Closing the firmware drops the coder simulation, so configuring the same settings after
    // reopening leaves none.
    hal.closeFirmware();
    hal.openFirmware();
    hal.configure(generic(5000));
    assertNull(hal.cloneCurrentSettings().getCoderSimu());
  }

  /**
   * The exact comparison also holds for POSITIVE_INFINITY, which the shortcut test expects.
   */
  private void assertCurrent(double pPrf, double pTrigger) {
    assertEquals(pPrf, currentPrf(), 0);
    assertEquals(pTrigger, hal.cloneCurrentSettings().getTrigger(), 0);
  }

  @Test
  public void keyboardShortcutsSwitchFullPerformanceAndRestartTheAcquisition() {
    // From the asserts, the shortcuts act as follows: 1 zeroes the trigger, 2 makes the prf
    // infinite, 3 does both, and 0 restores the applied values. After each one, the acquisition
    // still runs in Recording mode.
    open(ATFM);
    hal.configure(settings(new FullSettingsDataATFM(), 5000, 2));
    hal.getAcquisitionEngine().start(EAcquisitionMode.Recording);
    assertTrue(KeyboardShortcuts.press(true, false, true, KeyEvent.VK_1));
    assertCurrent(5000, 0);
    assertTrue(hal.getAcquisitionEngine().isStarted());
    assertEquals(EAcquisitionMode.Recording, hal.getAcquisitionEngine().getCurrentMode());
    KeyboardShortcuts.press(true, false, true, KeyEvent.VK_2);
    assertCurrent(Double.POSITIVE_INFINITY, 2);
    // A partial applied while prf is forced infinite does not show yet but is kept underneath, so
    // pressing 0 later brings back 100, not the configured 5000.
    hal.configurePartial(ut(100));
    assertCurrent(Double.POSITIVE_INFINITY, 2);
    KeyboardShortcuts.press(true, false, true, KeyEvent.VK_3);
    assertCurrent(Double.POSITIVE_INFINITY, 0);
    // A coder simulation set in between does not disturb the restore; 0 still gives prf 100 and
    // trigger 2.
    hal.setCoderSimu(() -> 2.5);
    KeyboardShortcuts.press(true, false, true, KeyEvent.VK_0);
    assertCurrent(100, 2);
  }

  @Test
  public void currentSettingsAreClonedAndExported() throws IOException {
    open(GENERIC);
    FullSettingsDataGeneric settings = generic(5000);
    hal.configure(settings);
    assertNotSame(settings, hal.cloneCurrentSettings());
    File export = new File(work, "export");
    // The export folder does not exist beforehand. Afterwards it holds HAL's XML of the full
    // settings and the platform's generator.txt, whose prf line shows the double's Java text form,
    // 5000.0.
    hal.exportCurrentSettings(export.getPath());
    assertTrue(new File(export, "HAL_fullSettingsData.xml").isFile());
    assertTrue(Files.readAllLines(new File(export, "generator.txt").toPath()).contains("prf=5000.0"));
  }

  @Test
  public void acquisitionInformationGivesThePrfUpTo20000() {
    // The reported PRF is capped at 20000, so 30000 gives 20000 and 5000 stays 5000. For a list,
    // the last UT or PRF wins, here 300 after 200. No firmware is opened for these calls.
    assertEquals(20000, hal.getAcquisitionInformation(generic(30000)).getPrf(), 0);
    assertEquals(5000, hal.getAcquisitionInformation(GENERIC, generic(5000)).getPrf(), 0);
    assertEquals(100, hal.getAcquisitionInformation(ut(100)).getPrf(), 0);
    assertEquals(300, hal.getAcquisitionInformation(Arrays.asList(prf(200), ut(300))).getPrf(), 0);
  }

  @Test
  public void performanceIsLimitedWhileAnAcquisitionRunsInPowerSaveMode() {
    // Performance counts as limited only while an acquisition runs with a power save mode set:
    // starting alone leaves it unlimited, Level_1 limits it, and stopping lifts the limit although
    // Level_1 stays set.
    IAcquisitionEngine engine = hal.getAcquisitionEngine();
    IPerformanceMonitoring performance = hal.getPerformanceMonitoring();
    engine.start(EAcquisitionMode.Live);
    assertTrue(engine.isStarted());
    assertEquals(EAcquisitionMode.Live, engine.getCurrentMode());
    assertFalse(performance.isPerformanceLimited());
    hal.setPowerSaveMode(EPowerSaveMode.Level_1);
    assertTrue(performance.isPerformanceLimited());
    engine.stop();
    assertFalse(engine.isStarted());
    assertFalse(performance.isPerformanceLimited());
  }

  /**
   * The timeout bounds the polling loop, which waits for two lines so that the 10 ms task has
   * written at least twice.
   */
  @Test(timeout = 10000)
  public void hardwareMonitoringAppendsLinesUntilStopped() throws Exception {
    File csv = new File(work, "hardwareMonitoring.csv");
    hal.startHardwareMonitoring(work, 10);
    assertTrue(hal.isHardwareMonitoringRunning());
    while (!csv.exists() || Files.readAllLines(csv.toPath()).size() < 2)
      Thread.sleep(10);
    hal.stopHardwareMonitoring();
    assertFalse(hal.isHardwareMonitoringRunning());
    // Each line ends with the power save mode in effect, PSM_None because none was set here.
    assertTrue(Files.readAllLines(csv.toPath()).get(0).endsWith(";PSM_None"));
  }

  /**
   * Writes pBytes copies of pValue to a work-folder file and returns an entry pointing at it; 0
   * bytes gives an empty target for a merge.
   */
  private IImpactDataEntry entry(String pName, int pBytes, int pValue) throws IOException {
    byte[] bytes = new byte[pBytes];
    Arrays.fill(bytes, (byte) pValue);
    File file = new File(work, pName);
    Files.write(file.toPath(), bytes);
    return () -> file;
  }

  @Test
  public void dataEntriesAreMergedOpenedAndChecked() throws IOException {
    IPlatformProperties properties = hal.getPlatformProperties();
    IImpactDataEntry first = entry("first", 2048, 1);
    IImpactDataEntry second = entry("second", 1024, 7);
    IImpactDataEntry merged = entry("merged", 0, 0);
    List<IHAL.IMergeInput> inputs = Arrays.asList(() -> first, () -> second);
    // With 1024-byte frames, 2048 bytes of 1 then 1024 bytes of 7 merge into 3072 bytes, which is
    // three frames, and frame index 2 at byte 2048 holds the 7s.
    assertEquals(3, hal.mergeDataEntries(EnumPlatform.DMX, merged, inputs, properties).getFrameCount());
    IFrameAccess frames = hal.openDataEntry(merged, properties);
    assertEquals(3, frames.getFrameCount());
    assertEquals(7, frames.readFrame(2)[0]);
    // Without a DMX platform running, HAL asks the provider for a review-only build.
    assertEquals(3, new HAL().openDataEntry(EnumPlatform.DMX, merged, properties).getFrameCount());

    // The 3072-byte merge is whole frames and adds no warning. The 1500-byte entry leaves a
    // partial frame, so warning 1 is added, yet the call returns true because at least one full
    // 1024-byte frame fits.
    Set<Integer> warnings = new HashSet<>();
    assertTrue(hal.generateNewDataEntries(EnumPlatform.DMX, merged, warnings, properties));
    assertTrue(warnings.isEmpty());
    assertTrue(hal.generateNewDataEntries(EnumPlatform.DMX, entry("cut", 1500, 0), warnings, properties));
    assertEquals(Collections.singleton(1), warnings);
    assertThrows(HALInvalidValueException.class, () -> hal.openDataEntry(EnumPlatform.PC, merged, properties));
  }

  @Test
  public void platformGivesItsCalibrationManagerConnectionAndMessages() {
    // The helper is set before initialize. Opening GENERIC must then produce exactly one message,
    // and neither initialize nor selection may add any.
    List<String> messages = new ArrayList<>();
    HAL other = new HAL();
    other.setPlatformUiHelper(messages::add);
    other.initialize(work, fw, work, EnumPlatform.DMX, EnumMuxUS.NONE);
    other.selectFirmware(GENERIC);
    other.openFirmware();
    assertEquals(Collections.singletonList("Firmware GENERIC opened"), messages);
    assertNotNull(other.getCalibrationManager());
    assertNotNull(other.getPlatformConnection());
  }

  // Settings rules

  @Test
  public void overwrittersReplaceOnlyTheirValues() {
    // Each overwritter replaces only its own value: the ATFM wrapper returns the very coder
    // simulation given, and the full-performance wrapper built with true, false gives trigger 0
    // while prf 5000 passes through.
    ICoderSimu coderSimu = () -> 1.5;
    FullSettingsDataATFM atfm = settings(new FullSettingsDataATFM(), 5000, 2);
    assertSame(coderSimu, new FullSettingsDataATFMCoderSimuOverwritter(atfm, coderSimu).getCoderSimu());
    IFullSettingsData trigger = new FullSettingsDataGenericFullPerformanceOverwritter(generic(5000), true, false);
    assertEquals(0, trigger.getTrigger(), 0);
    assertEquals(5000, trigger.getPrf(), 0);
  }

  @Test
  public void cloneRefusesAnotherPartialType() {
    assertThrows(CloneNotSupportedException.class, () -> SettingsGeneratorDataTools.clone(new IPartialSettingsGeneratorData() {
    }));
  }

  private static Double coderSimuSpeed(IFullSettingsData pSettings) {
    return pSettings.getCoderSimu() == null ? null : pSettings.getCoderSimu().getSpeed();
  }

  @Test
  public void savedSettingsLoadBackForEachFamily() throws IOException {
    // All families go through the same file, overwritten on each pass. The loaded object must have
    // the exact class, prf and trigger, and the ATFM coder speed of 1.5 must survive, while the
    // other families compare null with null.
    File xml = new File(work, "settings.xml");
    FullSettingsData withCoderSimu = settings(new FullSettingsDataATFM(), 6000, 3);
    withCoderSimu.coderSimu = () -> 1.5;
    for (FullSettingsData saved : Arrays.asList(generic(5000), withCoderSimu, settings(new FullSettingsDataAutotest(), 7000, 4))) {
      hal.saveSettings(saved, xml);
      IFullSettingsData loaded = hal.loadSettings(xml);
      assertEquals(saved.getClass(), loaded.getClass());
      assertEquals(saved.prf, loaded.getPrf(), 0);
      assertEquals(saved.trigger, loaded.getTrigger(), 0);
      assertEquals(coderSimuSpeed(saved), coderSimuSpeed(loaded));
    }
  }

  @Test
  public void loadRefusesAnotherRoot() throws IOException {
    File xml = new File(work, "partial.xml");
    // A file whose root is partial is refused as an invalid value, even though its attributes name
    // a type, prf and trigger.
    Files.write(xml.toPath(), Collections.singleton("<partial type=\"generic\" prf=\"1\" trigger=\"0\"/>"));
    assertThrows(HALInvalidValueException.class, () -> hal.loadSettings(xml));
  }
}
