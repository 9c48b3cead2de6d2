/*
 * Builds one patch from a patch element, reading its attributes into strings and flags and sorting
 * its direct children by tag into lists of bugs, related patch ids, components, platforms,
 * instance SIDs and actions. An entry read from a home's inventory remembers that home, which lets
 * getFilesTouched resolve copy destinations; an incoming patch, read from its own directory, has
 * no home. All values are fixed at construction, and every list getter returns a new array.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One patch, read from its &lt;patch&gt; element: in a home's inventory, or as the whole content
 * of an incoming patch's etc/config/inventory.xml. Missing attributes read as "" or false.
 */
public class OneOffEntry
{
    /**
     * Null for an incoming patch; getFilesTouched needs it to place copy destinations.
     */
    private String oracleHomePath;
    private String id, upi, patchType, desc, language, created, applied, minVersion;
    private String constituent, startupMode, instancesPatched;
    private boolean rollbackable, composite, online, sql, esys, active;
    private ArrayList<Bug> bugs = new ArrayList<Bug>();
    private ArrayList<String> prereqs = new ArrayList<String>();
    private ArrayList<String> prereqBugs = new ArrayList<String>();
    private ArrayList<WLSPatch> wlsPrereqs = new ArrayList<WLSPatch>();
    private ArrayList<String> overlays = new ArrayList<String>();
    private ArrayList<String> coreqs = new ArrayList<String>();
    private ArrayList<String> executables = new ArrayList<String>();
    private ArrayList<PatchComponent> required = new ArrayList<PatchComponent>();
    private ArrayList<PatchComponent> optional = new ArrayList<PatchComponent>();
    private ArrayList<Platform> platforms = new ArrayList<Platform>();
    private ArrayList<String> instances = new ArrayList<String>();
    /**
     * Holds, in document order, the actions built from child tags not handled by the other
     * branches.
     */
    private ArrayList<PatchAction> actions = new ArrayList<PatchAction>();

    /**
     * Reads an incoming patch from its directory.
     */
    public OneOffEntry(String patchDir) throws Exception
    {
        // The root element of that file is treated as the patch element itself; a missing file
        // throws IOException from readXml.
        this(GenericInventory.readXml(new File(patchDir + File.separator + "etc"
                + File.separator + "config" + File.separator + "inventory.xml")), null);
    }

