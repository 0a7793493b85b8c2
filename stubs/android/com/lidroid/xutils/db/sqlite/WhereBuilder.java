/*
 * Replacement for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder: one
 * condition "column op ?", its value bound as a parameter.
 */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    public final String clause;
    public final String[] args;

    private WhereBuilder(String column, String op, Object value) {
        clause = "\"" + column + "\" " + op + " ?";
        // Any value becomes one string, so IN and BETWEEN lists are not expanded as xUtils 2 does.
        args = new String[]{value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value)};
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder(column, op, value);
    }
}
