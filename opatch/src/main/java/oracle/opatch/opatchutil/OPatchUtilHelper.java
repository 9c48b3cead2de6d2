/*
 * Works out once per run which installed patches must be rolled back with the user's patches,
 * reading the IDs from OPatchEnv and the patches from the home's inventory.
 */
package oracle.opatch.opatchutil;

import java.util.ArrayList;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.UtilSession;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Helpers of the util commands.
 */
public class OPatchUtilHelper {

    // worked out on the first call and kept
    private static OneOffEntry[] autoRollbackOneOffs = null;

    /**
     * The installed patches that name one of the user-supplied patch IDs as an overlay: those
     * that must be rolled back with it.
     */
    public static OneOffEntry[] getAutoRollbackOneOffsIfNotRead() {
        // Once set, the cached array is returned even if the supplied IDs change later in the run.
        if (autoRollbackOneOffs != null) {
            return autoRollbackOneOffs;
        }
        ArrayList<OneOffEntry> list = new ArrayList<OneOffEntry>();
        String[] ids = OPatchEnv.getUserSuppliedPatchIDs();
        // With no user IDs the result is an empty array, which is cached like any other result.
        if (ids != null) {
            OneOffEntry[] installed = null;
            try {
                installed = UtilSession.getGenericInventory(OPatchEnv.getOracleHome()).getInstalledPatches();
            }
            catch (Throwable t) {
                StringBuffer buff = new StringBuffer("OPatchUtilHelper::getAutoRollbackOneOffsIfNotRead() cannot read the inventory: ");
                buff.append(t.getMessage());
                OLogger.debug(buff);
                // A failed inventory read returns an empty array without caching it, so the next
                // call tries the read again.
                return new OneOffEntry[0];
            }
            for (int i = 0; i < installed.length; i++) {
                String[] overlays = installed[i].getOverLayPatchIDs();
                boolean found = false;
                // Both loops stop at the first match. For example, an installed patch with
                // overlays A and B is kept when the supplied IDs include B.
                for (int j = 0; j < overlays.length && !found; j++) {
                    for (int k = 0; k < ids.length && !found; k++) {
                        found = overlays[j].equals(ids[k]);
                    }
                }
                if (found) {
                    list.add(installed[i]);
                }
            }
        }
        autoRollbackOneOffs = list.toArray(new OneOffEntry[list.size()]);
        return autoRollbackOneOffs;
    }

} // end OPatchUtilHelper
