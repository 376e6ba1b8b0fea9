/*
 * Holds one outward item (description, make, model, serial number, quantity, remarks) with two
 * attachment lists and an image type, filled by Gson and passed between Android components as a
 * Parcelable. Getters route fields through the inherited check, and setters store values
 * unchanged. getQuantity_ turns the quantity text into a number, falling back to 0. The Parcel
 * constructor and writeToParcel share one field order, including both typed lists, so a new field
 * has to be added at the same position in both.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MaterialOutwardEditModel extends CheckModel implements Parcelable {
    @SerializedName("id")
    private Integer id;
    @SerializedName("item_description")
    public String description;
    @SerializedName("item_make")
    private String make;
    @SerializedName("item_model")
    private String model;
    @SerializedName("item_serial_no")
    private String itemSerialNumber;
    @SerializedName("qty")
    private String quantity;

    @SerializedName("remarks")
    private String remarks;

    /**
     * Starts empty on instances from the no-argument constructor. The Parcel constructor replaces
     * it with the list read back.
     */
    private ArrayList<ImageModel> imageModelArrayList = new ArrayList<>();

    protected MaterialOutwardEditModel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        description = in.readString();
        make = in.readString();
        model = in.readString();
        itemSerialNumber = in.readString();
        quantity = in.readString();
        remarks = in.readString();
        // Both lists are rebuilt through their element CREATORs in the order writeToParcel wrote
        // them: the ImageModel list first, then the DropdownModel attachment list.
        imageModelArrayList = in.createTypedArrayList(ImageModel.CREATOR);
        imageModelArrayList1 = in.createTypedArrayList(DropdownModel.CREATOR);
        // imageType uses the same flag byte as id: 0 for null, otherwise an int follows.
        if (in.readByte() == 0) {
            imageType = null;
        } else {
            imageType = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(description);
        dest.writeString(make);
        dest.writeString(model);
        dest.writeString(itemSerialNumber);
        dest.writeString(quantity);
        dest.writeString(remarks);
        dest.writeTypedList(imageModelArrayList);
        dest.writeTypedList(imageModelArrayList1);
        if (imageType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(imageType);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MaterialOutwardEditModel> CREATOR = new Creator<MaterialOutwardEditModel>() {
        @Override
        public MaterialOutwardEditModel createFromParcel(Parcel in) {
            return new MaterialOutwardEditModel(in);
        }

        @Override
        public MaterialOutwardEditModel[] newArray(int size) {
            return new MaterialOutwardEditModel[size];
        }
    };

    public ArrayList<DropdownModel> getImageModelArrayList1() {
        return check(imageModelArrayList1);
    }

    /**
     * Filled from the JSON key attachment. Its initializer runs before any constructor body, so
     * the Parcel constructor's assignment replaces this empty list.
     */
    @SerializedName("attachment")
    private ArrayList<DropdownModel> imageModelArrayList1 = new ArrayList<>();

    public MaterialOutwardEditModel() {
    }

    public ArrayList<ImageModel> getImageModelArrayList() {
        return check(imageModelArrayList);
    }

    /**
     * Returns the same value as getId.
     */
    public Integer getId_() {
        return check(id);

    }

    public Integer getId() {
        return check(id);

    }

    public Integer getImageType() {

        return check(imageType);
    }

    public Integer imageType;

    public String getDescription() {

        return check(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMake() {
        return check(make);
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return check(model);
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getItemSerialNumber() {

        return check(itemSerialNumber);
    }

    public void setItemSerialNumber(String itemSerialNumber) {
        this.itemSerialNumber = itemSerialNumber;
    }

    public String getQuantity() {

        return check(quantity);
    }

    /**
     * Parses the quantity text with Integer.valueOf. For "3" the result is 3. For "2.5" or "abc"
     * the thrown exception is caught, its stack trace is printed, and the initial 0 is returned.
     */
    public Integer getQuantity_() {
        Integer quantity = 0;
        try {
            quantity = Integer.valueOf(getQuantity());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getRemarks() {
        return check(remarks);
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
