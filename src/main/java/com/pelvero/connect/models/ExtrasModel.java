/*
 * Collects up to five dropdown lists from JSON, and one class serves several responses because
 * each field accepts a main key plus alternate names. It moves those lists between Android
 * components as a Parcelable. Gson builds it through the no-arg constructor, so lists whose keys
 * are absent stay empty. All five lists hold DropdownModel items, are written and read in the same
 * one-to-five order, and are returned through the inherited check helper.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExtrasModel extends CheckModel implements Parcelable {
    /**
     * Filled from model_list or any of eleven alternate keys; if one JSON object carries more than
     * one of them, Gson keeps the value of the last one it reads.
     */
    @SerializedName(alternate = {"country_list", "state_list", "job_order_type_list", "user_list",
            "inspection_results", "estimation_type", "rot_type_list", "rot_list", "part_list",
            "url_list", "registration_type_list"},value = "model_list")
    ArrayList<DropdownModel> dropdownOneModelArrayList;

    /**
     * trade_plate_number_list lands here, while field three takes trade_plate_number_list_ with a
     * trailing underscore; the two are distinct keys.
     */
    @SerializedName(alternate = {"city_list", "quote_type_list", "road_test_by", "split_order_list","trade_plate_number_list"},value = "ownership_type_list")
    ArrayList<DropdownModel> dropdownTwoModelArrayList;

    /**
     * Accepts service_type_list or the underscore-suffixed trade plate key only, so the key
     * without the underscore never reaches this field.
     */
    @SerializedName(alternate = {"trade_plate_number_list_"},value = "service_type_list")
    ArrayList<DropdownModel> dropdownThreeModelArrayList;

    @SerializedName(alternate = {"status_list"},value = "reading_type_list")
    ArrayList<DropdownModel> dropdownFourModelArrayList;

    @SerializedName(value = "cre_user_list")
    ArrayList<DropdownModel> dropdownFiveModelArrayList;

    public ExtrasModel() {
        dropdownOneModelArrayList = new ArrayList<>();
        dropdownTwoModelArrayList = new ArrayList<>();
        dropdownThreeModelArrayList = new ArrayList<>();
        dropdownFourModelArrayList = new ArrayList<>();
        dropdownFiveModelArrayList = new ArrayList<>();
    }

    public ArrayList<DropdownModel> getDropdownFiveModelArrayList() {
        return check(dropdownFiveModelArrayList);
    }

    public ArrayList<DropdownModel> getDropdownThreeModelArrayList() {
        return check(dropdownThreeModelArrayList);
    }

    public ArrayList<DropdownModel> getDropdownFourModelArrayList() {
        return check(dropdownFourModelArrayList);
    }

    public ArrayList<DropdownModel> getDropdownOneModelArrayList() {
        return check(dropdownOneModelArrayList);
    }

    public ArrayList<DropdownModel> getDropdownTwoModelArrayList() {
        return check(dropdownTwoModelArrayList);
    }

    /****************Parcelable region*********/
    protected ExtrasModel(Parcel in) {
        // Every list uses DropdownModel.CREATOR, and the order must match writeToParcel; a list
        // written as null comes back null rather than empty.
        dropdownOneModelArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        dropdownTwoModelArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        dropdownThreeModelArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        dropdownFourModelArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        dropdownFiveModelArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(dropdownOneModelArrayList);
        dest.writeTypedList(dropdownTwoModelArrayList);
        dest.writeTypedList(dropdownThreeModelArrayList);
        dest.writeTypedList(dropdownFourModelArrayList);
        dest.writeTypedList(dropdownFiveModelArrayList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtrasModel> CREATOR = new Creator<ExtrasModel>() {
        @Override
        public ExtrasModel createFromParcel(Parcel in) {
            return new ExtrasModel(in);
        }

        @Override
        public ExtrasModel[] newArray(int size) {
            return new ExtrasModel[size];
        }
    };
}
