/*
 * Unchecked exception, message only, for any session refused while a read-write one is held.
 */
package oracle.opatch;

/**
 * Thrown when an inventory session is asked for while a read-write one is held.
 */
public class RWSessionException extends RuntimeException {

    public RWSessionException(String message) {
        super(message);
    }

} // end RWSessionException
