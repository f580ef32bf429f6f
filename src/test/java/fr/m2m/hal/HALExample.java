/*
 * Walks the HAL calls in the order they depend on each other. It initializes on DMX with
 * EnumMuxUS.NONE and prints the API version and serial number. It then selects and opens the
 * firmware category named on the command line and loads and applies the settings file. A live
 * acquisition is started, the PRF computed for those settings is printed, and the acquisition is
 * stopped. Finally it exports the applied settings into the work folder and terminates.
 */
package fr.m2m.hal;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;
import java.io.IOException;

/** The application's part: arguments are the work folder, firmware folder, firmware category and settings XML file. */
public final class HALExample {

  public static void main(String[] pArgs) throws IOException {
    File workFolder = new File(pArgs[0]);
    HAL hal = new HAL();
    hal.initialize(workFolder, new File(pArgs[1]), workFolder, EnumPlatform.DMX, EnumMuxUS.NONE);
    System.out.println("API version: " + hal.getCaptureHalApiVersion());
    System.out.println("SN: " + hal.getPlatformSN());

    hal.selectFirmware(EnumFirmwareCategory.valueOf(pArgs[2]));
    hal.openFirmware();
    IFullSettingsData settings = hal.loadSettings(new File(pArgs[3]));
    hal.configure(settings);

    hal.getAcquisitionEngine().start(EAcquisitionMode.Live);
    System.out.println("PRF: " + hal.getAcquisitionInformation(settings).getPrf());
    hal.getAcquisitionEngine().stop();

    hal.exportCurrentSettings(workFolder.getPath());
    hal.terminate();
  }
}
