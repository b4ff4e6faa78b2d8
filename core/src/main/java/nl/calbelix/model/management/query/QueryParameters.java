/*
 * Holds one query as the model class being queried, the root of a filter tree and a sort, each
 * read back through a getter. The constructor fills in a missing filter or sort, so the builders
 * that read these values never need their own null checks.
 */
package nl.calbelix.model.management.query;

import java.util.Map;

import nl.calbelix.model.core.references.Model;
import nl.calbelix.model.management.query.filters.Filter;
import nl.calbelix.model.management.query.filters.NoFilter;

public class QueryParameters<M extends Model> {

    private final Class<M> modelClass;
    private final Filter filter;
    private final Sort sort;

    /**
     * A null filter becomes a NoFilter and a null sort an empty Sort.
     */
    public QueryParameters(final Class<M> modelClass, final Filter filter, final Sort sort) {
        this.modelClass = modelClass;
        this.filter = filter == null ? new NoFilter() : filter;
        // Map.of() is empty, so the resulting Sort has no fields and adds no ordering.
        this.sort = sort == null ? new Sort(Map.of()) : sort;
    }

    public Class<M> getModelClass() {
        return modelClass;
    }

    public Filter getFilter() {
        return filter;
    }

    public Sort getSort() {
        return sort;
    }
}
