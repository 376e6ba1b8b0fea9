/*
 * Holds one job card row (id, jc_number, registration_number, status, no_of_ROTs), the element
 * type of the gate_logs list, filled by Gson and passed between Android components as a
 * Parcelable. It extends SuccessModel, and its getters pass each field through check.
 * writeToParcel and the Parcel constructor keep one order: the flagged id, then four strings.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyJobCardsModel extends SuccessModel implements Parcelable {

    @SerializedName("id")
    Integer id;
    @SerializedName("jc_number")
    String jc_number;
    @SerializedName("registration_number")
    String registration_number;

    public Integer getId() {
        return check(id);
    }

    public MyJobCardsModel() {

    }

    public String getJc_number() {
        return check(jc_number);
    }

    public String getRegistration_number() {
        return check(registration_number);
    }

    public String getStatus() {
        return check(status);
    }

    public String getNo_of_ROTs() {
        return check(no_of_ROTs);
    }

    @SerializedName("status")
    String status;
    /**
     * Kept as text; nothing here parses it to a number.
     */
    @SerializedName("no_of_ROTs")
    String no_of_ROTs;

    /**
     * A leading byte of 0 means id is null, and any other value means an int follows. The four
     * strings are then read in writeToParcel's order.
     */
    protected MyJobCardsModel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        jc_number = in.readString();
        registration_number = in.readString();
        status = in.readString();
        no_of_ROTs = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(jc_number);
        dest.writeString(registration_number);
        dest.writeString(status);
        dest.writeString(no_of_ROTs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyJobCardsModel> CREATOR = new Creator<MyJobCardsModel>() {
        @Override
        public MyJobCardsModel createFromParcel(Parcel in) {
            return new MyJobCardsModel(in);
        }

        @Override
        public MyJobCardsModel[] newArray(int size) {
            return new MyJobCardsModel[size];
        }
    };
}
