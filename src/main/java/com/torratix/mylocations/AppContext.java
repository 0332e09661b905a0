package com.torratix.mylocations;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.torratix.mylocations.model.MyLocation;
import com.torratix.mylocations.provider.Contract;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

@SuppressWarnings("WeakerAccess,unused")
public class AppContext extends Application {

    /**
     * Must be set before ActionFormCallback is built or restartApp is called, because both read
     * it.
     */
    public MainActivity mActivity;

    /*----- State variables -----*/
    public boolean mDualPane = true;
    // Contains content values of item selected in list
    public ContentValues entry;
    // MyLocation object that stores data for GoogleMap Snippet, NavigationLocation and SharedLocation
    public MyLocation location;
    // Contains LatLng from GoogleMap
    public LatLng mLatLng;
    // Determines if user works with locations or categories
    public boolean locationMode;
    // Two ActionMode states - context menu and form save menu
    public int actionModeTag = 0;
    // ActionMode title
    public String actionModeTitle;
    // Current sort order type
    public int sortType;
    // List form was shown / hidden
    public boolean listFormShown = false;
    public boolean showListFormOnDataReady = false;
    // Contains search query or not null during shown search results and null after exiting search.
    public String searchQuery = null;
    /**
     * When true in category mode, Add is hidden from the context menu.
     */
    public boolean searchMode = false;
    public boolean appStarted;

    // If map fragment is shown now
    public boolean mapShown = false;
    // True if activity with map was created
    public boolean mapActivityStarted = false;
    // Indicates if data for list loaded after creating MainActivity or restarting loader
    public boolean dataLoaded;
    public Bundle eimState;
    public boolean setMapToMyLocation = false;
    // Processing onPositiveCallback
    public ActionFormCallback.OnPositiveActionCallback actionModeCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        // Getting current sort order from preferences
        SharedPreferences prefs = getSharedPreferences(Contract.APP_PREF, MODE_PRIVATE);
        // Sort type is 2 when nothing is saved. savePreferences must use the same file name for
        // this read to see its writes.
        sortType = prefs.getInt(Constants.PREF_SORT_TYPE, 2);

        // Creating initial Google Maps location and assign it to MyLocation object
        location = new MyLocation();
        // Template for new locations. CRUDHelper turns it into the entry shown in the add form and
        // sets its category.
        location.name = "Google Maps";
        location.address = "No address";
        location.lat = 0.0;
        location.lng = 0.0;
        location.zoom = 3f;
        location.type = GoogleMap.MAP_TYPE_NORMAL;
        location.category = -1L;
    }

    /**
     * Clears the list's cursor and marks data as not loaded, so the list is filled again from
     * scratch.
     */
    public void restartApp() {
        mapShown = false;
        eimState = null;
        mActivity.mList.mAdapter.setGroupCursor(null, true);
        dataLoaded = false;
    }

    public void savePreferences(String key, int value) {
        SharedPreferences.Editor prefsEditor = getSharedPreferences(
                Contract.APP_PREF, MODE_PRIVATE).edit();
        prefsEditor.putInt(key, value);
        // apply() writes in the background. The in-memory sortType field is not changed here.
        prefsEditor.apply();
    }

    public boolean isLandscape() {
        return getConfig().orientation == Configuration.ORIENTATION_LANDSCAPE ;
    }

    public boolean isLargeLandscape() {
        Configuration config = getConfig();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isSmallLandscape() {
        Configuration config = getConfig();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    private Configuration getConfig() {
        return getResources().getConfiguration();
    }

    public void msg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

}
