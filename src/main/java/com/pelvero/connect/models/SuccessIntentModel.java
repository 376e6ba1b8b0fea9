/*
 * Carries the contents of a result screen (title, three messages, success flag, a choice value, an
 * action string and a header model) and moves them between components as a Parcelable. It also
 * stores an index that picks which activity to open next. getIntentClass turns that index into an
 * activity class through a fixed two-entry list. The parcel constructor and writeToParcel must
 * match in order, with intentClass preceded by a presence byte.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvero.connect.activities.DashboardActivity;
import com.pelvero.connect.activities.InwardVehicleListActivity;

import java.util.ArrayList;

public class SuccessIntentModel implements Parcelable {
    int choice = 0;
    String message = "";
    String message1 = "";
    boolean isSuccess = true;
    String title = "";
    String message2 = "";
    String intentAction = "";
    SuccessHeaderModel successHeaderModel = new SuccessHeaderModel();
    /**
     * Index into getIntentClass's list: 0 selects InwardVehicleListActivity and 1 selects
     * DashboardActivity; it defaults to 0.
     */
    Integer intentClass = 0;

    /**
     * Builds the list on each call and indexes it; for example, setIntentClass(1) then
     * getIntentClass() returns DashboardActivity.class. Any other index throws
     * IndexOutOfBoundsException, and a null index throws NullPointerException on unboxing.
     */
    public Class getIntentClass() {
        ArrayList<Class> classes = new ArrayList<Class>();
        classes.add(InwardVehicleListActivity.class);
        classes.add(DashboardActivity.class);
        return classes.get(intentClass);
    }

    public void setIntentClass(Integer intentClass) {
        this.intentClass = intentClass;
    }

    public SuccessIntentModel() {

    }

    /**
     * message2 is read right after message1 even though it is declared later, because reading
     * follows writeToParcel's order, not the declaration order.
     */
    protected SuccessIntentModel(Parcel in) {
        choice = in.readInt();
        message = in.readString();
        message1 = in.readString();
        message2 = in.readString();
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        isSuccess = in.readByte() != 0;
        title = in.readString();
        if (in.readByte() == 0) {
            intentClass = null;
        } else {
            intentClass = in.readInt();
        }
        intentAction = in.readString();
        // Passes SuccessHeaderModel's class loader so the nested parcelable's class can be
        // resolved.
        successHeaderModel = in.readParcelable(SuccessHeaderModel.class.getClassLoader());
    }

    public static final Creator<SuccessIntentModel> CREATOR = new Creator<SuccessIntentModel>() {
        @Override
        public SuccessIntentModel createFromParcel(Parcel in) {
            return new SuccessIntentModel(in);
        }

        @Override
        public SuccessIntentModel[] newArray(int size) {
            return new SuccessIntentModel[size];
        }
    };

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage1() {
        return message1;
    }

    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    public SuccessHeaderModel getSuccessHeaderModel() {
        return successHeaderModel;
    }

    public void setSuccessHeaderModel(SuccessHeaderModel successHeaderModel) {
        this.successHeaderModel = successHeaderModel;
    }

    public String getMessage2() {
        return message2;
    }

    public void setMessage2(String message2) {
        this.message2 = message2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(choice);
        parcel.writeString(message);
        parcel.writeString(message1);
        parcel.writeString(message2);
        parcel.writeByte((byte) (isSuccess ? 1 : 0));
        parcel.writeString(title);
        if (intentClass == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(intentClass);
        }
        parcel.writeString(intentAction);
        parcel.writeParcelable(successHeaderModel, i);
    }
}
