/*
 * Describes one repair-order work item mapped from JSON: ids, status, repair code and name, start,
 * pause and total times, and the assigned mechanics. It is not Parcelable. Getters pass fields
 * through check, and getAssignedTo builds a display line from the mechanics list.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ROTWorkModel extends CheckModel {
    @SerializedName("id")
    Integer id;
    @SerializedName("job_order_repair_order_id")
    Integer jobOrderRepairOrderId;


    @SerializedName("status_id")
    Integer statusId;

    @SerializedName("status_name")
    String statusName;

    @SerializedName("repair_code")
    String repairCode;
    @SerializedName("repair_name")
    String repairName;

    @SerializedName("start_time")
    String startTime;

    @SerializedName("pause_reason")
    String pauseReason;
    @SerializedName("pause_time")
    String pauseTime;
    @SerializedName("total_time")
    String totalTime;

    /**
     * Begins as an empty list, which JSON mapping or the setter may replace.
     */
    @SerializedName("assigned_mechanics")
    ArrayList<DropdownModel> assignedMechanicsModelArrayList=new ArrayList<>();

    @SerializedName("pause_time_duration")
    String pauseTimeDuration;


    public String getPauseTimeDuration() {
        return check(pauseTimeDuration);

    }

    public ArrayList<DropdownModel> getAssignedMechanicsModelArrayList() {
        return check(assignedMechanicsModelArrayList);
    }

    public String getTotalTime() {
        return check(totalTime);
    }

    public String getPauseTime() {
        return check(pauseTime);
    }

    public String getPauseReason() {
        return check(pauseReason);
    }

    public String getStartTime() {
        return check(startTime);
    }


    public String getRepairCode() {
        return check(repairCode);
    }

    public String getRepairName() {
        return check(repairName);
    }

    public Integer getStatusId() {
        return check(statusId);
    }

    public String getStatusName() {
        return check(statusName);
    }

    public Integer getJobOrderRepairOrderId() {
        return check(jobOrderRepairOrderId);
    }

    public Integer getId() {
        return check(id);
    }

    public void setAssignedMechanicsModelArrayList(ArrayList<DropdownModel> assignedMechanicsModelArrayList) {
        this.assignedMechanicsModelArrayList = assignedMechanicsModelArrayList;
    }
    /**
     * Joins each mechanic's value after the label, prefixing every name with a space and following
     * every name except the last with a comma. For example, values A and B give "Assigned To :  A,
     * B" with two spaces after the colon, and an empty list gives just the label.
     */
    public String getAssignedTo(){
        String assignedTo="Assigned To : ";
        // Calls the getter on every pass instead of caching the list, so the loop bound and each
        // item come from check each time.
        for (int i = 0; i < getAssignedMechanicsModelArrayList().size(); i++) {
            DropdownModel assignedMech= getAssignedMechanicsModelArrayList().get(i);
            if(i==getAssignedMechanicsModelArrayList().size()-1){
                assignedTo+=(" "+assignedMech.getValue());
            }else {
                assignedTo+=(" "+assignedMech.getValue()+",");
            }
        }
        return assignedTo;
    }
}
