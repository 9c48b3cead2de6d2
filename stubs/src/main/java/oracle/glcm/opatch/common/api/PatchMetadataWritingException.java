/*
 * Stand-in for the lifecycle-management API, which cannot be had here.
 */
package oracle.glcm.opatch.common.api;

public class PatchMetadataWritingException extends Exception
{
    public PatchMetadataWritingException(String message)
    {
        super(message);
    }
}
