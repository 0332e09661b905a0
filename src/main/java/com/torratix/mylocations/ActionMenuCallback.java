/*
 * Runs the contextual action mode for the item selected in the list. On creation it inflates the
 * CRUD menu, takes its title from AppContext and tags the mode AM_MENU. Before display, the items
 * are adjusted to location mode, category mode and search mode. A click on an item is passed to a
 * new CRUDHelper, to the delete dialog or to location sharing, and the mode is then closed.
 */
package com.torratix.mylocations;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.torratix.mylocations.model.MyLocation;
import com.torratix.mylocations.utils.DBUtils;

public class ActionMenuCallback implements ActionMode.Callback {

    private AppContext app;
    private MainActivity mActivity;

    ActionMenuCallback(MainActivity mainActivity) {
        this.mActivity = mainActivity;
        // The AppContext comes from mainActivity.app, so that field must be set before
        // construction.
        this.app = mainActivity.app;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.crud_menu, menu);
        mode.setTitle(app.actionModeTitle);
        mode.setTag(Constants.AM_MENU);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem mAdd = menu.findItem(R.id.menuAdd);
        MenuItem mAddLocation = menu.findItem(R.id.menuNewLocation);
        // In location mode the Add item itself creates a location, so the separate new-location
        // item is hidden.
        if (app.locationMode) {
            mAdd.setTitle(R.string.new_location);
            mAddLocation.setVisible(false);
        } else {
            // In category mode the Add item is hidden while search results are shown; otherwise it
            // is titled to create a category.
            if (app.searchMode) {
                mAdd.setVisible(false);
            } else {
                mAdd.setTitle(R.string.new_category);
            }
            MenuItem mShare = menu.findItem(R.id.actionShare);
            // Sharing builds a MyLocation from app.entry, so the item is hidden whenever
            // categories are listed.
            mShare.setVisible(false);
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuAdd:
                new CRUDHelper(mActivity).insertEntry(); break;
            case R.id.menuNewLocation:
                new CRUDHelper(mActivity).addNewLocation(); break;
            case R.id.menuEdit:
                new CRUDHelper(mActivity).updateEntry(); break;
            case R.id.menuDelete:
                // Delete only opens the confirmation dialog here; no row is removed by this click.
                mActivity.showDialog(Constants.DELETE_DIALOG); break;
            case R.id.actionShare:
                DBUtils.shareLocation(mActivity, new MyLocation(app.entry)); break;
        }
        // Runs after every click, including item ids the switch does not handle.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) { }
}
