/*
 * Shows an inward job order's details in an editable form, filled from the OrderDetailsModel
 * carried in the launching intent, and sends the edits back as one multipart request. onCreate
 * chooses where the model comes from by the "flag" extra and then calls init, which binds the
 * views, sends nearly every click to onClick and copies model values into the fields. Dropdown
 * picks return through onActivityResult, either from a picker activity or straight from the popup
 * interface's onClick, and date picks write through getOnDateSetListener into the same model.
 * Camera captures go to a file prepared by deleteFile and wait in three fixed slots of
 * fileArrayList until saveAsyncCall sends the non-null ones, once valid has passed.
 */
package com.pelvero.connect.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelvero.connect.R;
import com.pelvero.connect.callnextinward.CaptureVOCEditCall;
import com.pelvero.connect.callnextinward.PreviousJcCall;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.JobDetailsModel;
import com.pelvero.connect.models.OrderDetailsModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.FileHelper;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.SelectionListPopUpDialog;
import com.pelvero.connect.utils.TextHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so one onClick handles every registered view. It also implements
 * the selection popup interface, so a popup pick re-enters onActivityResult as if a picker
 * activity had returned a result.
 */
public class OrderDetailsEditActivity extends BaseDrawerActivity implements View.OnClickListener, SelectionListPopUpDialog.SelectionPopupInterface {

    public OrderDetailsEditActivity() {
    }

    /**
     * Shared by all three date pickers. Each pick writes year, month and day into it, so the next
     * picker opens on the last date chosen rather than on today. It starts at the current date
     * when the activity is created.
     */
    protected final Calendar calendar = Calendar.getInstance();
    private final String dateFormat = "dd/MM/yyyy";
    /**
     * Rebuilt on every date pick with dateFormat and Locale.US, so the text always has two-digit
     * day and month. For example, day 5 of the third month gives text that starts with 05/03/.
     */
    protected SimpleDateFormat sdf;

    private TextView tvCallDateValue, tv_km_reading_title;
    private EditText tvKmReading;
    private TextView tvOwnership, tv_job_order_type;
    private EditText tv_name_value, tvServiceContactNo, tvMobileNumber;
    private ConstraintLayout cl_customer_details_body;
    private TextView tv_quote_type, tv_service_type, tv_km_reading_type_value;
    private ImageView ivVehicle, ivDriverPto, ivKmRead, ivKmReading;
    private TextView tv_insurance_expiry, tv_km_reading_type_title, licence_expiry_validation, insurance_expiry_validation;

    private Group g1;

    /**
     * inwardListModel is the one model that every handler reads and writes. With flag 2 it is
     * taken out of jobCardListModel. Otherwise it comes straight from the intent, and
     * jobCardListModel stays null but is still passed on to the follow-up calls.
     */
    private JobCardListModel jobCardListModel;
    private InwardListModel inwardListModel;

    private ImageView iv_calender, iv_calender1;
    private TextView licence_expiry;

    /**
     * Request codes for the dropdown results. onActivityResult maps indexes 0 to 4 to job order
     * type, quote type, service type, ownership and reading type. They are separate from the
     * camera request codes, which are read from R.array.permissions.
     */
    private Integer[] permissions = {2001, 2002, 2003, 2004, 2005, 2006};

    private int width = 700;
    private int height = 700;
    /**
     * uri and file name the same capture target. deleteFile sets both before the camera starts,
     * and onActivityResult reads file to preview and upload the photo once the camera returns.
     */
    private Uri uri;
    private File file = null;
    /**
     * Three fixed upload slots: index 0 for the vehicle photo, 1 for the capture behind the km
     * tile, 2 for the capture behind the driver tile. Null means nothing new was captured in that
     * slot. Every replacement is a remove followed by an add at the same index, so positions never
     * shift.
     */
    private ArrayList<MultipartBody.Part> fileArrayList = new ArrayList<MultipartBody.Part>();


    private ImageView ivDriverView, ivDriverImage, ivDriverDelete;
    private ImageView ivKmView, ivKmDelete;
    private ImageView ivVehicleView, ivVehicleImage, ivVehicleDelete;
    private CardView cvDriverImage, cvKmImage, cvVehicleImage;
    private TextView tvAddKm, tvAddDriverPto, addVehiclePto;

    private ConstraintLayout cl_job_card_details, cl_documents, cl_last_job_card_details;
    /**
     * Launch mode from the "flag" extra. A value of 2 means the intent carried a JobCardListModel,
     * and init then makes most of the form read-only. The same value goes to the follow-up calls
     * and picks the redirect class after save-and-close.
     */
    private Integer flag = 0;

