/*
 * Resolves a LatLng to an address, or a query string to a location, on the IntentService worker
 * thread, and returns only the first match. startService binds a callback receiver to the main
 * looper and packs the request type, payload and receiver into the intent. onHandleIntent runs the
 * Geocoder lookup and sends either SUCCESS_RESULT with the Address or FAILURE_RESULT with a
 * message, which GeocoderResultReceiver routes to the callback.
 */
package com.torratix.mylocations.map;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.torratix.mylocations.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Service to get address from location or location from address.
 *
 */
public class GeocoderService extends IntentService {
    /**
     * Values for GEO_TYPE. A type matching neither one leaves addresses null, so it is reported as
     * no address found.
     */
    final static public String LOCATION_BY_ADDRESS = "ADDRESS";
    final static public String ADDRESS_BY_LOCATION = "LOCATION";

    static final public String GEO_TYPE = "GEO_TYPE";
    static final public String GEO_DATA = "GEO_DATA";
    static final public String GEO_RECEIVER = "GEO_RECEIVER";
    static final public String GEO_EXCEPTION = "GEO_EXCEPTION";
    static final public String GEO_RESULT_DATA_KEY = "GEO_RESULT_DATA_KEY";

    static final public int SUCCESS_RESULT = 0;
    static final public int FAILURE_RESULT = 1;

    public GeocoderService() {
        super("locationaddress");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Geocoder geocoder = new Geocoder(this);
        // Stays empty unless a specific failure occurs. The no-result branch below then falls back
        // to the generic message.
        String errorMessage = "";

        String geoType = intent.getStringExtra(GEO_TYPE);
        ResultReceiver resultReceiver = intent.getParcelableExtra(GEO_RECEIVER);

        List<Address> addresses = null;

        try {
            if (geoType.equals(ADDRESS_BY_LOCATION)) {
                LatLng location = intent.getParcelableExtra(GEO_DATA);

                try {
                    // A maxResults of 1 keeps only the first match. An out-of-range latitude or
                    // longitude throws IllegalArgumentException, which is caught here with its own
                    // message.
                    addresses = geocoder.getFromLocation(
                            location.latitude,
                            location.longitude,
                            1);
                } catch (IllegalArgumentException e) {
                    errorMessage = getString(R.string.invalid_lat_long_used);
                }
            } else if (geoType.equals(LOCATION_BY_ADDRESS)) {
                // The address payload is a ContentValues that holds the query text under the key
                // q.
                ContentValues address = intent.getParcelableExtra(GEO_DATA);

                addresses = geocoder.getFromLocationName(address.getAsString("q"), 1);
            }

        } catch (IOException ioException) {
            // This handler covers both lookup kinds, for example when the network or the geocoding
            // backend is unavailable.
            errorMessage = getString(R.string.service_not_available);
        }

        Bundle bundle = new Bundle();
        int resultCode = SUCCESS_RESULT;

        // Null means the lookup failed or never ran, and empty means nothing matched. Both cases
        // report failure and keep any specific message set above.
        if (addresses == null || addresses.size()  == 0) {
            resultCode = FAILURE_RESULT;
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
            }

            bundle.putString(GEO_EXCEPTION, errorMessage);
        } else {
            bundle.putParcelable(GEO_RESULT_DATA_KEY, addresses.get(0));
        }

        // Without a receiver the result is discarded.
        if (resultReceiver != null) {
            resultReceiver.send(resultCode, bundle);
        }
    }


    public static void startService(Context context, String type, Parcelable data, GeocoderResultReceiver.ResultReceiverCallback callback) {
        GeocoderResultReceiver resultReceiver = new GeocoderResultReceiver(new Handler(context.getMainLooper()));
        resultReceiver.setReceiver(callback);

        Intent intent = new Intent(context, GeocoderService.class)
                .putExtra(GEO_TYPE, type)
                .putExtra(GEO_DATA, data)
                .putExtra(GEO_RECEIVER, resultReceiver);

        context.startService(intent);

    }
}
