/*
 * Holds the header of a material gate pass: id, pass number, date and time, job card and work
 * order numbers, a code and name, an item count, status text and status id. Gson fills the fields
 * from the annotated keys, or a caller builds one with the no-arg constructor and the setters.
 * Several getters are named differently from their fields; for example, getVendor_code returns
 * code and getDate returns date_and_time, while the setters use the field names.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SecurityMaterialGatePassModel  extends CheckModel implements Parcelable {



    /**
     * Reads in writeToParcel order. id, items and status_id each follow a presence byte, and the
     * strings rely on readString returning null for a string written as null.
     */
    protected SecurityMaterialGatePassModel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        gate_pass_no = in.readString();
        date_and_time = in.readString();
        job_card_number = in.readString();
        work_order_no = in.readString();
        code = in.readString();
        name = in.readString();
        if (in.readByte() == 0) {
            items = null;
        } else {
            items = in.readInt();
        }
        status = in.readString();
        if (in.readByte() == 0) {
            status_id = null;
        } else {
            status_id = in.readInt();
        }
    }

    public static final Creator<SecurityMaterialGatePassModel> CREATOR = new Creator<SecurityMaterialGatePassModel>() {
        @Override
        public SecurityMaterialGatePassModel createFromParcel(Parcel in) {
            return new SecurityMaterialGatePassModel(in);
        }

        @Override
        public SecurityMaterialGatePassModel[] newArray(int size) {
            return new SecurityMaterialGatePassModel[size];
        }
    };

    /**
     * Leaves every field at its initializer: -1 for id, items and status_id, and an empty string
     * for the rest.
     */
    public SecurityMaterialGatePassModel() {

    }

    @SerializedName("id")Integer id = -1;

    @SerializedName("gate_pass_no")
    String gate_pass_no = "" ;
    @SerializedName("date_and_time")
    String date_and_time = "";
    @SerializedName("job_card_number")
    String job_card_number = "";
    @SerializedName("work_order_no")
    String work_order_no = "";
    @SerializedName("code")
    String code = "";
    @SerializedName("name")
    String name = "";
    /**
     * A stored count with a default of -1, returned through check by getItems; nothing in this
     * class derives it from a list.
     */
    @SerializedName("items")
    Integer items = -1;
    @SerializedName("status")
    String status = "";
    @SerializedName("status_id")
    Integer status_id = -1;


    public String getGate_pass_no() {
        return check(gate_pass_no);
    }

    /**
     * Returns date_and_time as stored, with no parsing or formatting.
     */
    public String getDate() {
        return check(date_and_time);
    }

    public String getJob_card_no() {
        return check(job_card_number);
    }

    public String getWork_order_no() {
        return check(work_order_no);
    }

    /**
     * Reads the code field; the setter for the same field is setCode.
     */
    public String getVendor_code() {
        return check(code);
    }

    public String getVendor_name() {
        return check(name);
    }

    public Integer getItems() {
        return check(items);
    }

    public String getStatus() {
        return check(status);
    }

    public Integer getId() {
        return check(id);
    }

    public Integer getStatus_id() {
        return check(status_id);
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, gate_pass_no, date_and_time, job_card_number, work_order_no, code,
        // name, items, status, status_id; any change here needs the same change in the Parcel
        // constructor. Example: items 4 writes byte 1, then int 4.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(gate_pass_no);
        dest.writeString(date_and_time);
        dest.writeString(job_card_number);
        dest.writeString(work_order_no);
        dest.writeString(code);
        dest.writeString(name);
        if (items == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(items);
        }
        dest.writeString(status);
        if (status_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(status_id);
        }
    }
    /**
     * The setters store values as given, including null, which later goes through check in the
     * getters and is written as a 0 presence byte when parcelled.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setGate_pass_no(String gate_pass_no) {
        this.gate_pass_no = gate_pass_no;
    }

    public void setDate_and_time(String date_and_time) {
        this.date_and_time = date_and_time;
    }

    public void setJob_card_number(String job_card_number) {
        this.job_card_number = job_card_number;
    }

    public void setWork_order_no(String work_order_no) {
        this.work_order_no = work_order_no;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(Integer items) {
        this.items = items;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_id(Integer status_id) {
        this.status_id = status_id;
    }

}
