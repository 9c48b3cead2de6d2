/*
 * Builds an XML-bindable snapshot of one Oracle home's inventory: its cluster nodes, installed
 * components, the patch-set subset of those components, and applied patches, plus the home's path,
 * patching model and host platform. The String constructor fills in the home, loads the generic
 * inventory for that path and passes its raw patch and component arrays to populate. populate
 * converts each entry into a model object and appends it to the shared lists. populate looks the
 * inventory up again by oracleHome's path, so that path must be set before it runs. The accessors
 * then read those lists, indexing them by id or sorting patch sets by id.
 */
package oracle.opatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import model.common.FlexibleDataType;
import model.common.Host;
import model.common.OUIComponent;
import model.common.OracleHome;
import model.common.Patch;

import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiix.OiixNetOps;

@XmlRootElement(name="InventoryInstance")

public class InventoryInstance
{
	/**
	 * Every list starts non-null so populate can append at once; the list constructor may replace
	 * them with caller lists, which can be null, hence the null checks in the accessors.
	 */
	public OracleHome oracleHome=new OracleHome();
	/**
	 * Marked required for XML output, yet only the String constructor assigns it; the other
	 * constructors leave it null.
	 */
	@XmlElement(required= true)
	public FlexibleDataType	osPlatform = null;
	/**
	 * Raw lists: patch holds Patch objects, component and patchset hold OUIComponent objects
	 * (patchset sharing the same instances), and node holds Host objects with the local node
	 * first.
	 */
	@XmlElementWrapper(name="patches")
	public List		patch	= new ArrayList();
	@XmlElementWrapper(name="components")
	public List		component = new ArrayList();
	@XmlElementWrapper(name="patchsets")
	public List		patchset = new ArrayList();
	@XmlElementWrapper(name="nodelist")
	public List		node	= new ArrayList();

	public InventoryInstance()
	{
	}

	/**
	 * Stores the given lists and home by reference, so later appends or accessor results act on
	 * the caller's own list objects.
	 */
	public InventoryInstance( List  installedPatches,
							  List  installedComponents,
							  List  installedPatchsets,
							  List  nodeList,
							  OracleHome  OH )

	{
		patch = installedPatches;
		component = installedComponents;
		patchset = installedPatchsets;
		node = nodeList;
		oracleHome = OH;
	}

	/**
	 * Sets neither osPlatform nor a home path, so populate's inventory lookup uses whatever path a
	 * fresh OracleHome carries.
	 */
	public InventoryInstance( OneOffEntry [] installedPatches, InstalledComponent [] installedComponents )
	{	
		populate(installedPatches, installedComponents);
	}

