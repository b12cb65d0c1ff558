/*
 * Records news ids in a news table through a NewsSqliteOpenHelper. Each method opens a database
 * from the helper, runs one statement with the id bound as a parameter, and closes the database
 * before returning, so no connection is held between calls. add inserts a row without checking for
 * an existing id; find tells whether any row matches; num counts the rows.
 */
package com.lorvivan.client.ui.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NewsDao {
    /**
     * Created once per DAO; every method gets its database from here.
     */
    private NewsSqliteOpenHelper helper;
    
    public NewsDao(Context context) {
        helper = new NewsSqliteOpenHelper(context);
    }
    
    public void add(String newsId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into news (newsId) values (?)", 
                   new Object[]{newsId});
        db.close();
    }
    
    public void delete(String newsId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from news where newsId=?", 
                   new String[]{newsId});
        db.close();
    }
    
    public void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from news");
        db.close();
    }
    
    public boolean find(String newsId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from news where newsId =?", 
                                    new String[]{newsId});
        // True when the query yields at least one row, because moveToNext on an empty result
        // returns false.
        boolean result = cursor.moveToNext();
        cursor.close();
        db.close();
        return result;
    }
    
    public int num() {
        int num = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from news", null);
        // count(*) always returns exactly one row, so the loop body runs once; num stays 0 only
        // when the table is empty.
        while (cursor.moveToNext()) {
            num = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return num;
    }
}
