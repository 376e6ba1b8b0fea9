/*
 * Generic name/id/remark row reused for several server payloads. Alternate SerializedName keys let
 * the same fields take inventory item data or dashboard counts such as today's gate-in and
 * gate-out vehicles. It also carries availability, amount and a checked flag for selection. The
 * Parcel layout is value, id_, remarks, checked, then flagged isAvailable and amount, then
 * todayWIPvehicles, and the constructor reads in that same order.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InventryItemsModel extends CheckModel implements Parcelable {
    @Expose
    @SerializedName(value = "name", alternate = "today_gate_in_vehicles")
    String value;
    @SerializedName(value = "remarks", alternate = {"code", "current_undelivered_vehicles"})
    String remarks;
    @Expose
    @SerializedName(value = "id", alternate = "today_gate_out_vehicles")
    String id_;
    @SerializedName(value = "is_available", alternate = "is_editable")
    Integer isAvailable;
    @SerializedName("today_wip_vehicles")
    String todayWIPvehicles;

    @SerializedName("amount")
    Double amount;

    /**
     * Starts false unless a checked key in the JSON sets it; setChecked changes it afterwards.
     */
    @SerializedName("checked")
    boolean checked = false;

    public InventryItemsModel() {
    }

    protected InventryItemsModel(Parcel in) {
        value = in.readString();
        id_ = in.readString();
        remarks = in.readString();
        // checked is stored as one byte, and any nonzero byte reads back as true.
        checked = in.readByte() != 0;
        if (in.readByte() == 0) {
            isAvailable = null;
        } else {
            isAvailable = in.readInt();
        }
        if (in.readByte() == 0) {
            amount = null;
        } else {
            amount = in.readDouble();
        }
        todayWIPvehicles = in.readString();
    }

    public Integer getIsAvailable() {
        return check(isAvailable);
    }

    public void setIsAvailable(Integer isAvailable) {
        this.isAvailable = isAvailable;
    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getRemarks() {
        return check(remarks);
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getValue() {
        return check(value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Any view that renders this object through toString shows the name value.
        return check(value);
    }

    public String getId_() {
        return check(id_);
    }

    public void setId_(String id_) {
        this.id_ = id_;
    }

    public Double getAmount() {
        return check(amount);
    }

    public String getTodayWIPvehicles() {
        // Returned without check, so it is null when today_wip_vehicles was absent.
        return todayWIPvehicles;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(id_);
        dest.writeString(remarks);
        dest.writeByte((byte) (checked ? 1 : 0));
        if (isAvailable == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isAvailable);
        }
        // Same presence-byte scheme as isAvailable: 0 for null, or 1 followed by the double, so
        // 250.5 is written as byte 1 then 250.5.
        if (amount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(amount);
        }
        dest.writeString(todayWIPvehicles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InventryItemsModel> CREATOR = new Creator<InventryItemsModel>() {
        @Override
        public InventryItemsModel createFromParcel(Parcel in) {
            return new InventryItemsModel(in);
        }

        @Override
        public InventryItemsModel[] newArray(int size) {
            return new InventryItemsModel[size];
        }
    };
}
