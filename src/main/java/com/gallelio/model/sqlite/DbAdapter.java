/*
 * Keeps one static writable SQLiteDatabase, opening it on the first initialize call or after it
 * was closed; later calls while it is open do nothing.
 */
package com.gallelio.model.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the reader's database once per process.
 */
public class DbAdapter {

    private static final String DATABASE_NAME = "FolioReaderDatabase";

    private static SQLiteDatabase database;

    public static synchronized void initialize(Context context) {
        if (database == null || !database.isOpen()) {
            // Version 1 with an empty onCreate and onUpgrade, so the helper creates the database
            // file but no tables. The application context keeps no activity referenced.
            database = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
    }
}
