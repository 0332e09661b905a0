/*
 * A Robolectric shadow that stands in for Geocoder in tests. Both look-ups return a copy of the
 * first maxResults entries of the static answer list, or throw the static failure. The name
 * look-up also records its query. The fields are static, so they carry over from one test to the
 * next until reset is called.
 */
package com.torratix.mylocations;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A geocoder for tests that answers every look-up with the addresses given here, or fails. */
@Implements(Geocoder.class)
public class FakeGeocoder {
    public static List<Address> answer = new ArrayList<>();
    public static IOException failure;
    public static String lastQuery;

    public static Address address(String feature, double lat, double lng, String... lines) {
        Address address = new Address(Locale.ENGLISH);
        address.setFeatureName(feature);
        address.setLatitude(lat);
        address.setLongitude(lng);
        for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // Coordinates out of range throw before answer or failure is looked at. For example,
        // latitude 91 throws IllegalArgumentException.
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) throw new IllegalArgumentException("lat/lng");
        return answer(maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        // Recorded even when failure is set, so a test can check what was searched for.
        lastQuery = locationName;
        return answer(maxResults);
    }

    private static List<Address> answer(int maxResults) throws IOException {
        if (failure != null) throw failure;
        // With 3 addresses in answer and maxResults 1, this returns a new list holding the first
        // address. Changing the returned list doesn't change answer.
        return new ArrayList<>(answer.subList(0, Math.min(maxResults, answer.size())));
    }

    /**
     * Call this between tests so earlier answers, failures and queries don't leak into them.
     */
    public static void reset() {
        answer = new ArrayList<>();
        failure = null;
        lastQuery = null;
    }
}
