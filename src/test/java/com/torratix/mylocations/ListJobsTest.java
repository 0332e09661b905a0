/*
 * Robolectric tests that drive the list screen as a user would. Each test starts the screen with
 * the seeded data through startList, then clicks or long-clicks rows, picks action-mode items and
 * types into the form. It checks the shown rows, the action mode titles, the toasts, the started
 * intents and the provider's rows. The expected lists fix the seeded order Museums, Parks,
 * Landmarks, with the categories open at the start. listNames indents locations by two spaces,
 * while shownRows does not.
 */
package com.torratix.mylocations;

import static com.torratix.mylocations.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.torratix.mylocations.provider.Contract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** JOBS 2-7: open/close, add, edit, delete and share from the list. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs before each test, so every test works on a screen that has just started.
     */
    @Before
    public void start() {
        controller = startList();
        activity = controller.get();
    }

    /**
     * Returns the form fragment, or null once the form mode has ended.
     */
    private Fragment form() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.form_frame);
    }

    /**
     * Sets text in a field of the open form, which fires its text watchers just as typing would.
     */
    private void type(int viewId, String text) {
        ((EditText) form().requireView().findViewById(viewId)).setText(text);
    }

    @Test
    public void tapOnCategoryClosesAndOpensIt() {
        // Parks starts open. The first click closes it, hiding its locations and switching the
        // indicator to the less-to-more drawable; the second click opens it again with the reverse
        // drawable.
        row(activity, "Parks").performClick();
        assertEquals(Arrays.asList("Museums", "Louvre Museum", "Parks", "Landmarks", "Colosseum", "Eiffel Tower"), shownRows(activity));
        ImageView indicator = row(activity, "Parks").findViewById(R.id.ivIndicator);
        assertEquals(R.drawable.ic_expand_less_to_expand_more, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        row(activity, "Parks").performClick();
        assertTrue(shownRows(activity).contains("Hyde Park"));
        indicator = row(activity, "Parks").findViewById(R.id.ivIndicator);
        assertEquals(R.drawable.ic_expand_more_to_expand_less, shadowOf(indicator.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addCategoryFromContextMenu() {
        // A long click opens the context menu mode, titled with the row's name. Add replaces it
        // with the form mode, whose title names what is being added.
        row(activity, "Parks").performLongClick();
        assertEquals("Parks", actionMode(activity).getTitle());
        clickAction(activity, R.id.menuAdd);
        assertEquals("New category", actionMode(activity).getTitle());
        ArrayList<View> ok = new ArrayList<>();
        // Exactly one OK view shows that the form mode replaced the menu rather than stacking on
        // top of it.
        activity.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, ok.size());
        type(R.id.etName, "Beaches");
        clickAction(activity, R.id.actionOk);
        assertEquals("Add: success", ShadowToast.getTextOfLatestToast());
        assertNull(form());
        waitFor(() -> listNames(activity).contains("Beaches"));
        // Newest first: the new category leads, expanded (empty) and the others keep their state
        assertEquals("Beaches", shownRows(activity).get(0));
        // After the form mode ends, the tag is back to 0, so the add button works again.
        assertTrue(activity.mList.expMgr.isGroupExpanded(0));
        assertEquals(0, activity.app.actionModeTag);
    }

    @Test
    public void addLocationFromContextMenuOfLocation() {
        // When started from a location's menu, the form preselects that location's category.
        row(activity, "Hyde Park").performLongClick();
        clickAction(activity, R.id.menuAdd);
        assertEquals("New location", actionMode(activity).getTitle());
        Spinner category = form().requireView().findViewById(R.id.spCategory);
        assertEquals("Parks", category.getSelectedItem());
        type(R.id.etName, "Regent's Park");
        type(R.id.etAddress, "London NW1 4NR, UK");
        ((Spinner) form().requireView().findViewById(R.id.spMapType)).setSelection(1);
        clickAction(activity, R.id.actionOk);
        assertEquals("Add: success", ShadowToast.getTextOfLatestToast());
        waitFor(() -> listNames(activity).contains("  Regent's Park"));
        // Regent's Park appears first under Parks, ahead of the older locations, and the other
        // categories are unchanged.
        assertEquals(Arrays.asList("Museums", "  Louvre Museum", "Parks", "  Regent's Park", "  Hyde Park", "  Central Park",
                "Landmarks", "  Colosseum", "  Eiffel Tower"), listNames(activity));
    }

    @Test
    public void editLocationMovesItToOtherCategory() {
        row(activity, "Louvre Museum").performLongClick();
        clickAction(activity, R.id.menuEdit);
        assertEquals("Edit location", actionMode(activity).getTitle());
        assertEquals("Louvre Museum", ((EditText) form().requireView().findViewById(R.id.etName)).getText().toString());
        // The next spinner index, 2, is the third listed category, Landmarks, which is where The
        // Louvre ends up; Museums is left with no locations.
        type(R.id.etName, "The Louvre");
        ((Spinner) form().requireView().findViewById(R.id.spCategory)).setSelection(2);
        clickAction(activity, R.id.actionOk);
        assertEquals("Update: success", ShadowToast.getTextOfLatestToast());
        waitFor(() -> listNames(activity).contains("  The Louvre"));
        assertEquals(Arrays.asList("Museums", "Parks", "  Hyde Park", "  Central Park",
                "Landmarks", "  The Louvre", "  Colosseum", "  Eiffel Tower"), listNames(activity));
        // A new list screen names its categories before any of their locations has loaded
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).create().get();
        // The query has no sort order, and the expected names follow ids 1, 2 and 3. So the
        // categories are named from the group cursor alone, before any of their locations load.
        fresh.mList.mAdapter.initGroups(fresh.getContentResolver().query(Contract.CATEGORY_URI, Contract.Schema.CATEGORY_PROJECTION, null, null, null));
        ArrayList<String> ids = new ArrayList<>(), names = new ArrayList<>();
        fresh.mList.getCategoryNames(ids, names);
        assertEquals(Arrays.asList("1", "2", "3"), ids);
        assertEquals(Arrays.asList("Landmarks", "Parks", "Museums"), names);
    }

    @Test
    public void deleteCategoryTakesItsLocations() {
        // Delete in the menu opens the confirm dialog, and its positive button runs the deletion.
        row(activity, "Parks").performLongClick();
        clickAction(activity, R.id.menuDelete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Delete: success", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !listNames(activity).contains("Parks"));
        assertEquals(Arrays.asList("Museums", "Louvre Museum", "Landmarks", "Colosseum", "Eiffel Tower"), shownRows(activity));
        // Taking the screen through stop and restart must show the same rows, so the deletion
        // outlasts the loaded cursors.
        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList("Museums", "Louvre Museum", "Landmarks", "Colosseum", "Eiffel Tower"), shownRows(activity));
        // Parks has id 2, as the id check in editLocationMovesItToOtherCategory shows, and no
        // location may keep that category.
        try (android.database.Cursor c = activity.getContentResolver().query(com.torratix.mylocations.provider.Contract.LOCATION_URI,
                null, "category=2", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void shareLocationSendsNameAddressAndLink() {
        row(activity, "Eiffel Tower").performLongClick();
        clickAction(activity, R.id.actionShare);
        // The share action starts a chooser that wraps an ACTION_SEND intent. Its text holds the
        // name, the address and a map link with coordinates to six decimals.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Eiffel Tower\nChamp de Mars, 5 Avenue Anatole France, 75007 Paris, France\n"
                + "https://maps.google.com/?q=48.858370,2.294481", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
