/*
 * Runs the list screen and keeps its state in the shared AppContext, so that state survives
 * recreation. onCreate registers this activity there, matches the map fragment to the layout,
 * builds the list and its loader callbacks, starts again any action mode that was open, and starts
 * the category loader. Search and sort changes, and closing search, go through restartList, which
 * calls app.restartApp and loads the list again. Action modes store their tag, title and callback
 * in app before they start, and onSupportActionModeFinished clears the tag only for the mode that
 * is current. EventBus events reach this screen only between onStart and onStop.
 */
package com.torratix.mylocations;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.torratix.mylocations.list.ListFormFragment;
import com.torratix.mylocations.list.MainList;
import com.torratix.mylocations.list.MainListLoaderCallbacks;
import com.torratix.mylocations.map.MapActivity;
import com.torratix.mylocations.map.MapFragment;
import com.torratix.mylocations.message.MessageApp;
import com.torratix.mylocations.model.MyLocation;
import com.torratix.mylocations.provider.Contract;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The list of categories and their locations, with the add / edit form over it. On large
 * landscape screens the map sits beside the list (dual pane).
 */
public class MainActivity extends AppCompatActivity {

    public AppContext app;
    public MainList mList;
    private MainListLoaderCallbacks mLoaderCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the manifest's application class is
        // AppContext. The back-reference set next lets other code, such as
        // ListFormFragment.fillCategories, reach mList through app.mActivity.
        app = (AppContext) getApplication();
        app.mActivity = this;
        setContentView(R.layout.activity_main);

        // The large landscape layout holds the map's frame
        app.mDualPane = findViewById(R.id.map_content) != null;
        // After a rotation the fragment manager may bring back a map fragment. Dual pane with no
        // map adds one, single pane with a leftover map removes it, and any other case is left as
        // it is.
        FragmentManager fm = getSupportFragmentManager();
        Fragment map = fm.findFragmentById(R.id.map_content);
        if (app.mDualPane && map == null)
            fm.beginTransaction().replace(R.id.map_content, new MapFragment()).commit();
        else if (!app.mDualPane && map != null)
            fm.beginTransaction().remove(map).commit();

        mList = new MainList(this);
        mLoaderCallbacks = new MainListLoaderCallbacks(this);

        FloatingActionButton fabAdd = findViewById(R.id.fabAdd);
        // A tap is ignored while an action mode is open (tag not 0), so adding can't start over an
        // open context menu or form.
        fabAdd.setOnClickListener(v -> {
            if (app.actionModeTag == 0) new CRUDHelper(this).fabModeAddEntry();
        });

        // An action mode does not outlive its activity: the one that was open starts again
        if (app.actionModeTag != 0)
            setCustomActionBar(app.actionModeTag, app.actionModeTitle, app.actionModeCallback);

