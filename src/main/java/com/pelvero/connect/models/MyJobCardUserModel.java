/*
 * Holds a user profile: id, name, e_code, state, outlet, role and image, filled by Gson and passed
 * between Android components as a Parcelable. The string fields start as empty strings. Each
 * getter passes its field through check, and each setter stores the given value as is. The Parcel
 * constructor and writeToParcel keep one order: the flagged id, then the six strings.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyJobCardUserModel extends CheckModel implements Parcelable {
    @SerializedName("id")
    Integer id;

    public String getName() {
        return check(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gson builds this class through its no-argument constructor, so a JSON object without a name
     * key leaves this empty default in place.
     */
    @SerializedName("name")
    String name="";

    public String getE_code() {
        return check(e_code);
    }
    public void setE_code(String e_code) {
        this.e_code = e_code;
    }
    @SerializedName("e_code")
    String e_code="";

    public String getState() {
        return check(state);
    }
    public void setState(String state) {
        this.state = state;
    }
    @SerializedName("state")
    String state="";

    public String getOutlet() {
        return check(outlet);
    }
    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }
    @SerializedName("outlet")
    String outlet="";

    public String getRole() {
        return check(role);
    }
    public void setRole(String role) {
        this.role = role;
    }
    @SerializedName("role")
    String role="";

    public String getImage() {
        return check(image);
    }
    public void setImage(String image) {
        this.image = image;
    }
    @SerializedName("image")
    String image="";

    /**
     * Overwrites the empty defaults with whatever was written, null included, because readString
     * returns null for a string that was written as null.
     */
    protected MyJobCardUserModel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        e_code = in.readString();
        state = in.readString();
        outlet = in.readString();
        role = in.readString();
        image = in.readString();

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte separates a missing id from a real one. For example, id 7 is written as
        // byte 1 then int 7, and a null id as byte 0 alone.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(name);
        dest.writeString(e_code);
        dest.writeString(state);
        dest.writeString(outlet);
        dest.writeString(role);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this public static field, which must be
     * named CREATOR.
     */
    public static final Creator<MyJobCardUserModel> CREATOR = new Creator<MyJobCardUserModel>() {
        @Override
        public MyJobCardUserModel createFromParcel(Parcel in) {
            return new MyJobCardUserModel(in);
        }

        @Override
        public MyJobCardUserModel[] newArray(int size) {
            return new MyJobCardUserModel[size];
        }
    };

    public MyJobCardUserModel() {
    }

    public Integer getId() {
        return check(id);

    }

}
