package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.MaterialGatePassListModel;
import com.pelvero.connect.models.MultipleRoadTestModel;
import com.pelvero.connect.models.SecurityMaterialGateOutModelParent;
import com.pelvero.connect.models.SecurityMaterialGatePassModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for viewing an inward vehicle and its job card: road tests, returnable items, material
 * gate passes and inward cancellation. It depends on inwardListModel and jobCardListModel being
 * set before any of these methods run.
 */
public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener,
        SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    private PermissionHelper permissionHelper;
    private TextHelpers textHelpers;

    /**
     * Appends one row per road test to ll_content, in list order. Any exception is passed to
     * except, so a failure partway keeps the rows already added and skips the permission check.
     */
    private void roadTestViewInitiate(View v) {
        try {
            TextView nameTitle = v.findViewById(R.id.tv_title);
            ConstraintLayout constraintLayout = v.findViewById(R.id.cl_overall);
            LinearLayout linearLayout = v.findViewById(R.id.ll_content);
            TextView tvAdd = v.findViewById(R.id.tv_add);
            tvAdd.setText("+ Add New Road Test");
            nameTitle.setText("Road Test");
            for (int i = 0; i < jobCardListModel.getMultipleRoadTestResponseModel().getMultipleRoadTestModels().size(); i++) {
                MultipleRoadTestModel model = (MultipleRoadTestModel) jobCardListModel.getMultipleRoadTestResponseModel().getMultipleRoadTestModels().get(i);
                View view1 = getLayoutInflater().inflate(R.layout.row_material_gate_pass_details, null);
                TextView textView1 = view1.findViewById(R.id.tv1);
                TextView textView2 = view1.findViewById(R.id.tv2);
                TextView textView3 = view1.findViewById(R.id.tv3);
                TextView textView4 = view1.findViewById(R.id.tv4);
                // The first cell is "number\ndone-by / preferred-by"; the row layout is shared
                // with the material gate pass list.
                textView1.setText(model.getRoadTestNumber() + "\n" + model.getRoadTestDoneByModel().getValue() + " / " + model.getRoadTestPreferedByModel().getValue());
                textView2.setText("stk ovrflw err");
                textView3.setText(model.getTradePlateNumberModel().getValue());
                textView4.setText(model.getObservations());
                Button bt_view = view1.findViewById(R.id.bt_view);
                bt_view.setText("Edit");
                Button bt_edit = view1.findViewById(R.id.bt_edit);
                bt_edit.setVisibility(View.GONE);
                Button bt_update = view1.findViewById(R.id.bt_update);
                bt_update.setVisibility(View.VISIBLE);
                bt_update.setText("Update Observarions");
                linearLayout.addView(view1, linearLayout.getChildCount());
                bt_view.setVisibility(View.GONE);

                // The update button opens the cancel-reason dialog.
                bt_update.setOnClickListener(view -> {
                    showFinishPopup();
                });

                bt_view.setOnClickListener(v1 -> {
                    callRoadTest(model.getId());
                });
            }
            // Runs after the rows are built; the inward status id and the add label decide whether
            // adding is offered.
            permissionHelper.MaterialAdd(inwardListModel.getStatus_id(), tvAdd, 0);
        } catch (Throwable e) {
            except(e + "", e);
        }
    }

    /**
     * Full-screen dialog that cannot be dismissed by back or by touching outside. It closes only
     * through iv1 or cancel, or is replaced when a save succeeds.
     */
    private void showFinishPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.layout_update_road_test, null);
        TextView tv_observation = view1.findViewById(R.id.tv_observation);
        EditText et_observations = view1.findViewById(R.id.et_observations);
        ImageView iv1 = view1.findViewById(R.id.iv1);
        Button bt_cancel = view1.findViewById(R.id.bt_cancel);
        Button bt_save = view1.findViewById(R.id.bt_save);

        TextView tvTitle = view1.findViewById(R.id.tv1);

        tvTitle.setText("Reason for cancel");

        tv_observation.setText("Enter Reason");
        et_observations.setHint("Enter Reason");
        final Dialog openDialog = new Dialog(InwardVeihcleViewActivity.this);
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialog.setContentView(view1);
        openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        openDialog.setCanceledOnTouchOutside(false);
        openDialog.setCancelable(false);
        openDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        openDialog.show();

        iv1.setOnClickListener(v -> openDialog.dismiss());
        bt_cancel.setOnClickListener(v -> openDialog.dismiss());
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emptiness check runs before trim, so input of only spaces passes and an
                // empty reason is sent. The dialog stays open after save; on success the screen
                // reload replaces it.
                if (!et_observations.getText().toString().isEmpty()) {
                    cancelInwardApi(et_observations.getText().toString().trim());
                } else {
                    toast("Please enter the reason for cancel.");
                }
            }
        });
        // Marks the reason label as mandatory, matching the check on save.
        textHelpers.setMandatory(tv_observation);
    }

    public void cancelInwardApi(String comment) {
        RetrofitClientInstance cls = new RetrofitClientInstance();
        RetroFotAPIInterface rfapii = cls.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("job_order_id", inwardListModel.getId().toString());
        params.put("inward_cancel_reason", comment);
        // Index 16 of inward_view_details picks the cancel endpoint, so the order of that resource
        // array must not change.
        Call<Object> c = rfapii.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[16], params);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(InwardVeihcleViewActivity.this, this);
        try {
            // Every branch of onResponse and onFailure dismisses this indicator, and so does the
            // catch below. A new branch must do the same.
            progressBarHelper.showProgress(false, c);
            c.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // The body arrives as a generic Object. It is serialized back to JSON
                            // with Gson and re-parsed so the org.json opt* accessors can read it.
                            String result = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                // reload this screen with the updated state
                                finish();
                                startActivity(getIntent());
                                overridePendingTransition(0, 0);
                            } else {
                                // Error text is taken in order of preference: the first entry of
                                // errors, then error, then message. If all are empty, nothing is
                                // shown. getErrors() must not return null.
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    toast((String) model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    toast(model.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            except(t + "", t);
                        }
                    } else if (response.code() == 401) {
                        // A 401 means the token was rejected, so the user is logged out.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Only a lost connection is reported. Other transport failures just close the
                    // progress indicator.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(e + "", e);
        }
    }

    /**
     * Opens the gate-out screen for one gate pass. The header (job card number, work order,
     * vendor) comes from local data; the number, attachment and items come from the server.
     */
    public void materialGatepassView(MaterialGatePassListModel model) {
        SecurityMaterialGatePassModel securityMaterialGatePassModel = new SecurityMaterialGatePassModel();
        securityMaterialGatePassModel.setJob_card_number(jobCardListModel.getJobCardNumber());
        securityMaterialGatePassModel.setWork_order_no(model.getWork_order_no());
        securityMaterialGatePassModel.setCode(model.getVendor_code());
        securityMaterialGatePassModel.setName(model.getVendor_name());
        IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, this);
        RetrofitClientInstance cls = new RetrofitClientInstance();
        RetroFotAPIInterface rfapii = cls.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("gate_pass_id", model.getGate_pass_id() + "");
        // Index 1 of security_material_gatepass_api is the gate pass detail endpoint and depends
        // on the resource array's order.
        Call<Object> c = rfapii.HashMpaDetails(url + getResources().getStringArray(R.array.security_material_gatepass_api)[1], params);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(InwardVeihcleViewActivity.this, this);
        try {
            progressBarHelper.showProgress(false, c);
            c.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONObject object = new JSONObject();
                            String result = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                jsonObject = jsonObject.optJSONObject("material_gate_pass");
                                if (jsonObject != null) {
                                    object.put("material_gate_pass_number", jsonObject.optString("number"));
                                    object.put("status_id", jsonObject.optString("status_id"));
                                    // The server key is read with its own spelling,
                                    // "attachement_path", and stored under "attachment_path" for
                                    // the model.
                                    object.put("attachment_path", jsonObject.optString("attachement_path"));
                                    // Items are copied only when the server sends an array, so a
                                    // missing or non-array value leaves the key out.
                                    if (jsonObject.optJSONArray("gate_pass_items") != null) {
                                        object.put("gate_pass_items", jsonObject.optJSONArray("gate_pass_items"));
                                    }
                                }
                                // This runs even when material_gate_pass is absent. In that case
                                // an object with no fields is parsed and a model with default
                                // values is still forwarded.
                                SecurityMaterialGateOutModelParent model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), SecurityMaterialGateOutModelParent.class);
                                model.setSecurityMaterialGatePassModel(securityMaterialGatePassModel);
                                // Runs after parsing, so any status_id sent by the server is
                                // always replaced by 0.
                                model.setStatus_id(0);
                                Intent forward = new Intent(InwardVeihcleViewActivity.this, SecurityMaterialGateOutActivity.class);
                                forward.putExtra("model", model);
                                intentHelpers.forwardIntent(forward);
                            } else {
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    toast((String) model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    toast(model.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            except(t + "", t);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(e + "", e);
        }
    }


    /**
     * Opens the second job card screen with the job card model, after attaching the current inward
     * model to it.
     */
    private void callMaterialOutwardPage(Integer job_order_id, Integer material_gate_pass_id) {
        IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, this);
        Intent intent = new Intent(InwardVeihcleViewActivity.this, (Class) intentHelpers.getJobCardClasses().get(1));
        jobCardListModel.setInwardListModel(inwardListModel);
        intent.putExtra("model", jobCardListModel);
        // A job_order_id of 1001 sends the literal string "null" as gate_pass_id. Any other id
        // sends the gate pass id as text, and a null gate pass id also becomes "null" through
        // string concatenation. A null job_order_id throws NullPointerException here, because the
        // Integer is unboxed for the comparison.
        if (job_order_id != 1001) {
            intent.putExtra("gate_pass_id", "" + material_gate_pass_id);
        } else {
            intent.putExtra("gate_pass_id", "null");
        }
        intentHelpers.forwardIntent(intent);
    }

    /**
     * Lists returnable items as "name / description\nQty : qty", one row each, appended after any
     * existing children.
     */
    private void returnableItemsViewInitiate(View v, ArrayList<DropdownModel> splitorderArraylist) {
        try {
            TextView nameTitle = v.findViewById(R.id.tv_title);
            ConstraintLayout constraintLayout = v.findViewById(R.id.cl_overall);
            LinearLayout linearLayout = v.findViewById(R.id.ll_content);

            Button bt_edit = v.findViewById(R.id.bt_edit);
            Button bt_edit_ = v.findViewById(R.id.bt_edit_);
            for (int i = 0; i < splitorderArraylist.size(); i++) {
                DropdownModel model = splitorderArraylist.get(i);
                View view1 = getLayoutInflater().inflate(R.layout.row_lable_view, null);
                TextView textView1 = view1.findViewById(R.id.tv_lable);
                View view_ = view1.findViewById(R.id.v1);
                view_.setVisibility(View.VISIBLE);
                textView1.setText(model.getId_() + " / " + model.getValue() + "\nQty : " + model.getAmount());

                linearLayout.addView(view1, linearLayout.getChildCount());
            }
            // Tapping the title toggles the section through the arrow rotation.
            nameTitle.setOnClickListener(v1 -> {
                textHelpers.rotateArrow((TextView) v1, constraintLayout, this);
            });
            // Both edit buttons open the same first returnable-item screen. The permission helper
            // below decides which of them shows for the current status.
            bt_edit_.setOnClickListener(v1 -> {
                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, this);
                Intent intent = new Intent(InwardVeihcleViewActivity.this, (Class) intentHelpers.getReturnableItemClasses().get(0));
                intent.putExtra("model", jobCardListModel);
                intentHelpers.forwardIntent(intent);
            });
            bt_edit.setOnClickListener(v1 -> {
                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, this);
                Intent intent = new Intent(InwardVeihcleViewActivity.this, (Class) intentHelpers.getReturnableItemClasses().get(0));
                intent.putExtra("model", jobCardListModel);
                intentHelpers.forwardIntent(intent);
            });
            permissionHelper.ReturnableAddEdit(inwardListModel.getStatus_id(), bt_edit, 0);
            permissionHelper.ReturnableAddEdit(inwardListModel.getStatus_id(), bt_edit_, 0);
        } catch (Throwable e) {
            except(e + "", e);
        }
    }

    /**
     * Refreshes status, bay and approval from the job card, collects returnable parts, and then
     * always chains into the road test list. view and stringsAraylist are only passed through.
     */
    private void getReturnableItems(View view, HashSet<String> stringsAraylist) {
        ArrayList<DropdownModel> returnableItemsArraylist = new ArrayList<>();
        try {
            if (checkConnection()) {
                RetrofitClientInstance cls = new RetrofitClientInstance();
                RetroFotAPIInterface rfapii = cls.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                HashMap<String, String> data = new HashMap<>();
                data.put("id", jobCardListModel.getJobCardId() + "");
                // Index 5 of job_cards_api is the endpoint used for the job card detail with
                // returnable parts.
                Call<Object> c = rfapii.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[5], data);
                c.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                String result = gson.toJson(response.body());
                                jsonObject = new JSONObject(result);
                                if (jsonObject.optBoolean("success")) {
                                    if (jsonObject.optJSONObject("job_card") != null) {

                                        // The status is refreshed on both models, so later
                                        // permission checks see the server's current status. A
                                        // missing id field is read as 0.
                                        if (jsonObject.optJSONObject("job_card").optJSONObject("status") != null) {
                                            inwardListModel.setStatus(jsonObject.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                            inwardListModel.setStatus_id(jsonObject.optJSONObject("job_card").optJSONObject("status").optInt("id"));
                                            jobCardListModel.setStatus(jsonObject.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                            jobCardListModel.setStatusId(jsonObject.optJSONObject("job_card").optJSONObject("status").optInt("id"));
                                            // A missing or zero bay_id leaves the bay untouched.
                                            // The bay name falls back to the raw id text only when
                                            // no name is set yet, so getBayName() must not return
                                            // null here.
                                            if (jsonObject.optJSONObject("job_card").optInt("bay_id", 0) != 0) {
                                                jobCardListModel.setBayId(jsonObject.optJSONObject("job_card").optInt("bay_id"));
                                                if (jobCardListModel.getBayName().isEmpty()) {
                                                    jobCardListModel.setBayName(jsonObject.optJSONObject("job_card").optString("bay_id"));
                                                }
                                            }
                                        }
                                        // Only an exact value of 1 counts as customer approved. A
                                        // missing field defaults to 0 and clears the flag.
                                        if (jsonObject.optJSONObject("job_card").optInt("is_customer_approved", 0) != 1) {
                                            inwardListModel.setCustomerApproved(false);
                                        } else {
                                            inwardListModel.setCustomerApproved(true);
                                        }
                                    }
                                    // Each part maps to a DropdownModel: item_name as id,
                                    // item_description as value, qty as amount. Missing fields
                                    // become empty strings.
                                    JSONArray array = jsonObject.optJSONArray("returnable_parts_items");
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject items = (JSONObject) array.get(i);
                                            DropdownModel model = new DropdownModel();
                                            model.setId_(items.optString("item_name"));
                                            model.setValue(items.optString("item_description"));
                                            model.setAmount(items.optString("qty"));
                                            returnableItemsArraylist.add(model);
                                        }
                                    }
                                } else {
                                    SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                    if (model.getErrors().size() > 0) {
                                        toast((String) model.getErrors().get(0));
                                    } else if (model.getError() != null) {
                                        toast(model.getError());
                                    } else if (model.getMessage() != null) {
                                        toast(model.getMessage());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // continue loading the road tests whatever the result
                        jobCardListModel.setSplitorderArraylist(returnableItemsArraylist);
                        getRoadTestList(view, stringsAraylist);
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        if (!checkConnection()) {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        }
                        jobCardListModel.setSplitorderArraylist(returnableItemsArraylist);
                        getRoadTestList(view, stringsAraylist);
                    }

                });
            } else {
                toast(getResources().getString(R.string.no_network_connection_founded));
            }
        } catch (Throwable e) {
            // An exception before or during the request still stores the list and continues the
            // chain, so the road test section loads anyway.
            e.printStackTrace();
            jobCardListModel.setSplitorderArraylist(returnableItemsArraylist);
            getRoadTestList(view, stringsAraylist);
        }
    }

}
