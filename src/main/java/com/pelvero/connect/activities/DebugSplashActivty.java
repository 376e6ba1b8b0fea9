/*
 * Lets a tester choose which server address the app uses, then moves on to the normal splash
 * screen. On create it asks the fixed config host for a list of addresses. If the reply reports
 * success, that list replaces the three built-in entries. Tapping the label opens the dropdown
 * screen with whichever list is current, and the chosen entry comes back through onActivityResult
 * into the static base field. The switch copies its state into the inherited secure flag, and the
 * button forwards to SplashActivity, so both choices must be made before that tap.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ExtrasModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds a base address picked from the dropdown below. The label starts on the inherited url
 * field and shows the picked address once one is picked.
 */
public class DebugSplashActivty extends BaseDrawerActivity {
    /**
     * Static, so the address picked here stays readable by other classes for the life of the
     * process; it keeps this default until a dropdown result arrives.
     */
    public static String base = "https://prod.example/";
    /**
     * Host for the address-list request made by call(); nothing in this class changes it.
     */
    public static String config = "https://config.example/";
    /**
     * Starts empty and gets three built-in entries in onCreate; a successful response in call()
     * replaces the whole reference with the server's list.
     */
    private ArrayList<DropdownModel> dropdownModelArrayList = new ArrayList<>();
    private TextView tv1;
    private Button bt1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_splash_activty);
        // The request is only enqueued here, so the built-in entries below are added straight
        // away, and the server's list takes over only if its reply reports success.
        call();
        try {
            // A missing or repairable Play services provider is only logged, so the screen still
            // loads.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        DropdownModel dropdownModel = new DropdownModel();
        dropdownModel.setValue("https://uat.example/app/uat/");
        dropdownModelArrayList.add(dropdownModel);
        dropdownModel = new DropdownModel();
        dropdownModel.setValue("https://uat.example/app-uat/");
        dropdownModelArrayList.add(dropdownModel);
        dropdownModel = new DropdownModel();
        dropdownModel.setValue("https://uat.example/app/qa/");
        dropdownModelArrayList.add(dropdownModel);
        tv1 = findViewById(R.id.tv1);
        bt1 = findViewById(R.id.bt1);
        // Shows the inherited url rather than base, so the label matches base only after a pick.
        tv1.setText(url);
        // Opens the dropdown with the list current at tap time and the label's text as the
        // preselected value; the result comes back to onActivityResult.
        tv1.setOnClickListener(v -> new IntentHelpers(this, this).dropdownStartActivty(dropdownModelArrayList, getResources().getIntArray(R.array.permissions)[0], getResources().getString(R.string.url), 0,
                tv1.getText().toString()));
        Switch tb = findViewById(R.id.tb);
        tb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                toast("Screen security enabled");
            } else {
                toast("Screen security diasbled");
            }
            // Set after the toast, so it only affects screens opened later, such as the splash
            // screen started by the button.
            secure = isChecked;
        });
        bt1.setOnClickListener(v -> new IntentHelpers(this, this).forwardIntent(new Intent(this, SplashActivity.class)));
    }

    private void call() {
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        String url = config + "api/project/api_base_urls/app";
        // Built with an empty token, so this request carries no user session.
        Retrofit requestServices = retrofitClientInstance.getRetrofitInstance("");
        RetroFotAPIInterface apiInterface = requestServices.create(RetroFotAPIInterface.class);
        Call<Object> call = apiInterface.Get(url);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    try {
                        if (response.code() == 200) {
                            // The untyped body is written back to JSON with the custom Double
                            // adapter, so the same text can be read both as a JSONObject and as
                            // typed models.
                            String string = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(string);
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            SuccessModel successModel = gson.fromJson(string, SuccessModel.class);
                            if (successModel.isSuccess()) {
                                // If the reply has no data object, optJSONObject gives null and
                                // toString throws; the catch below only logs it, so the current
                                // list stays.
                                ExtrasModel extrasmodel = gson.fromJson(object.optJSONObject("data").toString(), ExtrasModel.class);
                                dropdownModelArrayList = extrasmodel.getDropdownOneModelArrayList();
                            } else {
                                // Shows the first listed error, else the single error, else the
                                // message; if all are empty, nothing is shown.
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } else if (response.code() == 401) {
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // A failure while the device is online shows no toast; only a missing
                    // connection is reported.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result sets base from its model extra, whatever the request code; the label then
        // shows the picked address instead of the url field.
        if (resultCode == RESULT_OK) {
            DropdownModel dropdownmodel = data.getParcelableExtra("model");
            base = dropdownmodel.getValue();
            tv1.setText(base);
        }
    }
}
