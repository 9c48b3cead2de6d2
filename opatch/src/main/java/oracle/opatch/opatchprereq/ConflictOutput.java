/*
 * Keeps four PrereqSets, which the caller replaces through update and reads back as arrays in the
 * order the patches were added.
 */
package oracle.opatch.opatchprereq;

import oracle.opatch.OneOffEntry;

/**
 * The outcome of a conflict check: the patches that can go, those that conflict, those not
 * needed, and the installed patches rolled back for them.
 */
public class ConflictOutput extends PrereqResult {

    /**
     * Each set starts empty, so a getter called before update returns an empty array.
     */
    private PrereqSet canGo = new PrereqSet();
    private PrereqSet conflict = new PrereqSet();
    private PrereqSet notNeed = new PrereqSet();
    private PrereqSet rollback = new PrereqSet();

    /**
     * Stores the caller's sets themselves, so later changes to them show in the getters. This form
     * leaves the rollback set as it was.
     */
    public void update(PrereqSet canGo, PrereqSet conflict, PrereqSet notNeed) {
        this.canGo = canGo;
        this.conflict = conflict;
        this.notNeed = notNeed;
    }

    public void update(PrereqSet canGo, PrereqSet conflict, PrereqSet notNeed, PrereqSet rollback) {
        update(canGo, conflict, notNeed);
        this.rollback = rollback;
    }

    public OneOffEntry[] getCanGoPatches() {
        return canGo.toArray(new OneOffEntry[canGo.size()]);
    }

    public OneOffEntry[] getConflictPatches() {
        return conflict.toArray(new OneOffEntry[conflict.size()]);
    }

    public OneOffEntry[] getNotNeededPatches() {
        return notNeed.toArray(new OneOffEntry[notNeed.size()]);
    }

    public OneOffEntry[] getRollbackPatches() {
        return rollback.toArray(new OneOffEntry[rollback.size()]);
    }
}
