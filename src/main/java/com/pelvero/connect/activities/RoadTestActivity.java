/*
 * Records the road test details for a job order inside the shared drawer screen, then submits them
 * to the server. onCreate reads a flag and a model from the intent, and init restores the saved
 * answers into the form. Two booleans, testNeeded and testEmployee, are updated by the radio
 * clicks. They decide which view groups are shown, what valid() checks and which parameters
 * saveAsyncCall sends. Dropdown choices come back through onActivityResult and are written into
 * the road test model, which valid() and saveAsyncCall then read.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.callnextinward.ServicePackageEditCall;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.CallNextDiagnosis;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uses drawerAddLayout, tvTitle, token, url, toast, except, logout and checkConnection, none of
 * which are declared in this class; they come from the superclass chain.
 */
public class RoadTestActivity extends CallNextDiagnosis implements View.OnClickListener {
    private ConstraintLayout addView;
    private TextView tvTradePlateTitle, tvTradePlateValue;
    private TextView tv_select_driver;
    private EditText tv_road_test_observation;
    private Group g1, g2;
    /**
     * Value 2 means the intent carried a JobCardListModel; any other value means it carried an
     * InwardListModel. On save it also selects the redirect class by index.
     */
    private Integer flag = 0;
    /**
     * Both start true and only change when a radio button is clicked, either by the user or by the
     * performClick calls in init.
     */
    private boolean testNeeded = true, testEmployee = true;
    /**
     * When a test is needed, saveAsyncCall reads entry 0 of testedByArrayList for a customer test
     * and entry 1 for an employee test. extrasArrayList feeds the driver dropdown.
     */
    private ArrayList<DropdownModel> testedByArrayList = new ArrayList<>(),
            extrasArrayList = new ArrayList<>();
    private InwardListModel inwardListModel;
    /**
     * Stays null unless flag is 2, yet it is still passed along on save.
     */
    private JobCardListModel jobCardListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated with attachToRoot false and then added at the end, so the road test form
            // sits after any children already in the drawer container.
            addView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_road_test_observations, drawerAddLayout, false);
            drawerAddLayout.addView(addView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.road_test_observations));
            View view = addView.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);

            // A missing extra gives 0, which takes the InwardListModel path.
            flag = getIntent().getIntExtra("flag", 0);
            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                // In the job card case, the inward model is the one nested inside the job card, so
                // later edits to the road test model change that nested object.
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(view, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(view, inwardListModel);
            }

            // Both lists come from the road test extras: the first list feeds the driver picker
            // and the second supplies the "done by" ids used on save.
            extrasArrayList = inwardListModel.getRoadTestModel().getExtrasModel().
                    getDropdownOneModelArrayList();

            testedByArrayList = inwardListModel.getRoadTestModel().getExtrasModel().
                    getDropdownTwoModelArrayList();
            init();
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Binds the form, registers click listeners and then restores the saved state. Listeners must
     * be set before the performClick calls below, or those calls would not reach onClick.
     */
    private void init() {
        tvTradePlateTitle = addView.findViewById(R.id.tv_trade_plate_lable);
        tvTradePlateValue = addView.findViewById(R.id.tv_trade_plate_value);
        tvTradePlateValue.setOnClickListener(this);


        RadioGroup radio_grp_road_test_required = addView.findViewById(R.id.radio_grp_road_test_required);
        RadioGroup rg_road_test_by = addView.findViewById(R.id.rg_road_test_by);
        tv_road_test_observation = addView.findViewById(R.id.tv_road_test_observation);
        g1 = addView.findViewById(R.id.g1);
        g2 = addView.findViewById(R.id.g2);

        tv_select_driver = addView.findViewById(R.id.tv_select_driver);
        tv_select_driver.setOnClickListener(this);

        RadioButton radio_tvs_employee = addView.findViewById(R.id.radio_tvs_employee);
        RadioButton radio_customer = addView.findViewById(R.id.radio_customer);

        RadioButton radio_yes = addView.findViewById(R.id.radio_yes);
        RadioButton radio_no = addView.findViewById(R.id.radio_no);

        radio_tvs_employee.setOnClickListener(this);
        radio_customer.setOnClickListener(this);
        radio_yes.setOnClickListener(this);
        radio_no.setOnClickListener(this);

        Button bt_save = addView.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);

        Button bt_cancel = addView.findViewById(R.id.bt_cancel);
        bt_cancel.setText(getResources().getString(R.string.back_));
        bt_cancel.setOnClickListener(this);

        new TextHelpers().setMandatory(
                addView.findViewById(R.id.tv_select_driver_for_road_test),
                addView.findViewById(R.id.tv_trade_plate_lable)
        );

        // setChecked alone only moves the radio selection. performClick is what runs onClick,
        // which hides the groups and clears testNeeded and testEmployee. With isRequired 0 the
        // form ends as "No" plus customer.
        if (inwardListModel.getRoadTestModel().getIsRequired() == 0) {
            radio_grp_road_test_required.clearCheck();
            radio_no.setChecked(true);
            radio_no.performClick();
            rg_road_test_by.clearCheck();
            radio_customer.setChecked(true);
            radio_customer.performClick();
        }

        // With isEmployee 0 the customer option is selected and clicked, so g2 is hidden and
        // testEmployee becomes false, even if a test is required.
        if (inwardListModel.getRoadTestModel().getIsEmployee() == 0 &&
                inwardListModel.getRoadTestModel().getIsEmployee() == 0) {
            rg_road_test_by.clearCheck();
            radio_customer.setChecked(true);
            radio_customer.performClick();
        }

        // The saved driver and trade plate are shown only when a driver value exists and
        // testNeeded is still true. After the isRequired 0 branch above, these fields stay empty.
        if (!inwardListModel.getRoadTestModel().getDriverDetailsModel().getValue().isEmpty() && testNeeded) {
            tv_select_driver.setText(inwardListModel.getRoadTestModel().getDriverDetailsModel().getValue());
            tvTradePlateValue.setText(inwardListModel.getRoadTestModel().getTradePlateNumberModel().getValue());
        }

        // append adds the saved remarks after whatever text the field already holds instead of
        // replacing it.
        tv_road_test_observation.append(inwardListModel.getRoadTestModel().getRemarks());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids not listed here fall through with no effect.
        switch (v.getId()) {
            case R.id.tv_trade_plate_value:
                TextView textView = (TextView) v;
                // Opens the trade plate picker from the third extras list, with request code
                // permissions[1] and the current text as the preselected value. The result arrives
                // in onActivityResult.
                new IntentHelpers(this, this).dropdownStartActivty(inwardListModel.getRoadTestModel().
                                getExtrasModel().getDropdownThreeModelArrayList(),
                        getResources().getIntArray(R.array.permissions)[1],
                        getResources().getString(R.string.trade_plate_number), 0, textView.getText().toString());
                break;
            case R.id.radio_no:
                // Choosing "No" hides both groups and the trade plate label and value, so none of
                // the test inputs stay visible.
                g1.setVisibility(View.GONE);
                g2.setVisibility(View.GONE);
                new TextHelpers().hideViews(tvTradePlateTitle, tvTradePlateValue);
                testNeeded = false;
                break;
            case R.id.radio_yes:
                g1.setVisibility(View.VISIBLE);
                // g2 is shown again only if the employee option was the last one clicked, so "No"
                // then "Yes" keeps the earlier choice.
                if (testEmployee) {
                    g2.setVisibility(View.VISIBLE);
                } else {
                    g2.setVisibility(View.GONE);
                }
                testNeeded = true;
                break;
            case R.id.radio_tvs_employee:
                g2.setVisibility(View.VISIBLE);
                testEmployee = true;
                break;
            case R.id.radio_customer:
                g2.setVisibility(View.GONE);
                testEmployee = false;
                break;
            case R.id.bt_save:
                // Passes goToMain false, so a successful save continues through
                // ServicePackageEditCall instead of clearing the back stack.
                if (valid())
                    saveAsyncCall(false);
                break;
            case R.id.bt_cancel:
                onBackPressed();
                break;
            case R.id.tv_select_driver:
                // Opens the driver picker from extrasArrayList with request code permissions[0],
                // preselecting the stored driver id rather than the displayed text.
                new IntentHelpers(this, this).dropdownStartActivty(
                        extrasArrayList,
                        getResources().getIntArray(R.array.permissions)[0],
                        getResources().getString(R.string.voc),
                        0,
                        inwardListModel.getRoadTestModel().getDriverDetailsModel().getId_());
                break;
        }
    }

    /**
     * Checks apply only to an employee road test. A customer test or "No" always passes. The trade
     * plate check reads the amount field, which is the same field sent as the trade plate id.
     */
    private boolean valid() {
        if (testNeeded && testEmployee) {
            if (inwardListModel.getRoadTestModel().getTradePlateNumberModel().getAmount().
                    isEmpty()) {
                toast("Kinldy select trade plate number");
                return false;
            }


            if (inwardListModel.getRoadTestModel().getDriverDetailsModel().getId_().isEmpty()) {
                toast("Kinldy select driver for road test");
                return false;
            }
        }
        return true;
    }

    /**
     * Example with a test needed and an employee driver: the map gets job_order_id,
     * is_road_test_required "1", the driver id, the trade plate amount, done_by_id from
     * testedByArrayList entry 1, and the trimmed report. With no test, only job_order_id, "0" and
     * an empty report are sent.
     */
    private void saveAsyncCall(boolean goToMain) {
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface apiInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("job_order_id", String.valueOf(inwardListModel.getId()));
        parameters.put("is_road_test_required", testNeeded ? "1" : "0");

        if (testNeeded) {
            if (testEmployee) {
                parameters.put("road_test_performed_by_id", inwardListModel.getRoadTestModel().getDriverDetailsModel().getId_());
                parameters.put("road_test_trade_plate_number_id", inwardListModel.getRoadTestModel().getTradePlateNumberModel().getAmount());
            }
            // testedByArrayList needs at least two entries for an employee test and at least one
            // for a customer test, or get throws.
            parameters.put("road_test_done_by_id", testEmployee ? testedByArrayList.get(1).getId_() : testedByArrayList.get(0).getId_());
            parameters.put("road_test_report", tv_road_test_observation.getText().toString().trim());
        } else {
            parameters.put("road_test_report", "");
        }
        // The endpoint is the base url joined with entry 5 of the inward_save string array.
        Call<Object> call = apiInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_save)[5], parameters);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        // Progress is shown before enqueue. Each callback path and the catch below dismiss it.
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        // The body arrives as an untyped Object, so it is written back to JSON and
                        // parsed again as SuccessModel, with the Double adapter registered on both
                        // passes.
                        SuccessModel successModel = new GsonBuilder()
                                .registerTypeAdapter(Double.class, new DoubleSerializer())
                                .setPrettyPrinting()
                                .create()
                                .fromJson(new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create()
                                        .toJson(response.body()), SuccessModel.class);
                        if (successModel.isSuccess()) {
                            // Clears the back stack and opens the class at index flag of the
                            // redirect list, passing both models.
                            if (goToMain) {
                                IntentHelpers intentHelpers = new IntentHelpers(RoadTestActivity.this,
                                        RoadTestActivity.this);
                                intentHelpers.clearAllIntent(true,
                                        intentHelpers.getRedirectClass().get(flag.intValue()),
                                        flag,
                                        inwardListModel,
                                        jobCardListModel);
                            } else {
                                // Continues to the next screen with both models and the flag.
                                // jobCardListModel is null here unless flag is 2.
                                if (inwardListModel.getRoadTestModel().getIsExpertDiagnosisRequired() == 1) {
                                    new ServicePackageEditCall(inwardListModel,
                                            jobCardListModel,
                                            flag,
                                            RoadTestActivity.this,

                                            RoadTestActivity.this,

                                            RoadTestActivity.this).callNext();
                                } else {
                                    new ServicePackageEditCall(inwardListModel,
                                            jobCardListModel,
                                            flag,
                                            RoadTestActivity.this,
                                            RoadTestActivity.this,
                                            RoadTestActivity.this).callNext();
                                }
                            }
                        } else {
                            // Shows only one message, in this order: the first entry of errors,
                            // then error, then message. If all three are empty, nothing is shown.
                            if (successModel.getErrors().size() > 0) {
                                toast(successModel.getErrors().get(0));
                            } else if (successModel.getError() != null) {
                                toast(successModel.getError());
                            } else if (successModel.getMessage() != null) {
                                toast(successModel.getMessage());
                            }
                        }
                    } else if (response.code() == 401) {
                        // A 401 response ends the session through logout.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // No connection gets its own toast, other failures the server error, and the
                    // progress is dismissed in both cases.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            // Covers exceptions thrown while enqueuing; failures during the request itself are
            // handled by onFailure.
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes come from the permissions array: index 0 is the driver picker and index 1
        // the trade plate picker. Cancelled results are ignored.
        if ((requestCode == getResources().
                getIntArray(R.array.permissions)[0]) && resultCode == RESULT_OK) {
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            // Storing the pick in the road test model is what lets valid() pass and what
            // saveAsyncCall sends; the text view only shows it.
            inwardListModel.getRoadTestModel().setDriverDetailsModel(dropdownModel);
            tv_select_driver.setText(dropdownModel.getValue());
        } else if ((requestCode == getResources().
                getIntArray(R.array.permissions)[1]) && resultCode == RESULT_OK) {
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            inwardListModel.getRoadTestModel().setTradePlateNumberModel(dropdownModel);
            tvTradePlateValue.setText(dropdownModel.getValue());
        }
    }

    /**
     * Puts the same model and flag pair that onCreate reads, choosing the job card when flag is 2,
     * and returns the same intent. Any failure is printed and the intent is returned anyway.
     */
    private Intent addFlags(Intent intent) {
        try {
            if (flag == 2) {
                intent.putExtra("model", jobCardListModel);
            } else {
                intent.putExtra("model", inwardListModel);
            }
            intent.putExtra("flag", flag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return intent;
    }
}
