/*
 * Reads a jar action's path, jar and entry from its action element and reports which names the
 * action touches in a home.
 */
package oracle.opatch;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Puts an entry into a jar file of the home.
 */
public class JarAction extends PatchAction
{
    private String path;
    private String jar;
    private String entry;

    public JarAction(Element action)
    {
        super(action);
        path = action.getAttribute("path");
        jar = action.getAttribute("jar");
        entry = action.getAttribute("entry");
    }

    public String [] filesTouched(String oracleHomePath)
    {
        // Returns two entries: the jar's full path in the home, and the entry name exactly as
        // given, not joined to any path.
        return new String [] { inHome(oracleHomePath, path) + File.separator + jar, entry };
    }
}
