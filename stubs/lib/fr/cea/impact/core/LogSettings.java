// Stand-in for the host application's logging (fr.cea.impact), which cannot be had here.
package fr.cea.impact.core;

public final class LogSettings {

  public static final Chrono chrono = new Chrono();

  private LogSettings() {
  }

  public static void printLn(String pMessage) {
    System.out.println(pMessage);
  }

  public static final class Chrono {
    private long startNs;
    private long stopNs;

    public void start() {
      startNs = System.nanoTime();
    }

    public void stop() {
      stopNs = System.nanoTime();
    }

    public String getDeltaMsStr(String pLabel) {
      return pLabel + " " + (stopNs - startNs) / 1e6 + " ms";
    }
  }
}
