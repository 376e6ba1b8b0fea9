/*
 * Holds a set of filter choices and passes them between Android components as a Parcelable: an
 * ExtrasModel of option lists read from the JSON key extras, seven selected DropdownModel values
 * and four text fields. The no-arg constructor sets nothing, so every field starts null. The
 * getters send each field through the inherited check helper, and the object getters pass a fresh
 * default instance as the second argument. The Parcel constructor and writeToParcel use one field
 * order, in which the last three dropdowns come after the four strings, so both must be changed
 * together.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FilterModel extends CheckModel implements Parcelable {
    @SerializedName(value = "extras")
    private ExtrasModel extrasModel;

    /**
     * These fields carry no SerializedName, so Gson matches them to JSON by their Java field
     * names.
     */
    private DropdownModel regTypeModel;
    private DropdownModel customerModel;
    private DropdownModel vehicleModel;
    private DropdownModel statusModel;
    private DropdownModel jobOrderModel;
    private DropdownModel serviceModel;
    private DropdownModel quoteModel;

    private String gateIndate;
    private String gateInNumber;
    private String membershipNumber;
    private String vehicleNumber;

    /**
     * Leaves every field null, so direct field reads, such as the one in getExtrasModel_, can give
     * null.
     */
    public FilterModel() {


    }

    protected FilterModel(Parcel in) {
        // Fields are read in write order: extras, four dropdowns, four strings, then the job
        // order, service and quote dropdowns. readParcelable returns null for any field that was
        // written as null.
        extrasModel = in.readParcelable(ExtrasModel.class.getClassLoader());
        regTypeModel = in.readParcelable(DropdownModel.class.getClassLoader());
        customerModel = in.readParcelable(DropdownModel.class.getClassLoader());
        vehicleModel = in.readParcelable(DropdownModel.class.getClassLoader());
        statusModel = in.readParcelable(DropdownModel.class.getClassLoader());
        gateIndate = in.readString();
        gateInNumber = in.readString();
        membershipNumber = in.readString();
        vehicleNumber = in.readString();
        jobOrderModel = in.readParcelable(DropdownModel.class.getClassLoader());
        serviceModel = in.readParcelable(DropdownModel.class.getClassLoader());
        quoteModel = in.readParcelable(DropdownModel.class.getClassLoader());
    }

    public DropdownModel getJobOrderModel() {
        return (DropdownModel) check(jobOrderModel, new DropdownModel());
    }

    public void setJobOrderModel(DropdownModel jobOrderModel) {
        this.jobOrderModel = jobOrderModel;
    }

    public DropdownModel getServiceModel() {
        return (DropdownModel) check(serviceModel, new DropdownModel());
    }

    public void setServiceModel(DropdownModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public DropdownModel getQuoteModel() {
        return (DropdownModel) check(quoteModel, new DropdownModel());
    }

    public void setQuoteModel(DropdownModel quoteModel) {
        this.quoteModel = quoteModel;
    }

    public String getMembershipNumber() {
        return check(membershipNumber);
    }

    public void setMembershipNumber(String membershipNumber) {
        this.membershipNumber = membershipNumber;
    }

    public String getVehicleNumber() {
        return check(vehicleNumber);
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public ExtrasModel getExtrasModel() {
        // A new ExtrasModel is built on every call even when extrasModel is set, and the cast
        // throws ClassCastException if check returns another type.
        return (ExtrasModel) check(extrasModel, new ExtrasModel());
    }

    public void setExtrasModel(ExtrasModel extrasModel) {
        this.extrasModel = extrasModel;
    }

    public DropdownModel getRegTypeModel() {
        return (DropdownModel) check(regTypeModel, new DropdownModel());
    }

    public void setRegTypeModel(DropdownModel regTypeModel) {
        this.regTypeModel = regTypeModel;
    }

    public DropdownModel getCustomerModel() {
        return (DropdownModel) check(customerModel, new DropdownModel());
    }

    public void setCustomerModel(DropdownModel customerModel) {
        this.customerModel = customerModel;
    }

    public DropdownModel getVehicleModel() {
        return (DropdownModel) check(vehicleModel, new DropdownModel());
    }

    public void setVehicleModel(DropdownModel vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public DropdownModel getStatusModel() {
        return (DropdownModel) check(statusModel, new DropdownModel());
    }

    public void setStatusModel(DropdownModel statusModel) {
        this.statusModel = statusModel;
    }

    public String getGateIndate() {
        return check(gateIndate);
    }

    public void setGateIndate(String gateIndate) {
        this.gateIndate = gateIndate;
    }

    public String getGateInNumber() {
        return check(gateInNumber);
    }

    public void setGateInNumber(String gateInNumber) {
        this.gateInNumber = gateInNumber;
    }

    /**
     * Returns the raw field without check, so it yields null until extras is set by Gson, by the
     * setter or by a Parcel that holds one.
     */
    public ExtrasModel getExtrasModel_() {
        return extrasModel;
    }

    /****************Parcelable region*********/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(extrasModel, flags);
        dest.writeParcelable(regTypeModel, flags);
        dest.writeParcelable(customerModel, flags);
        dest.writeParcelable(vehicleModel, flags);
        dest.writeParcelable(statusModel, flags);
        dest.writeString(gateIndate);
        dest.writeString(gateInNumber);
        dest.writeString(membershipNumber);
        dest.writeString(vehicleNumber);
        dest.writeParcelable(jobOrderModel, flags);
        dest.writeParcelable(serviceModel, flags);
        dest.writeParcelable(quoteModel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild filters and filter arrays from a Parcel; it delegates to the
     * protected constructor.
     */
    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return new FilterModel(in);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
