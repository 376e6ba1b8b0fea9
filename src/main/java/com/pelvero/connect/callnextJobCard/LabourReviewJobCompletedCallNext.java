/*
 * Sends an id and a type to the twelfth-indexed endpoint of the job_cards_api resource array,
 * using a Retrofit client built with the activity's token, and shows a progress indicator until a
 * reply or failure arrives. A 200 reply is turned back into JSON text and read with org.json. If
 * "success" is true, the server message is shown and navigation goes through IntentHelpers with
 * the job card model. Otherwise the first error entry, the error, or the message from a
 * SuccessModel is shown. A 401 logs the user out and other codes show a server error. The models
 * and flag from the constructor decide what goes into outgoing intents.
 */
package com.pelvero.connect.callnextJobCard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.BaseDrawerActivity;
import com.pelvero.connect.activities.InwardVeihcleViewActivity;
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

public class LabourReviewJobCompletedCallNext {

    private Context context;
    private Activity activity;
    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    /**
     * A value of 2 makes addFlags attach the inward model to the job card model and send that job
     * card model. Any other value sends the inward model alone.
     */
    private Integer flag = 0;
    /**
     * Supplies the connection check, token, base URL, toasts, error reporting and logout for the
     * whole request.
     */
    private BaseDrawerActivity baseDrawerActivity;

    public LabourReviewJobCompletedCallNext(InwardListModel inwardListModel, JobCardListModel jobCardListModel, Integer flag, Context context, Activity activity, BaseDrawerActivity baseDrawerActivity) {
        this.inwardListModel = inwardListModel;
        this.jobCardListModel = jobCardListModel;
        this.flag = flag;
        this.context = context;
        this.activity = activity;
        this.baseDrawerActivity = baseDrawerActivity;
    }

    /**
     * inwardId is sent as "id" and i as "type". i must not be null because toString is called on
     * it.
     */
    public void callNext(int inwardId, Integer i) {
        // Connectivity is checked before any request is built. When offline, only the toast at the
        // end runs.
        if (baseDrawerActivity.checkConnection()) {
            RetroFotAPIInterface rfapii =
                    new RetrofitClientInstance().getRetrofitInstance(baseDrawerActivity.token).create(RetroFotAPIInterface.class);
            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(inwardId));
            params.put("type",i.toString());
            // The URL is the activity's base url plus element 12 of the job_cards_api array, so
            // that array needs at least 13 entries.
            Call<Object> call = rfapii.HashMpaDetails(baseDrawerActivity.url+context.getResources().getStringArray(R.array.job_cards_api)[12], params);
            ProgressBarHelper progressBarHelper = new ProgressBarHelper(context, activity);
            try {
                // Progress is shown before enqueue. Each callback branch below dismisses it,
                // including after a caught exception.
                progressBarHelper.showProgress(false, call);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        try {
                            if (response.code() == 200) {
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create();
                                // The body arrives as a generic Object, so it is serialised back
                                // to JSON text with the Double serializer before org.json reads
                                // it.
                                String json = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create()
                                        .toJson(response.body());
                                JSONObject jsonObject = new JSONObject(json);
                                // optBoolean gives false when "success" is missing or not boolean,
                                // so such replies take the error branch.
                                boolean booleanSuccess = jsonObject.optBoolean("success");
                                if (booleanSuccess == true) {
                                    baseDrawerActivity.toast(jsonObject.optString("message"));
                                    IntentHelpers intentHelpers =
                                            new IntentHelpers(activity,context);
                                    Intent intentIn =new Intent(context, InwardVeihcleViewActivity.class);
                                    intentIn.putExtra("model",jobCardListModel);
                                    intentIn.putExtra("flag",2);
                                    // Navigates through clearAllIntent using redirect class index
                                    // 2, flag 2 and the job card model.
                                    intentHelpers.clearAllIntent(true,intentHelpers.getRedirectClass().get(2),2,null,jobCardListModel);
                                } else {
                                    // Error text is chosen in order: the first entry of errors,
                                    // then error, then message. If all are empty, no toast
                                    // appears.
                                    SuccessModel successModel = gson.fromJson(jsonObject.toString(),SuccessModel.class);
                                    if (successModel.getErrors().size() > 0) {
                                        baseDrawerActivity.toast(successModel.getErrors().get(0));
                                    } else {
                                        if (successModel.getError() != null)
                                            baseDrawerActivity.toast(successModel.getError());
                                        else if (successModel.getMessage() != null)
                                            baseDrawerActivity.toast(successModel.getMessage());
                                    }
                                }
                            } else if (response.code() == 401) {
                                // A 401 means the token was rejected, so the user is logged out.
                                baseDrawerActivity.logout(true);
                            } else {
                                baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                            }
                        } catch (Throwable e) {
                            // Parsing or navigation exceptions are reported here and not rethrown,
                            // so the dismiss below still runs.
                            baseDrawerActivity.except(String.valueOf(e), e);
                        }
                        progressBarHelper.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Offline gets the connection toast, any other failure the server error.
                        if (!baseDrawerActivity.checkConnection()) {
                            baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
                        } else {
                            baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                        }
                        progressBarHelper.dismissProgress();
                    }
                });
            } catch (Throwable e) {
                // Covers exceptions thrown while showing progress or enqueuing. Progress is
                // dismissed and the exception text is shown to the user.
                baseDrawerActivity.except(String.valueOf(e), e);
                progressBarHelper.dismissProgress();
                baseDrawerActivity.toast(String.valueOf(e));
            }
        } else {
            baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
        }
    }

    /**
     * Puts the model under "model" according to flag, then adds flag itself. Any exception is
     * printed, and the intent is returned as far as it got.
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
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return intent;
    }

}
