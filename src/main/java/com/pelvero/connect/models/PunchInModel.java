/*
 * Holds one punch record (date, in and out times, duration and id) mapped from JSON. It moves
 * through Parcels in the fixed order date, inTime, outTime, duration, id.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PunchInModel extends CheckModel implements Parcelable {

    @SerializedName("date")
    private String date;
    @SerializedName("in_time")
    private String inTime;
    @SerializedName("out_time")
    private String outTime;
    @SerializedName("duration")
    private String duration;
    @SerializedName("id")
    private String id;

    public PunchInModel() {
    }

    protected PunchInModel(Parcel in) {
        date = in.readString();
        inTime = in.readString();
        outTime = in.readString();
        duration = in.readString();
        id = in.readString();
    }

    public static final Creator<PunchInModel> CREATOR = new Creator<PunchInModel>() {
        @Override
        public PunchInModel createFromParcel(Parcel in) {
            return new PunchInModel(in);
        }

        @Override
        public PunchInModel[] newArray(int size) {
            return new PunchInModel[size];
        }
    };

    public String getDuration() {
        return check(duration);
    }

    /**
     * Formats the duration for display by splitting on colons. For example, "01:30" gives "01 Hrs
     * 30 Minutes", and "00:45" gives "45 Minutes" because a zero hour part is dropped. Any value
     * that does not split into exactly two parts, such as "1:30:00", is returned whole with "
     * Minutes " appended, trailing space included.
     */
    public String getDuration_() {
        String durationString = getDuration();
        String[] split = durationString.split(":");
        if (split.length == 2) {
            if (split[0].equals("00")) {
                return "" + split[1] + " Minutes";
            } else {
                return "" + split[0] + " Hrs " + split[1] + " Minutes";
            }
        } else {
            return "" + getDuration() + " Minutes ";
        }
    }

    public String getDate() {
        return check(date);
    }

    public String getOutTime() {
        return check(outTime);
    }

    public String getInTime() {
        return check(inTime);
    }

    /**
     * Unlike the other getters, returns the raw field without check, so it can be null.
     */
    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(inTime);
        dest.writeString(outTime);
        dest.writeString(duration);
        dest.writeString(id);
    }
}
