/*
 * Tests Locker's lock files under .patch_storage in a temp home. It covers a read-write lock,
 * owner info, an owner record left with no lock held, a read-only session, and main. Locker keeps
 * its lock state statically, since isWritable takes no home, so releaseAll drops the OUI lock
 * after every test.
 */
package oracle.opatch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockerTest {

    @TempDir
    File dir;

    File storage() {
        return new File(dir, ".patch_storage");
    }

    @AfterEach
    void releaseAll() {
        Locker.releaseOUILock(dir.getPath());
    }

    @Test
    void readWriteLockWritesOwnerBlocksSecondLockAndReleases() throws Exception {
        String home = dir.getPath();
        // A read-write APPLY lock writes patch_locked and sets the static writable flag.
        Locker.lock(home, OPatchSession.APPLY, "1");
        assertTrue(new File(storage(), "patch_locked").isFile());
        assertTrue(Locker.isWritable());
        assertTrue(Locker.isLock(home));

        Locker.writeOwnerInfo(home, "1", "apply");
        assertEquals("1", Locker.getOwnerPatchID(home));
        try {
            // A second read-write lock on a home that is already locked fails, even for another
            // patch ID.
            Locker.lock(home, OPatchSession.APPLY, "2");
            fail();
        } catch (RWSessionException expected) {
        }

        // Release leaves patch_free behind and clears both the lock and the writable flag.
        Locker.release(home);
        assertFalse(Locker.isLock(home));
        assertFalse(Locker.isWritable());
        assertTrue(new File(storage(), "patch_free").isFile());
    }

    @Test
    void orphanLockIsReusedOnlyBySamePatchID() throws Exception {
        String home = dir.getPath();
        storage().mkdir();
        // Owner info is written with no lock held, as an earlier run would leave it, and the same
        // ID 7 can still lock over it.
        Locker.writeOwnerInfo(home, "7", "apply");
        Locker.lock(home, OPatchSession.APPLY, "7");
        assertTrue(Locker.isWritable());
        Locker.releaseOUILock(home);

        Locker.writeOwnerInfo(home, "7", "apply");
        try {
            // Patch 8 is refused with SecurityException and the recorded owner stays 7, while a
            // read-only lsinventory session still gets the lock.
            Locker.lock(home, OPatchSession.APPLY, "8");
            fail();
        } catch (SecurityException expected) {
        }
        assertEquals("7", Locker.getOwnerPatchID(home));
        Locker.lock(home, new UtilSession("lsinventory", true), "");
    }

    @Test
    void readOnlyLockCreatesNoFileAndRefusesReadWrite() {
        String home = dir.getPath();
        InventorySession session = Locker.lock(home, new UtilSession("lsinventory", true), "");
        // The manager hands back the same read-only session for this home whatever the other
        // arguments are.
        assertSame(session, InventorySessionManager.getInventorySession(home, true, "other", "2"));
        assertFalse(storage().exists());
        assertFalse(Locker.isWritable());
        try {
            Locker.lock(home, OPatchSession.APPLY, "1");
            fail();
        } catch (ROSessionException expected) {
        }
    }

    @Test
    void mainLeavesPatchFreeInCustomLogDir() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OPatchEnv.setCustomLogDir(dir.getPath());
        // stderr is captured to show that main prints nothing, and it is restored in finally along
        // with the custom log dir.
        System.setErr(new PrintStream(out));
        try {
            Locker.main(new String[0]);
        } finally {
            System.setErr(err);
            OPatchEnv.setCustomLogDir(null);
        }
        assertEquals("", out.toString());
        assertTrue(new File(storage(), "patch_free").isFile());
        assertFalse(new File(storage(), "patch_locked").exists());
    }
}
