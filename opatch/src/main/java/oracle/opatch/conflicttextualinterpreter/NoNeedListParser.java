/*
 * Built once from the plan's not-needed patches and the conflict map. For each patch it reads that
 * patch's relations and files each non-empty group of them under one of five headings, as one
 * NoNeedReason per patch and heading. A patch can appear under several headings, and a patch with
 * nothing for a heading adds nothing there, so a getter's collection may hold fewer reasons than
 * there are patches. Reasons are added in the order of notNeeds.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;

// Tells, for each patch the plan found not needed, the relations that make it so, by kind.
public class NoNeedListParser {

    private Collection<NoNeedReason> bySubSet = new ArrayList<NoNeedReason>();
    private Collection<NoNeedReason> byWorse = new ArrayList<NoNeedReason>();
    private Collection<NoNeedReason> byDuplicate = new ArrayList<NoNeedReason>();
    private Collection<NoNeedReason> bySkipConflict = new ArrayList<NoNeedReason>();
    private Collection<NoNeedReason> bySubSetOfBigPoh = new ArrayList<NoNeedReason>();

    public NoNeedListParser(Collection<IPatch> notNeeds, IConflictMap map) {
        for (IPatch patch : notNeeds) {
            NPatchRelations relations = map.getRelations(patch);
            // Only single subsets count for this heading; whole-composite subsets are left out.
            add(bySubSet, relations.getSingleSubsets());
            add(byWorse, relations.getWorses());
            add(byDuplicate, relations.getDuplicates());
            // one with no subset, worse or duplicate relation was skipped for its conflicts
            if (relations.getSubsets().isEmpty() && relations.getWorses().isEmpty() &&
                    relations.getDuplicates().isEmpty()) {
                add(bySkipConflict, ConflictMapUtil.getConflicts(map, patch, true));
            }
            Collection<NPatchRelation> bigPohs = new ArrayList<NPatchRelation>();
            // Picks the subsets whose other end is a composite in the home, whether the relation
            // is single or whole-composite.
            for (NPatchRelation relation : relations.getSubsets()) {
                if (relation.to().isInOh() && relation.to().isComposite()) {
                    bigPohs.add(relation);
                }
            }
            add(bySubSetOfBigPoh, bigPohs);
        }
    }

    private static void add(Collection<NoNeedReason> reasons, Collection<NPatchRelation> relations) {
        // An empty group makes no reason, so no getter ever yields a NoNeedReason with no
        // relations.
        if (!relations.isEmpty()) {
            reasons.add(new NoNeedReason(relations));
        }
    }

    public Collection<NoNeedReason> getNoNeedBysubSet() {
        return bySubSet;
    }

    public Collection<NoNeedReason> getNoNeedByWorse() {
        return byWorse;
    }

    public Collection<NoNeedReason> getNoNeedByDuplicate() {
        return byDuplicate;
    }

    public Collection<NoNeedReason> getNoNeedBySkipConflict() {
        return bySkipConflict;
    }

    public Collection<NoNeedReason> getNoNeedBySubSetOfBigPoh() {
        return bySubSetOfBigPoh;
    }

    // the relations of one kind that make one patch not needed
    public static class NoNeedReason {

        private Collection<NPatchRelation> relations;

        NoNeedReason(Collection<NPatchRelation> relations) {
            // Copies the group, so the collection passed in can be reused or changed afterwards.
            this.relations = new ArrayList<NPatchRelation>(relations);
        }

        public Collection<NPatchRelation> getRelations() {
            return relations;
        }
    }
}
