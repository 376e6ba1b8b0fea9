/*
 * Pairs a captured image file and its prepared multipart upload part with a DropdownModel that
 * labels it. Only dropdownModel is written to and read from a Parcel. A copy rebuilt through
 * CREATOR therefore has null filePart and file.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import okhttp3.MultipartBody;

public class ImageModel implements Parcelable {
    private MultipartBody.Part filePart;
    private File file;
    private DropdownModel dropdownModel;

    public ImageModel() {
    }

    public ImageModel(MultipartBody.Part filePart, File file, DropdownModel dropdownModel) {
        this.filePart = filePart;
        this.file = file;
        this.dropdownModel = dropdownModel;
    }

    /**
     * Reads only the DropdownModel, passing its class loader so the nested Parcelable can be
     * resolved.
     */
    protected ImageModel(Parcel in) {
        dropdownModel = in.readParcelable(DropdownModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(dropdownModel, flags);
    }

    public MultipartBody.Part getFilePart() {
        return filePart;
    }

    public File getFile() {
        return file;
    }

    public DropdownModel getDropdownModel() {
        return dropdownModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
}
