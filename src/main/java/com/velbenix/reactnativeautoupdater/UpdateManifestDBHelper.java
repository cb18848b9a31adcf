package com.velbenix.reactnativeautoupdater;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind UpdateManifestDao: update_info holds each version's update state and time,
 * update_extend the asset paths listed for a version.
 */
public class UpdateManifestDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "update_manifest.db";
    private static final int DB_VERSION = 1;

    public UpdateManifestDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE update_info (id INTEGER PRIMARY KEY AUTOINCREMENT, Version TEXT NOT NULL UNIQUE, State INTEGER NOT NULL, time INTEGER)");
        db.execSQL("CREATE TABLE update_extend (id INTEGER PRIMARY KEY AUTOINCREMENT, Version TEXT NOT NULL, Path TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
