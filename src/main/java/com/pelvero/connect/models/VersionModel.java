/*
 * Holds version details (a code, name and description) read from JSON by Gson and passed as a
 * Parcelable. Getters go through the inherited check and there are no setters, so values come only
 * from Gson or from the Parcel.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VersionModel extends CheckModel implements Parcelable {
    public static final Creator<VersionModel> CREATOR = new Creator<VersionModel>() {
        @Override
        public VersionModel createFromParcel(Parcel in) {
            return new VersionModel(in);
        }

        @Override
        public VersionModel[] newArray(int size) {
            return new VersionModel[size];
        }
    };
    @SerializedName("version_code")
    private Integer version_code;
    @SerializedName("version_name")
    private String version_name;
    @SerializedName("version_description")
    private String version_description;

    /**
     * A leading 0 byte means version_code was null and no int follows; otherwise the int follows,
     * and both strings come after it in written order.
     */
    protected VersionModel(Parcel in) {
        if (in.readByte() == 0) {
            version_code = null;
        } else {
            version_code = in.readInt();
        }
        version_name = in.readString();
        version_description = in.readString();
    }

    public Integer getVersion_code() {
        return check(version_code);
    }

    public String getVersion_name() {
        return check(version_name);
    }

    public String getVersion_description() {
        return check(version_description);
    }

    /**
     * Gives Gson an empty instance to fill.
     */
    public VersionModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the presence byte before the code so that a null version_code can be restored as
        // null.
        if (version_code == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(version_code);
        }
        dest.writeString(version_name);
        dest.writeString(version_description);
    }
}
