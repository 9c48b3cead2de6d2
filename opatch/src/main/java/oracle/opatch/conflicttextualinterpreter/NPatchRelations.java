/*
 * Keeps six lists of relations from one patch, one per kind, filled through the live lists the
 * getters return; only conflicts has an add method, and that method drops null. The Single and
 * WholeComposite getters build fresh lists filtered on each relation's whole flag. all() gathers
 * the six lists for code that walks every kind.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// The relations from one patch, by kind. The lists the getters return are the live ones.
public class NPatchRelations {

    private List<NPatchRelation> conflicts = new ArrayList<NPatchRelation>();
    private List<NPatchRelation> supersets = new ArrayList<NPatchRelation>();
    private List<NPatchRelation> subsets = new ArrayList<NPatchRelation>();
    private List<NPatchRelation> duplicates = new ArrayList<NPatchRelation>();
    private List<NPatchRelation> betters = new ArrayList<NPatchRelation>();
    private List<NPatchRelation> worses = new ArrayList<NPatchRelation>();

    NPatchRelations() {
    }

    // a copy whose lists can change apart from this one's
    NPatchRelations(NPatchRelations other) {
        // Copies the relation references, not the relations, so both objects share the same
        // NPatchRelation instances and only the lists are separate.
        conflicts.addAll(other.conflicts);
        supersets.addAll(other.supersets);
        subsets.addAll(other.subsets);
        duplicates.addAll(other.duplicates);
        betters.addAll(other.betters);
        worses.addAll(other.worses);
    }

    /**
     * Returns the live lists in a fixed order (conflicts, supersets, subsets, duplicates, betters,
     * worses), so editing one through the result changes this object.
     */
    List<List<NPatchRelation>> all() {
        List<List<NPatchRelation>> lists = new ArrayList<List<NPatchRelation>>();
        lists.add(conflicts);
        lists.add(supersets);
        lists.add(subsets);
        lists.add(duplicates);
        lists.add(betters);
        lists.add(worses);
        return lists;
    }

    public void addConflict(NPatchRelation relation) {
        // A null relation is dropped rather than stored, so this path never puts null into the
        // conflict list.
        if (relation != null) {
            conflicts.add(relation);
        }
    }

    public List<NPatchRelation> getConflicts() {
        return conflicts;
    }

    public List<NPatchRelation> getSupersets() {
        return supersets;
    }

    public List<NPatchRelation> getSubsets() {
        return subsets;
    }

    public List<NPatchRelation> getDuplicates() {
        return duplicates;
    }

    public List<NPatchRelation> getBetters() {
        return betters;
    }

    public List<NPatchRelation> getWorses() {
        return worses;
    }

    public Collection<NPatchRelation> getWholeConflicts() {
        // A fresh list holding every conflict, whatever its whole flag; changing it leaves this
        // object's conflicts as they are.
        return new ArrayList<NPatchRelation>(conflicts);
    }

    public Collection<NPatchRelation> getSingleConflicts() {
        return select(conflicts, false);
    }

    public Collection<NPatchRelation> getSingleSupersets() {
        return select(supersets, false);
    }

    public Collection<NPatchRelation> getSingleSubsets() {
        return select(subsets, false);
    }

    public Collection<NPatchRelation> getWholeCompositeConflicts() {
        return select(conflicts, true);
    }

    public Collection<NPatchRelation> getWholeCompositeSupersets() {
        return select(supersets, true);
    }

    public Collection<NPatchRelation> getWholeCompositeSubsets() {
        return select(subsets, true);
    }

    /**
     * Walks the list once and keeps, in their order, the relations whose flag equals whole. For
     * example, conflicts [a single, b whole] give [a] for false and [b] for true.
     */
    private static Collection<NPatchRelation> select(List<NPatchRelation> relations, boolean whole) {
        Collection<NPatchRelation> selected = new ArrayList<NPatchRelation>();
        for (NPatchRelation relation : relations) {
            if (relation.isWholeComposite() == whole) {
                selected.add(relation);
            }
        }
        return selected;
    }
}
