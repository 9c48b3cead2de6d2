/*
 * Gives the interpreter one view of a patch, whether it is being applied or is in the home
 * (isInOh). Its bug IDs and file keys are compared to find relations, and its parent and
 * sub-patches link a composite top to its constituents.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;
import java.util.Set;

import oracle.opatch.OneOffEntry;

// A patch as the conflict interpreter sees it: its bugs, the keys of the files it touches, its
// overlays and prereqs, and its place in a composite.
public interface IPatch {

    String getPatchId();

    String getUPI();

    Set<String> getBugs();

    Set<String> getFiles();

    Collection<String> getOverlaysID();

    void addOverlay(String id);

    Collection<String> getPrereqsID();

    boolean isComposite();

    boolean isActive();

    boolean isInOh();

    OneOffEntry getOneOffEntry();

    // the top patch of its composite; the patch itself when it is no constituent
    IPatch getParent();

    /**
     * In Patch, this also adds the patch to the parent's sub-patches.
     */
    void setParent(IPatch parent);

    // the other constituents of a composite top; empty for anything else
    Collection<IPatch> getSubPatches();

    boolean isTopLevelPSU();

    boolean isSubSetOfBigPi();

    void setSubSetOfBigPi(boolean subSetOfBigPi);
}
