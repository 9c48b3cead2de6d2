/*
 * Immutable pair of a platform identifier and its description, stored exactly as passed in.
 */
package oracle.opatch;

/**
 * A platform a patch supports.
 */
public class Platform
{
    private String id;
    private String desc;

    public Platform(String id, String desc)
    {
        this.id = id;
        this.desc = desc;
    }

    public String getID()
    {
        return id;
    }

    public String getDesc()
    {
        return desc;
    }
}
