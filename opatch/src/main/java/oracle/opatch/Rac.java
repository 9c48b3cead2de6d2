/*
 * Builds a RacType snapshot of a home's cluster from its inventory: the local node comes from the
 * root's node attribute and the other names from node elements.
 */
package oracle.opatch;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The cluster a home belongs to: its local node and the remote nodes its inventory names.
 */
public class Rac
{
    public static RacType getInstance(OracleHomeInventory inventory)
    {
        // getElementsByTagName matches every descendant named node, at any depth, in document
        // order; an element without a name attribute contributes "".
        NodeList nodes = inventory.root.getElementsByTagName("node");
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            names.add(((Element) nodes.item(i)).getAttribute("name"));
        }
        return new RacType(inventory.getOUIOracleHomeInfo().getLocalNode(),
                names.toArray(new String[names.size()]));
    }

    public static class RacType
    {
        private String localNode;
        private String [] remoteNodes;

        RacType(String localNode, String [] remoteNodes)
        {
            this.localNode = localNode;
            // The array is held as passed and returned directly by getRemoteNodes.
            this.remoteNodes = remoteNodes;
        }

        public String getLocalNode()
        {
            return localNode;
        }

        public String [] getRemoteNodes()
        {
            return remoteNodes;
        }
    }
}
