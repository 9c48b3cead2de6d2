/*
 * Holds the four patch groups of a plan, which IStep.process receives alongside the conflict map.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;

// The outcome of a plan.
public interface INPatchPlan {

    // in the order they are applied
    Collection<IPatch> getCanAppliedPatches();

    Collection<IPatch> getConflictedPatches();

    Collection<IPatch> getNotNeededPatches();

    Collection<IPatch> getAutoRollbackPatches();
}
