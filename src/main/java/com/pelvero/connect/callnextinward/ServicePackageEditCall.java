/*
 * Fetches a job order's detail record from the server and reshapes the returned JSON into the flat
 * layout that DMSModel is parsed from. It then opens the next inward screen with that model
 * attached to inwardListModel. callNext builds the request, shows a progress indicator and
 * enqueues the call. The callback parses the body, fills the DMS model and its image slots, and
 * forwards an Intent whose extras addFlags picks according to flag. A body without success, a 401,
 * any other status code, or a transport failure ends instead in a toast, a logout or an error
 * report through baseDrawerActivity.
 */
package com.pelvero.connect.callnextinward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.BaseDrawerActivity;
import com.pelvero.connect.models.DMSModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServicePackageEditCall {
    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    /**
     * The value 2 makes addFlags send jobCardListModel, with inwardListModel attached, as the
     * "model" extra. Any other value sends inwardListModel itself.
     */
    private Integer flag = 0;
    private Context context;
    private Activity activity;
    /**
     * Supplies the session token, base url, connectivity check, toasts, logout and exception
     * reporting that callNext and its callback use.
     */
    private BaseDrawerActivity baseDrawerActivity;

    /**
     * Only stores the references. No request is made until callNext runs.
     */
    public ServicePackageEditCall(InwardListModel inwardListModel, JobCardListModel jobCardListModel, Integer flag,
                                  Context context, Activity activity, BaseDrawerActivity baseDrawerActivity) {
        this.inwardListModel = inwardListModel;
        this.jobCardListModel = jobCardListModel;
        this.flag = flag;
        this.context = context;
        this.activity = activity;
        this.baseDrawerActivity = baseDrawerActivity;
    }

    /**
     * Returns as soon as the call is enqueued, and the outcome arrives on Retrofit's callback. No
     * connectivity check comes before the request, so an offline attempt ends in onFailure.
     */
    public void callNext(){
        // A Retrofit client is created for each call, carrying the current session token.
        RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(baseDrawerActivity.token).create(RetroFotAPIInterface.class);
        HashMap<String,String > map = new HashMap<>();
        map.put("id",String.valueOf(inwardListModel.getId()));
        map.put("job_order_id", String.valueOf(inwardListModel.getId()));
        // The endpoint is the base url followed by the ninth entry (index 8) of the
        // inward_view_details string array.
        Call<Object> call = rfapii.HashMpaDetails(baseDrawerActivity.url
                +context.getResources().getStringArray(R.array.inward_view_details)[8],map);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(context,activity);
        try {
            // The indicator is shown before enqueue so that it covers the whole request. Each path
            // out of the callback, and the outer catch, dismisses it.
            progressBarHelper.showProgress(false,call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Dismissing before any branch means the 401 and error-code paths do not leave
                    // the indicator on screen.
                    progressBarHelper.dismissProgress();
                    if (response.code()==200){
                        try {
                            // The body arrives as an untyped Object. Serializing it back to a
                            // string, with the project's DoubleSerializer registered for Double
                            // values, lets org.json walk it as a JSONObject.
                            String resVal = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(resVal);
                            // optBoolean yields false when "success" is missing or is not a
                            // boolean, so such bodies take the error branch.
                            if (jsonObject.optBoolean("success")){
                                // Collects values under the key names that Gson reads when it
                                // builds the DMSModel below.
                                JSONObject object = new JSONObject();
                                String value_attachment= jsonObject.optString("attachement_path_dms");
                                // If job_order is absent, optJSONObject returns null and the next
                                // line throws. The Throwable handler catches this and passes it to
                                // except.
                                JSONObject jsonObjectJob = jsonObject.optJSONObject("job_order");
                                object.put("warrenty_policy_attachment",jsonObjectJob.optJSONObject("warrenty_policy_attachment"));
                                object.put("e_w_p_attachment",jsonObjectJob.optJSONObject("e_w_p_attachment"));
                                object.put("a_m_c_attachment",jsonObjectJob.optJSONArray("a_m_c_attachment"));
                                object.put("ewp_expiry_date",jsonObjectJob.optString("ewp_expiry_date"));
                                // Only amc_date has a fallback ("N/A"). The other optString reads
                                // give an empty string when the key is missing.
                                object.put("amc_date",jsonObjectJob.optString("amc_date","N/A"));
                                object.put("warranty_expiry_date",jsonObjectJob.optString("warranty_expiry_date"));
                                object.put("path",value_attachment);
                                // Turns the server's integer flag into a boolean: 0 or a missing
                                // key gives false, and any other number gives true.
                                object.put("is_dms_verified",jsonObjectJob.optInt("is_dms_verified",0) !=0);
                                object.put("starting_km",jsonObjectJob.optString("starting_km"));
                                object.put("ending_km",jsonObjectJob.optString("ending_km"));
                                object.put("amc_starting_date",jsonObjectJob.optString("amc_starting_date"));
                                object.put("amc_ending_date",jsonObjectJob.optString("amc_ending_date"));
                                object.put("campaign_not_carried_remarks",jsonObjectJob.optString("campaign_not_carried_remarks"));
                                object.put("is_campaign_carried",jsonObjectJob.optInt("is_campaign_carried") !=0);
                                object.put("km_reading_type_id",jsonObjectJob.optInt("km_reading_type_id"));
                                // amc_status is added only when it is non-empty and parses as an
                                // int. For example, "3" becomes 3, while "abc" prints a stack
                                // trace and the key is left out.
                                String amcStatus=jsonObjectJob.optString("amc_status");
                                if (!amcStatus.isEmpty()){
                                    try {
                                        int itemVal=Integer.parseInt(amcStatus);
                                        object.put("amc_status",itemVal);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                JSONArray campaigns = new JSONArray();
                                JSONObject jsonObject2 = new JSONObject(resVal);
                                // Each element of the top-level campaigns array becomes one entry
                                // holding authorisation_no, optional code fields, labours and
                                // Parts. A missing array leaves campaigns empty.
                                if (jsonObject2.optJSONArray("campaigns") != null) {
                                    for (int j = 0; j < jsonObject2.optJSONArray("campaigns").length(); j++) {
                                        JSONObject object1 = new JSONObject();
                                        // The cast expects every element to be an object. Any
                                        // other element throws, and the outer handler reports it.
                                        JSONObject jsonObject1 = ((JSONObject) jsonObject2.optJSONArray("campaigns").get(j));
                                        object1.put("authorisation_no", jsonObject1.optString("authorisation_no"));
                                        // falseCode, claimType and complaintCode are added only
                                        // when their sub-object exists, so a campaign may lack any
                                        // of them.
                                        if (jsonObject1.optJSONObject("fault_type") != null)
                                            object1.put("falseCode", jsonObject1.optJSONObject("fault_type").optString("code"));
                                        if (jsonObject1.optJSONObject("claim_type") != null)
                                            object1.put("claimType", jsonObject1.optJSONObject("claim_type").optString("name"));
                                        if (jsonObject1.optJSONObject("complaint_type") != null)
                                            object1.put("complaintCode", jsonObject1.optJSONObject("complaint_type").optString("code"));
                                        JSONArray labours = new JSONArray();
                                        JSONArray parts = new JSONArray();
                                        if (jsonObject1.optJSONArray("campaign_labours") != null) {
                                            for (int k = 0; k < jsonObject1.optJSONArray("campaign_labours").length(); k++) {
                                                JSONObject jsonObject3 = ((JSONObject) jsonObject1.optJSONArray("campaign_labours").get(k));
                                                JSONObject object2 = new JSONObject();
                                                object2.put("name", jsonObject3.optString("code"));
                                                // A labour's amount comes from its pivot object. For
                                                // example, {"code":"L1"} with no pivot gives
                                                // {"name":"L1","amount":"0.00"}.
                                                object2.put("amount", jsonObject3.optJSONObject("pivot") != null ?
                                                        jsonObject3.optJSONObject("pivot").optString("amount") :
                                                        "0.00");
                                                labours.put(object2);
                                            }
                                        }
                                        if (jsonObject1.optJSONArray("campaign_parts") != null) {
                                            // The array length is read once, before the loop
                                            // starts.
                                            for (int k = 0, length = jsonObject1.optJSONArray("campaign_parts").length(); k < length; k++) {
                                                JSONObject jsonObject4 = ((JSONObject) jsonObject1.optJSONArray("campaign_parts").get(k));
                                                JSONObject object3 = new JSONObject();
                                                object3.put("name", jsonObject4.optString("code"));
                                                object3.put("amount", jsonObject4.optString("name"));
                                                parts.put(object3);
                                            }
                                        }
                                        object1.put("labours", labours);
                                        object1.put("Parts", parts);
                                        campaigns.put(object1);
                                    }
                                }
                                // Reads amc_member from the same job_order object. Membership keys
                                // are added only when it exists, and the name and type only when
                                // amc_policy also exists.
                                JSONObject memberJsonobject=jsonObject2.optJSONObject("job_order").optJSONObject("amc_member");
                                if (memberJsonobject!=null){
                                    object.put("membership_expiry",memberJsonobject.optString("expiry_date"));
                                    JSONObject amcPolicy=memberJsonobject.optJSONObject("amc_policy");
                                    if(amcPolicy!=null) {
                                        object.put("membership_name", amcPolicy.optString("name"));
                                        object.put("memebership_type", amcPolicy.optString("type"));
                                    }
                                }
                                object.put("campaign", campaigns);
                                // temp is always an empty array.
                                object.put("temp", new JSONArray());
                                // The flattened object is turned into DMSModel with the same Gson
                                // setup used for the response body.
                                DMSModel dmsModel=new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(),DMSModel.class);

                                IntentHelpers intentHelpers=new IntentHelpers(activity,context);
                                // The target screen is the tenth entry (index 9) of IntentHelpers'
                                // inward class list.
                                Intent intent=new Intent(context,intentHelpers.getInwardClasses().get(9));
                                // Must be set before the loop, because the loop reads the lists
                                // back through inwardListModel.getDmsModel().
                                inwardListModel.setDmsModel(dmsModel);
                                // one empty image slot per dropdown entry
                                for (int dms=0;dms<inwardListModel.getDmsModel().getDropdownModelArrayList().size();dms++){
                                    DropdownModel dropdownModel=inwardListModel.getDmsModel().getDropdownModelArrayList().get(dms);
                                    ImageModel imageModel=new ImageModel(null,null,dropdownModel);
                                    inwardListModel.getDmsModel().getImageModelArrayList().add(imageModel);
                                }
                                // addFlags runs first, so the forwarded Intent already carries the
                                // model and flag extras.
                                intentHelpers.forwardIntent(addFlags(intent));

                            }else {
                                // Only the first available message is shown, in this order: the
                                // first item of errors, then error, then message. If none is
                                // present, no toast appears.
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
                            progressBarHelper.dismissProgress();
                            baseDrawerActivity.except(String.valueOf(e),e);
                        }
                    }else if(response.code()==401){
                        // A 401 logs the user out instead of showing a message.
                        baseDrawerActivity.logout(true);
                    }else {
                        // Any other status, such as 500, gets the generic server-error toast.
                        baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the network toast, any other failure the server error.
                    if (!baseDrawerActivity.checkConnection()){
                        baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
                    }else {
                        baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        }catch (Throwable e){
            progressBarHelper.dismissProgress();
            baseDrawerActivity.except(String.valueOf(e),e);
        }
    }

    /**
     * With flag 2, the job card is updated to hold inwardListModel and sent as "model". For
     * example, flag 1 sends inwardListModel directly. The flag itself is always added.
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
