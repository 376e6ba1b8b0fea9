/*
 * Shows the vehicle details of a job on a screen inside the navigation drawer, and lets the user
 * edit them. The screen reads a job or inward model from the launching intent and fills its fields
 * from that model's vehicle details. Registration type, vehicle model, sold status and trade plate
 * are chosen through picker screens or a popup. Every pick comes back through onActivityResult,
 * which writes it onto the shared vehicle details model before updating the views. Saving
 * validates the form, posts it, and then either reloads the job order and moves on to the customer
 * screen, or redirects through IntentHelpers. Most methods read or write inwardListModel, so it
 * must be set in onCreate before init runs.
 */
package com.pelvero.connect.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.CustomerDetailsModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.VehicleDetailsModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.SelectionListPopUpDialog;
import com.pelvero.connect.utils.TextHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles both view clicks and popup selections; the two onClick overloads are told apart by their
 * parameter types.
 */
public class VehicleDetailsEditActivity extends BaseDrawerActivity implements View.OnClickListener, SelectionListPopUpDialog.SelectionPopupInterface {
    private android.widget.EditText tvRegistrationNumber;
    private android.widget.EditText tvVinNumber;
    private android.widget.EditText tvEngineNumber;
    private android.widget.Button bt_cancel;
    private android.widget.Button btSave;
    /**
     * Set only when the screen is opened with flag 2; otherwise it stays null and is still handed
     * to clearAllIntent after a save-and-close.
     */
    private JobCardListModel jobCardListModel;
    /**
     * Shared state: validation and the number formatter read its vehicle details, and every picker
     * handler and the save call write them.
     */
    private InwardListModel inwardListModel;
    private android.widget.Button tvVehicleDetailsEdit;
    private android.widget.EditText tvVehicleModel;
    private androidx.constraintlayout.widget.ConstraintLayout cl_vehilce_details_body;
    /**
     * Rebuilt on each date pick in dateListener, and null until the first pick.
     */
    protected SimpleDateFormat sdf;
    private final String dateFormat = "dd/MM/yyyy";
    /**
     * Holds the last picked sold date, so the next DatePickerDialog opens on it; it starts at the
     * current time.
     */
    private Calendar calendar = Calendar.getInstance();
    private EditText tv_registration;
    private EditText tv_sold_date;
    private android.widget.EditText et_is_sold;
    private TextView tvRegNumTitle;
    private TextView tv_sold_date_title;
    /**
     * Filled once by setRegistrationType: index 0 is the id "1" entry and index 1 the id "0"
     * entry. init relies on this order when it maps is_registered.
     */
    private ArrayList<DropdownModel> registerTypeArrayList = new ArrayList<>();
    /**
     * Replaced in onCreate by the first dropdown list of the model's extras.
     */
    private ArrayList<DropdownModel> vehicle_model_list = new ArrayList<>();
    /**
     * Filled once by setIsSold, with id "1" at index 0 and id "0" at index 1.
     */
    private ArrayList<DropdownModel> is_sold_arraylist = new ArrayList<>();
    /**
     * Request codes 1, 2 and 3 tag the registration type, vehicle model and sold status pickers so
     * onActivityResult can route their results. They must stay distinct from each other.
     */
    private int registration_type = 1;
    private int vehicle_model = 2;
    private int is_sold = 3;
    /**
     * Launch mode from the intent: 2 means the model extra is a JobCardListModel, and any other
     * value means it is an InwardListModel. addFlags passes it on unchanged.
     */
    private Integer flag = 0;
    /**
     * From the editable extra. When false, init and setRegistrationTypeModel apply setNonEditable
     * instead of the text or drop-down styling.
     */
    private boolean editable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // The screen layout is inflated into the drawer's container and appended after its
            // existing children, so the drawer layout and components must be set up first.
            NestedScrollView layout = (NestedScrollView) getLayoutInflater().inflate(R.layout.activity_vehicle_details_edit, drawerAddLayout, false);
            drawerAddLayout.addView(layout, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.vehicle_details));
            Intent mIntent = getIntent();
            View head = layout.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);
            editable = mIntent.getBooleanExtra("editable", false);
            flag = getIntent().getIntExtra("flag", 0);
            // With flag 2 the inward model is taken from inside the job card model, and the header
            // is filled from the job card. Otherwise the extra itself is the inward model.
            if (flag == 2) {
                jobCardListModel = mIntent.getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(head, jobCardListModel);
            } else {
                inwardListModel = mIntent.getParcelableExtra("model");
                inwardDetails.setContent(head, inwardListModel);
            }
            // Needs inwardListModel from one of the branches above. A missing vehicle details or
            // extras object throws here and is reported through except.
            vehicle_model_list = inwardListModel.getVehicleDetailsModel().getExtrasModel().getDropdownOneModelArrayList();

            // init runs last because it reads the models set above.
            init(layout);
        } catch (Throwable e) {
            // Any setup failure, including a missing model extra, is passed to except rather than
            // thrown.
            except(String.valueOf(e), e);
        }
    }

    /**
     * Builds the two sold-status choices. Validation, saving and the sold-date visibility all test
     * for id "1".
     */
    private void setIsSold() {
        DropdownModel yes = new DropdownModel();
        DropdownModel no = new DropdownModel();
        yes.setValue("Yes");
        yes.setId_(String.valueOf(1));
        is_sold_arraylist.add(yes);
        no.setValue("No");
        no.setId_(String.valueOf(0));
        is_sold_arraylist.add(no);
    }

    /**
     * Builds the registration choices in the same order, id "1" then id "0".
     * setRegistrationTypeModel and valid() test whether the chosen id contains "1" or "0".
     */
    private void setRegistrationType() {
        DropdownModel yes = new DropdownModel();
        DropdownModel no = new DropdownModel();
        yes.setValue("Registered");
        yes.setId_(String.valueOf(1));
        registerTypeArrayList.add(yes);
        no.setValue("Unregisterd");
        no.setId_(String.valueOf(0));
        registerTypeArrayList.add(no);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Drops focus from whatever field held it before the picker opened.
        getWindow().getDecorView().clearFocus();
        try {
            if (requestCode == registration_type && resultCode == Activity.RESULT_OK) {
                DropdownModel model = data.getParcelableExtra("model");
                inwardListModel.getVehicleDetailsModel().setRegisterType(model);
                // An empty id counts as no selection. The type is still stored, so valid() rejects
                // it, and the type field is cleared.
                if (!model.getId_().isEmpty()) {
                    setRegistrationTypeModel(inwardListModel.getVehicleDetailsModel().getRegisterType());
                } else {
                    tv_registration.getText().clear();
                }
            }else if (requestCode == vehicle_model && resultCode == Activity.RESULT_OK) {
                DropdownModel model = data.getParcelableExtra("model");
                inwardListModel.getVehicleDetailsModel().setModelType(model);
                // An empty model id clears the field, and valid() then asks for a model.
                if (!model.getId_().isEmpty()) {
                    tvVehicleModel.setText(model.getValue());
                } else {
                    tvVehicleModel.setText("");
                }
            } else if (requestCode == is_sold && resultCode == Activity.RESULT_OK) {
                DropdownModel model = data.getParcelableExtra("model");
                inwardListModel.getVehicleDetailsModel().setIsSoldModel(model);
                // Only id "1" shows the sold date row. The stored sold date is left untouched, and
                // saveAsyncCall sends it only for id "1".
                if (model.getId_().equals("1")) {
                    tv_sold_date_title.setVisibility(View.VISIBLE);
                    tv_sold_date.setVisibility(View.VISIBLE);
                } else {
                    tv_sold_date_title.setVisibility(View.GONE);
                    tv_sold_date.setVisibility(View.GONE);
                }
                // The status text is set in both cases, including for an empty pick.
                et_is_sold.setText(model.getValue());
            } else if (requestCode == getResources().getIntArray(R.array.permissions)[0] && resultCode == Activity.RESULT_OK) {
                DropdownModel model = data.getParcelableExtra("model");
                tvRegistrationNumber.getText().clear();
                tvRegistrationNumber.setText(model.getValue());
                inwardListModel.getVehicleDetailsModel().setTrade_plate(model.getValue());
                inwardListModel.getVehicleDetailsModel().setTrade_plate_id(model.getAmount());
            }
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Switches the number field between two modes from the type's id. An id containing "1" makes
     * it a typed registration number with a mandatory title; any other id makes it a trade plate
     * chosen from a list. The field is cleared first in both modes, so a caller that wants to show
     * a stored number must append it afterwards, as init does.
     */
    private void setRegistrationTypeModel(DropdownModel registrationTypeModel) {
        tvRegistrationNumber.getText().clear();
        tv_registration.setText(registrationTypeModel.getValue());
        if (registrationTypeModel.getId_().contains("1")) {
            tvRegNumTitle.setText(getResources().getString(R.string.vehicle_reg_num));
            tvRegistrationNumber.setHint(getResources().getString(R.string.enter_vehicle_reg_num));
            TextHelpers helpers = new TextHelpers();
            helpers.setMandatory(tvRegNumTitle);
            if (editable) {
                helpers.makeEditText(tvRegistrationNumber);
            } else {
                helpers.setNonEditable(tvRegistrationNumber);
            }
            // Removes any trade plate touch listener left from an earlier switch, so a registered
            // vehicle's field takes typed input again.
            tvRegistrationNumber.setOnClickListener(null);
            tvRegistrationNumber.setOnTouchListener(null);
        } else {
            tvRegNumTitle.setText(getResources().getString(R.string.trade_plate_number));
            tvRegistrationNumber.setHint(getResources().getString(R.string.enter_trade_plate_number));
            TextHelpers helpers = new TextHelpers();
            if (editable) {
                helpers.makeDropDown(getResources().getDrawable(R.drawable.ic_triangle), tvRegistrationNumber);
            } else {
                helpers.setNonEditable(tvRegistrationNumber);
            }
            tvRegistrationNumber.setOnClickListener(null);
            // Each press opens the second extras dropdown list as the trade plate list, with the
            // current text passed as the preselected value.
            tvRegistrationNumber.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (tvRegistrationNumber.isEnabled()) {
                        // Disabling the field for 500 ms makes a quick second press fail the
                        // isEnabled check, so one tap opens one list.
                        tvRegistrationNumber.setEnabled(false);
                        new Handler().postDelayed(() -> tvRegistrationNumber.setEnabled(true), 500);
                        IntentHelpers intentHelpers = new IntentHelpers(this, this);
                        intentHelpers.dropdownStartActivty(inwardListModel.getVehicleDetailsModel().getExtrasModel().getDropdownTwoModelArrayList(), getResources().getIntArray(R.array.permissions)[0], getResources().getString(R.string.trade_plate_number), 0, tvRegistrationNumber.getText().toString());

                    }

                }
                hideKeyBoard();
                // Returning false leaves the event unconsumed, so the field still gets its normal
                // touch handling.
                return false;
            });
        }
    }

    @Override
    public void onClick(View view) {
        IntentHelpers helpers = new IntentHelpers(this, this);
        switch (view.getId()) {
            case R.id.tv_registration:
                hideKeyBoard();
                // The current registration id is passed as the preselected choice.
                helpers.dropdownStartActivty(registerTypeArrayList, registration_type, getResources().getString(R.string.registration_type), 0, inwardListModel.getVehicleDetailsModel().getRegisterType().getId_(),this);
                break;
            case R.id.et_is_sold:
                hideKeyBoard();
                // Like the registration picker, this uses the locally built list and passes the
                // current sold id as the preselected choice.
                helpers.dropdownStartActivty(is_sold_arraylist, is_sold, getResources().getString(R.string.is_sold), 0, inwardListModel.getVehicleDetailsModel().getIsSoldModel().getId_(),this);
                break;
            case R.id.tv_sold_date:
                // Opens on the last picked date held in calendar. The max date prevents picking a
                // day after today.
                DatePickerDialog dialog = new DatePickerDialog(VehicleDetailsEditActivity.this, R.style.calenderTheme, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
                break;
            case R.id.tv_vehicle_model:
                hideKeyBoard();
                // Unlike the other pickers, no list is passed here, and the current value is the
                // model's name rather than its id.
                helpers.dropdownStartActivty(vehicle_model, getResources().getString(R.string.vehicle_model), 0, inwardListModel.getVehicleDetailsModel().getModelType().getValue(), 6);
                break;
            case R.id.tv_vehicle_details:
                TextView tv = (TextView) view;
                new TextHelpers().rotateArrow(tv, cl_vehilce_details_body, this);
                break;
            case R.id.tv_cust_details_edit:
                helpers.startActivity(VehicleDetailsEditActivity.class);
                break;
            case R.id.tv_vehicle_details_edit:
                // Reopens the first inward screen in editable mode with the current inward model.
                Intent intent = new Intent(this, helpers.getInwardClasses().get(0));
                intent.putExtra("editable", true);
                intent.putExtra("model", inwardListModel);
                helpers.forwardIntent(intent);
                break;
            // This button is relabelled save-and-close in init. It saves with redirect index 1,
            // while the save button passes 0 so that callNext follows.
            case R.id.bt_cancel:
                if (valid()) {
                    saveAsyncCall(helpers, null, 1);
                }
                break;
            case R.id.bt_save:
                if (valid()) {
                    saveAsyncCall(helpers, null, 0);
                }
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one toast.
     * Selections are read from the model and typed numbers from the fields. Number rules apply
     * only when the registration type id contains "1".
     */
    private boolean valid() {
        if (inwardListModel.getVehicleDetailsModel().getRegisterType().getId_().isEmpty()) {
            toast("Kindly select vehicle registration type");
            return false;
        }else if (inwardListModel.getVehicleDetailsModel().getRegisterType().getId_().contains("1")) {
            if (tvRegistrationNumber.getText().toString().trim().isEmpty()) {
                toast(getResources().getStringArray(R.array.gate_in_req)[3]);
                return false;
            } else {
                // Hyphens added by the formatter are stripped before matching, so "KA-01-AB-1234"
                // is tested as "KA01AB1234" against the pattern resource.
                if (!tvRegistrationNumber.getText().toString().trim().replaceAll("-", "").matches(getResources().getString(R.string.vehicel_reg_number_pattern))) {
                    toast(getResources().getStringArray(R.array.gate_in_req)[3]);
                    return false;
                }
            }
        } else {
            if (inwardListModel.getVehicleDetailsModel().getRegisterType().getId_().contains("0")) {

            }
        }if (inwardListModel.getVehicleDetailsModel().getModelType().getId_().isEmpty()) {
            toast("Kindly select vehicle model");
            return false;
        }else if (inwardListModel.getVehicleDetailsModel().getModelType().getId_().isEmpty()) {
            toast("Kindly select vehicle model");
            return false;
        }else if (tvVinNumber.getText().toString().trim().isEmpty()) {
            toast("Kindly enter a valid chassis number");
              return false;
          }else if (tvEngineNumber.getText().toString().trim().isEmpty()) {
            toast("Kindly enter a valid engine number");
            return false;
        }else if (inwardListModel.getVehicleDetailsModel().getIsSoldModel().getId_().isEmpty()) {
            toast("Kindly select valid sold status ");
            return false;
        }else if (inwardListModel.getVehicleDetailsModel().getIsSoldModel().getId_().equals("1") && tv_sold_date.getText().toString().trim().isEmpty()) {
            toast("Kindly select valid vehicle sold date");
            return false;
        }

          return true;
    }

    /**
     * Must run after onCreate has set the models. It wires the views and listeners, fills the two
     * local choice lists, applies the editable mode, loads the stored values, and attaches the
     * number formatter last.
     */
    private void init(View layout) {
        tvRegNumTitle = layout.findViewById(R.id.tv_reg_num_title);
        bt_cancel = layout.findViewById(R.id.bt_cancel);
        tvVehicleModel = layout.findViewById(R.id.tv_vehicle_model);
        tv_registration = layout.findViewById(R.id.tv_registration);
        et_is_sold = layout.findViewById(R.id.et_is_sold);
        tv_registration.setOnClickListener(this);
        cl_vehilce_details_body = layout.findViewById(R.id.cl_vehilce_details_body);
        tv_sold_date = layout.findViewById(R.id.tv_sold_date);
        btSave = layout.findViewById(R.id.bt_save);
        tvVehicleModel.setOnClickListener(this);
        tv_sold_date.setOnClickListener(this);
        et_is_sold.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        btSave.setOnClickListener(this);
        bt_cancel.setText(R.string.save_close);
        layout.findViewById(R.id.tv_vehicle_details).setOnClickListener(this);
        tvRegistrationNumber = layout.findViewById(R.id.tv_registration_number);
        tvVinNumber = layout.findViewById(R.id.tv_vin_number);
        tvEngineNumber = layout.findViewById(R.id.tv_engine_number);
        tvVehicleDetailsEdit = layout.findViewById(R.id.tv_vehicle_details_edit);
        tv_sold_date_title = layout.findViewById(R.id.tv_sold_date_title);
        tvVehicleDetailsEdit.setOnClickListener(this);
        ConstraintLayout cl_4 = (ConstraintLayout) findViewById(R.id.cl_4);
        ConstraintLayout cl_5 = (ConstraintLayout) findViewById(R.id.cl_5);
        // The cl_5 block stays hidden in edit mode and is shown only for read-only viewing.
        cl_5.setVisibility(View.GONE);
        // These must run before the register type is picked by index below.
        setIsSold();
        setRegistrationType();
        TextHelpers textHelpers = new TextHelpers();
        // Read-only mode disables every input. Edit mode only marks the titles as mandatory,
        // leaving the inputs as laid out.
        if (!editable) {
            textHelpers.setNonEditable(tv_registration, tvRegistrationNumber, tvVehicleModel,
                    tvVinNumber, et_is_sold, tv_sold_date, tvEngineNumber);
            cl_5.setVisibility(View.VISIBLE);
        } else {
            textHelpers.setMandatory((TextView) layout.findViewById(R.id.tv_reg_type_title), tvRegNumTitle, (TextView) layout.findViewById(R.id.tv_vehicle_model_title),
                    (TextView) layout.findViewById(R.id.tv_vin_number_title), tv_sold_date_title, (TextView) layout.findViewById(R.id.tv_engine_number_title),
                    (TextView) layout.findViewById(R.id.tv_is_sold_title));

        }
        VehicleDetailsModel vehicleDetailsModel = inwardListModel.getVehicleDetailsModel();
        // Maps is_registered to a list entry: 0 picks index 1 (id "0"), and any other value picks
        // index 0 (id "1").
        vehicleDetailsModel.setRegisterType(registerTypeArrayList.get(vehicleDetailsModel.getIs_registered() == 0 ? 1 : 0));
        textHelpers.clear(tv_registration, tvRegistrationNumber, tvVehicleModel, tvVinNumber, tvEngineNumber);
        tv_registration.append(vehicleDetailsModel.getRegisterType().getValue());
        // Called before the number is appended, because it clears the number field.
        setRegistrationTypeModel(vehicleDetailsModel.getRegisterType());
        // Shows the registration number only when is_registered is exactly 1; otherwise it shows
        // the trade plate text.
        tvRegistrationNumber.append(vehicleDetailsModel.getIs_registered() == 1 ? vehicleDetailsModel.getRegistration_number() : vehicleDetailsModel.getTrade_plate());
        tvVehicleModel.append(vehicleDetailsModel.getModelType().getValue());
        tvVinNumber.append(vehicleDetailsModel.getChassis_number());
        tvEngineNumber.append(vehicleDetailsModel.getEngine_number());
        // Sold id "0" shows just the status. Any other id, including an empty one, also fills the
        // sold date and shows its row.
        if (vehicleDetailsModel.getIsSoldModel().getId_().equals("0")) {
            et_is_sold.setText(vehicleDetailsModel.getIsSoldModel().getValue() + "");
        } else {
            tv_sold_date.setText(vehicleDetailsModel.getSold_date());
            et_is_sold.setText(vehicleDetailsModel.getIsSoldModel().getValue());
            tv_sold_date_title.setVisibility(View.VISIBLE);
            tv_sold_date.setVisibility(View.VISIBLE);
        }
        // The tag guards against re-entering the watcher while the formatted text is written back
        tvRegistrationNumber.setTag(true);
        // Attached after the stored number is appended, so the initial value appears as stored and
        // only later edits are reformatted.
        tvRegistrationNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    // Separates letter and digit groups of a registration number with hyphens
                    if ((boolean) tvRegistrationNumber.getTag() && !vehicleDetailsModel.getRegisterType().getId_().equals("0")) {
                        // Worked example: "ka01ab1234" has no hyphens to strip and splits at each
                        // letter-digit change into ["ka", "01", "ab", "1234"]. Its second group
                        // has only two characters, so the groups are simply joined with hyphens,
                        // giving "KA-01-AB-1234" after upper-casing. Trade plate mode (id "0") is
                        // skipped entirely.
                        String number = s.toString().trim().replaceAll("-", "");
                        int length = number.length();
                        // The lookarounds split at every boundary between a digit and a non-digit
                        // without dropping any characters. An empty string yields one empty group,
                        // which formats back to empty.
                        String[] values = number.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
                        String result = "";
                        for (int i = 0; i < values.length; i++) {
                            // A second group longer than two characters gets a hyphen after its
                            // first two characters, and any later groups follow as usual. For
                            // example, "KA0123" splits into ["KA", "0123"] and becomes "KA-01-23".
                            if (i == 1 && values[i].length() > 2) {
                                for (int j = 0; j < values[i].length(); j++) {
                                    char now = values[i].charAt(j);
                                    if (j == 2) {
                                        result = result + "-" + now;
                                    } else {
                                        result = result + now;
                                    }
                                }
                                if (i < values.length - 1) {
                                    result = result + "-";
                                }
                            } else {
                                if (i == values.length - 1) {
                                    result = result + values[i];
                                } else {
                                    result = result + values[i] + "-";
                                }
                            }
                        }
                        // clear and append each fire this watcher again straight away. With the
                        // tag false, those nested calls skip the formatting and the text is not
                        // rewritten twice.
                        tvRegistrationNumber.setTag(false);
                        tvRegistrationNumber.getText().clear();
                        tvRegistrationNumber.append(result.toUpperCase());
                        tvRegistrationNumber.setTag(true);
                    }
                } catch (Throwable throwable) {
                    // A formatting error is only printed, and the field keeps whatever text it
                    // had.
                    throwable.printStackTrace();
                }
            }
        });

        // Runs after the fields are filled. The approval flag and status id go to PermissionHelper
        // with the save, save-and-close and edit buttons.
        PermissionHelper helper = new PermissionHelper(userModel, this);
        helper.CustomerEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btSave, 1);
        helper.VehicleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_cancel, 1);
        helper.VehicleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), tvVehicleDetailsEdit, 0);
    }

    /**
     * Runs after a successful plain save. It reloads the job order to refresh status and approval,
     * builds the vehicle's owner as a CustomerDetailsModel, and moves to the next inward screen
     * with the updated model.
     */
    private void callNext() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token)
                .create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        // Both keys carry the inward model's id.
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> jsonObjectCall = retroFotAPIInterface.HashMpaDetails(url + getResources()
                .getStringArray(R.array.inward_view_details)[1], hashMap);
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, jsonObjectCall);
            jsonObjectCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    try {
                        if (response.code() == 200) {
                            // The body arrives as generic Gson objects. It is written back to JSON
                            // text with the DoubleSerializer adapter and reparsed as a JSONObject
                            // so the org.json lookups below can be used.
                            String response1 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(response1);
                            if (jsonObject.optBoolean("success")) {
                                CustomerDetailsModel customerDetailsModel = new CustomerDetailsModel();
                                JSONObject job_order = jsonObject.optJSONObject("job_order");
                                if (jsonObject.optJSONObject("job_order") != null) {
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    // Only an is_customer_approved of exactly 1 counts as
                                    // approved; a missing key defaults to 0.
                                    int is_customer_approved = jsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0);
                                    if (is_customer_approved != 1)
                                        inwardListModel.setCustomerApproved(false);
                                    else inwardListModel.setCustomerApproved(true);
                                }
                                if (job_order != null) {
                                    JSONObject vehicle = job_order.optJSONObject("vehicle");
                                    if (vehicle != null) {
                                        // Owner fields are copied flat from the nested customer
                                        // and address objects onto current_owner, so that one Gson
                                        // call below can map them into CustomerDetailsModel.
                                        JSONObject current_owner = vehicle.optJSONObject("current_owner");
                                        if (current_owner != null) {
                                            JSONObject customer = current_owner.optJSONObject("customer");
                                            if (customer != null) {
                                                JSONObject address = customer.optJSONObject("address");
                                                current_owner.put("name", customer.optString("name"));
                                                current_owner.put("code", customer.optString("code"));
                                                current_owner.put("mobile_no", customer.optString("mobile_no"));
                                                current_owner.put("email", customer.optString("email"));
                                                current_owner.put("gst_number", customer.optString("gst_number"));
                                                current_owner.put("pan_number", customer.optString("pan_number"));
                                                if (address != null) {
                                                    current_owner.put("address_line1", address.optString("address_line1"));
                                                    current_owner.put("address_line2", address.optString("address_line2"));
                                                    current_owner.put("country", address.optJSONObject("country"));
                                                    current_owner.put("state", address.optJSONObject("state"));
                                                    current_owner.put("city", address.optJSONObject("city"));
                                                    current_owner.put("pincode", address.optString("pincode"));
                                                } else {

                                                    // Without a customer address, the job order's own
                                                    // country and state stand in, each with its code key
                                                    // removed.
                                                    JSONObject country = job_order.optJSONObject("country");
                                                    country.remove("code");
                                                    current_owner.put("country", country);
                                                    JSONObject state = job_order.optJSONObject("state");
                                                    state.remove("code");
                                                    current_owner.put("state", state);
                                                }
                                            }
                                        } else {
                                            // With no current owner, a new object is built from
                                            // the job order's country and state alone.
                                            current_owner = new JSONObject();
                                            JSONObject country = job_order.optJSONObject("country");
                                            country.remove("code");
                                            current_owner.put("country", country);
                                            JSONObject state = job_order.optJSONObject("state");
                                            state.remove("code");
                                            current_owner.put("state", state);
                                        }
                                        // The extras drop their state and city lists before being
                                        // attached to the owner.
                                        JSONObject extras = jsonObject.optJSONObject("extras");
                                        extras.remove("state_list");
                                        extras.remove("city_list");

                                        // Whenever a vehicle exists, the job order's country and
                                        // state are also attached as country_ and state_.
                                        JSONObject country_ = job_order.optJSONObject("country");
                                        country_.remove("code");
                                        current_owner.put("country_", country_);
                                        JSONObject state_ = job_order.optJSONObject("state");
                                        state_.remove("code");
                                        current_owner.put("state_", state_);

                                        if (current_owner == null) {
                                            current_owner = new JSONObject();
                                        }
                                        current_owner.put("extras", extras);
                                        customerDetailsModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                                .setPrettyPrinting().create().fromJson(current_owner.toString(), CustomerDetailsModel.class);
                                    }
                                }
                                Intent intent = null;
                                IntentHelpers intentHelpers = new IntentHelpers(VehicleDetailsEditActivity.this, VehicleDetailsEditActivity.this);
                                // If there is no job order or no vehicle, the freshly built model
                                // is used as is. A nonzero customer id selects inward screen index
                                // 1; otherwise index 2 is used.
                                if (customerDetailsModel.getId() != 0) {
                                    intent = new Intent(VehicleDetailsEditActivity.this, intentHelpers.getInwardClasses().get(1));
                                } else {
                                    intent = new Intent(VehicleDetailsEditActivity.this, intentHelpers.getInwardClasses().get(2));
                                }
                                // The customer model is stored on the inward model before addFlags
                                // puts that model on the intent.
                                inwardListModel.setCustomerDetailsModel(customerDetailsModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                // The error text is chosen in order: the first entry of errors,
                                // then error, then message. If none is set, nothing is shown.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } else {
                            // A 401 logs the user out; every other non-200 code shows the generic
                            // server error.
                            if (response.code() == 401) {
                                logout(true);
                            } else {
                                toast(getResources().getString(R.string.server_error));
                            }
                        }
                        // The progress dialog is dismissed on every path, including exceptions
                        // while parsing.
                        progressBarHelper.dismissProgress();
                    } catch (Throwable throwable) {
                        except(String.valueOf(throwable), throwable);
                        progressBarHelper.dismissProgress();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The failure message depends on whether a connection exists at that moment.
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
     * Sends the vehicle form to the first inward_save endpoint and copies the same values onto the
     * local vehicle model before the request goes out. redirectClass decides what follows a
     * success: 0 runs callNext, and any other value redirects through IntentHelpers.
     */
    private void saveAsyncCall(final IntentHelpers helpers, final Intent intent, final Integer redirectClass) {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token)
                .create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        // A vehicle id of 0 is sent as an empty string, so a new vehicle goes out without an id.
        hashMap.put("id", inwardListModel.getVehicleDetailsModel().getId() == 0 ? "" : String.valueOf(inwardListModel.getVehicleDetailsModel().getId()));
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        hashMap.put("is_registered", inwardListModel.getVehicleDetailsModel().getRegisterType().getId_());
        // Trade plate mode sends the trade plate id picked from the list, not the shown text, and
        // leaves registration_number out of the map. Registered mode sends the typed number with
        // its hyphens and an empty trade plate.
        if (inwardListModel.getVehicleDetailsModel().getRegisterType().getId_().contains("0")) {
            hashMap.put("trade_plate_number", inwardListModel.getVehicleDetailsModel().getTrade_plate_id());
            inwardListModel.getVehicleDetailsModel().setRegistration_number("");
            inwardListModel.getVehicleDetailsModel().setTrade_plate(tvRegistrationNumber.getText().toString().trim());
            inwardListModel.getVehicleDetailsModel().setIs_registered(0);
        } else {
            hashMap.put("trade_plate_number", "");
            hashMap.put("registration_number", tvRegistrationNumber.getText().toString().trim());
            inwardListModel.getVehicleDetailsModel().setTrade_plate("");
            inwardListModel.getVehicleDetailsModel().setRegistration_number(tvRegistrationNumber.getText().toString().trim());
            inwardListModel.getVehicleDetailsModel().setIs_registered(1);
        }
        hashMap.put("model_id", inwardListModel.getVehicleDetailsModel().getModelType().getId_());
        hashMap.put("engine_number", tvEngineNumber.getText().toString().trim());
        hashMap.put("chassis_number", tvVinNumber.getText().toString().trim());
        // The single VIN field fills both chassis_number and vin_number.
        hashMap.put("vin_number", tvVinNumber.getText().toString().trim());
        hashMap.put("is_sold", inwardListModel.getVehicleDetailsModel().getIsSoldModel().getId_());
        // The sold date is sent only for sold id "1", with slashes turned into hyphens, so
        // dd/MM/yyyy goes out as dd-MM-yyyy.
        if (inwardListModel.getVehicleDetailsModel().getIsSoldModel().getId_().equals("1"))
            hashMap.put("sold_date", inwardListModel.getVehicleDetailsModel().getSold_date().replace("/", "-"));

        // The model is updated before the request is made, so these values stay on it even if the
        // save fails.
        inwardListModel.getVehicleDetailsModel().setChassis_number(tvVinNumber.getText().toString().trim());
        inwardListModel.setChassis_number(tvVinNumber.getText().toString().trim());
        inwardListModel.getVehicleDetailsModel().setEngine_number(tvEngineNumber.getText().toString().trim());

        inwardListModel.setEngine_number(tvEngineNumber.getText().toString().trim());

        // The stored sold date takes the same hyphen form. A later pick writes the slash form
        // again through dateListener.
        inwardListModel.getVehicleDetailsModel().setSold_date(inwardListModel.getVehicleDetailsModel().getSold_date().replace("/", "-"));

        Call<Object> jsonObjectCall = retroFotAPIInterface.HashMpaDetails(url + getResources()
                .getStringArray(R.array.inward_save)[0], hashMap);
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);

        try {
            progressBarHelper.showProgress(false, jsonObjectCall);
            jsonObjectCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Dismissed first, because callNext opens its own progress dialog.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        String responseBody = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                .setPrettyPrinting().create().toJson(response.body());
                        SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                .setPrettyPrinting().create().fromJson(responseBody, SuccessModel.class);

                        if (successModel.isSuccess()) {
                            if (redirectClass == 0) {
                                callNext();
                            } else {
                                // With no intent, the screen clears back to the redirect class at
                                // index redirectClass and hands over both models.
                                if (intent == null) helpers.clearAllIntent(true,
                                        helpers.getRedirectClass().get(redirectClass), redirectClass, inwardListModel, jobCardListModel);
                                else
                                    helpers.forwardIntent_(intent);
                            }
                        } else if (successModel.getErrors().size() > 0) {
                            // A failed save shows the first available error text in the same order
                            // as callNext, and stays on this screen.
                            toast(successModel.getErrors().get(0));
                        } else if (successModel.getError() != null) {
                            toast(successModel.getError());
                        } else if (successModel.getMessage() != null) {
                            toast(successModel.getMessage());
                        }
                    } else {
                        // A 401 logs the user out; any other non-200 code shows the generic server
                        // error.
                        if (response.code() == 401) {
                            logout(true);
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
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
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Puts on the same kind of model extra that this screen received, chosen by flag, plus the
     * flag itself, so the next screen can read them the way onCreate does.
     */
    private Intent addFlags(Intent intent) {
        try {
            if(flag==2)
            intent.putExtra("model", jobCardListModel);
          else  intent.putExtra("model", inwardListModel);
            intent.putExtra("flag", flag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return intent;
    }

    @Override
    public void onClick(DropdownModel modelType, Integer requestcode) {
        Intent intent = new Intent();
        intent.putExtra("model", modelType);
        onActivityResult(requestcode, Activity.RESULT_OK, intent);
    }

    /**
     * Writes the picked day into calendar so the next dialog opens there, then shows the date as
     * dd/MM/yyyy. Locale.US keeps the digits in ASCII form.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            sdf = new SimpleDateFormat(dateFormat, Locale.US);
            tv_sold_date.setText(sdf.format(calendar.getTime()) + "");
            // The model takes the text exactly as shown; saveAsyncCall later turns it into the
            // hyphen form.
            inwardListModel.getVehicleDetailsModel().setSold_date(tv_sold_date.getText().toString().trim());

        }
    };
}
