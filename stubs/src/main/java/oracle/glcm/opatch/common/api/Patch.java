/*
 * Stand-in for the lifecycle-management API, which cannot be had here.
 * Declares the members the project's patch classes implement.
 */
package oracle.glcm.opatch.common.api;

import java.util.List;

public interface Patch
{
    String getPatchId();

    String getPatchDescription();

    void cloneMetadata(String metadataPath) throws PatchMetadataWritingException;

    String createHash();

    List<Component> getComponents();

    List<PatchDeployArtifact> getPatchDeployArtifacts();

    List<Inventory> getPatchInventories();

    PatchType getPatchType();

    List<Patch> getSubPatches();

    boolean verifyHash();
}
