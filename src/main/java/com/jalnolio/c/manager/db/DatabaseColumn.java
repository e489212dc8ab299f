/*
 * Builds a table's CREATE TABLE statement from the name and column map that subclasses supply.
 */
package com.jalnolio.c.manager.db;

import java.util.Map;

/**
 * A table's name and columns; builds the CREATE TABLE statement from them.
 */
public abstract class DatabaseColumn {

	public abstract String getTableName();

	protected abstract Map<String, String> getTableMap();

	/**
	 * Columns follow the map's order. For example, table "t" with {id: "INTEGER PRIMARY KEY",
	 * name: "TEXT"} gives "CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT);".
	 */
	public String getTableCreator() {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(getTableName()).append(" (");
		boolean first = true;
		for (Map.Entry<String, String> column : getTableMap().entrySet()) {
			if (!first) {
				sql.append(", ");
			}
			sql.append(column.getKey()).append(' ').append(column.getValue());
			first = false;
		}
		return sql.append(");").toString();
	}
}
