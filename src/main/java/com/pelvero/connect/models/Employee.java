/*
 * Pairs an employee id with that employee's outlet, mapped by Gson from the keys id and outlet and
 * parcelled as the outlet followed by the id.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Employee extends CheckModel implements Parcelable {
    @SerializedName("outlet")
    private Outlet outlet;
    @SerializedName("id")
    private String id;

    /**
     * The public no-argument constructor lets callers create an empty instance.
     */
    public Employee() {
    }

    /**
     * Hands check a fresh Outlet as the fallback argument.
     */
    public Outlet getOutlet() {
        return check(outlet,new Outlet());
    }

    public String getId() {
        return check(id);
    }


    protected Employee(Parcel in) {
        outlet = in.readParcelable(Outlet.class.getClassLoader());
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(outlet, flags);
        dest.writeString(id);
    }

    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel in) {
            return new Employee(in);
        }

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };
}
