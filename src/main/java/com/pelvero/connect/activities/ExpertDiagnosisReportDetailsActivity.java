/*
 * Records whether an expert diagnosis is needed for a vehicle's inward record, who provided the
 * report, and the report text, then posts these to the server. onCreate reads the intent's flag
 * and model, fills the header through InwardDetails, loads the reporter options from the diagnosis
 * extras, and then calls init. init builds the form from the diagnosis model. Picking a reporter
 * opens a dropdown activity, and onActivityResult writes the chosen DropdownModel back into that
 * same diagnosis model. Both buttons run valid() and then saveAsyncCall, which on success either
 * moves on to the next step or clears back to a redirect screen chosen by flag.
 */
package com.pelvero.connect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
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

public class ExpertDiagnosisReportDetailsActivity extends CallNextDiagnosis implements View.OnClickListener {

    /**
     * A flag of 2 means the intent's "model" is a JobCardListModel that carries its inward record;
     * any other value means it is an InwardListModel. The value also picks the redirect class
     * after a save-and-close, and it is passed on to the next step.
     */
    private Integer flag = 0;

    private RadioButton radioYes, radioNo;

    private Group g1;

    private EditText tvExpertDiagnosisOutcome;

    private TextView tvReportProvidedBy;

    private JobCardListModel jobCardListModel;
    private InwardListModel inwardListModel;

