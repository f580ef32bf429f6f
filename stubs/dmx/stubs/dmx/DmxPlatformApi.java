// Stand-in for the DMX acquisition unit's platform API jar, which cannot be had here.
package stubs.dmx;

import fr.m2m.hal.ICaptureHalPlatformApi;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;

import java.io.File;
import java.util.Optional;

public class DmxPlatformApi implements ICaptureHalPlatformApi {

  @Override
  public EnumPlatform getPlatform() {
    return EnumPlatform.DMX;
  }

  @Override
  public IPlatform buildPlatform(File pWorkFolder, File pFwFolder, File pPortableAppFolder, EnumMuxUS pMuxUS, Optional<IPlatformUiHelper> pPlatformUiHelper) {
    return new DmxPlatform(pWorkFolder, pFwFolder, pMuxUS, pPlatformUiHelper);
  }

  @Override
  public IPlatformFrameServices buildPlatformForReviewOnly() {
    return new DmxFrameServices();
  }
}
