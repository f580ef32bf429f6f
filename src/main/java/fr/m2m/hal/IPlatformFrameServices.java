/*
 * Opens, merges and regenerates recorded data entries. This is the part of IPlatform that
 * buildPlatformForReviewOnly returns on its own, so data can be reviewed without a full platform.
 */
package fr.m2m.hal;

import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.resources.IImpactDataEntry;

import java.io.IOException;
import java.util.Set;

public interface IPlatformFrameServices {
  IFrameAccess openDataEntry(IImpactDataEntry pDataEntry, IGeneralPlatformProperties pProperties) throws IOException;

  IHAL.IMergeResult mergeDataEntries(IImpactDataEntry pDataEntry, Iterable<IHAL.IMergeInput> pMergeInputs, IGeneralPlatformProperties pProperties) throws IOException;

  boolean generateNewDataEntries(IImpactDataEntry pDataEntry, Set<Integer> pWarnings, IGeneralPlatformProperties pProperties) throws IOException;
}
