/*
 * Holds a user record and a list of job cards, filled from the JSON keys "user" and
 * "my_job_card_list", and carries them between Android components as a Parcelable. The Parcel
 * constructor reads the same two values in the order that writeToParcel writes them, so the two
 * methods must change together.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyJobModel extends SuccessModel implements Parcelable {
    @SerializedName("user")
    MyJobCardUserModel myJobCardUserModel=new MyJobCardUserModel();
    @SerializedName("my_job_card_list")
    ArrayList<MyJobCardsModel> myJobCardsModelArrayList=new ArrayList<>();

    public MyJobModel() {
    }
    /**
     * Reads the user first and then the card list. Swapping the order here or in writeToParcel
     * would misread the Parcel. A list that was written as null comes back null, not empty.
     */
    public MyJobModel(Parcel in) {
        myJobCardUserModel = in.readParcelable(MyJobCardUserModel.class.getClassLoader());
        myJobCardsModelArrayList = in.createTypedArrayList(MyJobCardsModel.CREATOR);
    }

    public MyJobCardUserModel getMyJobCardUserModel() {
        return myJobCardUserModel;
    }

    public void setMyJobCardUserModel(MyJobCardUserModel myJobCardUserModel) {
        this.myJobCardUserModel = myJobCardUserModel;
    }

    public ArrayList<MyJobCardsModel> getMyJobCardsModelArrayList() {
        return myJobCardsModelArrayList;
    }

    public void setMyJobCardsModelArrayList(ArrayList<MyJobCardsModel> myJobCardsModelArrayList) {
        this.myJobCardsModelArrayList = myJobCardsModelArrayList;
    }

    public static final Creator<MyJobModel> CREATOR = new Creator<MyJobModel>() {
        @Override
        public MyJobModel createFromParcel(Parcel in) {
            return new MyJobModel(in);
        }

        @Override
        public MyJobModel[] newArray(int size) {
            return new MyJobModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(myJobCardUserModel, flags);
        dest.writeTypedList(myJobCardsModelArrayList);
    }
}
