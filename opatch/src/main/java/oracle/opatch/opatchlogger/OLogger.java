/*
 * Offers static helpers only, and debug reads the opatch.debug property anew on every call, so
 * setting it mid-run takes effect at once. log and logTime go through debug and print nothing
 * unless debugging is on. warn and error always print the looked-up message text.
 */
package oracle.opatch.opatchlogger;

import java.text.MessageFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The logger of the tool. Plain output goes to standard output, warnings, errors and debug
 * lines to standard error. Debug lines are printed only while the system property
 * opatch.debug is "true". Message keys are looked up in the OPatchMessages bundle.
 */
public class OLogger
{
    private static final String BUNDLE = "oracle.opatch.opatchlogger.OPatchMessages";

    private static boolean isDebug()
    {
        return Boolean.getBoolean("opatch.debug");
    }

    public static void println(String msg)
    {
        System.out.println(msg);
    }

    public static void debug(StringBuffer msg)
    {
        debug(msg.toString());
    }

    public static void debug(String msg)
    {
        if (isDebug())
        {
            System.err.println(msg);
        }
    }

    public static void log(String msg)
    {
        debug(msg);
    }

    public static void logTime(StringBuffer msg)
    {
        // Copies the caller's buffer before appending the current date, so the buffer passed in is
        // left unchanged.
        StringBuffer buff = new StringBuffer(msg.toString());
        buff.append(new Date());
        debug(buff);
    }

    public static void warn(String msg)
    {
        System.err.println(getString(msg));
    }

    public static void error(String msg)
    {
        System.err.println(getString(msg));
    }

    public static void error(String key, Object[] args)
    {
        System.err.println(getString(key, args));
    }

    public static void printStackTrace(Throwable t)
    {
        t.printStackTrace();
    }

    public static String getString(String key)
    {
        return getString(key, null);
    }

    /**
     * Returns the text of a message key formatted with args, or the key itself when the
     * bundle has no such key.
     */
    public static String getString(String key, Object[] args)
    {
        // A missing bundle throws the same MissingResourceException as a missing key, so either
        // case yields the key itself, unformatted even when args are given.
        String text = null;
        try
        {
            text = ResourceBundle.getBundle(BUNDLE).getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
        // Without args the text is returned raw, so placeholders such as {0} and single quotes
        // stay as written.
        if (args == null)
        {
            return text;
        }
        // For the text Patch {0} failed and args {"123"}, this gives Patch 123 failed;
        // MessageFormat also treats single quotes as escape marks.
        return MessageFormat.format(text, args);
    }
}
