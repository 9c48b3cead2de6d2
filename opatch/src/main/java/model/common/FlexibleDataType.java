/*
 * Holds one entry of the inventory report, filled only through setters. With field access, the XML
 * binding reads the private fields directly, so any field left unset stays null.
 */
package model.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A general entry of the inventory report: an id with a version, a description or a host name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FlexibleDataType
{
    private String id;
    private String version;
    private String description;
    private String hostName;

    public void setId(String id)
    {
        this.id = id;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }
}
