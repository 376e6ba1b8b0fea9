/*
 * Holds one gate pass row as Gson fills it from JSON keys such as gate_pass_id, vendor_name and
 * status_id, and lets it travel between Android components as a Parcelable. Each getter passes its
 * field through check, inherited from CheckModel, before returning it. The Parcel constructor and
 * writeToParcel walk the fields in one shared order: id, gate_pass_id, the five strings, then
 * statusId.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MaterialGatePassListModel extends CheckModel implements Parcelable {
    @SerializedName("gate_pass_id")
    Integer gate_pass_id;
    @SerializedName("id")
    Integer id;
    @SerializedName("created_on")
    String created_on;
    @SerializedName("vendor_name")
    String vendor_name;
    @SerializedName("vendor_code")
    String vendor_code;
    @SerializedName("work_order_no")
    String work_order_no;

    public Integer getStatusId() {
        return check(statusId);
    }

    public String getVendor_name() {
        return check(vendor_name);
    }

    public String getWork_order_no() {
        return check(work_order_no);
    }

    public String getCreated_on() {
        return check(created_on);
    }

    public String getStatus() {
        return check(status);
    }

    /**
     * Declared among the getters; Gson finds it by its annotation, so where it sits in the class
     * does not matter.
     */
    @SerializedName("status")
    String status;

    public Integer getId() {
        return check(id);
    }

    public Integer getGate_pass_id() {
        return check(gate_pass_id);
    }

    public String getVendor_code() {
        return check(vendor_code);
    }

    @SerializedName("status_id")
    Integer statusId;

    protected MaterialGatePassListModel(Parcel in) {
        // Each nullable Integer is preceded by a flag byte: 0 means null and no int follows, any
        // other value means an int follows. For example, id 42 is written as byte 1 then int 42,
        // and a missing id as the single byte 0.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        if (in.readByte() == 0) {
            gate_pass_id = null;
        } else {
            gate_pass_id = in.readInt();
        }
        // Strings need no flag because writeString and readString carry null themselves. The order
        // must match writeToParcel exactly, or every later field is read from the wrong position.
        vendor_name = in.readString();
        vendor_code = in.readString();
        work_order_no = in.readString();
        created_on = in.readString();
        status = in.readString();
        if (in.readByte() == 0) {
            statusId = null;
        } else {
            statusId = in.readInt();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }

        if (gate_pass_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(gate_pass_id);
        }
        dest.writeString(vendor_name);
        dest.writeString(vendor_code);
        dest.writeString(work_order_no);
        dest.writeString(created_on);
        dest.writeString(status);
        if (statusId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(statusId);
        }

    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this public static field, which must be
     * named CREATOR.
     */
    public static final Creator<MaterialGatePassListModel> CREATOR = new Creator<MaterialGatePassListModel>() {
        @Override
        public MaterialGatePassListModel createFromParcel(Parcel in) {
            return new MaterialGatePassListModel(in);
        }

        @Override
        public MaterialGatePassListModel[] newArray(int size) {
            return new MaterialGatePassListModel[size];
        }
    };
}
