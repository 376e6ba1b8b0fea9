/*
 * Plain holder for one gate-out row: driver, gate-in number, gate-in and gate-out times, gate
 * pass, job card, job order, and status text with its id. It is filled with setters and passed
 * between Android components as a Parcel. It has no JSON mapping and no CheckModel base, so
 * getters return fields exactly as stored. Every field starts as an empty string, and a setter
 * given null replaces that with null.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GateOutViewModel implements Parcelable {

    String driverName = "";

    String driverNumber = "";

    String gatInNumber = "";

    String gateInTime = "";

    String gateOutTime = "";

    String gatePassNo = "";

    String jobCardNo = "";

    String jobOrderNo = "";

    String status = "";

    String statusID = "";

    public GateOutViewModel() {
    }

    /**
     * Reads the ten strings in the order writeToParcel writes them. An empty string round-trips as
     * empty and a null as null, so the "" defaults survive only if no setter stored null.
     */
    protected GateOutViewModel(Parcel in) {
        driverName = in.readString();
        driverNumber = in.readString();
        gatInNumber = in.readString();
        gateInTime = in.readString();
        gateOutTime = in.readString();
        gatePassNo = in.readString();
        jobCardNo = in.readString();
        jobOrderNo = in.readString();
        status = in.readString();
        statusID = in.readString();
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    public void setDriverNumber(String driverNumber) {
        this.driverNumber = driverNumber;
    }

    public String getGatInNumber() {
        return gatInNumber;
    }

    public void setGatInNumber(String gatInNumber) {
        this.gatInNumber = gatInNumber;
    }

    public String getGateInTime() {
        return gateInTime;
    }

    public void setGateInTime(String gateInTime) {
        this.gateInTime = gateInTime;
    }

    public String getGateOutTime() {
        return gateOutTime;
    }

    public void setGateOutTime(String gateOutTime) {
        this.gateOutTime = gateOutTime;
    }

    public String getGatePassNo() {
        return gatePassNo;
    }

    public void setGatePassNo(String gatePassNo) {
        this.gatePassNo = gatePassNo;
    }

    public String getJobCardNo() {
        return jobCardNo;
    }

    public void setJobCardNo(String jobCardNo) {
        this.jobCardNo = jobCardNo;
    }

    public String getJobOrderNo() {
        return jobOrderNo;
    }

    public void setJobOrderNo(String jobOrderNo) {
        this.jobOrderNo = jobOrderNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusID() {
        return statusID;
    }

    public void setStatusID(String statusID) {
        this.statusID = statusID;
    }

    /**
     * Android looks up the static CREATOR field by name to rebuild the object from a Parcel; it
     * delegates to the protected constructor.
     */
    public static final Creator<GateOutViewModel> CREATOR = new Creator<GateOutViewModel>() {
        @Override
        public GateOutViewModel createFromParcel(Parcel in) {
            return new GateOutViewModel(in);
        }

        @Override
        public GateOutViewModel[] newArray(int size) {
            return new GateOutViewModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor. Every field is a string, so writing status before
     * statusID but reading them the other way round would swap the two values without any error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driverName);
        dest.writeString(driverNumber);
        dest.writeString(gatInNumber);
        dest.writeString(gateInTime);
        dest.writeString(gateOutTime);
        dest.writeString(gatePassNo);
        dest.writeString(jobCardNo);
        dest.writeString(jobOrderNo);
        dest.writeString(status);
        dest.writeString(statusID);
    }
}
