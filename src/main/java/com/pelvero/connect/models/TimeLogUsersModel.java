/*
 * Maps one repair order's time-log summary from JSON via Gson: order details, total duration,
 * status, assigned employee count and a list of mechanic entries. Every getter except
 * getInventryItemsModel goes through CheckModel's check helper. The status getter passes a fresh
 * DropdownModel as the fallback argument.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;
import com.pelvero.connect.activities.ROTWorkViewParentModel;

import java.util.ArrayList;

public class TimeLogUsersModel extends CheckModel {
    /**
     * Starts as an empty InventryItemsModel, and its getter returns the field directly.
     */
    @SerializedName("repair_order")
    InventryItemsModel inventryItemsModel = new InventryItemsModel();

    /**
     * Mapped from the JSON key total_duration despite its field name.
     */
    @SerializedName("total_duration")
    String statusHours;

    @SerializedName("status")
    DropdownModel dropdownModel = new DropdownModel();

    @SerializedName("assigned_to_employee_count")
    String assignedEmployees;

    @SerializedName("repair_order_mechanics")
    ArrayList<ROTWorkViewParentModel> rotWorkViewParentModelArrayList;

    public InventryItemsModel getInventryItemsModel() {
        return inventryItemsModel;
    }

    public void setInventryItemsModel(InventryItemsModel inventryItemsModel) {
        this.inventryItemsModel = inventryItemsModel;
    }

    public String getStatusHours() {
        return check(statusHours);
    }

    public DropdownModel getDropdownModel() {
        // Allocates a new DropdownModel on each call as the second argument to check, even when
        // dropdownModel is already set.
        return check(dropdownModel, new DropdownModel());
    }

    public String getAssignedEmployees() {
        return check(assignedEmployees);
    }

    public ArrayList<ROTWorkViewParentModel> getRotWorkViewParentModelArrayList() {
        return check(rotWorkViewParentModelArrayList);
    }

    public void setStatusHours(String statusHours) {
        this.statusHours = statusHours;
    }

    public void setDropdownModel(DropdownModel dropdownModel) {
        this.dropdownModel = dropdownModel;
    }

    public void setAssignedEmployees(String assignedEmployees) {
        this.assignedEmployees = assignedEmployees;
    }

    public void setRotWorkViewParentModelArrayList(ArrayList<ROTWorkViewParentModel> rotWorkViewParentModelArrayList) {
        this.rotWorkViewParentModelArrayList = rotWorkViewParentModelArrayList;
    }
}
