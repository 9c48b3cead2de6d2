/*
 * Models one patch action read from an inventory element. The constructor records the component
 * attribute and a one-line text form of the element, create picks the concrete subclass from the
 * tag name, and each subclass reports the files it changes. The static helpers inHome and split
 * give subclasses the path joining and comma-list parsing they share.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import oracle.opatch.opatchactions.dbpkgAction;
import oracle.opatch.opatchactions.hotpatchAction;
import oracle.opatch.opatchactions.oarAction;
import oracle.opatch.opatchactions.onewaycopyAction;
import oracle.opatch.opatchactions.sharedlibraryAction;
import oracle.opatch.opatchactions.sqlprocAction;

/**
 * One action of a patch, read from its element in the patch's inventory, for example
 * &lt;copy component="oracle.rdbms" source="a.o" path="lib" file="a.o" version="3"/&gt;.
 */
public abstract class PatchAction
{
    /**
     * Holds only the element's tag and attributes; child elements and text content are not part of
     * it.
     */
    private String rawActionEntry;
    private String componentID;

    protected PatchAction(Element action)
    {
        // An element without a component attribute gives "" here, not null.
        componentID = action.getAttribute("component");
        StringBuffer raw = new StringBuffer("<");
        raw.append(action.getTagName());
        NamedNodeMap attributes = action.getAttributes();
        // Attributes come in the order the DOM's NamedNodeMap yields them, each as a space then
        // name="value", e.g. <copy component="x" file="a.o" />.
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Node attribute = attributes.item(i);
            raw.append(" ").append(attribute.getNodeName()).append("=\"");
            raw.append(attribute.getNodeValue()).append("\"");
        }
        raw.append(" />");
        rawActionEntry = raw.toString();
    }

    /**
     * The files or objects the action changes in the given home.
     */
    public abstract String [] filesTouched(String oracleHomePath);

    public String getRawActionEntry()
    {
        return rawActionEntry;
    }

    public String getComponentID()
    {
        return componentID;
    }

    /**
     * Makes the action named by the element's tag, or returns null for an element that names
     * no action.
     */
    static PatchAction create(Element action)
    {
        String tag = action.getTagName();
        if (tag.equals("copy")) return new CopyAction(action);
        if (tag.equals("jar")) return new JarAction(action);
        if (tag.equals("archive")) return new ArchiveAction(action);
        if (tag.equals("dbpkg")) return new dbpkgAction(action);
        if (tag.equals("hotpatch")) return new hotpatchAction(action);
        if (tag.equals("oar")) return new oarAction(action);
        if (tag.equals("onewaycopy")) return new onewaycopyAction(action);
        if (tag.equals("sharedlibrary")) return new sharedlibraryAction(action);
        if (tag.equals("sqlproc")) return new sqlprocAction(action);
        // Unknown tags fall through to null, so callers must check the result before using it.
        return null;
    }

    /**
     * A path relative to the home, made absolute; the home itself for an empty path.
     */
    protected static String inHome(String oracleHomePath, String path)
    {
        // Example: home /h with "lib" gives /h, the separator, then lib; with "" it gives /h with
        // no trailing separator.
        if (path.equals(""))
        {
            return oracleHomePath;
        }
        return oracleHomePath + File.separator + path;
    }

    /**
     * The items of a comma-separated list; none for "".
     */
    protected static String [] split(String list)
    {
        ArrayList<String> items = new ArrayList<String>();
        // StringTokenizer skips empty tokens, so "a,,b" gives [a, b]; trimming turns " a.o , b.o"
        // into [a.o, b.o], while a whitespace-only item becomes "".
        StringTokenizer st = new StringTokenizer(list, ",");
        while (st.hasMoreTokens())
        {
            items.add(st.nextToken().trim());
        }
        return items.toArray(new String[items.size()]);
    }
}
