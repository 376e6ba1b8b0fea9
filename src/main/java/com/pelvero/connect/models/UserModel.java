/*
 * Holds a user profile mapped from JSON by Gson and passed between components as a Parcelable. It
 * covers id, token, names, contacts, permissions, company, reporting manager, businesses, employee
 * and vehicle details. The parcel constructor and writeToParcel list fields in the same order,
 * starting with image, and the two must stay in step. Most getters route through CheckModel's
 * check helper, and the object getters pass a new default instance as the fallback argument.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserModel extends CheckModel implements Parcelable {
    @SerializedName("id")
    private String id;

    @SerializedName("token")
    private String token;

    @SerializedName("is_kanban_app")
    private boolean isKanbanApp;

    @SerializedName("designation")
    private String designation;

    @SerializedName("name")
    private String name;

    @SerializedName("employee")
    private Employee employee;

    /**
     * Mapped from the JSON key path, not image.
     */
    @SerializedName("path")
    String image;

    @SerializedName("permissions")
    private ArrayList<String> permissionsArrayList;

    @SerializedName("contact_number")
    private String contactNumber;

    @SerializedName("username")
    private String userName;

    @SerializedName("mobile_number")
    private String mobileNumber;

    @SerializedName("email")
    private String Email;

    @SerializedName("company")
    private DropdownModel company;

    @SerializedName("reporting_manager")
    private DropdownModel reportinaManager;

    @SerializedName("businesses")
    private ArrayList<DropdownModel> businesses;

    @SerializedName("ecode")
    private String ecode;

    @SerializedName("current_date")
    private String currentDate;

    @SerializedName("vehicle_details")
    private InventryItemsModel vehicleDetails;

    @SerializedName("user_log_id")
    private String user_log_id;

    public String getUser_log_id() {
        return user_log_id;
    }

    public void setUser_log_id(String user_log_id) {
        this.user_log_id = user_log_id;
    }

    public UserModel() {
    }

    /**
     * Each call allocates a new DropdownModel as the fallback argument, even when company is set.
     */
    public DropdownModel getCompany() {
        return check(company, new DropdownModel());
    }

    public DropdownModel getReportinaManager() {
        return check(reportinaManager, new DropdownModel());
    }

    public ArrayList<DropdownModel> getBusinesses() {
        return check(businesses);
    }

    public ArrayList<String> getPermissionsArrayList() {
        return check(permissionsArrayList);
    }

    public Employee getEmployee() {
        return check(employee, new Employee());
    }

    /**
     * Reads in writeToParcel's order, so image comes first although it is declared later. Nested
     * parcelables are read with their own class loaders, and permissions use createStringArrayList
     * to pair with writeStringList.
     */
    protected UserModel(Parcel in) {
        image = in.readString();
        id = in.readString();
        designation = in.readString();
        token = in.readString();
        name = in.readString();
        employee = in.readParcelable(Employee.class.getClassLoader());
        permissionsArrayList = in.createStringArrayList();
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        isKanbanApp = in.readByte() != 0;
        contactNumber = in.readString();
        userName = in.readString();
        mobileNumber = in.readString();
        Email = in.readString();
        company = in.readParcelable(DropdownModel.class.getClassLoader());
        reportinaManager = in.readParcelable(DropdownModel.class.getClassLoader());
        // Pairs with writeTypedList; a list written as null is read back as null.
        businesses = in.createTypedArrayList(DropdownModel.CREATOR);
        ecode = in.readString();
        currentDate = in.readString();
        vehicleDetails = in.readParcelable(InventryItemsModel.class.getClassLoader());
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    public String getImage() {
        return check(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return check(name);
    }

    public String getId() {
        return check(id);
    }

    public String getDesignation() {
        return check(designation);
    }

    public String getToken() {
        return check(token);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isKanbanApp() {
        return isKanbanApp;
    }

    public String getContactNumber() {
        return check(contactNumber);
    }

    public String getMobileNumber() {
        return check(mobileNumber);
    }

    public String getEmail() {
        return check(Email);
    }

    public String getUserName() {
        return userName;
    }

    public String getEcode() {
        return check(ecode);
    }

    public String getCurrentDate() {
        return check(currentDate);
    }

    public InventryItemsModel getVehicleDetails() {
        return vehicleDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written at the same position the constructor reads it; otherwise every
     * later field is read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(image);
        parcel.writeString(id);
        parcel.writeString(designation);
        parcel.writeString(token);
        parcel.writeString(name);
        parcel.writeParcelable(employee, i);
        parcel.writeStringList(permissionsArrayList);
        parcel.writeByte((byte) (isKanbanApp ? 1 : 0));
        parcel.writeString(contactNumber);
        parcel.writeString(userName);
        parcel.writeString(mobileNumber);
        parcel.writeString(Email);
        parcel.writeParcelable(company, i);
        parcel.writeParcelable(reportinaManager, i);
        parcel.writeTypedList(businesses);
        parcel.writeString(ecode);
        parcel.writeString(currentDate);
        parcel.writeParcelable(vehicleDetails, i);
    }
}
