/*
 * Wraps a dashboard response made of a success flag, version details and the user, mapped by Gson
 * from the keys success, version_details and user and passed between components as a Parcelable.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardResponseModel extends CheckModel implements Parcelable {
    /**
     * With no SerializedName, this field's JSON key is its own name, success.
     */
    @Expose
    private boolean success ;
    @SerializedName("version_details")
    private VersionModel dashboardModel;
    @SerializedName("user")
    private UserModel userModel;

    /**
     * Hands check a fresh VersionModel as the fallback argument for the version_details value.
     */
    public VersionModel getDashboardModel() {
        return check(dashboardModel,new VersionModel());
    }

    public UserModel getUserModel() {
        return check(userModel,new UserModel());
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Reads both nested parcelables before the success byte, the same order writeToParcel uses;
     * the class loaders let Android rebuild the nested types.
     */
    protected DashboardResponseModel(Parcel in) {
        dashboardModel = in.readParcelable(VersionModel.class.getClassLoader());
        userModel = in.readParcelable(UserModel.class.getClassLoader());
        success = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(dashboardModel, flags);
        dest.writeParcelable(userModel, flags);
        dest.writeByte((byte) (success ? 1 : 0));
    }

    public static final Creator<DashboardResponseModel> CREATOR = new Creator<DashboardResponseModel>() {
        @Override
        public DashboardResponseModel createFromParcel(Parcel in) {
            return new DashboardResponseModel(in);
        }

        @Override
        public DashboardResponseModel[] newArray(int size) {
            return new DashboardResponseModel[size];
        }
    };
}
