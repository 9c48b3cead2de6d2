/*
 * A checked exception with a message and nothing else, so callers must catch it or declare it.
 */
package oracle.opatch.conflicttextualinterpreter;

// Two patches being applied conflict with each other.
public class IntraConflictException
        extends Exception {

    public IntraConflictException(String message) {
        super(message);
    }
}
