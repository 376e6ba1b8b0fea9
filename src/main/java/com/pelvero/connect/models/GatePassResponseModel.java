/*
 * Page of gate passes from the server: a total count and the list of GatePassListModel rows. Both
 * getters return the fields directly, so each is null when its key is missing.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GatePassResponseModel extends SuccessModel {

    @SerializedName("total_records")
    Integer total_records;
    @SerializedName("vehicle_gate_passes")
    private ArrayList<GatePassListModel> gatePassListModelArrayList;

    public Integer getTotal_records() {
        return total_records;
    }

    public ArrayList<GatePassListModel> getGatePassListModelArrayList() {
        return gatePassListModelArrayList;
    }
}
