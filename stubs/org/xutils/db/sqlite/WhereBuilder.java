/*
 * Small working replacement for xUtils3's WhereBuilder (not served here): "column = ?" with the
 * value as a parameter.
 */
package org.xutils.db.sqlite;

public class WhereBuilder {
    private final String sql;
    private final Object value;

    private WhereBuilder(String sql, Object value) {
        this.sql = sql;
        this.value = value;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        // Only "=" and a plain identifier column are accepted; other input throws, unlike xUtils3,
        // which also builds "<", ">", LIKE and IN clauses.
        if (!columnName.matches("[A-Za-z_][A-Za-z0-9_]*") || !"=".equals(op)) {
            throw new IllegalArgumentException("bad where: " + columnName + " " + op);
        }
        return new WhereBuilder("\"" + columnName + "\" " + op + " ?", value);
    }

    /** The clause, with one "?" for the value. */
    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        return new String[] {String.valueOf(value)};
    }
}
