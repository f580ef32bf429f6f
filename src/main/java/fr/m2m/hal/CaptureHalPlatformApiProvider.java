/*
 * Picks the ICaptureHalPlatformApi service, visible to a given class loader, whose getPlatform
 * matches the requested platform. It then asks that service to build either a full platform or a
 * frame-services-only one for reviewing data. Both entry points share the same first-match lookup,
 * but only the full build fails when no service is found at all.
 */
package fr.m2m.hal;

import fr.m2m.hal.exceptions.HALPlatformApiImplNotFoundException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;

import java.io.File;
import java.util.Optional;
import java.util.ServiceLoader;

public final class CaptureHalPlatformApiProvider {

  private CaptureHalPlatformApiProvider() {
  }

  /** Null when no platform API serves the type; throws when there is no platform API at all. */
  public static IPlatform buildPlatform(ClassLoader pClassLoader, File pWorkFolder, File pFwFolder, File pPortableAppFolder,
                                        EnumPlatform pPlatformType, EnumMuxUS pMuxUS, Optional<IPlatformUiHelper> pPlatformUiHelper) {
    ServiceLoader<ICaptureHalPlatformApi> apis = ServiceLoader.load(ICaptureHalPlatformApi.class, pClassLoader);
    // Checking for emptiness before the lookup tells a missing implementation apart from an
    // unsupported platform, which returns null.
    if (!apis.iterator().hasNext())
      throw new HALPlatformApiImplNotFoundException("No capture HAL platform API found");
    ICaptureHalPlatformApi api = find(apis, pPlatformType);
    return api == null ? null : api.buildPlatform(pWorkFolder, pFwFolder, pPortableAppFolder, pMuxUS, pPlatformUiHelper);
  }

  public static IPlatformFrameServices buildPlatformForReviewOnly(ClassLoader pClassLoader, EnumPlatform pPlatformType) {
    // There is no emptiness check here, so an empty loader just gives null.
    ICaptureHalPlatformApi api = find(ServiceLoader.load(ICaptureHalPlatformApi.class, pClassLoader), pPlatformType);
    return api == null ? null : api.buildPlatformForReviewOnly();
  }

  /**
   * Returns the first match in ServiceLoader order, so a second service for the same platform is
   * never used.
   */
  private static ICaptureHalPlatformApi find(Iterable<ICaptureHalPlatformApi> pApis, EnumPlatform pPlatformType) {
    for (ICaptureHalPlatformApi api : pApis)
      if (api.getPlatform() == pPlatformType)
        return api;
    return null;
  }
}
