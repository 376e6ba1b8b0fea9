/*
 * Carries one labour line and one part line as a Parcelable whose fields are also mapped to JSON
 * keys through Gson annotations. The Parcel constructor and writeToParcel must handle the twelve
 * fields in exactly the same order. Both encode each nullable Double as a marker byte, followed by
 * the value only when it is non-null. CREATOR rebuilds instances through the Parcel constructor.
 * The no-argument constructor leaves every reference field null and both quantities zero, and no
 * getter substitutes defaults.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddLabourModel implements Parcelable {
    @Expose
    @SerializedName("labour_rot_type")
    private ArrayList<DropdownModel> labour_rot_type;
    @Expose
    @SerializedName("labour_select_rot")
    private ArrayList<DropdownModel> labour_select_rot;
    @Expose
    @SerializedName("labour_description")
    private String labour_description;
    @Expose
    @SerializedName("labour_uom")
    private String labour_uom;
    /**
     * Primitive int, so it defaults to 0 and is parceled without a null marker, unlike the Double
     * amounts.
     */
    @Expose
    @SerializedName("labour_qty")
    private int labour_qty;
    @Expose
    @SerializedName("labour_amount")
    private Double labour_amount;
    @Expose
    @SerializedName("part_code")
    private ArrayList<DropdownModel> part_code;
    @Expose
    @SerializedName("part_description")
    private String part_description;
    @Expose
    @SerializedName("part_uom")
    private String part_uom;
    @Expose
    @SerializedName("part_rate")
    private Double part_rate;
    @Expose
    @SerializedName("part_qty")
    private int part_qty;
    @Expose
    @SerializedName("part_amount")
    private Double part_amount;

    /**
     * Reads fields in the order writeToParcel writes them, so moving or adding a read without
     * mirroring the write shifts every later value. Each typed list comes back as a new ArrayList,
     * or as null if null was written.
     */
    public AddLabourModel(Parcel in) {
        labour_rot_type = in.createTypedArrayList(DropdownModel.CREATOR);
        labour_select_rot = in.createTypedArrayList(DropdownModel.CREATOR);
        labour_description = in.readString();
        labour_uom = in.readString();
        labour_qty = in.readInt();
        // Marker byte 0 means the amount was null; any other byte means a double follows. Reading
        // the double unconditionally would consume bytes that belong to part_code.
        if (in.readByte() == 0) {
            labour_amount = null;
        } else {
            labour_amount = in.readDouble();
        }
        part_code = in.createTypedArrayList(DropdownModel.CREATOR);
        part_description = in.readString();
        part_uom = in.readString();
        if (in.readByte() == 0) {
            part_rate = null;
        } else {
            part_rate = in.readDouble();
        }
        part_qty = in.readInt();
        if (in.readByte() == 0) {
            part_amount = null;
        } else {
            part_amount = in.readDouble();
        }
    }

    public AddLabourModel() {

    }

    /**
     * Lets Android recreate single instances and arrays of this class when a Parcel is
     * unmarshalled.
     */
    public static final Creator<AddLabourModel> CREATOR = new Creator<AddLabourModel>() {
        @Override
        public AddLabourModel createFromParcel(Parcel in) {
            return new AddLabourModel(in);
        }

        @Override
        public AddLabourModel[] newArray(int size) {
            return new AddLabourModel[size];
        }
    };

    public ArrayList<DropdownModel> getLabour_rot_type() {
        return labour_rot_type;
    }

    public void setLabour_rot_type(ArrayList<DropdownModel> labour_rot_type) {
        this.labour_rot_type = labour_rot_type;
    }

    public ArrayList<DropdownModel> getLabour_select_rot() {
        return labour_select_rot;
    }

    public void setLabour_select_rot(ArrayList<DropdownModel> labour_select_rot) {
        this.labour_select_rot = labour_select_rot;
    }

    public String getLabour_description() {
        return labour_description;
    }

    public void setLabour_description(String labour_description) {
        this.labour_description = labour_description;
    }

    public String getLabour_uom() {
        return labour_uom;
    }

    public void setLabour_uom(String labour_uom) {
        this.labour_uom = labour_uom;
    }

    public int getLabour_qty() {
        return labour_qty;
    }

    public void setLabour_qty(int labour_qty) {
        this.labour_qty = labour_qty;
    }

    public Double getLabour_amount() {
        return labour_amount;
    }

    public void setLabour_amount(Double labour_amount) {
        this.labour_amount = labour_amount;
    }

    public ArrayList<DropdownModel> getPart_code() {
        return part_code;
    }

    public void setPart_code(ArrayList<DropdownModel> part_code) {
        this.part_code = part_code;
    }

    public String getPart_description() {
        return part_description;
    }

    public void setPart_description(String part_description) {
        this.part_description = part_description;
    }

    public String getPart_uom() {
        return part_uom;
    }

    public void setPart_uom(String part_uom) {
        this.part_uom = part_uom;
    }

    public Double getPart_rate() {
        return part_rate;
    }

    public void setPart_rate(Double part_rate) {
        this.part_rate = part_rate;
    }

    public int getPart_qty() {
        return part_qty;
    }

    public void setPart_qty(int part_qty) {
        this.part_qty = part_qty;
    }

    public Double getPart_amount() {
        return part_amount;
    }

    public void setPart_amount(Double part_amount) {
        this.part_amount = part_amount;
    }

    /**
     * Writes the twelve fields in the order the Parcel constructor reads them. The flags argument
     * is not used, since only strings, ints, doubles and typed lists are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(labour_rot_type);
        dest.writeTypedList(labour_select_rot);
        dest.writeString(labour_description);
        dest.writeString(labour_uom);
        dest.writeInt(labour_qty);
        // A null amount becomes the single byte 0. A value such as 150.0 becomes byte 1 followed
        // by the double, so the reader knows whether eight more bytes follow.
        if (labour_amount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(labour_amount);
        }
        dest.writeTypedList(part_code);
        dest.writeString(part_description);
        dest.writeString(part_uom);
        if (part_rate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(part_rate);
        }
        dest.writeInt(part_qty);
        if (part_amount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(part_amount);
        }
    }

    /**
     * Returning 0 declares that the parceled data holds no special contents such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
