/*
 * Groups the labour and part lines of one split order under an id, code, name and paid-by value,
 * mapped from JSON by Gson and carried between components as a Parcelable. Both line lists hold
 * SplitOrderLabourPartDetailsModel items, and that class's CREATOR rebuilds each entry, so the
 * lists' parcel format depends on that class. Reading and writing must follow the same order: id,
 * code, name, paidByID, then the two lists.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SplitOrderModel extends CheckModel implements Parcelable {
    public static final Creator<SplitOrderModel> CREATOR = new Creator<SplitOrderModel>() {
        @Override
        public SplitOrderModel createFromParcel(Parcel in) {
            return new SplitOrderModel(in);
        }

        @Override
        public SplitOrderModel[] newArray(int size) {
            return new SplitOrderModel[size];
        }
    };

    public String getPaidByID() {
        return paidByID;
    }

    public void setPaidByID(String paidByID) {
        this.paidByID = paidByID;
    }

    @SerializedName("id")
    String id;

    /**
     * Its getter returns the raw field rather than going through check, so callers see null when
     * the field was never set.
     */
    @SerializedName("paidByID")
    String paidByID;

    @SerializedName("code")
    String code;
    @SerializedName("name")
    String name;

    @SerializedName("splitOrderArrayList")
    ArrayList<SplitOrderLabourPartDetailsModel> splitOrderArrayList = new ArrayList<SplitOrderLabourPartDetailsModel>();

    @SerializedName("splitOrderArrayList1")
    ArrayList<SplitOrderLabourPartDetailsModel> splitOrderArrayList1 = new ArrayList<SplitOrderLabourPartDetailsModel>();

    public SplitOrderModel() {
    }

    protected SplitOrderModel(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
        paidByID = in.readString();
        // Both lists use the same CREATOR; they must be read in the order writeToParcel writes
        // them.
        splitOrderArrayList = in.createTypedArrayList(SplitOrderLabourPartDetailsModel.CREATOR);
        splitOrderArrayList1 = in.createTypedArrayList(SplitOrderLabourPartDetailsModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(code);
        parcel.writeString(name);
        parcel.writeString(paidByID);
        parcel.writeTypedList(splitOrderArrayList);
        parcel.writeTypedList(splitOrderArrayList1);
    }

    public String getId() {
        return check(id);
    }

    public String getCode() {
        return check(code);
    }

    public String getName() {
        return check(name);
    }


    public ArrayList<SplitOrderLabourPartDetailsModel> getSplitOrderArrayList() {
        return check(splitOrderArrayList);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setSplitOrderArrayList(ArrayList<SplitOrderLabourPartDetailsModel> splitOrderArrayList) {
        this.splitOrderArrayList = splitOrderArrayList;
    }

    public ArrayList<SplitOrderLabourPartDetailsModel> getSplitOrderArrayList1() {
        return check(splitOrderArrayList1);
    }

    public void setSplitOrderArrayList1(ArrayList<SplitOrderLabourPartDetailsModel> splitOrderArrayList1) {
        this.splitOrderArrayList1 = splitOrderArrayList1;
    }
}
