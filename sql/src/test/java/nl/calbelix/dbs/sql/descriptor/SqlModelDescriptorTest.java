/*
 * Checks the SQL that SqlModelDescriptor builds for an account model with a two-column key. The
 * cases cover snake case table and column names, the five CRUD templates, and select and count
 * with a nested filter and sort. They also cover null values, IN and NOT_IN, the dialect fallback
 * for ILIKE, and rejection of unknown fields and filter types. The descriptor helper builds a
 * fresh model and SQL descriptor for each dialect and plural name. The select helper runs the
 * simple builder with no sort.
 */
package nl.calbelix.dbs.sql.descriptor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;

import nl.calbelix.core.exceptions.CalbelixException;
import nl.calbelix.dbs.sql.SqlService;
import nl.calbelix.drivers.sql.SqlSettings;
import nl.calbelix.model.core.enums.SortDirection;
import nl.calbelix.model.core.references.Model;
import nl.calbelix.model.management.descriptor.ModelDescriptor;
import nl.calbelix.model.management.enums.RelationalOperator;
import nl.calbelix.model.management.exceptions.UnknownFilterException;
import nl.calbelix.model.management.query.QueryParameters;
import nl.calbelix.model.management.query.Sort;
import nl.calbelix.model.management.query.filters.FieldComparisonFilter;
import nl.calbelix.model.management.query.filters.Filter;
import nl.calbelix.model.management.query.filters.FilterList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SqlModelDescriptorTest {
    /**
     * Expected PostgreSQL table: schema app and the plural UserAccounts in snake case, each part
     * in double quotes.
     */
    private static final String TABLE = "\"app\".\"user_accounts\"";

    static class Account implements Model {
    }

    private static SqlModelDescriptor<Account> descriptor(String dialect, String plural) {
        var settings = new SqlSettings(dialect);
        // Id and OrgId form the WHERE key. Id alone is left out of INSERT, while both are left out
        // of SET.
        var modelDescriptor = new ModelDescriptor<>(
                Account.class,
                "app",
                "UserAccount",
                plural,
                List.of("Id", "OrgId", "UserName", "CreatedAt"),
                List.of("Id", "OrgId"),
                List.of("Id")
        );
        return new SqlModelDescriptor<>(modelDescriptor, settings, new SqlService(settings), new ObjectMapper());
    }

    private static SqlAndParameters select(String dialect, Filter filter) {
        return descriptor(dialect, "UserAccounts").getSimpleQueryBuilder().generateSql(new QueryParameters<>(Account.class, filter, null));
    }

    private static FieldComparisonFilter compare(String field, RelationalOperator operator, Object value) {
        return new FieldComparisonFilter(field, operator, value);
    }

    @Test
    void mapsTheTableFromThePluralOrSingularAndColumnsInFieldOrder() {
        var descriptor = descriptor("postgresql", "UserAccounts");

        assertEquals("user_accounts", descriptor.getTableName());
        // A blank plural falls back to the singular, so UserAccount gives user_account.
        assertEquals("user_account", descriptor("postgresql", " ").getTableName());
        // Columns come out in field order, with OrgId giving org_id and CreatedAt giving
        // created_at.
        assertEquals(List.of("id", "org_id", "user_name", "created_at"), List.copyOf(descriptor.getFieldNameAndColumnNames().values()));
    }

    @Test
    void buildsTheFiveCrudTemplates() {
        var crud = descriptor("postgresql", "UserAccounts").getCrudQueryBuilder();
        // INSERT omits id, and SET omits both id and org_id, which appear only in WHERE joined by
        // AND.
        var insert = "INSERT INTO " + TABLE + " (\"org_id\", \"user_name\", \"created_at\") VALUES (?, ?, ?)";
        var where = " WHERE \"id\"=? AND \"org_id\"=?";
        var set = TABLE + " SET \"user_name\"=?, \"created_at\"=?";

        assertEquals(insert, crud.getCreateTemplate());
        assertEquals("SELECT * FROM " + TABLE + where, crud.getReadTemplate());
        assertEquals("UPDATE " + set + where, crud.getUpdateTemplate());
        // The upsert is the insert template followed by ON CONFLICT UPDATE and the update
        // template.
        assertEquals(insert + " ON CONFLICT UPDATE " + set + where, crud.getUpsertTemplate());
        assertEquals("DELETE FROM " + TABLE + where, crud.getDeleteTemplate());
    }

    @Test
    void selectsAndCountsWithParametersInPlaceholderOrder() {
        var filter = new FilterList(FilterList.MatchCondition.ALL, List.of(
                compare("UserName", RelationalOperator.ILIKE, "%an%"),
                new FilterList(FilterList.MatchCondition.ANY, List.of(
                        compare("OrgId", RelationalOperator.EQ, 7),
                        compare("CreatedAt", RelationalOperator.GT, 100)
                ))
        ));
        // LinkedHashMap fixes the sort order as created_at first, then user_name.
        var sort = new LinkedHashMap<String, SortDirection>();
        sort.put("CreatedAt", SortDirection.DESCENDING);
        sort.put("UserName", SortDirection.ASCENDING);
        var query = new QueryParameters<>(Account.class, filter, new Sort(sort));
        var builder = descriptor("postgresql", "UserAccounts").getSimpleQueryBuilder();
        // Each FilterList gets parentheses, so the ANY list becomes an OR group inside the outer
        // AND.
        var where = " WHERE (\"user_name\" ILIKE ? AND (\"org_id\" = ? OR \"created_at\" > ?))";

        var select = builder.generateSql(query);
        // Descending adds DESC, while ascending adds no keyword.
        assertEquals("SELECT * FROM " + TABLE + where + " ORDER BY \"created_at\" DESC, \"user_name\"", select.getSql());
        // Parameters follow placeholder order as the tree is walked depth first: "%an%", then 7,
        // then 100.
        assertEquals(List.of("%an%", 7, 100), select.getParameters());

        var count = builder.generateSql(query, true);
        // The count keeps the same WHERE and parameters but drops ORDER BY.
        assertEquals("SELECT count(*) FROM " + TABLE + where, count.getSql());
        assertEquals(List.of("%an%", 7, 100), count.getParameters());
    }

    @Test
    void turnsNullValuesIntoNullChecksWithoutParameters() {
        // A null value becomes IS NOT NULL for NEQ and IS NULL otherwise, even for GTE, and binds
        // no parameter.
        var select = select("postgresql", new FilterList(FilterList.MatchCondition.ALL, List.of(
                compare("UserName", RelationalOperator.NEQ, null),
                compare("CreatedAt", RelationalOperator.GTE, null),
                compare("OrgId", RelationalOperator.EQ, 3)
        )));

        assertEquals("SELECT * FROM " + TABLE + " WHERE (\"user_name\" IS NOT NULL AND \"created_at\" IS NULL AND \"org_id\" = ?)", select.getSql());
        // Only the non-null value 3 is bound.
        assertEquals(List.of(3), select.getParameters());
    }

    @Test
    void expandsInAndNotInIntoOnePlaceholderPerElement() {
        var select = select("postgresql", new FilterList(FilterList.MatchCondition.ALL, List.of(
                compare("Id", RelationalOperator.IN, List.of(1, 2)),
                compare("OrgId", RelationalOperator.NOT_IN, List.of(3))
        )));

        // Each element gets its own placeholder, and the values are flattened in order: 1 and 2
        // from IN, then 3.
        assertEquals("SELECT * FROM " + TABLE + " WHERE (\"id\" IN (?, ?) AND \"org_id\" NOT IN (?))", select.getSql());
        assertEquals(List.of(1, 2, 3), select.getParameters());
        // An empty IN matches nothing and is written as 1 = 0. A single comparison at the root
        // gets no parentheses.
        assertEquals("SELECT * FROM " + TABLE + " WHERE 1 = 0", select("postgresql", compare("Id", RelationalOperator.IN, List.of())).getSql());
        // An empty NOT_IN matches everything and is written as 1 = 1, which still sits inside the
        // OR.
        assertEquals("SELECT * FROM " + TABLE + " WHERE (\"id\" = ? OR 1 = 1)", select("postgresql", new FilterList(FilterList.MatchCondition.ANY, List.of(
                compare("Id", RelationalOperator.EQ, 1),
                compare("OrgId", RelationalOperator.NOT_IN, List.of())
        ))).getSql());
        // IN with a value that is not a list is rejected.
        assertThrows(IllegalArgumentException.class, () -> select("postgresql", compare("Id", RelationalOperator.IN, 1)));
    }

    @Test
    void fallsBackToLikeOutsidePostgres() {
        // Outside PostgreSQL, ILIKE becomes LIKE and the table becomes app_user_accounts in
        // backticks.
        assertEquals("SELECT * FROM `app_user_accounts` WHERE `user_name` LIKE ?", select("mysql", compare("UserName", RelationalOperator.ILIKE, "a")).getSql());
    }

    @Test
    void acceptsColumnNamesAndRejectsUnknownFieldsAndFilters() {
        // A snake case column name is accepted in place of its field name.
        assertEquals("SELECT * FROM " + TABLE + " WHERE \"user_name\" = ?", select("postgresql", compare("user_name", RelationalOperator.EQ, "a")).getSql());
        // A name that matches no field or column throws CalbelixException.
        assertThrows(CalbelixException.class, () -> select("postgresql", compare("Nickname", RelationalOperator.EQ, "a")));
        // An anonymous Filter type has no translation and throws UnknownFilterException.
        assertThrows(UnknownFilterException.class, () -> select("postgresql", new Filter() {
        }));
    }
}
