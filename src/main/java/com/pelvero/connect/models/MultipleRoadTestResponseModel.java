/*
 * Wraps the road_test_gate_pass array of a response as a list of MultipleRoadTestModel entries.
 * The list starts empty, and its getter passes it through check.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MultipleRoadTestResponseModel extends CheckModel {

    @SerializedName("road_test_gate_pass")

    ArrayList<MultipleRoadTestModel> multipleRoadTestModels = new ArrayList<>();

    public ArrayList<MultipleRoadTestModel> getMultipleRoadTestModels() {
        return check(multipleRoadTestModels);
    }
}
