package nl.calbelix.drivers.sql;

/**
 * The SQL connection settings that the query builders read: only the dialect, such as postgresql
 * or mysql.
 */
public class SqlSettings {
    private final String dialect;

    public SqlSettings(
            String dialect
    ) {
        this.dialect = dialect;
    }

    public String getDialect() {
        return dialect;
    }
}
