/*
 * Carries the result shown after a vehicle inward entry: a message, order and job types, the
 * vehicle model and three price totals. It is read from JSON by Gson and passed around as a
 * Parcelable. It does not extend CheckModel, so every getter returns its field as stored and may
 * return null. The Parcel constructor and writeToParcel must keep the same field order, with each
 * Double preceded by a presence byte.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleInwardSuccessModel implements Parcelable {

    public static final Creator<VehicleInwardSuccessModel> CREATOR = new Creator<VehicleInwardSuccessModel>() {
        @Override
        public VehicleInwardSuccessModel createFromParcel(Parcel in) {
            return new VehicleInwardSuccessModel(in);
        }

        @Override
        public VehicleInwardSuccessModel[] newArray(int size) {
            return new VehicleInwardSuccessModel[size];
        }
    };
    /**
     * Expose only affects Gson when Gson is built with excludeFieldsWithoutExposeAnnotation;
     * otherwise the SerializedName key alone controls the mapping.
     */
    @SerializedName("success_message")
    @Expose
    private String success_message;
    @SerializedName("order_type")
    @Expose
    private String order_type;
    @SerializedName("job_type")
    @Expose
    private String job_type;
    /**
     * The totals are boxed Doubles, so a missing value stays null instead of becoming 0.0.
     */
    @SerializedName("total_labour_price")
    @Expose
    private Double total_labour_price;
    @SerializedName("total_parts_price")
    @Expose
    private Double total_parts_price;
    @SerializedName("total_estimate_price")
    @Expose
    private Double total_estimate_price;
    @SerializedName("vehicle_model")
    @Expose
    private String vehicle_model;

    /**
     * Reads in the same order that writeToParcel writes. For each total, byte 0 means null with
     * nothing after it, and byte 1 is followed by the double; a parts total of 1250.5 arrives as
     * byte 1 then 1250.5. This constructor is public, unlike the Parcel constructors of the other
     * models.
     */
    public VehicleInwardSuccessModel(Parcel in) {
        success_message = in.readString();
        order_type = in.readString();
        job_type = in.readString();
        if (in.readByte() == 0) {
            total_labour_price = null;
        } else {
            total_labour_price = in.readDouble();
        }
        if (in.readByte() == 0) {
            total_parts_price = null;
        } else {
            total_parts_price = in.readDouble();
        }
        if (in.readByte() == 0) {
            total_estimate_price = null;
        } else {
            total_estimate_price = in.readDouble();
        }
        vehicle_model = in.readString();
    }

    /**
     * Gives Gson and callers an empty instance in which every field starts as null.
     */
    public VehicleInwardSuccessModel() {

    }

    public String getSuccess_message() {
        return success_message;
    }

    public void setSuccess_message(String success_message) {
        this.success_message = success_message;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getJob_type() {
        return job_type;
    }

    public void setJob_type(String job_type) {
        this.job_type = job_type;
    }

    /**
     * This getter may return null, so callers that do arithmetic with it must check before
     * unboxing.
     */
    public Double getTotal_labour_price() {
        return total_labour_price;
    }

    public void setTotal_labour_price(Double total_labour_price) {
        this.total_labour_price = total_labour_price;
    }

    public Double getTotal_parts_price() {
        return total_parts_price;
    }

    public void setTotal_parts_price(Double total_parts_price) {
        this.total_parts_price = total_parts_price;
    }

    public Double getTotal_estimate_price() {
        return total_estimate_price;
    }

    public void setTotal_estimate_price(Double total_estimate_price) {
        this.total_estimate_price = total_estimate_price;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first, then the three totals each as a presence byte and optional double, and
        // finally vehicle_model, matching the constructor's reads.
        dest.writeString(success_message);
        dest.writeString(order_type);
        dest.writeString(job_type);
        if (total_labour_price == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(total_labour_price);
        }
        if (total_parts_price == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(total_parts_price);
        }
        if (total_estimate_price == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(total_estimate_price);
        }
        dest.writeString(vehicle_model);
    }
}
