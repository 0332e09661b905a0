/*
 * Exercises the map in both layouts. In single pane a tap on a location starts MapActivity while
 * the list screen is paused and stopped; in dual pane (large-land) the map fragment lives in
 * MainActivity beside the list. showLocation taps a row, picks the screen that holds the map and
 * captures the GoogleMap through getMapAsync; mapScreen and map then serve the checks. Geocoder
 * lookups go through FakeGeocoder, whose static answer a test sets, and GeocoderService intents
 * are handled by hand. backToList resumes the list screen after the map screen has finished, so it
 * can act on what the map posted.
 */
package com.torratix.mylocations.map;

import static com.torratix.mylocations.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.torratix.mylocations.FakeGeocoder;
import com.torratix.mylocations.MainActivity;
import com.torratix.mylocations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** JOBS 8-13: the map, single pane (MapActivity) and dual pane ("large-land"). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class MapJobsTest {
    /**
     * The list screen's controller is kept so it can be paused, stopped, restarted and resumed
     * around the map screen.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * MapActivity in single pane, or the list activity itself in dual pane.
     */
    private FragmentActivity mapScreen;
    /**
     * Set from the getMapAsync callback, which arrives only once the main looper is idled.
     */
    private GoogleMap map;

    @Before
    public void start() {
        FakeGeocoder.reset();
        mainController = startList();
        main = mainController.get();
    }

    /** Taps a location; single pane opens the map screen while the list screen stops. */
    private void showLocation(String name) {
        row(main, name).performClick();
        // In single pane the tap has started MapActivity, which is built here; in dual pane the
        // map updates inside the list activity.
        if (!main.app.mDualPane) openMapScreen();
        else mapScreen = main;
        shadowOf(Looper.getMainLooper()).idle();
        // The GoogleMap surface is a child fragment of the MapFragment held in map_content.
        SupportMapFragment surface = (SupportMapFragment) mapFragment().getChildFragmentManager().findFragmentById(R.id.map_fragment);
        surface.getMapAsync(m -> map = m);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map screen that the list screen started, while the list screen stops. */
    private void openMapScreen() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // The list screen is paused and stopped before the map screen is set up.
        mainController.pause().stop();
        mapScreen = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    private MapFragment mapFragment() {
        return (MapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map_content);
    }

    private String label(int id) {
        return ((TextView) mapScreen.findViewById(id)).getText().toString();
    }

    private View mapSurface() {
        // The view of the map surface, whose clicks stand for taps on the map.
        return mapFragment().getChildFragmentManager().findFragmentById(R.id.map_fragment).requireView();
    }

    /** Back to the list screen, which gets what the map screen posted. */
    private void backToList() {
        // The map screen must have finished itself; the list screen is then restarted and resumed
        // and the looper idled so it handles what was posted.
        assertTrue(mapScreen.isFinishing());
        mainController.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runGeocoderService() {
        // The started service is only recorded, so its intent is checked and handled by hand.
        Intent intent = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(GeocoderService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(GeocoderService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOnLocationOpensMapScreenAtIt() {
        showLocation("Colosseum");
        assertEquals("Colosseum", label(R.id.tvMapTitle));
        assertEquals("Piazza del Colosseo, 1, 00184 Roma RM, Italy", label(R.id.tvAddress));
        // Coordinates are shown with five decimals and the zoom with two, as in 41.89021, 12.49223
        // and 17.50.
        assertEquals("41.89021, 12.49223", label(R.id.tvCoords));
        assertEquals("17.50", label(R.id.tvZoom));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void dualPaneShowsFirstLocationThenTappedOneBesideList() {
        // In dual pane MapActivity finishes itself on create, since the list activity already
        // shows the map, starting at the first location.
        assertTrue(Robolectric.buildActivity(MapActivity.class).create().get().isFinishing());
        mapScreen = main;
        assertEquals("Louvre Museum", label(R.id.tvMapTitle));
        showLocation("Hyde Park");
        assertEquals("Hyde Park", label(R.id.tvMapTitle));
        assertEquals("51.50727, -0.16573", label(R.id.tvCoords));
        assertEquals("15.50", label(R.id.tvZoom));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // The list stays on screen beside the map.
        assertNotNull(main.findViewById(R.id.rvMain));
    }

    @Test
    public void mapTypeButtonsSwitchType() {
        showLocation("Eiffel Tower");
        mapScreen.findViewById(R.id.ibTerrain).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        mapScreen.findViewById(R.id.ibHybrid).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    @Test
    @Config(qualifiers = "land")
    public void shortLandscapeCyclesTypesWithOneButton() {
        showLocation("Colosseum");
        // The land qualifier hides the separate type buttons; starting from the Colosseum's
        // satellite type, one tap of ibBasic gives hybrid and two more give normal.
        assertEquals(View.GONE, mapScreen.findViewById(R.id.ibSatellite).getVisibility());
        View button = mapScreen.findViewById(R.id.ibBasic);
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        button.performClick();
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void dualPaneFormAndMapShareTheMapType() {
        row(main, "Central Park").performLongClick();
        clickAction(main, R.id.menuEdit);
        showLocation("Central Park");
        Spinner type = main.findViewById(R.id.spMapType);
        Spinner category = main.findViewById(R.id.spCategory);
        // An edit form for Central Park is open beside the map, and its category is changed to
        // Museums at position 0.
        category.setSelection(0);
        main.findViewById(R.id.ibHybrid).performClick();
        // The map's hybrid button moves the form's spMapType to position 2 without touching the
        // chosen category.
        assertEquals(2, type.getSelectedItemPosition());
        assertEquals("Museums", category.getSelectedItem());
        type.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking spMapType position 1 in the form switches the map to satellite, so form and map
        // stay in step both ways.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        clickAction(main, R.id.actionOk);
        // After saving, Central Park moves under Museums: index 2 follows Museums and Louvre
        // Museum.
        waitFor(() -> listNames(main).lastIndexOf("  Central Park") == 2);
    }

    @Test
    public void tapOnMapDropsMarkerAndItsTapFindsAddress() {
        showLocation("Eiffel Tower");
        FakeGeocoder.answer = Collections.singletonList(FakeGeocoder.address(null, 48.85837, 2.294481, "5 Av. Anatole France", "Paris"));
        // The first tap on the map drops a marker at mLatLng but starts no geocoder service.
        mapSurface().performClick();
        assertNotNull(main.app.mLatLng);
        assertNull(shadowOf(main.getApplication()).peekNextStartedService());
        // The second tap starts the address lookup.
        mapSurface().performClick();
        runGeocoderService();
        // The address label joins the fake address lines with a comma, while the title keeps the
        // location's name.
        assertEquals("5 Av. Anatole France, Paris", label(R.id.tvAddress));
        assertEquals("Eiffel Tower", label(R.id.tvMapTitle));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void pointOfInterestKeepsItsNameAndFillsOpenForm() {
        row(main, "Hyde Park").performLongClick();
        clickAction(main, R.id.menuAdd);
        showLocation("Hyde Park");
        FakeGeocoder.answer = Collections.singletonList(FakeGeocoder.address(null, 51.5, -0.16, "Serpentine Rd", "London"));
        // A point of interest whose name holds a line break; the title and the open new-location
        // form show it with a space, and the form also gets the geocoded address.
        mapFragment().onPoiClick(new PointOfInterest(new LatLng(51.5, -0.16), "poi", "Serpentine\nGallery"));
        runGeocoderService();
        assertEquals("Serpentine Gallery", label(R.id.tvMapTitle));
        assertEquals("Serpentine Rd, London", ((EditText) main.findViewById(R.id.etAddress)).getText().toString());
        assertEquals("Serpentine Gallery", ((EditText) main.findViewById(R.id.etName)).getText().toString());
    }

    /**
     * The search button starts an activity for a result; the returned intent both builds
     * AutocompleteActivity and routes the result back to the map screen.
     */
    private Intent startSearch() {
        mapScreen.findViewById(R.id.ibMapSearch).performClick();
        return shadowOf(mapScreen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void placeSearchShowsFoundPlaceAndToastsCancelAndError() {
        showLocation("Eiffel Tower");
        Intent search = startSearch();
        FakeGeocoder.answer = Collections.singletonList(FakeGeocoder.address("Tate Modern", 51.5076, -0.0994, "Bankside", "London SE1 9TG"));
        Activity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        EditText query = (EditText) places.findViewById(android.R.id.content).getRootView().findFocus();
        query.setText("tate");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // FakeGeocoder records the typed query, and the place screen finishes with its result once
        // the search action fires.
        assertEquals("tate", FakeGeocoder.lastQuery);
        assertTrue(places.isFinishing());
        shadowOf(mapScreen).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("Tate Modern", label(R.id.tvMapTitle));
        assertEquals("Bankside, London SE1 9TG", label(R.id.tvAddress));
        // The coordinates label changes only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("51.50760, -0.09940", label(R.id.tvCoords));

        search = startSearch();
        // A canceled search gives a toast and no map change.
        shadowOf(mapScreen).receiveResult(search, Activity.RESULT_CANCELED, null);
        assertEquals("Place result canceled", ShadowToast.getTextOfLatestToast());
        FakeGeocoder.answer = Collections.emptyList();
        search = startSearch();
        places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        ((TextView) places.findViewById(android.R.id.content).getRootView().findFocus()).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(mapScreen).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        // With an empty answer the place search fails, and the map screen toasts the error status.
        assertEquals("Place autocomplete error, status: No place found: ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myLocationButtonMovesToLastKnownLocation() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        // The same last known location is set for every provider, so the location button finds it
        // whichever provider the code reads.
        for (String provider : manager.getAllProviders()) shadowOf(manager).setLastKnownLocation(provider, here);
        showLocation("Eiffel Tower");
        View button = mapScreen.findViewById(R.id.ibMyLocation);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The map moves to 52.52000, 13.40500, shown with five decimals, at zoom 17.50.
        assertEquals("52.52000, 13.40500", label(R.id.tvCoords));
        assertEquals("17.50", label(R.id.tvZoom));
    }

    @Test
    public void mapFabWithoutFormStartsAddingLocationThere() {
        showLocation("Colosseum");
        // With no form open, the map's add button ends the map screen and the list opens a New
        // location form filled from the shown location.
        mapScreen.findViewById(R.id.fabAdd).performClick();
        backToList();
        assertEquals("New location", actionMode(main).getTitle());
        assertEquals("Colosseum", ((EditText) main.findViewById(R.id.etName)).getText().toString());
        assertEquals("Landmarks", ((Spinner) main.findViewById(R.id.spCategory)).getSelectedItem());
    }

    @Test
    public void mapFabWithFormOpenHandsPlaceBackToForm() {
        row(main, "Eiffel Tower").performLongClick();
        clickAction(main, R.id.menuEdit);
        ((Spinner) main.findViewById(R.id.spCategory)).setSelection(1);
        clickAction(main, R.id.actionMap);
        openMapScreen();
        shadowOf(Looper.getMainLooper()).idle();
        FakeGeocoder.answer = Collections.singletonList(FakeGeocoder.address(null, 48.85837, 2.294481, "Tour Eiffel"));
        View surface = mapSurface();
        surface.performClick();
        // The first tap drops a marker and the second starts the address lookup.
        surface.performClick();
        runGeocoderService();
        mapScreen.findViewById(R.id.fabAdd).performClick();
        backToList();
        assertEquals("Edit location", actionMode(main).getTitle());
        assertEquals("Tour Eiffel", ((EditText) main.findViewById(R.id.etAddress)).getText().toString());
        // Handing the place back keeps the form in edit mode, fills in the geocoded address and
        // leaves the changed category as it was.
        assertEquals("Parks", ((Spinner) main.findViewById(R.id.spCategory)).getSelectedItem());
    }
}
