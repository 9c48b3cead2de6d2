/*
 * Names a session and marks it read-only or read-write, with shared constants for apply and util.
 * The constructor is protected, so only subclasses and this package add further kinds.
 */
package oracle.opatch;

/**
 * A patch session: its name and whether it only reads the home or also writes it.
 */
public class OPatchSession
{
    public static final OPatchSession APPLY = new OPatchSession("apply", false);
    /**
     * UTIL is a UtilSession, which is why Main can call process and displayHelp on it; like APPLY,
     * it is marked read-write.
     */
    public static final UtilSession UTIL = new UtilSession("util", false);

    private String sessionName;
    private boolean readOnly;

    protected OPatchSession(String name, boolean readOnly)
    {
        this.sessionName = name;
        this.readOnly = readOnly;
    }

    public String getSessionName()
    {
        return sessionName;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public boolean isReadWrite()
    {
        return !readOnly;
    }
}
