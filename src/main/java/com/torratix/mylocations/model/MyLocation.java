/*
 * Extends the category row with an address, coordinates, a zoom level, a map type and the id of
 * the owning category, which together form a location row. A location is built fresh with
 * defaults, read from a query Cursor, or rebuilt from ContentValues where any missing key falls
 * back to a default. toEntry adds the location columns to the shared columns from Category, giving
 * keys that match LOCATION_PROJECTION.
 */
package com.torratix.mylocations.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.torratix.mylocations.provider.Contract.Schema;
import com.google.android.gms.maps.GoogleMap;

/**
 * Location domain class.
 */
public class MyLocation extends Category {
    public String address;
    public double lat;
    public double lng;
    public float zoom;
    /**
     * Holds a GoogleMap map type constant, used to restore how the map was shown.
     */
    public int type;
    /**
     * Holds the _id of the owning category row, or -1 when the location has no category.
     */
    public long category;

    /**
     * Latitude and longitude stay 0 here, so the caller must set them before saving.
     */
    public MyLocation() {
        super();
        address = "";
        zoom = 17.5f;
        type = GoogleMap.MAP_TYPE_NORMAL;
        category = -1;
    }

    public MyLocation(Cursor cursor) {
        super(cursor);
        address = cursor.getString(cursor.getColumnIndex(Schema.LOCATION_ADDRESS));
        lat = cursor.getDouble(cursor.getColumnIndex(Schema.LOCATION_LAT));
        lng = cursor.getDouble(cursor.getColumnIndex(Schema.LOCATION_LNG));
        zoom = cursor.getFloat(cursor.getColumnIndex(Schema.LOCATION_ZOOM));
        type = cursor.getInt(cursor.getColumnIndex(Schema.LOCATION_TYPE));
        category = cursor.getLong(cursor.getColumnIndex(Schema.LOCATION_CATEGORY));
    }

    /**
     * Java calls Category() first, which sets name, date and _id; each is then replaced by its
     * value from the map or by the same kind of fallback. A missing zoom falls back to 16.5 here,
     * not the 17.5 that the no-argument constructor uses.
     */
    public MyLocation(ContentValues values) {
        String s = values.getAsString(Schema.COMMON_NAME);
        name = s != null ? s : "";
        s = values.getAsString(Schema.LOCATION_ADDRESS);
        address = s != null ? s : "";
        Long cl = values.getAsLong(Schema.COMMON_DATE);
        date = cl != null ? cl : System.currentTimeMillis();
        cl = values.getAsLong(Schema.COMMON_ID);
        _id = cl != null ? cl : -1L;
        Double d = values.getAsDouble(Schema.LOCATION_LAT);
        lat = d != null ? d : 0d;
        d = values.getAsDouble(Schema.LOCATION_LNG);
        lng = d != null ? d : 0d;
        Float f = values.getAsFloat(Schema.LOCATION_ZOOM);
        zoom = f != null ? f : 16.5f;
        Integer i = values.getAsInteger(Schema.LOCATION_TYPE);
        type = i != null ? i : GoogleMap.MAP_TYPE_NORMAL;
        cl = values.getAsLong(Schema.LOCATION_CATEGORY);
        category = cl != null ? cl : -1L;
    }

    @Override
    public ContentValues toEntry() {
        // Starts from the name, date and _id columns and adds the location columns to the same
        // map.
        ContentValues map = super.toEntry();
        map.put(Schema.LOCATION_ADDRESS, address);
        map.put(Schema.LOCATION_LAT, lat);
        map.put(Schema.LOCATION_LNG, lng);
        map.put(Schema.LOCATION_ZOOM, zoom);
        map.put(Schema.LOCATION_TYPE, type);
        map.put(Schema.LOCATION_CATEGORY, category);
        return map;
    }
}
