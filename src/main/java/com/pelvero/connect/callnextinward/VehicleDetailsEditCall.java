/*
 * Loads a job order's details and records its status and customer-approval flag on
 * inwardListModel. It then reshapes the vehicle's current-owner JSON into a CustomerDetailsModel
 * and opens one of two inward screens. callNext checks connectivity first, then builds and
 * enqueues the request with a progress indicator. For an HTTP 200 response, the callback mutates
 * the parsed JSON in place, merging customer, address, country, state and extras data into one
 * object for Gson, and forwards an Intent through addFlags. Other status codes, bodies without
 * success and transport failures end in a toast, a logout or an error report.
 */
package com.pelvero.connect.callnextinward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.BaseDrawerActivity;
import com.pelvero.connect.models.CustomerDetailsModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleDetailsEditCall {
    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    /**
     * The value 2 makes addFlags send jobCardListModel, wrapping inwardListModel, as the "model"
     * extra. Any other value sends inwardListModel.
     */
    private Integer flag = 0;
    private Context context;
    private BaseDrawerActivity baseDrawerActivity;
    private Activity activity;

    public VehicleDetailsEditCall(InwardListModel inwardListModel, JobCardListModel jobCardListModel, Integer flag, Context context, BaseDrawerActivity baseDrawerActivity, Activity activity) {
        this.inwardListModel = inwardListModel;
        this.jobCardListModel = jobCardListModel;
        this.flag = flag;
        this.context = context;
        this.baseDrawerActivity = baseDrawerActivity;
        this.activity = activity;
    }

    /**
     * Returns as soon as the call is enqueued or the offline check fails. The screen change
     * happens later, in the callback.
     */
    public void callNext(){
        // When offline, a toast is shown and the method returns before any request is built or
        // progress is shown.
        if (!baseDrawerActivity.checkConnection()){
            baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(baseDrawerActivity.token).create(RetroFotAPIInterface.class);
        HashMap<String,String > map = new HashMap<>();
        map.put("id",String.valueOf(inwardListModel.getId()));
        map.put("job_order_id",String.valueOf(inwardListModel.getId()));
        // The endpoint is the base url plus the second entry (index 1) of the inward_view_details
        // string array.
        Call<Object> call = rfapii.HashMpaDetails(baseDrawerActivity.url+context.getResources().getStringArray(R.array.inward_view_details)[1],map);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(context,activity);
        try {
            // The indicator stays up until the callback finishes or the outer catch runs.
            progressBarHelper.showProgress(false,call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code()==200) {
                        try {
                            // The untyped body is serialized back to a JSON string, with
                            // DoubleSerializer registered for Double values, so org.json can read
                            // it.
                            String resVal = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(resVal);
                            if (jsonObject.optBoolean("success")) {
                                // This default-constructed model is what gets forwarded when
                                // job_order or vehicle is missing.
                                CustomerDetailsModel customerDetailsModel = new CustomerDetailsModel();
                                JSONObject jsonObject1 = jsonObject.optJSONObject("job_order");
                                if (jsonObject.optJSONObject("job_order")!=null){
                                    // Status name and id are copied only when a status object is
                                    // present. Otherwise the earlier values stay.
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status")!=null){
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    // Only the exact value 1 counts as approved. A missing key
                                    // (treated as 0) or a value like 2 sets false.
                                    if(jsonObject.optJSONObject("job_order").optInt("is_customer_approved",0)!=1){
                                        inwardListModel.setCustomerApproved(false);
                                    }else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                if (jsonObject1 != null) {
                                    // A missing vehicle skips the whole reshaping, and the default
                                    // model is kept.
                                    JSONObject vehicle = jsonObject1.optJSONObject("vehicle");
                                    if (vehicle != null) {
                                        JSONObject currentOwner = vehicle.optJSONObject("current_owner");
                                        if (currentOwner != null) {
                                            JSONObject customer = currentOwner.optJSONObject("customer");
                                            if (customer != null) {
                                                JSONObject address = customer.optJSONObject("address");
                                                // Customer fields are copied onto currentOwner's top
                                                // level so that Gson can map them into
                                                // CustomerDetailsModel. currentOwner's own keys stay
                                                // in place.
                                                currentOwner.put("name", customer.optString("name"));
                                                currentOwner.put("code", customer.optString("code"));
                                                currentOwner.put("mobile_no", customer.optString("mobile_no"));
                                                currentOwner.put("email", customer.optString("email"));
                                                currentOwner.put("gst_number", customer.optString("gst_number"));
                                                currentOwner.put("pan_number", customer.optString("pan_number"));
                                                if (address != null) {
                                                    currentOwner.put("address_line1", address.optString("address_line1"));
                                                    currentOwner.put("address_line2", address.optString("address_line2"));
                                                    // country, state and city are stored as whole
                                                    // objects, or as null if the address lacks them.
                                                    currentOwner.put("country", address.optJSONObject("country"));
                                                    currentOwner.put("state", address.optJSONObject("state"));
                                                    currentOwner.put("city", address.optJSONObject("city"));
                                                    currentOwner.put("pincode", address.optString("pincode"));
                                                } else {
                                                    // With no address, country and state come from
                                                    // job_order with their code removed. remove changes
                                                    // those shared objects in place, so later reads of
                                                    // them also lack code.
                                                    JSONObject jsonObject2 = jsonObject1.optJSONObject("country");
                                                    jsonObject2.remove("code");
                                                    currentOwner.put("country", jsonObject2);
                                                    JSONObject jsonObject3 = jsonObject1.optJSONObject("state");
                                                    jsonObject3.remove("code");
                                                    currentOwner.put("state", jsonObject3);
                                                }
                                            }
                                        } else {
                                            // With no current owner, a fresh object is built
                                            // holding only job_order's country and state.
                                            currentOwner = new JSONObject();
                                            JSONObject jsonObject2 = jsonObject1.optJSONObject("country");
                                            jsonObject2.remove("code");
                                            currentOwner.put("country", jsonObject2);
                                            JSONObject jsonObject3 = jsonObject1.optJSONObject("state");
                                            jsonObject3.remove("code");
                                            currentOwner.put("state", jsonObject3);
                                        }
                                        // The top-level extras lose state_list and city_list and
                                        // are then nested under currentOwner.
                                        JSONObject extras = jsonObject.optJSONObject("extras");
                                        extras.remove("state_list");
                                        extras.remove("city_list");
                                        // country_ and state_ are always taken from job_order,
                                        // whichever address branch ran.
                                        JSONObject jsonObject5 = jsonObject1.optJSONObject("country");
                                        jsonObject5.remove("code");
                                        currentOwner.put("country_", jsonObject5);
                                        JSONObject jsonObject6 = jsonObject1.optJSONObject("state");
                                        jsonObject6.remove("code");
                                        currentOwner.put("state_", jsonObject6);
                                        if (currentOwner==null){  currentOwner = new JSONObject(); }
                                        currentOwner.put("extras", extras);

                                        // The merged currentOwner object becomes the customer
                                        // model that decides which screen opens.
                                        customerDetailsModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(currentOwner.toString(), CustomerDetailsModel.class);
                                    }
                                }
                                IntentHelpers intentHelpers = new IntentHelpers(activity, context);
                                // known customer opens the details screen, otherwise the entry screen
                                Intent intent = customerDetailsModel.getId() != 0 ? new Intent(activity, intentHelpers.getInwardClasses().get(1)) : new Intent(activity, intentHelpers.getInwardClasses().get(2));
                                // Set before addFlags, so the model placed in the Intent already
                                // holds the customer details.
                                inwardListModel.setCustomerDetailsModel(customerDetailsModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                // Shows the first available of errors[0], error or message. If
                                // none is present, there is no toast.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    baseDrawerActivity.toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    baseDrawerActivity.toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    baseDrawerActivity.toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            // Errors are reported here, and the indicator is then dismissed after
                            // the if chain.
                            baseDrawerActivity.except(String.valueOf(e),e);
                        }
                    }else if(response.code()==401){
                        // A 401 logs the user out.
                        baseDrawerActivity.logout(true);
                    }else {
                        baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                    }
                    // One dismissal covers the 200, 401 and other-status branches, and it runs
                    // after the Intent is forwarded or the toast is shown.
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A transport failure while offline gets the network toast, and any other
                    // failure gets the server-error toast.
                    if (!baseDrawerActivity.checkConnection()){
                        baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
                    }else {
                        baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        }catch (Throwable e){
            // Covers exceptions thrown synchronously by showProgress or enqueue.
            progressBarHelper.dismissProgress();
            baseDrawerActivity.except(String.valueOf(e),e);
        }
    }

    /**
     * For flag 2, the job card is updated to hold inwardListModel and sent as "model". Otherwise
     * inwardListModel is sent. The flag itself goes along in either case.
     */
    private Intent addFlags(Intent intent) {
        try {
            if (flag==2) {
                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);
            } else {
                intent.putExtra("model", inwardListModel);
            }
            intent.putExtra("flag", flag);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return intent;
    }

}
