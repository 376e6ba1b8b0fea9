/*
 * Collects and submits the estimation-denied details of a job order: whether estimation charges
 * apply and, if they do, the estimation type and minimum payable amount. The screen is inflated
 * into the drawer layout. It takes its job order either directly or from a job card, depending on
 * the flag extra. The radio buttons switch estimationChargesRequired between 0 and 1, which
 * decides which fields are shown, what valid() checks and which keys are posted. The type is
 * chosen on the dropdown screen and comes back through onActivityResult. A successful save either
 * returns to the flag's redirect screen or opens a payment confirmation screen.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessHeaderModel;
import com.pelvero.connect.models.SuccessIntentModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handles every click itself through onClick, which dispatches on the view id.
 */
public class EstimationDeniedActivity extends BaseDrawerActivity implements View.OnClickListener{
    private ConstraintLayout estimationDenied;
    /**
     * 2 means the model extra is a JobCardListModel; any other value means an InwardListModel. It
     * is also used to look up the redirect class after a save.
     */
    private Integer flag = 0;
    private  InwardListModel inwardListModel;
    private  JobCardListModel jobCardListModel;
    private EditText et_minimum_payable_amount;
    private TextView  tv_minimum_payable_amount_title,tv_estimation_type;
    private ImageView iv_clear;
    /**
     * 1 when charges apply (rd1) and 0 when they do not (rd2); it decides what valid() checks and
     * which keys saveAsyncCall sends.
     */
    private Integer estimationChargesRequired = 0;
    /**
     * Estimation types offered by the dropdown, taken from the job order's estimation-denied
     * extras in onCreate.
     */
    private ArrayList<DropdownModel> typeArrayList = new ArrayList<>();
    private TextView estimated_time_and_delivery_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated with drawerAddLayout as parent for layout params but not attached, then
            // added as its last child.
            estimationDenied = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_estimation_denied, drawerAddLayout, false);
            drawerAddLayout.addView(estimationDenied, drawerAddLayout.getChildCount());
            View head;
            tvTitle.setText(getResources().getString(R.string.estimation_denied));
            head = estimationDenied.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);
            flag = getIntent().getIntExtra("flag", 0);
            // With flag 2 the job order is taken from the job card, so both models are set;
            // otherwise jobCardListModel stays null.
            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(head, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(head, inwardListModel);
            }
            // Throws if the job order has no estimation-denied data; the catch below passes the
            // error to except, and init is skipped.
            typeArrayList = inwardListModel.getEstimationDeniedModel().getExtrasModel().getDropdownOneModelArrayList();
            init(estimationDenied);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    private void init(View view) {
        TextHelpers textHelpers =new TextHelpers();
        RadioButton rd1 = view.findViewById(R.id.rd1);
        RadioButton rd2 = view.findViewById(R.id.rd2);
        // Only a starting state; the performClick at the end of init picks the real option and
        // runs its listener.
        rd2.setChecked(true);
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        Button bt_save = view.findViewById(R.id.bt_save);
        iv_clear = view.findViewById(R.id.iv_clear);
        et_minimum_payable_amount = view.findViewById(R.id.et_minimum_payable_amount);
        tv_minimum_payable_amount_title = view.findViewById(R.id.tv_minimum_payable_amount_title);
        tv_estimation_type = view.findViewById(R.id.tv_estimation_type);
        bt_cancel.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        rd2.setOnClickListener(this);
        rd1.setOnClickListener(this);
        tv_estimation_type.setOnClickListener(this);
        // The cancel button is hidden, so saves come only from the Submit button, with cleartask
        // false.
        bt_cancel.setVisibility(View.GONE);
        bt_save.setText("Submit");
        estimated_time_and_delivery_title=view.findViewById(R.id.estimated_time_and_delivery_title);
        tv_minimum_payable_amount_title =view.findViewById(R.id.tv_minimum_payable_amount_title);
        iv_clear.setOnClickListener(this);
        textHelpers.setMandatory(estimated_time_and_delivery_title, tv_minimum_payable_amount_title);
        // An empty type id means no type has been chosen yet, so the label keeps its layout text.
        if(!inwardListModel.getEstimationDeniedModel().getTypeModel().getId_().isEmpty()){
            tv_estimation_type.setText(inwardListModel.getEstimationDeniedModel().getTypeModel().getValue());
        }
        // append rather than setText leaves the cursor after the pre-filled amount.
        et_minimum_payable_amount.append(String.valueOf(inwardListModel.getEstimationDeniedModel().getPayableAmount()));
        // performClick checks the button and runs onClick, so field visibility and
        // estimationChargesRequired follow the job order's status id.
        if(inwardListModel.getStatus_id() == 8475){
            rd1.performClick();
        }else{
            rd2.performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the request code used when opening the type dropdown are handled.
        if(requestCode==getResources().getIntArray(R.array.permissions)[0]){
            if(resultCode==RESULT_OK){
                DropdownModel dropdownModel = data.getParcelableExtra("model");
                tv_estimation_type .setText(dropdownModel.getValue());
                // valid() and saveAsyncCall read the stored type model, not the label text, so
                // this assignment is what makes the choice count.
                inwardListModel.getEstimationDeniedModel().setTypeModel(dropdownModel);
                // The amount field is reset to the new type's amount, so an amount typed for a
                // previous type is discarded.
                et_minimum_payable_amount.setText("");
                et_minimum_payable_amount.append(String.valueOf(dropdownModel.getAmount()));
            }
        }
    }

    @Override
    public void onClick(View view) {
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        TextHelpers textHelpers = new TextHelpers();
        switch (view.getId()){
            case R.id.iv_clear:
                et_minimum_payable_amount.setText("");
                break;
            case R.id.tv_estimation_type:
                // The current type id is passed as the preselected value; the choice returns
                // through onActivityResult.
                intentHelpers.dropdownStartActivty(typeArrayList, getResources().getIntArray(R.array.permissions)[0],
                        getResources().getString(R.string.estimation_type),
                        0, inwardListModel.getEstimationDeniedModel().getTypeModel().getId_());
                break;
            case R.id.rd1:
                estimationChargesRequired = 1;
                textHelpers.showViews(tv_estimation_type,et_minimum_payable_amount, tv_minimum_payable_amount_title, estimated_time_and_delivery_title, iv_clear);
                break;
            case R.id.rd2:
                estimationChargesRequired = 0;
                // Hiding the fields does not clear them; their values are simply not checked or
                // sent while the flag is 0.
                textHelpers.hideViews(tv_estimation_type,et_minimum_payable_amount, tv_minimum_payable_amount_title, estimated_time_and_delivery_title, iv_clear);
                break;
            case R.id.bt_cancel:
                if(valid()){
                    saveAsyncCall(true);
                }
                break;
            case R.id.bt_save:
                if(valid()){
                    saveAsyncCall(false);
                }
                break;
        }
    }

    private boolean valid(){
        // With no charges every input passes. With charges, the type is checked first, then a
        // non-blank amount, then a numeric comparison.
        if(estimationChargesRequired == 1){
            if(inwardListModel.getEstimationDeniedModel().getTypeModel().getId_().isEmpty()){
                toast("Kindly select estimation type");
                return false;
            }
            else if (et_minimum_payable_amount.getText().toString().trim().isEmpty()){
                toast("Kindly enter minimum payable amount");
                return false;
            }else{
                try{
                    Double payable = Double.valueOf(et_minimum_payable_amount.getText().toString().trim());
                    Double amount = Double.valueOf(inwardListModel.getEstimationDeniedModel().getTypeModel().getAmount());
                    // For example, a type amount of 500 rejects an entry of 450 but accepts 500 or
                    // more.
                    if(payable<amount){
                        toast("Kindly enter minimum payable amount \u20b9 "+ inwardListModel.getEstimationDeniedModel().getTypeModel().getAmount()+" ");
                        return false;
                    }
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    private void saveAsyncCall(boolean cleartask) {
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        // The endpoint is the inherited url plus the estimation-denied save of the inward_save array.
        String url = this.url +getResources().getStringArray(R.array.inward_save)[12];
        Retrofit requestServices = retrofitClientInstance.getRetrofitInstance(token);
        RetroFotAPIInterface apiInterface = requestServices.create(RetroFotAPIInterface.class);
        HashMap<String,String> stringStringHashMap = new HashMap<>();
        // With charges 0 the body holds only this key and job_order_id; the type id and amount are
        // added only when charges are 1.
        stringStringHashMap.put("estimation_charges_required", estimationChargesRequired.toString());
        stringStringHashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        if(estimationChargesRequired == 1){
            stringStringHashMap.put("estimation_type_id", inwardListModel.getEstimationDeniedModel().getTypeModel().getId_());
            stringStringHashMap.put("minimum_payable_amount", et_minimum_payable_amount.getText().toString().trim());
        }
        Call<Object> call = apiInterface.HashMpaDetails(url,stringStringHashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    try {
                        if (response.code() == 200) {
                            // The untyped body is re-serialised with the custom Double adapter, so
                            // the same text can be read as a JSONObject for the message and as a
                            // SuccessModel for the success flag.
                            String strecover = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(strecover);
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            SuccessModel successModel = gson.fromJson(strecover, SuccessModel.class);
                            if (successModel.isSuccess()) {
                                IntentHelpers intentHelpers1 = new IntentHelpers(EstimationDeniedActivity.this, EstimationDeniedActivity.this);
                                // cleartask true returns to the redirect class for this flag with
                                // both models; false builds a confirmation screen instead.
                                if (cleartask) {
                                    intentHelpers1.clearAllIntent(true,intentHelpers1.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                                } else {
                                    Class cls = intentHelpers1.getInwardClasses().get(13);
                                    Intent intent = new Intent(EstimationDeniedActivity.this, cls);
                                    SuccessIntentModel model = new SuccessIntentModel();
                                    model.setTitle("Payment Confirmation");
                                    model.setChoice(0);
                                    model.setIntentAction(getResources().getString(R.string.done));
                                    model.setIntentClass(0);
                                    // Uses the reply's message when it has one, else the local
                                    // default text.
                                    model.setMessage(object.optString("message", getResources().getString(R.string.payment_details_sent_to_customer)));
                                    model.setSuccess(false);
                                    SuccessHeaderModel successHeaderModel = new SuccessHeaderModel();
                                    successHeaderModel.setDate(inwardListModel.getDate() + "   " + inwardListModel.getTime());
                                    successHeaderModel.setRegStatus(inwardListModel.getReg_status());
                                    successHeaderModel.setStatus(inwardListModel.getStatus());
                                    // The header's registration shows the first non-empty value
                                    // among vehicle, chassis and engine number; if all three are
                                    // empty, it is left unset.
                                    if (!inwardListModel.getVehicle_number().isEmpty()) {
                                        successHeaderModel.setRegNumber(inwardListModel.getVehicle_number());
                                    } else if (!inwardListModel.getChassis_number().isEmpty()) {
                                        successHeaderModel.setRegNumber(inwardListModel.getChassis_number());
                                    } else if (!inwardListModel.getEngine_number().isEmpty()) {
                                        successHeaderModel.setRegNumber(inwardListModel.getEngine_number());
                                    }
                                    successHeaderModel.setCode(inwardListModel.getJobOrderNumber());
                                    // Falls back to the driver name when the customer name is
                                    // empty.
                                    if (!inwardListModel.getCustomer_name().isEmpty()) {
                                        successHeaderModel.setCustomerName(inwardListModel.getCustomer_name());
                                    } else {
                                        successHeaderModel.setCustomerName(inwardListModel.getDriverName());
                                    }
                                    successHeaderModel.setStatus(inwardListModel.getStatus());
                                    model.setSuccessHeaderModel(successHeaderModel);
                                    intent.putExtra("model", model);
                                    // Starts the prepared confirmation intent, rather than looking
                                    // up a class by flag as the cleartask branch does.
                                    intentHelpers1.clearAllIntent_(true, intent);
                                }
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
                            // An unauthorised reply logs the user out instead of showing an error.
                            logout(true);
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                    } catch (Throwable e) {
                        // Parsing or navigation errors, including a missing field in the reply, go
                        // to except instead of escaping the callback.
                        except(String.valueOf(e), e);
                    }

                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // A failed save always shows a toast: no network when offline, otherwise a
                    // server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            // Only errors thrown while enqueuing land here; errors in the reply are handled inside
            // the callback.
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }
    /**
     * Puts the model matching flag onto the intent, the job card for 2 and the job order
     * otherwise, adds the flag itself, and returns the same intent.
     */
    private Intent addFlags(Intent intent) {
        try {
            if (flag == 2) {
                intent.putExtra("model", jobCardListModel);
            } else {
                intent.putExtra("model", inwardListModel);
            }
            intent.putExtra("flag", flag);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return intent;
    }
}
