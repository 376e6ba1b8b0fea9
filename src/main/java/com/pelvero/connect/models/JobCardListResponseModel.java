/*
 * Gson fills this paged job card reply with the job_card_list rows and the total_records count,
 * alongside the fields of SuccessModel.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class JobCardListResponseModel extends SuccessModel {
    @SerializedName("job_card_list")
    private ArrayList<JobCardListModel> jobCardListModelArrayList;

    @SerializedName("total_records")
    Integer total_records;

    /**
     * Neither getter here uses check. Both return null when the reply leaves out the key.
     */
    public Integer getTotal_records() {
        return total_records;
    }

    public void setTotal_records(Integer total_records) {
        this.total_records = total_records;
    }

    public ArrayList<JobCardListModel> getJobCardListModelArrayList() {
        return jobCardListModelArrayList;
    }

    public void setJobCardListModelArrayList(ArrayList<JobCardListModel> jobCardListModelArrayList) {
        this.jobCardListModelArrayList = jobCardListModelArrayList;
    }
}
