/*
 * Parses the arguments into OPatchEnv and OUSession settings, then either prints the util
 * session's help or runs its processing on the chosen home. Every failure, including a bad
 * command, ends in one catch that prints a message and exits.
 */
package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OUSession;

/**
 * The start of the program:
 *   util <option> [-oh <home>] [-invPtrLoc <file>] [-ph <patch dir>] [-id <id>[,<id>...]] [-help]
 * Exits 0 on success, else with OPatchEnv's exit code, or 1 when none was set.
 */
public class Main {

    public static void main(String[] args)
    {
        String command = null;
        String option = "";
        boolean help = false;
        try {
            // Each value flag consumes the next argument. A flag given last makes args[++i] throw,
            // and the catch below turns that into an exit.
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if (arg.equals("-help")) {
                    help = true;
                } else if (arg.equals("-oh")) {
                    OPatchEnv.setOracleHome(args[++i]);
                } else if (arg.equals("-invPtrLoc")) {
                    OPatchEnv.setInvPtrLoc(args[++i]);
                } else if (arg.equals("-ph")) {
                    OUSession.setPatchLocation(args[++i]);
                } else if (arg.equals("-id")) {
                    OPatchEnv.setUserSuppliedPatchIDs(args[++i].split(","));
                } else if (command == null) {
                    command = arg;
                } else {
                    option = arg;
                }
            }
            if (!"util".equals(command)) {
                throw new ExitOPatchException("Usage: util <option> [-oh <home>] [-invPtrLoc <file>] [-ph <patch dir>] [-id <id>[,<id>...]] [-help]");
            }
            OPatchEnv.setUtilOption(option);
            if (help) {
                OPatchSession.UTIL.displayHelp();
            } else {
                // The home is read only at this point, after -oh has been parsed, so the flag
                // takes precedence over ORACLE_HOME.
                OPatchSession.UTIL.process(OPatchEnv.getOracleHome(), option);
            }
        }
        catch (Throwable t) {
            // Some exceptions carry no message; their toString is printed instead.
            OLogger.println(t.getMessage() != null ? t.getMessage() : t.toString());
            int exitCode = OPatchEnv.getOpatchExitCode();
            System.exit(exitCode != 0 ? exitCode : 1);
        }
        System.exit(0);
    } // end main(String[])

} // end Main
