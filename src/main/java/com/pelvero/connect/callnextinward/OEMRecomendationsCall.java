/*
 * Loads a job order's estimate details from the server, reshapes them into a ScheduleModel and
 * opens the next inward screen with that model attached. callNext stops early when offline.
 * Otherwise it posts the inward id and waits on the async callback. On a successful body it
 * updates the InwardListModel's status and approval, then builds one JSONObject from the totals,
 * labour entries and part entries. Gson turns that object into the ScheduleModel. The
 * ScheduleModel is stored on the InwardListModel before addFlags picks which model goes into the
 * intent. Error bodies, 401s, other status codes and transport failures each end in a toast or a
 * logout instead of navigation.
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
import com.pelvero.connect.models.ScheduleModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance holds the screen objects for one request. It sends a new request every time
 * callNext runs.
 */
public class OEMRecomendationsCall
{
    private InwardListModel inwardListModel;
    /**
     * The constructor overwrites this default. In addFlags, 2 wraps the inward model inside
     * jobCardListModel, and any other value sends the inward model alone. A null flag makes the
     * comparison in addFlags throw, so the intent leaves with neither extra.
     */
    private Integer flag = 0;
    private Context context;
    private Activity activity;
    private BaseDrawerActivity baseDrawerActivity;
    private JobCardListModel jobCardListModel;

