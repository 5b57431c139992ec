/*
 * Keeps one static SQLite database for the app, opened through a helper that defines no schema.
 * init opens it once and keeps the writable handle in a static field; execute and query run raw
 * SQL on that handle and fail if neither init nor openDatabase has set it. copyAssetToDb
 * overwrites the database file with a bundled asset. escapeArgs builds quoted value lists for
 * callers that put values into SQL text.
 */
package app.translate;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.AppState;
import app.speech.JsonArray;
import app.speech.JsonObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TranslationDb {
    // Database Constants
    public static final String dbName = AppState.DbConfig.dbName;
    public static final String dbPath = AppState.DbConfig.dbPath;

    // State Variables
    public static Boolean initialized;

    // Static Fields
    public static DbOpenHelper helper = null;
    public static SQLiteDatabase database = null;

    /**
     * Version 1 with empty onCreate and onUpgrade: the helper creates no tables and runs no
     * migrations, so the tables must already be in the file.
     */
    public static class DbOpenHelper extends SQLiteOpenHelper {

        public DbOpenHelper(Context context, String dbName) {
            super(context, dbName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Overwrites the database file (DbConfig.dbPath, read at the call) with the asset's bytes. An
     * IOException is only printed, so callers get no failure signal.
     */
    public static void copyAssetToDb(String assetName) {
        String outFileName = AppState.DbConfig.dbPath;
        try (InputStream in = AppState.context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(outFileName)) {

            byte[] buffer = new byte[1024];
            int length;

            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void init() {

        // The guard checks helper, not initialized; openDatabase leaves helper null, so a later
        // init opens again.
        if (helper != null) return;

        helper = new DbOpenHelper(AppState.context, dbName);
        database = helper.getWritableDatabase();
        initialized = true;
    }

    public static void openDatabase() {

        helper = new DbOpenHelper(AppState.context, dbName);
        helper.getReadableDatabase();
        helper.close();

        database = helper.getWritableDatabase();
        helper.close();
        // Leaves helper null so the next init builds a fresh helper.
        helper = null;
    }

    public static void execute(String sql) {
        database.execSQL(sql);
    }

    public static JsonArray query(String sql) {
        // No bind arguments are passed, so any values must already be escaped in the SQL, for
        // example with escapeArgs.
        Cursor cursor = database.rawQuery(sql, null);
        JsonArray jsonArray = new JsonArray();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JsonObject jsonObject = new JsonObject();
                for (int i = 0; i <= cursor.getColumnCount() - 1; i++) {

                    String colName = cursor.getColumnName(i);
                    // Every column is read as a string, giving one JsonObject per row keyed by
                    // column name; no rows give an empty array.
                    String colValue = cursor.getString(i);

                    jsonObject.put(colName, colValue);
                }
                jsonArray.add(jsonObject);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return jsonArray;
    }

    /**
     * Quotes each argument's toString with sqlEscapeString and joins them with commas: ("a", 5,
     * "it's") gives 'a','5','it''s'. No arguments give "", and a null argument throws
     * NullPointerException.
     */
    public static String escapeArgs(Object... args) {
        StringBuilder result = new StringBuilder();
        int argCount = args.length;
        int currentCount = 0;

        for (Object arg : args) {
            String argStr = arg.toString();
            result.append(DatabaseUtils.sqlEscapeString(argStr));
            currentCount++;
            if (currentCount < argCount) {
                result.append(",");
            }
        }
        return result.toString();
    }
}
