package nl.calbelix.model.management.query.filters;

/**
 * Matches everything.
 */
public class NoFilter implements Filter {
}
