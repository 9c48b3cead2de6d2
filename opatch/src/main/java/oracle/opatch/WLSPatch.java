/*
 * Immutable holder of a single prerequisite patch identifier, stored as given.
 */
package oracle.opatch;

/**
 * A prerequisite patch of the middleware kind.
 */
public class WLSPatch
{
    private String patchID;

    public WLSPatch(String patchID)
    {
        this.patchID = patchID;
    }

    public String getPatchID()
    {
        return patchID;
    }
}