    /**
     * The drawer layout must be set and its components prepared before the order layout is
     * inflated into drawerAddLayout. Any failure during setup goes to except instead of crashing
     * the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_inward_order_details, drawerAddLayout, false);
            // Added at the current child count, so it comes after any children the drawer already
            // holds.
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.order_details));

            View headLayout = constraintLayout.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);

            // The flag must be read before init runs, because init uses both flag and
            // inwardListModel to decide what to fill and what to disable.
            flag = getIntent().getIntExtra("flag", 0);
            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(headLayout, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(headLayout, inwardListModel);
            }

            // init dereferences inwardListModel's OrderDetailsModel at once, so the model must
            // already be set at this point. A missing "model" extra would throw here and end up in
            // except.
            init(constraintLayout, null);

            // The three nulls create slots 0, 1 and 2. onActivityResult and the delete handlers
            // then remove and re-add by index without going out of bounds.
            fileArrayList.add(null);
            fileArrayList.add(null);
            fileArrayList.add(null);

            // Clears the capture folder left from an earlier visit. deleteFile() recreates it
            // before each new photo. A recreated activity keeps the folder and its pending file.
            File dir = new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[4]);
            // Restoring file matters because onActivityResult reads the field directly. Without
            // it, a camera result delivered to a recreated activity would find file null.
            FileHelper fileHelper = new FileHelper();
            if (savedInstanceState == null) {
                fileHelper.deleteIfExists(dir);
            } else if (savedInstanceState.getString("pending_file") != null) {
                file = new File(savedInstanceState.getString("pending_file"));
            }

        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Writes the capture path under "pending_file", the key onCreate reads back. Nothing is
     * written when no capture has been prepared yet.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString("pending_file", file.getAbsolutePath());
        }
    }

    /**
     * Binds the views, wires their clicks to this activity, fills the fields from inwardListModel
     * and applies the permission and flag rules last. The order matters: the flag-2 block at the
     * end disables fields only after they have been filled, and it enables save-and-close after
     * PermissionHelper has already handled that button.
     */
    private void init(ConstraintLayout constraintLayout, JSONObject jsonObject) {

        tv_km_reading_type_title = constraintLayout.findViewById(R.id.tv_km_reading_type_title);
        Button bt_previous_jc = constraintLayout.findViewById(R.id.bt_previous_jc);
        bt_previous_jc.setOnClickListener(this);
        TextView tv_call_date_title = constraintLayout.findViewById(R.id.tv_call_date_title);
        EditText tv_cre_type_value = constraintLayout.findViewById(R.id.tv_cre_type);
        tvCallDateValue = constraintLayout.findViewById(R.id.tv_call_date_value);
        g1 = constraintLayout.findViewById(R.id.g1);
        TextView tvLabel = constraintLayout.findViewById(R.id.tv_lable);
        tvLabel.setText(getResources().getString(R.string.is_appointment));
        RadioGroup radioGroup = constraintLayout.findViewById(R.id.radio_grp);
        RadioButton rd1 = constraintLayout.findViewById(R.id.rd1);
        rd1.setText(getResources().getString(R.string.yes));
        RadioButton rd2 = constraintLayout.findViewById(R.id.rd2);
        rd2.setText(getResources().getString(R.string.no));
        tvCallDateValue.setOnClickListener(this);
        radioGroup.setOnClickListener(this);
        rd1.setOnClickListener(this);
        rd2.setOnClickListener(this);

        licence_expiry_validation = constraintLayout.findViewById(R.id.licence_expiry_validation);
        insurance_expiry_validation = constraintLayout.findViewById(R.id.insurance_expiry_validation);
        TextView tv_km_reading_type_title = constraintLayout.findViewById(R.id.tv_km_reading_type_title);

        tv_km_reading_type_value = constraintLayout.findViewById(R.id.tv_km_reading_type_value);
        tv_km_reading_type_value.setOnClickListener(this);
        tv_name_value = constraintLayout.findViewById(R.id.tv_name_value);
        tvMobileNumber = constraintLayout.findViewById(R.id.tv_mobile_number);
        tvServiceContactNo = constraintLayout.findViewById(R.id.tv_service_contact_no);
        tvKmReading = constraintLayout.findViewById(R.id.tv_km_reading);
        Button bt_cancel = constraintLayout.findViewById(R.id.bt_cancel);

        cvDriverImage = constraintLayout.findViewById(R.id.cv_driver_image);
        cvVehicleImage = constraintLayout.findViewById(R.id.cv_vehicle_image);
        tvAddDriverPto = constraintLayout.findViewById(R.id.tv_add_driver_pto);
        cvKmImage = constraintLayout.findViewById(R.id.cv_km_image);
        tvAddKm = constraintLayout.findViewById(R.id.tv_add_km);

        ivDriverDelete = constraintLayout.findViewById(R.id.iv_driver_delete);//insurance
        addVehiclePto = constraintLayout.findViewById(R.id.add_vehicle_pto);
        ivDriverView = constraintLayout.findViewById(R.id.iv_driver_view);
        ivDriverImage = constraintLayout.findViewById(R.id.iv_driver_image);

        ivKmDelete = constraintLayout.findViewById(R.id.iv_km_delete);//km
        ivVehicleImage = constraintLayout.findViewById(R.id.iv_vehicle_image);
        ivKmView = constraintLayout.findViewById(R.id.iv_km_view);
        ivKmRead = constraintLayout.findViewById(R.id.iv_km_read);

        ivVehicleDelete = constraintLayout.findViewById(R.id.iv_vehicle_delete);//vehicle
        ivVehicleView = constraintLayout.findViewById(R.id.iv_vehicle_view);

        ivDriverPto = constraintLayout.findViewById(R.id.cl_driver_pto);
        ivKmReading = constraintLayout.findViewById(R.id.cl_km_reading);
        ivVehicle = constraintLayout.findViewById(R.id.cl_vehicle);

        TextView tv_customer_name = constraintLayout.findViewById(R.id.tv_customer_name);
        iv_calender = constraintLayout.findViewById(R.id.iv_calender);
        iv_calender1 = constraintLayout.findViewById(R.id.iv_calender1);

        tv_quote_type = constraintLayout.findViewById(R.id.tv_quote_type);
        tv_service_type = constraintLayout.findViewById(R.id.tv_service_type);
        cl_customer_details_body = constraintLayout.findViewById(R.id.cl_customer_details_body);
        licence_expiry = constraintLayout.findViewById(R.id.licence_expiry);

        TextView tv_service_contact_no_title = constraintLayout.findViewById(R.id.tv_service_contact_no_title);
        TextView tv_mobile_number_title = constraintLayout.findViewById(R.id.tv_mobile_number_title);
        tv_km_reading_title = constraintLayout.findViewById(R.id.tv_km_reading_title);
        TextView tv_service_type_title = constraintLayout.findViewById(R.id.tv_service_type_title);
        TextView tv_quote_type_title = constraintLayout.findViewById(R.id.tv_quote_type_title);

        tvOwnership = constraintLayout.findViewById(R.id.tv_ownership);
        tv_job_order_type = constraintLayout.findViewById(R.id.tv_job_order_type);

        TextView tv_job_card_details_heading = constraintLayout.findViewById(R.id.tv_job_card_details_heading);
        TextView tv_name_title = constraintLayout.findViewById(R.id.tv_name_title);
        TextView tv_documents = constraintLayout.findViewById(R.id.tv_documents);
        TextView tv_last_job_card_details_title = constraintLayout.findViewById(R.id.tv_last_job_card_details_title);

        cl_documents = constraintLayout.findViewById(R.id.cl_documents);
        cl_last_job_card_details = constraintLayout.findViewById(R.id.cl_last_job_card_details);
        cl_job_card_details = constraintLayout.findViewById(R.id.cl_job_card_details);

        tv_insurance_expiry = constraintLayout.findViewById(R.id.tv_insurance_expiry);

        TextView tv_job_order_type_title = constraintLayout.findViewById(R.id.tv_job_order_type_title);

        bt_cancel.setOnClickListener(this);
        tv_insurance_expiry.setOnClickListener(this);
        tv_job_card_details_heading.setOnClickListener(this);
        tv_documents.setOnClickListener(this);
        tv_job_order_type.setOnClickListener(this);
        cl_job_card_details.setOnClickListener(this);
        cl_documents.setOnClickListener(this);
        tv_last_job_card_details_title.setOnClickListener(this);
        ivDriverDelete.setOnClickListener(this);

        Button bt_save = constraintLayout.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);

        licence_expiry.setOnClickListener(this);
        iv_calender.setOnClickListener(this);
        iv_calender1.setOnClickListener(this);
        tv_customer_name.setOnClickListener(this);
        ivKmView.setOnClickListener(this);
        tvOwnership.setOnClickListener(this);

