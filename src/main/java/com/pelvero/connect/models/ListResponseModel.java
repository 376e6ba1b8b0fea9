/*
 * Gson fills this shared paged list reply with whichever of five lists the JSON contains (gate
 * logs, floating gate passes, vehicle gate passes, road test gate passes, job cards) together with
 * total_records. Each getter passes its field through check, so callers read any of the lists in
 * the same way.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListResponseModel extends SuccessModel {
    @SerializedName("total_records")
    Integer total_records;

    @SerializedName("gate_logs")
    private ArrayList<InwardListModel> inwardListModelArrayList;

    @SerializedName("floating_gate_passes")
    private ArrayList<FloatingGatePassModel> floatingGatePassModelArrayList;

    @SerializedName("vehicle_gate_pass_list")
    private ArrayList<GateInPassModel> gateInPassModelArrayList;

    @SerializedName("road_test_gate_passes")
    private ArrayList<RoadTestPassModel> roadTestPassModelArrayList;

    /**
     * Uses the same job_card_list key and JobCardListModel rows as JobCardListResponseModel, but
     * this getter goes through check.
     */
    @SerializedName("job_card_list")
    private ArrayList<JobCardListModel> jobCardListModelArrayList;

    public ArrayList<GateInPassModel> getGateInPassModelArrayList() {
        return check(gateInPassModelArrayList);
    }

    public ArrayList<RoadTestPassModel> getRoadTestPassModelArrayList() {
        return check(roadTestPassModelArrayList);
    }

    public ArrayList<JobCardListModel> getJobCardListModelArrayList() {
        return check(jobCardListModelArrayList);
    }

    public Integer getTotal_records() {
        return check(total_records);
    }


    public ArrayList<InwardListModel> getInwardListModelArrayList() {
        return check(inwardListModelArrayList);
    }

    public ArrayList<FloatingGatePassModel> getFloatingGatePassModelArrayList() {
        return check(floatingGatePassModelArrayList);
    }



}
