/*
 * Holds one installed component for the report, filled through setters. The XML binding reads the
 * private fields directly rather than going through accessors, and only the id can be read back
 * through a getter.
 */
package model.common;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A component installed in the home, with its language codes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OUIComponent
{
    private String id;
    private String name;
    private String version;
    private String description;
    /**
     * The setter stores the caller's list itself rather than a copy, so later changes to that list
     * show up here.
     */
    private List<String> installedLanguage;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setInstalledLanguage(List<String> installedLanguage)
    {
        this.installedLanguage = installedLanguage;
    }
}
