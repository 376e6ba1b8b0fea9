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

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen showing one inward vehicle, or a job card when the intent's flag is 2. Its data lists
 * load one after another, each request starting the next whatever the outcome. It also plays audio
 * with a seek bar and reports a finished download in a snackbar.
 */
public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {
    private PermissionHelper permissionHelper;
    private TextHelpers textHelpers;
    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    private String json_string = "";
    private Integer flag=0;
    private DownloadManager downloadmanager;
    /**
     * Id of the enqueued download. The completion receiver matches only this id.
     */
    private long redId;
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

}
