/*
 * Holds shared identifiers: log tags, the list loader id, dialog ids, the action mode tags and
 * preference keys. AM_MENU and AM_FORM are set as tags by the two action mode callbacks.
 */
package com.torratix.mylocations;

@SuppressWarnings("WeakerAccess")
public class Constants {

    public static final String APP_TAG = "appLogs";
    public static final String DB_TAG = "dbLogs";
    public static final int LIST_LOADER_ID = -1;

    // Dialog ids
    static final int DELETE_DIALOG = 1;
    /**
     * Passed to showDialog by the action menu; the delete dialog uses id 1.
     */
    static final int SORT_DIALOG = 2;
    // Action Mode constants
    public static final int AM_MENU = 1;
    /**
     * AM_MENU and AM_FORM must stay distinct so the two action modes can be told apart by their
     * tag.
     */
    public static final int AM_FORM = 2;

    /* Shared preferences constants */
    public static final String PREF_SORT_TYPE = "sort_type";


    /* ----- Maps constants ----- */
    public static final String MAP_TAG = "mapLogs";
    public static final String SHORTEN_URL = "https://goo.gl/2FhnFf";

    /**
     * Four map-style icons in a fixed order.
     */
    public static int[] icons = {R.drawable.ic_action_mbasic, R.drawable.ic_action_msatellite,
            R.drawable.ic_action_mterrain, R.drawable.ic_action_mhybrid};

}
