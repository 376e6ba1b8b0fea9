package com.pelvero.connect.activities;
import android.content.Intent;
import android.view.View;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.DiagnosisModel;
import com.pelvero.connect.models.InventryDetailsModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.VOCModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opens follow-up screens for one inward job order. Each call fetches the job order by the
 * record's id, copies status and approval back onto inwardListModel, builds a screen model from
 * the response and forwards to the matching screen.
 */
public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    /**
     * Shared record for all three calls. Its id is the only request parameter, and each successful
     * call overwrites its status, status_id and customer approval.
     */
    private InwardListModel inwardListModel;
    /**
     * Calling Inventory Page service
     */
    private void callInventoryPage() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));

        Call<Object> call = retroInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[3], hashMap);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(InwardVeihcleViewActivity.this, this);

        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Dismissed first so the progress indicator closes on every response path,
                    // including the error branches.
                    progressBarHelper.dismissProgress();
                    // Any code other than 200 shows the generic server error. Unlike the other two
                    // calls, 401 does not log out here.
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a plain Object tree, so it is written back to
                            // JSON text for org.json to parse. The same Gson setup, with
                            // DoubleSerializer for Double, is used for every conversion here.
                            String json2 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(json2);
                            if (object.optBoolean("success")) {
                                if (object.optJSONObject("job_order") != null) {
                                    if (object.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(object.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(object.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    // Only the value 1 counts as approved. A missing key defaults
                                    // to 0 and so reads as not approved.
                                    if(object.optJSONObject("job_order").optInt("is_customer_approved",0)!=1)
                                        inwardListModel.setCustomerApproved(false);
                                    else    inwardListModel.setCustomerApproved(true);

                                }
                                // Neither extras nor inventory_type_list is null-checked. If
                                // either is absent, the exception reaches the catch below, is
                                // reported through except(), and no screen is opened.
                                JSONObject extra = object.optJSONObject("extras");
                                JSONObject invertObject = extra.optJSONObject("inventory_type_list");

                                JSONObject object_1 = new JSONObject();
                                JSONArray itemsArray = new JSONArray();
                                JSONArray itemsOilArray = new JSONArray();
                                Iterator<String> keys = invertObject.keys();

                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Object obj = invertObject.get(key);
                                    // Only object values are sorted; any other value under a key
                                    // is skipped.
                                    if (obj instanceof JSONObject) {
                                        JSONObject jsonObject = invertObject.optJSONObject(key);
                                        // Entries with field_type_id 12 go to the oil list. A
                                        // missing id defaults to 11, so such entries land in the
                                        // general list.
                                        if (jsonObject.optInt("field_type_id", 11) != 12)
                                            itemsArray.put(jsonObject);
                                        else {
                                            itemsOilArray.put(jsonObject);
                                        }
                                    }

                                }
                                // These two key names must match what InventryDetailsModel maps,
                                // or Gson leaves its lists unset.
                                object_1.put("inventry_items", itemsArray);
                                object_1.put("inventry_oil_items", itemsOilArray);
                                InventryDetailsModel inventryDetailsModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object_1.toString(), InventryDetailsModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // Both the endpoint (index 3 above) and the target screen (index
                                // 4) are picked by position, so reordering either array changes
                                // what is called or opened.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(4));
                                // The model is stored on the shared record before the forward call
                                // is made.
                                inwardListModel.setInventryDetailsModel(inventryDetailsModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(json2, SuccessModel.class);
                                // Assumes getErrors() is never null. Priority is the first entry
                                // of errors, then error, then message; if all are empty nothing is
                                // shown.
                                if (successModel.getErrors().size() > 0)
                                    toast(successModel.getErrors().get(0));
                                else if (successModel.getError() != null)
                                    toast(successModel.getError());
                                else if (successModel.getMessage() != null)
                                    toast(successModel.getMessage());
                            }
                        } catch (Throwable e) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(e), e);
                        }

                    } else
                        toast(getResources().getString(R.string.server_error));
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Only a lost connection gets a message; other transport failures just close
                    // the progress indicator.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            // Covers failures while showing progress or enqueuing the call, before any callback
            // runs.
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }
    /**
     * Calling Voice of The Customer Page service
     */

    private void callVOCPage() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));

        Call<Object> call = retroInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[4], hashMap);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(InwardVeihcleViewActivity.this, this);

        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String json2 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(json2);
                            if (object.optBoolean("success")) {
                                if (object.optJSONObject("job_order") != null) {

                                    if (object.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(object.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(object.optJSONObject("job_order").optJSONObject("status").optInt("id"));

                                    }
                                    if(object.optJSONObject("job_order").optInt("is_customer_approved",0)!=1)
                                        inwardListModel.setCustomerApproved(false);
                                    else    inwardListModel.setCustomerApproved(true);
                                }

                                // job_order is read again without the null check above. If it is
                                // missing, or customer_voices is absent, the exception goes to the
                                // catch below.
                                JSONObject job_orderdata = object.optJSONObject("job_order");

                                JSONArray customerVoiceDetails = job_orderdata.optJSONArray("customer_voices");

                                JSONObject rootExtra = object.optJSONObject("extras");
                                JSONObject json = new JSONObject();
                                JSONArray customer_voices = new JSONArray();
                                for (int i = 0; i < customerVoiceDetails.length(); i++) {
                                    JSONObject details = (JSONObject) customerVoiceDetails.get(i);
                                    // The display name becomes "code / name". For example, code
                                    // "V01" with name "Noise" gives "V01 / Noise"; a missing code
                                    // gives " / Noise". The entry is edited in place.
                                    details.put("name", details.optString("code") + " / " + details.optString("name"));
                                    details.remove("code");
                                    // Throws if an entry has no pivot object. The pivot's details
                                    // text is carried as amount.
                                    details.put("amount", details.optJSONObject("pivot").optString("details"));
                                    customer_voices.put(details);
                                }
                                json.put("customer_voices", customer_voices);

                                // Edits customer_voice_list in place. The same array is then
                                // stored under extras, so the picker list uses the same "code /
                                // name" format as the selected voices.
                                for (int i = 0; i < rootExtra.optJSONArray("customer_voice_list").length(); i++) {
                                    JSONObject details = rootExtra.optJSONArray("customer_voice_list").optJSONObject(i);
                                    details.put("name", details.optString("code") + " / " + details.optString("name"));
                                    details.remove("code");
                                }
                                json.put("extras", rootExtra.optJSONArray("customer_voice_list"));
                                // Defaults to 0 when OTH_ID is absent.
                                json.put("othersId", job_orderdata.optInt("OTH_ID"));
                                // The attachment is optional. When present, its path is the
                                // job_order_attachments prefix followed by the stored file name.
                                if (job_orderdata.optJSONObject("v_o_c_attachment") != null) {
                                    JSONObject voice_details = new JSONObject();
                                    voice_details.put("id", job_orderdata.optJSONObject("v_o_c_attachment").optInt("id"));
                                    voice_details.put("path", job_order_attachments + job_orderdata.optJSONObject("v_o_c_attachment").optString("name"));
                                    json.put("customer_voices_details", voice_details);
                                }
                                VOCModel vocModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(json.toString(), VOCModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // Endpoint index 4 pairs with screen index 5; both are positional.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(5));
                                inwardListModel.setVocModel(vocModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                // object.toString() holds the same content as json2, so either can
                                // feed SuccessModel.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0)
                                    toast(successModel.getErrors().get(0));
                                else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            except(String.valueOf(e), e);
                        }
                    } else if (response.code() == 401)
                        logout(true);
                    else
                        toast(getResources().getString(R.string.server_error));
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

    /**
     * Calling Expert Diagnosis Report Service
     */
    private void callExpertDiagnosisPage() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        final RetroFotAPIInterface retroInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(this.inwardListModel.getId()));

        Call<Object> call = retroInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[6], hashMap);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(InwardVeihcleViewActivity.this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String json2 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(json2);
                            if (object.optBoolean("success")) {
                                if (object.optJSONObject("job_order") != null) {
                                    if (object.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(object.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(object.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if(object.optJSONObject("job_order").optInt("is_customer_approved",0)!=1)
                                        inwardListModel.setCustomerApproved(false);
                                    else    inwardListModel.setCustomerApproved(true);

                                }
                                JSONObject root = new JSONObject();
                                // org.json drops a key put with a null value, so a missing extras
                                // leaves that DiagnosisModel field at its default.
                                root.put("extras", object.optJSONObject("extras"));
                                // job_order is not null-checked here. A missing report becomes an
                                // empty string.
                                root.put("expert_diagnosis_report", object.optJSONObject("job_order").optString("expert_diagnosis_report"));
                                root.put("expert_diagnosis_report_by", object.optJSONObject("job_order").optJSONObject("expert_diagnosis_report_by"));
                                // Stored as a boolean that is true only when the flag equals 1.
                                root.put("is_expert_diagnosis_required", object.optJSONObject("job_order").optInt("is_expert_diagnosis_required") == 1);

                                DiagnosisModel diagnosisModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(root.toString(), DiagnosisModel.class);

                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // Endpoint index 6 pairs with screen index 7; both are positional.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(7));
                                inwardListModel.setDiagnosisModel(diagnosisModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0)
                                    toast(successModel.getErrors().get(0));
                                else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(e), e);
                        }
                    } else if (response.code() == 401)
                        logout(true);
                    else
                        toast(getResources().getString(R.string.server_error));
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
