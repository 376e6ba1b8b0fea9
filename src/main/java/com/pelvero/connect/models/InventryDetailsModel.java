/*
 * Two inventory lists from the server, general items and oil items, both made of
 * InventryItemsModel. They are read through check and have no setters.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InventryDetailsModel extends CheckModel implements Parcelable {
    @SerializedName("inventry_items")
    ArrayList<InventryItemsModel> inventryItemsModelArrayList;

    /**
     * The doubled parentheses only wrap the string constant; the key is inventry_oil_items.
     */
    @SerializedName(("inventry_oil_items"))
    ArrayList<InventryItemsModel> inventryOilItemsModelArrayList;

    public InventryDetailsModel() {
    }

    /**
     * Both lists use the same element CREATOR, so only their order tells them apart: general items
     * first, oil items second, matching writeToParcel.
     */
    protected InventryDetailsModel(Parcel in) {
        inventryItemsModelArrayList = in.createTypedArrayList(InventryItemsModel.CREATOR);
        inventryOilItemsModelArrayList = in.createTypedArrayList(InventryItemsModel.CREATOR);
    }

    public ArrayList<InventryItemsModel> getInventryItemsModelArrayList() {
        return check(inventryItemsModelArrayList);
    }

    public ArrayList<InventryItemsModel> getInventryOilItemsModelArrayList() {
        return check(inventryOilItemsModelArrayList);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as length -1 and restored as null.
        dest.writeTypedList(inventryItemsModelArrayList);
        dest.writeTypedList(inventryOilItemsModelArrayList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InventryDetailsModel> CREATOR = new Creator<InventryDetailsModel>() {
        @Override
        public InventryDetailsModel createFromParcel(Parcel in) {
            return new InventryDetailsModel(in);
        }

        @Override
        public InventryDetailsModel[] newArray(int size) {
            return new InventryDetailsModel[size];
        }
    };
}
