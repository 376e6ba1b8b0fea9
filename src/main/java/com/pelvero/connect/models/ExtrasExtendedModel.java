/*
 * Carries four lists received as JSON under the keys split_order_types, taxes, labour_details and
 * part_details, and passes them between Android components as a Parcelable. Gson builds the object
 * through the no-arg constructor, which starts every list empty, so keys missing from the JSON
 * leave empty lists rather than null. Getters return each list through the inherited check helper,
 * and the Parcel code reads and writes the lists in the same one-to-four order.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExtrasExtendedModel extends CheckModel implements Parcelable {
    @SerializedName(value = "split_order_types")
    ArrayList<DropdownModel> dropdownOneModelArrayList;

    @SerializedName(value = "taxes")
    ArrayList<DropdownModel> dropdownTwoModelArrayList;

    @SerializedName(value = "labour_details")
    ArrayList<SplitOrderLabourPartDetailsModel> dropdownThreeModelArrayList;

    @SerializedName(value = "part_details")
    ArrayList<SplitOrderLabourPartDetailsModel> dropdownFourModelArrayList;

    public ExtrasExtendedModel() {
        dropdownOneModelArrayList = new ArrayList<>();
        dropdownTwoModelArrayList = new ArrayList<>();
        dropdownThreeModelArrayList = new ArrayList<>();
        dropdownFourModelArrayList = new ArrayList<>();

    }

    /****************Parcelable region*********/
    protected ExtrasExtendedModel(Parcel in) {
        // createTypedArrayList returns null for a list that was written as null, so fields rebuilt
        // here may be null, unlike after the no-arg constructor. Each CREATOR must match the
        // element type written at the same position.
        dropdownOneModelArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        dropdownTwoModelArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        dropdownThreeModelArrayList = in.createTypedArrayList(SplitOrderLabourPartDetailsModel.CREATOR);
        dropdownFourModelArrayList = in.createTypedArrayList(SplitOrderLabourPartDetailsModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay one, two, three, four to match the Parcel constructor, with the two
        // DropdownModel lists ahead of the two SplitOrderLabourPartDetailsModel lists.
        dest.writeTypedList(dropdownOneModelArrayList);
        dest.writeTypedList(dropdownTwoModelArrayList);
        dest.writeTypedList(dropdownThreeModelArrayList);
        dest.writeTypedList(dropdownFourModelArrayList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtrasExtendedModel> CREATOR = new Creator<ExtrasExtendedModel>() {
        @Override
        public ExtrasExtendedModel createFromParcel(Parcel in) {
            return new ExtrasExtendedModel(in);
        }

        @Override
        public ExtrasExtendedModel[] newArray(int size) {
            return new ExtrasExtendedModel[size];
        }
    };

    public ArrayList<SplitOrderLabourPartDetailsModel> getDropdownThreeModelArrayList() {
        return check(dropdownThreeModelArrayList);
    }

    public ArrayList<SplitOrderLabourPartDetailsModel> getDropdownFourModelArrayList() {
        return check(dropdownFourModelArrayList);
    }

    public ArrayList<DropdownModel> getDropdownOneModelArrayList() {
        return check(dropdownOneModelArrayList);
    }

    public ArrayList<DropdownModel> getDropdownTwoModelArrayList() {
        return check(dropdownTwoModelArrayList);
    }
}
