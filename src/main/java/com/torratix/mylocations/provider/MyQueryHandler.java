/*
 * Runs queries on a ContentResolver off the main thread through AsyncQueryHandler and hands each
 * result cursor to a listener that is held only weakly. If the listener has been collected by the
 * time a result arrives, the cursor is closed here so it does not leak. Once delivered, the cursor
 * belongs to the listener.
 */
package com.torratix.mylocations.provider;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

import java.lang.ref.WeakReference;

/**
 * Forwards async query results to a weakly held AsyncQueryListener;
 * closes the cursor when the listener is gone.
 */
public class MyQueryHandler extends AsyncQueryHandler {

    /**
     * A weak reference lets a pending query outlive its listener without keeping it reachable.
     */
    private WeakReference<AsyncQueryListener> mListener;

    public MyQueryHandler(Context context, AsyncQueryListener listener) {
        super(context.getContentResolver());
        setQueryListener(listener);
    }

    private void setQueryListener(AsyncQueryListener listener) {
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        AsyncQueryListener listener = mListener.get();
        if (listener != null) {
            // From here the listener owns the cursor and must close it.
            listener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    public interface AsyncQueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }
}
