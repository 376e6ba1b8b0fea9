package com.pelvero.connect.activities;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.MultipleRoadTestResponseModel;
import com.pelvero.connect.models.OrderDetailsModel;
import com.pelvero.connect.models.SplitOrderModel;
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
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    private TextHelpers textHelpers;
    private PermissionHelper permissionHelper;
    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    /**
     * A value of 2 selects job-card mode. It adds the bay, split order, schedule, gate pass,
     * returnable items and road test cards, shows cards that are otherwise hidden, and changes
     * what addFlags sends. Any other value shows the inward view only.
     */
    private Integer flag=0;

    /**
     * Loads the road test gate passes of the job card, then continues with callApi
     * whether the request succeeds or fails.
     */
    private void getRoadTestList(View viewGroup, HashSet<String> stringHashSet) {
        // This list is never filled in this method, so every path below hands the job card an
        // empty split-order list before calling callApi.
        ArrayList splitOrderArrayList = new ArrayList<>();
        try {
            // When offline this returns without reaching callApi, so nothing after the road test
            // load runs. Every other path, including failures, still continues to callApi.
            if (!checkConnection()) {
                toast(getResources().getString(R.string.no_network_connection_founded));
                return;
            }
            RetroFotAPIInterface retrofitInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", "" + jobCardListModel.getJobCardId());
            // Index 15 of the job_cards_api array picks the endpoint. Reordering that array
            // changes which endpoint is called.
            retrofitInterface.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[15], hashMap).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Any code other than 200, 401 included, skips parsing but still falls through
                    // to callApi.
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a plain Object. It goes through Gson to JSON
                            // text so org.json can read fields by name.
                            String s = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optBoolean("success")) {
                                // When the response has no road_test_gate_pass array, the job card
                                // keeps its current road test model.
                                if (jsonObject.optJSONArray("road_test_gate_pass") != null) {
                                    MultipleRoadTestResponseModel roadTestResponseModel = gson.fromJson(jsonObject.toString(), MultipleRoadTestResponseModel.class);
                                    jobCardListModel.setMultipleRoadTestResponseModel(roadTestResponseModel);
                                }
                            } else {
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                // The first entry of errors wins, then error, then message. If
                                // none is set, no toast is shown.
                                if (successModel.getErrors().size() > 0) {
                                    toast((String) successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    jobCardListModel.setSplitorderArraylist(splitOrderArrayList);
                    callApi(viewGroup, stringHashSet);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    jobCardListModel.setSplitorderArraylist(splitOrderArrayList);
                    callApi(viewGroup, stringHashSet);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            jobCardListModel.setSplitorderArraylist(splitOrderArrayList);
            callApi(viewGroup, stringHashSet);
        }
    }

    private void setUI(View viewGroup, LinearLayout contentLayout, HashSet<String> stringHashSet) {

        // setMargins takes pixels, so these margins do not scale with screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(4, 25, 4, 8);
        // Every card is appended at the current child count, so the order of the blocks below is
        // the order on screen.
        LinearLayout topLinearLayout = viewGroup.findViewById(R.id.ll_parent);
        if(flag==2){

            // The bay name is shown only when a bay id is set and is not 0. clickListener gets 1
            // in that case and 0 otherwise.
            if (jobCardListModel.getBayId()!= null && !jobCardListModel.getBayId().equals(0)) {

                View overviewCard = getLayoutInflater().inflate(R.layout.layout_card_view_bay, null);
                TextView textView = overviewCard.findViewById(R.id.tv_bay_status);
                textView.setText("Bay Name :  "+jobCardListModel.getBayName());
                topLinearLayout.addView(overviewCard, topLinearLayout.getChildCount());
                overviewCard.setLayoutParams(layoutParams);
                clickListener(overviewCard, 1);
                permissionHelper.ViewTabHideJobCard(0,overviewCard);
            } else {

                View overviewCard = getLayoutInflater().inflate(R.layout.layout_card_view_bay, null);
                topLinearLayout.addView(overviewCard, topLinearLayout.getChildCount());
                overviewCard.setLayoutParams(layoutParams);
                clickListener(overviewCard, 0);
                permissionHelper.ViewTabHideJobCard(0,overviewCard);
            }

            // The split order card reuses the material gate pass layout. splitOrderViewInitiate
            // fills it.
            View billingDetails = getLayoutInflater().inflate(R.layout.layout_card_view_material_gate_pass_details, null);
            topLinearLayout.addView(billingDetails, topLinearLayout.getChildCount());
            billingDetails.setLayoutParams(layoutParams);
            splitOrderViewInitiate(billingDetails);
            permissionHelper.SpliOrder(inwardListModel.getStatus_id(),4,billingDetails);

            View scheduleCard = getLayoutInflater().inflate(R.layout.layout_card_view_schedule_details, null);
            topLinearLayout.addView(scheduleCard, topLinearLayout.getChildCount());

            scheduleCard.setLayoutParams(layoutParams);
            scheduleViewViewInitiate(scheduleCard, stringHashSet);
            permissionHelper.ViewTabHideJobCard(1,scheduleCard);

            View materialCard = getLayoutInflater().inflate(R.layout.layout_card_view_material_gate_pass_details, null);
            topLinearLayout.addView(materialCard, topLinearLayout.getChildCount());
            materialCard.setLayoutParams(layoutParams);
            materialGatePassViewViewInitiate(materialCard);
            permissionHelper.ViewTabHideJobCard(3,scheduleCard);

            View returnableItemsView = getLayoutInflater().inflate(R.layout.layout_card_view_returnable_items_details, null);
            topLinearLayout.addView(returnableItemsView, topLinearLayout.getChildCount());
            returnableItemsView.setLayoutParams(layoutParams);
            returnableItemsViewInitiate(returnableItemsView,jobCardListModel.getSplitorderArraylist());
            permissionHelper.ViewTabHideJobCard(2,returnableItemsView);

            View roadTestCard = getLayoutInflater().inflate(R.layout.layout_card_view_material_gate_pass_details, null);
            topLinearLayout.addView(roadTestCard, topLinearLayout.getChildCount());
            roadTestCard.setLayoutParams(layoutParams);
            roadTestViewInitiate(roadTestCard);
            permissionHelper.ViewTabHideJobCard(3,scheduleCard);

        }


        View geteInViewInitiate = getLayoutInflater().inflate(R.layout.layout_card_view_gate_in_details, null);
        topLinearLayout.addView(geteInViewInitiate, topLinearLayout.getChildCount());
        geteInViewInitiate.setLayoutParams(layoutParams);
        // Each card is added to the layout before its AsyncTask starts. Their position is
        // therefore fixed by the order of these calls, however late each task finishes. The thread
        // pool lets the tasks run in parallel instead of one after another.
        new geteInViewInitiate(geteInViewInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(0,geteInViewInitiate);

        View vehicleViewInitiate = getLayoutInflater().inflate(R.layout.layout_card_view_vehicle_details_edit, null);
        topLinearLayout.addView(vehicleViewInitiate, topLinearLayout.getChildCount());
        vehicleViewInitiate.setLayoutParams(layoutParams);
        new vehicleViewInitiate(vehicleViewInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(1,vehicleViewInitiate);


        View customerViewInitiate = getLayoutInflater().inflate(R.layout.layout_card_view_customer_details_show, null);
        topLinearLayout.addView(customerViewInitiate, topLinearLayout.getChildCount());
        customerViewInitiate.setLayoutParams(layoutParams);
        new customerViewInitiate(customerViewInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(2,customerViewInitiate);

        View captureVehicleInitiate = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(captureVehicleInitiate, topLinearLayout.getChildCount());
        captureVehicleInitiate.setLayoutParams(layoutParams);
        new captureVehicleInitiate(captureVehicleInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(2,captureVehicleInitiate);

        // Outside job-card mode the capture vehicle card is built but hidden.
        if(flag!=2){
            textHelpers.hideViews(captureVehicleInitiate);
        }
        new setOrderDetails(getLayoutInflater(), topLinearLayout, layoutParams, viewGroup).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * These cards follow the ones added by setUI, in the same append order, and share the same
     * margins.
     */
    private void setui_(LinearLayout topLinearLayout, View viewGroup) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(4, 25, 4, 8);


        View inventoryFilterView = getLayoutInflater().inflate(R.layout.layout_card_view_inventory_details, null);
        topLinearLayout.addView(inventoryFilterView, topLinearLayout.getChildCount());
        inventoryFilterView.setLayoutParams(layoutParams);
        new inventoryDetails(inventoryFilterView, viewGroup).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(4,inventoryFilterView);
        // The inventory card is hidden straight after its permission check, whatever the flag.
        textHelpers.hideViews(inventoryFilterView);

        View vocInitiate = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(vocInitiate, topLinearLayout.getChildCount());
        vocInitiate.setLayoutParams(layoutParams);
        new vocInitiate(vocInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(5,vocInitiate);

        View roadTestObservationsInitiate = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(roadTestObservationsInitiate, topLinearLayout.getChildCount());
        roadTestObservationsInitiate.setLayoutParams(layoutParams);
        new roadTestObservationsInitiate(roadTestObservationsInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(6,roadTestObservationsInitiate);
        // This is guarded separately, so a failure building the expert diagnosis card does not
        // stop the cards after it.
        try {

            View expertDiagnosisReport = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
            topLinearLayout.addView(expertDiagnosisReport, topLinearLayout.getChildCount());
            expertDiagnosisReport.setLayoutParams(layoutParams);
            new expertDiagnosisReport(expertDiagnosisReport).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            permissionHelper.ViewTabHideInward(7,expertDiagnosisReport);
            if(flag!=2){
                textHelpers.hideViews(expertDiagnosisReport);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        View inspectionReport = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(inspectionReport, topLinearLayout.getChildCount());
        inspectionReport.setLayoutParams(layoutParams);
        new inspectionReport(inspectionReport).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(8,inspectionReport);
        if(flag!=2){
            textHelpers.hideViews(inspectionReport);
        }

        View dmsChecklistInitiate = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(dmsChecklistInitiate, topLinearLayout.getChildCount());
        dmsChecklistInitiate.setLayoutParams(layoutParams);
        new dmsChecklistInitiate(dmsChecklistInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(9,dmsChecklistInitiate);

        View oemRecommedations = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(oemRecommedations, topLinearLayout.getChildCount());
        oemRecommedations.setLayoutParams(layoutParams);
        new oemRecommedations(oemRecommedations).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(10,oemRecommedations);

        View additionalLabourAndParts = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(additionalLabourAndParts, topLinearLayout.getChildCount());
        additionalLabourAndParts.setLayoutParams(layoutParams);
        new additionalLabourAndParts(additionalLabourAndParts).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(11,additionalLabourAndParts);

        View estimate = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(estimate, topLinearLayout.getChildCount());
        estimate.setLayoutParams(layoutParams);
        // The estimate card has no permission check here.
        new estimate(estimate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        View cancelInward = getLayoutInflater().inflate(R.layout.layout_cancel_inward, null);
        // The cancel card starts hidden. permissionHelper.cancelInward decides its visibility from
        // the status id and the cancel status.
        cancelInward.setVisibility(View.GONE);
        topLinearLayout.addView(cancelInward, topLinearLayout.getChildCount());
        cancelInward.setLayoutParams(layoutParams);
        cancelInwardViewInitiate(cancelInward);

        permissionHelper.cancelInward(inwardListModel.getStatus_id(), cancelInward,inwardListModel.getInwardCancelStatu());

        View pdfView = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        // The PDF card also starts hidden. Its visibility is left to permissionHelper.pdf and the
        // status id.
        pdfView.setVisibility(View.GONE);
        pdfView.setLayoutParams(layoutParams);
        topLinearLayout.addView(pdfView, topLinearLayout.getChildCount());
        pdfViewInitiate(pdfView);
        permissionHelper.pdf(inwardListModel.getStatus_id(),pdfView);
    }
    private void splitOrderViewInitiate(View convertView){
        try {
            ConstraintLayout constraintLayout;
            constraintLayout = (ConstraintLayout) convertView.findViewById(R.id.cl_overall);
            TextView add_img;
            TextView tvHeader;
            LinearLayout linearLayout_ = (LinearLayout) convertView
                    .findViewById(R.id.ll_content);

            tvHeader  = convertView.findViewById(R.id.tv_title);
             tvHeader.setText(getResources().getString(R.string.split_order));
             add_img = convertView.findViewById(R.id.tv_add);
             add_img.setVisibility(View.GONE);

            tvHeader.setOnClickListener(v -> textHelpers.rotateArrow(((TextView)v),constraintLayout,this));

            ArrayList<SplitOrderModel> splitOrderModelArrayList = new ArrayList<>();
            Map<String, SplitOrderModel> stringSplitOrderModelHashMap = jobCardListModel.getIntegerSplitOrderModelHashMap();
            int i = 1;

            // One row is built for each entry in the job card's split order map. Only rows that
            // hold items are added to the layout.
            for (Map.Entry<String, SplitOrderModel> entry : stringSplitOrderModelHashMap.entrySet()) {

                View view = getLayoutInflater().inflate(R.layout.row_material_gate_pass_details, null);

                SplitOrderModel splitOrderModel = entry.getValue();
                splitOrderModelArrayList.add(splitOrderModel);

                // The item count is the sum of both lists in the split order.
                Integer count = splitOrderModel.getSplitOrderArrayList().size() + splitOrderModel.getSplitOrderArrayList1().size();

                if(count >0){
                    linearLayout_.addView(view, linearLayout_.getChildCount());
                }
                TextView tv_1 = (view.findViewById(R.id.tv1));
                TextView tv_2 = view.findViewById(R.id.tv2);
                TextView tv_3 = view.findViewById(R.id.tv3);
                TextView tv_4 = view.findViewById(R.id.tv4);

                TextHelpers helpers = new TextHelpers();
                helpers.hideViews(tv_1,tv_3,tv_4);

                String itemCount = " Item(s)";
                if (count > 0) {
                    itemCount = " Item";
                }
                tv_2.setText(splitOrderModel.getName() + "\n" + count + itemCount);
                Button edit = null, view_ = null;
                 edit = view.findViewById(R.id.bt_edit);
                 edit.setVisibility(View.GONE);
                 view_ = view.findViewById(R.id.bt_view);
                    view_.setText(getResources().getString(R.string.edit));
                    // The map key is stored on the button. The click handler looks the model up by
                    // key when clicked, so it reads whatever the map holds at that time.
                    view_.setTag(entry.getKey());

                Integer value =  permissionHelper.SplitOrdersEdit(jobCardListModel.getStatusId(),view_,0);

                if(value == 1){
                    edit.setText(getResources().getString(R.string.view));
                }
                View v_1 = view.findViewById(R.id.v1);
                // i counts every map entry, including rows that were skipped, so this matches the
                // last entry in the map.
                if(i==stringSplitOrderModelHashMap.size()){
                    tv_1.setVisibility(View.GONE);
                }

                view_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelpers helpers = new IntentHelpers(InwardVeihcleViewActivity.this,InwardVeihcleViewActivity.this);
                        // Index 4 of the job card class list picks the screen that opens.
                        Intent intent= new Intent(InwardVeihcleViewActivity.this, (Class) helpers.getJobCardClasses().get(4));
                        // The inward model is attached first, so it travels inside the serialised
                        // job card.
                        jobCardListModel.setInwardListModel(inwardListModel);
                        intent.putExtra("model",jobCardListModel);
                        intent.putExtra("model_",jobCardListModel.getIntegerSplitOrderModelHashMap().get(v.getTag()));
                        helpers.forwardIntent(intent);
                    }
                });

                i++;
            }
        } catch (Throwable e) {
            except(""+e,e);
        }
    }
    void callOrderDetailsPage() {
        Call<Object> call = null;
        ProgressBarHelper progressBarHelper;
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retrofitInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        // Index 2 of the inward_view_details array picks the endpoint.
        call = retrofitInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[2], hashMap);
        progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress is dismissed as soon as a response arrives, before the status
                    // is checked.
                    progressBarHelper.dismissProgress();

                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optBoolean("success")) {

                                if (jsonObject.optJSONObject("job_order") != null) {
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));

                                    }
                                    // A missing field defaults to 0. Only an exact value of 1
                                    // marks the customer as approved.
                                    if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved",0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                JSONObject jsonObject_ = jsonObject.optJSONObject("job_order");
                                if (jsonObject_.optJSONObject("type") != null && jsonObject_.optJSONObject("type").has("code")) {
                                    // type.code is removed before mapping, so the parsed
                                    // OrderDetailsModel never receives a type code from this
                                    // response.
                                    jsonObject_.optJSONObject("type").remove("code");
                                }
                                // Copies vehicle.last_job_order and the top-level extras into
                                // job_order, so one Gson pass over job_order fills
                                // OrderDetailsModel.
                                jsonObject_.put("last_job_order", jsonObject_.optJSONObject("vehicle").optJSONObject("last_job_order"));
                                jsonObject_.put("extras", jsonObject.optJSONObject("extras"));
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                OrderDetailsModel orderDetailsModel = gson.fromJson(jsonObject_.toString(), OrderDetailsModel.class);
                                // Ownership is not read from this response. It comes from the
                                // customer details already held by the inward model.
                                orderDetailsModel.setOwnerShipModel(inwardListModel.getCustomerDetailsModel().getOwnershipModel());
                                IntentHelpers helpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, (Class) helpers.getInwardClasses().get(3));
                                // This must be set before addFlags. addFlags serialises
                                // inwardListModel, or the job card that holds it, into the intent,
                                // which carries the order details to the next screen.
                                inwardListModel.setOrderDetailsModel(orderDetailsModel);
                                helpers.forwardIntent(addFlags(intent));
                            } else {
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    String message = (String) successModel.getErrors().get(0);
                                    toast(message);
                                } else if (successModel.getError() != null) {
                                    String message = successModel.getError();
                                    toast(message);

                                } else if (successModel.getMessage() != null) {
                                    String message = successModel.getMessage();
                                    toast(message);
                                }
                            }
                        } catch (Throwable e) {
                            // This dismisses again, in case parsing fails after the dismissal at
                            // the top of onResponse.
                            progressBarHelper.dismissProgress();
                            except("" + e, e);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The no-network toast appears only when the connection is actually gone.
                    // Other failures close the progress silently.
                    if(!checkConnection()){

                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {

            progressBarHelper.dismissProgress();
            except("" + e, e);
        }

    }
    private Intent addFlags(Intent intent){

        try {
            // With flag 2 the job card goes under "model", with the inward model attached to it.
            // Otherwise the inward model itself goes there. "flag" is always added, so the
            // receiving screen can tell which type "model" holds.
            if(flag == 2) {
                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);

            }else{
                intent.putExtra("model", inwardListModel);
            }
            intent.putExtra("flag",flag);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return intent;
    }
}
