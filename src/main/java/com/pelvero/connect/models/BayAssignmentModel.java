package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

/**
 * One bay tile of the bay assignment grid, parsed by Gson from the object the screen builds for
 * each bay: id, name, checked_status, bay, bay_status and, for occupied bays, date and eta.
 */
public class BayAssignmentModel extends CheckModel {
    /**
     * An int, so the adapter's comparison with the preselected bay id compares values.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("checked_status")
    private boolean checked_status;
    /**
     * True for bays of area type 8680, false for the other areas.
     */
    @SerializedName("bay")
    private boolean bay;
    /**
     * True when the bay is free (status 8240).
     */
    @SerializedName("bay_status")
    private boolean bay_status;
    @SerializedName("date")
    private String date;
    @SerializedName("eta")
    private String eta;

    public int getId() {
        return id;
    }

    public String getName() {
        return check(name);
    }

    public boolean isChecked_status() {
        return checked_status;
    }

    public void setChecked_status(boolean checked_status) {
        this.checked_status = checked_status;
    }

    public boolean isBay() {
        return bay;
    }

    public boolean isBay_status() {
        return bay_status;
    }

    public String getDate() {
        return check(date);
    }

    public String getEta() {
        return check(eta);
    }
}
