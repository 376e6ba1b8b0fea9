package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.CustomerDetailsModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.ScheduleModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.ShimmerFrameLayout;
import com.pelvero.connect.utils.TextHelpers;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one inward vehicle. Both network actions post the inward id, reshape the JSON reply
 * into the shape a model class expects, attach the result to inwardListModel and open a screen
 * picked from IntentHelpers.getInwardClasses().
 */
public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    private TextHelpers textHelpers;
    private JobCardListModel jobCardListModel;

    private InwardListModel inwardListModel;
    /**
     * Only the value 2 is special here: it shows the job card header from jobCardListModel and
     * keeps the bottom bar hidden. Any other value, including the default 0, uses inwardListModel.
     */
    private Integer flag = 0;

    /**
     * Loads parts and labour for the current inward entry, builds a ScheduleModel from them and
     * opens inward screen index 10 with flag_ = 1.
     */
    private void callAdditionPartsLabours() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface rfapii = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap<String, String> map = new HashMap<>();

        // The same inward id is sent under both keys.
        map.put("id", String.valueOf(inwardListModel.getId()));
        map.put("job_order_id", String.valueOf(inwardListModel.getId()));

        // The endpoint path is entry 10 of the inward_view_details string array, appended to the
        // base url. Reordering that array changes which endpoint is called.
        final Call<Object> call = rfapii.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[10], map);
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, InwardVeihcleViewActivity.this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Progress is dismissed before parsing, so a long parse or a parse error runs
                    // with no spinner.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a generic object tree. Writing it back to JSON
                            // text lets org.json walk and edit it below.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String jsonInString = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(jsonInString);
                            if (jsonObject.optBoolean("success")) {
                                JSONObject successObject = new JSONObject();
                                if (jsonObject.optJSONObject("job_order") != null) {
                                    successObject.put("customer_voices", jsonObject.optJSONArray("customer_voices"));

                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    // Only an exact 1 counts as approved. A missing flag defaults
                                    // to 0 and gives false.
                                    if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                Gson g = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                DigitsHelper digitsHelper = new DigitsHelper();
                                // Thousands separators are stripped before parsing, e.g.
                                // "1,250.50" becomes 1250.50. A missing key parses the default
                                // "0".
                                successObject.put("total_amount", digitsHelper.parseDouble(jsonObject.optString("total_amount", "0").replace(",", "")));
                                successObject.put("labour_amount", digitsHelper.parseDouble(jsonObject.optString("labour_total_amount", "0").replace(",", "")));
                                successObject.put("parts_rate", digitsHelper.parseDouble(jsonObject.optString("parts_total_amount", "0").replace(",", "")));
                                // Here job_order is read without the null check used above. If it
                                // is absent, this throws and the catch below reports it instead of
                                // navigating.
                                successObject.put("outlet_id", jsonObject.optJSONObject("job_order").optInt("outlet_id"));
                                // A missing labour_details array also throws at length() and lands
                                // in the same catch.
                                JSONArray labour_details = jsonObject.optJSONArray("labour_details");
                                for (int i = 0; i < labour_details.length(); i++) {
                                    // Every entry must be a JSON object, or the cast throws.
                                    JSONObject details = (JSONObject) labour_details.get(i);
                                    if (details.optJSONObject("repair_order") != null) {
                                        JSONObject repair_order = details.optJSONObject("repair_order");
                                        // Labour rows get the same keys as part rows (repair_type,
                                        // part_details, uom), so ScheduleModel can read both lists
                                        // with one schema.
                                        details.put("repair_type", repair_order.optJSONObject("repair_order_type"));
                                        if ((details.optJSONObject("repair_type") != null)) {
                                            JSONObject partObject = new JSONObject();
                                            partObject.put("name", details.optString("name"));
                                            partObject.put("amount", repair_order.optDouble("amount"));
                                            details.put("part_details", partObject);
                                        }
                                        JSONObject uomObject = new JSONObject();
                                        // The unit-of-measure name carries the repair order's
                                        // hours value.
                                        uomObject.put("name", repair_order.optString("hours"));
                                        details.put("uom", uomObject);
                                    }
                                    // The flat split_order_type string is read before the same key
                                    // is overwritten with a {name, id} object. Swapping these
                                    // steps would read back the new object.
                                    JSONObject splitOrderType = new JSONObject();
                                    splitOrderType.put("name", details.optString("split_order_type"));
                                    splitOrderType.put("id", details.optString("split_order_type_id"));
                                    details.put("split_order_type", splitOrderType);
                                    JSONObject customerVoiceObject = new JSONObject();
                                    JSONObject customer_voice_ = details.optJSONObject("customer_voice");
                                    if (customer_voice_ != null) {
                                        customerVoiceObject.put("id", customer_voice_.optString("id"));
                                        // Label is code and name joined by a slash, e.g. "C12" and
                                        // "Brake noise" give "C12/Brake noise". If a key is
                                        // missing, its side is empty.
                                        customerVoiceObject.put("name", customer_voice_.optString("code") + "/" + customer_voice_.optString("name"));
                                    }
                                    // Always written. Rows with no customer voice get an empty
                                    // object, not a missing key.
                                    details.put("customer_voice_", customerVoiceObject);
                                }
                                successObject.put("labour_details", labour_details);

                                //Parts details
                                JSONArray part_details = jsonObject.optJSONArray("part_details");
                                for (int i = 0; i < part_details.length(); i++) {
                                    JSONObject details = (JSONObject) part_details.get(i);
                                    JSONObject part = details.optJSONObject("part");
                                    if (part != null) {
                                        // The row's own rate replaces the part's data: mrp is
                                        // dropped and rate is copied onto the part.
                                        part.remove("mrp");
                                        part.put("rate", details.optString("rate"));
                                        // The same part object is stored under three keys.
                                        // Changing one changes all three.
                                        details.put("repair_order", part);
                                        details.put("repair_type", part);
                                        details.put("part_details", part);
                                        details.put("repair_order_parts", part.optJSONArray("repair_order_parts"));
                                    }
                                    JSONObject splitOrderType = new JSONObject();
                                    splitOrderType.put("name", details.optString("split_order_type"));
                                    splitOrderType.put("id", details.optString("split_order_type_id"));
                                    details.put("split_order_type", splitOrderType);
                                    JSONObject customerVoiceObject = new JSONObject();
                                    JSONObject customer_voice_ = details.optJSONObject("customer_voice");
                                    if (customer_voice_ != null) {
                                        customerVoiceObject.put("id", customer_voice_.optString("id"));
                                        customerVoiceObject.put("name", customer_voice_.optString("code") + "/" + customer_voice_.optString("name"));
                                    }
                                    details.put("customer_voice_", customerVoiceObject);
                                }
                                successObject.put("labours", jsonObject.optJSONArray("labours"));
                                successObject.put("part_details", part_details);
                                // status_id is sent to the model as a string, e.g. 12 becomes
                                // "12".
                                successObject.put("status_id", "" + jsonObject.optJSONObject("job_order").optInt("status_id"));
                                successObject.put("part_intent_confirmed_date", jsonObject.optJSONObject("job_order").optString("part_intent_confirmed_date"));
                                successObject.put("total_labour_count", jsonObject.optString("total_labour_count"));
                                // ScheduleModel field names must match the keys assembled above. A
                                // renamed key silently leaves the field at its default.
                                ScheduleModel scheduleModel = g.fromJson(successObject.toString(), ScheduleModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, (Class) intentHelpers.getInwardClasses().get(10));
                                // The schedule travels on inwardListModel, not as an intent extra,
                                // so it is set before forwarding.
                                inwardListModel.setScheduleModel(scheduleModel);
                                intent.putExtra("flag_", 1);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonInString, SuccessModel.class);
                                // Errors are reported by priority: first entry of errors, then
                                // error, then message. With none of them, nothing is shown.
                                if (successModel.getErrors().size() > 0) {
                                    toast((String) successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable exception) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(exception), exception);
                        }
                    } else if (response.code() == 401) {
                        // An unauthorized reply ends the session instead of showing an error.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Only a lost connection is reported. Other transport failures just close the
                    // progress dialog.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    progressBarHelper.dismissProgress();
                }
            });

        } catch (Throwable exception) {
            // Covers failures thrown while showing progress or enqueuing, before any callback
            // runs.
            progressBarHelper.dismissProgress();
            except(String.valueOf(exception), exception);
        }
    }

    private void init(View v, HashSet<String> canEdit_) {
        ShimmerFrameLayout sh1 = v.findViewById(R.id.sh1);
        NestedScrollView ns1 = v.findViewById(R.id.ns1);
        Button bt_cancel = v.findViewById(R.id.bt_cancel);
        Button bt_save = v.findViewById(R.id.bt_save);
        bt_save.setPadding(0, 15, 0, 15);
        bt_cancel.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        bt_cancel.setText("Back");
        bt_save.setText("Initiate Job Card");
        LinearLayout ll_parent = v.findViewById(R.id.ll_parent);
        View head = v.findViewById(R.id.head);
        InwardDetails headerDetails = new InwardDetails(this, this);
        View bottom = v.findViewById(R.id.bottom);
        // The visibility set here is provisional. The delayed block below makes the final choice
        // for the bottom bar.
        if (flag == 2) {
            bottom.setVisibility(View.GONE);
            headerDetails.setContent(head, jobCardListModel);
        } else {
            bottom.setVisibility(View.VISIBLE);
            headerDetails.setContent(head, inwardListModel);
        }
        // The content is built while the shimmer is still showing, before the swap below.
        setUI(v, ll_parent, canEdit_);
        sh1.stopShimmer();
        // After 100 ms the shimmer is replaced by the scroll view.
        new Handler().postDelayed(() -> {
            textHelpers.hideViews_(sh1);
            textHelpers.showViews_(ns1);
            if (flag != 2) {
                // The action bar appears only for status id 8461 when getIsCustomerAgreed() is 1.
                // Every other case, and every job card view, hides it.
                if (inwardListModel.getStatus_id() == 8461 && inwardListModel.getIsCustomerAgreed() == 1) {
                    textHelpers.showViews(bottom);
                } else {
                    textHelpers.hideViews(bottom);
                }
            } else {
                textHelpers.hideViews(bottom);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_cancel) {
            onBackPressed();
        } else if (id == R.id.bt_save) {
            callNext();
        }
    }

    /**
     * Loads the job order's owner data and opens inward screen index 1 when the customer has a
     * non-zero id, else index 2.
     */
    private void customerEditPage() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface rfapii = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(inwardListModel.getId()));
        map.put("job_order_id", String.valueOf(inwardListModel.getId()));

        // Uses entry 1 of inward_view_details, where the parts and labour call uses entry 10.
        final Call<Object> call = rfapii.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[1], map);

        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, InwardVeihcleViewActivity.this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Unlike the other call, progress stays up through parsing and is dismissed
                    // once at the end for every response code.
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String jsonInString = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(jsonInString);
                            if (jsonObject.optBoolean("success")) {
                                if (jsonObject.optJSONObject("job_order") != null) {
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                Intent intent;
                                // If job_order or vehicle is absent, this empty model is what gets
                                // routed and attached.
                                CustomerDetailsModel customerDetailsModel_ = new CustomerDetailsModel();
                                JSONObject job_order = jsonObject.optJSONObject("job_order");
                                if (job_order != null) {
                                    JSONObject vehicle = job_order.optJSONObject("vehicle");
                                    if (vehicle != null) {
                                        JSONObject current_owner = vehicle.optJSONObject("current_owner");
                                        if (current_owner != null) {
                                            JSONObject customer = current_owner.optJSONObject("customer");
                                            if (customer != null) {
                                                JSONObject address = customer.optJSONObject("address");
                                                // Customer fields are copied up onto current_owner
                                                // so CustomerDetailsModel reads them at the top
                                                // level.
                                                current_owner.put("name", customer.optString("name"));
                                                current_owner.put("code", customer.optString("code"));
                                                current_owner.put("mobile_no", customer.optString("mobile_no"));
                                                current_owner.put("email", customer.optString("email"));
                                                current_owner.put("gst_number", customer.optString("gst_number"));
                                                current_owner.put("pan_number", customer.optString("pan_number"));
                                                if (address != null) {
                                                    current_owner.put("address_line1", address.optString("address_line1"));
                                                    current_owner.put("address_line2", address.optString("address_line2"));
                                                    current_owner.put("country", address.optJSONObject("country"));
                                                    current_owner.put("state", address.optJSONObject("state"));
                                                    current_owner.put("city", address.optJSONObject("city"));
                                                    current_owner.put("pincode", address.optString("pincode"));
                                                } else {
                                                    // Without an address, the job order's country and
                                                    // state stand in, with their code removed.
                                                    JSONObject country = job_order.optJSONObject("country");
                                                    country.remove("code");
                                                    current_owner.put("country", country);
                                                    JSONObject state = job_order.optJSONObject("state");
                                                    state.remove("code");
                                                    current_owner.put("state", state);
                                                }
                                            }
                                        } else {
                                            // With no current owner, a fresh object carries only
                                            // the job order's country and state.
                                            current_owner = new JSONObject();
                                            JSONObject country = job_order.optJSONObject("country");
                                            country.remove("code");
                                            current_owner.put("country", country);
                                            JSONObject state = job_order.optJSONObject("state");
                                            state.remove("code");
                                            current_owner.put("state", state);
                                        }
                                        JSONObject extras = jsonObject.optJSONObject("extras");
                                        // The state and city lists are dropped from extras before
                                        // it is passed on.
                                        extras.remove("state_list");
                                        extras.remove("city_list");
                                        // country_ and state_ are the job order's objects, with
                                        // code removed, kept apart from the owner's own country
                                        // and state. In the fallback branches these are the same
                                        // instances already stored there.
                                        JSONObject country_ = job_order.optJSONObject("country");
                                        country_.remove("code");
                                        if (current_owner == null)
                                            current_owner = new JSONObject();
                                        current_owner.put("country_", country_);
                                        JSONObject state_ = job_order.optJSONObject("state");
                                        state_.remove("code");
                                        current_owner.put("state_", state_);
                                        current_owner.put("extras", extras);
                                        customerDetailsModel_ = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(current_owner.toString(), CustomerDetailsModel.class);
                                    }
                                }
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // A non-zero id means an existing customer and selects screen 1.
                                // Zero selects screen 2.
                                if (customerDetailsModel_.getId() != 0) {
                                    intent = new Intent(InwardVeihcleViewActivity.this, (Class) intentHelpers.getInwardClasses().get(1));
                                } else {
                                    intent = new Intent(InwardVeihcleViewActivity.this, (Class) intentHelpers.getInwardClasses().get(2));
                                }
                                inwardListModel.setCustomerDetailsModel(customerDetailsModel_);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast((String) successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            // No dismissal here, because the dismiss after the response-code
                            // branches still runs once the catch returns.
                            except(String.valueOf(e), e);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    progressBarHelper.dismissProgress();
                }
            });

        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }
}
