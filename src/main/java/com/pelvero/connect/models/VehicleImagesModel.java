/*
 * Describes a vehicle's photos in two parallel sets. The first set is four ImageModel slots (left,
 * right, back, front) plus a general image list. The second is four DropdownModel attachments for
 * the same sides plus a list of other attachments, all mapped from JSON keys by Gson. Instances
 * are rebuilt only through the protected Parcel constructor, since the class declares no other
 * constructor. Getters pass fields through the inherited check, and the single-object ones supply
 * a new default instance each call.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VehicleImagesModel extends CheckModel implements Parcelable {
    public static final Creator<VehicleImagesModel> CREATOR = new Creator<VehicleImagesModel>() {
        @Override
        public VehicleImagesModel createFromParcel(Parcel in) {
            return new VehicleImagesModel(in);
        }

        @Override
        public VehicleImagesModel[] newArray(int size) {
            return new VehicleImagesModel[size];
        }
    };
    /**
     * This list and the four ImageModel fields below have no SerializedName, so Gson maps them by
     * their own field names.
     */
    private ArrayList<ImageModel> imageModelArrayList = new ArrayList<>();

    private ImageModel leftImageModel;
    private ImageModel rightImageModel;
    private ImageModel backImageModel;
    private ImageModel frontImageModel;
    @SerializedName("left_side_attachment")
    private DropdownModel leftDropDownModel;
    @SerializedName("right_side_attachment")
    private DropdownModel rightDropDownModel;
    @SerializedName("front_side_attachment")
    private DropdownModel frontDropDownModel;
    @SerializedName("back_side_attachment")
    private DropdownModel backDropDownModel;

    /**
     * Gson fills this list from "other_vehicle_attachment"; the trailing underscore is part of the
     * field name and of its accessor names.
     */
    @SerializedName("other_vehicle_attachment")
    private ArrayList<DropdownModel> dropdownModelArrayList_ = new ArrayList<>();

    /**
     * The image slots are read in the order left, right, back, front, but the attachment slots are
     * read in the order left, right, front, back. writeToParcel uses the same two orders, and
     * swapping either one in only one method would put each value into the wrong side.
     */
    protected VehicleImagesModel(Parcel in) {
        leftImageModel = in.readParcelable(ImageModel.class.getClassLoader());
        rightImageModel = in.readParcelable(ImageModel.class.getClassLoader());
        backImageModel = in.readParcelable(ImageModel.class.getClassLoader());
        frontImageModel = in.readParcelable(ImageModel.class.getClassLoader());
        leftDropDownModel = in.readParcelable(DropdownModel.class.getClassLoader());
        rightDropDownModel = in.readParcelable(DropdownModel.class.getClassLoader());
        frontDropDownModel = in.readParcelable(DropdownModel.class.getClassLoader());
        backDropDownModel = in.readParcelable(DropdownModel.class.getClassLoader());
        imageModelArrayList = in.createTypedArrayList(ImageModel.CREATOR);
        dropdownModelArrayList_ = in.createTypedArrayList(DropdownModel.CREATOR);
    }

    public DropdownModel getLeftDropDownModel() {
        // Every call builds a new DropdownModel and passes it to check together with the field. No
        // setter exists for the four side attachments in this class, so only Gson or the Parcel
        // constructor assigns them.
        return (DropdownModel) check(leftDropDownModel, new DropdownModel());
    }

    public DropdownModel getRightDropDownModel() {
        return (DropdownModel) check(rightDropDownModel, new DropdownModel());
    }

    public DropdownModel getFrontDropDownModel() {
        return (DropdownModel) check(frontDropDownModel, new DropdownModel());
    }

    public ArrayList<DropdownModel> getDropdownModelArrayList_() {
        return check(dropdownModelArrayList_);
    }

    public void setDropdownModelArrayList_(ArrayList<DropdownModel> dropdownModelArrayList_) {
        this.dropdownModelArrayList_ = dropdownModelArrayList_;
    }

    public DropdownModel getBackDropDownModel() {
        return (DropdownModel) check(backDropDownModel, new DropdownModel());
    }

    public ImageModel getLeftImageModel() {
        return (ImageModel) check(leftImageModel, new ImageModel());
    }

    public void setLeftImageModel(ImageModel leftImageModel) {
        this.leftImageModel = leftImageModel;
    }

    public ImageModel getRightImageModel() {
        return (ImageModel) check(rightImageModel, new ImageModel());
    }

    public void setRightImageModel(ImageModel rightImageModel) {
        this.rightImageModel = rightImageModel;
    }

    public ImageModel getBackImageModel() {
        return (ImageModel) check(backImageModel, new ImageModel());
    }

    public void setBackImageModel(ImageModel backImageModel) {
        this.backImageModel = backImageModel;
    }

    public ImageModel getFrontImageModel() {
        return (ImageModel) check(frontImageModel, new ImageModel());
    }

    public void setFrontImageModel(ImageModel frontImageModel) {
        this.frontImageModel = frontImageModel;
    }

    public ArrayList<ImageModel> getImageModelArrayList() {
        return check(imageModelArrayList);
    }

    public void setImageModelArrayList(ArrayList<ImageModel> imageModelArrayList) {
        this.imageModelArrayList = imageModelArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes mirror the constructor's reads one for one, and the two lists go last with
        // writeTypedList to match createTypedArrayList.
        dest.writeParcelable(leftImageModel, flags);
        dest.writeParcelable(rightImageModel, flags);
        dest.writeParcelable(backImageModel, flags);
        dest.writeParcelable(frontImageModel, flags);
        dest.writeParcelable(leftDropDownModel, flags);
        dest.writeParcelable(rightDropDownModel, flags);
        dest.writeParcelable(frontDropDownModel, flags);
        dest.writeParcelable(backDropDownModel, flags);
        dest.writeTypedList(imageModelArrayList);
        dest.writeTypedList(dropdownModelArrayList_);
    }
}
