/*
 * Carries the detail view of a road-test pass. It holds four attachment strings, gate-in and
 * gate-out times and remarks, contact name and number, pass and job numbers, registration and id,
 * with status and vehicle model as DropdownModel objects. Gson fills it from JSON, and Android
 * moves it between components as a Parcelable. Each getter passes its field through the inherited
 * check helper, and the two DropdownModel getters also supply a new DropdownModel. Reading and
 * writing the parcel follow one fixed field order that both methods must keep.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RoadTestPassViewModel extends CheckModel implements Parcelable {

    @SerializedName("attachment1")
    private String attachment1;
    @SerializedName("attachment2")
    private String attachment2;
    @SerializedName("attachment3")
    private String attachment3;
    @SerializedName("attachment4")
    private String attachment4;
    @SerializedName("gate_in_date")
    private String gateInTimeStamp;
    @SerializedName("gate_out_date")
    private String gateOutTimeStamp;
    @SerializedName("gate_in_remarks")
    private String gateInRemarks;
    @SerializedName("gate_out_remarks")
    private String gateOutRemarks;
    @SerializedName("name")
    private String name;
    @SerializedName("contact_number")
    private String mobileNumber;
    @SerializedName("number")
    private String number;
    /**
     * The JSON key is "JOnumber", unlike the snake_case keys around it; Gson matches keys exactly,
     * so the key and this annotation must change together or the field stays null after parsing.
     */
    @SerializedName("JOnumber")
    private String jobNumber;
    @SerializedName("status")
    private DropdownModel statusModel;

    @SerializedName("registration_number")
    private String identificationNumber;
    @SerializedName("id")
    private Integer id;
    /**
     * Here the JSON "model" key maps to an object, while RoadTestPassModel maps the same key to a
     * plain string.
     */
    @SerializedName("model")
    private DropdownModel vehicelModelModel;

    public static final Creator<RoadTestPassViewModel> CREATOR = new Creator<RoadTestPassViewModel>() {
        @Override
        public RoadTestPassViewModel createFromParcel(Parcel in) {
            return new RoadTestPassViewModel(in);
        }

        @Override
        public RoadTestPassViewModel[] newArray(int size) {
            return new RoadTestPassViewModel[size];
        }
    };

    /**
     * Reads the strings first, then the status model, the registration, the vehicle model and
     * finally the id with its presence byte; this must match writeToParcel step for step, since a
     * Parcel carries no field names.
     */
    protected RoadTestPassViewModel(Parcel in) {
        attachment1 = in.readString();
        attachment2 = in.readString();
        attachment3 = in.readString();
        attachment4 = in.readString();
        gateInTimeStamp = in.readString();
        gateOutTimeStamp = in.readString();
        gateInRemarks = in.readString();
        gateOutRemarks = in.readString();
        name = in.readString();
        mobileNumber = in.readString();
        number = in.readString();
        jobNumber = in.readString();
        // DropdownModel's class loader lets readParcelable resolve the class name that
        // writeParcelable stored ahead of the data.
        statusModel = in.readParcelable(DropdownModel.class.getClassLoader());
        identificationNumber = in.readString();
        vehicelModelModel = in.readParcelable(DropdownModel.class.getClassLoader());
        // A presence byte of 0 restores a null id; otherwise the int that follows is the id.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
    }



    public Integer getId() {
        return check(id);
    }


    public String getIdentificationNumber() {
        return check(identificationNumber);
    }



    /**
     * A new DropdownModel is built on each call and given to check along with the stored field.
     */
    public DropdownModel getVehicelModelModel() {
        return check(vehicelModelModel,new DropdownModel());
    }


    public String getAttachment1() {
        return check(attachment1);
    }

    public String getAttachment2() {
        return check(attachment2);
    }


    public String getAttachment3() {
        return check(attachment3);
    }

    public String getAttachment4() {
        return check(attachment4);
    }


    public String getGateInTimeStamp() {
        return check(gateInTimeStamp);
    }

    public String getGateOutTimeStamp() {
        return check(gateOutTimeStamp);
    }


    public String getGateInRemarks() {
        return check(gateInRemarks);
    }

    public String getGateOutRemarks() {
        return check(gateOutRemarks);
    }


    public String getName() {
        return check(name);
    }


    public String getMobileNumber() {
        return check(mobileNumber);
    }


    public String getNumber() {
        return check(number);
    }


    public String getJobNumber() {
        return check(jobNumber);
    }

    public DropdownModel getStatusModel() {
        return check(statusModel,new DropdownModel());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachment1);
        dest.writeString(attachment2);
        dest.writeString(attachment3);
        dest.writeString(attachment4);
        dest.writeString(gateInTimeStamp);
        dest.writeString(gateOutTimeStamp);
        dest.writeString(gateInRemarks);
        dest.writeString(gateOutRemarks);
        dest.writeString(name);
        dest.writeString(mobileNumber);
        dest.writeString(number);
        dest.writeString(jobNumber);
        dest.writeParcelable(statusModel, flags);
        dest.writeString(identificationNumber);
        dest.writeParcelable(vehicelModelModel, flags);
        // The id goes last: id 42 writes byte 1 then 42, and null writes only byte 0.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
    }
}
