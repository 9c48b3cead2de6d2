/*
 * Offers one static query, which filters a patch's actions down to those whose component ID is
 * installed in the home and logs each action it drops.
 */
package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.HashSet;

import oracle.opatch.GenericInventory;
import oracle.opatch.InstalledComponent;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.UtilSession;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Prerequisite queries about a patch and a home.
 */
public class PrereqAPI {

    /**
     * The patch's actions whose component is installed in the home. A failure to load the home's
     * inventory is thrown as a RuntimeException with its cause.
     */
    public static PatchAction[] getPatchActionsForPresentComponents(String oracleHome, String caller,
                                                                    OneOffEntry oneOff) {
        GenericInventory inventory = null;
        try {
            // Any Throwable, errors included, is wrapped, so callers see only a RuntimeException
            // whose cause is the original.
            inventory = UtilSession.getGenericInventory(oracleHome);
        } catch (Throwable t) {
            throw new RuntimeException("Cannot load the inventory of " + oracleHome, t);
        }
        // Installed component IDs go into a set, so each action is checked with one hash lookup; a
        // match needs exact string equality.
        HashSet<String> present = new HashSet<String>();
        InstalledComponent[] components = inventory.getInstalledComponents();
        for (int i = 0; i < components.length; i++) {
            present.add(components[i].getID());
        }
        ArrayList<PatchAction> actions = new ArrayList<PatchAction>();
        PatchAction[] all = oneOff.getPatchActions();
        for (int i = 0; i < all.length; i++) {
            // Kept actions stay in their original order. For example, with components A and C
            // installed, actions of A, B and C give A and C, and B is logged.
            if (present.contains(all[i].getComponentID())) {
                actions.add(all[i]);
            } else {
                StringBuffer buff = new StringBuffer(caller);
                buff.append(": patch ").append(oneOff.getID()).append(" skips an action of component ");
                buff.append(all[i].getComponentID()).append(", missing from ").append(oracleHome);
                // Goes through OLogger.debug, so the skip is printed only when opatch.debug is
                // true.
                OLogger.debug(buff);
            }
        }
        return actions.toArray(new PatchAction[actions.size()]);
    }
}
