/*
 * Holds the top-level patches being applied (pi), the top-level patches in the home (poh), every
 * patch including constituents, and a relation set per patch. ConflictMapBuilder adds the patches
 * and relations; the copy constructor lets a planner change relations on its own copy.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

// The IConflictMap that ConflictMapBuilder fills.
public class ConflictMap
        implements IConflictMap {

    private Collection<IPatch> pis = new ArrayList<IPatch>();
    private Collection<IPatch> pohs = new ArrayList<IPatch>();
    /**
     * all also holds constituents, so getPatches finds ids at any level.
     */
    private Collection<IPatch> all = new ArrayList<IPatch>();
    /**
     * Filled lazily by getRelations, so a patch with no relations may have no entry.
     */
    private HashMap<IPatch, NPatchRelations> relations = new HashMap<IPatch, NPatchRelations>();

    ConflictMap() {
    }

    // a copy holding the same patches, whose relations change apart from the other's
    ConflictMap(ConflictMap other) {
        // Patch objects are shared between the two maps, so setParent or flags set through one map
        // show in both.
        pis.addAll(other.pis);
        pohs.addAll(other.pohs);
        all.addAll(other.all);
        for (IPatch patch : other.relations.keySet()) {
            relations.put(patch, new NPatchRelations(other.relations.get(patch)));
        }
    }

    void addPatch(IPatch patch) {
        all.add(patch);
        // Only a patch that is its own parent, a top rather than a constituent, goes into pi or
        // poh, so parents must be set before addPatch.
        if (patch.getParent() == patch) {
            (patch.isInOh() ? pohs : pis).add(patch);
        }
    }

    public Collection<IPatch> getPi() {
        return pis;
    }

    public Collection<IPatch> getPoh() {
        return pohs;
    }

    public Collection<IPatch> getPatches(String id) {
        // Returns a new list of every patch with that id, at any level and on either side; it is
        // empty when none matches.
        Collection<IPatch> patches = new ArrayList<IPatch>();
        for (IPatch patch : all) {
            if (patch.getPatchId().equals(id)) {
                patches.add(patch);
            }
        }
        return patches;
    }

    public NPatchRelations getRelations(IPatch patch) {
        NPatchRelations patchRelations = relations.get(patch);
        if (patchRelations == null) {
            // Storing an empty set on a miss lets callers add to the result directly, as the add
            // methods do.
            patchRelations = new NPatchRelations();
            relations.put(patch, patchRelations);
        }
        return patchRelations;
    }

    public void addConflictRelation(IPatch from, IPatch to, boolean byBugs, List<String> shared,
                                    boolean wholeComposite) {
        getRelations(from).addConflict(relation(from, to, byBugs, shared, wholeComposite));
    }

    public void addSupersetRelation(IPatch from, IPatch to, List<String> bugs,
                                    boolean wholeComposite) {
        // Superset and subset relations are always by bugs; each call adds one direction only, so
        // the builder adds the reverse itself.
        getRelations(from).getSupersets().add(relation(from, to, true, bugs, wholeComposite));
    }

    public void addSubsetRelation(IPatch from, IPatch to, List<String> bugs,
                                  boolean wholeComposite) {
        getRelations(from).getSubsets().add(relation(from, to, true, bugs, wholeComposite));
    }

    private static NPatchRelation relation(IPatch from, IPatch to, boolean byBugs,
                                           List<String> shared, boolean wholeComposite) {
        return new NPatchRelation(from, to, new NPatchRelationDef(byBugs, shared), wholeComposite);
    }
}
