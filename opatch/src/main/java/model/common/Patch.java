/*
 * Holds one installed patch for the report as plain fields filled through setters. The XML binding
 * reads these private fields directly, so whatever a caller sets is what gets written. Scalar
 * values are single strings or flags; related patches, bugs, files and components are lists.
 * Nothing is checked or derived here: a value that is never set stays null, or false for a flag,
 * and only the patch ID can be read back in code.
 */
package model.common;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An installed patch of the inventory report.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Patch
{
    /**
     * The flags default to false, so a flag that is never set reads as not a SQL patch, not
     * rollbackable and not online.
     */
    private boolean sqlPatch;
    private String sqlPatchDatabaseStartupMode;
    private String uniquePatchID;
    private String appliedDate;
    private String patchLanguage;
    private String creationDate;
    private boolean rollbackable;
    private String patchID;
    private String patchDescription;
    private String minimumOPatchVersion;
    private String patchType;
    /**
     * Each list field keeps the very list object its setter received, without copying, so later
     * changes by the caller appear in the report.
     */
    private List<String> patchAction;
    private String constituent;
    /**
     * The bug list and the component and platform lists hold FlexibleDataType entries rather than
     * bare strings, so each entry can carry more than an id.
     */
    private List<FlexibleDataType> bug;
    private List<String> prereqPatch;
    private List<String> wlsPrereqPatch;
    private List<String> prereqBug;
    private List<String> overlayPatch;
    private List<String> coreqPatch;
    private List<String> executable;
    private List<String> file;
    private List<FlexibleDataType> requiredComponent;
    private List<FlexibleDataType> optionalComponent;
    private List<FlexibleDataType> osPlatform;
    private boolean onlinePatch;
    /**
     * A single string, unlike the list fields around it, so several instances must already be
     * joined by the caller.
     */
    private String instancesPatched;

    /**
     * The patch ID is the only value with a getter; every other field is reached only through the
     * field binding.
     */
    public String getPatchID()
    {
        return patchID;
    }

    public void setSqlPatch(boolean sqlPatch)
    {
        this.sqlPatch = sqlPatch;
    }

    public void setSqlPatchDatabaseStartupMode(String sqlPatchDatabaseStartupMode)
    {
        this.sqlPatchDatabaseStartupMode = sqlPatchDatabaseStartupMode;
    }

    public void setUniquePatchID(String uniquePatchID)
    {
        this.uniquePatchID = uniquePatchID;
    }

    public void setAppliedDate(String appliedDate)
    {
        this.appliedDate = appliedDate;
    }

    public void setPatchLanguage(String patchLanguage)
    {
        this.patchLanguage = patchLanguage;
    }

    public void setCreationDate(String creationDate)
    {
        this.creationDate = creationDate;
    }

    public void setRollbackable(boolean rollbackable)
    {
        this.rollbackable = rollbackable;
    }

    public void setPatchID(String patchID)
    {
        this.patchID = patchID;
    }

    public void setPatchDescription(String patchDescription)
    {
        this.patchDescription = patchDescription;
    }

    public void setMinimumOPatchVersion(String minimumOPatchVersion)
    {
        this.minimumOPatchVersion = minimumOPatchVersion;
    }

    public void setPatchType(String patchType)
    {
        this.patchType = patchType;
    }

    public void setPatchAction(List<String> patchAction)
    {
        this.patchAction = patchAction;
    }

    public void setConstituent(String constituent)
    {
        this.constituent = constituent;
    }

    public void setBug(List<FlexibleDataType> bug)
    {
        this.bug = bug;
    }

    public void setPrereqPatch(List<String> prereqPatch)
    {
        this.prereqPatch = prereqPatch;
    }

    public void setWlsPrereqPatch(List<String> wlsPrereqPatch)
    {
        this.wlsPrereqPatch = wlsPrereqPatch;
    }

    public void setPrereqBug(List<String> prereqBug)
    {
        this.prereqBug = prereqBug;
    }

    public void setOverlayPatch(List<String> overlayPatch)
    {
        this.overlayPatch = overlayPatch;
    }

    public void setCoreqPatch(List<String> coreqPatch)
    {
        this.coreqPatch = coreqPatch;
    }

    public void setExecutable(List<String> executable)
    {
        this.executable = executable;
    }

    public void setFile(List<String> file)
    {
        this.file = file;
    }

    public void setRequiredComponent(List<FlexibleDataType> requiredComponent)
    {
        this.requiredComponent = requiredComponent;
    }

    public void setOptionalComponent(List<FlexibleDataType> optionalComponent)
    {
        this.optionalComponent = optionalComponent;
    }

    public void setOsPlatform(List<FlexibleDataType> osPlatform)
    {
        this.osPlatform = osPlatform;
    }

    public void setOnlinePatch(boolean onlinePatch)
    {
        this.onlinePatch = onlinePatch;
    }

    public void setInstancesPatched(String instancesPatched)
    {
        this.instancesPatched = instancesPatched;
    }
}
