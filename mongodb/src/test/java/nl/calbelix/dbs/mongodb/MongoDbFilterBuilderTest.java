/*
 * Checks the JSON that MongoDbFilterBuilder produces from filter trees for a small model with two
 * fields. ALL and ANY lists become $and and $or. Each relational operator maps to a MongoDB
 * comparison, with equality as the fallback. Null, NoFilter and unknown children are dropped. The
 * json helper wraps a filter in a QueryParameters with a null sort and renders the BSON document
 * that comes back.
 */
package nl.calbelix.dbs.mongodb;

import java.util.Arrays;
import java.util.List;

import nl.calbelix.model.core.references.Model;
import nl.calbelix.model.management.descriptor.ModelDescriptor;
import nl.calbelix.model.management.descriptor.ModelDescriptors;
import nl.calbelix.model.management.enums.RelationalOperator;
import nl.calbelix.model.management.query.QueryParameters;
import nl.calbelix.model.management.query.filters.FieldComparisonFilter;
import nl.calbelix.model.management.query.filters.Filter;
import nl.calbelix.model.management.query.filters.FilterList;
import nl.calbelix.model.management.query.filters.NoFilter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MongoDbFilterBuilderTest {

    static class Item implements Model {
    }

    /**
     * Registering Item lets the builder find its descriptor by class. The schema is null and the
     * last key list is empty.
     */
    private static final ModelDescriptors DESCRIPTORS = new ModelDescriptors(
        new ModelDescriptor<>(Item.class, null, "Item", "Items", List.of("Name", "Size"), List.of("Name"), List.of())
    );

    private static String json(final Filter filter) {
        return MongoDbFilterBuilder.from(new QueryParameters<>(Item.class, filter, null), DESCRIPTORS).toBsonDocument().toJson();
    }

    /**
     * The value is always 3, so the JSON for each operator differs only in its operator key.
     */
    private static FieldComparisonFilter size(final RelationalOperator operator) {
        return new FieldComparisonFilter("Size", operator, 3);
    }

    @Test
    void buildsNestedAllAndAnyListsAsAndAndOr() {
        final Filter filter = new FilterList(FilterList.MatchCondition.ALL, List.of(
            new FieldComparisonFilter("Name", RelationalOperator.EQ, "a"),
            new FilterList(FilterList.MatchCondition.ANY, List.of(size(RelationalOperator.LT), size(RelationalOperator.GT)))
        ));

        assertEquals("{\"$and\": [{\"Name\": \"a\"}, {\"$or\": [{\"Size\": {\"$lt\": 3}}, {\"Size\": {\"$gt\": 3}}]}]}", json(filter));
    }

    @Test
    void mapsEachOperatorAndFallsBackToEquality() {
        assertEquals("{\"Size\": {\"$ne\": 3}}", json(size(RelationalOperator.NEQ)));
        assertEquals("{\"Size\": {\"$lt\": 3}}", json(size(RelationalOperator.LT)));
        assertEquals("{\"Size\": {\"$lte\": 3}}", json(size(RelationalOperator.LTE)));
        assertEquals("{\"Size\": {\"$gte\": 3}}", json(size(RelationalOperator.GTE)));
        assertEquals("{\"Size\": {\"$gt\": 3}}", json(size(RelationalOperator.GT)));
        // LIKE has no MongoDB mapping here and falls back to plain equality, {"Size": 3}.
        assertEquals("{\"Size\": 3}", json(size(RelationalOperator.LIKE)));
        // For IN and NOT_IN the list value is passed through as the JSON array.
        assertEquals("{\"Size\": {\"$in\": [1, 2]}}", json(new FieldComparisonFilter("Size", RelationalOperator.IN, List.of(1, 2))));
        assertEquals("{\"Size\": {\"$nin\": [3]}}", json(new FieldComparisonFilter("Size", RelationalOperator.NOT_IN, List.of(3))));
    }

    @Test
    void dropsFiltersThatGiveNothingAndMatchesAllWhenNoneRemain() {
        // An anonymous Filter stands for a type that the builder does not know.
        final Filter unknown = new Filter() {
        };
        // Arrays.asList is used because List.of rejects null elements.
        final List<Filter> unusable = Arrays.asList(new NoFilter(), null, unknown);
        final List<Filter> withOneComparison = Arrays.asList(new NoFilter(), null, unknown, size(RelationalOperator.EQ));

        // Only the comparison survives, and the ANY list still wraps it in $or with one entry.
        assertEquals("{\"$or\": [{\"Size\": 3}]}", json(new FilterList(FilterList.MatchCondition.ANY, withOneComparison)));
        // When no child remains, the list gives an empty document, the same result as NoFilter,
        // which matches every document.
        assertEquals("{}", json(new FilterList(FilterList.MatchCondition.ALL, unusable)));
        assertEquals("{}", json(new NoFilter()));
    }
}
