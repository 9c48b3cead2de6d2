/*
 * Keeps at most one InventorySession for the process in a static slot, with every method
 * synchronized on the class. getInventorySession either creates the session or hands back the held
 * read-only one; releaseInventorySession clears the slot only for the caller recorded at creation,
 * and endInventorySession clears it in any case. Conflicts are reported as exceptions whose
 * message names the current holder.
 */
package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Holds the current inventory session of this process. A read-write session excludes any other;
 * a read-only session is shared with other read-only requests and excludes a read-write one.
 */
public class InventorySessionManager {

    /**
     * The single slot for the whole process; null means no session is held. Read-only holders
     * share one object and are not counted.
     */
    private static InventorySession currentSession = null;

    /********************************************************************************************
     * Get an inventory session on the given home in the given mode.
     * throw RWSessionException if a read-write session is held,
     * ROSessionException if a read-write session is asked for while a read-only one is held.
     *********************************************************************************************/
    public static synchronized InventorySession getInventorySession(String oracleHomePath,
            boolean readOnly, String callerName, String callerVersion)
    {
        // A held read-only session is returned as is, so a second read-only request gets the first
        // caller's session, home path included, even when it asked for another home.
        if (currentSession != null) {
            if (!currentSession.readOnly) {
                throw new RWSessionException(getHolderMessage("read-write"));
            }
            if (!readOnly) {
                throw new ROSessionException(getHolderMessage("read-only"));
            }
            return currentSession;
        }
        StringBuffer buff = new StringBuffer("InventorySessionManager::getInventorySession() ");
        buff.append(readOnly ? "read-only" : "read-write");
        buff.append(" session on ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);
        // Reached only when no session is held; the new session stays the holder until it is
        // released or ended.
        currentSession = new InventorySession(oracleHomePath, readOnly, callerName, callerVersion);
        return currentSession;
    } // end getInventorySession(String, boolean, String, String)

    /********************************************************************************************
     * Release the held session if it belongs to the given caller.
     *********************************************************************************************/
    public static synchronized void releaseInventorySession(String callerName, String callerVersion)
    {
        // Only the holder recorded at creation can release. For example, if A takes a read-only
        // session and B shares it, a release by B leaves it held, while a release by A clears it
        // for B as well.
        if (currentSession != null && isSame(currentSession.callerName, callerName)
                && isSame(currentSession.callerVersion, callerVersion)) {
            currentSession = null;
        }
    } // end releaseInventorySession(String, String)

    /********************************************************************************************
     * End the held session, whoever holds it.
     *********************************************************************************************/
    public static synchronized void endInventorySession()
    {
        // Clears the slot unconditionally, whatever the mode or caller.
        currentSession = null;
    } // end endInventorySession()

    private static boolean isSame(String a, String b) {
        // Null-safe equality, so two null names match.
        return (a == null) ? (b == null) : a.equals(b);
    }

    private static String getHolderMessage(String mode) {
        // Called only while a session is held, since it reads currentSession's fields.
        StringBuffer buff = new StringBuffer("The inventory of ");
        buff.append(currentSession.oracleHomePath);
        buff.append(" is held in a ");
        buff.append(mode);
        buff.append(" session by ");
        buff.append(currentSession.callerName);
        buff.append(" ");
        buff.append(currentSession.callerVersion);
        return buff.toString();
    }

} // end InventorySessionManager
