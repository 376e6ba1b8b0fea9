/*
 * Holds road-test details for a job. Gson fills it from JSON through the SerializedName keys, and
 * Android passes it between components as a Parcelable. Most getters pass their field to the
 * inherited check helper; the model getters also hand it a freshly built DropdownModel or
 * ExtrasModel. The Parcel constructor and writeToParcel must handle the fields in the same
 * sequence: extras, preferred driver, isEmployee, isRequired, remarks, trade plate, then the
 * expert-diagnosis flag.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RoadTestModel extends CheckModel implements Parcelable {

    /**
     * Starts at 1 for objects built without a parcel; the Parcel constructor replaces it with
     * whatever was written there, including null.
     */
    Integer isExpertDiagnosisRequired = 1;

    /**
     * A new DropdownModel is built on every call and given to check together with the stored
     * field, so the allocation happens even when the field is already set.
     */
    public DropdownModel getTradePlateNumberModel() {
        return check(tradePlateNumberModel,new DropdownModel());
    }

    public void setTradePlateNumberModel(DropdownModel tradePlateNumberModel) {
        this.tradePlateNumberModel = tradePlateNumberModel;
    }

    public Integer getIsExpertDiagnosisRequired() {
        return 1;
    }

    @SerializedName("road_test_trade_plate_number")
    DropdownModel tradePlateNumberModel;

    @SerializedName("road_test_report")
    String remarks;

    @SerializedName("isEmployee")
    Integer isEmployee;

    @SerializedName("is_road_test_required")
    Integer isRequired;

    @SerializedName("road_test_prefered_by")
    DropdownModel driverDetailsModel;

    @SerializedName("extras")
    ExtrasModel extrasModel;


    public Integer getIsEmployee() {
        return check(isEmployee);
    }

    public void setIsEmployee(Integer isEmployee) {
        this.isEmployee = isEmployee;
    }

    public Integer getIsRequired() {
        return check(isRequired);
    }

    public void setIsRequired(Integer id) {
        this.isRequired = id;
    }

    public String getRemarks() {
        return check(remarks);
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public ExtrasModel getExtrasModel() {
        return check(extrasModel,new ExtrasModel());
    }

    public DropdownModel getDriverDetailsModel() {
        return check(driverDetailsModel,new DropdownModel());
    }

    public void setDriverDetailsModel(DropdownModel driverDetailsModel) {
        this.driverDetailsModel = driverDetailsModel;
    }

    public static final Creator<RoadTestModel> CREATOR = new Creator<RoadTestModel>() {
        @Override
        public RoadTestModel createFromParcel(Parcel in) {
            return new RoadTestModel(in);
        }

        @Override
        public RoadTestModel[] newArray(int size) {
            return new RoadTestModel[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel stores values
     * back to back with no names; a field added to one method at a different position would shift
     * every read after it.
     */
    protected RoadTestModel(Parcel in) {
        extrasModel = in.readParcelable(ExtrasModel.class.getClassLoader());
        driverDetailsModel = in.readParcelable(DropdownModel.class.getClassLoader());
        // A leading byte of 0 marks a null Integer and any other byte means an int follows, so
        // null survives the round trip instead of turning into 0.
        if (in.readByte() == 0) {
            isEmployee = null;
        } else {
            isEmployee = in.readInt();
        }
        if (in.readByte() == 0) {
            isRequired = null;
        } else {
            isRequired = in.readInt();
        }
        remarks = in.readString();
        tradePlateNumberModel=in.readParcelable(DropdownModel.class.getClassLoader());

        if (in.readByte() == 0) {
            isExpertDiagnosisRequired = null;
        } else {
            isExpertDiagnosisRequired = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(extrasModel, flags);
        dest.writeParcelable(driverDetailsModel, flags);
        // Writes the presence byte first: isEmployee = 5 gives byte 1 then int 5, while null gives
        // byte 0 with nothing after it.
        if (isEmployee == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isEmployee);
        }
        if (isRequired == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isRequired);
        }
        dest.writeString(remarks);
        dest.writeParcelable(tradePlateNumberModel,flags);
        if (isExpertDiagnosisRequired == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isExpertDiagnosisRequired);
        }
    }
}
