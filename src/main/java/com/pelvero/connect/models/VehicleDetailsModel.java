/*
 * Holds one vehicle's details, filled from JSON by Gson through the field annotations and passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel are a
 * matched pair: they must handle the same fields in the same order. Each nullable Integer is
 * written with a presence byte before it. Getters pass every field through the inherited check
 * overloads, and the object-valued ones also hand over a freshly built default instance. Setters
 * store values exactly as given.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VehicleDetailsModel extends CheckModel implements Parcelable {
    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. createFromParcel
     * delegates to the protected constructor, and newArray only allocates an array whose slots
     * start as null.
     */
    public static final Creator<VehicleDetailsModel> CREATOR = new Creator<VehicleDetailsModel>() {
        @Override
        public VehicleDetailsModel createFromParcel(Parcel in) {
            return new VehicleDetailsModel(in);
        }

        @Override
        public VehicleDetailsModel[] newArray(int size) {
            return new VehicleDetailsModel[size];
        }
    };
    @SerializedName("model")
    DropdownModel modelType;
    @SerializedName("is_registered")
    Integer is_registered;
    @SerializedName("status_id")
    Integer statusId;
    @SerializedName("register")
    DropdownModel registerType;
    @SerializedName("registration_number")
    String registration_number;
    /**
     * Gson matches this field on the key given here, not on the field name, so the annotation
     * string is what ties it to the JSON.
     */
    @SerializedName("gatein_trade_plate_number_id")
    String trade_plate_id;
    @SerializedName("trade_plate")
    String trade_plate;
    @SerializedName("sold_date")
    String sold_date;
    @SerializedName("engine_number")
    String engine_number;
    @SerializedName("chassis_number")
    String chassis_number;
    @SerializedName("id")
    Integer id;
    @SerializedName("extras")
    ExtrasModel extrasModel;
    /**
     * This field has no SerializedName, so Gson maps it by its own field name. The Parcel still
     * carries it, between id and sold_date.
     */
    DropdownModel isSoldModel;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; if one method changes without
     * the other, every later read picks up bytes that belong to a different field. For each
     * Integer, a 0 byte means null and nothing more is read; any other byte is followed by the
     * int, so a statusId of 7 arrives as byte 1 and then int 7.
     */
    protected VehicleDetailsModel(Parcel in) {
        registration_number = in.readString();
        engine_number = in.readString();
        chassis_number = in.readString();
        if (in.readByte() == 0) {
            statusId = null;
        } else {
            statusId = in.readInt();
        }
        // Each nested object is read with its own class's loader so the Parcel can locate that
        // class's CREATOR.
        extrasModel = in.readParcelable(ExtrasModel.class.getClassLoader());
        registerType = in.readParcelable(DropdownModel.class.getClassLoader());
        modelType = in.readParcelable(DropdownModel.class.getClassLoader());
        if (in.readByte() == 0) {
            is_registered = null;
        } else {
            is_registered = in.readInt();
        }
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        isSoldModel = in.readParcelable(DropdownModel.class.getClassLoader());
        sold_date = in.readString();
        trade_plate = in.readString();
        trade_plate_id = in.readString();
    }

    public String getTrade_plate_id() {
        return check(trade_plate_id);
    }

    public void setTrade_plate_id(String trade_plate_id) {
        this.trade_plate_id = trade_plate_id;
    }

    public String getTrade_plate() {
        return check(trade_plate);
    }

    public void setTrade_plate(String trade_plate) {
        this.trade_plate = trade_plate;
    }

    /**
     * This class has no setter for id or statusId, so they are only assigned here by Gson or by
     * the Parcel constructor.
     */
    public Integer getId() {
        return check(id);
    }

    public Integer getIs_registered() {
        return check(is_registered);
    }

    public void setIs_registered(Integer is_registered) {
        this.is_registered = is_registered;
    }

    public ExtrasModel getExtrasModel() {
        // A new ExtrasModel is built on every call and passed to check together with the field,
        // and the result is cast back to ExtrasModel.
        return (ExtrasModel) check(extrasModel, new ExtrasModel());
    }

    public DropdownModel getRegisterType() {
        return (DropdownModel) check(registerType, new DropdownModel());
    }

    public void setRegisterType(DropdownModel registerType) {
        this.registerType = registerType;
    }

    public DropdownModel getModelType() {
        return (DropdownModel) check(modelType, new DropdownModel());
    }

    public void setModelType(DropdownModel modelType) {
        this.modelType = modelType;
    }

    public Integer getStatusId() {
        return check(statusId);
    }

    public String getRegistration_number() {
        return check(registration_number);
    }

    public void setRegistration_number(String registration_number) {
        this.registration_number = registration_number;
    }

    public DropdownModel getIsSoldModel() {
        return (DropdownModel) check(isSoldModel, new DropdownModel());
    }

    public void setIsSoldModel(DropdownModel isSoldModel) {
        this.isSoldModel = isSoldModel;
    }

    public String getEngine_number() {
        return check(engine_number);
    }

    public void setEngine_number(String engine_number) {
        this.engine_number = engine_number;
    }

    public String getChassis_number() {
        return check(chassis_number);
    }

    public void setChassis_number(String chassis_number) {
        this.chassis_number = chassis_number;
    }

    public String getSold_date() {
        return check(sold_date);
    }

    public void setSold_date(String sold_date) {
        this.sold_date = sold_date;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the flattened object contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format the Parcel constructor reads back; strings and nested
        // Parcelables go in directly, and the Integers use the same byte-then-int pattern.
        dest.writeString(registration_number);
        dest.writeString(engine_number);
        dest.writeString(chassis_number);
        // The presence byte lets a null Integer survive the round trip; writing a null straight
        // through writeInt would fail on unboxing.
        if (statusId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(statusId);
        }
        dest.writeParcelable(extrasModel, flags);
        dest.writeParcelable(registerType, flags);
        dest.writeParcelable(modelType, flags);
        if (is_registered == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(is_registered);
        }
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeParcelable(isSoldModel, flags);
        dest.writeString(sold_date);
        dest.writeString(trade_plate);
        dest.writeString(trade_plate_id);
    }
}
