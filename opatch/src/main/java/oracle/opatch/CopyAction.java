/*
 * Reads a copy action's source, destination directory, file name and version from its action
 * element. It resolves the destination against a home supplied by the caller.
 */
package oracle.opatch;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Copies a file of the patch to path/file in the home.
 */
public class CopyAction extends PatchAction
{
    private String sourceFile;
    private String path;
    private String file;
    private String fileVersion;

    public CopyAction(Element action)
    {
        super(action);
        sourceFile = action.getAttribute("source");
        path = action.getAttribute("path");
        file = action.getAttribute("file");
        fileVersion = action.getAttribute("version");
    }

    public String getSourceFile()
    {
        return sourceFile;
    }

    /**
     * Returns the destination directory that inHome yields for the home and the path attribute.
     * OneOffEntry pairs this directory with getSourceFile.
     */
    public String getParentFilePath(String oracleHomePath)
    {
        return inHome(oracleHomePath, path);
    }

    public String getFileVersion()
    {
        return fileVersion;
    }

    public String [] filesTouched(String oracleHomePath)
    {
        // Unlike OneOffEntry.getFilesTouched, this gives the destination file itself: the
        // directory joined with the file attribute.
        return new String [] { getParentFilePath(oracleHomePath) + File.separator + file };
    }
}
