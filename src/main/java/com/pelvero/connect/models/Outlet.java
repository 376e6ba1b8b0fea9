/*
 * Models an outlet with two name strings and a canteen flag, mapped from JSON and passed through
 * Parcels. The Parcel constructor reads axName, name and then isCanteenAvail, the same order in
 * which writeToParcel writes them.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Outlet extends CheckModel implements Parcelable {
    @SerializedName("ax_name")
    String axName;

    @SerializedName("name")
    String name;

    /**
     * A primitive int, so a missing JSON key leaves 0, and the getter returns it directly without
     * check.
     */
    @SerializedName("is_canteen_avail")
    int isCanteenAvail;

    public Outlet() {
    }

    protected Outlet(Parcel in) {
        axName = in.readString();
        name = in.readString();
        isCanteenAvail = in.readInt();
    }

    public static final Creator<Outlet> CREATOR = new Creator<Outlet>() {
        @Override
        public Outlet createFromParcel(Parcel in) {
            return new Outlet(in);
        }

        @Override
        public Outlet[] newArray(int size) {
            return new Outlet[size];
        }
    };

    public String getAxName() {
        return check(axName);
    }

    public String getName() {
        return check(name);
    }

    public int getIsCanteenAvail() {
        return isCanteenAvail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(axName);
        dest.writeString(name);
        dest.writeInt(isCanteenAvail);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
