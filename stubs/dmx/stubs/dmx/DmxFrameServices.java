// Stand-in for the DMX acquisition unit's frame services: a data entry's file holds frames of
// getFrameSize() bytes, one after the other.
package stubs.dmx;

import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.resources.IImpactDataEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Set;

public class DmxFrameServices implements IPlatformFrameServices {

  @Override
  public IFrameAccess openDataEntry(IImpactDataEntry pDataEntry, IGeneralPlatformProperties pProperties) {
    File file = pDataEntry.getFile();
    int frameSize = pProperties.getFrameSize();
    int frameCount = (int) (file.length() / frameSize);
    return new IFrameAccess() {
      @Override
      public int getFrameCount() {
        return frameCount;
      }

      @Override
      public byte[] readFrame(int pIndex) throws IOException {
        byte[] frame = new byte[frameSize];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
          in.seek((long) pIndex * frameSize);
          in.readFully(frame);
        }
        return frame;
      }
    };
  }

  @Override
  public IHAL.IMergeResult mergeDataEntries(IImpactDataEntry pDataEntry, Iterable<IHAL.IMergeInput> pMergeInputs, IGeneralPlatformProperties pProperties) throws IOException {
    try (OutputStream out = new FileOutputStream(pDataEntry.getFile())) {
      for (IHAL.IMergeInput input : pMergeInputs)
        Files.copy(input.getDataEntry().getFile().toPath(), out);
    }
    int frameCount = (int) (pDataEntry.getFile().length() / pProperties.getFrameSize());
    return () -> frameCount;
  }

  /** Warning 1: the entry's size is not a whole number of frames. */
  @Override
  public boolean generateNewDataEntries(IImpactDataEntry pDataEntry, Set<Integer> pWarnings, IGeneralPlatformProperties pProperties) {
    long length = pDataEntry.getFile().length();
    if (length % pProperties.getFrameSize() != 0)
      pWarnings.add(1);
    return length >= pProperties.getFrameSize();
  }
}
