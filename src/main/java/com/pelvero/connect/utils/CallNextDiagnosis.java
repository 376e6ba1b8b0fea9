/*
 * Loads the inspection data of an inward and opens the inspection screen.
 * callVehicleInspectionActivity posts the inward id and shows a progress bar tied to the call. On
 * a successful reply it first refreshes the inward model's status and approval, then builds an
 * InspectionModel from the reply's extras with one header per item group. It then forwards an
 * intent carrying the inward model or, with flag 2, the job card that now holds it. Refusals, 401
 * and failures end as toasts or a logout, and the progress bar is dismissed on each path that
 * follows showProgress.
 */
package com.pelvero.connect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.BaseDrawerActivity;
import com.pelvero.connect.models.InspectionHeaderModel;
import com.pelvero.connect.models.InspectionItemModel;
import com.pelvero.connect.models.InspectionModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drawer screen of the inward diagnosis steps. After the expert diagnosis is saved, the next step
 * is the vehicle inspection: callVehicleInspectionActivity loads it and opens its screen.
 */
public class CallNextDiagnosis extends BaseDrawerActivity {

    /**
     * Loads the inspection item groups of the inward (entry 7 of inward_view_details), stores them
     * on the inward model as one header per group and opens the inspection screen (entry 8 of
     * getInwardClasses) with the same model and flag extras.
     */
    public void callVehicleInspectionActivity(Activity activity, Context context, InwardListModel inwardListModel, JobCardListModel jobCardListModel, Integer flag) {
        // Offline, the method returns before any progress bar is shown or request is made.
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> params = new HashMap<>();
        // The inward id goes as text and is the only field of the form body.
        params.put("id", String.valueOf(inwardListModel.getId()));
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[7], params);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(context, activity);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Dismissed first, so no response code, and no parse error below, leaves a
                    // progress bar behind.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = gson.toJson(response.body());
                            JSONObject responseJson = new JSONObject(json);
                            if (responseJson.optBoolean("success")) {
                                JSONObject jobOrder = responseJson.optJSONObject("job_order");
                                if (jobOrder != null) {
                                    // The status object is optional. When present, both its name
                                    // and its id are copied, and an id missing from it gives 0.
                                    if (jobOrder.optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jobOrder.optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jobOrder.optJSONObject("status").optInt("id"));
                                    }
                                    // Only is_customer_approved equal to 1 marks approval; 0, a
                                    // missing key or any other number such as 2 gives false.
                                    inwardListModel.setCustomerApproved(jobOrder.optInt("is_customer_approved", 0) == 1);
                                }

                                JSONObject inspectionJson = new JSONObject();
                                // Only extras is wrapped, so Gson fills just that member of
                                // InspectionModel. If extras is missing, put with null adds no key
                                // and the model is parsed from {}.
                                inspectionJson.put("extras", responseJson.optJSONObject("extras"));
                                InspectionModel inspectionModel = gson.fromJson(inspectionJson.toString(), InspectionModel.class);

                                // One header per group, named by the group, holding the object
                                // entries of its vehicle_inspection_items.
                                ArrayList<InspectionHeaderModel> headers = new ArrayList<>();
                                // A reply without vehicle_inspection_item_groups makes the loop
                                // throw, which the catch below reports, and no screen opens.
                                JSONArray groups = responseJson.optJSONArray("vehicle_inspection_item_groups");
                                for (int i = 0; i < groups.length(); i++) {
                                    JSONObject group = groups.optJSONObject(i);
                                    JSONObject items = group.optJSONObject("vehicle_inspection_items");
                                    // Items may come as an object keyed by id or as an array. An
                                    // array is rewritten as an object keyed by position, so [a, b]
                                    // becomes {"0": a, "1": b} and one loop reads both forms. If
                                    // the key holds neither, the header gets no items.
                                    if (items == null) {
                                        items = new JSONObject();
                                        JSONArray itemArray = group.optJSONArray("vehicle_inspection_items");
                                        for (int j = 0; itemArray != null && j < itemArray.length(); j++) {
                                            items.put(String.valueOf(j), itemArray.opt(j));
                                        }
                                    }
                                    ArrayList<InspectionItemModel> itemList = new ArrayList<>();
                                    Iterator<String> keys = items.keys();
                                    while (keys.hasNext()) {
                                        JSONObject item = items.optJSONObject(keys.next());
                                        // Entries that are not JSON objects are skipped.
                                        if (item != null) {
                                            itemList.add(gson.fromJson(item.toString(), InspectionItemModel.class));
                                        }
                                    }
                                    InspectionHeaderModel header = new InspectionHeaderModel();
                                    // A group without a name gives an empty group title.
                                    header.setGroup(group.optString("name"));
                                    header.setInspectionItemsArrayList(itemList);
                                    headers.add(header);
                                }
                                inspectionModel.setInspectionHeaderModel(headers);
                                inwardListModel.setInspectionModel(inspectionModel);

                                IntentHelpers intentHelpers = new IntentHelpers(activity, context);
                                Intent intent = new Intent(context, intentHelpers.getInwardClasses().get(8));
                                // With flag 2 the updated inward model is set into the job card,
                                // and the job card travels under model; any other flag sends the
                                // inward model itself.
                                if (flag == 2) {
                                    jobCardListModel.setInwardListModel(inwardListModel);
                                    intent.putExtra("model", jobCardListModel);
                                } else {
                                    intent.putExtra("model", inwardListModel);
                                }
                                // The flag goes along unchanged; with 2 it marks that model holds
                                // the job card.
                                intent.putExtra("flag", flag);
                                intentHelpers.forwardIntent(intent);
                            } else {
                                SuccessModel successModel = gson.fromJson(json, SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            except(String.valueOf(t), t);
                        }
                    } else if (response.code() == 401) {
                        // A 401 logs out instead of showing a toast.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The connection is checked again to tell a lost network from a server
                    // failure, and the progress bar is dismissed after the toast.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable t) {
            // A failure after showProgress would otherwise leave the bar on screen, so it is
            // dismissed before the error is reported.
            progressBarHelper.dismissProgress();
            except(String.valueOf(t), t);
        }
    }
}
