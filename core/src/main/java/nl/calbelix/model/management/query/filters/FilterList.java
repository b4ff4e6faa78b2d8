/*
 * Inner node of a filter tree that joins its child filters with ALL or ANY, and a child may itself
 * be another list.
 */
package nl.calbelix.model.management.query.filters;

import java.util.List;

public class FilterList implements Filter {

    private final MatchCondition matchCondition;
    private final List<Filter> filters;

    public FilterList(final MatchCondition matchCondition, final List<Filter> filters) {
        this.matchCondition = matchCondition;
        // The list is stored as given, not copied, and may contain null entries.
        this.filters = filters;
    }

    public MatchCondition getMatchCondition() {
        return matchCondition;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public enum MatchCondition {
        ALL,
        ANY
    }
}
