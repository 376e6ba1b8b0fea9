/*
 * Represents one labour assignment entry and, through the list key, a reply that holds many such
 * entries, so instances can nest inside each other. Gson fills it from JSON. As a Parcelable it
 * writes the nested list first, then a name, nullable Integers with presence bytes, two more
 * strings, a three-state editable byte and the mechanic list. Some getters use check, while
 * getRepairOrderId, getStatusID, getEditable and getLabourAssignmentModelArrayList return their
 * fields as they are.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LabourAssignmentModel extends SuccessModel implements Parcelable {

    /**
     * The list holds this same class, so parceling it recurses through CREATOR for every nested
     * entry and for their own lists.
     */
    @SerializedName("list")
    private ArrayList<LabourAssignmentModel> labourAssignmentModelArrayList;
    @SerializedName("name")
    String name;
    @SerializedName("id")
    Integer id;
    @SerializedName("repair_order_id")
    Integer repairOrderId;
    @SerializedName("name1")
    String name1;
    @SerializedName("name2")
    String name2;

    @SerializedName("status_id")
    Integer statusID;


    /**
     * Boxed Boolean, so it has three states: true, false, or null when the key is absent. The
     * parcel keeps all three.
     */
    @SerializedName("editable")
    Boolean editable;

    @SerializedName("repair_order_mechanics")
    private ArrayList<DropdownModel> repairOrderMechanics;

    public LabourAssignmentModel() {

    }

    protected LabourAssignmentModel(Parcel in) {
        // Reading the nested list with this class's own CREATOR rebuilds each child with this same
        // constructor. A null list written by writeTypedList comes back as null.
        labourAssignmentModelArrayList = in.createTypedArrayList(LabourAssignmentModel.CREATOR);
        name = in.readString();
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        if (in.readByte() == 0) {
            repairOrderId = null;
        } else {
            repairOrderId = in.readInt();
        }
        name1 = in.readString();
        name2 = in.readString();
        if (in.readByte() == 0) {
            statusID = null;
        } else {
            statusID = in.readInt();
        }
        // One byte decodes three states: 0 gives null, 1 gives true, and any other value (2 when
        // written here) gives false.
        byte tmpEditable = in.readByte();
        editable = tmpEditable == 0 ? null : tmpEditable == 1;
        repairOrderMechanics = in.createTypedArrayList(DropdownModel.CREATOR);
    }

    public static final Creator<LabourAssignmentModel> CREATOR = new Creator<LabourAssignmentModel>() {
        @Override
        public LabourAssignmentModel createFromParcel(Parcel in) {
            return new LabourAssignmentModel(in);
        }

        @Override
        public LabourAssignmentModel[] newArray(int size) {
            return new LabourAssignmentModel[size];
        }
    };

    public Integer getId() {
        return check(id);
    }


    public ArrayList<LabourAssignmentModel> getLabourAssignmentModelArrayList() {
        return labourAssignmentModelArrayList;
    }

    public void setLabourAssignmentModelArrayList(ArrayList<LabourAssignmentModel> labourAssignmentModelArrayList) {
        this.labourAssignmentModelArrayList = labourAssignmentModelArrayList;
    }

    public String getName() {
        return check(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName1() {
        return check(name1);
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return check(name2);
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    /**
     * Returns the raw Boolean. Unboxing it straight to boolean throws a NullPointerException when
     * the key was missing.
     */
    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }


    public ArrayList<DropdownModel> getRepairOrderMechanics() {
        return check(repairOrderMechanics);
    }

    /**
     * This getter and getStatusID skip check and can return null.
     */
    public Integer getRepairOrderId() {
        return repairOrderId;
    }

    public Integer getStatusID() {
        return statusID;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(labourAssignmentModelArrayList);
        parcel.writeString(name);
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(id);
        }
        if (repairOrderId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(repairOrderId);
        }
        parcel.writeString(name1);
        parcel.writeString(name2);
        if (statusID == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(statusID);
        }
        // Encodes null as 0, true as 1 and false as 2, which lets the constructor tell a missing
        // value from false.
        parcel.writeByte((byte) (editable == null ? 0 : editable ? 1 : 2));
        parcel.writeTypedList(repairOrderMechanics);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
