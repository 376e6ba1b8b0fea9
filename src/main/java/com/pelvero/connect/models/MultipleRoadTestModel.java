/*
 * Holds one road test entry: an id, a number, three DropdownModel choices (done by, preferred by,
 * trade plate), a DropdownModel status and the remarks text. Gson fills it from JSON, and it is
 * passed between Android components as a Parcelable. Getters for the DropdownModel fields pass the
 * field to check together with a newly built DropdownModel and cast the result back. The Parcel
 * constructor and writeToParcel share one order.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MultipleRoadTestModel extends CheckModel implements Parcelable {
    @SerializedName("id")
    Integer id;

    public Integer getId() {
        return check(id);
    }

    public String getRoadTestNumber() {
        return check(roadTestNumber);
    }

    @SerializedName("number")
    String roadTestNumber;

    /**
     * A new DropdownModel is allocated on every call as the second argument, whether or not the
     * field is set.
     */
    public DropdownModel getRoadTestDoneByModel() {
        return (DropdownModel) check(roadTestDoneByModel, new DropdownModel());
    }

    @SerializedName("road_test_done_by")
    DropdownModel roadTestDoneByModel;

    public DropdownModel getRoadTestPreferedByModel() {
        return (DropdownModel) check(roadTestPreferedByModel, new DropdownModel());
    }

    @SerializedName("road_test_prefered_by")
    DropdownModel roadTestPreferedByModel;

    public DropdownModel getTradePlateNumberModel() {
        return (DropdownModel) check(tradePlateNumberModel, new DropdownModel());
    }

    @SerializedName("trade_plate_number")
    DropdownModel tradePlateNumberModel;

    public DropdownModel getStatusModel() {
        return (DropdownModel) check(StatusModel, new DropdownModel());
    }

    @SerializedName("status")
    DropdownModel StatusModel;

    public String getObservations() {
        return check(observations);
    }

    /**
     * Exposed as observations, although the JSON key is remarks.
     */
    @SerializedName("remarks")
    String observations;


    /**
     * Reads the flagged id, the number, the four DropdownModel objects in the order they were
     * written, then the remarks. readParcelable uses DropdownModel's class loader to find that
     * class's CREATOR.
     */
    protected MultipleRoadTestModel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        roadTestNumber = in.readString();
        roadTestDoneByModel = in.readParcelable(DropdownModel.class.getClassLoader());
        roadTestPreferedByModel = in.readParcelable(DropdownModel.class.getClassLoader());
        tradePlateNumberModel = in.readParcelable(DropdownModel.class.getClassLoader());
        StatusModel = in.readParcelable(DropdownModel.class.getClassLoader());
        observations = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(roadTestNumber);
        // writeParcelable stores the object's class name ahead of its data and also accepts null,
        // so readParcelable can rebuild each dropdown or return null.
        dest.writeParcelable(roadTestDoneByModel, flags);
        dest.writeParcelable(roadTestPreferedByModel, flags);
        dest.writeParcelable(tradePlateNumberModel, flags);
        dest.writeParcelable(StatusModel, flags);
        dest.writeString(observations);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MultipleRoadTestModel> CREATOR = new Creator<MultipleRoadTestModel>() {
        @Override
        public MultipleRoadTestModel createFromParcel(Parcel in) {
            return new MultipleRoadTestModel(in);
        }

        @Override
        public MultipleRoadTestModel[] newArray(int size) {
            return new MultipleRoadTestModel[size];
        }
    };
}
