/*
 * Drives a password-change screen in two modes chosen by the "flag" intent extra. A value of 1
 * changes the password of a signed-in user; any other value runs the forgot-password flow, where
 * six one-digit boxes must reproduce an OTP from the "otp_n_mobile" extra before the new-password
 * fields and Continue button are enabled. Each digit box's watcher moves focus and calls
 * verifyOTP, which compares the joined digits to the expected OTP and turns the password views on
 * or off. Continue, or Done on the confirm box, runs valid() and then callSaveAsync, which posts
 * the new password with the user id from the "model" extra and shows a full-screen popup on
 * success. Resend OTP calls the forgot-password endpoint and replaces the expected OTP and user
 * data in the shared DropdownModel fields, so later checks and saves use the fresh values.
 */
package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.google.gson.GsonBuilder;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseDrawerActivity
{
    /**
     * dropdownModel supplies the user_id sent on save and is rewritten by a successful resend.
     * dropdownModel1 holds the mobile number in id_, the expected OTP in value, and in amount the
     * value sent as employee_code on resend.
     */
    private DropdownModel dropdownModel,dropdownModel1;
    EditText et1,et2,et3,et4,et5,et6;
    /**
     * flag is 1 for the signed-in change-password mode; any other value, including the default 0
     * when the extra is missing, selects the forgot-password path.
     */
    private Integer flag,enterdOTP;
    private ShowHidePasswordEditText etPasswordOld,etPasswordNew,etPasswordReNew;
    private Button btContinue;
    TextView tvResendOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The extras must be read before init(), because init() branches on flag and reads
        // dropdownModel1 for the mobile label and the resend handler.
        flag = this.getIntent().getIntExtra("flag",0);
        dropdownModel = this.getIntent().getParcelableExtra("model");
        dropdownModel1 = this.getIntent().getParcelableExtra("otp_n_mobile");
        init();
    }

    private void init()
    {
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);

        ImageView ivBack = findViewById(R.id.iv_back);
        tvResendOTP = findViewById(R.id.tv_resend_otp);
        etPasswordOld = findViewById(R.id.et_password_old);
        etPasswordNew = findViewById(R.id.et_password_new);
        etPasswordReNew = findViewById(R.id.et_password_re_new);
        btContinue = findViewById(R.id.bt_continue);
        TextHelpers textHelpers = new TextHelpers();


        btContinue.setOnClickListener(view ->
        {
            // The password fields are checked before anything else, so hideKeyBoard and the
            // network call run only for a non-empty, matching pair.
            if(valid())
            {
                hideKeyBoard();
                callSaveAsync();
            }
        });
        ivBack.setOnClickListener(view -> onBackPressed());

        //Change Password After Login
        if(flag==1)
        {
            // In signed-in mode the group g1 is hidden and the password views are never disabled,
            // so only the forgot-password branch below gates them behind the OTP.
            textHelpers.hideViews((Group) findViewById(R.id.g1));
            ((TextView)findViewById(R.id.tv_verify_otp_and_new_pwd)).setText(getResources().getString(R.string.change_password_));
        }
        else
        {
            //Forgot password

            ((TextView)findViewById(R.id.tv_mobile)).setText(dropdownModel1.getId_());
            // On the forgot-password path the new-password fields and Continue start disabled;
            // only verifyOTP enables them, once all six digits match.
            textHelpers.diasbleViews(etPasswordNew,etPasswordReNew,btContinue);
        }

        // The listener returns true for every action, so the keyboard action is always consumed.
        // On Done, performClick is reached only when valid() passes, and the click handler runs
        // valid() again before saving.
        etPasswordReNew.setOnEditorActionListener((v, actionId, event) ->
        {
            if(actionId==EditorInfo.IME_ACTION_DONE)
            {
                if(valid())
                {
                    btContinue.performClick();
                }
            }
            return true;
        });


        et1.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Typing a digit moves focus to the next box. Clearing the first box re-checks the
                // OTP but leaves focus in place, since there is no earlier box.
                if(et1.getText().toString().length()==1)
                {
                    et2.requestFocus();
                    // verifyOTP runs on every change rather than only on the last box, so editing
                    // any digit can enable or disable the password views at once.
                    verifyOTP();
                }
                if(et1.getText().toString().length()==0)
                {
                    verifyOTP();
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        et2.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if(et2.getText().toString().length()==1)
                {
                    et3.requestFocus();
                    verifyOTP();
                }
                if(et2.getText().toString().length()==0)
                {
                    // Deleting the digit in a middle box sends focus back to the previous box, so
                    // the user can backspace through all six boxes.
                    et1.requestFocus();
                    verifyOTP();
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        et3.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if(et3.getText().toString().length()==1)
                {
                    et4.requestFocus();
                    verifyOTP();
                }
                if(et3.getText().toString().length()==0)
                {
                    et2.requestFocus();
                    verifyOTP();
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        et4.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if(et4.getText().toString().length()==1)
                {
                    et5.requestFocus();
                    verifyOTP();
                }
                if(et4.getText().toString().length()==0)
                {
                    et3.requestFocus();
                    verifyOTP();
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        et5.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if(et5.getText().toString().length()==1)
                {
                    et6.requestFocus();
                    verifyOTP();
                }
                if(et5.getText().toString().length()==0)
                {
                    et4.requestFocus();
                    verifyOTP();
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        et6.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // The last box has no next box, so a typed digit only triggers the OTP check. When
                // it is cleared, focus returns to et5.
                if(et6.getText().toString().length() == 1)
                {
                    verifyOTP();
                }
                if(et6.getText().toString().length() == 0)
                {
                    et5.requestFocus();
                    verifyOTP();
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        // The lambda reads dropdownModel1 each time it is clicked, so after a resend replaces that
        // object, the next resend uses the mobile and code from the latest response.
        tvResendOTP.setOnClickListener(view->resendOTP(dropdownModel1.getId_(),dropdownModel1.getAmount()));
    }

    private void verifyOTP()
    {
        // The expected OTP comes from dropdownModel1.value, which the intent extra sets at start
        // and resendOTP replaces.
        String OTP = dropdownModel1.getValue();
        // The six boxes are joined in order. For example, expected "482913" matches only when et1
        // to et6 hold 4, 8, 2, 9, 1, 3. Any empty or wrong box gives a shorter or different
        // string, and the views are disabled.
        String enteredOTP = ""+et1.getText()+et2.getText()+et3.getText()+et4.getText()+et5.getText()+et6.getText();
        TextHelpers textHelpers = new TextHelpers();
        if(OTP.equals(enteredOTP))
        {
            textHelpers.enableViews(etPasswordNew,etPasswordReNew,btContinue);
        }
        else
        {
            textHelpers.diasbleViews(etPasswordNew,etPasswordReNew,btContinue);
        }
    }

    private void callSaveAsync()
    {
        //Checking Network availability
        if (!checkConnection())
        {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }

        //Defining retrofit api service
        RetrofitClientInstance mInstance = new RetrofitClientInstance();
        // The client is built with the inherited token, and the endpoint path is the inherited url
        // plus the changePassword string resource.
        RetroFotAPIInterface service = mInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap<String,String> map = new HashMap<>();
        map.put("user_id",dropdownModel.getId_());
        map.put("new_password",etPasswordNew.getText().toString().trim());
        // Both password fields carry the new-password box's text; valid() has already required
        // both boxes to match after trimming.
        map.put("confirm_new_password",etPasswordNew.getText().toString().trim());

        //Defining the call
        Call<Object> call = service.HashMpaDetails(url+getResources().getString(R.string.changePassword), map);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(ChangePasswordActivity.this,ChangePasswordActivity.this);
        //Calling the api
        try
        {
            // The progress indicator is shown before enqueue, so the outer catch can dismiss it if
            // setting up the call throws.
            progressBarHelper.showProgress(false,call);
            call.enqueue(new Callback<Object>()
            {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response)
                {
                    // Progress is dismissed first, so it is gone whatever branch the response
                    // takes, including the popup.
                    progressBarHelper.dismissProgress();
                    //Checking ok response
                    if (response.code() == 200)
                    {
                        try
                        {
                            //Converting retrofit response json object
                            String jsonResponse = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(
                                    response.body());
                            JSONObject jsonObject = new JSONObject(jsonResponse);

                            //Checking data validation
                            if (jsonObject.optBoolean("status"))
                            {
                                // A true status shows the success popup, using the server message
                                // or a fixed fallback when "message" is absent.
                                popUp(jsonObject.optString("message","Password Changed Successfully."));
                            }
                            else
                            {
                                // On a false status the same JSON is mapped to SuccessModel, and
                                // only one toast is shown: the first entry of errors if any,
                                // otherwise error, otherwise message.
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);

                                if (model.getErrors().size()>0)
                                {
                                    toast(model.getErrors().get(0));
                                }
                                else if (model.getError()!=null)
                                {
                                    toast(model.getError());
                                }
                                else if (model.getMessage()!=null)
                                {
                                    toast(model.getMessage());
                                }
                            }
                        }
                        catch (Throwable throwable)
                        {
                            throwable.printStackTrace();
                            // Any parse or mapping failure on a 200 response is logged and shown
                            // as the generic server_error toast.
                            toast(getResources().getString(R.string.server_error));
                        }
                    }
                    else if (response.code() == 401)
                    {
                        // A 401 hands off to the inherited logout(true); other non-200 codes get
                        // server_error.
                        logout(true);
                    }
                    else
                    {
                        //Show error message
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t)
                {
                    progressBarHelper.dismissProgress();
                    // After a transport failure, the connection is checked again to tell an
                    // offline device from a server-side problem in the toast.
                    if (!checkConnection())
                    {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    else
                    {
                        toast(getResources().getString(R.string.server_error));
                    }
                }
            });
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
            progressBarHelper.dismissProgress();
        }
    }

    //Password changed popup
    private void popUp(String msg)
    {
        View layout;
        //Inflate custom alert dialog
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated without a parent, so its size comes from the dialog window,
        // which is later set to match the parent in both directions.
        layout = inflater.inflate(R.layout.layout_pwd_changed_popup, null);

        TextView tv1 = layout.findViewById(R.id.tv1);
        TextView tv2 = layout.findViewById(R.id.tv2);
        Button bt1 = layout.findViewById(R.id.bt1);
        ImageView ivBack = layout.findViewById(R.id.iv_back);
        // In signed-in mode the single button is relabelled with the home string. Its click target
        // below follows the same flag.
        if(flag==1)
        {
            bt1.setText(getResources().getString(R.string.home));
        }
        tv2.setText(msg);

        //Creating and showing alert dialog
        Dialog dialog = new Dialog(ChangePasswordActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be closed by touching outside or by the back key, so the popup's only
        // exits are bt1 and its back icon.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        bt1.setOnClickListener(view ->
        {
            if(flag==1)
            {
                // The signed-in path goes to DashboardActivity through clearAllIntent with false,
                // and the other path goes to LoginActivity with true.
                new IntentHelpers(ChangePasswordActivity.this,ChangePasswordActivity.this).clearAllIntent(false,DashboardActivity.class);
            }
            else
            {
                // no one is signed in on the forgot-password path: back to sign-in
                new IntentHelpers(ChangePasswordActivity.this,ChangePasswordActivity.this).clearAllIntent(true,LoginActivity.class);
            }


            dialog.dismiss();
        });
        // The popup's back icon behaves exactly like the button, so both exits navigate the same
        // way.
        ivBack.setOnClickListener(view -> bt1.performClick());
    }


    private boolean valid()
    {
        // Checks run in order and stop at the first failure, so the user sees one toast at a time.
        // Both fields are trimmed, so "abc " and "abc" count as matching, and input of spaces only
        // counts as empty.
        if(etPasswordNew.getText().toString().trim().isEmpty())
        {
            toast("Kindly enter a valid new password");
            return false;
        }
        else if(etPasswordReNew.getText().toString().trim().isEmpty())
        {
            toast("Kindly enter a valid confirm new password");
            return false;
        }
        else if(!etPasswordNew.getText().toString().trim().equals(etPasswordReNew.getText().toString().trim()))
        {
            toast("New password and confirm new password does not matched");
            return false;
        }
        return true;
    }

    private void resendOTP(String mobile, String intent)
    {
        // The helper is created before the network check. On the offline path it is never shown,
        // so nothing needs dismissing before the early return.
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(ChangePasswordActivity.this,ChangePasswordActivity.this);
        //Checking Network availability
        if (!checkConnection())
        {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }

        //Defining retrofit api service
        RetrofitClientInstance mInstance = new RetrofitClientInstance();
        RetroFotAPIInterface service = mInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap<String, String> map = new HashMap<>();
        // The form sends the mobile number and, as employee_code, the value passed in from
        // dropdownModel1.amount.
        map.put("mobile", mobile);
        map.put("employee_code", intent);

        //Defining the call
        Call<Object> call = service.HashMpaDetails(url + getResources().getString(R.string.forgot_password), map);

        //Calling the api
        try
        {
            progressBarHelper.showProgress(false,call);
            call.enqueue(new Callback<Object>()
            {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response)
                {
                    //Checking ok response
                    if (response.code() == 200)
                    {
                        try
                        {
                            //Converting retrofit response json object
                            String jsonResponse = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(
                                    response.body());
                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            //Checking data validation
                            if (jsonObject.optBoolean("status"))
                            {
                                // A new model replaces dropdownModel1 with contact_number as the
                                // mobile, the otp as text, and ecode as the resend code. optInt
                                // returns 0 when otp is absent, so the expected OTP would become
                                // "0". A missing "data" object throws and falls into the catch
                                // below.
                                dropdownModel1 = new DropdownModel();
                                dropdownModel1.setId_(jsonObject.optJSONObject("data").optString("contact_number"));
                                dropdownModel1.setValue(""+jsonObject.optJSONObject("data").optInt("otp"));
                                dropdownModel1.setAmount(""+jsonObject.optJSONObject("data").optString("ecode"));

                                TextHelpers textHelpers = new TextHelpers();
                                // Clearing the boxes fires each watcher, which calls verifyOTP and
                                // moves focus backwards, so the password views end up disabled.
                                // Focus is then forced back to et1 so entry starts at the first
                                // box.
                                textHelpers.clear(et1,et2,et3,et4,et5,et6);
                                et1.requestFocus();


                                // Updating user details from the response
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                // dropdownModel is refilled from the same data, so a later save
                                // sends the response's "id" as user_id.
                                dropdownModel.setId_(dataObject.optString("id"));
                                dropdownModel.setAmount(dataObject.optString("contact_number"));
                                dropdownModel.setValue(dataObject.optString("username"));
                            }
                            else
                            {
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);

                                if (model.getErrors().size()>0)
                                {
                                    toast(model.getErrors().get(0));
                                }
                                else if (model.getError()!=null)
                                {
                                    toast(model.getError());
                                }
                                else if (model.getMessage()!=null)
                                {
                                    toast(model.getMessage());
                                }
                            }
                        }
                        catch (Throwable throwable)
                        {
                            // On this path a parse failure is only logged; no toast is shown, and
                            // the progress dismissal after the if chain still runs.
                            throwable.printStackTrace();
                        }
                    }
                    else if (response.code() == 401)
                    {
                        logout(true);
                    }
                    else
                    {
                        //Show error message
                        toast(getResources().getString(R.string.server_error));
                    }
                    // Unlike the save call, progress is dismissed after the branches, so it stays
                    // visible while the boxes are cleared and the models are updated.
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t)
                {
                    if (!checkConnection())
                    {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    else
                    {
                        toast(getResources().getString(R.string.server_error));
                    }
                    // Progress is dismissed after the toast on both the offline and server-error
                    // outcomes.
                    progressBarHelper.dismissProgress();
                }
            });
        }
        catch (Throwable throwable)
        {
            // If setting up or enqueuing the call throws, the error is logged and the progress
            // indicator shown just before is dismissed.
            throwable.printStackTrace();
            progressBarHelper.dismissProgress();
        }
    }
}
