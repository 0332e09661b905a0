// Stand-in for the Places SDK's autocomplete entry (see Places): starts the stand-in search screen
// and reads its answer.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String EXTRA_PLACE = "place", EXTRA_STATUS = "status";

    private Autocomplete() { }

    public static class IntentBuilder {
        /** The stand-in always shows one search field and answers with every field it has. */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) { }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }

    public static Place getPlaceFromIntent(Intent data) {
        return data.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent data) {
        return data.getParcelableExtra(EXTRA_STATUS);
    }
}
