package nl.calbelix.model.management.query;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.calbelix.model.core.enums.SortDirection;

public class Sort {

    private final Map<String, SortDirection> fields;

    /**
     * The fields keep the iteration order of the given map.
     */
    public Sort(final Map<String, SortDirection> fields) {
        this.fields = new LinkedHashMap<>(fields);
    }

    public Map<String, SortDirection> getFields() {
        return fields;
    }
}