    public OEMRecomendationsCall(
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
     * Checks connectivity before anything else. When offline it shows the network toast and
     * returns, so no request, progress bar or callback is created.
     */
    public void callNext()
    {
        if (!baseDrawerActivity.checkConnection())
        {
            baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
            return;
        }

        // A Retrofit client is built on each call with the activity's current token.
        RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(baseDrawerActivity.token).create(RetroFotAPIInterface.class);
        // The same inward id is sent under both "id" and "job_order_id".
        HashMap hashMap = new HashMap();
        hashMap.put("id", String.valueOf(this.inwardListModel.getId()));
        hashMap.put("job_order_id", String.valueOf(this.inwardListModel.getId()));
        // The URL is the activity's base url joined with the tenth entry of the
        // inward_view_details string array.
        Call<Object> call = apiInterface.HashMpaDetails(
                baseDrawerActivity.url + context.getResources().getStringArray(R.array.inward_view_details)[9],
                hashMap
        );
            // Created before the try block so that both callbacks and the outer catch can dismiss
            // the same progress bar.
            final ProgressBarHelper progressBarHelper = new ProgressBarHelper(context,activity);

        try
        {

            progressBarHelper.showProgress(false,call);
            call.enqueue(new Callback<Object>()
            {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response)
                {
                    // Dismissed first on every response, so the later dismiss in the inner catch
                    // repeats a call already made.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200)
                    {

                        try
                        {

                            // The body arrives as a generic Gson object tree. It is written back
                            // to JSON text, with Doubles passed through DoubleSerializer, and
                            // parsed into an org.json object so fields can be read by key.
                            String jsonString = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject mainJson = new JSONObject(jsonString);

                            // A missing "success" reads as false and takes the error-toast branch.
                            if (mainJson.optBoolean("success"))
                            {

                                // Collects fields in the shape ScheduleModel is read from. It is
                                // sent to Gson only after all keys are filled in.
                                JSONObject object = new JSONObject();

                                if (mainJson.optJSONObject("job_order") != null)
                                {
                                    // Customer voices are copied only when job_order is an object.
                                    // Without job_order the key is left out.
                                    object.put("customer_voices", mainJson.optJSONArray("customer_voices"));

                                    if (mainJson.optJSONObject("job_order").optJSONObject("status") != null)
                                    {
                                        inwardListModel.setStatus(mainJson.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(mainJson.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }

                                    // Approval is true only when is_customer_approved equals 1. A
                                    // missing value reads as 0, so it becomes false.
                                    if (mainJson.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1 ) {
                                        inwardListModel.setCustomerApproved(false);
                                    }else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }




                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();

                                DigitsHelper digitsHelper = new DigitsHelper();
                                // Commas are stripped before parsing, so "1,250.50" becomes
                                // "1250.50". The same rule applies to all three amounts.
                                object.put("total_amount", digitsHelper.parseDouble(mainJson.optString("total_amount").replace(",", "")));
                                object.put("labour_amount", digitsHelper.parseDouble(mainJson.optString("labour_amount").replace(",", "")));
                                object.put("parts_rate", digitsHelper.parseDouble(mainJson.optString("parts_rate").replace(",", "")));
                                // A response without job_order reads its outlet_id as absent.
                                JSONObject jobOrderJson = mainJson.optJSONObject("job_order") != null ? mainJson.optJSONObject("job_order") : new JSONObject();
                                object.put("outlet_id",jobOrderJson.optInt("outlet_id"));

                                // Entries are changed in place and then stored under the same key.
                                // If labour_details is absent, optJSONArray gives null, length()
                                // throws, and the catch below reports it without navigating.
                                JSONArray labour_details = mainJson.optJSONArray("labour_details");

                                for (int i = 0; i < labour_details.length(); i++)
                                {
                                    JSONObject jsonObject = (JSONObject) labour_details.get(i);

                                    // When a repair_order is present, its repair_order_type and
                                    // is_editable are lifted onto the entry itself.
                                    if ((jsonObject.optJSONObject("repair_order")) != null)
                                    {
                                        JSONObject repair_orderJson = jsonObject.optJSONObject("repair_order");
                                        jsonObject.put("repair_type", repair_orderJson.optJSONObject("repair_order_type"));
                                        jsonObject.put("is_editable", repair_orderJson.optInt("is_editable"));

                                        // A part_details object is built only if repair_order_type
                                        // was an object. optDouble returns NaN for a missing or
                                        // non-numeric amount, and in that case no amount key is
                                        // written.
                                        if (jsonObject.optJSONObject("repair_type") != null)
                                        {
                                            JSONObject jsonObject1 = new JSONObject();
                                            jsonObject1.put("name", jsonObject.optString("name"));
                                            if (!Double.isNaN(repair_orderJson.optDouble("amount")))
                                            {
                                                jsonObject1.put("amount", repair_orderJson.optDouble("amount"));
                                            }
                                            jsonObject.put("part_details", jsonObject1);
                                        }

                                        // The unit's name holds the repair order's hours string,
                                        // not a unit label.
                                        JSONObject price_unit = new JSONObject();
                                        price_unit.put("name", repair_orderJson.optString("hours"));
                                        jsonObject.put("uom", price_unit);
                                    }

                                    // The flat split_order_type string is read before the put on
                                    // the same key replaces it with an {name, id} object. Both
                                    // values stay strings.
                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("name",jsonObject.optString("split_order_type"));
                                    jsonObject1.put("id",jsonObject.optString("split_order_type_id"));
                                    jsonObject.put("split_order_type",jsonObject1);

                                    // The key customer_voice_ gets the voice id and a "code/name"
                                    // label, for example code CV1 and name Noise give "CV1/Noise".
                                    // When customer_voice is absent, an empty object is stored.
                                    JSONObject split_order_type = new JSONObject();

                                    JSONObject split_order_type_ = jsonObject.optJSONObject("customer_voice");

                                    if (split_order_type_ != null)
                                    {
                                        split_order_type.put("id", split_order_type_.optString("id"));
                                        split_order_type.put("name", split_order_type_.optString("code") + "/" + split_order_type_.optString("name"));
                                    }

                                    jsonObject.put("customer_voice_", split_order_type);
                                }

                                object.put("labour_details", labour_details);

                                JSONArray part_details = mainJson.optJSONArray("part_details");
                                JSONObject jsonObject1;

                                // An absent part_details array throws here in the same way as the
                                // labour loop.
                                for (int i = 0; i < part_details.length(); i++)
                                {
                                    JSONObject jsonObject = (JSONObject) part_details.get(i);

                                    // After mrp is removed and the entry's rate is copied in as a
                                    // string, the one part object is stored under repair_order,
                                    // repair_type and part_details. All three keys share that
                                    // instance.
                                    jsonObject1 = jsonObject.optJSONObject("part");
                                    if (jsonObject1 != null)
                                    {
                                        jsonObject1.remove("mrp");
                                        jsonObject1.put("rate",jsonObject.optString("rate"));

                                        jsonObject.put("repair_order", jsonObject1);
                                        jsonObject.put("repair_type", jsonObject1);
                                        jsonObject.put("part_details", jsonObject1);
                                        jsonObject.put("repair_order_parts", jsonObject1.optJSONArray("repair_order_parts"));
                                    }

                                    // Part entries get the same split_order_type and
                                    // customer_voice_ rewrite as labour entries.
                                    JSONObject jsonObject2 = new JSONObject();
                                    jsonObject2.put("name",jsonObject.optString("split_order_type"));
                                    jsonObject2.put("id",jsonObject.optString("split_order_type_id"));
                                    jsonObject.put("split_order_type", jsonObject2);

                                    JSONObject split_order_type = new JSONObject();

                                    JSONObject split_order_type_ = jsonObject.optJSONObject("customer_voice");

                                    if (split_order_type_ != null)
                                    {
                                        split_order_type.put("id", split_order_type_.optString("id"));
                                        split_order_type.put("name", split_order_type_.optString("code") + "/" + split_order_type_.optString("name"));
                                    }

                                    jsonObject.put("customer_voice_", split_order_type);
                                }

                                // Labours are passed through unchanged from the response.
                                object.put("labours", mainJson.optJSONArray("labours"));
                                object.put("part_details", part_details);

                                // Every field of the ScheduleModel comes from the assembled
                                // object, not from the raw response.
                                ScheduleModel scheduleModel = gson.fromJson(object.toString(), ScheduleModel.class);


                                IntentHelpers intentHelpers = new IntentHelpers(activity,activity);

                                // The target activity is the eleventh entry of the list returned
                                // by getInwardClasses.
                                Intent intent = new Intent(activity, intentHelpers.getInwardClasses().get(10));
                               // Set on the inward model before addFlags runs, so the "model"
                               // extra carries the schedule in both flag cases.
                               inwardListModel.setScheduleModel(scheduleModel);
                                // This key is separate from "flag", which addFlags sets from the
                                // field.
                                intent.putExtra("flag_",0);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else
                            {
                                // The order of checks is: first entry of errors, then error, then
                                // message. If all three are empty, nothing is shown.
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
                            // Any failure while parsing or building the models ends here, and the
                            // activity does not change.
                            baseDrawerActivity.except(String.valueOf(e), e);
                        }

                    } else
                    {
                        // A 401 logs the user out. Any other non-200 code only shows the server
                        // error toast.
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
                    // Dismissed after the toast on transport failures as well.
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e)
        {
            // Covers failures from showing the progress bar or enqueueing the call. Once the call
            // is enqueued, errors are handled inside the callbacks.
            progressBarHelper.dismissProgress();
            baseDrawerActivity.except(String.valueOf(e), e);
        }
    }

    /**
     * Chooses the "model" extra from the flag and always adds "flag" unless an exception occurs
     * first.
     */
    private Intent addFlags(Intent intent)
    {
        try
        {
            if (flag == 2)
            {
                // In flag 2, the updated inward model is attached to the job card model, and the
                // job card model is what travels in the intent.
                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);
            } else
            {
                intent.putExtra("model", inwardListModel);
            }

            intent.putExtra("flag", flag);
        } catch (Throwable e)
        {
            // The exception is only printed. The intent is returned with whatever extras were
            // added before it occurred.
            e.printStackTrace();
        }

        return intent;
    }
}
