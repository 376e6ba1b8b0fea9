package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvero.connect.activities.InwardVehicleListActivity;

/**
 * The vehicle header of a success screen. It has no JSON mapping and travels inside
 * SuccessIntentModel as a Parcel; the order is date, regStatus, regNumber, code, customerName,
 * status.
 */
public class SuccessHeaderModel extends CheckModel implements Parcelable {
    private String date;
    private String regStatus;
    private String regNumber;
    private String code;
    private String customerName;
    private String status;

    public SuccessHeaderModel() {
    }

    protected SuccessHeaderModel(Parcel in) {
        date = in.readString();
        regStatus = in.readString();
        regNumber = in.readString();
        code = in.readString();
        customerName = in.readString();
        status = in.readString();
    }

    public static final Creator<SuccessHeaderModel> CREATOR = new Creator<SuccessHeaderModel>() {
        @Override
        public SuccessHeaderModel createFromParcel(Parcel in) {
            return new SuccessHeaderModel(in);
        }

        @Override
        public SuccessHeaderModel[] newArray(int size) {
            return new SuccessHeaderModel[size];
        }
    };

    /**
     * The screen the header's view button opens. No caller sets one, so it is always the inward
     * vehicle list, where the vehicle of the header is listed.
     */
    public Class<?> getIntentClass() {
        return InwardVehicleListActivity.class;
    }

    public String getDate() {
        return check(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRegStatus() {
        return check(regStatus);
    }

    public void setRegStatus(String regStatus) {
        this.regStatus = regStatus;
    }

    public String getRegNumber() {
        return check(regNumber);
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public String getCode() {
        return check(code);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCustomerName() {
        return check(customerName);
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getStatus() {
        return check(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(regStatus);
        dest.writeString(regNumber);
        dest.writeString(code);
        dest.writeString(customerName);
        dest.writeString(status);
    }
}
