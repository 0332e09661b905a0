/*
 * Defines the table and column names, the CREATE and DROP fragments, the default projections and
 * the sort orders shared by the helper and the provider. The location table holds a foreign key to
 * category with ON DELETE CASCADE.
 */
package com.torratix.mylocations.provider;

import android.provider.BaseColumns;

/**
 * Database schema.
 */
interface DbSchema {

    String DB_NAME = "locations.db", TBL_CATEGORY = "category", TBL_LOCATION = "location";

    /**
     * COMMON_ID uses BaseColumns._ID ("_id"), the column name Android cursor adapters expect.
     */
    String
            COMMON_ID = BaseColumns._ID,
            COMMON_NAME = "name",
            COMMON_DATE = "date",
            LOCATION_ADDRESS = "address",
            LOCATION_LAT = "lat",
            LOCATION_LNG = "lng",
            LOCATION_ZOOM = "zoom",
            LOCATION_TYPE = "type",
            LOCATION_CATEGORY = "category";

    /**
     * Leaves its parenthesis open on purpose: the category table closes it with ");", and the
     * location table closes it with CREATE_TBL_LOCATION.
     */
    String commonPart = "(" + COMMON_ID + " integer primary key autoincrement, " +
            COMMON_NAME + " text, " +
            COMMON_DATE + " integer";

    /**
     * Begins with ", " so it follows commonPart directly; the cascade deletes a category's
     * locations only when foreign keys are on for the connection.
     */
    String CREATE_TBL_LOCATION = ", " +
            LOCATION_ADDRESS + " text, " + LOCATION_LAT + " real, " +
            LOCATION_LNG + " real, " +
            LOCATION_ZOOM + " real, " +
            LOCATION_TYPE + " integer, " +
            LOCATION_CATEGORY + " integer, " +    //foreign key
            " FOREIGN KEY (" + LOCATION_CATEGORY + ") REFERENCES " + TBL_CATEGORY + "(" + COMMON_ID + ") ON DELETE CASCADE);";

    String DROP_TBL = "DROP TABLE IF EXISTS ";

    String[] CATEGORY_PROJECTION = {COMMON_ID, COMMON_NAME, COMMON_DATE};
    String[] LOCATION_PROJECTION = {COMMON_ID, COMMON_NAME, COMMON_DATE, LOCATION_ADDRESS, LOCATION_LAT, LOCATION_LNG, LOCATION_ZOOM, LOCATION_TYPE, LOCATION_CATEGORY};

    /**
     * The index chooses the order: 0 is name A to Z, 1 is name Z to A, 2 is newest date first, 3
     * is oldest date first.
     */
    String[] sortTypes = {COMMON_NAME + " COLLATE NOCASE ASC", COMMON_NAME + " COLLATE NOCASE DESC", COMMON_DATE + " COLLATE NOCASE DESC", COMMON_DATE + " COLLATE NOCASE ASC"};
}
