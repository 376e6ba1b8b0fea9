/*
 * Holds an outward material gate pass: vendor and work order details, contact and address strings,
 * the items as MaterialOutwardEditModel entries, an attachment path, labour lines and repair order
 * ids. Gson fills the annotated fields from JSON, and the class also travels between Android
 * components as a Parcelable. Most getters pass their field through the inherited check, but
 * getMaterialOutwardEditModelArrayList returns its field directly. writeToParcel and the Parcel
 * constructor keep one sequence: twelve strings, the item list, the attachment path, the labour
 * list, then repairOrderIds.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MaterialOutwardModel extends CheckModel implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("vendor_type")
    public String vendorType;
    @SerializedName("name")
    public String name;
    @SerializedName("vendor_code")
    public String oslVendorCode;

    @SerializedName("work_order_no")
    public String workOrderNumbe;
    @SerializedName("work_order_description")
    public String workOrderDescription;
    @SerializedName("vendor_contact_no")
    public String vendorContactNumber;
    @SerializedName("address_line_1")
    public String addressLine1;
    @SerializedName("address_line_2")
    public String addressLine2;
    @SerializedName("pin_code")
    public String pinCode;
    @SerializedName("mobile_number")
    public String mobileNumber;
    @SerializedName("email")
    public String email;
    /**
     * Gson builds each element of the gate_pass_items array as a MaterialOutwardEditModel. There
     * is no initializer, so the field stays null on a new instance until something assigns it.
     */
    @SerializedName("gate_pass_items")
    private ArrayList<MaterialOutwardEditModel> materialOutwardEditModelArrayList;
    @SerializedName("attachement_path")
    public String attachmentPath;
    @SerializedName("labour_details")
    public ArrayList<InventryItemsModel> labourDetailsArrayList;

    public String getRepairOrderIds() {
        return check(repairOrderIds);
    }
    /**
     * Filled from JSON as a list of Integers. It is separate from the string repairOrderIds, which
     * carries no annotation and is set through setRepairOrderIds.
     */
    @SerializedName("job_order_repair_order_ids")
    public ArrayList<Integer> jobOrderRepairOrderIDs;
    public ArrayList<Integer> getJobOrderRepairOrderIDs() {
        return check(jobOrderRepairOrderIDs);
    }
    public void setRepairOrderIds(String repairOrderIds) {
        this.repairOrderIds = repairOrderIds;
    }

    /**
     * Written to and read from the Parcel as the last string.
     */
    public String repairOrderIds;

    public ArrayList<InventryItemsModel> getLabourDetailsArrayList() {
        return check(labourDetailsArrayList);
    }


    public String getAttachmentPath() {
        return check(attachmentPath);
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {

        return check(id);
    }

    public String getWorkOrderNumbe() {
        return check(workOrderNumbe);
    }

    public String getName() {
        return check(name);
    }

    public String getAddressLine1() {
        return check(addressLine1);
    }

    public String getAddressLine2() {
        return check(addressLine2);
    }

    public String getPinCode() {
        return check(pinCode);
    }

    public String getMobileNumber() {
        return check(mobileNumber);
    }

    public String getEmail() {
        return check(email);
    }

    public String getWorkOrderDescription() {
        return check(workOrderDescription);
    }

    public String getVendorType() {
        return check(vendorType);
    }

    public String getOslVendorCode() {
        return check(oslVendorCode);
    }

    public String getVendorContactNumber() {
        return check(vendorContactNumber);
    }

    public void setVendorType(String vendorType) {
        this.vendorType = vendorType;
    }

    public void setOslVendorCode(String oslVendorCode) {
        this.oslVendorCode = oslVendorCode;
    }


    public void setWorkOrderNumbe(String workOrderNumbe) {
        this.workOrderNumbe = workOrderNumbe;
    }

    public void setWorkOrderDescription(String workOrderDescription) {
        this.workOrderDescription = workOrderDescription;
    }

    public void setVendorContactNumber(String vendorContactNumber) {
        this.vendorContactNumber = vendorContactNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the field as stored, without check. On an instance from the no-argument constructor
     * it is null until Gson or the setter assigns it.
     */
    public ArrayList<MaterialOutwardEditModel> getMaterialOutwardEditModelArrayList() {
        return materialOutwardEditModelArrayList;
    }

    public void setMaterialOutwardEditModelArrayList(ArrayList<MaterialOutwardEditModel> materialOutwardEditModelArrayList) {
        this.materialOutwardEditModelArrayList = materialOutwardEditModelArrayList;
    }

    public MaterialOutwardModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a mismatch shifts every
     * later read. Strings carry null themselves, so no flag bytes are needed here.
     */
    protected MaterialOutwardModel(Parcel in) {
        id = in.readString();
        vendorType = in.readString();
        name = in.readString();
        oslVendorCode = in.readString();
        workOrderNumbe = in.readString();
        workOrderDescription = in.readString();
        vendorContactNumber = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        pinCode = in.readString();
        mobileNumber = in.readString();
        email = in.readString();
        // createTypedArrayList rebuilds each item through MaterialOutwardEditModel.CREATOR, so the
        // nested items' own write and read order must also agree.
        materialOutwardEditModelArrayList = in.createTypedArrayList(MaterialOutwardEditModel.CREATOR);
        attachmentPath = in.readString();
        // Labour lines are rebuilt through InventryItemsModel.CREATOR, in the slot after
        // attachmentPath.
        labourDetailsArrayList = in.createTypedArrayList(InventryItemsModel.CREATOR);
        repairOrderIds = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(vendorType);
        dest.writeString(name);
        dest.writeString(oslVendorCode);
        dest.writeString(workOrderNumbe);
        dest.writeString(workOrderDescription);
        dest.writeString(vendorContactNumber);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(pinCode);
        dest.writeString(mobileNumber);
        dest.writeString(email);
        dest.writeTypedList(materialOutwardEditModelArrayList);
        dest.writeString(attachmentPath);
        dest.writeTypedList(labourDetailsArrayList);
        dest.writeString(repairOrderIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this public static field, which must be
     * named CREATOR.
     */
    public static final Creator<MaterialOutwardModel> CREATOR = new Creator<MaterialOutwardModel>() {
        @Override
        public MaterialOutwardModel createFromParcel(Parcel in) {
            return new MaterialOutwardModel(in);
        }

        @Override
        public MaterialOutwardModel[] newArray(int size) {
            return new MaterialOutwardModel[size];
        }
    };
}
