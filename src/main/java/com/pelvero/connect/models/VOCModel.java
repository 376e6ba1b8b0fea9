/*
 * Holds customer-voice selections mapped from JSON by Gson and carried as a Parcelable: an extras
 * list, a customer voices list, a single details entry and an othersId string. Parcel order is
 * extras list, voices list, details model, then othersId behind a presence byte.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VOCModel extends CheckModel implements Parcelable {
    public static final Creator<VOCModel> CREATOR = new Creator<VOCModel>() {
        @Override
        public VOCModel createFromParcel(Parcel in) {
            return new VOCModel(in);
        }

        @Override
        public VOCModel[] newArray(int size) {
            return new VOCModel[size];
        }
    };
    @SerializedName("extras")
    ArrayList<DropdownModel> extrasModelArrayList = new ArrayList<DropdownModel>();

    @SerializedName("customer_voices")
    ArrayList<DropdownModel> dropdownModelArrayList = new ArrayList<DropdownModel>();

    @SerializedName("customer_voices_details")
    DropdownModel dropdownModel;

    @SerializedName("othersId")
    String othersId;

    protected VOCModel(Parcel in) {
        extrasModelArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        dropdownModelArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        dropdownModel = in.readParcelable(DropdownModel.class.getClassLoader());
        // The flag byte written before othersId must be consumed here to stay aligned; a null
        // othersId writes only byte 0, while a value writes byte 1 then the string.
        if (in.readByte() == 0) {
            othersId = null;
        } else {
            othersId = in.readString();
        }
    }

    public ArrayList<DropdownModel> getExtrasModelArrayList() {
        return check(extrasModelArrayList);
    }

    public void setExtrasModelArrayList(ArrayList<DropdownModel> extrasModelArrayList) {
        this.extrasModelArrayList = extrasModelArrayList;
    }

    public ArrayList<DropdownModel> getDropdownModelArrayList() {
        return check(dropdownModelArrayList);
    }


    public DropdownModel getDropdownModel() {
        // A new DropdownModel is allocated on every call as the fallback argument to check.
        return check(dropdownModel, new DropdownModel());
    }


    public String getOthersId() {
        return check(othersId);
    }

    public void setDropdownModel(DropdownModel dropdownModel) {
        this.dropdownModel = dropdownModel;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(extrasModelArrayList);
        parcel.writeTypedList(dropdownModelArrayList);
        parcel.writeParcelable(dropdownModel, i);
        // Writes the presence flag that the constructor checks before reading othersId.
        if (othersId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeString(othersId);
        }
    }
}
