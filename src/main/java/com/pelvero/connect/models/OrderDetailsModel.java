/*
 * Describes one job order's details as they arrive under JSON keys: the last job order, driver
 * data, dropdown choices for order, quote, service and reading type, meter readings, expiry dates,
 * attachments and appointment information. It also lets these values travel through Android
 * Parcels. Getters route each field through check, and the object getters also pass a freshly
 * built default instance. The Parcel constructor and writeToParcel walk the fields in one fixed
 * sequence, so any field that is added or reordered must change identically in both places.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderDetailsModel extends SuccessModel implements Parcelable {
    @SerializedName("last_job_order")
    JobDetailsModel jobDetailsModel;

    @SerializedName("driver_name")// driver name
    String driverName;
    @SerializedName("driver_mobile_number")// driver mobile number
    String driverMobileNumber;

    @SerializedName("type") //Job Order Type
    DropdownModel jobOrderTypeModel;

    @SerializedName("quote_type")
    DropdownModel quoteTypeModel;

    @SerializedName("service_type")
    DropdownModel serviceTypeModel;


    /**
     * kmReading, hrReading and kmReadingTypeId, like serviceContactNo, outlet_id and
     * jobDetailsModel, have no setters in this class. They are filled only by JSON mapping or by
     * the Parcel constructor.
     */
    @SerializedName("km_reading")
    String kmReading;

    @SerializedName("hr_reading")
    String hrReading;

    /**
     * Holds the reading type as a plain id string, while readingTypeModel holds it under a
     * separate key. Nothing here keeps the two in step.
     */
    @SerializedName("km_reading_type_id")
    String kmReadingTypeId;

    @SerializedName("km_reading_type")
    DropdownModel readingTypeModel;

    @SerializedName("contact_number")
    String serviceContactNo;


    @SerializedName("extras")
    ExtrasModel extrasModel;

    /**
     * Expiry dates are kept as strings exactly as the JSON gives them, and nothing in this class
     * parses them.
     */
    @SerializedName("driver_license_expiry_date")
    String licenseExpiry;


    @SerializedName("insurance_expiry_date")
    String insuranceExpiry;

    @SerializedName("outlet_id")
    String outlet_id;

    /**
     * Carries no SerializedName, so Gson matches it against a JSON key spelled like the field
     * name, ownerShipModel, unless a naming policy is configured elsewhere.
     */
    DropdownModel ownerShipModel;



    @SerializedName("driver_license_attachment")
    DropdownModel driverLicenseAttachment;
    @SerializedName("rc_book_attachment")
    DropdownModel rcBookAttachment;
    @SerializedName("insurance_attachment")
    DropdownModel insuranceAttachment;



    /**
     * Boxed so that an absent value stays null. For that reason the Parcel code writes a presence
     * byte before it.
     */
    @SerializedName("is_appointment")
    Integer isAppointment;


    public Integer getIsAppointment() {
        return check(isAppointment);
    }

    public void setIsAppointment(Integer isAppointment) {
        this.isAppointment = isAppointment;
    }

    @SerializedName("cre_name")
    String creName;

    public String getCreName() {
        return check(creName);
    }

    public void setCreName(String creName) {
        this.creName = creName;
    }

    @SerializedName("call_date")
    String callDate;

    public String getCallDate() {
        return check(callDate);
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }


    public OrderDetailsModel() {
    }

    /**
     * Must read in exactly the sequence that writeToParcel writes. A mismatch shifts every later
     * field and yields wrong values or an exception. Each nested object is read with its own
     * class's loader.
     */
    protected OrderDetailsModel(Parcel in) {
        jobDetailsModel = in.readParcelable(JobDetailsModel.class.getClassLoader());
        driverName = in.readString();
        driverMobileNumber = in.readString();
        jobOrderTypeModel = in.readParcelable(DropdownModel.class.getClassLoader());
        quoteTypeModel = in.readParcelable(DropdownModel.class.getClassLoader());
        serviceTypeModel = in.readParcelable(DropdownModel.class.getClassLoader());
        kmReading = in.readString();
        hrReading = in.readString();
        kmReadingTypeId = in.readString();
        readingTypeModel = in.readParcelable(DropdownModel.class.getClassLoader());
        serviceContactNo = in.readString();
        extrasModel = in.readParcelable(ExtrasModel.class.getClassLoader());
        licenseExpiry = in.readString();
        insuranceExpiry = in.readString();
        outlet_id = in.readString();
        ownerShipModel=in.readParcelable(DropdownModel.class.getClassLoader());
        driverLicenseAttachment = in.readParcelable(DropdownModel.class.getClassLoader());
        rcBookAttachment = in.readParcelable(DropdownModel.class.getClassLoader());
        insuranceAttachment = in.readParcelable(DropdownModel.class.getClassLoader());
        // A zero byte means writeToParcel saw a null isAppointment and wrote no int after it. Any
        // other byte is followed by the int.
        if (in.readByte() == 0) {
            isAppointment = null;
        } else {
            isAppointment = in.readInt();
        }

        // creName and callDate come last because writeToParcel writes them after the appointment
        // flag.
        creName=in.readString();
        callDate=in.readString();
    }

    public static final Creator<OrderDetailsModel> CREATOR = new Creator<OrderDetailsModel>() {
        @Override
        public OrderDetailsModel createFromParcel(Parcel in) {
            return new OrderDetailsModel(in);
        }

        @Override
        public OrderDetailsModel[] newArray(int size) {
            return new OrderDetailsModel[size];
        }
    };

    public DropdownModel getDriverLicenseAttachment() {
        // The new DropdownModel is built on every call, whether or not the field is set, because
        // Java evaluates the argument before check runs. The same holds for every getter here that
        // passes a fresh object.
        return check(this.driverLicenseAttachment,new DropdownModel());
    }

    public DropdownModel getRcBookAttachment() {
        return check(this.rcBookAttachment,new DropdownModel());
    }

    public DropdownModel getInsuranceAttachment() {
        return check(this.insuranceAttachment,new DropdownModel());
    }

    public DropdownModel getOwnerShipModel() {
        return check(ownerShipModel,new DropdownModel());
    }

    public void setOwnerShipModel(DropdownModel ownerShipModel) {
        this.ownerShipModel = ownerShipModel;
    }

    public String getOutlet_id() {
        return check(outlet_id);
    }

    public String getLicenseExpiry() {
        return check(licenseExpiry);
    }

    public void setLicenseExpiry(String licenseExpiry) {
        this.licenseExpiry = licenseExpiry;
    }

    public String getInsuranceExpiry() {
        return check(insuranceExpiry);
    }

    public void setInsuranceExpiry(String insuranceExpiry) {
        this.insuranceExpiry = insuranceExpiry;
    }

    public JobDetailsModel getJobDetailsModel() {
        return check(jobDetailsModel,new JobDetailsModel());
    }

    public String getDriverName() {
        return check(driverName);
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverMobileNumber() {
        return check(driverMobileNumber);
    }

    public void setDriverMobileNumber(String driverMobileNumber) {
        this.driverMobileNumber = driverMobileNumber;
    }

    public DropdownModel getJobOrderTypeModel() {
        return check(jobOrderTypeModel,new DropdownModel());
    }

    public void setJobOrderTypeModel(DropdownModel jobOrderTypeModel) {
        this.jobOrderTypeModel = jobOrderTypeModel;
    }

    public DropdownModel getQuoteTypeModel() {
        return check(quoteTypeModel,new DropdownModel());
    }

    public void setQuoteTypeModel(DropdownModel quoteTypeModel) {
        this.quoteTypeModel = quoteTypeModel;
    }

    public DropdownModel getServiceTypeModel() {
        return check(serviceTypeModel,new DropdownModel());
    }

    public void setServiceTypeModel(DropdownModel serviceTypeModel) {
        this.serviceTypeModel = serviceTypeModel;
    }

    public String getKmReading() {
        return check(kmReading);
    }


    public String getHrReading() {
        return check(hrReading);
    }

    public String getKmReadingTypeId() {
        return check(kmReadingTypeId);
    }


    public DropdownModel getReadingTypeModel() {
        return check(readingTypeModel,new DropdownModel());
    }

    public void setReadingTypeModel(DropdownModel readingTypeModel) {
        this.readingTypeModel = readingTypeModel;
    }

    public String getServiceContactNo() {
        return check(serviceContactNo);
    }




    public ExtrasModel getExtrasModel() {
        return check(extrasModel,new ExtrasModel());
    }

    public void setExtrasModel(ExtrasModel extrasModel) {
        this.extrasModel = extrasModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the exact order the Parcel constructor reads them. Each
        // writeParcelable also records the object's class name so the reader can find its CREATOR,
        // and a null object is written as a null marker.
        dest.writeParcelable(jobDetailsModel, flags);
        dest.writeString(driverName);
        dest.writeString(driverMobileNumber);
        dest.writeParcelable(jobOrderTypeModel, flags);
        dest.writeParcelable(quoteTypeModel, flags);
        dest.writeParcelable(serviceTypeModel, flags);
        dest.writeString(kmReading);
        dest.writeString(hrReading);
        dest.writeString(kmReadingTypeId);
        dest.writeParcelable(readingTypeModel, flags);
        dest.writeString(serviceContactNo);
        dest.writeParcelable(extrasModel, flags);
        dest.writeString(licenseExpiry);
        dest.writeString(insuranceExpiry);
        dest.writeString(outlet_id);
        dest.writeParcelable(ownerShipModel, flags);
        dest.writeParcelable(driverLicenseAttachment, flags);
        dest.writeParcelable(rcBookAttachment, flags);
        dest.writeParcelable(insuranceAttachment, flags);
        // Writes a presence byte, 0 for null and 1 for set, and follows it with the int only when
        // set. Passing a null Integer to writeInt would throw on unboxing.
        if (isAppointment == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isAppointment);
        }

        dest.writeString(creName);
        dest.writeString(callDate);
    }
}
