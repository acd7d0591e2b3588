// Stand-in for xUtils 2.x DbUtils (not served by any registry): stores entity objects in Android's
// SQLite, one table per class (named after the class), one column per non-static, non-transient
// String/number/boolean field, keyed by the @Id field (or a field named "id"). Values are always bound
// as parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps entity classes to SQLite tables through reflection. Reads rebuild every row through the
 * entity's no-argument constructor and leave null or absent columns at the field's default value.
 * knownTables caches which tables exist, so later calls skip the sqlite_master lookup.
 */
public class DbUtils {

    /** One shared instance per database name (of the running application), as in xUtils. */
    private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private final Context context;
    private final Set<String> knownTables = new HashSet<String>();

    private DbUtils(DaoConfig config) {
        context = config.context;
        database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        int oldVersion = database.getVersion();
        if (oldVersion != config.dbVersion) {
            // Like xUtils without an upgrade listener: a new version starts from empty tables.
            if (oldVersion != 0) {
                List<String> tables = new ArrayList<String>();
                Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                        + " AND name NOT IN ('android_metadata','sqlite_sequence')", null);
                try {
                    while (c.moveToNext()) tables.add(c.getString(0));
                } finally {
                    c.close();
                }
                for (String t : tables) database.execSQL("DROP TABLE IF EXISTS " + quote(t));
            }
            database.setVersion(config.dbVersion);
        }
    }

    public static synchronized DbUtils create(DaoConfig config) {
        DbUtils dao = daoMap.get(config.dbName);
        if (dao == null || dao.context != config.context) {
            dao = new DbUtils(config);
            daoMap.put(config.dbName, dao);
        }
        return dao;
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        String table = tableName(entityType);
        if (knownTables.contains(table)) return;
        Field id = idField(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
        boolean first = true;
        for (Field f : columns(entityType)) {
            if (!first) sql.append(", ");
            first = false;
            sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            // Unlike xUtils, which makes an int or long id AUTOINCREMENT and leaves it out of
            // inserts, this stub creates a plain PRIMARY KEY and insert always writes the id
            // field's current value, so entities holding the same id value, such as 0, meet in one
            // row.
            if (f.equals(id)) sql.append(" PRIMARY KEY");
        }
        sql.append(')');
        try {
            database.execSQL(sql.toString());
        } catch (Exception e) {
            throw new DbException(e);
        }
        knownTables.add(table);
    }

    /** Plain INSERT: fails with DbException when a row with the same id exists. */
    public synchronized void save(Object entity) throws DbException {
        insert(entity, "INSERT");
    }

    /** INSERT OR REPLACE of the whole row. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        insert(entity, "INSERT OR REPLACE");
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        database.beginTransaction();
        try {
            for (Object entity : entities) insert(entity, "INSERT OR REPLACE");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** The row with this id, or null. */
    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Field id = idField(entityType);
        if (id == null) throw new DbException("no id field in " + entityType.getName());
        List<T> rows = query(entityType, quote(id.getName()) + " = ?",
                new String[]{String.valueOf(idValue)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** All rows of the table (an empty list when there are none). */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        WhereBuilder where = selector.getWhere();
        return query((Class<T>) selector.getEntityType(),
                where == null ? null : where.toSql(),
                where == null ? null : where.getArgs().toArray(new String[0]),
                selector.getOrderBy());
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        if (!tableExists(entityType)) return;
        try {
            database.execSQL("DELETE FROM " + quote(tableName(entityType))
                    + (where == null ? "" : " WHERE " + where.toSql()), where == null
                    ? new Object[0] : where.getArgs().toArray());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    private void insert(Object entity, String verb) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        List<Field> fields = columns(type);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[fields.size()];
        try {
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                if (i > 0) {
                    names.append(", ");
                    marks.append(", ");
                }
                names.append(quote(f.getName()));
                marks.append('?');
                Object v = f.get(entity);
                args[i] = v instanceof Boolean ? ((Boolean) v ? 1L : 0L) : v;
            }
            database.execSQL(verb + " INTO " + quote(tableName(type)) + " (" + names + ") VALUES (" + marks + ")", args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> entityType, String where, String[] args, String orderBy) throws DbException {
        List<T> result = new ArrayList<T>();
        // When the table does not exist yet, findAll gets an empty list here, whereas xUtils
        // findAll returns null in that case.
        if (!tableExists(entityType)) return result;
        String sql = "SELECT * FROM " + quote(tableName(entityType))
                + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + quote(orderBy) + " ASC");
        Cursor c = null;
        try {
            c = database.rawQuery(sql, args);
            List<Field> fields = columns(entityType);
            Constructor<T> ctor = entityType.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T entity = ctor.newInstance();
                for (Field f : fields) {
                    int col = c.getColumnIndex(f.getName());
                    if (col < 0 || c.isNull(col)) continue;
                    f.set(entity, readValue(c, col, f.getType()));
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    private boolean tableExists(Class<?> entityType) {
        String table = tableName(entityType);
        if (knownTables.contains(table)) return true;
        Cursor c = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            if (c.moveToFirst()) {
                knownTables.add(table);
                return true;
            }
            return false;
        } finally {
            c.close();
        }
    }

    private static Object readValue(Cursor c, int col, Class<?> t) {
        if (t == String.class) return c.getString(col);
        if (t == int.class || t == Integer.class) return c.getInt(col);
        if (t == long.class || t == Long.class) return c.getLong(col);
        if (t == short.class || t == Short.class) return c.getShort(col);
        if (t == boolean.class || t == Boolean.class) return c.getInt(col) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(col);
        return c.getDouble(col);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return "INTEGER";
    }

    /**
     * Unlike xUtils, which also stores char, byte, byte[] and date fields, this stub skips such
     * fields, so they are never saved and read back as their defaults.
     */
    private static boolean isColumnType(Class<?> t) {
        return t == String.class || t.isPrimitive() && t != char.class && t != byte.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Boolean.class
                || t == Float.class || t == Double.class;
    }

    /** Stored fields: non-static, non-transient fields of a simple type, superclasses included. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isColumnType(f.getType())) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        Field named = null;
        for (Field f : columns(type)) {
            if (f.isAnnotationPresent(Id.class)) return f;
            if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) named = f;
        }
        return named;
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }
}
