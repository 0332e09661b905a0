// Stand-in for the Places SDK's client (see Places); the app only creates it.
package com.google.android.libraries.places.api.net;

public final class PlacesClient {
}
