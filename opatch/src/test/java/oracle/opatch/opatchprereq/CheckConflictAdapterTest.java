/*
 * Tests CheckConflictAdapter, which sorts patches being applied into conflicts, supersets,
 * duplicates, not-needed patches and patches that can go, either among themselves or against the
 * patches already installed in a home. Each test builds patches from small XML fragments through
 * TestHomes.patch, runs one adapter call and checks the adapter's status code and the output's
 * lists and matrix cells. Most tests use the fixed path OH, so no real home is read. The
 * skip-missing-components test builds a real home in a temporary directory, and the sqlproc test
 * switches a process-wide OPatchEnv flag and must put it back.
 */
package oracle.opatch.opatchprereq;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.TestHomes;
import oracle.opatch.opatchprereq.CheckConflictAdapter.StatusCode;
import oracle.opatch.opatchprereq.ConflictMatrixOutput.ConflictType;

public class CheckConflictAdapterTest {

    /**
     * Home path handed to the adapter. File conflicts are reported under it, so a copy of lib/a.o
     * shows up as /oh/lib/a.o.
     */
    static final String OH = "/oh";

    /**
     * Wraps the attributes and body in a patch element and parses it into a OneOffEntry, so each
     * test gives only the bug, copy, prereq or sqlproc children it needs.
     */
    static OneOffEntry e(String attrs, String body) throws Exception {
        return TestHomes.patch("<patch " + attrs + ">" + body + "</patch>");
    }

    /**
     * A copy action for one file under lib. Two patches that copy the same component and file
     * touch the same target, which is what the file-conflict tests rely on.
     */
    static String copy(String component, String file) {
        return "<copy component='" + component + "' path='lib' file='" + file + "'/>";
    }

    static OneOffEntry[] a(OneOffEntry... entries) {
        return entries;
    }

    /**
     * Order-free comparison, used where the adapter may return conflicting patches in any order.
     */
    static HashSet<OneOffEntry> set(OneOffEntry... entries) {
        return new HashSet<OneOffEntry>(Arrays.asList(entries));
    }

    @Test
    public void patchesSharingAFileConflict() throws Exception {
        OneOffEntry p1 = e("id='1'", "<bug id='1'/>" + copy("c", "a.o"));
        OneOffEntry p2 = e("id='2'", "<bug id='2'/>" + copy("c", "a.o"));
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        // With detail, the adapter fills a matrix as well as the lists, so the cell for the pair
        // (row 0, column 1) can be checked.
        ConflictMatrixOutput out = adapter.checkConflictAmongPatchesWithDetail(OH, a(p1, p2));
        assertEquals(StatusCode.CONFLICT, adapter.getStatusCode());
        assertEquals(PrereqResult.ExecuteStatus.FAILED, out.getResult());
        assertEquals(ConflictType.GENERIC_CONFLICT, out.getConflictType(0, 1));
        // The conflicting item is the full target path: OH, then the copy's path, then its file
        // name.
        assertArrayEquals(new String[] {"/oh/lib/a.o"}, out.getItems(0, 1));
        assertEquals(set(p1, p2), set(out.getConflictPatches()));
        // The plain variant on a new adapter must report the same conflicting pair as the detailed
        // one.
        ConflictOutput plain = new CheckConflictAdapter().checkConflictAmongPatches(OH, a(p1, p2));
        assertEquals(set(p1, p2), set(plain.getConflictPatches()));
    }

    @Test
    public void supersetRollsBackInstalledPatch() throws Exception {
        // pi fixes bugs 1 and 2 and the installed poh fixes only bug 1. pi covers poh, so this is
        // not a conflict: poh is rolled back and pi can go.
        OneOffEntry pi = e("id='1'", "<bug id='1'/><bug id='2'/>");
        OneOffEntry poh = e("id='9'", "<bug id='1'/>");
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        ConflictMatrixOutput out = adapter.checkConflictAgainstOHWithDetail(OH, a(pi), a(poh));
        assertEquals(PrereqResult.ExecuteStatus.PASSED, out.getResult());
        assertTrue(adapter.hasSupersetFlag());
        assertArrayEquals(a(poh), out.getRollbackPatches());
        assertArrayEquals(a(pi), out.getCanGoPatches());
        assertEquals(ConflictType.BUG_SUPERSET, out.getConflictType(0, 1));
        // In the against-home matrix, column 1 of row 0 holds the installed patch, so its ID is 9
        // here.
        assertEquals("9", out.getColumnPatchID(0, 1));
        ConflictOutput plain = new CheckConflictAdapter().checkConflictAgainstOH(OH, a(pi), a(poh));
        assertArrayEquals(a(poh), plain.getRollbackPatches());
    }

