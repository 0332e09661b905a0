// Stand-in for the Places SDK's place (see Places): what the stand-in search found.
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Place implements Parcelable {
    /**
     * Only four fields, where the Places SDK's Field enum has many more, such as ID.
     */
    public enum Field { NAME, ADDRESS, TYPES, LAT_LNG }

    public enum Type { POINT_OF_INTEREST, STREET_ADDRESS }

    private final String name;
    private final String address;
    private final LatLng latLng;
    private final List<Type> types;

    /**
     * A public constructor, unlike the Places SDK, where Place is abstract and is built with
     * Place.builder().
     */
    public Place(String name, String address, LatLng latLng, List<Type> types) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<Type> getTypes() {
        return types;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeParcelable(latLng, flags);
        List<String> typeNames = new ArrayList<>();
        for (Type type : types) typeNames.add(type.name());
        dest.writeStringList(typeNames);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            String name = in.readString();
            String address = in.readString();
            LatLng latLng = in.readParcelable(LatLng.class.getClassLoader());
            List<Type> types = new ArrayList<>();
            for (String type : in.createStringArrayList()) types.add(Type.valueOf(type));
            return new Place(name, address, latLng, types);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
