package nl.calbelix.core.utils;

import java.util.Locale;

public enum CaseConverter {
    PASCAL_CASE;

    /**
     * An underscore goes before each capital that follows a lower case letter or a digit, and the
     * result is lower case: UserAccounts gives user_accounts, createdAt gives created_at.
     */
    public String toSnakeCase(final String value) {
        return value.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }
}
