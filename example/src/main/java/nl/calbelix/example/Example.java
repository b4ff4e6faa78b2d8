/*
 * Walks one model through both backends. A ModelDescriptor gives the schema, the singular and
 * plural names, the fields and two key lists. A Guice injector supplies the settings and
 * SqlService to the SQL descriptor, which in turn provides the CRUD templates. A single
 * QueryParameters, made of one filter tree and one sort, then feeds the SQL select, the SQL count
 * and the MongoDB filter builder. The MongoDB builder finds the model through ModelDescriptors.
 */
package nl.calbelix.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Guice;

import java.util.List;
import java.util.Map;

import nl.calbelix.dbs.mongodb.MongoDbFilterBuilder;
import nl.calbelix.dbs.sql.SqlService;
import nl.calbelix.dbs.sql.descriptor.SqlModelDescriptor;
import nl.calbelix.drivers.sql.SqlSettings;
import nl.calbelix.model.core.enums.SortDirection;
import nl.calbelix.model.core.references.Model;
import nl.calbelix.model.management.descriptor.ModelDescriptor;
import nl.calbelix.model.management.descriptor.ModelDescriptors;
import nl.calbelix.model.management.enums.RelationalOperator;
import nl.calbelix.model.management.query.QueryParameters;
import nl.calbelix.model.management.query.Sort;
import nl.calbelix.model.management.query.filters.FieldComparisonFilter;
import nl.calbelix.model.management.query.filters.FilterList;

/**
 * Describes one model, then prints the SQL statements and the MongoDB filter that the library
 * builds for it.
 */
public class Example {

    public static class UserAccount implements Model {
    }

    public static void main(String[] args) {
        // After the fields come two key lists. The SQL tests show the first as the WHERE columns
        // of read, update and delete, and the second as the columns left out of INSERT.
        var modelDescriptor = new ModelDescriptor<>(
                UserAccount.class,
                "app",
                "UserAccount",
                "UserAccounts",
                List.of("Id", "UserName", "Email", "CreatedAt"),
                List.of("Id"),
                List.of("Id")
        );
        var modelDescriptors = new ModelDescriptors(modelDescriptor);

        // Binding SqlSettings to an instance lets the injector build SqlService with these
        // postgresql settings, which then quote with double quotes.
        var injector = Guice.createInjector((binder) -> binder.bind(SqlSettings.class).toInstance(new SqlSettings("postgresql")));
        var sqlDescriptor = new SqlModelDescriptor<>(
                modelDescriptor,
                injector.getInstance(SqlSettings.class),
                injector.getInstance(SqlService.class),
                new ObjectMapper()
        );

        var crud = sqlDescriptor.getCrudQueryBuilder();
        System.out.println("create: " + crud.getCreateTemplate());
        System.out.println("read:   " + crud.getReadTemplate());
        System.out.println("update: " + crud.getUpdateTemplate());
        System.out.println("upsert: " + crud.getUpsertTemplate());
        System.out.println("delete: " + crud.getDeleteTemplate());

        // ALL of a case-insensitive name match and ANY of the two other comparisons. For
        // PostgreSQL this gives a WHERE shaped like (a ILIKE ? AND (b = ? OR c >= ?)).
        var filter = new FilterList(FilterList.MatchCondition.ALL, List.of(
                new FieldComparisonFilter("UserName", RelationalOperator.ILIKE, "%ann%"),
                new FilterList(FilterList.MatchCondition.ANY, List.of(
                        new FieldComparisonFilter("Email", RelationalOperator.EQ, "ann@example.org"),
                        new FieldComparisonFilter("CreatedAt", RelationalOperator.GTE, "2026-01-01")
                ))
        ));
        // Map.of has no defined order, which matters only with more than one sort field, because
        // Sort keeps the order of whatever map it gets.
        var query = new QueryParameters<>(UserAccount.class, filter, new Sort(Map.of("CreatedAt", SortDirection.DESCENDING)));

        var select = sqlDescriptor.getSimpleQueryBuilder().generateSql(query);
        System.out.println("select: " + select.getSql() + " " + select.getParameters());
        // Passing true gives a count over the same WHERE and parameters, without ORDER BY, as the
        // SQL tests show.
        var count = sqlDescriptor.getSimpleQueryBuilder().generateSql(query, true);
        System.out.println("count:  " + count.getSql() + " " + count.getParameters());
        // The MongoDB builder takes ModelDescriptors instead of the SQL descriptor and uses the
        // same filter tree.
        System.out.println("mongodb: " + MongoDbFilterBuilder.from(query, modelDescriptors).toBsonDocument().toJson());
    }
}
