/*
 * Reads a home's inventory XML and sorts its direct children into active patches, inactive patches
 * and installed components. createInstance builds the object without reading anything, and load()
 * must run before any getter, because getPatchingModel reads the parsed root. readXml is shared
 * with OneOffEntry, which uses it to read an incoming patch's own file. Each getter hands out a
 * fresh array copy of its list.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The inventory of a home: its patches and components, read from
 * &lt;home&gt;/inventory/inventory.xml by load().
 */
public class GenericInventory
{
    protected String oracleHomePath;
    protected OPatchSession session;
    /**
     * Null until load() succeeds; getPatchingModel reads it.
     */
    protected Element root;
    private ArrayList<OneOffEntry> activePatches = new ArrayList<OneOffEntry>();
    private ArrayList<OneOffEntry> inactivePatches = new ArrayList<OneOffEntry>();
    private ArrayList<InstalledComponent> components = new ArrayList<InstalledComponent>();

    protected GenericInventory(String oracleHomePath, OPatchSession session)
    {
        this.oracleHomePath = oracleHomePath;
        this.session = session;
    }

    /**
     * Makes the inventory of a home, not yet loaded.
     */
    public static GenericInventory createInstance(String oracleHomePath, String patchID, OPatchSession session)
    {
        // Always builds an OracleHomeInventory for the path. Nothing is read until load() is
        // called on the result.
        return new OracleHomeInventory(oracleHomePath, session);
    }

    /**
     * The root element of an XML file.
     */
    static Element readXml(File file) throws Exception
    {
        // isFile is false both for a missing path and for a directory, so either case gives this
        // IOException. Parser errors pass through unchanged.
        if (!file.isFile())
        {
            throw new IOException("Inventory file " + file.getPath() + " does not exist.");
        }
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }

    /**
     * Reads the home's inventory file.
     */
    public void load() throws Exception
    {
        File file = new File(oracleHomePath + File.separator + "inventory" + File.separator + "inventory.xml");
        StringBuffer buff = new StringBuffer("GenericInventory::load() ");
        buff.append(file.getPath());
        OLogger.debug(buff);
        // The file is parsed before the lists are cleared, so a failed read leaves the earlier
        // root and lists in place.
        root = readXml(file);
        activePatches.clear();
        inactivePatches.clear();
        components.clear();
        // Only direct children are read: text and comment nodes are skipped, and tags other than
        // patch and component are ignored.
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            Element child = (Element) children.item(i);
            if (child.getTagName().equals("patch"))
            {
                // An entry goes to the inactive list only when its active attribute is exactly
                // "false".
                OneOffEntry entry = new OneOffEntry(child, oracleHomePath);
                if (entry.isActive())
                    activePatches.add(entry);
                else
                    inactivePatches.add(entry);
            }
            else if (child.getTagName().equals("component"))
            {
                components.add(new InstalledComponent(child));
            }
        }
    }

    public String getOracleHomePath()
    {
        return oracleHomePath;
    }

    /**
     * The home's patching model as written: "oneoff", "snowball" or "".
     */
    public String getPatchingModel()
    {
        // Throws NullPointerException if load() has not run, since root is still null.
        return root.getAttribute("model");
    }

    /**
     * The active patches.
     */
    public OneOffEntry [] getInstalledPatches()
    {
        // Each call returns a new array, so changing it leaves the inventory's lists untouched.
        return activePatches.toArray(new OneOffEntry[activePatches.size()]);
    }

    public OneOffEntry [] getInactivePatches()
    {
        return inactivePatches.toArray(new OneOffEntry[inactivePatches.size()]);
    }

    public InstalledComponent [] getInstalledComponents()
    {
        return components.toArray(new InstalledComponent[components.size()]);
    }
}
