package nl.calbelix.dbs.sql.descriptor;

import java.util.List;

/**
 * SQL text with ? placeholders, and the values to bind to them, in placeholder order.
 */
public class SqlAndParameters {
    private final String sql;
    private final List<Object> parameters;

    public SqlAndParameters(
            String sql,
            List<Object> parameters
    ) {
        this.sql = sql;
        this.parameters = parameters;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParameters() {
        return parameters;
    }
}
