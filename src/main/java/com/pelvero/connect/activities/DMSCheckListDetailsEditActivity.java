/*
 * Edits the DMS checklist of one inward job order: whether AMC applies and is active, the AMC and
 * extended-warranty attachments and dates, the AMC start and end readings, membership photos, and
 * whether listed campaign jobs were carried out. onCreate reads the model from the intent and init
 * builds the rows. After that, radio, date and text listeners write each choice straight into the
 * model's DMS data and show or hide dependent rows by their child index. Camera captures go to a
 * cache file and come back through onActivityResult, which keeps one multipart part per row or per
 * membership image. valid checks the model, and saveAsyncCall posts the fields and parts, then
 * redirects or chains to the next step.
 */
package com.pelvero.connect.activities;

import android.Manifest;
import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelvero.connect.R;
import com.pelvero.connect.callnextinward.AdditionalLabourPartsCall;
import com.pelvero.connect.callnextinward.OEMRecomendationsCall;
import com.pelvero.connect.models.CampaignJobModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.ScheduleModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.FileHelper;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the click listener for the two save buttons and the verification checkbox; every
 * other view gets its own lambda or anonymous listener.
 */
public class DMSCheckListDetailsEditActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * The job order being edited. Every DMS choice is written into its DMS model, and valid and
     * saveAsyncCall read them back from there rather than from the views.
     */
    private InwardListModel inwardListModel;
    /**
     * Set only when the intent flag is 2. The inward model is then taken from it, and it is handed
     * on with the inward model when the screen moves on.
     */
    private JobCardListModel jobCardListModel;
    /**
     * Button bar whose transparency and clickability setCheckBox switches with the verification
     * checkbox.
     */
    private View bottom;
    /**
     * Holds the checklist rows in a fixed order. Children 0 to 5 are the six rows built by
     * inflateDetails, and child 6 is the membership row when it is added. setChecked,
     * radioPositive, radioNegative and onActivityResult all find rows by these positions, so
     * inserting a row earlier would shift every lookup.
     */
    private LinearLayout linearLayout;
    /**
     * Shared by every date picker. Each pick moves it, so the next dialog opens on the last picked
     * date, or on the current date before any pick.
     */
    protected final Calendar calendar = Calendar.getInstance();
    protected SimpleDateFormat sdf;
    private final String dateFormat = "dd/MM/yyyy";
    private CheckBox cb_dms;
    /**
     * One slot per checklist row, indexed by request code. onCreate fills six nulls so
     * onActivityResult can replace slot 2 or 5 in place. Only those two slots are ever uploaded.
     */
    private ArrayList<MultipartBody.Part> fileArrayList = new ArrayList<>();
    /**
     * Target of the latest camera capture. Its path survives activity recreation through
     * onSaveInstanceState, so onActivityResult can still read the picture after the camera
     * returns.
     */
    private File file = null;
    private Uri uri;
    /**
     * Launch mode read from the intent; 2 means a job card model was passed. It is handed on to
     * every onward screen and helper.
     */
    private Integer flag = 0;
    /**
     * Server ids of membership images removed on this screen, sent together as
     * attachment_removal_ids on save.
     */
    private ArrayList<String> deletedImagesArrayList = new ArrayList<String>();
    /**
     * Set by Yes on the AMC row and by a saved AMC status of 0 or 1, cleared by No. It is sent as
     * warrany_status, so inactive AMC still counts as availed.
     */
    private boolean amc_overall = false;
    /**
     * True while the extended warranty row is answered Yes. It gates the extended warranty checks
     * in valid, the extended warranty fields and the slot 5 upload.
     */
    private boolean ewp_overall = false;
    /**
     * Index for the next membership_attachments form name. It only ever grows.
     */
    private int membershipAttachmentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // The checklist scroll view is inflated into the drawer container and appended after
            // the container's existing children.
            NestedScrollView sv_dms = (NestedScrollView)getLayoutInflater().inflate(R.layout.activity_dms_check_list,drawerAddLayout,false);
            drawerAddLayout.addView(sv_dms, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.dms_checklist));
            View head = sv_dms.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, DMSCheckListDetailsEditActivity.this);
            // Flag 2 means the intent carries a JobCardListModel wrapping the inward model. Any
            // other value, including the default 0, means the intent carries the InwardListModel
            // itself.
            flag =  getIntent().getIntExtra("flag",0);
            if(flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(head, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(head, inwardListModel);
            }
            // init reads the DMS model, so it must run after the model is taken from the intent.
            init(sv_dms);
            // Six empty slots, one per detail row index 0 to 5, so onActivityResult can replace a
            // slot by its request code.
            fileArrayList.add(null);
            fileArrayList.add(null);
            fileArrayList.add(null);
            fileArrayList.add(null);
            fileArrayList.add(null);
            fileArrayList.add(null);
            // A fresh start clears the capture folder left in the external cache by earlier
            // sessions. A recreated activity instead restores the pending capture file, which
            // onActivityResult needs once the camera returns.
            if (savedInstanceState == null)
                new FileHelper().deleteIfExists(new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[1]));
            else if (savedInstanceState.getString("capture_file") != null)
                file = new File(savedInstanceState.getString("capture_file"));
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Opens a date picker whose listener writes both into tv_ and into the model field chosen by
     * key_.
     */
    private void setDate_(TextView tv_, int key_) {
        getDatePickerDialog(DMSCheckListDetailsEditActivity.this, tv_, key_).show();
    }

    private void init(View sv_dms) {
        bottom = sv_dms.findViewById(R.id.bottom);
        Button bt_edit = (Button) sv_dms.findViewById(R.id.bt_save);
        TextView tv_dms = (TextView) sv_dms.findViewById(R.id.tv_dms_check_list);
        Button bt_close = (Button) sv_dms.findViewById(R.id.bt_cancel);
        cb_dms = (CheckBox) sv_dms.findViewById(R.id.cb_dms);
        linearLayout = (LinearLayout) sv_dms.findViewById(R.id.ll_dms_check_list);
        LinearLayout ll_campaign = (LinearLayout) sv_dms.findViewById(R.id.ll_dms_campaign_list);
        TextView tv_campaign = (TextView) sv_dms.findViewById(R.id.tv_campaign_job_details);
        bt_close.setOnClickListener(this);
        bt_edit.setOnClickListener(this);
        cb_dms.setOnClickListener(this);
        bt_close.setText(getResources().getString(R.string.save_close));
        // Details are built before the membership row, so the six detail rows take children 0 to 5
        // and the membership row takes child 6. Its camera uses 6 as the request code to find it.
        inflateDetails(linearLayout);
        // The membership row is added only when getMemberShipDetails is empty.
        if(inwardListModel.getDmsModel().getMemberShipDetails().isEmpty())
            inflateMemberShip(linearLayout);
        if(inwardListModel.getDmsModel().getCampaignJobModelArrayList().size() > 0)
            inflateCampaign(ll_campaign);
        else
            ll_campaign.setVisibility(View.GONE);
        // The checkbox starts from the model's verified flag, and setCheckBox then enables or
        // disables the buttons to match.
        if(inwardListModel.getDmsModel().isDms())
            cb_dms.setChecked(true);
        else
            cb_dms.setChecked(false);
        setCheckBox(cb_dms.isChecked());
        // Collapses or expands both sections. On expand the campaign list returns only when there
        // are campaign jobs. The arrow helper gets 0 when collapsing and 1 when expanding.
        tv_dms.setOnClickListener(view -> {
            TextHelpers textHelpers = new TextHelpers();
            if(linearLayout.getVisibility() == View.VISIBLE) {
                linearLayout.setVisibility(View.GONE);
                ll_campaign.setVisibility(View.GONE);
                textHelpers.roatetArrow(0, ((TextView) view), DMSCheckListDetailsEditActivity.this);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                if(inwardListModel.getDmsModel().getCampaignJobModelArrayList().size() > 0)
                    ll_campaign.setVisibility(View.VISIBLE);
                else
                    ll_campaign.setVisibility(View.GONE);
                textHelpers.roatetArrow(1, ((TextView) view), DMSCheckListDetailsEditActivity.this);
            }
        });
        PermissionHelper permissionHelper = new PermissionHelper(userModel, DMSCheckListDetailsEditActivity.this);
        // An empty service type id applies OEMEdit to the save button, otherwise ScheduleEdit.
        // DMSEdit is applied to the save-and-close button in both cases, and each call gets the
        // approval flag and status id.
        if (inwardListModel.getOrderDetailsModel().getServiceTypeModel().getId_().isEmpty()) {
            permissionHelper.OEMEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit, 1);
        } else {
            permissionHelper.ScheduleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit, 1);
        }
        permissionHelper.DMSEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_close, 1);
    }

    /**
     * Builds the six detail rows in order, so row i ends up as child i: 0 AMC yes/no, 1 AMC
     * active/inactive, 2 AMC attachment and dates, 3 readings, 4 extended warranty yes/no, 5
     * extended warranty attachment and date.
     */
    private void inflateDetails(LinearLayout linearLayout) {
        try {
            LayoutInflater layoutInflater_ = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            for(int i = 0; i < 6; i++) {
                // A radio row is inflated on every pass and tagged with its index. Only passes 0,
                // 1 and 4 add it to the layout; passes 2, 3 and 5 add their own row types instead.
                View lable_radio_group = layoutInflater_.inflate(R.layout.row_lable_radio_group, null);
                TextView tv_lable = (TextView) lable_radio_group.findViewById(R.id.tv_lable);
                RadioGroup radio_grp = (RadioGroup) lable_radio_group.findViewById(R.id.radio_grp);
                RadioButton rd_ = (RadioButton) lable_radio_group.findViewById(R.id.rd1);
                RadioButton rd2_ = (RadioButton) lable_radio_group.findViewById(R.id.rd2);
                rd_.setText(getResources().getString(R.string.yes));
                rd2_.setText(getResources().getString(R.string.no));
                DropdownModel dropdownModel = new DropdownModel();
                dropdownModel.setAmount(String.valueOf(i));
                // The row index, stored as the DropdownModel amount, tells the shared listeners
                // which row fired.
                rd_.setTag(R.integer.zero, dropdownModel);
                rd2_.setTag(R.integer.zero, dropdownModel);
                radio_grp.clearCheck();
                lable_radio_group.setTag(R.integer.zero, dropdownModel);
                if (i == 0) {
                    linearLayout.addView(lable_radio_group, linearLayout.getChildCount());
                    tv_lable.setText(getResources().getString(R.string.amc));
                    // AMC status -1 means not availed, so No is checked; any other status checks
                    // Yes.
                    if (inwardListModel.getDmsModel().getAmcStatus_().intValue() == -1) {
                        rd2_.setChecked(true);
                    } else
                        rd_.setChecked(true);
                } else if (i == 1) {
                    linearLayout.addView(lable_radio_group, linearLayout.getChildCount());
                    tv_lable.setText(getResources().getString(R.string.amc_status));
                    rd_.setText("Active");
                    rd2_.setText("Inactive");
                    // Status 0 or -1 checks Inactive and status 1 checks Active. Any other value
                    // leaves both buttons unchecked.
                    if (inwardListModel.getDmsModel().getAmcStatus_().intValue() == 0 || inwardListModel.getDmsModel().getAmcStatus_().intValue() == -1) {
                        rd2_.setChecked(true);
                    } else {
                        if (inwardListModel.getDmsModel().getAmcStatus_().intValue() == 1) {
                            rd_.setChecked(true);
                        }
                    }
                } else if (i == 3) {
                    addDmsKm(i, linearLayout);
                } else if (i == 4) {
                    linearLayout.addView(lable_radio_group, linearLayout.getChildCount());
                    tv_lable.setText(getResources().getString(R.string.extended_warranty));
                    // An empty extended warranty date checks No, and a stored date checks Yes.
                    if (inwardListModel.getDmsModel().getEwpDate().isEmpty()) {
                        rd2_.setChecked(true);
                    } else {
                        rd_.setChecked(true);
                    }
                    new TextHelpers().hideViews(lable_radio_group);
                } else {
                    dmsView(i, linearLayout);
                }
                // The listeners are attached only after the initial checks, so building the rows
                // does not run radioPositive or radioNegative. callActionDefault then applies the
                // dependent visibility itself.
                rd_.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    DropdownModel dropdownModel1 = (DropdownModel) buttonView.getTag(R.integer.zero);
                    radioPositive(Integer.valueOf(dropdownModel1.getAmount()), isChecked);
                });
                rd2_.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    DropdownModel dropdownModel1 = (DropdownModel) buttonView.getTag(R.integer.zero);
                    radioNegative(Integer.valueOf(dropdownModel1.getAmount()), isChecked);
                });
            }
            callActionDefault();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Applies the model's saved state to the dependent rows. Each setChecked call also fires the
     * listeners attached in inflateDetails, which repeat the same handler. The handlers only set
     * visibility, status and flags, so the repeat leaves the same result.
     */
    private void callActionDefault() {
        if (inwardListModel.getDmsModel().getAmcStatus_().intValue() == -1) {
            radioNegative(0, true);
            setChecked(linearLayout, 0, false);
        } else if (inwardListModel.getDmsModel().getAmcStatus_().intValue() == 1) {
            radioPositive(0, true);
            radioPositive(1, true);
            setChecked(linearLayout, 0, true);
            setChecked(linearLayout, 1, true);
        } else if (inwardListModel.getDmsModel().getAmcStatus_().intValue() == 0) {
            radioNegative(1, true);
            setChecked(linearLayout, 1, false);
            amc_overall = true;
        }
        // A stored extended warranty date shows row 5 and sets ewp_overall. Without one, row 5
        // hides and ewp_overall stays false.
        if (!inwardListModel.getDmsModel().getEwpDate().isEmpty()) {
            radioPositive(4, true);
            setChecked(linearLayout, 4, true);
        } else {
            radioNegative(4, true);
            setChecked(linearLayout, 4, false);
        }
    }

    /**
     * Forces row key to its first button when value is true, otherwise its second. clearCheck
     * first fires the unchecked button's listener with false, which the handlers ignore. The
     * chosen button then fires its handler with true.
     */
    public void setChecked(LinearLayout linearLayout, int key, boolean value) {
        try {
            RadioGroup rg_ = ((RadioGroup) linearLayout.getChildAt(key)
                    .findViewById(R.id.radio_grp));
            rg_.clearCheck();
            RadioButton rd_ = (RadioButton) linearLayout.getChildAt(key)
                    .findViewById(R.id.rd1);
            RadioButton rd2_ = (RadioButton) linearLayout.getChildAt(key)
                    .findViewById(R.id.rd2);
            if (value)
                rd_.setChecked(true);
            else
                rd2_.setChecked(true);
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }
    }


    /**
     * Handles a No or Inactive choice by row index. Calls with value false, as from clearCheck,
     * change nothing.
     */
    private void radioNegative(Integer key, boolean value) {
        try {
            if (key == 0) {
                if (value) {
                    // No on AMC hides the status row and forces it to Inactive, which in turn
                    // hides rows 2 and 3.
                    linearLayout.getChildAt(1).setVisibility(View.GONE);
                    radioNegative(1, true);
                    setChecked(linearLayout, 1, false);
                    // Written after the nested call, which sets status 0, so the model ends at -1,
                    // meaning not availed. In the reverse order it would end at 0.
                    inwardListModel.getDmsModel().setAmcStatus(-1);
                    amc_overall = false;
                }
            } else if (key == 1) {
                if (value) {
                    // Inactive keeps AMC availed but hides the attachment and readings rows.
                    // Status 0 also skips the AMC checks in valid and the AMC fields in
                    // saveAsyncCall.
                    inwardListModel.getDmsModel().setAmcStatus(0);
                    linearLayout.getChildAt(2).setVisibility(View.GONE);
                    linearLayout.getChildAt(3).setVisibility(View.GONE);
                }
            } else if (key == 4) {
                if (value) {
                    // No on extended warranty hides row 5. A capture already stored in slot 5
                    // stays in the list but is not sent.
                    linearLayout.getChildAt(5).setVisibility(View.GONE);
                    ewp_overall = false;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Handles a Yes or Active choice by row index. Calls with value false change nothing.
     */
    private void radioPositive(Integer key, boolean value) {
        try {
            if (key == 0) {
                if (value) {
                    // Yes on AMC shows the status row and forces it to Active, so a fresh Yes
                    // always gives status 1 with rows 2 and 3 shown.
                    linearLayout.getChildAt(1).setVisibility(View.VISIBLE);
                    radioPositive(1, true);
                    setChecked(linearLayout, 1, true);
                    amc_overall = true;
                }
            } else if (key == 1) {
                if (value) {
                    inwardListModel.getDmsModel().setAmcStatus(1);
                    linearLayout.getChildAt(2).setVisibility(View.VISIBLE);
                    linearLayout.getChildAt(3).setVisibility(View.VISIBLE);
                }
            } else if (key == 4) {
                if (value) {
                    // Yes on extended warranty shows row 5, which holds the extended warranty
                    // attachment and date.
                    linearLayout.getChildAt(5).setVisibility(View.VISIBLE);
                    ewp_overall = true;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Builds the readings row as child 3, pre-filled from the model, with each edit written back
     * into it.
     */
    private void addDmsKm(int i, LinearLayout linearLayout) {
        try {
            View row_dms_check_list = getLayoutInflater().inflate(R.layout.row_amc_status_km, null);
            DropdownModel dropdownModel = new DropdownModel();
            dropdownModel.setAmount(String.valueOf(i));
            row_dms_check_list.setTag(R.integer.zero, dropdownModel);
            TextView tv_1 = (TextView) row_dms_check_list.findViewById(R.id.tv_lable_1);
            TextView tv_2 = (TextView) row_dms_check_list.findViewById(R.id.tv_lable_2);
            TextHelpers textHelpers = new TextHelpers();
            textHelpers.setMandatory(tv_1, tv_2);
            EditText et_1 = (EditText) row_dms_check_list.findViewById(R.id.et_1);
            EditText et_2 = (EditText) row_dms_check_list.findViewById(R.id.et_2);
            // append puts the saved value in with the cursor at its end.
            if (!inwardListModel.getDmsModel().getStartingKm().isEmpty())
                et_1.append(inwardListModel.getDmsModel().getStartingKm());
            if (!inwardListModel.getDmsModel().getEndingKm().isEmpty())
                et_2.append(inwardListModel.getDmsModel().getEndingKm());
            linearLayout.addView(row_dms_check_list, linearLayout.getChildCount());
            // The row starts hidden when no starting reading is saved. The row 1 handlers later
            // show or hide it with the AMC status.
            if (inwardListModel.getDmsModel().getStartingKm().isEmpty())
                row_dms_check_list.setVisibility(View.GONE);
            else
                row_dms_check_list.setVisibility(View.VISIBLE);
            // Reading type 8040 gets KM labels and a 6-character limit, and 8041 gets Hrs labels
            // and a 4-character limit. Any other type keeps the layout's labels with no length
            // limit.
            if (inwardListModel.getDmsModel().getKmReadingTypeId().intValue() == 8040) {
                tv_1.setText("Starting KM");
                tv_2.setText("Ending KM");
                et_2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                et_1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                et_1.setHint("Enter Starting KM");
                et_2.setHint("Enter Ending KM");
                textHelpers.setMandatory(tv_1, tv_2);
            } else if (inwardListModel.getDmsModel().getKmReadingTypeId().intValue() == 8041) {
                tv_1.setText("Starting Hrs");
                tv_2.setText("Ending Hrs");
                et_1.setHint("Enter Starting Hrs");
                et_2.setHint("Enter Ending Hrs");
                textHelpers.setMandatory(tv_1, tv_2);
                et_2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                et_1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            }
            et_1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the whole text, so clearing the field stores an empty
                    // string, which valid rejects for active AMC.
                    inwardListModel.getDmsModel().setStartingKm(String.valueOf(s));
                }
            });
            et_2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    inwardListModel.getDmsModel().setEndingKm(String.valueOf(s));
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Builds an attachment-and-date row for index 2 (AMC) or 5 (extended warranty), with camera,
     * viewer and date listeners keyed by that index.
     */
    private void dmsView(Integer i, LinearLayout linearLayout) {
        try {
            View row_dms_check_list = getLayoutInflater().inflate(R.layout.row_dms_check_list, null);
            DropdownModel dropdownModel = new DropdownModel();
            dropdownModel.setAmount(String.valueOf(i));
            row_dms_check_list.setTag(R.integer.zero, dropdownModel);
            TextView tv_warranty_eligible_upto = (TextView) row_dms_check_list.findViewById(R.id.tv_warranty_eligible_upto);
            TextView tv_warranty_eligible_upto_ = (TextView) row_dms_check_list.findViewById(R.id.tv_warranty_eligible_upto_);
            TextView tv_warranty = (TextView) row_dms_check_list.findViewById(R.id.tv_warranty);
            TextView tv_dms_date_select = (TextView) row_dms_check_list.findViewById(R.id.tv_dms_date_select);
            TextView tv_dms_date_select_ = (TextView) row_dms_check_list.findViewById(R.id.tv_dms_date_select_);
            linearLayout.addView(row_dms_check_list, linearLayout.getChildCount());
            ImageView iv_vehicle_delete = (ImageView) row_dms_check_list.findViewById(R.id.iv_vehicle_delete);
            ImageView iv_vehicle_view = (ImageView) row_dms_check_list.findViewById(R.id.iv_vehicle_view);
            View v4 = row_dms_check_list.findViewById(R.id.v4);
            ImageView iv_vehicle_image = (ImageView) row_dms_check_list.findViewById(R.id.iv_vehicle_image);
            CardView cv_vehicle_image = (CardView) row_dms_check_list.findViewById(R.id.cv_vehicle_image);
            // file, date_ and title_ stay empty for any other index, so such a row would get no
            // image, date or title.
            String file = "";
            String date_ = "";
            String title_ = "";
            tv_warranty_eligible_upto_.setVisibility(View.GONE);
            tv_dms_date_select_.setVisibility(View.GONE);
            TextHelpers textHelpers = new TextHelpers();
            if (i == 2) {
                tv_warranty_eligible_upto_.setVisibility(View.VISIBLE);
                tv_dms_date_select_.setVisibility(View.VISIBLE);
                tv_warranty.setVisibility(View.GONE);
                date_ = inwardListModel.getDmsModel().getAmcEndingDate();
                tv_dms_date_select_.setText(inwardListModel.getDmsModel().getAmcStartingDate());
                // With no path in the model, the image source is job_order_attachments followed by
                // the stored file name. Otherwise it is the path, a slash and the name, so path p
                // and name n give p/n.
                file = inwardListModel.getDmsModel().getPath().isEmpty() ? job_order_attachments + inwardListModel.getDmsModel().getWarrantyModel().getValue() : inwardListModel.getDmsModel().getPath() + "/" + inwardListModel.getDmsModel().getWarrantyModel().getValue();
                title_ = getResources().getStringArray(R.array.title_dms)[0];
                // The row starts hidden without an ending date. Active AMC shows it again through
                // radioPositive on row 1.
                if (date_.isEmpty())
                    row_dms_check_list.setVisibility(View.GONE);
                tv_warranty_eligible_upto_.setText("AMC Starting Date");
                tv_warranty_eligible_upto.setText("AMC Ending Date");
                textHelpers.setMandatory(tv_warranty, tv_warranty_eligible_upto, tv_warranty_eligible_upto_);
                // All four date views are hidden on this row. The check below then shows only the
                // ending date when one exists, so the starting date stays hidden here.
                tv_warranty_eligible_upto.setVisibility(View.GONE);
                tv_warranty_eligible_upto_.setVisibility(View.GONE);
                tv_dms_date_select.setVisibility(View.GONE);
                tv_dms_date_select_.setVisibility(View.GONE);
            } else if (i == 5) {
                date_ = inwardListModel.getDmsModel().getEwpDate();
                file = inwardListModel.getDmsModel().getPath().isEmpty() ? job_order_attachments + inwardListModel.getDmsModel().getEwpModel().getValue() : inwardListModel.getDmsModel().getPath() + "/" + inwardListModel.getDmsModel().getEwpModel().getValue();
                title_ = getResources().getStringArray(R.array.title_dms)[1];
                if (date_.isEmpty())
                    row_dms_check_list.setVisibility(View.GONE);
            }
            if (!date_.isEmpty()) {
                tv_dms_date_select.setVisibility(View.VISIBLE);
                tv_dms_date_select.setText(date_);
            }
            tv_warranty.setText(title_);
            ImageView iv_capture_photo = (ImageView) row_dms_check_list.findViewById(R.id.iv_capture_photo);
            iv_capture_photo.setTag(R.integer.zero, dropdownModel);
            // A non-empty image source is loaded into the thumbnail. Success swaps the capture
            // button for the image card, while an error leaves the capture button in place for a
            // new capture.
            if (file != null && !file.isEmpty()) {
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                // The thumbnail is 100 dp square, so a screen density of 2.0 gives 200 by 200
                // pixels.
                Integer imageWidth = Integer.valueOf((int) (100.0F * displayMetrics.density));
                Integer imageHeight = Integer.valueOf((int) (100.0F * displayMetrics.density));
                Picasso.get().load(file).error(R.drawable.ic_tvs_logo)
                        .placeholder(R.drawable.loading)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(imageWidth, imageHeight)
                        .centerCrop()
                        .noFade()
                        .into(iv_vehicle_image, new Callback() {
                            @Override
                            public void onSuccess() {
                                iv_capture_photo.setVisibility(View.INVISIBLE);
                                iv_vehicle_image.setVisibility(View.VISIBLE);
                                cv_vehicle_image.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                // The image source is kept in tag one of the thumbnail, next to the views that
                // open it in the viewer.
                DropdownModel dropdownModel1 = new DropdownModel();
                dropdownModel1.setAmount(file);
                iv_vehicle_image.setTag(R.integer.one, dropdownModel1);
            }
            // Launches the camera with the row index as request code. deleteFile first makes a new
            // target file and uri, so the file field names exactly the file this capture writes,
            // which onActivityResult reads back.
            iv_capture_photo.setOnClickListener(view -> {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    deleteFile();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, Integer.parseInt(((DropdownModel) view.getTag(R.integer.zero)).getAmount()));
                    grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            });
            // Tapping the thumbnail toggles the view and delete overlays together.
            iv_vehicle_image.setOnClickListener(view -> {
                if (iv_vehicle_view.getVisibility() == View.VISIBLE) {
                    iv_vehicle_view.setVisibility(View.INVISIBLE);
                    iv_vehicle_delete.setVisibility(View.INVISIBLE);
                } else {
                    iv_vehicle_view.setVisibility(View.VISIBLE);
                    iv_vehicle_delete.setVisibility(View.VISIBLE);
                }
            });
            ImageViewHelper imageViewHelper = new ImageViewHelper(DMSCheckListDetailsEditActivity.this, this);
            iv_vehicle_view.setOnClickListener(view -> {
                imageViewHelper.loadPhoto(iv_vehicle_image);
            });
            iv_vehicle_delete.setTag(R.integer.zero, dropdownModel);
            // Delete first clicks the thumbnail, which hides the overlays, then clicks capture.
            // The picture is therefore replaced by a new capture rather than removed.
            iv_vehicle_delete.setOnClickListener(view -> {
                iv_vehicle_image.performClick();
                iv_capture_photo.performClick();
            });
            tv_dms_date_select.setTag(R.integer.zero, dropdownModel);
            // The second date field gets the negated index. A pick there reaches the listener as
            // -2, the AMC starting date, on row 2, and as -5 on row 5, which no branch stores.
            DropdownModel dropdownModel1 = new DropdownModel();
            dropdownModel1.setAmount(String.valueOf(i * -1));
            tv_dms_date_select_.setTag(R.integer.zero, dropdownModel1);
            tv_dms_date_select.setOnClickListener(view -> {
                setDate_(((TextView) view), Integer.parseInt(((DropdownModel) view.getTag(R.integer.zero)).getAmount()));
            });
            tv_dms_date_select_.setOnClickListener(view -> {
                setDate_(((TextView) view), Integer.parseInt(((DropdownModel) view.getTag(R.integer.zero)).getAmount()));
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Fills the campaign section: a carried yes/no answer with remarks, then one detail block per
     * campaign job.
     */
    private void inflateCampaign(LinearLayout ll_dms_campaign_list) {
        try {
            LayoutInflater layoutInflater_ = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            TextView tv_lable = (TextView) ll_dms_campaign_list.findViewById(R.id.tv_lable);
            TextView tv_campaign_job_details = (TextView) ll_dms_campaign_list.findViewById(R.id.tv_campaign_job_details);
            LinearLayout ll_campaign = (LinearLayout) ll_dms_campaign_list.findViewById(R.id.ll_campaign);
            RadioGroup radio_grp = (RadioGroup) ll_dms_campaign_list.findViewById(R.id.radio_grp);
            RadioButton rd_ = (RadioButton) ll_dms_campaign_list.findViewById(R.id.rd1);
            RadioButton rd2_ = (RadioButton) ll_dms_campaign_list.findViewById(R.id.rd2);
            TextView tv_remarks = (TextView) ll_dms_campaign_list.findViewById(R.id.tv_remarks);
            EditText et_remarks = (EditText) ll_dms_campaign_list.findViewById(R.id.et_remarks);
            rd_.setText(getResources().getString(R.string.yes));
            rd2_.setText(getResources().getString(R.string.no));
            radio_grp.clearCheck();
            TextHelpers textHelpers = new TextHelpers();
            textHelpers.setMandatory(tv_remarks);
            tv_lable.setText(getResources().getString(R.string.capaign_carried));
            // Not carried shows No together with the saved remarks. Carried shows Yes and hides
            // the remarks.
            if (!inwardListModel.getDmsModel().isCampaignStatus()) {
                et_remarks.getText().clear();
                et_remarks.append(inwardListModel.getDmsModel().getRemarks());
                rd2_.setChecked(true);
            } else {
                textHelpers.hideViews(tv_remarks, et_remarks);
                rd_.setChecked(true);
            }
            // Each answer updates the model's campaign status first, then passes the remarks views
            // to showHideView.
            rd_.setOnClickListener(view -> {
                inwardListModel.getDmsModel().setCampaignStatus(true);
                textHelpers.showHideView(tv_remarks, et_remarks);
            });
            rd2_.setOnClickListener(view -> {
                inwardListModel.getDmsModel().setCampaignStatus(false);
                textHelpers.showHideView(tv_remarks, et_remarks);
            });
            et_remarks.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Remarks are saved on every edit. valid requires them when campaign jobs
                    // exist and the answer is No.
                    inwardListModel.getDmsModel().setRemarks(String.valueOf(s));
                }
            });
            for (int i = 0; i < inwardListModel.getDmsModel().getCampaignJobModelArrayList().size(); i++) {
                View row_campaign_details = layoutInflater_.inflate(R.layout.row_campaign_details, null);
                View v1 = row_campaign_details.findViewById(R.id.v1);
                // The divider above the first block is hidden, so dividers appear only between
                // blocks.
                if (i == 0)
                    v1.setVisibility(View.GONE);
                TextView tv_authorization_number = (TextView) row_campaign_details.findViewById(R.id.tv_authorization_number);
                TextView tv_campaign_date_title = (TextView) row_campaign_details.findViewById(R.id.tv_campaign_date_title);
                TextView tv_campaign_date = (TextView) row_campaign_details.findViewById(R.id.tv_campaign_date);
                TextView tv_complaint_code = (TextView) row_campaign_details.findViewById(R.id.tv_complaint_code);
                TextView tv_claim_type = (TextView) row_campaign_details.findViewById(R.id.tv_claim_type);
                TextView tv_rot = (TextView) row_campaign_details.findViewById(R.id.tv_rot);
                TextView tv_false_code = (TextView) row_campaign_details.findViewById(R.id.tv_false_code);
                TextView tv_rot_amount = (TextView) row_campaign_details.findViewById(R.id.tv_rot_amount);
                TextView tv_part_number = (TextView) row_campaign_details.findViewById(R.id.tv_part_number);
                LinearLayout lv_row = (LinearLayout) row_campaign_details.findViewById(R.id.lv_row);
                LinearLayout lv_row_ = (LinearLayout) row_campaign_details.findViewById(R.id.lv_row_);
                LinearLayout ll_row = (LinearLayout) row_campaign_details.findViewById(R.id.ll_row);
                LinearLayout ll_row_ = (LinearLayout) row_campaign_details.findViewById(R.id.ll_row_);
                CampaignJobModel campaignJobModel = inwardListModel.getDmsModel().getCampaignJobModelArrayList().get(i);
                if (!campaignJobModel.getDate().isEmpty()) {
                    tv_campaign_date.setText(": " + campaignJobModel.getDate());
                } else {
                    // Without a date, the date title and value are shrunk to one dp of height, and
                    // the rest of the block keeps its layout.
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, textHelpers.dpToPx(1));
                    tv_campaign_date_title.setLayoutParams(layoutParams);
                    tv_campaign_date.setLayoutParams(layoutParams);
                }
                tv_authorization_number.setText(": " + campaignJobModel.getAuthoriseNo());
                tv_complaint_code.setText(": " + campaignJobModel.getComplaintCode());
                tv_false_code.setText(": " + campaignJobModel.getFalseCode());
                tv_claim_type.setText(": " + campaignJobModel.getClaimType());
                // Labour lines are listed as name and amount pairs. An empty list hides the whole
                // labour block, and the same applies to parts below.
                if (campaignJobModel.getLabourDropdownArrayList().size() > 0) {
                    for (int j = 0; j < campaignJobModel.getLabourDropdownArrayList().size(); j++) {
                        DropdownModel dropdownModel = campaignJobModel.getLabourDropdownArrayList().get(j);
                        View row_column_two = layoutInflater_.inflate(R.layout.row_column_two, null);
                        TextView tv1 = (TextView) row_column_two.findViewById(R.id.tv1);
                        TextView tv2 = (TextView) row_column_two.findViewById(R.id.tv2);
                        tv1.setText(dropdownModel.getValue());
                        tv2.setText(dropdownModel.getAmount());
                        ll_row.addView(row_column_two, ll_row.getChildCount());
                    }
                } else {
                    textHelpers.hideViews(lv_row);
                }
                if (campaignJobModel.getPartDropdownArrayList().size() > 0) {
                    for (int j = 0; j < campaignJobModel.getPartDropdownArrayList().size(); j++) {
                        DropdownModel dropdownModel = campaignJobModel.getPartDropdownArrayList().get(j);
                        View row_column_two = layoutInflater_.inflate(R.layout.row_column_two, null);
                        TextView tv1 = (TextView) row_column_two.findViewById(R.id.tv1);
                        TextView tv2 = (TextView) row_column_two.findViewById(R.id.tv2);
                        tv1.setText(dropdownModel.getValue());
                        tv2.setText(dropdownModel.getAmount());
                        ll_row_.addView(row_column_two, ll_row_.getChildCount());
                    }
                } else {
                    textHelpers.hideViews(lv_row_);
                }
                ll_campaign.addView(row_campaign_details, ll_campaign.getChildCount());
                tv_campaign_job_details.setVisibility(View.VISIBLE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Save-and-close (bt_cancel) saves and then redirects; save (bt_save) saves and then chains to
     * the next step. Both save only when valid passes. The checkbox reapplies setCheckBox with its
     * new state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_cancel:
                if (valid())
                    saveAsyncCall(true);
                break;
            case R.id.bt_save:
                if (valid())
                    saveAsyncCall(false);
                break;
            case R.id.cb_dms:
                setCheckBox(cb_dms.isChecked());
                break;
        }
    }

    /**
     * Checks the model in a fixed order and stops at the first failure with a toast. The order
     * decides which message appears when several things are missing.
     */
    private boolean valid() {

        // Only active AMC, status 1, is checked. It needs an attachment, either a capture in slot
        // 2 or a stored file name, plus both readings.
        if (inwardListModel.getDmsModel().getAmcStatus_().intValue() == 1) {
            if (fileArrayList.size() > 2 && fileArrayList.get(2) == null && inwardListModel.getDmsModel().getWarrantyModel().getValue().isEmpty()) {
                toast("Kinldy capture amc attachment");
                return false;
            }
            if (inwardListModel.getDmsModel().getStartingKm().isEmpty() || inwardListModel.getDmsModel().getEndingKm().isEmpty()) {
                toast("Kindly enter amc starting and ending reading");
                return false;
            }
            try {
                // Non-numeric readings make Integer.valueOf throw. The exception is
                // caught, so the order check is skipped. Otherwise the ending value must be
                // strictly greater: 1200 to 1200 is rejected, 1200 to 1201 passes.
                Integer amcStartingKm = Integer.valueOf(inwardListModel.getDmsModel().getStartingKm());
                Integer amcEndingKm = Integer.valueOf(inwardListModel.getDmsModel().getEndingKm());
                if (amcEndingKm.intValue() <= amcStartingKm.intValue()) {
                    toast("Kindly enter amc ending kilometer greater than start kilometer");
                    return false;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Extended warranty needs a capture in slot 5 or a stored file name, and also a validity
        // date.
        if (ewp_overall) {
            if (fileArrayList.size() > 5 && fileArrayList.get(5) == null && inwardListModel.getDmsModel().getEwpModel().getValue().isEmpty()) {
                toast("Kindly capture extended warranty attachment");
                return false;
            }
            if (inwardListModel.getDmsModel().getEwpDate().isEmpty()) {
                toast("Kindly select extended warranty validity date");
                return false;
            }
        }
        // When campaign jobs exist and the answer is not carried, remarks are required.
        if (inwardListModel.getDmsModel().getCampaignJobModelArrayList().size() > 0) {
            if (!inwardListModel.getDmsModel().isCampaignStatus()) {
                if (inwardListModel.getDmsModel().getRemarks().isEmpty()) {
                    toast("Kindly enter campaign not carried remarks");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An unchecked verification box dims the button bar to 60% and removes both button listeners,
     * so neither save can start. Checking the box restores full opacity and the listeners.
     */
    private void setCheckBox(boolean isChecked) {
        if (isChecked) {
            bottom.setAlpha(1.0F);
            bottom.setClickable(true);
            findViewById(R.id.bt_save).setOnClickListener(this);
            findViewById(R.id.bt_cancel).setOnClickListener(this);
        } else {
            bottom.setAlpha(0.6F);
            bottom.setClickable(false);
            findViewById(R.id.bt_save).setOnClickListener(null);
            findViewById(R.id.bt_cancel).setOnClickListener(null);
        }
    }

    /**
     * The dialog opens on the shared calendar's current date.
     */
    public DatePickerDialog getDatePickerDialog(Context context, TextView tv, int key) {
        return new DatePickerDialog(context, R.style.calenderTheme,
                getOnDateSetListener(key, tv), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    }

    /**
     * Sets the shared calendar to the pick and shows it as dd/MM/yyyy. Month is zero-based, so day
     * 5 with month 2 shows 05/03 followed by the year. Key 2 stores the AMC ending date, -2 the
     * AMC starting date and 5 the extended warranty date. Each is read back from the field's text,
     * so the model matches what is shown.
     */
    private DatePickerDialog.OnDateSetListener getOnDateSetListener(int key, TextView editText) {
        return (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, dayOfMonth);
            sdf = new SimpleDateFormat(dateFormat, Locale.US);
            editText.setText("" + sdf.format(calendar.getTime()));
            if (key == 2)
                inwardListModel.getDmsModel().setAmcEndingDate(editText.getText().toString().trim());
            if (key == (-2)) {
                inwardListModel.getDmsModel().setAmcStartingDate(editText.getText().toString().trim());
            } else if (key == 5) {
                inwardListModel.getDmsModel().setEwpDate(editText.getText().toString().trim());
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getWindow().getDecorView().clearFocus();
        // Request code 6 is the membership attachment; other codes are the row index of a DMS attachment
        if (requestCode != 6 && resultCode == Activity.RESULT_OK) {
            // The request code is the row index, so child 2 or 5 is the row that launched the
            // camera, and that row's root must be a ConstraintLayout.
            ConstraintLayout constraintLayout = (ConstraintLayout) linearLayout.getChildAt(requestCode);
            ImageView iv_capture_photo = (ImageView) constraintLayout.findViewById(R.id.iv_capture_photo);
            ImageView iv_vehicle_image = (ImageView) constraintLayout.findViewById(R.id.iv_vehicle_image);
            CardView cv_vehicle_image = (CardView) constraintLayout.findViewById(R.id.cv_vehicle_image);
            iv_capture_photo.setVisibility(View.INVISIBLE);
            iv_vehicle_image.setVisibility(View.VISIBLE);
            cv_vehicle_image.setVisibility(View.VISIBLE);
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            Integer imageWidth = Integer.valueOf((int) (100.0F * displayMetrics.density));
            Integer imageHeight = Integer.valueOf((int) (100.0F * displayMetrics.density));
            // Loads the picture from the capture file that deleteFile prepared before the camera
            // was launched.
            Picasso.get().load(file).error(R.drawable.ic_tvs_logo)
                    .placeholder(R.drawable.loading)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .resize(imageWidth, imageHeight)
                    .centerCrop()
                    .noFade()
                    .into(iv_vehicle_image);
            DropdownModel dropdownModel = new DropdownModel();
            dropdownModel.setAmount(file.getAbsolutePath());
            iv_vehicle_image.setTag(R.integer.one, dropdownModel);
            // The part's form name comes from dms_file_names at the row index. Removing and
            // re-adding at the same index keeps the list at six entries, so a second capture on a
            // row replaces the first.
            RequestBody request = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData(getResources().getStringArray(R.array.dms_file_names)[requestCode], file.getName(), request);
            fileArrayList.remove(requestCode);
            fileArrayList.add(requestCode, filePart);
        } else if (resultCode == Activity.RESULT_OK) {
            // Request code 6 with a successful capture: child 6 is the membership row.
            ConstraintLayout constraintLayout = (ConstraintLayout) linearLayout.getChildAt(requestCode);
            RequestBody request = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The field name is indexed by a counter that grows with every membership capture, so
            // no two captures share a name even after images are removed.
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("membership_attachments[" + membershipAttachmentIndex++ + "]", file.getName(), request);
            // A new ImageModel carries the part and file but no server model. Delete uses that to
            // tell a capture made here from a server image.
            ImageModel imageModel = new ImageModel(filePart, file, null);
            inwardListModel.getDmsModel().getImageModelArrayList().add(imageModel);
            LinearLayout ll_item_image = (LinearLayout) constraintLayout.findViewById(R.id.ll_item_image);
            // The image strip is rebuilt from the full list, so each cell's tag matches its list
            // index.
            ll_item_image.removeAllViews();
            for (int i = 0; i < inwardListModel.getDmsModel().getImageModelArrayList().size(); i++) {
                ImageModel model = inwardListModel.getDmsModel().getImageModelArrayList().get(i);
                setImagesViews(ll_item_image, model, i);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending capture path so onCreate can restore it if the activity is recreated
        // while the camera is open.
        if (file != null)
            outState.putString("capture_file", file.getAbsolutePath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are checked on every resume, so the request repeats until everything is
        // granted. The request emits one result that is true only when all requested permissions
        // are granted; false shows a toast and calls permissionIntent.
        RxPermissions rxPermissions = new RxPermissions(this);
        // Android 13 and newer ask for camera and media-image read; older versions ask for camera
        // and both external storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!rxPermissions.isGranted(Manifest.permission.CAMERA) || !rxPermissions.isGranted(Manifest.permission.READ_MEDIA_IMAGES)) {
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES).subscribe(granted -> {
                    if (!granted) {
                        toast(getResources().getString(R.string.kindly_allow_required_permissions));
                        IntentHelpers intentHelpers = new IntentHelpers(DMSCheckListDetailsEditActivity.this, this);
                        intentHelpers.permissionIntent();
                    }
                });
            }
        } else if (!rxPermissions.isGranted(Manifest.permission.CAMERA) || !rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
                || !rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (!granted) {
                            toast(getResources().getString(R.string.kindly_allow_required_permissions));
                            IntentHelpers intentHelpers = new IntentHelpers(DMSCheckListDetailsEditActivity.this, this);
                            intentHelpers.permissionIntent();
                        }
                    });
        }
    }

    /**
     * Prepares the next capture target: the cache capture folder, created if missing; a file named
     * by the timestamp, the folder name and .jpg; and a FileProvider uri for that file, which the
     * camera writes into. The timestamp has one-second resolution and a 12-hour clock.
     */
    private void deleteFile() {
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss").format(new Date());
        File pictureFileDir = new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[1]);
        if (!pictureFileDir.exists())
            pictureFileDir.mkdirs();
        file = new File(pictureFileDir, timeStamp + getResources().getStringArray(R.array.file_folder_names)[1] + ".jpg");
        uri = FileProvider.getUriForFile(this, getResources().getString(R.string.fileprovider), file);
    }

    private void saveAsyncCall(boolean isCallNext) {
        RetroFotAPIInterface apiService = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        final HashMap<String, String> apiParams = new HashMap<>();
        // warrany_status follows amc_overall, so inactive AMC still sends 1.
        apiParams.put("warrany_status", amc_overall ? "1" : "0");
        // AMC dates and readings are sent only for status 1, with dates changed from dd/MM/yyyy to
        // dd-MM-yyyy. Status 0 sends 0, and -1 sends the text null.
        if (inwardListModel.getDmsModel().getAmcStatus_().intValue() == 1) {
            apiParams.put("amc_starting_date", inwardListModel.getDmsModel().getAmcStartingDate().replaceAll("/", "-"));//dd-mm-yyyy
            apiParams.put("amc_ending_date", inwardListModel.getDmsModel().getAmcEndingDate().replaceAll("/", "-"));//dd-mm-yyyy
            apiParams.put("amc_status", "1");
            apiParams.put("starting_km", inwardListModel.getDmsModel().getStartingKm());
            apiParams.put("ending_km", inwardListModel.getDmsModel().getEndingKm());
        } else if (inwardListModel.getDmsModel().getAmcStatus_().intValue() == 0) {
            apiParams.put("amc_status", "0");
        } else {
            apiParams.put("amc_status", "null");
        }
        // The extended warranty date is sent only while the extended warranty answer is Yes, in
        // dd-MM-yyyy form.
        if (ewp_overall) {
            apiParams.put("exwarrany_status", "1");
            apiParams.put("ewp_expiry_date", inwardListModel.getDmsModel().getEwpDate().replaceAll("/", "-"));
        } else {
            apiParams.put("exwarrany_status", "0");
        }
        apiParams.put("job_order_id", String.valueOf(inwardListModel.getId()));
        apiParams.put("is_verified", cb_dms.isChecked() ? "1" : "0");
        // Campaign fields are sent only when campaign jobs exist. Remarks are sent empty when the
        // campaign was carried.
        if (inwardListModel.getDmsModel().getCampaignJobModelArrayList().size() > 0) {
            apiParams.put("is_campaign_carried", inwardListModel.getDmsModel().isCampaignStatus() ? "1" : "0");
            if (!inwardListModel.getDmsModel().isCampaignStatus()) {
                apiParams.put("campaign_not_carried_remarks", inwardListModel.getDmsModel().getRemarks());
            } else {
                apiParams.put("campaign_not_carried_remarks", "");
            }
        }
        // Each id is prefixed with a comma and the first comma is dropped, so ids 12 and 15 give
        // [12,15]. The field is left out when nothing was removed.
        StringBuffer sb = new StringBuffer();
        if (deletedImagesArrayList.size() > 0) {
            for (int d = 0; d < deletedImagesArrayList.size(); d++) {
                sb.append("," + deletedImagesArrayList.get(d));
            }
            apiParams.put("attachment_removal_ids", "[" + sb.substring(1) + "]");
        }
        ArrayList<MultipartBody.Part> multipartBodyArrayList = new ArrayList<MultipartBody.Part>();
        for (int i = 0; i < fileArrayList.size(); i++) {
            if (fileArrayList.get(i) != null) {
                // && binds tighter than ||, so slot 2 is kept only for active AMC and slot 5 only
                // for extended warranty. Captures in a section later switched off are not sent.
                if (inwardListModel.getDmsModel().getAmcStatus_().intValue() == 1 && i == 2 || ewp_overall && i == 5) {
                    MultipartBody.Part part = fileArrayList.get(i);
                    multipartBodyArrayList.add(part);
                }
            }
        }
        // Membership images are sent only when they carry a part, as captures made on this screen
        // do.
        for (int i = 0; i < inwardListModel.getDmsModel().getImageModelArrayList().size(); i++) {
            ImageModel mm = inwardListModel.getDmsModel().getImageModelArrayList().get(i);
            if (mm.getFilePart() != null)
                multipartBodyArrayList.add(mm.getFilePart());
        }
        // Posts the fields and parts to the inward_save endpoint at index 8.
        Call<Object> call = apiService.HashMpaDetailsFiles(url + getResources().getStringArray(R.array.inward_save)[8], apiParams, multipartBodyArrayList, "");
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    // The body is written back to JSON and parsed as SuccessModel, with
                    // DoubleSerializer registered for Double values.
                    if (response.code() == 200) {
                        String gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                        SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(gson, SuccessModel.class);
                        if (successModel.isSuccess()) {
                            // Save-and-close clears the back stack and opens the class mapped to
                            // flag. Plain save moves on to AdditionalLabourPartsCall when the
                            // service type id is empty and to OEMRecomendationsCall otherwise, the
                            // same split init uses between OEMEdit and ScheduleEdit.
                            if (isCallNext) {
                                IntentHelpers intentHelpers = new IntentHelpers(DMSCheckListDetailsEditActivity.this, DMSCheckListDetailsEditActivity.this);
                                intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                            } else {
                                if (inwardListModel.getOrderDetailsModel().getServiceTypeModel().getId_().isEmpty()) {
                                    new AdditionalLabourPartsCall(inwardListModel, jobCardListModel, flag, DMSCheckListDetailsEditActivity.this, DMSCheckListDetailsEditActivity.this, DMSCheckListDetailsEditActivity.this).callNext();
                                } else {
                                    new OEMRecomendationsCall(inwardListModel, jobCardListModel, flag, DMSCheckListDetailsEditActivity.this, DMSCheckListDetailsEditActivity.this, DMSCheckListDetailsEditActivity.this).callNext();
                                }
                            }
                        } else {
                            // The first entry of errors is shown if present, then error, then
                            // message. When all three are absent, no toast appears.
                            if (successModel.getErrors().size() > 0) {
                                toast(successModel.getErrors().get(0));
                            } else if (successModel.getError() != null) {
                                toast(successModel.getError());
                            } else if (successModel.getMessage() != null) {
                                toast(successModel.getMessage());
                            }
                        }
                    } else {
                        // A 401 logs the user out; any other non-200 code shows the server error
                        // message.
                        if (response.code() == 401) {
                            logout(true);
                        } else
                            toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The no-network message appears only when checkConnection reports no
                    // connection. Other failures show the server error.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Loads the job order details from inward_view_details at index 9. The response is reshaped
     * into the JSON that ScheduleModel parses, stored on the inward model, and inward class 10 is
     * opened with it.
     */
    private void callNext() {
        RetroFotAPIInterface apiService = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        final HashMap<String, String> apiParams = new HashMap<>();
        apiParams.put("id", String.valueOf(inwardListModel.getId()));
        apiParams.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> call = apiService.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[9], apiParams);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(gson);
                            JSONObject object_ = new JSONObject();
                            if (jsonObject.optBoolean("success")) {
                                if (jsonObject.optJSONObject("job_order") != null) {
                                    object_.put("customer_voices", jsonObject.optJSONArray("customer_voices"));
                                    // Status name and id are copied from the job order only when
                                    // the job order has a status object.
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    // is_customer_approved must be exactly 1; a missing value
                                    // defaults to 0 and counts as not approved.
                                    if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1)
                                        inwardListModel.setCustomerApproved(false);
                                    else
                                        inwardListModel.setCustomerApproved(true);
                                }
                                Gson gson_ = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                DigitsHelper digitsHelper = new DigitsHelper();
                                // Commas are stripped before parsing, so 1,250.50 is handed to
                                // parseDouble as 1250.50.
                                object_.put("total_amount", digitsHelper.parseDouble(jsonObject.optString("total_amount").replace(",", "")));
                                object_.put("labour_amount", digitsHelper.parseDouble(jsonObject.optString("labour_amount").replace(",", "")));
                                object_.put("parts_rate", digitsHelper.parseDouble(jsonObject.optString("parts_rate").replace(",", "")));
                                JSONArray labour_details = jsonObject.optJSONArray("labour_details");
                                for (int i = 0; i < labour_details.length(); i++) {
                                    JSONObject repair_type__ = (JSONObject) labour_details.get(i);
                                    // A labour line with a repair order gets repair_type from its
                                    // repair_order_type and is_editable from it. part_details
                                    // combines the line's name with the order's amount, and uom
                                    // takes its name from the order's hours.
                                    if (repair_type__.optJSONObject("repair_order") != null) {
                                        JSONObject repair_order_ = repair_type__.optJSONObject("repair_order");
                                        repair_type__.put("repair_type", repair_order_.optJSONObject("repair_order_type"));
                                        repair_type__.put("is_editable", repair_order_.optInt("is_editable"));
                                        if (repair_type__.optJSONObject("repair_type") != null) {
                                            JSONObject part_details = new JSONObject();
                                            part_details.put("name", repair_type__.optString("name"));
                                            part_details.put("amount", repair_order_.optDouble("amount"));
                                            repair_type__.put("part_details", part_details);
                                        }
                                        JSONObject uom = new JSONObject();
                                        uom.put("name", repair_order_.optString("hours"));
                                        repair_type__.put("uom", uom);
                                    }
                                    // split_order_type is rebuilt as one object from the line's
                                    // flat name and id fields.
                                    JSONObject split_order_type = new JSONObject();
                                    split_order_type.put("name", repair_type__.optString("split_order_type"));
                                    split_order_type.put("id", repair_type__.optString("split_order_type_id"));
                                    repair_type__.put("split_order_type", split_order_type);
                                    JSONObject customer_voice_ = new JSONObject();
                                    JSONObject customer_voice = repair_type__.optJSONObject("customer_voice");
                                    if (customer_voice != null) {
                                        customer_voice_.put("id", customer_voice.optString("id"));
                                        // The customer voice name becomes code/name, so code C1
                                        // and name Noise give C1/Noise. A line without a customer
                                        // voice gets an empty object.
                                        customer_voice_.put("name", customer_voice.optString("code") + "/" + customer_voice.optString("name"));
                                    }
                                    repair_type__.put("customer_voice_", customer_voice_);
                                }
                                object_.put("labour_details", labour_details);
                                JSONArray part_details_ = jsonObject.optJSONArray("part_details");
                                for (int i = 0; i < part_details_.length(); i++) {
                                    // Each part line's part object, with mrp dropped and the
                                    // line's rate copied in, is stored under repair_order,
                                    // repair_type and part_details. Its repair_order_parts are
                                    // lifted onto the line.
                                    JSONObject repair_type = (JSONObject) part_details_.get(i);
                                    JSONObject repair_order = repair_type.optJSONObject("part");
                                    repair_order.remove("mrp");
                                    repair_order.put("rate", repair_type.optString("rate"));
                                    if (repair_order != null) {
                                        repair_type.put("repair_order", repair_order);
                                        repair_type.put("repair_type", repair_order);
                                        repair_type.put("part_details", repair_order);
                                        repair_type.put("repair_order_parts", repair_order.optJSONArray("repair_order_parts"));
                                    }
                                    JSONObject split_order_type = new JSONObject();
                                    split_order_type.put("name", repair_type.optString("split_order_type"));
                                    split_order_type.put("id", repair_type.optString("split_order_type_id"));
                                    repair_type.put("split_order_type", split_order_type);
                                    JSONObject customer_voice_ = new JSONObject();
                                    JSONObject customer_voice = repair_type.optJSONObject("customer_voice");
                                    if (customer_voice != null) {
                                        customer_voice_.put("id", customer_voice.optString("id"));
                                        customer_voice_.put("name", customer_voice.optString("code") + "/" + customer_voice.optString("name"));
                                    }
                                    repair_type.put("customer_voice_", customer_voice_);
                                }
                                object_.put("labours", jsonObject.optJSONArray("labours"));
                                object_.put("part_details", part_details_);
                                ScheduleModel part_details = gson_.fromJson(object_.toString(), ScheduleModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(DMSCheckListDetailsEditActivity.this, DMSCheckListDetailsEditActivity.this);
                                Intent intent = new Intent(DMSCheckListDetailsEditActivity.this, intentHelpers.getInwardClasses().get(10));
                                inwardListModel.setScheduleModel(part_details);
                                // The next screen is opened with flag_ 0, and addFlags adds the
                                // model and flag.
                                intent.putExtra("flag_", 0);
                                intentHelpers.forwardIntent(addFlags(intent));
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
                    } else {
                        if (response.code() == 401) {
                            logout(true);
                        } else
                            toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Attaches the model the next screen expects for the flag, the job card for flag 2 and the
     * inward model otherwise, plus the flag itself.
     */
    private Intent addFlags(Intent intent) {
        try {
            if (flag == 2)
                intent.putExtra("model", jobCardListModel);
            else
                intent.putExtra("model", inwardListModel);
            intent.putExtra("flag", flag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return intent;
    }

    /**
     * Builds the membership row, added as child 6 after the six detail rows.
     */
    private void inflateMemberShip(LinearLayout linearLayout) {
        View row_amc_attachments_policy_details = getLayoutInflater().inflate(R.layout.row_amc_attachments_policy_details, null);
        TextView tv_lable = (TextView) row_amc_attachments_policy_details.findViewById(R.id.tv_lable);
        TextView tv_lable_1 = (TextView) row_amc_attachments_policy_details.findViewById(R.id.tv_lable1);
        tv_lable.setText(getResources().getString(R.string.memberships));
        LinearLayout ll_item_image = (LinearLayout) row_amc_attachments_policy_details.findViewById(R.id.ll_item_image);
        ConstraintLayout cv_add = (ConstraintLayout) row_amc_attachments_policy_details.findViewById(R.id.cv_add);
        // Without a membership name, the row only says none was availed and hides the image strip
        // and the add button.
        if (inwardListModel.getDmsModel().getMembershipName().isEmpty()) {
            tv_lable_1.setText(getResources().getString(R.string.no_membership_availed));
            ll_item_image.setVisibility(View.GONE);
            cv_add.setVisibility(View.GONE);
        } else {
            // Shows name - type and, on a new line, the eligibility expiry.
            tv_lable_1.setText(inwardListModel.getDmsModel().getMembershipName() + " - " + inwardListModel.getDmsModel().getMembershipType() + " \nEligible Upto : " + inwardListModel.getDmsModel().getMembershipExpiry());
        }
        DropdownModel dropdownModel = new DropdownModel();
        // Tag 6 becomes the camera request code, which onActivityResult uses to choose this row
        // and the membership branch.
        dropdownModel.setAmount(String.valueOf(6));
        cv_add.setTag(R.integer.zero, dropdownModel);
        cv_add.setOnClickListener(view -> {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                deleteFile();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra("return-data", true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, Integer.parseInt(((DropdownModel) view.getTag(R.integer.zero)).getAmount()));
                grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        });
        row_amc_attachments_policy_details.setTag(R.integer.zero, dropdownModel);
        // Existing images from the model are drawn first, each tagged with its list position.
        for (int i = 0; i < inwardListModel.getDmsModel().getImageModelArrayList().size(); i++) {
            ImageModel model = inwardListModel.getDmsModel().getImageModelArrayList().get(i);
            setImagesViews(ll_item_image, model, i);
        }
        linearLayout.addView(row_amc_attachments_policy_details, linearLayout.getChildCount());
    }

    /**
     * Adds one image cell to the strip, tagged with list index i; the delete handler relies on
     * that tag.
     */
    private void setImagesViews(LinearLayout ll_item_image, ImageModel model, Integer i) {
        View layout_cv_image = getLayoutInflater().inflate(R.layout.layout_cv_image, null);
        ll_item_image.addView(layout_cv_image, ll_item_image.getChildCount());
        ImageView iv_capture_image = layout_cv_image.findViewById(R.id.iv_capture_image);
        TextView tv_add_item = layout_cv_image.findViewById(R.id.tv_add_item);
        ((TextView) tv_add_item).setVisibility(View.INVISIBLE);
        ImageView iv_delete = layout_cv_image.findViewById(R.id.iv_delete);
        ImageView iv_view = layout_cv_image.findViewById(R.id.iv_view);
        ImageView iv_vehicle_image = layout_cv_image.findViewById(R.id.iv_vehicle_image);
        CardView cv_vehicle_image = layout_cv_image.findViewById(R.id.cv_vehicle_image);
        DropdownModel dropdownModel = new DropdownModel();
        dropdownModel.setAmount(String.valueOf(i));
        iv_capture_image.setTag(R.integer.zero, dropdownModel);
        iv_delete.setTag(R.integer.zero, dropdownModel);
        iv_capture_image.setBackground(null);
        // A local file from a capture here is shown first. Otherwise a server entry loads from
        // job_order_attachments plus its stored name. With neither, the cell shows no image.
        if (model.getFile() != null) {
            iv_capture_image.setVisibility(View.INVISIBLE);
            iv_vehicle_image.setVisibility(View.VISIBLE);
            cv_vehicle_image.setVisibility(View.VISIBLE);
            setPicassoImage(iv_vehicle_image, model.getFile());
        } else if (model.getDropdownModel() != null) {
            iv_capture_image.setVisibility(View.INVISIBLE);
            iv_vehicle_image.setVisibility(View.VISIBLE);
            cv_vehicle_image.setVisibility(View.VISIBLE);
            setPicassoImage(iv_vehicle_image, Uri.parse(job_order_attachments + model.getDropdownModel().getValue()));
        }
        iv_vehicle_image.setOnClickListener(view -> {
            if (iv_delete.getVisibility() == View.VISIBLE) {
                iv_delete.setVisibility(View.INVISIBLE);
                iv_view.setVisibility(View.INVISIBLE);
            } else {
                iv_delete.setVisibility(View.VISIBLE);
                iv_view.setVisibility(View.VISIBLE);
            }
        });
        iv_delete.setOnClickListener(view -> {
            try {
                DropdownModel dropdownModel_ = (DropdownModel) view.getTag(R.integer.zero);
                // Removing a server image records its id for attachment_removal_ids. A capture
                // made here is only dropped from the list, so its part is no longer uploaded.
                if (inwardListModel.getDmsModel().getImageModelArrayList().get(Integer.parseInt(dropdownModel_.getAmount())).getDropdownModel() != null) {
                    deletedImagesArrayList.add(inwardListModel.getDmsModel().getImageModelArrayList().get(Integer.parseInt(dropdownModel_.getAmount())).getDropdownModel().getId_());

                }
                // All cells are rebuilt after the removal so tags match the new positions.
                // Deleting index 1 of three images leaves two cells tagged 0 and 1.
                ll_item_image.removeAllViews();
                inwardListModel.getDmsModel().getImageModelArrayList().remove(Integer.parseInt(dropdownModel_.getAmount()));
                for (int l = 0; l < inwardListModel.getDmsModel().getImageModelArrayList().size(); l++) {
                    ImageModel model_ = inwardListModel.getDmsModel().getImageModelArrayList().get(l);
                    setImagesViews(ll_item_image, model_, l);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        iv_view.setOnClickListener(view -> {
            new ImageViewHelper(DMSCheckListDetailsEditActivity.this, this).loadPhoto(iv_vehicle_image);
        });
    }

    /**
     * Loads a remote image 100 dp square, neither reading nor filling Picasso's memory cache, and
     * keeps the URL text in tag one.
     */
    public void setPicassoImage(ImageView iv_vehicle_image, Uri url) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        Integer imageWidth = Integer.valueOf((int) (100.0F * displayMetrics.density));
        Integer imageHeight = Integer.valueOf((int) (100.0F * displayMetrics.density));
        Picasso.get().load(url).error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(imageWidth, imageHeight)
                .centerCrop()
                .noFade()
                .into(iv_vehicle_image);
        DropdownModel dropdownModel1 = new DropdownModel();
        dropdownModel1.setAmount(String.valueOf(url));
        iv_vehicle_image.setTag(R.integer.one, dropdownModel1);
    }

    /**
     * Loads a local file the same way and keeps its absolute path in tag one.
     */
    public void setPicassoImage(ImageView iv_vehicle_image, File file_) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        Integer imageWidth = Integer.valueOf((int) (100.0F * displayMetrics.density));
        Integer imageHeight = Integer.valueOf((int) (100.0F * displayMetrics.density));
        Picasso.get().load(file_).error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(imageWidth, imageHeight)
                .centerCrop()
                .noFade()
                .into(iv_vehicle_image);
        DropdownModel dropdownModel = new DropdownModel();
        dropdownModel.setAmount(file_.getAbsolutePath());
        iv_vehicle_image.setTag(R.integer.one, dropdownModel);
    }
}
