/*
 * Gives read access to attributes of the inventory's root element, held by GenericInventory,
 * through an OracleHomeInfo view made fresh on each call.
 */
package oracle.opatch;

import org.w3c.dom.Element;

/**
 * The inventory of an installed home, with the installer's facts about it: its platform and
 * its nodes.
 */
public class OracleHomeInventory extends GenericInventory
{
    protected OracleHomeInventory(String oracleHomePath, OPatchSession session)
    {
        super(oracleHomePath, session);
    }

    public OracleHomeInfo getOUIOracleHomeInfo()
    {
        // Each call builds a new view over the current root, so no view is shared between callers.
        return new OracleHomeInfo(root);
    }

    /**
     * The attributes of the inventory's root element.
     */
    public static class OracleHomeInfo
    {
        private Element root;

        OracleHomeInfo(Element root)
        {
            this.root = root;
        }

        public String getLocalNode()
        {
            return root.getAttribute("node");
        }

        public int getARUID()
        {
            // DOM returns "" for an absent attribute, so a missing or non-numeric aru value makes
            // parseInt throw NumberFormatException.
            return Integer.parseInt(root.getAttribute("aru"));
        }

        public String getARUIDDescription()
        {
            return root.getAttribute("aruDesc");
        }
    }
}
