/*
 * Shows and submits the repair estimate for one job order. onCreate resolves the job order from
 * the launch intent, and init fills three amount rows and the payable amount from its estimation
 * model. init also fills the delivery date label and the agree box, which decides which action
 * buttons are visible. onClick validates the form, then saves through callAsync(boolean, Integer)
 * and, after a successful save, branches by choice: it fetches next-step data (callNext), opens
 * the inward OTP dialog, or requests a customer link (callAsync()). Cancel or deny can instead
 * start a confirmation that leads to a job-card OTP dialog via sendConfirmationAPI. Every request
 * reads the shared inwardListModel, the amount watcher and a successful save write back into its
 * estimation model, and addFlags decides from the flag field which model goes to the next screen.
 */
package com.pelvero.connect.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.EstimateItemModel;
import com.pelvero.connect.models.EstimationDeniedModel;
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
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the click listener for the agree box, the action buttons and the delivery
 * label in init, so those taps all arrive in onClick and are told apart by view id.
 */
public class EstimateActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * The job order this screen edits; every request reads its id, and both the payable-amount
     * watcher and a successful save write into its estimation model, so screens that later receive
     * this object see those edits.
     */
    private InwardListModel inwardListModel;
    /**
     * Set only when the launch intent carries flag 2 and stays null otherwise; addFlags and
     * clearAllIntent pass it on either way.
     */
    private JobCardListModel jobCardListModel;
    private CheckBox cb_agree;
    /**
     * Filled in init; callCheck switches their visibility whenever the agree box changes.
     */
    private Button btCancel, btSave, tvSendToCustomerAprovel, tvApproveOnBehalfOfCustomer;
    /**
     * Pattern of the date part of the delivery label; callAsync later takes this part back out and
     * swaps each slash for a dash before sending it.
     */
    private final String dateFormat = "dd/MM/yyyy";
    private TextView tv_estimated_time_and_delivery;
    /**
     * Start values for the time picker: tiemPicker resets them to the current time before opening,
     * and the picker callback overwrites them with the chosen time.
     */
    int mHour, mMinute;
    /**
     * Shared by the date picker: it opens on this calendar's date and onDateSet writes the chosen
     * day back, so a later opening starts on the last chosen date rather than today. Its time of
     * day is never changed here.
     */
    protected final Calendar calendar = Calendar.getInstance();
    /**
     * Rebuilt on every date selection in onDateSet.
     */
    protected SimpleDateFormat sdf;
    /**
     * Launch mode from the intent extra "flag", 0 when absent. Value 2 means the "model" extra is
     * a JobCardListModel. The value also indexes getRedirectClass after a clearAll save and is
     * sent back out by addFlags.
     */
    private Integer flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while building the screen, such as a missing or wrongly typed model extra,
        // goes to except instead of escaping onCreate.
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated with attachToRoot false and then appended as the drawer container's last
            // child, so it sits after anything setDrawerComponents already placed there.
            View v = getLayoutInflater().inflate(R.layout.activity_estimate, drawerAddLayout, false);
            drawerAddLayout.addView(v, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.estimate));

            View inwardDetails = v.findViewById(R.id.head);
            InwardDetails inInwardDetails = new InwardDetails(this, this);

            flag = getIntent().getIntExtra("flag", 0);
            // Both branches leave inwardListModel set before init reads it: with flag 2 it comes
            // from the job card, otherwise the "model" extra is the inward model itself.
            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inInwardDetails.setContent(inwardDetails, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inInwardDetails.setContent(inwardDetails, inwardListModel);
            }

            // Has to run after the model is resolved above, because init reads the estimation
            // model straight away.
            init(v);
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }

    }

    private void init(View v) {

        TextView estimated_amount = v.findViewById(R.id.estimated_amount);
        tvSendToCustomerAprovel = v.findViewById(R.id.tv_send_to_customer_aprovel);
        tvApproveOnBehalfOfCustomer = v.findViewById(R.id.tv_approve_on_behalf_of_customer);
        EditText et_payable_amount = v.findViewById(R.id.et_payable_amount);
        btCancel = v.findViewById(R.id.bt_cancel);
        cb_agree = v.findViewById(R.id.cb_agree);
        cb_agree.setOnClickListener(this);
        btSave = v.findViewById(R.id.bt_save);

        btCancel.setOnClickListener(this);
        btSave.setOnClickListener(this);
        tvSendToCustomerAprovel.setOnClickListener(this);
        tvApproveOnBehalfOfCustomer.setOnClickListener(this);

        // Relabels the cancel button; in onClick it saves with clearAll true, which redirects
        // after saving instead of going on to a next step.
        btCancel.setText(getResources().getString(R.string.save_close));

        tv_estimated_time_and_delivery = v.findViewById(R.id.tv_estimated_time_and_delivery);
        tv_estimated_time_and_delivery.setOnClickListener(this);


        LinearLayout ll = v.findViewById(R.id.ll);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One formatter, built from a resource pattern, is used for every amount on this screen,
        // including the starting text of the payable field.
        DecimalFormat formatter = new DecimalFormat(getResources().getString(R.string.decimal_format));

        // A trailing space separates the currency symbol from each formatted amount.
        String rupeeSign = getResources().getString(R.string.rupee_symbol) +" ";

        // Builds exactly three rows from the same row layout. Index 0 reads getROTModel, index 1
        // reads getAdditionalROTModel, and index 2 reads getFinalROTModel and gets the total
        // styling.
        for (int i = 0; i < 3; i++) {

            // Inflated without a parent and then added, so the row takes its layout params from
            // the LinearLayout when it is added.
            final View addView = layoutInflater.inflate(R.layout.row_estimate, null);
            ll.addView(addView);

            TextView tv_oem_recomedation_title    = addView.findViewById(R.id.tv_oem_recomedation_title);
            TextView tv_labour_title    = addView.findViewById(R.id.tv_labour_title);
            TextView tv_labour          = addView.findViewById(R.id.tv_labour);
            TextView tv_parts_title     = addView.findViewById(R.id.tv_parts_title);
            TextView tv_parts           = addView.findViewById(R.id.tv_parts);
            TextView tv_total_title     = addView.findViewById(R.id.tv_total_title);
            TextView tv_total           = addView.findViewById(R.id.tv_total);
            TextView tv_tax             = addView.findViewById(R.id.tv_tax);
            TextView tv_tax_value       = addView.findViewById(R.id.tv_tax_value);
            ConstraintLayout cl_total_price    = addView.findViewById(R.id.cl_total_price);

            // A fresh helper per row, used only to strip the title's drawable.
            TextHelpers textHelpers = new TextHelpers();

            // First row: labour, parts, total and tax come from getROTModel, all prefixed with the
            // symbol and passed through the shared formatter.
            if (i == 0) {

                textHelpers.removeDrawable(tv_oem_recomedation_title);

                EstimateItemModel itemModel = inwardListModel.getEstimationModel().getROTModel();

                tv_labour.setText(rupeeSign + formatter.format(itemModel.getLaborAmount()));
                tv_parts.setText(rupeeSign + formatter.format(itemModel.getPartAmount()));
                tv_total.setText(rupeeSign + formatter.format(itemModel.getTotalAmount()));
                tv_tax_value.setText(rupeeSign + formatter.format(itemModel.getTaxAmount()));

                tv_oem_recomedation_title.setText(getResources().getString(R.string.scheduled_maintenance));
            }
            else if (i == 1) {
                textHelpers.removeDrawable(tv_oem_recomedation_title);

                // Second row: the same four amounts come from getAdditionalROTModel under its own
                // title.
                EstimateItemModel itemModel = inwardListModel.getEstimationModel().getAdditionalROTModel();

                tv_labour.setText(rupeeSign + formatter.format(itemModel.getLaborAmount()));
                tv_parts.setText(rupeeSign + formatter.format(itemModel.getPartAmount()));
                tv_total.setText(rupeeSign + formatter.format(itemModel.getTotalAmount()));
                tv_tax_value.setText(rupeeSign + formatter.format(itemModel.getTaxAmount()));

                tv_oem_recomedation_title.setText(getResources().getString(R.string.additional_rot_parts));
                tv_oem_recomedation_title.setOnClickListener(view -> {
                });
            }
            else if (i == 2) {

                // Last row: reads the final model and is the only one that renames the three field
                // titles, shows tv_tax and recolours the total block. Rows 0 and 1 keep whatever
                // the row layout sets for these.
                EstimateItemModel itemModel = inwardListModel.getEstimationModel().getFinalROTModel();

                tv_labour.setText(rupeeSign + formatter.format(itemModel.getLaborAmount()));
                tv_parts.setText(rupeeSign + formatter.format(itemModel.getPartAmount()));
                tv_total.setText(rupeeSign + formatter.format(itemModel.getTotalAmount()));
                tv_tax_value.setText(rupeeSign + formatter.format(itemModel.getTaxAmount()));


                tv_labour_title.setText(getResources().getString(R.string.total_labour));
                tv_parts_title.setText(getResources().getString(R.string.total_parts));
                tv_total_title.setText(getResources().getString(R.string.total));

                textHelpers.removeDrawable(tv_oem_recomedation_title);
                tv_tax.setVisibility(View.VISIBLE);
                tv_oem_recomedation_title.setText(getResources().getString(R.string.total_estimate));
                cl_total_price.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.combine_orrange_text_pale_lilac_filled));
                tv_total_title.setTextColor(getResources().getColor(R.color.colorOrange_new));
                tv_total.setTextColor(getResources().getColor(R.color.colorOrange_new));
            }
            // These lines do not depend on i, so each of the three passes writes the same date and
            // amount and the result is that of a single pass.
            tv_estimated_time_and_delivery.setText(inwardListModel.getEstimationModel().getDate());

            // Clearing then appending leaves the cursor after the text. The watcher is attached
            // only after the loop, so this starting value does not go through afterTextChanged and
            // does not rewrite the model.
            et_payable_amount.getText().clear();
            et_payable_amount.append(formatter.format(inwardListModel.getEstimationModel().getAmount()));

            // Only a non-empty stored date is reformatted: every dash becomes a slash, so a
            // dd-MM-yyyy date followed by the time reads as dd/MM/yyyy. An empty date leaves the
            // label blank, which valid later rejects.
            if (!inwardListModel.getEstimationModel().getDate().isEmpty()) {
                tv_estimated_time_and_delivery.setText(inwardListModel.getEstimationModel().getDate().replaceAll("-", "/"));
            }

        }

        // Only afterTextChanged does work; the other two callbacks are required by the interface.
        et_payable_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable_) {
                try {
                    // Each edit writes the parsed number straight into the model, so valid and
                    // callAsync see what the field holds. Text that Double.parseDouble cannot
                    // read, empty text included, sets the amount to 0.0, which valid then refuses
                    // whenever the minimum amount is above zero.
                    inwardListModel.getEstimationModel().setAmount(Double.parseDouble(String.valueOf(editable_)));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();;
                    inwardListModel.getEstimationModel().setAmount(0.0);
                }
            }
        });

        TextHelpers textHelpers = new TextHelpers();
        // Makes both approval actions visible; callCheck below decides their real state straight
        // after.
        textHelpers.showViews(tvSendToCustomerAprovel, tvApproveOnBehalfOfCustomer);

        // The box starts from the model's stored flag. callCheck runs immediately after so the
        // visibility matches that state rather than the showViews call above.
        cb_agree.setChecked(inwardListModel.getEstimationModel().isCheck());
        callCheck();
        // Runs after the field has its value and watcher.
        textHelpers.diasbleViews(et_payable_amount);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            // Re-applies the button layout for the new checked state on each tap of the box.
            case R.id.cb_agree:
                callCheck();
                break;
            case R.id.bt_cancel:
            case R.id.bt_denied:
                // When the sent approval status is 1, cancel and deny skip validation and ask for
                // confirmation, which can lead to the job-card OTP dialog. Otherwise the form is
                // validated and saved with clearAll true, which redirects after the save.
                if (inwardListModel.getEstimationModel().getSendApprovalStatus() == 1) {
                    confirmationPopup(1,0);
                } else {
                    if (valid())
                        callAsync(true, 0);
                }
                break;
            // Plain save with choice 0: after a successful save, callAsync goes on to callNext.
            case R.id.bt_save:
                if (valid())
                    callAsync(false, 0);
                break;
            case R.id.tv_send_to_customer_aprovel:
                // Validation runs first, so an invalid form shows only the validation toast.
                // Choice 2 saves and then requests the customer link through callAsync(). It is
                // blocked with a toast when the model already marks the customer as approved, and
                // in that case nothing is saved.
                if (valid()) {
                    if (!inwardListModel.getCustomerApproved()) {
                        callAsync(false, 2);
                    } else {
                        toast("Customer already approved the estimation");
                    }
                }
                break;
            case R.id.tv_approve_on_behalf_of_customer:
                // Choice 1 saves, then opens the inward OTP dialog, or goes straight to the next
                // screen when the customer has already approved.
                if (valid())
                    callAsync(false, 1);
                break;
            case R.id.tv_estimated_time_and_delivery:
                // Status 0 makes the chosen date replace the label text and then opens the time
                // picker, which appends the time.
                getDatePickerDialog(this, 0, tv_estimated_time_and_delivery).show();
                break;
        }
    }

    /**
     * The parameter named flag hides the activity field of the same name, so the value passed
     * here, not the launch mode, reaches sendConfirmationAPI. The only caller passes type 1 and
     * flag 0, so a confirmed tap leads to the job-card OTP dialog.
     */
    private void confirmationPopup(Integer type, Integer flag) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View addView = inflater.inflate(R.layout.layout_confirmation, null);

            ImageView iv1                       = addView.findViewById(R.id.iv1);
            Button bt_cancel                     = addView.findViewById(R.id.bt_cancel);
            Button bt_ok                        = addView.findViewById(R.id.bt_ok);


            final Dialog dialog = new Dialog(this);
            // requestWindowFeature has to come before setContentView, or Android rejects the
            // feature request once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // Full-screen window with a transparent background, so the inflated layout draws its
            // own card and backdrop.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();

            // The close icon and the cancel button only dismiss the dialog; no request is sent.
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first; the request then runs with the dialog gone, and its result
                    // arrives through sendConfirmationAPI's callback.
                    dialog.dismiss();
                    sendConfirmationAPI(type, flag);
                }
            });

        } catch (Throwable throwable) {
            // A failure while building the dialog is only printed, so no dialog appears and no
            // request is sent.
            throwable.printStackTrace();
        }

    }

    /**
     * Shows the buttons that match the agree box. Checked shows the two approval actions and hides
     * save; unchecked does the reverse. PermissionHelper then adjusts save and cancel by job
     * status.
     */
    private void callCheck() {
        TextHelpers textHelpers = new TextHelpers();
        PermissionHelper permissionHelper = new PermissionHelper(userModel,this);
        if (cb_agree.isChecked()) {
            tvSendToCustomerAprovel.setVisibility(View.VISIBLE);
            tvApproveOnBehalfOfCustomer.setVisibility(View.VISIBLE);
            btSave.setVisibility(View.GONE);
            btCancel.setVisibility(View.VISIBLE);
            // Tests the model's stored isCheck, not the box, so ticking the box by hand does not
            // switch to the Continue label. Both the stored flag and customer approval must be
            // true before send is hidden and approve is relabelled.
            if (inwardListModel.getEstimationModel().isCheck() && inwardListModel.getCustomerApproved()) {
                textHelpers.hideViews(tvSendToCustomerAprovel);
                tvApproveOnBehalfOfCustomer.setText(getResources().getString(R.string.continue_));
            }
        }
        else {
            // Unchecked: approval actions go, save and cancel come back.
            tvSendToCustomerAprovel.setVisibility(View.GONE);
            tvApproveOnBehalfOfCustomer.setVisibility(View.GONE);
            btSave.setVisibility(View.VISIBLE);
            btCancel.setVisibility(View.VISIBLE);
            // Called only on the unchecked path and after btSave was made visible, so
            // PermissionHelper has the last word on btSave here; the trailing 1 and the 0 below
            // are passed through unchanged.
            permissionHelper.CustomerDeniedEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btSave,1);
        }
        // Runs on both paths and after btCancel was set VISIBLE, so whatever EstimateEdit applies
        // to btCancel overrides that.
        permissionHelper.EstimateEdit(inwardListModel.getStatus_id(), btCancel, 0);
    }

    /**
     * Gate for every save from onClick: the delivery label must hold date, time and AM/PM marker,
     * and the amount must reach the minimum. The first failure shows a toast and returns false.
     */
    private boolean valid() {
        // Splits the trimmed label on runs of whitespace. "dd/MM/yyyy   3:07 PM" gives 3 tokens
        // and passes. A date alone, left when the time picker is cancelled, gives 1 token and is
        // refused.
        if (tv_estimated_time_and_delivery.getText().toString().trim().split("\\s+").length < 3) {
            toast("Kindly select estimated delivery date and time");
            return false;
        }

        // An amount equal to the minimum passes; only a strictly smaller one is refused.
        if (inwardListModel.getEstimationModel().getAmount() < inwardListModel.getEstimationModel().getMinAmount()) {
            toast("Kinldy enter minimum amount  ₹ " + inwardListModel.getEstimationModel().getMinAmount() + " to proceed");
            return false;
        }

        return true;
    }

    /**
     * Asks the server for the customer link for this job order; choice 2 of callAsync reaches it
     * only after the estimate has been saved.
     */
    private void callAsync() {
        RetroFotAPIInterface apiInterface = (new RetrofitClientInstance()).getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap();
        // The same job order id is sent under both "id" and "job_order_id".
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        final Call<Object> call = apiInterface.HashMpaDetails(this.url + getResources().getString(R.string.vehicle_inward__estimate__link__generate),hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(EstimateActivity.this,this);
        // The call is handed to the progress helper before it is enqueued, and each callback path
        // dismisses it.
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();

                    if (response.code() == 200) {
                        // The body arrives as an untyped Object, so Gson writes it back to JSON
                        // and then reads that JSON into SuccessModel to get typed fields.
                        String result = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                        SuccessModel successModel = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(result, SuccessModel.class);

                        if (successModel.isSuccess()) {
                            IntentHelpers intentHelpers = new IntentHelpers(EstimateActivity.this, EstimateActivity.this);
                            // On success, opens the screen at index 13 of getInwardClasses with a
                            // confirmation model; the header built below describes this job order
                            // on that screen.
                            Intent intent = new Intent(EstimateActivity.this, intentHelpers.getInwardClasses().get(13));
                            SuccessIntentModel model = new SuccessIntentModel();
                            model.setChoice(0);
                            model.setIntentAction(getResources().getString(R.string.done));
                            model.setTitle("Confirmation");
                            model.setIntentClass(0);
                            model.setMessage(getResources().getString(R.string.send_to_customer_for_approval));
                            model.setSuccess(true);

                            SuccessHeaderModel headerModel = new SuccessHeaderModel();
                            // Date and time are joined with three spaces.
                            headerModel.setDate(inwardListModel.getDate()+"   "+inwardListModel.getTime());
                            headerModel.setRegStatus(inwardListModel.getReg_status());
                            headerModel.setStatus(inwardListModel.getStatus());
                            // Registration falls back from vehicle number to chassis number to
                            // engine number; when all three are empty, no registration is set on
                            // the header.
                            if (!inwardListModel.getVehicle_number().isEmpty())
                               headerModel.setRegNumber(inwardListModel.getVehicle_number());
                            else if(!inwardListModel.getChassis_number().isEmpty())
                                headerModel.setRegNumber(inwardListModel.getChassis_number());
                            else if(!inwardListModel.getEngine_number().isEmpty())
                                headerModel.setRegNumber(inwardListModel.getEngine_number());

                            headerModel.setCode(inwardListModel.getJobOrderNumber());
                            // An empty customer name falls back to the driver's name.
                            if (!inwardListModel.getCustomer_name().isEmpty())
                                headerModel.setCustomerName(inwardListModel.getCustomer_name());
                            else
                                headerModel.setCustomerName(inwardListModel.getDriverName());

                            headerModel.setStatus(inwardListModel.getStatus());
                            model.setSuccessHeaderModel(headerModel);
                            intent.putExtra("model", model);
                            // Hands over through clearAllIntent_ with false, the same call
                            // successPopup uses.
                            intentHelpers.clearAllIntent_(false, intent);

                        } else {
                            // The first entry of the errors list wins; otherwise error, then
                            // message. When all three are absent no toast appears. The later
                            // requests repeat this order.
                            if (successModel.getErrors().size() > 0) {
                                toast(successModel.getErrors().get(0));
                            } else {
                                if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                }
                                else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        }
                    }
                    else if (response.code() == 401 ) {
                        // A 401 logs the user out; any other non-200 code only shows the server
                        // error toast.
                        logout(true);
                    }
                    else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }
                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {

                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            // A throwable while enqueuing closes the progress indicator and goes to except.
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }

    }

    /**
     * OTP dialog for the inward approval path (choice 1 before the customer has approved). The
     * number label starts empty and is filled by callOtp's reply.
     */
    private void setPopUpScreen() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View addView = inflater.inflate(R.layout.layout_enter_otp_popup, null);

            TextView tv_mobile_number           = addView.findViewById(R.id.tv_mobile_number);
            EditText et_enter_otp               = addView.findViewById(R.id.et_enter_otp);
            Button bt_submit                    = addView.findViewById(R.id.bt_submit);
            TextView tv_resent_otp              = addView.findViewById(R.id.tv_resent_otp);

            bt_submit.setOnClickListener(view -> {
                // Trimmed empty input only toasts; anything else goes to callOtpVerify.
                if (et_enter_otp.getText().toString().trim().isEmpty()) {
                    toast("Kindly enter OTP to proceed");
                } else {
                    // The dialog stays open while the OTP is checked; on success callOtpVerify
                    // moves to the next screen.
                    callOtpVerify(et_enter_otp.getText().toString().trim());
                }
            });

            tv_resent_otp.setOnClickListener(view -> {
                // Resend repeats the same send request, which also refreshes the number label and
                // its dial action.
                callOtp(tv_mobile_number);
            });

            // Same window setup as the confirmation dialog; it can be dismissed by back or by an
            // outside touch.
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();

            // The first OTP request is sent only once the dialog is showing, since its reply
            // writes into this dialog's label.
            callOtp(tv_mobile_number);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * OTP dialog for the job-card path, opened with the number returned by sendConfirmationAPI.
     * Submit verifies through callJobCardOtpVerify and resend goes back through
     * sendConfirmationAPI.
     */
    private void setPopUpScreen(final String mobile) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View addView = inflater.inflate(R.layout.layout_enter_otp_popup, null);

            TextView tv_mobile_number           = addView.findViewById(R.id.tv_mobile_number);
            // The number is appended directly after the resource prefix.
            tv_mobile_number.setText(getString(R.string.received_in_customer_mobile) + mobile);

            // Tapping the number opens the dialer with it filled in; the failure to start a dialer
            // is only printed.
            tv_mobile_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel: " + mobile));
                        startActivity(intent);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }


                }
            });

            // Created before the listeners so the submit lambda can capture and dismiss it.
            Dialog dialog = new Dialog(EstimateActivity.this);
            EditText et_enter_otp               = addView.findViewById(R.id.et_enter_otp);
            Button bt_submit                    = addView.findViewById(R.id.bt_submit);
            TextView tv_resent_otp              = addView.findViewById(R.id.tv_resent_otp);

            bt_submit.setOnClickListener(view -> {
                if (et_enter_otp.getText().toString().trim().isEmpty()) {
                    toast("Kindly enter OTP to proceed");
                } else {
                    // Dismisses right after starting the check, without waiting for the reply, so
                    // a rejected OTP shows its toast with the dialog already closed.
                    callJobCardOtpVerify(et_enter_otp.getText().toString().trim());
                    dialog.dismiss();
                }
            });

            tv_resent_otp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 with flag 1: sendConfirmationAPI then only toasts the reply's message
                    // and does not open a second copy of this dialog.
                    Integer success = 1;
                    sendConfirmationAPI(success, success);
                }
            });

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Not cancelable, so bt1 is the only exit. It opens the inward view with this screen's model and
     * flag (the job card only when there is one).
     */
    private void successPopup(String message) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View addView = inflater.inflate(R.layout.layout_in_out_status_popup, null);

            TextView tv1                        = addView.findViewById(R.id.tv1);
            TextView tv2                        = addView.findViewById(R.id.tv2);
            TextView tv3                        = addView.findViewById(R.id.tv3);
            TextView tv4                        = addView.findViewById(R.id.tv4);

            TextHelpers textHelpers = new TextHelpers();
            // Only tv1 stays visible, holding the message; the other three text lines are hidden.
            textHelpers.hideViews(tv2, tv3, tv4);

            ImageView iv1                       = addView.findViewById(R.id.iv1);
            iv1.setImageResource(R.drawable.ic_check1);
            Button bt1                     = addView.findViewById(R.id.bt1);

            // Two line breaks follow the message inside tv1.
            tv1.setText(message + "\n\n");
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(addView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.show();

            bt1.setOnClickListener(view -> {
                dialog.dismiss();
                IntentHelpers intentHelpers = new IntentHelpers(EstimateActivity.this, this);
                Intent intent                                   = new Intent(EstimateActivity.this, InwardVeihcleViewActivity.class);
                // The new screen gets the model and flag through addFlags, then clearAllIntent_
                // with false starts it.
                intentHelpers.clearAllIntent_(false, addFlags(intent));
            });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Requests an OTP for this job order. On success the reply's mobile number fills the given
     * label and becomes tappable to dial; otherwise the reply's errors are toasted.
     */
    private void callOtp(final TextView tv_mobile_number) {
        RetroFotAPIInterface apiInterface = (new RetrofitClientInstance()).getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        final Call<Object> call = apiInterface.HashMpaDetails(this.url + getResources().getString(R.string.vehicle_inward__send__customer__otp),hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(EstimateActivity.this,this);
        // The progress helper receives the call before enqueue and is dismissed on each callback
        // path.
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();

                    if (response.code() == 200) {
                        try {
                            // Re-serialises the untyped body so org.json can read single keys with
                            // opt getters.
                            String result = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(result);

                            // optBoolean is false when "success" is missing or not a boolean, so
                            // such replies go through the error branch below.
                            if (jsonObject.optBoolean("success")) {
                                // optString gives an empty string when the key is absent, so the
                                // label then shows the prefix alone.
                                final String mobile = jsonObject.optString("mobile_number");
                                tv_mobile_number.setText(getString(R.string.received_in_customer_mobile) + mobile);
                                // Replaces any listener set by an earlier reply, so the label
                                // always dials the latest number.
                                tv_mobile_number.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_DIAL);
                                            intent.setData(Uri.parse("tel: " + mobile));
                                            startActivity(intent);
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Re-reads the same JSON as SuccessModel only for its error
                                // fields.
                                SuccessModel successModel = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(result, SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else {
                                    if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    }
                                    else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // Unreadable JSON is handed to except; the dialog stays open.
                            except(String.valueOf(e), e);
                        }
                    }
                    else if (response.code() == 401 ) {
                        logout(true);
                    }
                    else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }
                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {

                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Checks the inward OTP; on success goes to the screen at index 14 of getInwardClasses with
     * the model and flag attached by addFlags.
     */
    private void callOtpVerify(String otp) {
        // Closes the keyboard before the request starts.
        hideKeyBoard();
        RetroFotAPIInterface apiInterface = (new RetrofitClientInstance()).getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        hashMap.put("otp_no", otp);
        // The entered OTP is sent under both "otp_no" and "verify_otp".
        hashMap.put("verify_otp", otp);
        final Call<Object> call = apiInterface.HashMpaDetails(this.url + getResources().getString(R.string.vehicle_inward__verify__otp),hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(EstimateActivity.this,this);
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();

                    if (response.code() == 200) {
                        String result = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                        SuccessModel successModel = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(result, SuccessModel.class);

                        if (successModel.isSuccess()) {
                            IntentHelpers intentHelpers = new IntentHelpers(EstimateActivity.this, EstimateActivity.this);
                            Intent intent = new Intent(EstimateActivity.this, intentHelpers.getInwardClasses().get(14));
                            // forwardIntent is used here; clearAllIntent_ is used for the success
                            // screen in callAsync().
                            intentHelpers.forwardIntent(addFlags(intent));
                        } else {
                            if (successModel.getErrors().size() > 0) {
                                toast(successModel.getErrors().get(0));
                            } else {
                                if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                }
                                else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        }
                    }
                    else if (response.code() == 401 ) {
                        logout(true);
                    }
                    else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }
                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {

                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Checks the job-card OTP together with the revised estimate amount; on success shows the
     * server's message in the non-cancelable success popup.
     */
    private void callJobCardOtpVerify(String otp) {
        hideKeyBoard();
        RetroFotAPIInterface apiInterface = (new RetrofitClientInstance()).getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        hashMap.put("otp_no", otp);
        // Here "verify_otp" carries the fixed string "1" while the OTP goes only under "otp_no".
        hashMap.put("verify_otp", "1");
        // Calls toString on the revised amount object, so a null value throws and the form is
        // never sent.
        hashMap.put("revised_estimate_amount", inwardListModel.getEstimationModel().getRevisedEstimatedAmount().toString());
        // Endpoint is entry 14 of the job_cards_api resource array; entry 13 belongs to
        // sendConfirmationAPI.
        final Call<Object> call = apiInterface.HashMpaDetails(this.url + getResources().getStringArray(R.array.job_cards_api)[14],hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(EstimateActivity.this,this);
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();

                    if (response.code() == 200) {
                        String result = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                        SuccessModel successModel = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(result, SuccessModel.class);

                        if (successModel.isSuccess()) {
                            // The popup text is the server's message as is.
                            successPopup(successModel.getMessage());
                        } else {
                            if (successModel.getErrors().size() > 0) {
                                toast(successModel.getErrors().get(0));
                            } else {
                                if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                }
                                else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        }
                    }
                    else if (response.code() == 401 ) {
                        logout(true);
                    }
                    else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }
                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {

                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Saves the agree state, amount and delivery date and time. On success it either redirects
     * (clearAll) or continues by choice: 1 opens OTP or forwards, 2 requests the customer link, 0
     * fetches next-step data. Any other choice saves and stays.
     */
    private void callAsync(final boolean clearAll, final Integer choice) {

        RetroFotAPIInterface apiInterface = (new RetrofitClientInstance()).getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        // Sends the box's current state, not the model's stored isCheck.
        hashMap.put("is_customer_agreed", cb_agree.isChecked() ? "1" : "0");
        // String.valueOf on the amount gives Java's decimal text, so 1500 is sent as "1500.0".
        hashMap.put("estimated_amount", String.valueOf(inwardListModel.getEstimationModel().getAmount()));
        // Kept final because the success callback writes it into the model later.
        final String estimateTime = tv_estimated_time_and_delivery.getText().toString();
        if (!estimateTime.isEmpty()) {
            // Splitting on single spaces leaves empty tokens between the three spaces that
            // tiemPicker inserts. "dd/MM/yyyy   3:07 PM" gives the date, two empty strings, "3:07"
            // and "PM".
            String[] timeS = estimateTime.split(" ");
            List<String> timeList = new ArrayList<>(Arrays.asList(timeS));
            // Walking backward lets remove(i) shift only entries already checked. The example
            // above ends as the date, "3:07" and "PM".
            for (int i = timeList.size() - 1; i >=0 ; i--) {
                if (timeList.get(i).isEmpty()) {
                    timeList.remove(i);
                }
            }

            // Sends the date with dashes and the time with no space before the marker, so "3:07"
            // plus "PM" becomes "3:07PM". At least three tokens must remain, which valid ensures
            // for each caller in onClick.
            hashMap.put("est_delivery_date", timeList.get(0).replace("/","-"));
            hashMap.put("est_delivery_time", timeList.get(1) + timeList.get(2));
        }
        // Endpoint is entry 12 of the inward_view_details resource array; callNext uses entry 13.
        final Call<Object> call = apiInterface.HashMpaDetails(this.url + getResources().getStringArray(R.array.inward_view_details)[12],hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(EstimateActivity.this,this);

        try {
            // Unlike callAsync(), the progress call sits inside the try, so a failure there is
            // also caught below.
            progressBarHelper.showProgress(false, call);

            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();

                    if (response.code() == 200) {
                        try {
                            String result = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(result);

                            if (jsonObject.optBoolean("success")) {
                                // The model takes the delivery date and time just saved, in the
                                // shape the server stores ("dd-MM-yyyy h:mm a"), for the next screens.
                                inwardListModel.getEstimationModel().setDate(estimateTime.replace("/", "-").replaceAll(" +", " "));

                                IntentHelpers intentHelpers = new IntentHelpers(EstimateActivity.this, EstimateActivity.this);

                                if (clearAll) {
                                    // Redirects through the class that getRedirectClass holds at
                                    // index flag, passing both models; with flag other than 2 the
                                    // job card is null.
                                    intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);

                                } else {
                                    switch (choice) {
                                        case 1:
                                            // Choice 1 opens the inward OTP dialog when the
                                            // customer has not approved; otherwise it goes
                                            // straight to the screen at index 14, as a verified
                                            // OTP would.
                                            if (!inwardListModel.getCustomerApproved()) {
                                                setPopUpScreen();
                                            } else {
                                                Intent intent = new Intent(EstimateActivity.this, intentHelpers.getInwardClasses().get(14));
                                                intentHelpers.forwardIntent(addFlags(intent));
                                            }
                                            break;

                                        case 2:
                                            // Choice 2 requests the customer link, now that the
                                            // estimate is saved.
                                            callAsync();
                                            break;

                                        case 0:
                                            // Choice 0 fetches the job order's new status and
                                            // estimation types for the next screen.
                                            callNext();
                                            break;
                                    }
                                }


                            } else {
                                // Reads the error fields from the already parsed object.
                                SuccessModel successModel = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else {
                                    if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    }
                                    else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // A parse or navigation failure inside the reply is also passed to
                            // except.
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(e), e);
                        }
                    }
                    else if (response.code() == 401 ) {
                        logout(true);
                    }
                    else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {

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
     * Opens on the shared calendar's date with the app's calendar theme; the status id is handed
     * to the listener, and only 0 does anything there.
     */
    public DatePickerDialog getDatePickerDialog(Context context, int dialogStatusID, TextView textView) {
        return new DatePickerDialog(context, R.style.calenderTheme, getOnDateSetListener(dialogStatusID, textView),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    private DatePickerDialog.OnDateSetListener getOnDateSetListener(final int dateStatus, final TextView textView) {


        return new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Stores the chosen day in the shared calendar so the next opening starts from it;
                // month is zero-based, as DatePicker supplies it.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                // Locale.US keeps the digits ASCII on every device.
                sdf = new SimpleDateFormat(dateFormat, Locale.US);

                switch (dateStatus) {
                    case 0:
                        // setText replaces the whole label, removing any earlier time, so after
                        // the time picker exactly one time follows the date.
                        textView.setText("" + sdf.format(calendar.getTime()));
                        // The time picker opens only after a date is set, so every time in the
                        // label follows a date.
                        tiemPicker(textView);
                        break;
                }


            }

        };

    }

    /**
     * Opens a 12-hour time picker starting at the current time and appends the chosen time to the
     * label after three spaces.
     */
    private void tiemPicker(TextView textView) {
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.calenderTheme,
                (view, hourOfDay, minute) -> {
                    mHour = hourOfDay;
                    mMinute = minute;
                    // Joins the raw ints, so 15 and 7 give "15:7" with no leading zero on the
                    // minute.
                    final String inTime = mHour + ":" + minute;

                    String inputText = "" + inTime;
                    Date date_ = null;
                    String output = null;


                    try {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("H:mm", Locale.US);
                        // "H:mm" still reads "15:7", because SimpleDateFormat ignores the letter
                        // count when parsing a number that is not next to another number field.
                        date_ = inputFormat.parse(inputText);
                        // "h:mm a" gives hours 1 to 12, so 15:07 becomes "3:07 PM" and noon
                        // becomes "12:00 PM". Locale.US keeps ASCII digits and the AM/PM marker on
                        // any device, and callAsync sends it exactly as shown.
                        SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a", Locale.US);
                        output = outputFormat.format(date_);
                        // The three spaces are what valid's whitespace split and callAsync's
                        // empty-token removal expect.
                        textView.append("   " + output);
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }


                }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    /**
     * After a plain save, fetches the job order's status, customer approval and estimation types.
     * It stores them on the model and forwards to the screen at index 12 of getInwardClasses.
     */
    private void callNext() {
        RetroFotAPIInterface apiInterface = (new RetrofitClientInstance()).getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        final Call<Object> call = apiInterface.HashMpaDetails(this.url + getResources().getStringArray(R.array.inward_view_details)[13], hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(EstimateActivity.this, this);

        try {
            progressBarHelper.showProgress(false, call);

            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();

                    if (response.code() == 200) {
                        try {
                            String result = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(result);

                            // A reply without a true "success" does nothing: no toast and no
                            // navigation.
                            if (jsonObject.optBoolean("success")) {

                                if (jsonObject.optJSONObject("job_order") != null) {
                                    // Status name and id are copied only when the nested status
                                    // object exists; otherwise the model keeps its old values.
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }

                                    // A missing flag counts as 0, so approval is true only for an
                                    // explicit 1.
                                    if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                // Builds an object whose "extras" holds the "estimation_type"
                                // array, plus "minimum_payable_amount", so Gson can map it onto
                                // EstimationDeniedModel.
                                JSONObject jsonObjectExtra = new JSONObject();
                                JSONArray extras = jsonObject.optJSONArray("estimation_type");

                                JSONObject exObject = new JSONObject();

                                // JSONObject.put with null drops the key, so without an
                                // "estimation_type" array "extras" ends up as an empty object.
                                exObject.put("estimation_type", extras);

                                jsonObjectExtra.put("extras", exObject);
                                // Defaults to 0 when the key is absent. When "job_order" itself is
                                // absent, optJSONObject returns null here and the throw goes to
                                // the catch below and on to except.
                                jsonObjectExtra.put("minimum_payable_amount", jsonObject.optJSONObject("job_order").optDouble("minimum_payable_amount", 0));

                                EstimationDeniedModel estimationDeniedModel = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObjectExtra.toString(), EstimationDeniedModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(EstimateActivity.this, EstimateActivity.this);
                                Intent intent = new Intent(EstimateActivity.this, intentHelpers.getInwardClasses().get(12));
                                // Stored on the model before addFlags attaches the model to the
                                // intent.
                                inwardListModel.setEstimationDeniedModel(estimationDeniedModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            }
                        } catch (Throwable e) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(e), e);
                        }
                    }
                    else if (response.code() == 401 ) {
                        logout(true);
                    }
                    else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {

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
     * Posts a type for this job order. With type 1 a success opens the job-card OTP dialog (unless
     * flag is 1) and toasts the message. Any other type shows the link-sent popup on success.
     */
    private void sendConfirmationAPI(final Integer type, final Integer flag) {
        RetroFotAPIInterface apiInterface = (new RetrofitClientInstance()).getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap();
        // The type is sent as its decimal text.
        hashMap.put("type", type.toString());
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        // Endpoint is entry 13 of the job_cards_api resource array.
        final Call<Object> call = apiInterface.HashMpaDetails(this.url + getResources().getStringArray(R.array.job_cards_api)[13], hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(EstimateActivity.this, this);

        try {
            progressBarHelper.showProgress(false, call);

            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();

                    if (response.code() == 200) {
                        try {
                            String result = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(result);

                            if (type == 1) {
                                if (jsonObject.optBoolean("success")) {
                                    // Flag 1 comes from the OTP dialog's resend link, where the
                                    // dialog is already open; flag 0 comes from the confirmation
                                    // popup and opens it.
                                    if (flag != 1) {
                                        setPopUpScreen(jsonObject.optString("mobile_number"));
                                    }
                                    // Shown on both paths; an absent message gives an empty toast
                                    // text.
                                    toast(jsonObject.optString("message"));
                                } else {
                                    SuccessModel successModel = (new GsonBuilder()).registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else {
                                        if (successModel.getError() != null) {
                                            toast(successModel.getError());
                                        }
                                        else if (successModel.getMessage() != null) {
                                            toast(successModel.getMessage());
                                        }
                                    }
                                }
                            } else  {
                                // Callers in this class pass only type 1, so this branch is not
                                // reached from here; a false success on it shows nothing.
                                if (jsonObject.optBoolean("success")) {
                                    successPopup("URL sent to customer Successfully");
                                }
                            }
                        } catch (Throwable e) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(e), e);
                        }
                    }
                    else if (response.code() == 401 ) {
                        logout(true);
                    }
                    else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {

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
     * Attaches the model and launch flag in the same shape onCreate reads them: the job card under
     * "model" for flag 2, the inward model otherwise.
     */
    private Intent addFlags(Intent intent) {
        try {
            if (flag == 2) {
                intent.putExtra("model", jobCardListModel);
            } else  {
                intent.putExtra("model", inwardListModel);
            }
            // The flag goes along unchanged, so the next screen can tell which model type it
            // received.
            intent.putExtra("flag", flag);
        } catch (Throwable e) {
            // A failure while adding extras is only printed; the intent is returned with whatever
            // was added before it.
            e.printStackTrace();
        }
        return intent;
    }
}
