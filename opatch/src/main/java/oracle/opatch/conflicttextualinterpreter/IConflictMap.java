/*
 * Holds the patches being applied and those in the home, and keeps one NPatchRelations for each
 * patch. Builders fill the map through the add methods, and planner steps and NoNeedListParser
 * read it back through getRelations.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.Collection;
import java.util.List;

// The patches being applied (pi), those in the home (poh), and the relations between them.
// Constituents of a composite are reached through their top's getSubPatches().
public interface IConflictMap {

    Collection<IPatch> getPi();

    Collection<IPatch> getPoh();

    // every pi, poh and constituent with that ID
    Collection<IPatch> getPatches(String id);

    // never null
    NPatchRelations getRelations(IPatch patch);

    // byBugs false: shared are file keys
    void addConflictRelation(IPatch from, IPatch to, boolean byBugs, List<String> shared,
                             boolean wholeComposite);

    /**
     * The wholeComposite flag decides whether the relation shows under the WholeComposite getters
     * or the Single getters of NPatchRelations.
     */
    void addSupersetRelation(IPatch from, IPatch to, List<String> bugs, boolean wholeComposite);

    void addSubsetRelation(IPatch from, IPatch to, List<String> bugs, boolean wholeComposite);
}
