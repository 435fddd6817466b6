/*
 * Thin wrapper over one SQLite database that every instance shares through static fields. The
 * first constructor call builds the DataBaseHelper from its context and opens the database, while
 * later instances reuse it and only keep their own context. Each operation fetches the writable
 * database from the helper again before it runs a delete, insert, update, raw SQL or query.
 */
package com.belleria.workout.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBase {
    private static SQLiteDatabase mDB = null;
    private static DataBaseHelper mDatabaseHelper = null;
    private Context mContext;
    public Cursor mCursor;

    /**
     * Empty body, so the shared database stays open for the other instances.
     */
    public void close() {
    }

    public DataBase(Context context) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DataBaseHelper(context);
            getSQLiteDatabase();
        }
        this.mContext = context;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        if (mDB == null) {
            mDB = mDatabaseHelper.getWritableDatabase();
        }
        return mDB;
    }

    public void dbClose() {
    }

    public int deleteDB(String table, String whereClause, String[] whereArgs) {
        mDB = mDatabaseHelper.getWritableDatabase();
        return mDB.delete(table, whereClause, whereArgs);
    }

    public long insertDB(String table, ContentValues values) {
        mDB = mDatabaseHelper.getWritableDatabase();
        return mDB.insert(table, null, values);
    }

    public int updateDB(String table, ContentValues values, String whereClause, String[] whereArgs) {
        mDB = mDatabaseHelper.getWritableDatabase();
        return mDB.update(table, values, whereClause, whereArgs);
    }

    /**
     * The returned cursor is also stored in mCursor, replacing the previous one; nothing here
     * closes either cursor, so the caller owns it.
     */
    public Cursor executeRawQuery(String sql) {
        mDB = mDatabaseHelper.getWritableDatabase();
        this.mCursor = mDB.rawQuery(sql, null);
        return this.mCursor;
    }

    public void executeSql(String sql) {
        mDB = mDatabaseHelper.getWritableDatabase();
        mDB.execSQL(sql);
    }

    public Cursor queryDB(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        mDB = mDatabaseHelper.getWritableDatabase();
        this.mCursor = mDB.query(table, columns, selection, selectionArgs, null, null, orderBy);
        return this.mCursor;
    }

    /**
     * limit is passed as SQL LIMIT text, for example "1" for a single row.
     */
    public Cursor queryDB(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        mDB = mDatabaseHelper.getWritableDatabase();
        this.mCursor = mDB.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
        return this.mCursor;
    }
}
