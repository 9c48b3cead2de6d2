/*
 * Runs the util commands of OPatch. process rejects a patch location that
 * OPatchSessionHelper.checkIsEsysPatch flags, then loads the home's GenericInventory unless srvm
 * util mode is set. It then uses reflection to find a public OUSession method named after the
 * lowercased util option and calls it with the home path, falling back to OUSession.defaultOption.
 * The loaded inventory is cached in a static field shared by every caller in the process and is
 * replaced only when a different home path is requested. displayHelp prints a help resource chosen
 * from the same util option, and isUtilOptionValid reports whether that option names any public
 * OUSession method without running it.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OPatchUtilHelper;
import oracle.opatch.opatchutil.OUSession;

/**
 * A UtilSession concrete class that derives from OPatchSession
 *
 */
public class UtilSession extends OPatchSession implements Help {
    /**
     * Inventory of the last home that loaded successfully; it is null before the first load and
     * after any failed load.
     */
    static GenericInventory genericInventory = null;

    protected
    UtilSession(String name, boolean readOnly) {
        super(name, readOnly);
    }

    /**
     * Returns the cached inventory when its home path equals oracleHomePath; otherwise it creates
     * and loads a new one for that home and caches it. A null result from createInstance is turned
     * into a NullPointerException, so the catch below clears the cache and rethrows. Any Throwable
     * from creation or load reaches the caller unchanged.
     */
    public static GenericInventory getGenericInventory(String oracleHomePath)
            throws Throwable {
        if ((genericInventory == null)
                || (!genericInventory.getOracleHomePath().equals(oracleHomePath))) {
            try {
                String patchID = "";
                String IDs[] = OPatchEnv.getUserSuppliedPatchIDs();
                if ((IDs != null) && (IDs.length > 0)) {
                    patchID = IDs[0];
                }

                genericInventory = GenericInventory.
                        createInstance(oracleHomePath,
                                "", OPatchSession.UTIL);
                if (genericInventory == null) {
                    throw new NullPointerException(
                            "Inventory could not be created");
                }
                genericInventory.load();
            } catch (Throwable t) {
                // A home that failed to load is not kept, so the next call loads it again.
                genericInventory = null;
                throw t;
            }
        }
        return genericInventory;
    }

    /**
     * Reports help as available for every util option.
     */
    public boolean
    helpPresent() {
        return true;
    }

