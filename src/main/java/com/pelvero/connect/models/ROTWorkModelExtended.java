/*
 * Groups a list of time-log user entries, read from the key "job_order_repair_orders", with an
 * overall duration and a count of repair orders, all as JSON-mapped values.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ROTWorkModelExtended extends CheckModel {
    @SerializedName("job_order_repair_orders")
    ArrayList<TimeLogUsersModel> timeLogUsersModelArrayList;

    @SerializedName("overall_total_duration")
    String duration;

    @SerializedName("no_of_ROT")
    String noOfROT;

    public String getNoOfROT() {
        // Returns the raw field without check, unlike the other getters.
        return noOfROT;
    }

    public String getDuration() {
        return check(duration);
    }

    public ArrayList<TimeLogUsersModel> getTimeLogUsersModelArrayList() {
        return check(timeLogUsersModelArrayList);
    }

    public void setTimeLogUsersModelArrayList(ArrayList<TimeLogUsersModel> timeLogUsersModelArrayList) {
        this.timeLogUsersModelArrayList = timeLogUsersModelArrayList;
    }
}
