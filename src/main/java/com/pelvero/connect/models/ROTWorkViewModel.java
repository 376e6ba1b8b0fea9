/*
 * Maps one work-time view entry: a status dropdown, start and end times, a duration and a date,
 * each returned through check.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

public class ROTWorkViewModel extends CheckModel {
    /**
     * The "status" key is held as a DropdownModel, and "duration_difference" is held as duration.
     */
    @SerializedName("status")
    DropdownModel dropdownModel;
    @SerializedName("start_time")
    String startTime;
    @SerializedName("end_time")
    String endTime;
    @SerializedName("duration_difference")
    String duration;
    @SerializedName("date")
    String date;

    public String getDate() {
        return check(date);
    }

    public String getStartTime() {
        return check(startTime);
    }

    public String getEndTime() {
        return check(endTime);
    }

    public String getDuration() {
        return check(duration);
    }

    public DropdownModel getDropdownModel() {
        return check(dropdownModel,new DropdownModel());
    }
}
