/*
 * Keeps a process-wide registry of open SQLite databases, keyed by a hash of each database's
 * resolved file path. openDatabase parses JSON options, creates the parent folders and opens or
 * creates the file. The close, transaction, statement and query calls recompute the same path from
 * name and folder, and act only if a handle is registered under it; otherwise they return false or
 * null. Callers must therefore pass the same name and folder they opened with.
 */
package com.pelronor.hybird.md.engine.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.log.DebugLog;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {

    private static DatabaseManager instance;
    /**
     * Handle from the most recent successful open. The other methods do not read it; they look
     * handles up in databases instead.
     */
    private SQLiteDatabase database;
    /**
     * Maps the key produced by hashKey for a resolved path to that path's open handle.
     */
    private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private DatabaseManager() {
    }

    /**
     * DCL
     *
     * @return instance
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * The key is the decimal text of the path's String hashCode; for example, it may start with a
     * minus sign when the hash is negative.
     */
    private String hashKey(String dbName) {
        return String.valueOf(dbName.hashCode());
    }

    /**
     * An empty folder falls back to the app directory. Otherwise the folder goes through
     * getRealFilePath and gains a trailing separator if dbPath lacks one. For example, an empty
     * folder with name "notes.db" gives the app directory path, a separator, then "notes.db".
     */
    private String resolvePath(String dbName, String dbPath, Context context) {
        String appPath;
        if (TextUtils.isEmpty(dbPath)) {
            appPath = StorageUtil.getAppDir(context).getPath() + File.separator;
        } else {
            appPath = MDModlueUtil.getRealFilePath(dbPath, context);
            if (!dbPath.endsWith(File.separator)) {
                appPath += File.separator;
            }
        }
        return appPath + dbName;
    }

    public boolean openDatabase(Context context, String opts) throws JSONException {
        boolean res = false;
        // 解析数据
        JSONObject jsonObject = new JSONObject(opts);
        // optString returns an empty string for an absent name. The check below rejects it by
        // logging a message and returning false.
        String dbName = jsonObject.optString("name");
        if (MDTextUtil.isEmpty(dbName)) {
            DebugLog.logMessage("数据库名称不能为空");
        } else {
            String path = resolvePath(dbName, jsonObject.optString("path"), context);
            // Parent folders are created first because openOrCreateDatabase creates only the file,
            // not missing directories.
            new File(path).getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(path, null);
            if (database != null) {
                // Opening the same path again replaces the map entry with the new handle.
                databases.put(hashKey(path), database);
                res = true;
            }
        }
        return res;
    }

    public boolean closeDatabase(String dbName, String dbPath, Context context) {
        boolean res = false;
        // The path is resolved exactly as at open, so name and folder must match those that were
        // passed in the open options.
        String key = resolvePath(dbName, dbPath, context);
        String dbKey = hashKey(key);
        if (databases.containsKey(dbKey)) {
            SQLiteDatabase db = databases.get(dbKey);
            db.close();
            databases.remove(dbKey);
            res = true;
        }
        return res;
    }

    public boolean transaction(String dbName, String dbPath, String mode, Context context) {
        String key = resolvePath(dbName, dbPath, context);
        String dbKey = hashKey(key);
        boolean res = false;
        if (databases.containsKey(dbKey)) {
            SQLiteDatabase db = databases.get(dbKey);
            // commit marks the transaction successful before ending it. rollback ends it without
            // marking, so the changes made since begin are discarded. Any other mode returns
            // false.
            if ("begin".equals(mode)) {
                db.beginTransaction();
                res = true;
            } else if ("commit".equals(mode)) {
                db.setTransactionSuccessful();
                db.endTransaction();
                res = true;
            } else if ("rollback".equals(mode)) {
                db.endTransaction();
                res = true;
            }
        }
        return res;
    }

    public boolean executeSql(String dbName, String dbPath, String statement, Context context) {
        String key = resolvePath(dbName, dbPath, context);
        String dbKey = hashKey(key);
        boolean res = false;
        if (databases.containsKey(dbKey)) {
            SQLiteDatabase db = databases.get(dbKey);
            // execSQL returns nothing, so true only means a handle was found; SQL errors come out
            // as exceptions.
            db.execSQL(statement);
            res = true;
        }
        return res;
    }

    public List<Map<String, Object>> querySql(String dbName, String dbPath, String queryStatement, Context context) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String key = resolvePath(dbName, dbPath, context);
        String dbKey = hashKey(key);
        if (databases.containsKey(dbKey)) {
            SQLiteDatabase db = databases.get(dbKey);
            Cursor cursor = db.rawQuery(queryStatement, null);

            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Each row becomes a map from column name to value, holding strings, longs and
                    // doubles. NULL and BLOB columns fall to the default branch and are left out,
                    // so a row of only NULLs still adds an empty map.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_STRING:
                            map.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            map.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            map.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        default:
                            break;
                    }
                }
                list.add(map);
            }
            cursor.close();
        } else {
            // null means no handle is open for this path. A query that matches no rows returns an
            // empty list instead.
            return null;
        }
        return list;
    }
}
