/*
 * Holds one labour or part line of a split order, filled from JSON through the Gson field
 * annotations and passed between Android components as a Parcelable. The parcel constructor and
 * writeToParcel must handle the fields in exactly the same order. Each nullable number is preceded
 * by a one-byte presence flag, so an added field needs matching changes in both places. Getters
 * other than getTaxLable return their field through the inherited check helper from CheckModel.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SplitOrderLabourPartDetailsModel extends CheckModel implements Parcelable {
    /**
     * Starts as an empty string and carries no SerializedName, so Gson matches it by its field
     * name; it is parcelled last, after the tax list.
     */
    String taxLable = "";
    /**
     * Required by Parcelable; SplitOrderModel passes this CREATOR to createTypedArrayList, so each
     * list entry there is rebuilt through the protected constructor below.
     */
    public static final Creator<SplitOrderLabourPartDetailsModel> CREATOR = new Creator<SplitOrderLabourPartDetailsModel>() {
        @Override
        public SplitOrderLabourPartDetailsModel createFromParcel(Parcel in) {
            return new SplitOrderLabourPartDetailsModel(in);
        }

        @Override
        public SplitOrderLabourPartDetailsModel[] newArray(int size) {
            return new SplitOrderLabourPartDetailsModel[size];
        }
    };

    public String getTaxLable() {
        return taxLable;
    }

    public void setTaxLable(String taxLable) {
        this.taxLable = taxLable;
    }

    @SerializedName("id")
    Integer id;

    @SerializedName("split_order_type_id")
    String split_order_type_id;

    @SerializedName("repair_order_id")
    String repair_order_id;

    @SerializedName("name")
    String name;

    @SerializedName("qty")
    Double qty;

    @SerializedName("amount")
    Double amount;

    @SerializedName("tax_amount")
    Double tax_amount;

    @SerializedName("total_amount")
    Double total_amount;

    @SerializedName("tax_values")
    ArrayList<DropdownModel> tax_values;

    @SerializedName("part_id")
    Integer part_id;

    public SplitOrderLabourPartDetailsModel() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them. A flag byte of 0 means the boxed value
     * was null and no payload follows. For example, an id of 7 arrives as byte 1 then int 7, while
     * a null qty arrives as a lone byte 0.
     */
    protected SplitOrderLabourPartDetailsModel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        if (in.readByte() == 0) {
            part_id = null;
        } else {
            part_id = in.readInt();
        }
        // Parcel strings carry their own null marker, so these three need no flag byte.
        split_order_type_id = in.readString();
        repair_order_id = in.readString();
        name = in.readString();
        if (in.readByte() == 0) {
            qty = null;
        } else {
            qty = in.readDouble();
        }
        if (in.readByte() == 0) {
            amount = null;
        } else {
            amount = in.readDouble();
        }
        if (in.readByte() == 0) {
            tax_amount = null;
        } else {
            tax_amount = in.readDouble();
        }
        if (in.readByte() == 0) {
            total_amount = null;
        } else {
            total_amount = in.readDouble();
        }
        // Pairs with writeTypedList and uses DropdownModel's CREATOR to rebuild each tax entry.
        tax_values = in.createTypedArrayList(DropdownModel.CREATOR);
        taxLable = in.readString();
    }


    public Integer getId() {
        return check(id);
    }

    public String getSplit_order_type_id() {
        return check(split_order_type_id);
    }

    public String getRepair_order_id() {
        return check(repair_order_id);
    }

    public String getName() {
        return check(name);
    }

    public Double getQty() {
        return check(qty);
    }

    public Double getAmount() {
        return check(amount);
    }

    public Double getTax_amount() {
        return check(tax_amount);
    }

    public Double getTotal_amount() {
        return check(total_amount);
    }

    public ArrayList<DropdownModel> getTax_values() {
        return check(tax_values);
    }

    public Integer getPart_id() {
        return check(part_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The null branch is needed because passing a null Integer to writeInt would unbox it and
        // throw NullPointerException.
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(id);
        }
        if (part_id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(part_id);
        }
        parcel.writeString(split_order_type_id);
        parcel.writeString(repair_order_id);
        parcel.writeString(name);
        if (qty == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(qty);
        }
        if (amount == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(amount);
        }
        if (tax_amount == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(tax_amount);
        }
        if (total_amount == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(total_amount);
        }
        // writeTypedList records a null list as length -1, and createTypedArrayList turns that
        // back into null.
        parcel.writeTypedList(tax_values);
        parcel.writeString(taxLable);
    }
}
