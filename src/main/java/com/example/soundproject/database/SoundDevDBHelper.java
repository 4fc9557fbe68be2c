/*
 * Keeps one SQLiteOpenHelper per process and one cached SQLiteDatabase link that insert and query
 * use directly, so openWriteLink or openReadLink must be called first and closeLink afterwards.
 * getInstance builds the helper from the application context on the first call only, so a version
 * passed later is ignored. query returns every row matching a raw WHERE expression, mapped into
 * SoundDevInfo objects.
 */
package com.example.soundproject.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.soundproject.commons.LogTool;
import com.example.soundproject.entitys.SoundDevInfo;

import java.util.ArrayList;

//设备信息表(设备码、用户名称、电话号码)的数据库帮助器，应用里只保存一行
public class SoundDevDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "SoundDevDBHelper";
    private static final String DB_NAME = "sounddev.db";
    private static final String TABLE_NAME = "sound_dev_info";
    private static SoundDevDBHelper mHelper = null;
    private SQLiteDatabase mDB = null;

    private SoundDevDBHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    public static SoundDevDBHelper getInstance(Context context, int version) {
        if (mHelper == null) {
            mHelper = new SoundDevDBHelper(context.getApplicationContext(), version);
        }
        return mHelper;
    }

    public SQLiteDatabase openReadLink() {
        if (mDB == null || !mDB.isOpen()) {
            mDB = mHelper.getReadableDatabase();
        }
        return mDB;
    }

    public SQLiteDatabase openWriteLink() {
        // An open link is returned as is, even one from openReadLink; getReadableDatabase normally
        // yields a writable database anyway.
        if (mDB == null || !mDB.isOpen()) {
            mDB = mHelper.getWritableDatabase();
        }
        return mDB;
    }

    public void closeLink() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
            mDB = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogTool.d(TAG, "onCreate");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "devcode VARCHAR NOT NULL, username VARCHAR NOT NULL,"
                + "phonenum VARCHAR NOT NULL, update_time VARCHAR NOT NULL);");
    }

    /**
     * Empty, so raising the version leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //新绑定替换原有记录，表中只留一行
    public long insert(SoundDevInfo info) {
        // "1=1" matches every row.
        mDB.delete(TABLE_NAME, "1=1", null);
        ContentValues cv = new ContentValues();
        cv.put("devcode", info.devcode);
        cv.put("username", info.username);
        cv.put("phonenum", info.phonenum);
        cv.put("update_time", info.update_time);
        // Returns -1 on failure, for example a null field against a NOT NULL column, and by then
        // the earlier delete has already emptied the table.
        info.rowid = mDB.insert(TABLE_NAME, "", cv);
        return info.rowid;
    }

    public ArrayList<SoundDevInfo> query(String condition) {
        ArrayList<SoundDevInfo> infoArray = new ArrayList<SoundDevInfo>();
        // condition goes in raw after where, so callers pass a whole SQL expression, such as "1=1"
        // for all rows.
        Cursor cursor = mDB.rawQuery("select _id,devcode,username,phonenum,update_time from "
                + TABLE_NAME + " where " + condition + ";", null);
        while (cursor.moveToNext()) {
            SoundDevInfo info = new SoundDevInfo();
            // Column indexes follow the order of the select list above.
            info.rowid = cursor.getLong(0);
            info.devcode = cursor.getString(1);
            info.username = cursor.getString(2);
            info.phonenum = cursor.getString(3);
            info.update_time = cursor.getString(4);
            infoArray.add(info);
        }
        cursor.close();
        return infoArray;
    }
}
