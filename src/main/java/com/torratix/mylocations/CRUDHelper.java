package com.torratix.mylocations;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.torratix.mylocations.model.Category;
import com.torratix.mylocations.model.MyLocation;
import com.torratix.mylocations.provider.Contract;

@SuppressWarnings("unused")
public class CRUDHelper {

    private MainActivity mActivity;
    private AppContext app;

    CRUDHelper(MainActivity mainActivity) {
        this.mActivity = mainActivity;
        this.app = mainActivity.app;
    }

    public void fabModeAddEntry() {
        int categoryCount = mActivity.mList.getCategoryCount();
        // With no categories yet, the FAB adds a category instead of a location.
        app.locationMode = categoryCount > 0;
        app.entry = app.locationMode ?  app.location.toEntry() : new Category().toEntry();
        showInsertForm(false);
    }

    public void addNewLocation() {
        // Filling MyLocation object with data required for adding
        app.locationMode = true;
        // The selected entry is a category here, so its _id becomes the new location's category.
        app.location.category = app.entry.getAsLong("_id");
        app.entry = app.location.toEntry();
        // Showing add form
        showInsertForm(true);
    }

    public void insertEntry() {
        if (app.locationMode) {
            // Category of the selected entry
            app.location.category = app.entry.getAsLong("category");
            app.entry = app.location.toEntry();
        }
        // Showing add form
        showInsertForm(true);
    }

    private void showInsertForm(boolean presetEmptyName) {

        if (presetEmptyName) {
            // Preset empty name
            app.entry.put("name", "");
        }

        // Showing form fragment
        mActivity.showListFormFragment();

        // Saving changes in database
        int actionTitle = app.locationMode ? R.string.new_location : R.string.new_category;
        mActivity.setCustomActionBar(Constants.AM_FORM, actionTitle, (values) -> {
                Uri queryUri;
                if (app.locationMode) {
                    // Get category from ListForm Spinner
                    long category = values.getAsLong("category");
                    // Locations are inserted under their category's URI. values must contain
                    // "category", or unboxing throws.
                    queryUri = ContentUris.withAppendedId(Contract.LOCATION_GROUP_URI, category);
                } else {
                    queryUri = Contract.CATEGORY_URI;
                }
                // Add current date to entry
                values.put("date", System.currentTimeMillis());
                // Removing _id from inserted values
                values.remove("_id");

                // Inserting entry in database
                Uri uri = mActivity.getContentResolver().insert(queryUri, values);

                // A null uri means the insert failed. Otherwise the last path segment is the new
                // category's id.
                if (!app.locationMode && uri != null) {
                    // Getting newly created category id
                    long categoryId = Long.parseLong(uri.getLastPathSegment());
                    // Saving current id in list state
                    mActivity.mList.newCategoryId = categoryId;
                    mActivity.mList.saveState();
                    // Adding new category id to MyLocation for further editing
                    app.location.category = categoryId;
                }

                showResultToast(R.string.insert_entry, uri != null);
        });
    }

    /**
     * Preparing needed data and showing form for editing item
     */
    public void updateEntry() {
        // Filling MyLocation object with data of selected entry
        if (app.locationMode) {
            app.location = new MyLocation(app.entry);
            if (app.mDualPane) mActivity.showMap();
        }
        // Showing list form fragment
        mActivity.showListFormFragment();

        // Save data
        int actionTitle = app.locationMode ? R.string.edit_location : R.string.edit_category;
        mActivity.setCustomActionBar(Constants.AM_FORM, actionTitle, (values) -> {
                Uri query;
                if (app.locationMode) {
                    // Get category from ListForm Spinner
                    long newCategory = values.getAsLong("category");
                    long category = app.entry.getAsLong("category");
                    // The old category is sent only when it changed, under "oldCategoryId".
                    if (newCategory != category) {
                        // If user changes category, put old one to recalculate
                        values.put("oldCategoryId", category);
                    }
                    query = ContentUris.withAppendedId(Contract.LOCATION_GROUP_URI, newCategory);
                } else {
                    query = Contract.CATEGORY_URI;
                    // Saving list state
                    mActivity.mList.saveState();
                }
                // Run query to database
                String _id = values.getAsString("_id");
                // _id is sent only as the selection argument and is not written as a column. The
                // selection string itself is null.
                values.remove("_id");
                int count = mActivity.getContentResolver().update(query, values, null, new String[] {_id});
                showResultToast(R.string.update_entry, count > 0);
        });

    }

    public void deleteEntry() {
        // Prepare query
        Uri query;
        if (app.locationMode) {
            long delCategory = app.entry.getAsLong("category");
            query = ContentUris.withAppendedId(Contract.LOCATION_GROUP_URI, delCategory);
        } else {
            query = Contract.CATEGORY_URI;
            // Saving list state
            mActivity.mList.saveState();
        }
        // Delete current item from database
        String[] selArgs = {app.entry.getAsString("_id")};
        // A count of 0 is shown as an error.
        int count = mActivity.getContentResolver().delete(query, "_id=?", selArgs);
        // Display result
        showResultToast(R.string.del_entry, count > 0);
    }

    private void showResultToast(int actionText, boolean result) {
        // Produces "<action>: <success or error>" from string resources.
        String msg = mActivity.getString(actionText)
                + ": "
                + mActivity.getString(result ? R.string.success : R.string.error);
        mActivity.showToast(msg);
    }
}
