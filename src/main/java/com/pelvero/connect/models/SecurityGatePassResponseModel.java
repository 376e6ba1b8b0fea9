/*
 * Wraps a gate pass list response: material_gate_passes maps to a list of
 * SecurityMaterialGatePassModel and total_records to a count, both read through check.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SecurityGatePassResponseModel extends SuccessModel {
    public ArrayList<SecurityMaterialGatePassModel> getMaterialGatePassListModelArrayList() {
        return check(securityMaterialGatePassModelArrayList);
    }
    @SerializedName("material_gate_passes") private ArrayList<SecurityMaterialGatePassModel> securityMaterialGatePassModelArrayList;
    @SerializedName("total_records") Integer total_records;
    public Integer getTotal_records() {
        return check(total_records);
    }
}
