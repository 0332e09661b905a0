/*
 * Shows a Google map that reads and edits one shared location held on the application object
 * (app.location, app.mLatLng, app.entry). The map arrives asynchronously in onMapReady, which
 * wires the listeners, moves the camera to the stored position or the last known device position,
 * and applies the stored map type. After that, every camera stop writes the position and zoom back
 * and refreshes the coordinate labels. Map taps and POI clicks place a single marker, whose
 * address is looked up once through GeocoderService and returned to a weakly held AddressReceiver.
 * Search results come from the Places autocomplete activity. In dual-pane location mode, name,
 * address and map-type changes are copied into app.entry and posted over EventBus, and form-side
 * changes come back through handleEventMessageForm while the fragment is started.
 */
package com.torratix.mylocations.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torratix.mylocations.AppContext;
import com.torratix.mylocations.Constants;
import com.torratix.mylocations.R;
import com.torratix.mylocations.message.MessageApp;
import com.torratix.mylocations.message.MessageForm;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnPoiClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {
    /**
     * Both request codes are 1, but they are checked in different callbacks (onActivityResult and
     * onRequestPermissionsResult), so each is matched only against its own kind of result.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Zoom used whenever the camera jumps to the device position or to a searched place.
     */
    public static final float placeZoom = 17.5F;
    /**
     * Tags used with findViewWithTag to find the map's built-in compass and map toolbar views
     * inside mapView.
     */
    private static final String COMPASS = "GoogleMapCompass";
    private static final String TOOLBAR = "GoogleMapToolbar";
    private AppCompatActivity root;
    private AppContext app;
    private GoogleMap gMap;
    private View mapView;
    private TextView tvMapTitle;
    private TextView tvCoords;
    private TextView tvZoom;
    private TextView tvAddress;
    private Marker mMarker;
    /**
     * Set in setMapControlsPosition: true on short landscape screens, where only the basic button
     * stays visible and each tap cycles through the four map types.
     */
    private boolean mapTypeCyclicMode;
    /**
     * True when the FAB shows the OK icon in form action mode; the FAB then copies the current
     * location into app.entry instead of adding a location.
     */
    private boolean fabOkMode;

    /**
     * Opens the Places autocomplete overlay asking for name, address, types and coordinates; the
     * result comes back in onActivityResult. Any exception while building or starting the intent
     * is swallowed, so the tap then does nothing.
     */
    private View.OnClickListener startGooglePlaces = (View view) -> {
        try {
            List<Place.Field> fields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.TYPES, Place.Field.LAT_LNG);
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(root);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (Exception ignored) {}
    };

    /**
     * Shared click handler for the map-type buttons; both branches resolve an index 0..3 into
     * getMapTypesIds.
     */
    public View.OnClickListener btnToMapType = (View view) -> {
        if(mapNotReady())
            return;
        int viewId = view.getId();
        int index = 0;
        if(mapTypeCyclicMode) {
            ImageButton currentType = (ImageButton) view;
            // The button tag holds the current index, which setMapLocation sets first; masking
            // with 3 wraps it, e.g. tag 3 gives 4 & 3 = 0 (normal).
            int nextTypeIndex = (Integer.parseInt(view.getTag().toString()) + 1) & 3;
            currentType.setTag(nextTypeIndex);
            setTypeIconToButton(currentType, nextTypeIndex);
            index = nextTypeIndex;
        }
        else {
            // The button order matches getMapTypesIds, so the position of the clicked id is
            // directly the type index.
            ArrayList<Integer> list = new ArrayList<>();
            list.add(R.id.ibBasic);
            list.add(R.id.ibSatellite);
            list.add(R.id.ibHybrid);
            list.add(R.id.ibTerrain);
            index = list.indexOf(viewId);
        }
        int mapType = getMapTypesIds().get(index);
        setMapTypeIfDiff(mapType);
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container or no activity, no view is built and nothing else is wired.
        if(container == null)
            return null;
        root = (AppCompatActivity) getActivity();
        if(root == null)
            return null;
        app = (AppContext)root.getApplicationContext();
        // The toolbar, labels and FAB are looked up in the activity layout, not the fragment's own
        // view, so the activity must contain mapToolbar.
        ViewGroup toolbar = root.findViewById(R.id.mapToolbar);
        ViewGroup mapLabels = toolbar.findViewById(R.id.mapLabels);
        tvMapTitle = mapLabels.findViewById(R.id.tvMapTitle);
        tvAddress = mapLabels.findViewById(R.id.tvAddress);
        tvCoords = mapLabels.findViewById(R.id.tvCoords);
        tvZoom = mapLabels.findViewById(R.id.tvZoom);
        ImageButton ibMapBack = toolbar.findViewById(R.id.ibMapBack);
        // The back button is shown only when the activity has no list (rvMain); otherwise it is
        // hidden.
        if(isListAbsent())
            ibMapBack.setOnClickListener(v -> root.onBackPressed());
        else
            ibMapBack.setVisibility(View.GONE);
        ImageButton ibMapSearch = toolbar.findViewById(R.id.ibMapSearch);
        ibMapSearch.setOnClickListener(startGooglePlaces);
        mapLabels.setOnClickListener(startGooglePlaces);
        // The FAB is wired only in single-pane mode outside search mode.
        if(!app.mDualPane && !app.searchMode) { //not dual pane and not search mode
            FloatingActionButton fabAdd = root.findViewById(R.id.fabAdd);
            if(app.actionModeTag == Constants.AM_FORM) {
                fabAdd.setImageResource(R.drawable.ic_action_ok);
                fabOkMode = true;
            }
            fabAdd.setOnClickListener(view -> {
                // With no action mode, it posts a request to add a location from the map; in OK
                // mode it copies app.location into app.entry and posts SET_ENTRY. Both posts are
                // sticky, so a subscriber that registers later still receives them, and either way
                // the activity then goes back.
                if(app.actionModeTag == 0)
                    EventBus.getDefault().postSticky(new MessageApp(MessageApp.ADD_LOCATION_FROM_MAP));
                else if(fabOkMode) {
                    app.entry = app.location.toEntry();
                    EventBus.getDefault().postSticky(new MessageForm(MessageForm.SET_ENTRY, false));
                }
                root.onBackPressed();
            });
        }
        View view = inflater.inflate(R.layout.map_fragment, container, false);
        // getMapAsync calls onMapReady later, so gMap stays null until then; mapNotReady guards
        // the handlers against that gap.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(this);
        mapView = mapFragment.getView();
        // Places must be initialized with the API key before the autocomplete intent in
        // startGooglePlaces is built.
        Places.initialize(app, getString(R.string.google_maps_key));
        Places.createClient(root);
        return view;
    }

    @Subscribe
    public void handleEventMessageForm(MessageForm m) {
        // Messages are acted on only when changedByForm is set, so only form-originated updates
        // refresh the labels or the map type.
        if(m.changedByForm)
            switch (m.type) {
                case MessageForm.SET_INFO: //name / address
                    setInfoLabels();
                    break;
                case MessageForm.SET_MAP_TYPE: //type
                    setMapType();
                    break;
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration covers only the started state; non-sticky form events posted while stopped
        // are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The toolbar becomes visible only once a map exists to act on.
        root.findViewById(R.id.mapToolbar).setVisibility(View.VISIBLE);
        gMap = googleMap;
        gMap.setIndoorEnabled(false);
        setMapControlsPosition();
        // The built-in my-location button is turned off; enableMyLocation shows the app's own
        // ibMyLocation button instead.
        gMap.getUiSettings().setMyLocationButtonEnabled(false);
        checkMyLocation();
        setMapLocation();
        gMap.setOnCameraIdleListener(this);
        gMap.setOnMapClickListener(this);
        gMap.setOnMarkerClickListener(this);
        gMap.setOnPoiClickListener(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        addMarker(latLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        startSearchAddressByMarker(marker);
        // Returning false keeps the map's default marker handling, such as centering and the info
        // window, after the address lookup starts.
        return false;
    }

    @Override
    public void onPoiClick(PointOfInterest poi) {
        addMarker(poi.latLng);
        // The POI name becomes the location name, with line breaks flattened; the geocoder later
        // fills in only the address.
        app.location.name = replaceBreaks(poi.name);
        startSearchAddressByMarker(mMarker);
    }

    public void addMarker(LatLng latLng) {
        // Only one marker exists at a time. A fresh marker has no tag, so its first click triggers
        // one address lookup.
        if(mMarker != null) mMarker.remove();
        mMarker = gMap.addMarker(new MarkerOptions().position(latLng));
        // Kept in app.mLatLng so that setMapLocation can redraw the marker when the map is
        // rebuilt.
        app.mLatLng = new LatLng(latLng.latitude, latLng.longitude);
    }

    private String replaceBreaks(String in) {
        // Each CRLF, CR or LF becomes one space; the alternation tries \r\n first, so "a\r\nb"
        // gives "a b", not "a  b".
        return in.replaceAll("\\r\\n|\\r|\\n", " ");
    }

    public void startSearchAddressByMarker(Marker marker) {
        // The tag works as an already-looked-up flag and is set before the request, so each marker
        // is geocoded at most once. Markers from setMapPlace are pre-tagged and never geocoded.
        if (marker.getTag() == null) { //search address by marker
            marker.setTag(1);
            LatLng latLng = marker.getPosition();
            GeocoderService.startService(root, GeocoderService.ADDRESS_BY_LOCATION, latLng, new AddressReceiver(this));
        }
    }

    public void setMapLocation() {
        // Does nothing until app.appStarted is set and the map exists; mapNotReady also shows a
        // toast.
        if(!app.appStarted || mapNotReady())
            return;
        double lat = app.location.lat;
        double lon = app.location.lng;
        float zoom = app.location.zoom;
        Location myLocation = null;
        if(app.setMapToMyLocation) {
            // The one-shot flag is cleared before the lookup, so later calls use the stored
            // location even if no fix is found.
            app.setMapToMyLocation = false;
            myLocation = getMyLocation();
            if(myLocation != null) {
                lat = myLocation.getLatitude();
                lon = myLocation.getLongitude();
                // Position and zoom are replaced only when a fix exists; with no fix the stored
                // lat, lng and zoom are used.
                zoom = placeZoom;
            }
        }
        // Labels are refreshed from the stored location only when the device position was not
        // used.
        if(myLocation == null)
            setInfoLabels();
        moveCamera(new LatLng(lat, lon), zoom);
        if(app.mLatLng != null)
            addMarker(app.mLatLng);
        // A stored type outside the four known ones falls back to MAP_TYPE_NORMAL.
        if(getMapTypesIds().indexOf(app.location.type) == -1)
            app.location.type = GoogleMap.MAP_TYPE_NORMAL;
        setMapType();
        // In cyclic mode the single button shows the current type, and its tag is that type's
        // index (satellite gives 1), which btnToMapType then increments.
        if(mapTypeCyclicMode) {
            ImageButton basic = root.findViewById(R.id.ibBasic);
            int ind = getMapTypesIds().indexOf(app.location.type);
            basic.setTag(ind);
            setTypeIconToButton(basic, ind);
        }
    }

    private boolean isListAbsent() {
        return root.findViewById(R.id.rvMain) == null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                setMapPlace(place);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                showToast("Place autocomplete error, status: " + status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showToast("Place result canceled");
            }
        }
    }

    public void setMapPlace(Place place) {
        if(mapNotReady()) return;
        LatLng latLng = place.getLatLng();
        String name = place.getName();
        // A null name or address becomes "" rather than null, so postAndSetInfoLabels overwrites
        // the previous values instead of keeping them.
        name = name == null ? "" : replaceBreaks(name);
        String address = place.getAddress();
        address = address == null ? "" : replaceBreaks(address);
        List<Place.Type> listType = place.getTypes();
        // A marker is placed only for point-of-interest places. Its tag is set to 1 so that
        // clicking it does not start a geocode that would replace the place's address.
        if(listType != null && listType.contains(Place.Type.POINT_OF_INTEREST)) {
            addMarker(latLng);
            mMarker.setTag(1);
        }
        postAndSetInfoLabels(null, name, address);
        moveCamera(latLng, placeZoom);
    }

    private void setMapTypeIfDiff(int newType) {
        // Compares against the live map type; choosing the type already shown changes nothing and
        // posts nothing.
        if(gMap.getMapType() != newType) {
            app.location.type = newType;
            // The new type is copied into the form only in dual-pane location mode.
            if(app.mDualPane && app.locationMode) {
                app.entry.put("type", newType);
                EventBus.getDefault().post(new MessageForm(MessageForm.SET_MAP_TYPE, false));
            }
            setMapType();
        }
    }

    private void setMapType() { gMap.setMapType(app.location.type); }

    private void enableMyLocation() {
        // Called only after the fine-location permission is confirmed or granted, because the
        // map's my-location layer requires it.
        gMap.setMyLocationEnabled(true);
        ImageButton btnMyLocation = root.findViewById(R.id.ibMyLocation);
        btnMyLocation.setVisibility(View.VISIBLE);
        btnMyLocation.setOnClickListener(v -> {
            Location location = getMyLocation();
            if (location != null) {
                double gpsLat = location.getLatitude();
                double gpsLon = location.getLongitude();
                animateCamera(gpsLat, gpsLon, placeZoom);
            }
        });
    }

    private Location getMyLocation() {
        Location location = null;
        try {
            // An empty Criteria with enabledOnly false picks a provider even if it is disabled.
            // The last known fix may be null, and any exception, such as a missing permission or a
            // null provider, yields null plus a toast.
            Criteria criteria = new Criteria();
            LocationManager locationManager = (LocationManager)root.getSystemService(Context.LOCATION_SERVICE);
            String provider = locationManager.getBestProvider(criteria, false);
            location = locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.service_not_available));
        }
        return location;
    }

    private void checkMyLocation() {
        // Without permission a request is made and enableMyLocation runs only from
        // onRequestPermissionsResult on grant; if denied, my-location stays off.
        if (ContextCompat.checkSelfPermission(root, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            enableMyLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (permissions.length == 1 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                enableMyLocation();
        }
    }

    /**
     * Returns true and shows a toast while onMapReady has not yet supplied gMap.
     */
    private boolean mapNotReady() {
        if(gMap == null) {
            showToast(getString(R.string.map_not_ready));
            return true;
        }
        return false;
    }

    void animateCamera(double lat, double lng, float zoom) {
        // Animates smoothly and resets bearing and tilt. moveCamera below jumps instantly and
        // changes only the target and zoom.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lng))      // Sets the center of the map to location user
                .zoom(zoom)                // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                .build();                  // Creates a CameraPosition from the builder
        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    void moveCamera(LatLng latLng, float zoom) {
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = gMap.getCameraPosition();
        LatLng target = cameraPosition.target;
        app.location.lat = target.latitude;
        app.location.lng = target.longitude;
        app.location.zoom = cameraPosition.zoom;
        // Locale.ENGLISH forces a dot separator, and five decimals give, for example, 48.8583701
        // as "48.85837".
        String textLatLng = String.format(Locale.ENGLISH, "%.5f", target.latitude) + ", " + String.format(Locale.ENGLISH, "%.5f", target.longitude);
        tvCoords.setText(textLatLng);
        tvZoom.setText(String.format(Locale.ENGLISH, "%.2f", cameraPosition.zoom));
    }

    public void setInfoLabels() {
        tvMapTitle.setText(app.location.name);
        tvAddress.setText(app.location.address);
    }

    private void postAndSetInfoLabels(Address address, String name, String joinedAddress) {
        // A null name or address keeps the current value, so a geocoder result, which passes a
        // null name, replaces only the address.
        if(name != null) app.location.name = name;
        if(joinedAddress != null) app.location.address = joinedAddress;
        // The form is updated through app.entry and SET_INFO only in dual-pane location mode; the
        // labels here are refreshed in every case.
        if(app.mDualPane && app.locationMode) {
            app.entry.put("name", app.location.name);
            app.entry.put("address", app.location.address);
            EventBus.getDefault().post(new MessageForm(MessageForm.SET_INFO, false));
        }
        setInfoLabels();
    }

    public static String getJoinedAddress(Address address) {
        ArrayList<String> addressFragments = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
            addressFragments.add(address.getAddressLine(i));
        return TextUtils.join(", ", addressFragments);
    }

    /**
     * Fixed order: index 0 normal, 1 satellite, 2 hybrid, 3 terrain. Button order and cyclic tags
     * depend on it, and a new list is built on each call.
     */
    public static ArrayList<Integer> getMapTypesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(GoogleMap.MAP_TYPE_NORMAL);
        list.add(GoogleMap.MAP_TYPE_SATELLITE);
        list.add(GoogleMap.MAP_TYPE_HYBRID);
        list.add(GoogleMap.MAP_TYPE_TERRAIN);
        return list;
    }

    private void showToast(String msg) {
        Toast.makeText(root,msg,Toast.LENGTH_LONG).show();
    }

    private void setTypeIconToButton(ImageButton btn, int ind) {
        int mapType = getMapTypesIds().get(ind);
        // Icons are indexed by the map-type constant minus one, not by button order: hybrid at
        // index 2 has constant 4, which gives icons[3].
        btn.setImageResource(Constants.icons[mapType-1]);
    }

    private void setMapControlsPosition() {
        try {
            boolean isLandscape = app.isLandscape();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Height in dp: 720 px at density 2.0 gives 360 dp, which is under 368, so the screen
            // counts as short.
            int screenHeight = (int) (metrics.heightPixels / metrics.density);
            boolean shortScreen = screenHeight < 368;
            ViewGroup toolbar = root.findViewById(R.id.mapToolbar);
            ViewGroup mapInfoLabels = toolbar.findViewById(R.id.mapLabels);
            ImageButton btnBasic = toolbar.findViewById(R.id.ibBasic);
            ImageButton btnSatellite = toolbar.findViewById(R.id.ibSatellite);
            ImageButton btnHybrid = toolbar.findViewById(R.id.ibHybrid);
            ImageButton btnTerrain = toolbar.findViewById(R.id.ibTerrain);
            btnBasic.setOnClickListener(btnToMapType);
            // Cyclic mode needs both landscape and a short screen; only then are the other three
            // buttons hidden and left unwired.
            mapTypeCyclicMode = isLandscape && shortScreen;
            if(mapTypeCyclicMode) {
                btnSatellite.setVisibility(View.GONE);
                btnHybrid.setVisibility(View.GONE);
                btnTerrain.setVisibility(View.GONE);
            } else {
                btnSatellite.setOnClickListener(btnToMapType);
                btnHybrid.setOnClickListener(btnToMapType);
                btnTerrain.setOnClickListener(btnToMapType);
            }
            View compass = mapView.findViewWithTag(COMPASS);
            View toolbarMap = mapView.findViewWithTag(TOOLBAR);
            // Posting defers the work until after layout, so view sizes are known. The isAdded
            // check drops the work if the fragment has been detached by then.
            mapView.post(() -> { //after layout, so sizes are known
                if (!isAdded()) return; //Fragment is not added yet
                Resources res = getResources();
                // On tall landscape screens, title and address sit side by side and the title is
                // capped at half the label width minus 10, e.g. 610 px gives 300.
                if(isLandscape && !shortScreen) {
                    LinearLayout titleLine = mapInfoLabels.findViewById(R.id.titleLine);
                    titleLine.setOrientation(LinearLayout.HORIZONTAL);
                    int labelsWidth = mapInfoLabels.getWidth() - 10;
                    tvMapTitle.setMaxWidth(labelsWidth / 2);
                    tvMapTitle.setPadding(0, 0, 10, 0);
                }
                View fabAdd = root.findViewById(R.id.fabAdd);
                int fabWidth = fabAdd != null ? fabAdd.getWidth() : 0;
                if(compass != null) {
                    int margin = (int) res.getDimension(R.dimen.toolbar_margin);
                    int left = margin;
                    // The compass goes below the labels and the left action row, one margin under
                    // them: top = labels height + actions height + 2 × margin.
                    int top = root.findViewById(R.id.mapLabels).getHeight() + root.findViewById(R.id.mapActionsLeft).getHeight() + margin * 2;
                    moveView(compass, left, top, -1, -1);
                }
                if(toolbarMap != null) {
                    int margin = (int) res.getDimension(R.dimen.fab_margin);
                    // The map toolbar is pushed left of the FAB: right margin = FAB width + 2 ×
                    // fab_margin, and the FAB width counts as 0 if there is no FAB.
                    int right = fabWidth + margin * 2;
                    int bottom = margin;
                    moveView(toolbarMap, -1, -1, right, bottom);
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * @param view target
     * @param left margin, if >= 0 we fix it to left
     * @param top margin, if >= 0 we fix it to top
     * @param right margin, if >= 0 we fix it to right
     * @param bottom margin, if >= 0 we fix it to bottom
     */
    private void moveView(View view, int left, int top, int right, int bottom) {
        // New RelativeLayout params replace the view's existing ones, so the map's own alignment
        // rules are dropped and only the rules added here apply.
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(left >= 0) params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            if(top >= 0) params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            if(right >= 0) params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            if(bottom >= 0) params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Static, and holding the fragment only weakly, so a pending geocode does not keep the
     * fragment alive; results that arrive after it is collected are dropped.
     */
    private static class AddressReceiver implements GeocoderResultReceiver.ResultReceiverCallback {
        private WeakReference<MapFragment> fragmentRef;

        AddressReceiver(MapFragment mapFragment) {
            fragmentRef = new WeakReference<>(mapFragment);
        }

        @Override
        public void onSuccess(Address address) {
            if(fragmentRef != null) {
                MapFragment mapFragment = fragmentRef.get();
                if(mapFragment != null) {
                    // Only the address is replaced; the null name keeps whatever name is already
                    // stored, such as a POI name.
                    String joinedAddress = MapFragment.getJoinedAddress(address);
                    mapFragment.postAndSetInfoLabels(address, null, joinedAddress);
                }
            }
        }

        @Override
        public void onError(String errorMessage) {
            // Shows the geocoder's error message as a toast if the fragment still exists.
            MapFragment mapFragment = fragmentRef.get();
            if(mapFragment != null)
                mapFragment.showToast(errorMessage);
        }
    }
}
