/*
 * Drives OPatchSession.UTIL.process against a TestHomes inventory. It covers storage cleanup,
 * refusal of arbitrary method names, an unknown util option, an esys patch location and the
 * auto-rollback list. Each test restores in finally the static OPatchEnv and OUSession settings it
 * changes, so later tests do not inherit them.
 */
package oracle.opatch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OUSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilSessionTest {

    @TempDir
    File dir;

    String home() throws Exception {
        // 1002 overlays the installed 1001, 1003 overlays 9, which is not installed, and 1004 is
        // present but marked inactive.
        return TestHomes.home(dir, "", "<patch id=\"1001\"/><patch id=\"1002\"><overlay id=\"1001\"/></patch>"
                + "<patch id=\"1003\"><overlay id=\"9\"/></patch><patch id=\"1004\" active=\"false\"/>");
    }

    @Test
    void cleanupRemovesOnlyStorageOfPatchesNotInstalled() throws Exception {
        String home = home();
        File storage = new File(home, ".patch_storage");
        // Storage directories are named id_suffix; 1001 and 1004 are in the inventory, 2002 is
        // not, and patch_locked is a plain file.
        new File(storage, "1001_2024").mkdirs();
        new File(storage, "1004_2024").mkdirs();
        new File(storage, "2002_2024/files").mkdirs();
        new File(storage, "patch_locked").createNewFile();
        try {
            OPatchSession.UTIL.process(home, "Cleanup");
        } finally {
            OPatchEnv.setCleanupCmdLine(false);
        }
        assertTrue(new File(storage, "1001_2024").isDirectory());
        assertTrue(new File(storage, "1004_2024").isDirectory());
        // Only the 2002 directory goes, contents included; the inactive 1004 still counts as
        // installed, and the lock file stays.
        assertFalse(new File(storage, "2002_2024").exists());
        assertTrue(new File(storage, "patch_locked").isFile());
    }

    @Test
    void refusesUncheckedMethodAndFallsBackToDefaultOption() throws Exception {
        String home = home();
        RuntimeException e = null;
        try {
            // Every object has equals, yet process must refuse it by name.
            OPatchSession.UTIL.process(home, "equals");
            fail();
        } catch (RuntimeException expected) {
            e = expected;
        }
        assertTrue(e.getMessage().contains("does not support the method \"equals\""));

        // With the util option set to the same unknown name, the call ends in ExitOPatchException,
        // a RuntimeException, whose message names it.
        OPatchEnv.setUtilOption("nosuch");
        try {
            try {
                OPatchSession.UTIL.process(home, "nosuch");
                fail();
            } catch (ExitOPatchException expected) {
                e = expected;
            }
            assertTrue(e.getMessage().contains("nosuch"));
        } finally {
            OPatchEnv.setUtilOption("");
        }
    }

    @Test
    void esysPatchSetsExitCode21() throws Exception {
        File config = new File(dir, "p/etc/config");
        config.mkdirs();
        FileWriter w = new FileWriter(new File(config, "inventory.xml"));
        w.write("<patch id=\"5\" esys=\"true\"/>");
        w.close();
        // An etc/config/inventory.xml under the patch location marks patch 5 as esys, which must
        // stop cleanup with message OUI-68011 and exit code 21.
        OUSession.setPatchLocation(new File(dir, "p").getPath());
        try {
            RuntimeException e = null;
            try {
                OPatchSession.UTIL.process(home(), "cleanup");
                fail();
            } catch (RuntimeException expected) {
                e = expected;
            }
            assertEquals(OLogger.getString("OUI-68011"), e.getMessage());
            assertEquals(21, OPatchEnv.getOpatchExitCode());
        } finally {
            OUSession.setPatchLocation(null);
            OPatchEnv.setOpatchExitCode(0);
        }
    }

    @Test
    void autoRollbackListHoldsOverlaysOfSuppliedIDsAndIsKept() throws Exception {
        OPatchEnv.setOracleHome(home());
        OPatchEnv.setUserSuppliedPatchIDs(new String[] {"1001"});
        try {
            // Only 1002 overlays the supplied 1001; 1003 overlays 9, so a list rebuilt after
            // switching to 9 would hold 1003, and assertSame shows the first result is kept.
            OneOffEntry[] list = UtilSession.getAutoRollbackList();
            assertEquals(1, list.length);
            assertEquals("1002", list[0].getID());
            OPatchEnv.setUserSuppliedPatchIDs(new String[] {"9"});
            assertSame(list, UtilSession.getAutoRollbackList());
        } finally {
            OPatchEnv.setOracleHome(null);
            OPatchEnv.setUserSuppliedPatchIDs(null);
        }
    }
}