        ivDriverView.setOnClickListener(this);
        tv_service_type.setOnClickListener(this);
        tv_quote_type.setOnClickListener(this);
        ivVehicleView.setOnClickListener(this);
        ivKmReading.setOnClickListener(this);
        ivVehicleDelete.setOnClickListener(this);
        ivKmDelete.setOnClickListener(this);
        ivVehicle.setOnClickListener(this);
        ivDriverImage.setOnClickListener(this);
        ivVehicleImage.setOnClickListener(this);
        ivKmRead.setOnClickListener(this);
        ivDriverPto.setOnClickListener(this);

        bt_cancel.setText(getResources().getString(R.string.save_close));

        // The reading title and input length follow the stored reading type id. An id containing
        // "8040" gets the kilometer title and a six-character limit; any other id gets the hours
        // title and four characters. onActivityResult makes the same split, with other titles,
        // when the type changes.
        if (inwardListModel.getOrderDetailsModel().getKmReadingTypeId().contains("8040")) {
            tv_km_reading_title.setText("Kilometer(s) Reading");
            tvKmReading.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        } else {
            tv_km_reading_title.setText("Hour(s) Reading");
            tvKmReading.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        }
        TextHelpers textHelpers = new TextHelpers();
        // Marks the titles of the fields that valid requires.
        textHelpers.setMandatory(tv_name_title, tv_mobile_number_title, tv_job_order_type_title, tv_quote_type_title, tv_km_reading_title, tv_km_reading_type_title, tv_service_contact_no_title, tv_call_date_title);

        // Each performClick runs the rotateArrow case in onClick for that heading. The three
        // sections therefore start in whatever state one toggle leaves them in, not in their
        // layout state.
        tv_job_card_details_heading.performClick();
        tv_last_job_card_details_title.performClick();
        tv_documents.performClick();

        TextView tv_job_order_type_title_value = constraintLayout.findViewById(R.id.tv_job_order_type_title_value);
        TextView tv_job_order_ = constraintLayout.findViewById(R.id.tv_job_order_);
        TextView tv_date_and_time_value = constraintLayout.findViewById(R.id.tv_date_and_time_value);
        TextView tv_km_reading_value = constraintLayout.findViewById(R.id.tv_km_reading_value);
        TextView tv_date_and_time = constraintLayout.findViewById(R.id.tv_date_and_time);
        TextView tv_km_reading = constraintLayout.findViewById(R.id.tv_km_reading_);
        Button bt_edit = constraintLayout.findViewById(R.id.bt_edit);

        // An empty job card number means there is no previous job card. The summary rows, the edit
        // button and the previous-job-card button are hidden, and a notice takes the place of the
        // number.
        if (inwardListModel.getOrderDetailsModel().getJobDetailsModel().getJobCardNo().isEmpty()) {
            tv_job_order_type_title_value.setText("     No Previous Job Card Details Found ");
            textHelpers.hideViews(tv_job_order_,
                    tv_date_and_time,
                    tv_date_and_time_value,
                    tv_km_reading,
                    tv_km_reading_value,
                    bt_edit,
                    bt_previous_jc
            );
        } else {
            JobDetailsModel jobDetailsModel = inwardListModel.getOrderDetailsModel().getJobDetailsModel();
            String jobCardNo = ": " + jobDetailsModel.getJobCardNo();
            tv_job_order_type_title_value.setText(jobCardNo);
            String date = ": " + jobDetailsModel.getDate();
            tv_date_and_time_value.setText(date);

            // The previous card shows its km reading when its reading type id contains "8040". For
            // any other id it shows the hour reading and switches the label to the hour text.
            if (jobDetailsModel.getReadingTypeId().contains("8040")) {
                String s = ": " + jobDetailsModel.getKmReading();
                tv_km_reading_value.setText(s);
            } else {
                String kmReading = ": " + jobDetailsModel.getHrReading();
                tv_km_reading_value.setText(kmReading);
                tv_km_reading.setText(getResources().getString(R.string.hr_reading));
            }
            PermissionHelper permissionHelper = new PermissionHelper(userModel, this);
            // A JobCardView result of 0 hides the edit button here. The same check is made again
            // after the save buttons are set up, and it hides the previous-job-card button there.
            if (permissionHelper.JobCardView() == 0) {
                textHelpers.hideViews(bt_edit);
            }

        }
        OrderDetailsModel orderDetailsModel = inwardListModel.getOrderDetailsModel();
        // append adds to the text the layout already holds, so these fields are expected to start
        // empty. The values come straight from the model, without trimming.
        tv_name_value.append(orderDetailsModel.getDriverName());
        tvMobileNumber.append(orderDetailsModel.getDriverMobileNumber());
        // Only ids containing "8040" or "8041" fill the reading box. Any other id leaves it empty,
        // and valid then rejects the form until a reading is typed.
        if (orderDetailsModel.getReadingTypeModel().getId_().contains("8040")) {
            tvKmReading.append(orderDetailsModel.getKmReading());
        } else if (orderDetailsModel.getReadingTypeModel().getId_().contains("8041")) {
            tvKmReading.append(orderDetailsModel.getHrReading());
        }
        tvServiceContactNo.append(orderDetailsModel.getServiceContactNo());
        // A stored insurance expiry hides its calendar icon and is checked at once, so a date that
        // has already passed shows the warning as soon as the screen opens.
        if (!orderDetailsModel.getInsuranceExpiry().isEmpty()) {
            iv_calender1.setVisibility(View.GONE);
            tv_insurance_expiry.append(orderDetailsModel.getInsuranceExpiry());
            checkDateValid(insurance_expiry_validation, orderDetailsModel.getInsuranceExpiry());
        }
        // Each dropdown label is overwritten only when the model has a value. An empty value keeps
        // the text from the layout.
        if (!orderDetailsModel.getJobOrderTypeModel().getValue().isEmpty()) {
            tv_job_order_type.setText(orderDetailsModel.getJobOrderTypeModel().getValue());
        }
        if (!orderDetailsModel.getQuoteTypeModel().getValue().isEmpty()) {
            tv_quote_type.setText(orderDetailsModel.getQuoteTypeModel().getValue());
        }
        if (!orderDetailsModel.getServiceTypeModel().getValue().isEmpty()) {
            tv_service_type.setText(orderDetailsModel.getServiceTypeModel().getValue());
        }
        if (!orderDetailsModel.getOwnerShipModel().getValue().isEmpty()) {
            tvOwnership.setText(orderDetailsModel.getOwnerShipModel().getValue());
        }
        if (!orderDetailsModel.getReadingTypeModel().getValue().isEmpty()) {
            tv_km_reading_type_value.setText(orderDetailsModel.getReadingTypeModel().getValue());
        }
        // clearCheck before performClick makes the click check the button and run through onClick
        // to setAppinmentDetails. That call shows or hides group g1 and writes isAppointment back
        // to the model. CRE name and call date are filled only for appointments.
        if (orderDetailsModel.getIsAppointment() == 1) {
            radioGroup.clearCheck();
            rd1.performClick();
            tv_cre_type_value.setText(orderDetailsModel.getCreName());
            tvCallDateValue.setText(orderDetailsModel.getCallDate());
        } else {
            radioGroup.clearCheck();
            rd2.performClick();
        }


