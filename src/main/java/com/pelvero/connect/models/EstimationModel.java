/*
 * Holds one estimate record for the app: three EstimateItemModel groups, a date, a check flag,
 * amounts, three DropdownModel image slots and an approval status. It moves between Android
 * components as a Parcelable. The no-arg constructor gives every reference field except date an
 * empty object or a number, and most getters pass their field through the inherited check helper
 * before returning it. The Parcel constructor and writeToParcel share one fixed field order, so a
 * field that is added or moved must change in both at the same position.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EstimationModel extends CheckModel implements Parcelable {
    private EstimateItemModel ROTModel;
    private EstimateItemModel AdditionalROTModel;
    private EstimateItemModel finalROTModel;

    private String date;
    private boolean check;
    private Double amount;
    private Double minAmount;
    private DropdownModel customerImageModel;
    private DropdownModel signatureImageModel;
    private DropdownModel signatureImageModel1;
    private Integer sendApprovalStatus;
    private Double revisedEstimatedAmount;

    /**
     * Gives each field except date a non-null start, so a freshly built estimate is written to a
     * Parcel with every presence flag set to 1.
     */
    public EstimationModel() {
        check = false;
        amount = minAmount = 0.0;
        ROTModel = new EstimateItemModel();
        AdditionalROTModel = new EstimateItemModel();
        finalROTModel = new EstimateItemModel();
        customerImageModel = new DropdownModel();
        signatureImageModel = new DropdownModel();
        signatureImageModel1 = new DropdownModel();
        // Starts at -1 rather than null, so writeToParcel writes the present flag and the reader
        // gets -1 back, not null.
        sendApprovalStatus = -1;
        revisedEstimatedAmount=0.0;
    }


    public void setSendApprovalStatus(Integer sendApprovalStatus) {
        this.sendApprovalStatus = sendApprovalStatus;
    }

    public Integer getSendApprovalStatus() {
        return check(sendApprovalStatus);
    }

    public Double getMinAmount() {
        return check(minAmount);
    }

    public void setMinAmount(Double minAmount) {
        this.minAmount = minAmount;
    }

    public DropdownModel getCustomerImageModel() {
        // The fresh DropdownModel is handed to check as a second argument and the result is cast
        // back; the cast throws ClassCastException if check returns any other type.
        return (DropdownModel) check(customerImageModel, new DropdownModel());
    }

    public void setCustomerImageModel(DropdownModel customerImageModel) {
        this.customerImageModel = customerImageModel;
    }

    public DropdownModel getSignatureImageModel() {
        return (DropdownModel) check(signatureImageModel, new DropdownModel());
    }

    public DropdownModel getSignatureImageModel1() {
        return (DropdownModel) check(signatureImageModel1, new DropdownModel());
    }

    public void setSignatureImageModel(DropdownModel signatureImageModel) {
        this.signatureImageModel = signatureImageModel;
    }

    public void setSignatureImageModel1(DropdownModel signatureImageModel1) {
        this.signatureImageModel1 = signatureImageModel1;
    }

    public Double getAmount() {
        return check(amount);
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDate() {
        return check(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public EstimateItemModel getROTModel() {
        return (EstimateItemModel) check(ROTModel, new EstimateItemModel());
    }

    public void setROTModel(EstimateItemModel ROTModel) {
        this.ROTModel = ROTModel;
    }

    public EstimateItemModel getAdditionalROTModel() {
        return (EstimateItemModel) check(AdditionalROTModel, new EstimateItemModel());
    }

    public void setAdditionalROTModel(EstimateItemModel AdditionalROTModel) {
        this.AdditionalROTModel = AdditionalROTModel;
    }

    public EstimateItemModel getFinalROTModel() {
        return (EstimateItemModel) check(finalROTModel, new EstimateItemModel());
    }

    public void setFinalROTModel(EstimateItemModel finalROTModel) {
        this.finalROTModel = finalROTModel;
    }

    /**
     * Returns the raw field without the check helper that the other getters use. After a setter
     * call with null, or after reading a Parcel whose flag byte for this field was 0, callers get
     * null.
     */
    public Double getRevisedEstimatedAmount() {
        return revisedEstimatedAmount;
    }

    public void setRevisedEstimatedAmount(Double revisedEstimatedAmount) {
        this.revisedEstimatedAmount = revisedEstimatedAmount;
    }

    /****************Parcelable region*********/
    protected EstimationModel(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Nullable boxed numbers are
        // preceded by a flag byte: 0 means null, anything else means a value follows. For example,
        // an amount of 12.5 is written as byte 1 then the double and read back as 12.5, while a
        // null amount is byte 0 with no double.
        ROTModel = in.readParcelable(EstimateItemModel.class.getClassLoader());
        AdditionalROTModel = in.readParcelable(EstimateItemModel.class.getClassLoader());
        finalROTModel = in.readParcelable(EstimateItemModel.class.getClassLoader());
        date = in.readString();
        check = in.readByte() != 0;
        if (in.readByte() == 0) {
            amount = null;
        } else {
            amount = in.readDouble();
        }
        if (in.readByte() == 0) {
            minAmount = null;
        } else {
            minAmount = in.readDouble();
        }
        customerImageModel = in.readParcelable(DropdownModel.class.getClassLoader());
        signatureImageModel = in.readParcelable(DropdownModel.class.getClassLoader());
        signatureImageModel1 = in.readParcelable(DropdownModel.class.getClassLoader());
        if (in.readByte() == 0) {
            sendApprovalStatus = null;
        } else {
            sendApprovalStatus = in.readInt();
        }
        if (in.readByte() == 0) {
            revisedEstimatedAmount = null;
        } else {
            revisedEstimatedAmount = in.readDouble();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each nested object along with its class, which is why the reader
        // passes a class loader; a null object is written as null and read back as null.
        dest.writeParcelable(ROTModel, flags);
        dest.writeParcelable(AdditionalROTModel, flags);
        dest.writeParcelable(finalROTModel, flags);
        dest.writeString(date);
        dest.writeByte((byte) (check ? 1 : 0));
        // Writes the flag byte before the value so the reader knows whether a double follows;
        // dropping the flag would shift every later field.
        if (amount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(amount);
        }
        if (minAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(minAmount);
        }
        dest.writeParcelable(customerImageModel, flags);
        dest.writeParcelable(signatureImageModel, flags);
        dest.writeParcelable(signatureImageModel1, flags);
        if (sendApprovalStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sendApprovalStatus);
        }
        if (revisedEstimatedAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(revisedEstimatedAmount);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<EstimationModel> CREATOR = new Creator<EstimationModel>() {
        @Override
        public EstimationModel createFromParcel(Parcel in) {
            return new EstimationModel(in);
        }

        @Override
        public EstimationModel[] newArray(int size) {
            return new EstimationModel[size];
        }
    };
}
