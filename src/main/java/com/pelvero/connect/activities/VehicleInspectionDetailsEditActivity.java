/*
 * Shows an editable vehicle inspection checklist for an inward record, or for a job card when the
 * "flag" extra is 2, and submits it. onCreate picks the model from the intent and calls init. init
 * builds one collapsible card per inspection header, with a good/bad/average radio row per item,
 * and pre-checks each row from the item's stored status. Both buttons call saveAsyncCall, which
 * reads the rows back by position from cl_head and posts every choice. On success it either closes
 * through IntentHelpers or calls callNext, which fetches DMS details, reshapes them into a
 * DMSModel and forwards to the next inward screen. statusList, cl_head, flag and the two models
 * are state that init sets up and the later calls read.
 */
package com.pelvero.connect.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DMSModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InspectionItemModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleInspectionDetailsEditActivity extends BaseDrawerActivity implements View.OnClickListener {
/**
 * Holds three status codes: index 0 is good, 1 is bad and 2 is average. init appends placeholders
 * and then overwrites them. The same indexes are used both when tagging and pre-checking rows and
 * when building the save request, so they must stay in step.
 */
ArrayList<Integer> statusList=new ArrayList<>();
    /**
     * Holds one card per inspection header. saveAsyncCall walks its children by position and
     * expects each one to contain ll_walk_around rows, so only init's cards should be added here.
     */
    private LinearLayout cl_head;
    private InwardListModel inwardListModel;
    /**
     * Read from the intent extra "flag", with 0 as the default. The value 2 selects the job card
     * flow. The flag also picks the redirect class on close and decides which model addFlags
     * forwards.
     */
    private Integer flag=0;
    /**
     * Assigned only when flag is 2 and null otherwise. Each read below is guarded by flag == 2,
     * except when it is passed through to clearAllIntent.
     */
    private JobCardListModel jobCardListModel;
    /**
     * The drawer layout must be set and setDrawerComponents called before drawerAddLayout and
     * tvTitle are used. Any throwable from setup, including init, goes to except instead of
     * crashing the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_vehicle_inspection, drawerAddLayout, false);
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.vehicle_inspection));
            View header = constraintLayout.findViewById(R.id.head);
            InwardDetails inwardDetails=new InwardDetails(this, VehicleInspectionDetailsEditActivity.this);
            // The assignment inside the condition stores the flag for later use. In the job card
            // flow the inward model comes from jobCardListModel, and the header is filled from the
            // job card itself.
            if ((flag = getIntent().getIntExtra("flag", 0)) == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(header, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(header, inwardListModel);
            }
            init(constraintLayout);
        }
        catch (Throwable e)
        {
            except(String.valueOf(e), e);
        }
    }
    /**
     * Builds the checklist rows from inwardListModel's inspection headers and sets the button
     * permissions. It must run exactly once per activity, because it appends to statusList and to
     * cl_head.
     */
    private void init(ConstraintLayout constraintLayout) {
        cl_head=constraintLayout.findViewById(R.id.cl_head);
        Button cancelButton=constraintLayout.findViewById(R.id.bt_cancel);
        cancelButton.setText(getResources().getString(R.string.save_close));
        Button saveButton=constraintLayout.findViewById(R.id.bt_save);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // These placeholders make sure set() below has indexes 0 to 2 to write to, even when the
        // lookups fail.
        statusList.add(0);
        statusList.add(1);
        statusList.add(2);
        // Reads the first three dropdown entries of the inspection extras as the good, bad and
        // average codes. If a lookup throws partway, the slots already set keep their parsed ids
        // and the rest keep their placeholders. For example, a two-entry list leaves slot 2 at 2.
        try {
             statusList.set(0,new DigitsHelper().parseInt(inwardListModel.getInspectionModel().getExtrasModel().getDropdownOneModelArrayList().get(0).getId_()));
            statusList.set(1,new DigitsHelper().parseInt(inwardListModel.getInspectionModel().getExtrasModel().getDropdownOneModelArrayList().get(1).getId_()));
            statusList.set(2,new DigitsHelper().parseInt(inwardListModel.getInspectionModel().getExtrasModel().getDropdownOneModelArrayList().get(2).getId_()));

        }catch (Throwable e){
            except(String.valueOf(e), e);
        }
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cards are added in header order, and each card's rows are added in item order.
        for(int i=0;i<inwardListModel.getInspectionModel().getInspectionHeaderModel().size();i++){
            View headerView = vi.inflate(R.layout.layout_card_view_walk_around, null);
            LinearLayout.LayoutParams  linearLayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextHelpers textHelpers=new TextHelpers();
            Integer integer=textHelpers.dpToPx(20);
            Integer integer1=textHelpers.dpToPx(10);
            // Gives each card a 20dp horizontal and 10dp vertical margin, converted to pixels.
            linearLayoutParams.setMargins(integer,integer1,integer,integer1);
            headerView.setLayoutParams(linearLayoutParams);
            TextView tv_walk_aound=headerView.findViewById(R.id.tv_walk_aound);
            tv_walk_aound.setText(inwardListModel.getInspectionModel().getInspectionHeaderModel().get(i).getGroup());
            LinearLayout ll_walk_around=headerView.findViewById(R.id.ll_walk_around);
            cl_head.addView(headerView, cl_head.getChildCount());
            ArrayList<InspectionItemModel> inspectionItemModels=inwardListModel.getInspectionModel().getInspectionHeaderModel().get(i).getInspectionItemsArrayList();
            for(int j=0;j<inspectionItemModels.size();j++){
                InspectionItemModel inspectionItemModel=inspectionItemModels.get(j);
                View view = vi.inflate(R.layout.row_walk_around, null);
                TextView tv_water_wiper_level=(TextView)view.findViewById(R.id.tv_water_wiper_level);
                tv_water_wiper_level.setText(inspectionItemModel.getName());
                RadioGroup radioGroup=view.findViewById(R.id.radio_grp_wiper_level);
                // The item id on the radio group becomes the key saveAsyncCall writes for this
                // row.
                radioGroup.setTag(  inspectionItemModel.getId_());
                RadioButton radio_good=view.findViewById(R.id.radio_good);
                // Average is tagged with index 2 and bad with index 1, which matches the switch in
                // saveAsyncCall.
                radio_good.setTag(  statusList.get(0));
                RadioButton radio_average=view.findViewById(R.id.radio_average);
                radio_average.setTag(  statusList.get(2));
                RadioButton radio_bad=view.findViewById(R.id.radio_bad);
                radio_bad.setTag(  statusList.get(1));
                ll_walk_around.addView(view, ll_walk_around.getChildCount());
                // The group is cleared first, then the button whose code equals the item status is
                // checked. With codes [5,6,7], a status of 7 checks average. A status of 9 leaves
                // the row empty, and saving is then blocked until the user picks a value.
                radioGroup.clearCheck();
                if(inspectionItemModel.getStatus()==statusList.get(0).intValue()){
                    radio_good.setChecked(true);
                }else if(inspectionItemModel.getStatus()==statusList.get(2).intValue()){
                    radio_average.setChecked(true);
                }else if(inspectionItemModel.getStatus()==statusList.get(1).intValue()){
                    radio_bad.setChecked(true);
                }
            }
            // The listener captures this card's own ll_walk_around, so a tap on a title only
            // affects that card's rows.
            tv_walk_aound.setOnClickListener(v -> {
                textHelpers.rotateArrow((TextView) v,ll_walk_around, VehicleInspectionDetailsEditActivity.this);
            });
        }
        // In the job card flow the cancel button gets match-parent width, 3px side margins and 5dp
        // vertical margins.
        if(flag==2){
            TextHelpers textHelpers=new TextHelpers();
            ConstraintLayout.LayoutParams linearLayoutParams=new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMargins(3,textHelpers.dpToPx(5),3,textHelpers.dpToPx(5));
            cancelButton.setLayoutParams(linearLayoutParams);
        }
        PermissionHelper permissionHelper=new PermissionHelper(userModel,this);
        // PermissionHelper sets up the save button from customer approval and the inward status.
        // The last argument is 0 in the job card flow and 1 otherwise.
        permissionHelper.DMSEdit(inwardListModel.getCustomerApproved(),inwardListModel.getStatus_id(),saveButton,flag==2?0:1);
        // The close button is checked against the job card's status in the job card flow, and
        // against the inward status otherwise.
        permissionHelper.InspectionEdit(inwardListModel.getCustomerApproved(),flag==2?jobCardListModel.getStatusId():inwardListModel.getStatus_id(),cancelButton,1);

    }

    /**
     * Both buttons save the checklist. bt_cancel is labelled save_close and leaves the screen
     * after a successful save. bt_save goes on to callNext instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.bt_cancel:
                //Cancel
                saveAsyncCall(true);
                break;
            case R.id.bt_save:
                //Save
                saveAsyncCall(false);
                break;
        }
    }
    /**
     * Posts every row's chosen status under the job order id. isClose picks what happens after the
     * server reports success.
     */
    private void saveAsyncCall(boolean isClose) {
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> request_body=new HashMap<>();
        request_body.put("job_order_id",String.valueOf(inwardListModel.getId()));
        // Rows are found by walking cl_head cards and then each card's ll_walk_around children, so
        // the view tree must match what init built.
        for(int i=0;i<cl_head.getChildCount();i++){
            LinearLayout ll_walk_around=cl_head.getChildAt(i).findViewById(R.id.ll_walk_around);
            for(int j=0;j<ll_walk_around.getChildCount();j++){
                ConstraintLayout cl_driver_details= ll_walk_around.getChildAt(j).findViewById(R.id.cl_driver_details);
                TextView tv=cl_driver_details.findViewById(R.id.tv_water_wiper_level);
                String status;
                // Relies on the radio group being child index 1 of cl_driver_details in the row
                // layout. Any other layout breaks this cast.
                RadioGroup radioGroup= (RadioGroup) cl_driver_details.getChildAt(1);
                switch (radioGroup.getCheckedRadioButtonId()){
                    case R.id.radio_good:
                        //Good
                        status= String.valueOf(statusList.get(0));
                        break;
                    case R.id.radio_bad:
                        //Bad
                        status= String.valueOf(statusList.get(1));
                        break;
                    case R.id.radio_average:
                        //Average
                        status= String.valueOf(statusList.get(2));
                        break;
                    default:
                        // A single unanswered row names that item in a toast and returns before
                        // any request is built, so nothing is sent.
                        toast("Kinldy select "+tv.getText()+" to proceed");
                        return;
                }
                // For example, item id 12 marked good with code 5 adds
                // "vehicle_inspection_items[12]" = "5". Items that share an id overwrite each
                // other in the map.
                request_body.put("vehicle_inspection_items["+ radioGroup.getTag()+"]",status);
            }
        }
        // The endpoint is url plus entry 7 of the inward_save string array.
        Call<Object> call =retroFotAPIInterface.HashMpaDetails(url+getResources().getStringArray(R.array.inward_save)[7],request_body);
        final ProgressBarHelper progressBarHelper=new ProgressBarHelper(this, this);
        // The progress indicator is shown before enqueueing, and each callback path dismisses it.
        progressBarHelper.showProgress(false,call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        // The body arrives as an untyped Object. Writing it to JSON text and
                        // reading it back with the same Gson setup turns it into a SuccessModel.
                        String json = new GsonBuilder()
                                .registerTypeAdapter(Double.class, new DoubleSerializer())
                                .setPrettyPrinting()
                                .create().toJson(response.body());
                        SuccessModel successModel = new GsonBuilder().
                                registerTypeAdapter(Double.class, new DoubleSerializer()).
                                setPrettyPrinting().
                                create().fromJson(json, SuccessModel.class);
                        if (successModel.isSuccess()) {
                            if (isClose) {
                                IntentHelpers intentHelpers=new IntentHelpers(VehicleInspectionDetailsEditActivity.this, VehicleInspectionDetailsEditActivity.this);
                                // The redirect class is looked up by flag, and both models are
                                // handed over. jobCardListModel may be null here outside the job
                                // card flow.
                                intentHelpers.clearAllIntent(true,intentHelpers.getRedirectClass().get(flag),flag,inwardListModel,jobCardListModel);
                            } else {
                                callNext();
                            }
                        } else {
                            // Only one message is shown. The first entry of errors wins, then
                            // error, then message, and no toast appears if all are empty. This
                            // assumes getErrors() is not null.
                            if (successModel.getErrors().size() > 0)
                                toast(successModel.getErrors().get(0));
                            else if (successModel.getError() != null) {
                                toast(successModel.getError());
                            } else if (successModel.getMessage() != null) {
                                toast(successModel.getMessage());
                            }
                        }
                    } else if (response.code() == 401) {
                        // A 401 response ends the session through logout.
                        logout(true);
                    } else {
                        // errors
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                // No network connection gets its own message, and any other transport failure
                // shows the generic server error.
                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    //Error message
                    if(!checkConnection()){
                        //Internet
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            // This only catches throwables raised while enqueueing, not errors inside the
            // callbacks.
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }

    /**
     * Fetches the job order's DMS details after a plain save. It flattens them into a DMSModel and
     * forwards to inward screen 9 with the updated inwardListModel.
     */
    private void callNext() {
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(inwardListModel.getId()));
        // Both keys carry the same inward id.
        params.put("job_order_id", String.valueOf(inwardListModel.getId()));
        // The endpoint is url plus entry 8 of the inward_view_details string array.
        Call<Object> requestCall = retroFotAPIInterface.HashMpaDetails(url+getResources().getStringArray(R.array.inward_view_details)[8], params);
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, requestCall);
            requestCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String json = new GsonBuilder().
                                    registerTypeAdapter(Double.class, new DoubleSerializer()).
                                    setPrettyPrinting().
                                    create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.optBoolean("success")) {
                                // jsonObject1 gathers fields from job_order and the top-level
                                // response into one flat object, which is then deserialized into
                                // DMSModel.
                                JSONObject jsonObject1 = new JSONObject();
                                String path = jsonObject.optString("attachement_path_dms");
                                // If job_order is missing, jsonObject2 is null. The next put then
                                // throws, and the outer catch handles it.
                                JSONObject jsonObject2 = jsonObject.optJSONObject("job_order");

                                jsonObject1.put("warrenty_policy_attachment", jsonObject2.optJSONObject("warrenty_policy_attachment"));
                                jsonObject1.put("e_w_p_attachment", jsonObject2.optJSONObject("e_w_p_attachment"));
                                jsonObject1.put("a_m_c_attachment", jsonObject2.optJSONArray("a_m_c_attachment"));
                                jsonObject1.put("ewp_expiry_date", jsonObject2.optString("ewp_expiry_date"));
                                // amc_date falls back to "N/A". The other optString reads fall
                                // back to an empty string.
                                jsonObject1.put("amc_date", jsonObject2.optString("amc_date", "N/A"));
                                jsonObject1.put("warranty_expiry_date", jsonObject2.optString("warranty_expiry_date"));
                                jsonObject1.put("path", path);
                                // Integer flags become booleans, where any nonzero value counts as
                                // true.
                                jsonObject1.put("is_dms_verified", jsonObject2.optInt("is_dms_verified",0)!=0);
                                jsonObject1.put("starting_km", jsonObject2.optString("starting_km"));
                                jsonObject1.put("ending_km", jsonObject2.optString("ending_km"));
                                jsonObject1.put("amc_starting_date", jsonObject2.optString("amc_starting_date"));
                                jsonObject1.put("amc_ending_date", jsonObject2.optString("amc_ending_date"));
                                jsonObject1.put("campaign_not_carried_remarks", jsonObject2.optString("campaign_not_carried_remarks"));
                                jsonObject1.put("is_campaign_carried", jsonObject2.optInt("is_campaign_carried")!=0);
                                jsonObject1.put("km_reading_type_id", jsonObject2.optInt("km_reading_type_id"));
                                // A missing or non-numeric amc_status, such as an empty string,
                                // fails to parse. The key is then left out, and the rest of the
                                // mapping carries on.
                                String status = jsonObject2.optString("amc_status");
                                try {
                                    jsonObject1.put("amc_status", Integer.parseInt(status));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                JSONArray jsonArray = new JSONArray();
                                // The response is parsed a second time from the same text to read
                                // campaigns. Its content is the same as jsonObject.
                                JSONObject temp = new JSONObject(json);
                                if (null != temp.optJSONArray("campaigns")) {
                                    for (int i = 0; i < temp.optJSONArray("campaigns").length(); i++) {
                                        JSONObject jsonObject3 = new JSONObject();
                                        // Each campaign entry is cast to JSONObject, so a
                                        // non-object entry throws into the outer catch.
                                        JSONObject innerJsonObject = (JSONObject) temp.optJSONArray("campaigns").get(i);
                                        jsonObject3.put("authorisation_no", innerJsonObject.optString("authorisation_no"));
                                        // The fault, claim and complaint sub-objects are optional.
                                        // When one is absent its key is simply not written.
                                        if (null != innerJsonObject.optJSONObject("fault_type"))
                                            jsonObject3.put("falseCode", innerJsonObject.optJSONObject("fault_type").optString("code"));
                                        if (null != innerJsonObject.optJSONObject("claim_type"))
                                            jsonObject3.put("claimType", innerJsonObject.optJSONObject("claim_type").optString("name"));
                                        if (null != innerJsonObject.optJSONObject("complaint_type"))
                                            jsonObject3.put("complaintCode", innerJsonObject.optJSONObject("complaint_type").optString("code"));
                                        JSONArray labourArrayValues = new JSONArray();
                                        JSONArray partsArrayValues = new JSONArray();
                                        if (null != innerJsonObject.optJSONArray("campaign_labours")) {
                                            for (int j = 0; j < innerJsonObject.optJSONArray("campaign_labours").length(); j++) {
                                                JSONObject innerJsonObjectValue = (JSONObject) innerJsonObject.optJSONArray("campaign_labours").get(j);
                                                JSONObject jsonObjectNew = new JSONObject();
                                                jsonObjectNew.put("name", innerJsonObjectValue.optString("code"));
                                                // A labour entry without a pivot object gets the
                                                // amount "0.00".
                                                jsonObjectNew.put("amount", null != innerJsonObjectValue.optJSONObject("pivot") ? innerJsonObjectValue.optJSONObject("pivot").optString("amount") : "0.00");
                                                labourArrayValues.put(jsonObjectNew);
                                            }
                                        }
                                        if (null != innerJsonObject.optJSONArray("campaign_parts")) {
                                            int j = innerJsonObject.optJSONArray("campaign_parts").length();
                                            for (int k = 0; k < j; k++) {
                                                JSONObject innerJsonObjectValue = (JSONObject) innerJsonObject.optJSONArray("campaign_parts").get(k);
                                                JSONObject jsonObjectNew = new JSONObject();
                                                // Each part writes its code under "name" and its own
                                                // "name" field under "amount".
                                                jsonObjectNew.put("name", innerJsonObjectValue.optString("code"));
                                                jsonObjectNew.put("amount", innerJsonObjectValue.optString("name"));
                                                partsArrayValues.put(jsonObjectNew);
                                            }
                                        }
                                        jsonObject3.put("labours", labourArrayValues);
                                        jsonObject3.put("Parts", partsArrayValues);
                                        jsonArray.put(jsonObject3);
                                    }
                                }
                                // job_order is read again here. Membership keys are only written
                                // when amc_member exists, and the name and type only when
                                // amc_policy does too.
                                JSONObject amc_member = jsonObject.optJSONObject("job_order").optJSONObject("amc_member");
                                if (null != amc_member) {
                                    jsonObject1.put("membership_expiry", amc_member.optString("expiry_date"));
                                    if (null != amc_member.optJSONObject("amc_policy")) {
                                        jsonObject1.put("membership_name", amc_member.optJSONObject("amc_policy").optString("name"));
                                        jsonObject1.put("memebership_type", amc_member.optJSONObject("amc_policy").optString("type"));
                                    }
                                }
                                jsonObject1.put("campaign", jsonArray);
                                // temp is always written as an empty array.
                                jsonObject1.put("temp", new JSONArray());
                                DMSModel dmsModel = new GsonBuilder().
                                        registerTypeAdapter(Double.class, new DoubleSerializer()).
                                        setPrettyPrinting().
                                        create().fromJson(jsonObject1.toString(), DMSModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(VehicleInspectionDetailsEditActivity.this, VehicleInspectionDetailsEditActivity.this);
                                // The target screen is entry 9 of IntentHelpers' inward class
                                // list.
                                Intent intent=new Intent(VehicleInspectionDetailsEditActivity.this, intentHelpers.getInwardClasses().get(9));

                                // The inspection extras are cleared on the model before it is
                                // forwarded.
                                inwardListModel.getInspectionModel().setExtrasModel(null);
                                inwardListModel.setDmsModel(dmsModel);
                                // Appends one ImageModel per DMS dropdown entry, with its first
                                // two arguments null. This assumes the deserialized image list is
                                // not null.
                                for(int i=0;i<inwardListModel.getDmsModel().getDropdownModelArrayList().size();i++){
                                    DropdownModel model=inwardListModel.getDmsModel().getDropdownModelArrayList().get(i);
                                    ImageModel imageModel=new ImageModel(null,null,model);
                                    inwardListModel.getDmsModel().getImageModelArrayList().add(imageModel);
                                }
                                // addFlags attaches the model chosen by flag, along with the flag
                                // itself, before forwarding.
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                SuccessModel successModel = new GsonBuilder().
                                        registerTypeAdapter(Double.class, new DoubleSerializer()).
                                        setPrettyPrinting().
                                        create().fromJson(jsonObject.toString(), SuccessModel.class);
                                // Same message order as in saveAsyncCall, but read from the parsed
                                // response.
                                if (successModel.getErrors().size() > 0)
                                    toast(successModel.getErrors().get(0));
                                else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            // Dismisses again after the dismiss at the top of onResponse, then
                            // reports the throwable.
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(e), e);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        // errors
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    //Error message
                    if (!checkConnection()) {
                        //Internet
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }
    /**
     * Puts the job card model when flag is 2 and the inward model otherwise, plus the flag, so the
     * next screen can read both. Any throwable is only printed, and the intent is returned either
     * way.
     */
    private Intent addFlags(Intent intent) {
        try {
            if (flag == 2) {
                intent.putExtra("model", jobCardListModel);
            } else {
                intent.putExtra("model", inwardListModel);
            }
            intent.putExtra("flag", flag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return intent;
    }
}
