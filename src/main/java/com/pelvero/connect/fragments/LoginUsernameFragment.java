/*
 * Sign-in screen: reads a user name and password, posts them with the device's push token to the
 * login endpoint, and on success stores the returned user and opens the dashboard. The host must
 * be a BaseDrawerActivity, which supplies the connectivity check, toasts, the API base url and
 * token, and logout. The login button and the keyboard's done action both go through callExecute,
 * then valid, then loginTask. The response callback runs later and chooses between storing the
 * user, showing the server's error text, logging out on 401, and showing a generic server error.
 */
package com.pelvero.connect.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.BaseDrawerActivity;
import com.pelvero.connect.activities.DashboardActivity;
import com.pelvero.connect.activities.ForgetPasswordActivity;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.UserModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.Util;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginUsernameFragment extends BaseFragment implements View.OnClickListener {

    private EditText frag_login_username_et_username;
    private ShowHidePasswordEditText frag_login_username_et_password;
    private Button frag_login_username_btn_login;
    private TextView tvForgot;
    private Util util;
    private boolean success = false;

    public LoginUsernameFragment() {
    }

    /**
     * Sets the fields directly. onAttach sets them again from the host, which also covers the
     * empty constructor used when the fragment is recreated.
     */
    public LoginUsernameFragment(Context mContext, Activity mActivity, BaseDrawerActivity baseDrawerActivity) {
        this.context = mContext;
        this.activity = mActivity;
        this.baseDrawerActivity = baseDrawerActivity;
        util = new Util(context, activity);
    }

    /**
     * Casts the host to Activity and BaseDrawerActivity, so attaching to any other host throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
        this.baseDrawerActivity = (BaseDrawerActivity) context;
        util = new Util(context, activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_username, container, false);
        init(rootView);
        frag_login_username_et_password.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    callExecute();
                // Every editor action is reported as handled, but only the done action submits.
                return true;
            }
        });
        return rootView;
    }

    /**
     * Runs inside onCreateView, before the listeners or callExecute read these views. activity
     * must already be set by onAttach, since the password font is loaded from its assets.
     */
    private void init(View view) {
        frag_login_username_et_username = view.findViewById(R.id.frag_login_username_et_username);
        frag_login_username_et_username.requestFocus();

        frag_login_username_et_password = view.findViewById(R.id.frag_login_username_et_password);
        frag_login_username_et_password.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Rubik-Regular.ttf"));

        frag_login_username_btn_login = view.findViewById(R.id.frag_login_username_btn_login);
        frag_login_username_btn_login.setOnClickListener(this);

        tvForgot = view.findViewById(R.id.tv_forgot);
        tvForgot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_login_username_btn_login:
                callExecute();
                break;

            case R.id.tv_forgot:
                new IntentHelpers(activity, context).forwardIntent(new Intent(activity, ForgetPasswordActivity.class));
                break;
        }
    }

    private void callExecute() {
        // Text is read as typed, without trimming, so a name of only spaces passes valid.
        String userName = frag_login_username_et_username.getText().toString();
        String password = frag_login_username_et_password.getText().toString();
        if (valid(userName, password)) loginTask(userName, password);
    }

    /**
     * Sends the request asynchronously. The progress shown here is dismissed in every outcome:
     * response, failure, or a throw while enqueuing.
     */
    private void loginTask(final String userName, final String password) {
        if (!baseDrawerActivity.checkConnection()) {
            baseDrawerActivity.toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetrofitClientInstance clientInstance = new RetrofitClientInstance();

        RetroFotAPIInterface retrofitAPIInterface = clientInstance
                .getRetrofitInstance(baseDrawerActivity.token)
                .create(RetroFotAPIInterface.class);


        HashMap<String, String> body = new HashMap<>();
        body.put("username", userName);
        body.put("password", password);
        SharedPreferences preferences = activity.getSharedPreferences(context.getResources().getStringArray(R.array.sharedPrefs)[0], Context.MODE_PRIVATE);
        // Falls back to the literal text "null" when the messaging service's onNewToken has not
        // stored a token yet.
        String token = preferences.getString("fcm_token", "null");
        body.put("fcm_token", token);


        // The endpoint is the base url followed by the lower-cased login string resource.
        Call<Object> call = retrofitAPIInterface.HashMpaDetails(baseDrawerActivity.url + getResources().getString(R.string.login).toLowerCase(), body);
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(context, activity);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // response.body() is a generic Gson-parsed Object, so it is turned
                            // back into JSON text and reparsed as a JSONObject to read fields by
                            // name.
                            String bodyString = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting().create().toJson(response.body());
                            JSONObject mainObject = new JSONObject(bodyString);

                            // optBoolean gives false when success is missing, which leads to the
                            // error branch.
                            if (mainObject.optBoolean("success")) {
                                // user_log_id goes to the default preferences. The user model goes
                                // to the named preferences file that the messaging service reads
                                // for redirection.
                                SharedPreferences.Editor editor1 = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

                                // getJSONObject and get throw when user or user_log_id is missing.
                                // The catch below then shows the server error toast, and nothing
                                // is stored.
                                editor1.putString("user_log_id",
                                        mainObject.getJSONObject("user").get("user_log_id").toString());
                                editor1.apply();

                                SharedPreferences preferences1 = activity.getSharedPreferences(context.getResources().getStringArray(R.array.sharedPrefs)[0], Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences1.edit();
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting().create();

                                // The user object passes through UserModel, so user_model keeps
                                // only the fields that class maps.
                                UserModel userModel = gson.fromJson(mainObject.optJSONObject("user").toString(), UserModel.class);
                                editor.putString("user_model", gson.toJson(userModel));
                                // commit returns only after writing, and it runs before the
                                // dashboard is opened.
                                editor.commit();

                                goToDashboard();

                            } else {
                                // Error text priority: the first entry of errors, then error, then
                                // message. If all three are empty, no toast appears.
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting().create();
                                SuccessModel model = gson.fromJson(mainObject.toString(), SuccessModel.class);
                                if (model.getErrors().size()>0) {
                                    baseDrawerActivity.toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    baseDrawerActivity.toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    baseDrawerActivity.toast(model.getMessage());
                                }
                            }

                        } catch (Throwable t) {
                            t.printStackTrace();
                            baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                        }
                    } else if (response.code() == 401) {
                        baseDrawerActivity.logout(true);
                    } else {
                        // Any other status, for example 500, shows only the generic server error.
                        baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    progressBarHelper.dismissProgress();
                    // Offline gets the connection toast, any other failure the server error.
                    if (!baseDrawerActivity.checkConnection()) {
                        baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                    }
                }
            });
        } catch (Throwable t) {
            // Reached when showing progress or enqueuing throws: only the progress is dismissed,
            // and no toast is shown.
            t.printStackTrace();
            progressBarHelper.dismissProgress();
        }
    }

    private boolean valid(String userName, String password) {
        // The user name is checked first, so with both fields empty only the user-name toast
        // appears.
        if (userName.isEmpty()) {
            baseDrawerActivity.toast("Kindly enter user name");
            return false;
        } else if (password.isEmpty()) {
            baseDrawerActivity.toast("Kindly enter a valid password");
            return false;
        }
        return true;
    }

    private void goToDashboard() {
        // Called only after user_model is committed, so the dashboard finds the user stored.
        IntentHelpers helper = new IntentHelpers(activity, context);
        Intent intent = new Intent(activity, DashboardActivity.class);
        helper.clearAllIntent_(false, intent);
    }

}
