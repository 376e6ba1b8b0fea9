/*
 * Groups inspection items under a group label and parcels as the group string followed by the
 * typed list of InspectionItemModel entries.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InspectionHeaderModel extends CheckModel implements Parcelable {

    String group;
    ArrayList<InspectionItemModel> inspectionItemsArrayList;

    public InspectionHeaderModel() {
    }

    protected InspectionHeaderModel(Parcel in) {
        group = in.readString();
        // createTypedArrayList rebuilds each element with InspectionItemModel.CREATOR; a null list
        // written by writeTypedList comes back as null, not as an empty list.
        inspectionItemsArrayList = in.createTypedArrayList(InspectionItemModel.CREATOR);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Unlike getGroup, the list goes through CheckModel.check before being returned.
     */
    public ArrayList<InspectionItemModel> getInspectionItemsArrayList() {
        return check(inspectionItemsArrayList);
    }

    public void setInspectionItemsArrayList(ArrayList<InspectionItemModel> inspectionItemsArrayList) {
        this.inspectionItemsArrayList = inspectionItemsArrayList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(group);
        dest.writeTypedList(inspectionItemsArrayList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InspectionHeaderModel> CREATOR = new Creator<InspectionHeaderModel>() {
        @Override
        public InspectionHeaderModel createFromParcel(Parcel in) {
            return new InspectionHeaderModel(in);
        }

        @Override
        public InspectionHeaderModel[] newArray(int size) {
            return new InspectionHeaderModel[size];
        }
    };
}
