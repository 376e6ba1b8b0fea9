/*
 * Holds one job card row that Gson parses from the serialized keys, and carries it between Android
 * components as a Parcelable. The getters pass most fields through check, inherited from
 * CheckModel, and getDate_ reshapes the created_at text into two display lines. writeToParcel and
 * the Parcel constructor must visit the same fields in the same order. Each nullable Integer is a
 * presence byte followed by an int, and the strings, one nested parcelable and four typed lists
 * follow in a fixed order. The split order map and the road test model are never written to the
 * parcel.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JobCardListModel extends CheckModel implements Parcelable {
    @SerializedName("bay_id")
    Integer bayId;
    @SerializedName("bay_name")
    String bayName;
    @SerializedName("job_card_id")
    Integer jobCardId;
    @SerializedName("job_order_id")
    Integer jobOrderId;
    @SerializedName("created_at")
    String date;
    @SerializedName("registration_number")
    String registerNumber;
    @SerializedName("customer_name")
    String customerName;
    @SerializedName("job_card_number")
    String jobCardNumber;
    @SerializedName("status")
    String status;
    @SerializedName("engine_number")
    String engine_number;
    @SerializedName("chassis_number")
    String chassis_number;

    public void setBayName(String bayName) {
        this.bayName = bayName;
    }

    @SerializedName("job_order_type")
    String jobOrderType;

    public String getEngine_number() {
        return check(engine_number);
    }

    public String getChassis_number() {
        return check(chassis_number);
    }

    /**
     * statusId is declared further down. Java field order does not matter here, but in the parcel
     * statusId comes straight after gatePassId.
     */
    public Integer getStatusId() {
        return check(statusId);
    }

    @SerializedName("gate_pass_id")
    Integer gatePassId;

    @SerializedName("status_id")
    Integer statusId;
    /**
     * The map goes through check and is cast back to its declared type. It is not parceled, so an
     * object rebuilt from a Parcel holds the empty HashMap from its field initializer.
     */
    public Map<String, SplitOrderModel> getIntegerSplitOrderModelHashMap() {
        return (Map<String, SplitOrderModel>) check(integerSplitOrderModelHashMap);
    }

    public void setIntegerSplitOrderModelHashMap(Map<String,SplitOrderModel> integerSplitOrderModelHashMap) {
        this.integerSplitOrderModelHashMap = integerSplitOrderModelHashMap;
    }

    Map<String, SplitOrderModel> integerSplitOrderModelHashMap= new HashMap<>();

    public ArrayList<DropdownModel> getSplitOrderTypeArrayList() {
        return splitOrderTypeArrayList;
    }

    public void setSplitOrderTypeArrayList(ArrayList<DropdownModel> splitOrderTypeArrayList) {
        this.splitOrderTypeArrayList = splitOrderTypeArrayList;
    }

    public ArrayList<DropdownModel> getTaxTypeTypeArrayList() {
        return taxTypeTypeArrayList;
    }

    public void setTaxTypeTypeArrayList(ArrayList<DropdownModel> taxTypeTypeArrayList) {
        this.taxTypeTypeArrayList = taxTypeTypeArrayList;
    }

    /**
     * These two lists and splitorderArraylist below are three separate DropdownModel lists. Each
     * has its own writeTypedList slot, so their relative order must stay the same in both parcel
     * methods.
     */
    ArrayList<DropdownModel>splitOrderTypeArrayList = new ArrayList<>();
    ArrayList<DropdownModel>taxTypeTypeArrayList = new ArrayList<>();

    public String getBayName() {
        return check(bayName);
    }

    public Integer getJobOrderId() {
        return check(jobOrderId);
    }

    public Integer getBayId() {
        return check(bayId);
    }

    public void setBayId(Integer bayId) {
        this.bayId = bayId;
    }

    public Integer getGatePassId() {
        return check(gatePassId);
    }


    public String getDate() {
        return check(date);
    }

    /**
     * Splits the created_at text for a two-line display. A comma wins first: every comma becomes a
     * newline, so "a, b" becomes "a", a newline, then " b". Without a comma, the text is split on
     * single spaces.
     */
    public String getDate_() {
        String dated = check(date);
        if (dated.contains(",")) {
            return dated.replace(",", "\n");
        } else {
            // For three parts "p q r" the result is "p", a newline, then "q r". For two parts "p
            // q" it is "p", a newline, then "q". One part, four or more parts, or a double space
            // that adds an empty part all leave the text unchanged.
            String[] datedS = dated.split(" ");
            if (datedS.length == 3) {
                return datedS[0] + "\n" + datedS[1] + " " + datedS[2];
            } else if (datedS.length == 2) {
                return datedS[0] + "\n" + datedS[1];
            } else {
                return dated;
            }
        }
    }

    public void setGatePassId(Integer gatePassId) {
        this.gatePassId = gatePassId;
    }

    public String getCustomerName() {
        return check(customerName);
    }


    public String getRegisterNumber() {
        return check(registerNumber);
    }

    public String getJobCardNumber() {
        return check(jobCardNumber);
    }

    public Integer getJobCardId() {
        return check(jobCardId);
    }

    public String getStatus() {
        return check(status);
    }

    /**
     * The getter below passes a freshly built InwardListModel to check as its second argument.
     * This field is written with writeParcelable, after statusId.
     */
    InwardListModel inwardListModel = new InwardListModel();

    public InwardListModel getInwardListModel() {
        return (InwardListModel) check(inwardListModel, new InwardListModel());
    }

    public void setInwardListModel(InwardListModel inwardListModel) {
        this.inwardListModel = inwardListModel;
    }

    /**
     * Returned and replaced as is, without check. In the parcel it is the first of the four typed
     * lists.
     */
    ArrayList<MaterialGatePassListModel> materialGatePassListModelArrayList = new ArrayList<>();

    public ArrayList<MaterialGatePassListModel> getMaterialGatePassListModelArrayList() {
        return materialGatePassListModelArrayList;
    }

    public void setMaterialGatePassListModelArrayList(ArrayList<MaterialGatePassListModel> materialGatePassListModelArrayList) {
        this.materialGatePassListModelArrayList = materialGatePassListModelArrayList;
    }

    public ArrayList<DropdownModel> getSplitorderArraylist() {
        return check(splitorderArraylist);
    }

    public void setSplitorderArraylist(ArrayList<DropdownModel> splitorderArraylist) {
        this.splitorderArraylist = splitorderArraylist;
    }

    ArrayList<DropdownModel> splitorderArraylist = new ArrayList<>();

    /**
     * Reads fields in exactly the order writeToParcel wrote them. For each nullable Integer a
     * presence byte comes first: 0 means null, and any other value means an int follows.
     * Reordering a read without the matching write shifts every later field.
     */
    protected JobCardListModel(Parcel in) {
        if (in.readByte() == 0) {
            bayId = null;
        } else {
            bayId = in.readInt();
        }
        bayName = in.readString();
        if (in.readByte() == 0) {
            jobCardId = null;
        } else {
            jobCardId = in.readInt();
        }
        jobCardNumber = in.readString();
        if (in.readByte() == 0) {
            jobOrderId = null;
        } else {
            jobOrderId = in.readInt();
        }
        date = in.readString();
        registerNumber = in.readString();
        customerName = in.readString();
        status = in.readString();
        // serviceType is declared later in the class, but its parcel slot sits between status and
        // jobOrderType.
        serviceType = in.readString();
        jobOrderType = in.readString();
        if (in.readByte() == 0) {
            gatePassId = null;
        } else {
            gatePassId = in.readInt();
        }
        if (in.readByte() == 0) {
            statusId = null;
        } else {
            statusId = in.readInt();
        }
        // The InwardListModel class loader is needed so that Android can find that class's CREATOR
        // when it unpacks the nested object.
        inwardListModel = in.readParcelable(InwardListModel.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written. In that case the empty
        // list from the field initializer is replaced by null.
        materialGatePassListModelArrayList = in.createTypedArrayList(MaterialGatePassListModel.CREATOR);
        splitOrderTypeArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        taxTypeTypeArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        splitorderArraylist = in.createTypedArrayList(DropdownModel.CREATOR);
        // The engine and chassis strings are the last two slots, matching the final two writes.
        engine_number = in.readString();
        chassis_number = in.readString();
    }

    /**
     * Android uses this to rebuild single objects and arrays of them when it reads a Parcel or a
     * typed list of this class.
     */
    public static final Creator<JobCardListModel> CREATOR = new Creator<JobCardListModel>() {
        @Override
        public JobCardListModel createFromParcel(Parcel in) {
            return new JobCardListModel(in);
        }

        @Override
        public JobCardListModel[] newArray(int size) {
            return new JobCardListModel[size];
        }
    };

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    @SerializedName("service_type")
    String serviceType;

    public MultipleRoadTestResponseModel getMultipleRoadTestResponseModel() {
        return multipleRoadTestResponseModel;
    }

    public void setMultipleRoadTestResponseModel(MultipleRoadTestResponseModel multipleRoadTestResponseModel) {
        this.multipleRoadTestResponseModel = multipleRoadTestResponseModel;
    }

    /**
     * This object is not part of the parcel. A rebuilt copy gets a new instance from this
     * initializer instead.
     */
    MultipleRoadTestResponseModel multipleRoadTestResponseModel = new MultipleRoadTestResponseModel();

    @Override
    public int describeContents() {
        // 0 tells Android that no file descriptors are inside the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // bayId 7 is written as byte 1 and then int 7. A null bayId is written as byte 0 alone,
        // which the constructor reads back as null.
        if (bayId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(bayId);
        }
        dest.writeString(bayName);
        if (jobCardId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(jobCardId);
        }
        dest.writeString(jobCardNumber);
        if (jobOrderId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(jobOrderId);
        }
        dest.writeString(date);
        dest.writeString(registerNumber);
        dest.writeString(customerName);
        dest.writeString(status);
        dest.writeString(serviceType);
        dest.writeString(jobOrderType);
        if (gatePassId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(gatePassId);
        }
        if (statusId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(statusId);
        }
        // flags is passed on so the nested InwardListModel gets the same write context.
        dest.writeParcelable(inwardListModel, flags);
        // The four lists are written in this order: material gate passes, split order types, tax
        // types, then splitorderArraylist. The constructor reads them back in the same order.
        dest.writeTypedList(materialGatePassListModelArrayList);
        dest.writeTypedList(splitOrderTypeArrayList);
        dest.writeTypedList(taxTypeTypeArrayList);
        dest.writeTypedList(splitorderArraylist);
        dest.writeString(engine_number);
        dest.writeString(chassis_number);
    }
}