    /**
     * Options for the "report provided by" dropdown; onCreate replaces this list with the
     * diagnosis extras.
     */
    private ArrayList<DropdownModel> extrasArrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);

            setDrawerComponents(1);
            // The screen's content is inflated into the drawer's container and appended after that
            // container's existing children.
            ConstraintLayout contentView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_export_diagnosis_report, drawerAddLayout, false);
            drawerAddLayout.addView(contentView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.report_diagnosed_by));


            View view = contentView.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);

            // Defaults to 0 when the extra is absent, which takes the inward-model branch below.
            flag = getIntent().getIntExtra("flag", 0);

            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(view, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(view, inwardListModel);

            }


            // This needs inwardListModel, which is set in either branch above, and it must run
            // before init, which reads the same model.
            extrasArrayList = inwardListModel.getDiagnosisModel().getExtrasModel().getDropdownOneModelArrayList();
            init(contentView);
        } catch (Throwable e) {
            // Any Throwable raised during setup, including one from a missing extra, is passed to
            // except rather than crashing onCreate.
            except(String.valueOf(e), e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is the first entry of R.array.permissions, the same code onClick passes
        // to the dropdown activity, and only RESULT_OK results are applied.
        if (requestCode == getResources().getIntArray(R.array.permissions)[0] && resultCode == Activity.RESULT_OK) {
            DropdownModel model = data.getParcelableExtra("model");
            // The selection is stored in the diagnosis model because valid() and saveAsyncCall
            // read the reporter id from there, not from the TextView.
            inwardListModel.getDiagnosisModel().setReportModel(model);
            tvReportProvidedBy.setText(model.getValue());
        }
    }

    private void init(View view) {

        radioYes = view.findViewById(R.id.radio_yes);
        radioNo = view.findViewById(R.id.radio_no);

        RadioGroup radioGroup = view.findViewById(R.id.radio_grp_enquiry_test_required);
        // Clears any checked state so that the choice set from the model below is the only one
        // checked.
        radioGroup.clearCheck();

        // The group and both radio buttons share one onClick branch that shows or hides g1.
        radioGroup.setOnClickListener(this);
        radioYes.setOnClickListener(this);
        radioNo.setOnClickListener(this);

        g1 = view.findViewById(R.id.g1);


        Button btSave = view.findViewById(R.id.bt_save);
        btSave.setOnClickListener(this);

        Button btCancel = view.findViewById(R.id.bt_cancel);
        // Despite its id, this button saves and then closes: onClick calls saveAsyncCall(true) for
        // it.
        btCancel.setText(getResources().getString(R.string.save_close));
        btCancel.setOnClickListener(this);

        TextView tvExpertDiagnosisOutComeTitle = view.findViewById(R.id.tv_expert_diagnosis_outcome_title);
        tvExpertDiagnosisOutcome = view.findViewById(R.id.tv_expert_diagnosis_outcome);

        TextView tvReportByTitle = view.findViewById(R.id.tv_report_provided_by_title);
        tvReportProvidedBy = view.findViewById(R.id.tv_report_provided_by);

        tvReportProvidedBy.setOnClickListener(this);

        btCancel.setOnClickListener(this);

        TextHelpers textHelpers = new TextHelpers();
        textHelpers.setMandatory(tvExpertDiagnosisOutComeTitle, tvReportByTitle);

        // An empty id means no reporter has been chosen, so the label keeps its layout text.
        if (!inwardListModel.getDiagnosisModel().getReportModel().getId_().isEmpty()) {

            tvReportProvidedBy.setText(inwardListModel.getDiagnosisModel().getReportModel().getValue());
        }
        if (!inwardListModel.getDiagnosisModel().getReport().isEmpty()) {
            // append adds the saved report after whatever text the field already holds, rather
            // than replacing it.
            tvExpertDiagnosisOutcome.append(inwardListModel.getDiagnosisModel().getReport());
        }

        if (inwardListModel.getDiagnosisModel().isNeed()) {
            radioYes.setChecked(true);
        } else {
            radioNo.setChecked(true);
        }

        // Firing the group's click runs onClick's radio branch, so g1's visibility matches the
        // choice just restored from the model.
        radioGroup.performClick();

        if (flag == 2) {
            // For a job card the save-and-close button gets new params: full width, wrap height
            // and 5dp top and bottom margins, replacing its existing layout params.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, textHelpers.dpToPx(5), 0, textHelpers.dpToPx(5));
            btCancel.setLayoutParams(layoutParams);
        }

        PermissionHelper permissionHelper = new PermissionHelper(userModel, this);

        // btSave is given to InspectionEdit with the last argument 0 for a job card and 1
        // otherwise. btCancel is given to DiagnosisEdit, which takes the job card's status id
        // instead of the inward one when flag is 2.
        permissionHelper.InspectionEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btSave, (flag == 2 ? 0 : 1));
        permissionHelper.DiagnosisEdit(inwardListModel.getCustomerApproved(), (flag == 2 ? jobCardListModel.getStatusId() : inwardListModel.getStatus_id()), btCancel, 1);

    }

    @Override
    public void onClick(View v) {
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        switch (v.getId()) {
            // Both save buttons validate first. bt_save passes false, to continue to the next
            // step, and bt_cancel passes true, to return to the redirect screen.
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
            case R.id.radio_grp_enquiry_test_required:
            case R.id.radio_yes:
            case R.id.radio_no:

                // If neither button is checked, g1 keeps its current visibility.
                if (radioYes.isChecked()) {
                    g1.setVisibility(View.VISIBLE);
                } else if (radioNo.isChecked()) {
                    g1.setVisibility(View.GONE);
                }

                break;

            case R.id.tv_report_provided_by:

                // The current reporter id is passed along with the request code, and the choice
                // comes back through onActivityResult.
                intentHelpers.dropdownStartActivty(extrasArrayList, getResources().getIntArray(R.array.permissions)[0], getResources().getString(R.string.reported_by), 0, inwardListModel.getDiagnosisModel().getReportModel().getId_());
                break;


        }
    }

    /**
     * Checks run only when Yes is checked and stop at the first failure with a toast: the reporter
     * comes first, then the trimmed report text. With No checked, or neither checked, the result
     * is always true.
     */
    private boolean valid() {

        if (radioYes.isChecked()) {

            if (inwardListModel.getDiagnosisModel().getReportModel().getId_().isEmpty()) {
                toast("Kindly select reported provided by");
                return false;
            } else if (tvExpertDiagnosisOutcome.getText().toString().trim().isEmpty()) {
                toast("Kindly enter expert diagnosis report");
                return false;
            }


        }

        return true;
    }




    /**
     * When b is true, a successful save clears back to the redirect screen for flag; when false,
     * it opens the next step. The reporter id and trimmed report are sent only when Yes is
     * checked. For example, with No checked the map holds just job_order_id and
     * is_expert_diagnosis_required as "0".
     */
    private void saveAsyncCall(boolean b) {

        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> headerMap = new HashMap<>();

        headerMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        headerMap.put("is_expert_diagnosis_required", (radioYes.isChecked() ? "1" : "0"));

        if (radioYes.isChecked()) {
            headerMap.put("expert_diagnosis_report_by_id", String.valueOf(inwardListModel.getDiagnosisModel().getReportModel().getId_()));
            headerMap.put("expert_diagnosis_report", tvExpertDiagnosisOutcome.getText().toString().trim());
        }

        // The endpoint is the base url followed by the seventh entry of R.array.inward_save.
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_save)[6], headerMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);

        // The progress bar is shown before enqueue and dismissed in each callback path and in the
        // catch below.
        progressBarHelper.showProgress(false, call);

        try {

            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {

                    progressBarHelper.dismissProgress();

                    if (response.code() == 200) {

                        // The untyped body is serialized back to JSON and then parsed into a
                        // SuccessModel, with DoubleSerializer registered for Double values in both
                        // Gson instances.
                        Gson responseGson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                        String jsonElement = responseGson.toJson(response.body());


                        Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                        SuccessModel model = gson.fromJson(jsonElement, SuccessModel.class);

                        if (model.isSuccess()) {

                            if (b) {
                                IntentHelpers intentHelpers = new IntentHelpers(ExpertDiagnosisReportDetailsActivity.this, ExpertDiagnosisReportDetailsActivity.this);
                                // The redirect class is looked up by flag, so the screen returned
                                // to depends on how this activity was opened.
                                intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                            } else {

                                callVehicleInspectionActivity(ExpertDiagnosisReportDetailsActivity.this, ExpertDiagnosisReportDetailsActivity.this, inwardListModel, jobCardListModel, flag);
                            }

                        } else {
                            // An error toast prefers the first entry of the error list, then the
                            // single error, then the message; if all are empty or null, nothing is
                            // shown.
                            if (model.getErrors().size() > 0) {
                                toast(model.getErrors().get(0));
                            } else if (model.getError() != null) {
                                toast(model.getError());
                            } else if (model.getMessage() != null) {
                                toast(model.getMessage());
                            }
                        }
                    } else if (response.code() == 401) {
                        // A 401 logs the user out; any other status that is not 200 shows the
                        // generic server error.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // A lost connection gets its own message, any other failure the server error.
                    // The progress bar is dismissed on every failure.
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
}
