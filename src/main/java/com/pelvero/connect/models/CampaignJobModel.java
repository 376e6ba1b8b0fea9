/*
 * Holds five string fields plus two lists of DropdownModel entries, filled either from JSON by
 * SerializedName keys or from a Parcel. Getters route every value through CheckModel.check, so
 * callers receive an empty string or an empty list instead of null. The Parcel constructor and
 * writeToParcel exchange the five strings and then the two lists in the same order.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CampaignJobModel extends CheckModel implements Parcelable {


    @SerializedName("manufacture_date")
    String date;

    @SerializedName("authorisation_no")
    String authoriseNo;

    @SerializedName("complaintCode")
    String complaintCode;

    @SerializedName("falseCode")
    String falseCode;

    @SerializedName("claimType")
    String claimType;

    /**
     * Initialized empty so that a default-constructed instance has lists; a Parcel read can still
     * replace them with null.
     */
    @SerializedName("labours")
    ArrayList<DropdownModel>labourDropdownArrayList=new ArrayList<>();

    @SerializedName("Parts")
    ArrayList<DropdownModel>partDropdownArrayList=new ArrayList<>();

    public CampaignJobModel() {

    }

    /**
     * createTypedArrayList returns null when a null list was written, and the getters then mask
     * that null.
     */
    protected CampaignJobModel(Parcel in) {
        date = in.readString();
        authoriseNo = in.readString();
        complaintCode = in.readString();
        falseCode = in.readString();
        claimType = in.readString();
        labourDropdownArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        partDropdownArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
    }

    public static final Creator<CampaignJobModel> CREATOR = new Creator<CampaignJobModel>() {
        @Override
        public CampaignJobModel createFromParcel(Parcel in) {
            return new CampaignJobModel(in);
        }

        @Override
        public CampaignJobModel[] newArray(int size) {
            return new CampaignJobModel[size];
        }
    };

    public String getDate() {
        return check(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * When the field is null this returns a new empty list that is not stored, so items added to
     * it are lost. Neither list has a setter.
     */
    public ArrayList<DropdownModel> getPartDropdownArrayList() {
        return check(partDropdownArrayList);
    }

    public String getAuthoriseNo() {
        return check(authoriseNo);
    }

    public void setAuthoriseNo(String authoriseNo) {
        this.authoriseNo = authoriseNo;
    }

    public String getComplaintCode() {
        return check(complaintCode);
    }

    public void setComplaintCode(String complaintCode) {
        this.complaintCode = complaintCode;
    }

    public ArrayList<DropdownModel> getLabourDropdownArrayList() {
        return check(labourDropdownArrayList);
    }

    public String getFalseCode() {
        return check(falseCode);
    }

    public void setFalseCode(String falseCode) {
        this.falseCode = falseCode;
    }

    public String getClaimType() {
        return check(claimType);
    }

    public void setClaimType(String claimType) {
        this.claimType = claimType;
    }

    /**
     * The order must match the Parcel constructor. Nothing from CheckModel is parceled, because it
     * declares no fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(authoriseNo);
        dest.writeString(complaintCode);
        dest.writeString(falseCode);
        dest.writeString(claimType);
        dest.writeTypedList(labourDropdownArrayList);
        dest.writeTypedList(partDropdownArrayList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
