/*
 * Carries an expert diagnosis: whether one is required, its report text, who reported it, and the
 * extras. Gson maps it from JSON, and it is Parcelable so it can pass between components.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DiagnosisModel extends CheckModel implements Parcelable {

    /**
     * Filled from is_expert_diagnosis_required and parcelled as the last byte.
     */
    @SerializedName("is_expert_diagnosis_required")
    boolean need ;
    @SerializedName("extras")
    ExtrasModel extrasModel;

    @SerializedName("expert_diagnosis_report")
    String report;

    /**
     * Filled from expert_diagnosis_report_by, a DropdownModel, so the reporter arrives as an id
     * and a name pair.
     */
    @SerializedName("expert_diagnosis_report_by")
    DropdownModel reportModel;

    public boolean isNeed() {
        return need;
    }

    public ExtrasModel getExtrasModel() {
        return check(extrasModel,new ExtrasModel());
    }

    public String getReport() {
        return check(report);
    }

    public DropdownModel getReportModel() {
        return check(reportModel,new DropdownModel());
    }

    public void setReportModel(DropdownModel reportModel) {
        this.reportModel = reportModel;
    }

    /**
     * The order here is extras, report, reporter, flag; it mirrors writeToParcel, and changing one
     * side alone corrupts every field after the change.
     */
    protected DiagnosisModel(Parcel in) {
        extrasModel = in.readParcelable(ExtrasModel.class.getClassLoader());
        report = in.readString();
        reportModel = in.readParcelable(DropdownModel.class.getClassLoader());
        need = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(extrasModel, flags);
        dest.writeString(report);
        dest.writeParcelable(reportModel, flags);
        dest.writeByte((byte) (need ? 1 : 0));
    }

    public static final Creator<DiagnosisModel> CREATOR = new Creator<DiagnosisModel>() {
        @Override
        public DiagnosisModel createFromParcel(Parcel in) {
            return new DiagnosisModel(in);
        }

        @Override
        public DiagnosisModel[] newArray(int size) {
            return new DiagnosisModel[size];
        }
    };
}
