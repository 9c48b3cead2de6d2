/*
 * Wraps a OneOffEntry. The ID, UPI and the composite and active flags come straight from the
 * entry, while bugs, file keys, overlays and prereqs are kept here and returned as live
 * collections. A patch starts as its own parent, and setParent links a constituent to its top in
 * both directions, so isTopLevelPSU is true only for a composite that is no other patch's
 * constituent.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.opatch.OneOffEntry;

// The IPatch made from one OneOffEntry. Bugs and file keys are added by the caller.
public class Patch
        implements IPatch {

    private OneOffEntry entry;
    private boolean inOh;
    /**
     * These are insertion-ordered sets: adding a bug or file key twice keeps one copy, in the
     * place where it was first added.
     */
    private Set<String> bugs = new LinkedHashSet<String>();
    private Set<String> files = new LinkedHashSet<String>();
    private Collection<String> overlays = new ArrayList<String>();
    private Collection<String> prereqs = new ArrayList<String>();
    private IPatch parent = this;
    private Collection<IPatch> subPatches = new ArrayList<IPatch>();
    private boolean subSetOfBigPi = false;

    /**
     * Overlay IDs go through addOverlay, so a repeated ID is kept once; prereq IDs are copied as
     * given.
     */
    public Patch(OneOffEntry entry, boolean inOh) {
        this.entry = entry;
        this.inOh = inOh;
        String[] ids = entry.getOverLayPatchIDs();
        for (int i = 0; i < ids.length; i++) {
            addOverlay(ids[i]);
        }
        ids = entry.getPrereqPatchIDs();
        for (int i = 0; i < ids.length; i++) {
            prereqs.add(ids[i]);
        }
    }

    public void addBug(String bug) {
        bugs.add(bug);
    }

    public void addFile(String file) {
        files.add(file);
    }

    public String getPatchId() {
        return entry.getID();
    }

    public String getUPI() {
        return entry.getPSENumber();
    }

    public Set<String> getBugs() {
        return bugs;
    }

    public Set<String> getFiles() {
        return files;
    }

    public Collection<String> getOverlaysID() {
        return overlays;
    }

    /**
     * A linear contains check keeps the overlay list free of repeats while keeping the order of
     * first addition.
     */
    public void addOverlay(String id) {
        if (!overlays.contains(id)) {
            overlays.add(id);
        }
    }

    public Collection<String> getPrereqsID() {
        return prereqs;
    }

    public boolean isComposite() {
        return entry.getIsComposite();
    }

    public boolean isActive() {
        return entry.isActive();
    }

    public boolean isInOh() {
        return inOh;
    }

    public OneOffEntry getOneOffEntry() {
        return entry;
    }

    public IPatch getParent() {
        return parent;
    }

    public void setParent(IPatch parent) {
        this.parent = parent;
        // The guard stops a patch from listing itself as its own sub-patch when its parent is set
        // to itself.
        if (parent != this) {
            parent.getSubPatches().add(this);
        }
    }

    public Collection<IPatch> getSubPatches() {
        return subPatches;
    }

    public boolean isTopLevelPSU() {
        return isComposite() && parent == this;
    }

    public boolean isSubSetOfBigPi() {
        return subSetOfBigPi;
    }

    public void setSubSetOfBigPi(boolean subSetOfBigPi) {
        this.subSetOfBigPi = subSetOfBigPi;
    }

    /**
     * Printing a Patch, or a collection of them, shows only the IDs, as in this package's
     * exception messages.
     */
    public String toString() {
        return getPatchId();
    }
}
