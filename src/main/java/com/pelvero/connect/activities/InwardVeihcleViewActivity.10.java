package com.pelvero.connect.activities;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.InspectionHeaderModel;
import com.pelvero.connect.models.InspectionItemModel;
import com.pelvero.connect.models.InspectionModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.RoadTestModel;
import com.pelvero.connect.models.ScheduleModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"rawtypes", "unchecked"})
public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {
    // Must be non-null before any call* method runs, since each reads its id.
    private InwardListModel inwardListModel;


    // Loads inspection item groups, builds one header per group name and opens the inspection
    // report screen. Does nothing but toast when offline.
    private void callInspectionReportPage() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance()
                .getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap params = new HashMap<>();
        params.put("id", String.valueOf(inwardListModel.getId()));
        // The endpoint path is entry 7 of inward_view_details appended to url. The road test and
        // OEM calls use entries 5 and 9.
        Call<Object> stringCall = retroFotAPIInterface.HashMpaDetails(url + getResources().
                getStringArray(R.array.inward_view_details)[7], params);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, stringCall);
            stringCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a generic Object, so it is written back to JSON
                            // text with the same DoubleSerializer setup before org.json walks it.
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());

                            JSONObject jsonObject1 = new JSONObject(s);
                            // A missing success flag reads as false and falls to the error branch.
                            if (jsonObject1.optBoolean("success")) {

                                // Status and approval on inwardListModel are refreshed from
                                // job_order before navigation. Approval is true only when
                                // is_customer_approved is exactly 1, and a missing value counts as
                                // not approved.
                                if (jsonObject1.optJSONObject("job_order") != null) {
                                    if (jsonObject1.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject1.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject1.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (jsonObject1.optJSONObject("job_order").optInt("is_customer_approved", 0) == 1) {
                                        inwardListModel.setCustomerApproved(true);
                                    } else {
                                        inwardListModel.setCustomerApproved(false);
                                    }
                                }


                                // Only extras is copied into the object Gson maps to
                                // InspectionModel; the grouped headers are attached afterwards.
                                JSONObject jsonObject = new JSONObject();
                                HashMap<String, ArrayList<InspectionItemModel>> inspectItemsHashMap = new HashMap<>();
                                jsonObject.put("extras", jsonObject1.optJSONObject("extras"));

                                JSONArray groupArray = jsonObject1.optJSONArray("vehicle_inspection_item_groups");

                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                // If the response has no vehicle_inspection_item_groups array,
                                // groupArray is null. The loop then throws and the outer catch
                                // reports it.
                                for (int i = 0; i < groupArray.length(); i++) {
                                    // The try sits inside the loop, so a malformed group is logged
                                    // and skipped while the other groups still load.
                                    try {
                                        JSONObject text = (JSONObject) groupArray.get(i);
                                        JSONObject snaps = text.optJSONObject("vehicle_inspection_items");
                                        Iterator iterator = snaps.keys();
                                        ArrayList<InspectionItemModel> list = new ArrayList<>();
                                        while (iterator.hasNext()) {
                                            String key = (String) iterator.next();
                                            // Only object-valued entries become inspection items;
                                            // any other value under vehicle_inspection_items is
                                            // ignored.
                                            if (snaps.get(key) instanceof JSONObject) {
                                                list.add(gson.fromJson(snaps.optJSONObject(key).toString(), InspectionItemModel.class));
                                            }
                                        }
                                        // Groups are keyed by name, so two groups with the same
                                        // name keep only the later list.
                                        inspectItemsHashMap.put(text.optString("name"), list);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }

                                InspectionModel inspectionModel = gson.fromJson(jsonObject.toString(), InspectionModel.class);


                                inspectItemsHashMap.entrySet().iterator();
                                ArrayList<InspectionHeaderModel> list = new ArrayList<>();

                                // HashMap iteration order is unspecified, so header order need not
                                // follow the server's group order.
                                for (HashMap.Entry<String, ArrayList<InspectionItemModel>> entry : inspectItemsHashMap.entrySet()) {
                                    String key = entry.getKey();
                                    ArrayList<InspectionItemModel> value = entry.getValue();

                                    InspectionHeaderModel inspectionHeaderModel = new InspectionHeaderModel();
                                    inspectionHeaderModel.setGroup(String.valueOf(key));
                                    inspectionHeaderModel.setInspectionItemsArrayList(value);
                                    list.add(inspectionHeaderModel);
                                }
                                Intent intent;
                                inspectionModel.setInspectionHeaderModel(list);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // Position 8 of getInwardClasses picks the next screen, so
                                // reordering that list changes where this opens.
                                intent = new Intent(InwardVeihcleViewActivity.this, (Class) intentHelpers.getInwardClasses().get(8));
                                // The parsed model travels on inwardListModel, not in the intent
                                // extras.
                                inwardListModel.setInspectionModel(inspectionModel);
                                intentHelpers.forwardIntent(addFlags(intent));

                            } else {
                                // Errors are shown in priority order: the first entry of errors,
                                // then error, then message. If all are empty, nothing is shown.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(s, SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast((String) successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            // Progress was already dismissed at the top of onResponse; this
                            // repeats it on the error path.
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(t), t);
                        }
                    } else if (response.code() == 401) {
                        // 401 logs the user out; any other non-200 code shows a generic server
                        // error.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // On failure a message is shown only if the connection is gone; other failures
                    // just dismiss the progress.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    progressBarHelper.dismissProgress();
                }
            });

        } catch (Throwable t) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(t), t);
        }
    }

    // Loads road test details, converts trade plates into dropdown entries and opens the road test
    // screen. Does nothing but toast when offline.
    private void callRoadTestObservationsPage() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance()
                .getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap params = new HashMap<>();
        params.put("id", String.valueOf(inwardListModel.getId()));
        Call<Object> stringCall = retroFotAPIInterface.HashMpaDetails(url + getResources().
                getStringArray(R.array.inward_view_details)[5], params);


        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, stringCall);
            stringCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());

                            JSONObject jsonObject1 = new JSONObject(s);
                            if (jsonObject1.optBoolean("success")) {

                                if (jsonObject1.optJSONObject("job_order") != null) {
                                    if (jsonObject1.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject1.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject1.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (jsonObject1.optJSONObject("job_order").optInt("is_customer_approved", 0) == 1) {
                                        inwardListModel.setCustomerApproved(true);
                                    } else {
                                        inwardListModel.setCustomerApproved(false);
                                    }
                                }


                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("extras", jsonObject1.optJSONObject("extras"));
                                // If job_order is absent, jsonObject2 is null and the next line
                                // throws into the outer catch. The same happens at 210 when extras
                                // is absent.
                                JSONObject jsonObject2 = jsonObject1.optJSONObject("job_order");
                                jsonObject.put("is_road_test_required", jsonObject2.optInt("is_road_test_required"));
                                jsonObject.put("road_test_report", jsonObject2.optString("road_test_report"));
                                jsonObject.put("road_test_prefered_by", jsonObject2.optJSONObject("road_test_prefered_by"));
                                // isEmployee is 1 only when road_test_done_by_id is exactly 8101;
                                // any other value, or a missing id (optInt gives 0), yields 0.
                                jsonObject.put("isEmployee", (jsonObject2.optInt("road_test_done_by_id") == 8101) ? 1 : 0);
                                JSONArray array = new JSONArray();
                                JSONArray arrays = jsonObject.optJSONObject("extras").optJSONArray("trade_plate_number_list");
                                jsonObject2.optString("road_test_trade_plate_number_id");
                                // Each trade plate is reshaped into the id/name/minimum_amount
                                // dropdown shape. The plate number text fills both id and name,
                                // and the plate's own id goes into minimum_amount. For example,
                                // {"id":3,"trade_plate_number":"AB12"} becomes
                                // {"id":"AB12","name":"AB12","minimum_amount":"3"}.
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject newJsonObject = new JSONObject();
                                    String label = arrays.optJSONObject(i).optString("trade_plate_number");
                                    String id = arrays.optJSONObject(i).optString("id");
                                    newJsonObject.put("id", label);
                                    newJsonObject.put("name", label);
                                    newJsonObject.put("minimum_amount", id);
                                    array.put(newJsonObject);
                                }
                                // The reshaped list goes under a new key and the raw list is
                                // removed, so only the dropdown shape reaches Gson for
                                // RoadTestModel.
                                jsonObject.optJSONObject("extras").put("trade_plate_number_list_", array);
                                jsonObject.optJSONObject("extras").remove("trade_plate_number_list");

                                // The current plate is reshaped the same way, so its id (the plate
                                // number text) matches an entry in trade_plate_number_list_.
                                if (jsonObject2.optJSONObject("trade_plate_number") != null) {
                                    JSONObject pateJsonInfo = new JSONObject();
                                    pateJsonInfo.put("id", jsonObject2.optJSONObject("trade_plate_number").optString("trade_plate_number"));
                                    pateJsonInfo.put("name", jsonObject2.optJSONObject("trade_plate_number").optString("trade_plate_number"));
                                    pateJsonInfo.put("minimum_amount", jsonObject2.optJSONObject("trade_plate_number").optString("id"));
                                    jsonObject.put("road_test_trade_plate_number", pateJsonInfo);
                                }


                                RoadTestModel roadTestModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), RoadTestModel.class);
                                roadTestModel.getExtrasModel().getDropdownTwoModelArrayList();

                                Intent intent;
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // Position 6 of getInwardClasses picks the road test screen.
                                intent = new Intent(InwardVeihcleViewActivity.this, (Class) intentHelpers.getInwardClasses().get(6));
                                inwardListModel.setRoadTestModel(roadTestModel);
                                intentHelpers.forwardIntent(addFlags(intent));

                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(s, SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast((String) successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(t), t);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable t) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(t), t);
        }
    }

    // Loads labour and part lines with their totals, reshapes each row for ScheduleModel and opens
    // the recommendations screen. Does nothing but toast when offline.
    private void callOEMRecomendations() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance()
                .getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap params = new HashMap<>();
        params.put("id", String.valueOf(inwardListModel.getId()));
        // The record id is sent under both id and job_order_id.
        params.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> stringCall = retroFotAPIInterface.HashMpaDetails(url + getResources().
                getStringArray(R.array.inward_view_details)[9], params);


        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, stringCall);
            stringCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject1 = new JSONObject(s);
                            if (jsonObject1.optBoolean("success")) {
                                JSONObject jsonObject = new JSONObject();
                                if (jsonObject1.optJSONObject("job_order") != null) {
                                    // customer_voices is copied only when job_order is present;
                                    // otherwise ScheduleModel gets none.
                                    jsonObject.put("customer_voices", jsonObject1.optJSONArray("customer_voices"));
                                    if (jsonObject1.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject1.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject1.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (jsonObject1.optJSONObject("job_order").optInt("is_customer_approved", 0) == 1) {
                                        inwardListModel.setCustomerApproved(true);
                                    } else {
                                        inwardListModel.setCustomerApproved(false);
                                    }
                                }
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                // Amounts may carry thousands separators, so commas are stripped
                                // before parsing; "1,250.50" is passed on as "1250.50".
                                jsonObject.put("total_amount", new DigitsHelper().parseDouble(jsonObject1.optString("total_amount").replace(",", "")));
                                jsonObject.put("labour_amount", new DigitsHelper().parseDouble(jsonObject1.optString("labour_amount").replace(",", "")));
                                jsonObject.put("parts_rate", new DigitsHelper().parseDouble(jsonObject1.optString("parts_rate").replace(",", "")));
                                // This reads job_order without the null check used above, so a
                                // response without job_order fails here into the outer catch.
                                jsonObject.put("outlet_id", jsonObject1.optJSONObject("job_order").optInt("outlet_id"));
                                JSONArray arrays = jsonObject1.optJSONArray("labour_details");
                                // Labour rows are changed in place, and the same array is then
                                // stored into the outgoing object.
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject outerJson = (JSONObject) arrays.get(i);

                                    // Repair order fields are lifted onto the labour row itself.
                                    // part_details is built only when a repair_order_type exists,
                                    // using the row's name and the repair order's amount. uom
                                    // carries the repair order's hours as its name.
                                    if (outerJson.optJSONObject("repair_order") != null) {
                                        JSONObject innerJSON = outerJson.optJSONObject("repair_order");
                                        outerJson.put("repair_type", innerJSON.optJSONObject("repair_order_type"));
                                        outerJson.put("is_editable", innerJSON.optInt("is_editable"));
                                        if (outerJson.optJSONObject("repair_type") != null) {
                                            JSONObject jsonObjectis = new JSONObject();
                                            jsonObjectis.put("name", outerJson.optString("name"));
                                            // optDouble gives NaN when amount is missing, and
                                            // JSONObject.put rejects NaN with a JSONException,
                                            // which ends in the outer catch.
                                            jsonObjectis.put("amount", innerJSON.optDouble("amount"));
                                            outerJson.put("part_details", jsonObjectis);
                                        }

                                        JSONObject jd = new JSONObject();
                                        jd.put("name", innerJSON.optString("hours"));
                                        outerJson.put("uom", jd);
                                    }
                                    JSONObject outerJsonssa = new JSONObject();
                                    // split_order_type is read as a string before the same key is
                                    // overwritten with a {name, id} object. Reversing these two
                                    // steps would read back the new object instead of the text.
                                    outerJsonssa.put("name", outerJson.optString("split_order_type"));
                                    outerJsonssa.put("id", outerJson.optString("split_order_type_id"));
                                    outerJson.put("split_order_type", outerJsonssa);

                                    JSONObject cus = new JSONObject();
                                    // customer_voice_ is always set. It is an empty object when
                                    // the row has no voice; otherwise its name is code and name
                                    // joined by "/", e.g. "CV01/Noise".
                                    JSONObject cuss = outerJson.optJSONObject("customer_voice");
                                    if (cuss != null) {
                                        cus.put("id", cuss.optString("id"));
                                        cus.put("name", cuss.optString("code") + "/" + cuss.optString("name"));
                                    }
                                    outerJson.put("customer_voice_", cus);


                                }
                                jsonObject.put("labour_details", arrays);
                                JSONArray inventoryArray = jsonObject1.optJSONArray("part_details");
                                for (int i = 0; i < inventoryArray.length(); i++) {
                                    JSONObject outerJson = (JSONObject) inventoryArray.get(i);

                                    JSONObject innerJSON = outerJson.optJSONObject("part");

                                    if (innerJSON != null) {
                                        // The same part object is stored under four keys, so a
                                        // later change made through any one of them shows in all
                                        // four. The row's rate replaces the part's own pricing,
                                        // and mrp is dropped first.
                                        innerJSON.remove("mrp");
                                        innerJSON.put("rate", outerJson.optString("rate"));
                                        outerJson.put("repair_order", innerJSON);
                                        outerJson.put("repair_type", innerJSON);
                                        outerJson.put("part_details", innerJSON);
                                        outerJson.put("repair_order_parts", innerJSON.optJSONArray("repair_order_parts"));
                                    }

                                    JSONObject outerJsonssa = new JSONObject();
                                    outerJsonssa.put("name", outerJson.optString("split_order_type"));
                                    outerJsonssa.put("id", outerJson.optString("split_order_type_id"));
                                    outerJson.put("split_order_type", outerJsonssa);


                                    JSONObject cus = new JSONObject();
                                    JSONObject cuss = outerJson.optJSONObject("customer_voice");
                                    if (cuss != null) {
                                        cus.put("id", cuss.optString("id"));
                                        cus.put("name", cuss.optString("code") + "/" + cuss.optString("name"));
                                    }
                                    outerJson.put("customer_voice_", cus);


                                }
                                jsonObject.put("labours", jsonObject1.optJSONArray("labours"));
                                jsonObject.put("part_details", inventoryArray);
                                ScheduleModel scheduleModel = gson.fromJson(jsonObject.toString(), ScheduleModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // Position 10 of getInwardClasses picks the next screen; flag_ 0
                                // is passed with it.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, (Class) intentHelpers.getInwardClasses().get(10));
                                inwardListModel.setScheduleModel(scheduleModel);
                                intent.putExtra("flag_", 0);
                                intentHelpers.forwardIntent(addFlags(intent));

                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject1.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast((String) successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(t), t);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable t) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(t), t);
        }

    }
}
