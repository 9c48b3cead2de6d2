/*
 * Gives sessions three stateless helpers: a numeric comparison of dotted versions, a lookup of the
 * SIDs recorded for a patch in a home's inventory, and a check of an incoming patch's esys flag.
 * The two lookups absorb every failure, so callers always get "" or false rather than an
 * exception.
 */
package oracle.opatch;

import java.util.StringTokenizer;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Helpers the sessions share.
 */
public class OPatchSessionHelper
{
    /**
     * Compares two dot-separated decimal versions: 1 when a ranks higher, 0 when equal, -1
     * when lower. "" ranks lowest.
     */
    public static int isGreaterDecimal(String a, String b)
    {
        // Empty strings are handled before any parsing: "" against "" gives 0, and "" against "1"
        // gives -1.
        if (a.equals("") || b.equals(""))
        {
            if (a.equals(b))
                return 0;
            return a.equals("") ? -1 : 1;
        }
        StringTokenizer ta = new StringTokenizer(a, ".");
        StringTokenizer tb = new StringTokenizer(b, ".");
        // Parts compare as numbers and missing parts count as 0, so "1.10" against "1.9" gives 1
        // and "1.2" against "1.2.0" gives 0. A non-numeric part throws NumberFormatException.
        while (ta.hasMoreTokens() || tb.hasMoreTokens())
        {
            long na = ta.hasMoreTokens() ? Long.parseLong(ta.nextToken().trim()) : 0;
            long nb = tb.hasMoreTokens() ? Long.parseLong(tb.nextToken().trim()) : 0;
            if (na != nb)
            {
                return (na > nb) ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * The comma-separated SIDs recorded for an online patch in the home's inventory; "" when
     * the patch or the inventory is not found.
     */
    public static String getInstancesPatched(String oracleHomePath, String patchID, boolean isOnline, String sid)
    {
        try
        {
            // Only active patches are searched, and the first one with a matching id answers.
            OneOffEntry [] patches = UtilSession.getGenericInventory(oracleHomePath).getInstalledPatches();
            for (int i = 0; i < patches.length; i++)
            {
                if (patches[i].getID().equals(patchID))
                {
                    return patches[i].getInstancesPatched();
                }
            }
        }
        catch (Throwable t)
        {
            // Any failure, such as a missing inventory file, is logged at debug level and yields
            // "".
            StringBuffer buff = new StringBuffer("OPatchSessionHelper::getInstancesPatched() ");
            buff.append(t.getMessage());
            OLogger.debug(buff);
        }
        return "";
    }

    /**
     * True when the patch in patchLoc is marked esys="true".
     */
    public static boolean checkIsEsysPatch(String patchLoc)
    {
        try
        {
            // Reads etc/config/inventory.xml under patchLoc; a missing or unparsable file lands in
            // the catch and gives false.
            return new OneOffEntry(patchLoc).isEsys();
        }
        catch (Exception e)
        {
            StringBuffer buff = new StringBuffer("OPatchSessionHelper::checkIsEsysPatch() ");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            return false;
        }
    }
}
