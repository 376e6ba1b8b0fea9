/*
 * Full inspection: a list of InspectionHeaderModel groups plus an ExtrasModel from the extras key.
 * It is parcelled as extras first and then the header list, and the Parcel constructor reads in
 * that same order.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InspectionModel extends CheckModel implements Parcelable {

    /**
     * Has no SerializedName, so Gson matches this field by its Java name under the field naming
     * policy in use.
     */
    ArrayList<InspectionHeaderModel> inspectionHeaderModel;
    @SerializedName("extras")
    ExtrasModel extrasModel;

    protected InspectionModel(Parcel in) {
        extrasModel = in.readParcelable(ExtrasModel.class.getClassLoader());
        inspectionHeaderModel = in.createTypedArrayList(InspectionHeaderModel.CREATOR);
    }

    public ArrayList<InspectionHeaderModel> getInspectionHeaderModel() {
        return check(inspectionHeaderModel);
    }

    public void setInspectionHeaderModel(ArrayList<InspectionHeaderModel> inspectionHeaderModel) {
        this.inspectionHeaderModel = inspectionHeaderModel;
    }

    public ExtrasModel getExtrasModel() {
        // Java evaluates arguments before check runs, so a fallback ExtrasModel is created on
        // every call even when extrasModel is set; it is never assigned back to the field.
        return (ExtrasModel) check(extrasModel, new ExtrasModel());
    }

    public void setExtrasModel(ExtrasModel extrasModel) {
        this.extrasModel = extrasModel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(extrasModel, flags);
        dest.writeTypedList(inspectionHeaderModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InspectionModel> CREATOR = new Creator<InspectionModel>() {
        @Override
        public InspectionModel createFromParcel(Parcel in) {
            return new InspectionModel(in);
        }

        @Override
        public InspectionModel[] newArray(int size) {
            return new InspectionModel[size];
        }
    };
}
