/*
 * Stores a log of dialed phone numbers in a local SQLite table and reads it back. The open helper
 * creates the table and a phone index on first open. insert adds rows, deleteById removes one, and
 * queryTheCursor lists them newest first with date and time split into display strings. Cursors
 * stay usable only while the database handle is open, so close() belongs after callers finish with
 * them.
 */
package com.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{

    // 数据库名
    private static final String DB_NAME = "ccp.db";

    // 表名
    private static final String TBL_NAME = "callout_list";

    /**
     * SQLite fills starttime with CURRENT_TIMESTAMP, which is UTC; queryTheCursor converts it with
     * 'localtime' for display.
     */
    private static final String CREATE_TBL = "CREATE TABLE IF NOT EXISTS callout_list"
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, phone varchar(32), starttime datetime DEFAULT CURRENT_TIMESTAMP)";
    private static final String CREATE_INDEX = "create index if not exists i_callout_list on callout_list(phone)";
    private SQLiteDatabase db;

    public DBHelper(Context context)
    {
        // Version 2 with an empty onUpgrade means a database from an older version keeps its
        // schema unchanged.
        super(context, DB_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // This field is set only here, in insert, in deleteById and in queryTheCursor. close()
        // closes only that handle.
        this.db = db;
        db.execSQL(CREATE_TBL);
        db.execSQL(CREATE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    public void insert(ContentValues values)
    {
        // 获取SQLiteDatabase
        db = getWritableDatabase();
        // 执行插入操作
        db.insert(TBL_NAME, null, values);
        // The handle stays open for cursors of query and queryTheCursor; close() closes it.
    }

    public Cursor query()
    {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(TBL_NAME, null, null, null, null, null, null);
        return c;// 返回一个Cursor
    }

    public int deleteById(long id)
    {
        db = getWritableDatabase();
        // Returns the number of rows removed, which is 0 when no row has that id.
        int res = db.delete(TBL_NAME, "_id=" + id, null);
        return res;
    }

    public Cursor queryTheCursor()
    {
        // 进行查询记录操作
        db = getWritableDatabase();
        // Splits each timestamp into year.month.day and hour:minute:second strings, in local time
        // and newest first.
        Cursor c = db
                .rawQuery(
                        "SELECT _id,phone,strftime('%Y.%m.%d',starttime,'localtime') as str_date "
                        	+",strftime('%H:%M:%S',starttime,'localtime') as str_time "
                        	+" FROM callout_list "
                        	+"order by starttime desc ", 
                        null);
        return c;
    }

    @Override
    public void close()
    {
        if (db != null)
        {
            db.close();
        }
    }
}
