/*
 * Supplies the list's cursors through the loader framework: loader id LIST_LOADER_ID loads
 * categories, and any other id is taken as a category id and loads that category's locations. Both
 * queries follow the search text and the sort chosen by app.sortType. Finished cursors go to the
 * adapter's initGroups or initChildren, keyed by the same id.
 */
package com.torratix.mylocations.list;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.torratix.mylocations.AppContext;
import com.torratix.mylocations.Constants;
import com.torratix.mylocations.MainActivity;
import com.torratix.mylocations.provider.Contract;

public class MainListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private MainActivity mActivity;

    public MainListLoaderCallbacks(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        AppContext app = mActivity.app;
        String queryStr = app.searchQuery;
        // app.sortType indexes the sort orders table, and the same order is used for both queries.
        String sortOrder = Contract.Schema.sortTypes[app.sortType];

        String selection;
        String[] selectionArgs;
        // Filtering applies only in search mode with non-empty text; "park" becomes "%park%",
        // matching the text anywhere in a name.
        boolean hasSearchQuery = app.searchMode && queryStr != null && !queryStr.isEmpty();
        if(hasSearchQuery)
            queryStr = "%" + queryStr + "%";

        Uri uri;
        String[] projection;

        if(id == Constants.LIST_LOADER_ID) {
            if(hasSearchQuery) {
                selectionArgs = new String[] {queryStr};
                // In search, only categories with at least one matching location are listed, so no
                // empty groups appear.
                selection = "EXISTS (SELECT * FROM location WHERE category._id" +
                        " = location.category AND location.name LIKE ?)";
            }
            else {
                selection = null;
                selectionArgs = null;
            }
            uri = Contract.CATEGORY_URI;
            projection = Contract.Schema.CATEGORY_PROJECTION;
        }
        else {
            if(hasSearchQuery) {
                selection = "category=? AND name LIKE ?";
                // The category id is bound as a string and also appended to the URI below.
                selectionArgs = new String[] {String.valueOf(id), queryStr};
            }
            else {
                selection = "category=?";
                selectionArgs = new String[] {String.valueOf(id)};
            }
            uri = ContentUris.withAppendedId(Contract.LOCATION_GROUP_URI, id);
            projection = Contract.Schema.LOCATION_PROJECTION;
        }
        return new CursorLoader(mActivity, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        // A closed cursor is skipped without touching the adapter.
        if(cursor.isClosed()) return;
        try {
            if(id == Constants.LIST_LOADER_ID) {
                mActivity.mList.mAdapter.initGroups(cursor);
            }
            else {
                mActivity.mList.mAdapter.initChildren(cursor, id);
            }
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        try {
            if(id == Constants.LIST_LOADER_ID) {
                // On reset, groups are cleared; children are reset by passing null through
                // initChildren, which still checks the id mapping.
                mActivity.mList.mAdapter.setGroupCursor(null, true);
            }
            else {
                mActivity.mList.mAdapter.initChildren(null, id);
            }
        }
        catch(NullPointerException e) {
            e.printStackTrace();
        }
    }
}
