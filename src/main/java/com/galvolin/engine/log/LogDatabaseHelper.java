/*
 * Opens the "GaveGameLog.db" file at schema version 1 and defines its single LifeCycle table. The
 * table is created on first open. An upgrade drops and recreates it, losing all stored rows.
 */
package com.galvolin.engine.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabaseHelper extends SQLiteOpenHelper {

    public LogDatabaseHelper(Context context
    ) {

        // Raising this version number triggers onUpgrade, which wipes the log.
        super(context, "GaveGameLog"+".db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The id column is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it
        // out.
        String tableSql = "CREATE TABLE "
                + "LifeCycle"
                + " ("
                + "id INTEGER PRIMARY KEY,"
                + "type TEXT,"
                + "timestamp TIMESTAMP,"
                + "data TEXT "
                + ")";

        sqLiteDatabase.execSQL(tableSql);

    }


    @SuppressLint("NewApi")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default downgrade throws, so opening with a lower version fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String tableSql = "DROP TABLE IF EXISTS "
                + "LifeCycle";
        sqLiteDatabase.execSQL(tableSql);
        onCreate(sqLiteDatabase);
    }
}
