/*
 * Immutable holder for one list entry, with getters only, that can be written to and read from a
 * Parcel. writeToParcel writes the int and then six strings in a fixed order, and CREATOR reads
 * them back in that same order straight into the constructor. The field order must match in both
 * places, so a new field means changing the constructor, writeToParcel and createFromParcel
 * together.
 */
package com.google.android.exoplayer2.tvonlineplus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a list: its place in the whole list (uid), icon, name, encrypted uri and licence uri,
 * DRM scheme and headers (a JSON object text). Parcelable, so whole lists travel in intents.
 */
public final class ListaItem implements Parcelable {
    private final int uid;
    private final String icon, name, uri, drm_license_uri, drm_scheme, headers;

    public ListaItem(int uid, String icon, String name, String uri, String drm_license_uri, String drm_scheme, String headers) {
        this.uid = uid;
        this.icon = icon;
        this.name = name;
        this.uri = uri;
        this.drm_license_uri = drm_license_uri;
        this.drm_scheme = drm_scheme;
        this.headers = headers;
    }

    public static final Creator<ListaItem> CREATOR = new Creator<ListaItem>() {
        @Override
        public ListaItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each readString takes the next value in
            // the order writeToParcel wrote it: icon, name, uri, licence uri, scheme, headers.
            return new ListaItem(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ListaItem[] newArray(int size) {
            return new ListaItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so null fields survive the
        // round trip.
        dest.writeInt(uid);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(uri);
        dest.writeString(drm_license_uri);
        dest.writeString(drm_scheme);
        dest.writeString(headers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getUid() {
        return uid;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getDrm_license_uri() {
        return drm_license_uri;
    }

    public String getDrm_scheme() {
        return drm_scheme;
    }

    public String getHeaders() {
        return headers;
    }
}
