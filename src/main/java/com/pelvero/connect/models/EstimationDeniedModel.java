/*
 * Records a denied estimation with its extras, the minimum payable amount and the estimation type,
 * mapped by Gson from JSON and parcelled as extras, then amount, then type. CREATOR sits in the
 * middle of the class, but the two sides of the parcel still match field for field.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EstimationDeniedModel extends CheckModel implements Parcelable {
    @SerializedName("extras")
    ExtrasModel extrasModel;

    /**
     * Filled from minimum_payable_amount; being boxed, it can be absent and is parcelled behind a
     * presence byte.
     */
    @SerializedName("minimum_payable_amount")
    Double payableAmount;

    @SerializedName("estimation_type")
    DropdownModel typeModel;

    public DropdownModel getTypeModel() {
        // Hands check a fresh DropdownModel as the fallback argument for estimation_type.
        return check(typeModel,new DropdownModel());
    }

    public void setTypeModel(DropdownModel typeModel) {
        this.typeModel = typeModel;
    }

    protected EstimationDeniedModel(Parcel in) {
        extrasModel = in.readParcelable(ExtrasModel.class.getClassLoader());
        // A 0 byte means no amount was written, so no double is read.
        if (in.readByte() == 0) {
            payableAmount = null;
        } else {
            payableAmount = in.readDouble();
        }
        typeModel = in.readParcelable(DropdownModel.class.getClassLoader());
    }

    public static final Creator<EstimationDeniedModel> CREATOR = new Creator<EstimationDeniedModel>() {
        @Override
        public EstimationDeniedModel createFromParcel(Parcel in) {
            return new EstimationDeniedModel(in);
        }

        @Override
        public EstimationDeniedModel[] newArray(int size) {
            return new EstimationDeniedModel[size];
        }
    };

    public ExtrasModel getExtrasModel() {
        return check(extrasModel,new ExtrasModel());
    }

    public Double getPayableAmount() {
        return check(payableAmount);
    }

    public void setPayableAmount(Double payableAmount) {
        this.payableAmount = payableAmount;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes extras, then the amount behind its presence byte, then type; the Parcel
        // constructor reads them back in that same order.
        dest.writeParcelable(extrasModel, flags);
        if (payableAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(payableAmount);
        }
        dest.writeParcelable(typeModel, flags);
    }
}
