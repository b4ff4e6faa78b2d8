/*
 * Translates a query's filter tree into a MongoDB Bson filter. The static entry point looks up the
 * model's descriptor, builds a builder around it and hands the root filter to a recursive
 * dispatcher. The dispatcher sends filter lists and single field comparisons to their own
 * converters. Each converter returns an Optional, and an empty result means the filter adds no
 * condition. Lists drop such children, and the entry point turns a wholly empty result into an
 * empty document, which matches every record.
 */
package nl.calbelix.dbs.mongodb;

import com.google.inject.Inject;
import com.mongodb.BasicDBObject;
import com.mongodb.client.model.Filters;

import java.util.List;
import java.util.Optional;

import nl.calbelix.model.core.references.Model;
import nl.calbelix.model.management.descriptor.ModelDescriptor;
import nl.calbelix.model.management.descriptor.ModelDescriptors;
import nl.calbelix.model.management.query.QueryParameters;
import nl.calbelix.model.management.query.filters.FieldComparisonFilter;
import nl.calbelix.model.management.query.filters.Filter;
import nl.calbelix.model.management.query.filters.FilterList;
import nl.calbelix.model.management.query.filters.NoFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.conversions.Bson;

public class MongoDbFilterBuilder<E extends Model> {

    private static final Logger logger = LogManager.getLogger(MongoDbFilterBuilder.class);

    private final ModelDescriptor<E> descriptor;


    @Inject
    MongoDbFilterBuilder(final ModelDescriptor<E> descriptor) {
        this.descriptor = descriptor;
    }


    public static <E extends Model> Bson from(final QueryParameters<E> queryParameters, final ModelDescriptors modelDescriptors) {
        final ModelDescriptor<E> modelDescriptor = modelDescriptors.getDescriptorForModel(queryParameters.getModelClass());
        final MongoDbFilterBuilder<E> mongoDbFilterBuilder = new MongoDbFilterBuilder<>(modelDescriptor);

        // An empty BasicDBObject is returned instead of null, so callers always receive a filter;
        // as a Mongo query it places no condition.
        return mongoDbFilterBuilder.fromFilter(queryParameters.getFilter()).orElseGet(BasicDBObject::new);
    }

    protected Optional<Bson> fromFilter(final Filter filter) {
        if (filter instanceof final FilterList filterList) {
            return fromFilterList(filterList);
        }

        if (filter instanceof final FieldComparisonFilter comparisonFilter) {
            return fromFieldComparisonFilter(comparisonFilter);
        }

        // A missing filter and NoFilter both yield empty, so they vanish from any enclosing list.
        if (filter instanceof NoFilter || filter == null) {
            return Optional.empty();
        }

        // Unknown filter types are logged and ignored rather than thrown, so the query runs
        // without that condition.
        logger.warn("Unknown filter type: {}.", filter.getClass().getSimpleName());
        return Optional.empty();
    }

    public Optional<Bson> fromFilterList(final FilterList filterList) {
        // Children are converted recursively and empty results are dropped; for example, a list
        // holding a NoFilter and one equality comparison becomes a one-element list.
        final List<Bson> objects = filterList.getFilters().stream()
            .map(this::fromFilter)
            .flatMap(Optional::stream)
            .toList();

        // If every child was dropped, returning empty avoids building an and/or over no
        // conditions.
        if (objects.isEmpty()) {
            return Optional.empty();
        }

        // Any match condition other than ALL is joined with or.
        final Bson bson = filterList.getMatchCondition() == FilterList.MatchCondition.ALL
            ? Filters.and(objects)
            : Filters.or(objects);

        return Optional.of(bson);
    }

    /**
     * The part of the mongo query that accounts for the field-to-value comparison.
     *
     * @param filter description and value
     *
     * @return the Bson filter, wrapped in an Optional
     */
    private Optional<Bson> fromFieldComparisonFilter(final FieldComparisonFilter filter) {
        final String fieldName = filter.getFieldName();
        final Object value = filter.getValue();

        return switch (filter.getOperator()) {
            case NEQ -> Optional.of(Filters.ne(fieldName, value));
            case LT -> Optional.of(Filters.lt(fieldName, value));
            case LTE -> Optional.of(Filters.lte(fieldName, value));
            case GTE -> Optional.of(Filters.gte(fieldName, value));
            case GT -> Optional.of(Filters.gt(fieldName, value));
            // IN and NOT_IN expect the value to be an Iterable; any other non-null value makes
            // this cast throw ClassCastException.
            case IN -> Optional.of(Filters.in(fieldName, (Iterable<?>) value));
            case NOT_IN -> Optional.of(Filters.nin(fieldName, (Iterable<?>) value));
            // Any operator not listed above becomes an equality test.
            default -> Optional.of(Filters.eq(fieldName, value));
        };
    }
}
