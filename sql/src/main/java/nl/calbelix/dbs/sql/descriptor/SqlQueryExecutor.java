package nl.calbelix.dbs.sql.descriptor;

import com.fasterxml.jackson.databind.ObjectMapper;

import nl.calbelix.model.core.references.Model;

/**
 * Runs a descriptor's queries and maps rows with the mapper. Nothing here calls it yet, so it only
 * keeps what it is given.
 */
public class SqlQueryExecutor<M extends Model> {
    private final SqlModelDescriptor<M> descriptor;
    private final ObjectMapper mapper;

    public SqlQueryExecutor(
            SqlModelDescriptor<M> descriptor,
            ObjectMapper mapper
    ) {
        this.descriptor = descriptor;
        this.mapper = mapper;
    }
}
