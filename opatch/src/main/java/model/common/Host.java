/*
 * Holds one cluster node name for the report. The XML binding reads the private field directly,
 * and the field stays null until setNodeName is called.
 */
package model.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A node of the home's cluster.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Host
{
    private String nodeName;

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }
}
