/*
 * Drives the attendance check-in and check-out screen inside the drawer layout, working from the
 * PunchDataModel passed in the launching intent. init decides from the model's action which status
 * block to show. For an "in" action it also opens a meal prompt whose Yes answer posts the punch
 * id through updateCanteenService. For an "out" action, onClick needs a reason picked through the
 * dropdown screen (returned in onActivityResult) before checkOut posts the punch-out. A successful
 * response replaces punchDataModel and switches the screen to the completed-status view.
 */
package com.pelvero.connect.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.PunchDataModel;
import com.pelvero.connect.models.PunchInModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * The activity is its own click listener for both the submit button and the reason label, and
 * onClick tells them apart by view id.
 */
public class AttendanceActivity extends BaseDrawerActivity implements View.OnClickListener {
    private Button btSubmit;
    private TextView tvReason, tvTime, tvDate, tv_shift_end_time, tvEmployeeCode, tvRole;
    private EditText etEnterReason;
    /**
     * Request code sent to the dropdown screen; onActivityResult only applies a result that comes
     * back with this same code.
     */
    private int selectReasonRequestCode = 1;
    /**
     * Holds the reason picked for check-out. onCreate replaces it with a fresh instance so onClick
     * can read getId_() before any reason has been chosen.
     */
    private DropdownModel dropdownModel;
    /**
     * Options offered on the reason dropdown, taken from the intent model's punch-out method list
     * in init.
     */
    private ArrayList<DropdownModel> dropdownModelArrayList = new ArrayList<>();
    private PunchDataModel punchDataModel;
    private ConstraintLayout cl_check_out_status, cl_check_in_status;
    private TextView tvCheckInStatus;
    /**
     * Id of the current punch-in record, set in init and sent by the meal prompt's Yes button.
     */
    private String punch_id = "";
    /**
     * Set to 1 or 0 by the meal prompt buttons; it is not read anywhere in this class.
     */
    private int lunchNeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the screen, including one thrown from init, is passed to
        // except instead of crashing onCreate.
        try {

            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);

            // The attendance layout is inflated against drawerAddLayout but not attached (false),
            // then added as that container's last child.
            NestedScrollView view = (NestedScrollView) getLayoutInflater().inflate(R.layout.activity_attendance, drawerAddLayout, false);
            drawerAddLayout.addView(view, drawerAddLayout.getChildCount());

