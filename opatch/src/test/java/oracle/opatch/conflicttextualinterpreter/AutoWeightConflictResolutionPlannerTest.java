/*
 * Checks AutoWeightConflictResolutionPlanner on conflict maps that ConflictMapBuilder builds from
 * incoming patches and from patches already in the home. Each patch is made from inline XML, with
 * its bug IDs and file keys. The tests read the plan's lists (not needed, can apply, auto
 * rollback, conflicted), the relations kept in the original and final maps, and the dependent map.
 * They also check the exception plan throws for an input set it rejects.
 */
package oracle.opatch.conflicttextualinterpreter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.opatch.OneOffEntry;
import oracle.opatch.TestHomes;

public class AutoWeightConflictResolutionPlannerTest {

    // a patch as CheckConflictAdapter makes it: bugs from the entry, the given file keys
    static Patch p(boolean oh, String attrs, String body, String... files) throws Exception {
        OneOffEntry entry = TestHomes.patch("<patch " + attrs + ">" + body + "</patch>");
        // When oh is true the patch is one already in the home; the tests pass those patches as
        // pohs.
        Patch patch = new Patch(entry, oh);
        for (String bug : entry.getBugIDsFixed()) {
            patch.addBug(bug);
        }
        for (String file : files) {
            patch.addFile(file);
        }
        return patch;
    }

    static String bugs(String... ids) {
        StringBuffer buff = new StringBuffer();
        for (String id : ids) {
            buff.append("<bug id='").append(id).append("'/>");
        }
        return buff.toString();
    }

    /**
     * pis are the incoming patches and pohs the ones in the home; the cast only restates the
     * varargs array's type.
     */
    static AutoWeightConflictResolutionPlanner planner(List<IPatch> pis, IPatch... pohs) {
        return new AutoWeightConflictResolutionPlanner(
                ConflictMapBuilder.getInstance().build(pis, Arrays.asList((IPatch[]) pohs)));
    }

    @Test
    public void subsetAndLaterDuplicateAreNotNeeded() throws Exception {
        IPatch sub = p(false, "id='1'", bugs("1"));
        IPatch first = p(false, "id='2'", bugs("5"));
        IPatch second = p(false, "id='3'", bugs("5"));
        IPatch poh = p(true, "id='9'", bugs("1", "2"));
        // sub's bugs {1} lie within the home patch's {1,2}, and first and second both fix only bug
        // 5, so sub and the later duplicate second are not needed and first can be applied.
        AutoWeightConflictResolutionPlanner planner = planner(Arrays.asList(sub, first, second), poh);
        INPatchPlan plan = planner.plan(new Configuration());
        assertEquals(Arrays.asList(sub, second), plan.getNotNeededPatches());
        assertEquals(Arrays.asList(first), plan.getCanAppliedPatches());
        NoNeedListParser parser = new NoNeedListParser(plan.getNotNeededPatches(),
                planner.getOrginalConflictMap());
        // The subset relation of the first not-needed entry points at the home patch.
        NPatchRelation rel = parser.getNoNeedBysubSet().iterator().next().getRelations().iterator().next();
        assertSame(poh, rel.to());
        assertEquals(1, parser.getNoNeedByDuplicate().size());
    }

    @Test
    public void supersetOrBetterPiRollsBackPoh() throws Exception {
        // sup's {1,2} covers poh's {1}, and better shares id 5 with worse but has upi 20 against
        // 3, so both home patches are rolled back and both incoming ones applied; covering a plain
        // home patch leaves isSubSetOfBigPi false.
        IPatch sup = p(false, "id='1'", bugs("1", "2"));
        IPatch better = p(false, "id='5' upi='20'", bugs("7"));
        IPatch poh = p(true, "id='9'", bugs("1"));
        IPatch worse = p(true, "id='5' upi='3'", bugs("7"));
        INPatchPlan plan = planner(Arrays.asList(sup, better), poh, worse).plan(new Configuration());
        assertEquals(Arrays.asList(sup, better), plan.getCanAppliedPatches());
        assertEquals(Arrays.asList(poh, worse), plan.getAutoRollbackPatches());
        assertFalse(poh.isSubSetOfBigPi());
    }

