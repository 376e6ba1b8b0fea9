/*
 * Gathers the data for one vehicle gate-out: a vehicle number, a model string, four image strings,
 * an attachment path, a driver record, two item lists, remarks and a view-model object. It is
 * built empty by the no-arg constructor or by Gson, and it is carried between components as a
 * Parcelable. The Parcel constructor and writeToParcel must keep the same field order. The String
 * and inventory-list getters go through the inherited check, while the driver, outward-list and
 * view-model getters return their fields directly.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VehicleGateOutModel extends CheckModel implements Parcelable {
    public static final Creator<VehicleGateOutModel> CREATOR = new Creator<VehicleGateOutModel>() {
        @Override
        public VehicleGateOutModel createFromParcel(Parcel in) {
            return new VehicleGateOutModel(in);
        }

        @Override
        public VehicleGateOutModel[] newArray(int size) {
            return new VehicleGateOutModel[size];
        }
    };
    /**
     * The initialisers give objects made by the no-arg constructor non-null starting values. The
     * Parcel constructor overwrites every one of them with whatever was written, so these defaults
     * do not apply to rebuilt copies.
     */
    @SerializedName("attachmentPath")
    String attachmentPath = "";
    @SerializedName("vehicleNumber")
    String vehicleNumber = "";
    @SerializedName("model")
    String model = "";
    @SerializedName("vehicleImage")
    String vehicleImage = "";
    @SerializedName("kmImage")
    String kmImage = "";
    @SerializedName("driverImage")
    String driverImage = "";
    @SerializedName("chasisImage")
    String chasisImage = "";
    @SerializedName("driverModel")
    GateInDetailsModel driverModel = new GateInDetailsModel();
    @SerializedName("materialOutwardEditModelArrayList")
    ArrayList<MaterialOutwardEditModel> materialOutwardEditModelArrayList = new ArrayList<>();

    /**
     * Gson fills this list from the key "list", not from the field name.
     */
    @SerializedName("list")
    ArrayList<InventryItemsModel> inventryItemsModelArrayList = new ArrayList<>();
    /**
     * This field has no SerializedName, so Gson maps it by its field name.
     */
    GateOutViewModel gateOutViewModel = new GateOutViewModel();
    @SerializedName("remarks")
    String remarks;

    public VehicleGateOutModel() {

    }

    /**
     * Reads in the order writeToParcel writes, which puts remarks before gateOutViewModel even
     * though the fields are declared the other way round. Each typed list is rebuilt with its
     * element type's CREATOR, matching the writeTypedList calls.
     */
    protected VehicleGateOutModel(Parcel in) {
        attachmentPath = in.readString();
        vehicleNumber = in.readString();
        model = in.readString();
        vehicleImage = in.readString();
        kmImage = in.readString();
        driverImage = in.readString();
        chasisImage = in.readString();
        driverModel = in.readParcelable(GateInDetailsModel.class.getClassLoader());
        materialOutwardEditModelArrayList = in.createTypedArrayList(MaterialOutwardEditModel.CREATOR);
        inventryItemsModelArrayList = in.createTypedArrayList(InventryItemsModel.CREATOR);
        remarks = in.readString();
        gateOutViewModel = in.readParcelable(GateOutViewModel.class.getClassLoader());
    }

    public ArrayList<InventryItemsModel> getInventryItemsModelArrayList() {
        return check(inventryItemsModelArrayList);
    }

    public String getVehicleNumber() {
        return check(vehicleNumber);
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    /**
     * Returns the same value as getModel, because both read the model field through check.
     */
    public String getAlNumber() {
        return check(model);
    }

    public String getModel() {
        return check(model);
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVehicleImage() {
        return check(vehicleImage);
    }

    public void setVehicleImage(String vehicleImage) {
        this.vehicleImage = vehicleImage;
    }

    public String getKmImage() {
        return check(kmImage);
    }

    public void setKmImage(String kmImage) {
        this.kmImage = kmImage;
    }

    public String getDriverImage() {
        return check(driverImage);
    }

    public void setDriverImage(String driverImage) {
        this.driverImage = driverImage;
    }

    public String getChasisImage() {
        return check(chasisImage);
    }

    public void setChasisImage(String chasisImage) {
        this.chasisImage = chasisImage;
    }

    /**
     * Unlike the String getters, this getter and the two below return the stored reference
     * unchanged, so a null passed to a setter comes straight back.
     */
    public GateInDetailsModel getDriverModel() {
        return driverModel;
    }

    public void setDriverModel(GateInDetailsModel driverModel) {
        this.driverModel = driverModel;
    }

    public ArrayList<MaterialOutwardEditModel> getMaterialOutwardEditModelArrayList() {
        return materialOutwardEditModelArrayList;
    }

    public void setMaterialOutwardEditModelArrayList(ArrayList<MaterialOutwardEditModel> materialOutwardEditModelArrayList) {
        this.materialOutwardEditModelArrayList = materialOutwardEditModelArrayList;
    }

    public String getRemarks() {
        return check(remarks);
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAttachmentPath() {
        return check(attachmentPath);
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public GateOutViewModel getGateOutViewModel() {
        return gateOutViewModel;
    }

    public void setGateOutViewModel(GateOutViewModel gateOutViewModel) {
        this.gateOutViewModel = gateOutViewModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the format the Parcel constructor depends on; add any new field
     * at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachmentPath);
        dest.writeString(vehicleNumber);
        dest.writeString(model);
        dest.writeString(vehicleImage);
        dest.writeString(kmImage);
        dest.writeString(driverImage);
        dest.writeString(chasisImage);
        dest.writeParcelable(driverModel, flags);
        dest.writeTypedList(materialOutwardEditModelArrayList);
        dest.writeTypedList(inventryItemsModelArrayList);
        dest.writeString(remarks);
        dest.writeParcelable(gateOutViewModel, flags);
    }
}
