/*
 * Turns the raw result code and Bundle sent by GeocoderService into typed callbacks, delivered on
 * the Handler passed to the constructor.
 */
package com.torratix.mylocations.map;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Wrapped result receiver
 *
 */
public class GeocoderResultReceiver extends ResultReceiver {
    /**
     * Stays null until setReceiver is called, and results that arrive while it is null are
     * dropped.
     */
    private ResultReceiverCallback mReceiver;

    GeocoderResultReceiver(Handler handler) {
        super(handler);
    }

    void setReceiver(ResultReceiverCallback receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            // Any code other than SUCCESS_RESULT, such as FAILURE_RESULT, is treated as an error
            // whose message is read from GEO_EXCEPTION.
            if (resultCode == GeocoderService.SUCCESS_RESULT) {
                mReceiver.onSuccess(resultData.getParcelable(GeocoderService.GEO_RESULT_DATA_KEY));
            } else {
                mReceiver.onError(resultData.getString(GeocoderService.GEO_EXCEPTION));
            }
        }
    }

    public interface ResultReceiverCallback {
        void onSuccess(Address address);
        void onError(String error);
    }
}
