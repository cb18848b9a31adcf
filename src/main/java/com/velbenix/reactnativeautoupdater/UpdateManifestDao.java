/*
 * Stores per-version update progress and asset paths in SQLite through UpdateManifestDBHelper.
 * setUpdateState records a version's state and the current time, getUpdateState reads that state
 * back, and getVersion picks the newest version that reached manifest success. saveAssetsPath and
 * selectAssetsPath keep and query the asset paths listed for a version, and clearAll empties both
 * tables.
 */
package com.velbenix.reactnativeautoupdater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

public class UpdateManifestDao {
    private final UpdateManifestDBHelper updateDB;
    /**
     * Update states in the order an update moves through them; only update_state_manifest_success
     * makes a version eligible for getVersion.
     */
    public static final int update_state_default = 0;
    public static final int update_state_download_success = 1;
    public static final int update_state_unzip_success = 2;
    public static final int update_state_manifest_success = 3;

    public UpdateManifestDao(Context context){
        updateDB = new UpdateManifestDBHelper(context);
    }

    /**
     * State and the epoch-millisecond timestamp are numbers, so concatenating them adds only
     * digits; INSERT OR REPLACE deletes any row that conflicts on a unique key and inserts a fresh
     * one.
     */
    public void setUpdateState(String version, int state){
        // The version is bound as an argument rather than concatenated into the statement
        String sql = "INSERT OR REPLACE INTO update_info (Version, State, time) values (?, "+state+", "+(new Date().getTime())+")";
        SQLiteDatabase db = updateDB.getWritableDatabase();
        db.execSQL(sql, new Object[]{version});
    }

    /**
     * Returns 0, equal to update_state_default, when the version has no row.
     */
    public int getUpdateState(String version){
        int status = 0;
        SQLiteDatabase db = updateDB.getReadableDatabase();
        String sql = "SELECT State FROM update_info WHERE version = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{version});
        if (cursor.moveToFirst()) {
            status = cursor.getInt(0);
        }
        cursor.close();
        return status;
    }

    /**
     * Falls back to "1.0.0" when no version has reached manifest success; otherwise takes the
     * matching row with the highest id.
     */
    public String getVersion(){
        String version = "1.0.0";
        SQLiteDatabase db = updateDB.getReadableDatabase();
        String sql = "SELECT Version FROM update_info WHERE state = "+update_state_manifest_success+" ORDER BY id DESC LIMIT 1";
        Cursor cursor = db.rawQuery(sql,null);
        if (cursor.moveToFirst()) {
            version = cursor.getString(0);
        }
        cursor.close();
        return version;
    }

    /**
     * All paths are inserted in one transaction, so if insertOrThrow fails part-way,
     * endTransaction runs without setTransactionSuccessful and every insert is rolled back; an
     * empty list commits nothing.
     */
    public void saveAssetsPath(String version, List<String> assetsPathList){
        SQLiteDatabase db = updateDB.getWritableDatabase();
        try{
            db.beginTransaction();
            for (String path : assetsPathList) {
                ContentValues values = new ContentValues();
                values.put("Version", version);
                values.put("Path", path);

                db.insertOrThrow("update_extend", null, values);
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    public boolean selectAssetsPath(String version, String path){
        boolean isAssets = false;
        SQLiteDatabase db = updateDB.getReadableDatabase();
        // Selecting the constant 1 means a matching row reads as 1, so the result is true exactly
        // when the version/path pair exists.
        String sql = "SELECT 1 FROM update_extend WHERE Version = ? and Path = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{version, path});
        if (cursor.moveToFirst()) {
            isAssets = cursor.getInt(0) > 0;
        }
        cursor.close();
        return isAssets;
    }

    public void clearAll(){
        SQLiteDatabase db = updateDB.getWritableDatabase();
        try{
            db.beginTransaction();
            db.execSQL("DELETE FROM update_info");
            // Removing the sqlite_sequence entries resets the AUTOINCREMENT counters, so ids start
            // again from 1 after a clear.
            db.execSQL("DELETE FROM sqlite_sequence WHERE name = 'update_info'");

            db.execSQL("DELETE FROM update_extend");
            db.execSQL("DELETE FROM sqlite_sequence WHERE name = 'update_extend'");
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

}
