/*
 * Rewrites a conflict map in place after conflicts are found, in a fixed order. First it drops
 * relations between snowball-typed patches, then it drops relations where one patch overlays
 * another by ID. Last it rebuilds the relations of composite Pi patches and top-level PSU Poh
 * patches from their bug sets. Deletions go through ConflictMapUtil.delete and additions through
 * the map's add*Relation methods. Every relation added in the last step is also written to the
 * optional originalMap, which setOriginalMap must provide before process runs for it to be
 * updated.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;

// This class is used to adjust the conflict map in some special cases, which may cause some
// misunderstanding of end user.
public class RelationAdjustment
        implements IStep {

    // adjust the conflict map in special cases.
    public void process(IConflictMap map, INPatchPlan plan) {
        // Snowball inconsistent
        processSnowball(map, plan);

        // Runs after snowball pruning and before the composite relations are built, so relations
        // created by processCompositeAsEntirety are not removed by overlay deletion in this pass.
        processOverlay(map, plan);

        // for composite patches in opatch, mark it as superset/subset as entirety.
        processCompositeAsEntirety(map);

    }

    // for snowball patches, all overlay s and conflict s should be ignored.
    private void processSnowball(IConflictMap map, INPatchPlan plan) {
        // Pairs each Pi patch with every Pi and Poh patch, itself included, and deletes the pair
        // when shouldIgnoreConflict accepts it. The test is made only in the order (Pi, other), so
        // a singleton Pi against a snowball qualifies, while a snowball Pi against a singleton
        // does not.
        Collection<IPatch> pis = map.getPi();
        Collection<IPatch> mergedList = new ArrayList<IPatch>();
        mergedList.addAll(pis);
        mergedList.addAll(map.getPoh());
        Iterator<IPatch> ite = pis.iterator();
        while (ite.hasNext()) {
            IPatch pi = ite.next();
            Iterator<IPatch> impacted = mergedList.iterator();
            while (impacted.hasNext()) {
                IPatch patch = impacted.next();
                boolean ignoreConflict = shouldIgnoreConflict(pi.getOneOffEntry(),
                                                              patch.getOneOffEntry());
                if (ignoreConflict) {
                    ConflictMapUtil.delete(map, pi, patch);
                }
            }
        }
    }

    // overlay = subset + overlay_relation
    private void processOverlay(IConflictMap map, INPatchPlan plan) {
        // Must run first: it copies overlay IDs from composite patches onto the patches that
        // overlay them, and the loop below reads those inherited IDs.
        addCompositeOverlay(map);

        // Sub-patches of each composite Pi are checked as well as the Pi itself, so a sub-patch's
        // own overlay IDs also clear relations.
        Collection<IPatch> pis = new ArrayList<IPatch>();
        Iterator<IPatch> map_pi_ite = map.getPi().iterator();
        while (map_pi_ite.hasNext()) {
            IPatch pi = map_pi_ite.next();
            if (pi.isComposite()) {
                pis.addAll(pi.getSubPatches());
            }
            pis.add(pi);
        }

        Iterator<IPatch> ite = pis.iterator();
        while (ite.hasNext()) {
            IPatch pi = ite.next();
            Collection<String> overlays = pi.getOverlaysID();
            Iterator<String> overlays_ite = overlays.iterator();
            while (overlays_ite.hasNext()) {
                String beOverlayID = overlays_ite.next();
                // Every map patch carrying an overlaid ID loses its relation with the overlaying
                // patch. For example, if Pi X overlays ID 100 and patch P has that ID, delete(map,
                // X, P) runs.
                Collection<IPatch> beOverlayedPatches = map.getPatches(beOverlayID);
                Iterator<IPatch> list_ite = beOverlayedPatches.iterator();
                while (list_ite.hasNext()) {
                    IPatch beOverlayedPatch = list_ite.next();
                    ConflictMapUtil.delete(map, pi, beOverlayedPatch);
                }
            }

        }
    }

    /**
     * Returns true only for snowball against snowball, or for an incoming singleton against a
     * snowball inside. Every other pair of types keeps its conflict, including an incoming
     * snowball against a singleton.
     */
    private boolean shouldIgnoreConflict(OneOffEntry incomingPatch,
                                         OneOffEntry insidePatch) {
        boolean ignoreConflict = false;
        String incomingPatchType = incomingPatch.getPatchType();
        String insidePatchType = insidePatch.getPatchType();
        ignoreConflict =
                // snowball vs snowball should be ignored
                (incomingPatchType.equals("snowball") && insidePatchType.equals("snowball"))
                        ||
                        // incoming singleton should ignore inside snowball
                        (incomingPatchType.equals("singleton") && insidePatchType.equals("snowball"));
        return ignoreConflict;
    }

    /**
     * For each non-composite Pi or Poh patch, finds the patches with each ID it overlays and,
     * where one is composite, adds that composite's overlay IDs to the patch. For example, if X
     * overlays C and composite C overlays D and E, X gains D and E.
     */
    protected void addCompositeOverlay(IConflictMap map) {
        Collection<IPatch> pis = map.getPi();
        Collection<IPatch> pohs = map.getPoh();
        Collection<IPatch> patches = new ArrayList<IPatch>();
        patches.addAll(pis);
        patches.addAll(pohs);

        Set<String> tmpOverlayIDs = new HashSet<String>();
        Iterator<IPatch> it = patches.iterator();
        while (it.hasNext()) {
            IPatch patch = it.next();
            if (patch.isComposite()) {
                continue;
            }
            // The IDs are copied into a set before the loop, so IDs that addOverlay adds in this
            // pass are not expanded again; a chain of composites is followed only one level per
            // patch.
            tmpOverlayIDs.clear();
            for (String id : patch.getOverlaysID()) {
                tmpOverlayIDs.add(id);
            }
            for (String overlayID : tmpOverlayIDs) {
                Collection<IPatch> overlayPatches = map.getPatches(overlayID);
                for (IPatch overlayPatch : overlayPatches) {
                    if (overlayPatch.isComposite()) {
                        Collection<String> compositeOverlays = overlayPatch.getOverlaysID();
                        for (String compositeOverlay : compositeOverlays) {
                            OLogger.debug("Add overlay from " + patch.getPatchId() + "\t to \t " +
                                          compositeOverlay + " is in oh:" + patch.isInOh());
                            patch.addOverlay(compositeOverlay);
                        }
                    }
                }
            }
        }

    }

    /**
     * For each composite Pi, reviews its subset, worse and duplicate relations. The reverse
     * relation on the Poh side is found by matching the Pi's patch ID, and the last match wins.
     * Each converted relation is added as a conflict on both sides and removed from its original
     * list, through the iterator on the Pi side and by remove on the Poh list.
     */
    private void processCompositeSubset(IConflictMap map, INPatchPlan plan) {
        // NEXT vs. PSE0, NEXT contains all the PSE0's subpatches, but its not a superset of PSE0.
        // while PSE0 is composite, it should be marked as subset of NEXT.
        Collection<IPatch> pis = map.getPi();
        Iterator<IPatch> pi_ite = pis.iterator();
        while (pi_ite.hasNext()) {
            IPatch pi = pi_ite.next();
            if (pi.isComposite()) {
                // keep subset relations only if poh's supersets cover pi and all its sub-patches,
                // otherwise turn them into conflicts
                Collection<NPatchRelation> subSetRelations = map.getRelations(pi).getSubsets();
                Iterator<NPatchRelation> subSetIte = subSetRelations.iterator();
                while (subSetIte.hasNext()) {
                    NPatchRelation subSetRelation = subSetIte.next();
                    IPatch poh = subSetRelation.to();
                    IPatch pfrom = subSetRelation.from();
                    Collection<IPatch> allSubSetOfPoh = new ArrayList<IPatch>();
                    NPatchRelation relationFromOH = null;
                    // allSubSetOfPoh collects the target of every superset relation the Poh holds;
                    // the one pointing back at the Pi's patch ID is kept as the reverse relation.
                    Iterator<NPatchRelation> ohRelations = map.getRelations(poh).getSupersets().iterator();
                    while (ohRelations.hasNext()) {
                        NPatchRelation superSetRelation = ohRelations.next();
                        allSubSetOfPoh.add(superSetRelation.to());

                        if (superSetRelation.to().getPatchId().equals(pfrom.getPatchId())) {
                            relationFromOH = superSetRelation;
                        }
                    }
                    // For example, composite Pi P has sub-patches s1 and s2, but the Poh's
                    // supersets reach only P and s1. Since s2 is missing, the subset relation
                    // becomes a conflict on both sides.
                    if (!(allSubSetOfPoh.containsAll(pi.getSubPatches()) &&
                            allSubSetOfPoh.contains(pi))) {
                        map.getRelations(pi).addConflict(subSetRelation); // mark as conflict
                        map.getRelations(poh).addConflict(relationFromOH); // mark as conflict

                        // remove
                        subSetIte.remove();
                        map.getRelations(poh).getSupersets().remove(relationFromOH);
                    }

                }

                // remove worse relations and mark them as conflicts
                Collection<NPatchRelation> worseRelations = map.getRelations(pi).getWorses();
                Iterator<NPatchRelation> worseIte = worseRelations.iterator();
                while (worseIte.hasNext()) {
                    NPatchRelation worseRelation = worseIte.next();
                    IPatch poh = worseRelation.to();
                    IPatch pfrom = worseRelation.from();
                    NPatchRelation relationFromOH = null;
                    Iterator<NPatchRelation> ohRelations = map.getRelations(poh).getBetters().iterator();
                    while (ohRelations.hasNext()) {
                        NPatchRelation relation = ohRelations.next();
                        if (relation.to().getPatchId().equals(pfrom.getPatchId())) {
                            relationFromOH = relation;
                        }
                    }
                    // Unlike subsets, worse relations, and the duplicate relations below, become
                    // conflicts with no coverage check.
                    map.getRelations(pi).addConflict(worseRelation); // mark as conflict
                    map.getRelations(poh).addConflict(relationFromOH); // mark as conflict

                    // remove
                    worseIte.remove();
                    map.getRelations(poh).getBetters()
                       .remove(relationFromOH);
                }
                // remove duplicate relations and mark them as conflicts
                Collection<NPatchRelation> duplicateRelations = map.getRelations(pi).getDuplicates();
                Iterator<NPatchRelation> duplicateIte = duplicateRelations.iterator();
                while (duplicateIte.hasNext()) {
                    NPatchRelation duplicateRelation = duplicateIte.next();
                    IPatch poh = duplicateRelation.to();
                    IPatch pfrom = duplicateRelation.from();
                    NPatchRelation relationFromOH = null;
                    Iterator<NPatchRelation> ohRelations = map.getRelations(poh).getDuplicates().iterator();
                    while (ohRelations.hasNext()) {
                        NPatchRelation relation = ohRelations.next();
                        if (relation.to().getPatchId().equals(pfrom.getPatchId())) {
                            relationFromOH = relation;
                        }
                    }
                    map.getRelations(pi).addConflict(duplicateRelation); // mark as conflict
                    map.getRelations(poh).addConflict(relationFromOH); // mark as conflict

                    // remove
                    duplicateIte.remove();
                    map.getRelations(poh).getDuplicates().remove(relationFromOH);
                }
            }
        }
    }

    /**
     * Compares the union of a composite's own bugs and its sub-patches' bugs with the bugs of each
     * non-composite related patch, and records one relation in each direction. Partial overlap
     * gives a conflict, containment of one bug set in the other gives subset or superset, and no
     * shared bug gives a conflict flagged false.
     */
    private void createWholeCompositeRelation(IConflictMap finalMap, IPatch patch) {
        // Non-composite patches get no relations, and this includes a top-level PSU Poh that is
        // not composite.
        if (!patch.isComposite()) {
            return;
        }

        // A composite already in the home is handled only when it is a top-level PSU.
        if (patch.isInOh() &&
                patch.isComposite() &&
                !patch.isTopLevelPSU()) {
            return;
        }
        // get all bugs view of the pi.

        Set<String> compositeBugs = new HashSet<String>();

        // get composite's sub patches bug set.
        for (IPatch subPatch : patch.getSubPatches()) {
            compositeBugs.addAll(subPatch.getBugs());
        }
        // add composite's own bugs
        compositeBugs.addAll(patch.getBugs());

        int compositeBugsLen = compositeBugs.size();

        // get all patches related to current patch
        // 1. Check directly to the composite PI or POH patch.
        Set<IPatch> relatedPatches = ConflictMapUtil.getAllRelatedPatches(finalMap, patch);

        // 2. Check to all sub patches if current patch is composite and in OH.
        if (patch.isInOh()) {
            // For a patch in the home, patches related to any of its sub-patches are added to the
            // same set and compared as well.
            for (IPatch subPatch : patch.getSubPatches()) {
                relatedPatches.addAll(ConflictMapUtil.getAllRelatedPatches(finalMap, subPatch));
            }
        }

        for (IPatch relatedPatch : relatedPatches) {
            if (relatedPatch.isComposite()) {
                // relations are only created with non-composite patches.
                continue;
            }

            // retainAll works on a copy, so compositeBugs stays whole for the next related patch.
            Set<String> sameBugs = new HashSet<String>(compositeBugs);

            sameBugs.retainAll(relatedPatch.getBugs());
            Set<String> relatedBugs = relatedPatch.getBugs();
            int sameBugsLen = sameBugs.size();
            int relatedBugsLen = relatedBugs.size();
            ArrayList<String> sameBugsArr = new ArrayList<String>(sameBugs);
            if (sameBugsLen > 0) {
                // With composite bugs {b1,b2,b3}, a related patch with {b2,b3,b4} shares two and
                // each side has an extra bug, so this branch records a conflict. A related {b2,b3}
                // falls to the greater-than branch and the composite becomes its superset, while a
                // related {b1,b2,b3,b4} makes the composite a subset.
                if ((compositeBugsLen > sameBugsLen) && (relatedBugsLen > sameBugsLen)) {
                    finalMap.addConflictRelation(patch, relatedPatch, true, sameBugsArr, true);
                    finalMap.addConflictRelation(relatedPatch, patch, true, sameBugsArr, true);

                    // Every relation written to finalMap is mirrored into originalMap when one was
                    // set.
                    if (originalMap != null) {
                        originalMap.addConflictRelation(patch, relatedPatch, true, sameBugsArr, true);
                        originalMap.addConflictRelation(relatedPatch, patch, true, sameBugsArr, true);
                    }
                } else if (compositeBugsLen == relatedBugsLen) {
                    if (patch.isInOh()) {
                        // PI is in oh and related POH is pi's super set
                        finalMap.addSupersetRelation(patch, relatedPatch, sameBugsArr, true);
                        finalMap.addSubsetRelation(relatedPatch, patch, sameBugsArr, true);

                        if (originalMap != null) {
                            originalMap.addSupersetRelation(patch, relatedPatch, sameBugsArr, true);
                            originalMap.addSubsetRelation(relatedPatch, patch, sameBugsArr, true);
                        }
                    } else {
                        // PI is in conflict with a POH, and POH is a superset of PI
                        finalMap.addSubsetRelation(patch, relatedPatch, sameBugsArr, true);
                        finalMap.addSupersetRelation(relatedPatch, patch, sameBugsArr, true);

                        if (originalMap != null) {
                            originalMap.addSubsetRelation(patch, relatedPatch, sameBugsArr, true);
                            originalMap.addSupersetRelation(relatedPatch, patch, sameBugsArr, true);
                        }
                    }
                } else if (compositeBugsLen < relatedBugsLen) {
                    finalMap.addSubsetRelation(patch, relatedPatch, sameBugsArr, true);
                    finalMap.addSupersetRelation(relatedPatch, patch, sameBugsArr, true);

                    if (originalMap != null) {
                        originalMap.addSubsetRelation(patch, relatedPatch, sameBugsArr, true);
                        originalMap.addSupersetRelation(relatedPatch, patch, sameBugsArr, true);
                    }
                } else if (compositeBugsLen > relatedBugsLen) {
                    finalMap.addSupersetRelation(patch, relatedPatch, sameBugsArr, true);
                    finalMap.addSubsetRelation(relatedPatch, patch, sameBugsArr, true);

                    if (originalMap != null) {
                        originalMap.addSupersetRelation(patch, relatedPatch, sameBugsArr, true);
                        originalMap.addSubsetRelation(relatedPatch, patch, sameBugsArr, true);
                    }
                }
            } else {
                // With no shared bug, the conflict is recorded with false and a one-entry list
                // holding an empty string.
                sameBugsArr.add("");
                finalMap.addConflictRelation(patch, relatedPatch, false, sameBugsArr, true);
                finalMap.addConflictRelation(relatedPatch, patch, false, sameBugsArr, true);
                if (originalMap != null) {
                    originalMap.addConflictRelation(patch, relatedPatch, false, sameBugsArr, true);
                    originalMap.addConflictRelation(relatedPatch, patch, false, sameBugsArr, true);
                }
            }
        }
        return;
    }

    /**
     * Composite should be handled as entirety.
     *
     * @param map
     */
    private void processCompositeAsEntirety(IConflictMap map) {
        // Only composite Pi patches and top-level PSU Poh patches are expanded; all other patches
        // keep whatever relations the earlier steps left.
        Collection<IPatch> pis = map.getPi();
        Iterator<IPatch> pis_ite = pis.iterator();
        while (pis_ite.hasNext()) {
            IPatch pi = pis_ite.next();
            if (pi.isComposite()) {
                createWholeCompositeRelation(map, pi);
            }
        }

        //! here we will create the bugs overlay relation between top-level PSU POH and
        //! its related patches
        Collection<IPatch> pohs = map.getPoh();
        Iterator<IPatch> pohs_ite = pohs.iterator();
        while (pohs_ite.hasNext()) {
            IPatch poh = pohs_ite.next();
            if (poh.isTopLevelPSU()) {
                createWholeCompositeRelation(map, poh);
            }
        }
    }

    /**
     * Second map that receives a copy of every relation added by createWholeCompositeRelation;
     * while it is null, only the map passed to process is changed.
     */
    private IConflictMap originalMap = null;

    public void setOriginalMap(IConflictMap map) {
        originalMap = map;
    }
}
