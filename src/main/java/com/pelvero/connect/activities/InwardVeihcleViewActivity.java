package com.pelvero.connect.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ExtrasExtendedModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.MaterialGatePassListModel;
import com.pelvero.connect.models.SplitOrderLabourPartDetailsModel;
import com.pelvero.connect.models.SplitOrderModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import com.pelvero.connect.callnextinward.PreviousJcCall;
import com.pelvero.connect.models.CampaignJobModel;
import com.pelvero.connect.models.CustomerDetailsModel;
import com.pelvero.connect.models.DMSModel;
import com.pelvero.connect.models.DiagnosisModel;
import com.pelvero.connect.models.EstimateItemModel;
import com.pelvero.connect.models.EstimationModel;
import com.pelvero.connect.models.GateInDetailsModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InspectionHeaderModel;
import com.pelvero.connect.models.InspectionItemModel;
import com.pelvero.connect.models.InspectionModel;
import com.pelvero.connect.models.InventryDetailsModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.JobCardUpdateModel;
import com.pelvero.connect.models.LabourAssignmentModel;
import com.pelvero.connect.models.MultipleRoadTestModel;
import com.pelvero.connect.models.MultipleRoadTestResponseModel;
import com.pelvero.connect.models.OrderDetailsModel;
import com.pelvero.connect.models.RoadTestModel;
import com.pelvero.connect.models.ScheduleItemModel;
import com.pelvero.connect.models.ScheduleModel;
import com.pelvero.connect.models.SecurityMaterialGateOutModelParent;
import com.pelvero.connect.models.SecurityMaterialGatePassModel;
import com.pelvero.connect.models.VOCModel;
import com.pelvero.connect.models.VehicleDetailsModel;
import com.pelvero.connect.models.VehicleImagesModel;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.ShimmerFrameLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen showing one inward vehicle, or a job card when the intent's flag is 2. Its data lists
 * load one after another, each request starting the next whatever the outcome. It also plays audio
 * with a seek bar and reports a finished download in a snackbar.
 *
 * Screen for one inward vehicle's job card. It fills sections for the bay, assigned mechanics,
 * material gate passes, PDF downloads and inward cancellation from inwardListModel and
 * jobCardListModel.
 *
 * Screen for viewing an inward vehicle and its job card: road tests, returnable items, material
 * gate passes and inward cancellation. It depends on inwardListModel and jobCardListModel being
 * set before any of these methods run.
 *
 * Shows an inward job order and opens its vehicle details, vehicle photo and order details
 * screens. Each fetches fresh data first and stores it on inwardListModel before forwarding.
 *
 * Screen for one inward vehicle. Both network actions post the inward id, reshape the JSON reply
 * into the shape a model class expects, attach the result to inwardListModel and open a screen
 * picked from IntentHelpers.getInwardClasses().
 *
 * Opens follow-up screens for one inward job order. Each call fetches the job order by the
 * record's id, copies status and approval back onto inwardListModel, builds a screen model from
 * the response and forwards to the matching screen.
 *
 * Shows an inward vehicle's job order, refreshes it from the server, and forwards to the estimate
 * and job card update screens.
 *
 * Screen for one inward vehicle. It shows gate-in details parsed from json_string, plays the VOC
 * audio, and fetches road test data before moving on.
 *
 * Shows one inward vehicle's job order from json_string, building read-only cards for order
 * details, inventory and customer voices.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {
    private PermissionHelper permissionHelper;
    /**
     * textHelpers and permissionHelper must be assigned before driverViewInitiate or
     * jobOrderDetailsInitiate runs, because both methods use them directly.
     */
    private TextHelpers textHelpers;
    /**
     * Shared record for all three calls. Its id is the only request parameter, and each successful
     * call overwrites its status, status_id and customer approval.
     *
     * This must be non-null before any request method runs, since each one reads its id. The
     * responses also update it in place.
     *
     * Written by the tasks' doInBackground and read in their onPostExecute. AsyncTask runs
     * onPostExecute on the UI thread after doInBackground has finished.
     */
    // Must be non-null before any call* method runs, since each reads its id.
    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    /**
     * documentsInitiate parses this string, so it must hold a JSON object by then. Otherwise that
     * whole section is skipped.
     *
     * Parsed in geteInViewInitiate, where it must contain a job_order object.
     *
     * Raw job order JSON. Each task parses it separately, and when it is not a JSON object the
     * parse throws and that task sets nothing on the model.
     *
     * Each task parses this string again, so every task works on its own object tree.
     *
     * Shared source for all three tasks. It must hold the full response before any task executes,
     * because each task parses it separately.
     *
     * Both tasks parse this string as JSON. It must hold the full response before either task
     * runs, because an empty string throws and leaves the section unfilled.
     *
     * Both tasks parse this string independently, so it must hold the full job JSON before either
     * task is executed.
     */
    private String json_string = "";
    /**
     * A value of 2 selects job-card mode. It adds the bay, split order, schedule, gate pass,
     * returnable items and road test cards, shows cards that are otherwise hidden, and changes
     * what addFlags sends. Any other value shows the inward view only.
     *
     * Only the value 2 is special here: it shows the job card header from jobCardListModel and
     * keeps the bottom bar hidden. Any other value, including the default 0, uses inwardListModel.
     *
     * This is 0 unless changed elsewhere. At 2, callApi leaves the stored status untouched.
     *
     * A value of 2 changes how the gate-in section's arrow is set when the details are shown.
     *
     * In the shown code this is only compared with 2, to decide whether schedule edit permissions
     * apply.
     */
    private Integer flag=0;
    private DownloadManager downloadmanager;
    /**
     * Id of the enqueued download. The completion receiver matches only this id.
     */
    private long redId;
    //Audio play
    private ImageView mPlayButton;
    private TextView mCurrentProgressTextView, mFileLengthTextView, file_name_text_view;
    private SeekBar mSeekBar;
    private MediaPlayer mMediaPlayer = null;
    private boolean isPlaying = false;

    private long minutes = 0;
    private long seconds = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent means a later getIntent, such as the pull to refresh restart,
        // reuses the latest extras.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.drawer_activity);

            setDrawerComponents(1);

            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_inward_vehicle_view, drawerAddLayout, false);
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());

            // The flag defaults to 0. Only 2 reads the model as a JobCardListModel; any other
            // value reads an InwardListModel.
            flag=getIntent().getIntExtra("flag",0);

            textHelpers=new TextHelpers();
            permissionHelper = new PermissionHelper(userModel, this);

            if(flag==2){
                jobCardListModel=getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                // The inward model's id is replaced with the job order id, so later uses of
                // inwardListModel refer to the job order.
                inwardListModel.setId(jobCardListModel.getJobOrderId());
                getRepairOrderMechanics(constraintLayout);
                tvTitle.setText(getResources().getString(R.string.job_card));
            }else {
                tvTitle.setText(getResources().getString(R.string.inward_vehicle_view));
                inwardListModel = getIntent().getParcelableExtra("model");
                callApi(constraintLayout, new HashSet<>());
            }

            // Pull to refresh restarts the activity with the same intent
            SwipeRefreshLayout swipeRefreshLayout = constraintLayout.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    finish();
                    startActivity(getIntent());
                    // Passing 0 for both animations makes the finish and restart look like an
                    // in-place reload.
                    overridePendingTransition(0, 0);
                }
            });
        }catch (Throwable e){
            // Any failure during setup is handed to except instead of crashing the screen.
            except(String.valueOf(e),e);
        }
    }

    private void callSplitOrderList(View constraintLayout, HashSet<String> imageUrls) {

        // A Retrofit instance is built for each request with the current token.
        RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> fieldMap = new HashMap<>();
        fieldMap.put("id", String.valueOf(jobCardListModel.getJobCardId()));
        // The endpoint is the base url plus the first entry of split_order_apis. The gate pass
        // request uses entry 2 of material_gatepass_api.
        Call<Object> call = api.HashMpaDetails(url + getResources().getStringArray(R.array.split_order_apis)[0], fieldMap);

        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call1, Response<Object> response) {
                    // A new map is built for each response and stored only on success, so a failed
                    // or unsuccessful response leaves the previous split order data in place.
                    Map<String, SplitOrderModel> integerSplitOrderModelHashMap = new HashMap<>();
                    if (response.code() == 200) {
                        try {
                            // The body arrives untyped, so Gson holds its numbers as Double. It is
                            // written back to JSON and reparsed with org.json to walk it by key.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = gson.toJson(response.body());
                            JSONObject response_data = new JSONObject(json);
                            if (response_data.optBoolean("success")) {
                                if (response_data.optJSONObject("job_card") != null) {
                                    if (response_data.optJSONObject("job_card").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(response_data.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(response_data.optJSONObject("job_card").optJSONObject("status").optInt("id"));

                                        jobCardListModel.setStatus(response_data.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                        jobCardListModel.setStatusId(response_data.optJSONObject("job_card").optJSONObject("status").optInt("id"));
                                        // bay_id is applied only when present and nonzero, so a
                                        // missing or 0 value keeps the existing bay.
                                        if(response_data.optJSONObject("job_card").optInt("bay_id",0)!=0){
                                            jobCardListModel.setBayId(response_data.optJSONObject("job_card").optInt("bay_id"));

                                            if(jobCardListModel.getBayName().isEmpty()){
                                                jobCardListModel.setBayName(response_data.optJSONObject("job_card").optString("bay_id"));
                                            }

                                        }
                                    }
                                    // Anything other than exactly 1, including a missing key,
                                    // counts as not approved.
                                    if (response_data.optJSONObject("job_card").optInt("is_customer_approved",0) != 1){
                                        inwardListModel.setCustomerApproved(false);
                                    }else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }

                                //Pick Split Order
                                JSONObject splitOrderJson;
                                // Each split order type's name is rewritten to "code / name"
                                // before the Gson parse, so code "A1" and name "Warranty" become
                                // "A1 / Warranty". The original code and name keys are removed
                                // first.
                                for (int i = 0; i < response_data.optJSONObject("extras").optJSONArray("split_order_types").length(); i++) {
                                    splitOrderJson = (JSONObject) response_data.optJSONObject("extras").optJSONArray("split_order_types").get(i);
                                    String name = splitOrderJson.optString("code") + " / " + splitOrderJson.optString("name");
                                    splitOrderJson.remove("code");
                                    splitOrderJson.remove("name");
                                    splitOrderJson.put("name", name);
                                }
                                // part_details and labour_details sit at the top level of the
                                // response. They are copied into extras so a single parse of
                                // extras into ExtrasExtendedModel picks them up.
                                response_data.optJSONObject("extras").put("part_details", response_data.optJSONArray("part_details"));
                                response_data.optJSONObject("extras").put("labour_details", response_data.optJSONArray("labour_details"));

                                ExtrasExtendedModel extrasExtendedModel = null;
                                extrasExtendedModel = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create()
                                        .fromJson(response_data.optJSONObject("extras").toString(), ExtrasExtendedModel.class);

                                for (int i = 0; i < extrasExtendedModel.getDropdownOneModelArrayList().size(); i++) {
                                    DropdownModel dropdownModel = extrasExtendedModel.getDropdownOneModelArrayList().get(i);
                                    SplitOrderModel splitOrderModel = new SplitOrderModel();
                                    splitOrderModel.setName(dropdownModel.getValue());
                                    splitOrderModel.setId(dropdownModel.getId_());
                                    splitOrderModel.setPaidByID(dropdownModel.getAmount());
                                    integerSplitOrderModelHashMap.put(dropdownModel.getId_(), splitOrderModel);

                                }

                                // The "Unassigned Items" bucket under key "0" holds details with
                                // no split order type. It is put after the type loop, so it
                                // replaces any type whose id is "0".
                                SplitOrderModel splitOrderModel1 = new SplitOrderModel();
                                splitOrderModel1.setName("Unassigned Items");
                                splitOrderModel1.setId("0");
                                integerSplitOrderModelHashMap.put("0", splitOrderModel1);


                                for (int i = 0; i < extrasExtendedModel.getDropdownThreeModelArrayList().size(); i++) {
                                    SplitOrderLabourPartDetailsModel splitOrderPartDetailsModel = extrasExtendedModel.getDropdownThreeModelArrayList().get(i);

                                    // Every part detail's split_order_type_id must be a key in the
                                    // map, meaning a split order type id or "0". Any other id
                                    // makes get return null, the exception lands in the catch
                                    // below, and the map is never stored on jobCardListModel.
                                    integerSplitOrderModelHashMap.get(splitOrderPartDetailsModel.getSplit_order_type_id()).getSplitOrderArrayList().add(splitOrderPartDetailsModel);


                                }

                                for (int i = 0; i < extrasExtendedModel.getDropdownFourModelArrayList().size(); i++) {
                                    SplitOrderLabourPartDetailsModel splitOrderPartDetailsModel = extrasExtendedModel.getDropdownFourModelArrayList().get(i);
                                    // Labour details follow the same rule as part details: an
                                    // unknown split_order_type_id aborts the rest of this block
                                    // through the catch.
                                    integerSplitOrderModelHashMap.get(splitOrderPartDetailsModel.getSplit_order_type_id()).getSplitOrderArrayList1().add(splitOrderPartDetailsModel);

                                }
                                jobCardListModel.setIntegerSplitOrderModelHashMap(integerSplitOrderModelHashMap);


                                jobCardListModel.setSplitOrderTypeArrayList(extrasExtendedModel.getDropdownOneModelArrayList());
                                jobCardListModel.setTaxTypeTypeArrayList(extrasExtendedModel.getDropdownTwoModelArrayList());


                            } else {
                                SuccessModel successModel = (new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create()).fromJson(response_data.toString(), SuccessModel.class);
                                // Only one message is shown, in this order: the first entry of
                                // errors, then error, then message.
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            except(String.valueOf(e), e);
                        }
                    } else if (response.code() == 401) {
                        // A 401 logs the user out. The chain below still runs afterwards.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error)); //Server error
                    }


                    // The next list in the chain is requested after every response outcome,
                    // including 401 and server errors, so one failed step never stalls the later
                    // loads.
                    getReturnableItems(constraintLayout, imageUrls);


                }

                @Override
                public void onFailure(Call<Object> call1, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded)); //Network Issue
                    }

                    // A network failure still moves the chain on to the returnable items.
                    getReturnableItems(constraintLayout, imageUrls);
                }
            });
        } catch (Throwable e) {
            // If enqueue itself throws, the chain continues before the error is reported.
            getReturnableItems(constraintLayout, imageUrls);
            except(String.valueOf(e), e);
        }

    }

    private void callMaterialGatePassList(View constraintLayout, HashSet<String> imageUrls) {

        RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> fieldMap = new HashMap<>();
        fieldMap.put("id", String.valueOf(jobCardListModel.getJobCardId()));
        Call<Object> call = api.HashMpaDetails(url + getResources().getStringArray(R.array.material_gatepass_api)[2], fieldMap);

        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call1, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = gson.toJson(response.body());
                            JSONObject response_data = new JSONObject(json);
                            if (response_data.optBoolean("success")) {
                                if (response_data.optJSONObject("job_card") != null) {
                                    if (response_data.optJSONObject("job_card").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(response_data.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(response_data.optJSONObject("job_card").optJSONObject("status").optInt("id"));

                                        jobCardListModel.setStatus(response_data.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                        jobCardListModel.setStatusId(response_data.optJSONObject("job_card").optJSONObject("status").optInt("id"));
                                        if(response_data.optJSONObject("job_card").optInt("bay_id",0)!=0){
                                            jobCardListModel.setBayId(response_data.optJSONObject("job_card").optInt("bay_id"));
                                            if(jobCardListModel.getBayName().isEmpty()){
                                                jobCardListModel.setBayName(response_data.optJSONObject("job_card").optString("bay_id"));
                                            }

                                        }
                                    }
                                    if (response_data.optJSONObject("job_card").optInt("is_customer_approved",0) != 1){
                                        inwardListModel.setCustomerApproved(false);
                                    }else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }




                                ArrayList<MaterialGatePassListModel> materialGatePassListModelArrayList = new ArrayList<>();

                                // The gate pass list is replaced only when gate_passes is present,
                                // so a missing array keeps the earlier list.
                                // view_metrial_gate_pass itself must exist, or the lookup throws
                                // into the catch below.
                                if (response_data.optJSONObject("view_metrial_gate_pass").optJSONArray("gate_passes") != null) {
                                    JSONArray materialGatePassListModels = response_data.optJSONObject("view_metrial_gate_pass").optJSONArray("gate_passes");
                                    MaterialGatePassListModel materialGatePassListModel;
                                    for (int i = 0; i < materialGatePassListModels.length(); i++) {
                                        // Each gate pass is flattened into one object with the
                                        // keys MaterialGatePassListModel reads. created_at is
                                        // stored as created_on, and status_id becomes an int that
                                        // defaults to 0.
                                        JSONObject material_gate_pass = new JSONObject();
                                        JSONObject data = (JSONObject) materialGatePassListModels.get(i);
                                        if(data.optJSONObject("gate_pass_detail").optJSONObject("vendor").optString("name") != null)
                                            material_gate_pass.put("vendor_name", data.optJSONObject("gate_pass_detail").optJSONObject("vendor").optString("name"));
                                        if(data.optJSONObject("gate_pass_detail").optJSONObject("vendor").optString("code") != null)
                                            material_gate_pass.put("vendor_code", data.optJSONObject("gate_pass_detail").optJSONObject("vendor").optString("code"));
                                        if(data.optJSONObject("gate_pass_detail").optString("work_order_no") != null)
                                            material_gate_pass.put("work_order_no", data.optJSONObject("gate_pass_detail").optString("work_order_no"));
                                        if(data.optJSONObject("gate_pass_detail").optString("created_at") != null)
                                            material_gate_pass.put("created_on", data.optJSONObject("gate_pass_detail").optString("created_at"));
                                        if(data.optJSONObject("status").optString("name") != null)
                                            material_gate_pass.put("status", data.optJSONObject("status").optString("name"));
                                        if(data.optJSONObject("status").optString("id") != null)
                                            material_gate_pass.put("status_id", data.optJSONObject("status").optInt("id",0));
                                        if(data.optJSONObject("gate_pass_detail").optString("gate_pass_id") != null)
                                            material_gate_pass.put("gate_pass_id", data.optJSONObject("gate_pass_detail").optString("gate_pass_id"));
                                        // id comes from the parent view_metrial_gate_pass, so
                                        // every entry in the list carries the same id.
                                        if(response_data.optJSONObject("view_metrial_gate_pass").optString("id") != null)
                                            material_gate_pass.put("id", response_data.optJSONObject("view_metrial_gate_pass").optString("id"));
                                        materialGatePassListModel = new GsonBuilder()
                                                .registerTypeAdapter(Double.class, new DoubleSerializer())
                                                .setPrettyPrinting()
                                                .create()
                                                .fromJson(material_gate_pass.toString(), MaterialGatePassListModel.class);
                                        materialGatePassListModelArrayList.add(materialGatePassListModel);
                                    }
                                    jobCardListModel.setMaterialGatePassListModelArrayList(materialGatePassListModelArrayList);
                                }

                            } else {
                                SuccessModel successModel = (new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create()).fromJson(response_data.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            except(String.valueOf(e), e);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error)); //Server error
                    }


                    // Material gate passes come first, then split orders, then returnable items.
                    // Any outcome here hands constraintLayout and imageUrls on to the split order
                    // step.
                    callSplitOrderList(constraintLayout, imageUrls);


                }

                @Override
                public void onFailure(Call<Object> call1, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded)); //Network Issue
                    }

                    callSplitOrderList(constraintLayout, imageUrls);
                }
            });
        } catch (Throwable e) {
            // A throw from enqueue still starts the split order step, so the sequence carries on.
            callSplitOrderList(constraintLayout, imageUrls);
            except(String.valueOf(e), e);
        }

    }

    //Media player
    private Handler mHandler = new Handler();
    /**
     * Converts the player position from milliseconds to mm:ss. For example, 75300 ms gives 1
     * minute and 75 - 60 = 15 seconds, shown as "01:15". Nothing happens once mMediaPlayer is
     * null.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
                int mCurrentPosition = mMediaPlayer.getCurrentPosition();
                mSeekBar.setProgress(mCurrentPosition);

                long progressMinutes = TimeUnit.MILLISECONDS.toMinutes((long) mCurrentPosition);
                long progressSeconds = TimeUnit.MILLISECONDS.toSeconds((long) mCurrentPosition) -
                        TimeUnit.MINUTES.toSeconds(progressMinutes);

                mCurrentProgressTextView.setText(String.format("%02d:%02d", progressMinutes, progressSeconds));
                updateSeekBar();
            }
        }
    };

    /**
     * Handles one download completion and then unregisters itself whatever the outcome. The try
     * around unregisterReceiver absorbs the error when it is already unregistered.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {

            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

                try {
                    DownloadManager.Query ImageDownloadQuery = new DownloadManager.Query();
                    //set the query filter to our previously Enqueued download
                    ImageDownloadQuery.setFilterById(redId);

                    //Query the download manager about downloads that have been requested.
                    Cursor cursor = downloadmanager.query(ImageDownloadQuery);
                    // Only the first matching row is read. If no row matches, no snackbar appears.
                    if (cursor.moveToFirst()) {
                        String addFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        Snackbar snackbar = buildSnackbar(InwardVeihcleViewActivity.this, getWindow().getDecorView().getRootView(), 10000);
                        View snackBarLayout = snackbar.getView();
                        TextView snackTitle = snackBarLayout.findViewById(R.id.tv_title);
                        // The snackbar title is the last path segment of the local URI, e.g.
                        // ".../files/report.pdf" shows "report.pdf".
                        String[] split = addFileName.split("/");
                        snackTitle.setText(split[split.length - 1]);

                        snackTitle = snackBarLayout.findViewById(R.id.tv_open);
                        snackTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    try {
                                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                        m.invoke(null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                Uri path = Uri.parse(addFileName);

                                Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                                pdfOpenintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                pdfOpenintent.setDataAndType(path, "application/pdf");
                                pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(pdfOpenintent);
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any broadcast other than download complete reports a generic failure. The
                // receiver is still unregistered below.
                Toast.makeText(InwardVeihcleViewActivity.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            }

            try {
                unregisterReceiver(onComplete);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * method used to set click listener with the click listener
     */

    private void clickListener(View view, int i)
    {
        ConstraintLayout cl_inward_bay_details;
        TextView tv_inward_bay_details,tv_inward_bay_edit,bt_edit1;

        cl_inward_bay_details = view.findViewById(R.id.cl_bay);
        tv_inward_bay_details = view.findViewById(R.id.tv_bay);
        tv_inward_bay_edit = view.findViewById(R.id.tv_bay_edit);
        bt_edit1 = view.findViewById(R.id.bt_edit_);

        tv_inward_bay_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //rotating arrow
                textHelpers.rotateArrow((TextView) v, cl_inward_bay_details, InwardVeihcleViewActivity.this);
            }
        });

        tv_inward_bay_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentHelpers helpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                Class c1 = helpers.getJobCardClasses().get(3);
                Intent intent = new Intent(InwardVeihcleViewActivity.this, c1);

                // The inward model is attached before the job card is put in the extra, so the
                // target screen receives it. Both edit controls open the same screen, entry 3 of
                // getJobCardClasses.
                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);
                helpers.forwardIntent(intent);

            }
        });


        bt_edit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelpers helpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                Class c1 = helpers.getJobCardClasses().get(3);
                Intent intent = new Intent(InwardVeihcleViewActivity.this, c1);

                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);
                helpers.forwardIntent(intent);

            }
        });

        // When i is 0, the bay edit link is restyled as "Assign Bay".
        if (i == 0) {
            tv_inward_bay_edit.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.three_dp_orange_text));
            tv_inward_bay_edit.setText("Assign Bay");
        }

        // Both bay edit controls are gated by the same status id check.
        permissionHelper.BayEdit(inwardListModel.getStatus_id(), bt_edit1, 0, true);
        permissionHelper.BayEdit(inwardListModel.getStatus_id(), tv_inward_bay_edit, 0, true);

    }

    /**
     * Builds the mechanic section with one label row per name in the set. It also wires edit, time
     * log and review, each opening a job card screen picked by index from getJobCardClasses.
     */
    private void scheduleViewViewInitiate(View view,HashSet<String> stringsAraylist)
    {
        try {
            IntentHelpers helpers = new IntentHelpers(this, this);
            LayoutInflater minflatter = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            LinearLayout ll = view.findViewById(R.id.ll_content);
            ConstraintLayout cl_details = view.findViewById(R.id.cl_overall);
            Button bt_edit = view.findViewById(R.id.bt_edit);
            Button bt_time_log = view.findViewById(R.id.bt_time_log);
            Button bt_review = view.findViewById(R.id.bt_review);

            for(int i=0;i<stringsAraylist.size();i++)
            {
                View v1 = minflatter.inflate(R.layout.row_lable_view, null);
                ll.addView(v1, ll.getChildCount());

                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText(""+stringsAraylist.toArray()[i]);
            }
            tv.setOnClickListener(v1 -> {
                textHelpers.rotateArrow((TextView) v1, cl_details, InwardVeihcleViewActivity.this);
            });

            // With no mechanics, the edit button is restyled as an assign action.
            if (stringsAraylist.size() == 0) {
                bt_edit.setText(R.string.assign);
                bt_edit.setBackground(getResources().getDrawable(R.drawable.three_dp_orange_text));
            } // no mechanics assigned yet
            bt_edit.setOnClickListener(v -> {
                Intent intent = new Intent(this, helpers.getJobCardClasses().get(0));
                intent.putExtra("model", jobCardListModel);
                helpers.forwardIntent(intent);
            });
            // Edit and time log visibility depend on the inward status id. Review is not passed
            // through this check.
            permissionHelper.ScheduleEditAssignLog(inwardListModel.getStatus_id(), bt_edit, 0);


            bt_time_log.setOnClickListener(v -> {
                Intent intent = new Intent(this, helpers.getJobCardClasses().get(5));
                intent.putExtra("model", jobCardListModel);
                // Time log and review pass entries 0 and 1 of R.array.permissions as the flag
                // extra.
                intent.putExtra("flag", getResources().getIntArray(R.array.permissions)[0]);
                helpers.forwardIntent(intent);
            });
            permissionHelper.ScheduleEditAssignLog(inwardListModel.getStatus_id(), bt_time_log, 0);

            bt_review.setOnClickListener(v -> {
                Intent intent = new Intent(this, helpers.getJobCardClasses().get(6));
                intent.putExtra("model", jobCardListModel);
                intent.putExtra("flag", getResources().getIntArray(R.array.permissions)[1]);
                helpers.forwardIntent(intent);
            });

        }catch (Throwable t){
            except(String.valueOf(t), t);
        }
    }

    /**
     * Loads the job card detail, refreshes status, bay and approval on both models, collects
     * mechanic names, then hands off to callMaterialGatePassList.
     */
    private void getRepairOrderMechanics(ConstraintLayout container) {

        // A set, so a mechanic on several repair orders is listed once. Labels then follow hash
        // order, not server order.
        HashSet<String> stringsAraylist = new HashSet<>();

        try {
            if (!checkConnection()) {
                toast(getResources().getString(R.string.no_network_connection_founded));
                return;
            }
            final RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting();
            builder.create();
            HashMap<String, String> map = new HashMap<>();
            map.put("id", jobCardListModel.getJobCardId() + "");
            // Endpoint is entry 2 of job_cards_api, queried with the job card id.
            Call<Object> userModelCall = rfapii.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[2], map);

            userModelCall.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                    // Other status codes skip parsing but still fall through to loading gate
                    // passes.
                    if (response.code() == 200) {
                        JSONObject obj1, obj;
                        try {
                            LabourAssignmentModel model = new LabourAssignmentModel();
                            // The body arrives as a plain Object, where Gson holds JSON numbers as
                            // Double. It is written back to a JSON string so org.json can read it,
                            // with DoubleSerializer deciding how those Doubles print.
                            String s2 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            obj = new JSONObject(s2);
                            if (obj.optBoolean("success")) {


                                // Status name and id are written to both models so later
                                // permission checks and forwarded intents see the server's current
                                // status.
                                if (obj.optJSONObject("job_card") != null) {

                                    if (obj.optJSONObject("job_card").optJSONObject("status") != null) {

                                        inwardListModel.setStatus(obj.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(obj.optJSONObject("job_card").optJSONObject("status").optInt("id"));

                                        jobCardListModel.setStatus(obj.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                        jobCardListModel.setStatusId(obj.optJSONObject("job_card").optJSONObject("status").optInt("id"));

                                        // A bay_id of 0 or a missing bay_id means no bay, and the
                                        // model is left unchanged. The bay name falls back to the
                                        // id as text only when no name is set yet.
                                        if (obj.optJSONObject("job_card").optInt("bay_id", 0) != 0) {
                                            jobCardListModel.setBayId(obj.optJSONObject("job_card").optInt("bay_id"));
                                            if (jobCardListModel.getBayName().isEmpty())
                                                jobCardListModel.setBayName(obj.optJSONObject("job_card").optString("bay_id"));
                                        }
                                    }

                                    // Anything other than exactly 1, including a missing field,
                                    // counts as not approved.
                                    if (obj.optJSONObject("job_card").optInt("is_customer_approved", 0) != 1)
                                        inwardListModel.setCustomerApproved(false);
                                    else
                                        inwardListModel.setCustomerApproved(true);
                                }


                                // Mechanics are gathered from every repair order of the job order,
                                // not only the first.
                                JSONArray array = obj.optJSONObject("job_card_view").optJSONObject("job_order").optJSONArray("job_order_repair_orders");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj4 = (JSONObject) array.get(i);
                                    for (int j = 0; j < obj4.optJSONArray("repair_order_mechanics").length(); j++) {

                                        obj1 = new JSONObject();
                                        obj1 = (JSONObject) obj4.optJSONArray("repair_order_mechanics").get(j);


                                        stringsAraylist.add(obj1.optJSONObject("mechanic").optString("name"));
                                    }

                                }
                            } else {
                                // Error text priority: the first entry of errors, then error, then
                                // message. If none is set, no toast is shown.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(obj.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0)
                                    toast(successModel.getErrors().get(0));
                                else if (successModel.getError() != null)
                                    toast(successModel.getError());
                                else if (successModel.getMessage() != null)
                                    toast(successModel.getMessage());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Every path that gets past the network check ends here, including non-200,
                    // failure and exceptions. The next section always loads, possibly with an
                    // empty or partial mechanic set. Only the offline early return skips it.
                    callMaterialGatePassList(container,stringsAraylist);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Log error here since request failed
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }

                    callMaterialGatePassList(container,stringsAraylist);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            callMaterialGatePassList(container,stringsAraylist);
        }
    }

    /**
     * One row per material gate pass, each with edit, view and update actions, plus an add link
     * for the job card.
     */
    private void materialGatePassViewViewInitiate(View view)
    {
        try {
            TextView tv = view.findViewById(R.id.tv_title);
            ConstraintLayout cl_details = view.findViewById(R.id.cl_overall);
            LinearLayout ll_content = view.findViewById(R.id.ll_content);
            TextView tv_add = view.findViewById(R.id.tv_add);

            for(int i=0;i<jobCardListModel.getMaterialGatePassListModelArrayList().size();i++)
            {
                MaterialGatePassListModel materialGatePassListModel = jobCardListModel.getMaterialGatePassListModelArrayList().get(i);
                View customView = getLayoutInflater().inflate(R.layout.row_material_gate_pass_details, null);

                TextView tv1 = customView.findViewById(R.id.tv1);

                TextView tv2 = customView.findViewById(R.id.tv2);

                TextView tv3 = customView.findViewById(R.id.tv3);

                TextView tv4 = customView.findViewById(R.id.tv4);

                tv1.setText(""+materialGatePassListModel.getVendor_name());

                tv2.setText(""+materialGatePassListModel.getWork_order_no());

                tv3.setText(""+materialGatePassListModel.getCreated_on());

                tv4.setText(""+materialGatePassListModel.getStatus());

                Button bt_edit = customView.findViewById(R.id.bt_edit);

                Button bt_view = customView.findViewById(R.id.bt_view);

                Button bt_update = customView.findViewById(R.id.bt_update);

                ll_content.addView(customView, ll_content.getChildCount());

                // Editing passes 1002 with this row's gate pass id. Adding below passes 1001 with
                // the job card's gate pass id.
                bt_edit.setOnClickListener(v -> callMaterialOutwardPage(1002, materialGatePassListModel.getGate_pass_id()));

                // Edit depends on both the inward status and this gate pass's status. Update
                // depends only on the gate pass status.
                permissionHelper.MaterialEdit(inwardListModel.getStatus_id(), materialGatePassListModel.getStatusId(), bt_edit, 0);

                permissionHelper.MaterialEdit(materialGatePassListModel.getStatusId(), bt_update);

                bt_view.setOnClickListener(v -> {
                    materialGatepassView(materialGatePassListModel);
                });

                // Copied into a final local so each row's listener keeps its own index.
                // UpdateOSLBillActivity gets it as a position into
                // getMaterialGatePassListModelArrayList.
                int finalI = i;
                bt_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelpers helpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                        Intent intent = new Intent(InwardVeihcleViewActivity.this, UpdateOSLBillActivity.class);

                        intent.putExtra("model_", jobCardListModel);
                        intent.putExtra("model", inwardListModel);
                        intent.putExtra("position", finalI);

                        helpers.forwardIntent(intent);

                    }
                });

            }

            tv.setOnClickListener(v -> {
                textHelpers.rotateArrow((TextView) v, cl_details, InwardVeihcleViewActivity.this);
            });

            tv_add.setOnClickListener(v -> callMaterialOutwardPage(1001, jobCardListModel.getGatePassId()));
            permissionHelper.MaterialAdd(inwardListModel.getStatus_id(), tv_add, 0);

        }catch (Throwable t){
            except(String.valueOf(t), t);

        }
    }

    /**
     * Adds a download row only for each PDF link that is non-empty. Each pair model holds three
     * links in id_, value and amount, in the order of its getter's name.
     */
    private void pdfViewInitiate(View view)
    {
        try {
            LinearLayout ll_outer_container = view.findViewById(R.id.ll_inflatter);
            TextView tv = view.findViewById(R.id.tv_heading);
            ConstraintLayout cl_details = view.findViewById(R.id.cl_hide_n_show);
            LinearLayout ll = view.findViewById(R.id.ll_inflatter);
            tv.setText("PDF");
            // The PDF section starts collapsed, and its edit button is hidden because the section
            // is read-only.
            cl_details.setVisibility(View.GONE);
            tv.setOnClickListener(v -> {
                textHelpers.rotateArrow((TextView) v, cl_details, InwardVeihcleViewActivity.this);
            });

            Button bt_edit = view.findViewById(R.id.bt_edit);
            bt_edit.setVisibility(View.GONE);

            LayoutInflater minflatter = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (!inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getId_().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);

                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText("Covering Letter");

                TextView pdf = v1.findViewById(R.id.tv_pdf);

                ll.addView(v1, ll.getChildCount());

                pdf.setOnClickListener(v2 -> downloadPDF(inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getId_(), "Covering-Letter"));
            }

            if (!inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getValue().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);

                TextView lable_tv = v1.findViewById(R.id.tv_lable);

                TextView pdf = v1.findViewById(R.id.tv_pdf);

                lable_tv.setText("GatePass");

                ll.addView(v1, ll.getChildCount());

                pdf.setOnClickListener(v2 -> downloadPDF(inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getValue(), "GatePass"));
            }
            if (!inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getAmount().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);

                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText("Estimate");

                ll.addView(v1, ll.getChildCount());

                TextView pdf = v1.findViewById(R.id.tv_pdf);
                pdf.setOnClickListener(v2 -> downloadPDF(inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getAmount(), "Estimate"));
            }
            if (!inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getId_().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);

                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText("Inventory");



                ll.addView(v1, ll.getChildCount());

                TextView pdf = v1.findViewById(R.id.tv_pdf);
                pdf.setOnClickListener(v2 -> downloadPDF(inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getId_(), "Inventory"));
            }
            if (!inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getValue().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);

                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText("Inspection");

                ll.addView(v1, ll.getChildCount());

                TextView pdf = v1.findViewById(R.id.tv_pdf);
                pdf.setOnClickListener(v2 -> downloadPDF(inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getValue(), "Inspection"));
            }
            if (!inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getAmount().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);


                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText("Manual Job Order");

                ll.addView(v1, ll.getChildCount());

                v1.findViewById(R.id.tv_pdf).setOnClickListener(v2 -> downloadPDF(inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getAmount(), "Manual-Job-Order"));

            }

        }catch (Throwable t){
            except(String.valueOf(t), t);
        }
    }

    /**
     * Inside this method url is the PDF link parameter, not the API base url used for job card
     * calls.
     */
    private void downloadPDF(String url, String fileName) {


//To download any pdf on your external sdcard


        try {

            // The completion receiver is registered before the request is enqueued.
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadmanager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);

            Uri uri = Uri.parse(url);

            // Locale.ENGLISH keeps the 14-digit stamp in ASCII digits on any device locale.
            // "Estimate" becomes "Estimate-" plus 14 digits plus ".pdf", so repeat downloads get
            // distinct names.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH);
            String currentDateandTime = sdf.format(new Date());

            fileName += "-" + currentDateandTime + ".pdf";

            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setTitle(fileName);

            // The system notification stays visible after the download completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            File file1 = new File("/GIGO_PDFs");

            if (!file1.exists()) {

                file1.mkdir();

            }

            // Android 10 on takes only a standard public directory: the PDFs go to Downloads/GIGO_PDFs.
            request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, file1.getName() + "/" + fileName);

            // Only the id of the most recent request is kept. An earlier download's id is
            // overwritten.
            redId = downloadmanager.enqueue(request);


        } catch (Exception e) {


            e.printStackTrace();


        }

    }

    /**
     * Collapsed cancel section. Choosing rd1 opens the finish popup.
     */
    private void cancelInwardViewInitiate(View view)
    {
        try {
            TextView tv = view.findViewById(R.id.tv_heading);
            tv.setText("Inward Cancel");

            RadioButton rd1 = view.findViewById(R.id.rd1);
            RadioGroup radioGroup = view.findViewById(R.id.radio_grp);
            ConstraintLayout cl = view.findViewById(R.id.cl);
            TextView tv_cancel_job = view.findViewById(R.id.tv_reason_for_cancel);


            ConstraintLayout cl_details = view.findViewById(R.id.cl_hide_n_show);

            rd1.setOnClickListener(v -> {
                showFinishPopup();
            });



            cl_details.setVisibility(View.GONE);
            // This handler flips cl_details visibility itself after rotating the arrow.
            tv.setOnClickListener(v -> {
                new TextHelpers().rotateArrow((TextView) v, cl_details, InwardVeihcleViewActivity.this);
                if (cl_details.getVisibility() == View.VISIBLE) {
                    cl_details.setVisibility(View.GONE);
                } else {
                    cl_details.setVisibility(View.VISIBLE);
                }

            });

            // For status id 8476 the radio choices are hidden and the stored cancel reason is
            // shown instead.
            if (inwardListModel.getStatus_id() == 8476) {
                radioGroup.setVisibility(View.GONE);

                cl.setVisibility(View.VISIBLE);
                tv_cancel_job.setText(inwardListModel.getCancelReason());
            }

        }catch (Throwable t){
            except(String.valueOf(t), t);
        }
    }

    /**
     * method used to build the download snackbar
     *
     * @param activity   based on what activity
     * @param view       view the snackbar is attached to
     * @param length     how long the snackbar is shown
     */
    public static Snackbar buildSnackbar(Activity activity, View view, final int length) {
        Snackbar snackbar = Snackbar.make(view, "", length);
        View customSnackView = activity.getLayoutInflater().inflate(R.layout.layout_snackbar_download, null);

        snackbar.getView().setBackgroundColor(Color.WHITE);

        snackbar.getView().setBackground(activity.getResources().getDrawable(R.drawable.rounded_rectangle_dark2));

        ViewGroup contentLay = (ViewGroup) snackbar.getView();
        // The default text and action views are removed so only the custom download layout added
        // below is shown. That is why the message is "".
        contentLay.removeAllViews();

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Precondition: the snackbar's parent must use FrameLayout.LayoutParams, or this cast
        // throws ClassCastException. Margins are raw pixels: 20 left and right, 50 at the bottom.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();

        params.setMargins(20, 0, 20, 50);
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        snackbarLayout.setLayoutParams(params);

        snackbarLayout.addView(customSnackView, 0);

        return snackbar;
    }

    /**
     * Appends one row per road test to ll_content, in list order. Any exception is passed to
     * except, so a failure partway keeps the rows already added and skips the permission check.
     */
    private void roadTestViewInitiate(View v) {
        try {
            TextView nameTitle = v.findViewById(R.id.tv_title);
            ConstraintLayout constraintLayout = v.findViewById(R.id.cl_overall);
            LinearLayout linearLayout = v.findViewById(R.id.ll_content);
            TextView tvAdd = v.findViewById(R.id.tv_add);
            tvAdd.setText("+ Add New Road Test");
            nameTitle.setText("Road Test");
            for (int i = 0; i < jobCardListModel.getMultipleRoadTestResponseModel().getMultipleRoadTestModels().size(); i++) {
                MultipleRoadTestModel model = (MultipleRoadTestModel) jobCardListModel.getMultipleRoadTestResponseModel().getMultipleRoadTestModels().get(i);
                View view1 = getLayoutInflater().inflate(R.layout.row_material_gate_pass_details, null);
                TextView textView1 = view1.findViewById(R.id.tv1);
                TextView textView2 = view1.findViewById(R.id.tv2);
                TextView textView3 = view1.findViewById(R.id.tv3);
                TextView textView4 = view1.findViewById(R.id.tv4);
                // The first cell is "number\ndone-by / preferred-by"; the row layout is shared
                // with the material gate pass list.
                textView1.setText(model.getRoadTestNumber() + "\n" + model.getRoadTestDoneByModel().getValue() + " / " + model.getRoadTestPreferedByModel().getValue());
                textView2.setText("stk ovrflw err");
                textView3.setText(model.getTradePlateNumberModel().getValue());
                textView4.setText(model.getObservations());
                Button bt_view = view1.findViewById(R.id.bt_view);
                bt_view.setText("Edit");
                Button bt_edit = view1.findViewById(R.id.bt_edit);
                bt_edit.setVisibility(View.GONE);
                Button bt_update = view1.findViewById(R.id.bt_update);
                bt_update.setVisibility(View.VISIBLE);
                bt_update.setText("Update Observarions");
                linearLayout.addView(view1, linearLayout.getChildCount());
                bt_view.setVisibility(View.GONE);

                // The update button opens the road test's observations.
                bt_update.setOnClickListener(view -> {
                    callRoadTest(model.getId());
                });

                bt_view.setOnClickListener(v1 -> {
                    callRoadTest(model.getId());
                });
            }
            // Runs after the rows are built; the inward status id and the add label decide whether
            // adding is offered.
            permissionHelper.MaterialAdd(inwardListModel.getStatus_id(), tvAdd, 0);
        } catch (Throwable e) {
            except(e + "", e);
        }
    }

    /**
     * Full-screen dialog that cannot be dismissed by back or by touching outside. It closes only
     * through iv1 or cancel, or is replaced when a save succeeds.
     */
    private void showFinishPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.layout_update_road_test, null);
        TextView tv_observation = view1.findViewById(R.id.tv_observation);
        EditText et_observations = view1.findViewById(R.id.et_observations);
        ImageView iv1 = view1.findViewById(R.id.iv1);
        Button bt_cancel = view1.findViewById(R.id.bt_cancel);
        Button bt_save = view1.findViewById(R.id.bt_save);

        TextView tvTitle = view1.findViewById(R.id.tv1);

        tvTitle.setText("Reason for cancel");

        tv_observation.setText("Enter Reason");
        et_observations.setHint("Enter Reason");
        final Dialog openDialog = new Dialog(InwardVeihcleViewActivity.this);
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialog.setContentView(view1);
        openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        openDialog.setCanceledOnTouchOutside(false);
        openDialog.setCancelable(false);
        openDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        openDialog.show();

        iv1.setOnClickListener(v -> openDialog.dismiss());
        bt_cancel.setOnClickListener(v -> openDialog.dismiss());
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emptiness check runs before trim, so input of only spaces passes and an
                // empty reason is sent. The dialog stays open after save; on success the screen
                // reload replaces it.
                if (!et_observations.getText().toString().isEmpty()) {
                    cancelInwardApi(et_observations.getText().toString().trim());
                } else {
                    toast("Please enter the reason for cancel.");
                }
            }
        });
        // Marks the reason label as mandatory, matching the check on save.
        textHelpers.setMandatory(tv_observation);
    }

    public void cancelInwardApi(String comment) {
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface rfapii = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("job_order_id", inwardListModel.getId().toString());
        params.put("inward_cancel_reason", comment);
        // Index 16 of inward_view_details picks the cancel endpoint, so the order of that resource
        // array must not change.
        Call<Object> c = rfapii.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[16], params);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(InwardVeihcleViewActivity.this, this);
        try {
            // Every branch of onResponse and onFailure dismisses this indicator, and so does the
            // catch below. A new branch must do the same.
            progressBarHelper.showProgress(false, c);
            c.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // The body arrives as a generic Object. It is serialized back to JSON
                            // with Gson and re-parsed so the org.json opt* accessors can read it.
                            String result = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                // reload this screen with the updated state
                                finish();
                                startActivity(getIntent());
                                overridePendingTransition(0, 0);
                            } else {
                                // Error text is taken in order of preference: the first entry of
                                // errors, then error, then message. If all are empty, nothing is
                                // shown. getErrors() must not return null.
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    toast(model.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            except(t + "", t);
                        }
                    } else if (response.code() == 401) {
                        // A 401 means the token was rejected, so the user is logged out.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(e + "", e);
        }
    }

    /**
     * Opens the gate-out screen for one gate pass. The header (job card number, work order,
     * vendor) comes from local data; the number, attachment and items come from the server.
     */
    public void materialGatepassView(MaterialGatePassListModel model) {
        SecurityMaterialGatePassModel securityMaterialGatePassModel = new SecurityMaterialGatePassModel();
        securityMaterialGatePassModel.setJob_card_number(jobCardListModel.getJobCardNumber());
        securityMaterialGatePassModel.setWork_order_no(model.getWork_order_no());
        securityMaterialGatePassModel.setCode(model.getVendor_code());
        securityMaterialGatePassModel.setName(model.getVendor_name());
        IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, this);
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface rfapii = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("gate_pass_id", model.getGate_pass_id() + "");
        // Index 1 of security_material_gatepass_api is the gate pass detail endpoint and depends
        // on the resource array's order.
        Call<Object> c = rfapii.HashMpaDetails(url + getResources().getStringArray(R.array.security_material_gatepass_api)[1], params);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(InwardVeihcleViewActivity.this, this);
        try {
            progressBarHelper.showProgress(false, c);
            c.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            JSONObject object = new JSONObject();
                            String result = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                jsonObject = jsonObject.optJSONObject("material_gate_pass");
                                if (jsonObject != null) {
                                    object.put("material_gate_pass_number", jsonObject.optString("number"));
                                    object.put("status_id", jsonObject.optString("status_id"));
                                    // The server key is read with its own spelling,
                                    // "attachement_path", and stored under "attachment_path" for
                                    // the model.
                                    object.put("attachment_path", jsonObject.optString("attachement_path"));
                                    // Items are copied only when the server sends an array, so a
                                    // missing or non-array value leaves the key out.
                                    if (jsonObject.optJSONArray("gate_pass_items") != null) {
                                        object.put("gate_pass_items", jsonObject.optJSONArray("gate_pass_items"));
                                    }
                                }
                                // This runs even when material_gate_pass is absent. In that case
                                // an object with no fields is parsed and a model with default
                                // values is still forwarded.
                                SecurityMaterialGateOutModelParent model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), SecurityMaterialGateOutModelParent.class);
                                model.setSecurityMaterialGatePassModel(securityMaterialGatePassModel);
                                // Runs after parsing, so any status_id sent by the server is
                                // always replaced by 0.
                                model.setStatus_id(0);
                                Intent forward = new Intent(InwardVeihcleViewActivity.this, SecurityMaterialGateOutActivity.class);
                                forward.putExtra("model", model);
                                intentHelpers.forwardIntent(forward);
                            } else {
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    toast(model.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            except(t + "", t);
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
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(e + "", e);
        }
    }


    /**
     * Opens the second job card screen with the job card model, after attaching the current inward
     * model to it.
     */
    private void callMaterialOutwardPage(Integer job_order_id, Integer material_gate_pass_id) {
        IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, this);
        Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getJobCardClasses().get(1));
        jobCardListModel.setInwardListModel(inwardListModel);
        intent.putExtra("model", jobCardListModel);
        // A job_order_id of 1001 sends the literal string "null" as gate_pass_id. Any other id
        // sends the gate pass id as text, and a null gate pass id also becomes "null" through
        // string concatenation. A null job_order_id throws NullPointerException here, because the
        // Integer is unboxed for the comparison.
        if (job_order_id != 1001) {
            intent.putExtra("gate_pass_id", "" + material_gate_pass_id);
        } else {
            intent.putExtra("gate_pass_id", "null");
        }
        intentHelpers.forwardIntent(intent);
    }

    /**
     * Lists returnable items as "name / description\nQty : qty", one row each, appended after any
     * existing children.
     */
    private void returnableItemsViewInitiate(View v, ArrayList<DropdownModel> splitorderArraylist) {
        try {
            TextView nameTitle = v.findViewById(R.id.tv_title);
            ConstraintLayout constraintLayout = v.findViewById(R.id.cl_overall);
            LinearLayout linearLayout = v.findViewById(R.id.ll_content);

            Button bt_edit = v.findViewById(R.id.bt_edit);
            Button bt_edit_ = v.findViewById(R.id.bt_edit_);
            for (int i = 0; i < splitorderArraylist.size(); i++) {
                DropdownModel model = splitorderArraylist.get(i);
                View view1 = getLayoutInflater().inflate(R.layout.row_lable_view, null);
                TextView textView1 = view1.findViewById(R.id.tv_lable);
                View view_ = view1.findViewById(R.id.v1);
                view_.setVisibility(View.VISIBLE);
                textView1.setText(model.getId_() + " / " + model.getValue() + "\nQty : " + model.getAmount());

                linearLayout.addView(view1, linearLayout.getChildCount());
            }
            // Tapping the title toggles the section through the arrow rotation.
            nameTitle.setOnClickListener(v1 -> {
                textHelpers.rotateArrow((TextView) v1, constraintLayout, this);
            });
            // Both edit buttons open the same first returnable-item screen. The permission helper
            // below decides which of them shows for the current status.
            bt_edit_.setOnClickListener(v1 -> {
                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, this);
                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getReturnableItemClasses().get(0));
                intent.putExtra("model", jobCardListModel);
                intentHelpers.forwardIntent(intent);
            });
            bt_edit.setOnClickListener(v1 -> {
                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, this);
                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getReturnableItemClasses().get(0));
                intent.putExtra("model", jobCardListModel);
                intentHelpers.forwardIntent(intent);
            });
            permissionHelper.ReturnableAddEdit(inwardListModel.getStatus_id(), bt_edit, 0);
            permissionHelper.ReturnableAddEdit(inwardListModel.getStatus_id(), bt_edit_, 0);
        } catch (Throwable e) {
            except(e + "", e);
        }
    }

    /**
     * Refreshes status, bay and approval from the job card, collects returnable parts, and then
     * always chains into the road test list. view and stringsAraylist are only passed through.
     */
    private void getReturnableItems(View view, HashSet<String> stringsAraylist) {
        ArrayList<DropdownModel> returnableItemsArraylist = new ArrayList<>();
        try {
            if (checkConnection()) {
                RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
                RetroFotAPIInterface rfapii = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                HashMap<String, String> data = new HashMap<>();
                data.put("id", jobCardListModel.getJobCardId() + "");
                // Index 5 of job_cards_api is the endpoint used for the job card detail with
                // returnable parts.
                Call<Object> c = rfapii.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[5], data);
                c.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                String result = gson.toJson(response.body());
                                jsonObject = new JSONObject(result);
                                if (jsonObject.optBoolean("success")) {
                                    if (jsonObject.optJSONObject("job_card") != null) {

                                        // The status is refreshed on both models, so later
                                        // permission checks see the server's current status. A
                                        // missing id field is read as 0.
                                        if (jsonObject.optJSONObject("job_card").optJSONObject("status") != null) {
                                            inwardListModel.setStatus(jsonObject.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                            inwardListModel.setStatus_id(jsonObject.optJSONObject("job_card").optJSONObject("status").optInt("id"));
                                            jobCardListModel.setStatus(jsonObject.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                            jobCardListModel.setStatusId(jsonObject.optJSONObject("job_card").optJSONObject("status").optInt("id"));
                                            // A missing or zero bay_id leaves the bay untouched.
                                            // The bay name falls back to the raw id text only when
                                            // no name is set yet, so getBayName() must not return
                                            // null here.
                                            if (jsonObject.optJSONObject("job_card").optInt("bay_id", 0) != 0) {
                                                jobCardListModel.setBayId(jsonObject.optJSONObject("job_card").optInt("bay_id"));
                                                if (jobCardListModel.getBayName().isEmpty()) {
                                                    jobCardListModel.setBayName(jsonObject.optJSONObject("job_card").optString("bay_id"));
                                                }
                                            }
                                        }
                                        // Only an exact value of 1 counts as customer approved. A
                                        // missing field defaults to 0 and clears the flag.
                                        if (jsonObject.optJSONObject("job_card").optInt("is_customer_approved", 0) != 1) {
                                            inwardListModel.setCustomerApproved(false);
                                        } else {
                                            inwardListModel.setCustomerApproved(true);
                                        }
                                    }
                                    // Each part maps to a DropdownModel: item_name as id,
                                    // item_description as value, qty as amount. Missing fields
                                    // become empty strings.
                                    JSONArray array = jsonObject.optJSONArray("returnable_parts_items");
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject items = (JSONObject) array.get(i);
                                            DropdownModel model = new DropdownModel();
                                            model.setId_(items.optString("item_name"));
                                            model.setValue(items.optString("item_description"));
                                            model.setAmount(items.optString("qty"));
                                            returnableItemsArraylist.add(model);
                                        }
                                    }
                                } else {
                                    SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                    if (model.getErrors().size() > 0) {
                                        toast(model.getErrors().get(0));
                                    } else if (model.getError() != null) {
                                        toast(model.getError());
                                    } else if (model.getMessage() != null) {
                                        toast(model.getMessage());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // continue loading the road tests whatever the result
                        jobCardListModel.setSplitorderArraylist(returnableItemsArraylist);
                        getRoadTestList(view, stringsAraylist);
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        if (!checkConnection()) {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        }
                        jobCardListModel.setSplitorderArraylist(returnableItemsArraylist);
                        getRoadTestList(view, stringsAraylist);
                    }

                });
            } else {
                toast(getResources().getString(R.string.no_network_connection_founded));
            }
        } catch (Throwable e) {
            // An exception before or during the request still stores the list and continues the
            // chain, so the road test section loads anyway.
            e.printStackTrace();
            jobCardListModel.setSplitorderArraylist(returnableItemsArraylist);
            getRoadTestList(view, stringsAraylist);
        }
    }

    /**
     * Loads the road test gate passes of the job card, then continues with callApi
     * whether the request succeeds or fails.
     */
    private void getRoadTestList(View viewGroup, HashSet<String> stringHashSet) {
        try {
            // When offline this returns without reaching callApi, so nothing after the road test
            // load runs. Every other path, including failures, still continues to callApi.
            if (!checkConnection()) {
                toast(getResources().getString(R.string.no_network_connection_founded));
                return;
            }
            RetroFotAPIInterface retrofitInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", "" + jobCardListModel.getJobCardId());
            // Index 15 of the job_cards_api array picks the endpoint. Reordering that array
            // changes which endpoint is called.
            retrofitInterface.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[15], hashMap).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Any code other than 200, 401 included, skips parsing but still falls through
                    // to callApi.
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a plain Object. It goes through Gson to JSON
                            // text so org.json can read fields by name.
                            String s = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optBoolean("success")) {
                                // When the response has no road_test_gate_pass array, the job card
                                // keeps its current road test model.
                                if (jsonObject.optJSONArray("road_test_gate_pass") != null) {
                                    MultipleRoadTestResponseModel roadTestResponseModel = gson.fromJson(jsonObject.toString(), MultipleRoadTestResponseModel.class);
                                    jobCardListModel.setMultipleRoadTestResponseModel(roadTestResponseModel);
                                }
                            } else {
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                // The first entry of errors wins, then error, then message. If
                                // none is set, no toast is shown.
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callApi(viewGroup, stringHashSet);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    callApi(viewGroup, stringHashSet);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            callApi(viewGroup, stringHashSet);
        }
    }

    private void setUI(View viewGroup, LinearLayout contentLayout, HashSet<String> stringHashSet) {

        // setMargins takes pixels, so these margins do not scale with screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(4, 25, 4, 8);
        // Every card is appended at the current child count, so the order of the blocks below is
        // the order on screen.
        LinearLayout topLinearLayout = viewGroup.findViewById(R.id.ll_parent);
        if(flag==2){

            // The bay name is shown only when a bay id is set and is not 0. clickListener gets 1
            // in that case and 0 otherwise.
            if (jobCardListModel.getBayId()!= null && !jobCardListModel.getBayId().equals(0)) {

                View overviewCard = getLayoutInflater().inflate(R.layout.layout_card_view_bay, null);
                TextView textView = overviewCard.findViewById(R.id.tv_bay_status);
                textView.setText("Bay Name :  "+jobCardListModel.getBayName());
                topLinearLayout.addView(overviewCard, topLinearLayout.getChildCount());
                overviewCard.setLayoutParams(layoutParams);
                clickListener(overviewCard, 1);
                permissionHelper.ViewTabHideJobCard(0,overviewCard);
            } else {

                View overviewCard = getLayoutInflater().inflate(R.layout.layout_card_view_bay, null);
                topLinearLayout.addView(overviewCard, topLinearLayout.getChildCount());
                overviewCard.setLayoutParams(layoutParams);
                clickListener(overviewCard, 0);
                permissionHelper.ViewTabHideJobCard(0,overviewCard);
            }

            // The split order card reuses the material gate pass layout. splitOrderViewInitiate
            // fills it.
            View billingDetails = getLayoutInflater().inflate(R.layout.layout_card_view_material_gate_pass_details, null);
            topLinearLayout.addView(billingDetails, topLinearLayout.getChildCount());
            billingDetails.setLayoutParams(layoutParams);
            splitOrderViewInitiate(billingDetails);
            permissionHelper.SpliOrder(inwardListModel.getStatus_id(),4,billingDetails);

            View scheduleCard = getLayoutInflater().inflate(R.layout.layout_card_view_schedule_details, null);
            topLinearLayout.addView(scheduleCard, topLinearLayout.getChildCount());

            scheduleCard.setLayoutParams(layoutParams);
            scheduleViewViewInitiate(scheduleCard, stringHashSet);
            permissionHelper.ViewTabHideJobCard(1,scheduleCard);

            View materialCard = getLayoutInflater().inflate(R.layout.layout_card_view_material_gate_pass_details, null);
            topLinearLayout.addView(materialCard, topLinearLayout.getChildCount());
            materialCard.setLayoutParams(layoutParams);
            materialGatePassViewViewInitiate(materialCard);
            permissionHelper.ViewTabHideJobCard(3,materialCard);

            View returnableItemsView = getLayoutInflater().inflate(R.layout.layout_card_view_returnable_items_details, null);
            topLinearLayout.addView(returnableItemsView, topLinearLayout.getChildCount());
            returnableItemsView.setLayoutParams(layoutParams);
            returnableItemsViewInitiate(returnableItemsView,jobCardListModel.getSplitorderArraylist());
            permissionHelper.ViewTabHideJobCard(2,returnableItemsView);

            View roadTestCard = getLayoutInflater().inflate(R.layout.layout_card_view_material_gate_pass_details, null);
            topLinearLayout.addView(roadTestCard, topLinearLayout.getChildCount());
            roadTestCard.setLayoutParams(layoutParams);
            roadTestViewInitiate(roadTestCard);
            permissionHelper.ViewTabHideJobCard(3,roadTestCard);

        }


        View geteInViewInitiate = getLayoutInflater().inflate(R.layout.layout_card_view_gate_in_details, null);
        topLinearLayout.addView(geteInViewInitiate, topLinearLayout.getChildCount());
        geteInViewInitiate.setLayoutParams(layoutParams);
        // Each card is added to the layout before its AsyncTask starts. Their position is
        // therefore fixed by the order of these calls, however late each task finishes. The thread
        // pool lets the tasks run in parallel instead of one after another.
        new geteInViewInitiate(geteInViewInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(0,geteInViewInitiate);

        View vehicleViewInitiate = getLayoutInflater().inflate(R.layout.layout_card_view_vehicle_details_edit, null);
        topLinearLayout.addView(vehicleViewInitiate, topLinearLayout.getChildCount());
        vehicleViewInitiate.setLayoutParams(layoutParams);
        new vehicleViewInitiate(vehicleViewInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(1,vehicleViewInitiate);


        View customerViewInitiate = getLayoutInflater().inflate(R.layout.layout_card_view_customer_details_show, null);
        topLinearLayout.addView(customerViewInitiate, topLinearLayout.getChildCount());
        customerViewInitiate.setLayoutParams(layoutParams);
        // The order details read the customer model this task sets: the two run one after the
        // other on the serial executor.
        new customerViewInitiate(customerViewInitiate).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        permissionHelper.ViewTabHideInward(2,customerViewInitiate);

        View captureVehicleInitiate = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(captureVehicleInitiate, topLinearLayout.getChildCount());
        captureVehicleInitiate.setLayoutParams(layoutParams);
        new captureVehicleInitiate(captureVehicleInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(2,captureVehicleInitiate);

        // Outside job-card mode the capture vehicle card is built but hidden.
        if(flag!=2){
            textHelpers.hideViews(captureVehicleInitiate);
        }
        new setOrderDetails(getLayoutInflater(), topLinearLayout, layoutParams, viewGroup).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }
    /**
     * These cards follow the ones added by setUI, in the same append order, and share the same
     * margins.
     */
    private void setui_(LinearLayout topLinearLayout, View viewGroup) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(4, 25, 4, 8);


        View inventoryFilterView = getLayoutInflater().inflate(R.layout.layout_card_view_inventory_details, null);
        topLinearLayout.addView(inventoryFilterView, topLinearLayout.getChildCount());
        inventoryFilterView.setLayoutParams(layoutParams);
        new inventoryDetails(inventoryFilterView, viewGroup).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(4,inventoryFilterView);

        View vocInitiate = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(vocInitiate, topLinearLayout.getChildCount());
        vocInitiate.setLayoutParams(layoutParams);
        new vocInitiate(vocInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(5,vocInitiate);

        View roadTestObservationsInitiate = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(roadTestObservationsInitiate, topLinearLayout.getChildCount());
        roadTestObservationsInitiate.setLayoutParams(layoutParams);
        new roadTestObservationsInitiate(roadTestObservationsInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(6,roadTestObservationsInitiate);
        // This is guarded separately, so a failure building the expert diagnosis card does not
        // stop the cards after it.
        try {

            View expertDiagnosisReport = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
            topLinearLayout.addView(expertDiagnosisReport, topLinearLayout.getChildCount());
            expertDiagnosisReport.setLayoutParams(layoutParams);
            new expertDiagnosisReport(expertDiagnosisReport).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            permissionHelper.ViewTabHideInward(7,expertDiagnosisReport);
            if(flag!=2){
                textHelpers.hideViews(expertDiagnosisReport);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        View inspectionReport = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(inspectionReport, topLinearLayout.getChildCount());
        inspectionReport.setLayoutParams(layoutParams);
        new inspectionReport(inspectionReport).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(8,inspectionReport);
        if(flag!=2){
            textHelpers.hideViews(inspectionReport);
        }

        View dmsChecklistInitiate = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(dmsChecklistInitiate, topLinearLayout.getChildCount());
        dmsChecklistInitiate.setLayoutParams(layoutParams);
        new dmsChecklistInitiate(dmsChecklistInitiate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(9,dmsChecklistInitiate);

        View oemRecommedations = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(oemRecommedations, topLinearLayout.getChildCount());
        oemRecommedations.setLayoutParams(layoutParams);
        new oemRecommedations(oemRecommedations).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(10,oemRecommedations);

        View additionalLabourAndParts = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(additionalLabourAndParts, topLinearLayout.getChildCount());
        additionalLabourAndParts.setLayoutParams(layoutParams);
        new additionalLabourAndParts(additionalLabourAndParts).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        permissionHelper.ViewTabHideInward(11,additionalLabourAndParts);

        View estimate = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        topLinearLayout.addView(estimate, topLinearLayout.getChildCount());
        estimate.setLayoutParams(layoutParams);
        // The estimate card has no permission check here.
        new estimate(estimate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        View cancelInward = getLayoutInflater().inflate(R.layout.layout_cancel_inward, null);
        // The cancel card starts hidden. permissionHelper.cancelInward decides its visibility from
        // the status id and the cancel status.
        cancelInward.setVisibility(View.GONE);
        topLinearLayout.addView(cancelInward, topLinearLayout.getChildCount());
        cancelInward.setLayoutParams(layoutParams);
        cancelInwardViewInitiate(cancelInward);

        permissionHelper.cancelInward(inwardListModel.getStatus_id(), cancelInward,inwardListModel.getInwardCancelStatu());

        View pdfView = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
        // The PDF card also starts hidden. Its visibility is left to permissionHelper.pdf and the
        // status id.
        pdfView.setVisibility(View.GONE);
        pdfView.setLayoutParams(layoutParams);
        topLinearLayout.addView(pdfView, topLinearLayout.getChildCount());
        pdfViewInitiate(pdfView);
        permissionHelper.pdf(inwardListModel.getStatus_id(),pdfView);
    }
    private void splitOrderViewInitiate(View convertView){
        try {
            ConstraintLayout constraintLayout;
            constraintLayout = (ConstraintLayout) convertView.findViewById(R.id.cl_overall);
            TextView add_img;
            TextView tvHeader;
            LinearLayout linearLayout_ = (LinearLayout) convertView
                    .findViewById(R.id.ll_content);

            tvHeader  = convertView.findViewById(R.id.tv_title);
             tvHeader.setText(getResources().getString(R.string.split_order));
             add_img = convertView.findViewById(R.id.tv_add);
             add_img.setVisibility(View.GONE);

            tvHeader.setOnClickListener(v -> textHelpers.rotateArrow(((TextView)v),constraintLayout,this));

            ArrayList<SplitOrderModel> splitOrderModelArrayList = new ArrayList<>();
            Map<String, SplitOrderModel> stringSplitOrderModelHashMap = jobCardListModel.getIntegerSplitOrderModelHashMap();
            int i = 1;

            // One row is built for each entry in the job card's split order map. Only rows that
            // hold items are added to the layout.
            for (Map.Entry<String, SplitOrderModel> entry : stringSplitOrderModelHashMap.entrySet()) {

                View view = getLayoutInflater().inflate(R.layout.row_material_gate_pass_details, null);

                SplitOrderModel splitOrderModel = entry.getValue();
                splitOrderModelArrayList.add(splitOrderModel);

                // The item count is the sum of both lists in the split order.
                Integer count = splitOrderModel.getSplitOrderArrayList().size() + splitOrderModel.getSplitOrderArrayList1().size();

                if(count >0){
                    linearLayout_.addView(view, linearLayout_.getChildCount());
                }
                TextView tv_1 = (view.findViewById(R.id.tv1));
                TextView tv_2 = view.findViewById(R.id.tv2);
                TextView tv_3 = view.findViewById(R.id.tv3);
                TextView tv_4 = view.findViewById(R.id.tv4);

                TextHelpers helpers = new TextHelpers();
                helpers.hideViews(tv_1,tv_3,tv_4);

                String itemCount = " Item(s)";
                if (count > 0) {
                    itemCount = " Item";
                }
                tv_2.setText(splitOrderModel.getName() + "\n" + count + itemCount);
                Button edit = null, view_ = null;
                 edit = view.findViewById(R.id.bt_edit);
                 edit.setVisibility(View.GONE);
                 view_ = view.findViewById(R.id.bt_view);
                    view_.setText(getResources().getString(R.string.edit));
                    // The map key is stored on the button. The click handler looks the model up by
                    // key when clicked, so it reads whatever the map holds at that time.
                    view_.setTag(entry.getKey());

                Integer value =  permissionHelper.SplitOrdersEdit(jobCardListModel.getStatusId(),view_,0);

                if(value == 1){
                    edit.setText(getResources().getString(R.string.view));
                }
                View v_1 = view.findViewById(R.id.v1);
                // i counts every map entry, including rows that were skipped, so this matches the
                // last entry in the map.
                if(i==stringSplitOrderModelHashMap.size()){
                    tv_1.setVisibility(View.GONE);
                }

                view_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelpers helpers = new IntentHelpers(InwardVeihcleViewActivity.this,InwardVeihcleViewActivity.this);
                        // Index 4 of the job card class list picks the screen that opens.
                        Intent intent= new Intent(InwardVeihcleViewActivity.this, helpers.getJobCardClasses().get(4));
                        // The inward model is attached first, so it travels inside the serialised
                        // job card.
                        jobCardListModel.setInwardListModel(inwardListModel);
                        intent.putExtra("model",jobCardListModel);
                        intent.putExtra("model_",jobCardListModel.getIntegerSplitOrderModelHashMap().get(v.getTag()));
                        helpers.forwardIntent(intent);
                    }
                });

                i++;
            }
        } catch (Throwable e) {
            except(""+e,e);
        }
    }
    void callOrderDetailsPage() {
        Call<Object> call = null;
        ProgressBarHelper progressBarHelper;
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retrofitInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        // Index 2 of the inward_view_details array picks the endpoint.
        call = retrofitInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[2], hashMap);
        progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress is dismissed as soon as a response arrives, before the status
                    // is checked.
                    progressBarHelper.dismissProgress();

                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optBoolean("success")) {

                                if (jsonObject.optJSONObject("job_order") != null) {
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));

                                    }
                                    // A missing field defaults to 0. Only an exact value of 1
                                    // marks the customer as approved.
                                    if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved",0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                JSONObject jsonObject_ = jsonObject.optJSONObject("job_order");
                                if (jsonObject_.optJSONObject("type") != null && jsonObject_.optJSONObject("type").has("code")) {
                                    // type.code is removed before mapping, so the parsed
                                    // OrderDetailsModel never receives a type code from this
                                    // response.
                                    jsonObject_.optJSONObject("type").remove("code");
                                }
                                // Copies vehicle.last_job_order and the top-level extras into
                                // job_order, so one Gson pass over job_order fills
                                // OrderDetailsModel.
                                jsonObject_.put("last_job_order", jsonObject_.optJSONObject("vehicle").optJSONObject("last_job_order"));
                                jsonObject_.put("extras", jsonObject.optJSONObject("extras"));
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                OrderDetailsModel orderDetailsModel = gson.fromJson(jsonObject_.toString(), OrderDetailsModel.class);
                                // Ownership is not read from this response. It comes from the
                                // customer details already held by the inward model.
                                orderDetailsModel.setOwnerShipModel(inwardListModel.getCustomerDetailsModel().getOwnershipModel());
                                IntentHelpers helpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, helpers.getInwardClasses().get(3));
                                // This must be set before addFlags. addFlags serialises
                                // inwardListModel, or the job card that holds it, into the intent,
                                // which carries the order details to the next screen.
                                inwardListModel.setOrderDetailsModel(orderDetailsModel);
                                helpers.forwardIntent(addFlags(intent));
                            } else {
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    String message = successModel.getErrors().get(0);
                                    toast(message);
                                } else if (successModel.getError() != null) {
                                    String message = successModel.getError();
                                    toast(message);

                                } else if (successModel.getMessage() != null) {
                                    String message = successModel.getMessage();
                                    toast(message);
                                }
                            }
                        } catch (Throwable e) {
                            // This dismisses again, in case parsing fails after the dismissal at
                            // the top of onResponse.
                            progressBarHelper.dismissProgress();
                            except("" + e, e);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the no-network toast, any other failure the server error.
                    if(!checkConnection()){

                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {

            progressBarHelper.dismissProgress();
            except("" + e, e);
        }

    }
    private Intent addFlags(Intent intent){

        try {
            // With flag 2 the job card goes under "model", with the inward model attached to it.
            // Otherwise the inward model itself goes there. "flag" is always added, so the
            // receiving screen can tell which type "model" holds.
            if(flag == 2) {
                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);

            }else{
                intent.putExtra("model", inwardListModel);
            }
            intent.putExtra("flag",flag);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return intent;
    }

    private void callVehilceDetailsEditPage() {
        final IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
        // When offline, no request is sent and only the toast is shown.
        if (checkConnection()) {
            RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, String> hashMap = new HashMap<>();
            // Both id and job_order_id carry the same list row id.
            hashMap.put("id", String.valueOf(inwardListModel.getId()));
            hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
            hashMap.put("service_advisor_id", userModel.getId());


            final Call<Object> call = apiInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[0], hashMap);
            final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
            try {
                progressBarHelper.showProgress(false, call);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.code() == 200) {
                            try {
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create();

                                // The body arrives as an untyped Object. It is written back to
                                // JSON text and parsed into a JSONObject so the opt* lookups can
                                // read it. Both the success and the error branch work on this same
                                // JSONObject.
                                String json = gson.toJson(response.body());
                                JSONObject jsonResponse = new JSONObject(json);

                                // A missing success flag reads as false and falls through to the
                                // error toast branch.
                                if (jsonResponse.optBoolean("success")) {



                                    if (jsonResponse.optJSONObject("job_order") != null) {
                                        if (jsonResponse.optJSONObject("job_order").optJSONObject("status") != null) {
                                            inwardListModel.setStatus(jsonResponse.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                            inwardListModel.setStatus_id(jsonResponse.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                        }


                                        // Approval is set true only when is_customer_approved is
                                        // exactly 1. A missing value counts as 0, which means not
                                        // approved.
                                        if (jsonResponse.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                            inwardListModel.setCustomerApproved(false);
                                        } else {
                                            inwardListModel.setCustomerApproved(true);
                                        }
                                    }


                                    // The vehicle object is the base for VehicleDetailsModel.
                                    // Extras, the trade plate and the gate-in id are put onto it
                                    // so that a single fromJson call at 124 fills the whole model.
                                    JSONObject jsonObject = jsonResponse.optJSONObject("job_order").optJSONObject("vehicle");
                                    String job_order_number = jsonResponse.optJSONObject("job_order").optString("number");
                                    inwardListModel.setJobOrderNumber(job_order_number);
                                    // put stores this extras object itself rather than a copy, so
                                    // the trade plate list rewritten below also appears under the
                                    // vehicle's extras when VehicleDetailsModel is parsed at 124.
                                    jsonObject.put("extras", jsonResponse.optJSONObject("extras"));

                                    JSONArray tradePlateNumberListArray = new JSONArray();
                                    // Re-map the trade plate list into id/name/minimum_amount entries
                                    JSONArray tradePlateNumberArrays = jsonResponse.optJSONObject("extras").optJSONArray("trade_plate_number_list");
                                    // Each server entry is reshaped so that id and name both hold
                                    // the plate text and minimum_amount holds the entry's own id.
                                    // For example, {"id":5,"trade_plate_number":"TP1"} becomes
                                    // {"id":"TP1","name":"TP1","minimum_amount":"5"}, because
                                    // optString turns the number into text.
                                    for (int i = 0; i < tradePlateNumberArrays.length(); i++) {
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("id", tradePlateNumberArrays.optJSONObject(i).optString("trade_plate_number"));
                                        jsonObject1.put("name", tradePlateNumberArrays.optJSONObject(i).optString("trade_plate_number"));
                                        jsonObject1.put("minimum_amount", tradePlateNumberArrays.optJSONObject(i).optString("id"));
                                        tradePlateNumberListArray.put(jsonObject1);
                                    }


                                    // Swaps the server list for the reshaped one under the same
                                    // key. Code reading extras.trade_plate_number_list after this
                                    // point sees only the id/name/minimum_amount form.
                                    jsonResponse.optJSONObject("extras").remove("trade_plate_number_list");
                                    jsonResponse.optJSONObject("extras").put("trade_plate_number_list", tradePlateNumberListArray);


                                    // trade_plate and gatein_trade_plate_number_id are added only
                                    // when the job order carries a gate_in_trade_plate_number
                                    // object. Otherwise the model gets no gate-in plate.
                                    if (jsonResponse.optJSONObject("job_order").optJSONObject("gate_in_trade_plate_number") != null) {
                                        jsonObject.put("trade_plate", jsonResponse.optJSONObject("job_order").optJSONObject("gate_in_trade_plate_number").optString("trade_plate_number"));
                                        jsonObject.put("gatein_trade_plate_number_id", jsonResponse.optJSONObject("job_order").optString("gatein_trade_plate_number_id"));
                                    }


                                    VehicleDetailsModel vehicleDetailsModel = new GsonBuilder()
                                            .registerTypeAdapter(Double.class, new DoubleSerializer())
                                            .setPrettyPrinting()
                                            .create().fromJson(jsonObject.toString(), VehicleDetailsModel.class);

                                    Intent intent;
                                    // Both branches open the first class in getInwardClasses().
                                    // Only the "editable" extra differs, and it is true only when
                                    // the status id equals the edit_new_status_id resource.
                                    if (vehicleDetailsModel.getStatusId() == getResources().getInteger(R.integer.edit_new_status_id)){
                                        intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(0));
                                        intent.putExtra("editable", true);
                                    } else {
                                        intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(0));
                                        intent.putExtra("editable", false);
                                    }
                                    // Turns is_sold into the dropdown pair the edit screen shows,
                                    // either id "0"/"No" or id "1"/"Yes". The first branch is
                                    // tested first and takes every value it matches.
                                    if (jsonObject.optString("is_sold") == null || jsonObject.optString("is_sold").equals("0") || (!jsonObject.optString("is_sold").equals("1") && jsonObject.optBoolean("is_sold", false) == false)) {
                                        DropdownModel dropdownModel = new DropdownModel();
                                        dropdownModel.setId_("0");
                                        dropdownModel.setValue("No");
                                        vehicleDetailsModel.setIsSoldModel(dropdownModel);
                                    } else if (jsonObject.optString("is_sold").equals("1") || jsonObject.optBoolean("is_sold", false) == true) {
                                        DropdownModel dropdownModel = new DropdownModel();
                                        dropdownModel.setId_("1");
                                        dropdownModel.setValue("Yes");
                                        vehicleDetailsModel.setIsSoldModel(dropdownModel);
                                    }



                                    inwardListModel.setVehicleDetailsModel(vehicleDetailsModel);
                                    // A missing is_registered defaults to 1 and is shown as
                                    // "Registered". Only an explicit value other than 1 gives "Un
                                    // Registered".
                                    inwardListModel.setReg_status(jsonObject.optInt("is_registered", 1) == 1 ? "Registered" : "Un Registered");
                                    Intent intent1 = addFlags(intent);
                                    intentHelpers.forwardIntent(intent1);
                                } else {
                                    SuccessModel successModel = new GsonBuilder()
                                            .registerTypeAdapter(Double.class, new DoubleSerializer())
                                            .setPrettyPrinting()
                                            .create().fromJson(jsonResponse.toString(), SuccessModel.class);

                                    // Only one message is shown. The order is: the first entry of
                                    // errors, then error, then message. If all three are empty,
                                    // nothing is shown.
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    } else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            } catch (Throwable e) {
                                // Any failure while parsing or building the intent is reported
                                // here. The progress dismiss below still runs because it sits
                                // outside this try.
                                except(String.valueOf(e), e);
                            }
                        } else {
                            // 401 logs the user out. Every other non-200 code, including other 2xx
                            // codes, shows the generic server error.
                            if (response.code() == 401) {
                                logout(true);
                            } else {
                                toast(getResources().getString(R.string.server_error));

                            }
                        }
                        progressBarHelper.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Offline gets the connection toast, any other failure the server error.
                        if (!checkConnection()) {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                        progressBarHelper.dismissProgress();
                    }
                });
            } catch (Throwable e) {
                // Closes the progress shown at 64 if enqueue itself throws.
                progressBarHelper.dismissProgress();
                except(String.valueOf(e), e);
            }
        } else {
            toast(getResources().getString(R.string.no_network_connection_founded));
        }
    }

    /**
     * Sets up one photo slot. Position i is stored as the amount of a DropdownModel tagged on both
     * the capture and the delete icon, so their click handlers can recover the slot.
     */
    private void setImageViews(View view, int i, ImageModel imageModel) {
        try {
            ImageView mCaptureImg = view.findViewById(R.id.iv_capture_image);
            TextView mCaptureTxt = view.findViewById(R.id.tv_add_item);
            final CardView mImageCardView = view.findViewById(R.id.cv_vehicle_image);
            final ImageView mImageView = view.findViewById(R.id.iv_vehicle_image);
            ImageView mViewImg = view.findViewById(R.id.iv_view);
            ImageView mDeleteImg = view.findViewById(R.id.iv_delete);

            mCaptureTxt.setText(getResources().getString(R.string.capture_vehicle_photo));
            TextHelpers textHelpers = new TextHelpers();
            textHelpers.showViews(mCaptureImg, mCaptureTxt);
            textHelpers.hideViews(mImageCardView);
            DropdownModel dropdownModel = new DropdownModel();
            dropdownModel.setAmount(String.valueOf(i));

            mCaptureImg.setTag(R.integer.zero, dropdownModel);
            mDeleteImg.setTag(R.integer.zero, dropdownModel);

            // The stored image is shown only when the slot's dropdown id is non-empty. Its URL is
            // job_order_attachments followed by the dropdown value.
            if (imageModel.getDropdownModel() != null && !imageModel.getDropdownModel().getId_().isEmpty()) {
                // INVISIBLE rather than GONE keeps the capture icon's space in the layout.
                mCaptureImg.setVisibility(View.INVISIBLE);
                mImageView.setVisibility(View.VISIBLE);
                mImageCardView.setVisibility(View.VISIBLE);
                setPicassoImage(mImageView, job_order_attachments + imageModel.getDropdownModel().getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike callVehilceDetailsEditPage, this method does not check the connection first. Being
     * offline shows up through onFailure.
     */
    private void callCaptureVehicle() {
        RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));


        // Uses entry 15 of inward_view_details, while the edit page uses entry 0. Reordering that
        // array changes which endpoint each call hits.
        final Call<Object> call = apiInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[15], hashMap);
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress is closed before parsing, so it disappears on every response
                    // path, including error codes.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create();

                            String json = gson.toJson(response.body());
                            JSONObject jsonResponse = new JSONObject(json);

                            if (jsonResponse.optBoolean("success")) {

                                if (jsonResponse.optJSONObject("job_order") != null) {
                                        if (jsonResponse.optJSONObject("job_order").optJSONObject("status") != null) {
                                            inwardListModel.setStatus(jsonResponse.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                            inwardListModel.setStatus_id(jsonResponse.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                        }

                                    if (jsonResponse.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }



                                }
                                JSONObject jsonObject = jsonResponse.optJSONObject("job_order");
                                VehicleImagesModel vehicleImagesModel = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create().fromJson(jsonObject.toString(), VehicleImagesModel.class);

                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this,
                                        InwardVeihcleViewActivity.this);
                                // Opens class 16 of getInwardClasses(). The index must stay
                                // aligned with that list's order.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this,intentHelpers.getInwardClasses().get(16));
                                ArrayList<ImageModel> imageModelArrayList = new ArrayList<>();
                                // Builds one ImageModel per dropdown entry, in the same order as
                                // the server list. An empty list gives an empty image list.
                                vehicleImagesModel.setImageModelArrayList(imageModelArrayList);
                                for (int i = 0; i < vehicleImagesModel.getDropdownModelArrayList_().size(); i++) {
                                    DropdownModel dropdownModel = vehicleImagesModel.getDropdownModelArrayList_().get(i);
                                    ImageModel imageModel = new ImageModel(null, null, dropdownModel);
                                    vehicleImagesModel.getImageModelArrayList().add(imageModel);
                                }
                                // The front, back, left and right photos are each wrapped in their
                                // own ImageModel from the matching dropdown model.
                                DropdownModel dropdownModel = vehicleImagesModel.getFrontDropDownModel();
                                ImageModel imageModel = new ImageModel(null, null, dropdownModel);
                                vehicleImagesModel.setFrontImageModel(imageModel);
                                DropdownModel backdropdownModel = vehicleImagesModel.getBackDropDownModel();
                                ImageModel backimageModel = new ImageModel(null, null, backdropdownModel);
                                vehicleImagesModel.setBackImageModel(backimageModel);
                                DropdownModel leftdropdownModel = vehicleImagesModel.getLeftDropDownModel();
                                ImageModel leftimageModel = new ImageModel(null, null, leftdropdownModel);
                                vehicleImagesModel.setLeftImageModel(leftimageModel);
                                DropdownModel rightdropdownModel = vehicleImagesModel.getRightDropDownModel();
                                ImageModel rightimageModel = new ImageModel(null, null, rightdropdownModel);
                                vehicleImagesModel.setRightImageModel(rightimageModel);

                                // The built images model is kept on inwardListModel rather than
                                // added to the intent as an extra.
                                inwardListModel.setVehicleImagesModel(vehicleImagesModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                SuccessModel successModel = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create().fromJson(jsonResponse.toString(), SuccessModel.class);

                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(e), e);
                        }
                    } else {
                        if (response.code() == 401) {
                            logout(true);
                        } else {
                            toast(getResources().getString(R.string.server_error));

                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }

    private void driverViewInitiate(View view) {
        try {


            TextView mDriverDetailsTxt;
            ConstraintLayout cl_driver_details;
            TextView tv_driver_name, tv_driver_mobile_number;
            Button bt_edit, bt_edit_;
            mDriverDetailsTxt = view.findViewById(R.id.tv_driver_details);
            cl_driver_details = view.findViewById(R.id.cl_driver_details);
            tv_driver_name = view.findViewById(R.id.tv_driver_name);
            tv_driver_mobile_number = view.findViewById(R.id.tv_driver_mobile_number);
            bt_edit = view.findViewById(R.id.bt_edit);
            bt_edit_ = view.findViewById(R.id.bt_edit_);

            // Both edit buttons get the same permission check and open the same order details
            // page.
            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);

            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit, 0);

            mDriverDetailsTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    textHelpers.rotateArrow
                            ((TextView) view, cl_driver_details, InwardVeihcleViewActivity.this);
                }
            });

            // The driver section starts collapsed, with its arrow reset to position 0.
            textHelpers.hideViews(cl_driver_details);
            textHelpers.roatetArrow(0, mDriverDetailsTxt, InwardVeihcleViewActivity.this);

            bt_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOrderDetailsPage();
                }
            });

            bt_edit_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOrderDetailsPage();
                }
            });



            // These lines run after the listeners are attached. If the order details model fails
            // here, the buttons stay wired, and the throwable is only printed.
            tv_driver_name.setText(inwardListModel.getOrderDetailsModel().getDriverName());
            tv_driver_mobile_number.setText(inwardListModel.getOrderDetailsModel().getDriverMobileNumber());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void jobOrderDetailsInitiate(View jodOrderViewDetails) {

        try {

            TextView mHeadingTxt = jodOrderViewDetails.findViewById(R.id.tv_heading);
            TextView mEditTxt = jodOrderViewDetails.findViewById(R.id.bt_edit);
            Button  bt_edit_ = jodOrderViewDetails.findViewById(R.id.bt_edit_);
            ConstraintLayout clHideNShow = jodOrderViewDetails.findViewById(R.id.cl_hide_n_show);
            LinearLayout llInflatter = jodOrderViewDetails.findViewById(R.id.ll_inflatter);

            mHeadingTxt.setText(R.string.job_order_details);

            mEditTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callOrderDetailsPage();
                }
            });

            // The button is forced visible first. The OrderEdit and OrderEditJC calls below run
            // afterwards, so any visibility they set overrides this.
            bt_edit_.setVisibility(View.VISIBLE);

            bt_edit_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callOrderDetailsPage();
                }
            });

            // Both edit views get the same checks, in the same order: OrderEdit, then OrderEditJC.
            // Changing the order changes which helper decides last.
            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);

            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), mEditTxt, 0);

            permissionHelper.OrderEditJC(inwardListModel.getStatus_id(), mEditTxt);

            permissionHelper.OrderEditJC(inwardListModel.getStatus_id(), bt_edit_);

            mHeadingTxt.setOnClickListener(view -> textHelpers.rotateArrow
                    ((TextView) view, clHideNShow, InwardVeihcleViewActivity.this));
            textHelpers.hideViews(clHideNShow);
            textHelpers.roatetArrow(0, mHeadingTxt, InwardVeihcleViewActivity.this);

            // Builds at most four rows in a fixed order. Row 3, with the CRE name and call date,
            // is added only when isAppointment is exactly 1. Otherwise the inflated view is
            // discarded and only three rows are shown.
            for (int i = 0; i < 4; i++) {
                // Because the parent is null, layout_* attributes on the row's root are ignored.
                // addView then gives each row the default LinearLayout params.
                View innerView = getLayoutInflater().inflate(R.layout.layout_inner_inflater, null);
                TextView tvLeft = innerView.findViewById(R.id.tv_left);
                TextView tvRight = innerView.findViewById(R.id.tv_right);
                ConstraintLayout clParent = innerView.findViewById(R.id.cl_parent);
                View v1 = innerView.findViewById(R.id.v1);
                TextView tvLeftTitle = innerView.findViewById(R.id.tv_left_title);
                TextView tvRightTitle = innerView.findViewById(R.id.tv_right_title);
                if (i == 0) {
                    tvLeftTitle.setText(getString(R.string.job_order_type));
                    tvRightTitle.setText(getString(R.string.quote_type));

                    tvLeft.setText(inwardListModel.getOrderDetailsModel().getJobOrderTypeModel().getValue());
                    tvRight.setText(inwardListModel.getOrderDetailsModel().getQuoteTypeModel().getValue());
                    llInflatter.addView(innerView);

                } else if (i == 1) {
                    tvLeftTitle.setText(getString(R.string.service_type));
                    tvRightTitle.setText(inwardListModel.getOrderDetailsModel().getReadingTypeModel().getValue() + " Reading");

                    tvLeft.setText(inwardListModel.getOrderDetailsModel().getServiceTypeModel().getValue());

                    // When the reading type id is the string "8041", the hour reading is shown.
                    // Any other id shows the km reading. The right-hand title is the reading
                    // type's value followed by " Reading".
                    if (inwardListModel.getOrderDetailsModel().getReadingTypeModel().getId_().equals("8041")) {
                        tvRight.setText(inwardListModel.getOrderDetailsModel().getHrReading());

                    } else {
                        tvRight.setText(inwardListModel.getOrderDetailsModel().getKmReading());
                    }

                    // Only the second row gets a white background. The other rows keep whatever
                    // the layout defines.
                    clParent.setBackgroundColor(getResources().getColor(R.color.white));
                    llInflatter.addView(innerView);

                } else if (i == 2) {
                    tvLeftTitle.setText(getString(R.string.service_contact_no));
                    tvRightTitle.setText(getString(R.string.is_appointment));

                    tvLeft.setText(inwardListModel.getOrderDetailsModel().getServiceContactNo());
                    tvRight.setText(inwardListModel.getOrderDetailsModel().getIsAppointment() == 1 ? getResources().getString(R.string.yes)
                            : getResources().getString(R.string.no));
                    llInflatter.addView(innerView);

                } else if (i == 3 && inwardListModel.getOrderDetailsModel().getIsAppointment() == 1) {
                    tvLeftTitle.setText(getString(R.string.cre_type));
                    tvRightTitle.setText(getString(R.string.call_date));

                    tvLeft.setText(inwardListModel.getOrderDetailsModel().getCreName());
                    tvRight.setText(inwardListModel.getOrderDetailsModel().getCallDate());
                    llInflatter.addView(innerView);

                }
            }

        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Fills the read-only documents section: expiry dates with their validation messages, and the
     * RC book and insurance images. Capture controls are hidden, and both edit buttons lead to the
     * order details page. Any exception outside the inner block skips the rest of the setup.
     */
    private void documentsInitiate(View method_view)
    {
        try
        {

            // Parsed only to make sure the stored order JSON is valid; a malformed one aborts the setup
            new JSONObject(json_string).optJSONObject("job_order");
            TextView tv_job_order_type_title = ( (TextView) method_view.findViewById(R.id.tv_job_order_type_title));
            tv_job_order_type_title.setText("View Documents");
            textHelpers.hideViews(tv_job_order_type_title);
            TextView textView        = (TextView)       method_view.findViewById(R.id.tv_documents);
            TextView licence_expiry            =  (TextView)             method_view.findViewById(R.id.licence_expiry);
            TextView insurance_expiry          =  (TextView)             method_view.findViewById(R.id.tv_insurance_expiry);
            ConstraintLayout cl_image_view  =  (ConstraintLayout)   method_view.findViewById(R.id.cl_image_view);

            licence_expiry.setText(inwardListModel.getOrderDetailsModel().getLicenseExpiry());
            insurance_expiry.setText(inwardListModel.getOrderDetailsModel().getInsuranceExpiry());

            // An empty insurance expiry hides the whole attachment image block, not just the
            // insurance image.
            if(inwardListModel.getOrderDetailsModel().getInsuranceExpiry().isEmpty())
            {
                textHelpers.hideViews(cl_image_view);
            }



            TextView license_expiry_validation  = (TextView)             method_view.findViewById(R.id.licence_expiry_validation);
            TextView insurance_expiry_validation  = (TextView)             method_view.findViewById(R.id.insurance_expiry_validation);
            checkDateValid(license_expiry_validation,inwardListModel.getOrderDetailsModel().getLicenseExpiry());

            // The licence message is hidden after its check, so only the insurance message can end
            // up visible.
            textHelpers.hideViews(license_expiry_validation);



            checkDateValid(insurance_expiry_validation,inwardListModel.getOrderDetailsModel().getInsuranceExpiry());

            ImageView image_view1        = (ImageView)             method_view.findViewById(R.id.iv_calender);
            ImageView image_view2        = (ImageView)             method_view.findViewById(R.id.iv_calender1);
            image_view1.setVisibility(View.INVISIBLE);
            image_view2.setVisibility(View.INVISIBLE);

            View v                        = (View)                     method_view.findViewById(R.id.v);
            ImageView cl_driver_pto       = (ImageView)           method_view.findViewById(R.id.cl_driver_pto);
            ImageView cl_km_reading       = (ImageView)           method_view.findViewById(R.id.cl_km_reading);
            ImageView cl_vehicle          = (ImageView)           method_view.findViewById(R.id.cl_vehicle);

            textHelpers.setPadding_(cl_driver_pto,cl_km_reading,cl_vehicle);

            ConstraintLayout  cl_documents= (ConstraintLayout)             method_view.findViewById(R.id.cl_documents);
            Button edit = (Button) method_view.findViewById(R.id.bt_edit);
            Button edit_ = (Button) method_view.findViewById(R.id.bt_edit_);
            TextView add_vehicle_pto = (TextView) method_view.findViewById(R.id.add_vehicle_pto);
            TextView tv_add_km = (TextView) method_view.findViewById(R.id.tv_add_km);
            CardView cv_km_image = (CardView) method_view.findViewById(R.id.cv_km_image);
            TextView tv_add_driver_pto = (TextView) method_view.findViewById(R.id.tv_add_driver_pto);
            CardView cv_driver_image = (CardView) method_view.findViewById(R.id.cv_driver_image);
            textHelpers.hideViews(add_vehicle_pto,tv_add_km,tv_add_driver_pto,cv_km_image,cv_driver_image);

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    textHelpers.rotateArrow((TextView)view,cl_documents,InwardVeihcleViewActivity.this);
                }
            });

            // The section starts collapsed. Tapping the title expands it.
            textHelpers.hideViews(cl_documents);

            textHelpers.roatetArrow(0,textView,this);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callOrderDetailsPage();

                }
            });

            edit_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callOrderDetailsPage();

                }
            });
            // The dotted background is set first, so it shows wherever no image gets loaded.
            cl_driver_pto.setImageResource(R.drawable.dotted_img_bg);
            cl_km_reading.setImageResource(R.drawable.dotted_img_bg);
            cl_vehicle.setImageResource(R.drawable.dotted_img_bg);
            // Failures in this inner block are reported, but the buttons and permission handling
            // below still run.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    cl_driver_pto.setClipToOutline(true);
                    cl_km_reading.setClipToOutline(true);
                    cl_vehicle.setClipToOutline(true);

                }

                // The image views are reused: cl_km_reading shows the RC book attachment and
                // cl_driver_pto shows the insurance attachment.
                if(inwardListModel.getOrderDetailsModel().getRcBookAttachment().getValue().isEmpty())
                {
                   textHelpers.hideViews(cl_km_reading);
                }

                if(inwardListModel.getOrderDetailsModel().getInsuranceAttachment().getValue().isEmpty())
                {
                    textHelpers.hideViews(cl_driver_pto);
                }

                // The URL is the attachment base plus the stored file value. The load still runs
                // when the view was hidden above.
                setPicassoImage(cl_km_reading, job_order_attachments + inwardListModel.getOrderDetailsModel().getRcBookAttachment().getValue());
                setPicassoImage(cl_driver_pto, job_order_attachments + inwardListModel.getOrderDetailsModel().getInsuranceAttachment().getValue());


            }
            catch(Throwable exception)
            {
                except(String.valueOf(exception),exception);
            }
            // The buttons are made visible before OrderEdit runs, so whatever state it applies
            // from the approval and status values is not overridden here.
            v.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
            edit_.setVisibility(View.VISIBLE);
            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(),inwardListModel.getStatus_id(), edit_,0);
            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(),inwardListModel.getStatus_id(), edit,0);

        }
        catch(Throwable exception)
        {
            except(String.valueOf(exception),exception);
        }
    }

    private void checkDateValid(TextView validation_text_view,String date)
    {
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // Dashes are turned into slashes so both dd-MM-yyyy and dd/MM/yyyy input parse. The
            // parser is lenient by default, so out-of-range day or month values roll over instead
            // of failing.
            Date startDate = sdf.parse(date.replaceAll("-", "/"));
            SimpleDateFormat sdf_ = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

            // Today is formatted and parsed back so the time of day is dropped. The check then
            // compares calendar days only, and a date equal to today is not flagged.
            Date date_ = sdf.parse(sdf_.format(new Date()));

            // Show the validation message when the date lies before today
            if (date_.compareTo(startDate) > 0) {
                validation_text_view.setVisibility(View.VISIBLE);
            } else {
                validation_text_view.setVisibility(View.GONE);
            }



        }
        catch(Throwable exception)
        {
            // A null or unparseable date hides the message instead of showing it.
            validation_text_view.setVisibility(View.GONE);

        }

    }

    /**
     * Fills the collapsible previous job card section. The section starts hidden and is toggled by
     * tapping its title.
     */
    private void previousJcDetailsInitiate(View method_view)
    {
        try
        {

            TextView textView        = (TextView)       method_view.findViewById(R.id.tv_last_job_card_details_title);
            textView.setText(getString(R.string.previous_jc_detalils));
            TextView job_orde_value        = (TextView)           method_view.findViewById(R.id.tv_job_order_type_title_value);
            TextView date_and_time_value   = (TextView)             method_view.findViewById(R.id.tv_date_and_time_value);
            TextView km_reading_value      = (TextView)             method_view.findViewById(R.id.tv_km_reading_value);

            Button bt_previous_jc          = (Button) method_view.findViewById(R.id.bt_previous_jc);

            ConstraintLayout  cl_last_job_card_details= (ConstraintLayout)             method_view.findViewById(R.id.cl_last_job_card_details);

            TextView job_order              = (TextView)           method_view.findViewById(R.id.tv_job_order_);
            TextView date_and_time         = (TextView)             method_view.findViewById(R.id.tv_date_and_time);
            TextView km_reading_      = (TextView)             method_view.findViewById(R.id.tv_km_reading_);

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    textHelpers.rotateArrow((TextView)view,cl_last_job_card_details,InwardVeihcleViewActivity.this);
                }
            });

            textHelpers.hideViews(cl_last_job_card_details);


            textHelpers.roatetArrow(0,textView,this);

            bt_previous_jc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The call is built at click time, so it uses the models and flag current at
                    // that moment.
                    PreviousJcCall previousJcCall = new PreviousJcCall(inwardListModel,
                                                                       jobCardListModel,
                                                                       flag,
                                                                       InwardVeihcleViewActivity.this,
                                                                       InwardVeihcleViewActivity.this,
                                                                       InwardVeihcleViewActivity.this
                                                                      );

                    previousJcCall.callNext(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getJobCard().getValue());

                }
            });

            // With no previous job card number, only a placeholder message is shown. The detail
            // rows and the button are hidden.
            if(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getJobCardNo().isEmpty())
            {
                job_orde_value.setText("     No Previous Job Card Details Found ");
                textHelpers.hideViews(job_order,date_and_time,date_and_time_value,km_reading_,km_reading_value,bt_previous_jc);
            }
            else
            {
                job_orde_value.setText(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getJobCardNo());
                date_and_time_value.setText(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getDate() +inwardListModel.getOrderDetailsModel().getJobDetailsModel().getTime());
                km_reading_value.setText(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getKmReading() + " " + inwardListModel.getOrderDetailsModel().getJobDetailsModel().getReadingTypeModel().getValue());
                // Even when a card exists, the button is hidden when JobCardView reports 0.
                if(permissionHelper.JobCardView()==0)
                {
                    textHelpers.hideViews(bt_previous_jc);

                }
            }


        }
        catch(Throwable exception)
        {
            except(String.valueOf(exception),exception);
        }
    }





    /**
     * Shows rows of the layout by child position for the given step. Index 0 shows child 1, 1
     * shows children 2 and 3, and 4 shows child 5. A false res does nothing. A null ut_value fails
     * on unboxing, and the exception is caught here.
     */
    private void radioPositive(Integer ut_value,boolean res ,LinearLayout linearLayout )
    {
        try {

            if (ut_value == 0) {
                if (res) {
                    linearLayout.getChildAt(1).setVisibility(View.VISIBLE);
                    radioPositive(2, true, linearLayout);
                    inwardListModel.getDmsModel().setAmcStatus(1);
                }
            } else if (ut_value == 1) {
                if (res) {

                    inwardListModel.getDmsModel().setAmcStatus(1);
                    linearLayout.getChildAt(2).setVisibility(View.VISIBLE);
                    linearLayout.getChildAt(3).setVisibility(View.VISIBLE);
                }

            } else if (ut_value == 4) {

                if (res) {
                    linearLayout.getChildAt(5).setVisibility(View.VISIBLE);

                }
            }


        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Mirror of radioPositive that hides the same children. Step 0 also cascades into step 1, so
     * children 1, 2 and 3 all end up hidden.
     */
    private void radioNegative(Integer ut_value,boolean res ,LinearLayout linearLayout )
    {

        try {

            if (ut_value == 0) {
                if (res) {
                    linearLayout.getChildAt(1).setVisibility(View.GONE);
                    radioNegative(1, true, linearLayout);
                    // radioNegative(1) has already set the status to 0 by this point, so this line
                    // must come after it to leave the final status at -1.
                    inwardListModel.getDmsModel().setAmcStatus(-1);
                }
            } else if (ut_value == 1) {
                if (res) {
                    inwardListModel.getDmsModel().setAmcStatus(0);
                    linearLayout.getChildAt(2).setVisibility(View.GONE);
                    linearLayout.getChildAt(3).setVisibility(View.GONE);
                }

            } else if (ut_value == 4) {
                if (res) {
                    linearLayout.getChildAt(5).setVisibility(View.GONE);
                }
            }

        }
        catch(Throwable exception)
        {
            exception.printStackTrace();
        }

    }

    /**
     * Rebuilds row visibility from the stored AMC status and EWP date. It must run after the rows
     * are added, because it works by child position. A missing child makes getChildAt return null,
     * and the resulting exception is swallowed inside radioPositive or radioNegative. A status of
     * 1 shows children 1 to 3, -1 hides them, and 0 hides only 2 and 3, leaving child 1 unchanged.
     * Each call writes the same status value back.
     */
    private void callActionDefault(LinearLayout parent)
    {
        if(inwardListModel.getDmsModel().getAmcStatus_()==-1)
        {
            radioNegative(0, true, parent);
        }
        else if(inwardListModel.getDmsModel().getAmcStatus_()==1)
        {
            radioPositive(0, true, parent);
            radioPositive(1, true, parent);

        }
        else if(inwardListModel.getDmsModel().getAmcStatus_()==0)
        {
            radioNegative(1, true, parent);
        }

        if(!inwardListModel.getDmsModel().getEwpDate().isEmpty())
        {
            radioPositive(4,true,parent);
        }
        else
        {
            radioNegative(4,true,parent);
        }
    }
    private void addDmsKm(int amcStatus_,LinearLayout linearLayout)
    {
        try
        {

            View method_view = (getLayoutInflater()).inflate(R.layout.row_amc_status_km,null);
            method_view.setTag(amcStatus_);
            TextView label_1  = (TextView)         method_view.findViewById(R.id.tv_lable_1);
            TextView label_2  = (TextView)         method_view.findViewById(R.id.tv_lable_2);

            // The labels switch between KM and Hrs by reading-type id. Any other id keeps the
            // labels from the row layout.
            if(inwardListModel.getDmsModel().getKmReadingTypeId()==8040)
            {
                label_1.setText("Starting KM");
                label_2.setText("Ending KM");
            }
            else if(inwardListModel.getDmsModel().getKmReadingTypeId()==8041)
            {
                label_1.setText("Starting Hrs");
                label_2.setText("Ending Hrs");
            }
            EditText et_1  = (EditText)         method_view.findViewById(R.id.et_1);
            EditText et_2  = (EditText)         method_view.findViewById(R.id.et_2);
            et_1.setText(inwardListModel.getDmsModel().getStartingKm());
            et_2.setText(inwardListModel.getDmsModel().getEndingKm());

            // This local instance shadows the textHelpers field.
            TextHelpers textHelpers  = new TextHelpers();

            textHelpers.setNonEditable(et_1,et_2);

            // Appended at the end, like the rows in addDmsViews.
            linearLayout.addView(method_view,linearLayout.getChildCount());

            // The row is still added when there is no AMC start date, only hidden, so the child
            // positions used by radioPositive and radioNegative stay the same either way.
            if(inwardListModel.getDmsModel().getAmcStartingDate().isEmpty())
            {
                method_view.setVisibility(View.GONE);
            }


        }
        catch(Throwable exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Appends one read-only DMS row. dms_year 2 builds the AMC row and 5 builds the EWP row. Any
     * other value leaves the date, title and image empty.
     */
    private void addDmsViews(Integer dms_year,LinearLayout linearLayout)
    {
        try
        {

            View method_view = (getLayoutInflater()).inflate(R.layout.row_dms_check_list,null);
            method_view.setTag(dms_year);
            TextView dms_warranty   = (TextView)         method_view.findViewById(R.id.tv_warranty);
            TextView dms_date            = (TextView)         method_view.findViewById(R.id.tv_dms_date_select);
            TextView dms_date_           = (TextView)         method_view.findViewById(R.id.tv_dms_date_select_);
            TextView warranty_eligible_until   = (TextView)         method_view.findViewById(R.id.tv_warranty_eligible_upto);
            TextView warranty_eligible_until_   = (TextView)         method_view.findViewById(R.id.tv_warranty_eligible_upto_);

            // These two stay hidden for every dms_year. Case 2 sets their text without showing
            // them.
            warranty_eligible_until_.setVisibility(View.GONE);
            dms_date_.setVisibility(View.GONE);
            String date="";
            String image_path_value  = "";
            String title_value = "";

            switch(dms_year)
            {
                case 2:
                    dms_warranty.setVisibility(View.GONE);
                    date= inwardListModel.getDmsModel().getAmcStartingDate();
                    dms_date_.setText(inwardListModel.getDmsModel().getAmcEndingDate());
                    title_value = getResources().getStringArray(R.array.title_dms)[0];
                    // With no DMS path, the attachment base is prefixed. Otherwise the path and
                    // the value are joined with a slash, so "p" and "a.jpg" give "p/a.jpg".
                    image_path_value  =  inwardListModel.getDmsModel().getPath().isEmpty()?job_order_attachments + inwardListModel.getDmsModel().getWarrantyModel().getValue():inwardListModel.getDmsModel().getPath() + "/" + inwardListModel.getDmsModel().getWarrantyModel().getValue();
                    warranty_eligible_until.setText("AMC Starting Date");
                    warranty_eligible_until_.setText("AMC Ending Date");
                    dms_date_.setBackground(null);
                    dms_date_.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    break;


                case 5:
                    image_path_value  =  inwardListModel.getDmsModel().getPath().isEmpty()?job_order_attachments + inwardListModel.getDmsModel().getEwpModel().getValue():inwardListModel.getDmsModel().getPath() + "/" + inwardListModel.getDmsModel().getEwpModel().getValue();

                    title_value = getResources().getStringArray(R.array.title_dms)[1];
                    date= inwardListModel.getDmsModel().getEwpDate();
                    break;



            }
            dms_date.setText(date);
            dms_date.setBackground(null);
            dms_date.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            dms_warranty.setText(title_value);

            ImageView vehicle_image       = (ImageView)        method_view.findViewById(R.id.iv_vehicle_image);
            TextView tv_capture          = (TextView)         method_view.findViewById(R.id.tv_capture);
            tv_capture.setVisibility(View.GONE);

            DropdownModel value_model                       = new DropdownModel();

            // The dms_year is stored as text in the tag, so click handlers can tell the rows
            // apart.
            value_model.setAmount(String.valueOf(dms_year));
            vehicle_image.setTag(R.integer.zero,value_model);

            vehicle_image.setImageResource(R.drawable.dotted_img_bg);

            CardView image_view          = (CardView)           method_view.findViewById(R.id.cv_vehicle_image);
            ImageView capture_photo_icon = (ImageView)          method_view.findViewById(R.id.iv_capture_photo);
            capture_photo_icon.setTag(R.integer.zero,value_model);
            capture_photo_icon.setVisibility(View.INVISIBLE);

            vehicle_image.setVisibility(View.VISIBLE);
            image_view.setVisibility(View.VISIBLE);


            if(image_path_value != null && !image_path_value.isEmpty()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    capture_photo_icon.setClipToOutline(true);

                }



                if(image_path_value != null && !image_path_value.isEmpty()) {
                    View.OnClickListener myListener = view -> {
                        ImageViewHelper imageViewHelper = new ImageViewHelper(this,this);
                        imageViewHelper.loadPhoto((ImageView)view);

                    };

                    // The target size is 100 dp in pixels. At density 2.0 that is 200 px.
                    int px = (int) (100 * Resources.getSystem().getDisplayMetrics().density);

                    Picasso
                            .get()
                            .load(image_path_value)
                            .error(R.drawable.ic_tvs_logo)
                            .placeholder(R.drawable.loading)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .resize(px, px)
                            .centerCrop()
                            .noFade()
                            .into(
                                    vehicle_image,
                                    new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // The preview listener is attached on both success and
                                            // error, so tapping works either way.
                                            vehicle_image.setOnClickListener(myListener);

                                        }

                                        @Override
                                        public void onError(Exception ex) {
                                            vehicle_image.setOnClickListener(myListener);
                                        }
                                    }
                            );

                    DropdownModel attachment_path_value_model = new DropdownModel();
                    attachment_path_value_model.setAmount(image_path_value);

                    // The full image path is kept on the view for later lookup under this tag.
                    vehicle_image.setTag(R.integer.one, attachment_path_value_model);
                }
            }


            // The row is appended last. Its position sets the child indices used elsewhere.
            linearLayout.addView(method_view,linearLayout.getChildCount());

        }
        catch(Throwable exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Loads the job order's DMS details, copies status and approval into inwardListModel, builds a
     * DMSModel from the reshaped JSON and opens the next inward screen with it.
     */
    private void callDms() {
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> uploadImageHashMap = new HashMap<>();
        // The same inward id is sent as both id and job_order_id.
        uploadImageHashMap.put("id", String.valueOf(inwardListModel.getId()));
        uploadImageHashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));

        // The endpoint is entry 8 of the inward_view_details array, appended to the base url.
        Call<Object> dmsCall = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[8], uploadImageHashMap);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, dmsCall);
            dmsCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress is dismissed before parsing, so it also ends on the error and
                    // 401 paths.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {

                        try {
                            // The body arrives as an untyped Object, so it is written back to JSON
                            // and reparsed with org.json. The DoubleSerializer is registered
                            // because Gson reads untyped numbers as Double, and it controls how
                            // those numbers are written back before the values are read below.
                            String responseJson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(responseJson);
                            if (jsonObject.optBoolean("success")) {
                                if (jsonObject.optJSONObject("job_order") != null) {
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }

                                    // Only an explicit 1 counts as approved. A missing key, 0 or
                                    // any other number gives false.
                                    if(jsonObject.optJSONObject("job_order").optInt("is_customer_approved",0)!=1)
                                    {
                                        inwardListModel.setCustomerApproved(false);
                                    }else inwardListModel.setCustomerApproved(true);

                                }
                                JSONObject dmsJsonObject = new JSONObject();

                                // From here on job_order is required. If it is absent, the chained
                                // calls throw, and the catch below dismisses the progress and
                                // reports the error.
                                String path = jsonObject.optString("attachement_path_dms");
                                dmsJsonObject.put("warrenty_policy_attachment", jsonObject.optJSONObject("job_order").optJSONObject("warrenty_policy_attachment"));
                                dmsJsonObject.put("e_w_p_attachment", jsonObject.optJSONObject("job_order").optJSONObject("e_w_p_attachment"));
                                dmsJsonObject.put("a_m_c_attachment", jsonObject.optJSONObject("job_order").optJSONArray("a_m_c_attachment"));
                                dmsJsonObject.put("ewp_expiry_date", jsonObject.optJSONObject("job_order").optString("ewp_expiry_date"));
                                // "N/A" is used only when amc_date is absent. The other optString
                                // calls default to an empty string.
                                dmsJsonObject.put("amc_date", jsonObject.optJSONObject("job_order").optString("amc_date", "N/A"));
                                dmsJsonObject.put("warranty_expiry_date", jsonObject.optJSONObject("job_order").optString("warranty_expiry_date"));
                                dmsJsonObject.put("path", path);
                                // Any non-zero value counts as verified, and a missing key counts
                                // as not verified.
                                dmsJsonObject.put("is_dms_verified", jsonObject.optJSONObject("job_order").optInt("is_dms_verified", 0) != 0);
                                dmsJsonObject.put("starting_km", jsonObject.optJSONObject("job_order").optString("starting_km"));
                                dmsJsonObject.put("ending_km", jsonObject.optJSONObject("job_order").optString("ending_km"));

                                dmsJsonObject.put("amc_starting_date", jsonObject.optJSONObject("job_order").optString("amc_starting_date"));
                                dmsJsonObject.put("amc_ending_date", jsonObject.optJSONObject("job_order").optString("amc_ending_date"));
                                dmsJsonObject.put("campaign_not_carried_remarks", jsonObject.optJSONObject("job_order").optString("campaign_not_carried_remarks"));
                                dmsJsonObject.put("is_campaign_carried", jsonObject.optJSONObject("job_order").optInt("is_campaign_carried") != 0);
                                dmsJsonObject.put("km_reading_type_id", jsonObject.optJSONObject("job_order").optInt("km_reading_type_id"));
                                String amcStatus = jsonObject.optJSONObject("job_order").optString("amc_status");
                                // amc_status comes as a string. If it is missing or not numeric,
                                // parseInt throws and the amc_status key is left out of
                                // dmsJsonObject rather than stored as text.
                                try {
                                    dmsJsonObject.put("amc_status", Integer.parseInt(amcStatus));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                JSONArray j = new JSONArray();
                                // Campaigns are read from the top level of the response, not from
                                // job_order.
                                JSONObject jsonObjectCampaigns = new JSONObject(responseJson);
                                if (jsonObjectCampaigns.optJSONArray("campaigns") != null) {
                                    for (int i = 0; i < jsonObjectCampaigns.optJSONArray("campaigns").length(); i++) {
                                        JSONObject jsonObject1 = new JSONObject();
                                        // A campaign entry that is not a JSON object throws
                                        // ClassCastException here, and the outer catch handles it.
                                        JSONObject campaignJson = (JSONObject) jsonObjectCampaigns.optJSONArray("campaigns").get(i);
                                        // These key names are what the DMSModel Gson mapping
                                        // reads. Gson ignores keys it does not know, so renaming
                                        // one here silently drops that value.
                                        jsonObject1.put("authorisation_no", campaignJson.optString("authorisation_no"));
                                        if (campaignJson.optJSONObject("fault_type") != null)
                                            jsonObject1.put("falseCode", campaignJson.optJSONObject("fault_type").optString("code"));
                                        if (campaignJson.optJSONObject("claim_type") != null)
                                            jsonObject1.put("claimType", campaignJson.optJSONObject("claim_type").optString("name"));
                                        if (campaignJson.optJSONObject("complaint_type") != null)
                                            jsonObject1.put("complaintCode", campaignJson.optJSONObject("complaint_type").optString("code"));
                                        JSONArray labours = new JSONArray();
                                        JSONArray parts = new JSONArray();
                                        if (campaignJson.optJSONArray("campaign_labours") != null) {
                                            for (int k = 0; k < campaignJson.optJSONArray("campaign_labours").length(); k++) {
                                                JSONObject lab = (JSONObject) campaignJson.optJSONArray("campaign_labours").get(k);
                                                JSONObject labSub = new JSONObject();
                                                labSub.put("name", lab.optString("code"));
                                                // A labour without a pivot object gets the amount
                                                // "0.00".
                                                labSub.put("amount", lab.optJSONObject("pivot") != null ? lab.optJSONObject("pivot").optString("amount") : "0.00");
                                                labours.put(labSub);
                                            }
                                        }
                                        if (campaignJson.optJSONArray("campaign_parts") != null) {

                                            for (int k = 0, partListSize = campaignJson.optJSONArray("campaign_parts").length(); k < partListSize; k++) {
                                                JSONObject part = (JSONObject) campaignJson.optJSONArray("campaign_parts").get(k);
                                                JSONObject partsSub = new JSONObject();
                                                partsSub.put("name", part.optString("code"));
                                                partsSub.put("amount", part.optString("name"));
                                                parts.put(partsSub);
                                            }
                                        }
                                        jsonObject1.put("labours", labours);
                                        jsonObject1.put("Parts", parts);
                                        j.put(jsonObject1);

                                    }
                                }

                                dmsJsonObject.put("campaign", j);
                                dmsJsonObject.put("temp", new JSONArray());
                                // Membership fields are set only when amc_member is present. Name
                                // and type also need amc_policy.
                                if (jsonObject.optJSONObject("job_order").optJSONObject("amc_member") != null) {
                                    dmsJsonObject.put("membership_expiry", jsonObject.optJSONObject("job_order").optJSONObject("amc_member").optString("expiry_date"));
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("amc_member").optJSONObject("amc_policy") != null) {
                                        dmsJsonObject.put("membership_name", jsonObject.optJSONObject("job_order").optJSONObject("amc_member").optJSONObject("amc_policy").optString("name"));
                                        dmsJsonObject.put("memebership_type", jsonObject.optJSONObject("job_order").optJSONObject("amc_member").optJSONObject("amc_policy").optString("type"));
                                    }
                                }
                                DMSModel dmsModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(dmsJsonObject.toString(), DMSModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // The target screen is entry 9 of the inward class list.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(9));
                                // The model is attached before the loop because the loop appends
                                // to its image list. Each dropdown entry gets one ImageModel whose
                                // first two values are null. setImagesViews later builds the image
                                // URL from that entry's value.
                                inwardListModel.setDmsModel(dmsModel);
                                for (int i = 0; i < inwardListModel.getDmsModel().getDropdownModelArrayList().size(); i++) {
                                    DropdownModel parent = inwardListModel.getDmsModel().getDropdownModelArrayList().get(i);
                                    ImageModel imageModel = new ImageModel(null, null, parent);
                                    inwardListModel.getDmsModel().getImageModelArrayList().add(imageModel);
                                }
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                // When success is false, the first entry in errors wins, then
                                // error, then message. Nothing is shown if all three are empty.
                                // This assumes getErrors() is never null.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(e), e);
                        }

                    } else if (response.code() == 401) {
                        // An unauthorised response ends the session instead of showing a message.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));

                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }

    /**
     * Appends one read-only membership row to the end of the container. Attachments are shown only
     * when a membership name exists.
     */
    private void inflateMemberShip(LinearLayout llMembershipDetails) {
        try {
            View view = getLayoutInflater().inflate(R.layout.row_amc_attachments_policy_details, null);
            TextView tvLabel = view.findViewById(R.id.tv_lable);
            TextView tvLabel1 = view.findViewById(R.id.tv_lable1);
            tvLabel.setText(getResources().getString(R.string.memberships));
            if (inwardListModel.getDmsModel().getMembershipName().isEmpty()) {
                tvLabel1.setText(getResources().getString(R.string.no_membership_availed));
            } else {
                tvLabel1.setText(inwardListModel.getDmsModel().getMembershipName() + " - " + inwardListModel.getDmsModel().getMembershipType() + " \nEligible Upto : " + inwardListModel.getDmsModel().getMembershipExpiry());
                LinearLayout linearLayout = view.findViewById(R.id.ll_item_image);
                for (int i = 0; i < inwardListModel.getDmsModel().getImageModelArrayList().size(); i++) {
                    setImagesViews(linearLayout, inwardListModel.getDmsModel().getImageModelArrayList().get(i), i, 6);
                }
            }
            // The add card is hidden because this screen only shows existing attachments.
            view.findViewById(R.id.cv_add).setVisibility(View.GONE);
            DropdownModel dropdownModel = new DropdownModel();
            // The row is tagged with 6, the same value passed to each image view at
            // setImagesViews, so keep the two equal.
            dropdownModel.setAmount(String.valueOf(6));
            view.setTag(R.integer.zero, dropdownModel);
            llMembershipDetails.addView(view, llMembershipDetails.getChildCount());
            // Layout params are set after addView and replace the defaults, giving a full-width
            // row with a 10 dp top gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, textHelpers.dpToPx(10), 0, 0);
            view.setLayoutParams(layoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one remote attachment in a card. position goes on the capture and delete views as a
     * DropdownModel tag, and tag goes on the card root.
     */
    private void setImagesViews(LinearLayout linearLayout, ImageModel imageModel, Integer position, Integer tag) {
        View view = getLayoutInflater().inflate(R.layout.layout_cv_image, null);
        DropdownModel dropdownModel1 = new DropdownModel();
        dropdownModel1.setAmount(String.valueOf(tag));
        view.setTag(R.integer.zero, dropdownModel1);
        linearLayout.addView(view, linearLayout.getChildCount());
        ImageView imageView = view.findViewById(R.id.iv_capture_image);
        TextView tvAddItem = view.findViewById(R.id.tv_add_item);
        ImageView ivDelete = view.findViewById(R.id.iv_delete);
        ImageView ivView = view.findViewById(R.id.iv_view);
        tvAddItem.setVisibility(View.INVISIBLE);
        ImageView imageViewVehicle = view.findViewById(R.id.iv_vehicle_image);
        CardView cv = view.findViewById(R.id.cv_vehicle_image);
        DropdownModel dropdownModel = new DropdownModel();
        dropdownModel.setAmount(String.valueOf(position));
        imageView.setTag(R.integer.zero, dropdownModel);
        ivDelete.setTag(R.integer.zero, dropdownModel);
        // The capture placeholder is hidden and the remote image is shown in its place.
        imageView.setBackground(null);
        imageView.setVisibility(View.INVISIBLE);
        imageViewVehicle.setVisibility(View.VISIBLE);
        cv.setVisibility(View.VISIBLE);

        setPicassoImage(imageViewVehicle, job_order_attachments + imageModel.getDropdownModel().getValue());

        // Tapping the image opens it through ImageViewHelper.
        imageViewVehicle.setOnClickListener(view1 -> {
            ImageViewHelper imageViewHelper = new ImageViewHelper();
            imageViewHelper.loadPhoto((ImageView) view1);
        });
    }

    /**
     * Fills the campaign views already present in the container. The outcome is read-only, so only
     * the radio for the stored status stays visible.
     */
    private void inflateCampaign(LinearLayout llCaimpaignDetails) {
        try {
            TextView tvLabel = llCaimpaignDetails.findViewById(R.id.tv_lable);
            TextView tv_campaign_job_details = llCaimpaignDetails.findViewById(R.id.tv_campaign_job_details);
            LinearLayout linear_campaign = llCaimpaignDetails.findViewById(R.id.ll_campaign);
            RadioGroup yesno_radio_button_group = llCaimpaignDetails.findViewById(R.id.radio_grp);
            RadioButton radioButtonYes = llCaimpaignDetails.findViewById(R.id.rd1);
            final RadioButton radioButtonNo = llCaimpaignDetails.findViewById(R.id.rd2);
            TextView tvLabelRemark = llCaimpaignDetails.findViewById(R.id.tv_remarks);
            EditText etRemarks = llCaimpaignDetails.findViewById(R.id.et_remarks);
            radioButtonYes.setText(getResources().getString(R.string.yes));
            radioButtonNo.setText(getResources().getString(R.string.no));
            // Removing the drawables and the button circle leaves only the text of each radio.
            radioButtonYes.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            radioButtonYes.setPadding(0, textHelpers.dpToPx(5), 0, 0);
            radioButtonYes.setButtonDrawable(null);
            radioButtonNo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            radioButtonNo.setPadding(0, textHelpers.dpToPx(5), 0, 0);
            radioButtonNo.setButtonDrawable(null);
            yesno_radio_button_group.clearCheck();
            TextHelpers textHelpers1 = new TextHelpers();
            textHelpers1.setNonEditable(etRemarks);
            tvLabel.setText(getResources().getString(R.string.capaign_carried));

            // If the campaign was not carried, the remarks are shown, or "-" when they are empty.
            // If it was carried, the remarks field is hidden.
            if (!inwardListModel.getDmsModel().isCampaignStatus()) {
                etRemarks.getText().clear();
                etRemarks.append(inwardListModel.getDmsModel().getRemarks().isEmpty() ? "-" : inwardListModel.getDmsModel().getRemarks());
                textHelpers1.setNonEditable(etRemarks);
                radioButtonNo.setChecked(true);
                radioButtonYes.setVisibility(View.GONE);
            } else {
                textHelpers1.hideViews(tvLabelRemark, etRemarks);
                radioButtonYes.setChecked(true);
                radioButtonNo.setVisibility(View.GONE);
            }
            // The clicks write the status back to the shared DMSModel, not just to the view.
            radioButtonYes.setOnClickListener(view -> {
                inwardListModel.getDmsModel().setCampaignStatus(true);
                textHelpers1.showHideView(tvLabelRemark, etRemarks);

            });
            radioButtonNo.setOnClickListener(view -> {
                inwardListModel.getDmsModel().setCampaignStatus(false);
                textHelpers1.showHideView(tvLabelRemark, etRemarks);
            });
            for (int i = 0; i < inwardListModel.getDmsModel().getCampaignJobModelArrayList().size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.row_campaign_details, null);
                View v1 = view.findViewById(R.id.v1);
                // The divider is hidden on the first row, so dividers appear only between rows.
                if (i == 0) v1.setVisibility(View.GONE);
                TextView tvAuthorizationNumber = view.findViewById(R.id.tv_authorization_number);
                TextView tvCampaignDateTitle = view.findViewById(R.id.tv_campaign_date_title);
                TextView tvCampaignDate = view.findViewById(R.id.tv_campaign_date);
                TextView tvCmplaintCode = view.findViewById(R.id.tv_complaint_code);
                TextView tvCliamType = view.findViewById(R.id.tv_claim_type);
                TextView tvFalseCode = view.findViewById(R.id.tv_false_code);
                CampaignJobModel campaignJobModel = inwardListModel.getDmsModel().getCampaignJobModelArrayList().get(i);
                // With no date, the title and value are kept but shrunk to 1 dp high rather than
                // removed.
                if (!campaignJobModel.getDate().isEmpty()) {
                    tvCampaignDate.setText(": " + campaignJobModel.getDate());
                } else {
                    ConstraintLayout.LayoutParams param =new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,textHelpers1.dpToPx(1) );
                    tvCampaignDateTitle.setLayoutParams(param);
                    tvCampaignDate.setLayoutParams(param);

                }
                tvAuthorizationNumber.setText(": " + campaignJobModel.getAuthoriseNo());
                tvCmplaintCode.setText(": " + campaignJobModel.getComplaintCode());
                tvFalseCode.setText(": " + campaignJobModel.getFalseCode());
                tvCliamType.setText(": " + campaignJobModel.getClaimType());

                linear_campaign.addView(view, linear_campaign.getChildCount());
                // The details heading appears only once at least one campaign row is added.
                tv_campaign_job_details.setVisibility(View.VISIBLE);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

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
                                            if (!Double.isNaN(repair_order.optDouble("amount"))) {
                                                partObject.put("amount", repair_order.optDouble("amount"));
                                            }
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
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(10));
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
                                    toast(successModel.getErrors().get(0));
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
                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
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
                                    intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(1));
                                } else {
                                    intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(2));
                                }
                                inwardListModel.setCustomerDetailsModel(customerDetailsModel_);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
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
                    else
                        toast(getResources().getString(R.string.server_error));
                    progressBarHelper.dismissProgress();
                }
            });

        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }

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
                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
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
                    else
                        toast(getResources().getString(R.string.server_error));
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
                    else
                        toast(getResources().getString(R.string.server_error));
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }

    // Loads inspection item groups, builds one header per group name and opens the inspection
    // report screen. Does nothing but toast when offline.
    private void callInspectionReportPage() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance()
                .getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap params = new HashMap<>();
        params.put("id", String.valueOf(inwardListModel.getId()));
        // The endpoint path is entry 7 of inward_view_details appended to url. The road test and
        // OEM calls use entries 5 and 9.
        Call<Object> stringCall = retroFotAPIInterface.HashMpaDetails(url + getResources().
                getStringArray(R.array.inward_view_details)[7], params);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, stringCall);
            stringCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a generic Object, so it is written back to JSON
                            // text with the same DoubleSerializer setup before org.json walks it.
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());

                            JSONObject jsonObject1 = new JSONObject(s);
                            // A missing success flag reads as false and falls to the error branch.
                            if (jsonObject1.optBoolean("success")) {

                                // Status and approval on inwardListModel are refreshed from
                                // job_order before navigation. Approval is true only when
                                // is_customer_approved is exactly 1, and a missing value counts as
                                // not approved.
                                if (jsonObject1.optJSONObject("job_order") != null) {
                                    if (jsonObject1.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject1.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject1.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (jsonObject1.optJSONObject("job_order").optInt("is_customer_approved", 0) == 1) {
                                        inwardListModel.setCustomerApproved(true);
                                    } else {
                                        inwardListModel.setCustomerApproved(false);
                                    }
                                }


                                // Only extras is copied into the object Gson maps to
                                // InspectionModel; the grouped headers are attached afterwards.
                                JSONObject jsonObject = new JSONObject();
                                HashMap<String, ArrayList<InspectionItemModel>> inspectItemsHashMap = new HashMap<>();
                                jsonObject.put("extras", jsonObject1.optJSONObject("extras"));

                                JSONArray groupArray = jsonObject1.optJSONArray("vehicle_inspection_item_groups");

                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                // If the response has no vehicle_inspection_item_groups array,
                                // groupArray is null. The loop then throws and the outer catch
                                // reports it.
                                for (int i = 0; i < groupArray.length(); i++) {
                                    // The try sits inside the loop, so a malformed group is logged
                                    // and skipped while the other groups still load.
                                    try {
                                        JSONObject text = (JSONObject) groupArray.get(i);
                                        JSONObject snaps = text.optJSONObject("vehicle_inspection_items");
                                        Iterator iterator = snaps.keys();
                                        ArrayList<InspectionItemModel> list = new ArrayList<>();
                                        while (iterator.hasNext()) {
                                            String key = (String) iterator.next();
                                            // Only object-valued entries become inspection items;
                                            // any other value under vehicle_inspection_items is
                                            // ignored.
                                            if (snaps.get(key) instanceof JSONObject) {
                                                list.add(gson.fromJson(snaps.optJSONObject(key).toString(), InspectionItemModel.class));
                                            }
                                        }
                                        // Groups are keyed by name, so two groups with the same
                                        // name keep only the later list.
                                        inspectItemsHashMap.put(text.optString("name"), list);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }

                                InspectionModel inspectionModel = gson.fromJson(jsonObject.toString(), InspectionModel.class);


                                inspectItemsHashMap.entrySet().iterator();
                                ArrayList<InspectionHeaderModel> list = new ArrayList<>();

                                // HashMap iteration order is unspecified, so header order need not
                                // follow the server's group order.
                                for (HashMap.Entry<String, ArrayList<InspectionItemModel>> entry : inspectItemsHashMap.entrySet()) {
                                    String key = entry.getKey();
                                    ArrayList<InspectionItemModel> value = entry.getValue();

                                    InspectionHeaderModel inspectionHeaderModel = new InspectionHeaderModel();
                                    inspectionHeaderModel.setGroup(String.valueOf(key));
                                    inspectionHeaderModel.setInspectionItemsArrayList(value);
                                    list.add(inspectionHeaderModel);
                                }
                                Intent intent;
                                inspectionModel.setInspectionHeaderModel(list);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // Position 8 of getInwardClasses picks the next screen, so
                                // reordering that list changes where this opens.
                                intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(8));
                                // The parsed model travels on inwardListModel, not in the intent
                                // extras.
                                inwardListModel.setInspectionModel(inspectionModel);
                                intentHelpers.forwardIntent(addFlags(intent));

                            } else {
                                // Errors are shown in priority order: the first entry of errors,
                                // then error, then message. If all are empty, nothing is shown.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(s, SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            // Progress was already dismissed at the top of onResponse; this
                            // repeats it on the error path.
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(t), t);
                        }
                    } else if (response.code() == 401) {
                        // 401 logs the user out; any other non-200 code shows a generic server
                        // error.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });

        } catch (Throwable t) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(t), t);
        }
    }

    // Loads road test details, converts trade plates into dropdown entries and opens the road test
    // screen. Does nothing but toast when offline.
    private void callRoadTestObservationsPage() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance()
                .getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap params = new HashMap<>();
        params.put("id", String.valueOf(inwardListModel.getId()));
        Call<Object> stringCall = retroFotAPIInterface.HashMpaDetails(url + getResources().
                getStringArray(R.array.inward_view_details)[5], params);


        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, stringCall);
            stringCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());

                            JSONObject jsonObject1 = new JSONObject(s);
                            if (jsonObject1.optBoolean("success")) {

                                if (jsonObject1.optJSONObject("job_order") != null) {
                                    if (jsonObject1.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject1.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject1.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (jsonObject1.optJSONObject("job_order").optInt("is_customer_approved", 0) == 1) {
                                        inwardListModel.setCustomerApproved(true);
                                    } else {
                                        inwardListModel.setCustomerApproved(false);
                                    }
                                }


                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("extras", jsonObject1.optJSONObject("extras"));
                                // If job_order is absent, jsonObject2 is null and the next line
                                // throws into the outer catch. The same happens at 210 when extras
                                // is absent.
                                JSONObject jsonObject2 = jsonObject1.optJSONObject("job_order");
                                jsonObject.put("is_road_test_required", jsonObject2.optInt("is_road_test_required"));
                                jsonObject.put("road_test_report", jsonObject2.optString("road_test_report"));
                                jsonObject.put("road_test_prefered_by", jsonObject2.optJSONObject("road_test_prefered_by"));
                                // isEmployee is 1 only when road_test_done_by_id is exactly 8101;
                                // any other value, or a missing id (optInt gives 0), yields 0.
                                jsonObject.put("isEmployee", (jsonObject2.optInt("road_test_done_by_id") == 8101) ? 1 : 0);
                                JSONArray array = new JSONArray();
                                JSONArray arrays = jsonObject.optJSONObject("extras").optJSONArray("trade_plate_number_list");
                                jsonObject2.optString("road_test_trade_plate_number_id");
                                // Each trade plate is reshaped into the id/name/minimum_amount
                                // dropdown shape. The plate number text fills both id and name,
                                // and the plate's own id goes into minimum_amount. For example,
                                // {"id":3,"trade_plate_number":"AB12"} becomes
                                // {"id":"AB12","name":"AB12","minimum_amount":"3"}.
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject newJsonObject = new JSONObject();
                                    String label = arrays.optJSONObject(i).optString("trade_plate_number");
                                    String id = arrays.optJSONObject(i).optString("id");
                                    newJsonObject.put("id", label);
                                    newJsonObject.put("name", label);
                                    newJsonObject.put("minimum_amount", id);
                                    array.put(newJsonObject);
                                }
                                // The reshaped list goes under a new key and the raw list is
                                // removed, so only the dropdown shape reaches Gson for
                                // RoadTestModel.
                                jsonObject.optJSONObject("extras").put("trade_plate_number_list_", array);
                                jsonObject.optJSONObject("extras").remove("trade_plate_number_list");

                                // The current plate is reshaped the same way, so its id (the plate
                                // number text) matches an entry in trade_plate_number_list_.
                                if (jsonObject2.optJSONObject("trade_plate_number") != null) {
                                    JSONObject pateJsonInfo = new JSONObject();
                                    pateJsonInfo.put("id", jsonObject2.optJSONObject("trade_plate_number").optString("trade_plate_number"));
                                    pateJsonInfo.put("name", jsonObject2.optJSONObject("trade_plate_number").optString("trade_plate_number"));
                                    pateJsonInfo.put("minimum_amount", jsonObject2.optJSONObject("trade_plate_number").optString("id"));
                                    jsonObject.put("road_test_trade_plate_number", pateJsonInfo);
                                }


                                RoadTestModel roadTestModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), RoadTestModel.class);
                                roadTestModel.getExtrasModel().getDropdownTwoModelArrayList();

                                Intent intent;
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // Position 6 of getInwardClasses picks the road test screen.
                                intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(6));
                                inwardListModel.setRoadTestModel(roadTestModel);
                                intentHelpers.forwardIntent(addFlags(intent));

                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(s, SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(t), t);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable t) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(t), t);
        }
    }

    // Loads labour and part lines with their totals, reshapes each row for ScheduleModel and opens
    // the recommendations screen. Does nothing but toast when offline.
    private void callOEMRecomendations() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance()
                .getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap params = new HashMap<>();
        params.put("id", String.valueOf(inwardListModel.getId()));
        // The record id is sent under both id and job_order_id.
        params.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> stringCall = retroFotAPIInterface.HashMpaDetails(url + getResources().
                getStringArray(R.array.inward_view_details)[9], params);


        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, stringCall);
            stringCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject1 = new JSONObject(s);
                            if (jsonObject1.optBoolean("success")) {
                                JSONObject jsonObject = new JSONObject();
                                if (jsonObject1.optJSONObject("job_order") != null) {
                                    // customer_voices is copied only when job_order is present;
                                    // otherwise ScheduleModel gets none.
                                    jsonObject.put("customer_voices", jsonObject1.optJSONArray("customer_voices"));
                                    if (jsonObject1.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject1.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject1.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (jsonObject1.optJSONObject("job_order").optInt("is_customer_approved", 0) == 1) {
                                        inwardListModel.setCustomerApproved(true);
                                    } else {
                                        inwardListModel.setCustomerApproved(false);
                                    }
                                }
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                // Amounts may carry thousands separators, so commas are stripped
                                // before parsing; "1,250.50" is passed on as "1250.50".
                                jsonObject.put("total_amount", new DigitsHelper().parseDouble(jsonObject1.optString("total_amount").replace(",", "")));
                                jsonObject.put("labour_amount", new DigitsHelper().parseDouble(jsonObject1.optString("labour_amount").replace(",", "")));
                                jsonObject.put("parts_rate", new DigitsHelper().parseDouble(jsonObject1.optString("parts_rate").replace(",", "")));
                                // This reads job_order without the null check used above, so a
                                // response without job_order fails here into the outer catch.
                                jsonObject.put("outlet_id", jsonObject1.optJSONObject("job_order").optInt("outlet_id"));
                                JSONArray arrays = jsonObject1.optJSONArray("labour_details");
                                // Labour rows are changed in place, and the same array is then
                                // stored into the outgoing object.
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject outerJson = (JSONObject) arrays.get(i);

                                    // Repair order fields are lifted onto the labour row itself.
                                    // part_details is built only when a repair_order_type exists,
                                    // using the row's name and the repair order's amount. uom
                                    // carries the repair order's hours as its name.
                                    if (outerJson.optJSONObject("repair_order") != null) {
                                        JSONObject innerJSON = outerJson.optJSONObject("repair_order");
                                        outerJson.put("repair_type", innerJSON.optJSONObject("repair_order_type"));
                                        outerJson.put("is_editable", innerJSON.optInt("is_editable"));
                                        if (outerJson.optJSONObject("repair_type") != null) {
                                            JSONObject jsonObjectis = new JSONObject();
                                            jsonObjectis.put("name", outerJson.optString("name"));
                                            // optDouble gives NaN when amount is missing, which
                                            // JSONObject.put rejects, so amount is then left out.
                                            if (!Double.isNaN(innerJSON.optDouble("amount"))) {
                                                jsonObjectis.put("amount", innerJSON.optDouble("amount"));
                                            }
                                            outerJson.put("part_details", jsonObjectis);
                                        }

                                        JSONObject jd = new JSONObject();
                                        jd.put("name", innerJSON.optString("hours"));
                                        outerJson.put("uom", jd);
                                    }
                                    JSONObject outerJsonssa = new JSONObject();
                                    // split_order_type is read as a string before the same key is
                                    // overwritten with a {name, id} object. Reversing these two
                                    // steps would read back the new object instead of the text.
                                    outerJsonssa.put("name", outerJson.optString("split_order_type"));
                                    outerJsonssa.put("id", outerJson.optString("split_order_type_id"));
                                    outerJson.put("split_order_type", outerJsonssa);

                                    JSONObject cus = new JSONObject();
                                    // customer_voice_ is always set. It is an empty object when
                                    // the row has no voice; otherwise its name is code and name
                                    // joined by "/", e.g. "CV01/Noise".
                                    JSONObject cuss = outerJson.optJSONObject("customer_voice");
                                    if (cuss != null) {
                                        cus.put("id", cuss.optString("id"));
                                        cus.put("name", cuss.optString("code") + "/" + cuss.optString("name"));
                                    }
                                    outerJson.put("customer_voice_", cus);


                                }
                                jsonObject.put("labour_details", arrays);
                                JSONArray inventoryArray = jsonObject1.optJSONArray("part_details");
                                for (int i = 0; i < inventoryArray.length(); i++) {
                                    JSONObject outerJson = (JSONObject) inventoryArray.get(i);

                                    JSONObject innerJSON = outerJson.optJSONObject("part");

                                    if (innerJSON != null) {
                                        // The same part object is stored under four keys, so a
                                        // later change made through any one of them shows in all
                                        // four. The row's rate replaces the part's own pricing,
                                        // and mrp is dropped first.
                                        innerJSON.remove("mrp");
                                        innerJSON.put("rate", outerJson.optString("rate"));
                                        outerJson.put("repair_order", innerJSON);
                                        outerJson.put("repair_type", innerJSON);
                                        outerJson.put("part_details", innerJSON);
                                        outerJson.put("repair_order_parts", innerJSON.optJSONArray("repair_order_parts"));
                                    }

                                    JSONObject outerJsonssa = new JSONObject();
                                    outerJsonssa.put("name", outerJson.optString("split_order_type"));
                                    outerJsonssa.put("id", outerJson.optString("split_order_type_id"));
                                    outerJson.put("split_order_type", outerJsonssa);


                                    JSONObject cus = new JSONObject();
                                    JSONObject cuss = outerJson.optJSONObject("customer_voice");
                                    if (cuss != null) {
                                        cus.put("id", cuss.optString("id"));
                                        cus.put("name", cuss.optString("code") + "/" + cuss.optString("name"));
                                    }
                                    outerJson.put("customer_voice_", cus);


                                }
                                jsonObject.put("labours", jsonObject1.optJSONArray("labours"));
                                jsonObject.put("part_details", inventoryArray);
                                ScheduleModel scheduleModel = gson.fromJson(jsonObject.toString(), ScheduleModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // Position 10 of getInwardClasses picks the next screen; flag_ 0
                                // is passed with it.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(10));
                                inwardListModel.setScheduleModel(scheduleModel);
                                intent.putExtra("flag_", 0);
                                intentHelpers.forwardIntent(addFlags(intent));

                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject1.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(t), t);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable t) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(t), t);
        }

    }

    /**
     * Fetches the estimate for the current job order, builds an EstimationModel with
     * OEM-recommended, additional and total amounts, and forwards to the estimate screen. This
     * needs network, and callApi must have filled json_string first.
     */
    private void callEstimatePage() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface service = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        // The same job order id is sent under both keys.
        map.put("id", String.valueOf(inwardListModel.getId()));
        map.put("job_order_id", String.valueOf(inwardListModel.getId()));
        // Index 11 of inward_view_details selects the endpoint, so reordering that array changes
        // which request is sent.
        Call<Object> call = service.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[11], map);
        ProgressBarHelper pb = new ProgressBarHelper(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
        try {
            pb.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress bar is dismissed before parsing, so a slow parse or a
                    // navigation runs without it.
                    pb.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a generic Object, so it is written back to JSON
                            // text and parsed again as a JSONObject to use the opt* accessors.
                            // DoubleSerializer is registered so Double values pass through it on
                            // the way out.
                            String value = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(value);
                            if (object.optBoolean("success")) {
                                EstimationModel estimationModel = new EstimationModel();

                                estimationModel.setSendApprovalStatus(object.optInt("send_approval_status"));
                                // This reads through optInt, so a value of 1234.75 arrives as
                                // 1234.0, and a missing key gives 0.0.
                                estimationModel.setRevisedEstimatedAmount(Double.parseDouble("" + object.optInt("revised_estimate_amount")));
                                if (object.optJSONObject("job_order") != null) {
                                    if (object.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(object.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(object.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (object.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);

                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                JSONObject obj = object.optJSONObject("job_order");
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                EstimateItemModel mo = new EstimateItemModel();

                                mo.setLaborAmount(obj.optDouble("oem_recomentation_labour_amount"));
                                mo.setPartAmount(obj.optDouble("oem_recomentation_part_amount"));
                                mo.setTotalAmount(obj.optDouble("oem_recomentation_sub_total"));
                                mo.setTaxAmount(obj.optDouble("oem_recomentation_tax_total"));

                                EstimateItemModel mo1 = new EstimateItemModel();

                                mo1.setLaborAmount(obj.optDouble("additional_rot_parts_labour_amount"));
                                mo1.setPartAmount(obj.optDouble("additional_rot_parts_part_amount"));
                                mo1.setTotalAmount(obj.optDouble("additional_rot_parts_sub_total"));
                                mo1.setTaxAmount(obj.optDouble("additional_rot_parts_tax_total"));

                                EstimateItemModel mo2 = new EstimateItemModel();

                                mo2.setLaborAmount(obj.optDouble("total_estimate_labour_amount"));
                                mo2.setPartAmount(obj.optDouble("total_estimate_parts_amount"));
                                mo2.setTotalAmount(obj.optDouble("total_estimate_amount"));
                                mo2.setTaxAmount(obj.optDouble("total_tax_amount"));
                                estimationModel.setROTModel(mo);
                                estimationModel.setAdditionalROTModel(mo1);
                                estimationModel.setFinalROTModel(mo2);

                                // Only a value of exactly 1 counts as agreed. A missing key or any
                                // other number gives false.
                                if (obj.optInt("is_customer_agreed", 0) != 1) {
                                    estimationModel.setCheck(false);
                                } else {
                                    estimationModel.setCheck(true);
                                }
                                if (obj.optInt("is_customer_approved", 0) != 1) {
                                    inwardListModel.setCustomerApproved(false);
                                } else {
                                    inwardListModel.setCustomerApproved(true);
                                }
                                // The date and time are always joined with a single space, whether
                                // or not est_date is empty.
                                if (!obj.optString("est_date").isEmpty()) {
                                    estimationModel.setDate(obj.optString("est_date") + " " + obj.optString("est_time"));
                                } else {
                                    estimationModel.setDate(obj.optString("est_date") + " " + obj.optString("est_time"));

                                }
                                Double estimated_amount = 0.0;
                                try {
                                    // Commas are stripped before parsing, so "1,250.50" becomes
                                    // 1250.5. A missing key or non-numeric text throws, and the
                                    // total estimate amount from mo2 is used instead.
                                    estimated_amount = Double.valueOf(obj.optString("estimated_amount").replaceAll(",", ""));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    estimated_amount = mo2.getTotalAmount();
                                }
                                Double min_estimated_amount = 0.0;
                                try {
                                    // This uses the same comma stripping and the same fallback to
                                    // the total estimate amount as estimated_amount above.
                                    min_estimated_amount = Double.valueOf(obj.optString("min_estimated_amount").replaceAll(",", ""));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    min_estimated_amount = mo2.getTotalAmount();
                                }
                                estimationModel.setAmount(estimated_amount);
                                estimationModel.setMinAmount(min_estimated_amount);
                                // json_string is filled only by a successful callApi, so the
                                // approval attachment and e-sign below come from that earlier
                                // details response, not from this estimate response. If callApi
                                // has not succeeded yet, this parse throws and the catch below
                                // reports it.
                                JSONObject object1 = new JSONObject(json_string);

                                if (object1.optJSONObject("job_order").optJSONArray("customer_approval_attachment") != null) {
                                    // Only the first attachment is used. opt(0) returns null on an
                                    // empty array, which leaves the customer image model unset.
                                    JSONObject o = (JSONObject) object1.optJSONObject("job_order").optJSONArray("customer_approval_attachment").opt(0);
                                    if (o != null) {
                                        DropdownModel model = new DropdownModel();
                                        // The same full URL goes into all three DropdownModel
                                        // fields.
                                        model.setId_(customer_confirmation__attachments + o.optString("name"));
                                        model.setAmount(customer_confirmation__attachments + o.optString("name"));
                                        model.setValue(customer_confirmation__attachments + o.optString("name"));
                                        estimationModel.setCustomerImageModel(model);
                                    }


                                }
                                if (object1.optJSONObject("job_order").optJSONArray("customer_e_sign") != null) {
                                    JSONObject o = (JSONObject) object1.optJSONObject("job_order").optJSONArray("customer_e_sign").opt(0);
                                    if (o != null) {
                                        DropdownModel model = new DropdownModel();
                                        model.setId_(customer_confirmation__attachments + o.optString("name"));
                                        model.setAmount(customer_confirmation__attachments + o.optString("name"));
                                        model.setValue(customer_confirmation__attachments + o.optString("name"));
                                        estimationModel.setSignatureImageModel(model);
                                    }


                                }
                                // Index 11 of getInwardClasses picks the target screen. The
                                // estimation model is attached to inwardListModel before
                                // forwarding.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(11));
                                inwardListModel.setEstimationModel(estimationModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                // On a false "success", the first entry in errors is shown,
                                // otherwise error, otherwise message. If all of them are absent,
                                // no toast is shown.
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(value, SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    toast(model.getMessage());
                                }
                            }

                        } catch (Throwable e) {
                            pb.dismissProgress();
                            except(String.valueOf(e), e);
                        }

                    } else if (response.code() == 401) {
                        // A 401 ends the session instead of showing an error.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }


                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the no-network toast, any other failure the server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    pb.dismissProgress();

                }
            });
        } catch (Throwable ee) {
            pb.dismissProgress();
            except(String.valueOf(ee), ee);
        }
    }


    /**
     * Loads the job card form data and opens UpdateJCActivity with the current job order and a
     * JobCardUpdateModel built from it.
     */
    private void callNext() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface service = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(inwardListModel.getId()));
        map.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> call = service.HashMpaDetails(url + getResources().getString(R.string.vehicle_inward__get_update_jc_form_data), map);
        ProgressBarHelper pb = new ProgressBarHelper(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
        try {
            pb.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            String value = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(value);
                            if (object.optBoolean("success")) {

                                JSONObject o = new JSONObject();

                                // The attachment path gets a trailing slash here, so filePath
                                // becomes base + attachment_path + "/" + name.
                                String bas = base + object.optJSONObject("job_order").optString("attachment_path") + "/";

                                JSONObject obj = object.optJSONObject("job_order").optJSONObject("job_card");
                                if (obj != null) {
                                    o.put("jobCardNumber", obj.optString("job_card_number"));
                                    o.put("gigoJobCardNumber", obj.optString("local_job_card_number"));
                                    o.put("date", obj.optString("date"));
                                    if (obj.optJSONObject("attachment") != null) {
                                        o.put("filePath", bas + obj.optJSONObject("attachment").optString("name"));
                                    } else {
                                        o.put("filePath", "");
                                    }
                                } else {
                                    // Without a job_card, every field is set to an empty string,
                                    // so the next screen receives empty values rather than absent
                                    // ones.
                                    o.put("jobCardNumber", "");
                                    o.put("gigoJobCardNumber", "");
                                    o.put("date", "");
                                    o.put("filePath", "");
                                }
                                o.put("contact_number", obj != null ? obj.optString("contact_number") : "");
                                // The keys put into o above must match what Gson maps onto
                                // JobCardUpdateModel. A renamed key leaves that field unset, and
                                // no error is raised.
                                JobCardUpdateModel jobCardUpdateModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(o.toString(), JobCardUpdateModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, UpdateJCActivity.class);
                                intent.putExtra("model", inwardListModel);
                                intent.putExtra("model_", jobCardUpdateModel);
                                intentHelpers.forwardIntent(intent);


                            } else {
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    toast(model.getMessage());
                                }
                            }

                        } catch (Throwable e) {
                            except(String.valueOf(e), e);
                        }

                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    // The progress bar is dismissed here for every response code, after any
                    // navigation or toast.
                    pb.dismissProgress();


                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }

                    pb.dismissProgress();
                }
            });
        } catch (Throwable ee) {
            pb.dismissProgress();
            except(String.valueOf(ee), ee);
        }
    }


    /**
     * Loads the job order details, refreshes status, approval, PDFs and vehicle data on
     * inwardListModel, keeps the raw response in json_string, then calls init with the same
     * arguments. No progress bar is shown for this request.
     */
    public void callApi(View view, HashSet<String> stringsAraylist) {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface service = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(inwardListModel.getId()));
        // Index 14 of inward_view_details selects the details endpoint, and only "id" is sent.
        Call<Object> call = service.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[14], map);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            String value = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(value);
                            if (object.optBoolean("success")) {
                                VehicleDetailsModel vehicleDetailsModel;
                                if (object.optJSONObject("job_order") != null) {
                                    if (object.optJSONObject("job_order").optJSONObject("status") != null) {
                                        // While flag is 2, the status already on inwardListModel
                                        // is kept and this response's status is ignored. Customer
                                        // approval below is still refreshed.
                                        if (flag != 2) {
                                            inwardListModel.setStatus(object.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                            inwardListModel.setStatus_id(object.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                        }
                                    }
                                    if (object.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);

                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }

                                JSONObject obj = object.optJSONObject("job_order").optJSONObject("vehicle");
                                String num = object.optJSONObject("job_order").optString("number");
                                inwardListModel.setJobOrderNumber(num);
                                JSONObject js = object.optJSONObject("extras");
                                inwardListModel.setInwardCancelStatu(js.optInt("inward_cancel_status"));
                                inwardListModel.setCancelReason(object.optJSONObject("job_order").optString("inward_cancel_reason"));
                                DropdownModel model = new DropdownModel();
                                model.setId_(object.optJSONObject("job_order").optString("covering_letter_pdf"));
                                model.setValue(object.optJSONObject("job_order").optString("gate_pass_pdf"));
                                model.setAmount(object.optJSONObject("job_order").optString("estimate_pdf"));
                                inwardListModel.setCoveringLetter_GatePass_Estimate_Pdfs(model);

                                DropdownModel model1 = new DropdownModel();
                                model1.setId_(object.optJSONObject("job_order").optString("inventory_pdf"));
                                model1.setValue(object.optJSONObject("job_order").optString("inspection_pdf"));
                                model1.setAmount(object.optJSONObject("job_order").optString("manual_job_order_pdf"));
                                inwardListModel.setInventory_Inspection_manualJobOrder_Pdfs(model1);
                                // extras is copied into the vehicle object so that the Gson
                                // mapping below fills VehicleDetailsModel from one JSON tree.
                                obj.put("extras", js);

                                vehicleDetailsModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(obj.toString(), VehicleDetailsModel.class);
                                // A missing is_registered counts as 1, so the vehicle is labelled
                                // "Registered" unless the server sends another value.
                                inwardListModel.setReg_status(obj.optInt("is_registered", 1) == 1 ? "Registered" : "Un Registered");

                                if (obj.optString("is_sold") == null || obj.optString("is_sold").equals("0") || (!obj.optString("is_sold").equals("1") && !obj.optBoolean("is_sold", false))) {

                                    DropdownModel mmm = new DropdownModel();
                                    mmm.setId_("0");
                                    mmm.setValue("No");
                                    vehicleDetailsModel.setIsSoldModel(mmm);
                                } else if (obj.optString("is_sold").equals("1") || obj.optBoolean("is_sold", false)) {

                                    DropdownModel mmm = new DropdownModel();
                                    mmm.setId_("1");
                                    mmm.setValue("Yes");
                                    vehicleDetailsModel.setIsSoldModel(mmm);
                                }
                                inwardListModel.setVehicleDetailsModel(vehicleDetailsModel);
                                // This is stored before init runs so that callEstimatePage can
                                // later read the same job order response.
                                json_string = value;

                                init(view, stringsAraylist);
                            } else {
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    toast(model.getMessage());
                                }
                            }

                        } catch (Throwable e) {
                            except(String.valueOf(e), e);
                        }

                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                        // Any response other than 200 or 401 leaves the screen, because init is
                        // reached only on success.
                        onBackPressed();

                    }


                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    // A failed request also leaves the screen, whether or not the connection is
                    // up.
                    onBackPressed();
                }
            });
        } catch (Throwable ee) {
            except(String.valueOf(ee), ee);
        }
    }


    /**
     * Loads uri into img as a square thumbnail, 100 dp on each side, centre-cropped. Tapping it
     * opens the photo through ImageViewHelper.
     */
    private void setPicassoImage(ImageView img, String uri) {
        View.OnClickListener onClickListener = view -> new ImageViewHelper(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this).loadPhoto((ImageView) view);
        // dp is converted to pixels with the system display density. At density 2.0 this gives 200
        // px.
        int px_hw = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        Picasso.get()
                .load(uri)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(px_hw, px_hw)
                .centerCrop()
                .noFade()
                .into(img, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The click listener is attached only after loading ends, and it is
                        // attached on both success and error, so a thumbnail showing the error
                        // drawable can still be tapped.
                        img.setOnClickListener(onClickListener);
                    }

                    @Override
                    public void onError(Exception e) {
                        img.setOnClickListener(onClickListener);
                    }
                });

        try {
            DropdownModel mo = new DropdownModel();
            // The tag under R.integer.one carries the uri in the amount field of a DropdownModel.
            mo.setAmount(uri);
            img.setTag(R.integer.one, mo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty; this screen neither deletes nor edits items.
     */
    @Override
    public void getDeletedItem(int position, int otherDetailsId, Double deleted_amount) {
    }

    @Override
    public void editAnItem(int position, int otherDetailsId) {
    }


    private void prepareMediaPlayerFromPoint(int progress) {

        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(inwardListModel.getVocModel().getDropdownModel().getAmount());
            mMediaPlayer.prepare();
            // The seek bar max is the duration in milliseconds, so progress values are passed
            // straight to seekTo.
            mSeekBar.setMax(mMediaPlayer.getDuration());

            mMediaPlayer.seekTo(progress);

            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                stopPlaying();
            });

            // getDuration is in milliseconds and is split into whole minutes and leftover seconds.
            // For example, 125000 ms gives 2 and 5, shown as "02:05". Minutes are not capped at
            // 59, so 3700000 ms shows "61:40".
            final long l = mMediaPlayer.getDuration();
            minutes = TimeUnit.MILLISECONDS.toMinutes(l);
            seconds = TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(minutes);
            mFileLengthTextView.setText(String.format("%02d:%02d", minutes, seconds));
        } catch (Exception e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            except(String.valueOf(e), e);
        }
    }

    private void pausePlaying() {

        mPlayButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null)
            mMediaPlayer.pause();

        new TextHelpers();
    }

    private void resumePlaying() {

        mPlayButton.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
        // Removing before posting keeps at most one pending mRunnable queued from here, even after
        // repeated taps.
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null)
            mMediaPlayer.start();
        updateSeekBar();
    }


    private void stopPlaying() {

        mPlayButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        mHandler.removeCallbacks(mRunnable);

        // The player is stopped, reset and released in that order, then dropped. The next play
        // goes through startPlaying with a new instance.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = null;

        // The bar and the current-time label are set to the end, so a finished clip shows its full
        // length.
        mSeekBar.setProgress(mSeekBar.getMax());
        isPlaying = !isPlaying;

        mCurrentProgressTextView.setText(mFileLengthTextView.getText());
        mSeekBar.setProgress(mSeekBar.getMax());
    }


    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    private void updateSeekBar() {
        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * The argument is the state before the tap, and the click listener flips isPlaying afterwards.
     * A null player means nothing is loaded, either on first use or after stopPlaying, so a fresh
     * one is built.
     */
    private void onPlay(boolean isPlaying) {

        if (!isPlaying) {

            if (mMediaPlayer == null) {
                startPlaying();
            } else {

                resumePlaying();
            }

        } else {

            pausePlaying();
        }
    }


    private void startPlaying() {


        mPlayButton.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);

        mMediaPlayer = new MediaPlayer();

        try {
            mMediaPlayer.setDataSource(inwardListModel.getVocModel().getDropdownModel().getAmount());
            mMediaPlayer.prepare();
            mSeekBar.setMax(mMediaPlayer.getDuration());
            final long l = mMediaPlayer.getDuration();
            minutes = TimeUnit.MILLISECONDS.toMinutes(l);
            seconds = TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(minutes);

            mFileLengthTextView.setText(String.format("%02d:%02d", minutes, seconds));
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> mMediaPlayer.start());
        } catch (Exception e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            // The play button handler flips this after onPlay, leaving it false.
            isPlaying = true;
            except(String.valueOf(e), e);
            return;
        }

        // Reaching the end runs stopPlaying.
        mMediaPlayer.setOnCompletionListener(mp -> stopPlaying());

        updateSeekBar();
    }

    public void play() {

        try {

            mSeekBar.setProgress(0);
            // The reference is cleared so the first tap on play goes through startPlaying.
            mMediaPlayer = null;

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // The fromUser check ignores progress set from code, such as setProgress in
                    // stopPlaying or play, so only a drag seeks the player. With no player yet, a
                    // drag builds one already positioned at the chosen point.
                    if (mMediaPlayer != null && fromUser) {
                        //means audio ready to play
                        mMediaPlayer.seekTo(progress);
                        mHandler.removeCallbacks(mRunnable);

                        long minutes = TimeUnit.MILLISECONDS.toMinutes(mMediaPlayer.getCurrentPosition());
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(minutes);
                        mCurrentProgressTextView.setText(String.format("%02d:%02d", minutes, seconds));
                        updateSeekBar();

                    } else if (mMediaPlayer == null && fromUser) {
                        //play directly without click play button
                        prepareMediaPlayerFromPoint(progress);
                        updateSeekBar();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (mMediaPlayer != null) {
                        mHandler.removeCallbacks(mRunnable);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mMediaPlayer != null) {
                        mHandler.removeCallbacks(mRunnable);

                        mMediaPlayer.seekTo(seekBar.getProgress());

                        long minutes = TimeUnit.MILLISECONDS.toMinutes(mMediaPlayer.getCurrentPosition());
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(minutes);
                        mCurrentProgressTextView.setText(String.format("%02d:%02d", minutes, seconds));

                        updateSeekBar();
                    }
                }
            });

            mPlayButton.setOnClickListener(view -> {
                onPlay(isPlaying);
                isPlaying = !isPlaying;
            });

            // The label is the job order number followed by "_VOC.mp4". A null number shows as
            // "null_VOC.mp4".
            file_name_text_view.setText(inwardListModel.getJobOrderNumber() + "_VOC.mp4");

        } catch (Throwable t) {
            t.printStackTrace();
        }


    }

    /**
     * Parsing runs off the UI thread in doInBackground, and onPostExecute fills the views on the
     * UI thread.
     */
    private class geteInViewInitiate extends AsyncTask<Void, Void, Void> {
        private View view;

        public geteInViewInitiate(View view) {
            this.view = view;
        }

        private int readingType = 0;
        private String hrReading = "0";
        private String kmReading = "0";

        private GateInDetailsModel gateInDetailsModel = new GateInDetailsModel();

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The whole of job_order is read inside one try. A missing object makes
                // optJSONObject return null, and the next call on it throws. A missing "name"
                // makes getString throw. Either way the rest is skipped, and fields already set
                // keep their values while the others stay at their defaults ("0", 0, empty model).
                JSONObject jobOrderJsonObject = new JSONObject(json_string).optJSONObject("job_order");

                JSONObject capturedBY = jobOrderJsonObject.optJSONObject("gate_log").optJSONObject("created_by");
                String captured_by = capturedBY.optString("name");
                gateInDetailsModel.setCaptured_by(captured_by);

                JSONObject outlet = jobOrderJsonObject.optJSONObject("outlet");
                String outlet_name = outlet.optString("name");
                readingType = jobOrderJsonObject.optInt("km_reading_type_id");
                hrReading = jobOrderJsonObject.optString("hr_reading");
                kmReading = jobOrderJsonObject.optString("km_reading");


                gateInDetailsModel.setOutlet(outlet_name);

                //images
                JSONObject driver_image_jsononbj = jobOrderJsonObject.optJSONObject("gate_log").optJSONObject("driver_attachment");
                gateInDetailsModel.setDriver_image(driver_image_jsononbj.getString("name"));

                JSONObject km_jsonObj = jobOrderJsonObject.optJSONObject("gate_log").optJSONObject("km_attachment");
                gateInDetailsModel.setKm_image(km_jsonObj.getString("name"));

                JSONObject vehilce_jsonobj = jobOrderJsonObject.optJSONObject("gate_log").optJSONObject("vehicle_attachment");
                gateInDetailsModel.setVehilce_image(vehilce_jsonobj.getString("name"));
                JSONObject chassis_pto_img_jsonobj = jobOrderJsonObject.optJSONObject("gate_log").optJSONObject("chassis_attachment");
                gateInDetailsModel.setChassis_image(chassis_pto_img_jsonobj.getString("name"));


            } catch (Throwable t) {
                except(String.valueOf(t), t);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                ConstraintLayout cl_driver_details = (ConstraintLayout) view.findViewById(R.id.cl_driver_details);
                TextView tv_gate_in_details = (TextView) view.findViewById(R.id.tv_gate_in_details);

                TextView gate_in_date = (TextView) view.findViewById(R.id.tv_gate_in_date);
                TextView tv_gate_in_time = (TextView) view.findViewById(R.id.tv_gate_in_time);
                TextView tv_captured = (TextView) view.findViewById(R.id.tv_captured);
                TextView tv_outlet = (TextView) view.findViewById(R.id.tv_outlet);

                tv_gate_in_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textHelpers.rotateArrow((TextView) view, cl_driver_details, InwardVeihcleViewActivity.this);
                    }
                });

                textHelpers.hideViews(cl_driver_details);

                // hideViews runs first, so performClick starts the same rotateArrow handler a tap
                // would from the hidden state. When flag is 2, the arrow is set directly with 0
                // instead.
                if (flag != 2) {
                    tv_gate_in_details.performClick();
                } else {
                    textHelpers.roatetArrow(0, tv_gate_in_details, InwardVeihcleViewActivity.this);
                }

                // Concatenating with "" turns a null value into the text "null" rather than
                // throwing.
                gate_in_date.setText("" + inwardListModel.getDate());
                tv_gate_in_time.setText("" + inwardListModel.getTime());
                tv_captured.setText("" + gateInDetailsModel.getCaptured_by());
                tv_outlet.setText("" + gateInDetailsModel.getOutlet());

                // These views are looked up in the activity layout, not in view.
                ImageView cl_km_reading = (ImageView) findViewById(R.id.cl_km_reading);
                ImageView cl_driver_pto = (ImageView) findViewById(R.id.cl_driver_pto);
                ImageView cl_vehicle = (ImageView) findViewById(R.id.cl_vehicle);
                ImageView cl_chassis_pto = (ImageView) findViewById(R.id.cl_chassis_pto);
                textHelpers.setPadding_(cl_km_reading, cl_driver_pto, cl_vehicle, cl_chassis_pto);


                TextView add_vehicle_pto = (TextView) findViewById(R.id.add_vehicle_pto);
                TextView tv_add_km = (TextView) findViewById(R.id.tv_add_km);

                TextView tv_km_reading_type = (TextView) findViewById(R.id.tv_km_reading_type);
                TextView tv_km = (TextView) findViewById(R.id.tv_km);
                TextView tv_km_title = (TextView) findViewById(R.id.tv_km_title);

                tv_add_km.setVisibility(View.GONE);
                TextView tv_add_driver_pto = (TextView) findViewById(R.id.tv_add_driver_pto);
                TextView tv_add_chassis_pto = (TextView) findViewById(R.id.tv_add_chassis_pto);

                tv_add_chassis_pto.setVisibility(View.GONE);
                tv_add_driver_pto.setVisibility(View.GONE);
                add_vehicle_pto.setVisibility(View.GONE);

                // readingType 8040 shows the km reading. Any other value shows the hour reading,
                // including 0 when km_reading_type_id is absent.
                if (readingType == 8040) {
                    tv_km.setText("" + kmReading);
                    tv_km_title.setText("KM Reading");
                    tv_km_reading_type.setText("Kilometer");
                } else {
                    tv_km.setText("" + hrReading);
                    tv_km_title.setText("HRS Reading");
                    tv_km_reading_type.setText("Hour");
                }

                try {
                    // setClipToOutline exists only from API 21, so it is guarded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cl_chassis_pto.setClipToOutline(true);
                        cl_km_reading.setClipToOutline(true);
                        cl_vehicle.setClipToOutline(true);
                        cl_driver_pto.setClipToOutline(true);
                    }

                    setPicassoImage(cl_driver_pto, gigo_attachments + gateInDetailsModel.getDriver_image());
                    setPicassoImage(cl_km_reading, gigo_attachments + gateInDetailsModel.getKm_image());
                    setPicassoImage(cl_vehicle, gigo_attachments + gateInDetailsModel.getVehilce_image());
                    setPicassoImage(cl_chassis_pto, gigo_attachments + gateInDetailsModel.getChassis_image());

                } catch (Throwable t) {
                    except(String.valueOf(t), t);
                }
            } catch (Throwable t) {
                except(String.valueOf(t), t);
            }


        }
    }

    private Drawable getArrow() {
        return null;
    }

    private void callRoadTest(Integer road_test_id) {

        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();

        RetroFotAPIInterface service = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap<String, String> form_data = new HashMap<>();
        // The request sends the job card id and the chosen road_test_id as form fields.
        form_data.put("id", jobCardListModel.getJobCardId().toString());
        form_data.put("road_test_id", road_test_id.toString());

        final Call<Object> call = service.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[15], form_data);

        ProgressBarHelper bar = new ProgressBarHelper(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
        try {
            bar.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    bar.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a plain Object, so it is turned back into JSON
                            // text with Gson and parsed with JSONObject to read fields by name.
                            // DoubleSerializer controls how Double values are written in that
                            // text.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String responseData = gson.toJson(response.body());
                            // The map is rebuilt into the shape RoadTestModel expects: extras,
                            // is_road_test_required, road_test_prefered_by, isEmployee, the trade
                            // plate fields and road_test_report. Gson then reads it back at the
                            // end of this branch.
                            JSONObject json_data = new JSONObject(responseData);
                            if (json_data.optBoolean("success")) {
                                int isEmployee = 0;
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("extras", json_data.optJSONObject("extras"));
                                JSONObject job_order = json_data.optJSONObject("road_test_gate_pass").optJSONObject("job_order");

                                // Status is copied only when both job_card and its status object
                                // are present. Otherwise the list model keeps its old status.
                                if (json_data.optJSONObject("job_card") != null && json_data.optJSONObject("job_card").optJSONObject("status") != null) {
                                    inwardListModel.setStatus(json_data.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                    inwardListModel.setStatus_id(json_data.optJSONObject("job_card").optJSONObject("status").optInt("id"));
                                }

                                jsonObject.put("is_road_test_required", "1");
                                jsonObject.put("road_test_prefered_by", json_data.optJSONObject("road_test_gate_pass").optJSONObject("road_test_prefered_by"));
                                // isEmployee stays 0 unless road_test_done_by_id is 8101.
                                if (json_data.optJSONObject("road_test_gate_pass").optInt("road_test_done_by_id") == 8101) {
                                    isEmployee = 1;
                                }

                                jsonObject.put("isEmployee", isEmployee);
                                JSONArray trade_plate_number_list_array = new JSONArray();

                                JSONArray trade_plate_number_list = jsonObject.optJSONObject("extras").optJSONArray("trade_plate_number_list");
                                String trade_platNumber_Id = job_order.optString("road_test_trade_plate_number_id");

                                // Each rebuilt entry swaps fields: "id" and "name" both take the
                                // list item's trade_plate_number, and "minimum_amount" holds the
                                // item's id. The match against road_test_trade_plate_number_id is
                                // made on that id, so an entry is picked only when the two strings
                                // are equal. An empty list leaves trade_plate_number_list_ empty.
                                for (int j = 0; j < trade_plate_number_list.length(); j++) {
                                    JSONObject item_ = new JSONObject();
                                    String trade_plate_number_id = trade_plate_number_list.optJSONObject(j).optString("trade_plate_number");
                                    String trade_plate_number_minimum_amount = trade_plate_number_list.optJSONObject(j).optString("id");
                                    item_.put("id", trade_plate_number_id);
                                    item_.put("name", trade_plate_number_id);
                                    item_.put("minimum_amount", trade_plate_number_minimum_amount);


                                    if (trade_plate_number_minimum_amount.equals(trade_platNumber_Id)) {
                                        JSONObject trade_plate_number = new JSONObject();
                                        trade_plate_number.put("id", trade_plate_number_list.optJSONObject(j).optString("trade_plate_number"));
                                        trade_plate_number.put("name", trade_plate_number_list.optJSONObject(j).optString("trade_plate_number"));
                                        trade_plate_number.put("minimum_amount", trade_plate_number_list.optJSONObject(j).optString("id"));

                                        jsonObject.put("road_test_trade_plate_number", trade_plate_number);
                                    }

                                    trade_plate_number_list_array.put(item_);
                                }

                                // The rebuilt list goes under a new key, and the original key is
                                // removed, so extras carries only the rebuilt form.
                                jsonObject.optJSONObject("extras").put("trade_plate_number_list_", trade_plate_number_list_array);
                                jsonObject.optJSONObject("extras").remove("trade_plate_number_list");
                                jsonObject.put("road_test_report", json_data.optJSONObject("road_test_gate_pass").optString("remarks"));

                                Gson gson1 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                RoadTestModel roadTestModel = gson1.fromJson(jsonObject.toString(), RoadTestModel.class);

                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getJobCardClasses().get(7));

                                inwardListModel.setRoadTestModel(roadTestModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                SuccessModel successModel = gson.fromJson(json_data.toString(), SuccessModel.class);

                                // Only one message is shown, in this order: the first entry of
                                // errors, then error, then message.
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            bar.dismissProgress();
                            except(String.valueOf(t), t);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the network toast, any other failure the server error. The
                    // progress bar is dismissed in every case.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    bar.dismissProgress();
                }
            });
        } catch (Throwable t) {
            bar.dismissProgress();
            except(String.valueOf(t), t);
        }

    }

    /**
     * Builds the vehicle details model from job_order.vehicle in the background, then fills the
     * read-only vehicle section and wires its edit buttons.
     */
    private class vehicleViewInitiate extends AsyncTask<Void, Void, Void> {

        private View view;
        private JSONObject jsonObjectVehicle;

        public vehicleViewInitiate(View view) {
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                JSONObject job_order = new JSONObject(json_string);

                jsonObjectVehicle = job_order.optJSONObject("job_order").optJSONObject("vehicle");
                // The trade plate number sits outside the vehicle object. It is copied onto it
                // before Gson parsing so VehicleDetailsModel picks it up. A null vehicle object
                // throws here, and the model is left unset.
                if (job_order.optJSONObject("job_order").optJSONObject("gate_in_trade_plate_number") != null) {
                    jsonObjectVehicle.put("trade_plate", job_order.optJSONObject("job_order").optJSONObject("gate_in_trade_plate_number").optString("trade_plate_number"));
                    jsonObjectVehicle.put("gatein_trade_plate_number_id", job_order.optJSONObject("job_order").optString("gatein_trade_plate_number_id"));
                }

                Gson gsonBuilder = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create();

                VehicleDetailsModel vehicleDetailsModel = gsonBuilder.fromJson(jsonObjectVehicle.toString(), VehicleDetailsModel.class);


                inwardListModel.setVehicleDetailsModel(vehicleDetailsModel);
            } catch (Throwable thb) {
                thb.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                EditText is_sold_date = (EditText) view.findViewById(R.id.tv_sold_date);
                TextView is_soldTv = (TextView) view.findViewById(R.id.tv_sold_date_title);

                // The Yes branch runs only when is_sold reads as boolean true through optBoolean.
                // Any other value, including a missing key, falls to the else branch and gets the
                // No model with id "0".
                if (jsonObjectVehicle.optString("is_sold") != null && !jsonObjectVehicle.optString("is_sold").equals("0") && jsonObjectVehicle.optBoolean("is_sold", false)) {
                    if (jsonObjectVehicle.optString("is_sold").equals("1") || jsonObjectVehicle.optBoolean("is_sold", false)) {
                        DropdownModel isSoldModel = new DropdownModel();
                        isSoldModel.setId_("1");
                        isSoldModel.setValue("Yes");
                        inwardListModel.getVehicleDetailsModel().setIsSoldModel(isSoldModel);

                        is_sold_date.setText(inwardListModel.getVehicleDetailsModel().getSold_date());
                        is_sold_date.setVisibility(View.VISIBLE);
                        is_soldTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    DropdownModel isSoldModel = new DropdownModel();
                    isSoldModel.setId_("0");
                    isSoldModel.setValue("No");
                    inwardListModel.getVehicleDetailsModel().setIsSoldModel(isSoldModel);
                }


                TextView vehicleDetailsTv = view.findViewById(R.id.tv_vehicle_details);
                ConstraintLayout cl_vehilce_details_body = view.findViewById(R.id.cl_vehilce_details_body);
                EditText tv_registration = view.findViewById(R.id.tv_registration);
                EditText tv_registration_number = view.findViewById(R.id.tv_registration_number);
                EditText tv_vehicle_model = view.findViewById(R.id.tv_vehicle_model);
                EditText tv_vin_number = view.findViewById(R.id.tv_vin_number);
                EditText tv_engine_number = view.findViewById(R.id.tv_engine_number);
                EditText et_is_sold = view.findViewById(R.id.et_is_sold);
                TextView tv_reg_num_title = view.findViewById(R.id.tv_reg_num_title);
                View bottom_view = view.findViewById(R.id.view);
                bottom_view.setVisibility(View.VISIBLE);

                Button editButton = view.findViewById(R.id.tv_vehicle_details_edit);
                Button bt_edit_ = view.findViewById(R.id.bt_edit_);
                // Both edit buttons pass through the same permission check with the same approval
                // and status, so they stay in step.
                permissionHelper.VehicleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);
                permissionHelper.VehicleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), editButton, 0);
                ConstraintLayout cl_4 = view.findViewById(R.id.cl_4);

                vehicleDetailsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textHelpers.rotateArrow((TextView) view, cl_vehilce_details_body, InwardVeihcleViewActivity.this);
                    }
                });
                // The section starts collapsed, with its arrow reset to match. Tapping the header
                // toggles the body and rotates the arrow.
                textHelpers.hideViews(cl_vehilce_details_body);
                textHelpers.roatetArrow(0, vehicleDetailsTv, InwardVeihcleViewActivity.this);

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callVehilceDetailsEditPage();
                    }
                });
                bt_edit_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callVehilceDetailsEditPage();
                    }
                });

                // All fields on this screen are read-only. Changes go through the edit page opened
                // by either edit button.
                textHelpers.setNonEditable(tv_registration, tv_registration_number, tv_vehicle_model, tv_vin_number, tv_engine_number, et_is_sold, is_sold_date);
                if (!(inwardListModel.getVehicleDetailsModel().getIsSoldModel().getId_().equals("0")) && !(inwardListModel.getVehicleDetailsModel().getIsSoldModel().getId_().equals(null))) {
                    et_is_sold.setText("Yes");
                } else {
                    et_is_sold.setText("No");
                }
                // String concatenation turns the status into a CharSequence, so a numeric value is
                // never taken as a string resource id by setText(int).
                tv_registration.setText(inwardListModel.getReg_status() + "");
                // The title switches to trade plate only for 0. The number below shows the
                // registration number only for 1, and the trade plate for any other value.
                if (inwardListModel.getVehicleDetailsModel().getIs_registered() == 0) {
                    tv_reg_num_title.setText(getResources().getString(R.string.trade_plate_number));
                }
                tv_registration_number.setText(inwardListModel.getVehicleDetailsModel().getIs_registered() == 1 ? inwardListModel.getVehicleDetailsModel().getRegistration_number() : inwardListModel.getVehicleDetailsModel().getTrade_plate());
                // append adds to whatever text the field already holds, so running this on the
                // same view twice would repeat the values.
                tv_vehicle_model.append(inwardListModel.getVehicleDetailsModel().getModelType().getValue());
                tv_vin_number.append(inwardListModel.getVehicleDetailsModel().getChassis_number());
                tv_engine_number.append(inwardListModel.getVehicleDetailsModel().getEngine_number());
            } catch (Throwable thb) {
                except(String.valueOf(thb), thb);
            }
        }
    }


    /**
     * Reads job_order.vehicle.current_owner and copies its nested customer and address values onto
     * the owner object, so they map onto CustomerDetailsModel.
     */
    private class customerViewInitiate extends AsyncTask<Void, Void, Void> {

        private View view;

        public customerViewInitiate(View view) {
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject customer_Details = null;
            try {
                JSONObject job_order = new JSONObject(json_string);
                JSONObject vehicle = job_order.optJSONObject("job_order");
                if (vehicle != null) {
                    JSONObject customer = vehicle.optJSONObject("vehicle");
                    if (customer != null) {
                        customer_Details = customer.optJSONObject("current_owner");
                        if (customer_Details != null) {

                            JSONObject customer_ = customer_Details.optJSONObject("customer");

                            // Flatten the nested customer and address fields onto the owner object
                            if (customer_ != null) {
                                JSONObject address = customer_.optJSONObject("address");
                                customer_Details.put("name", customer_.optString("name"));
                                customer_Details.put("code", customer_.optString("code"));
                                customer_Details.put("mobile_no", customer_.optString("mobile_no"));
                                customer_Details.put("email", customer_.optString("email"));
                                customer_Details.put("gst_number", customer_.optString("gst_number"));
                                customer_Details.put("pan_number", customer_.optString("pan_number"));
                                if (address != null) {
                                    customer_Details.put("address_line1", address.optString("address_line1"));
                                    customer_Details.put("address_line2", address.optString("address_line2"));
                                    // Country, state and city are put as JSON objects rather than
                                    // strings because the model exposes them as models read
                                    // through getValue().
                                    customer_Details.put("country", address.optJSONObject("country"));
                                    customer_Details.put("state", address.optJSONObject("state"));
                                    customer_Details.put("city", address.optJSONObject("city"));
                                    customer_Details.put("pincode", address.optString("pincode"));
                                }
                            }
                        }
                        // An owner object that is missing still produces an empty
                        // CustomerDetailsModel, so onPostExecute gets a model with default fields.
                        // If job_order or vehicle is missing, no model is set at all.
                        if (customer_Details == null) {
                            customer_Details = new JSONObject();
                        }
                        Gson gsonBuilder = new GsonBuilder()
                                .registerTypeAdapter(Double.class, new DoubleSerializer())
                                .setPrettyPrinting()
                                .create();
                        CustomerDetailsModel customerDetailsModel = gsonBuilder.fromJson(customer_Details.toString(), CustomerDetailsModel.class);
                        inwardListModel.setCustomerDetailsModel(customerDetailsModel);

                    }

                }

            } catch (Throwable thb) {
                thb.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                TextView tv_customer_name = view.findViewById(R.id.tv_customer_name);
                ConstraintLayout cl_customer_details_body = view.findViewById(R.id.cl_customer_details_body);
                TextView tv_name_value = view.findViewById(R.id.tv_name_value);
                TextView tv_mobile_number = view.findViewById(R.id.tv_mobile_number);
                TextView tv_address = view.findViewById(R.id.tv_address);
                TextView tv_mail = view.findViewById(R.id.tv_mail);
                TextView tv_gst_number = view.findViewById(R.id.tv_gst_number);
                TextView tv_pan_number = view.findViewById(R.id.tv_pan_number);
                TextView tv_ownership = view.findViewById(R.id.tv_ownership);
                TextView tv_customer_code = view.findViewById(R.id.tv_customer_code);
                Button customerEdit = view.findViewById(R.id.tv_cust_details_edit);
                Button bt_edit_ = view.findViewById(R.id.bt_edit_);
                Button add_new_customer = view.findViewById(R.id.add_new_customer);

                // Adding a new customer is not offered on this view screen.
                add_new_customer.setVisibility(View.GONE);

                // The same customer permission check is applied to both edit buttons.
                permissionHelper.CustomerEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);
                permissionHelper.CustomerEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), customerEdit, 0);

                tv_customer_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textHelpers.rotateArrow((TextView) view, cl_customer_details_body, InwardVeihcleViewActivity.this);
                    }
                });
                textHelpers.hideViews(cl_customer_details_body);
                textHelpers.roatetArrow(0, tv_customer_name, InwardVeihcleViewActivity.this);


                customerEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customerEditPage();
                    }
                });

                bt_edit_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customerEditPage();
                    }
                });

                CustomerDetailsModel customerDetailsModel = inwardListModel.getCustomerDetailsModel();
                tv_name_value.append(customerDetailsModel.getName());
                tv_mobile_number.append(customerDetailsModel.getMobileNumber());
                // The two address lines are joined with no separator between them. City, state and
                // country each start a new line. A null city, state or country model throws here,
                // so mail, GST, PAN, ownership and code stay unfilled.
                tv_address.append(customerDetailsModel.getAddress()
                        + customerDetailsModel.getAddress_() + "\n"
                        + customerDetailsModel.getCityModel().getValue() + "\n"
                        + customerDetailsModel.getStateModel().getValue() + "\n"
                        + customerDetailsModel.getCountryModel().getValue()

                );
                tv_mail.append(customerDetailsModel.getEmail());
                tv_gst_number.append(customerDetailsModel.getGstNumber());
                tv_pan_number.append(customerDetailsModel.getPanNumber());
                tv_ownership.append(customerDetailsModel.getOwnershipModel().getValue());
                tv_customer_code.append(customerDetailsModel.getCustoemrCode());

            } catch (Throwable thb) {
                except(String.valueOf(thb), thb);
            }
        }
    }


    /**
     * Maps the whole job_order object into VehicleImagesModel, then gives every photo slot an
     * empty ImageModel bound to its dropdown. A missing job_order throws and leaves the images
     * model unset.
     */
    private class captureVehicleInitiate extends AsyncTask<Void, Void, Void> {

        private View view;

        public captureVehicleInitiate(View view) {
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... voidx) {
            try {
                JSONObject job_order = new JSONObject(json_string);
                JSONObject vehicle = job_order.optJSONObject("job_order");


                Gson gsonBuilder = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create();

                VehicleImagesModel vehicleImagesModel = gsonBuilder
                        .fromJson(vehicle.toString(), VehicleImagesModel.class);


                // The list is replaced, not extended. It gets one ImageModel per dropdown entry,
                // in the same order, with no image attached yet.
                vehicleImagesModel.setImageModelArrayList(new ArrayList<ImageModel>());
                for (int i = 0; i < vehicleImagesModel.getDropdownModelArrayList_().size(); i++) {
                    DropdownModel dropdownModel = vehicleImagesModel.getDropdownModelArrayList_().get(i);
                    ImageModel imageModel = new ImageModel(null, null, dropdownModel);
                    vehicleImagesModel.getImageModelArrayList().add(imageModel);
                }


                // The four fixed slots are built the same way from their own dropdown models.
                // Their order matches indices 0 to 3 used in onPostExecute.
                vehicleImagesModel.setFrontImageModel(new ImageModel(null, null, vehicleImagesModel.getFrontDropDownModel()));
                vehicleImagesModel.setBackImageModel(new ImageModel(null, null, vehicleImagesModel.getBackDropDownModel()));
                vehicleImagesModel.setLeftImageModel(new ImageModel(null, null, vehicleImagesModel.getLeftDropDownModel()));
                vehicleImagesModel.setRightImageModel(new ImageModel(null, null, vehicleImagesModel.getRightDropDownModel()));

                inwardListModel.setVehicleImagesModel(vehicleImagesModel);
            } catch (Throwable thb) {
                thb.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                TextView tv_heading = view.findViewById(R.id.tv_heading);
                LinearLayout ll_inflatter = view.findViewById(R.id.ll_inflatter);
                ConstraintLayout cl_hide_n_show = view.findViewById(R.id.cl_hide_n_show);
                Button bt_edit = view.findViewById(R.id.bt_edit);
                Button bt_edit_ = view.findViewById(R.id.bt_edit_);

                tv_heading.setText(getResources().getString(R.string.capture_vehicle_photo_));


                // Inflating with a null parent means the row root's layout parameters are not
                // applied. The row is added after any children the container already has.
                View capture_vehicle_view = getLayoutInflater().inflate(R.layout.row_capture_vehicle, null);
                ll_inflatter.addView(capture_vehicle_view, ll_inflatter.getChildCount());
                View l1 = capture_vehicle_view.findViewById(R.id.l1);
                View l2 = capture_vehicle_view.findViewById(R.id.l2);
                View l3 = capture_vehicle_view.findViewById(R.id.l3);
                View l4 = capture_vehicle_view.findViewById(R.id.l4);


                View view1 = capture_vehicle_view.findViewById(R.id.view1);
                View view2 = capture_vehicle_view.findViewById(R.id.view2);
                View view3 = capture_vehicle_view.findViewById(R.id.view3);
                View view4 = capture_vehicle_view.findViewById(R.id.view4);
                ConstraintLayout cv_add = capture_vehicle_view.findViewById(R.id.cv_add);

                textHelpers.hideViews(cv_add);
                // Indices 0 to 3 follow the front, back, left, right order of the models passed
                // in.
                setImageViews(view1, 0, inwardListModel.getVehicleImagesModel().getFrontImageModel());
                setImageViews(view2, 1, inwardListModel.getVehicleImagesModel().getBackImageModel());
                setImageViews(view3, 2, inwardListModel.getVehicleImagesModel().getLeftImageModel());
                setImageViews(view4, 3, inwardListModel.getVehicleImagesModel().getRightImageModel());
                // The then-branch is empty on purpose: a slot is hidden only when its dropdown
                // exists and has an empty id. A null dropdown leaves the slot shown, and a null id
                // throws into the catch, which leaves the rest of this section unset.
                if (!(inwardListModel.getVehicleImagesModel().getFrontImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getFrontImageModel().getDropdownModel().getId_().isEmpty())) {
                } else {
                    textHelpers.hideViews(l1);
                }
                if (!(inwardListModel.getVehicleImagesModel().getBackImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getBackImageModel().getDropdownModel().getId_().isEmpty())) {
                } else {
                    // The back slot goes through inVisibleViews instead of hideViews. It reaches
                    // hideViews only through the all-four-empty check below.
                    textHelpers.inVisibleViews(l2);
                }
                if (!(inwardListModel.getVehicleImagesModel().getLeftImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getLeftImageModel().getDropdownModel().getId_().isEmpty())) {
                } else {
                    textHelpers.hideViews(l3);
                }
                if (!(inwardListModel.getVehicleImagesModel().getRightImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getRightImageModel().getDropdownModel().getId_().isEmpty())) {
                } else {
                    textHelpers.hideViews(l4);
                }
                // When no side photo is present at all, hide the back slot completely
                if ((inwardListModel.getVehicleImagesModel().getFrontImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getFrontImageModel().getDropdownModel().getId_().isEmpty())
                        && (inwardListModel.getVehicleImagesModel().getBackImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getBackImageModel().getDropdownModel().getId_().isEmpty())
                        && (inwardListModel.getVehicleImagesModel().getLeftImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getLeftImageModel().getDropdownModel().getId_().isEmpty())
                        && (inwardListModel.getVehicleImagesModel().getRightImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getRightImageModel().getDropdownModel().getId_().isEmpty())) {
                    textHelpers.hideViews(l2);
                }

                LinearLayout ll_item_image = capture_vehicle_view.findViewById(R.id.ll_item_image);
                ConstraintLayout l5 = capture_vehicle_view.findViewById(R.id.l5);

                // The extra-images block is hidden when the list built in doInBackground is empty.
                // Otherwise each entry is laid out by its index.
                if (inwardListModel.getVehicleImagesModel().getImageModelArrayList().size() == 0) {
                    textHelpers.hideViews(l5);
                }
                for (int i = 0; i < inwardListModel.getVehicleImagesModel().getImageModelArrayList().size(); i++) {
                    setImagesViews(ll_item_image, inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i), i, 0);
                }


                // The photo section also starts collapsed, and its heading toggles it like the
                // other sections.
                tv_heading.setOnClickListener(view -> {
                    textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);
                });
                textHelpers.hideViews(cl_hide_n_show);
                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);


                bt_edit.setOnClickListener(view -> {
                    callCaptureVehicle();
                });
                bt_edit_.setOnClickListener(view -> {
                    callCaptureVehicle();
                });
                // The permission check is applied after the listeners are attached, so it governs
                // both buttons as they end up.
                permissionHelper.VehicleImagesEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);
                permissionHelper.VehicleImagesEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit, 0);
            } catch (Throwable thb) {
                except(String.valueOf(thb), thb);
            }
        }
    }

    /**
     * Maps job_order into an OrderDetailsModel on a background thread, then inflates the driver,
     * job order, documents and last job order cards on the UI thread.
     */
    private class setOrderDetails extends AsyncTask<Void, Void, Void> {


        private LinearLayout linearLayout;
        private View addView;
        private LinearLayout.LayoutParams layoutParams;
        private LayoutInflater inflater;

        public setOrderDetails(LayoutInflater inflater, LinearLayout linear, LinearLayout.LayoutParams layoutParams, View addView) {
            this.inflater = inflater;
            this.linearLayout = linear;
            this.addView = addView;
            this.layoutParams = layoutParams;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                JSONObject job_order_details = new JSONObject(json_string).optJSONObject("job_order");
                String driver_mobile = job_order_details.optString("driver_mobile_number");
                String driver_name = job_order_details.optString("driver_name");
                // Only the "type" object loses its "code" key before it is handed to Gson; the
                // tree is parsed fresh from json_string, so the removal reaches no other task.
                if (job_order_details.optJSONObject("type") != null && job_order_details.optJSONObject("type").has("code")) {
                    job_order_details.optJSONObject("type").remove("code");
                }
                JSONObject type = job_order_details.optJSONObject("type");
                JSONObject quote_type = job_order_details.optJSONObject("quote_type");
                JSONObject service_type = job_order_details.optJSONObject("service_type");
                JSONObject km_reading_type = job_order_details.optJSONObject("km_reading_type");
                String contact_number = job_order_details.optString("contact_number");




                JSONObject order_details_Object = new JSONObject();
                order_details_Object.put("type", type);
                order_details_Object.put("quote_type", quote_type);
                order_details_Object.put("service_type", service_type);
                order_details_Object.put("km_reading_type", km_reading_type);
                order_details_Object.put("contact_number", contact_number);


                order_details_Object.put("driver_mobile_number", driver_mobile);
                order_details_Object.put("driver_name", driver_name);
                order_details_Object.put("km_reading", job_order_details.optString("km_reading"));
                order_details_Object.put("hr_reading", job_order_details.optString("hr_reading"));

                // A job_order without a "vehicle" object throws here, and the catch below then
                // leaves inwardListModel's order details as they were.
                order_details_Object.put("last_job_order", job_order_details.optJSONObject("vehicle").optJSONObject("last_job_order"));


                order_details_Object.put("driver_license_expiry_date", job_order_details.optString("driver_license_expiry_date"));
                order_details_Object.put("insurance_expiry_date", job_order_details.optString("insurance_expiry_date"));

                order_details_Object.put("driver_license_attachment", job_order_details.optJSONObject("driver_license_attachment"));
                order_details_Object.put("rc_book_attachment", job_order_details.optJSONObject("rc_book_attachment"));
                order_details_Object.put("insurance_attachment", job_order_details.optJSONObject("insurance_attachment"));


                order_details_Object.put("cre_name", job_order_details.optString("cre_name"));
                order_details_Object.put("call_date", job_order_details.optString("call_date"));
                order_details_Object.put("is_appointment", job_order_details.optInt("is_appointment"));


                OrderDetailsModel order_details_ = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create()
                        .fromJson(order_details_Object.toString(), OrderDetailsModel.class);
                // The ownership is copied onto the new model before it is stored, so the stored
                // model never lacks it; a missing customer details model throws and stores
                // nothing.
                order_details_.setOwnerShipModel(inwardListModel.getCustomerDetailsModel().getOwnershipModel());
                inwardListModel.setOrderDetailsModel(order_details_);

                // These overwrite whatever Gson mapped for the driver, so both values always come
                // straight from job_order.
                inwardListModel.getOrderDetailsModel().setDriverName(driver_name);
                inwardListModel.getOrderDetailsModel().setDriverMobileNumber(driver_mobile);

            } catch (Throwable e) {

                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                // The four cards are appended in this fixed order after any existing children,
                // then setui_ adds the remaining views.
                View inventory_details = getLayoutInflater().inflate(R.layout.layout_card_view_driver_details, null);
                linearLayout.addView(inventory_details, linearLayout.getChildCount());
                // Layout params are set after addView, so they replace the defaults the parent
                // assigned.
                inventory_details.setLayoutParams(layoutParams);
                driverViewInitiate(inventory_details);
                permissionHelper.ViewTabHideInward(3,inventory_details);


                inventory_details = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
                linearLayout.addView(inventory_details, linearLayout.getChildCount());
                inventory_details.setLayoutParams(layoutParams);
                jobOrderDetailsInitiate(inventory_details);
                permissionHelper.ViewTabHideInward(3,inventory_details);

                inventory_details = getLayoutInflater().inflate(R.layout.layout_card_view_documents, null);
                linearLayout.addView(inventory_details, linearLayout.getChildCount());
                inventory_details.setLayoutParams(layoutParams);
                documentsInitiate(inventory_details);
                permissionHelper.ViewTabHideInward(3,inventory_details);

                inventory_details = getLayoutInflater().inflate(R.layout.layout_card_view_last_job_order_details, null);
                linearLayout.addView(inventory_details, linearLayout.getChildCount());
                inventory_details.setLayoutParams(layoutParams);

                previousJcDetailsInitiate(inventory_details);
                permissionHelper.ViewTabHideInward(3,inventory_details);

                setui_(linearLayout, addView);
            } catch (Throwable e) {

                except(String.valueOf(e), e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Splits vehicle inventory items into checkbox rows and liquid level bars, then fills the two
     * lists on the UI thread.
     */
    private class inventoryDetails extends AsyncTask<Void, Void, Void> {

        private ArrayList<InventryItemsModel> inventryItemsArrayList = new ArrayList<>();
        private ArrayList<InventryItemsModel> inventryLiquidArrayList = new ArrayList<>();
        private View inventory_details, addView;

        public inventoryDetails(View inventory_details, View addView) {
            this.inventory_details = inventory_details;
            this.addView = addView;

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // A missing job_order or item array throws and is caught, leaving both lists
                // empty.
                JSONArray jsonArray = new JSONObject(json_string).optJSONObject("job_order").optJSONArray("vehicle_inventory_item");
                for (int i = 0; i < jsonArray.length(); i++) {
                    InventryItemsModel inventryItemsModels = new InventryItemsModel();
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    // getString throws when "name" is missing instead of returning null, so this
                    // check never filters anything; a missing name throws and skips every
                    // remaining item.
                    if (obj.getString("name") != null) {
                        inventryItemsModels.setValue(obj.getString("name"));
                        inventryItemsModels.setRemarks(obj.getJSONObject("pivot").optString("remarks"));
                        // field type 12 marks liquid levels, shown as seek bars
                        if (obj.optInt("field_type_id") == 12)
                            inventryLiquidArrayList.add(inventryItemsModels);
                        else
                            inventryItemsArrayList.add(inventryItemsModels);
                    }
                }
            } catch (Throwable e) {

                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                LinearLayout ll_inverty_list = addView.findViewById(R.id.ll_inverty_list);
                LinearLayout ll_inverty_oil_list = addView.findViewById(R.id.ll_inverty_oil_list);
                TextView tv_inventory_details = inventory_details.findViewById(R.id.tv_inventory_details);
                Button bt_edit = inventory_details.findViewById(R.id.bt_edit);
                View v1 = inventory_details.findViewById(R.id.v1);
                v1.setVisibility(View.VISIBLE);
                bt_edit.setVisibility(View.VISIBLE);
                ConstraintLayout cl_hide_n_show = inventory_details.findViewById(R.id.cl_hide_n_show);
                tv_inventory_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);
                    }
                });
                // The card starts collapsed with the arrow at rest; tapping the heading toggles
                // it.
                textHelpers.hideViews(cl_hide_n_show);
                textHelpers.roatetArrow(0, tv_inventory_details, InwardVeihcleViewActivity.this);
                bt_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callInventoryPage();
                    }
                });
                permissionHelper.InventryEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit, 0);
                // Each list has its own try so a failure in the item rows still lets the liquid
                // rows draw.
                try {


                    for (int i = 0; i < inventryItemsArrayList.size(); i++) {
                        InventryItemsModel inventryItemsModel = inventryItemsArrayList.get(i);
                        final View inventry = getLayoutInflater().inflate(R.layout.row_adapter_inventory_details, null);
                        addView.setId(i);
                        CheckBox cb_title = inventry.findViewById(R.id.cb_title);
                        View v = inventry.findViewById(R.id.view);
                        v.setVisibility(View.VISIBLE);
                        cb_title.setText(inventryItemsModel.getValue());
                        cb_title.setButtonDrawable(R.drawable.cb_active);
                        EditText et_remarks = inventry.findViewById(R.id.et_remarks);
                        et_remarks.setText("" + inventryItemsModel.getRemarks());

                        ll_inverty_list.addView(inventry);
                        TextHelpers textHelpers = new TextHelpers();
                        textHelpers.setNonEditable(et_remarks);
                        // Rows with empty remarks show only the checkbox title.
                        if (inventryItemsModel.getRemarks().isEmpty() || inventryItemsModel.equals("")) {
                            et_remarks.setVisibility(View.GONE);
                        }


                    }
                } catch (Throwable e) {

                    except(String.valueOf(e), e);
                }

                try {


                    for (int i = 0; i < inventryLiquidArrayList.size(); i++) {
                        InventryItemsModel inventryItemsModel = inventryLiquidArrayList.get(i);
                        final View inventry = getLayoutInflater().inflate(R.layout.row_oil_seek_bar, null);
                        ll_inverty_oil_list.addView(inventry);
                        TextView tv_fuel_level_lable = inventry.findViewById(R.id.tv_fuel_level_lable);
                        tv_fuel_level_lable.setText("" + inventryItemsModel.getValue());
                        SeekBar seekBar = inventry.findViewById(R.id.seek_bar);
                        // Disabled so the bar only displays the recorded level and cannot be
                        // dragged.
                        seekBar.setEnabled(false);
                        try {
                            // Remarks hold the liquid level as a number, e.g. "75" gives progress
                            // 75; SeekBar clamps values outside 0..max, and a parse failure only
                            // leaves this one bar at its default.
                            seekBar.setProgress(new DigitsHelper().parseInt(inventryItemsModel.getRemarks()));
                        } catch (Throwable e) {

                            except(String.valueOf(e), e);
                        }
                    }
                } catch (Throwable e) {

                    except(String.valueOf(e), e);
                }

            } catch (Throwable e) {

                except(String.valueOf(e), e);
            }
        }
    }

    /**
     * Builds the voice of customer model from customer_voices and the optional attachment, then
     * lists each voice and adds a player when a recording exists.
     */
    private class vocInitiate extends AsyncTask<Void, Void, Void> {


        private View voc;

        public vocInitiate(View addView) {
            this.voc = addView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject job_order_details_ = new JSONObject(json_string);
                JSONArray jsonArray = job_order_details_.optJSONObject("job_order").optJSONArray("customer_voices");
                job_order_details_.optJSONObject("extras");
                JSONObject attachment1 = new JSONObject();
                VOCModel vocModel;
                JSONArray array = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    // The display name joins code and name, e.g. code "V01" and name "Noise"
                    // become "V01 / Noise"; code is then removed so only the joined name reaches
                    // the model.
                    obj.put("name", obj.optString("code") + " / " + obj.optString("name"));
                    obj.remove("code");
                    // The free-text details from pivot travel as "amount", which the card later
                    // appends after " - ".
                    obj.put("amount", obj.optJSONObject("pivot").optString("details"));
                    array.put(obj);
                }
                // The voices are nested under "customer_voices" so the JSON matches what VOCModel
                // expects.
                attachment1.put("customer_voices", array);

                // The attachment entry is added only when v_o_c_attachment exists; its id falls
                // back to 0 when missing.
                if (job_order_details_.optJSONObject("job_order").optJSONObject("v_o_c_attachment") != null) {
                    JSONObject id_path = new JSONObject();
                    id_path.put("id", job_order_details_.optJSONObject("job_order").optJSONObject("v_o_c_attachment").optInt("id"));
                    // The path is the job_order_attachments prefix followed by the stored file
                    // name.
                    id_path.put("path", job_order_attachments + job_order_details_.optJSONObject("job_order").optJSONObject("v_o_c_attachment").optString("name"));
                    attachment1.put("customer_voices_details", id_path);
                }
                vocModel = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create()
                        .fromJson(attachment1.toString(), VOCModel.class);
                inwardListModel.setVocModel(vocModel);

            } catch (Throwable e) {

                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                TextView tv_heading = voc.findViewById(R.id.tv_heading);
                View v1 = voc.findViewById(R.id.v1);
                v1.setVisibility(View.VISIBLE);
                ConstraintLayout cl_hide_n_show = voc.findViewById(R.id.cl_hide_n_show);
                Button bt_edit = voc.findViewById(R.id.bt_edit);
                Button bt_edit_ = voc.findViewById(R.id.bt_edit_);
                LinearLayout ll_inflatter = voc.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.voice_of_customer);
                bt_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callVOCPage();
                    }
                });
                bt_edit_.setVisibility(View.VISIBLE);
                bt_edit_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callVOCPage();
                    }
                });
                // This runs after bt_edit_ is made visible, so whatever it sets on the two buttons
                // takes precedence over that visibility.
                permissionHelper.VOCEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);
                permissionHelper.VOCEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit, 0);
                tv_heading.setOnClickListener(view -> {
                    textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);

                });
                textHelpers.hideViews(cl_hide_n_show);
                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);


                try {
                    // If doInBackground failed, getVocModel may be null and this throws; the catch
                    // below leaves the card with only its heading.
                    for (int i = 0; i < inwardListModel.getVocModel().getDropdownModelArrayList().size(); i++) {

                        DropdownModel additional_charges = (DropdownModel) inwardListModel.getVocModel().getDropdownModelArrayList().get(i);
                        View inner = getLayoutInflater().inflate(R.layout.layout_inner_tv_inflater, null);
                        ll_inflatter.addView(inner);
                        ImageView iv_check = inner.findViewById(R.id.iv_check);
                        iv_check.setVisibility(View.GONE);
                        TextView tv_sub_title = inner.findViewById(R.id.tv_sub_title);
                        TextView tv_title = inner.findViewById(R.id.tv_title);
                        tv_sub_title.setVisibility(View.GONE);
                        // getDimension already returns pixels, so the size is set in
                        // COMPLEX_UNIT_PX; passing it as SP would scale it a second time.
                        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14sp));
                        // Without details only the voice name is shown, otherwise "V01 / Noise -
                        // details".
                        if (additional_charges.getAmount().isEmpty()) {
                            tv_title.setText(additional_charges.getValue());
                        } else {
                            tv_title.setText(additional_charges.getValue() + " - " + additional_charges.getAmount());

                        }
                    }

                    // a recorded voice attachment exists: add the audio player
                    if (!inwardListModel.getVocModel().getDropdownModel().getId_().isEmpty()) {
                        View vocPlay = getLayoutInflater().inflate(R.layout.layout_play, null);
                        // These activity fields point at this card's player views, so play() and
                        // the player controls act on the most recently inflated player.
                        file_name_text_view = (TextView) vocPlay.findViewById(R.id.file_name_text_view);
                        mCurrentProgressTextView = (TextView) vocPlay.findViewById(R.id.current_progress_text_view);
                        mFileLengthTextView = (TextView) vocPlay.findViewById(R.id.file_length_text_view);
                        mSeekBar = (SeekBar) vocPlay.findViewById(R.id.seekbar);
                        mPlayButton = (ImageView) vocPlay.findViewById(R.id.fab_play);
                        ImageView iv_delete = vocPlay.findViewById(R.id.iv_delete);
                        iv_delete.setVisibility(View.GONE);

                        ll_inflatter.addView(vocPlay);


                        LinearLayout.LayoutParams llppp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // 10 dp margin on left, top and right, none at the bottom.
                        llppp.setMargins(textHelpers.dpToPx(10), textHelpers.dpToPx(10), textHelpers.dpToPx(10), 0);
                        vocPlay.setLayoutParams(llppp);
                        // Called only after the views are added and the fields set, since play()
                        // works through those fields.
                        play();
                    }
                } catch (Throwable e) {

                    except(String.valueOf(e), e);
                }
            } catch (Throwable e) {

                except(String.valueOf(e), e);
            }
        }

    }

    /**
     * Parses the road test part of the response off the UI thread into RoadTestModel. It then
     * fills the road test section's rows on the UI thread.
     */
    private class roadTestObservationsInitiate extends AsyncTask<Void, Void, Void> {
        private View road_test_observations;

        public roadTestObservationsInitiate(final View road_test_observations) {
            this.road_test_observations = road_test_observations;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                TextView tv_heading = road_test_observations.findViewById(R.id.tv_heading);
                ConstraintLayout cl_hide_n_show = road_test_observations.findViewById(R.id.cl_hide_n_show);
                LinearLayout ll_inflatter = road_test_observations.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.road_test_observations);
                View v1 = road_test_observations.findViewById(R.id.v1);
                Button btEdit = road_test_observations.findViewById(R.id.bt_edit);
                Button btEdit_1 = road_test_observations.findViewById(R.id.bt_edit_);

                v1.setVisibility(View.VISIBLE);

                tv_heading.setOnClickListener(view -> {
                    textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);
                });
                // Each section starts collapsed. Clicking the heading toggles cl_hide_n_show
                // through rotateArrow.
                textHelpers.hideViews(cl_hide_n_show);

                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);

                btEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callRoadTestObservationsPage();
                    }
                });

                btEdit_1.setVisibility(View.VISIBLE);
                btEdit_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callRoadTestObservationsPage();
                    }
                });
                // Both edit buttons lead to the same page. Each is passed through the same
                // permission rule with the job's approval and status, after its listener is
                // attached.
                permissionHelper.RoadTestEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit, 0);
                permissionHelper.RoadTestEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit_1, 0);

                String isEmploye = "";

                int isEmploye_ = inwardListModel.getRoadTestModel().getIsEmployee();
                if (isEmploye_ == 1) {
                    isEmploye = getResources().getString(R.string.employee);
                } else {
                    isEmploye = getResources().getString(R.string.customer);

                }

                // Built once before the loop and used only by row 3, e.g. a driver value "Ravi"
                // with id 12 gives "Ravi / 12".
                String value = inwardListModel.getRoadTestModel().getDriverDetailsModel().getValue() + " / " + inwardListModel.getRoadTestModel().getDriverDetailsModel().getId_();

                // Rows are added in index order 0 to 4. Row 0 (required or not) is always shown.
                // Rows 1 to 4 appear only when a road test is required. Rows 2 (trade plate) and 3
                // (done by) also need isEmployee == 1. Row 4 needs non-empty remarks. Rows that
                // are inflated but not added are dropped.
                for (int i = 0; i < 5; i++) {


                    // Inflated without a parent, so layout params in the row's root XML are not
                    // applied. addView then gives the row default LinearLayout params.
                    View view1 = getLayoutInflater().inflate(R.layout.layout_inner_tv_inflater, null);
                    ImageView iv_check = view1.findViewById(R.id.iv_check);
                    iv_check.setVisibility(View.GONE);
                    TextView tv_sub_title = view1.findViewById(R.id.tv_sub_title);
                    tv_sub_title.setTextColor(getResources().getColor(R.color.textColor_new_bold));
                    TextView tv_title = view1.findViewById(R.id.tv_title);


                    if (i == 0) {
                        tv_title.setText(R.string.road_test);

                        int is_r = inwardListModel.getRoadTestModel().getIsRequired();
                        if (is_r == 1) {
                            tv_sub_title.setText(getResources().getString(R.string.required));

                        } else {
                            tv_sub_title.setText(getResources().getString(R.string.not_required));

                        }


                        ll_inflatter.addView(view1);
                    }


                    if (inwardListModel.getRoadTestModel().getIsRequired() == 1) {

                        if (i == 1) {
                            tv_title.setText(R.string.road_test_by);
                            tv_sub_title.setText(isEmploye);
                            ll_inflatter.addView(view1);

                        } else if (i == 2) {
                            if (inwardListModel.getRoadTestModel().getIsEmployee() == 1) {
                                tv_title.setText(R.string.trade_plate_number);
                                tv_sub_title.setText(inwardListModel.getRoadTestModel().getTradePlateNumberModel().getValue());

                                ll_inflatter.addView(view1);
                            }
                        } else if (i == 3) {
                            if (inwardListModel.getRoadTestModel().getIsEmployee() == 1) {
                                tv_title.setText(R.string.road_test_done_by);
                                tv_sub_title.setText(value);
                                ll_inflatter.addView(view1);

                            }
                        } else if (i == 4) {
                            if (!inwardListModel.getRoadTestModel().getRemarks().isEmpty()) {
                                tv_title.setText(R.string.observations);
                                tv_sub_title.setText(inwardListModel.getRoadTestModel().getRemarks());
                                ll_inflatter.addView(view1);
                            }
                        }

                    }


                }


            } catch (Throwable throwable) {
                // Any failure while building the rows stops the remaining rows. It is passed to
                // except together with its text.
                except(String.valueOf(throwable), throwable);
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject(json_string);
                JSONObject jsonObject1 = new JSONObject();
                JSONObject jsonObject2 = jsonObject.optJSONObject("job_order");
                jsonObject1.put("extras", jsonObject.optJSONObject("extras"));
                // optInt returns 0 when the key is missing, so an absent flag reads as not
                // required. If "job_order" itself is missing, jsonObject2 is null, the next call
                // throws, and the catch below takes it.
                jsonObject1.put("is_road_test_required", jsonObject2.optInt("is_road_test_required"));
                jsonObject1.put("road_test_report", jsonObject2.optString("road_test_report"));
                jsonObject1.put("road_test_prefered_by", jsonObject2.optJSONObject("road_test_prefered_by"));
                int emp = 0;
                JSONObject jsonObject3 = new JSONObject();
                // Only a road_test_done_by_id of exactly 8101 marks the test as done by an
                // employee. Any other value, including a missing key (optInt gives 0), yields
                // isEmployee 0.
                if (jsonObject2.optInt("road_test_done_by_id") == 8101) {
                    emp = 1;
                }
                jsonObject1.put("isEmployee", emp);

                // The trade plate entry is added only when the source object exists. If it is
                // absent, the parsed model has no trade plate value for row 2.
                if (jsonObject2.optJSONObject("trade_plate_number") != null) {

                    // The trade plate object is reshaped for RoadTestModel. Both "id" and "name"
                    // take the plate text, and "minimum_amount" carries the source "id".
                    jsonObject3.put("id", jsonObject2.optJSONObject("trade_plate_number").optString("trade_plate_number"));
                    jsonObject3.put("name", jsonObject2.optJSONObject("trade_plate_number").optString("trade_plate_number"));
                    jsonObject3.put("minimum_amount", jsonObject2.optJSONObject("trade_plate_number").optString("id"));
                    jsonObject1.put("road_test_trade_plate_number", jsonObject3);

                }
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                RoadTestModel roadTestModel = gson.fromJson(jsonObject1.toString(), RoadTestModel.class);

                // This runs on the background thread, and onPostExecute reads the result on the UI
                // thread. If parsing throws, the error is only printed and the model is not
                // replaced, so onPostExecute reads whatever was there before. Any failure there
                // lands in its own catch and is passed to except.
                inwardListModel.setRoadTestModel(roadTestModel);


            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Builds DiagnosisModel from job_order fields off the UI thread. It then shows up to three
     * diagnosis rows in the given section.
     */
    private class expertDiagnosisReport extends AsyncTask<Void, Void, Void> {
        private View expert_diagnosis_report;

        public expertDiagnosisReport(final View expert_diagnosis_report) {
            this.expert_diagnosis_report = expert_diagnosis_report;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject(json_string);
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("extras", jsonObject.optJSONObject("extras"));
                jsonObject1.put("expert_diagnosis_report", jsonObject.optJSONObject("job_order").optString("expert_diagnosis_report"));
                jsonObject1.put("expert_diagnosis_report_by", jsonObject.optJSONObject("job_order").optJSONObject("expert_diagnosis_report_by"));
                // Stored as a boolean, unlike the road test flag, which stays an int. Only the
                // value 1 counts as required.
                jsonObject1.put("is_expert_diagnosis_required", jsonObject.optJSONObject("job_order").optInt("is_expert_diagnosis_required") == 1);
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                DiagnosisModel diagnosisModel = gson.fromJson(jsonObject1.toString(), DiagnosisModel.class);

                inwardListModel.setDiagnosisModel(diagnosisModel);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                TextView tv_heading = expert_diagnosis_report.findViewById(R.id.tv_heading);
                ConstraintLayout cl_hide_n_show = expert_diagnosis_report.findViewById(R.id.cl_hide_n_show);
                LinearLayout ll_inflatter = expert_diagnosis_report.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.report_diagnosed_by);
                View v1 = expert_diagnosis_report.findViewById(R.id.v1);
                Button btEdit = expert_diagnosis_report.findViewById(R.id.bt_edit);
                Button btEdit_1 = expert_diagnosis_report.findViewById(R.id.bt_edit_);

                v1.setVisibility(View.VISIBLE);

                tv_heading.setOnClickListener(view -> {
                    textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);
                });
                textHelpers.hideViews(cl_hide_n_show);

                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);

                btEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callExpertDiagnosisPage();
                    }
                });

                btEdit_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callExpertDiagnosisPage();
                    }
                });
                permissionHelper.DiagnosisEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit, 0);

                permissionHelper.DiagnosisEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit_1, 0);


                // Rows are added in loop order, so "done by" (i == 1) is shown before the outcome
                // (i == 2), even though the branches are written the other way round. Rows 1 and 2
                // appear only when diagnosis is needed.
                for (int i = 0; i < 3; i++) {
                    View view1 = getLayoutInflater().inflate(R.layout.layout_inner_tv_inflater, null);
                    ImageView iv_check = view1.findViewById(R.id.iv_check);
                    iv_check.setVisibility(View.GONE);
                    TextView tv_sub_title = view1.findViewById(R.id.tv_sub_title);
                    tv_sub_title.setTextColor(getResources().getColor(R.color.textColor_new_bold));
                    TextView tv_title = view1.findViewById(R.id.tv_title);

                    if (i == 0) {
                        tv_title.setText("Expert Diagnosis Required ?");
                        tv_sub_title.setText(inwardListModel.getDiagnosisModel().isNeed() ? "Yes" : "No");
                        ll_inflatter.addView(view1);
                    } else if (i == 2) {
                        if (inwardListModel.getDiagnosisModel().isNeed()) {
                            tv_title.setText(R.string.expert_diagnosis_outcome);
                            // The string concatenation turns a null report into the text "null"
                            // instead of throwing.
                            tv_sub_title.setText("" + inwardListModel.getDiagnosisModel().getReport());
                            ll_inflatter.addView(view1);
                        }

                    } else if (i == 1) {
                        if (inwardListModel.getDiagnosisModel().isNeed()) {
                            tv_title.setText(R.string.report_done_by);
                            tv_sub_title.setText("" + inwardListModel.getDiagnosisModel().getReportModel().getValue());
                            ll_inflatter.addView(view1);
                        }

                    }


                }


            } catch (Throwable throwable) {
                except(String.valueOf(throwable), throwable);
            }
        }
    }


    /**
     * Groups inspection items by group name in the background. It then inflates one block per
     * group, with one row per item, in the given section.
     */
    private class inspectionReport extends AsyncTask<Void, Void, Void> {
        private View inspection_report;
        /**
         * Groups are keyed by their name, so a later group with the same name replaces an earlier
         * one. HashMap iteration order is also used when the headers are built, so groups may not
         * appear in the order of the JSON array.
         */
        private HashMap<String, ArrayList<InspectionItemModel>> inspectionItemHashMap = new HashMap<>();

        public inspectionReport(final View inspection_report) {
            this.inspection_report = inspection_report;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject(json_string);

                JSONArray jsonArray = jsonObject.optJSONArray("vehicle_inspection_item_groups");
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each group has its own try, so a malformed group is skipped and the
                    // remaining groups are still collected.
                    try {
                        JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
                        JSONObject vehicleInspectionItemslist = jsonObject_.optJSONObject("vehicle_inspection_items");
                        Iterator<String> inKeys = vehicleInspectionItemslist.keys();
                        ArrayList<InspectionItemModel> a1 = new ArrayList<>();


                        while (inKeys.hasNext()) {
                            String key = inKeys.next();

                            // Only object values under vehicle_inspection_items become items.
                            // Other values under the same object are ignored.
                            if (vehicleInspectionItemslist.get(key) instanceof JSONObject) {

                                InspectionItemModel inspectionItemModel = gson.fromJson(vehicleInspectionItemslist.optJSONObject(key).toString(), InspectionItemModel.class);
                                a1.add(inspectionItemModel);
                            }


                        }

                        // A group without "name" is stored under the empty-string key.
                        inspectionItemHashMap.put(jsonObject_.optString("name"), a1);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }


                // Parsing "{}" gives an InspectionModel holding only its defaults. Its header list
                // is set just below.
                InspectionModel inspectionModel = gson.fromJson(new JSONObject().toString(), InspectionModel.class);

                Iterator iterator = inspectionItemHashMap.entrySet().iterator();

                ArrayList<InspectionHeaderModel> inspectionHeaderModels = new ArrayList<>();

                for (Map.Entry<String, ArrayList<InspectionItemModel>> key_ : inspectionItemHashMap.entrySet()) {
                    String keye = key_.getKey();
                    ArrayList<InspectionItemModel> inspectionModels = key_.getValue();
                    InspectionHeaderModel headerModel = new InspectionHeaderModel();
                    headerModel.setGroup(String.valueOf(keye));
                    headerModel.setInspectionItemsArrayList(inspectionModels);
                    inspectionHeaderModels.add(headerModel);
                }
                inspectionModel.setInspectionHeaderModel(inspectionHeaderModels);


                inwardListModel.setInspectionModel(inspectionModel);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                TextView tv_heading = inspection_report.findViewById(R.id.tv_heading);

                View v = inspection_report.findViewById(R.id.v1);
                Button btEdit = inspection_report.findViewById(R.id.bt_edit);
                Button btEdit_1 = inspection_report.findViewById(R.id.bt_edit_);

                v.setVisibility(View.VISIBLE);

                ConstraintLayout cl_hide_n_show = inspection_report.findViewById(R.id.cl_hide_n_show);
                LinearLayout ll_inflatter = inspection_report.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.inspection_report);
                tv_heading.setOnClickListener(view -> {
                    textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);
                });
                textHelpers.hideViews(cl_hide_n_show);

                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);

                btEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callInspectionReportPage();

                    }
                });

                btEdit_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callInspectionReportPage();


                    }
                });
                permissionHelper.InspectionEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit, 0);
                permissionHelper.InspectionEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit_1, 0);


                ArrayList<InspectionHeaderModel> m2 = inwardListModel.getInspectionModel().getInspectionHeaderModel();


                // Items inside a group keep the insertion order of their keys in
                // vehicle_inspection_items. An empty group still shows its title with no rows.
                for (int i = 0; i < m2.size(); i++) {
                    InspectionHeaderModel m3 = m2.get(i);
                    View view = getLayoutInflater().inflate(R.layout.layout_inner_inspection_inflater, null);
                    LinearLayout ll_inspection = view.findViewById(R.id.ll_inspection);
                    TextView tv_title = view.findViewById(R.id.tv_title);
                    tv_title.setText(m3.getGroup() + "");
                    ll_inflatter.addView(view);
                    ArrayList<InspectionItemModel> m4 = m3.getInspectionItemsArrayList();
                    for (int j = 0; j < m4.size(); j++) {
                        InspectionItemModel inspectionItemModel = m4.get(j);
                        View view1 = getLayoutInflater().inflate(R.layout.layout_inspection_item_inflater, null);
                        TextView tv_inspection = view1.findViewById(R.id.tv_inspection);
                        ImageView iv_check = view1.findViewById(R.id.iv_check);
                        ll_inspection.addView(view1);
                        tv_inspection.setText(inspectionItemModel.getName() + "");

                        int status = inspectionItemModel.getStatus();
                        // Status 8020 gets the good icon and 8021 the average icon. Every other
                        // value, including 0 from a missing status, falls through to the bad icon.
                        if (status == 8020) {
                            iv_check.setBackgroundResource(R.drawable.ic_radio_good_active);
                        } else if (status == 8021) {
                            iv_check.setBackgroundResource(R.drawable.ic_radio_average_active);
                        } else {
                            iv_check.setBackgroundResource(R.drawable.ic_radio_bad_active);
                        }


                    }

                }


            } catch (Throwable throwable) {
                except(String.valueOf(throwable), throwable);
            }

        }
    }

    /**
     * Builds the DMS checklist model from json_string off the main thread, then renders it as a
     * read-only checklist with the campaign list.
     */
    private class dmsChecklistInitiate extends AsyncTask<Void, Void, Void> {
        private View dmsChecklist;

        public dmsChecklistInitiate(View dmsChecklist) {
            this.dmsChecklist = dmsChecklist;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Any failure while building or parsing is printed and swallowed, so onPostExecute
            // still runs.
            try {
                /**
                 * create json for dms check list
                 */
                JSONObject jsonObject = new JSONObject(json_string);
                JSONObject dms_json = new JSONObject();
                // job_order must be present. Without it the reads below throw and the whole DMS
                // block is skipped by the outer catch.
                JSONObject jsonObject1 = jsonObject.optJSONObject("job_order");



                String attachmentPath = jsonObject.optString("attachement_path_dms");
                JSONObject jsonObjectWrrany = jsonObject1.optJSONObject("warrenty_policy_attachment");
                dms_json.put("warrenty_policy_attachment", jsonObjectWrrany);

                jsonObjectWrrany = jsonObject1.optJSONObject("e_w_p_attachment");
                dms_json.put("e_w_p_attachment", jsonObjectWrrany);


                JSONArray jsonipd = jsonObject1.optJSONArray("a_m_c_attachment");
                dms_json.put("a_m_c_attachment", jsonipd);

                dms_json.put("ewp_expiry_date", jsonObject1.optString("ewp_expiry_date"));
                // amc_date falls back to "N/A", while the other optString reads fall back to an
                // empty string.
                dms_json.put("amc_date", jsonObject1.optString("amc_date", "N/A"));
                dms_json.put("warranty_expiry_date", jsonObject1.optString("warranty_expiry_date"));
                dms_json.put("path", attachmentPath);

                // A missing or 0 value maps to false, and any other integer maps to true.
                dms_json.put("is_dms_verified", jsonObject1.optInt("is_dms_verified", 0) == 0 ? false: true);
                dms_json.put("starting_km", jsonObject1.optString("starting_km"));
                dms_json.put("ending_km", jsonObject1.optString("ending_km"));
                dms_json.put("amc_starting_date", jsonObject1.optString("amc_starting_date"));
                dms_json.put("amc_ending_date", jsonObject1.optString("amc_ending_date"));
                dms_json.put("campaign_not_carried_remarks", jsonObject1.optString("campaign_not_carried_remarks"));
                dms_json.put("is_campaign_carried", jsonObject1.optInt("is_campaign_carried") == 0 ? false: true);
                dms_json.put("km_reading_type_id", jsonObject1.optInt("km_reading_type_id"));

                String status = jsonObject1.optString("amc_status");
                // amc_status is written only when it parses as an integer. When it is missing or
                // not numeric the key is left out and DMSModel gets no value from this JSON.
                try {
                    dms_json.put("amc_status", Integer.parseInt(status));
                }  catch (Exception e) {
                    e.printStackTrace();
                }

                /**
                 * create campaign
                 */

                JSONObject jsonObject2;
                JSONArray campaignArray = new JSONArray();
                JSONObject jo;
                jo = new JSONObject(json_string);
                if (jo.optJSONArray("campaigns") != null) {
                    for (int i = 0; i < jo.optJSONArray("campaigns").length(); i++) {
                        jsonObject2 = new JSONObject();
                        JSONObject jsonObject3 = new JSONObject();
                        JSONObject jsonObject4 = new JSONObject();
                        JSONObject jsonObject5 = new JSONObject();
                        JSONObject jsonObject7 = new JSONObject();
                        // Every campaigns entry must be an object. Anything else throws here and
                        // drops the whole DMS model, not just this campaign.
                        jsonObject3 = (JSONObject) jo.optJSONArray("campaigns").get(i);
                        jsonObject2.put("authorisation_no", jsonObject3.optString("authorisation_no"));

                        if (jsonObject3.optJSONObject("fault_type") != null) {
                            jsonObject4 = jsonObject3.optJSONObject("fault_type");
                            // The fault type code goes under the key falseCode, and the Gson
                            // mapping of DMSModel has to use that same key.
                            jsonObject2.put("falseCode", jsonObject4.optString("code"));

                        }
                        if (jsonObject3.optJSONObject("claim_type") != null) {
                            jsonObject5 = jsonObject3.optJSONObject("claim_type");
                            jsonObject2.put("claimType", jsonObject5.optString("name"));

                        }
                        if (jsonObject3.optJSONObject("complaint_type") != null) {
                            jsonObject5 = jsonObject3.optJSONObject("complaint_type");
                            jsonObject2.put("complaintCode", jsonObject5.optString("code"));

                        }
                        JSONArray jsonArrayPart = new JSONArray();
                        JSONArray jsonArrayLabour = new JSONArray();
                        if (jsonObject3.optJSONArray("campaign_labours") != null) {
                            for (int j = 0; j < jsonObject3.optJSONArray("campaign_labours").length(); j++) {
                                jsonObject7 = (JSONObject) jsonObject3.optJSONArray("campaign_labours").get(j);
                                JSONObject jsonObject8 = new JSONObject();
                                jsonObject8.put("name", jsonObject7.optString("code"));
                                // A labour without a pivot object gets the amount "0.00".
                                jsonObject8.put("amount", jsonObject7.optJSONObject("pivot") != null ? jsonObject7.optJSONObject("pivot").optString("amount") : "0.00");
                                jsonArrayLabour.put(jsonObject8);
                            }
                        }
                        if (jsonObject3.optJSONArray("campaign_parts") != null) {
                            // The parts count is read once, before the loop starts.
                            for (int j = 0, i2 = jsonObject3.optJSONArray("campaign_parts").length(); j < i2; j++) {
                                jsonObject7 = (JSONObject) jsonObject3.optJSONArray("campaign_parts").get(j);
                                JSONObject jsonObject8 = new JSONObject();
                                jsonObject8.put("name", jsonObject7.optString("code"));
                                jsonObject8.put("amount", jsonObject7.optString("name"));
                                jsonArrayPart.put(jsonObject8);
                            }
                        }

                        jsonObject2.put("labours", jsonArrayLabour);
                        jsonObject2.put("Parts", jsonArrayPart);
                        campaignArray.put(jsonObject2);
                    }
                }
                /**
                 * Addind membership details
                 */
                JSONObject amc_member = jo.optJSONObject("job_order").optJSONObject("amc_member");
                // Membership fields are written only when amc_member exists. The policy name and
                // type also need amc_policy.
                if (amc_member != null) {
                    dms_json.put("membership_expiry", amc_member.optString("expiry_date"));
                    if (amc_member.optJSONObject("amc_policy") != null) {
                        dms_json.put("membership_name", amc_member.optJSONObject("amc_policy").optString("name"));
                        dms_json.put("memebership_type", amc_member.optJSONObject("amc_policy").optString("type"));
                    }
                }
                /**
                 * adding campaign
                 */
                dms_json.put("campaign", campaignArray);

                /**
                 * adding temp objects
                 */
                JSONArray temp = new JSONArray();
                // temp is always written as an empty array.
                dms_json.put("temp", temp);
                DMSModel dmsModelRes = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create()
                        .fromJson(dms_json.toString(), DMSModel.class);
                // The model is set on the worker thread and read in onPostExecute. AsyncTask makes
                // this write visible on the main thread. If parsing failed, the previous DMS model
                // is left unchanged.
                inwardListModel.setDmsModel(dmsModelRes);

            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Every dropdown entry is appended to the existing image list, so running this
                // twice on the same model would add each entry again.
                for (int i = 0; i < inwardListModel.getDmsModel().getDropdownModelArrayList().size(); i++) {
                    DropdownModel dropdownModel = inwardListModel.getDmsModel().getDropdownModelArrayList().get(i);
                    ImageModel imageModel = new ImageModel(null, null, dropdownModel);
                    inwardListModel.getDmsModel().getImageModelArrayList().add(imageModel);
                }
                TextView tv_heading = dmsChecklist.findViewById(R.id.tv_heading);
                Button edit = dmsChecklist.findViewById(R.id.bt_edit);
                Button edit_ = dmsChecklist.findViewById(R.id.bt_edit_);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callDms();
                    }
                });
                edit_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callDms();
                    }
                });

                // Both DMS edit buttons follow the same permission rule, with the same arguments.
                permissionHelper.DMSEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit_, 0);
                permissionHelper.DMSEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit, 0);
                ConstraintLayout hideNshow = dmsChecklist.findViewById(R.id.cl_hide_n_show);
                LinearLayout inflatter = dmsChecklist.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.dms_checklist);
                dmsChecklist.findViewById(R.id.v1).setVisibility(View.VISIBLE);
                tv_heading.setOnClickListener(v -> textHelpers.rotateArrow((TextView) v, hideNshow, InwardVeihcleViewActivity.this));
                // The section starts collapsed, with its arrow in state 0, and tapping the heading
                // toggles it.
                textHelpers.hideViews(hideNshow);
                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);

                // The view is inflated with no parent, so the root layout params from XML are not
                // applied. That is why the lint warning is suppressed.
                @SuppressLint("InflateParams") View mydms = getLayoutInflater().inflate(R.layout.layout_dms_, null);
                mydms.setBackgroundColor(getResources().getColor(R.color.white));
                inflatter.addView(mydms);
                ConstraintLayout header = mydms.findViewById(R.id.cl_head);
                TextView header_text = mydms.findViewById(R.id.tv_dms_check_list);
                header_text.setVisibility(View.GONE);
                CheckBox check_box = mydms.findViewById(R.id.cb_dms);
                check_box.setClickable(false);
                LinearLayout checkList = mydms.findViewById(R.id.ll_dms_check_list);
                LinearLayout campaignList = mydms.findViewById(R.id.ll_dms_campaign_list);
                campaignList.setPadding(0, 0, 0, 0);
                // These params replace the header's own, giving full width, wrapped height and no
                // margins.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // This local TextHelpers shadows the field and is used only for dpToPx below. The
                // heading listener above uses the field.
                TextHelpers textHelpers = new TextHelpers();
                params.setMargins(0, 0, 0, 0);
                header.setLayoutParams(params);
                check_box.setVisibility(View.GONE);
                header.setBackground(null);
                // Six slots in fixed order. Slots 0, 1 and 4 are yes/no rows built here, slot 3
                // goes to addDmsKm, and slots 2 and 5 go to addDmsViews. For slots 2, 3 and 5 the
                // row inflated here is never added.
                for (int i = 0; i < 6; i++) {
                    View view = getLayoutInflater().inflate(R.layout.row_lable_radio_group, null);
                    TextView label = view.findViewById(R.id.tv_lable);
                    RadioGroup rd = view.findViewById(R.id.radio_grp);
                    RadioButton rd1 = view.findViewById(R.id.rd1);
                    rd1.setText(getResources().getString(R.string.yes));
                    RadioButton rd2 = view.findViewById(R.id.rd2);
                    rd2.setText(getResources().getString(R.string.no));
                    rd.clearCheck();
                    view.setTag(i);
                    rd1.setBackgroundColor(getResources().getColor(R.color.white));
                    rd2.setBackgroundColor(getResources().getColor(R.color.white));
                    rd1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    rd1.setPadding(0, textHelpers.dpToPx(5), 0, 0);
                    // Removing the button drawables and hiding the other button leaves only the
                    // chosen answer's text visible.
                    rd1.setButtonDrawable(null);
                    rd2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    rd2.setPadding(0, textHelpers.dpToPx(5), 0, 0);
                    rd2.setButtonDrawable(null);
                    switch (i) {
                        case 0:
                            checkList.addView(view, checkList.getChildCount());
                            label.setText(getResources().getString(R.string.amc));
                            // No is shown only for an amc status of -1. Every other value, 0
                            // included, shows Yes.
                            if (inwardListModel.getDmsModel().getAmcStatus_() == -1) {
                                rd2.setChecked(true);
                                rd1.setVisibility(View.GONE);
                            } else {
                                rd1.setChecked(true);
                                rd2.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            checkList.addView(view, checkList.getChildCount());
                            label.setText(getResources().getString(R.string.amc_status));
                            rd1.setText("Active");
                            rd2.setText("Inactive");
                            // Only 0 and 1 pick an answer. Any other value, -1 included, leaves
                            // both buttons visible and unchecked, because of clearCheck above.
                            if (inwardListModel.getDmsModel().getAmcStatus_() == 0) {
                                rd2.setChecked(true);
                                rd1.setVisibility(View.GONE);
                            } else if (inwardListModel.getDmsModel().getAmcStatus_() == 1) {
                                rd1.setChecked(true);
                                rd2.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            addDmsKm(i, checkList);
                            break;
                        case 4:
                            checkList.addView(view, checkList.getChildCount());
                            label.setText(getResources().getString(R.string.extended_warranty));
                            // An empty ewp expiry date shows No, and a missing one arrives here as
                            // an empty string.
                            if (inwardListModel.getDmsModel().getEwpDate().isEmpty()) {
                                rd2.setChecked(true);
                                rd1.setVisibility(View.GONE);
                            } else {
                                rd1.setChecked(true);
                                rd2.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            addDmsViews(i, checkList);
                            break;
                    }
                    // Every row is read-only, because changes go through the edit buttons instead.
                    rd.setClickable(false);
                    rd1.setClickable(false);
                    rd2.setClickable(false);
                }
                // Added after the six slots, so its rows follow them in the list.
                callActionDefault(checkList);
                if (inwardListModel.getDmsModel().getMemberShipDetails().isEmpty()) {
                    inflateMemberShip(checkList);
                }
                inflateCampaign(campaignList);
                check_box.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                check_box.setPadding(0, 0, 0, 0);
                check_box.setButtonDrawable(null);
                if (inwardListModel.getDmsModel().isDms()) {
                    check_box.setText("Verified in SAP/DBM");
                } else {
                    check_box.setText("Not-Verified in SAP/DBM");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }


        }
    }

    /**
     * Parses schedule_maintenance into a ScheduleModel off the main thread, then shows its labour
     * and part lists and the total.
     */
    private class oemRecommedations extends AsyncTask<Void, Void, Void> {
        private View oem_recommendations;
        /**
         * These start as empty lists so the adapters still get non-null lists when parsing fails
         * early.
         */
        private ArrayList<ScheduleItemModel> labourDetailArrrayList = new ArrayList<>(), partDetailArraylist = new ArrayList<>();
        /** This card's own schedule: the additional card's task sets inwardListModel's too. */
        private ScheduleModel scheduleModel;

        public oemRecommedations(View oem_recommendations) {
            this.oem_recommendations = oem_recommendations;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JSONObject jsonObject = null;
            try {
                String data = json_string;
                jsonObject = new JSONObject(data);
                GsonBuilder gsonBuilder = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting();
                Gson gson = gsonBuilder.create();
                JSONObject schedule = new JSONObject();
                // Commas are stripped before parsing, so "1,250.50" becomes 1250.5. A missing
                // amount gives an empty string, which throws here and skips everything below,
                // leaving the lists as the empty ones set at construction.
                double total_amount = Double.parseDouble(jsonObject
                        .optJSONObject("schedule_maintenance")
                        .optString("total_amount").replace(",",""));
                schedule.put("total_amount", total_amount);

                double labour_amount = Double.parseDouble(jsonObject
                        .optJSONObject("schedule_maintenance")
                        .optString("labour_amount").replace(",",""));
                schedule.put("labour_amount", labour_amount);

                double parts_amount = Double.parseDouble(jsonObject
                        .optJSONObject("schedule_maintenance")
                        .optString("part_amount").replace(",",""));
                // part_amount is stored under parts_rate, and that key name must match what
                // ScheduleModel maps.
                schedule.put("parts_rate", parts_amount);

                // part_details may arrive as an object keyed by id; turn it into an array
                if (jsonObject.optJSONObject("schedule_maintenance").optJSONObject("part_details") instanceof JSONObject)
                {
                    // Reached only when part_details is an object. An array passes through
                    // untouched because optJSONObject returns null for it. Values that are not
                    // objects are dropped, and order follows the keys() iteration.
                    JSONObject parts = jsonObject.optJSONObject("schedule_maintenance").optJSONObject("part_details");
                    Iterator<String> keysIterator = parts.keys();
                    JSONArray jsonartpart_details = new JSONArray();
                    while (keysIterator.hasNext()) {
                        String key = keysIterator.next();
                        if (parts.get(key) instanceof  JSONObject){
                            jsonartpart_details.put(parts.get(key));
                        }
                    }
                    jsonObject.optJSONObject("schedule_maintenance").remove("part_details");
                    jsonObject.optJSONObject("schedule_maintenance").put("part_details",jsonartpart_details);
                }

                // Each part entry's flat split_order_type string becomes an object, for example
                // "Paid" with split_order_type_id 3 becomes {"id":"3","name":"Paid"}, and a
                // missing id gives "0". This must run after the array conversion above, since it
                // reads part_details as an array. A missing part_details makes this throw and
                // abandons the whole schedule.
                for (int i = 0; i < jsonObject.optJSONObject("schedule_maintenance").optJSONArray("part_details").length(); i++) {
                    JSONObject partsObject = (JSONObject) jsonObject
                            .optJSONObject("schedule_maintenance")
                            .optJSONArray("part_details")
                            .get(i);
                    String ordertype = partsObject.optString("split_order_type");
                    partsObject.remove("split_order_type");
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("id","" + partsObject.optInt("split_order_type_id"));
                    jsonObject2.put("name",ordertype);
                    partsObject.put("split_order_type",jsonObject2);
                }


                if (jsonObject.optJSONObject("schedule_maintenance").optJSONObject("labour_details") instanceof JSONObject)
                {
                    JSONObject parts = jsonObject.optJSONObject("schedule_maintenance").optJSONObject("labour_details");
                    Iterator<String> keysIterator = parts.keys();
                    JSONArray jsonartpart_details = new JSONArray();
                    while (keysIterator.hasNext()) {
                        String key = keysIterator.next();
                        if (parts.get(key) instanceof  JSONObject){
                            jsonartpart_details.put(parts.get(key));
                        }
                    }
                    jsonObject.optJSONObject("schedule_maintenance").remove("labour_details");
                    jsonObject.optJSONObject("schedule_maintenance").put("labour_details",jsonartpart_details);
                }

                // Same reshaping as for parts, so labour and part entries carry split_order_type
                // in the same {id, name} form.
                for (int i = 0; i < jsonObject.optJSONObject("schedule_maintenance").optJSONArray("labour_details").length(); i++) {
                    JSONObject partsObject = (JSONObject) jsonObject.optJSONObject("schedule_maintenance").optJSONArray("labour_details").get(i);
                    String ordertype = partsObject.optString("split_order_type");
                    partsObject.remove("split_order_type");
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("id","" + partsObject.optInt("split_order_type_id"));
                    jsonObject2.put("name",ordertype);
                    partsObject.put("split_order_type",jsonObject2);
                }

                // The arrays were edited in place inside jsonObject, so reading them back here
                // picks up the reshaped entries.
                schedule.put("labour_details", jsonObject.optJSONObject("schedule_maintenance").optJSONArray("labour_details"));
                schedule.put("part_details", jsonObject.optJSONObject("schedule_maintenance").optJSONArray("part_details"));

                /**
                 * parse schedule model
                 */
                scheduleModel = gson.fromJson(schedule.toString(), ScheduleModel.class);
                /**
                 * update schedule model;
                 */
                inwardListModel.setScheduleModel(scheduleModel);

                // The adapters below are given these same list references from the model.
                labourDetailArrrayList = scheduleModel.getScheduleLabourModelArrayList();
                partDetailArraylist = scheduleModel.getSchedulePartModelArrayList();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                TextView heading = oem_recommendations.findViewById(R.id.tv_heading);
                Button edit = oem_recommendations.findViewById(R.id.bt_edit);
                Button edit_ = oem_recommendations.findViewById(R.id.bt_edit_);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callOEMRecomendations();
                    }
                });
                edit_.setVisibility(View.VISIBLE);
                edit_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callOEMRecomendations();
                    }
                });
                // When flag is 2 the permission helper is skipped, and edit_ stays visible as set
                // above.
                if (flag != 2) {
                    permissionHelper.ScheduleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit_, 0);
                    permissionHelper.ScheduleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit, 0);
                }

                ConstraintLayout hideNshow = oem_recommendations.findViewById(R.id.cl_hide_n_show);
                LinearLayout inflatter = oem_recommendations.findViewById(R.id.ll_inflatter);
                heading.setText(R.string.scheduled_maintenance);
                oem_recommendations.findViewById(R.id.v1).setVisibility(View.VISIBLE);
                heading.setOnClickListener(v -> textHelpers.rotateArrow((TextView) v, hideNshow, InwardVeihcleViewActivity.this));
                textHelpers.hideViews(hideNshow);
                textHelpers.roatetArrow(0, heading, InwardVeihcleViewActivity.this);
                // v1 ends up hidden in this section, which overrides the VISIBLE set a few lines
                // earlier.
                oem_recommendations.findViewById(R.id.v1).setVisibility(View.GONE);
                @SuppressLint("InflateParams") View myOEMRecommedations = getLayoutInflater().inflate(R.layout.activity_schdeuled_maintenance, null);
                inflatter.addView(myOEMRecommedations);
                ConstraintLayout head = myOEMRecommedations.findViewById(R.id.head);
                TextView tv_tolal_amount = myOEMRecommedations.findViewById(R.id.tv_tolal_amount);
                ConstraintLayout addLabour = myOEMRecommedations.findViewById(R.id.cl_add_labour);
                addLabour.setVisibility(View.GONE);
                ConstraintLayout addParts = myOEMRecommedations.findViewById(R.id.cl_add_parts);
                ConstraintLayout bottom = myOEMRecommedations.findViewById(R.id.bottom);
                RecyclerView rv_labour_details = myOEMRecommedations.findViewById(R.id.rv_labour_details);
                RecyclerView rv_part_details = myOEMRecommedations.findViewById(R.id.rv_part_details);
                bottom.setVisibility(View.GONE);
                addParts.setVisibility(View.GONE);
                head.setVisibility(View.GONE);

                DecimalFormat df = new DecimalFormat(getResources().getString(R.string.decimal_format));
                // If parsing failed, the schedule model is missing here.
                // This throws, and the error is reported through except.
                tv_tolal_amount.setText(getResources().getString(R.string.rupee_symbol) + " " + df.format(scheduleModel.getTotalAmount()));
                // The fourth argument is 0 for the labour list and 1 for the parts list, and the
                // other arguments are the same for both.
                SchduleMaintenanceAdapter schduleMaintenanceAdapter = new SchduleMaintenanceAdapter(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this, labourDetailArrrayList, 0, 2, 0);
                rv_labour_details.setAdapter(schduleMaintenanceAdapter);
                schduleMaintenanceAdapter.notifyDataSetChanged();

                SchduleMaintenanceAdapter schduleMaintenanceAdapter1 = new SchduleMaintenanceAdapter(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this, partDetailArraylist, 1, 2, 0);
                rv_part_details.setAdapter(schduleMaintenanceAdapter1);
                schduleMaintenanceAdapter1.notifyDataSetChanged();
            } catch (Throwable t) {
                except(String.valueOf(t), t);
            }


        }
    }

    /**
     * Parses json_string off the main thread and stores the result on inwardListModel.
     * onPostExecute then builds the section views on the main thread. Any exception while building
     * views goes to except().
     */
    private class additionalLabourAndParts extends AsyncTask<Void, Void, Void> {
        private View additional_labour_and_parts;
        /** This card's own schedule: the scheduled card's task sets inwardListModel's too. */
        private ScheduleModel estimateItemModel;

        public additionalLabourAndParts(View additional_parts_and_labours) {
            this.additional_labour_and_parts = additional_parts_and_labours;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String data = json_string;
                JSONObject jsonObject = new JSONObject(data);
                JSONObject jsonObject1 = new JSONObject();


                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create();

                // Commas are stripped before parsing, so "1,250.00" becomes 1250.0. A missing
                // field reads as "", and parseDouble then throws. The catch below swallows it, and
                // no ScheduleModel is stored for this run.
                jsonObject1.put("total_amount", Double.parseDouble(jsonObject.optJSONObject("payable_maintenance").optString("total_amount").replace(",", "")));
                jsonObject1.put("labour_amount", Double.parseDouble(jsonObject.optJSONObject("payable_maintenance").optString("labour_amount").replace(",", "")));
                // The source key is part_amount but the value is stored as parts_rate. Keep the
                // output key unchanged when renaming source fields.
                jsonObject1.put("parts_rate", Double.parseDouble(jsonObject.optJSONObject("payable_maintenance").optString("part_amount").replace(",", "")));
                // part_details may arrive as a JSON object; collect its object values into an array
                if (jsonObject.optJSONObject("payable_maintenance").optJSONObject("part_details") instanceof JSONObject) {
                    JSONObject jsonObject2 = jsonObject.optJSONObject("payable_maintenance").optJSONObject("part_details");
                    Iterator<String> keys = jsonObject2.keys();
                    JSONArray jsonArray = new JSONArray();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (jsonObject2.get(key) instanceof JSONObject) {

                            jsonArray.put(jsonObject2.get(key));

                        }
                    }
                    // The object is swapped for the array under the same key, so the loop below
                    // reads one shape only. Only values that are themselves objects survive;
                    // scalar entries are dropped.
                    jsonObject.optJSONObject("payable_maintenance").remove("part_details");

                    jsonObject.optJSONObject("payable_maintenance").put("part_details", jsonArray);
                }
                // This loop needs part_details to be an array at this point, either as sent or as
                // rebuilt above. If the key is absent, optJSONArray returns null and the exception
                // ends the whole parse.
                for (int i = 0; i < jsonObject.optJSONObject("payable_maintenance").optJSONArray("part_details").length(); i++) {
                    JSONObject jsonObject3 = (JSONObject) jsonObject.optJSONObject("payable_maintenance").optJSONArray("part_details").get(i);
                    String spl_order_type = jsonObject3.optString("split_order_type");
                    // split_order_type comes in as a plain string and is replaced by an object
                    // {id, name}. The id is the string form of split_order_type_id, so id 7 gives
                    // "7". A missing id gives "0" because optInt defaults to 0.
                    jsonObject3.remove("split_order_type");

                    JSONObject jsonObject7 = new JSONObject();
                    jsonObject7.put("id", "" + jsonObject3.optInt("split_order_type_id"));
                    jsonObject7.put("name", spl_order_type);
                    jsonObject3.put("split_order_type", jsonObject7);

                }

                if (jsonObject.optJSONObject("payable_maintenance").optJSONObject("labour_details") instanceof JSONObject) {
                    JSONObject jsonObject2 = jsonObject.optJSONObject("payable_maintenance").optJSONObject("labour_details");
                    Iterator<String> keys = jsonObject2.keys();
                    JSONArray jsonArray = new JSONArray();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (jsonObject2.get(key) instanceof JSONObject) {

                            jsonArray.put(jsonObject2.get(key));

                        }
                    }
                    jsonObject.optJSONObject("payable_maintenance").remove("labour_details");

                    jsonObject.optJSONObject("payable_maintenance").put("labour_details", jsonArray);
                }

                for (int i = 0; i < jsonObject.optJSONObject("payable_maintenance").optJSONArray("labour_details").length(); i++) {
                    JSONObject jsonObject3 = (JSONObject) jsonObject.optJSONObject("payable_maintenance").optJSONArray("labour_details").get(i);
                    String spl_order_type = jsonObject3.optString("split_order_type");
                    jsonObject3.remove("split_order_type");

                    JSONObject jsonObject7 = new JSONObject();
                    jsonObject7.put("id", "" + jsonObject3.optInt("split_order_type_id"));
                    jsonObject7.put("name", spl_order_type);
                    jsonObject3.put("split_order_type", jsonObject7);

                }

                jsonObject1.put("part_details", jsonObject.optJSONObject("payable_maintenance").optJSONArray("part_details"));
                jsonObject1.put("labour_details", jsonObject.optJSONObject("payable_maintenance").optJSONArray("labour_details"));
                // Only the fields copied into jsonObject1 reach Gson. Anything else under
                // payable_maintenance is not part of the ScheduleModel.
                estimateItemModel = gson.fromJson(jsonObject1.toString(), ScheduleModel.class);
                inwardListModel.setScheduleModel(estimateItemModel);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                ArrayList<ScheduleItemModel> scheduleLabourModelArrayList = new ArrayList<>();
                ArrayList<ScheduleItemModel> schedulePartModelArrayList = new ArrayList<>();
                // These replace the empty lists created just above. The adapters are given the
                // model's own lists.
                scheduleLabourModelArrayList = estimateItemModel.getScheduleLabourModelArrayList();
                schedulePartModelArrayList = estimateItemModel.getSchedulePartModelArrayList();


                TextView tv_heading = additional_labour_and_parts.findViewById(R.id.tv_heading);
                Button edit = additional_labour_and_parts.findViewById(R.id.bt_edit);
                Button edit_ = additional_labour_and_parts.findViewById(R.id.bt_edit_);
                edit.setOnClickListener(view -> callAdditionPartsLabours());

                edit_.setVisibility(View.VISIBLE);
                edit_.setOnClickListener(view -> callAdditionPartsLabours());

                // With flag 2 the OEMEdit checks are skipped, so both edit buttons keep the
                // listener and visibility set above.
                if (flag != 2) {
                    permissionHelper.OEMEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit_, 0);
                    permissionHelper.OEMEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit, 0);
                }

                ConstraintLayout cl_hide_n_show = additional_labour_and_parts.findViewById(R.id.cl_hide_n_show);
                LinearLayout ll_inflatter = additional_labour_and_parts.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.additional_labour_and_parts);
                additional_labour_and_parts.findViewById(R.id.v1).setVisibility(View.VISIBLE);
                tv_heading.setOnClickListener(view1 -> textHelpers.rotateArrow((TextView) view1, cl_hide_n_show, InwardVeihcleViewActivity.this));
                // The section starts collapsed. Tapping the heading toggles cl_hide_n_show through
                // rotateArrow.
                textHelpers.hideViews(cl_hide_n_show);
                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);
                // With a null parent, the root layout params from the XML are not applied when the
                // view is added to ll_inflatter.
                View view = getLayoutInflater().inflate(R.layout.activity_schdeuled_maintenance, null);
                ll_inflatter.addView(view);

                ConstraintLayout head = view.findViewById(R.id.head);
                TextView tolal_amount = view.findViewById(R.id.tv_tolal_amount);
                ConstraintLayout add_labour = view.findViewById(R.id.cl_add_labour);
                add_labour.setVisibility(View.GONE);
                ConstraintLayout addparts = view.findViewById(R.id.cl_add_parts);
                ConstraintLayout bottom = view.findViewById(R.id.bottom);
                RecyclerView rv_labour_details = view.findViewById(R.id.rv_labour_details);
                RecyclerView rv_part_details = view.findViewById(R.id.rv_part_details);
                bottom.setVisibility(View.GONE);
                addparts.setVisibility(View.GONE);
                head.setVisibility(View.GONE);


                String format = getResources().getString(R.string.decimal_format);
                DecimalFormat decimalFormat = new DecimalFormat(format);
                tolal_amount.setText(getResources().getString(R.string.rupee_symbol) + " " + decimalFormat.format(estimateItemModel.getTotalAmount()));

                SchduleMaintenanceAdapter schduleMaintenanceAdapter;
                // The labour and part adapters differ only in the fourth argument: 0 for labour, 1
                // for parts.
                schduleMaintenanceAdapter = new SchduleMaintenanceAdapter(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this, scheduleLabourModelArrayList, 0, 3, 0);
                rv_labour_details.setAdapter(schduleMaintenanceAdapter);
                schduleMaintenanceAdapter.notifyDataSetChanged();

                schduleMaintenanceAdapter = new SchduleMaintenanceAdapter(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this, schedulePartModelArrayList, 1, 3, 0);
                rv_part_details.setAdapter(schduleMaintenanceAdapter);
                schduleMaintenanceAdapter.notifyDataSetChanged();


            } catch (Throwable e) {
                except(String.valueOf(e), e);
            }

        }
    }

    /**
     * Builds three EstimateItemModels from json_string: schedule_maintenance, payable_maintenance,
     * and the overall totals. It also reads delivery date, agreement and approval flags, and the
     * payable amount, then stores them on inwardListModel.
     */
    private class estimate extends AsyncTask<Void, Void, Void> {
        private View estimate;

        public estimate(View estimate) {
            this.estimate = estimate;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String data = json_string;
                JSONObject jsonObject = new JSONObject(data);

                EstimateItemModel model = new EstimateItemModel();
                // optDouble returns NaN when a key is missing, and that NaN is what gets displayed
                // later.
                model.setLaborAmount(jsonObject.optJSONObject("schedule_maintenance").optDouble("labour_amount"));
                model.setPartAmount(jsonObject.optJSONObject("schedule_maintenance").optDouble("part_amount"));
                model.setTotalAmount(jsonObject.optJSONObject("schedule_maintenance").optDouble("total_amount"));
                model.setTaxAmount(jsonObject.optJSONObject("schedule_maintenance").optDouble("tax_amount"));
                EstimateItemModel model1 = new EstimateItemModel();
                model1.setLaborAmount(jsonObject.optJSONObject("payable_maintenance").optDouble("labour_amount"));
                model1.setPartAmount(jsonObject.optJSONObject("payable_maintenance").optDouble("part_amount"));
                model1.setTotalAmount(jsonObject.optJSONObject("payable_maintenance").optDouble("total_amount"));
                model1.setTaxAmount(jsonObject.optJSONObject("payable_maintenance").optDouble("tax_amount"));
                EstimateItemModel model2 = new EstimateItemModel();
                // The totals are read from two places. Labour and parts come from nested objects
                // of the same name. Total and tax come from top-level numbers.
                model2.setLaborAmount(jsonObject.optJSONObject("total_estimate_labour_amount").optDouble("labour_amount"));
                model2.setPartAmount(jsonObject.optJSONObject("total_estimate_part_amount").optDouble("part_amount"));
                model2.setTotalAmount(jsonObject.optDouble("total_estimate_amount"));
                model2.setTaxAmount(jsonObject.optDouble("total_tax_amount"));
                EstimationModel estimationModel = new EstimationModel();
                estimationModel.setROTModel(model);
                estimationModel.setAdditionalROTModel(model1);
                estimationModel.setFinalROTModel(model2);
                if (!jsonObject.optJSONObject("job_order").optString("est_delivery_date").isEmpty()) {
                    // When both date and time are missing, the result is the single space " ".
                    // onPostExecute trims it and shows "N/A".
                    estimationModel.setDate(jsonObject.optJSONObject("job_order").optString("est_delivery_date") + " " + jsonObject.optJSONObject("job_order").optString("est_delivery_time"));
                } else {
                    estimationModel.setDate(jsonObject.optJSONObject("job_order").optString("est_delivery_date") + " " + jsonObject.optJSONObject("job_order").optString("est_delivery_time"));
                }
                // Only the exact value 1 counts as agreed. A missing key defaults to 0 and reads
                // as not agreed.
                if (jsonObject.optJSONObject("job_order").optInt("is_customer_agreed", 0) != 1) {
                    estimationModel.setCheck(false);
                } else {
                    estimationModel.setCheck(true);
                }
                // This sets approval on inwardListModel itself, which the additional labour and
                // parts section passes to OEMEdit.
                if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                    inwardListModel.setCustomerApproved(false);
                } else {
                    inwardListModel.setCustomerApproved(true);
                }
                Double totalAmount = Double.valueOf(0);
                try {
                    // "12,500.75" becomes 12500.75. An empty or missing estimated_amount throws
                    // NumberFormatException and takes the fallback below.
                    totalAmount = Double.valueOf(jsonObject.optJSONObject("job_order").optString("estimated_amount").replaceAll(",", ""));
                } catch (Throwable e) {
                    e.printStackTrace();
                    // fall back to the computed total estimate when the stored amount can't be parsed
                    totalAmount = model2.getTotalAmount();
                }
                estimationModel.setAmount(totalAmount);
                inwardListModel.setEstimationModel(estimationModel);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                TextView tv_heading = estimate.findViewById(R.id.tv_heading);
                ConstraintLayout cl_hide_n_show = estimate.findViewById(R.id.cl_hide_n_show);
                Button edit = estimate.findViewById(R.id.bt_edit);
                Button edit_ = estimate.findViewById(R.id.bt_edit_);
                LinearLayout ll_inflatter = estimate.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.estimate);
                estimate.findViewById(R.id.v1).setVisibility(View.VISIBLE);
                edit.setOnClickListener(view -> callEstimatePage());
                edit_.setVisibility(View.VISIBLE);
                edit_.setOnClickListener(view -> callEstimatePage());
                // Each check runs on both buttons. The status-based check runs before the
                // flag-based one.
                permissionHelper.EstimateEdit((inwardListModel.getStatus_id()), edit_, 0);
                permissionHelper.EstimateEdit((inwardListModel.getStatus_id()), edit, 0);
                permissionHelper.EstimateEdit_(flag, edit_);
                permissionHelper.EstimateEdit_(flag, edit);
                tv_heading.setOnClickListener(view1 -> textHelpers.rotateArrow((TextView) view1, cl_hide_n_show, InwardVeihcleViewActivity.this));
                textHelpers.hideViews(cl_hide_n_show);
                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);
                View view = getLayoutInflater().inflate(R.layout.activity_estimate, null);
                ll_inflatter.addView(view);
                ConstraintLayout head = view.findViewById(R.id.head);
                LinearLayout ll = view.findViewById(R.id.ll);
                ConstraintLayout bottom = view.findViewById(R.id.bottom);
                ConstraintLayout cl_parent = view.findViewById(R.id.cl_parent);
                cl_parent.setBackgroundColor(getResources().getColor(R.color.white));
                bottom.setVisibility(View.GONE);
                head.setVisibility(View.GONE);
                NumberFormat formatter = new DecimalFormat(getResources().getString(R.string.decimal_format));
                String currency_Icon = getResources().getString(R.string.rupee_symbol) + " ";
                TextView estimated_time_and_delivery_title = view.findViewById(R.id.estimated_time_and_delivery_title);
                estimated_time_and_delivery_title.setBackgroundResource(0);
                CheckBox cb_agree = view.findViewById(R.id.cb_agree);
                TextView cb_agree_title = view.findViewById(R.id.tv_agree_status_title);
                TextView cb_agree_status = view.findViewById(R.id.tv_agree_status);
                TextView tv_estimated_time_and_delivery = view.findViewById(R.id.tv_estimated_time_and_delivery);
                TextView et_payable_amount = view.findViewById(R.id.et_payable_amount);
                // The payable amount is display-only here: no drawable, no background, and not
                // clickable or enabled.
                textHelpers.removeDrawable(tv_estimated_time_and_delivery, et_payable_amount);
                tv_estimated_time_and_delivery.setBackground(null);
                et_payable_amount.setBackground(null);
                et_payable_amount.setClickable(false);
                et_payable_amount.setEnabled(false);


                // Rows are fixed by index. Row 0 is scheduled maintenance, row 1 is the additional
                // section, and row 2 is the total estimate, which also gets the tax label and the
                // orange styling.
                for (int i = 0; i < 3; i++) {
                    View childView = getLayoutInflater().inflate(R.layout.row_estimate, null);
                    ll.addView(childView);
                    TextView tv_oem_recomedation_title = childView.findViewById(R.id.tv_oem_recomedation_title);
                    TextView tv_labour_title = childView.findViewById(R.id.tv_labour_title);
                    TextView tv_labour = childView.findViewById(R.id.tv_labour);
                    TextView tv_parts_title = childView.findViewById(R.id.tv_parts_title);
                    TextView tv_parts = childView.findViewById(R.id.tv_parts);
                    TextView tv_total_title = childView.findViewById(R.id.tv_total_title);
                    TextView tv_total = childView.findViewById(R.id.tv_total);
                    TextView tv_tax = childView.findViewById(R.id.tv_tax);
                    ConstraintLayout cl_total_price = childView.findViewById(R.id.cl_total_price);
                    TextView tv_tax_value = childView.findViewById(R.id.tv_tax_value);
                    if (i == 0) {
                        textHelpers.removeDrawable(tv_oem_recomedation_title);
                        EstimateItemModel estimateItemModel = inwardListModel.getEstimationModel().getROTModel();
                        tv_labour.setText(currency_Icon + formatter.format(estimateItemModel.getLaborAmount()));
                        tv_parts.setText(currency_Icon + formatter.format(estimateItemModel.getPartAmount()));
                        tv_total.setText(currency_Icon + formatter.format(estimateItemModel.getTotalAmount()));
                        tv_tax_value.setText(currency_Icon + formatter.format(estimateItemModel.getTaxAmount()));
                        tv_oem_recomedation_title.setText(getResources().getString(R.string.scheduled_maintenance));

                    } else if (i == 1) {
                        EstimateItemModel estimateItemModel = inwardListModel.getEstimationModel().getAdditionalROTModel();
                        tv_labour.setText(currency_Icon + formatter.format(estimateItemModel.getLaborAmount()));
                        tv_parts.setText(currency_Icon + formatter.format(estimateItemModel.getPartAmount()));
                        tv_total.setText(currency_Icon + formatter.format(estimateItemModel.getTotalAmount()));
                        tv_tax_value.setText(currency_Icon + formatter.format(estimateItemModel.getTaxAmount()));
                        tv_oem_recomedation_title.setText(getResources().getString(R.string.additional_rot_parts));
                        textHelpers.removeDrawable(tv_oem_recomedation_title);
                    } else if (i == 2) {
                        EstimateItemModel estimateItemModel = inwardListModel.getEstimationModel().getFinalROTModel();
                        tv_labour.setText(currency_Icon + formatter.format(estimateItemModel.getLaborAmount()));
                        tv_parts.setText(currency_Icon + formatter.format(estimateItemModel.getPartAmount()));
                        tv_total.setText(currency_Icon + formatter.format(estimateItemModel.getTotalAmount()));
                        tv_tax_value.setText(currency_Icon + formatter.format(estimateItemModel.getTaxAmount()));
                        tv_labour_title.setText(getResources().getString(R.string.total_labour));
                        tv_parts_title.setText(getResources().getString(R.string.total_parts));
                        tv_total_title.setText(getResources().getString(R.string.total));
                        textHelpers.removeDrawable(tv_oem_recomedation_title);
                        tv_tax.setVisibility(View.VISIBLE);
                        tv_oem_recomedation_title.setText(getResources().getString(R.string.total_estimate));
                        cl_total_price.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.combine_orrange_text_pale_lilac_filled));
                        tv_total_title.setTextColor(getResources().getColor(R.color.colorOrange_new));
                        tv_total.setTextColor(getResources().getColor(R.color.colorOrange_new));
                    }
                    // Date and payable amount are rewritten on every pass of the loop with the
                    // same values. Only the last write shows.
                    if (!inwardListModel.getEstimationModel().getDate().trim().isEmpty()) {
                        tv_estimated_time_and_delivery.setText(inwardListModel.getEstimationModel().getDate());
                    } else {
                        tv_estimated_time_and_delivery.setText("N/A");
                    }
                    // Amounts of zero or less show "0.00" without the currency symbol. NaN fails
                    // the comparison and also shows "0.00".
                    if (inwardListModel.getEstimationModel().getAmount() > 0) {
                        et_payable_amount.setText(currency_Icon + formatter.format(inwardListModel.getEstimationModel().getAmount()));
                    } else {
                        et_payable_amount.setText("0.00");
                    }
                }
                // The checkbox is replaced by a read-only Yes/No status line.
                cb_agree.setVisibility(View.GONE);
                cb_agree_title.setVisibility(View.VISIBLE);
                cb_agree_status.setVisibility(View.VISIBLE);
                cb_agree_title.setText("Customer Agreed status  :  ");
                if (inwardListModel.getEstimationModel().isCheck()) {
                    cb_agree_status.setText("Yes");
                } else {
                    cb_agree_status.setText("No");
                }


            } catch (Throwable e) {
                except(String.valueOf(e), e);
            }
        }
    }

}
