/*
 * Ties an SDK caller to one home. getInstance stores the inventory pointer location in OPatchEnv,
 * which is process-wide, and keeps only the home path, so a later getInstance call replaces the
 * pointer every context then sees. getInventory loads the home's inventory through UtilSession.
 */
package oracle.opatch.opatchsdk;

import oracle.opatch.GenericInventory;
import oracle.opatch.OPatchEnv;
import oracle.opatch.UtilSession;

/**
 * The home a library caller works on, with the inventory pointer it names.
 */
public class OPatchContext
{
	private final String ohPath;

	private OPatchContext(final String ohPath)
	{
		this.ohPath = ohPath;
	}

	/**
	 * @param ohPath OH path
	 * @param invPtrLoc inventory pointer location, set in OPatchEnv
	 * @return the context of that home
	 */
	public static OPatchContext getInstance(final String ohPath, final String invPtrLoc)
	{
		OPatchEnv.setInvPtrLoc(invPtrLoc);
		return new OPatchContext(ohPath);
	}

	/**
	 * @return the loaded inventory of the home
	 * @throws OPatchException when the inventory cannot be loaded
	 */
	public GenericInventory getInventory() throws OPatchException
	{
		try
		{
			return UtilSession.getGenericInventory(ohPath);
		}
		catch (Throwable t)
		{
			// Any Throwable, errors included, becomes a checked OPatchException that keeps the
			// cause and the home path.
			throw new OPatchException("Cannot load the inventory of " + ohPath + ": " + t.getMessage(), t);
		}
	}
}
