/*
 * Thrown when a query builder meets a Filter implementation it cannot translate; the message names
 * that class.
 */
package nl.calbelix.model.management.exceptions;

import nl.calbelix.core.exceptions.CalbelixException;

public class UnknownFilterException extends CalbelixException {

    public UnknownFilterException(final Class<?> filterClass) {
        super("Unknown filter type: " + filterClass.getName());
    }
}
