/*
 * Holds one road-test pass entry parsed from JSON: engine and chassis numbers, registration, plate
 * and job numbers, status text and status code, model and a date-time string. It parcels the entry
 * so it can be passed between screens. It offers no setters, and each getter passes its field
 * through the inherited check helper. getTimeStamp_ reformats the date-time to span two lines. The
 * Parcel constructor and writeToParcel must keep the same field sequence.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RoadTestPassModel extends CheckModel implements Parcelable {


    @SerializedName("engine_number")
    String engine_number;
    @SerializedName("chassis_number")
    String chassis_number;
    /**
     * Boxed so that a missing JSON value stays null; parceling writes a presence byte before it.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("date_and_time")
    private String timeStamp;
    @SerializedName("registration_number")
    private String identificationNumber;
    @SerializedName("number")
    private String tradePlateNumber;
    @SerializedName("job_order_number")
    private String jobNumber;
    @SerializedName("status")
    private String status;
    /**
     * Numeric status code, kept separate from the display text held in status.
     */
    @SerializedName("status_id")
    private Integer status_;
    @SerializedName("model")
    private String model;


    public static final Creator<RoadTestPassModel> CREATOR = new Creator<RoadTestPassModel>() {
        @Override
        public RoadTestPassModel createFromParcel(Parcel in) {
            return new RoadTestPassModel(in);
        }

        @Override
        public RoadTestPassModel[] newArray(int size) {
            return new RoadTestPassModel[size];
        }
    };

    /**
     * Order mirrors writeToParcel exactly: engine, chassis, id, date-time, registration, plate,
     * job, status text, status code, model.
     */
    protected RoadTestPassModel(Parcel in) {
        engine_number = in.readString();
        chassis_number = in.readString();
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        timeStamp = in.readString();
        identificationNumber = in.readString();
        tradePlateNumber = in.readString();
        jobNumber = in.readString();
        status = in.readString();
        if (in.readByte() == 0) {
            status_ = null;
        } else {
            status_ = in.readInt();
        }
        model = in.readString();
    }

    public String getEngine_number() {
        return check(engine_number);
    }

    public String getChassis_number() {
        return check(chassis_number);
    }

    public Integer getId() {
        return check(id);
    }



    public String getModel() {
        return check(model);
    }

    public String getStatus() {
        return check(status);
    }

    public Integer getStatus_() {
        return check(status_);
    }

    public String getTimeStamp() {
        return  check(timeStamp);
    }

    /**
     * Splits the date-time across two lines for display; a comma takes priority over spaces, and
     * every comma becomes a newline.
     */
    public String getTimeStamp_() {
        String string = check(timeStamp);

        // For example "x, y" becomes "x" and " y" on separate lines, and the space after the comma
        // is kept.
        if (string.contains(",")) {
            string = string.replace(",", "\n");
        } else {
            // Three space-separated parts such as "a b c" give "a" then "b c"; two parts "a b"
            // give "a" then "b"; any other count returns the string unchanged.
            String[] split = string.split(" ");
            if (split.length == 3) {
                string = split[0] + "\n" + split[1] + " " + split[2];
            } else if (split.length == 2) {
                string = split[0] + "\n" + split[1];
            }
        }
        return string;
    }

    public String getIdentificationNumber() {
        return check(identificationNumber);
    }

    public String getTradePlateNumber() {
        return check(tradePlateNumber);
    }


    public String getJobNumber() {
        return check(jobNumber);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(engine_number);
        dest.writeString(chassis_number);
        // Byte 0 stands for a null id; byte 1 is followed by the int itself.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }

        dest.writeString(timeStamp);
        dest.writeString(identificationNumber);
        dest.writeString(tradePlateNumber);
        dest.writeString(jobNumber);

        dest.writeString(status);
        if (status_ == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(status_);
        }

        dest.writeString(model);
    }
}
