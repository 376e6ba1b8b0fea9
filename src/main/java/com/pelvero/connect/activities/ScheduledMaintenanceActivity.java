/*
 * Shows the labour and part lines of a vehicle job's maintenance schedule inside the shared drawer
 * screen, lets the user change them, and moves the job on to the next step. onCreate reads the
 * launch flag and model from the Intent and takes the two line lists from the schedule held by
 * inwardListModel. init then binds those lists to two adapters, fills in the totals and sets which
 * buttons show. Results from the add and edit screens, and a successful delete, arrive in
 * onActivityResult, which fetches the schedule again and rebuilds the screen with init. Save and
 * send-to post to the server and then forward the refreshed model to another screen or clear back
 * to a list.
 */
package com.pelvero.connect.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.EstimateItemModel;
import com.pelvero.connect.models.EstimationModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.ScheduleItemModel;
import com.pelvero.connect.models.ScheduleModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is both the click listener for its own buttons and the callback target of both
 * adapters. Row edit and delete taps from either list therefore land in editAnItem and
 * getDeletedItem. The adapters are built with type 0 for labour and 1 for parts, and both
 * callbacks treat 0 as labour and any other value as parts.
 */
public class ScheduledMaintenanceActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    /**
     * Root of the inflated schedule layout. init looks up every view through it, so onCreate must
     * set it before init runs.
     */
    private ConstraintLayout addView;
    /**
     * The job this screen works on. In job-card mode it is the model that jobCardListModel holds.
     * Its schedule model feeds the lists and totals. The refresh calls overwrite its status,
     * approval flag and schedule in place before init redraws.
     */
    private InwardListModel inwardListModel;
    /**
     * Reassigned on each init call, so it always points at the label in the current layout.
     */
    private TextView tv_tolal_amount;
    /**
     * Set only when flag is 2 and null otherwise. addFlags and the cancel redirect pass it along
     * either way.
     */
    private JobCardListModel jobCardListModel;
    /**
     * Starts empty and is replaced by the schedule model's own list in onCreate and after each
     * refresh. editAnItem indexes into whichever list is current, so it must match what the labour
     * adapter shows.
     */
    private ArrayList<ScheduleItemModel> labourDetailArrrayList = new ArrayList<>();
    /**
     * Same lifecycle as the labour list. It backs the parts adapter and the part branch of
     * editAnItem.
     */
    private ArrayList<ScheduleItemModel> partDetailArraylist = new ArrayList<>();
    /**
     * Rebuilt on every init call. A refresh makes a new adapter rather than updating the old one.
     */
    private SchduleMaintenanceAdapter partSchduleMaintenanceAdapter;
    /**
     * Same as the parts adapter, but built with type 0 over the labour list.
     */
    private SchduleMaintenanceAdapter labourSchduleMaintenanceAdapter;
    /**
     * Launch mode taken from the "flag" extra, default 0. The value 2 means the Intent carries a
     * JobCardListModel instead of an InwardListModel. It also picks the cancel redirect class,
     * decides editability, and is forwarded to later screens by addFlags.
     */
    private Integer flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The drawer layout is set first so that setDrawerComponents and drawerAddLayout have
            // views to work with. The schedule layout is then appended to them.
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated with attachToRoot false so it gets drawerAddLayout's layout params. The
            // next line then adds it as the last child.
            addView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_schdeuled_maintenance, drawerAddLayout, false);
            drawerAddLayout.addView(addView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.scheduled_maintenance));
            View v_h = addView.findViewById(R.id.head);
            // Fills the header view head with job details from whichever model arrived, using one
            // of the two setContent overloads.
            InwardDetails inwardDetails = new InwardDetails(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
            flag = getIntent().getIntExtra("flag", 0);
            // In job-card mode the inward model is taken out of the job card. Both branches leave
            // inwardListModel set before the lists are read below.
            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(v_h, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(v_h, inwardListModel);
            }
            {
                // init sizes and binds these two lists, so it must run after both are assigned.
                labourDetailArrrayList = inwardListModel.getScheduleModel().getScheduleLabourModelArrayList();
                partDetailArraylist = inwardListModel.getScheduleModel().getSchedulePartModelArrayList();
                init();
            }
        } catch (Throwable e) {
            // Any failure during setup, including a missing or wrongly typed extra, is handed to
            // the base class's except with the throwable's text.
            except(String.valueOf(e), e);
        }
    }

    /**
     * Called from onCreate and again after each refresh. Each call looks the views up again,
     * resets the click listeners, rewrites the totals and builds new adapters over the current
     * lists. This redraws the whole schedule from inwardListModel.
     */
    private void init() {
        TextView tv_send_to = (TextView) addView.findViewById(R.id.bt_send_to);
        ConstraintLayout cl_labour_details = (ConstraintLayout) addView.findViewById(R.id.cl_labour_details);
        ConstraintLayout cl_part_details = (ConstraintLayout) addView.findViewById(R.id.cl_part_details);
        TextView tv_save = (TextView) addView.findViewById(R.id.bt_save);
        TextView tv_cancel = (TextView) addView.findViewById(R.id.bt_cancel);
        TextView tv_labour_details = (TextView) addView.findViewById(R.id.tv_labour_details);
        RecyclerView rv_labour_details = (RecyclerView) addView.findViewById(R.id.rv_labour_details);
        TextView tv_part_details = (TextView) addView.findViewById(R.id.tv_part_details);
        RecyclerView rv_part_details = (RecyclerView) addView.findViewById(R.id.rv_part_details);
        tv_tolal_amount = (TextView) addView.findViewById(R.id.tv_tolal_amount);
        ConstraintLayout cl_add_labour = (ConstraintLayout) addView.findViewById(R.id.cl_add_labour);
        ConstraintLayout cl_add_parts = (ConstraintLayout) addView.findViewById(R.id.cl_add_parts);
        TextView tv_add_labour = (TextView) addView.findViewById(R.id.tv_add_labour);
        TextView tv_add_part = (TextView) addView.findViewById(R.id.tv_add_part);
        TextView tv_tolal_labour_and_part = (TextView) addView.findViewById(R.id.tv_tolal_labour_and_part);
        TextView tv_add_labour_price = (TextView) addView.findViewById(R.id.tv_add_labour_price);
        TextView tv_add_part_price = (TextView) addView.findViewById(R.id.tv_add_part_price);
        // All five buttons go to onClick, which tells them apart by view id.
        tv_cancel.setOnClickListener(this);
        tv_add_labour.setOnClickListener(this);
        tv_send_to.setOnClickListener(this);
        tv_add_part.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        // The cancel button is relabelled with the save_close string. In onClick it returns to the
        // redirect screen.
        tv_cancel.setText(getResources().getString(R.string.save_close));
        // flag_ is a second launch extra, default 0. The value 1 marks the additional ROT parts
        // variant. It changes the title here, the save path in onClick, and the refresh call in
        // onActivityResult.
        int flag_ = getIntent().getIntExtra("flag_", 0);
        if (flag_ == 1) {
            tvTitle.setText(getResources().getString(R.string.additional_rot_parts));
        }
        // Each total is shown as the rupee symbol, a space and the amount formatted with the
        // resource's DecimalFormat pattern. The three amounts come from the schedule model as
        // stored, not summed from the rows.
        DecimalFormat decimalFormat = new DecimalFormat(getResources().getString(R.string.decimal_format));
        tv_tolal_amount.setText(getResources().getString(R.string.rupee_symbol) + " " + decimalFormat.format(inwardListModel.getScheduleModel().getTotalAmount()));
        tv_add_labour_price.setText(getResources().getString(R.string.rupee_symbol) + " " + decimalFormat.format(inwardListModel.getScheduleModel().getLabourAmount()));
        tv_add_part_price.setText(getResources().getString(R.string.rupee_symbol) + " " + decimalFormat.format(inwardListModel.getScheduleModel().getPartAmount()));
        // Each section is hidden when its list is empty. A schedule with 3 labour rows and 0 parts
        // shows only the labour section. Because init runs again after a refresh, a section comes
        // back once rows are added.
        if (labourDetailArrrayList.size() == 0) {
            cl_labour_details.setVisibility(View.GONE);
        } else {
            cl_labour_details.setVisibility(View.VISIBLE);
        }
        if (partDetailArraylist.size() == 0) {
            cl_part_details.setVisibility(View.GONE);
        } else {
            cl_part_details.setVisibility(View.VISIBLE);
        }
        // Outside job-card mode the adapters always get editability 2. In mode 2, PermissionHelper
        // derives it from the job's status id.
        Integer is_editable = 2;
        PermissionHelper permissionHelper = new PermissionHelper(userModel, ScheduledMaintenanceActivity.this);
        if (flag == 2) {
            is_editable = permissionHelper.LaboursPartsEdit(inwardListModel.getStatus_id());
        }
        // Both adapters share flag_ and the editability. Only the list and the type argument
        // differ: 0 for labour, 1 for parts.
        labourSchduleMaintenanceAdapter = new SchduleMaintenanceAdapter(ScheduledMaintenanceActivity.this, this, labourDetailArrrayList, 0, flag_, is_editable);
        rv_labour_details.setAdapter(labourSchduleMaintenanceAdapter);
        labourSchduleMaintenanceAdapter.notifyDataSetChanged();
        partSchduleMaintenanceAdapter = new SchduleMaintenanceAdapter(ScheduledMaintenanceActivity.this, this, partDetailArraylist, 1, flag_, is_editable);
        rv_part_details.setAdapter(partSchduleMaintenanceAdapter);
        partSchduleMaintenanceAdapter.notifyDataSetChanged();
        // Button rules by mode. With flag_ 0 and not job-card, OEMEdit governs save and
        // ScheduleEdit governs cancel. With flag_ 0 in job-card mode neither runs. With any other
        // flag_, OEMEdit governs cancel outside job-card mode, or cancel is stretched full width
        // inside it, and EstimateEdit governs save.
        if (flag_ == 0) {
            if (flag != 2) {
                permissionHelper.OEMEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), tv_save, 1);
                permissionHelper.ScheduleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), tv_cancel, 1);
            }
        } else {
            if (flag != 2) {
                permissionHelper.OEMEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), tv_cancel, 1);
            } else {
                TextHelpers textHelpers = new TextHelpers();
                // Full width and wrap-content height. The horizontal margins are 3 raw pixels and
                // the vertical ones are 5dp converted by dpToPx.
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(3, textHelpers.dpToPx(5), 3, textHelpers.dpToPx(5));
                tv_cancel.setLayoutParams(layoutParams);
            }
            // The last argument is 1 outside job-card mode and 0 in it. It is the same mode split
            // used for the OEMEdit calls above.
            permissionHelper.EstimateEdit(inwardListModel.getStatus_id(), tv_save, flag != 2 ? 1 : 0);
            // Only reached when flag_ is not 0. Send-to appears when the status id is not 8472,
            // the part intent confirmed date is empty, and at least one labour line is counted.
            // This code only ever makes it visible; its starting visibility comes from the layout.
            if(inwardListModel.getStatus_id() != 8472 && inwardListModel.getScheduleModel().getPartIntentConfirmedDate().isEmpty() && inwardListModel.getScheduleModel().getTotalLabourCount() > 0){
                tv_send_to.setVisibility(View.VISIBLE);
            }
        }
        // In job-card mode with flag_ 0 both add areas are hidden outright. Otherwise
        // PermissionHelper decides each area from the status id with the same third argument.
        if (flag == 2 && flag_ == 0) {
            TextHelpers textHelpers = new TextHelpers();
            textHelpers.hideViews(cl_add_labour, cl_add_parts);
        } else {
            permissionHelper.PartLabourAdd(inwardListModel.getStatus_id(), cl_add_labour, 0);
            permissionHelper.PartLabourAdd(inwardListModel.getStatus_id(), cl_add_parts, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // flag_ is read again from the launch Intent on every click rather than kept in a field.
        IntentHelpers intentHelpers = new IntentHelpers(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
        int flag_ = getIntent().getIntExtra("flag_", 0);
        switch (view.getId()) {
            // Opens the labour form with a blank ScheduleItemModel and the job as model_. The
            // form's "flag" extra receives this screen's flag_, not flag. Request code
            // permissions[0] is the one onActivityResult waits for, so a RESULT_OK return triggers
            // a refresh.
            case R.id.tv_add_labour: {
                Intent intent = new Intent(ScheduledMaintenanceActivity.this, AddLabourActivity.class);
                intent.putExtra("model", new ScheduleItemModel());
                intent.putExtra("model_", inwardListModel);
                intent.putExtra("flag", getIntent().getIntExtra("flag_", 0));
                intentHelpers.startActivtyForResult(intent, getResources().getIntArray(R.array.permissions)[0]);
                break;
            }
            // Same as the labour branch but opens the part form. Its result comes back on the same
            // request code.
            case R.id.tv_add_part: {
                Intent intent = new Intent(ScheduledMaintenanceActivity.this, AddPartActivity.class);
                intent.putExtra("model", new ScheduleItemModel());
                intent.putExtra("model_", inwardListModel);
                intent.putExtra("flag", getIntent().getIntExtra("flag_", 0));
                intentHelpers.startActivtyForResult(intent, getResources().getIntArray(R.array.permissions)[0]);
                break;
            }
            // Shows a full-screen confirmation with a transparent background and no title. The
            // close icon, the cancel button, a touch outside and back all dismiss it. OK hands the
            // dialog to sendtoModuleStore, which closes it only when the server reports success.
            case R.id.bt_send_to : {
                try {
                    Integer card = getResources().getIntArray(R.array.work_removal_id)[0];
                    LayoutInflater layoutInflater = (LayoutInflater) ScheduledMaintenanceActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View linearLayout = layoutInflater.inflate(R.layout.layout_confirmation, null);
                    ImageView iv_1 = (ImageView) linearLayout.findViewById(R.id.iv1);
                    Button bt_cancel = (Button) linearLayout.findViewById(R.id.bt_cancel);
                    Button bt_ok = (Button) linearLayout.findViewById(R.id.bt_ok);
                    final Dialog dialog = new Dialog(ScheduledMaintenanceActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(linearLayout);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    dialog.show();
                    iv_1.setOnClickListener(new View.OnClickListener() {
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
                            sendtoModuleStore(dialog);
                        }
                    });
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            }
            // When flag_ is not 1, save refetches the schedule and forwards to the next inward
            // screen with flag_ set to 1. When flag_ is 1, it fetches the estimate and forwards to
            // the estimation screen.
            case R.id.bt_save: {
                if (flag_ != 1) {
                    callNextScheduleReload(true);
                } else {
                    callNextEstimation(false);
                }
                break;
            }
            // The cancel button, labelled save and close, clears back to the class mapped from
            // flag. Both models are passed so the target can be rebuilt in either mode.
            case R.id.bt_cancel: {
                intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                break;
            }
        }
    }

    /**
     * position indexes into the current list, so it must come from the adapter of that same list;
     * an index past the end throws IndexOutOfBoundsException. The extras match the add flow except
     * that "model" is the existing row. The result returns on the same request code and refreshes
     * the screen.
     */
    @Override
    public void editAnItem(int position, int type) {
        IntentHelpers intentHelpers = new IntentHelpers(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
        Intent intent;
        if(!(type ==0)){
            intent = new Intent(ScheduledMaintenanceActivity.this, AddPartActivity.class);
            intent.putExtra("model", partDetailArraylist.get(position));
        }else {
            intent = new Intent(ScheduledMaintenanceActivity.this, AddLabourActivity.class);
            intent.putExtra("model", labourDetailArrrayList.get(position));
        }
        intent.putExtra("flag", getIntent().getIntExtra("flag_", 0));
        intent.putExtra("model_", inwardListModel);
        intentHelpers.startActivtyForResult(intent, getResources().getIntArray(R.array.permissions)[0]);
    }

    /**
     * Passes the row position and type straight on to the removal dialog.
     */
    @Override
    public void getDeletedItem(int position, int flagType, Double estimates) {
       deletePopup(position,flagType);
    }

    /**
     * Builds and shows a dialog that asks why a labour or part line is removed. It sends the
     * delete only through callDelete.
     */
    private void deletePopup(int position, int flagType) {
        try {
            // A one-element array lets the radio lambdas change the chosen reason, since a plain
            // local used in a lambda must be effectively final. It starts at the first removal id,
            // matching the radio_yes state.
            Integer[] removalReason = new Integer[1];
            removalReason[0] = getResources().getIntArray(R.array.work_removal_id)[0];
            LayoutInflater layoutInflater = (LayoutInflater) ScheduledMaintenanceActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View linearLayout = layoutInflater.inflate(R.layout.layout_delete_labour_parts, null);
            ImageView iv1 = (ImageView) linearLayout.findViewById(R.id.iv1);
            RadioButton radio_yes = linearLayout.findViewById(R.id.radio_yes);
            RadioButton radio_no = linearLayout.findViewById(R.id.radio_no);
            EditText et_remarks = linearLayout.findViewById(R.id.et_remarks);
            TextView tv1 = linearLayout.findViewById(R.id.tv1);
            TextView tv2 = linearLayout.findViewById(R.id.tv2);
            TextView tv3 = linearLayout.findViewById(R.id.tv3);
            Button bt1 = linearLayout.findViewById(R.id.bt1);
            // The array is passed to getString as the format arguments. Because a String[] is an
            // Object[], it becomes the varargs array itself, so its single element fills the first
            // placeholder: "LABOUR" for flagType 0 and "PARTS" for any other value.
            String[] strings = {"LABOUR"};
            if (flagType != 0) {
                strings[0] = "PARTS";
            }
            tv1.setText(getResources().getString(R.string.delete_request, strings));
            TextHelpers textHelpers = new TextHelpers();
            textHelpers.setMandatory(tv2, tv3);
            // The remarks label and box start hidden because the default reason is the first one,
            // which needs no remarks.
            tv3.setVisibility(View.GONE);
            et_remarks.setVisibility(View.GONE);
            radio_yes.setText(getResources().getStringArray(R.array.work_removal_name)[0]);
            radio_no.setText(getResources().getStringArray(R.array.work_removal_name)[1]);
            // Picking the first reason hides the remarks and selects id index 0. Picking the
            // second shows them and selects index 1. Text typed before switching back stays in the
            // box and is still sent.
            radio_yes.setOnClickListener(v -> {
                tv3.setVisibility(View.GONE);
                et_remarks.setVisibility(View.GONE);
                removalReason[0] = getResources().getIntArray(R.array.work_removal_id)[0];
            });
            radio_no.setOnClickListener(v -> {
                tv3.setVisibility(View.VISIBLE);
                et_remarks.setVisibility(View.VISIBLE);
                removalReason[0] = getResources().getIntArray(R.array.work_removal_id)[1];
            });
            final Dialog dialog = new Dialog(ScheduledMaintenanceActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(linearLayout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            dialog.show();
            // Remarks are required only for the second reason. Choosing it with "   " trims to
            // empty and stops with a toast. The dialog stays open until callDelete succeeds.
            bt1.setOnClickListener(v -> {
                if (removalReason[0] == getResources().getIntArray(R.array.work_removal_id)[1] && et_remarks.getText().toString().trim().isEmpty()) {
                    toast("Kindly enter reamrks to proceed");
                    return;
                }
                callDelete(removalReason[0], position, flagType, dialog, et_remarks.getText().toString().trim());
            });
            // The close icon only dismisses the dialog; nothing is sent.
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Throwable throwable) {
            // A failure while building the dialog is printed and no request is made.
            throwable.printStackTrace();
        }
    }

    /**
     * Id (the row's id) is sent as labour_parts_id, and the remarks typed as removal_reason.
     */
    private void callDelete(Integer removalReason, int Id, int flagType, Dialog dialog, String remarks) {
        // Every request in this class builds its own Retrofit client from the session token.
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("labour_parts_id", String.valueOf(Id));
        // flagType 0 sends "labour" and any other value sends "part", so flagType 1 gives "part".
        // The remarks go as removal_reason even for the first reason, usually as an empty string.
        hashMap.put("payable_type", flagType == 0 ? "labour" : "part");
        hashMap.put("removal_reason_id", String.valueOf(removalReason));
        hashMap.put("removal_reason", remarks);
        // The full URL is the base url followed by the delete endpoint path from resources.
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.vehicle_inward__labour_parts__delete), hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
        try {
            // Progress is shown before the call is queued. Both onResponse and onFailure dismiss
            // it.
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as an untyped Object, which Gson parses into maps
                            // and lists with numbers as Double. It is written back to JSON text
                            // with DoubleSerializer controlling the Double values, then read again
                            // with org.json.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            // optBoolean gives false when "success" is missing. Messages are
                            // checked in order: the first entry of errors, then error, then
                            // message. Only the message case closes the dialog and refreshes.
                            if (jsonObject.optBoolean("success")) {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("flag", flag);
                                    // Calls onActivityResult directly with the add and edit
                                    // request code and RESULT_OK to reuse the refresh path.
                                    // onActivityResult reads flag_ from the launch Intent, not the
                                    // extra set here.
                                    onActivityResult(getResources().getIntArray(R.array.permissions)[0], Activity.RESULT_OK, intent);
                                }
                            } else {
                                // On a reported failure the same message order is toasted. The
                                // dialog stays open so the user can change the reason or retry.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                            progressBarHelper.dismissProgress();
                            // A parse or mapping failure in the body goes to except.
                            except(String.valueOf(throwable), throwable);
                        }
                    } else if (response.code() == 401) {
                        // Status 401 logs the user out. Any other non-200 code shows the generic
                        // server error and leaves the dialog open.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The failure message depends on a fresh connection check: no network gives
                    // the no-connection text, otherwise the server error text.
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
     * Posts the job id with type_id "1" to the stock-incharge endpoint. On success it closes the
     * confirmation, toasts the server's message and clears back to InwardVehicleListActivity. Any
     * failure leaves the dialog open.
     */
    private void sendtoModuleStore(Dialog dialog) {
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", inwardListModel.getId().toString());
        hashMap.put("type_id", "1");
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.vehicle_inward_stock_incharge), hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            // The success case reads only "message". The SuccessModel mapping is
                            // used only when the server reports failure.
                            if (jsonObject.optBoolean("success")) {
                                dialog.dismiss();
                                toast(jsonObject.optString("message"));
                                IntentHelpers intentHelpers = new IntentHelpers(ScheduledMaintenanceActivity.this,ScheduledMaintenanceActivity.this);
                                intentHelpers.clearAllIntent(true,InwardVehicleListActivity.class);
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(throwable), throwable);
                        }
                    } else if (response.code() == 401) {
                        // Status 401 ends the session. Other codes show the generic server error.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Network failures show a no-connection or server error toast and dismiss
                    // progress. The dialog stays up.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == getResources().getIntArray(R.array.permissions)[0]) {
            if (resultCode == Activity.RESULT_OK) {
                int flag_ = getIntent().getIntExtra("flag_", 0);
                if(flag_ == 1){
                    callNextScheduleReload(false);
                }else{
                    reload();
                }
            }
        }
    }
    /**
     * Fetches the schedule from inward_view_details entry 10 and reshapes the response into the
     * JSON layout ScheduleModel maps from. Then it either forwards to the next screen or rebuilds
     * this one, depending on isFinish.
     */
    private void callNextScheduleReload(boolean isFinish) {
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        // The same job id is sent both as id and as job_order_id.
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[10], hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.optBoolean("success")) {
                                // Collects only the keys handed to Gson for ScheduleModel. The
                                // rest of the response is read from jsonObject.
                                JSONObject _jsonObject = new JSONObject();
                                // Status and approval are updated only when job_order is present.
                                // An is_customer_approved of 1 gives true; any other value, or a
                                // missing one, gives false.
                                if (jsonObject.optJSONObject("job_order") != null) {
                                    _jsonObject.put("customer_voices", jsonObject.optJSONArray("customer_voices"));
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                Gson gson_ = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                DigitsHelper digitsHelper = new DigitsHelper();
                                // Amounts default to "0" and have commas stripped before parsing,
                                // so "1,250.50" becomes "1250.50". The keys are renamed on the
                                // way: labour_total_amount becomes labour_amount and
                                // parts_total_amount becomes parts_rate.
                                _jsonObject.put("total_amount", digitsHelper.parseDouble(jsonObject.optString("total_amount", "0").replace(",", "")));
                                _jsonObject.put("labour_amount", digitsHelper.parseDouble(jsonObject.optString("labour_total_amount", "0").replace(",", "")));
                                _jsonObject.put("parts_rate", digitsHelper.parseDouble(jsonObject.optString("parts_total_amount", "0").replace(",", "")));
                                // A response without job_order reads its outlet_id, status_id and
                                // part_intent_confirmed_date as absent.
                                JSONObject jobOrderJson = jsonObject.optJSONObject("job_order") != null ? jsonObject.optJSONObject("job_order") : new JSONObject();
                                _jsonObject.put("outlet_id", jobOrderJson.optInt("outlet_id"));
                                // Labour rows are edited in place inside the response array, and
                                // the whole array is then stored under labour_details.
                                JSONArray jsonArray = jsonObject.optJSONArray("labour_details");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    // A row with a repair_order gets repair_type from its
                                    // repair_order_type and is_editable from it (0 when absent).
                                    // part_details is built from the row name plus the repair
                                    // order amount, kept only when numeric, since optDouble
                                    // returns NaN for missing or non-numeric values. uom is built
                                    // from hours.
                                    if (jsonObject1.optJSONObject("repair_order") != null) {
                                        JSONObject jsonObject3 = jsonObject1.optJSONObject("repair_order");
                                        jsonObject1.put("repair_type", jsonObject3.optJSONObject("repair_order_type"));
                                        jsonObject1.put("is_editable", jsonObject3.optInt("is_editable"));
                                        if (jsonObject1.optJSONObject("repair_order") != null) {
                                            JSONObject jsonObject5 = new JSONObject();
                                            jsonObject5.put("name", jsonObject1.optString("name"));
                                            if (!Double.isNaN(jsonObject3.optDouble("amount"))) {
                                                jsonObject5.put("amount", jsonObject3.optDouble("amount"));
                                            }
                                            jsonObject1.put("part_details", jsonObject5);
                                        }
                                        JSONObject object = new JSONObject();
                                        object.put("name", jsonObject3.optString("hours"));
                                        jsonObject1.put("uom", object);
                                    }
                                    // The flat split_order_type string becomes an object holding
                                    // that name and split_order_type_id as id. Both are read
                                    // before the put, so the old value is not lost.
                                    JSONObject jsonObject2 = new JSONObject();
                                    jsonObject2.put("name", jsonObject1.optString("split_order_type"));
                                    jsonObject2.put("id", jsonObject1.optString("split_order_type_id"));
                                    jsonObject1.put("split_order_type", jsonObject2);
                                    // Every row gets customer_voice_. With a customer voice of
                                    // code C1 and name Noise, the name is "C1/Noise". A row
                                    // without one gets an empty object.
                                    JSONObject jsonObject_ = new JSONObject();
                                    JSONObject jsonObject4 = jsonObject1.optJSONObject("customer_voice");
                                    if (jsonObject4 != null) {
                                        jsonObject_.put("id", jsonObject4.optString("id"));
                                        jsonObject_.put("name", jsonObject4.optString("code") + "/" + jsonObject4.optString("name"));
                                    }
                                    jsonObject1.put("customer_voice_", jsonObject_);
                                }
                                _jsonObject.put("labour_details", jsonArray);
                                JSONArray jsonArray1 = jsonObject.optJSONArray("part_details");
                                // A part row's part object loses mrp and has rate set to the row's
                                // rate as a string. That one object is then stored under
                                // repair_order, repair_type and part_details, so all three share
                                // the same instance. repair_order_parts is lifted out of it.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                                    JSONObject jsonObject3 = jsonObject1.optJSONObject("part");
                                    if (jsonObject3 != null) {
                                        jsonObject3.remove("mrp");
                                        jsonObject3.put("rate", jsonObject1.optString("rate"));
                                        jsonObject1.put("repair_order", jsonObject3);
                                        jsonObject1.put("repair_type", jsonObject3);
                                        jsonObject1.put("part_details", jsonObject3);
                                        jsonObject1.put("repair_order_parts", jsonObject3.optJSONArray("repair_order_parts"));
                                    }
                                    // Part rows get the same split_order_type and customer_voice_
                                    // reshaping as labour rows, whether or not they had a part
                                    // object.
                                    JSONObject jsonObject2 = new JSONObject();
                                    jsonObject2.put("name", jsonObject1.optString("split_order_type"));
                                    jsonObject2.put("id", jsonObject1.optString("split_order_type_id"));
                                    jsonObject1.put("split_order_type", jsonObject2);
                                    JSONObject jsonObject_ = new JSONObject();
                                    JSONObject jsonObject4 = jsonObject1.optJSONObject("customer_voice");
                                    if (jsonObject4 != null) {
                                        jsonObject_.put("id", jsonObject4.optString("id"));
                                        jsonObject_.put("name", jsonObject4.optString("code") + "/" + jsonObject4.optString("name"));
                                    }
                                    jsonObject1.put("customer_voice_", jsonObject_);
                                }
                                _jsonObject.put("labours", jsonObject.optJSONArray("labours"));
                                _jsonObject.put("part_details", jsonArray1);
                                // status_id is stored as the string form of an int, "0" when
                                // missing. part_intent_confirmed_date is "" when missing, which
                                // init's send-to check treats as not confirmed. total_labour_count
                                // is passed as a string for Gson to convert.
                                _jsonObject.put("status_id", ""+jobOrderJson.optInt("status_id"));
                                _jsonObject.put("part_intent_confirmed_date", jobOrderJson.optString("part_intent_confirmed_date"));
                                _jsonObject.put("total_labour_count", jsonObject.optString("total_labour_count"));
                                // Gson ignores keys that ScheduleModel has no field for.
                                ScheduleModel scheduleModel = gson_.fromJson(_jsonObject.toString(), ScheduleModel.class);
                                // When finishing, the new schedule is stored on the job first and
                                // the next inward screen is opened with flag_ 1. addFlags then
                                // adds the model and flag.
                                if(isFinish) {
                                    IntentHelpers intentHelpers = new IntentHelpers(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
                                    Intent intent = new Intent(ScheduledMaintenanceActivity.this, intentHelpers.getInwardClasses().get(10));
                                    inwardListModel.setScheduleModel(scheduleModel);
                                    intent.putExtra("flag_", 1);
                                    intentHelpers.forwardIntent(addFlags(intent));
                                }else {
                                    // Otherwise the lists are swapped for the new schedule's lists
                                    // and init redraws the screen in place.
                                    labourDetailArrrayList = new ArrayList<>();
                                    partDetailArraylist = new ArrayList<>();
                                    partSchduleMaintenanceAdapter = null;
                                    labourSchduleMaintenanceAdapter = null;
                                    inwardListModel.setScheduleModel(scheduleModel);
                                    labourDetailArrrayList = inwardListModel.getScheduleModel().getScheduleLabourModelArrayList();
                                    partDetailArraylist = inwardListModel.getScheduleModel().getSchedulePartModelArrayList();
                                    init();
                                }
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(throwable), throwable);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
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
     * Does the same reshaping from inward_view_details entry 9 and always rebuilds in place. It
     * checks the connection first and returns with a toast before any request. The amount keys are
     * read under the same names they are stored under, without a "0" default. status_id,
     * part_intent_confirmed_date and total_labour_count are not filled from this response.
     */
    private void reload() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[9], hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.optBoolean("success")) {
                                JSONObject _jsonObject = new JSONObject();
                                // Only a present job_order updates the job's status, status id and
                                // customer approval. It also decides whether customer_voices is
                                // copied.
                                if (jsonObject.optJSONObject("job_order") != null) {
                                    _jsonObject.put("customer_voices", jsonObject.optJSONArray("customer_voices"));
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                Gson gson_ = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                DigitsHelper digitsHelper = new DigitsHelper();
                                _jsonObject.put("total_amount", digitsHelper.parseDouble(jsonObject.optString("total_amount").replace(",", "")));
                                _jsonObject.put("labour_amount", digitsHelper.parseDouble(jsonObject.optString("labour_amount").replace(",", "")));
                                _jsonObject.put("parts_rate", digitsHelper.parseDouble(jsonObject.optString("parts_rate").replace(",", "")));
                                // optInt yields 0 when outlet_id is missing or not numeric.
                                JSONObject jobOrderJson = jsonObject.optJSONObject("job_order") != null ? jsonObject.optJSONObject("job_order") : new JSONObject();
                                _jsonObject.put("outlet_id", jobOrderJson.optInt("outlet_id"));
                                JSONArray jsonArray = jsonObject.optJSONArray("labour_details");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    // Labour rows get the same in-place reshaping as in
                                    // callNextScheduleReload: repair type, editability,
                                    // part_details with a numeric amount, uom from hours, then
                                    // split_order_type and customer_voice_.
                                    if (jsonObject1.optJSONObject("repair_order") != null) {
                                        JSONObject jsonObject3 = jsonObject1.optJSONObject("repair_order");
                                        jsonObject1.put("repair_type", jsonObject3.optJSONObject("repair_order_type"));
                                        jsonObject1.put("is_editable", jsonObject3.optInt("is_editable"));
                                        if (jsonObject1.optJSONObject("repair_order") != null) {
                                            JSONObject jsonObject5 = new JSONObject();
                                            jsonObject5.put("name", jsonObject1.optString("name"));
                                            if (!Double.isNaN(jsonObject3.optDouble("amount"))) {
                                                jsonObject5.put("amount", jsonObject3.optDouble("amount"));
                                            }
                                            jsonObject1.put("part_details", jsonObject5);
                                        }
                                        JSONObject object = new JSONObject();
                                        object.put("name", jsonObject3.optString("hours"));
                                        jsonObject1.put("uom", object);
                                    }
                                    JSONObject jsonObject2 = new JSONObject();
                                    jsonObject2.put("name", jsonObject1.optString("split_order_type"));
                                    jsonObject2.put("id", jsonObject1.optString("split_order_type_id"));
                                    jsonObject1.put("split_order_type", jsonObject2);
                                    JSONObject jsonObject_ = new JSONObject();
                                    JSONObject jsonObject4 = jsonObject1.optJSONObject("customer_voice");
                                    if (jsonObject4 != null) {
                                        jsonObject_.put("id", jsonObject4.optString("id"));
                                        jsonObject_.put("name", jsonObject4.optString("code") + "/" + jsonObject4.optString("name"));
                                    }
                                    jsonObject1.put("customer_voice_", jsonObject_);
                                }
                                _jsonObject.put("labour_details", jsonArray);
                                JSONArray jsonArray1 = jsonObject.optJSONArray("part_details");
                                // Part rows again share one part object, without mrp and with the
                                // row's rate, across repair_order, repair_type and part_details.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                                    JSONObject jsonObject3 = jsonObject1.optJSONObject("part");
                                    if (jsonObject3 != null) {
                                        jsonObject3.remove("mrp");
                                        jsonObject3.put("rate", jsonObject1.optString("rate"));
                                        jsonObject1.put("repair_order", jsonObject3);
                                        jsonObject1.put("repair_type", jsonObject3);
                                        jsonObject1.put("part_details", jsonObject3);
                                        jsonObject1.put("repair_order_parts", jsonObject3.optJSONArray("repair_order_parts"));
                                    }
                                    JSONObject jsonObject2 = new JSONObject();
                                    jsonObject2.put("name", jsonObject1.optString("split_order_type"));
                                    jsonObject2.put("id", jsonObject1.optString("split_order_type_id"));
                                    jsonObject1.put("split_order_type", jsonObject2);
                                    JSONObject jsonObject_ = new JSONObject();
                                    JSONObject jsonObject4 = jsonObject1.optJSONObject("customer_voice");
                                    if (jsonObject4 != null) {
                                        jsonObject_.put("id", jsonObject4.optString("id"));
                                        jsonObject_.put("name", jsonObject4.optString("code") + "/" + jsonObject4.optString("name"));
                                    }
                                    jsonObject1.put("customer_voice_", jsonObject_);
                                }
                                _jsonObject.put("labours", jsonObject.optJSONArray("labours"));
                                _jsonObject.put("part_details", jsonArray1);
                                ScheduleModel scheduleModel = gson_.fromJson(_jsonObject.toString(), ScheduleModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
                                Intent intent = new Intent(ScheduledMaintenanceActivity.this, intentHelpers.getInwardClasses().get(10));
                                // The schedule is stored on the job and the lists are replaced.
                                // init then rebinds the adapters and recomputes visibility from
                                // the fresh data.
                                inwardListModel.setScheduleModel(scheduleModel);
                                labourDetailArrrayList = new ArrayList<>();
                                partDetailArraylist = new ArrayList<>();
                                partSchduleMaintenanceAdapter = null;
                                labourSchduleMaintenanceAdapter = null;
                                inwardListModel.setScheduleModel(scheduleModel);
                                labourDetailArrrayList = inwardListModel.getScheduleModel().getScheduleLabourModelArrayList();
                                partDetailArraylist = inwardListModel.getScheduleModel().getSchedulePartModelArrayList();
                                init();
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(throwable), throwable);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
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
     * Fetches the estimate from inward_view_details entry 11. With isFinish it clears back to the
     * redirect screen. Without it, it builds an EstimationModel from job_order and forwards to
     * inward class 11.
     */
    private void callNextEstimation(boolean isFinish) {
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[11], hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.optBoolean("success")) {
                                // The estimate fields live on the response's job_order. Status is
                                // read from a further job_order nested inside it, when present.
                                JSONObject jsonObject2 = jsonObject.optJSONObject("job_order");
                                if (jsonObject2.optJSONObject("job_order") != null) {
                                    if (jsonObject2.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject2.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject2.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (jsonObject2.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                IntentHelpers intentHelpers = new IntentHelpers(ScheduledMaintenanceActivity.this, ScheduledMaintenanceActivity.this);
                                if (isFinish) {
                                    intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                                } else {
                                    // Three summaries are built: OEM recommendation, additional
                                    // ROT parts and the overall estimate. Each gets labour, part,
                                    // sub total and tax, and optDouble gives NaN for any missing
                                    // or non-numeric field.
                                    EstimateItemModel rotModel = new EstimateItemModel();
                                    rotModel.setLaborAmount(jsonObject2.optDouble("oem_recomentation_labour_amount"));
                                    rotModel.setPartAmount(jsonObject2.optDouble("oem_recomentation_part_amount"));
                                    rotModel.setTotalAmount(jsonObject2.optDouble("oem_recomentation_sub_total"));
                                    rotModel.setTaxAmount(jsonObject2.optDouble("oem_recomentation_tax_total"));
                                    EstimateItemModel additionalRotModel = new EstimateItemModel();
                                    additionalRotModel.setLaborAmount(jsonObject2.optDouble("additional_rot_parts_labour_amount"));
                                    additionalRotModel.setPartAmount(jsonObject2.optDouble("additional_rot_parts_part_amount"));
                                    additionalRotModel.setTotalAmount(jsonObject2.optDouble("additional_rot_parts_sub_total"));
                                    additionalRotModel.setTaxAmount(jsonObject2.optDouble("additional_rot_parts_tax_total"));
                                    EstimateItemModel finalRotModel = new EstimateItemModel();
                                    finalRotModel.setLaborAmount(jsonObject2.optDouble("total_estimate_labour_amount"));
                                    finalRotModel.setPartAmount(jsonObject2.optDouble("total_estimate_parts_amount"));
                                    finalRotModel.setTotalAmount(jsonObject2.optDouble("total_estimate_amount"));
                                    finalRotModel.setTaxAmount(jsonObject2.optDouble("total_tax_amount"));
                                    EstimationModel estimationModel = new EstimationModel();
                                    estimationModel.setROTModel(rotModel);
                                    estimationModel.setAdditionalROTModel(additionalRotModel);
                                    estimationModel.setFinalROTModel(finalRotModel);
                                    // is_customer_agreed of 1 sets the check; any other value
                                    // clears it.
                                    if (jsonObject2.optInt("is_customer_agreed", 0) != 1) {
                                        estimationModel.setCheck(false);
                                    } else {
                                        estimationModel.setCheck(true);
                                    }
                                    // Approval is read again from the outer job_order and
                                    // overrides whatever the nested status block set above.
                                    if (jsonObject2.optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                    // The date is est_date, a space and est_time. When both are
                                    // missing the result is a single space.
                                    if (!jsonObject2.optString("est_date").isEmpty()) {
                                        estimationModel.setDate(jsonObject2.optString("est_date") + " " + jsonObject2.optString("est_time"));
                                    } else {
                                        estimationModel.setDate(jsonObject2.optString("est_date") + " " + jsonObject2.optString("est_time"));
                                    }
                                    // estimated_amount has commas removed before Double.valueOf,
                                    // so "12,500.00" gives 12500.0. An empty or non-numeric value
                                    // throws NumberFormatException, which is caught and leaves
                                    // 0.0.
                                    Double amt = 0.0;
                                    try {
                                        amt = Double.valueOf(jsonObject2.optString("estimated_amount").replaceAll(",", ""));
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    // If min_estimated_amount cannot be parsed, the overall
                                    // estimate's sub total is used instead.
                                    Double min_amt = 0.0;
                                    try {
                                        min_amt = Double.valueOf(jsonObject2.optString("min_estimated_amount").replaceAll(",", ""));
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                        min_amt = finalRotModel.getTotalAmount();
                                    }
                                    estimationModel.setAmount(amt);
                                    estimationModel.setMinAmount(min_amt);
                                    // Only the first attachment is used. Its URL is
                                    // customer_confirmation__attachments followed by its name, and
                                    // that same string is set as id_, amount and value. An empty
                                    // array makes opt(0) null, and nothing is set.
                                    if (jsonObject2.optJSONArray("customer_approval_attachment") != null) {
                                        JSONObject attachmentJsonObject = (JSONObject) jsonObject2.optJSONArray("customer_approval_attachment").opt(0);
                                        if (attachmentJsonObject != null) {
                                            DropdownModel img = new DropdownModel();
                                            img.setId_(customer_confirmation__attachments + attachmentJsonObject.optString("name"));
                                            img.setAmount(customer_confirmation__attachments + attachmentJsonObject.optString("name"));
                                            img.setValue(customer_confirmation__attachments + attachmentJsonObject.optString("name"));
                                            estimationModel.setCustomerImageModel(img);
                                        }
                                    }
                                    // The first e-sign entry is turned into the signature image
                                    // the same way.
                                    if (jsonObject2.optJSONArray("customer_e_sign") != null) {
                                        JSONObject attachmentJsonObject = (JSONObject) jsonObject2.optJSONArray("customer_e_sign").opt(0);
                                        if (attachmentJsonObject != null) {
                                            DropdownModel img = new DropdownModel();
                                            img.setId_(customer_confirmation__attachments + attachmentJsonObject.optString("name"));
                                            img.setAmount(customer_confirmation__attachments + attachmentJsonObject.optString("name"));
                                            img.setValue(customer_confirmation__attachments + attachmentJsonObject.optString("name"));
                                            estimationModel.setSignatureImageModel(img);
                                        }

                                    }
                                    // The estimation model is stored on the job before addFlags
                                    // attaches the model and flag to the Intent.
                                    Intent intent = new Intent(ScheduledMaintenanceActivity.this, intentHelpers.getInwardClasses().get(11));
                                    inwardListModel.setEstimationModel(estimationModel);
                                    intentHelpers.forwardIntent(addFlags(intent));
                                }
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(throwable), throwable);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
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
     * Joins the items with commas inside square brackets, with no quoting or escaping. ["a","b"]
     * gives "[a,b]". An empty list and null both give "[]".
     */
    public String passArrayString(ArrayList<String> arrayList) {
        String string = "";
        if (arrayList != null) {
            string += "[";
            for (int i = 0; i < arrayList.size(); i++) {
                string += arrayList.get(i);
                if (i != arrayList.size() - 1) {
                    string += ",";
                }
            }
            string += "]";
        } else {
            return "[]";
        }
        return string;
    }

    /**
     * Attaches the job card in mode 2 and the inward model otherwise, plus flag, so the next
     * screen starts in the same mode. Callers set flag_ themselves before calling.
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
