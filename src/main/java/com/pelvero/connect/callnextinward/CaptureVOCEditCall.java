/*
 * Fetches a job order's customer voice data, reshapes it into the layout VOCModel parses, and
 * opens the next inward screen with it. callNext checks connectivity, posts the order id and
 * enqueues the request. On success the callback updates status and approval on the shared
 * InwardListModel, relabels the order's voices and the selectable voice list, adds any attachment
 * path, and stores the parsed VOCModel on that model before forwarding. addFlags decides from flag
 * which model travels in the intent. Error bodies, 401s, other codes and transport failures go to
 * toasts, a logout or the exception handler.
 */
package com.pelvero.connect.callnextinward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.BaseDrawerActivity;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.VOCModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaptureVOCEditCall {

    private Activity activity;
    private Context context;
    private BaseDrawerActivity baseDrawerActivity;
    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    /**
     * In addFlags, 2 wraps the inward model inside jobCardListModel, and any other value sends the
     * inward model alone.
     */
    private Integer flag = 0;

    public CaptureVOCEditCall(InwardListModel inwardListModel, JobCardListModel jobCardListModel, Integer flag, Context context, Activity activity, BaseDrawerActivity baseDrawerActivity) {
        this.inwardListModel = inwardListModel;
        this.jobCardListModel = jobCardListModel;
        this.flag = flag;
        this.context = context;
        this.activity = activity;
        this.baseDrawerActivity = baseDrawerActivity;
    }

    public void callNext() {

        // Returns before any client, request or progress dialog is created when offline.
        if (!baseDrawerActivity.checkConnection()) {
            baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(baseDrawerActivity.token).create(RetroFotAPIInterface.class);
        Map<String, String> map = new HashMap<>();

        // Both keys carry the same inward id.
        map.put("id", String.valueOf(inwardListModel.getId()));

        map.put("job_order_id", String.valueOf(inwardListModel.getId()));

        // The endpoint path is element 4 of the inward_view_details string array, appended to the
        // base url.
        Call<Object> call = rfapii.HashMpaDetails(baseDrawerActivity.url + context.getResources().getStringArray(R.array.inward_view_details)[4], map);


        ProgressBarHelper progressBarHelper = new ProgressBarHelper(context, activity);

        try {

            // Progress is shown before enqueue, and every callback path dismisses it.
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Dismissed first so the dialog closes whatever status code arrives.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {

                            // The Object body is written back to text and reparsed so org.json can
                            // read and edit it.
                            Gson responseGson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String responseJsonString = responseGson.toJson(response.body());
                            JSONObject responseJsonObject = new JSONObject(responseJsonString);
                            // optBoolean yields false when success is missing, sending such bodies
                            // to the error branch.
                            if (responseJsonObject.optBoolean("success")) {
                                // The empty fallback lets customer_voices, OTH_ID and
                                // v_o_c_attachment below be read without null checks when
                                // job_order is missing.
                                JSONObject job_order_object = responseJsonObject.optJSONObject("job_order") != null ? responseJsonObject.optJSONObject("job_order") : new JSONObject();
                                JSONArray customer_voices_Array = null;


                                if (responseJsonObject.optJSONObject("job_order") != null) {

                                    if (responseJsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(responseJsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(responseJsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    // Approval is true only for exactly 1; a missing flag defaults
                                    // to 0 and sets it false.
                                    if (responseJsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }

                                }
                                // Voices are read from inside job_order here, defaulting to an
                                // empty array.
                                customer_voices_Array = job_order_object.optJSONArray("customer_voices") != null ? job_order_object.optJSONArray("customer_voices") : new JSONArray();
                                // extras and its customer_voice_list must be present: the second
                                // loop reads the list's length without a null check, and a failure
                                // lands in the catch.
                                JSONObject extra_object = responseJsonObject.optJSONObject("extras");
                                JSONObject scheduleVocJson = new JSONObject();
                                JSONArray custom_voice_array = new JSONArray();

                                JSONObject custom_voice_Object;
                                for (int i = 0; i < customer_voices_Array.length(); i++) {
                                    custom_voice_Object = (JSONObject) customer_voices_Array.get(i);
                                    // Each voice is relabelled as "code / name", so "V1" and
                                    // "Noise" give "V1 / Noise", and its code key is removed.
                                    custom_voice_Object.put("name", custom_voice_Object.optString("code") + " / " + custom_voice_Object.optString("name"));
                                    custom_voice_Object.remove("code");
                                    // amount takes the pivot's details text; a voice without a
                                    // pivot object makes this throw.
                                    custom_voice_Object.put("amount", custom_voice_Object.optJSONObject("pivot").optString("details"));
                                    // The edited object itself is added, so the source array and
                                    // the new array hold the same instances.
                                    custom_voice_array.put(custom_voice_Object);
                                }

                                scheduleVocJson.put("customer_voices", custom_voice_array);

                                JSONObject customerVoiceJson;
                                // The selectable list is relabelled the same way in place;
                                // optJSONArray returns the same array on each read, so the edits
                                // remain when it is stored below.
                                for (int i = 0; i < extra_object.optJSONArray("customer_voice_list").length(); i++) {
                                    customerVoiceJson = extra_object.optJSONArray("customer_voice_list").optJSONObject(i);
                                    customerVoiceJson.put("name", customerVoiceJson.optString("code") + " / " + customerVoiceJson.optString("name"));
                                    customerVoiceJson.remove("code");
                                }


                                // The extras key receives only customer_voice_list, not the whole
                                // extras object.
                                scheduleVocJson.put("extras", extra_object.optJSONArray("customer_voice_list"));
                                // OTH_ID reads as 0 when absent.
                                scheduleVocJson.put("othersId", job_order_object.optInt("OTH_ID"));



                                // Attachment details are added only when job_order has
                                // v_o_c_attachment; path joins the activity's
                                // job_order_attachments prefix with the file name.
                                if (job_order_object.optJSONObject("v_o_c_attachment") != null) {

                                    JSONObject jobj = new JSONObject();

                                    jobj.put("id", job_order_object.optJSONObject("v_o_c_attachment").optInt("id"));
                                    jobj.put("path", baseDrawerActivity.job_order_attachments + job_order_object.optJSONObject("v_o_c_attachment").optString("name"));
                                    scheduleVocJson.put("customer_voices_details", jobj);

                                }

                                // Gson maps the assembled object onto VOCModel by field name.
                                VOCModel vocModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting()
                                        .create().fromJson(scheduleVocJson.toString(), VOCModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(activity, context);
                                // The target screen is entry 5 of the helper's inward class list.
                                Intent intent = new Intent(context, intentHelpers.getInwardClasses().get(5));
                                // Set before addFlags puts inwardListModel into the intent, so the
                                // model extra carries the voice data.
                                inwardListModel.setVocModel(vocModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                // The first entry of the errors list wins, then error, then
                                // message; nothing is shown when all are empty.
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting().create().fromJson(responseJsonObject.toString(), SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    baseDrawerActivity.toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    baseDrawerActivity.toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    baseDrawerActivity.toast(model.getMessage());
                                }
                            }
                        } catch (Throwable exception) {
                            // Missing arrays, a failed cast or a mapping error above end here and
                            // go to the activity's exception handler.
                            progressBarHelper.dismissProgress();
                            baseDrawerActivity.except(exception + "", exception);
                        }
                    } else if (response.code() == 401) {
                        // A 401 ends the session through the drawer activity.
                        baseDrawerActivity.logout(true);
                    } else {
                        // Any other status shows the generic server error.
                        baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the connection toast, any other failure the server error.
                    if (!baseDrawerActivity.checkConnection()) {
                        baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                    }
                    // Dismissed after the toast in both cases.
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable exception) {
            // Covers failures while showing progress or enqueueing.
            progressBarHelper.dismissProgress();
            baseDrawerActivity.except(exception + "", exception);
        }
    }

    /**
     * With flag 2 the inward model is set on jobCardListModel, which travels as "model"; otherwise
     * inwardListModel does. A null flag throws on unboxing, and the intent then comes back without
     * these extras.
     */
    private Intent addFlags(Intent intent) {
        try {
            if (flag == 2) {
                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);
            } else {
                intent.putExtra("model", inwardListModel);
            }
            intent.putExtra("flag", flag);
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
        return intent;
    }

}
