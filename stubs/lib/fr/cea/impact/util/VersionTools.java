// Stand-in for the host application's version tools (fr.cea.impact), which cannot be had here.
package fr.cea.impact.util;

public final class VersionTools {

  private VersionTools() {
  }

  /** A "major.minor.patch" version, ordered part by part. */
  public static final class VersionId implements Comparable<VersionId> {
    private final int[] parts = new int[3];

    public VersionId(String pVersion) {
      String[] items = pVersion.split("\\.");
      for (int i = 0; i < parts.length; i++)
        parts[i] = Integer.parseInt(items[i]);
    }

    @Override
    public int compareTo(VersionId pOther) {
      for (int i = 0; i < parts.length; i++)
        if (parts[i] != pOther.parts[i])
          return Integer.compare(parts[i], pOther.parts[i]);
      return 0;
    }
  }
}
