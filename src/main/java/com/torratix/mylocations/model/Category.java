/*
 * Maps a category row to and from SQLite, built from a Cursor row or written back as ContentValues
 * keyed by the Schema column names. It also formats stored millisecond dates for display.
 * MyLocation extends it, so the name, date and _id columns are shared by both tables.
 */
package com.torratix.mylocations.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.torratix.mylocations.provider.Contract.Schema;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Domain classes represent db entries.
 */
public class Category {
    public String name;
    public long date;
    public long _id;

    /**
     * A new, unsaved category has an empty name, the current time as its date, and _id -1 to mark
     * that it has no row yet.
     */
    public Category() {
        name = "";
        date = System.currentTimeMillis();
        _id = -1;
    }

    Category(Category category) {
        name = category.name;
        date = category.date;
        _id = category._id;
    }

    /**
     * The cursor must already sit on a row that has the name, date and _id columns.
     */
    public Category(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex(Schema.COMMON_NAME));
        date = cursor.getLong(cursor.getColumnIndex(Schema.COMMON_DATE));
        _id = cursor.getLong(cursor.getColumnIndex(Schema.COMMON_ID));
    }

    /**
     * The keys match Schema column names, so the map can be passed straight to an insert or
     * update.
     */
    public ContentValues toEntry() {
        ContentValues map = new ContentValues();
        map.put(Schema.COMMON_NAME, name);
        map.put(Schema.COMMON_DATE, date);
        map.put(Schema.COMMON_ID, _id);
        return map;
    }

    /**
     * Formats with English month abbreviations, a 24-hour clock and the default time zone, giving
     * text such as "Mar 05, … at 14:07".
     */
    public static String millisToString(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy 'at' HH:mm", Locale.ENGLISH);
        return format.format(new Date(millis));
    }
}
