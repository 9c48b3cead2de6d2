package oracle.opatch.opatchsdk.homecollection;

import java.util.Date;
import java.util.List;

import oracle.glcm.opatch.common.api.Component;
import oracle.glcm.opatch.common.api.Inventory;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchDeployArtifact;
import oracle.glcm.opatch.common.api.PatchMetadataWritingException;
import oracle.glcm.opatch.common.api.PatchType;

/**
 * An applied patch instance in an Oracle home.
 * Only the id, UPI, description and applied date are supported.
 */
public class NGPatchInOH implements PatchInOH
{
	private final String patchId, patchUpi;
	private final String patchDesc;
	private final Date appliedDate;

	/**
	 * Builder class to instantiate a {@link NGPatchInOH} instance
	 */
	public static class Builder
	{
		private final String patchId, patchUpi;
		private final  Date appliedDate;
		/**
		 * Defaults to "" so getPatchDescription returns "" when description() is never called.
		 * description(null) still replaces it with null.
		 */
		private String patchDesc = "";

		/**
		 * Builder constructor, initializes mandatory fields
		 * @param patchId patch Id
		 * @param patchUpi unique patch id of this patch
		 * @param appliedDate date when this patch was applied
		 */
		public Builder(final String patchId, final String patchUpi, final Date appliedDate)
		{
			// No null checks; a null appliedDate only fails later, in compareTo.
			this.patchId = patchId;
			this.patchUpi = patchUpi;
			this.appliedDate = appliedDate;
		}
		
		/**
		 * Sets the patch description
		 * @param val patch description
		 * @return current {@link Builder}
		 */
		public Builder description(final String val)
		{
			this.patchDesc = val;
			return this;
		}
		
		/**
		 * Usual build method of the builder pattern
		 * @return new {@link NGPatchInOH} instance
		 */
		public NGPatchInOH build()
		{
			return new NGPatchInOH(this);
		}
	}
	
	/**
	 * Copies the builder's current values, so one builder can build several instances. The Date
	 * object itself is shared, not copied.
	 */
	private NGPatchInOH(final Builder builder)
	{
		this.patchId = builder.patchId;
		this.patchUpi = builder.patchUpi;
		this.patchDesc = builder.patchDesc;
		this.appliedDate = builder.appliedDate;
	}
	
	/**
	 * @return date when this patch was applied
	 */
	@Override
	public Date getAppliedDate()
	{
		return this.appliedDate;
	}
	
	/**
	 * @return the patch Id
	 */
	@Override
	public String getPatchId()
	{
		return this.patchId;
	}
	
	/**
	 * @return The patch UPI to uniquely identify this patch.
	 */
	@Override
	public String getPatchUpi() 
	{
		return this.patchUpi;
	}

	/**
	 * @return patch description, empty string "" if none was set
	 */
	@Override
	public String getPatchDescription() 
	{
		return this.patchDesc;
	}

	/**
	 * These methods always throw UnsupportedOperationException; only the id, UPI, description and
	 * applied date can be read.
	 */
	@Override
	public void cloneMetadata(String metadataPath) throws PatchMetadataWritingException 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String createHash() 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Component> getComponents() 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<PatchDeployArtifact> getPatchDeployArtifacts() 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Inventory> getPatchInventories() 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public PatchType getPatchType() 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Patch> getSubPatches() 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean verifyHash() 
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Orders patches by their applied date.
	 */
	@Override
	public int compareTo(PatchInOH patchInOH) 
	{
		// Ascending order, earliest applied first; throws NullPointerException if either date is
		// null. Patches applied at the same instant compare as 0 even with different ids, while
		// equals stays identity-based.
		return getAppliedDate().compareTo(patchInOH.getAppliedDate());
	}
}