    @Test
    public void rollbackBlockedByCompositeOrDependentPoh() throws Exception {
        // pi's {1,2,6} covers needed, sub and top, but needed is a prerequisite of 8 and sub and
        // top form one composite, so nothing is rolled back and pi stays conflicted.
        IPatch pi = p(false, "id='1'", bugs("1", "2", "6"));
        IPatch needed = p(true, "id='9'", bugs("1"));
        IPatch dependent = p(true, "id='8'", bugs("4") + "<prereq id='9'/>");
        IPatch top = p(true, "id='7' composite='true' constituent='7'", bugs("6"));
        IPatch sub = p(true, "id='6' composite='true' constituent='7'", bugs("2"));
        AutoWeightConflictResolutionPlanner planner = planner(Arrays.asList(pi), needed, dependent, top, sub);
        INPatchPlan plan = planner.plan(new Configuration());
        assertEquals(Arrays.asList(pi), plan.getConflictedPatches());
        assertTrue(plan.getAutoRollbackPatches().isEmpty());
        // needed has 8 as its dependent, while the composite member sub has none.
        assertEquals("[8]", planner.getDependentMap().get(needed).toString());
        assertTrue(planner.getDependentMap().get(sub).isEmpty());
    }

    @Test
    public void fileConflictWithPohIsSkippedAndItsDependentsConflict() throws Exception {
        // pi and poh touch the same file lib/a.o with different bugs, and dependent needs pi as a
        // prerequisite.
        IPatch pi = p(false, "id='1'", bugs("1"), "lib/a.o");
        IPatch dependent = p(false, "id='2'", bugs("2") + "<prereq id='1'/>");
        IPatch poh = p(true, "id='9'", bugs("3"), "lib/a.o");
        AutoWeightConflictResolutionPlanner planner = planner(Arrays.asList(dependent, pi), poh);
        INPatchPlan plan = planner.plan(new Configuration());
        // pi is listed before dependent in the conflicted list although dependent came first in
        // the input; pi is also marked not needed, skipped because of its file conflict.
        assertEquals(Arrays.asList(pi, dependent), plan.getConflictedPatches());
        assertEquals(Arrays.asList(pi), plan.getNotNeededPatches());
        assertEquals("[2]", planner.getDependentMap().get(pi).toString());
        NoNeedListParser parser = new NoNeedListParser(plan.getNotNeededPatches(),
                planner.getFinalConflictMap());
        NPatchRelation rel = parser.getNoNeedBySkipConflict().iterator().next().getRelations().iterator().next();
        assertEquals(Arrays.asList("lib/a.o"), rel.getDef().getFiles());
    }

    @Test
    public void planRejectsCompositesPrereqsCyclesAndIntraConflicts() throws Exception {
        IPatch c1 = p(false, "id='1' composite='true' constituent='1'", bugs("1"));
        IPatch c2 = p(false, "id='2' composite='true' constituent='2'", bugs("2"));
        MultiCompositeException multi = null;
        try {
            // Two composites, each its own constituent, cannot be planned together.
            planner(Arrays.asList(c1, c2)).plan(new Configuration());
            fail();
        } catch (MultiCompositeException expected) {
            multi = expected;
        }
        assertEquals(Arrays.asList(c1, c2), multi.getCompositePatches());

        // Prerequisite 9 is missing while 4 is present, so only 9 is reported, together with the
        // patch that named it.
        IPatch needs = p(false, "id='3'", bugs("3") + "<prereq id='9'/><prereq id='4'/>");
        IPatch four = p(false, "id='4'", bugs("4") + "<overlay id='3'/>");
        PrereqNotExistException missing = null;
        try {
            planner(Arrays.asList(needs, four)).plan(new Configuration());
            fail();
        } catch (PrereqNotExistException expected) {
            missing = expected;
        }
        assertEquals("[9]", missing.getNonExistPrereqs().toString());
        assertSame(needs, missing.getPatch());

        // 3 requires 4 while 4 overlays 3, and plan must reject this with a RuntimeException.
        IPatch cycle = p(false, "id='3'", bugs("3") + "<prereq id='4'/>");
        try {
            planner(Arrays.asList(cycle, four)).plan(new Configuration());
            fail();
        } catch (RuntimeException expected) {
        }

        // Two incoming patches that touch the same file f conflict with each other rather than
        // with the home.
        IPatch a = p(false, "id='5'", bugs("5"), "f");
        IPatch b = p(false, "id='6'", bugs("6"), "f");
        try {
            planner(Arrays.asList(a, b)).plan(new Configuration());
            fail();
        } catch (IntraConflictException expected) {
        }
    }

