/*
 * Holds the labour, parts, total and tax amounts for one estimate line as nullable Doubles, set
 * through setters and parcelled with a presence byte before each value. It has no serialization
 * annotations.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EstimateItemModel extends CheckModel implements Parcelable {
    /**
     * Boxed Doubles so that an unset amount stays null rather than 0.0 and survives a parcel round
     * trip as null.
     */
    Double laborAmount;
    Double partAmount;
    Double totalAmount;
    Double taxAmount;





    public EstimateItemModel() {

    }


    public Double getTaxAmount() {
        return check(taxAmount);
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Double getLaborAmount() {
        return check(laborAmount);
    }

    public void setLaborAmount(Double laborAmount) {
        this.laborAmount = laborAmount;
    }

    public Double getPartAmount() {
        return check(partAmount);
    }

    public void setPartAmount(Double partAmount) {
        this.partAmount = partAmount;
    }

    /**
     * The total is returned as stored; this class does not compute it from labour, parts or tax.
     */
    public Double getTotalAmount() {
        return check(totalAmount);
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Reads labour, parts, total and then tax, each as a 0 byte for null or a 1 byte followed by a
     * double, in the same order writeToParcel uses.
     */
    protected EstimateItemModel(Parcel in) {
        if (in.readByte() == 0) {
            laborAmount = null;
        } else {
            laborAmount = in.readDouble();
        }
        if (in.readByte() == 0) {
            partAmount = null;
        } else {
            partAmount = in.readDouble();
        }
        if (in.readByte() == 0) {
            totalAmount = null;
        } else {
            totalAmount = in.readDouble();
        }
        if (in.readByte() == 0) {
            taxAmount = null;
        } else {
            taxAmount = in.readDouble();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, labour 150.0 with parts null writes byte 1 and then 150.0, followed by byte
        // 0 alone for parts.
        if (laborAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(laborAmount);
        }
        if (partAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(partAmount);
        }
        if (totalAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(totalAmount);
        }
        if (taxAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(taxAmount);
        }
    }

    public static final Creator<EstimateItemModel> CREATOR = new Creator<EstimateItemModel>() {
        @Override
        public EstimateItemModel createFromParcel(Parcel in) {
            return new EstimateItemModel(in);
        }

        @Override
        public EstimateItemModel[] newArray(int size) {
            return new EstimateItemModel[size];
        }
    };
}
