/*
 * Serves as a general id, label and amount triple that many JSON shapes map onto through alternate
 * Gson keys. It is Parcelable so option lists can cross components.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DropdownModel extends CheckModel implements Parcelable {

    /**
     * Gson fills this from name or from any listed alternate key; when several of them appear in
     * one object, the last one read is kept.
     */
    @Expose
    @SerializedName(alternate = {"model_name", "code", "url", "job_card_number", "trade_plate_number"},value = "name")
    String value = "";
    @Expose
    @SerializedName("id")
    String id_ = "";
    /**
     * Collects whichever numeric-like or path value the source object uses, read under
     * minimum_amount or one of these alternates, and stores it as a string.
     */
    @SerializedName(alternate = {"hours", "amount", "rate", "path", "tax_value", "mrp", "paid_by_id", "ecode"},value = "minimum_amount")
    String amount;

    public String getAmount() {
        return check(amount);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getValue() {
        return check(value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getId_() {
        return check(id_);
    }

    public void setId_(String id_) {
        this.id_ = id_;
    }

    public DropdownModel() {
    }

    /**
     * Reads id_, amount and then value, the order writeToParcel uses, which differs from the order
     * the fields are declared.
     */
    protected DropdownModel(Parcel in) {
        id_ = in.readString();
        amount = in.readString();
        value = in.readString();
    }

    /**
     * Builds an option locally from an id and a label, leaving amount null.
     */
    public DropdownModel(String id_, String value) {
        this.id_ = id_;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id_);
        dest.writeString(amount);
        dest.writeString(value);
    }

    public static final Creator<DropdownModel> CREATOR = new Creator<DropdownModel>() {
        @Override
        public DropdownModel createFromParcel(Parcel in) {
            return new DropdownModel(in);
        }

        @Override
        public DropdownModel[] newArray(int size) {
            return new DropdownModel[size];
        }
    };
}
