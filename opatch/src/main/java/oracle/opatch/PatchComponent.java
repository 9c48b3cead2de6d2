/*
 * Immutable pair of a component identifier and its version, both stored as given with no checking
 * or parsing.
 */
package oracle.opatch;

/**
 * A component a patch requires or may use, with its version.
 */
public class PatchComponent
{
    private String id;
    private String version;

    public PatchComponent(String id, String version)
    {
        this.id = id;
        this.version = version;
    }

    public String getID()
    {
        return id;
    }

    public String getVersion()
    {
        return version;
    }
}
