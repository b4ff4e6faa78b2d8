/*
 * Marker for filter tree nodes; builders choose their handling by the concrete class.
 */
package nl.calbelix.model.management.query.filters;

public interface Filter {
}