    /**
     * Reads a patch element. oracleHomePath is the home whose inventory holds it, or null for
     * an incoming patch.
     */
    public OneOffEntry(Element patch, String oracleHomePath)
    {
        this.oracleHomePath = oracleHomePath;
        id = patch.getAttribute("id");
        upi = patch.getAttribute("upi");
        patchType = patch.getAttribute("type");
        desc = patch.getAttribute("desc");
        language = patch.getAttribute("language");
        created = patch.getAttribute("created");
        applied = patch.getAttribute("applied");
        minVersion = patch.getAttribute("minVersion");
        constituent = patch.getAttribute("constituent");
        startupMode = patch.getAttribute("startupMode");
        // These flags are true only for the exact text "true", so "TRUE" or a missing attribute
        // reads as false.
        rollbackable = isTrue(patch, "rollbackable");
        composite = isTrue(patch, "composite");
        online = isTrue(patch, "online");
        sql = isTrue(patch, "sql");
        esys = isTrue(patch, "esys");
        // The active flag works the other way round: only the exact text "false" makes it false,
        // so a missing attribute counts as active and keeps the entry in GenericInventory's active
        // list.
        active = !patch.getAttribute("active").equals("false");

        // Only direct element children are read. A child without an id attribute contributes "".
        NodeList children = patch.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            Element child = (Element) children.item(i);
            String tag = child.getTagName();
            String childID = child.getAttribute("id");
            if (tag.equals("bug"))
                bugs.add(new Bug(childID, child.getAttribute("desc")));
            else if (tag.equals("prereq"))
                prereqs.add(childID);
            else if (tag.equals("prereqBug"))
                prereqBugs.add(childID);
            else if (tag.equals("wlsPrereq"))
                wlsPrereqs.add(new WLSPatch(childID));
            else if (tag.equals("overlay"))
                overlays.add(childID);
            else if (tag.equals("coreq"))
                coreqs.add(childID);
            else if (tag.equals("executable"))
                executables.add(child.getAttribute("name"));
            else if (tag.equals("required"))
                required.add(new PatchComponent(childID, child.getAttribute("version")));
            else if (tag.equals("optional"))
                optional.add(new PatchComponent(childID, child.getAttribute("version")));
            else if (tag.equals("platform"))
                platforms.add(new Platform(childID, child.getAttribute("desc")));
            else if (tag.equals("instance"))
                instances.add(child.getAttribute("sid"));
            else
            {
                // Any other tag is offered to PatchAction.create; a null result is dropped.
                PatchAction action = PatchAction.create(child);
                if (action != null)
                {
                    actions.add(action);
                }
            }
        }
        // Joins the SIDs in document order: instances a and b give "a,b", and no instance elements
        // give "".
        StringBuffer sids = new StringBuffer();
        for (int i = 0; i < instances.size(); i++)
        {
            if (i > 0)
            {
                sids.append(",");
            }
            sids.append(instances.get(i));
        }
        instancesPatched = sids.toString();
    }

    private static boolean isTrue(Element patch, String name)
    {
        return patch.getAttribute(name).equals("true");
    }

    private static String [] toArray(ArrayList<String> list)
    {
        // Copies into a new array, so callers cannot change the entry's lists.
        return list.toArray(new String[list.size()]);
    }

    public String getID() { return id; }
    public String getPSENumber() { return upi; }
    public String getPatchType() { return patchType; }
    public String getPatchDesc() { return desc; }
    public String getPatchLanguage() { return language; }
    public String getCreationDate() { return created; }
    public String getAppliedDate() { return applied; }
    public String getMinOPatchVersion() { return minVersion; }
    public boolean isRollbackable() { return rollbackable; }
    public boolean getIsComposite() { return composite; }
    public String getConstituentActiveField() { return constituent; }
    public boolean isOnlinePatch() { return online; }
    public boolean isSqlPatch() { return sql; }
    public String getSqlPatchDatabaseStartupMode() { return startupMode; }
    public boolean isEsys() { return esys; }
    public boolean isActive() { return active; }

    /**
     * The comma-separated SIDs of the instances an online patch was applied to.
     */
    public String getInstancesPatched() { return instancesPatched; }

    public Bug [] getBugsFixed()
    {
        return bugs.toArray(new Bug[bugs.size()]);
    }

    public String [] getBugIDsFixed()
    {
        // Ids come in the order the bug elements appeared.
        String [] IDs = new String[bugs.size()];
        for (int i = 0; i < IDs.length; i++)
        {
            IDs[i] = bugs.get(i).getBugID();
        }
        return IDs;
    }

    public String [] getPrereqPatchIDs() { return toArray(prereqs); }
    public String [] getPrereqBugIDs() { return toArray(prereqBugs); }
    public String [] getOverLayPatchIDs() { return toArray(overlays); }
    public String [] getCoreqPatchIDs() { return toArray(coreqs); }
    public String [] getExecutables() { return toArray(executables); }

    public WLSPatch [] getWlsPrereqPatchIDs()
    {
        return wlsPrereqs.toArray(new WLSPatch[wlsPrereqs.size()]);
    }

    public PatchComponent [] getRequiredComponents()
    {
        return required.toArray(new PatchComponent[required.size()]);
    }

    public PatchComponent [] getOptionalComponents()
    {
        return optional.toArray(new PatchComponent[optional.size()]);
    }

    public Platform [] getSupportedPlatforms()
    {
        return platforms.toArray(new Platform[platforms.size()]);
    }

    public PatchAction [] getPatchActions()
    {
        return actions.toArray(new PatchAction[actions.size()]);
    }

    /**
     * For an entry of a home's inventory, one {source file, destination directory} pair per copy
     * action; null for an incoming patch.
     */
    public String [][] getFilesTouched()
    {
        // An incoming patch has no home to resolve destinations against, so it gets null rather
        // than an empty array.
        if (oracleHomePath == null)
        {
            return null;
        }
        ArrayList<String []> files = new ArrayList<String []>();
        for (int i = 0; i < actions.size(); i++)
        {
            // Only copy actions count; jar and archive actions are left out here, even though they
            // have their own filesTouched.
            if (actions.get(i) instanceof CopyAction)
            {
                CopyAction copy = (CopyAction) actions.get(i);
                // Each pair holds the source attribute and the directory from getParentFilePath,
                // without the file name that CopyAction.filesTouched appends.
                files.add(new String [] { copy.getSourceFile(), copy.getParentFilePath(oracleHomePath) });
            }
        }
        // With no copy actions the result is an empty array, which is distinct from the null
        // returned for an incoming patch.
        return files.toArray(new String[files.size()][]);
    }
}
