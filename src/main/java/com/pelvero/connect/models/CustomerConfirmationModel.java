/*
 * Holds a string number and two File references, with Gson keys on all three, and moves between
 * components as a Parcelable. Only jc_number is written to and read from the Parcel. An instance
 * rebuilt by CREATOR therefore has both File fields null, whatever the sender held.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class CustomerConfirmationModel implements Parcelable {


    @Expose
    @SerializedName("jc_number")
    private String jc_number;

    @Expose
    @SerializedName("signature")
    private File signature;

    @Expose
    @SerializedName("signatureer")
    private File signatureer;

    /**
     * Reads a single string, matching writeToParcel. Any field added to the Parcel must be read
     * here at the position where writeToParcel writes it.
     */
    public CustomerConfirmationModel(Parcel in) {
        jc_number = in.readString();
    }

    public CustomerConfirmationModel() {
    }

    public static final Creator<CustomerConfirmationModel> CREATOR = new Creator<CustomerConfirmationModel>() {
        @Override
        public CustomerConfirmationModel createFromParcel(Parcel in) {
            return new CustomerConfirmationModel(in);
        }

        @Override
        public CustomerConfirmationModel[] newArray(int size) {
            return new CustomerConfirmationModel[size];
        }
    };

    public String getJc_number() {
        return jc_number;
    }

    public void setJc_number(String jc_number) {
        this.jc_number = jc_number;
    }

    public File getSignature() {
        return signature;
    }

    public void setSignature(File signature) {
        this.signature = signature;
    }

    public File getSignatureer() {
        return signatureer;
    }

    public void setSignatureer(File signatureer) {
        this.signatureer = signatureer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // signature and signatureer are not written, so they do not survive parceling.
        dest.writeString(jc_number);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
