/*
 * Static helpers over the per-patch relation sets of an IConflictMap. Each works through
 * getRelations, which in ConflictMap creates an entry on demand, so querying a patch with no
 * relations adds an empty entry instead of failing.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// Helpers over a conflict map.
public class ConflictMapUtil {

    // removes every relation between a and b, both ways
    public static void delete(IConflictMap map, IPatch a, IPatch b) {
        deleteTo(map.getRelations(a), b);
        deleteTo(map.getRelations(b), a);
    }

    private static void deleteTo(NPatchRelations relations, IPatch to) {
        // Walks every relation list and removes by identity through the iterator, which avoids
        // ConcurrentModificationException.
        for (List<NPatchRelation> list : relations.all()) {
            Iterator<NPatchRelation> ite = list.iterator();
            while (ite.hasNext()) {
                if (ite.next().to() == to) {
                    ite.remove();
                }
            }
        }
    }

    // a new set of the patches p has a relation to
    public static Set<IPatch> getAllRelatedPatches(IConflictMap map, IPatch p) {
        // Duplicates collapse, so a patch related in several ways appears once.
        Set<IPatch> related = new HashSet<IPatch>();
        for (List<NPatchRelation> list : map.getRelations(p).all()) {
            for (NPatchRelation relation : list) {
                related.add(relation.to());
            }
        }
        return related;
    }

    // the conflicts of p and of its sub-patches with patches in the home (inOh) or being applied
    static Collection<NPatchRelation> getConflicts(IConflictMap map, IPatch p, boolean inOh) {
        // Sub-patches are checked too, so a composite's result includes its constituents'
        // conflicts; inOh true keeps relations to home patches, false keeps those to patches being
        // applied.
        Collection<IPatch> patches = new ArrayList<IPatch>(p.getSubPatches());
        patches.add(p);
        Collection<NPatchRelation> conflicts = new ArrayList<NPatchRelation>();
        for (IPatch patch : patches) {
            for (NPatchRelation relation : map.getRelations(patch).getConflicts()) {
                if (relation.to().isInOh() == inOh) {
                    conflicts.add(relation);
                }
            }
        }
        return conflicts;
    }
}
