/*
 * Checks the first start of the list screen, with all groups expanded, and that a group collapsed
 * by a tap stays collapsed after the activity is recreated.
 */
package com.torratix.mylocations;

import static com.torratix.mylocations.TestUtil.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSeedsDatabaseAndShowsExpandedList() {
        ActivityController<MainActivity> controller = startList();
        MainActivity activity = controller.get();
        // listNames reads the adapter, with children indented by two spaces; shownRows reads the
        // laid-out rows, so all eight show as expanded.
        assertEquals(Arrays.asList("Museums", "  Louvre Museum", "Parks", "  Hyde Park", "  Central Park",
                "Landmarks", "  Colosseum", "  Eiffel Tower"), listNames(activity));
        assertEquals(Arrays.asList("Museums", "Louvre Museum", "Parks", "Hyde Park", "Central Park",
                "Landmarks", "Colosseum", "Eiffel Tower"), shownRows(activity));
        // Tapping the Parks group collapses it; after recreation its two locations are no longer
        // shown.
        row(activity, "Parks").performClick();
        controller.recreate();
        MainActivity recreated = controller.get();
        waitForList(recreated);
        assertEquals(Arrays.asList("Museums", "Louvre Museum", "Parks", "Landmarks", "Colosseum", "Eiffel Tower"),
                shownRows(recreated));
    }
}
