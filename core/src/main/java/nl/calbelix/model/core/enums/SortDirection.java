/*
 * Direction of one sort field; Sort maps field names to these values.
 */
package nl.calbelix.model.core.enums;

public enum SortDirection {
    ASCENDING,
    DESCENDING
}