    /**
     * Shared installed set. 1001 fixes bugs 11 and 12 and copies oracle.rdbms lib/a.o; 1002 fixes
     * bug 21 and touches only a network file, so it overlaps none of the test patches.
     */
    static OneOffEntry[] installed() throws Exception {
        return a(e("id='1001'", "<bug id='11'/><bug id='12'/>" + copy("oracle.rdbms", "a.o")),
                e("id='1002'", "<bug id='21'/><copy component='oracle.network' path='network/lib' file='n.o'/>"));
    }

    @Test
    public void compositePartThatIsASupersetRollsBackInstalledPatch() throws Exception {
        // Both entries name constituent 3000, so they are parts of one composite. The top part
        // fixes only bug 81.
        OneOffEntry top = e("id='3000' composite='true' constituent='3000'", "<bug id='81'/>");
        OneOffEntry part = e("id='3001' composite='true' constituent='3000'",
                "<bug id='11'/><bug id='12'/><bug id='83'/>" + copy("oracle.rdbms", "a.o"));
        OneOffEntry[] oh = installed();
        // The part fixes 11, 12 and 83, covering every bug of 1001, and it copies the same a.o.
        // Being a superset wins over the shared file, so the result passes and 1001 is only rolled
        // back.
        ConflictOutput out = new CheckConflictAdapter().checkConflictAgainstOH(OH, a(top, part), oh);
        assertEquals(PrereqResult.ExecuteStatus.PASSED, out.getResult());
        assertArrayEquals(a(oh[0]), out.getRollbackPatches());
    }

    @Test
    public void patchIsNotNeededOnlyWhenItsCoverCanGoInEitherOrder() throws Exception {
        // sup fixes bug 31 like sub and also bug 32, and it copies a.o, which 1001 also copies
        // while sharing no bug with it. So against the installed set, sup is in a file conflict.
        OneOffEntry sub = e("id='6004'", "<bug id='31'/>");
        OneOffEntry sup = e("id='6005'", "<bug id='31'/><bug id='32'/>" + copy("oracle.rdbms", "a.o"));
        OneOffEntry[] oh = installed();
        OneOffEntry[][] orders = {a(sub, sup), a(sup, sub)};
        // Both input orders must give the same answer, so the result cannot depend on which of the
        // two patches is looked at first.
        for (int i = 0; i < orders.length; i++) {
            ConflictOutput out = new CheckConflictAdapter().checkConflictAgainstOH(OH, orders[i], oh);
            // Because sup conflicts with 1001 and cannot go, sub is not treated as covered; it is
            // applied on its own.
            assertArrayEquals(a(sub), out.getCanGoPatches());
            assertEquals(set(oh[0], sup), set(out.getConflictPatches()));
            // Against an empty home sup has nothing to conflict with, so sub, whose only bug sup
            // also fixes, is reported as not needed.
            out = new CheckConflictAdapter().checkConflictAgainstOH(OH, orders[i], a());
            assertArrayEquals(a(sub), out.getNotNeededPatches());
        }
    }

    @Test
    public void duplicateIsReported() throws Exception {
        // Same single bug as the installed patch: a duplicate, which the adapter lists and marks
        // as not needed rather than as a conflict.
        OneOffEntry pi = e("id='1'", "<bug id='1'/>");
        OneOffEntry poh = e("id='9'", "<bug id='1'/>");
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        ConflictMatrixOutput out = adapter.checkConflictAgainstOHWithDetail(OH, a(pi), a(poh));
        assertEquals(Arrays.asList(pi), adapter.getDuplicates());
        assertArrayEquals(a(pi), out.getNotNeededPatches());
        assertEquals(ConflictType.IDENTICAL_PATCH, out.getConflictType(0, 1));
    }

    @Test
    public void conflictWithInstalledPatchFillsMergeList() throws Exception {
        // Different bugs but the same target file, so this is a generic conflict, not a superset.
        // Both sides go on the merge list, and the incoming patch is also listed as skipped.
        OneOffEntry pi = e("id='1'", "<bug id='1'/>" + copy("c", "a.o"));
        OneOffEntry poh = e("id='9'", "<bug id='2'/>" + copy("c", "a.o"));
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        ConflictMatrixOutput out = adapter.checkConflictAgainstOHWithDetail(OH, a(pi), a(poh));
        assertEquals(StatusCode.CONFLICT, adapter.getStatusCode());
        assertEquals(set(pi, poh), set(out.getListOfPatchesToBeMerged()));
        assertEquals(Arrays.asList(pi), adapter.getSkipConflicts());
        assertEquals(ConflictType.GENERIC_CONFLICT, out.getConflictType(0, 1));
    }

