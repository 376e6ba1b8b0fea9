/*
 * Carries a job card's update details (two card numbers, a date, a file path and a contact
 * number), which Gson reads from JSON and which pass between components as a Parcelable. There are
 * no setters: values come from Gson, from the Parcel constructor or from code that writes the
 * package-private fields. Each getter passes its string through check, and the five strings are
 * parceled in one fixed order.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JobCardUpdateModel extends CheckModel implements Parcelable {

    /**
     * Four keys are camelCase but the phone number uses contact_number. Each name must match the
     * JSON key exactly, or Gson leaves the field null.
     */
    @SerializedName("jobCardNumber")
    String jobCardNumber;
    @SerializedName("gigoJobCardNumber")
    String gigoJobCardNumber;
    @SerializedName("date")
    String date;
    @SerializedName("filePath")
    String filePath;
    @SerializedName("contact_number")
    String mobileNumber;

    public JobCardUpdateModel() {

    }

    /**
     * Read order must match the five writes in writeToParcel: jobCardNumber, gigoJobCardNumber,
     * date, filePath, mobileNumber.
     */
    protected JobCardUpdateModel(Parcel in) {
        jobCardNumber = in.readString();
        gigoJobCardNumber = in.readString();
        date = in.readString();
        filePath = in.readString();
        mobileNumber = in.readString();
    }

    public static final Creator<JobCardUpdateModel> CREATOR = new Creator<JobCardUpdateModel>() {
        @Override
        public JobCardUpdateModel createFromParcel(Parcel in) {
            return new JobCardUpdateModel(in);
        }

        @Override
        public JobCardUpdateModel[] newArray(int size) {
            return new JobCardUpdateModel[size];
        }
    };

    public String getGigoJobCardNumber() {
        return check(gigoJobCardNumber);
    }

    public String getMobileNumber() {
        return check(mobileNumber);
    }

    public String getJobCardNumber() {
        return check(jobCardNumber);
    }

    public String getDate() {
        return check(date);
    }

    public String getFilePath() {
        return check(filePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobCardNumber);
        dest.writeString(gigoJobCardNumber);
        dest.writeString(date);
        dest.writeString(filePath);
        dest.writeString(mobileNumber);
    }
}
