/*
 * Checks the rules around the list screen's action modes: which context-menu items a long press
 * offers for a category row and for a location row, and what the add button opens with and without
 * categories. It also checks that ending a form mode gives row taps back to the list, that an open
 * form outlives activity recreation, and that large landscape shows list and map side by side.
 * start keeps the controller so recreate can rebuild the activity and swap the activity field.
 */
package com.torratix.mylocations;

import static com.torratix.mylocations.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.loader.app.LoaderManager;

import com.torratix.mylocations.map.MapActivity;
import com.torratix.mylocations.provider.Contract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The rules the list jobs rest on: menus per mode, the FAB, ending and recreating the form. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
    /**
     * Kept so recreate() can rebuild the activity, after which activity is replaced with the new
     * instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = startList();
        activity = controller.get();
    }

    /**
     * Idles the main looper so pending tasks run before etName is read.
     */
    private String formName() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((EditText) activity.findViewById(R.id.etName)).getText().toString();
    }

    @Test
    public void contextMenuDiffersForCategoryAndLocation() {
        row(activity, "Parks").performLongClick();
        Menu menu = actionMode(activity).getMenu();
        assertEquals("New category", menu.findItem(R.id.menuAdd).getTitle());
        assertTrue(menu.findItem(R.id.menuNewLocation).isVisible());
        assertFalse(menu.findItem(R.id.actionShare).isVisible());
        // Choosing New location from a category's menu opens the form with that category already
        // picked in spCategory.
        clickAction(activity, R.id.menuNewLocation);
        assertEquals("New location", actionMode(activity).getTitle());
        assertEquals("Parks", ((Spinner) activity.findViewById(R.id.spCategory)).getSelectedItem());
        actionMode(activity).finish();

        row(activity, "Hyde Park").performLongClick();
        menu = actionMode(activity).getMenu();
        // For a location row menuAdd reads New location, and sharing is offered for it but not for
        // a category.
        assertEquals("New location", menu.findItem(R.id.menuAdd).getTitle());
        assertFalse(menu.findItem(R.id.menuNewLocation).isVisible());
        assertTrue(menu.findItem(R.id.actionShare).isVisible());
    }

    @Test
    public void fabAddsLocationAtMapPlaceOrCategoryWhenThereIsNone() {
        activity.findViewById(R.id.fabAdd).performClick();
        assertEquals("New location", actionMode(activity).getTitle());
        // The map starts at the first location, and the FAB copies it
        assertEquals("Louvre Museum", formName());
        actionMode(activity).finish();

        // Deleting CATEGORY_URI with no selection empties the categories; the loaders reload off
        // the main thread, so waitFor polls until the list counts zero.
        activity.getContentResolver().delete(Contract.CATEGORY_URI, null, null);
        waitFor(() -> activity.mList.getCategoryCount() == 0);
        activity.findViewById(R.id.fabAdd).performClick();
        // With no category left to hold a location, the button falls back to a blank category
        // form, and saving it leaves First as the only list entry.
        assertEquals("New category", actionMode(activity).getTitle());
        assertEquals("", formName());
        ((EditText) activity.findViewById(R.id.etName)).setText("First");
        clickAction(activity, R.id.actionOk);
        waitFor(() -> listNames(activity).equals(Arrays.asList("First")));
    }

    @Test
    public void endedFormModeGivesListBackItsClicks() {
        row(activity, "Parks").performLongClick();
        row(activity, "Hyde Park").performClick();
        // While the long-press mode is open, tapping a location starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        clickAction(activity, R.id.menuEdit);
        // Finishing the form mode must reset actionModeTag to 0 and remove the form fragment,
        // after which a tap opens MapActivity again.
        actionMode(activity).finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.app.actionModeTag);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.form_frame));
        row(activity, "Hyde Park").performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Rebuilds the activity through the controller, takes the new instance and waits for its list,
     * since the reload runs on background threads.
     */
    private void recreate() {
        controller.recreate();
        activity = controller.get();
        waitForList(activity);
    }

    @Test
    public void recreatedActivityKeepsOpenForm() {
        row(activity, "Parks").performLongClick();
        clickAction(activity, R.id.menuEdit);
        ((EditText) activity.findViewById(R.id.etName)).setText("Gardens");
        // The half-edited category form survives recreation, and its OK still updates the row, as
        // the toast reports.
        recreate();
        clickAction(activity, R.id.actionOk);
        assertEquals("Update: success", ShadowToast.getTextOfLatestToast());
        waitFor(() -> listNames(activity).contains("Gardens"));
        row(activity, "Colosseum").performLongClick();
        clickAction(activity, R.id.menuEdit);
        ((EditText) activity.findViewById(R.id.etName)).setText("Colosseo");
        // A location form keeps its title, typed name and category across recreation; the saved
        // child then shows in listNames with its two-space indent.
        recreate();
        assertEquals("Edit location", actionMode(activity).getTitle());
        assertEquals("Colosseo", formName());
        assertEquals("Landmarks", ((Spinner) activity.findViewById(R.id.spCategory)).getSelectedItem());
        clickAction(activity, R.id.actionOk);
        waitFor(() -> listNames(activity).contains("  Colosseo"));
    }

    @Test
    public void resetLoaderDetachesItsOwnGroup() {
        // Museums (id 3) is group 0 in the default order, newest first
        LoaderManager.getInstance(activity).destroyLoader(3);
        // Only the Museums children go: its group row stays while Louvre Museum is missing, and
        // the other groups keep their children.
        assertEquals(Arrays.asList("Museums", "Parks", "  Hyde Park", "  Central Park",
                "Landmarks", "  Colosseum", "  Eiffel Tower"), listNames(activity));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void largeLandscapeStartShowsListBesideMap() {
        // The large-land qualifier selects dual pane, so all eight rows are shown and a map
        // fragment sits in map_content beside them.
        assertTrue(activity.app.mDualPane);
        assertEquals(8, shownRows(activity).size());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.map_content));
    }
}
