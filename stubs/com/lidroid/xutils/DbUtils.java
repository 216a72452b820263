/*
 * Stand-in for xUtils 2's DbUtils (com.lidroid.xutils), which no registry serves: a small ORM over
 * android.database.sqlite. A table is made on demand from an entity's fields (column = field
 * name, static fields skipped); the @Id field is an autoincrement key; the table is named by
 * @Table (xUtils' or afinal's) or else by the class. Values are always bound as parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase database;
	private final Set<String> createdTables = new HashSet<String>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		context.getDatabasePath(dbName).getParentFile().mkdirs();
		DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			// With no listener, an older database is kept as it is. xUtils instead drops all its
			// tables in that case.
			if (oldVersion != 0 && listener != null)
				listener.onUpgrade(db, oldVersion, dbVersion);
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> found = query(selector, " LIMIT 1");
		return found.isEmpty() ? null : found.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(Selector.from(entityType), "");
	}

	public void save(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			ContentValues values = values(entity);
			Field id = idField(type);
			values.remove(id.getName());
			// This save writes the new row id back into the entity. xUtils's save leaves the id
			// unset and leaves that to saveBindingId.
			long rowId = database.insertOrThrow(table(type), null, values);
			if (id.getType() == long.class || id.getType() == Long.class)
				id.set(entity, rowId);
			else
				id.set(entity, (int) rowId);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void update(Object entity) throws DbException {
		Field id = idField(entity.getClass());
		try {
			update(entity, WhereBuilder.b(id.getName(), "=", id.get(entity)));
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void update(Object entity, WhereBuilder where) throws DbException {
		try {
			ContentValues values = values(entity);
			values.remove(idField(entity.getClass()).getName());
			database.update(table(entity.getClass()), values, where.toSql(), where.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		Field id = idField(entity.getClass());
		try {
			WhereBuilder where = WhereBuilder.b(id.getName(), "=", id.get(entity));
			database.delete(table(entity.getClass()), where.toSql(), where.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		for (Object entity : entities)
			delete(entity);
	}

	public synchronized void dropTable(Class<?> entityType) throws DbException {
		try {
			String name = tableName(entityType);
			database.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
			createdTables.remove(name);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		Class<?> type = selector.getEntityType();
		List<T> result = new ArrayList<T>();
		WhereBuilder where = selector.getWhere();
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM \"" + table(type) + "\""
					+ (where == null ? "" : " WHERE " + where.toSql()) + selector.getOrderBy() + limit;
			cursor = database.rawQuery(sql, where == null ? null : where.getArgs());
			while (cursor.moveToNext()) {
				Object entity = type.getDeclaredConstructor().newInstance();
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index))
						field.set(entity, read(cursor, index, field.getType()));
				}
				result.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class)
			return cursor.getInt(index);
		if (type == long.class || type == Long.class)
			return cursor.getLong(index);
		if (type == float.class || type == Float.class)
			return cursor.getFloat(index);
		if (type == double.class || type == Double.class)
			return cursor.getDouble(index);
		if (type == boolean.class || type == Boolean.class)
			return cursor.getInt(index) != 0;
		return cursor.getString(index);
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : columns(entity.getClass())) {
			Object value = field.get(entity);
			String name = field.getName();
			if (value == null)
				values.putNull(name);
			else if (value instanceof Boolean)
				values.put(name, (Boolean) value ? 1 : 0);
			else if (value instanceof Float || value instanceof Double)
				values.put(name, ((Number) value).doubleValue());
			else if (value instanceof Number)
				values.put(name, ((Number) value).longValue());
			else
				values.put(name, value.toString());
		}
		return values;
	}

	private synchronized String table(Class<?> type) {
		String name = tableName(type);
		if (createdTables.add(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
			Field id = idField(type);
			sql.append('"').append(id.getName()).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				if (!field.equals(id))
					sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
			}
			database.execSQL(sql.append(')').toString());
		}
		return name;
	}

	private static String sqlType(Class<?> type) {
		if (type == float.class || type == Float.class || type == double.class || type == Double.class)
			return "REAL";
		if (type == String.class)
			return "TEXT";
		return "INTEGER";
	}

	private static String tableName(Class<?> type) {
		com.lidroid.xutils.db.annotation.Table table = type.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
		if (table != null)
			return table.name();
		net.tsz.afinal.annotation.sqlite.Table afinal = type.getAnnotation(net.tsz.afinal.annotation.sqlite.Table.class);
		// Without a Table annotation this uses the simple class name. xUtils names the table after
		// the full class name, with its dots replaced by underscores.
		return afinal != null ? afinal.name() : type.getSimpleName();
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> columns = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				columns.add(field);
			}
		}
		return columns;
	}

	private static Field idField(Class<?> type) {
		Field named = null;
		for (Field field : columns(type)) {
			if (field.isAnnotationPresent(com.lidroid.xutils.db.annotation.Id.class)
					|| field.isAnnotationPresent(net.tsz.afinal.annotation.sqlite.Id.class))
				return field;
			if (field.getName().equals("id"))
				named = field;
		}
		return named;
	}
}
