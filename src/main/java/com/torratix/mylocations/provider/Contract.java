/*
 * Publishes the provider authority, the preference name and the content URIs that clients use to
 * reach the provider. Schema exposes the package-private DbSchema constants to code outside this
 * package.
 */
package com.torratix.mylocations.provider;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Content provider contract, includes database schema definitions and predefined URIs.
 */
public final class Contract {

    /**
     * APP_PREF evaluates to "com.torratix.mylocations.preferences".
     */
    public static final String
            AUTHORITY = "com.torratix.mylocations.provider",
            APP_NAME = "com.torratix.mylocations",
            APP_PREF = APP_NAME + ".preferences";
    /**
     * Database schema.
     */
    public static final class Schema implements DbSchema {
    }

    private static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY);

    /**
     * LOCATION_GROUP_URI needs a category id appended, as in ".../group/5", to match the
     * provider's "group/#" pattern; a bare ".../group" matches nothing.
     */
    public static final Uri
        CATEGORY_URI = Uri.parse(CONTENT_URI + "/" + Schema.TBL_CATEGORY),
        LOCATION_URI = Uri.parse(CONTENT_URI + "/" + Schema.TBL_LOCATION),
        LOCATION_GROUP_URI = Uri.parse(CONTENT_URI + "/group"),
        JOIN_URI = Uri.parse(CONTENT_URI + "/join");
}
