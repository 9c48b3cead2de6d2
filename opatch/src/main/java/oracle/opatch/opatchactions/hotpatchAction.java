/*
 * Keeps the objects attribute of its action element and reports, as touched keys, whatever the
 * inherited split makes of it, without using the home path.
 */
package oracle.opatch.opatchactions;

import org.w3c.dom.Element;

import oracle.opatch.PatchAction;

/**
 * Patches objects of a running program; the objects are named as written, with "/".
 */
public class hotpatchAction extends PatchAction
{
    private String objects;

    public hotpatchAction(Element action)
    {
        super(action);
        objects = action.getAttribute("objects");
    }

    public String [] filesTouched(String oracleHomePath)
    {
        return split(objects);
    }
}
