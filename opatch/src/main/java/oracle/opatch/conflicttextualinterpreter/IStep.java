/*
 * One stage of planning, given the conflict map and the plan so far.
 */
package oracle.opatch.conflicttextualinterpreter;

// One step that the planner runs over the conflict map.
public interface IStep {

    void process(IConflictMap map, INPatchPlan plan);
}