	public InventoryInstance(String oracleHomePath)
	{
		try
		{
			oracleHome  = new OracleHome();
			oracleHome.setPath(oracleHomePath);
			// Code 1 maps to "oneoff", 2 to "snowball", and any other value to "invalid".
			int modelCode = PatchingModel.returnModelCode(oracleHomePath);

			if(modelCode==1)
			{
				oracleHome.setPatchingModel("oneoff");
			}
			else if(modelCode==2)
			{
				oracleHome.setPatchingModel("snowball");
			}
			else
			{
				oracleHome.setPatchingModel("invalid");
			}

			// A somewhat hack like way to set the inventory location in OracleHome
			oracleHome.setInventoryLocation(OPatchEnv.getCentralInvLoc(OPatchEnv.getInvPtrLoc()));
			GenericInventory genericInventory = null;
			try
			{
				// A Throwable here becomes a RuntimeException, which the outer catch logs and
				// wraps once more with the same message.
				genericInventory = UtilSession.getGenericInventory( oracleHomePath );
			}
			catch (Throwable e)
			{
				throw new RuntimeException("Problem loading generic inventory in isAutoRollbackable() function.");
			}
			OneOffEntry [] installedPatches = genericInventory.getInstalledPatches();
			InstalledComponent [] installedComponents = genericInventory.getInstalledComponents();

			// populate loads the inventory again from the path set above instead of reusing this
			// reference.
			populate(installedPatches, installedComponents);

			osPlatform = new FlexibleDataType();

			try
			{
				// The full host name comes from OUI; only a RuntimeException triggers the fallback
				// to the inventory's local node name.
				osPlatform.setHostName(OiixNetOps.getFullHostName());
			}
			catch(RuntimeException e)
			{
				// though very rare case, a casual catch is added.
				// If we got runtime exception, it is likely get host
				// name from the local machine.
				OLogger.println("Could not get host name from OUI. Get the local machine.");
				osPlatform.setHostName(((OracleHomeInventory)genericInventory).getOUIOracleHomeInfo().getLocalNode());
			}

			// These casts need the inventory to be an OracleHomeInventory; the ARU id is stored as
			// the platform id string and its description as the version.
			int aruID=((OracleHomeInventory)genericInventory).getOUIOracleHomeInfo().getARUID();
			String desc=((OracleHomeInventory)genericInventory).getOUIOracleHomeInfo().getARUIDDescription();
			osPlatform.setId(String.valueOf(aruID));
			osPlatform.setVersion(desc);
		}
		catch (Exception e)
		{
			// Any Exception, including the RuntimeException thrown above, is printed and
			// passed on, so no caller gets a half-built instance.
			System.out.println(" Exception = " + e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Appends and never clears: nodes first, then components, then patches, so a second call on
	 * the same instance duplicates every entry.
	 */
	public void populate(OneOffEntry [] installedPatches, InstalledComponent [] installedComponents) {
	
		GenericInventory genericInventory = null;
		try
		{
			genericInventory = UtilSession.getGenericInventory( oracleHome.getPath() );
		}
		catch (Throwable e)
		{
			throw new RuntimeException("Problem loading generic inventory in isAutoRollbackable() function.");
		}
		// new Rac to get all details

		Rac.RacType racType = Rac.getInstance((OracleHomeInventory)genericInventory);

		String localNode = racType.getLocalNode();
		String[] remoteNodes = racType.getRemoteNodes();

		Host local = new Host();
		local.setNodeName(localNode);
		node.add(local);

		// Remote nodes follow the local node in the order the RAC view returns them; an empty
		// array leaves only the local host.
		for (int i =0; i < remoteNodes.length; i++)
		{
			Host host = new Host();
			host.setNodeName(remoteNodes[i]);
			node.add(host);
		}

		for(int k=0;k<installedComponents.length;k++)
		{
			OUIComponent instance = new OUIComponent();
			instance.setId(installedComponents[k].getID());
			instance.setName(installedComponents[k].getName());
			instance.setVersion(installedComponents[k].getVersion());
			instance.setDescription(installedComponents[k].getDesc());

			// Each entry is a Locale and only its language code is kept, so a Locale for en_US is
			// stored as "en".
			Vector languages = installedComponents[k].getLanguages();
			List<String> instanceLangs = new ArrayList<String>();
			for(int i = 0; i < languages.size(); i++)
			{
				instanceLangs.add(((Locale)languages.get(i)).getLanguage());
			}
			instance.setInstalledLanguage(instanceLangs);

			// Every component is listed; those whose install type is 4 are also added to patchset
			// as the same object, so changes to one show in both lists.
			component.add(instance);

			// component type 4 marks a patch set
			if( installedComponents[k].getCompInstallID().getCompType() == 4 )
			{
				patchset.add(instance);
			}

		}

		for(int k=0;k<installedPatches.length;k++)
		{
			Patch instance = new Patch();

			boolean isSqlPatch = installedPatches[k].isSqlPatch();
			instance.setSqlPatch(isSqlPatch);

			if(isSqlPatch)
			{
				// The database startup mode is read only for SQL patches; other patches leave it
				// unset.
				instance.setSqlPatchDatabaseStartupMode(installedPatches[k].getSqlPatchDatabaseStartupMode());
			}

			instance.setUniquePatchID(installedPatches[k].getPSENumber());
			instance.setAppliedDate(installedPatches[k].getAppliedDate());
			instance.setPatchLanguage(installedPatches[k].getPatchLanguage());
			instance.setCreationDate(installedPatches[k].getCreationDate());
			instance.setRollbackable(installedPatches[k].isRollbackable());
			instance.setPatchID(installedPatches[k].getID());
			instance.setPatchDescription(installedPatches[k].getPatchDesc());
			instance.setMinimumOPatchVersion(installedPatches[k].getMinOPatchVersion());
			instance.setPatchType(installedPatches[k].getPatchType());
			PatchAction [] patchActions = installedPatches[k].getPatchActions();
			ArrayList<String> actionsList = new ArrayList<String>();
			for(int i = 0; i < patchActions.length; i++)
			{
				actionsList.add(patchActions[i].getRawActionEntry());
			}
			instance.setPatchAction(actionsList);
			// Constituent data is recorded only when the entry reports itself as composite.
			if(installedPatches[k].getIsComposite())
				instance.setConstituent(installedPatches[k].getConstituentActiveField());
			List<FlexibleDataType> bugsList = new ArrayList<FlexibleDataType>();
			Bug [] bugsFixed = installedPatches[k].getBugsFixed();
			for ( int j = 0; j < bugsFixed.length; j++)
			{
				FlexibleDataType currentEntry = new FlexibleDataType();
				currentEntry.setDescription(bugsFixed[j].getDesc());
				currentEntry.setId(bugsFixed[j].getBugID());
				bugsList.add(currentEntry);
			}
			instance.setBug(bugsList);

			String [] prereqOneoffs = installedPatches[k].getPrereqPatchIDs();
			// Arrays.asList returns a fixed-size view of the array, so adding to the stored list
			// throws UnsupportedOperationException.
			List<String> prereqPatches = Arrays.asList(prereqOneoffs);
			instance.setPrereqPatch(prereqPatches);

			List<String> wlsPrereqPatches = new ArrayList<String>();
			WLSPatch [] wlsPrereqOneoffs= installedPatches[k].getWlsPrereqPatchIDs();
			for(int j = 0; j < wlsPrereqOneoffs.length; j++)
			{
				wlsPrereqPatches.add (wlsPrereqOneoffs[j].getPatchID());
			}
			instance.setWlsPrereqPatch(wlsPrereqPatches);

			String [] prereqBugIDs = installedPatches[k].getPrereqBugIDs();
			List<String> prereqBugs = Arrays.asList(prereqBugIDs);
			instance.setPrereqBug(prereqBugs);

			String [] overlayOneoffs = installedPatches[k].getOverLayPatchIDs();
			List<String> overlayPatches = Arrays.asList(overlayOneoffs);
			instance.setOverlayPatch(overlayPatches);

			String [] coreqOneoffs = installedPatches[k].getCoreqPatchIDs();
			List<String> coreqPatches = Arrays.asList(coreqOneoffs);
			instance.setCoreqPatch(coreqPatches);

			String [] patchExecutables = installedPatches[k].getExecutables();
			List<String> executables = Arrays.asList(patchExecutables);
			instance.setExecutable(executables);


			// Build the files modified array
			List<String> filesModified = new ArrayList<String>();

			String [][] filesTouched = installedPatches[k].getFilesTouched();
			// A null filesTouched counts as no entries, and inner entries that are null or not
			// exactly two elements long are skipped.
			int fEntryLen = (filesTouched != null) ? filesTouched.length : 0 ;
			if(fEntryLen !=0)
			{
				PatchAction [] pa =installedPatches[k].getPatchActions();
				for(int iFileEntry =0 ; iFileEntry< fEntryLen ; iFileEntry++)
				{
					String [] eachPath = filesTouched[iFileEntry];
					int fPathLen = (eachPath != null) ? eachPath.length : 0;
					if(fPathLen==2)
					{
						// Format:
						// sourceFile   -> destinationDir/fileName filesTouched[iFileEntry][0] -> filesTouched[iFileEntry][1]
						// K1           -> K2
						// we need to find out the version of each file
						// P1                P2
						// Now iterate thru pa[]
						// and find out where filesTouched[iFileEntry][0] repeats in source file
						// in each case find out where the file is to be copied to
						// and find out the maximal one among multiple copy actions
						// repeating a file copy into different destinations is
						// not a problem

						String K1 = eachPath[0] ;
						String K2= eachPath[1] ;
						// oldVer keeps the highest version among matching copy actions, starting
						// from empty, so the first match is compared against "" and replaces it
						// when isGreaterDecimal returns 1.
						String oldVer = "";
						String newVer ="";

						for(int j=0 ; j<pa.length ; j++)
						{
							if(pa[j] instanceof CopyAction)
							{
								CopyAction ca =(CopyAction)pa[j];
								String P1 = ca.getSourceFile();
								// The destination directory is resolved against the home path so
								// it can be compared with K2 exactly.
								String P2 = ca.getParentFilePath(oracleHome.getPath());
								// if there is a match, get the version of P1
								// otherwise continue
								if(K1.equals(P1) && K2.equals(P2))
								{
									// we got a match now
									newVer = ca.getFileVersion();
									int retVal = OPatchSessionHelper.isGreaterDecimal(newVer,oldVer);
									if(retVal == 1)
									{
										oldVer = newVer;
									}
								}
							}
						}
						// With source lib/x.o, destination dest/lib and best version 3 this yields
						// lib/x.o, version "3" --> dest/lib; with no version found it is lib/x.o
						// --> dest/lib.
						StringBuffer modifiedFile = new StringBuffer();
						modifiedFile.append(K1);
						if(!(oldVer.equals("")))
						{
							modifiedFile.append(", version \"" + oldVer + "\"");
						}
						modifiedFile.append(" --> " );
						modifiedFile.append(K2);
						filesModified.add(modifiedFile.toString());
					}
				}
			}
			instance.setFile(filesModified);

			List<FlexibleDataType> reqComps = new ArrayList<FlexibleDataType>();
			PatchComponent [] requiredComponents = installedPatches[k].getRequiredComponents();
			for(int j=0; j<requiredComponents.length; j++)
			{
				FlexibleDataType currentEntry = new FlexibleDataType();
				currentEntry.setId(requiredComponents[j].getID());
				currentEntry.setVersion(requiredComponents[j].getVersion());
				reqComps.add(currentEntry);
			}
			instance.setRequiredComponent(reqComps);

			List<FlexibleDataType> optionalComps = new ArrayList<FlexibleDataType>();
			PatchComponent [] optionalComponents = installedPatches[k].getOptionalComponents();
			for(int j=0; j<optionalComponents.length; j++)
			{
				FlexibleDataType currentEntry = new FlexibleDataType();
				currentEntry.setId(optionalComponents[j].getID());
				currentEntry.setVersion(optionalComponents[j].getVersion());
				optionalComps.add(currentEntry);
			}
			instance.setOptionalComponent(optionalComps);

			List<FlexibleDataType> platforms = new ArrayList<FlexibleDataType>();
			Platform [] patchPlatforms = installedPatches[k].getSupportedPlatforms();
			for(int j = 0; j<patchPlatforms.length; j++)
			{
				FlexibleDataType currentEntry = new FlexibleDataType();
				currentEntry.setVersion(patchPlatforms[j].getDesc());
				currentEntry.setId(patchPlatforms[j].getID());
				platforms.add(currentEntry);
			}
			instance.setOsPlatform(platforms);

			instance.setOnlinePatch(installedPatches[k].isOnlinePatch());
			// For online patches the patched instance list is looked up by home path and patch id
			// and stored as one string.
			if (installedPatches[k].isOnlinePatch())
			{
				//find out what instances are patched
				String sidList = OPatchSessionHelper.getInstancesPatched(oracleHome.getPath(), installedPatches[k].getID(), true, "");
				instance.setInstancesPatched(sidList);
			}
			patch.add(instance);
		}
	}


	public
		void	printPatches()
	{
		// A null patch list is reported and nothing else is printed.
		if ( patch == null )
		{
			OLogger.println( "The InventoryInstance is null");  
			return;
		}
		for ( int i = 0; i < patch.size(); i++ )
			OLogger.println("patch id is: "+ ((Patch)patch.get(i)).getPatchID() );  
	}

	public
		HashMap getPatchesHashMap()
	{
		// Keyed by patch id; if two patches share an id, the later one in the list replaces the
		// earlier.
		HashMap hashMapPatches = new HashMap();

		if(patch == null)
		{
			return hashMapPatches;
		}

		for(int i = 0; i < patch.size(); i++)
		{
			Patch p = (Patch)patch.get(i);
			hashMapPatches.put(p.getPatchID(), p);
		}

		return hashMapPatches;
	}

	public
		List getPatchesList()
	{
		// Returns the live field rather than a copy, so callers that modify the result modify this
		// instance.
		if ( patch == null )
		{
			return new ArrayList();  
		}
		return patch;
	}


	public
		HashMap getComponentsHashMap()
	{
		// Keyed by component id; a repeated id keeps the last component seen.
		HashMap hashMapComponents = new HashMap();

		if(component == null)
		{
			return hashMapComponents;
		}

		for(int i = 0; i < component.size(); i++)
		{
			OUIComponent c = (OUIComponent)component.get(i);
			hashMapComponents.put(c.getId(), c);
		}

		return hashMapComponents;
	}

	public
		List getComponentsList()
	{
		if ( component == null )
		{
			return new ArrayList();  
		}
		return component;
	}

	public
		HashMap getPatchSetsInOrder()
	{
		// Keyed by component id, with the same last-one-wins rule for repeated ids.
		HashMap hashMapPatchsets = new HashMap();

		if(patchset == null)
		{
			return hashMapPatchsets;
		}
		for(int i = 0; i < patchset.size(); i++)
		{
			OUIComponent c = (OUIComponent)patchset.get(i);
			hashMapPatchsets.put(c.getId(), c);
		}

		return hashMapPatchsets;
	}

	public
		List getPatchSetsListInOrder()
	{
		// Builds a new list by insertion sort, one insertInsertIntoList call per patch set, so the
		// stored patchset list keeps its order.
		List sortedPatchsets = new ArrayList();

		if(patchset == null)
		{
			return sortedPatchsets;
		}
		for(int i = 0; i < patchset.size(); i++)
		{
			insertIntoList((OUIComponent)patchset.get(i), sortedPatchsets);
		}

		return sortedPatchsets;
	}

	/**
	 * Ids are compared as strings, so order is lexicographic: "10" sorts before "9". For a list
	 * with ids A and C, inserting B skips A, finds B smaller than C at index 1, and gives A, B, C;
	 * an id equal to an existing one goes after it.
	 */
	public static
		void insertIntoList(OUIComponent comp, List list)
	{
		if (list.size() == 0)
		{
			list.add(comp);
			return;
		}
		for(int i = 0; i < list.size(); i++)
		{
			OUIComponent currentEntry = (OUIComponent) list.get(i);
			if (comp.getId().compareTo(currentEntry.getId()) < 0)
			{
				list.add(i, comp);
				return;
			}
		}
		// not smaller than any entry, so it goes last
		list.add(comp);
	}
}
