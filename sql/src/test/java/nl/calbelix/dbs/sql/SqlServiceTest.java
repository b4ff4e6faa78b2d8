/*
 * Checks identifier quoting by dialect. PostgreSQL, matched regardless of case, uses double quotes
 * and schema.table. Mysql or a null dialect use backticks and join schema and table with an
 * underscore.
 */
package nl.calbelix.dbs.sql;

import com.google.inject.Guice;

import nl.calbelix.drivers.sql.SqlSettings;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SqlServiceTest {

    @Test
    void quotesWithDoubleQuotesForPostgresFromAnInjector() {
        // Getting SqlService from an injector checks that it can be built with only SqlSettings
        // bound.
        var service = Guice.createInjector((binder) -> binder.bind(SqlSettings.class).toInstance(new SqlSettings("PostgreSQL")))
                .getInstance(SqlService.class);

        assertEquals("\"user\"", service.quote("user"));
        assertEquals("\"app\".\"user\"", service.getQuotedTableName("app", "user"));
        // A blank schema is left out, giving just the quoted table.
        assertEquals("\"user\"", service.getQuotedTableName(" ", "user"));
    }

    @Test
    void quotesWithBackticksAndFoldsTheSchemaForOtherDialects() {
        for (String dialect : new String[] {"mysql", null}) {
            var service = new SqlService(new SqlSettings(dialect));

            assertEquals("`user`", service.quote("user"));
            assertEquals("`app_user`", service.getQuotedTableName("app", "user"));
            // A null schema is left out here too, so no leading underscore appears.
            assertEquals("`user`", service.getQuotedTableName(null, "user"));
        }
    }
}
