/*
 * Holds one fixed bug's id and description. Both are set once in the constructor and never
 * changed.
 */
package oracle.opatch;

/**
 * A bug fixed by a patch.
 */
public class Bug
{
    private String bugID;
    private String desc;

    public Bug(String bugID, String desc)
    {
        this.bugID = bugID;
        this.desc = desc;
    }

    public String getBugID()
    {
        return bugID;
    }

    public String getDesc()
    {
        return desc;
    }
}
