/*
 * Represents one material gate pass with its id, pass number, attachment path, status id, item
 * list and a nested SecurityMaterialGatePassModel, all mapped by Gson from the annotated keys. The
 * items are SecurityMaterialGateOutModel entries parcelled as a typed list. The nested pass is
 * parcelled with writeParcelable, so the whole tree travels in one Parcel. setStatus_id and
 * setSecurityMaterialGatePassModel are the only setters.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SecurityMaterialGateOutModelParent extends CheckModel implements  Parcelable {

    /**
     * The -1 and empty-string defaults come from the field initializers; the Parcel constructor
     * overwrites them and sets null wherever the presence byte is 0.
     */
    @SerializedName("id") private Integer id = -1;
    @SerializedName("material_gate_pass_number") private String material_gate_pass_number = "";
    @SerializedName("attachment_path") private String attachment_path = "";
    @SerializedName("status_id") private Integer status_id = -1;
    @SerializedName("gate_pass_items") ArrayList<SecurityMaterialGateOutModel> gate_pass_items;
    /**
     * Bound to the key securityMaterialGatePassModel, which is spelled like the field name rather
     * than in the snake_case form of the keys above.
     */
    @SerializedName("securityMaterialGatePassModel") SecurityMaterialGatePassModel securityMaterialGatePassModel;

    /**
     * The read order matches writeToParcel. status_id is read after a presence byte, as it is
     * written that way.
     */
    protected SecurityMaterialGateOutModelParent(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        material_gate_pass_number = in.readString();
        attachment_path = in.readString();
        if (in.readByte() == 0) {
            status_id = null;
        } else {
            status_id = in.readInt();
        }
        gate_pass_items = in.createTypedArrayList(SecurityMaterialGateOutModel.CREATOR);
        // readParcelable needs the class loader of SecurityMaterialGatePassModel to find its
        // CREATOR, and it returns null if null was written.
        securityMaterialGatePassModel = in.readParcelable(SecurityMaterialGatePassModel.class.getClassLoader());
    }

    public static final Creator<SecurityMaterialGateOutModelParent> CREATOR = new Creator<SecurityMaterialGateOutModelParent>() {
        @Override
        public SecurityMaterialGateOutModelParent createFromParcel(Parcel in) {
            return new SecurityMaterialGateOutModelParent(in);
        }

        @Override
        public SecurityMaterialGateOutModelParent[] newArray(int size) {
            return new SecurityMaterialGateOutModelParent[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        // Strings need no presence byte, because writeString and readString keep a null as null.
        dest.writeString(material_gate_pass_number);
        dest.writeString(attachment_path);
        // status_id is written after a presence byte, so a null value is kept.
        if (status_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(status_id);
        }
        dest.writeTypedList(gate_pass_items);
        // writeParcelable records the nested object's class name before its fields, and
        // readParcelable uses that name to pick the creator; flags are passed through unchanged.
        dest.writeParcelable(securityMaterialGatePassModel, flags);
    }
    public Integer getStatus_id() {
        return check(status_id);
    }

    public void setStatus_id(Integer status_id) {
        this.status_id = status_id;
    }

    public Integer getId() {
        return check(id);
    }

    public String getMaterial_gate_pass_number() {
        return check(material_gate_pass_number);
    }

    public String getAttachment_path() {
        return check(attachment_path);
    }

    public ArrayList<SecurityMaterialGateOutModel> getGate_pass_items() {
        return check(gate_pass_items);
    }

    /**
     * Returned without check, so callers get null when neither the JSON, the parcel nor the setter
     * supplied a value.
     */
    public SecurityMaterialGatePassModel getSecurityMaterialGatePassModel() {
        return securityMaterialGatePassModel;
    }

    public void setSecurityMaterialGatePassModel(SecurityMaterialGatePassModel securityMaterialGatePassModel) {
        this.securityMaterialGatePassModel = securityMaterialGatePassModel;
    }

}
