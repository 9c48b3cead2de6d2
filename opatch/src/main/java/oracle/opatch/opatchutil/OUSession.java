/*
 * Keeps the -ph patch location as shared static state and offers the util commands. checkMethod
 * tells whether an option names one of them, defaultOption ends the run for any other option, and
 * cleanup prunes patch storage of patches the inventory no longer lists.
 */
package oracle.opatch.opatchutil;

import java.io.File;

import oracle.opatch.ExitOPatchException;
import oracle.opatch.GenericInventory;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.UtilSession;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The util commands. UtilSession.process calls the public static method named like the
 * lowercased util option, with the home path as its only argument.
 */
public class OUSession {

    // the util commands this class offers
    private static final String[] UTIL_COMMANDS = {"cleanup"};

    // the patch directory given with -ph, null when not given
    private static String patchLocation = null;

    public static String getPatchLocation() {
        return patchLocation;
    }

    public static void setPatchLocation(String location) {
        patchLocation = location;
    }

    /**
     * True only for the name of a util command of this class.
     */
    public static boolean checkMethod(String methodName) {
        // Uses an exact, case-sensitive comparison against the fixed list, so only cleanup passes.
        for (int i = 0; i < UTIL_COMMANDS.length; i++) {
            if (UTIL_COMMANDS[i].equals(methodName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs when the util option names no method of this class.
     */
    public static void defaultOption(String oracleHomePath) {
        StringBuffer buff = new StringBuffer("The util command has no option \"");
        buff.append(OPatchEnv.getUtilOption());
        buff.append("\". Please use \"util -help\" for the list of commands.");
        // Always throws, with the option from OPatchEnv in the message, as in The util command has
        // no option "foo".
        throw new ExitOPatchException(buff.toString());
    }

    /**
     * Removes from the home's patch storage each <patch ID>_<anything> directory of a patch that
     * is not installed in the home, active or inactive. Lock files are left alone.
     */
    public static void cleanup(String oracleHomePath) throws Throwable {
        GenericInventory inventory = UtilSession.getGenericInventory(oracleHomePath);
        OneOffEntry[] active = inventory.getInstalledPatches();
        OneOffEntry[] inactive = inventory.getInactivePatches();
        // Active and inactive patches are merged, so the storage of an inactive patch is kept too.
        OneOffEntry[] installed = new OneOffEntry[active.length + inactive.length];
        System.arraycopy(active, 0, installed, 0, active.length);
        System.arraycopy(inactive, 0, installed, active.length, inactive.length);
        File patchStorage = new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath));
        File[] entries = patchStorage.listFiles();
        // listFiles gives null when the storage path is missing, is not a directory or cannot be
        // read; the command then only reports this and returns.
        if (entries == null) {
            OLogger.println("No patch storage to clean up in " + oracleHomePath);
            return;
        }
        for (int i = 0; i < entries.length; i++) {
            String name = entries[i].getName();
            int end = name.indexOf('_');
            // Plain files are skipped, as are names with no underscore or starting with one. For
            // example, 12345_x gives ID 12345, while _x and 12345 are left alone.
            if (!entries[i].isDirectory() || end <= 0) {
                continue;
            }
            String patchID = name.substring(0, end);
            boolean isInstalled = false;
            for (int j = 0; j < installed.length; j++) {
                if (installed[j].getID().equals(patchID)) {
                    isInstalled = true;
                }
            }
            if (!isInstalled) {
                // The removal line is printed only after the delete succeeds, since a failure
                // throws first.
                delete(entries[i]);
                OLogger.println("Removed " + entries[i].getPath());
            }
        }
    }

    /**
     * Deletes children before the directory itself, because File.delete fails on a non-empty
     * directory; listFiles is null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        if (!file.delete()) {
            // A failure stops the whole cleanup at this point, and entries already removed stay
            // removed.
            throw new RuntimeException("OUSession::cleanup() cannot delete " + file.getPath());
        }
    }

} // end OUSession
