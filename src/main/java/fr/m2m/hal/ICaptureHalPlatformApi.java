package fr.m2m.hal;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;

import java.io.File;
import java.util.Optional;

/** The service a platform API jar provides, found with ServiceLoader. */
public interface ICaptureHalPlatformApi {
  EnumPlatform getPlatform();

  IPlatform buildPlatform(File pWorkFolder, File pFwFolder, File pPortableAppFolder, EnumMuxUS pMuxUS, Optional<IPlatformUiHelper> pPlatformUiHelper);

  IPlatformFrameServices buildPlatformForReviewOnly();
}
