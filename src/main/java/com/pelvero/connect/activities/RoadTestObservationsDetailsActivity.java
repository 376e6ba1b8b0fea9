/*
 * Lets the user record whether a job order needs a road test, who does it, the driver, the trade
 * plate and the observations, and posts them to the server. onCreate reads the "flag" and "model"
 * extras and fills the header. When flag is 2 the model is a job card that wraps the inward
 * record; otherwise it is the inward record itself. init then binds the views and replays the
 * stored answers through onClick. onClick keeps the testNeeded and testEmployee fields in step
 * with the group visibility and opens the dropdown pickers, whose picks come back through
 * onActivityResult into the road test model that valid and saveAsyncCall read.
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
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoadTestObservationsDetailsActivity extends CallNextDiagnosis implements View.OnClickListener {

    /**
     * Stays 0 unless the starting intent supplies it; 2 means the "model" extra is a job card, and
     * the value also chooses the redirect target after a closing save.
     */
    private Integer flag = 0;
    private TextView tvTradePlateValue, tv_select_driver, tvTradePlateLable;
    /**
     * Mirror the two radio choices and start true, so they stay true unless init replays a stored
     * "no" or "customer" answer.
     */
    private boolean testNeeded = true, testEmployee = true;
    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    /**
     * List one feeds the driver picker; list two is read by position in saveAsyncCall, index 1 for
     * an employee and index 0 for a customer.
     */
    private ArrayList<DropdownModel> testedByArrayList = new ArrayList<>(), extrasArrayList = new ArrayList<>();
    /**
     * Visibility groups switched together by onClick; employeeGroup is shown only while both a
     * test is needed and an employee performs it.
     */
    private Group testRequiredGroup, testerGroup, employeeGroup;
    /**
     * Prefilled with the stored remarks and sent trimmed as the road test report.
     */
    private EditText tv_road_test_observation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_road_test_observations, drawerAddLayout, false);
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.road_test_observations));
            View view = constraintLayout.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);
            flag = getIntent().getIntExtra("flag", 0);
            // With flag 2 the inward record is taken from the job card, so inwardListModel is set
            // on both paths before the lists and init read it.
            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(view, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(view, inwardListModel);
            }

            // Both lists come from the road test extras of the inward record; a missing model or
            // extras throws here and is handled by the catch below instead of crashing.
            extrasArrayList = inwardListModel.getRoadTestModel().getExtrasModel().getDropdownOneModelArrayList();
            testedByArrayList = inwardListModel.getRoadTestModel().getExtrasModel().getDropdownTwoModelArrayList();

            init(constraintLayout);
        } catch (Throwable e) {
            // Any Throwable from setup, including view or model lookups in init, is passed to
            // except with its text.
            except(String.valueOf(e), e);
        }
    }

    private void init(ConstraintLayout constraintLayout) {
        tvTradePlateValue = constraintLayout.findViewById(R.id.tv_trade_plate_value);
        tvTradePlateLable = constraintLayout.findViewById(R.id.tv_trade_plate_lable);
        tvTradePlateValue.setOnClickListener(this);
        RadioGroup radioGroup1 = constraintLayout.findViewById(R.id.radio_grp_road_test_required);
        RadioGroup radioGroup2 = constraintLayout.findViewById(R.id.rg_road_test_by);
        tv_road_test_observation = constraintLayout.findViewById(R.id.tv_road_test_observation);
        testRequiredGroup = constraintLayout.findViewById(R.id.g1);
        testerGroup = constraintLayout.findViewById(R.id.g2);
        employeeGroup = constraintLayout.findViewById(R.id.g3);


        tv_select_driver = constraintLayout.findViewById(R.id.tv_select_driver);
        tv_select_driver.setOnClickListener(this);

        RadioButton radio_tvs_employee = constraintLayout.findViewById(R.id.radio_tvs_employee);
        RadioButton radio_customer = constraintLayout.findViewById(R.id.radio_customer);
        RadioButton radio_yes = constraintLayout.findViewById(R.id.radio_yes);
        RadioButton radio_no = constraintLayout.findViewById(R.id.radio_no);

        radio_tvs_employee.setOnClickListener(this);
        radio_customer.setOnClickListener(this);
        radio_yes.setOnClickListener(this);
        radio_no.setOnClickListener(this);

        Button bt_save = constraintLayout.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);
        Button bt = constraintLayout.findViewById(R.id.bt_cancel);
        // The cancel button is relabelled and validates and saves like bt_save, but passes closed
        // as true so the screen is left after a successful save.
        bt.setText(getResources().getString(R.string.save_close));
        bt.setOnClickListener(this);
        new TextHelpers().setMandatory(new TextView[]{
                constraintLayout.findViewById(R.id.tv_select_driver_for_road_test),
                constraintLayout.findViewById(R.id.tv_trade_plate_lable)});

        // performClick runs onClick, so a stored "not required" answer sets testNeeded to false
        // and testEmployee to false and hides the groups. The customer click then makes
        // testerGroup visible again, which is why the radio_no check at the end of init hides the
        // groups once more.
        if (inwardListModel.getRoadTestModel().getIsRequired() == 0) {
            radioGroup1.clearCheck();
            radio_no.setChecked(true);
            radio_no.performClick();
            radioGroup2.clearCheck();
            radio_customer.setChecked(true);
            radio_customer.performClick();
        }
        // A stored employee flag of 0 selects "customer" even when the test is required, setting
        // testEmployee to false through onClick.
        if (inwardListModel.getRoadTestModel().getIsEmployee() == 0 && inwardListModel.getRoadTestModel().getIsEmployee() == 0) {
            radioGroup2.clearCheck();
            radio_customer.setChecked(true);
            radio_customer.performClick();
        }
        // The stored driver name is shown only when a test is needed and the name is non-empty, so
        // the field keeps its layout text otherwise.
        if (!inwardListModel.getRoadTestModel().getDriverDetailsModel().getValue().isEmpty() && testNeeded) {
            tv_select_driver.setText(inwardListModel.getRoadTestModel().getDriverDetailsModel().getValue());
        }


        tvTradePlateValue.setText(inwardListModel.getRoadTestModel().getTradePlateNumberModel().getValue());

        // append adds the stored remarks after whatever text the layout already holds rather than
        // replacing it.
        tv_road_test_observation.append(inwardListModel.getRoadTestModel().getRemarks());

        // The helper decides from customer approval and status whether each save button can be
        // used.
        PermissionHelper permissionHelper = new PermissionHelper(userModel, this);
        permissionHelper.DMSEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_save, 1);
        permissionHelper.RoadTestEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt, 1);
        // Reapplied last because the replayed customer click above makes testerGroup visible even
        // when no test is required.
        if (radio_no.isChecked()) {
            testRequiredGroup.setVisibility(View.GONE);
            testerGroup.setVisibility(View.GONE);
            employeeGroup.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radio_yes:
                testRequiredGroup.setVisibility(View.VISIBLE);
                testerGroup.setVisibility(View.VISIBLE);
                // Restores the driver group only if the last tester choice was an employee, so
                // switching no then yes keeps the earlier tester choice.
                employeeGroup.setVisibility(testEmployee ? View.VISIBLE : View.GONE);
                testNeeded = true;
                break;
            case R.id.radio_no:
                testRequiredGroup.setVisibility(View.GONE);
                testerGroup.setVisibility(View.GONE);
                employeeGroup.setVisibility(View.GONE);
                testNeeded = false;
                break;
            case R.id.radio_tvs_employee:
                testerGroup.setVisibility(View.VISIBLE);
                employeeGroup.setVisibility(View.VISIBLE);
                testEmployee = true;
                break;
            case R.id.radio_customer:
                testerGroup.setVisibility(View.VISIBLE);
                employeeGroup.setVisibility(View.GONE);
                testEmployee = false;
                break;

            case R.id.tv_select_driver:
                // Opens the picker with request code permissions[0], which onActivityResult
                // matches. The current driver id is passed so the picker can mark the existing
                // choice.
                new IntentHelpers(this, this).dropdownStartActivty(extrasArrayList,
                        getResources().getIntArray(R.array.permissions)[0],
                        getResources().getString(R.string.voc),
                        0,
                        inwardListModel.getRoadTestModel().getDriverDetailsModel().getId_());
                break;
            case R.id.tv_trade_plate_value:
                TextView textView = (TextView) view;
                // Uses request code permissions[1] and passes the displayed plate text as the
                // current choice, unlike the driver picker, which passes an id.
                new IntentHelpers(this, this).dropdownStartActivty(
                        inwardListModel.getRoadTestModel().getExtrasModel().getDropdownThreeModelArrayList(),
                        getResources().getIntArray(R.array.permissions)[1],
                        getResources().getString(R.string.trade_plate_number),
                        0,
                        textView.getText().toString());
                break;
            case R.id.bt_save:
                if (valid()) {
                    saveAsyncCall(false);
                }
                break;
            case R.id.bt_cancel:
                if (valid()) {
                    saveAsyncCall(true);
                }
                break;
        }

    }

    /**
     * When no test is needed nothing is checked. Otherwise a trade plate is always required and a
     * driver only when an employee tests. The trade plate check reads the amount field of the
     * picked model, the same field sent as the plate id.
     */
    private boolean valid() {
        if (testNeeded) {
            if (inwardListModel.getRoadTestModel().getTradePlateNumberModel().getAmount().isEmpty()) {
                toast("Kinldy select trade plate number");
                return false;
            } else if (testEmployee) {
                if (inwardListModel.getRoadTestModel().getDriverDetailsModel().getId_().isEmpty()) {
                    toast("Kinldy select driver for road test");
                    return false;
                }
            }

        }
        return true;
    }


    /**
     * Builds a form map from the current choices and posts it. On success it either redirects
     * (closed true) or moves on through ServicePackageEditCall; otherwise it shows the first
     * available error text.
     */
    private void saveAsyncCall(boolean closed) {
        RetroFotAPIInterface retroFotAPIInterface = (new RetrofitClientInstance())
                .getRetrofitInstance(token)
                .create(RetroFotAPIInterface.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("job_order_id", String.valueOf(inwardListModel.getId()));
        // Sent as "1" or "0" from testNeeded; when it is "0" only the job id, this flag and an
        // empty report are sent.
        map.put("is_road_test_required", testNeeded ? "1" : "0");
        if (testNeeded) {
            // The performed-by driver id is sent only for an employee; a customer test omits the
            // key.
            if (testEmployee)
                map.put("road_test_performed_by_id", inwardListModel.getRoadTestModel().getDriverDetailsModel().getId_());
            // Index 1 of the tested-by list stands for an employee and index 0 for a customer, so
            // the list needs two entries when the employee option is chosen.
            map.put("road_test_done_by_id", testEmployee ? testedByArrayList.get(1).getId_() : testedByArrayList.get(0).getId_());
            map.put("road_test_report", tv_road_test_observation.getText().toString().trim());
            map.put("road_test_trade_plate_number_id", inwardListModel.getRoadTestModel().getTradePlateNumberModel().getAmount());
        }
        else {
            map.put("road_test_report", "");
        }

        // The endpoint is the base url joined with entry 5 of the inward_save path array.
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_save)[5], map);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        // The call is handed to the progress helper with the dialog, and every callback path below
        // dismisses it.
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        // The untyped body is written back to JSON and read as SuccessModel, with
                        // DoubleSerializer registered for Double values in both steps.
                        String json = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                .setPrettyPrinting().create().toJson(response.body());
                        SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                .setPrettyPrinting().create().fromJson(json, SuccessModel.class);
                        if (successModel.isSuccess()) {
                            // A closing save clears the activity stack and opens the class mapped
                            // to flag, passing both models.
                            if (closed) {
                                IntentHelpers helpers = new IntentHelpers(RoadTestObservationsDetailsActivity.this, RoadTestObservationsDetailsActivity.this);
                                helpers.clearAllIntent(true, helpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                            } else {
                                // Both branches start the same ServicePackageEditCall with the
                                // current models and flag.
                                if (inwardListModel.getRoadTestModel().getIsExpertDiagnosisRequired() == 1) {
                                    new ServicePackageEditCall(inwardListModel, jobCardListModel, flag, RoadTestObservationsDetailsActivity.this, RoadTestObservationsDetailsActivity.this, RoadTestObservationsDetailsActivity.this).callNext();
                                } else {
                                    new ServicePackageEditCall(inwardListModel, jobCardListModel, flag, RoadTestObservationsDetailsActivity.this, RoadTestObservationsDetailsActivity.this, RoadTestObservationsDetailsActivity.this).callNext();
                                }
                            }
                        } else if (successModel.getErrors().size() > 0) {
                            toast(successModel.getErrors().get(0));
                        } else if (successModel.getError() != null) {
                            toast(successModel.getError());
                        } else if (successModel.getMessage() != null) {
                            toast(successModel.getMessage());
                        }
                    } else if (response.code() != 401) {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A lost connection and other failures are reported with separate messages.
                    // The progress dialog is dismissed on every failure.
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


    /**
     * Request codes match those used in onClick. A picked driver or plate replaces the model in
     * the road test, so valid and saveAsyncCall read the new choice; a cancelled pick leaves the
     * model unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == getResources().getIntArray(R.array.permissions)[0] && resultCode == RESULT_OK) {
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            inwardListModel.getRoadTestModel().setDriverDetailsModel(dropdownModel);
            tv_select_driver.setText(dropdownModel.getValue());
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[1] && resultCode == RESULT_OK) {
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            inwardListModel.getRoadTestModel().setTradePlateNumberModel(dropdownModel);
            tvTradePlateValue.setText(dropdownModel.getValue());

        }
    }

    /**
     * Copies the job card when flag is 2, otherwise the inward record, plus the flag, which is the
     * same extras layout onCreate reads. Any error is printed and the intent is returned as it
     * stands.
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