        startLoader(Constants.LIST_LOADER_ID);
    }

    /**
     * The list's expansion and position come back from app.eimState once it is loaded again.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mList.saveState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering a sticky subscriber delivers the latest sticky MessageApp at once, so a
        // request posted while this screen was stopped is handled when it starts again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The map screen asks for a new location at its place; it waits until the list is loaded.
     */
    @Subscribe(sticky = true)
    public void handleEventMessageApp(MessageApp m) {
        // Removed first, so the same request is not delivered again at the next onStart.
        EventBus.getDefault().removeStickyEvent(m);
        if (m.type != MessageApp.ADD_LOCATION_FROM_MAP) return;
        // Before the list has loaded, the request is only flagged in app.showListFormOnDataReady,
        // for the code that runs once the data is ready.
        if (app.dataLoaded) new CRUDHelper(this).fabModeAddEntry();
        else app.showListFormOnDataReady = true;
    }

    /**
     * Loader -1 loads the categories, any other id the locations of that category. After a restart
     * of the list (search, sort) each loader queries again; otherwise a running one hands back
     * its data.
     */
    public void startLoader(int id) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader keeps an existing loader with this id and hands back its last data, while
        // restartLoader drops that loader and queries again.
        if (app.dataLoaded) loaderManager.initLoader(id, null, mLoaderCallbacks);
        else loaderManager.restartLoader(id, null, mLoaderCallbacks);
    }

    private void restartList() {
        app.restartApp();
        startLoader(Constants.LIST_LOADER_ID);
    }

    public SharedPreferences getPrefs() {
        // A single private preferences file, named by Contract.APP_PREF, which SettingsActivity
        // writes to as well.
        return getSharedPreferences(Contract.APP_PREF, MODE_PRIVATE);
    }

    public void setCustomActionBar(int tag, int titleRes, ActionFormCallback.OnPositiveActionCallback callback) {
        setCustomActionBar(tag, getString(titleRes), callback);
    }

    /**
     * Starts the context menu (AM_MENU) or the form's mode (AM_FORM). The tag is set first, so the
     * mode this one replaces ends without resetting it.
     */
    public void setCustomActionBar(int tag, String title, ActionFormCallback.OnPositiveActionCallback callback) {
        // Kept in app so that onCreate can start the same mode again after recreation. AM_FORM
        // gets an ActionFormCallback holding the callback, and any other tag gets an
        // ActionMenuCallback.
        app.actionModeTag = tag;
        app.actionModeTitle = title;
        app.actionModeCallback = callback;
        startSupportActionMode(tag == Constants.AM_FORM ? new ActionFormCallback(app, callback) : new ActionMenuCallback(this));
    }

    @Override
    public void onSupportActionModeFinished(@NonNull ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        // During a configuration change the tag stays set, so the new activity can start the mode
        // again. A mode whose tag differs from the current one, as when a newer mode has already
        // stored its tag, also leaves the state alone. Only the current mode ending for good
        // resets the tag to 0 and closes the form.
        if (isChangingConfigurations() || !Integer.valueOf(app.actionModeTag).equals(mode.getTag())) return;
        app.actionModeTag = 0;
        formModeFinish();
    }

    public void showListFormFragment() {
        // The flag is set before the fragment is added, because formModeFinish returns at once
        // while the flag is false.
        app.listFormShown = true;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.form_frame, new ListFormFragment())
                .commit();
    }

    public void formModeFinish() {
        if (!app.listFormShown) return;
        app.listFormShown = false;
        Fragment form = getSupportFragmentManager().findFragmentById(R.id.form_frame);
        if (form != null) getSupportFragmentManager().beginTransaction().remove(form).commit();
    }

    public void showMap(MyLocation location) {
        app.location = location;
        // Clears any earlier mLatLng, so that only app.location is set for the map.
        app.mLatLng = null;
        showMap();
    }

    /**
     * Shows app.location: beside the list in dual pane, else on the map screen.
     */
    public void showMap() {
        if (app.mDualPane) {
            app.mapShown = true;
            MapFragment map = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_content);
            // If no map fragment is found, only mapShown is set.
            if (map != null) map.setMapLocation();
        } else if (!app.mapActivityStarted) {
            // While this flag is set, another tap does not start a second map screen.
            app.mapActivityStarted = true;
            startActivity(new Intent(this, MapActivity.class));
        }
    }

    /**
     * The map starts at the first saved location.
     */
    public void showMapOnStart() {
        // In single pane only mList.setFirstLocation runs, and no map is opened.
        mList.setFirstLocation();
        if (app.mDualPane) showMap(app.location);
    }

    public void showToast(String msg) {
        app.msg(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Restores search after recreation. The item is expanded and the saved query is put back
        // without submitting it, before the listeners below are attached.
        if (app.searchMode) {
            searchItem.expandActionView();
            searchView.setQuery(app.searchQuery, false);
        }
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                app.searchMode = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing search clears the query and reloads the full list.
                app.searchMode = false;
                app.searchQuery = null;
                restartList();
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView, because filtering already
                // happens on each change of the text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Changes made while search is closed, or equal to the query already applied,
                // don't reload the list. For example, typing "pa" after "p" stores "pa" and
                // restarts the list once.
                if (!app.searchMode || query.equals(app.searchQuery)) return false;
                app.searchQuery = query;
                restartList();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuSort:
                // showDialog leads to onCreateDialog with SORT_DIALOG.
                showDialog(Constants.SORT_DIALOG);
                return true;
            case R.id.menuSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // DELETE_DIALOG asks for confirmation and then calls CRUDHelper.deleteEntry; every other
        // id gets the sort dialog.
        if (id == Constants.DELETE_DIALOG) {
            return builder.setMessage(R.string.delete_confirm)
                    .setPositiveButton(R.string.delete, (dialog, which) -> new CRUDHelper(this).deleteEntry())
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        // The checked item is app.sortType. A choice closes the dialog, stores and saves the
        // chosen index, and reloads the list in the new order.
        return builder.setTitle(R.string.sort)
                .setSingleChoiceItems(R.array.sort_types, app.sortType, (dialog, which) -> {
                    dialog.dismiss();
                    app.sortType = which;
                    app.savePreferences(Constants.PREF_SORT_TYPE, which);
                    restartList();
                })
                .create();
    }
}
