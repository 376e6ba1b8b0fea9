/*
 * Looks up one job card by its number for the logged-in floor supervisor and opens the vehicle
 * view for it. callNext sends a list request with offset 0 and limit 1, then waits on the async
 * callback. If the list has an entry, its first item goes into the intent as "model" with flag 2.
 * An empty list, a 401, any other status code and transport failures each end in a toast or a
 * logout. The progress bar is dismissed at the end of each callback path.
 */
package com.pelvero.connect.callnextinward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.BaseDrawerActivity;
import com.pelvero.connect.activities.InwardVeihcleViewActivity;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.ListResponseModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviousJcCall
{

    private InwardListModel inwardListModel;
    private Integer flag = 0;
    private Context context;
    private Activity activity;
    private BaseDrawerActivity baseDrawerActivity;
    private JobCardListModel jobCardListModel;
    /**
     * Holds the request made by the latest callNext, and each call replaces it.
     */
    private Call<Object> call;

    public PreviousJcCall(
            InwardListModel inwardListModel,
            JobCardListModel jobCardListModel,
            Integer flag,
            Context context,
            Activity activity,
            BaseDrawerActivity baseDrawerActivity
    )
    {
        this.inwardListModel = inwardListModel;
        this.jobCardListModel = jobCardListModel;
        this.flag = flag;
        this.context = context;
        this.activity = activity;
        this.baseDrawerActivity = baseDrawerActivity;
    }

    /**
     * The previous job card number is sent as given. Building the request sits inside the try
     * block, so a missing user model or resource is reported through except.
     */
    public void callNext(String previousJobOrderNumber)
    {
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(context,activity);
        try
        {
            RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(baseDrawerActivity.token).create(RetroFotAPIInterface.class);
            HashMap hashMap = new HashMap();
            // The supervisor id comes from the logged-in user's model.
            hashMap.put("floor_supervisor_id", baseDrawerActivity.userModel.getId());
            hashMap.put("offset", String.valueOf(0));
            // With offset 0 and limit 1, the server returns at most the first matching job card.
            hashMap.put("limit", String.valueOf(1));
            hashMap.put("job_card_no", previousJobOrderNumber);
            call = apiInterface.HashMpaDetails(baseDrawerActivity.url + activity.getResources().getString(R.string.job_card__get), hashMap);

            progressBarHelper.showProgress(false,call);
            call.enqueue(new Callback<Object>()
            {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response)
                {
                    // The whole response handler is wrapped, so a body that does not map, or a
                    // null list, is reported and the progress bar is still dismissed.
                    try
                    {
                        if (response.code() == 200)
                        {
                            // The body is written back to JSON text with DoubleSerializer, then
                            // read into ListResponseModel.
                            String responseString = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            ListResponseModel listResponseModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(responseString, ListResponseModel.class);

                            if (listResponseModel.getJobCardListModelArrayList().size() > 0)
                            {
                                IntentHelpers intentHelpers = new IntentHelpers(activity,context);
                                Intent intent = new Intent(context, InwardVeihcleViewActivity.class);
                                // The cast selects the Parcelable overload of putExtra for the job
                                // card model.
                                intent.putExtra("model", (Parcelable) listResponseModel.getJobCardListModelArrayList().get(0));
                                // Flag 2 tells the receiving screen that "model" holds a job card
                                // model rather than an inward model.
                                intent.putExtra("flag", 2);
                                intentHelpers.forwardIntent(intent);
                            } else {
                                // An empty result shows this fixed message and does not navigate.
                                baseDrawerActivity.toast("Job Card Not Found");
                            }
                        } else
                        {
                            // A 401 logs the user out. Other codes show the server error toast.
                            if (response.code() == 401)
                            {
                                baseDrawerActivity.logout(true);
                            } else {
                                baseDrawerActivity.toast(activity.getResources().getString(R.string.server_error));
                                progressBarHelper.showProgress(false,call);
                            }
                        }

                        // Reached after every branch, so the progress bar closes whether or not a
                        // card was found.
                        progressBarHelper.dismissProgress();
                    } catch (Throwable e)
                    {
                        baseDrawerActivity.except(String.valueOf(e), e);
                        progressBarHelper.dismissProgress();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t)
                {
                    // Offline gets the connection toast, any other failure the server error.
                    if (!baseDrawerActivity.checkConnection())
                    {
                        baseDrawerActivity.toast(activity.getResources().getString(R.string.no_network_connection_founded));
                    }
                    else
                    {
                        baseDrawerActivity.toast(activity.getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e)
        {
            // Covers failures from building the request, showing progress or enqueueing.
            baseDrawerActivity.except(String.valueOf(e), e);
            progressBarHelper.dismissProgress();
        }
    }

    private Intent addFlags(Intent intent) {
        try
        {
            if (flag == 2) {
                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);
            } else
            {
                intent.putExtra("model", inwardListModel);
            }

            intent.putExtra("flag", flag);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        return intent;
    }
}
