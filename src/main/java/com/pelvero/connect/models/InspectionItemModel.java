/*
 * One inspection item, with id, name and status_id from the server, read through CheckModel.check
 * and parcelled with a presence byte for the nullable status.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InspectionItemModel extends CheckModel implements Parcelable {

    @SerializedName("id")
    String id_;
    @SerializedName("name")
    String name;
    @SerializedName("status_id")
    Integer status;

    /**
     * No public constructor: instances come from Gson or from this Parcel constructor.
     */
    protected InspectionItemModel(Parcel in) {
        id_ = in.readString();
        if (in.readByte() == 0) {
            status = null;
        } else {
            status = in.readInt();
        }
        name = in.readString();
    }

    public String getId_() {
        return check(id_);
    }

    public Integer getStatus() {
        return check(status);
    }

    public String getName() {
        return check(name);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id_);
        // Parcel has no null Integer, so a 0 byte stands for null and a 1 byte is followed by the
        // int. Status 5 is written as byte 1 then int 5, and the reader must consume the flag
        // before reading name.
        if (status == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(status);
        }
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InspectionItemModel> CREATOR = new Creator<InspectionItemModel>() {
        @Override
        public InspectionItemModel createFromParcel(Parcel in) {
            return new InspectionItemModel(in);
        }

        @Override
        public InspectionItemModel[] newArray(int size) {
            return new InspectionItemModel[size];
        }
    };
}
