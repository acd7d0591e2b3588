// Stand-in for xUtils 2.x (not served by any registry): a WHERE clause of "column op ?" terms joined
// by AND; the values go to SQLite as bound parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (!op.matches("=|!=|<>|<|>|<=|>=|(?i:like)")) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (sql.length() > 0) sql.append(" AND ");
        sql.append('"').append(columnName.replace("\"", "\"\"")).append('"');
        if (value == null) {
            sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
        }
        return this;
    }

    /** The clause, with a ? for each value in getArgs(). */
    public String toSql() {
        return sql.toString();
    }

    public List<String> getArgs() {
        return args;
    }
}
