/*
 * One row of the gate pass list from the server, filled by Gson from snake_case keys and read
 * through plain getters.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

public class GatePassListModel extends CheckModel {
    /**
     * The empty-string defaults only cover keys missing from the JSON. An explicit JSON null
     * overwrites them with null, which the getters return as is because they skip check.
     */
    @SerializedName("registration_number")
    String registrationNumber = "";
    @SerializedName("date_and_time")
    String dateAndTime = "";
    @SerializedName("driver_name")
    String driverName = "";
    @SerializedName("driver_mobile_number")
    String driverMobileNumber = "";
    @SerializedName("model_name")
    String modelName = "";
    @SerializedName("job_card_number")
    String jobCardNumber = "";
    @SerializedName("gate_pass_no")
    String gatePassNo = "";
    @SerializedName("status")
    String status = "";
    /**
     * statusID and gateLogId are Integer objects with no default, so they are null when their keys
     * are absent, and unboxing them without a null test throws.
     */
    @SerializedName("status_id")
    Integer statusID;

    @SerializedName("gate_log_id")
    Integer gateLogId;

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverMobileNumber() {
        return driverMobileNumber;
    }

    public String getModelName() {
        return modelName;
    }

    public String getJobCardNumber() {
        return jobCardNumber;
    }

    public String getGatePassNo() {
        return gatePassNo;
    }

    public String getStatus() {
        return status;
    }

    public Integer getStatusID() {
        return statusID;
    }

    public Integer getGateLogId(){
        return gateLogId;
    }
}
