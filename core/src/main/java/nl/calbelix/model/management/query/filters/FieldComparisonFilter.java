/*
 * Leaf of a filter tree that compares one named field with a value using a relational operator.
 * The value is stored exactly as given. The builders' tests pass null for a null check and a list
 * for IN or NOT_IN.
 */
package nl.calbelix.model.management.query.filters;

import nl.calbelix.model.management.enums.RelationalOperator;

public class FieldComparisonFilter implements Filter {

    private final String fieldName;
    private final RelationalOperator operator;
    private final Object value;

    public FieldComparisonFilter(final String fieldName, final RelationalOperator operator, final Object value) {
        this.fieldName = fieldName;
        this.operator = operator;
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    public RelationalOperator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }
}
