/*
 * Shows and edits the material outward gate pass for one job card inside the drawer screen.
 * onCreate inflates the form and calls callAPI. callAPI fetches the gate pass for the job card id,
 * flattens the nested JSON reply into one object, and has Gson map it onto materialOutwardModel.
 * It then ticks the labour rows whose ids appear in the repair order id list and calls init to
 * build five positional form rows. The vendor code row opens a dropdown screen whose result
 * returns through onActivityResult, and the repair order row opens a searchable selection dialog.
 * callNext checks the rows and forwards the model with the job card to the next job card screen.
 */
package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.MechanicSelectionListAdapter;
import com.pelvero.connect.interfaces.ItemClickInterface;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.MaterialOutwardEditModel;
import com.pelvero.connect.models.MaterialOutwardModel;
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

public class MaterialOutwardActivity extends BaseDrawerActivity implements View.OnClickListener, ItemClickInterface {
    /**
     * Content layout added to the drawer; callNext and onActivityResult find the ll_vendor rows
     * through it, so it must stay the one passed to init.
     */
    private ConstraintLayout addView;
    /**
     * Read from the "model" extra in onCreate; callAPI uses its job card id as the request key,
     * and callNext forwards it as "job_card_model".
     */
    private JobCardListModel jobCardListModel;
    /**
     * Adapter of the repair order dialog, made again on each showDialog call; the search watcher
     * and onItemClicked refresh it.
     */
    private MechanicSelectionListAdapter mechanicSelectionListAdapter;
    /**
     * Count label of the most recently opened dialog.
     */
    private TextView textView;
    /**
     * Value field of the fifth row (repair order); the dialog's Done button writes the chosen
     * names into it.
     */
    private EditText editText;
    /**
     * Built from the API reply in callAPI and null until then; init, the dialog, callNext and
     * onActivityResult all read and change this one instance.
     */
    private MaterialOutwardModel materialOutwardModel;
    private ImageView iv_close;
    private TextView tv_location;
    private CardView cv_attendance, cv_my_job_cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer layout is set before the content is inflated into drawerAddLayout, and any
        // throwable during setup is passed to except instead of ending the screen.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated with attachToRoot false and then added at the child count, so it is
            // appended after the drawer content container's existing children.
            addView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_material_outward, drawerAddLayout, false);
            jobCardListModel = getIntent().getParcelableExtra("model");
            drawerAddLayout.addView(addView, drawerAddLayout.getChildCount());
            tvTitle.setText(R.string.material_outward);
            // Returns once the request is queued; the form rows are built later in the response,
            // while the header below is filled at once from the job card.
            callAPI();
            View v = addView.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);
            inwardDetails.setContent(v, jobCardListModel);
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Builds the five vendor rows from materialOutwardModel and is called only after a successful
     * response. Rows are positional: 0 vendor code, 1 work order number, 2 description, 3 contact
     * number, 4 repair order. callNext and onActivityResult use the same indexes, so the order
     * here must not change.
     */
    private void init(ConstraintLayout view) {
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        Button bt_save = view.findViewById(R.id.bt_save);
        // Cancel is hidden even though it gets the click listener; in onClick it would only show a
        // toast.
        bt_cancel.setVisibility(View.GONE);
        bt_save.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        TextView tv_vendor_type_title = view.findViewById(R.id.tv_vendor_type_title);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group_vendor);
        final RadioButton radioInternal = view.findViewById(R.id.radio_internal);
        final RadioButton radioExternal = view.findViewById(R.id.radio_external);


        LinearLayout ll_vendor = view.findViewById(R.id.ll_vendor);
        // One width-filling, height-wrapping params object is shared by all five rows.
        LinearLayout.LayoutParams layoutParams_title_et1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are inflated with no parent, so their layout params are set after adding them.
        for (int i = 0; i < 5; i++) {
            View v = inflater.inflate(R.layout.layout_title_et_inflater, null);
            ll_vendor.addView(v, ll_vendor.getChildCount());
            v.setLayoutParams(layoutParams_title_et1);
        }

        // "122" is the external vendor type, "121" the internal one
        if (materialOutwardModel.getVendorType().equals("122")) {
            radioExternal.setChecked(true);
            radioInternal.setChecked(false);
        } else {
            radioExternal.setChecked(false);
            radioInternal.setChecked(true);
        }

        for (int i = 0; i < ll_vendor.getChildCount(); i++) {
            ConstraintLayout constraintLayout = (ConstraintLayout) ll_vendor.getChildAt(i);
            TextView tv_title = constraintLayout.findViewById(R.id.tv_title);
            EditText et_value = constraintLayout.findViewById(R.id.et_value);
            TextView tv_vendor_name = constraintLayout.findViewById(R.id.tv_vendor_name);
            TextView tv_vendor_address = constraintLayout.findViewById(R.id.tv_vendor_address);
            ConstraintLayout cl_vendor_details = constraintLayout.findViewById(R.id.cl_vendor_details);
            // A new helper per row, used for dp conversion and for marking each title mandatory at
            // the end of the loop.
            TextHelpers textHelpers = new TextHelpers();
            if (i == 0) {
                tv_title.setText(R.string.osl_vendor_code);

                // An empty stored code shows the hint; otherwise the code is filled in.
                if (materialOutwardModel.getOslVendorCode().isEmpty()) {
                    et_value.setHint(R.string.enter_osl_vendor_code);
                } else {
                    et_value.setText(materialOutwardModel.getOslVendorCode());
                }

                // Non-focusable, so the keyboard stays closed and a tap reaches the click
                // listener, which opens the vendor dropdown instead.
                et_value.clearFocus();
                et_value.setFocusable(false);
                et_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Theme colour and vendor type are passed as 0; only the vendor type id
                        // below varies.
                        Integer themeColorId = 0;
                        Integer vendor_type = 0;
                        Integer vendor_type_id = 0;

                        IntentHelpers intentHelpers = new IntentHelpers(MaterialOutwardActivity.this, MaterialOutwardActivity.this);

                        // The type id comes from the radio at tap time, so switching the radio
                        // before tapping changes which vendors the dropdown is asked for.
                        if (radioInternal.isChecked()) {
                            vendor_type_id = 121;
                        } else {
                            vendor_type_id = 122;
                        }

                        // The request code is the first entry of R.array.permissions, which
                        // onActivityResult matches. The extra is empty when the model id is "",
                        // else id and code joined by "~~", e.g. id "15" and code "V01" give
                        // "15~~V01".
                        intentHelpers.dropdownStartActivty(getResources().getIntArray(R.array.permissions)[0], getResources().getString(R.string.vendor_code), themeColorId, materialOutwardModel.getId().equals("") ? "" : materialOutwardModel.getId() + "~~" + materialOutwardModel.getOslVendorCode(), vendor_type, vendor_type_id);
                    }
                });

                // The vendor details card is only made visible when a code exists; with none it
                // keeps its layout visibility.
                if (!materialOutwardModel.getOslVendorCode().isEmpty()) {
                    cl_vendor_details.setVisibility(View.VISIBLE);
                }

                tv_vendor_name.setText(materialOutwardModel.getName());
                tv_vendor_address.setText(materialOutwardModel.getAddressLine1() + "\n" + materialOutwardModel.getAddressLine2() + "\n" + materialOutwardModel.getVendorContactNumber() + "\n" + materialOutwardModel.getEmail());

            } else if (i == 1) {
                et_value.setHint(R.string.enter_no);

                if (materialOutwardModel.getWorkOrderNumbe().isEmpty()) {
                    et_value.setHint(R.string.enter_no);
                } else {
                    et_value.setText(materialOutwardModel.getWorkOrderNumbe());
                }
                tv_title.setText(R.string.work_order_no);

            } else if (i == 2) {
                tv_title.setText(R.string.work_order_description);
                if (materialOutwardModel.getWorkOrderDescription().isEmpty()) {
                    et_value.setHint(R.string.enter_description);
                } else {
                    et_value.setText(materialOutwardModel.getWorkOrderDescription());
                }

            } else if (i == 3) {
                // Digits only and capped at 10 characters; callNext rejects anything shorter, so
                // only exactly 10 digits pass.
                et_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                et_value.setInputType(InputType.TYPE_CLASS_NUMBER);
                tv_title.setText(R.string.vendor_contact_no);

                // Done action on this last typed row closes the keyboard instead of moving on.
                et_value.setImeOptions(EditorInfo.IME_ACTION_DONE);

                if (materialOutwardModel.getVendorContactNumber().isEmpty()) {
                    et_value.setHint(R.string.enter_contact_no);
                } else {
                    et_value.setText(materialOutwardModel.getVendorContactNumber());
                }

            } else if (i == 4) {
                // Kept so the repair order dialog's Done button can write into this field.
                editText = constraintLayout.findViewById(R.id.et_value);
                tv_title.setText(R.string.repair_order);
                et_value.setHint(R.string.select_repair_order);
                et_value.setSingleLine(false);
                // Touch focus is off so no keyboard opens; setting the click listener below makes
                // the view clickable again, so a tap opens the dialog.
                et_value.setClickable(false);
                et_value.setFocusableInTouchMode(false);
                et_value.setPadding(textHelpers.dpToPx(10), textHelpers.dpToPx(10), textHelpers.dpToPx(7), textHelpers.dpToPx(10));
                et_value.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle, 0);
                et_value.setOnClickListener(v -> showDialog(materialOutwardModel.getLabourDetailsArrayList()));
                StringBuffer tempVal1 = new StringBuffer();
                // Preselection uses rows already ticked in callAPI, e.g. ticked ids 4 and 9 build
                // ",4,9", and substring(1) gives stored ids "[4,9]". Names are appended one per
                // line.
                if (materialOutwardModel.getJobOrderRepairOrderIDs().size() != 0) {
                    for (int j = 0; j < materialOutwardModel.getLabourDetailsArrayList().size(); j++) {

                        InventryItemsModel inventryItemsModel = materialOutwardModel.getLabourDetailsArrayList().get(j);

                        if (inventryItemsModel.isChecked()) {
                            et_value.append(inventryItemsModel.getValue() + "\n");
                            tempVal1.append("," + inventryItemsModel.getId_());
                        }
                    }

                    if (tempVal1.length() > 0) {
                        materialOutwardModel.setRepairOrderIds("[" + tempVal1.substring(1) + "]");
                    }
                }
                // Trim drops the newline left after the last appended name.
                et_value.setText(et_value.getText().toString().trim());
            }
            textHelpers.setMandatory(tv_title);
        }
    }

    /**
     * Opens a full-screen dialog to pick repair orders from the given labour list, with a search
     * box and a selected count. Rows are ticked through onItemClicked, which changes
     * materialOutwardModel's labour list. Done reads the ticked rows of the list passed here into
     * editText and the model's repair order ids.
     */
    private void showDialog(ArrayList<InventryItemsModel> inventryItemsModelArrayList) {
        LayoutInflater layoutInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View popupView = layoutInflater.inflate(R.layout.layout_assign_labour_to_mechanic_popup, null);
        TextView tv1 = popupView.findViewById(R.id.tv1);
        RecyclerView rv_mechanic_list = popupView.findViewById(R.id.rv_mechanic_list);
        ImageView iv_close = popupView.findViewById(R.id.iv_close);
        Button bt_done = popupView.findViewById(R.id.bt_done);

        TextView tv_title = popupView.findViewById(R.id.tv_title);
        tv_title.setText("Select Repair Order");
        // The field is pointed at the new dialog's label on every call.
        textView = popupView.findViewById(R.id.tv_count);
        EditText et_search = popupView.findViewById(R.id.stock_search);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(popupView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Full-screen size, slide animation and a hidden keyboard are set on the window once it
        // exists after setContentView.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation_;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Count is worked out once as the dialog opens, e.g. 2 ticked of 5 formats
        // selected_labours with "2" and "5"; ticking rows later does not change it here.
        if (textView != null) {
            int count = 0;
            for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {
                if (inventryItemsModelArrayList.get(i).isChecked()) {
                    count++;
                }
            }
            textView.setText(getResources().getString(R.string.selected_labours, String.valueOf(count), String.valueOf(inventryItemsModelArrayList.size())));
        }

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    boolean flag = false;
                    if (editable.length() > 0) {
                        for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {
                            InventryItemsModel inventryItemsModel = inventryItemsModelArrayList.get(i);
                            // The query is lowered again for each row; an empty query takes the
                            // other branch.
                            String text = editable.toString().toLowerCase();
                            if (inventryItemsModel.getRemarks().toLowerCase().contains(text) || inventryItemsModel.getValue().toLowerCase().contains(text)) {
                                inventryItemsModel.setIsAvailable(0);
                                flag = true;
                            } else {
                                inventryItemsModel.setIsAvailable(1);
                            }
                        }
                    } else {
                        // An empty query resets every row to 0; with an empty list the flag stays
                        // false, so Done is hidden.
                        for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {
                            inventryItemsModelArrayList.get(i).setIsAvailable(0);
                            flag = true;
                        }
                    }
                    if (flag) {
                        bt_done.setVisibility(View.VISIBLE);
                    } else {
                        bt_done.setVisibility(View.GONE);
                    }
                    // The adapter exists by now because it is created at the end of showDialog,
                    // before the user can type.
                    mechanicSelectionListAdapter.notifyDataSetChanged();
                } catch (Throwable ex) {
                    // Any exception here is only printed, leaving flags and Done as they were.
                    ex.printStackTrace();
                }
            }
        });

        // Done shows progress and waits 1000 ms on a main-thread Handler. It then gathers the
        // ticked rows. With none ticked it shows a toast and leaves the dialog open. Otherwise the
        // names go into editText and the ids into the model.
        bt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressBarHelper progressBarHelper = new ProgressBarHelper(MaterialOutwardActivity.this, MaterialOutwardActivity.this);

                progressBarHelper.showProgress(false, null);
                new Handler().postDelayed(() -> {
                    StringBuffer tempVal1 = new StringBuffer();
                    StringBuffer tempVal2 = new StringBuffer();
                    for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {

                        InventryItemsModel inventryItemsModel = inventryItemsModelArrayList.get(i);
                        if (inventryItemsModel.isChecked()) {
                            tempVal1.append("," + inventryItemsModel.getId_());
                            tempVal2.append(inventryItemsModel.getValue() + "\n");
                        }
                    }

                    if (tempVal1.toString().equals("")) {
                        toast(getResources().getString(R.string.kindly_select_repair_order_to_continue));
                        progressBarHelper.dismissProgress();
                        return;
                    }

                    editText.setText(tempVal2.toString().trim());
                    // E.g. ticked ids 3 and 7 give ",3,7", stored as "[3,7]"; this replaces any
                    // ids set by init.
                    materialOutwardModel.setRepairOrderIds("[" + tempVal1.substring(1) + "]");
                    progressBarHelper.dismissProgress();
                    dialog.dismiss();
                }, 1000);
            }
        });

        // Built last, with mode 2 and onItemClicked as the tap callback; the search watcher above
        // only runs after this assignment.
        mechanicSelectionListAdapter = new MechanicSelectionListAdapter(inventryItemsModelArrayList, getApplicationContext(), this::onItemClicked, 2);

        rv_mechanic_list.setAdapter(mechanicSelectionListAdapter);
        mechanicSelectionListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {

        // Save runs the checks and moves on; Cancel only shows a toast.
        switch (v.getId()) {

            case R.id.bt_save:
                callNext();
                break;

            case R.id.bt_cancel:
                toast("soon");
                break;
        }
    }

    /**
     * Checks the form and opens the third job card screen. The vendor type is written from the
     * radio first. Rows are then checked in order, each passing value being stored in the model.
     * The first failure shows its message from R.array.material_outward (index 0, 1, 2, 3, or 6
     * for repair order) and stops. Values stored from earlier rows stay in the model.
     */
    private void callNext() {
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        Intent intent = new Intent(MaterialOutwardActivity.this, intentHelpers.getJobCardClasses().get(2));

        RadioButton radioInternal = addView.findViewById(R.id.radio_internal);
        if (radioInternal.isChecked()) {
            materialOutwardModel.setVendorType("121");
        } else {
            materialOutwardModel.setVendorType("122");
        }

        LinearLayout ll_vendor = addView.findViewById(R.id.ll_vendor);

        for (int i = 0; i < ll_vendor.getChildCount(); i++) {
            ConstraintLayout constraintLayout = (ConstraintLayout) ll_vendor.getChildAt(i);
            EditText et_value = constraintLayout.findViewById(R.id.et_value);

            if (i == 0) {

                // The vendor code text is only set by the loaded data or the dropdown result,
                // since the field cannot be typed in.
                if (et_value.getText().toString().equals("")) {
                    toast(getResources().getStringArray(R.array.material_outward)[0]);
                    return;
                }

                materialOutwardModel.setOslVendorCode(et_value.getText().toString());
            } else if (i == 1) {

                if (et_value.getText().toString().equals("")) {
                    toast(getResources().getStringArray(R.array.material_outward)[1]);
                    return;
                }

                materialOutwardModel.setWorkOrderNumbe(et_value.getText().toString());
            } else if (i == 2) {

                if (et_value.getText().toString().equals("")) {
                    toast(getResources().getStringArray(R.array.material_outward)[2]);
                    return;
                }

                materialOutwardModel.setWorkOrderDescription(et_value.getText().toString());
            } else if (i == 3) {

                // E.g. "98765" has length 5 and is rejected; with the 10-character cap only a full
                // 10 digits passes.
                if (et_value.getText().toString().equals("") || et_value.getText().toString().length() < 10) {
                    toast(getResources().getStringArray(R.array.material_outward)[3]);
                    return;
                }

                materialOutwardModel.setVendorContactNumber(et_value.getText().toString());
            } else if (i == 4) {
                // Repair order is checked through the model's stored ids, set by init or the
                // dialog's Done, not through the field text.
                if (materialOutwardModel.getRepairOrderIds().isEmpty()) {
                    toast(getResources().getStringArray(R.array.material_outward)[6]);
                    return;
                }
            }
        }

        // The gate_pass_id extra received is passed on unchanged, with flag 1.
        intent.putExtra("model", materialOutwardModel);
        intent.putExtra("job_card_model", jobCardListModel);
        intent.putExtra("gate_pass_id", getIntent().getStringExtra("gate_pass_id"));
        intent.putExtra("flag", 1);
        intentHelpers.forwardIntent(intent);
    }


    /**
     * Loads the gate pass for the job card and, on success, builds the form. Without a connection
     * it only shows a toast, so init never runs and the form stays empty. Progress is shown with
     * the call until any outcome dismisses it.
     */
    private void callAPI() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }

        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();

        // The job card id is sent as text under "id".
        hashMap.put("id", jobCardListModel.getJobCardId() + "");

        // A gate_pass_id extra equal to the text "null" is left out of the request.
        if (!getIntent().getStringExtra("gate_pass_id").equals("null")) {
            hashMap.put("gate_pass_id", getIntent().getStringExtra("gate_pass_id"));
        }

        // Endpoint is the base url plus the first entry of R.array.material_gatepass_api.
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.material_gatepass_api)[0], hashMap);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);

        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    // 200 is parsed, 401 logs the user out, and any other code shows a server
                    // error.
                    if (response.code() == 200) {
                        try {
                            // The untyped body is written back to JSON with DoubleSerializer for
                            // Double values so it can be read with JSONObject.
                            String fail = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject res = new JSONObject(fail);
                            // On a false success flag the message shown is the first entry of
                            // errors, else error, else message, else nothing; the form is not
                            // built in any of these cases.
                            if (!res.optBoolean("success")) {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(res.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                    return;
                                }
                                if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                    return;
                                }

                                if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                    return;
                                }
                                return;
                            }

                            // Fields from the top level, gate_pass and gate_pass_detail are copied
                            // into one flat object, which Gson then maps onto
                            // MaterialOutwardModel.
                            JSONObject jsonObject = res.optJSONObject("gate_pass");
                            JSONObject input = new JSONObject();

                            String path = res.optString("attachement_path");

                            if (path != null) {
                                input.put("attachement_path", res.optString("attachement_path"));
                            }

                            if (jsonObject.optJSONObject("gate_pass_detail") != null) {
                                input.put("work_order_no", jsonObject.optJSONObject("gate_pass_detail").optString("work_order_no"));
                                input.put("work_order_description", jsonObject.optJSONObject("gate_pass_detail").optString("work_order_description"));
                                input.put("vendor_contact_no", jsonObject.optJSONObject("gate_pass_detail").optString("vendor_contact_no"));
                            }


                            // Vendor type id is copied only when gate_pass_detail holds a
                            // vendor_type object.
                            JSONObject vendor_type = jsonObject.optJSONObject("gate_pass_detail") != null ? jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor_type") : null;

                            if (vendor_type != null) {
                                input.put("vendor_type", jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor_type").optString("id"));
                            }

                            // Vendor id, code, name, address, pincode, mobile and email come from
                            // gate_pass_detail's vendor; address parts are read from its
                            // primary_address only when present.
                            if (jsonObject.optJSONObject("gate_pass_detail") != null && jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor") != null) {
                                input.put("id", jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor").optString("id"));
                                input.put("vendor_code", jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor").optString("code"));
                                input.put("name", jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor").optString("name"));
                                if (jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor").optJSONObject("primary_address") != null) {
                                    input.put("address_line_1", jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor").optJSONObject("primary_address").optString("address_line1"));
                                    input.put("address_line_2", jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor").optJSONObject("primary_address").optString("address_line2"));
                                    input.put("pin_code", jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor").optJSONObject("primary_address").optString("pincode"));
                                }
                                input.put("mobile_number", jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor").optString("mobile_no"));
                                input.put("email", jsonObject.optJSONObject("gate_pass_detail").optJSONObject("vendor").optString("email"));
                            }


                            // Items are copied as they are; the two lists below only when present.
                            input.put("gate_pass_items", jsonObject.optJSONArray("gate_pass_items"));

                            if (res.optJSONArray("labour_details") != null) {
                                input.put("labour_details", res.optJSONArray("labour_details"));
                            }

                            if (res.optJSONArray("job_order_repair_order_ids") != null) {
                                input.put("job_order_repair_order_ids", res.optJSONArray("job_order_repair_order_ids"));
                            }

                            // Replaces the whole model, so any earlier state is dropped.
                            materialOutwardModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(input.toString(), MaterialOutwardModel.class);

                            // Each item's dropdown entries are wrapped as ImageModels, with null
                            // first two arguments, and added to that item's image list.
                            for (int j = 0; j < materialOutwardModel.getMaterialOutwardEditModelArrayList().size(); j++) {

                                MaterialOutwardEditModel materialOutwardEditModel = materialOutwardModel.getMaterialOutwardEditModelArrayList().get(j);

                                for (int k = 0; k < materialOutwardEditModel.getImageModelArrayList1().size(); k++) {
                                    DropdownModel dropdownModel = materialOutwardEditModel.getImageModelArrayList1().get(k);
                                    ImageModel imageModel = new ImageModel(null, null, dropdownModel);
                                    materialOutwardModel.getMaterialOutwardEditModelArrayList().get(j).getImageModelArrayList().add(imageModel);
                                }
                            }

                            // A labour row whose id parses to an integer in
                            // job_order_repair_order_ids is ticked, e.g. id "12" with 12 in the
                            // list; ids that fail to parse are skipped by the catch.
                            for (int o = 0; o < materialOutwardModel.getLabourDetailsArrayList().size(); o++) {
                                try {
                                    Integer labourId = Integer.parseInt(materialOutwardModel.getLabourDetailsArrayList().get(o).getId_());

                                    if (materialOutwardModel.getJobOrderRepairOrderIDs().contains(labourId)) {
                                        materialOutwardModel.getLabourDetailsArrayList().get(o).setChecked(true);
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // Built only now, after the model and its ticks are ready.
                            init(addView);

                        } catch (Throwable ex) {
                            // Any failure while reading the reply shows a server error, and the
                            // form is left unbuilt.
                            progressBarHelper.dismissProgress();
                            toast(getResources().getString(R.string.server_error));
                            ex.printStackTrace();
                        }

                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A failed call is reported as no network when the connection is down,
                    // otherwise as a server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable ex) {
            // Catches failures from showing progress or queueing the call.
            progressBarHelper.dismissProgress();
            ex.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the vendor dropdown result. Only the vendor fields are copied into the current
        // model, so the work order data and repair order selection are kept. Row 0's code and
        // details card are then refreshed.
        super.onActivityResult(requestCode, resultCode, data);

        // Focus is cleared from the whole window on every result.
        getWindow().getDecorView().clearFocus();

        // Other request codes, and a cancelled dropdown, change nothing.
        if (requestCode == getResources().getIntArray(R.array.permissions)[0] && resultCode == RESULT_OK) {
            MaterialOutwardModel materialOutwardModel_ = data.getParcelableExtra("model");

            materialOutwardModel.setId(materialOutwardModel_.getId());
            materialOutwardModel.setVendorType(materialOutwardModel_.getVendorType());
            materialOutwardModel.setName(materialOutwardModel_.getName());
            materialOutwardModel.setOslVendorCode(materialOutwardModel_.getOslVendorCode());
            materialOutwardModel.setVendorContactNumber(materialOutwardModel_.getVendorContactNumber());
            materialOutwardModel.setAddressLine1(materialOutwardModel_.getAddressLine1());
            materialOutwardModel.setAddressLine2(materialOutwardModel_.getAddressLine2());
            materialOutwardModel.setPinCode(materialOutwardModel_.getPinCode());
            materialOutwardModel.setMobileNumber(materialOutwardModel_.getMobileNumber());
            materialOutwardModel.setEmail(materialOutwardModel_.getEmail());

            LinearLayout ll_vendor = addView.findViewById(R.id.ll_vendor);
            ConstraintLayout constraintLayout = (ConstraintLayout) ll_vendor.getChildAt(0);
            TextView tv_title = constraintLayout.findViewById(R.id.tv_title);
            EditText et_value = constraintLayout.findViewById(R.id.et_value);
            TextView tv_vendor_name = constraintLayout.findViewById(R.id.tv_vendor_name);
            TextView tv_vendor_address = constraintLayout.findViewById(R.id.tv_vendor_address);
            ConstraintLayout cl_vendor_details = constraintLayout.findViewById(R.id.cl_vendor_details);
            TextHelpers textHelpers = new TextHelpers();

            et_value.setText(materialOutwardModel_.getOslVendorCode() + "");
            tv_vendor_name.setText(materialOutwardModel_.getName());
            tv_vendor_address.setText(materialOutwardModel_.getAddressLine1() + "\n" + materialOutwardModel_.getAddressLine2() + "\n" + materialOutwardModel_.getVendorContactNumber() + "\n" + materialOutwardModel_.getEmail());
            // The details card is shown after any accepted selection.
            cl_vendor_details.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(DropdownModel dropdownModel, Integer position) {
        InventryItemsModel inventryItemsModel = materialOutwardModel.getLabourDetailsArrayList().get(Integer.parseInt(dropdownModel.getId_()));
        if (inventryItemsModel.isChecked()) {
            inventryItemsModel.setChecked(false);
        } else {
            inventryItemsModel.setChecked(true);
        }
        materialOutwardModel.getLabourDetailsArrayList().set(Integer.parseInt(dropdownModel.getId_()), inventryItemsModel);
        mechanicSelectionListAdapter.notifyItemChanged(Integer.parseInt(dropdownModel.getId_()));
    }
}
