/*
 * Creates, opens and versions the SQLite file. On first creation it builds the category table and
 * then the location table, and seeds both from a raw resource. Any change of version, up or down,
 * drops both tables and rebuilds them, so stored data is lost. Each writable open switches on
 * foreign key enforcement so that the cascade works.
 */
package com.torratix.mylocations.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torratix.mylocations.R;
import com.torratix.mylocations.utils.DBUtils;

/**
 * Database lifecycle manager.
 */
class LocationDBHelper extends SQLiteOpenHelper {

    private Context context;

    LocationDBHelper(Context context) {
        // Schema version 3; any other stored version goes through onUpgrade or onDowngrade and
        // from there to refreshDb.
        super(context, DbSchema.DB_NAME, null, 3);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       String[] tables = {DbSchema.TBL_CATEGORY, DbSchema.TBL_LOCATION};
        // Runs parallel to tables: index 1 marks the location table for populateDb.
        boolean[] isLocation = {false, true};

        db.execSQL("create table " + tables[0] + DbSchema.commonPart + ");");
        // Category is created first because the location table's foreign key refers to it.
        db.execSQL("create table " + tables[1] + DbSchema.commonPart + DbSchema.CREATE_TBL_LOCATION);
        DBUtils.populateDb(context, db, tables, isLocation, R.raw.initial_data);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly())
            db.execSQL("PRAGMA foreign_keys=1");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        refreshDb(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        refreshDb(db);
    }

    /**
     * Rebuilds the schema from scratch and reseeds the initial data through onCreate.
     */
    private void refreshDb(SQLiteDatabase db) {
        db.execSQL(DbSchema.DROP_TBL + DbSchema.TBL_CATEGORY);
        db.execSQL(DbSchema.DROP_TBL + DbSchema.TBL_LOCATION);
        onCreate(db);
    }
}
