/*
 * Builds a ConflictMap from patches being applied and patches in the home, classifying each pair
 * by comparing bug sets, then file keys. Composite links are made first because relate skips pairs
 * under the same top. Each unordered pair of pis and each pi-poh pair is related once; pairs of
 * home patches are never compared.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

// Links the constituents of composites to their top, then relates every pi with every other pi
// and every poh, by their bugs and file keys.
public class ConflictMapBuilder
        implements IConflictMapBuilder {

    /**
     * The builder keeps no state, so one shared instance serves all callers.
     */
    private static final ConflictMapBuilder instance = new ConflictMapBuilder();

    public static ConflictMapBuilder getInstance() {
        return instance;
    }

    public IConflictMap build(Collection<IPatch> pis) {
        // With no home patches, the pis are related only to each other.
        return build(pis, new ArrayList<IPatch>());
    }

    public IConflictMap build(Collection<IPatch> pis, Collection<IPatch> pohs) {
        ConflictMap map = new ConflictMap();
        linkComposites(pis, map);
        linkComposites(pohs, map);
        List<IPatch> piList = new ArrayList<IPatch>(pis);
        for (int i = 0; i < piList.size(); i++) {
            for (int j = i + 1; j < piList.size(); j++) {
                // j starts after i, so each pair of pis is related once; relate adds both
                // directions itself.
                relate(map, piList.get(i), piList.get(j));
            }
            for (IPatch poh : pohs) {
                relate(map, piList.get(i), poh);
            }
        }
        return map;
    }

    // A constituent whose composite's top is on the same side gets that top as parent.
    private void linkComposites(Collection<IPatch> patches, ConflictMap map) {
        for (IPatch patch : patches) {
            String compositeID = patch.getOneOffEntry().getConstituentActiveField();
            // A patch naming no composite, or naming itself as the top, keeps its parent as it is.
            if (compositeID.equals("") || compositeID.equals(patch.getPatchId())) {
                continue;
            }
            // Only a top in the same collection is found; a constituent whose top is absent stays
            // unlinked.
            for (IPatch top : patches) {
                if (top.getPatchId().equals(compositeID)) {
                    patch.setParent(top);
                    break;
                }
            }
        }
        for (IPatch patch : patches) {
            map.addPatch(patch);
        }
    }

    private void relate(ConflictMap map, IPatch a, IPatch b) {
        // Pairs under the same top, including constituents of one composite, get no relation.
        if (a.getParent() == b.getParent()) {
            return;
        }
        Set<String> aBugs = a.getBugs();
        Set<String> bBugs = b.getBugs();
        List<String> sameBugs = new ArrayList<String>(aBugs);
        sameBugs.retainAll(bBugs);
        // Equal non-empty bug sets make the two patches duplicates of each other, except when they
        // share an id but differ in UPI, where the higher UPI ranks better.
        if (!aBugs.isEmpty() && aBugs.equals(bBugs)) {
            if (a.getPatchId().equals(b.getPatchId()) && !a.getUPI().equals(b.getUPI())) {
                // Example: id 123 with UPIs 99 and 100: 100 is longer, so it is the better one.
                boolean aBetter = compareUPI(a.getUPI(), b.getUPI()) > 0;
                addRanked(map, aBetter ? a : b, aBetter ? b : a, sameBugs);
            } else {
                map.getRelations(a).getDuplicates().add(relation(a, b, sameBugs));
                map.getRelations(b).getDuplicates().add(relation(b, a, sameBugs));
            }
        } else if (!bBugs.isEmpty() && aBugs.containsAll(bBugs)) {
            // Reached only after the equality test, so here a's bugs strictly include b's; an
            // empty bug set never counts as a subset.
            map.addSupersetRelation(a, b, sameBugs, false);
            map.addSubsetRelation(b, a, sameBugs, false);
        } else if (!aBugs.isEmpty() && bBugs.containsAll(aBugs)) {
            map.addSupersetRelation(b, a, sameBugs, false);
            map.addSubsetRelation(a, b, sameBugs, false);
        } else if (!sameBugs.isEmpty()) {
            // A partial overlap of bugs is a conflict by bugs, recorded on both patches.
            map.addConflictRelation(a, b, true, sameBugs, false);
            map.addConflictRelation(b, a, true, sameBugs, false);
        } else {
            // With no shared bugs, shared file keys still make a conflict, flagged as not by bugs.
            List<String> sameFiles = new ArrayList<String>(a.getFiles());
            sameFiles.retainAll(b.getFiles());
            if (!sameFiles.isEmpty()) {
                map.addConflictRelation(a, b, false, sameFiles, false);
                map.addConflictRelation(b, a, false, sameFiles, false);
            }
        }
    }

    private void addRanked(ConflictMap map, IPatch better, IPatch worse, List<String> bugs) {
        map.getRelations(better).getBetters().add(relation(better, worse, bugs));
        map.getRelations(worse).getWorses().add(relation(worse, better, bugs));
    }

    private static NPatchRelation relation(IPatch from, IPatch to, List<String> bugs) {
        return new NPatchRelation(from, to, new NPatchRelationDef(true, bugs), false);
    }

    // UPIs are whole numbers: the longer one is the higher.
    private static int compareUPI(String a, String b) {
        if (a.length() != b.length()) {
            // Example: "99" against "100" gives 2 - 3 = -1, so 100 ranks higher; equal lengths
            // fall back to string order, which matches numeric order for digits.
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }
}
