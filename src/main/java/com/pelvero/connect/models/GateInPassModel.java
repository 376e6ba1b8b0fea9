/*
 * Read-only view of a gate-in pass from the server: pass number, timestamp, vehicle identifiers,
 * model, outlet, region, state and status. It has no public constructor, so instances come from
 * Gson deserialization or from CREATOR through the Parcel constructor. Getters route fields
 * through CheckModel.check, and getTimeStamp also reshapes the time text onto two lines for
 * display.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GateInPassModel extends CheckModel implements Parcelable {
    @SerializedName("number")
    private String number;
    /**
     * The gate_in_date key fills timeStamp, which getTimeStamp then splits for display.
     */
    @SerializedName("gate_in_date")
    private String timeStamp;
    @SerializedName("registration_number")
    private String registrationNumber;
    @SerializedName("engine_number")
    private String engineNumber;
    @SerializedName("chassis_number")
    private String chassisNumber;
    @SerializedName("model_name")
    private String model;
    @SerializedName("outlet")
    private String outlet;
    @SerializedName("region")
    private String region;
    @SerializedName("state")
    private String state;
    @SerializedName("status")
    private String status;

    /**
     * Reads ten strings in the order writeToParcel writes them.
     */
    protected GateInPassModel(Parcel in) {
        number = in.readString();
        timeStamp = in.readString();
        registrationNumber = in.readString();
        engineNumber = in.readString();
        chassisNumber = in.readString();
        model = in.readString();
        outlet = in.readString();
        region = in.readString();
        state = in.readString();
        status = in.readString();
    }

    public String getNumber() {
        return check(number);
    }

    public String getTimeStamp() {
        // Commas become line breaks; otherwise text with two or three space-separated tokens
        // breaks after the first token. Example: "DAY 10:30 AM" becomes DAY, a line break, then
        // "10:30 AM". With "DAY, 10:30" the space after the comma stays at the start of the second
        // line. One token, or four or more, comes back unchanged.
        String time = check(timeStamp);
        if (time.contains(",")) {
            return time.replace(",", "\n");
        } else {
            // split(" ") keeps empty tokens from doubled spaces, so "A  B" gives three tokens and
            // the result is A, a line break, then " B" with a leading space.
            String[] str = time.split(" ");
            if (str.length == 3) {
                time = str[0] + "\n" + str[1] + " " + str[2];
            } else if (str.length == 2) {
                time = str[0] + "\n" + str[1];
            }
        }
        return time;
    }

    public String getRegistrationNumber() {
        return check(registrationNumber);
    }

    public String getEngineNumber() {
        return check(engineNumber);
    }

    public String getChassisNumber() {
        return check(chassisNumber);
    }

    public String getModel() {
        return check(model);
    }

    public String getOutlet() {
        return check(outlet);
    }

    public String getRegion() {
        return check(region);
    }

    public String getState() {
        return check(state);
    }

    public String getStatus() {
        return check(status);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(timeStamp);
        dest.writeString(registrationNumber);
        dest.writeString(engineNumber);
        dest.writeString(chassisNumber);
        dest.writeString(model);
        dest.writeString(outlet);
        dest.writeString(region);
        dest.writeString(state);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GateInPassModel> CREATOR = new Creator<GateInPassModel>() {
        @Override
        public GateInPassModel createFromParcel(Parcel in) {
            return new GateInPassModel(in);
        }

        @Override
        public GateInPassModel[] newArray(int size) {
            return new GateInPassModel[size];
        }
    };
}
