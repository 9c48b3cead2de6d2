/*
 * Makes the IConflictMap the planner works on, from the patches being applied and, in the second
 * form, from the home's patches as well.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;

// Builds the conflict map of patches being applied, alone or against a home's patches.
public interface IConflictMapBuilder {

    IConflictMap build(Collection<IPatch> pis);

    IConflictMap build(Collection<IPatch> pis, Collection<IPatch> pohs);
}