    @Test
    public void twoCompositesFail() throws Exception {
        // Each patch names itself as constituent, so these are two separate composites, and the
        // adapter refuses to apply more than one at once.
        OneOffEntry c1 = e("id='1' composite='true' constituent='1'", "<bug id='1'/>");
        OneOffEntry c2 = e("id='2' composite='true' constituent='2'", "<bug id='2'/>");
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        ConflictOutput out = adapter.checkConflictAmongPatches(OH, a(c1, c2));
        assertEquals(StatusCode.MULTI_COMPOSITES, adapter.getStatusCode());
        assertEquals(PrereqResult.ExecuteStatus.FAILED, out.getResult());
        assertEquals("There are 2 composites[1,2] being applied.\n"
                + "OPatch do not allow more than one composite applied at a time.",
                adapter.getPrereqErrorMessage());
    }

    @Test
    public void missingPrereqFails() throws Exception {
        // The prereq child makes patch 7 a requirement, and the home given is empty.
        OneOffEntry pi = e("id='1'", "<bug id='1'/><prereq id='7'/>");
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        ConflictMatrixOutput out = adapter.checkConflictAgainstOHWithDetail(OH, a(pi), a());
        assertEquals(StatusCode.APPLY_DEPENDENTS_FAIL, adapter.getStatusCode());
        // Exact text, including the two spaces after the patch ID. The same string is both the
        // adapter's error message and the only detail line of the output.
        String message = "Interim patch 1  requires prerequisite patch(es) [7] which are not present"
                + " in the Oracle Home.\nApply prerequisite patch(es) [7] before applying interim patch 1.";
        assertEquals(message, adapter.getPrereqErrorMessage());
        assertArrayEquals(new String[] {message}, out.getDetails());
    }

    @Test
    public void skipMissingCompsIgnoresActionsOfAbsentComponents(@TempDir File dir) throws Exception {
        // A real home that registers only the oracle.rdbms component.
        String home = TestHomes.home(dir, "model='oneoff'", "<component id='oracle.rdbms'/>");
        OneOffEntry pi = e("id='1'", "<bug id='1'/>" + copy("oracle.absent", "a.o"));
        OneOffEntry poh = e("id='9'", "<bug id='2'/>" + copy("oracle.absent", "a.o"));
        CheckConflictAdapter adapter = new CheckConflictAdapter();
        // Both patches copy a file of a component the home does not have, so the skip variant
        // ignores those actions and finds no conflict.
        ConflictOutput out = adapter.checkConflictAgainstOHSkipMissingComps(home, a(pi), a(poh));
        assertEquals(PrereqResult.ExecuteStatus.PASSED, out.getResult());
        assertArrayEquals(a(pi), out.getCanGoPatches());
        // The same adapter is used again for the detailed variant and must pass as well.
        out = adapter.checkConflictAgainstOHWithDetailSkipMissingComps(home, a(pi), a(poh));
        assertEquals(PrereqResult.ExecuteStatus.PASSED, out.getResult());
        OneOffEntry present = e("id='1'", "<bug id='1'/>" + copy("oracle.rdbms", "a.o"));
        OneOffEntry presentPoh = e("id='9'", "<bug id='2'/>" + copy("oracle.rdbms", "a.o"));
        // With a component the home has, the same shared file is a conflict again, which shows
        // that the skipping is done per component.
        out = adapter.checkConflictAgainstOHSkipMissingComps(home, a(present), a(presentPoh));
        assertEquals(PrereqResult.ExecuteStatus.FAILED, out.getResult());
    }

    @Test
    public void sqlprocCountsOnlyWhenSqlIsRun() throws Exception {
        // Both patches list the same SQL procedure for the same component.
        OneOffEntry p1 = e("id='1'", "<bug id='1'/><sqlproc component='c' procs='p1'/>");
        OneOffEntry p2 = e("id='2'", "<bug id='2'/><sqlproc component='c' procs='p1'/>");
        // With SQL running off, which the finally block below restores, the shared procedure does
        // not count as a conflict.
        assertEquals(PrereqResult.ExecuteStatus.PASSED,
                new CheckConflictAdapter().checkConflictAmongPatches(OH, a(p1, p2)).getResult());
        OPatchEnv.setRunSql(true);
        try {
            assertEquals(PrereqResult.ExecuteStatus.FAILED,
                    new CheckConflictAdapter().checkConflictAmongPatches(OH, a(p1, p2)).getResult());
        } finally {
            // The flag is global to OPatchEnv; resetting it keeps later tests from seeing SQL
            // running on.
            OPatchEnv.setRunSql(false);
        }
    }
}
