/*
 * Fetches a job order's labour and parts breakdown from the server, reshapes the JSON into the
 * layout ScheduleModel parses, and opens the next inward screen with it. callNext checks
 * connectivity, posts the order id and enqueues the request. On success the callback updates
 * status and customer approval on the shared InwardListModel, rebuilds each labour and part entry
 * with nested objects, and stores the parsed ScheduleModel on that same model before forwarding.
 * addFlags then decides from flag which model travels in the intent. Error bodies, 401s, other
 * status codes and transport failures are routed to toasts, a logout or the exception handler.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdditionalLabourPartsCall {

    private Activity activity;
    private Context context;
    private BaseDrawerActivity baseDrawerActivity;
    /**
     * Held by reference from the caller, so the status, approval and schedule the callback writes
     * onto it are visible to whoever passed it in.
     */
    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    /**
     * Selects the extras in addFlags: 2 wraps the inward model inside jobCardListModel, and any
     * other value sends the inward model alone.
     */
    private Integer flag = 0;

    public AdditionalLabourPartsCall(InwardListModel inwardListModel, JobCardListModel jobCardListModel, Integer flag, Context context, Activity activity, BaseDrawerActivity baseDrawerActivity) {
        this.inwardListModel = inwardListModel;
        this.jobCardListModel = jobCardListModel;
        this.flag = flag;
        this.context = context;
        this.activity = activity;
        this.baseDrawerActivity = baseDrawerActivity;
    }

    public void callNext() {

        // Returns before any client, request or progress dialog is created when offline; onFailure
        // checks connectivity again for failures after enqueue.
        if (!baseDrawerActivity.checkConnection()) {
            baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        // A new client is built for each call, using the session token held by the drawer
        // activity.
        RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(baseDrawerActivity.token).create(RetroFotAPIInterface.class);
        Map<String, String> map = new HashMap<>();

        // Both keys carry the same inward id, so the request holds it under either name.
        map.put("id", String.valueOf(inwardListModel.getId()));

        map.put("job_order_id", String.valueOf(inwardListModel.getId()));

        // The endpoint path is element 10 of the inward_view_details string array, appended to the
        // activity's base url; the array needs at least eleven entries or this throws before the
        // try block.
        Call<Object> call = rfapii.HashMpaDetails(baseDrawerActivity.url + context.getResources().getStringArray(R.array.inward_view_details)[10], map);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(context, activity);

        try {

            // Progress is shown before enqueue, and every callback path below dismisses it.
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Dismissed first so the dialog closes whatever status code arrives.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a plain Object; writing it back to text with
                            // Gson and reparsing it as a JSONObject lets the code below read and
                            // edit it with org.json.
                            Gson responseGson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String responseJsonString = responseGson.toJson(response.body());
                            JSONObject responseJsonObject = new JSONObject(responseJsonString);
                            // optBoolean yields false when success is missing, so such bodies take
                            // the error branch.
                            if (responseJsonObject.optBoolean("success")) {
                                JSONObject scheduleJson = new JSONObject();

                                // Without job_order, the status and approval on inwardListModel
                                // keep their old values and customer_voices is not copied.
                                if (responseJsonObject.optJSONObject("job_order") != null) {

                                    // Customer voices are taken from the top level of the
                                    // response, not from inside job_order.
                                    scheduleJson.put("customer_voices", responseJsonObject.optJSONArray("customer_voices"));
                                    if (responseJsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(responseJsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(responseJsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    // Approval is true only for exactly 1; a missing flag defaults
                                    // to 0 and, like any other value, sets it false.
                                    if (responseJsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }

                                }
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting().create();
                                DigitsHelper digHelper = new DigitsHelper();
                                // Amounts may carry thousands separators: "1,250.50" is passed on
                                // as "1250.50", and a missing key passes "0". The keys are renamed
                                // here: labour_total_amount feeds labour_amount and
                                // parts_total_amount feeds parts_rate.
                                scheduleJson.put("total_amount", digHelper.parseDouble(responseJsonObject.optString("total_amount", "0").replace(",", "")));
                                scheduleJson.put("labour_amount", digHelper.parseDouble(responseJsonObject.optString("labour_total_amount", "0").replace(",", "")));
                                scheduleJson.put("parts_rate", digHelper.parseDouble(responseJsonObject.optString("parts_total_amount", "0").replace(",", "")));
                                // Falls back to an empty object, so outlet_id, status_id and
                                // part_intent_confirmed_date below read as 0 or an empty string
                                // when job_order is absent.
                                JSONObject jobOrderJson = responseJsonObject.optJSONObject("job_order") != null ? responseJsonObject.optJSONObject("job_order") : new JSONObject();
                                scheduleJson.put("outlet_id", jobOrderJson.optInt("outlet_id"));
                                // labour_details must be present: a missing array makes length()
                                // throw, which the catch below reports. Entries are edited in
                                // place and the same array is stored in scheduleJson after the
                                // loop.
                                JSONArray labour_details = responseJsonObject.optJSONArray("labour_details");

                                JSONObject labour;
                                for (int i = 0; i < labour_details.length(); ++i) {

                                    // Each element must be a JSON object or the cast throws.
                                    labour = (JSONObject) labour_details.get(i);


                                    if (labour.optJSONObject("repair_order") != null) {
                                        JSONObject repair_order = labour.optJSONObject("repair_order");

                                        //                                    added repair type json object
                                        labour.put("repair_type", repair_order.optJSONObject("repair_order_type"));
                                        // org.json removes a key when it is put with a null value,
                                        // so this check is true only when repair_order carried a
                                        // repair_order_type object.
                                        if (labour.optJSONObject("repair_type") != null) {
                                            // For labour lines, part_details pairs the labour's
                                            // own name with the repair order's amount.
                                            JSONObject repairType = new JSONObject();
                                            repairType.put("name", labour.optString("name"));
                                            // optDouble returns NaN for a missing or non-numeric
                                            // amount, so amount is written only when it parses as
                                            // a number.
                                            if (!Double.isNaN(repair_order.optDouble("amount"))) {
                                                repairType.put("amount", repair_order.optDouble("amount"));
                                            }
                                            labour.put("part_details", repairType);
                                        }
//                                        added repair type json object

//                                    added uom json object
                                        JSONObject uomJson = new JSONObject();

                                        // optString gives an empty string when hours is absent,
                                        // leaving uom.name empty; uom is added only to labours
                                        // that have a repair_order.
                                        String hours = repair_order.optString("hours");

                                        uomJson.put("name", hours);
                                        labour.put("uom", uomJson);
                                    }
//                                    added uom json object



                                    //                                    added split order type json object
                                    JSONObject split_order_type = new JSONObject();

                                    // Replaces the flat split_order_type string with an object
                                    // whose name and id are both strings, empty when the source
                                    // keys are missing.
                                    split_order_type.put("name", labour.optString("split_order_type"));
                                    split_order_type.put("id", labour.optString("split_order_type_id"));
                                    labour.put("split_order_type", split_order_type);
//                                    added split order type json object

                                    //                                    added customer voice json object
                                    JSONObject custom_voice = new JSONObject();
                                    // When the labour has a customer_voice, the new
                                    // customer_voice_ key gets its id and a "code/name" label, so
                                    // code "V1" with name "Noise" gives "V1/Noise".
                                    JSONObject customerVoiceObject = labour.optJSONObject("customer_voice");
                                    if (customerVoiceObject != null) {
                                        custom_voice.put("id", customerVoiceObject.optString("id"));
                                        custom_voice.put("name", customerVoiceObject.optString("code") + "/" + customerVoiceObject.optString("name"));
                                    }
                                    // customer_voice_ is always written, as an empty object when
                                    // there is no customer_voice.
                                    labour.put("customer_voice_", custom_voice);
//                                   added customer voice json object

                                }
//                               added labour details array
                                scheduleJson.put("labour_details", labour_details);

                                // part_details must be present too; a missing array throws at
                                // length() and lands in the catch.
                                JSONArray part_details = responseJsonObject.optJSONArray("part_details");
                                JSONObject part;
                                for (int i = 0; i < part_details.length(); ++i) {

                                    part = (JSONObject) part_details.get(i);

                                    // The nested part object has mrp removed and rate set from the
                                    // line's rate string. That one instance is then stored under
                                    // repair_order, repair_type and part_details, so all three
                                    // keys share it.
                                    JSONObject partJson = part.optJSONObject("part");
//                                    added repair order json object
                                    if (partJson != null) {
                                        partJson.remove("mrp");
                                        partJson.put("rate", part.optString("rate"));
                                        part.put("repair_order", partJson);
                                        part.put("repair_type", partJson);
                                        part.put("part_details", partJson);
                                        // When the nested part has no repair_order_parts, the put
                                        // with null leaves the key absent from the line.
                                        part.put("repair_order_parts", partJson.optJSONArray("repair_order_parts"));
                                    }
//                                    added repair order json object


//                                    added split order type json object
                                    JSONObject split_order_type = new JSONObject();

                                    // Same reshaping of split_order_type into a name and id object
                                    // as for labours.
                                    split_order_type.put("name", part.optString("split_order_type"));
                                    split_order_type.put("id", part.optString("split_order_type_id"));
                                    part.put("split_order_type", split_order_type);
//                                    added split order type json object
                                    JSONObject custom_voice = new JSONObject();
                                    JSONObject customerVoiceObject = part.optJSONObject("customer_voice");
                                    if (customerVoiceObject != null) {
                                        custom_voice.put("id", customerVoiceObject.optString("id"));
                                        custom_voice.put("name", customerVoiceObject.optString("code") + "/" + customerVoiceObject.optString("name"));
                                    }
                                    // Same customer_voice_ shape as for labours, an empty object
                                    // when the part has no customer_voice.
                                    part.put("customer_voice_", custom_voice);
                                }
                                // labours is passed through unchanged; when the response lacks it,
                                // no key is written.
                                scheduleJson.put("labours", responseJsonObject.optJSONArray("labours"));
                                scheduleJson.put("part_details", part_details);
                                // status_id is stored as text, so 5 becomes "5";
                                // total_labour_count is likewise read as a string.
                                scheduleJson.put("status_id", "" + jobOrderJson.optInt("status_id"));
                                scheduleJson.put("part_intent_confirmed_date", jobOrderJson.optString("part_intent_confirmed_date"));
                                scheduleJson.put("total_labour_count", responseJsonObject.optString("total_labour_count"));
                                // Gson maps the assembled object onto ScheduleModel by field name.
                                ScheduleModel model = gson.fromJson(scheduleJson.toString(), ScheduleModel.class);

                                IntentHelpers intentHelpers = new IntentHelpers(activity, context);
                                // The target screen is entry 10 of the helper's inward class list.
                                Intent intent = new Intent(context, intentHelpers.getInwardClasses().get(10));
                                // Set before addFlags puts inwardListModel into the intent, so the
                                // model extra carries the schedule.
                                inwardListModel.setScheduleModel(model);
                                // flag_ is a separate extra from the flag that addFlags writes.
                                intent.putExtra("flag_", 1);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                // Error bodies are parsed from the same text. The first entry of
                                // the errors list wins, then error, then message; when all are
                                // empty nothing is shown.
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting().create().fromJson(responseJsonString, SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    baseDrawerActivity.toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    baseDrawerActivity.toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    baseDrawerActivity.toast(model.getMessage());
                                }
                            }
                        } catch (Throwable exception) {
                            // Reached when arrays are missing, a cast fails or mapping throws
                            // above; the failure goes to the activity's exception handler.
                            progressBarHelper.dismissProgress();
                            baseDrawerActivity.except(exception + "", exception);
                        }
                    } else if (response.code() == 401) {
                        // A 401 ends the session through the drawer activity.
                        baseDrawerActivity.logout(true);
                    } else {
                        // Any other status shows the generic server error without reading the
                        // body.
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
            // Covers failures while showing progress or enqueueing; errors inside the callback are
            // handled there.
            progressBarHelper.dismissProgress();
            baseDrawerActivity.except(exception + "", exception);
        }
    }

    /**
     * Attaches the model and the flag to the intent. With flag 2 the inward model is first set on
     * jobCardListModel, which then travels as "model"; otherwise inwardListModel itself does. A
     * null flag makes the unboxing comparison throw, and since the catch only prints the trace,
     * the intent comes back without model or flag extras.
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
