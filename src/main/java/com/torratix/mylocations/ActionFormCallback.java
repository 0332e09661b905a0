/*
 * Runs the action mode used while an add or edit form is open. On creation it inflates the form
 * menu, takes its title from the shared AppContext and tags the mode AM_FORM. The OK item builds
 * an entry from the form fragment and passes it to the callback given at construction, then ends
 * form mode and the action mode. The map item appears only in location mode on a single-pane
 * layout.
 */
package com.torratix.mylocations;

import android.content.ContentValues;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.torratix.mylocations.list.ListFormFragment;
import com.torratix.mylocations.model.MyLocation;

public class ActionFormCallback implements ActionMode.Callback {

    private AppContext app;
    private MainActivity mActivity;
    
    private OnPositiveActionCallback mFormPositiveCallback;

    public interface OnPositiveActionCallback {
        void onPositiveAction(ContentValues entry);
    }

    ActionFormCallback(AppContext app, OnPositiveActionCallback formPositiveCallback) {
        this.app = app;
        // The activity is read from app.mActivity here, so that field must already be set when
        // this callback is built.
        mActivity = app.mActivity;

        this.mFormPositiveCallback = formPositiveCallback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.form_menu, menu);
        mode.setTitle(app.actionModeTitle);
        mode.setTag(Constants.AM_FORM);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem mapItem = menu.findItem(R.id.actionMap);
        // Shown only when both hold, e.g. locationMode true and mDualPane false gives visible;
        // dual pane or category mode hides it.
        mapItem.setVisible(app.locationMode && ! app.mDualPane);

        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionOk:
                // Precondition: the fragment in form_frame must be a ListFormFragment, or the cast
                // or the toEntry call fails.
                ListFormFragment fr = (ListFormFragment)mActivity.getSupportFragmentManager().findFragmentById(R.id.form_frame);
                // The entry is built and handed to the save callback before formModeFinish and
                // mode.finish run.
                mFormPositiveCallback.onPositiveAction(fr.toEntry());
                mActivity.formModeFinish();
                mode.finish();
                break;
            case R.id.actionMap:
                // The map gets a MyLocation built from app.entry, not from values typed into the
                // form.
                mActivity.showMap(new MyLocation(app.entry));
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) { }
}
