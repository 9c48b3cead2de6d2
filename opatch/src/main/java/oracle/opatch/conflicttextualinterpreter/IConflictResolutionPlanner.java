/*
 * Turns a Configuration into an INPatchPlan. Besides the plan, it exposes the conflict map as
 * first built and in its final form, and which patches depend on which.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.HashMap;
import java.util.Set;

// Plans which patches being applied can go, which conflict, which are not needed, and which
// home patches are rolled back for them.
public interface IConflictResolutionPlanner {

    INPatchPlan plan(Configuration cfg) throws Exception;

    IConflictMap getOrginalConflictMap();

    IConflictMap getFinalConflictMap();

    // a patch others depend on -> the IDs of the patches that depend on it
    HashMap<IPatch, Set<String>> getDependentMap();
}