            tvTitle.setText(R.string.attendence);
            dropdownModel = new DropdownModel();
            init(view);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Binds the views, then fills them from the intent's "model" extra. The extra must be present
     * with a punch-in record, because its id is read before any check.
     */
    private void init(View view) {
        btSubmit = view.findViewById(R.id.bt_submit);
        tvReason = view.findViewById(R.id.tv_reason);
        TextView tvName = view.findViewById(R.id.tv_name);
        tvEmployeeCode = view.findViewById(R.id.tv_employee_code);
        tvRole = view.findViewById(R.id.tv_role);
        etEnterReason = view.findViewById(R.id.et_enter_reason);
        btSubmit = view.findViewById(R.id.bt_submit);
        cl_check_out_status = view.findViewById(R.id.cl_check_out_status);
        cl_check_in_status = view.findViewById(R.id.cl_check_in_status);
        tvCheckInStatus = view.findViewById(R.id.tv_check_in_status);
        tvTime = view.findViewById(R.id.tv_time);
        tvDate = view.findViewById(R.id.tv_date);
        tv_shift_end_time = view.findViewById(R.id.tv_shift_end_time);
        TextView tvLocation = view.findViewById(R.id.tv_location);

        btSubmit.setOnClickListener(this);
        tvReason.setOnClickListener(this);

        punchDataModel = getIntent().getParcelableExtra("model");
        Log.d("punch_data", punchDataModel.getPunch_in().getId());
        punch_id = punchDataModel.getPunch_in().getId();

        punchDataModel.getUserModel();
        // The reason list and the punch-in record both come from the same intent model, so later
        // dropdown choices refer to that payload's method ids.
        dropdownModelArrayList = punchDataModel.getPunch_out_method_list();
        PunchInModel punchIn_ = punchDataModel.getPunch_in();

        // An "in" action shows the check-in confirmation with the date and time and opens the meal
        // prompt. Any other action shows the check-out form with the reason picker. The match
        // ignores case, so "IN" behaves like "in".
        if (punchDataModel.getAction().equalsIgnoreCase("in")) {
            cl_check_out_status.setVisibility(View.GONE);
            cl_check_in_status.setVisibility(View.VISIBLE);
            // The server message is reworded for display, e.g. "Punch In done" becomes "Check In
            // done".
            tvCheckInStatus.setText(punchDataModel.getMessage().replace("Punch", "Check"));
            tvDate.setText("" + punchIn_.getDate());
            tvTime.setText("" + punchIn_.getInTime());
            // The button label changes to the done text, but onClick still branches on the model's
            // action and not on this label.
            btSubmit.setText(getResources().getString(R.string.done_));
            showPopup();
        } else {
            cl_check_in_status.setVisibility(View.GONE);
            cl_check_out_status.setVisibility(View.VISIBLE);
        }
        tvName.setText(punchDataModel.getName());
        this.tvEmployeeCode.setText(getString(R.string.employee_code) + " " + punchDataModel.geteCode());
        // The designation comes from the inherited userModel, not from the intent model, and the
        // role row is hidden when it is empty or "n/a" in any case.
        if (!this.userModel.getDesignation().isEmpty() && !this.userModel.getDesignation().equalsIgnoreCase("n/a"))
            this.tvRole.setText(this.userModel.getDesignation());
        else
            tvRole.setVisibility(View.GONE);
        // The outlet name is also taken from userModel, and the location row is hidden when it is
        // empty.
        if (!this.userModel.getEmployee().getOutlet().getAxName().isEmpty())
            tvLocation.setText(this.userModel.getEmployee().getOutlet().getAxName());
        else
            tvLocation.setVisibility(View.GONE);

        // The shift line uses the first case that applies: shift start and end plus shift name
        // when a start time exists. Otherwise it shows the check-in time for non-"in" actions that
        // have one, e.g. "Check In Time : 09:05". Otherwise the line is hidden.
        if (!punchDataModel.getShiftTime().isEmpty()) {
            tv_shift_end_time.setText("Shift Start Time : " + punchDataModel.getShiftTime() + "\nShift End Time : " + punchDataModel.getShiftTime1() + "\nShift : " + punchDataModel.getShiftName());
        } else if (!punchDataModel.getPunch_in().getInTime().isEmpty() && !punchDataModel.getAction().equalsIgnoreCase("in")) {
            tv_shift_end_time.setText("Check In Time : " + punchDataModel.getPunch_in().getInTime());
        } else {
            tv_shift_end_time.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Focus is cleared from the whole window after returning from the picker.
        super.onActivityResult(requestCode, resultCode, returnIntent);
        getWindow().getDecorView().clearFocus();

        try {

            // The returned model replaces dropdownModel whatever the codes are. The reason label
            // is updated only for request code 1 with RESULT_OK.
            dropdownModel = returnIntent.getParcelableExtra("model");

            if (requestCode == selectReasonRequestCode && resultCode == Activity.RESULT_OK) {
                tvReason.setText(dropdownModel.getValue());
            }
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    @Override
    public void onClick(View v) {
        // A new helper and a new intent are built on every click, whichever view was tapped.
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        Intent goToNext = new Intent(this, KanbanQrScanActivity.class);
        switch (v.getId()) {
            case R.id.bt_submit:
                try {
                    // Actions other than "out" ("in" and anything unrecognised) leave this screen
                    // through clearAllIntent towards KanbanQrScanActivity. "out" stays here and
                    // submits the check-out.
                    if (punchDataModel.getAction().equalsIgnoreCase("in")) {

                        goToNext.putExtra("flag", 0);
                        intentHelpers.clearAllIntent(false, KanbanQrScanActivity.class);
                    } else if (punchDataModel.getAction().equalsIgnoreCase("out")) {
                        // No request is sent until a reason has been picked, which is detected by
                        // the selected model's id being empty.
                        if (dropdownModel.getId_().isEmpty()) {
                            toast("Kindly select check-out reason");
                        } else {
                            // The encrypted id comes straight from the launching intent's
                            // "encrypted_id" extra. The free-text remark is sent as typed, even
                            // when blank.
                            checkOut(getIntent().getStringExtra("encrypted_id"), dropdownModel.getId_(), etEnterReason.getText().toString());
                        }

                    } else {
                        goToNext.putExtra("flag", 0);
                        intentHelpers.clearAllIntent(false, KanbanQrScanActivity.class);
                    }
                } catch (Throwable throwable) {
                    except(String.valueOf(throwable), throwable);
                }
                break;
            case R.id.tv_reason:
                // The currently selected id is passed along so the picker can show the existing
                // choice.
                intentHelpers.dropdownStartActivty(dropdownModelArrayList, selectReasonRequestCode, getResources().getString(R.string.reason), 0, dropdownModel.getId_());
                break;
        }
    }

    /**
     * Posts the punch-out as a string map to the configured base url plus the save path, using the
     * inherited token. The progress indicator is tied to the call until a callback dismisses it.
     */
    private void checkOut(String encypted, String punchId, String remark) {
        Retrofit retrofit = new RetrofitClientInstance().getRetrofitInstance(token);
        RetroFotAPIInterface service = retrofit.create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("encrypted_id", String.valueOf(encypted));
        map.put("punch_out_method_id", punchId);
        map.put("remarks", remark);
        Call<Object> call = service.HashMpaDetails(url + getResources().getString(R.string.employee_pkg__punch_out__save), map);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);

        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, retrofit2.Response<Object> response) {

                    progressBarHelper.dismissProgress();
                    // Only HTTP 200 is parsed. 401 forces logout(true), and every other status
                    // shows the generic server-error toast.
                    if (response.code() == 200) {
                        try {

                            // The untyped Gson body is written back to JSON text so it can be read
                            // with org.json, keeping Doubles in the form DoubleSerializer gives
                            // them.
                            Gson gsonResponse = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String jsonInfo = gsonResponse.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(jsonInfo);
                            // When "success" is absent or false, the body is treated as an error
                            // payload in the else branch.
                            if (jsonObject.optBoolean("success")) {


                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                // Builds a new object in the key layout PunchDataModel parses.
                                // data.punch_user.shift_start_time becomes shift_time,
                                // shift_end_time becomes shift_time_, punch_user.punch_data
                                // becomes punch_data_, and data.action becomes action. The message
                                // and the method list are copied through.
                                JSONObject jsonObject_ = new JSONObject();
                                jsonObject_.put("message", jsonObject.optString("message"));
                                JSONObject jsonObject1_ = jsonObject.optJSONObject("data");
                                jsonObject_.put("punch_user", jsonObject1_.optJSONObject("punch_user"));
                                jsonObject_.put("shift_time", jsonObject1_.optJSONObject("punch_user").optString("shift_start_time"));
                                jsonObject_.put("shift_time_", jsonObject1_.optJSONObject("punch_user").optString("shift_end_time"));
                                // shift_name is added only when punch_user carries a shift object,
                                // so without one the model gets no shift name from this response.
                                if (jsonObject1_.optJSONObject("punch_user").optJSONObject("shift") != null) {
                                    jsonObject_.put("shift_name", jsonObject1_.optJSONObject("punch_user").optJSONObject("shift").optString("name"));
                                }
                                jsonObject_.put("action", jsonObject1_.optString("action"));
                                jsonObject_.put("punch_data_", jsonObject1_.optJSONObject("punch_user").optJSONObject("punch_data"));
                                jsonObject_.put("punch_out_method_list", jsonObject1_.optJSONArray("punch_out_method_list"));

                                // The parsed model replaces the one from the intent, so later taps
                                // on submit branch on the action returned by the server.
                                punchDataModel = gson.fromJson(jsonObject_.toString(), PunchDataModel.class);

                                tvDate.setText(punchDataModel.getPunch_in().getDate());
                                // Shows the range and duration, e.g. "09:05 to 18:10" with "(9h
                                // 5m)" on the next line.
                                tvTime.setText(punchDataModel.getPunch_in().getInTime() + " to " + punchDataModel.getPunch_in().getOutTime() + "\n(" + punchDataModel.getPunch_in().getDuration_() + ")");

                                // With no end time only the start is shown, e.g. "Shift Start Time
                                // : 09:00". Otherwise start and end go on two lines. The shift
                                // name is not shown here.
                                if (punchDataModel.getShiftTime1().isEmpty()) {
                                    tv_shift_end_time.setText("Shift Start Time : " + punchDataModel.getShiftTime());
                                } else {
                                    tv_shift_end_time.setText("Shift Start Time : " + punchDataModel.getShiftTime() + "\nShift End Time : " + punchDataModel.getShiftTime1());
                                }
                                tvCheckInStatus.setText(punchDataModel.getMessage().replace("Punch", "Check"));
                                btSubmit.setText(getResources().getString(R.string.done_));
                                // The form is swapped for the completed-status block, the same
                                // layout used for a check-in.
                                cl_check_out_status.setVisibility(View.GONE);
                                cl_check_in_status.setVisibility(View.VISIBLE);
                            } else {
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                // Errors are reported in priority order: the first entry of the
                                // errors list, then error, then message. If all are empty, nothing
                                // is shown.
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                            except(String.valueOf(throwable), throwable);
                        }


                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    // The progress indicator is dismissed after the toast on failure, while on a
                    // response it is dismissed first.
                    progressBarHelper.dismissProgress();
                }
            });

        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Shows a full-screen meal question with a transparent background. Back and outside taps are
     * disabled, so the dialog can only be closed through Yes or No.
     */
    private void showPopup() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_food_alert, null);
        Button btNo = view.findViewById(R.id.bt_no);
        Button btYes = view.findViewById(R.id.bt_yes);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        // No only records 0 and closes the dialog; no request is sent.
        btNo.setOnClickListener(v -> {
            lunchNeeded = 0;
            dialog.dismiss();
        });

        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lunchNeeded = 1;
                dialog.dismiss();
                // Yes sends the meal request for the current punch id; punch_id is initialised to
                // "" and set in init, so this check only skips a null id.
                if (punch_id != null) {
                    updateCanteenService(punch_id);
                }
            }
        });

    }

    /**
     * Posts the punch id to the meal-update path. Both callbacks only dismiss the progress
     * indicator, so the response body and status are not checked and no message is shown.
     */
    private void updateCanteenService(String punch_id) {
        Retrofit retrofit = new RetrofitClientInstance().getRetrofitInstance(token);
        RetroFotAPIInterface service = retrofit.create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("punch_id", punch_id);
        Call<Object> mealUpdateToEmployee = service.mealUpdateToEmployee(url + getResources().getString(R.string.mealUpdateToEmployee), map);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);

        try {
            progressBarHelper.showProgress(false, mealUpdateToEmployee);
            mealUpdateToEmployee.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, retrofit2.Response<Object> response) {
                    // Logged for every response, whatever its HTTP status.
                    Log.d("updatemeal", "sucess");
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }


    }
}
