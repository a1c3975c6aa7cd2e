/*
 * Stores LifeCycleItem rows in the LifeCycle table defined by LogDatabaseHelper and reads back the
 * newest one. Every public operation first calls openDatabase, which lazily opens a single
 * writable handle and keeps it in the database field until close clears it, so the operations may
 * be called in any order. Each item is written as its type, its timestamp text and the JSON of its
 * fields. getLatest reverses those three steps.
 */
package com.galvolin.engine.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvolin.utils.Debug;

import java.sql.Timestamp;

import org.json.JSONException;

public class LifeCycleLogStore{

    LogDatabaseHelper dbHelper;

    /**
     * Null means not open; openDatabase and close both depend on that.
     */
    SQLiteDatabase database;
    public LifeCycleLogStore(Context context){
        dbHelper = new LogDatabaseHelper(context);
    }

    public void openDatabase(){
        if(database==null) {
            database = dbHelper.getWritableDatabase();
        }
    }


    public boolean insertItem(LifeCycleItem item){
        openDatabase();
        ContentValues values = new ContentValues();

        values.put("type", item.getType());
        // The java.sql.Timestamp string form is fixed width up to the seconds, so it sorts by time
        // as text, which the "timestamp DESC" ordering in getLatest depends on.
        Timestamp timestamp = new Timestamp(item.getTimestamp());
        values.put("timestamp", timestamp+"");
        try {
            // If serialization fails, the data column is left out and the row is still inserted.
            values.put("data", item.toJson());
        } catch (JSONException e) {
            Debug.w("LifeCycleLogDBImpl", "write");
            Debug.w(e);
        }
        // The row id or -1 returned by insert is ignored, so this method returns true even if the
        // insert fails.
        database.insert("LifeCycle", null, values);
        return true;
    }

    /**
     * Does nothing before openDatabase has run; a later call opens the database again.
     */
    public void close(){
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public boolean clear(){
        openDatabase();
        String deleteSql = "DELETE FROM LifeCycle";
        // Removes every row but keeps the table.
        database.execSQL(deleteSql);
        return true;
    }

    public LifeCycleItem getLatest(){
        openDatabase();
        LifeCycleItem item = null;

        String[] columnsName = {"type","timestamp", "data"};
        Cursor cursor = database.query("LifeCycle", columnsName, null,null,null,null,"timestamp DESC");
        // The loop runs at most once: it reads the first row then breaks; an empty table leaves
        // the result null.
        while(cursor.moveToFirst()){
            item = new LifeCycleItem();
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
            String data = cursor.getString(cursor.getColumnIndex("data"));
            // The timestamp text is parsed back to milliseconds, and the JSON is merged into the
            // item's field map.
            item.setTimestamp(timestamp);
            item.setType(type);
            item.fromJson(data);
            break;
        }
        cursor.close();
        return item;
    }

}
