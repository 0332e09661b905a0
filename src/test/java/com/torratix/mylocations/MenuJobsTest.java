/*
 * Drives the list screen's action-bar items. The search view filters the list to matching
 * locations, and the sort dialog reorders groups and children. The settings screen's lpExpand
 * preference decides which groups open when the list loads. reopen destroys the screen and starts
 * a new one so load-time settings are read again.
 */
package com.torratix.mylocations;

import static com.torratix.mylocations.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** JOBS 14-16: search, sort and the list-expansion setting from the action bar. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = startList();
        activity = controller.get();
    }

    /**
     * Depth-first walk of the view tree that returns the first SearchView found, or null; the
     * search view is reached from the decor view rather than by id.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void searchShowsMatchingLocationsExpandedAndCloseRestoresList() {
        // Parks is collapsed first, so the later check shows that search results come back
        // expanded anyway.
        row(activity, "Parks").performClick();
        activity.findViewById(R.id.menuSearch).performClick();
        findSearchView(activity.getWindow().getDecorView()).setQuery("park", false);
        // Three adapter entries means Parks plus its two matching locations.
        waitFor(() -> listNames(activity).size() == 3);
        assertEquals(Arrays.asList("Parks", "Hyde Park", "Central Park"), shownRows(activity));
        row(activity, "Parks").performLongClick();
        // In search mode a category's context menu offers no add item.
        assertFalse(actionMode(activity).getMenu().findItem(R.id.menuAdd).isVisible());
        actionMode(activity).finish();
        ArrayList<View> collapse = new ArrayList<>();
        // The collapse button is found by its Collapse content description; closing it leaves
        // searchMode and reloads all eight rows.
        activity.getWindow().getDecorView().findViewsWithText(collapse, "Collapse", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        collapse.get(0).performClick();
        assertFalse(activity.app.searchMode);
        waitForList(activity);
        assertEquals(8, shownRows(activity).size());
    }

    @Test
    public void sortDialogReordersListAndKeepsChoice() {
        shadowOf(activity).clickMenuItem(R.id.menuSort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first option gives alphabetical order here: Landmarks, Museums, Parks, with
        // Central Park before Hyde Park.
        dialog.getListView().performItemClick(null, 0, 0);
        waitForList(activity);
        assertEquals(Arrays.asList("Landmarks", "  Colosseum", "  Eiffel Tower", "Museums", "  Louvre Museum",
                "Parks", "  Central Park", "  Hyde Park"), listNames(activity));
        assertEquals(0, activity.app.sortType);
        // The choice must survive the application's onCreate running again.
        activity.app.onCreate();
        assertEquals(0, activity.app.sortType);
    }

    /** The list screen is left and opened again. */
    private void reopen() {
        // Ends the old activity before start() builds a new one on a new event bus and waits for
        // its list.
        controller.pause().stop().destroy();
        start();
    }

    @Test
    public void expandSettingDecidesWhichGroupsOpenOnLoad() {
        shadowOf(activity).clickMenuItem(R.id.menuSettings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        @SuppressWarnings("deprecation")
        ListPreference expand = (ListPreference) settings.findPreference("lpExpand");
        // Setting the value through the settings screen writes lpExpand into the activity's
        // preferences; with first, only the first group opens on the next start.
        expand.setValue("first");
        assertEquals("first", activity.getPrefs().getString("lpExpand", null));
        reopen();
        assertEquals(Arrays.asList("Museums", "Louvre Museum", "Parks", "Landmarks"), shownRows(activity));
        // Writing none straight to APP_PREF with commit stores it synchronously, and the next
        // start opens no group.
        activity.getSharedPreferences(com.torratix.mylocations.provider.Contract.APP_PREF, Context.MODE_PRIVATE)
                .edit().putString("lpExpand", "none").commit();
        reopen();
        assertEquals(Arrays.asList("Museums", "Parks", "Landmarks"), shownRows(activity));
    }
}
