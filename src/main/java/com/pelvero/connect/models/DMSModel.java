/*
 * Holds one record's DMS verification, warranty, EWP, AMC, membership, campaign, kilometre and
 * image details. Gson fills it from the JSON keys named in each annotation, and it travels between
 * Android components as a Parcelable. Most getters pass their field through the inherited check
 * helper, while getAmcStatus_ and getImageModelArrayList_ work out values of their own. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, which is not the
 * order they are declared, so a new field has to go in at the same position in both.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DMSModel extends CheckModel implements Parcelable {

    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    @SerializedName("is_dms_verified")
    boolean dms = false;

    /**
     * Starts as an empty list, but the Parcel constructor replaces it with the list read back, and
     * Android gives null there when a null list was written.
     */
    @SerializedName("temp")
    ArrayList<ImageModel> imageModelArrayList = new ArrayList<>();

    @SerializedName("warrenty_policy_attachment")
    DropdownModel warrantyModel;
    @SerializedName("e_w_p_attachment")
    DropdownModel ewpModel;
    @SerializedName("a_m_c_attachment")
    ArrayList<DropdownModel> dropdownModelArrayList;
    @SerializedName("ewp_expiry_date")
    String ewpDate;
    @SerializedName("membership")
    String memberShipDetails;
    @SerializedName("campaign")
    ArrayList<CampaignJobModel> campaignJobModelArrayList;
    @SerializedName("path")
    String path;
    @SerializedName("starting_km")
    String startingKm;
    @SerializedName("ending_km")
    String endingKm;
    /**
     * Boxed so that a missing status can be told apart from any real value; getAmcStatus_ turns
     * the missing case into -1.
     */
    @SerializedName("amc_status")
    Integer amcStatus;
    @SerializedName("amc_starting_date")
    String amcStartingDate;
    @SerializedName("amc_ending_date")
    String amcEndingDate;

    @SerializedName("campaign_not_carried_remarks")
    String remarks;

    @SerializedName("is_campaign_carried")
    boolean campaignStatus;

    @SerializedName("membership_name")
    String membershipName;
    @SerializedName("memebership_type")
    String membershipType;
    @SerializedName("membership_expiry")
    String membershipExpiry;

    /**
     * Also nullable, so it is parcelled behind a presence byte like amcStatus.
     */
    @SerializedName("km_reading_type_id")
    Integer kmReadingTypeId;


    public Integer getAmcStatus() {
        return check(amcStatus);
    }

    public void setAmcStatus(Integer amcStatus) {
        this.amcStatus = amcStatus;
    }

    /**
     * Skips check and maps a missing status straight to -1 so callers can compare it as a plain
     * int: null gives -1, and 2 gives 2.
     */
    public Integer getAmcStatus_() {
        return amcStatus == null?-1:amcStatus;
    }

    public boolean isCampaignStatus() {
        return campaignStatus;
    }

    public void setCampaignStatus(boolean campaignStatus) {
        this.campaignStatus = campaignStatus;
    }

    public String getRemarks() {
        return check(remarks);
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAmcStartingDate() {
        return check(amcStartingDate);
    }

    public void setAmcStartingDate(String amcStartingDate) {
        this.amcStartingDate = amcStartingDate;
    }

    public String getAmcEndingDate() {
        return check(amcEndingDate);
    }

    public void setAmcEndingDate(String amcEndingDate) {
        this.amcEndingDate = amcEndingDate;
    }

    public String getStartingKm() {
        return check(startingKm);
    }

    public void setStartingKm(String startingKm) {
        this.startingKm = startingKm;
    }

    public String getEndingKm() {
        return check(endingKm);
    }

    public void setEndingKm(String endingKm) {
        this.endingKm = endingKm;
    }

    public ArrayList<ImageModel> getImageModelArrayList() {
        return check(imageModelArrayList);
    }

    public void setImageModelArrayList(ArrayList<ImageModel> imageModelArrayList) {
        this.imageModelArrayList = imageModelArrayList;
    }

    /**
     * Builds a new list, in the original order, of only the images whose file part is set. For
     * three images where only the second lacks a file part, the result holds the first and the
     * third. The stored list is left unchanged, and an empty list gives an empty result.
     */
    public ArrayList<ImageModel> getImageModelArrayList_() {
        ArrayList<ImageModel> imageModels = new ArrayList<>();
        // The list is fetched again through the getter on each pass, and getFilePart is called on
        // every element, so the list must hold no null entries.
        for(int i=0;i<getImageModelArrayList().size();i++){
            ImageModel imageModel = getImageModelArrayList().get(i);
            if(imageModel.getFilePart()!=null){
                imageModels.add(imageModel);
            }
        }
        return imageModels;
    }

    public ArrayList<CampaignJobModel> getCampaignJobModelArrayList() {
        return check(campaignJobModelArrayList);
    }

    public String getPath() {
        return check(path);
    }

    public DropdownModel getWarrantyModel() {
        // Hands check a fresh DropdownModel as the fallback argument for the warranty attachment.
        return check(warrantyModel,new DropdownModel());
    }

    public DropdownModel getEwpModel() {
        return check(ewpModel,new DropdownModel());
    }

    public String getEwpDate() {
        return check(ewpDate);
    }

    public void setEwpDate(String ewpDate) {
        this.ewpDate = ewpDate;
    }

    public String getMemberShipDetails() {
        return check(memberShipDetails);
    }

    public boolean isDms() {
        return dms;
    }

    public ArrayList<DropdownModel> getDropdownModelArrayList() {
        return check(dropdownModelArrayList);
    }


    public String getMembershipName() {
        return check(membershipName);
    }

    public String getMembershipType() {
        return check(membershipType);
    }

    public String getMembershipExpiry() {
        return check(membershipExpiry);
    }

    public Integer getKmReadingTypeId() {
        return check(kmReadingTypeId);
    }


    /**
     * Each read depends on the one before it, so reading one field out of place shifts every later
     * read onto the wrong bytes.
     */
    protected DMSModel(Parcel in) {
        warrantyModel = in.readParcelable(DropdownModel.class.getClassLoader());
        ewpModel = in.readParcelable(DropdownModel.class.getClassLoader());
        dropdownModelArrayList = in.createTypedArrayList(DropdownModel.CREATOR);
        ewpDate = in.readString();
        memberShipDetails = in.readString();
        campaignJobModelArrayList = in.createTypedArrayList(CampaignJobModel.CREATOR);
        dms = in.readByte() != 0;
        path = in.readString();
        imageModelArrayList = in.createTypedArrayList(ImageModel.CREATOR);
        startingKm = in.readString();
        endingKm = in.readString();
        // A 0 byte means the value was null and no int follows; reading an int anyway would
        // consume the next string's data.
        if (in.readByte() == 0) {
            amcStatus = null;
        } else {
            amcStatus = in.readInt();
        }
        amcStartingDate = in.readString();
        amcEndingDate = in.readString();
        remarks = in.readString();
        // Any nonzero byte reads back as true.
        campaignStatus = in.readByte()!=0;
        membershipName = in.readString();
        membershipType = in.readString();
        membershipExpiry = in.readString();

        if (in.readByte() == 0) {
            kmReadingTypeId = null;
        } else {
            kmReadingTypeId = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format and must stay in step with the Parcel constructor.
        dest.writeParcelable(warrantyModel, flags);
        dest.writeParcelable(ewpModel, flags);
        dest.writeTypedList(dropdownModelArrayList);
        dest.writeString(ewpDate);
        dest.writeString(memberShipDetails);
        dest.writeTypedList(campaignJobModelArrayList);
        dest.writeByte((byte) (dms ? 1 : 0));
        dest.writeString(path);
        dest.writeTypedList(imageModelArrayList);
        dest.writeString(startingKm);
        dest.writeString(endingKm);
        // For example, amcStatus 3 writes byte 1 and then int 3, while null writes only byte 0.
        if (amcStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(amcStatus);
        }
        dest.writeString(amcStartingDate);
        dest.writeString(amcEndingDate);
        dest.writeString(remarks);
        dest.writeByte((byte) (campaignStatus ? 1 : 0));
        dest.writeString(membershipName);
        dest.writeString(membershipType);
        dest.writeString(membershipExpiry);
        if (kmReadingTypeId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(kmReadingTypeId);
        }
    }

    /**
     * Android uses this to rebuild instances and arrays of them from a parcel.
     */
    public static final Creator<DMSModel> CREATOR = new Creator<DMSModel>() {
        @Override
        public DMSModel createFromParcel(Parcel in) {
            return new DMSModel(in);
        }

        @Override
        public DMSModel[] newArray(int size) {
            return new DMSModel[size];
        }
    };
}
