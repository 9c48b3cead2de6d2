package oracle.opatch.opatchsdk;

import oracle.opatch.GenericInventory;
import oracle.opatch.OneOffEntry;

/**
 * Static access to the patches recorded in the inventory of an Oracle home.
 */
public class HomeCollectionHelper
{
	/**
	 * Shared by all callers and null until loadInventory runs, so the getters throw
	 * NullPointerException before then. Each load replaces the inventory for every caller.
	 */
	private static GenericInventory inventory;
	private HomeCollectionHelper(){}
	
	/**
	 * Loads the inventory of the given Oracle home. Must be called before the other methods.
	 * @param ohPath OH path to be inventoried
	 * @param oraInv inventory pointer location
	 * @throws OPatchException
	 */
	public static void loadInventory(final String ohPath, final String oraInv) throws OPatchException
	{
		OPatchContext ctx = OPatchContext.getInstance(ohPath, oraInv);
		inventory = ctx.getInventory();
	}
	
	/**
	 * Get all patches (active and inactive) in the inventory.
	 * @return array of {@link OneOffEntry} containing the active patches followed by the inactive patches in the OH
	 */
	public static OneOffEntry[] getInstalledPatches()
	{
		OneOffEntry[] activePatches = inventory.getInstalledPatches();
		OneOffEntry[] inactivePatches = inventory.getInactivePatches();
		
		// Active entries come first, then inactive ones, with no deduplication. For example, 3
		// active and 2 inactive give 5 entries, with the inactive ones at indexes 3 and 4.
		OneOffEntry[] combinedEntry = new OneOffEntry[activePatches.length + inactivePatches.length];
		System.arraycopy(activePatches, 0, combinedEntry, 0, activePatches.length);
		System.arraycopy(inactivePatches, 0, combinedEntry, activePatches.length, inactivePatches.length);
		
		return combinedEntry;
	}
	
	/**
	 * @return {@link GenericInventory#getInstalledPatches()} of the loaded inventory
	 */
	public static OneOffEntry[] getInstalledActivePatches()
	{
		return inventory.getInstalledPatches();
	}
}
