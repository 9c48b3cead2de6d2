/*
 * Reads path and file from its action element. Its one touched key is the inherited inHome form of
 * path, then File.separator, then file: if inHome gives H on a system whose separator is a slash,
 * the key is H/file.
 */
package oracle.opatch.opatchactions;

import java.io.File;

import org.w3c.dom.Element;

import oracle.opatch.PatchAction;

/**
 * Applies an archive of the patch to path/file in the home.
 */
public class oarAction extends PatchAction
{
    private String path;
    private String file;

    public oarAction(Element action)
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
