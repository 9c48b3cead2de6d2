/*
 * Reads an archive action's path, archive and object from its action element and reports which
 * names the action touches in a home.
 */
package oracle.opatch;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Puts an object into an archive of the home.
 */
public class ArchiveAction extends PatchAction
{
    private String path;
    private String archive;
    private String object;

    public ArchiveAction(Element action)
    {
        super(action);
        path = action.getAttribute("path");
        archive = action.getAttribute("archive");
        object = action.getAttribute("object");
    }

    public String [] filesTouched(String oracleHomePath)
    {
        // Returns two entries: the archive's full path in the home, and the object name exactly as
        // given, not joined to any path.
        return new String [] { inHome(oracleHomePath, path) + File.separator + archive, object };
    }
}
