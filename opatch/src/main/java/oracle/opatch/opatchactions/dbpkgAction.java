/*
 * Reads the name and pkgType attributes of its action element and reports the package name as the
 * only key it touches; the home path is not used, so the key is the same in every home.
 */
package oracle.opatch.opatchactions;

import org.w3c.dom.Element;

import oracle.opatch.PatchAction;

/**
 * Loads a database package of the given type.
 */
public class dbpkgAction extends PatchAction
{
    private String packageName;
    private String pkgType;

    public dbpkgAction(Element action)
    {
        super(action);
        packageName = action.getAttribute("name");
        pkgType = action.getAttribute("pkgType");
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getPkgType()
    {
        return pkgType;
    }

    public String [] filesTouched(String oracleHomePath)
    {
        return new String [] { packageName };
    }
}