    @Test
    public void snowballPairsAndOverlaysLoseTheirRelations() throws Exception {
        IPatch snowball = p(false, "id='1' type='snowball'", bugs("1"), "f");
        IPatch overlay = p(false, "id='2'", bugs("2") + "<overlay id='8'/>", "g");
        IPatch snowballPoh = p(true, "id='9' type='snowball'", bugs("3"), "f");
        IPatch overlaid = p(true, "id='8'", bugs("4"), "g");
        AutoWeightConflictResolutionPlanner planner = planner(Arrays.asList(snowball, overlay),
                snowballPoh, overlaid);
        // A snowball pair sharing f and an overlay on 8 sharing g both lose their relations in the
        // final map, though the original map still holds the overlay's single conflict.
        INPatchPlan plan = planner.plan(new Configuration());
        assertEquals(Arrays.asList(snowball, overlay), plan.getCanAppliedPatches());
        assertTrue(ConflictMapUtil.getAllRelatedPatches(planner.getFinalConflictMap(), snowball).isEmpty());
        assertTrue(ConflictMapUtil.getAllRelatedPatches(planner.getFinalConflictMap(), overlay).isEmpty());
        assertEquals(1, planner.getOrginalConflictMap().getRelations(overlay).getConflicts().size());

        // Against a singleton home patch, the same shared file f makes the snowball patch
        // conflicted.
        IPatch singletonPoh = p(true, "id='9' type='singleton'", bugs("3"), "f");
        assertEquals(Arrays.asList(snowball),
                planner(Arrays.asList(snowball), singletonPoh).plan(new Configuration()).getConflictedPatches());
    }

    @Test
    public void compositePiGetsWholeCompositeRelations() throws Exception {
        // Both patches have constituent 1, so sub gets top as its parent and only top remains as
        // an incoming patch in the final map.
        IPatch top = p(false, "id='1' composite='true' constituent='1'", bugs("1", "5"));
        IPatch sub = p(false, "id='2' composite='true' constituent='1'", bugs("2"));
        IPatch poh = p(true, "id='9'", bugs("1"));
        AutoWeightConflictResolutionPlanner planner = planner(Arrays.asList(top, sub), poh);
        INPatchPlan plan = planner.plan(new Configuration());
        assertSame(top, sub.getParent());
        assertEquals(Arrays.asList(top), planner.getFinalConflictMap().getPi());
        // top's whole-composite superset relation leads to poh, which is rolled back and, unlike
        // the plain superset case, flagged isSubSetOfBigPi.
        NPatchRelation whole = planner.getFinalConflictMap().getRelations(top)
                .getWholeCompositeSupersets().iterator().next();
        assertSame(poh, whole.to());
        assertEquals(1, planner.getOrginalConflictMap().getRelations(poh).getWholeCompositeSubsets().size());
        assertEquals(Arrays.asList(poh), plan.getAutoRollbackPatches());
        assertTrue(poh.isSubSetOfBigPi());
    }
}
