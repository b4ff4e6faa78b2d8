/*
 * Builds a parameterized SELECT over one table from QueryParameters. The filter tree becomes a
 * WHERE clause with ? placeholders, and their values are appended in traversal order to a
 * parameter list. The sort becomes ORDER BY, while count mode selects count(*) and drops ordering.
 * Field names resolve to columns through the supplied map, and SqlService quotes them. The
 * parameter list is instance state replaced on each generateSql call, so one builder cannot serve
 * overlapping calls.
 */
package nl.calbelix.dbs.sql.descriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nl.calbelix.core.exceptions.CalbelixException;
import nl.calbelix.dbs.sql.SqlService;
import nl.calbelix.drivers.sql.SqlSettings;
import nl.calbelix.model.core.enums.SortDirection;
import nl.calbelix.model.core.references.Model;
import nl.calbelix.model.management.enums.RelationalOperator;
import nl.calbelix.model.management.exceptions.UnknownFilterException;
import nl.calbelix.model.management.query.QueryParameters;
import nl.calbelix.model.management.query.Sort;
import nl.calbelix.model.management.query.filters.FieldComparisonFilter;
import nl.calbelix.model.management.query.filters.Filter;
import nl.calbelix.model.management.query.filters.FilterList;
import nl.calbelix.model.management.query.filters.NoFilter;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlSimpleQueryBuilder<M extends Model> {
    private static final Logger logger = LogManager.getLogger(SqlSimpleQueryBuilder.class);
    private final Map<String, String> fieldAndColumnNames;
    private final SqlSettings settings;
    private final SqlService service;
    private final String schema;
    private final String tableName;
    /**
     * Helpers append to this list while writing text, so its order matches the order of the
     * placeholders in the SQL.
     */
    private List<Object> parameters;

    public SqlSimpleQueryBuilder(
            String schema,
            String tableName,
            Map<String, String> fieldAndColumnNames,
            SqlSettings settings,
            SqlService service
    ) {
        this.schema = schema;
        this.tableName = tableName;
        this.fieldAndColumnNames = fieldAndColumnNames;
        this.settings = settings;
        this.service = service;
    }

    public SqlAndParameters generateSql(QueryParameters<M> queryParameters) {
        return generateSql(queryParameters, false);
    }

    public SqlAndParameters generateSql(QueryParameters<M> queryParameters, boolean countOnly) {
        // A fresh list keeps values from an earlier query out of this one.
        this.parameters = new ArrayList<>();

        var wildcardOrCount = countOnly ? "count(*)" : "*";
        var sql = "SELECT %s FROM %s".formatted(
                wildcardOrCount,
                service.getQuotedTableName(schema, tableName)
        );

        // A FilterList whose children all render blank also yields no WHERE, through the blank
        // check below.
        if (!(queryParameters.getFilter() instanceof NoFilter)) {
            String where = filterToString(queryParameters.getFilter());
            if (StringUtils.isNotBlank(where)) {
                sql += " WHERE " + where;
            }
        }

        // Counts skip ORDER BY, since ordering cannot change a count.
        if (!countOnly) {
            var sort = getSortString(queryParameters.getSort());
            if (StringUtils.isNotBlank(sort)) {
                sql += " ORDER BY " + sort;
            }
        }

        return new SqlAndParameters(sql.trim(), parameters);
    }

    protected String filterToString(Filter filter) {
        // Recurses through nested lists, and each non-blank list is wrapped in parentheses to keep
        // AND/OR grouping. ALL of (a = 1, ANY of (b = 2, c = 3)) renders as (`a` = ? AND (`b` = ?
        // OR `c` = ?)) with parameters 1, 2, 3.
        if (filter instanceof FieldComparisonFilter comparisonFilter) {
            return fieldComparisonFilterToString(comparisonFilter);
        }
        if (filter instanceof FilterList filterList) {
            var filterString = filterListToString(filterList);
            return StringUtils.isBlank(filterString) ? "" : "(" + filterString + ")";
        }
        if (filter instanceof NoFilter) {
            return "";
        }
        throw new UnknownFilterException(filter.getClass());
    }

    private String fieldComparisonFilterToString(FieldComparisonFilter filter) {
        var column = service.quote(getColumn(filter.getFieldName()));
        RelationalOperator operator = filter.getOperator();
        Object value = filter.getValue();

        // A null value adds no parameter. NEQ, LT and GT become IS NOT NULL, and every other
        // operator, including IN, LIKE, LTE and GTE, becomes IS NULL.
        if (value == null) {
            return List.of(RelationalOperator.NEQ, RelationalOperator.LT, RelationalOperator.GT).contains(operator) ? column + " IS NOT NULL" : column + " IS NULL";
        }

        if (List.of(RelationalOperator.IN, RelationalOperator.NOT_IN).contains(operator)) {
            return convertInOperatorToString(column, filter);
        }

        // Added once here because each remaining branch emits exactly one placeholder. The default
        // covers equality and any operator not listed.
        parameters.add(value);

        return switch (operator) {
            case NEQ -> column + " <> ?";
            case LT -> column + " < ?";
            case LTE -> column + " <= ?";
            case GTE -> column + " >= ?";
            case GT -> column + " > ?";
            case LIKE -> column + " LIKE ?";
            // Off PostgreSQL this degrades to plain LIKE, so matching case-insensitively then
            // depends on the database collation.
            case ILIKE -> "%s %s ?".formatted(column, getLenientIlikeString());
            default -> column + " = ?";
        };
    }

    private String convertInOperatorToString(String column, FieldComparisonFilter filter) {
        Object value = filter.getValue();
        // Each element becomes its own placeholder and parameter, in iteration order. An empty
        // collection matches no row for IN and every row for NOT IN. A value that is not a
        // collection is rejected.
        if (value instanceof Collection<?> collection) {
            if (collection.isEmpty()) return filter.getOperator() == RelationalOperator.IN ? "1 = 0" : "1 = 1";
            parameters.addAll(collection);
            // For example, IN with [1, 2, 3] gives `col` IN (?, ?, ?) and appends 1, 2, 3.
            var placeholders = collection.stream()
                    .map(item -> "?")
                    .collect(Collectors.joining(", "));
            var operator = filter.getOperator() == RelationalOperator.IN ? "IN" : "NOT IN";
            return String.format("%s %s (%s)", column, operator, placeholders);
        }
        else {
            throw new IllegalArgumentException("Value for IN or NOT_IN operator must be a Collection.");
        }
    }

    private String filterListToString(FilterList filter) {
        if (filter.getFilters().isEmpty()) {
            return "";
        }
        // ALL joins with AND, and any other match condition joins with OR. Blank children are
        // dropped, so a list of empty lists joins to an empty string.
        var operator = filter.getMatchCondition() == FilterList.MatchCondition.ALL ? " AND " : " OR ";
        return filter.getFilters().stream()
                .map(this::filterToString)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(operator));
    }

    // Accepts either a field name or an already mapped column name.
    private String getColumn(String field) {
        // Map keys are checked before values. With {"createdAt" -> "created_at"}, both "createdAt"
        // and "created_at" give created_at, and any other name throws.
        String column = fieldAndColumnNames.get(field);
        if (column != null) return column;
        if (fieldAndColumnNames.containsValue(field)) return field;
        throw new CalbelixException("Unknown column " + field);
    }

    private String getSortString(Sort sort) {
        var sortFields = new ArrayList<String>();
        // Columns follow the iteration order of the sort map. Any direction other than DESCENDING
        // adds no suffix, leaving the SQL default ascending order. An empty sort yields an empty
        // string and no ORDER BY.
        sort.getFields().forEach((field, direction) -> {
            var column = service.quote(getColumn(field));
            var directionString = direction == SortDirection.DESCENDING ? " DESC" : "";
            sortFields.add(column + directionString);
        });
        return String.join(", ", sortFields);
    }

    private String getLenientIlikeString() {
        var dialect = settings.getDialect();
        // This repeats the PostgreSQL check from SqlService against the same setting, and it logs
        // a warning on every ILIKE filter built for another dialect.
        if (!StringUtils.equalsIgnoreCase(dialect, "postgresql")) {
            logger.warn("ILIKE does not work on SQL dialect {}, as it is solely a PostgreSQL feature. Using LIKE instead.", dialect);
            return "LIKE";
        }
        return "ILIKE";

    }
}
