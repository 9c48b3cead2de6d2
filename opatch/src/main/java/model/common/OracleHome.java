/*
 * Holds the report's home path, patching model and inventory location, read by the XML binding
 * through the private fields. The path is filled when the object is built; the other two stay null
 * until they are set.
 */
package model.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import oracle.opatch.OPatchEnv;

/**
 * The home of the inventory report. A new one starts with the settings' home as its path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OracleHome
{
    /**
     * Read once, when the object is built, so a home set later through OPatchEnv does not change
     * it. It is null when no home was set and ORACLE_HOME is unset.
     */
    private String path = OPatchEnv.getOracleHome();
    private String patchingModel;
    private String inventoryLocation;

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setPatchingModel(String patchingModel)
    {
        this.patchingModel = patchingModel;
    }

    public void setInventoryLocation(String inventoryLocation)
    {
        this.inventoryLocation = inventoryLocation;
    }
}
