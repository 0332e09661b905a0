// Stand-in for the Places SDK's autocomplete screen (see Places): one search field; the typed text
// is looked up with android.location.Geocoder and the first address found comes back as a Place.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setSingleLine();
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        setContentView(query);
    }

    private void search(String query) {
        Intent data = new Intent();
        try {
            // Geocoder blocks the main thread here and keeps at most one match, where the Places
            // SDK's screen lists predictions for the user to choose from.
            List<Address> found = new Geocoder(this).getFromLocationName(query, 1);
            if (found == null || found.isEmpty()) {
                setResult(RESULT_ERROR, data.putExtra(Autocomplete.EXTRA_STATUS, new Status("No place found: " + query)));
            } else {
                setResult(RESULT_OK, data.putExtra(Autocomplete.EXTRA_PLACE, toPlace(found.get(0), query)));
            }
        } catch (IOException e) {
            setResult(RESULT_ERROR, data.putExtra(Autocomplete.EXTRA_STATUS, new Status(e.getMessage())));
        }
        finish();
    }

    /** An address with a feature name of its own is a point of interest. */
    private static Place toPlace(Address address, String query) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) lines.add(address.getAddressLine(i));
        String feature = address.getFeatureName();
        return new Place(feature != null ? feature : query, TextUtils.join(", ", lines),
                new LatLng(address.getLatitude(), address.getLongitude()),
                Collections.singletonList(feature != null ? Place.Type.POINT_OF_INTEREST : Place.Type.STREET_ADDRESS));
    }
}
