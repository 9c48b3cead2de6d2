/*
 * Keeps the procs attribute of its action element and reports whatever the inherited split makes
 * of it as touched keys; the home path is ignored.
 */
package oracle.opatch.opatchactions;

import org.w3c.dom.Element;

import oracle.opatch.PatchAction;

/**
 * Runs SQL procedures in the database.
 */
public class sqlprocAction extends PatchAction
{
    private String procs;

    public sqlprocAction(Element action)
    {
        super(action);
        procs = action.getAttribute("procs");
    }

    public String [] filesTouched(String oracleHomePath)
    {
        return split(procs);
    }
}