    /**
     * Reads opatchutil/util_help.txt when no option is set, or else opatchutil/<option>_help.txt
     * with the option lowercased. The opatchfafmw copy is tried only when the first resource is
     * not found. For example, option Cleanup reads opatchutil/cleanup_help.txt.
     */
    public void
    displayHelp() {
        // load the help text from resource and print it

        StringBuffer helpM = new StringBuffer("\n");
        String utilOption = OPatchEnv.getUtilOption();
        String helpFile = "";
        String fmwHelpFile = "";

        helpFile = "opatchutil/util_help.txt";

        if (!utilOption.equals("")) {
            helpFile =
                    "opatchutil/" + utilOption.toLowerCase() + "_help.txt";
            fmwHelpFile =
                    "opatchfafmw/" + utilOption.toLowerCase() + "_help.txt";
        }

        BufferedReader br = null;
        try {
            // open the resource stream
            InputStream is = this.getClass().getResourceAsStream(helpFile);
            if (is == null) {
                is = this.getClass().getResourceAsStream(fmwHelpFile);
            }
            // If neither resource exists, the stream is null and building the reader throws. The
            // Exception handler then prints OUI-67108 naming both paths and rethrows it wrapped in
            // a RuntimeException.
            br = new BufferedReader(new InputStreamReader(is));
            String thisLine;
            while ((thisLine = br.readLine()) != null) {
                // Lines beginning with a slash are left out of the printed text; every other line
                // is kept with a newline appended.
                if (!thisLine.startsWith("/")) {
                    helpM.append(thisLine);
                    helpM.append("\n");
                }
            }
            OLogger.println(helpM.toString());
        } catch (Exception e) {
            String msg =
                    OLogger.getString("OUI-67108", new Object[]{helpFile +
                            " or " + fmwHelpFile});
            // print the message and rethrow
            OLogger.println(msg);
            throw new RuntimeException(msg, e);
        } finally {
            // Closing the reader also closes the resource stream. A failure to close is ignored,
            // so it cannot replace the help output or the rethrown error.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // nothing more to release
                }
            }
        }
    }

    /**
     * Uses a case-sensitive exact match against six option names; it returns false when any one
     * matches and true otherwise. A null option throws NullPointerException from compareTo.
     */
    private boolean
    checkIsSupportedOption(String option) {
        boolean isSupported = true;
        String optionsUnSupported[] = {"applysql", "checkminimumopatchversion",
                "checkcomponents",
                "verify", "napply", "nrollback"};

        for (int i = 0; i < optionsUnSupported.length; i++) {
            if (option.compareTo(optionsUnSupported[i]) == 0) {
                isSupported = false;
            }
        }
        return isSupported;
    }

    /**
     * Order matters here: the esys check runs before any inventory load, and the inventory must
     * load before any utility runs, so a home that fails to load stops the command before
     * OUSession is called.
     */
    protected void process(String oracleHomePath, String utilOption)
            throws RuntimeException, Error {
        StringBuffer buff = new StringBuffer("UtilSession::process() ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);

        String patchLoc = OUSession.getPatchLocation();
        boolean isEsysPatch = false;

        if (patchLoc != null) {
            isEsysPatch = OPatchSessionHelper.checkIsEsysPatch(patchLoc);
        }

        // An esys patch location sets exit code 21 and aborts with OUI-68011 before the inventory
        // is read.
        if (isEsysPatch) {
            OPatchEnv.setOpatchExitCode(21);
            throw new RuntimeException(OLogger.getString("OUI-68011"));
        }

        try {
        	// In srvm util mode the inventory is not loaded at all. Otherwise a load failure is
        	// logged as OUI-67064 and rethrown as a RuntimeException that keeps the cause's
        	// message and stack trace but not the cause itself.
        	if(OPatchEnv.isSrvmUtil() == false) {
        		GenericInventory ohInv = getGenericInventory(oracleHomePath);
        		buff = new StringBuffer("Generic Inventory object is loaded properly for home ");
        		buff.append(ohInv.getOracleHomePath());
        		OLogger.debug(buff);
        	}
        } catch (SecurityException e) {
            // SecurityException is caught ahead of the catch-all, so it passes through unwrapped.
            throw e;
        } catch (Throwable t) {
            OLogger.error("OUI-67064", new Object[]{oracleHomePath});
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

        try {
            String className = "oracle.opatch.opatchutil.OUSession";
            String home = oracleHomePath;
            String functionName =
                    utilOption.toLowerCase();

            buff = new StringBuffer(" Checking on class ");
            buff.append(className);
            OLogger.debug(buff);
            Class utilClass = Class.forName(className);
            buff = new StringBuffer(" Get list of methods implemented by the class ");
            buff.append(className);
            OLogger.debug(buff);
            Method[] methods = utilClass.getMethods();
            String defaultMethodName = "defaultOption";
            Class[] parameterTypes = new Class[1];
            String stringTypeName = "java.lang.String";
            buff = new StringBuffer(" Get a class of type ");
            buff.append(stringTypeName);
            OLogger.debug(buff);
            parameterTypes[0] = Class.forName(stringTypeName);
            buff = new StringBuffer(" Get the default method of the class ");
            buff.append(className);
            OLogger.debug(buff);
            // defaultOption(String) is looked up before the search, so a missing default method
            // fails with NoSuchMethodException even when the option names a real method.
            Method defaultMethod = utilClass.getMethod(defaultMethodName,
                    parameterTypes);
            Object obj = null;
            Object[] args = new Object[1];
            args[0] = home;
            boolean invoked = false;
            buff = new StringBuffer(" Begin searching for method ");
            buff.append(utilOption);
            OLogger.debug(buff);
            // Runs the first public OUSession method, inherited ones included, whose name equals
            // the lowercased option, then stops; matching is by name only. For example, option
            // Cleanup becomes cleanup: it sets the cleanup command-line flag, prints Invoking
            // utility "cleanup" and calls OUSession.cleanup(home).
            for (int i = 0; (i < methods.length) && (!invoked); i++) {
                Method method = methods[i];
                String methodName = method.getName();
                if (methodName.equals(functionName)) {
                    if (!OUSession.checkMethod(
                            functionName)) //if check method fails, then throw exception with msg
                    {
                        throw new RuntimeException(
                                "OPatch UtilSession does not support the method \"" +
                                        functionName + "\".");
                    }
                    // napply and nrollback run without the Invoking utility banner.
                    if ((!methodName.equals("napply")) &&
                            (!methodName.equals("nrollback"))) {
                        OLogger.println(
                                "Invoking utility \"" + methodName + "\"");
                    }
                    if (methodName.equals("cleanup")) {
                        OPatchEnv.setCleanupCmdLine(true);
                    }
                    // The target object is null, so the matched method must be static or the call
                    // fails with NullPointerException.
                    method.invoke(obj, new Object[]{home});
                    invoked = true;
                }
            }
            // When no name matched, defaultOption receives the same home path argument.
            if (!invoked) {
                defaultMethod.invoke(obj, args);
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // An ExitOPatchException from the utility is rethrown with its own type. Any other
            // target exception becomes a RuntimeException that carries only its message, or its
            // class text when there is none, plus its stack trace.
            Throwable t = e.getTargetException();
            if (t instanceof ExitOPatchException) {
                throw (ExitOPatchException) t;
            }
            if (t != null) {
                // A target with no message is named by its class instead.
                buff = new StringBuffer(t.getMessage() != null ? t.getMessage() : t.toString());
                RuntimeException re = new RuntimeException(buff.toString());
                re.setStackTrace(t.getStackTrace());
                throw re;
            } else {
                RuntimeException re =
                        new RuntimeException("Unknown exception occured.");
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Return a list of oneoff which should be rollbacked
     * if a sub-patch is rollbacked
     */
    public static OneOffEntry[] getAutoRollbackList() {
        return OPatchUtilHelper.getAutoRollbackOneOffsIfNotRead();
    }

    /**
     * Returns true when any public OUSession method has the lowercased option as its name,
     * whatever its parameters. It skips the checkMethod gate that process applies, and a missing
     * class yields false. A null option throws NullPointerException, which the
     * ClassNotFoundException handler does not catch.
     */
    public static boolean isUtilOptionValid(String utilOption) {
        try {
            String className = "oracle.opatch.opatchutil.OUSession";
            String functionName = utilOption.toLowerCase();

            StringBuffer buff = new StringBuffer(" Checking on class ");
            buff.append(className);
            OLogger.debug(buff);
            Class utilClass = Class.forName(className);
            buff = new StringBuffer(" Get list of methods implemented by the class ");
            buff.append(className);
            OLogger.debug(buff);
            Method[] methods = utilClass.getMethods();
            Class[] parameterTypes = new Class[1];
            String stringTypeName = "java.lang.String";

            buff = new StringBuffer(" Get a class of type ");
            buff.append(stringTypeName);
            OLogger.debug(buff);
            parameterTypes[0] = Class.forName(stringTypeName);
            buff = new StringBuffer(" Get the default method of the class ");
            buff.append(className);
            OLogger.debug(buff);
            buff = new StringBuffer(" Begin searching for method ");
            buff.append(utilOption);
            OLogger.debug(buff);

            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                String methodName = method.getName();
                if (methodName.equals(functionName)) {
                    OLogger.debug(new StringBuffer(
                            "Found utility \"" + methodName + "\""));
                    return true;
                }
            }
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
