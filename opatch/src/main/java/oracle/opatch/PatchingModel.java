/*
 * Maps a home's patching model name to a numeric code, falling back to 0 when the name is unknown
 * or the inventory cannot be read.
 */
package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The patching model of a home, as its inventory names it.
 */
public class PatchingModel
{
    /**
     * 1 for "oneoff", 2 for "snowball", 0 otherwise, also when the inventory cannot be loaded.
     */
    public static int returnModelCode(String oracleHomePath)
    {
        String model = "";
        try
        {
            // Any Throwable from this call, even an Error, is caught below; model then stays "",
            // the result is 0, and only the message is logged at debug level.
            model = UtilSession.getGenericInventory(oracleHomePath).getPatchingModel();
        }
        catch (Throwable t)
        {
            StringBuffer buff = new StringBuffer("PatchingModel::returnModelCode() ");
            buff.append(t.getMessage());
            OLogger.debug(buff);
        }
        if (model.equals("oneoff"))
        {
            return 1;
        }
        if (model.equals("snowball"))
        {
            return 2;
        }
        return 0;
    }
}
