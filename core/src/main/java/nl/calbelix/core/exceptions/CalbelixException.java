/*
 * Unchecked base exception that carries only a message; UnknownFilterException extends it.
 */
package nl.calbelix.core.exceptions;

public class CalbelixException extends RuntimeException {

    public CalbelixException(final String message) {
        super(message);
    }
}
