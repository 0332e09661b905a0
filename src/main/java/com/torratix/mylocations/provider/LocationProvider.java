/*
 * Serves the category and location tables through content URIs and turns each URI into a table, a
 * raw join or a rejection. Writes go through insert, update and delete, which tell resolver
 * observers about the change so that cursors registered in query reload. applyBatch wraps a list
 * of operations in one SQLite transaction, so they commit together or roll back together. Item
 * URIs such as "category/7" are recognized only by getType; the other operations throw for them.
 */
package com.torratix.mylocations.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/** Content provider.
 * performs database operations and notifies db subscribers about changes.
 */
public class LocationProvider extends ContentProvider {

    private LocationDBHelper dbHelper;

    /**
     * Match codes returned by uriMatcher; NO_MATCH (-1) falls to the default branches, which
     * throw.
     */
    private static final int CATEGORY = 1, CATEGORY_ID = 2, LOCATION = 3, LOCATION_ID = 4, GROUP = 5, JOIN = 6;

    private UriMatcher uriMatcher;

    /**
     * MIME types reported by getType: the ".dir" types describe many rows and the ".item" types
     * describe one.
     */
    private static final String
            CATEGORY_CONTENT_TYPE = "vnd.android.cursor.dir/category",
            CATEGORY_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/category",
            LOCATION_CONTENT_TYPE = "vnd.android.cursor.dir/location",
            LOCATION_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/location",
            GROUP_CONTENT_TYPE = "vnd.android.cursor.dir/group",
            JOIN_CONTENT_TYPE = "vnd.android.cursor.item/join";

    public LocationProvider() {
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(Contract.AUTHORITY, DbSchema.TBL_CATEGORY, CATEGORY);
        uriMatcher.addURI(Contract.AUTHORITY, DbSchema.TBL_CATEGORY + "/#", CATEGORY_ID);
        uriMatcher.addURI(Contract.AUTHORITY, DbSchema.TBL_LOCATION, LOCATION);
        uriMatcher.addURI(Contract.AUTHORITY, DbSchema.TBL_LOCATION + "/#", LOCATION_ID);
        // "#" matches only digits, so "group/5" matches and "group/abc" does not.
        uriMatcher.addURI(Contract.AUTHORITY, "group" + "/#", GROUP);
        uriMatcher.addURI(Contract.AUTHORITY, "join", JOIN);
        // Only builds the helper; the database file is created or opened on the first
        // getWritableDatabase call.
        dbHelper = new LocationDBHelper(getContext());
        return true;
    }

    /** Replaces default implementation with one involved in transaction. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // insert, update and delete all use this same helper connection, so the operations run by
        // super.applyBatch join this transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back every earlier change in the batch.
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        dbHelper.getWritableDatabase();                //to ensure database is created
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table;
        switch (uriMatcher.match(uri)) {
            case CATEGORY:
                table = DbSchema.TBL_CATEGORY;
                break;
            case LOCATION:
            // GROUP reads the location table; the category id in the URI is not applied, so the
            // caller must filter through selection.
            case GROUP:
                table = DbSchema.TBL_LOCATION;
                break;
            case JOIN:
                // The left join keeps categories with no locations as rows with null location
                // columns. Category columns are renamed c_id, c_name and c_date so they don't
                // clash with the location columns of the same names.
                String SQL = "select a." + DbSchema.COMMON_ID + " as c_id, a." +
                        DbSchema.COMMON_NAME + " as c_name, a." +
                        DbSchema.COMMON_DATE + " as c_date, b.* from " + DbSchema.TBL_CATEGORY + " as a left join " +
                        DbSchema.TBL_LOCATION + " as b on a." + DbSchema.COMMON_ID + " = b." +
                        DbSchema.LOCATION_CATEGORY + " order by " + DbSchema.COMMON_ID;
                // The projection, selection, arguments and sortOrder are ignored here, and the
                // cursor gets no notification URI.
                return db.rawQuery(SQL, null);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        Context context = getContext();
        // Registers the cursor on the exact URI it asked for, so a notifyChange on that URI or one
        // below it marks the cursor for reload.
        if (context != null)
            cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CATEGORY:
                return CATEGORY_CONTENT_TYPE;
            case CATEGORY_ID:
                return CATEGORY_CONTENT_ITEM_TYPE;
            case LOCATION:
                return LOCATION_CONTENT_TYPE;
            case LOCATION_ID:
                return LOCATION_CONTENT_ITEM_TYPE;
            case GROUP:
                return GROUP_CONTENT_TYPE;
            case JOIN:
                return JOIN_CONTENT_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // insertOrThrow throws SQLException on failure instead of returning -1, and the exception
        // reaches the caller or rolls back a batch.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        switch (uriMatcher.match(uri)) {
            case CATEGORY:
                rowId = db.insertOrThrow(DbSchema.TBL_CATEGORY, null, contentValues);
                // Returns the new row's URI, for example ".../category/12", and notifies observers
                // of that URI.
                uri = ContentUris.withAppendedId(Contract.CATEGORY_URI, rowId);
                notifyChange(uri);
                break;
            case LOCATION:
                rowId = db.insertOrThrow(DbSchema.TBL_LOCATION, null, contentValues);
                uri = ContentUris.withAppendedId(Contract.LOCATION_URI, rowId);
                notifyChange(uri);
                break;
            case GROUP:
                // The new row id is not used: the group URI goes back unchanged and only its
                // observers are notified.
                db.insertOrThrow(DbSchema.TBL_LOCATION, null, contentValues);
                notifyChange(uri);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case CATEGORY:
                // The selection is ignored and replaced with "_id=?", so selectionArgs must hold
                // exactly the target row id.
                count = db.update(DbSchema.TBL_CATEGORY, contentValues, DbSchema.COMMON_ID + "=?", selectionArgs);
                break;
            case GROUP:
                long oldCategoryId = -1;
                // "oldCategoryId" is a control value, not a column. It must be removed before
                // db.update, or SQLite would reject the unknown column.
                boolean categoryChanged = contentValues.containsKey("oldCategoryId");
                if (categoryChanged) {
                    oldCategoryId = contentValues.getAsLong("oldCategoryId");
                    contentValues.remove("oldCategoryId");
                }
                count = db.update(DbSchema.TBL_LOCATION, contentValues, DbSchema.COMMON_ID + "=?", selectionArgs);
                // Moving a location from category 2 to category 5 through ".../group/5" notifies
                // group/2 here and group/5 below, so both lists reload.
                if (categoryChanged)                                            //change from category
                    notifyChange(ContentUris.withAppendedId(Contract.LOCATION_GROUP_URI, oldCategoryId));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Runs once the switch succeeds, so an unmatched URI throws before any notification.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case CATEGORY:
                count = db.delete(DbSchema.TBL_CATEGORY, selection, selectionArgs);
                break;
            case LOCATION:
                count = db.delete(DbSchema.TBL_LOCATION, selection, selectionArgs);
                break;
            case GROUP:
                count = db.delete(DbSchema.TBL_LOCATION, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies the URI that was passed in, even when count is 0.
        notifyChange(uri);
        return count;
    }

    /**
     * getContext can return null before the provider is attached, so the notification is skipped
     * then.
     */
    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
