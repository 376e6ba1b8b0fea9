/*
 * Describes one line item on a job schedule. Its DropdownModel fields cover repair type, repair
 * sub-order, part, unit of measure, split-order type and customer voice. It also holds quantity,
 * rate, cost, amount, stock, status and several integer flags, plus an optional list of part
 * entries. Gson fills it from JSON, Android carries it as a Parcelable, and the public no-argument
 * constructor lets callers build items in code and fill them through the setters. The Parcel
 * constructor and writeToParcel share one long field order that ends with stock, customer voice,
 * status id and cost price.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScheduleItemModel extends CheckModel implements Parcelable {

    /**
     * Dropdown fields start as empty DropdownModel objects, so items built through the no-argument
     * constructor hold non-null objects. Gson overwrites them when the JSON holds the key, and the
     * Parcel constructor replaces them with whatever was written, which may be null.
     */
    @SerializedName("repair_order")
    DropdownModel repairSubModel = new DropdownModel();


    @SerializedName("uom")
    DropdownModel uomModel = new DropdownModel();

    /**
     * -1 remains the value until JSON, a setter or a parcel supplies the editable flag.
     */
    @SerializedName("is_editable")
    Integer isEditable = -1;

    public Double getCostPrice() {
        return check(costPrice);
    }

    @SerializedName("cost_price")

    Double costPrice;

    public DropdownModel getVocDropdownModel() {
        return check(vocDropdownModel,new DropdownModel());
    }

    public void setVocDropdownModel(DropdownModel vocDropdownModel) {
        this.vocDropdownModel = vocDropdownModel;
    }

    /**
     * The key "customer_voice_" keeps its trailing underscore, and Gson matches it character for
     * character.
     */
    @SerializedName("customer_voice_")
    DropdownModel vocDropdownModel = new DropdownModel();


    public Integer getStatusId() {
        return check(statusId);
    }

    @SerializedName("status_id")

    Integer statusId;

    public Double getStock() {
        return check(stock);
    }

    public void setStock(Double stock) {
        this.stock = stock;
    }

    @SerializedName("stock")
    Double stock;

    public Integer getIsFixedSchedule() {
        return check(isFixedSchedule);
    }

    @SerializedName("is_fixed_schedule")
    Integer isFixedSchedule;

    @SerializedName("repair_type")
    DropdownModel repairModel = new DropdownModel();

    @SerializedName("qty")
    Double qty;

    @SerializedName("is_free_service")
    Integer isFreeService;

    public Integer getRemovalReasonId() {
        return check(removalReasonId);
    }

    @SerializedName("removal_reason_id")
    Integer removalReasonId;


    public DropdownModel getSplitOrderModel() {
        return check(splitOrderModel,new DropdownModel());
    }

    public void setSplitOrderModel(DropdownModel splitOrderModel) {
        this.splitOrderModel = splitOrderModel;
    }

    @SerializedName("split_order_type")
    DropdownModel splitOrderModel=new DropdownModel();




    public DropdownModel getPartModel() {
        return  check(partModel,new DropdownModel());
    }

    public void setPartModel(DropdownModel partModel) {
        this.partModel = partModel;
    }

    @SerializedName("part_details")
    DropdownModel partModel =new DropdownModel();

    public DropdownModel getRepairSubModel() {
        return check(repairSubModel,new DropdownModel());
    }

    public void setRepairSubModel(DropdownModel repairSubModel) {
        this.repairSubModel = repairSubModel;
    }

    public Integer getIsFreeService() {
        return check(isFreeService);
    }

    public Double getQty() {
        return check(qty);
    }

    public void setQty(Double qty) {
        this.qty = qty;
    }

    public DropdownModel getRepairModel() {
        return check(repairModel,new DropdownModel());
    }

    public void setRepairModel(DropdownModel repairModel) {
        this.repairModel = repairModel;
    }

    public Integer getId() {
        return check(id);
    }

    @SerializedName("id")
    Integer id;

    public String getCode() {
        return check(code);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return check(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getUnitPrice() {
        return check(unitPrice);
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getWarrentyCode() {
        return check(warrentyCode);
    }

    public String getStatus() {
        return check(status);
    }

    @SerializedName("code")
    String code;
    @SerializedName("name")
    String name;


    /**
     * When reading, Gson accepts either "rate" or "mrp" (the later one wins if both appear), and
     * it writes "rate" when serializing.
     */
    @SerializedName(value = "rate",alternate = {"mrp"})
    Double unitPrice;

    /**
     * Without SerializedName, Gson uses the field names "warrentyCode" and "status" themselves as
     * JSON keys.
     */
    String warrentyCode;

    public Double getTotalAmount() {
        return check(totalAmount);
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    @SerializedName("amount")
    Double totalAmount;
    String status;

    public DropdownModel getUomModel() {
        return check(uomModel,new DropdownModel());
    }

    public void setUomModel(DropdownModel uomModel) {
        this.uomModel = uomModel;
    }


    @SerializedName("repair_order_parts")
    ArrayList<InventryItemsModel> repairOrderParts;

    /**
     * Unlike the other getters, this returns the list directly without check, so it is null when
     * the JSON lacks "repair_order_parts" or a null list was parceled.
     */
    public ArrayList<InventryItemsModel> getRepairOrderParts() {
        return repairOrderParts;
    }

    public Integer getIsEditable() {
        return check(isEditable);
    }

    public void setIsEditable(Integer isEditable) {
        this.isEditable = isEditable;
    }

    public static final Creator<ScheduleItemModel> CREATOR = new Creator<ScheduleItemModel>() {
        @Override
        public ScheduleItemModel createFromParcel(Parcel in) {
            return new ScheduleItemModel(in);
        }

        @Override
        public ScheduleItemModel[] newArray(int size) {
            return new ScheduleItemModel[size];
        }
    };

    /**
     * Field initializers still run here, so the dropdowns start non-null and isEditable starts at
     * -1.
     */
    public ScheduleItemModel() {
    }

    /**
     * Field initializers run before this body, so every read below replaces a default. The read
     * order must match writeToParcel exactly, because a Parcel stores values back to back with no
     * names.
     */
    protected ScheduleItemModel(Parcel in) {
        warrentyCode = in.readString();
        status = in.readString();
        // Each nullable number is prefixed by a byte: 0 restores null, and anything else means a
        // double or int follows. A stored unitPrice of 250.0, for example, arrives as byte 1 then
        // 250.0.
        if (in.readByte() == 0) {
            unitPrice = null;
        } else {
            unitPrice = in.readDouble();
        }
        if (in.readByte() == 0) {
            isFreeService = null;
        } else {
            isFreeService = in.readInt();
        }
        if (in.readByte() == 0) {
            isEditable = null;
        } else {
            isEditable = in.readInt();
        }
        if (in.readByte() == 0) {
            qty = null;
        } else {
            qty = in.readDouble();
        }
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        code = in.readString();
        name = in.readString();
        if (in.readByte() == 0) {
            totalAmount = null;
        } else {
            totalAmount = in.readDouble();
        }
        // The five DropdownModels come in the order repair sub-order, unit, repair type, part,
        // split order, the same as on the write side.
        repairSubModel = in.readParcelable(DropdownModel.class.getClassLoader());
        uomModel = in.readParcelable(DropdownModel.class.getClassLoader());
        repairModel = in.readParcelable(DropdownModel.class.getClassLoader());
        partModel=in.readParcelable(DropdownModel.class.getClassLoader());
        splitOrderModel=in.readParcelable(DropdownModel.class.getClassLoader());
        if (in.readByte() == 0) {
            isFixedSchedule = null;
        } else {
            isFixedSchedule = in.readInt();
        }
        if (in.readByte() == 0) {
            removalReasonId = null;
        } else {
            removalReasonId = in.readInt();
        }
        // Pairs with writeTypedList: a null list written there comes back as null, and an empty
        // one as an empty ArrayList.
        repairOrderParts = in.createTypedArrayList(InventryItemsModel.CREATOR);
        if (in.readByte() == 0) {
            stock = null;
        } else {
            stock = in.readDouble();
        }
        // Customer voice sits between stock and status id on both sides.
        vocDropdownModel=in.readParcelable(DropdownModel.class.getClassLoader());

        if (in.readByte() == 0) {
            statusId = null;
        } else {
            statusId = in.readInt();
        }
        if (in.readByte() == 0) {
            costPrice = null;
        } else {
            costPrice = in.readDouble();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the sequence the Parcel constructor reads. That sequence runs: warranty code and
     * status, the nullable numbers, code and name, amount, the five dropdowns, two flags, the part
     * list, stock, customer voice, status id and cost price.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(warrentyCode);
        dest.writeString(status);
        // The presence byte goes first: null writes only 0, and a value writes 1 then the number,
        // so null and 0 stay distinct after the round trip.
        if (unitPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(unitPrice);
        }
        if (isFreeService == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isFreeService);
        }
        if (isEditable == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isEditable);
        }
        if (qty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(qty);
        }
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(code);
        dest.writeString(name);
        if (totalAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(totalAmount);
        }
        dest.writeParcelable(repairSubModel, flags);
        dest.writeParcelable(uomModel, flags);
        dest.writeParcelable(repairModel, flags);
        dest.writeParcelable(partModel,flags);
        dest.writeParcelable(splitOrderModel,flags);

        if (isFixedSchedule == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isFixedSchedule);
        }
        if (removalReasonId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(removalReasonId);
        }
        // Each InventryItemsModel is written through its own writeToParcel and rebuilt on the read
        // side by InventryItemsModel.CREATOR.
        dest.writeTypedList(repairOrderParts);
        if (stock == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(stock);
        }

        dest.writeParcelable(vocDropdownModel,flags);
        if (statusId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(statusId);
        }

        // Cost price is the last value written, matching the last read in the Parcel constructor;
        // a new field must go after it in both places.
        if (costPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(costPrice);
        }

    }
}
