/*
 * Holds the gate-in record for one vehicle: date, time, image values for vehicle, odometer, driver
 * and chassis, who captured it and the outlet. Gson fills it from snake_case JSON keys, and it is
 * copied between Android components as a Parcel. Each getter passes its field through check,
 * inherited from CheckModel, so callers get that result rather than the raw field.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GateInDetailsModel extends CheckModel implements Parcelable {

    @SerializedName("gate_in_date")
    String gate_in_date;

    @SerializedName("gate_in_time")
    String gate_in_time;

    /**
     * The JSON key must match the server's spelling exactly; changing the string here would leave
     * this field unfilled.
     */
    @SerializedName("vehilce_image")
    String vehilce_image;

    @SerializedName("km_image")
    String km_image;

    @SerializedName("driver_image")
    String driver_image;

    @SerializedName("chassis_image")
    String chassis_image;

    @SerializedName("captured_by")
    String captured_by;

    @SerializedName("outlet")
    String outlet;

    /**
     * No-arg constructor for building the model in code with setters; Gson also uses a no-arg
     * constructor when one is present.
     */
    public GateInDetailsModel() {

    }

    /**
     * Reads the eight strings in the same order writeToParcel writes them; adding a field to one
     * side only would shift every later string into the wrong field.
     */
    protected GateInDetailsModel(Parcel in) {
        gate_in_date = in.readString();
        gate_in_time = in.readString();
        vehilce_image = in.readString();
        km_image = in.readString();
        driver_image = in.readString();
        chassis_image = in.readString();
        captured_by = in.readString();
        outlet = in.readString();
    }

    public String getGate_in_date() {
        return check(gate_in_date);
    }

    public void setGate_in_date(String gate_in_date) {
        this.gate_in_date = gate_in_date;
    }

    public String getGate_in_time() {
        return check(gate_in_time);
    }

    public void setGate_in_time(String gate_in_time) {
        this.gate_in_time = gate_in_time;
    }

    public String getVehilce_image() {
        return check(vehilce_image);
    }

    public void setVehilce_image(String vehilce_image) {
        this.vehilce_image = vehilce_image;
    }

    public String getKm_image() {
        return check(km_image);
    }

    public void setKm_image(String km_image) {
        this.km_image = km_image;
    }

    public String getDriver_image() {
        return check(driver_image);
    }

    public void setDriver_image(String driver_image) {
        this.driver_image = driver_image;
    }

    public String getChassis_image() {
        return check(chassis_image);
    }

    public void setChassis_image(String chassis_image) {
        this.chassis_image = chassis_image;
    }

    // Parses the chassis image value as a number, falling back to 0
    public Integer getChassis_image_() {
        // Example: "42" gives 42, while "abc", a value outside int range such as "3000000000", or
        // null all end in the catch and give 0.
        try {
            return Integer.parseInt(check(chassis_image));
        } catch (Throwable throwable) {

        }
        return 0;
    }

    public String getCaptured_by() {
        return check(captured_by);
    }

    public void setCaptured_by(String captured_by) {
        this.captured_by = captured_by;
    }

    public String getOutlet() {
        return check(outlet);
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }


    /**
     * Null fields are written as null strings and come back as null in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gate_in_date);
        dest.writeString(gate_in_time);
        dest.writeString(vehilce_image);
        dest.writeString(km_image);
        dest.writeString(driver_image);
        dest.writeString(chassis_image);
        dest.writeString(captured_by);
        dest.writeString(outlet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GateInDetailsModel> CREATOR = new Creator<GateInDetailsModel>() {
        @Override
        public GateInDetailsModel createFromParcel(Parcel in) {
            return new GateInDetailsModel(in);
        }

        @Override
        public GateInDetailsModel[] newArray(int size) {
            return new GateInDetailsModel[size];
        }
    };
}
