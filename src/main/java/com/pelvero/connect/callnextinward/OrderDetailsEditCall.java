/*
 * Loads a job order's details, maps them to an OrderDetailsModel, attaches the model to the
 * InwardListModel and opens the order details edit screen. callNext posts the inward id and waits
 * on the async callback. On success the job order's status and customer approval are copied onto
 * the inward model. The job_order JSON is then adjusted in place and handed to Gson. Error bodies,
 * a 401, other status codes and transport failures end in a toast, a logout or an except report
 * instead of navigation. addFlags decides whether the intent carries the job card or the inward
 * model.
 */
package com.pelvero.connect.callnextinward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.BaseDrawerActivity;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.OrderDetailsModel;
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

public class OrderDetailsEditCall
{
    private InwardListModel inwardListModel;
    private Integer flag = 0;
    private Context context;
    private Activity activity;
    private BaseDrawerActivity baseDrawerActivity;
    private JobCardListModel jobCardListModel;

    public OrderDetailsEditCall(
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
     * There is no connectivity check before the request. When offline, the problem surfaces only
     * through onFailure.
     */
    public void callNext()
    {
        RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(baseDrawerActivity.token).create(RetroFotAPIInterface.class);
        HashMap hashMap = new HashMap();
        hashMap.put("id", String.valueOf(this.inwardListModel.getId()));
        hashMap.put("job_order_id", String.valueOf(this.inwardListModel.getId()));
        // The URL is the activity's base url joined with the third entry of the
        // inward_view_details string array.
        Call<Object> call = apiInterface.HashMpaDetails(
                baseDrawerActivity.url + context.getResources().getStringArray(R.array.inward_view_details)[2],
                hashMap
        );
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(context, activity);
        try
        {
            progressBarHelper.showProgress(false,call);
            call.enqueue(new Callback<Object>()
            {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response)
                {
                    // Dismissed on every response before the body is read.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200)
                    {

                        try
                        {
                            // The body is written back to JSON with DoubleSerializer and parsed
                            // into an org.json object so it can be read by key.
                            String jsonString = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject mainJson = new JSONObject(jsonString);
                            if (mainJson.optBoolean("success"))
                            {
                                // This is the same object that lives inside mainJson, so the
                                // removes and puts below change it in place. If job_order is
                                // absent, the field access further down throws and the catch
                                // reports it.
                                JSONObject orderDetails = mainJson.optJSONObject("job_order");

                                if (mainJson.optJSONObject("job_order") != null)
                                {
                                    if (mainJson.optJSONObject("job_order").optJSONObject("status") != null)
                                    {
                                        inwardListModel.setStatus(mainJson.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(mainJson.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }

                                    // Approval is true only for the value 1. A missing value reads
                                    // as 0.
                                    if (mainJson.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1 ) {
                                        inwardListModel.setCustomerApproved(false);
                                    }else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }




                                // The "code" key of type is dropped before mapping. Only the name
                                // and other fields reach the model.
                                if (orderDetails.optJSONObject("type") != null)
                                {
                                    if (orderDetails.optJSONObject("type").has("code"))
                                    {
                                        orderDetails.optJSONObject("type").remove("code");
                                    }
                                }

                                // The vehicle's last job order is raised to the top level. A job
                                // order without a vehicle object throws here.
                                orderDetails.put("last_job_order", orderDetails.optJSONObject("vehicle").optJSONObject("last_job_order"));

                                    // Extras come from the top of the response, not from
                                    // job_order.
                                    orderDetails.put("extras", mainJson.optJSONObject("extras"));

                                OrderDetailsModel orderDetailsModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(orderDetails.toString(), OrderDetailsModel.class);
                                // The ownership data is taken from the inward model's customer
                                // details, not from the response. This needs
                                // getCustomerDetailsModel to be non-null.
                                orderDetailsModel.setOwnerShipModel(inwardListModel.getCustomerDetailsModel().getOwnershipModel());
                                IntentHelpers intentHelpers = new IntentHelpers(activity,context);
                                // The target activity is the fourth entry of the list returned by
                                // getInwardClasses.
                                Intent intent = new Intent(context, intentHelpers.getInwardClasses().get(3));
                                // The extras model on the customer details is cleared before the
                                // new order details are attached and forwarded.
                                inwardListModel.getCustomerDetailsModel().setExtrasModel(null);
                                inwardListModel.setOrderDetailsModel(orderDetailsModel);


                                intentHelpers.forwardIntent(addFlags(intent));
                            } else
                            {
                                // If success is false, the first errors entry is shown. Otherwise
                                // error is shown, then message. Nothing is shown when all are
                                // empty.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(mainJson.toString(), SuccessModel.class);

                                if (successModel.getErrors().size() > 0)
                                {
                                    baseDrawerActivity.toast(successModel.getErrors().get(0));
                                } else
                                {
                                    if (successModel.getError() != null)
                                    {
                                        baseDrawerActivity.toast(successModel.getError());
                                    } else if (successModel.getMessage() != null)
                                    {
                                        baseDrawerActivity.toast(successModel.getMessage());
                                    }
                                }
                            }
                        } catch (Throwable e)
                        {
                            progressBarHelper.dismissProgress();

                            baseDrawerActivity.except(String.valueOf(e), e);
                        }

                    } else
                    {
                        // A 401 logs the user out. Other codes show the server error toast.
                        if (response.code() == 401)
                        {
                            baseDrawerActivity.logout(true);
                        } else
                        {
                            baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));

                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t)
                {
                    // Offline gets the network toast, any other failure the server error.
                    if (!baseDrawerActivity.checkConnection())
                    {
                        baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
                    } else
                    {
                        baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e)
        {
            // Covers failures from showing progress or enqueueing. Later errors are handled in the
            // callbacks.
            progressBarHelper.dismissProgress();
            baseDrawerActivity.except(String.valueOf(e), e);
        }
    }

    /**
     * A flag of 2 sends the job card model wrapping the inward model. Any other flag sends the
     * inward model. The flag is always added unless an exception occurs first.
     */
    private Intent addFlags(Intent intent)
    {
        try
        {
            if (flag == 2)
            {
                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);
            } else
            {
                intent.putExtra("model", inwardListModel);
            }

            intent.putExtra("flag", flag);
        } catch (Throwable e)
        {
            // The exception is only printed, and the partly filled intent is still returned.
            e.printStackTrace();
        }

        return intent;
    }
}
