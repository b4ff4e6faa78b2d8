/*
 * Turns the configured SQL dialect into quoting rules. The dialect is compared case-insensitively
 * with "postgresql" and "mysql". PostgreSQL identifiers get double quotes and every other dialect
 * gets backticks. A table with a schema becomes schema.table on PostgreSQL, and a single quoted
 * schema_table name elsewhere.
 */
package nl.calbelix.dbs.sql;

import com.google.inject.Inject;

import nl.calbelix.drivers.sql.SqlSettings;

import org.apache.commons.lang3.StringUtils;

public class SqlService {
    private final SqlSettings settings;

    @Inject
    public SqlService(
            SqlSettings settings
    ) {
        this.settings = settings;
    }

    public boolean usesPostgres() {
        return StringUtils.equalsIgnoreCase(settings.getDialect(), "postgresql");
    }

    public boolean usesMySql() {
        return StringUtils.equalsIgnoreCase(settings.getDialect(), "mysql");
    }

    public String quote(String identifier) {
        String quoteChar = usesPostgres() ? "\"" : "`";
        return quoteChar + identifier + quoteChar;
    }

    public String getQuotedTableName(String schema, String tableName) {
        if (StringUtils.isBlank(schema)) {
            return quote(tableName);
        }
        else {
            // For example, schema "app" and table "users" give "app"."users" on PostgreSQL and
            // `app_users` otherwise. A blank or null schema quotes only the table name.
            return usesPostgres() ?
                    "%s.%s".formatted(
                            quote(schema),
                            quote(tableName)
                    ) :
                    quote(
                            "%s_%s".formatted(
                                    schema,
                                    tableName
                            )
                    );
        }
    }
}
