/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a WHERE clause whose
 * values are bound as parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().append(null, column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return append("AND", column, op, value);
	}

	public WhereBuilder and(WhereBuilder where) {
		sql.append(" AND (").append(where.sql).append(')');
		args.addAll(where.args);
		return this;
	}

	private WhereBuilder append(String conjunction, String column, String op, Object value) {
		if (conjunction != null)
			sql.append(' ').append(conjunction).append(' ');
		// Each value becomes a "?" placeholder kept in args, unlike xUtils 2, which writes values
		// into the SQL text as quoted literals.
		sql.append('"').append(column).append("\" ").append(op).append(" ?");
		args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		return this;
	}

	public String toSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
