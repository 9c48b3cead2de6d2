/*
 * Keeps the run's settings as static fields shared by the whole process. Main and library callers
 * write them through setters, and any code reads them back, so a value set once holds for every
 * later reader. Some getters fall back to the environment or a system property when no value was
 * set. getCentralInvLoc reads the central inventory location from an inventory pointer file.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The settings of a run. Each value is a static field that the start or a library caller sets.
 */
public class OPatchEnv
{
    private static final String INVENTORY_LOC_TAG = "inventory_loc=";

    private static String oracleHome = null;
    /**
     * The default pointer file, used until -invPtrLoc or setInvPtrLoc replaces it.
     */
    private static String invPtrLoc = "/etc/oraInst.loc";
    private static String customLogDir = null;
    private static String callerName = "util";
    private static String callerVersion = "1.0";
    /**
     * Null until -id is given; the array is kept as passed, not copied.
     */
    private static String [] userSuppliedPatchIDs = null;
    private static String utilOption = "";
    /**
     * Zero means no code was set; in that case Main exits with 1 on failure.
     */
    private static int opatchExitCode = 0;
    private static boolean srvmUtil = false;
    private static boolean cleanupCmdLine = false;
    private static boolean runSql = false;

    /**
     * The home that was set, else the ORACLE_HOME environment variable.
     */
    public static String getOracleHome()
    {
        if (oracleHome != null)
        {
            return oracleHome;
        }
        // Null when no home was set and ORACLE_HOME is not in the environment.
        return System.getenv("ORACLE_HOME");
    }

    public static void setOracleHome(String home)
    {
        oracleHome = home;
    }

    public static String getInvPtrLoc()
    {
        return invPtrLoc;
    }

    public static void setInvPtrLoc(String loc)
    {
        invPtrLoc = loc;
    }

    /**
     * Reads the inventory_loc= line of the inventory pointer file. "" when the file or the
     * line is missing.
     */
    public static String getCentralInvLoc(String invPtrLocation)
    {
        String location = "";
        // A null path, a missing file or a directory gives "" without any read.
        if (invPtrLocation == null || !new File(invPtrLocation).isFile())
        {
            return location;
        }
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(invPtrLocation));
            String line = null;
            while ((line = br.readLine()) != null)
            {
                line = line.trim();
                // Lines are trimmed before matching and the first match wins, so "  inventory_loc=
                // /x/inv " gives "/x/inv".
                if (line.startsWith(INVENTORY_LOC_TAG))
                {
                    location = line.substring(INVENTORY_LOC_TAG.length()).trim();
                    break;
                }
            }
            br.close();
        }
        catch (IOException e)
        {
            // A read error is only logged. The method then returns what it had, which is "" unless
            // the line was already found.
            StringBuffer buff = new StringBuffer("OPatchEnv::getCentralInvLoc() cannot read ");
            buff.append(invPtrLocation);
            OLogger.debug(buff);
        }
        return location;
    }

    /**
     * The directory that was set, else the system property opatch.customLogDir, else "".
     */
    public static String getCustomLogDir()
    {
        if (customLogDir != null)
        {
            return customLogDir;
        }
        // The system property is read on every call, so a later change to it is seen unless a
        // directory was set.
        return System.getProperty("opatch.customLogDir", "");
    }

    public static void setCustomLogDir(String dir)
    {
        customLogDir = dir;
    }

    public static String getPatchStorageDirectoryPath(String base)
    {
        // A plain string join: base "/h" gives "/h/.patch_storage" with a Unix separator, and a
        // null base gives "null/.patch_storage".
        return base + File.separator + ".patch_storage";
    }

    public static String getCallerName()
    {
        return callerName;
    }

    public static void setCallerName(String name)
    {
        callerName = name;
    }

    public static String getCallerVersion()
    {
        return callerVersion;
    }

    public static void setCallerVersion(String version)
    {
        callerVersion = version;
    }

    public static String [] getUserSuppliedPatchIDs()
    {
        return userSuppliedPatchIDs;
    }

    public static void setUserSuppliedPatchIDs(String [] IDs)
    {
        userSuppliedPatchIDs = IDs;
    }

    public static String getUtilOption()
    {
        return utilOption;
    }

    public static void setUtilOption(String option)
    {
        // Null is stored as "", so getUtilOption never returns null.
        utilOption = (option == null) ? "" : option;
    }

    public static int getOpatchExitCode()
    {
        return opatchExitCode;
    }

    public static void setOpatchExitCode(int code)
    {
        opatchExitCode = code;
    }

    public static boolean isSrvmUtil()
    {
        return srvmUtil;
    }

    public static void setSrvmUtil(boolean srvm)
    {
        srvmUtil = srvm;
    }

    public static void setCleanupCmdLine(boolean cleanup)
    {
        cleanupCmdLine = cleanup;
    }

    public static boolean isRunSql()
    {
        return runSql;
    }

    public static void setRunSql(boolean run)
    {
        runSql = run;
    }
}
