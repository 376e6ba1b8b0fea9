/*
 * Edits a FilterModel passed in the launch intent and returns it to the caller. The "flag" extra
 * picks the mode: 0 shows registration status and membership; any other value relabels the gate-in
 * fields as date and job card and shows job order, service and quote instead. Dropdown picks come
 * back through onActivityResult, keyed by request codes from R.array.permissions. Radio buttons
 * and popup picks are sent through onClick(DropdownModel, Integer) into that same handler. Submit
 * copies the typed fields into the model and returns it as "model", back reports RESULT_CANCELED,
 * and reset swaps in a fresh model and runs init again.
 */
package com.pelvero.connect.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.CustomerDetailsModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ExtrasModel;
import com.pelvero.connect.models.FilterModel;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.SelectionListPopUpDialog;
import com.pelvero.connect.utils.TextHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FilterSelectionActivity extends BaseDrawerActivity implements View.OnClickListener, SelectionListPopUpDialog.SelectionPopupInterface {

    /**
     * Shared by the picker dialog and its listener. It starts at the current time, and once a date
     * is picked the next dialog opens on that date.
     */
    private final Calendar calendar = Calendar.getInstance();
    private TextView tvGateInDateValue, tvRegistrationStatus, tvRegistrationStatusValue, tvCustomerValue, tvStatus, tvStatusValue,
            tvJobOrder, tvJobOrderValue, tvService, tvServiceValue, tvQuote, tvQuoteValue, tvRegistrationNo, tvModelValue;
    private EditText etRegNo, etMembership, etGateInNo;
    private RadioButton rd1, rd2;
    private FilterModel filterModel;
    /**
     * 0 is the default when the extra is absent, which selects the registration layout; any
     * nonzero value selects the job card layout.
     */
    private int flag = 0;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_selection);
        flag = getIntent().getIntExtra("flag", 0);
        // init calls getters on this model at once with no null check, so the launch intent must
        // carry a "model" extra.
        filterModel = getIntent().getParcelableExtra("model");
        init();
    }


    /**
     * Runs from onCreate and again after a reset, so every field is either set or cleared here,
     * leaving no stale text from the earlier model.
     */
    private void init() {
        Button btSubmit = findViewById(R.id.bt1);
        ImageView rlBack = findViewById(R.id.rl_back);
        TextView tvReset = findViewById(R.id.tv_reset);
        TextView tvGateInDate = findViewById(R.id.tv_gate_in_date);
        tvGateInDateValue = findViewById(R.id.tv_gate_in_date_value);

        tvRegistrationStatus = findViewById(R.id.tv_registration_status);
        tvRegistrationStatusValue = findViewById(R.id.tv_registration_status_value);
        RadioGroup radioGroup = findViewById(R.id.radio_grp);

        rd1 = findViewById(R.id.rd1);
        rd2 = findViewById(R.id.rd2);
        tvRegistrationNo = findViewById(R.id.tv_registration_no);
        etRegNo = findViewById(R.id.et_reg_no);
        TextView tvMemberShip = findViewById(R.id.tv_membership);

        etMembership = findViewById(R.id.et_membership);
        TextView tvCustomer = findViewById(R.id.tv_customer);

        tvCustomerValue = findViewById(R.id.tv_customer_value);
        TextView tvModel = findViewById(R.id.tv_model);

        tvModelValue = findViewById(R.id.tv_model_value);
        TextView tvGateInNo = findViewById(R.id.tv_gate_in_no);
        etGateInNo = findViewById(R.id.et_gate_in_no);

        tvStatus = findViewById(R.id.tv_status);
        tvStatusValue = findViewById(R.id.tv_status_value);

        tvQuote = findViewById(R.id.tv_quote);
        tvQuoteValue = findViewById(R.id.tv_quote_value);

        tvJobOrder = findViewById(R.id.tv_job_order);
        tvJobOrderValue = findViewById(R.id.tv_job_order_value);

        tvService = findViewById(R.id.tv_service);
        tvServiceValue = findViewById(R.id.tv_service_value);

        TextHelpers textHelpers = new TextHelpers();
        // Needed because the edit texts are filled with append below; on a second run after reset,
        // skipping this would join the old text to the new.
        textHelpers.clear(new EditText[]{etRegNo, etGateInNo, etMembership});

        // An empty string means the filter is unset. The getters must return non-null strings,
        // because isEmpty is called on them directly.
        if (!filterModel.getGateIndate().isEmpty())
            tvGateInDateValue.setText(filterModel.getGateIndate());
        else
            textHelpers.clear(tvGateInDateValue);

        if (!filterModel.getCustomerModel().getValue().isEmpty())
            tvCustomerValue.setText(filterModel.getCustomerModel().getValue());
        else
            textHelpers.clear(tvCustomerValue);

        if (!filterModel.getVehicleModel().getValue().isEmpty())
            tvModelValue.setText(filterModel.getVehicleModel().getValue());
        else
            textHelpers.clear(tvModelValue);

        if (!filterModel.getStatusModel().getValue().isEmpty())
            tvStatusValue.setText(filterModel.getStatusModel().getValue());
        else
            textHelpers.clear(tvStatusValue);

        etGateInNo.append(filterModel.getGateInNumber());
        etRegNo.append(filterModel.getVehicleNumber());
        etMembership.append(filterModel.getMembershipNumber());

        // Flag 0 hides the job-card-only views; any other flag hides the registration and
        // membership views, as the else branch shows.
        if (flag == 0) {
            textHelpers.hideViews(tvQuote, tvQuoteValue, tvRegistrationStatusValue, tvJobOrder, tvJobOrderValue, tvService, tvServiceValue);

            if (!filterModel.getRegTypeModel().getValue().isEmpty()) {
                tvRegistrationStatusValue.setText(filterModel.getRegTypeModel().getValue());

                // The order of the checks matters: an id such as "10" contains both digits and
                // selects rd1. On the first run the click listeners are only attached at the end
                // of init, so performClick just checks the button here and does not reach the rd1
                // or rd2 case of onClick.
                if (filterModel.getRegTypeModel().getId_().contains("1"))
                    rd1.performClick();
                else if (filterModel.getRegTypeModel().getId_().contains("0"))
                    rd2.performClick();

            } else {
                textHelpers.clear(tvRegistrationStatusValue);
                // With no stored registration type, neither radio button stays checked.
                radioGroup.clearCheck();
            }
        } else {
            // The gate-in views are reused in this mode with date and job card labels, but a
            // picked date is still stored through setGateIndate.
            textHelpers.hideViews(tvRegistrationStatus, tvRegistrationStatusValue, radioGroup, tvMemberShip, etMembership);
            tvGateInDate.setText(getResources().getString(R.string.date));
            tvGateInDateValue.setHint(getResources().getString(R.string.date));
            tvGateInNo.setText(getResources().getString(R.string.job_card_no));
            etGateInNo.setHint(getResources().getString(R.string.enter_job_card_no));

            if (!filterModel.getJobOrderModel().getValue().isEmpty())
                tvJobOrderValue.setText(filterModel.getJobOrderModel().getValue());
            else
                textHelpers.clear(tvJobOrderValue);

            // Service and quote test the id for emptiness, whereas the other fields test the
            // displayed value.
            if (!filterModel.getServiceModel().getId_().isEmpty())
                tvServiceValue.setText(filterModel.getServiceModel().getValue());
            else
                textHelpers.clear(tvServiceValue);

            if (!filterModel.getQuoteModel().getId_().isEmpty())
                tvQuoteValue.setText(filterModel.getQuoteModel().getValue());
            else
                textHelpers.clear(tvQuoteValue);

        }


        // Every tappable view routes to onClick(View). Running init again after a reset sets the
        // same listener again, which is harmless.
        textHelpers.setOnClickListener(FilterSelectionActivity.this, btSubmit, rlBack, tvGateInDateValue,
                tvRegistrationStatusValue, tvReset, tvStatusValue, tvCustomerValue, radioGroup,
                rd1, rd2, tvQuoteValue, tvJobOrderValue, tvServiceValue, tvModelValue);

    }

    @Override
    public void onClick(View v) {
        IntentHelpers helpers = new IntentHelpers(this, this);
        int id = v.getId();
        switch (id) {
            case R.id.tv_gate_in_date_value:
                getDatePickerDialog(this, tvGateInDateValue).show();

                break;
            // Tapping the group re-fires the click of whichever button is checked, so it ends up
            // in the rd1 or rd2 case; with neither checked, nothing happens.
            case R.id.radio_grp:

                if (rd1.isChecked()) {
                    rd1.performClick();
                } else if (rd2.isChecked()) {
                    rd2.performClick();
                }

                break;

            case R.id.rd1:
                // rd1 takes entry 1 and rd2 takes entry 2 of the first dropdown list, applied
                // under request code permissions[0] as if chosen from the list. The list must
                // therefore hold at least three entries.
                onClick(filterModel.getExtrasModel().getDropdownOneModelArrayList().get(1), getResources().getIntArray(R.array.permissions)[0]);
                break;

            case R.id.rd2:
                onClick(filterModel.getExtrasModel().getDropdownOneModelArrayList().get(2), getResources().getIntArray(R.array.permissions)[0]);
                break;

            case R.id.tv_registration_status_value:
                // Opens the list picker with the field's label as title and the current id. The
                // result returns under permissions[0], the same code the radio buttons use.
                helpers.dropdownStartActivty(filterModel.getExtrasModel().getDropdownOneModelArrayList(),
                        getResources().getIntArray(R.array.permissions)[0], tvRegistrationStatus.getText().toString(),
                        0, filterModel.getRegTypeModel().getId_(), this);
                break;

            case R.id.tv_customer_value:
                // Seeds the customer search with the text before "/" in the stored value. A value
                // built below as "C12 / Name" yields "C12 " with a trailing space; a value with no
                // slash yields "".
                helpers.dropdownStartActivty(getResources().getIntArray(R.array.permissions)[1],
                        getResources().getString(R.string.search_customer), 0,
                        filterModel.getCustomerModel().getValue().contains("/") ? filterModel.getCustomerModel().getValue().split("/")[0] : "", 4);
                break;

            case R.id.tv_status_value:
                helpers.dropdownStartActivty(filterModel.getExtrasModel().getDropdownFourModelArrayList(),
                        getResources().getIntArray(R.array.permissions)[2], tvStatus.getText().toString(),
                        0, filterModel.getStatusModel().getId_(), this);
                break;

            case R.id.tv_job_order_value:
                // Job order reuses the first dropdown list, the one registration status uses, but
                // under request code permissions[3], so its result sets the job order.
                helpers.dropdownStartActivty(filterModel.getExtrasModel().getDropdownOneModelArrayList(),
                        getResources().getIntArray(R.array.permissions)[3], tvJobOrder.getText().toString(),
                        0, filterModel.getJobOrderModel().getId_(), this);
                break;

            case R.id.tv_service_value:
                helpers.dropdownStartActivty(filterModel.getExtrasModel().getDropdownThreeModelArrayList(),
                        getResources().getIntArray(R.array.permissions)[4], tvService.getText().toString(),
                        0, filterModel.getServiceModel().getId_(), this);
                break;

            case R.id.tv_quote_value:
                helpers.dropdownStartActivty(filterModel.getExtrasModel().getDropdownTwoModelArrayList(),
                        getResources().getIntArray(R.array.permissions)[5], tvQuote.getText().toString(),
                        0, filterModel.getQuoteModel().getId_(), this);
                break;

            case R.id.tv_model_value:
                // Unlike the customer case, the full current value is passed as the search text.
                helpers.dropdownStartActivty(getResources().getIntArray(R.array.permissions)[6],
                        getResources().getString(R.string.vehicle_model), 0,
                        filterModel.getVehicleModel().getValue(), 6);
                break;

            case R.id.tv_reset:
                callPopup();
                break;

            case R.id.bt1:
                Intent intent1 = new Intent();
                // Only the three typed fields are copied at submit time; the date and dropdown
                // fields were written into filterModel as they were picked.
                filterModel.setVehicleNumber(etRegNo.getText().toString().trim());
                filterModel.setMembershipNumber(etMembership.getText().toString().trim());
                filterModel.setGateInNumber(etGateInNo.getText().toString().trim());

                // Returned under the same "model" key it arrived in.
                intent1.putExtra("model", filterModel);
                helpers.setResultOK(intent1);
                break;

            case R.id.rl_back:
                onBackPressed();
                break;

        }
    }

    @SuppressLint("SetTextI18n")
    private void callPopup() {

        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            @SuppressLint("InflateParams") View popupView = layoutInflater.inflate(R.layout.layout_reset_filter_confirmation, null);

            Button btn_confirm = popupView.findViewById(R.id.bt1);
            Button btn_cancel = popupView.findViewById(R.id.bt2);

            // Built from scratch on every tap of reset; only the confirm button changes anything.
            final Dialog dialog = new Dialog(FilterSelectionActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            assert dialog.getWindow() != null;


            dialog.setContentView(popupView);
            // The dialog fills the screen with a transparent window background. The back key can
            // dismiss it, but a touch outside cannot.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.show();
            btn_cancel.setOnClickListener(v -> dialog.dismiss());

            btn_confirm.setOnClickListener(v -> {

                // Reset every filter but keep the dropdown data
                ExtrasModel data = filterModel.getExtrasModel();
                // FilterModel's defaults must give non-null, empty values, since init calls
                // isEmpty on them straight away. Running init again then blanks every view,
                // because it clears any field whose value is empty.
                filterModel = new FilterModel();
                filterModel.setExtrasModel(data);
                init();

                dialog.dismiss();
            });

        } catch (Throwable e) {
            // Any failure while building the dialog is printed and no dialog appears; the filters
            // stay unchanged.
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        IntentHelpers helpers = new IntentHelpers(this, this);
        new Intent();
        // The canceled result is set before control passes to backwardIntent, so the caller sees
        // no edited model.
        setResult(RESULT_CANCELED);
        helpers.backwardIntent();
    }


    /**
     * The dialog opens on the date held in the shared calendar. Setting the max date to now means
     * future days cannot be picked.
     */
    public DatePickerDialog getDatePickerDialog(Context context, TextView tv) {

        DatePickerDialog dpd;
        dpd = new DatePickerDialog(context, R.style.calenderTheme, getOnDateSetListener(tv), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());

        return dpd;

    }

    private DatePickerDialog.OnDateSetListener getOnDateSetListener(final TextView tv) {

        // monthOfYear is zero-based, as Calendar expects, so day 5 with month index 0 formats as
        // "05/01/" followed by the year. Locale.US keeps the digits ASCII whatever the device
        // locale.
        return (view, year, monthOfYear, dayOfMonth) -> {

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            tv.setText("" + date.format(calendar.getTime()));

            // The same formatted string goes to the view and the model, so a submit returns
            // exactly what is shown.
            filterModel.setGateIndate("" + date.format(calendar.getTime()));

        };
    }

    // Routes a popup selection through the same handling as an activity result
    @Override
    public void onClick(final DropdownModel model, final Integer from) {
        // from must be one of the permissions request codes; any other value matches no branch in
        // onActivityResult, and the pick is dropped.
        Intent intent = new Intent();
        intent.putExtra("model", model);
        onActivityResult(from, RESULT_OK, intent);
    }

    /**
     * Each branch matches requestCode against one entry of the permissions array by index and acts
     * only on RESULT_OK. A canceled or unmatched result leaves the model and views as they were.
     * If two array entries were equal, the earlier branch would win.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes focus off whichever view holds it in the window, for example an edit field, before
        // the picked value is shown.
        getWindow().getDecorView().clearFocus();

        if ((resultCode == RESULT_OK) && (requestCode == getResources().getIntArray(R.array.permissions)[0])) {
            // data is assumed non-null whenever RESULT_OK arrives with a matching code.
            filterModel.setRegTypeModel((DropdownModel) data.getParcelableExtra(
                    "model"));
            tvRegistrationStatusValue.setText(filterModel.getRegTypeModel().getValue());
        } else if ((resultCode == RESULT_OK) && (requestCode == getResources().getIntArray(R.array.permissions)[1])) {
            CustomerDetailsModel data1 = data.getParcelableExtra("model");
            assert data1 != null;
            DropdownModel model = new DropdownModel();
            // The customer pick is turned into a DropdownModel so it is stored like every other
            // dropdown: the id as a string, and the value for display.
            model.setId_(String.valueOf(data1.getId()));
            // Written as code, space, slash, space, name; the customer case of onClick splits on
            // "/" to get the code back.
            model.setValue(data1.getCustoemrCode() + " / " + data1.getName());
            filterModel.setCustomerModel(model);
            tvCustomerValue.setText(filterModel.getCustomerModel().getValue());
        } else if ((resultCode == RESULT_OK) && (requestCode == getResources().getIntArray(R.array.permissions)[2])) {
            filterModel.setStatusModel((DropdownModel) data.getParcelableExtra(
                    "model"));
            tvStatusValue.setText(filterModel.getStatusModel().getValue());
        } else if ((resultCode == RESULT_OK) && (requestCode == getResources().getIntArray(R.array.permissions)[3])) {
            filterModel.setJobOrderModel((DropdownModel) data.getParcelableExtra(
                    "model"));
            tvJobOrderValue.setText(filterModel.getJobOrderModel().getValue());
        } else if ((resultCode == RESULT_OK) && (requestCode == getResources().getIntArray(R.array.permissions)[4])) {
            filterModel.setServiceModel((DropdownModel) data.getParcelableExtra(
                    "model"));
            tvServiceValue.setText(filterModel.getServiceModel().getValue());
        } else if ((resultCode == RESULT_OK) && (requestCode == getResources().getIntArray(R.array.permissions)[5])) {
            filterModel.setQuoteModel((DropdownModel) data.getParcelableExtra(
                    "model"));
            tvQuoteValue.setText(filterModel.getQuoteModel().getValue());
        } else if ((resultCode == RESULT_OK) && (requestCode == getResources().getIntArray(R.array.permissions)[6])) {
            filterModel.setVehicleModel((DropdownModel) data.getParcelableExtra(
                    "model"));
            // The vehicle model value shown here is what the tv_model_value case of onClick sends
            // back as the search text next time.
            tvModelValue.setText(filterModel.getVehicleModel().getValue());
        }
    }
}
