/*
 * Tests GeocoderService with FakeGeocoder standing in for the platform geocoder. It covers
 * coordinates to an address, query text to a location, and the error message for each failure. run
 * starts the service with a callback that stores the outcome in found or error. It then handles
 * the recorded intent itself on the test thread and idles the main looper so the callback gets to
 * run.
 */
package com.torratix.mylocations.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.torratix.mylocations.FakeGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Collections;

/** JOB 18: the geocoder service both ways, and its failure messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public class GeocoderServiceTest {
    private Address found;
    private String error;

    @Before
    public void setUp() {
        // FakeGeocoder keeps its answer, failure and last query in static fields, so they are
        // reset here and given a default single Big Ben result.
        FakeGeocoder.reset();
        FakeGeocoder.answer = Collections.singletonList(FakeGeocoder.address("Big Ben", 51.5007, -0.1246, "London SW1A 0AA"));
    }

    private void run(String type, Parcelable data) {
        // Cleared so each assertion sees only the latest run's outcome.
        found = null;
        error = null;
        GeocoderService.startService(RuntimeEnvironment.getApplication(), type, data, new GeocoderResultReceiver.ResultReceiverCallback() {
            @Override
            public void onSuccess(Address address) {
                found = address;
            }

            @Override
            public void onError(String message) {
                error = message;
            }
        });
        // Robolectric only records the started service, so its intent is fetched and
        // onHandleIntent is called directly.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GeocoderService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsAddressByLocationAndLocationByAddress() {
        run(GeocoderService.ADDRESS_BY_LOCATION, new LatLng(51.5007, -0.1246));
        assertEquals("Big Ben", found.getFeatureName());
        ContentValues query = new ContentValues();
        query.put("q", "big ben");
        run(GeocoderService.LOCATION_BY_ADDRESS, query);
        assertEquals("big ben", FakeGeocoder.lastQuery);
        assertEquals(51.5007, found.getLatitude(), 1e-9);
        assertNull(error);
    }

    @Test
    public void reportsEachFailure() {
        // A latitude of 95 lies outside -90 to 90 and yields the invalid-coordinates message.
        run(GeocoderService.ADDRESS_BY_LOCATION, new LatLng(95, 0));
        assertEquals("Invalid latitude or longitude used", error);
        FakeGeocoder.answer = Collections.emptyList();
        run(GeocoderService.ADDRESS_BY_LOCATION, new LatLng(1, 1));
        assertEquals("No address found", error);
        // An IOException from the geocoder gives Service not available, and found stays null
        // because run clears it and no call here succeeded.
        FakeGeocoder.failure = new IOException("offline");
        ContentValues query = new ContentValues();
        query.put("q", "x");
        run(GeocoderService.LOCATION_BY_ADDRESS, query);
        assertEquals("Service not available", error);
        assertNull(found);
    }
}
