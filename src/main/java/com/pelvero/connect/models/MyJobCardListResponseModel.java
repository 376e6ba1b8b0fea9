/*
 * Holds a job card list response: the total_records count and the gate_logs array as
 * MyJobCardsModel entries, both filled by Gson. It extends SuccessModel, and its getters return
 * fields directly without check, so either field is null when the JSON omits its key.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyJobCardListResponseModel extends SuccessModel {
    @SerializedName("total_records")
    Integer total_records;
    @SerializedName("gate_logs")
    private ArrayList<MyJobCardsModel> myJobCardsModelArrayList;

    public Integer getTotal_records() {
        return total_records;
    }

    public void setTotal_records(Integer total_records) {
        this.total_records = total_records;
    }

    public ArrayList<MyJobCardsModel> getMyJobCardsModelArrayList() {
        return myJobCardsModelArrayList;
    }

    public void setMyJobCardsModelArrayList(ArrayList<MyJobCardsModel> myJobCardsModelArrayList) {
        this.myJobCardsModelArrayList = myJobCardsModelArrayList;
    }
}
