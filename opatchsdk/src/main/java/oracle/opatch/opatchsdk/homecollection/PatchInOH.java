package oracle.opatch.opatchsdk.homecollection;

import java.util.Date;

import oracle.glcm.opatch.common.api.Patch;

/**
 * A patch applied in a home, ordered by its applied date.
 */
public interface PatchInOH extends Patch, Comparable<PatchInOH>
{
	/**
	 * @return date when this patch was applied
	 */
	Date getAppliedDate();

	/**
	 * @return the patch UPI
	 */
	String getPatchUpi();
}
