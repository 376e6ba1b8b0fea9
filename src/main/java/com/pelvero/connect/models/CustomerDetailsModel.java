/*
 * Holds a customer's contact, tax and address data, including nested DropdownModel and ExtrasModel
 * values, read from JSON by SerializedName keys or rebuilt from a Parcel. Getters pass each field
 * through CheckModel.check. When a field is null, a string comes back empty, id comes back as 0,
 * and a nested model comes back as a newly constructed default. The Parcel constructor and
 * writeToParcel share one fixed order: a presence byte and int for id, eight strings, seven
 * parcelables, then the code string.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomerDetailsModel extends CheckModel implements Parcelable {


    /**
     * Boxed, so a missing customer_id stays null in the object. getId reports it as 0, and there
     * is no setter, so only JSON or a Parcel sets it.
     */
    @SerializedName("customer_id")
    Integer id;

    @SerializedName("name")
    String name;

    @SerializedName("mobile_no")
    String mobileNumber;

    @SerializedName("address_line1")
    String address;

    @SerializedName("address_line2")
    String address_;

    @SerializedName("email")
    String email;

    @SerializedName("pincode")
    String pincode;

    @SerializedName("gst_number")
    String gstNumber;

    @SerializedName("pan_number")
    String panNumber;

    @SerializedName("ownership_type")
    DropdownModel ownershipModel;

    @SerializedName("country")
    DropdownModel countryModel;

    @SerializedName("state")
    DropdownModel stateModel;

    @SerializedName("city")
    DropdownModel cityModel;

    @SerializedName("extras")
    ExtrasModel extrasModel;

    /**
     * Mapped to the separate keys state_ and country_, distinct from state and country; the two
     * pairs are stored, parceled and returned independently.
     */
    @SerializedName("state_")
    DropdownModel stateModel_;

    @SerializedName("country_")
    DropdownModel countryModel_;

    @SerializedName("code")
    String custoemrCode;


    public CustomerDetailsModel() {

    }

    /**
     * Must read in exactly the order writeToParcel writes, because the Parcel holds no field names
     * and a mismatch misaligns every later field.
     */
    protected CustomerDetailsModel(Parcel in) {
        // Byte 0 marks a null id; otherwise the int follows. Without this check the marker byte
        // would be read as part of the data.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        mobileNumber = in.readString();
        address = in.readString();
        address_ = in.readString();
        email = in.readString();
        pincode = in.readString();
        gstNumber = in.readString();
        panNumber = in.readString();
        // readParcelable reads the class name written by writeParcelable and uses the given class
        // loader to find its CREATOR; a null written value reads back as null.
        ownershipModel = in.readParcelable(DropdownModel.class.getClassLoader());
        countryModel = in.readParcelable(DropdownModel.class.getClassLoader());
        stateModel = in.readParcelable(DropdownModel.class.getClassLoader());
        cityModel = in.readParcelable(DropdownModel.class.getClassLoader());
        extrasModel = in.readParcelable(ExtrasModel.class.getClassLoader());
        stateModel_ = in.readParcelable(DropdownModel.class.getClassLoader());
        countryModel_ = in.readParcelable(DropdownModel.class.getClassLoader());
        custoemrCode = in.readString();
    }

    public static final Creator<CustomerDetailsModel> CREATOR = new Creator<CustomerDetailsModel>() {
        @Override
        public CustomerDetailsModel createFromParcel(Parcel in) {
            return new CustomerDetailsModel(in);
        }

        @Override
        public CustomerDetailsModel[] newArray(int size) {
            return new CustomerDetailsModel[size];
        }
    };

    public String getCustoemrCode() {
        return check(custoemrCode);
    }

    public void setCustoemrCode(String custoemrCode) {
        this.custoemrCode = custoemrCode;
    }

    /**
     * A null field yields a new DropdownModel on each call, and that object is never stored.
     * Setting values on the returned object therefore does not change this customer; call the
     * setter to keep them.
     */
    public DropdownModel getStateModel_() {
        return (DropdownModel) check(stateModel_, new DropdownModel());
    }

    public void setStateModel_(DropdownModel stateModel_) {
        this.stateModel_ = stateModel_;
    }

    public DropdownModel getCountryModel_() {
        return (DropdownModel) check(countryModel_, new DropdownModel());
    }

    public void setCountryModel_(DropdownModel countryModel_) {
        this.countryModel_ = countryModel_;
    }


    /**
     * Returns 0 for a missing id, so callers cannot tell a null id from a real 0 through this
     * getter.
     */
    public Integer getId() {
        return check(id);
    }

    /**
     * Same fallback as the DropdownModel getters: a fresh ExtrasModel on each call while the field
     * is null.
     */
    public ExtrasModel getExtrasModel() {
        return (ExtrasModel) check(extrasModel, new ExtrasModel());
    }

    public void setExtrasModel(ExtrasModel extrasModel) {
        this.extrasModel = extrasModel;
    }

    public String getName() {
        return check(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return check(mobileNumber);
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getAddress() {
        return check(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress_() {
        return check(address_);
    }

    public void setAddress_(String address_) {
        this.address_ = address_;
    }

    public String getEmail() {
        return check(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPincode() {
        return check(pincode);
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getGstNumber() {
        return check(gstNumber);
    }

    public void setGstNumber(String gstNumber) {
        this.gstNumber = gstNumber;
    }

    public String getPanNumber() {
        return check(panNumber);
    }

    public void setPanNumber(String panNumber) {
        this.panNumber = panNumber;
    }

    public DropdownModel getOwnershipModel() {
        return (DropdownModel) check(ownershipModel, new DropdownModel());
    }

    public void setOwnershipModel(DropdownModel ownershipModel) {
        this.ownershipModel = ownershipModel;
    }

    public DropdownModel getCountryModel() {
        return (DropdownModel) check(countryModel, new DropdownModel());
    }

    public void setCountryModel(DropdownModel countryModel) {
        this.countryModel = countryModel;
    }

    public DropdownModel getStateModel() {
        return (DropdownModel) check(stateModel, new DropdownModel());
    }

    public void setStateModel(DropdownModel stateModel) {
        this.stateModel = stateModel;
    }

    public DropdownModel getCityModel() {
        return (DropdownModel) check(cityModel, new DropdownModel());
    }

    public void setCityModel(DropdownModel cityModel) {
        this.cityModel = cityModel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes marker byte 0 for null, or 1 followed by the int, matching the check in the
        // constructor.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(name);
        dest.writeString(mobileNumber);
        dest.writeString(address);
        dest.writeString(address_);
        dest.writeString(email);
        dest.writeString(pincode);
        dest.writeString(gstNumber);
        dest.writeString(panNumber);
        // writeParcelable records each nested object's class name before its data, and writes a
        // null marker when the field is null, so null nested models survive the round trip.
        dest.writeParcelable(ownershipModel, flags);
        dest.writeParcelable(countryModel, flags);
        dest.writeParcelable(stateModel, flags);
        dest.writeParcelable(cityModel, flags);
        dest.writeParcelable(extrasModel, flags);
        dest.writeParcelable(stateModel_, flags);
        dest.writeParcelable(countryModel_, flags);
        dest.writeString(custoemrCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
