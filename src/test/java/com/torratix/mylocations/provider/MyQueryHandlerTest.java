/*
 * Starts an asynchronous category query through MyQueryHandler, then waits with TestUtil.waitFor
 * until the listener has stored a cursor. It checks that the cookie given to startQuery comes back
 * unchanged and that the cursor holds the three seeded categories ordered by name, with Landmarks
 * first. The listener writes the two fields that the assertions read.
 */
package com.torratix.mylocations.provider;

import static com.torratix.mylocations.TestUtil.waitFor;
import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JOB 19: an async query's cursor reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class MyQueryHandlerTest {
    private Cursor result;
    private Object resultCookie;

    @Test
    public void handsQueryCursorToListener() {
        MyQueryHandler.AsyncQueryListener listener = (token, cookie, cursor) -> {
            resultCookie = cookie;
            result = cursor;
        };
        new MyQueryHandler(RuntimeEnvironment.getApplication(), listener)
                .startQuery(7, "cookie", Contract.CATEGORY_URI, null, null, null, "name");
        waitFor(() -> result != null);
        assertEquals("cookie", resultCookie);
        assertEquals(3, result.getCount());
        result.moveToFirst();
        assertEquals("Landmarks", result.getString(result.getColumnIndex("name")));
        result.close();
    }
}
