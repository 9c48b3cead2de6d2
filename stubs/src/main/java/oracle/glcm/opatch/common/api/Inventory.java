/*
 * Stand-in for the lifecycle-management API, which cannot be had here.
 */
package oracle.glcm.opatch.common.api;

public interface Inventory
{
}
