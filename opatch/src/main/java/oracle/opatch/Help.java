/*
 * Lets a session say whether help was asked for and print it; Main calls displayHelp on UTIL.
 */
package oracle.opatch;

/**
 * A session that can print its help.
 */
public interface Help
{
    boolean helpPresent();

    void displayHelp();
}
