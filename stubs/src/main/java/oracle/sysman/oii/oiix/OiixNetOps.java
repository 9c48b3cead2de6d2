/*
 * Stand-in for OiixNetOps of the installer's libraries, which cannot be had here.
 * Only the member the project calls; the host name comes from java.net.
 */
package oracle.sysman.oii.oiix;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class OiixNetOps
{
    /**
     * Returns this machine's fully qualified host name.
     * Throws a RuntimeException when it cannot be had.
     */
    public static String getFullHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch (UnknownHostException e)
        {
            throw new RuntimeException("Cannot get the host name: " + e.getMessage());
        }
    }
}
