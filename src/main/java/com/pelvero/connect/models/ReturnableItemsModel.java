/*
 * Represents a returnable item with an id, name, code, checked flag, quantity and returned
 * quantity, passed through Parcels and mapped from JSON. The two Double fields may be null, so
 * both Parcel methods write or read a presence byte before each one. The field order must be the
 * same in both methods.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReturnableItemsModel extends CheckModel implements Parcelable {
    @SerializedName("id")
    String id;
    @SerializedName("name")
    String name;
    @SerializedName("code")
    String code;

    /**
     * A primitive boolean, so a missing key leaves it false. It is written to Parcels as one byte,
     * 1 for true and 0 for false.
     */
    @SerializedName("checked")
    boolean  checked;

    @SerializedName("qty")
    Double qty;


    @SerializedName("returned_qty")
    Double returned_qty;

    /**
     * This is the class's only constructor and it reads a Parcel, so there is no no-arg
     * constructor for code to call.
     */
    protected ReturnableItemsModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        code = in.readString();
        checked = in.readByte() != 0;
        // A zero byte means the value was null and no double follows; otherwise the double comes
        // next.
        if (in.readByte() == 0) {
            qty = null;
        } else {
            qty = in.readDouble();
        }
        if (in.readByte() == 0) {
            returned_qty = null;
        } else {
            returned_qty = in.readDouble();
        }
    }

    public static final Creator<ReturnableItemsModel> CREATOR = new Creator<ReturnableItemsModel>() {
        @Override
        public ReturnableItemsModel createFromParcel(Parcel in) {
            return new ReturnableItemsModel(in);
        }

        @Override
        public ReturnableItemsModel[] newArray(int size) {
            return new ReturnableItemsModel[size];
        }
    };

    public String getId() {
        return check(id);
    }

    public String getName() {
        return check(name);
    }

    public String getCode() {
        return check(code);
    }

    public boolean isChecked() {
        return checked;
    }

    public Double getQty() {
        return check(qty);
    }

    public Double getReturned_qty() {
        return check(returned_qty);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setReturned_qty(Double returned_qty) {
        this.returned_qty = returned_qty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeByte((byte) (checked ? 1 : 0));
        if (qty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(qty);
        }
        if (returned_qty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(returned_qty);
        }
    }
}
