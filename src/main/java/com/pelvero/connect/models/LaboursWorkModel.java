/*
 * Describes a job's labour work as Gson parses it: an id, job card and registration numbers, a
 * date, and status and vehicle model objects. It also holds the caller's job orders as
 * ROTWorkModel rows and reasons offered for passing work. It is not Parcelable. The object getters
 * pass a new DropdownModel to check, and the list getters pass their lists through check.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LaboursWorkModel extends CheckModel {

    @SerializedName("id")
    Integer id;
    @SerializedName("job_card_number")
    String jobCardNumber;

    @SerializedName("registration_number")
    String registerNumber;
    @SerializedName("date")
    String date;
    @SerializedName("status")
    DropdownModel statusModel;

    @SerializedName("model")
    DropdownModel vehicleModelsModel;

    public boolean isWorkStarted() {
        return workStarted;
    }

    /**
     * A primitive boolean cannot be null, so isWorkStarted gives false unless the JSON sets it to
     * true.
     */
    @SerializedName("work_started")
    boolean workStarted=false;
    /**
     * The class has an implicit no-arg constructor, so Gson runs these initializers first. An
     * absent key leaves the empty list in place.
     */
    @SerializedName("my_job_orders")
    ArrayList<ROTWorkModel> rotWorkModelArrayList = new ArrayList<>();

    public ArrayList<ROTWorkModel> getRotWorkModelArrayList() {
        return check(rotWorkModelArrayList);
    }

    public void setRotWorkModelArrayList(ArrayList<ROTWorkModel> rotWorkModelArrayList) {
        this.rotWorkModelArrayList = rotWorkModelArrayList;
    }

    public ArrayList<DropdownModel> getPassWorkReasons() {
        return check(passWorkReasons);
    }

    public void setPassWorkReasons(ArrayList<DropdownModel> passWorkReasons) {
        this.passWorkReasons = passWorkReasons;
    }

    @SerializedName("pass_work_reasons")
    ArrayList<DropdownModel> passWorkReasons = new ArrayList<>();

    public Integer getId() {
        return check(id);
    }

    public DropdownModel getStatusModel() {
        return (DropdownModel) check(statusModel, new DropdownModel());
    }

    public String getJobCardNumber() {
        return check(jobCardNumber);
    }

    public String getRegisterNumber() {
        return check(registerNumber);
    }

    public String getDate() {
        return check(date);
    }

    public DropdownModel getVehicleModelsModel() {
        return (DropdownModel) check(vehicleModelsModel, new DropdownModel());
    }
}
