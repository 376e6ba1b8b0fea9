/*
 * Lets a user who forgot the password request a reset with a mobile number and an employee code.
 * init wires the continue button, the back arrow and the keyboard done action; continue runs valid
 * and then callSaveAsync, which posts both values. For the first request, a successful reply opens
 * ChangePasswordActivity carrying the returned id, contact number, OTP and ecode. Each successful
 * reply also stores the returned id, contact number, username and OTP in dropdownModel and otp.
 * popupOTP checks a typed OTP against that stored value and can ask for another through
 * callSaveAsync(false).
 */
package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends BaseDrawerActivity {

    /**
     * Looked up once in init and read again on each request and validation.
     */
    private EditText etMobileNumber, etEcode;
    private Button btnContinue;
    /**
     * Holds the user data from the latest successful reply and is passed to ChangePasswordActivity
     * as the model extra.
     */
    private DropdownModel dropdownModel;
    /**
     * OTP from the latest successful reply; -1 means no reply has set it yet.
     */
    private int otp = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        init();

        // Created after init; init only registers listeners, and the model is first touched when a
        // reply arrives.
        dropdownModel = new DropdownModel();

    }

    private void init() {

        ImageView ivBack = findViewById(R.id.iv_back);
        etMobileNumber = findViewById(R.id.et_mobile_number);
        etEcode = findViewById(R.id.et_ecode);
        btnContinue = findViewById(R.id.btn_continue);


        // valid shows its own toast when it fails, so the click then does nothing more; the
        // keyboard is hidden only before a request is sent.
        btnContinue.setOnClickListener(view -> {
            if (valid()) {
                hideKeyBoard();
                callSaveAsync(true);
            }

        });

        ivBack.setOnClickListener(view -> {
            onBackPressed();
        });


        // Returns true for every editor action, so the default IME handling never runs for this
        // field. Only Done with valid input triggers continue, and the continue listener validates
        // again.
        etEcode.setOnEditorActionListener((textView, i, keyEvent) -> {

            if (i == EditorInfo.IME_ACTION_DONE && valid()) {
                btnContinue.performClick();
            }
            return true;
        });
    }

    // Sends the forgot-password request; from is true for the first request and false for an OTP resend
    private void callSaveAsync(boolean from) {

        // check for internet connection
        if (checkConnection()) {

            // A client is built for each request with the stored token, and the map is sent to url
            // plus the forgot_password path.
            RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, Object> map = new HashMap<>();

            // the request carries the 'mobile' and 'employee_code' keys with their values
            map.put("mobile", etMobileNumber.getText().toString().trim());
            map.put("employee_code", etEcode.getText().toString().trim());

            Call<Object> call = rfapii.HashMpaDetails(url + getResources().getString(R.string.forgot_password), map);
            ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
            try {
                progressBarHelper.showProgress(false, call);


                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {

                        // Dismissed first, before any toast or navigation, so every branch below
                        // leaves the indicator closed.
                        progressBarHelper.dismissProgress();
                        if (response.code() == 200) {
                            try {

                                String str = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                                JSONObject object = new JSONObject(str);
                                // This endpoint's success flag is status; a missing or non-boolean
                                // value counts as false.
                                if (object.optBoolean("status")) {


                                    // When from is true (the first request), the flow goes
                                    // straight to ChangePasswordActivity; when false, it only
                                    // confirms the regenerated OTP for the typed number.
                                    if (from) {
                                        Dialog dialog = new Dialog(ForgetPasswordActivity.this);

                                        final IntentHelpers intentHelpers = new IntentHelpers(ForgetPasswordActivity.this, ForgetPasswordActivity.this);
                                        final Intent intent = new Intent(ForgetPasswordActivity.this, ChangePasswordActivity.class);
                                        intent.putExtra("flag", 0);
                                        // If data is missing, optJSONObject returns null and this
                                        // line throws; the catch below only prints the error.
                                        dropdownModel.setId_(object.optJSONObject("data").optString("id"));
                                        intent.putExtra("model", dropdownModel);
                                        // The second extra packs values into DropdownModel's
                                        // generic fields: id_ holds contact_number, value holds
                                        // the OTP as text and amount holds the ecode. For example,
                                        // otp 1234 becomes the string 1234.
                                        DropdownModel model = new DropdownModel();
                                        model.setId_(object.optJSONObject("data").optString("contact_number"));
                                        model.setValue("" + object.optJSONObject("data").optInt("otp"));
                                        model.setAmount("" + object.optJSONObject("data").optString("ecode"));
                                        intent.putExtra("otp_n_mobile", model);

                                        intentHelpers.forwardIntent(intent);

                                        dialog.dismiss();
                                    } else {
                                        toast(getString(R.string.otp_re_generate, etMobileNumber.getText().toString().trim()));
                                    }

                                    // Runs for both first and repeated requests, so dropdownModel
                                    // and otp hold the latest reply, and popupOTP compares against
                                    // this otp.
                                    JSONObject data = object.optJSONObject("data");
                                    dropdownModel.setId_(data.optString("id"));
                                    dropdownModel.setAmount(data.optString("contact_number"));
                                    dropdownModel.setValue(data.optString("username"));
                                    otp = data.optInt("otp");

                                } else {
                                    // Error bodies toast just one message: the first entry of
                                    // errors, else error, else message.
                                    final SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(String.valueOf(object), SuccessModel.class);
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    } else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            } catch (Throwable e) {
                                // Parse failures are printed only; the indicator was already
                                // dismissed above.
                                e.printStackTrace();
                            }
                        } else if (response.code() == 401) {
                            // A 401 reply ends the session through logout(true).
                            logout(true);
                        } else
                            toast(getResources().getString(R.string.server_error));

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {

                        progressBarHelper.dismissProgress();
                        // Rechecks connectivity to choose between the no-network message and the
                        // generic server message.
                        if (!checkConnection()) {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                    }
                });

            } catch (Throwable e) {
                // Covers exceptions from showProgress or enqueue, where no callback would dismiss
                // the indicator.
                e.printStackTrace();
                progressBarHelper.dismissProgress();
            }
        } else {
            // Without a connection nothing is sent.
            toast(getResources().getString(R.string.no_network_connection_founded));
        }

    }

    /**
     * Builds an OTP entry dialog; a matching code forwards to ChangePasswordActivity with
     * dropdownModel but without the otp_n_mobile extra.
     */
    private void popupOTP() {

        Dialog dialog = new Dialog(this);

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertLayout = inflater.inflate(R.layout.layout_enter_otp_popup, null);

        final TextView tvMobileNumber = alertLayout.findViewById(R.id.tv_mobile_number);
        final EditText etOtp = alertLayout.findViewById(R.id.et_enter_otp);
        final Button btSubmit = alertLayout.findViewById(R.id.bt_submit);

        btSubmit.setOnClickListener(view1 -> {

            if (etOtp.getText().toString().trim().isEmpty()) {
                toast(getResources().getString(R.string.valid_otp));
                return;
            } else {
                // The trimmed entry is parsed as an integer and compared with otp from the latest
                // reply; a mismatch shows the same valid_otp toast as an empty entry.
                int otpValid = Integer.valueOf(etOtp.getText().toString().trim());
                if (otp == otpValid) {
                    IntentHelpers intentHelpers = new IntentHelpers(ForgetPasswordActivity.this, ForgetPasswordActivity.this);
                    Intent intent = new Intent(ForgetPasswordActivity.this, ChangePasswordActivity.class);
                    intent.putExtra("flag", 0);
                    intent.putExtra("model", dropdownModel);

                    intentHelpers.forwardIntent(intent);

                    dialog.dismiss();
                } else {
                    toast(getResources().getString(R.string.valid_otp));
                }
            }
        });

        tvMobileNumber.setText(getString(R.string.received_in_customer_mobile) + "" + etMobileNumber.getText().toString().trim());

        final TextView tvResendOtp = alertLayout.findViewById(R.id.tv_resent_otp);
        // Resending goes through callSaveAsync(false), which keeps the dialog open and replaces
        // otp when the reply arrives.
        tvResendOtp.setOnClickListener(view1 -> {
            callSaveAsync(false);
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(alertLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog can be closed by an outside touch or by back, which leaves the user on this
        // screen.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

    }

    /**
     * Checks the mobile number first and then the ecode, and toasts only the first failure. The
     * mobile regex comes from the mobile_pattern string and must match the whole trimmed input.
     */
    private boolean valid() {
        Pattern p = Pattern.compile(getResources().getString(R.string.mobile_pattern));
        if (!p.matcher(etMobileNumber.getText().toString().trim()).matches()) {
            toast(getResources().getString(R.string.mobile_valid));
            return false;
        } else if (etEcode.getText().toString().trim().isEmpty()) {
            toast(getResources().getString(R.string.ecode_valid));
            return false;
        }
        return true;
    }

}
