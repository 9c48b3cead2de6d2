/*
 * Reads path and file from its action element and reports one key: the inHome form of path, plus
 * File.separator, plus file. oarAction builds its key the same way, so the two compare equal for
 * one target.
 */
package oracle.opatch.opatchactions;

import java.io.File;

import org.w3c.dom.Element;

import oracle.opatch.PatchAction;

/**
 * Copies a file to path/file in the home, with no copy kept for rollback.
 */
public class onewaycopyAction extends PatchAction
{
    private String path;
    private String file;

    public onewaycopyAction(Element action)
    {
        super(action);
        path = action.getAttribute("path");
        file = action.getAttribute("file");
    }

    public String [] filesTouched(String oracleHomePath)
    {
        return new String [] { inHome(oracleHomePath, path) + File.separator + file };
    }
}
