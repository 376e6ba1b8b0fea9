/*
 * Carries a punch response: a message, the employee name and code, shift details, the current
 * punch record, an action string, the punching user and a list of punch-out methods. It is filled
 * from JSON and can be sent through Parcels, with writeToParcel and the Parcel constructor sharing
 * one field order. Getters pass values through check, and the object getters also pass a newly
 * built instance.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PunchDataModel extends CheckModel implements Parcelable {
    @SerializedName("message")
    String message;
    @SerializedName("name")
    String name;
    @SerializedName("ecode")
    String eCode;
    @SerializedName("shift_time")
    String shiftTime;
    /**
     * Maps the key "shift_time_", which is distinct from "shift_time" above. Both strings are kept
     * and exposed by separate getters.
     */
    @SerializedName("shift_time_")
    String shiftTime1;
    @SerializedName("shift_name")
    String shiftName;
    /**
     * Named punch_in but bound to the JSON key "punch_data_".
     */
    @SerializedName("punch_data_")
    private PunchInModel punch_in;
    @SerializedName("action")
    private String action;
    @SerializedName("punch_user")
    private UserModel userModel;
    @SerializedName("punch_out_method_list")
    private ArrayList<DropdownModel> punch_out_method_list = new ArrayList<>();

    public PunchDataModel() {
    }

    /**
     * The field order here must match writeToParcel exactly. Nested objects are read with their
     * own class loaders, and the list is read with DropdownModel.CREATOR.
     */
    protected PunchDataModel(Parcel in) {
        message = in.readString();
        name = in.readString();
        eCode = in.readString();
        shiftTime = in.readString();
        shiftTime1 = in.readString();
        shiftName = in.readString();
        punch_in = in.readParcelable(PunchInModel.class.getClassLoader());
        action = in.readString();
        userModel = in.readParcelable(UserModel.class.getClassLoader());
        punch_out_method_list = in.createTypedArrayList(DropdownModel.CREATOR);
    }

    public static final Creator<PunchDataModel> CREATOR = new Creator<PunchDataModel>() {
        @Override
        public PunchDataModel createFromParcel(Parcel in) {
            return new PunchDataModel(in);
        }

        @Override
        public PunchDataModel[] newArray(int size) {
            return new PunchDataModel[size];
        }
    };

    public String getShiftName() {
        return check(shiftName);
    }

    public String getShiftTime1() {
        return check(shiftTime1);
    }

    public String getShiftTime() {
        return check(shiftTime);
    }

    public String getMessage() {
        return check(message);
    }

    public PunchInModel getPunch_in() {
        return check(punch_in, new PunchInModel());
    }

    public String getAction() {
        return check(action);
    }

    public UserModel getUserModel() {
        return check(userModel, new UserModel());
    }

    public ArrayList<DropdownModel> getPunch_out_method_list() {
        return check(punch_out_method_list);
    }

    public String getName() {
        return check(name);
    }

    public String geteCode() {
        return check(eCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(name);
        dest.writeString(eCode);
        dest.writeString(shiftTime);
        dest.writeString(shiftTime1);
        dest.writeString(shiftName);
        dest.writeParcelable(punch_in, flags);
        dest.writeString(action);
        dest.writeParcelable(userModel, flags);
        dest.writeTypedList(punch_out_method_list);
    }
}
