/*
 * Describes one item on a material gate pass: make, model, serial number, quantity, return
 * quantity, status id, description and attachments, which Gson fills from the annotated keys.
 * Fields start at -1, an empty string or 0, so when Gson uses the no-arg constructor, a key that
 * is absent from the JSON leaves that default rather than null. The item is Parcelable, and the
 * Parcel constructor reads fields in the order writeToParcel writes them. enterdQty has no
 * @SerializedName and is not parcelled.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SecurityMaterialGateOutModel extends CheckModel implements Parcelable {
    public SecurityMaterialGateOutModel() {
    }

    /**
     * Field initializers run before this body, so the parcel values overwrite the defaults; a 0
     * presence byte sets the field to null, not back to its default.
     */
    protected SecurityMaterialGateOutModel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        item_make = in.readString();
        item_model = in.readString();
        item_serial_no = in.readString();
        if (in.readByte() == 0) {
            qty = null;
        } else {
            qty = in.readInt();
        }
        if (in.readByte() == 0) {
            returnQty = null;
        } else {
            returnQty = in.readInt();
        }

        if (in.readByte() == 0) {
            statusID = null;
        } else {
            statusID = in.readInt();
        }

        item_description = in.readString();
        // Attachments are read last because writeToParcel writes them last.
        attachment = in.createTypedArrayList(DropdownModel.CREATOR);
    }

    public static final Creator<SecurityMaterialGateOutModel> CREATOR = new Creator<SecurityMaterialGateOutModel>() {
        @Override
        public SecurityMaterialGateOutModel createFromParcel(Parcel in) {
            return new SecurityMaterialGateOutModel(in);
        }

        @Override
        public SecurityMaterialGateOutModel[] newArray(int size) {
            return new SecurityMaterialGateOutModel[size];
        }
    };

    public Integer getId() {
        return check(id);
    }
    /**
     * The defaults are -1 for id, qty and statusID, 0 for returnQty and an empty string for the
     * text fields; the getters still pass them through check.
     */
    @SerializedName("id") Integer id = -1;
    @SerializedName("item_make") String item_make = "";
    @SerializedName("item_model")String item_model = "";
    @SerializedName("item_serial_no") String item_serial_no = "";
    @SerializedName("qty") Integer qty = -1;
    @SerializedName("return_qty")Integer returnQty = 0;
    @SerializedName("attachment") ArrayList<DropdownModel> attachment;
    @SerializedName("item_description") String item_description = "";

    public String getItem_make() {
        return check(item_make);
    }

    public String getItem_model() {
        return check(item_model);
    }

    public String getItem_serial_no() {
        return check(item_serial_no);
    }

    public Integer getQty() {
        return check(qty);
    }

    public String getItem_description() {
        return check(item_description);
    }

    public ArrayList<DropdownModel> getAttachment() {
        return check(attachment);
    }


    public Integer getReturnQty() {
        return check(returnQty);
    }

    public Integer getStatusID() {
        return check(statusID);
    }

    @SerializedName("status_id")Integer statusID = -1;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Integer is preceded by a presence byte, 0 for null or 1 followed by the int, so a
        // null survives the round trip. Example: qty 3 writes 1 then 3, and a null qty writes only
        // 0.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(item_make);
        dest.writeString(item_model);
        dest.writeString(item_serial_no);
        if (qty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(qty);
        }
        if (returnQty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(returnQty);
        }
        if (statusID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(statusID);
        }

        dest.writeString(item_description);
        dest.writeTypedList(attachment);
    }
    /**
     * Not written by writeToParcel, so an unparcelled copy starts again at 0.0 from this
     * initializer; its getter returns it without check.
     */
    Double enterdQty = 0.0;

    public Double getEnterdQty() {
        return enterdQty;
    }

    public void setEnterdQty(Double enterdQty) {
        this.enterdQty = enterdQty;
    }
}
