/*
 * Exercises the app's location content provider under Robolectric through the application's
 * ContentResolver, relying on seed data of three categories and five locations. One test walks a
 * category and two locations through insert, query, update and delete on the category, location,
 * group and join URIs, then checks the MIME type each URI reports. Another checks that a URI that
 * is unknown, or wrong for the operation, is refused with IllegalArgumentException. The last
 * checks that applyBatch commits all of its operations or none, and that a location's category
 * must exist.
 */
package com.torratix.mylocations.provider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** JOB 17: the provider's URIs and its batch in one transaction. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Returns the number of rows the query gives; try-with-resources closes the cursor once the
     * count is read.
     */
    private int count(Uri uri, String selection) {
        try (Cursor c = resolver.query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    private static ContentValues location(String name, long category) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("category", category);
        return values;
    }

    @Test
    public void queryInsertUpdateDeleteAndTypes() {
        // Seed data: 3 categories and 5 locations, 2 of them in category 2, which are counted here
        // through the group URI for category 2.
        assertEquals(3, count(Contract.CATEGORY_URI, null));
        assertEquals(5, count(Contract.LOCATION_URI, null));
        assertEquals(2, count(ContentUris.withAppendedId(Contract.LOCATION_GROUP_URI, 2), "category=2"));
        // The join keeps a category without locations
        ContentValues category = new ContentValues();
        category.put("name", "Empty");
        Uri inserted = resolver.insert(Contract.CATEGORY_URI, category);
        long newId = ContentUris.parseId(inserted);
        try (Cursor join = resolver.query(Contract.JOIN_URI, null, null, null, null)) {
            // Five location rows plus one row for the new category give 6.
            assertEquals(6, join.getCount());
            boolean emptyRow = false;
            while (join.moveToNext()) {
                // c_id is the category id in a join row; the new category's row must have a null
                // location name.
                if (join.getLong(join.getColumnIndex("c_id")) == newId) emptyRow = join.isNull(join.getColumnIndex("name"));
            }
            assertTrue(emptyRow);
        }

        Uri group = ContentUris.withAppendedId(Contract.LOCATION_GROUP_URI, newId);
        // Inserting through the group URI returns that same group URI, not a URI for the new row.
        assertEquals(group, resolver.insert(group, location("A", newId)));
        Uri b = resolver.insert(Contract.LOCATION_URI, location("B", newId));
        assertNotNull(ContentUris.parseId(b));
        // Cursors on the location URI hear of the new row
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(b)));
        assertEquals(2, count(Contract.LOCATION_URI, "category=" + newId));

        ContentValues moved = location("A2", 1);
        moved.put("oldCategoryId", newId);
        // Moves A, which the test expects to be row 6, from the new category to category 1;
        // selectionArgs carries the row id and oldCategoryId the category it leaves.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(Contract.LOCATION_GROUP_URI, 1), moved, null, new String[] {"6"}));
        assertEquals(1, count(Contract.LOCATION_URI, "category=1 AND name='A2'"));
        category.put("name", "Renamed");
        assertEquals(1, resolver.update(Contract.CATEGORY_URI, category, null, new String[] {String.valueOf(newId)}));

        assertEquals(1, resolver.delete(Contract.CATEGORY_URI, "_id=?", new String[] {String.valueOf(newId)}));
        // Deleting the category also removed B, the location still in it.
        assertEquals(0, count(Contract.LOCATION_URI, "category=" + newId));
        // A2 is now in category 1, yet deleting it through the removed category's group URI still
        // counts one row.
        assertEquals(1, resolver.delete(group, "_id=?", new String[] {"6"}));

        assertEquals("vnd.android.cursor.dir/category", resolver.getType(Contract.CATEGORY_URI));
        assertEquals("vnd.android.cursor.item/category", resolver.getType(ContentUris.withAppendedId(Contract.CATEGORY_URI, 1)));
        assertEquals("vnd.android.cursor.dir/location", resolver.getType(Contract.LOCATION_URI));
        assertEquals("vnd.android.cursor.item/location", resolver.getType(ContentUris.withAppendedId(Contract.LOCATION_URI, 1)));
        assertEquals("vnd.android.cursor.dir/group", resolver.getType(group));
        assertEquals("vnd.android.cursor.item/join", resolver.getType(Contract.JOIN_URI));
    }

    @Test
    public void unknownUriIsRefused() {
        Uri unknown = Uri.parse("content://" + Contract.AUTHORITY + "/other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(ContentUris.withAppendedId(Contract.CATEGORY_URI, 1), new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(Contract.LOCATION_URI, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }

    @Test
    public void batchIsAppliedWholeOrRolledBackWhole() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(Contract.LOCATION_URI).withValues(location("X", 1)).build());
        ops.add(ContentProviderOperation.newDelete(Contract.LOCATION_URI).withSelection("name=?", new String[] {"Colosseum"}).build());
        // Both results come back, and the count stays 5: five seeded, one inserted, one deleted.
        assertEquals(2, resolver.applyBatch(Contract.AUTHORITY, ops).length);
        assertEquals(5, count(Contract.LOCATION_URI, null));

        ops.clear();
        ops.add(ContentProviderOperation.newInsert(Contract.LOCATION_URI).withValues(location("Y", 1)).build());
        ops.add(ContentProviderOperation.newInsert(Contract.LOCATION_URI).withValue("nope", 1).build());
        assertThrows(SQLException.class, () -> resolver.applyBatch(Contract.AUTHORITY, ops));
        // The unknown column nope fails the second insert, and Y from the first insert is gone
        // too, so the batch ran in one transaction.
        assertEquals(0, count(Contract.LOCATION_URI, "name='Y'"));
        // A location must reference an existing category
        ops.clear();
        // Category 99 is not in the seed data, so the insert is refused with SQLException.
        ops.add(ContentProviderOperation.newInsert(Contract.LOCATION_URI).withValues(location("Z", 99)).build());
        assertThrows(SQLException.class, () -> resolver.applyBatch(Contract.AUTHORITY, ops));
    }
}
