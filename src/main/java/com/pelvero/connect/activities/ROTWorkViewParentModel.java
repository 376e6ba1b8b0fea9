/*
 * Gson model for the JSON keys mechanic, mechanic_time_logs and total_duration. The mechanic and
 * log getters pass their fields through CheckModel's check helpers, the mechanic one with a new
 * DropdownModel as second argument. getTotalDuration returns the raw field.
 */
package com.pelvero.connect.activities;

import com.google.gson.annotations.SerializedName;
import com.pelvero.connect.models.CheckModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ROTWorkViewModel;

import java.util.ArrayList;

public class ROTWorkViewParentModel extends CheckModel {

    @SerializedName("mechanic")
    DropdownModel dropdownModel;

    @SerializedName("mechanic_time_logs")
    ArrayList<ROTWorkViewModel> rotWorkViewModelArrayList;

    @SerializedName("total_duration")
    String totalDuration;

    public DropdownModel getDropdownModel() {
        return (DropdownModel) check(dropdownModel,new DropdownModel());
    }

    public ArrayList<ROTWorkViewModel> getRotWorkViewModelArrayList() {
        return check(rotWorkViewModelArrayList);
    }

    public String getTotalDuration() {
        return totalDuration;
    }
}
