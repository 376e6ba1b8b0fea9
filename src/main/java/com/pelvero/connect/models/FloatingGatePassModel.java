/*
 * Represents one floating gate pass record read from JSON, with vehicle, job card, driver and
 * status fields, and carries it between Android components as a Parcelable. It has no setters and
 * no public constructor, so its fields are filled by Gson from the serialized names or by the
 * Parcel constructor. Most getters pass values through the inherited check helper, and
 * getTimeStamp_ reshapes the timestamp into two display lines.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FloatingGatePassModel extends CheckModel implements Parcelable {
    @SerializedName(value = "id")
    Integer id;

    @SerializedName(value = "registration_number")
    String regNumber;

    @SerializedName(value = "job_card_number")
    String jobCardNumber;

    @SerializedName(value = "date_and_time")
    String timeStamp;

    /**
     * The JSON driver name and driver mobile number are stored in fields named customerName and
     * customerMobile.
     */
    @SerializedName(value = "driver_name")
    String customerName;

    @SerializedName(value = "status")
    String status;

    @SerializedName(value = "status_id")
    Integer statusId;

    @SerializedName(value = "driver_mobile_number")
    String customerMobile;

    @SerializedName(value = "model")
    String model;

    @SerializedName(value = "floating_gate_pass_no")
    String gatePassNumber;

    @SerializedName(value = "job_card_id")
    Integer jobCardId;

    @SerializedName(value = "engine_number")
    String engine_number;

    @SerializedName(value = "chassis_number")
    String chassis_number;

    protected FloatingGatePassModel(Parcel in) {
        // The boxed integers id, statusId and jobCardId each sit behind a flag byte: 0 for null,
        // or 1 followed by the int. Strings need no flag because readString returns null for a
        // string written as null.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        regNumber = in.readString();
        jobCardNumber = in.readString();
        timeStamp = in.readString();
        customerName = in.readString();
        status = in.readString();
        if (in.readByte() == 0) {
            statusId = null;
        } else {
            statusId = in.readInt();
        }
        customerMobile = in.readString();
        model = in.readString();
        gatePassNumber = in.readString();
        if (in.readByte() == 0) {
            jobCardId = null;
        } else {
            jobCardId = in.readInt();
        }
        engine_number = in.readString();
        chassis_number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor exactly, or every field after the
        // first mismatch is read into the wrong slot.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(regNumber);
        dest.writeString(jobCardNumber);
        dest.writeString(timeStamp);
        dest.writeString(customerName);
        dest.writeString(status);
        if (statusId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(statusId);
        }
        dest.writeString(customerMobile);
        dest.writeString(model);
        dest.writeString(gatePassNumber);
        if (jobCardId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(jobCardId);
        }
        dest.writeString(engine_number);
        dest.writeString(chassis_number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getId() {
        return check(id);
    }

    public String getRegNumber() {
        return check(regNumber);
    }

    public String getJobCardNumber() {
        return check(jobCardNumber);
    }

    /**
     * Returns the raw timestamp, unlike getTimeStamp_, which runs it through check first.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTimeStamp_() {
        String data = check(timeStamp);
        // A comma takes priority, and every comma becomes a line break, so "a,b,c" gives three
        // lines.
        if (data.contains(",")) {
            data = data.replace(",", "\n");
        } else {
            // Without a comma the text is split on single spaces. Three parts such as "d t AM"
            // become "d" and "t AM" on two lines, and two parts such as "d t" become "d" and "t".
            // One part, or four or more, are returned unchanged, and two spaces in a row make an
            // empty part that changes the count.
            String[] data_array = data.split(" ");
            if (data_array.length == 3) {
                data = data_array[0] + "\n" + data_array[1] + " " + data_array[2];
            } else if (data_array.length == 2) {
                data = data_array[0] + "\n" + data_array[1];
            }
        }
        return data;
    }

    public String getCustomerName() {
        return check(customerName);
    }

    public String getStatus() {
        return check(status);
    }

    public Integer getStatusId() {
        return check(statusId);
    }

    public String getCustomerMobile() {
        return check(customerMobile);
    }

    public String getModel() {
        return check(model);
    }

    public String getGatePassNumber() {
        return check(gatePassNumber);
    }

    public Integer getJobCardId() {
        return check(jobCardId);
    }

    public String getEngine_number() {
        return check(engine_number);
    }

    public String getChassis_number() {
        return check(chassis_number);
    }

    /**
     * Android calls this to rebuild gate passes and arrays of them from a Parcel, through the
     * protected constructor.
     */
    public static final Creator<FloatingGatePassModel> CREATOR = new Creator<FloatingGatePassModel>() {
        @Override
        public FloatingGatePassModel createFromParcel(Parcel in) {
            return new FloatingGatePassModel(in);
        }

        @Override
        public FloatingGatePassModel[] newArray(int size) {
            return new FloatingGatePassModel[size];
        }
    };
}
