/*
 * Operators that a FieldComparisonFilter applies between one field and its value.
 */
package nl.calbelix.model.management.enums;

public enum RelationalOperator {
    EQ,
    NEQ,
    LT,
    LTE,
    GT,
    GTE,
    LIKE,
    ILIKE,
    IN,
    NOT_IN
}
