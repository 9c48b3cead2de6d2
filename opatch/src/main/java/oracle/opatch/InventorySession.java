/*
 * Records, at creation, which home a session covers, its mode, and the holder's name and version.
 * The fields are final and package-private, so InventorySessionManager reads them directly, and
 * only code in this package can create a session.
 */
package oracle.opatch;

/**
 * An inventory session of this process, handed out by InventorySessionManager: the home it
 * was taken for, its read-only or read-write mode and the caller that holds it.
 */
public class InventorySession {

    final String oracleHomePath;
    final boolean readOnly;
    final String callerName;
    final String callerVersion;

    InventorySession(String oracleHomePath, boolean readOnly, String callerName, String callerVersion) {
        this.oracleHomePath = oracleHomePath;
        this.readOnly = readOnly;
        this.callerName = callerName;
        this.callerVersion = callerVersion;
    }

} // end InventorySession
