/*
 * Forwards each of the four IAcquisitionEngine calls, unchanged and with no state of its own, to
 * the engine given at construction. A null engine fails only at the first call, with a
 * NullPointerException.
 */
package fr.m2m.hal.platform;

import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.IAcquisitionEngine;

public class CaptureAcquisitionEngineWrapper implements IAcquisitionEngine {

  private final IAcquisitionEngine engine;

  public CaptureAcquisitionEngineWrapper(IAcquisitionEngine pEngine) {
    engine = pEngine;
  }

  @Override
  public boolean isStarted() {
    return engine.isStarted();
  }

  @Override
  public EAcquisitionMode getCurrentMode() {
    return engine.getCurrentMode();
  }

  @Override
  public void stop() {
    engine.stop();
  }

  @Override
  public void start(EAcquisitionMode pMode) {
    engine.start(pMode);
  }
}
