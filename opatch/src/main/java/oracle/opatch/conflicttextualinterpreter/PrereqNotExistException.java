/*
 * A checked exception keeping the patch and the missing prereq IDs for the handler. Its message
 * reads, for example, Patch 111 misses prereqs [222, 333]; building it calls getPatchId, so the
 * patch must not be null.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.Set;

// A patch being applied names prereqs that are neither being applied nor in the home.
public class PrereqNotExistException
        extends Exception {

    private IPatch patch;
    private Set<String> nonExistPrereqs;

    public PrereqNotExistException(IPatch patch, Set<String> nonExistPrereqs) {
        super("Patch " + patch.getPatchId() + " misses prereqs " + nonExistPrereqs);
        this.patch = patch;
        this.nonExistPrereqs = nonExistPrereqs;
    }

    public IPatch getPatch() {
        return patch;
    }

    public Set<String> getNonExistPrereqs() {
        return nonExistPrereqs;
    }
}
