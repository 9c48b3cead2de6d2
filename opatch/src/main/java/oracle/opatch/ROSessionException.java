/*
 * Unchecked exception, message only, for a read-write session refused while a read-only one is
 * held.
 */
package oracle.opatch;

/**
 * Thrown when a read-write inventory session is asked for while a read-only one is held.
 */
public class ROSessionException extends RuntimeException {

    public ROSessionException(String message) {
        super(message);
    }

} // end ROSessionException
