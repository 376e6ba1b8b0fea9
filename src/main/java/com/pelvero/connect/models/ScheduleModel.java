/*
 * Holds one schedule record that Gson fills from the JSON keys in the @SerializedName annotations:
 * labour and part item lists, labour, part and total amounts, a labours list, a confirmation date
 * string, a labour count, customer_voices entries and an outlet id. Getters pass fields through
 * check, inherited from CheckModel. The labour and part getters also drop every item whose removal
 * reason id is 10021. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, so the two must always change together.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScheduleModel extends CheckModel implements Parcelable {

    public Integer getOutletID() {
        return outletID;
    }

    @SerializedName("outlet_id")Integer outletID;

    /**
     * No-argument constructor, used by Gson or by callers to make an empty instance; fields stay
     * null until they are deserialized or set.
     */
    public ScheduleModel() {

    }

    @SerializedName("customer_voices")
    ArrayList<DropdownModel> vocArrayList;
    public ArrayList<DropdownModel> getVocArrayList() {
        return check(vocArrayList);
    }


    /**
     * Despite its name, this writes partAmount, the field bound to the parts_rate key and read
     * back by getPartAmount.
     */
    public void setPriceAmount(Double partAmount) {
        this.partAmount = partAmount;
    }

    /**
     * Returns the labour list through check with no filtering step; the filtered getter below
     * builds on it.
     */
    public ArrayList<ScheduleItemModel> getScheduleLabourModelArrayList_() {
        return check(scheduleLabourModelArrayList);
    }

    public ArrayList<ScheduleItemModel> getScheduleLabourModelArrayList() {
        ArrayList<ScheduleItemModel> data = getScheduleLabourModelArrayList_();//Logics to remove the deleted labor
        // Walks from the last index down, so removing item i never shifts an index that has not
        // been visited yet; a forward loop would skip the item after each removal. The removal
        // changes the list that check returned, in place.
        for (int i = data.size()-1;i>=0;i--){
            if(data.get(i).getRemovalReasonId()==10021){
                data.remove(i);
            }
        }
        return data;
    }

    public void setScheduleLabourModelArrayList(ArrayList<ScheduleItemModel> scheduleLabourModelArrayList) {
        this.scheduleLabourModelArrayList = scheduleLabourModelArrayList;
    }


    public ArrayList<ScheduleItemModel> getSchedulePartModelArrayList_() {return check(schedulePartModelArrayList);}

    /**
     * Same backward filter as the labour getter, applied to the part list, with
     * getSchedulePartModelArrayList_ as its unfiltered source.
     */
    public ArrayList<ScheduleItemModel> getSchedulePartModelArrayList() {
        ArrayList<ScheduleItemModel> data = getSchedulePartModelArrayList_();//Logics to remove the deleted part
        for (int i = data.size()-1;i>=0;i--){
            if(data.get(i).getRemovalReasonId()==10021){
                data.remove(i);
            }
        }
        return data;
    }

    public void setSchedulePartModelArrayList(ArrayList<ScheduleItemModel> schedulePartModelArrayList) {
        this.schedulePartModelArrayList = schedulePartModelArrayList;
    }


    @SerializedName("labour_details")
    ArrayList<ScheduleItemModel> scheduleLabourModelArrayList;
    @SerializedName("part_details")
    ArrayList<ScheduleItemModel> schedulePartModelArrayList;

    public Double getLabourAmount() {
        return check(labourAmount);
    }

    @SerializedName("labour_amount")
    Double labourAmount;

    public void setLabourAmount(Double labourAmount) {
        this.labourAmount = labourAmount;
    }


    @SerializedName("parts_rate")
    Double partAmount;

    public Double getPartAmount() {
        return check(partAmount);
    }


    @SerializedName("total_amount")

    Double totalAmount;

    public Double getTotalAmount() {
        return check(totalAmount);
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }




    @SerializedName("labours")
    ArrayList<InventryItemsModel> Labours;

    public ArrayList<InventryItemsModel> getLabours() {
        return check(Labours);
    }


    @SerializedName("part_intent_confirmed_date")
    String partIntentConfirmedDate;

    public String getPartIntentConfirmedDate() {
        return check(partIntentConfirmedDate);
    }

    @SerializedName("total_labour_count")
    Integer totalLabourCount;

    public Integer getTotalLabourCount() {
        return check(totalLabourCount);
    }




    protected ScheduleModel(Parcel in) {
        // The lists come first, in the order writeTypedList wrote them; a list written as null
        // comes back as null.
        scheduleLabourModelArrayList = in.createTypedArrayList(ScheduleItemModel.CREATOR);
        schedulePartModelArrayList = in.createTypedArrayList(ScheduleItemModel.CREATOR);
        // A presence byte comes before each nullable number: 0 means null and no value follows,
        // anything else means the number follows. Example: a labourAmount of 250.0 is read as byte
        // 1, then the double 250.0.
        if (in.readByte() == 0) {
            labourAmount = null;
        } else {
            labourAmount = in.readDouble();
        }
        if (in.readByte() == 0) {
            partAmount = null;
        } else {
            partAmount = in.readDouble();
        }
        if (in.readByte() == 0) {
            totalAmount = null;
        } else {
            totalAmount = in.readDouble();
        }
        Labours = in.createTypedArrayList(InventryItemsModel.CREATOR);
        // readString pairs with writeString and returns null for a string written as null, so no
        // presence byte is needed here.
        partIntentConfirmedDate = in.readString();
        if (in.readByte() == 0) {
            totalLabourCount = null;
        } else {
            totalLabourCount = in.readInt();
        }
        vocArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        if (in.readByte() == 0) {
            outletID = null;
        } else {
            outletID = in.readInt();
        }

    }

    public static final Creator<ScheduleModel> CREATOR = new Creator<ScheduleModel>() {
        @Override
        public ScheduleModel createFromParcel(Parcel in) {
            return new ScheduleModel(in);
        }

        @Override
        public ScheduleModel[] newArray(int size) {
            return new ScheduleModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field; adding or moving a
        // field here without the same change there shifts every later read.
        dest.writeTypedList(scheduleLabourModelArrayList);
        dest.writeTypedList(schedulePartModelArrayList);
        // A null boxed number cannot be written directly, so a 0 byte marks null and a 1 byte is
        // followed by the value.
        if (labourAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(labourAmount);
        }
        if (partAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(partAmount);
        }
        if (totalAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(totalAmount);
        }
        dest.writeTypedList(Labours);
        dest.writeString(partIntentConfirmedDate);
        if (totalLabourCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(totalLabourCount);
        }
        dest.writeTypedList(vocArrayList);
        if (outletID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(outletID);
        }

    }
}
