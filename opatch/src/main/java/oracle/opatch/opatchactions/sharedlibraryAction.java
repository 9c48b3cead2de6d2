/*
 * Reads path and lib from its action element and reports two separate keys, the inHome form of
 * path and the bare lib name, rather than one joined path.
 */
package oracle.opatch.opatchactions;

import org.w3c.dom.Element;

import oracle.opatch.PatchAction;

/**
 * Rebuilds a shared library lib in path of the home.
 */
public class sharedlibraryAction extends PatchAction
{
    private String path;
    private String lib;

    public sharedlibraryAction(Element action)
    {
        super(action);
        path = action.getAttribute("path");
        lib = action.getAttribute("lib");
    }

    public String [] filesTouched(String oracleHomePath)
    {
        return new String [] { inHome(oracleHomePath, path), lib };
    }
}