        orderDetailsModel.getDriverLicenseAttachment().getId_().isEmpty();
        // An existing RC book attachment id swaps the add prompt for a preview of the server copy
        // on the km tile. Slot 1 stays null, and valid accepts the stored id in place of a new
        // capture.
        if (!orderDetailsModel.getRcBookAttachment().getId_().isEmpty()) {
            ivKmReading.setVisibility(View.INVISIBLE);
            tvAddKm.setVisibility(View.INVISIBLE);
            ivKmRead.setVisibility(View.VISIBLE);
            cvKmImage.setVisibility(View.VISIBLE);

            setPicassoImage(ivKmRead, job_order_attachments + orderDetailsModel.getRcBookAttachment().getValue());
        }
        // The same swap for a stored insurance attachment on the driver tile. Slot 2 stays null,
        // and valid accepts the stored id instead.
        if (!orderDetailsModel.getInsuranceAttachment().getId_().isEmpty()) {
            ivDriverPto.setVisibility(View.INVISIBLE);
            tvAddDriverPto.setVisibility(View.INVISIBLE);
            cvDriverImage.setVisibility(View.VISIBLE);

            ivDriverImage.setVisibility(View.VISIBLE);
            setPicassoImage(ivDriverImage, job_order_attachments + orderDetailsModel.getInsuranceAttachment().getValue());
        }
        // Every edit of the CRE field is copied into the model at once, because saveAsyncCall
        // reads cre_name from the model and not from the view.
        tv_cre_type_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = String.valueOf(editable);
                OrderDetailsModel detailsModel = inwardListModel.getOrderDetailsModel();
                detailsModel.setCreName(value);

            }
        });

        // The approval flag and status id go to PermissionHelper once for each save path, with
        // bt_save for VOCEdit and bt_cancel for OrderEdit. The previous-job-card button is then
        // hidden when JobCardView returns 0.
        PermissionHelper permissionHelper = new PermissionHelper(userModel, this);
        permissionHelper.VOCEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_save, 1);
        permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_cancel, 1);
        if (permissionHelper.JobCardView() == 0) {
            textHelpers.hideViews(bt_previous_jc);
        }

        // With flag 2 the document section is hidden, the fields and the appointment radio group
        // are disabled, and bt_save is removed. enableViews runs after OrderEdit, so this branch
        // decides the final state of save-and-close.
        if (flag == 2) {
            ConstraintLayout cl_document = constraintLayout.findViewById(R.id.cl_document);
            cl_document.setVisibility(View.GONE);

            textHelpers.diasbleViews(tv_name_value, tvMobileNumber, tv_service_type, tv_km_reading_type_value, tvKmReading, tvServiceContactNo, radioGroup, tv_cre_type_value, tvCallDateValue);
            bt_save.setVisibility(View.GONE);
            textHelpers.enableViews(bt_cancel);
        }
    }

    /**
     * Shows the warning view when the given date is before today and hides it otherwise, and also
     * hides it when parsing fails. Dashes become slashes first, so 05-03-Y and 05/03/Y parse the
     * same. Today is formatted and parsed again, which drops its time of day, so a date equal to
     * today counts as valid.
     */
    private void checkDateValid(TextView dateValidation, String toDateValue) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String given_date = toDateValue.replaceAll("-", "/");
            Date strDate = sdf.parse(given_date);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            String formattedDate = inputFormat.format(new Date());
            Date currentDate = sdf.parse(formattedDate);
            // compareTo above 0 means today is later than the given date. For example, yesterday's
            // date shows the warning, while today or tomorrow hides it.
            if (currentDate.compareTo(strDate) > 0) {
                dateValidation.setVisibility(View.VISIBLE);
            } else {
                dateValidation.setVisibility(View.GONE);
            }

        } catch (Throwable throwable) {
            dateValidation.setVisibility(View.GONE);
        }
    }

    /**
     * Handles camera results, keyed by R.array.permissions indexes 0 to 2, and dropdown results,
     * keyed by the permissions field. Each branch also needs RESULT_OK, so a cancelled camera or
     * picker leaves the form and the slots unchanged. Branches are tested in order, and the first
     * matching code wins.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears focus, so no field keeps the cursor or keyboard after coming back from the camera
        // or a picker.
        getWindow().getDecorView().clearFocus();

        if (requestCode == getResources().getIntArray(R.array.permissions)[0] && resultCode == RESULT_OK) {
            ivVehicle.setVisibility(View.INVISIBLE);
            addVehiclePto.setVisibility(View.INVISIBLE);
            ivVehicleImage.setVisibility(View.VISIBLE);
            cvVehicleImage.setVisibility(View.VISIBLE);

            // file still points at the path deleteFile prepared before the camera started. The
            // preview and the upload both read that path.
            setPicassoImage(ivVehicleImage, file);

            // The form field name comes from inward_order_file_names at the slot's own index, 0
            // here, so each photo goes out under its own name.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part resource = MultipartBody.Part.createFormData(getResources().getStringArray(R.array.inward_order_file_names)[0], file.getName(), requestFile);
            // remove then add at index 0 replaces the slot without moving the other two. A second
            // capture simply replaces the first.
            fileArrayList.remove(0);
            fileArrayList.add(0, resource);

            // Scrolls to the bottom, where the document tiles sit, so the new preview is in view.
            NestedScrollView nsv = findViewById(R.id.nsv);
            nsv.fullScroll(View.FOCUS_DOWN);
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[1] && resultCode == RESULT_OK) {
            ivKmReading.setVisibility(View.INVISIBLE);
            tvAddKm.setVisibility(View.INVISIBLE);
            ivKmRead.setVisibility(View.VISIBLE);
            cvKmImage.setVisibility(View.VISIBLE);

            setPicassoImage(ivKmRead, file);
            // Same steps as the vehicle branch, for slot 1 and field name index 1. The preview
            // goes into the km tile's image.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part resource = MultipartBody.Part.createFormData(getResources().getStringArray(R.array.inward_order_file_names)[1], file.getName(), requestFile);
            fileArrayList.remove(1);
            fileArrayList.add(1, resource);

            NestedScrollView nsv = findViewById(R.id.nsv);
            nsv.fullScroll(View.FOCUS_DOWN);
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[2] && resultCode == RESULT_OK) {
            ivDriverPto.setVisibility(View.INVISIBLE);
            tvAddDriverPto.setVisibility(View.INVISIBLE);
            cvDriverImage.setVisibility(View.VISIBLE);

            ivDriverImage.setVisibility(View.VISIBLE);
            setPicassoImage(ivDriverImage, file);

            // Same steps for slot 2 and field name index 2. The preview goes into the driver
            // tile's image.
            RequestBody driverBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part driverImage = MultipartBody.Part.createFormData(getResources().getStringArray(R.array.inward_order_file_names)[2], file.getName(), driverBody);
            fileArrayList.remove(2);
            fileArrayList.add(2, driverImage);

            NestedScrollView nsv = findViewById(R.id.nsv);
            nsv.fullScroll(View.FOCUS_DOWN);
        } else if (requestCode == permissions[0] && resultCode == RESULT_OK) {
            // data is the intent built either by the popup onClick or by the picker activity, and
            // its "model" extra is the chosen DropdownModel. It is stored in both the label and
            // the model, because valid and saveAsyncCall read the model.
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            tv_job_order_type.setText(dropdownModel.getValue());
            inwardListModel.getOrderDetailsModel().setJobOrderTypeModel(dropdownModel);
        } else if (requestCode == permissions[1] && resultCode == RESULT_OK) {
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            tv_quote_type.setText(dropdownModel.getValue());
            inwardListModel.getOrderDetailsModel().setQuoteTypeModel(dropdownModel);
        } else if (requestCode == permissions[2] && resultCode == RESULT_OK) {
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            tv_service_type.setText(dropdownModel.getValue());
            inwardListModel.getOrderDetailsModel().setServiceTypeModel(dropdownModel);
        } else if (requestCode == permissions[3] && resultCode == RESULT_OK) {
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            tvOwnership.setText(dropdownModel.getValue());
            inwardListModel.getOrderDetailsModel().setOwnerShipModel(dropdownModel);
        } else if (requestCode == permissions[4] && resultCode == RESULT_OK) {
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            tv_km_reading_type_value.setText(dropdownModel.getValue());
            inwardListModel.getOrderDetailsModel().setReadingTypeModel(dropdownModel);
            // Changing the reading type clears the box and refills it from the model's stored km
            // or hour reading for the new type, so text that was typed but not saved is dropped.
            // The length filter is set before append, so the refilled value is held to the new
            // limit.
            tvKmReading.getText().clear();

            if (dropdownModel.getId_().contains("8040")) {
                tv_km_reading_title.setText("KM Reading");
                tvKmReading.getText().clear();
                tvKmReading.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                tvKmReading.append(inwardListModel.getOrderDetailsModel().getKmReading());
            } else {
                tv_km_reading_title.setText("HRS Reading");
                tvKmReading.getText().clear();
                tvKmReading.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                tvKmReading.append(inwardListModel.getOrderDetailsModel().getHrReading());
            }

            TextHelpers textHelpers = new TextHelpers();
            // setMandatory is applied again to the title that setText just replaced.
            textHelpers.setMandatory(tv_km_reading_title);
        }
    }

    /**
     * One handler for every registered view. Camera cases prepare a fresh file and uri before
     * starting the camera. Delete cases empty a slot and start the camera again. Heading cases
     * toggle their sections. Both save buttons run valid first and differ only in what
     * saveAsyncCall does on success.
     */
    @Override
    public void onClick(View view) {
        TextHelpers textHelpers = new TextHelpers();

        // The capture intent is built on every click, but it is started only in the three camera
        // cases.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentHelpers intentHelpers = new IntentHelpers(this, this);

        ImageViewHelper imageViewHelper = new ImageViewHelper(this, this);

        switch (view.getId()) {
            case R.id.bt_previous_jc:
                // Looks up the previous job card by the job card value stored in the order's job
                // details, and passes on both models and the flag.
                PreviousJcCall previousJcCall = new PreviousJcCall(inwardListModel, jobCardListModel, flag, this, this, this);
                previousJcCall.callNext(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getJobCard().getValue());
                break;
            case R.id.cl_vehicle:
                // resolveActivity checks that some app can take the capture; without one the click
                // does nothing. deleteFile must run before EXTRA_OUTPUT is set, because it creates
                // the uri placed there.
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    deleteFile();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    cameraIntent.putExtra("return-data", true);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(cameraIntent, getResources().getIntArray(R.array.permissions)[0]);
                    grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;
            case R.id.cl_km_reading:
                // Same steps as the vehicle tile, with camera request index 1, so the result fills
                // slot 1.
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    deleteFile();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    cameraIntent.putExtra("return-data", true);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(cameraIntent, getResources().getIntArray(R.array.permissions)[1]);

                    grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;
            case R.id.cl_driver_pto:
                // Same steps, with camera request index 2, so the result fills slot 2.
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    deleteFile();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    cameraIntent.putExtra("return-data", true);
                    cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(cameraIntent, getResources().getIntArray(R.array.permissions)[2]);
                    grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;

            // Picker number 0 fills the licence expiry, 1 the insurance expiry and 2 the call
            // date. getOnDateSetListener uses the same numbers.
            case R.id.iv_calender:
            case R.id.licence_expiry:
                getDatePickerDialog(this, 0).show();
                break;
            case R.id.tv_insurance_expiry:
            case R.id.iv_calender1:
                getDatePickerDialog(this, 1).show();
                break;

            // Tapping a preview toggles its view and delete icons together, so they are always
            // shown or hidden as a pair.
            case R.id.iv_vehicle_image:
                if (ivVehicleView.getVisibility() == View.VISIBLE) {
                    ivVehicleView.setVisibility(View.INVISIBLE);
                    ivVehicleDelete.setVisibility(View.INVISIBLE);
                } else {
                    ivVehicleView.setVisibility(View.VISIBLE);
                    ivVehicleDelete.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_km_read:
                if (ivKmView.getVisibility() == View.VISIBLE) {
                    ivKmView.setVisibility(View.INVISIBLE);
                    ivKmDelete.setVisibility(View.INVISIBLE);
                } else {
                    ivKmView.setVisibility(View.VISIBLE);
                    ivKmDelete.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_driver_image:
                if (ivDriverView.getVisibility() == View.VISIBLE) {
                    ivDriverView.setVisibility(View.INVISIBLE);
                    ivDriverDelete.setVisibility(View.INVISIBLE);
                } else {
                    ivDriverView.setVisibility(View.VISIBLE);
                    ivDriverDelete.setVisibility(View.VISIBLE);
                }
                break;

            // loadPhoto gets the preview ImageView. Its R.integer.one tag holds the file path or
            // url that setPicassoImage stored.
            case R.id.iv_vehicle_view:
                imageViewHelper.loadPhoto(ivVehicleImage);
                break;
            case R.id.iv_km_view:
                imageViewHelper.loadPhoto(ivKmRead);
                break;
            case R.id.iv_driver_view:
                imageViewHelper.loadPhoto(ivDriverImage);
                break;

            // Deleting empties slot 0 and brings back the add prompt. performClick on the vehicle
            // tile then starts the camera again; cancelling that capture leaves the slot null.
            case R.id.iv_vehicle_delete:
                ivVehicleView.setVisibility(View.INVISIBLE);
                ivVehicleDelete.setVisibility(View.INVISIBLE);
                cvVehicleImage.setVisibility(View.INVISIBLE);
                ivVehicle.setVisibility(View.VISIBLE);
                addVehiclePto.setVisibility(View.VISIBLE);
                fileArrayList.remove(0);
                fileArrayList.add(0, null);
                ivVehicle.performClick();
                break;
            // Empties slot 1 and starts the km tile's camera again. A stored RC book id in the
            // model is not touched, so valid still accepts it while the slot is empty.
            case R.id.iv_km_delete:
                ivKmView.setVisibility(View.INVISIBLE);
                ivKmDelete.setVisibility(View.INVISIBLE);
                cvKmImage.setVisibility(View.INVISIBLE);
                ivKmReading.setVisibility(View.VISIBLE);
                tvAddKm.setVisibility(View.VISIBLE);
                fileArrayList.remove(1);
                fileArrayList.add(1, null);
                ivKmReading.performClick();
                break;
            // Empties slot 2 and starts the driver tile's camera again. The model's stored
            // insurance attachment id is not touched.
            case R.id.iv_driver_delete:
                ivDriverView.setVisibility(View.INVISIBLE);
                ivDriverDelete.setVisibility(View.INVISIBLE);
                cvDriverImage.setVisibility(View.INVISIBLE);
                tvAddDriverPto.setVisibility(View.VISIBLE);
                ivDriverPto.setVisibility(View.VISIBLE);
                fileArrayList.remove(2);
                fileArrayList.add(2, null);
                ivDriverPto.performClick();
                break;

            case R.id.tv_job_card_details_heading:
                textHelpers.rotateArrow(((TextView) view), cl_job_card_details, this);
                break;
            case R.id.tv_last_job_card_details_title:
                textHelpers.rotateArrow(((TextView) view), cl_last_job_card_details, this);
                break;
            case R.id.tv_documents:
                textHelpers.rotateArrow(((TextView) view), cl_documents, this);
                break;

            // Selecting Yes or No goes through setAppinmentDetails, which keeps g1 and the model
            // in step.
            case R.id.rd1:
                setAppinmentDetails(true);
                break;
            case R.id.rd2:
                setAppinmentDetails(false);
                break;
            // The call date picker has its maximum set to the current time in getDatePickerDialog.
            case R.id.tv_call_date_value:
                getDatePickerDialog(this, 2).show();
                break;

            // Each dropdown opens with its list from the model's extras, its request code from
            // permissions and the currently selected id. The choice comes back through
            // onActivityResult.
            case R.id.tv_job_order_type:
                ArrayList<DropdownModel> dropdownModelArrayList = inwardListModel.getOrderDetailsModel().getExtrasModel().getDropdownOneModelArrayList();
                intentHelpers.dropdownStartActivty(dropdownModelArrayList, permissions[0], getResources().getString(R.string.job_order_type), 0, inwardListModel.getOrderDetailsModel().getJobOrderTypeModel().getId_(), this);
                break;
            case R.id.tv_quote_type:
                ArrayList<DropdownModel> dropdownModelTwoArrayList = inwardListModel.getOrderDetailsModel().getExtrasModel().getDropdownTwoModelArrayList();
                intentHelpers.dropdownStartActivty(dropdownModelTwoArrayList, permissions[1], getResources().getString(R.string.quote_type), 0, inwardListModel.getOrderDetailsModel().getQuoteTypeModel().getId_(), this);
                break;
            case R.id.tv_service_type:
                ArrayList<DropdownModel> dropdownModelThreeArrayList = inwardListModel.getOrderDetailsModel().getExtrasModel().getDropdownThreeModelArrayList();
                intentHelpers.dropdownStartActivty(dropdownModelThreeArrayList, permissions[2], getResources().getString(R.string.service_type), 0, inwardListModel.getOrderDetailsModel().getServiceTypeModel().getId_(), this);
                break;

            case R.id.tv_km_reading_type_value:
                ArrayList<DropdownModel> dropdownModelFourArrayList = inwardListModel.getOrderDetailsModel().getExtrasModel().getDropdownFourModelArrayList();
                intentHelpers.dropdownStartActivty(dropdownModelFourArrayList, permissions[4], getResources().getString(R.string.reading_type), 0, inwardListModel.getOrderDetailsModel().getReadingTypeModel().getId_(), this);
                break;

            case R.id.tv_cust_details_edit:
                intentHelpers.startActivity(OrderDetailsEditActivity.class);
                break;

            // Toggles the customer details section from its heading.
            case R.id.tv_customer_name:
            case R.id.v:
                textHelpers.rotateArrow(((TextView) view), cl_customer_details_body, this);
                break;

            // bt_cancel is the save-and-close button, with its text set in init. Both buttons
            // save. The boolean tells saveAsyncCall whether to leave through the redirect screen
            // or go on with callNext.
            case R.id.bt_cancel:
                boolean validFlag = valid();
                if (validFlag) {
                    saveAsyncCall(true);
                }
                break;
            case R.id.bt_save:
                boolean validateFlag = valid();
                if (validateFlag) {
                    saveAsyncCall(false);
                }
                break;
        }
    }

    /**
     * Keeps the visibility of group g1 and the model's isAppointment in step. valid and
     * saveAsyncCall read only the model value, not the radio buttons.
     */
    private void setAppinmentDetails(boolean appoinment) {
        TextHelpers textHelpers = new TextHelpers();
        if (appoinment) {
            textHelpers.showViews(g1);
            inwardListModel.getOrderDetailsModel().setIsAppointment(1);
        } else {
            textHelpers.hideViews(g1);
            inwardListModel.getOrderDetailsModel().setIsAppointment(0);
        }
    }

    /**
     * Runs its checks in a fixed order, toasts only the first problem and returns false; true
     * means every check passed. Name, mobile, reading and contact number come from the views,
     * while the type choices come from the model. For example, an empty name together with a bad
     * mobile number shows only the name message.
     */
    private boolean valid() {

        if (tv_name_value.getText().toString().trim().isEmpty()) {
            toast("kindly enter a valid name");
            return false;
        } else if (!Pattern.compile(getResources().getString(R.string.mobile_pattern)).matcher(tvMobileNumber.getText().toString().trim()).matches()) {
            toast(getResources().getString(R.string.mobile_valid));
            return false;
        } else {
            OrderDetailsModel orderDetailsModel = inwardListModel.getOrderDetailsModel();
            // A type counts as chosen only once its model id is non-empty. Service type and
            // ownership are not checked.
            if (orderDetailsModel.getJobOrderTypeModel().getId_().isEmpty()) {
                toast("Kindly select job order type");
                return false;
            } else if (orderDetailsModel.getQuoteTypeModel().getId_().isEmpty()) {
                toast("Kindly select quote type");
                return false;
            } else if (tvKmReading.getText().toString().trim().isEmpty()) {
                toast("Kindly enter Kilometer reading");
                return false;
            } else if (orderDetailsModel.getReadingTypeModel().getId_().isEmpty()) {
                toast("Kindly select reading type");
                return false;

            } else if (tvServiceContactNo.getText().toString().trim().isEmpty()) {
                toast("Kindly enter service contact No.");
                return false;
            } else if (orderDetailsModel.getIsAppointment() == 1 && tvCallDateValue.getText().toString().trim().isEmpty()) {
                // The call date is required only when isAppointment is 1. The CRE name is never
                // checked.
                toast("Kindly select call date");
                return false;
            } else if (fileArrayList.size() == 3 && inwardListModel.getOrderDetailsModel().getJobOrderTypeModel().getValue().toLowerCase().contains("ewp")) {
                // slot 1 holds the RC book, slot 2 the insurance
                if (fileArrayList.size() > 1 && fileArrayList.get(1) == null && inwardListModel.getOrderDetailsModel().getRcBookAttachment().getId_().isEmpty()) {
                    // The document checks apply only when the job order type value contains "ewp"
                    // in any letter case. A slot passes with a new capture or a stored attachment
                    // id. For example, slot 1 null with a stored RC book id passes, while slot 1
                    // null with an empty id fails.
                    toast("Kindly capture RC book");
                    return false;
                } else if (fileArrayList.size() > 2 && fileArrayList.get(2) == null && inwardListModel.getOrderDetailsModel().getInsuranceAttachment().getId_().isEmpty()) {
                    toast("Kindly capture insurance");
                    return false;
                } else if (inwardListModel.getOrderDetailsModel().getInsuranceExpiry().isEmpty()) {
                    // The insurance expiry is read from the model, which init fills from the
                    // stored value and the date picker updates.
                    toast("Kindly select insurance date");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds a picker that starts at the shared calendar's date and uses the listener for the
     * given number. Only the call date, number 2, is capped at the current time, so expiry dates
     * may be in the future.
     */
    public DatePickerDialog getDatePickerDialog(Context context, int number) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.calenderTheme, getOnDateSetListener(number), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (number == 2) {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        return datePickerDialog;
    }

    /**
     * Writes the pick into calendar, formats it as dd/MM/yyyy and branches on number. Each branch
     * stores the text in both the view and the model, since valid and saveAsyncCall read the
     * model. The expiry branches also run checkDateValid again, so a past date shows its warning
     * right away. Any other number only moves the calendar.
     */
    private DatePickerDialog.OnDateSetListener getOnDateSetListener(int number) {
        return (view, year, monthOfYear, dayOfMonth) -> {

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            sdf = new SimpleDateFormat(dateFormat, Locale.US);
            if (number == 0) {
                licence_expiry.setText("" + sdf.format(calendar.getTime()));
                // The calendar icon is hidden once a date is set, just as init does for a stored
                // insurance expiry.
                iv_calender.setVisibility(View.GONE);
                inwardListModel.getOrderDetailsModel().setLicenseExpiry(licence_expiry.getText().toString());

                checkDateValid(licence_expiry_validation, inwardListModel.getOrderDetailsModel().getLicenseExpiry());

            } else if (number == 1) {
                iv_calender1.setVisibility(View.GONE);
                tv_insurance_expiry.setText("" + sdf.format(calendar.getTime()));
                inwardListModel.getOrderDetailsModel().setInsuranceExpiry(tv_insurance_expiry.getText().toString());
                checkDateValid(insurance_expiry_validation, inwardListModel.getOrderDetailsModel().getInsuranceExpiry());
            } else if (number == 2) {
                tvCallDateValue.setText("" + sdf.format(calendar.getTime()));
                inwardListModel.getOrderDetailsModel().setCallDate(tvCallDateValue.getText().toString());
            }

        };
    }


    /**
     * Checks permissions on every resume, so coming back from the settings screen checks them
     * again. From TIRAMISU on it needs camera and media images; below that, camera and both
     * external storage permissions. RxPermissions emits one combined result, and a refusal shows a
     * toast and opens the permission intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RxPermissions rxPermissions = new RxPermissions(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!rxPermissions.isGranted(Manifest.permission.CAMERA) || !rxPermissions.isGranted(Manifest.permission.READ_MEDIA_IMAGES)) {
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES).subscribe(granted -> {
                    if (!granted) {
                        toast(getResources().getString(R.string.kindly_allow_required_permissions));
                        IntentHelpers intentHelpers = new IntentHelpers(this, this);
                        intentHelpers.permissionIntent();
                    }
                });
            }
        } else {
            if (!rxPermissions.isGranted(Manifest.permission.CAMERA) || !rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) || !rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (!granted) {
                        toast(getResources().getString(R.string.kindly_allow_required_permissions));
                        IntentHelpers intentHelpers = new IntentHelpers(this, this);
                        intentHelpers.permissionIntent();
                    }
                });
            }
        }
    }

    /**
     * Loads a square, center-cropped preview 100 dp wide. For example, density 2.0 gives 200 px
     * and density 2.75 gives 275 px. The memory cache is skipped in both directions, so a file
     * changed on disk is never shown from an old bitmap.
     */
    private void setPicassoImage(ImageView imageView, File file) {
        int px = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        Picasso.get()
                .load(file)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(px, px)
                .centerCrop()
                .noFade()
                .into(imageView);
        // Stores the absolute path in a DropdownModel's amount under the R.integer.one tag. The
        // view buttons in onClick pass this image to loadPhoto.
        DropdownModel itemModel = new DropdownModel();
        itemModel.setAmount(file.getAbsolutePath());
        imageView.setTag(R.integer.one, itemModel);
    }

    /**
     * Same preview for a server copy. The url is built in init from job_order_attachments plus the
     * attachment value and is stored the same way under the tag.
     */
    private void setPicassoImage(ImageView imageView, String imageUrl) {
        int px = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        Picasso.get()
                .load(Uri.parse(imageUrl))
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(px, px)
                .centerCrop()
                .noFade()
                .into(imageView);
        DropdownModel itemModel = new DropdownModel();
        itemModel.setAmount(String.valueOf(imageUrl));
        imageView.setTag(R.integer.one, itemModel);
    }


    // Prepares a new capture file in the cache folder and its content uri
    private void deleteFile() {
        // The name joins a timestamp to the second, the folder name from file_folder_names and
        // ".jpg". mkdirs is needed because onCreate deletes this folder on a fresh start.
        Date date = new Date();
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss").format(date);
        File directory = new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[4]);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        file = new File(directory, timeStamp + getResources().getStringArray(R.array.file_folder_names)[4] + ".jpg");

        // The uri comes from FileProvider with the authority in R.string.fileprovider. It is what
        // the camera app receives as EXTRA_OUTPUT to write into this cache file.
        uri = FileProvider.getUriForFile(this, getResources().getString(R.string.fileprovider), file);
    }

    /**
     * Sends the form as string fields plus the non-null photo parts to the inward_save endpoint at
     * index 2. On success, finish chooses between leaving through clearAllIntent and going on with
     * callNext. Without a connection it only shows a toast.
     */
    private void saveAsyncCall(boolean finish) {
        if (checkConnection()) {
            RetroFotAPIInterface apiService = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);

            OrderDetailsModel orderDetailsModel = inwardListModel.getOrderDetailsModel();

            HashMap<String, String> stringHashMap = new HashMap<>();

            stringHashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));

            stringHashMap.put("driver_name", tv_name_value.getText().toString().trim());
            stringHashMap.put("driver_mobile_number", tvMobileNumber.getText().toString().trim());
            stringHashMap.put("contact_number", tvServiceContactNo.getText().toString().trim());
            // The reading box holds either km or hours, and the other reading is sent from the
            // model with "0" in place of an empty value. For example, an id containing "8041", a
            // box holding 350 and an empty stored km give hr_reading 350 and km_reading 0. An id
            // matching neither leaves both keys out.
            if (orderDetailsModel.getReadingTypeModel().getId_().contains("8040")) {
                stringHashMap.put("km_reading", tvKmReading.getText().toString().trim());
                stringHashMap.put("hr_reading", (orderDetailsModel.getHrReading().isEmpty()) ? "0" : orderDetailsModel.getHrReading());
            } else if (orderDetailsModel.getReadingTypeModel().getId_().contains("8041")) {
                stringHashMap.put("hr_reading", tvKmReading.getText().toString().trim());
                stringHashMap.put("km_reading", (orderDetailsModel.getKmReading().isEmpty()) ? "0" : orderDetailsModel.getKmReading());
            }
            // The same reading type id goes out under both reading_type_id and km_reading_type_id.
            stringHashMap.put("reading_type_id", orderDetailsModel.getReadingTypeModel().getId_());
            stringHashMap.put("type_id", orderDetailsModel.getJobOrderTypeModel().getId_());
            stringHashMap.put("quote_type_id", orderDetailsModel.getQuoteTypeModel().getId_());
            stringHashMap.put("service_type_id", orderDetailsModel.getServiceTypeModel().getId_());
            stringHashMap.put("outlet_id", orderDetailsModel.getOutlet_id());
            stringHashMap.put("km_reading_type_id", orderDetailsModel.getReadingTypeModel().getId_());
            // Dates go out with dashes, so 05/03/Y becomes 05-03-Y. An empty expiry is sent as an
            // empty string.
            stringHashMap.put("driver_license_expiry_date", orderDetailsModel.getLicenseExpiry().replaceAll("/", "-"));
            stringHashMap.put("insurance_expiry_date", orderDetailsModel.getInsuranceExpiry().replaceAll("/", "-"));
            stringHashMap.put("ownership_type_id", orderDetailsModel.getOwnerShipModel().getId_());
            stringHashMap.put("is_appointment", (orderDetailsModel.getIsAppointment() == 1) ? "1" : "0");

            // CRE name and call date are sent only for appointments. The call date is taken from
            // the view, not from the model.
            if (orderDetailsModel.getIsAppointment() == 1) {
                stringHashMap.put("cre_name", orderDetailsModel.getCreName());
                stringHashMap.put("call_date", tvCallDateValue.getText().toString().trim().replaceAll("/", "-"));
            }

            // Only slots that hold a capture are sent, so the list has between zero and three
            // parts. Each part carries its own field name, so no placeholder is needed for empty
            // slots.
            ArrayList<MultipartBody.Part> newFileArrayList = new ArrayList<>();
            for (int i = 0; i < fileArrayList.size(); i++) {
                if (fileArrayList.get(i) != null) {
                    newFileArrayList.add(fileArrayList.get(i));
                }
            }

            Call<Object> objectCall = apiService.HashMpaDetailsFiles(url + getResources().getStringArray(R.array.inward_save)[2], stringHashMap, newFileArrayList, "");
            ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);

            try {
                // The progress indicator is shown together with the call, and each outcome below
                // dismisses it.
                progressBarHelper.showProgress(false, objectCall);
                objectCall.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        progressBarHelper.dismissProgress();
                        // Only HTTP 200 is parsed. The body arrives as a generic Object, so it is
                        // written back to JSON and read again as SuccessModel, with
                        // DoubleSerializer registered for Double values in both steps.
                        if (response.code() == 200) {
                            String json = new GsonBuilder()
                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create()
                                    .toJson(response.body());
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create();
                            SuccessModel successModel = gson.fromJson(json, SuccessModel.class);
                            if (successModel.isSuccess()) {
                                // true goes through clearAllIntent to the redirect class chosen by
                                // flag, carrying both models. false stays in the flow and calls
                                // callNext.
                                if (finish) {
                                    IntentHelpers intentHelpers = new IntentHelpers(OrderDetailsEditActivity.this, OrderDetailsEditActivity.this);
                                    intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                                } else {
                                    callNext();
                                }
                            } else if (successModel.getErrors().size() > 0) {
                                toast(successModel.getErrors().get(0));
                            } else if (successModel.getError() != null) {
                                toast(successModel.getError());
                            } else if (successModel.getMessage() != null) {
                                toast(successModel.getMessage());
                            }

                        } else {
                            // Any status other than 200 gets the generic server error toast, and
                            // the response body is not read.
                            toast(getResources().getString(R.string.server_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // The no-network toast appears only when the connection is gone; other
                        // failures show the generic server error.
                        if (!checkConnection()) {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                        progressBarHelper.dismissProgress();
                    }
                });
            } catch (Throwable throwable) {
                // A throw while enqueuing still dismisses the progress indicator before passing
                // the error to except.
                progressBarHelper.dismissProgress();
                except(String.valueOf(throwable), throwable);
            }
        } else {
            toast(getResources().getString(R.string.no_network_connection_founded));
        }
    }

    /**
     * After a plain save, hands the same models, flag and this activity to CaptureVOCEditCall.
     */
    private void callNext() {
        CaptureVOCEditCall captureVOCEditCall = new CaptureVOCEditCall(inwardListModel, jobCardListModel, flag, this, this, this);
        captureVOCEditCall.callNext();
    }

    /**
     * Popup picks reuse onActivityResult. The chosen model is wrapped in an intent under "model"
     * and passed with the popup's request code and RESULT_OK, so popups and picker activities take
     * the same path.
     */
    @Override
    public void onClick(DropdownModel dropdownModel, Integer integer) {
        Intent dropdownIntent = new Intent();
        dropdownIntent.putExtra("model", dropdownModel);
        onActivityResult(integer, RESULT_OK, dropdownIntent);
    }
}
