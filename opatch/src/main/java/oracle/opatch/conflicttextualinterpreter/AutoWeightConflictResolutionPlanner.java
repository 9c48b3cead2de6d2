/*
 * Sorts the patches being applied into can-apply, conflicted, not-needed and auto-rollback lists,
 * working on a private copy of the conflict map. plan first checks that there is at most one
 * top-level PSU and that every prereq exists, then orders the patches, adjusts relations, rejects
 * conflicts among the patches being applied, and judges each patch in turn. Each judgement reads
 * the lists built so far, so order decides results. As a side effect, dependentMap records which
 * patches hold back others.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.opatch.opatchlogger.OLogger;

// Plans on a copy of the map: each patch being applied comes after the ones it names as prereq
// or overlay (its weight), RelationAdjustment adjusts the relations, then each patch in that
// order, moved after the patches being applied that cover it, is found not needed, conflicted,
// or able to go with the home patches it rolls back.
public class AutoWeightConflictResolutionPlanner
        implements IConflictResolutionPlanner {

    private IConflictMap originalMap;
    private ConflictMap finalMap;
    /**
     * For each patch that blocks a rollback or is a skipped prereq, the ids of the patches it
     * holds back; an entry may exist with an empty set.
     */
    private HashMap<IPatch, Set<String>> dependentMap = new HashMap<IPatch, Set<String>>();

    public AutoWeightConflictResolutionPlanner(IConflictMap map) {
        originalMap = map;
        // The cast requires the given map to be a ConflictMap; changes to finalMap's relations
        // leave originalMap's as they were.
        finalMap = new ConflictMap((ConflictMap) map);
    }

    public IConflictMap getOrginalConflictMap() {
        return originalMap;
    }

    public IConflictMap getFinalConflictMap() {
        return finalMap;
    }

    public HashMap<IPatch, Set<String>> getDependentMap() {
        return dependentMap;
    }

    public INPatchPlan plan(Configuration cfg) throws Exception {
        Collection<IPatch> pis = finalMap.getPi();
        List<IPatch> composites = new ArrayList<IPatch>();
        for (IPatch pi : pis) {
            if (pi.isTopLevelPSU()) {
                composites.add(pi);
            }
        }
        // More than one top-level PSU among the patches being applied aborts planning before any
        // other work.
        if (composites.size() > 1) {
            throw new MultiCompositeException(composites);
        }
        for (IPatch pi : pis) {
            Set<String> missing = new LinkedHashSet<String>();
            for (String id : pi.getPrereqsID()) {
                // A prereq counts as present if any patch with that id exists, in the home or
                // being applied, top or constituent.
                if (finalMap.getPatches(id).isEmpty()) {
                    missing.add(id);
                }
            }
            if (!missing.isEmpty()) {
                throw new PrereqNotExistException(pi, missing);
            }
        }
        // Starting weigh from every pi makes ordered hold each of them exactly once, including
        // patches that no other patch names.
        List<IPatch> ordered = new ArrayList<IPatch>();
        for (IPatch pi : pis) {
            weigh(pi, pis, new ArrayList<IPatch>(), ordered);
        }

        Plan plan = new Plan();
        RelationAdjustment adjustment = new RelationAdjustment();
        adjustment.setOriginalMap(originalMap);
        // Adjustment runs before the intra-conflict check and the judging, so both read the
        // adjusted finalMap.
        adjustment.process(finalMap, plan);

        for (IPatch pi : pis) {
            // Any conflict left between a patch being applied, or one of its sub-patches, and
            // another patch being applied throws on the first one found, naming both ids.
            for (NPatchRelation relation : ConflictMapUtil.getConflicts(finalMap, pi, false)) {
                throw new IntraConflictException("Patch " + relation.from().getPatchId() +
                        " conflicts with patch " + relation.to().getPatchId());
            }
        }

        List<IPatch> judging = new ArrayList<IPatch>();
        List<IPatch> pending = new ArrayList<IPatch>(ordered);
        // Repeatedly takes the first pending patch that waits for no other; if every one waits,
        // the head of the list is taken so the loop always ends. Example: with pending [A, B]
        // where B's bugs include all of A's, B is taken first, then A.
        while (!pending.isEmpty()) {
            IPatch next = pending.get(0);
            for (IPatch pi : pending) {
                if (!waitsFor(pi, pending)) {
                    next = pi;
                    break;
                }
            }
            pending.remove(next);
            judging.add(next);
        }

        // Judging follows this order because isCovered and needsSkipped read lists filled by
        // earlier judgements.
        for (IPatch pi : judging) {
            NPatchRelations relations = finalMap.getRelations(pi);
            // A patch whose bugs are a subset, duplicate or worse version of a home patch, or of
            // one already able to go, adds nothing and is not needed.
            if (isCovered(relations.getSubsets(), plan) || isCovered(relations.getDuplicates(), plan) ||
                    isCovered(relations.getWorses(), plan)) {
                plan.notNeeded.add(pi);
            } else if (!ConflictMapUtil.getConflicts(finalMap, pi, true).isEmpty()) {
                // A conflict with a home patch puts the patch on both the conflicted and the
                // not-needed lists.
                plan.conflicted.add(pi);
                plan.notNeeded.add(pi);
            } else if (needsSkipped(pi, plan) || !rollBackFor(pi, plan)) {
                // Reached when needsSkipped is true, which short-circuits rollBackFor so no
                // rollback entries are added, or when rollBackFor finds a blocker.
                plan.conflicted.add(pi);
            } else {
                plan.canApply.add(pi);
            }
        }
        StringBuffer buff = new StringBuffer("AutoWeightConflictResolutionPlanner: can go ");
        buff.append(plan.canApply).append(", conflicted ").append(plan.conflicted);
        buff.append(", not needed ").append(plan.notNeeded);
        buff.append(", rollback ").append(plan.rollback);
        OLogger.debug(buff);
        return plan;
    }

    // adds pi to ordered after the patches being applied that it names as prereq or overlay
    private void weigh(IPatch pi, Collection<IPatch> pis, List<IPatch> path, List<IPatch> ordered) {
        // A patch already placed is skipped, so a patch named by several others is added once.
        if (ordered.contains(pi)) {
            return;
        }
        // path holds the chain of calls in progress; meeting pi on it again means a cycle, which
        // aborts planning.
        if (path.contains(pi)) {
            throw new RuntimeException("There is a prereq/overlay cycle among patches " + path);
        }
        path.add(pi);
        for (IPatch other : pis) {
            if (other != pi && namesAsPrereqOrOverlay(pi, other)) {
                weigh(other, pis, path, ordered);
            }
        }
        // Removing pi once its prereqs and overlays are placed lets sibling branches reach it
        // without a false cycle.
        path.remove(pi);
        ordered.add(pi);
    }

    private static boolean namesAsPrereqOrOverlay(IPatch pi, IPatch other) {
        return pi.getPrereqsID().contains(other.getPatchId()) || pi.getOverlaysID().contains(other.getPatchId());
    }

    // true when pi names another pending patch as prereq or overlay, or one of them covers it
    private boolean waitsFor(IPatch pi, List<IPatch> pending) {
        // covering holds the relations to patches whose bugs include all of pi's or that are
        // better versions of pi, which must be judged first.
        List<NPatchRelation> covering = new ArrayList<NPatchRelation>(finalMap.getRelations(pi).getSubsets());
        covering.addAll(finalMap.getRelations(pi).getWorses());
        for (IPatch other : pending) {
            if (other == pi) {
                continue;
            }
            if (namesAsPrereqOrOverlay(pi, other)) {
                return true;
            }
            for (NPatchRelation relation : covering) {
                // Covering patches are compared through their top parent, so a constituent
                // covering pi holds pi back until its composite is judged.
                if (relation.to().getParent() == other) {
                    return true;
                }
            }
        }
        return false;
    }

    // true when a relation leads to a home patch, or to a patch being applied already found able to go
    private boolean isCovered(Collection<NPatchRelation> relations, Plan plan) {
        for (NPatchRelation relation : relations) {
            IPatch top = relation.to().getParent();
            // A relation to a constituent counts through its top: covered if that top is in the
            // home or already in canApply.
            if (top.isInOh() || plan.canApply.contains(top)) {
                return true;
            }
        }
        return false;
    }

    // true when pi names a skipped patch as prereq; the skipped one gets pi as dependent
    private boolean needsSkipped(IPatch pi, Plan plan) {
        boolean needs = false;
        for (String id : pi.getPrereqsID()) {
            // Every matching prereq is checked, not only the first, so each skipped prereq records
            // pi as a dependent.
            for (IPatch skipped : plan.conflicted) {
                if (skipped.getPatchId().equals(id)) {
                    dependents(skipped).add(pi.getPatchId());
                    needs = true;
                }
            }
        }
        return needs;
    }

    // Puts the home patches pi or one of its parts is a superset of or better than on the rollback
    // list, unless one of them is in a composite or needed by a home patch that stays; then it
    // returns false.
    private boolean rollBackFor(IPatch pi, Plan plan) {
        List<NPatchRelation> candidates = new ArrayList<NPatchRelation>();
        // rolledBack starts from earlier rollbacks plus this patch's candidates, so a home patch
        // that needs only patches being rolled back does not block.
        List<IPatch> rolledBack = new ArrayList<IPatch>(plan.rollback);
        List<IPatch> parts = new ArrayList<IPatch>(pi.getSubPatches());
        parts.add(pi);
        List<NPatchRelation> covering = new ArrayList<NPatchRelation>();
        for (IPatch part : parts) {
            // Supersets and betters of the patch and its constituents point at the patches it
            // replaces; only those in the home become candidates.
            covering.addAll(finalMap.getRelations(part).getSupersets());
            covering.addAll(finalMap.getRelations(part).getBetters());
        }
        for (NPatchRelation relation : covering) {
            if (relation.to().isInOh()) {
                candidates.add(relation);
                rolledBack.add(relation.to());
            }
        }
        List<IPatch> pohs = new ArrayList<IPatch>();
        // Home patches are checked together with their constituents, so a constituent's prereq can
        // block too.
        for (IPatch poh : finalMap.getPoh()) {
            pohs.add(poh);
            pohs.addAll(poh.getSubPatches());
        }
        boolean blocked = false;
        for (NPatchRelation relation : candidates) {
            IPatch poh = relation.to();
            // A composite home patch always blocks, and it gets a dependentMap entry even when no
            // patch depends on it.
            if (poh.isComposite()) {
                dependents(poh);
                blocked = true;
            }
            for (IPatch other : pohs) {
                // Example: rolling back home patch P while home patch Q, not rolled back, lists P
                // as a prereq records Q under P and blocks.
                if (!rolledBack.contains(other) && other.getPrereqsID().contains(poh.getPatchId())) {
                    dependents(poh).add(other.getPatchId());
                    blocked = true;
                }
            }
        }
        // Nothing reaches plan.rollback while any candidate blocks, so a blocked patch changes
        // only dependentMap.
        if (blocked) {
            return false;
        }
        for (NPatchRelation relation : candidates) {
            // A home patch replaced by several patches being applied is listed once.
            if (!plan.rollback.contains(relation.to())) {
                plan.rollback.add(relation.to());
            }
            if (relation.isWholeComposite()) {
                relation.to().setSubSetOfBigPi(true);
            }
        }
        return true;
    }

    private Set<String> dependents(IPatch patch) {
        // The set is created on first lookup, so dependentMap gains an entry even if nothing is
        // added to it.
        Set<String> ids = dependentMap.get(patch);
        if (ids == null) {
            ids = new LinkedHashSet<String>();
            dependentMap.put(patch, ids);
        }
        return ids;
    }

    /**
     * The four lists of the result; a patch may be in both conflicted and notNeeded, and each list
     * keeps judging order.
     */
    private static class Plan
            implements INPatchPlan {

        private List<IPatch> canApply = new ArrayList<IPatch>();
        private List<IPatch> conflicted = new ArrayList<IPatch>();
        private List<IPatch> notNeeded = new ArrayList<IPatch>();
        private List<IPatch> rollback = new ArrayList<IPatch>();

        public Collection<IPatch> getCanAppliedPatches() {
            return canApply;
        }

        public Collection<IPatch> getConflictedPatches() {
            return conflicted;
        }

        public Collection<IPatch> getNotNeededPatches() {
            return notNeeded;
        }

        public Collection<IPatch> getAutoRollbackPatches() {
            return rollback;
        }
    }
}
