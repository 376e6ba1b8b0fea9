/*
 * Describes a job card's details and its odometer and hour-meter readings, filled by Gson and
 * passed on as a Parcelable. The reading type comes as both a plain id string and a nested
 * DropdownModel, and the job card itself is a second DropdownModel. String getters go through
 * check, and the object getters give check a new DropdownModel as a second argument. The six
 * strings and then the two nested models are parceled in a fixed order.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JobDetailsModel extends CheckModel implements Parcelable {
    @SerializedName("number")
    String jobCardNo;
    @SerializedName("created_at")
    String date;
    /**
     * time has no SerializedName, so Gson matches it against a JSON key literally named "time".
     */
    String time;
    @SerializedName("km_reading")
    String kmReading;
    @SerializedName("hr_reading")
    String hrReading;
    @SerializedName("km_reading_type_id")
    String readingTypeId;
    /**
     * readingTypeId and readingTypeModel come from separate keys, so the id and the nested object
     * are not kept in sync with each other.
     */
    @SerializedName("km_reading_type")
    DropdownModel readingTypeModel;
    @SerializedName("job_card")
    DropdownModel jobCard;

    public JobDetailsModel() {

    }

    public String getReadingTypeId() {
        return check(readingTypeId);
    }

    public String getJobCardNo() {
        return check(jobCardNo);
    }

    public String getDate() {
        return check(date);
    }

    public String getTime() {
        return check(time);
    }

    public String getKmReading() {
        return check(kmReading);
    }

    public DropdownModel getReadingTypeModel() {
        return (DropdownModel) check(readingTypeModel, new DropdownModel());
    }

    public DropdownModel getJobCard() {
        return (DropdownModel) check(jobCard, new DropdownModel());
    }

    public String getHrReading() {
        return check(hrReading);
    }

    /**
     * The six strings are read first, then the two DropdownModels in the same order writeToParcel
     * writes them. Each uses the DropdownModel class loader so that Android can find its CREATOR.
     */
    protected JobDetailsModel(Parcel in) {
        jobCardNo = in.readString();
        date = in.readString();
        time = in.readString();
        kmReading = in.readString();
        hrReading = in.readString();
        readingTypeId = in.readString();
        readingTypeModel = in.readParcelable(DropdownModel.class.getClassLoader());
        jobCard = in.readParcelable(DropdownModel.class.getClassLoader());
    }

    public static final Creator<JobDetailsModel> CREATOR = new Creator<JobDetailsModel>() {
        @Override
        public JobDetailsModel createFromParcel(Parcel in) {
            return new JobDetailsModel(in);
        }

        @Override
        public JobDetailsModel[] newArray(int size) {
            return new JobDetailsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobCardNo);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(kmReading);
        dest.writeString(hrReading);
        dest.writeString(readingTypeId);
        dest.writeParcelable(readingTypeModel, flags);
        dest.writeParcelable(jobCard, flags);
    }
}
