/*
 * Runs the first screen of a vehicle gate-in entry, which collects up to four photos, the vehicle
 * identity, a kilometre or hour reading and driver details, and then hands them to
 * GateInFormTwoActivity. onCreate fetches reading types, inventory types and trade plates from the
 * server, and only after that succeeds does init() bind the views. Camera captures, dropdown
 * pickers, the vehicle search and the second form all report back through onActivityResult, which
 * updates the shared model fields. The in-app popup selections reuse that path by calling
 * onActivityResult directly. On submit, valid() gates the form, and the field values become
 * key/value DropdownModels sent to the second form with the photo list.
 */
package com.pelvero.connect.activities;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.FileHelper;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.SelectionListPopUpDialog;
import com.pelvero.connect.utils.TextHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The activity is the click listener for every bound view and also the receiver of popup
 * selections. Each selection is replayed through onActivityResult, so the code that handles a
 * picked value lives in one place.
 */
public class GateInFormOneActivity extends BaseDrawerActivity implements View.OnClickListener, SelectionListPopUpDialog.SelectionPopupInterface {

    /**
     * Holds the two choices for the chassis-or-engine identifier, id "0" for chassis and "1" for
     * engine. callApi fills it before init(), and the existing-vehicle branch in init() reads
     * index 0 from it.
     */
    ArrayList<DropdownModel> indendifierArrayList = new ArrayList<>();
    private ImageView ivVehicle, ivKmReading, ivVehicleImage, ivVehicleView, ivKmRead, cl_chassis_pto,
            ivVehicleDelete, ivKmView, ivKmDelete, ivDriverPto, ivDriverImage, ivDriverView, ivDriverDelete, ivChassisImage, ivChassisView, ivChassisDelete, ivChassisPto;
    private CardView cvVehicleImage, cvKmImage, cvDriverImage, cvChassisImage;
    /**
     * Holds four photo slots, always kept at size four: 0 vehicle, 1 km reading, 2 driver, 3
     * chassis. A null entry means no photo, and valid() requires slots 0 and 1.
     */
    private ArrayList<File> fileArrayList = new ArrayList<>();
    /**
     * Names the file the camera writes its next capture to. It is set by deleteFile() just before
     * each capture and read back in onActivityResult.
     */
    private File file = null;
    private TextView addVehiclePto, tvAddKm, tvKmReading, tvAddDriverPto, tvAddChassisPto, tvEngineNumberTitle, tv_chassis_number_title, tv_reg_number, tvChooseEngChasType;
    private EditText etRegNo, etDriverName, etDriverMobile, etSearch, etRemarks, etChassisNumber, etEngineNumber, etKmReading, et_km_reading_type, etChassisEngineNo;
    private Button btn_submit;
    private RadioButton rd2, rd1, radioButtonReg, radioButtonUnReg;
    private RadioGroup radioGrp, radioGroup;
    /**
     * Holds the FileProvider content URI for file, which is passed to the camera as its output
     * target.
     */
    private Uri uri;
    /**
     * Holds the reading types from the server, each with its id normalised to "8040" (kilometres)
     * or "8041" (hours).
     */
    private ArrayList<DropdownModel> dropdownModelArrayList = new ArrayList<>();
    /**
     * Holds the trade plates from the server: the plate text is in both id_ and value, and the
     * server id is in amount.
     */
    private ArrayList<DropdownModel> dropdownTradePlateModelArrayList = new ArrayList<>();
    /**
     * Holds the inventory types whose field_type_id is 11, or that have no field_type_id. The
     * second form can replace this list through result code [8].
     */
    private ArrayList<InventryItemsModel> inventryItemsArrayList = new ArrayList<>();
    /**
     * Holds the inventory types with any other field_type_id. It is forwarded to the second form
     * and replaced on its result, as with the list above.
     */
    private ArrayList<InventryItemsModel> inventryOilArrayList = new ArrayList<>();
    /**
     * Holds the chosen reading type and the chosen chassis/engine identifier. Both are reset to
     * empty models whenever the search mode changes.
     */
    private DropdownModel readingTypeModel = new DropdownModel(), identifierModel = new DropdownModel();
    /**
     * Holds the vehicle picked from search. Its value packs "registration///chassis///engine" and
     * its amount packs "driver///mobile". callApi seeds the value with " /// /// ///", so
     * split("///") gives three blank parts and indexes 1 and 2 exist before any vehicle is picked.
     */
    private DropdownModel existingModel = new DropdownModel();
    /**
     * Holds the vehicle's previous reading, with id "8040" or "8041" and the last value in amount.
     * It stays null until a vehicle is picked through result code [6].
     */
    private DropdownModel existingKMModel;
    /**
     * Holds the working buffer of the registration text watcher, rebuilt from empty on each text
     * change.
     */
    private String mask = "";
    private TextWatcher textWatcher = null;
    /**
     * Holds the trade plate last picked from the dropdown. On submit it is compared with the typed
     * text to decide which id to send.
     */
    private DropdownModel tradePlateModel = new DropdownModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view, drawer setup and API call all sit inside one catch-all, so any failure
        // here goes to except() and does not crash the activity.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflates the gate-in form into the drawer's content area and appends it as the last
            // child.
            ConstraintLayout mainContent = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_gate_in, drawerAddLayout, false);
            drawerAddLayout.addView(mainContent, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.gate_in_entry));
            // These four nulls create the four photo slots that onActivityResult and the delete
            // buttons later replace by index.
            fileArrayList.add(null);
            fileArrayList.add(null);
            fileArrayList.add(null);
            fileArrayList.add(null);
            // init() is not called here but from callApi's success callback. Until the server data
            // arrives, the views have no listeners and the identifier list is empty.
            callApi(mainContent);
            FileHelper deleteFile = new FileHelper();
            // Clears photos left from earlier sessions on a fresh start, and keeps a pending
            // capture on recreate; deleteFile() writes this form's captures into the same folder.
            if (savedInstanceState == null)
                deleteFile.deleteIfExists(new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[0]));
            else if (savedInstanceState.getString("pending_file") != null)
                file = new File(savedInstanceState.getString("pending_file"));
        } catch (Throwable e) {
            // Any throwable raised while building the screen is passed to except() together with
            // its string form.
            except(String.valueOf(e), e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the path of a capture that is still in progress. If the activity is recreated
        // while the camera is open, onCreate restores file and onActivityResult can still find the
        // photo.
        super.onSaveInstanceState(outState);
        if (file != null)
            outState.putString("pending_file", file.getAbsolutePath());
    }

    /**
     * Binds the views, wires all click and text listeners, and finally selects the
     * existing-vehicle mode. It must run only after callApi has filled indendifierArrayList,
     * because the rd1 branch reads its first entry.
     */
    private void init(View content) {
        TextView tvSearchTitle = content.findViewById(R.id.tv_vehicle_search);
        TextView tv_search = content.findViewById(R.id.tv_search);
        tvChooseEngChasType = content.findViewById(R.id.tv_choose_eng_chas_type);
        etSearch = content.findViewById(R.id.et_search);
        rd1 = content.findViewById(R.id.rd1);
        rd2 = content.findViewById(R.id.rd2);
        radioGrp = content.findViewById(R.id.radio_grp);
        radioGroup = content.findViewById(R.id.radio_grp_search);
        radioButtonReg = content.findViewById(R.id.radio_reg);
        radioButtonUnReg = content.findViewById(R.id.radio_unreg);
        tv_reg_number = content.findViewById(R.id.tv_registration_number);

        ivVehicle = content.findViewById(R.id.cl_vehicle);
        ivKmReading = content.findViewById(R.id.cl_km_reading);
        ivChassisImage = content.findViewById(R.id.iv_chassis_image);
        ivDriverPto = content.findViewById(R.id.cl_driver_pto);
        ivChassisPto = content.findViewById(R.id.cl_chassis_pto);
        // This binds the same view id as ivChassisPto just above it, so both fields refer to the
        // chassis capture button.
        cl_chassis_pto = content.findViewById(R.id.cl_chassis_pto);
        ivVehicleImage = content.findViewById(R.id.iv_vehicle_image);
        ivVehicleView = content.findViewById(R.id.iv_vehicle_view);
        ivVehicleDelete = content.findViewById(R.id.iv_vehicle_delete);
        ivChassisDelete = content.findViewById(R.id.iv_chassis_delete);
        ivChassisView = content.findViewById(R.id.iv_chassis_view);
        addVehiclePto = content.findViewById(R.id.add_vehicle_pto);
        cvVehicleImage = (CardView) content.findViewById(R.id.cv_vehicle_image);
        tvAddKm = content.findViewById(R.id.tv_add_km);
        ivKmRead = content.findViewById(R.id.iv_km_read);
        cvKmImage = (CardView) content.findViewById(R.id.cv_km_image);
        tvAddDriverPto = content.findViewById(R.id.tv_add_driver_pto);
        tvAddChassisPto = content.findViewById(R.id.tv_add_chassis_pto);
        cvDriverImage = (CardView) content.findViewById(R.id.cv_driver_image);
        cvChassisImage = (CardView) content.findViewById(R.id.cv_chassis_image);
        ivDriverImage = content.findViewById(R.id.iv_driver_image);
        etChassisNumber = content.findViewById(R.id.et_chassis_number);
        etEngineNumber = content.findViewById(R.id.et_engine_number);
        ivKmView = content.findViewById(R.id.iv_km_view);
        TextView tvKmReadingTypeTitle = content.findViewById(R.id.tv_km_reading_type_title);
        ivKmDelete = content.findViewById(R.id.iv_km_delete);
        ivDriverView = content.findViewById(R.id.iv_driver_view);
        ivDriverDelete = content.findViewById(R.id.iv_driver_delete);
        btn_submit = content.findViewById(R.id.btn_submit);
        etRegNo = content.findViewById(R.id.et_reg_no);
        etKmReading = content.findViewById(R.id.et_km_reading);
        etDriverName = content.findViewById(R.id.et_driver_name);
        etDriverMobile = content.findViewById(R.id.et_driver_mobile);
        // The keyboard's Done key on the mobile field submits the form only when valid() passes.
        // valid() itself shows the toast for the first failed rule.
        etDriverMobile.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (valid()) btn_submit.performClick();
            }
            return true;
        });
        etRemarks = content.findViewById(R.id.et_remarks);
        tv_chassis_number_title = content.findViewById(R.id.tv_chassis_number_title);
        tvEngineNumberTitle = content.findViewById(R.id.tv_engine_number_title);
        et_km_reading_type = content.findViewById(R.id.et_km_reading_type);
        etChassisEngineNo = content.findViewById(R.id.et_chassis_engine_no);

        // Every view registered below is handled by the switch in onClick(View). A view that is
        // not listed there does nothing when tapped.
        etSearch.setOnClickListener(this);
        ivVehicleDelete.setOnClickListener(this);
        ivVehicleView.setOnClickListener(this);
        ivKmRead.setOnClickListener(this);
        ivVehicleImage.setOnClickListener(this);
        ivVehicle.setOnClickListener(this);
        ivKmReading.setOnClickListener(this);
        ivDriverPto.setOnClickListener(this);
        ivDriverImage.setOnClickListener(this);
        addVehiclePto.setOnClickListener(this);
        ivKmView.setOnClickListener(this);
        ivKmDelete.setOnClickListener(this);
        ivDriverView.setOnClickListener(this);
        ivDriverDelete.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        et_km_reading_type.setOnClickListener(this);
        cl_chassis_pto.setOnClickListener(this);
        ivChassisImage.setOnClickListener(this);
        ivChassisView.setOnClickListener(this);
        ivChassisDelete.setOnClickListener(this);
        etChassisEngineNo.setOnClickListener(this);


        // Switching between registered and trade-plate entry always clears the number first. That
        // keeps a registration from being sent as a plate, and the reverse.
        radioGroup.setOnCheckedChangeListener((group, i) -> {
            etRegNo.getText().clear();
            // In registered mode the field becomes a mandatory typed input, and any dropdown touch
            // handler left from trade-plate mode is removed.
            if (radioButtonReg.isChecked()) {
                tv_reg_number.setText(getResources().getString(R.string.vehicle_reg_num));
                etRegNo.setHint(getResources().getString(R.string.enter_vehicle_reg_num));
                TextHelpers textHelpers = new TextHelpers();
                textHelpers.setMandatory(tv_reg_number);
                textHelpers.makeEditText(etRegNo);
                etRegNo.setOnClickListener(null);
                etRegNo.setOnTouchListener(null);
            } else if (radioButtonUnReg.isChecked()) {
                tv_reg_number.setText(getResources().getString(R.string.trade_plate_number));
                etRegNo.setHint(getResources().getString(R.string.enter_trade_plate_number));
                TextHelpers textHelpers = new TextHelpers();
                // In trade-plate mode the field looks like a dropdown, and a touch opens the plate
                // picker instead of the keyboard.
                textHelpers.makeDropDown(getResources().getDrawable(R.drawable.ic_triangle), etRegNo);
                etRegNo.setOnClickListener(null);
                etRegNo.setOnTouchListener((view, motionEvent) -> {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // The field is disabled for 500 ms after a tap, so a second touch in that
                        // window is ignored and only one picker opens. The current text is passed
                        // with its dashes removed, as the preselected value.
                        if (etRegNo.isEnabled()) {
                            etRegNo.setEnabled(false);
                            new Handler().postDelayed(() -> etRegNo.setEnabled(true), 500);
                            IntentHelpers intentHelpers = new IntentHelpers(this, this);
                            intentHelpers.dropdownStartActivty(dropdownTradePlateModelArrayList, getResources().getIntArray(R.array.permissions)[7], getResources().getString(R.string.trade_plate_number), 0, etRegNo.getText().toString().replaceAll("-", ""));
                        }
                    }
                    // Returning false after hiding the keyboard lets the touch continue to the
                    // EditText's own handling.
                    hideKeyBoard();
                    return false;
                });
            }
        });


        // Unlike the mobile field, Done on remarks clicks submit straight away, and the click
        // handler runs valid().
        etRemarks.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                btn_submit.performClick();
            }
            return false;
        });
        TextHelpers textHelpers = new TextHelpers();
        TextView tv_reg_num = content.findViewById(R.id.tv_registration_number);
        tvKmReading = content.findViewById(R.id.tv_km_reading);
        // Marks these labels as mandatory through TextHelpers.setMandatory.
        textHelpers.setMandatory(tvSearchTitle, tvChooseEngChasType, tv_reg_num, tvKmReading, tv_search, tvEngineNumberTitle, tv_chassis_number_title, tvKmReadingTypeTitle);
        // Acts as a re-entrancy flag for the watcher below: true means user typing should be
        // reformatted, and false means the watcher itself is rewriting the text.
        etRegNo.setTag(true);
        // Formats the registration number by inserting dashes between letter and digit groups
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Reformats only in registered mode. Trade-plate text comes from the dropdown
                    // and is left as it is.
                    if ((boolean) etRegNo.getTag() && radioButtonReg.isChecked()) {
                        mask = "";
                        // Dashes are stripped first so that the mask is rebuilt from bare
                        // characters each time. Dashes typed by the user never double up.
                        String registration = editable.toString().trim().replaceAll("-", "");
                        int length_ = registration.length();
                        // Splits at every switch between a digit and a non-digit. For example,
                        // "KA01AB1234" becomes ["KA","01","AB","1234"], which the loop joins as
                        // "KA-01-AB-1234".
                        String[] words = registration.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
                        for (int i = 0; i < words.length; i++) {
                            // A second group longer than two characters gets a dash after its
                            // second character, and any later groups follow as usual. Example:
                            // "TN012" gives ["TN","012"] and the mask "TN-01-2".
                            if (i == 1) {
                                if (words[i].length() > 2) {
                                    for (int j = 0; j < words[i].length(); j++) {
                                        char c = words[i].charAt(j);
                                        if (j == 2) mask = mask + "-" + c;
                                        else mask = mask + c;
                                    }
                                    if (i < words.length - 1) mask = mask + "-";
                                    continue;
                                }
                            }
                            // The last group gets no trailing dash. Every earlier group is
                            // followed by one.
                            if (i == words.length - 1)
                                mask = mask + words[i];
                            else
                                mask = mask + words[i] + "-";
                        }
                        // The flag is turned off before the text is cleared and appended, because
                        // both steps call afterTextChanged again. Without it, the watcher would
                        // reformat its own output recursively.
                        etRegNo.setTag(false);
                        etRegNo.getText().clear();
                        // Appending rather than setting the text leaves the cursor at the end of
                        // the formatted, upper-cased value.
                        etRegNo.append(mask.toUpperCase());
                        etRegNo.setTag(true);
                    }
                } catch (Throwable e) {
                    // A formatting error is only printed, and the field keeps whatever text it
                    // had.
                    e.printStackTrace();
                }
            }
        };
        // The watcher is kept in a field as well as attached to etRegNo.
        etRegNo.addTextChangedListener(textWatcher);

        // rd1 is the existing-vehicle mode, where identity fields come from the search result and
        // are locked. rd2 is manual entry through the chassis-or-engine chooser.
        radioGrp.setOnCheckedChangeListener((radioGroup, i) -> {
            if (rd1.isChecked()) {
                // An existing vehicle is always treated as registered, so the
                // registered/unregistered choice is forced and then disabled.
                radioButtonReg.setChecked(true);
                textHelpers.diasbleViews(radioButtonReg, radioButtonUnReg);
                tvChooseEngChasType.setVisibility(View.GONE);
                etChassisEngineNo.setVisibility(View.GONE);
                tvEngineNumberTitle.setVisibility(View.VISIBLE);
                etEngineNumber.setVisibility(View.VISIBLE);
                etChassisNumber.setVisibility(View.VISIBLE);
                tv_chassis_number_title.setVisibility(View.VISIBLE);
                etRegNo.getText().clear();
                etSearch.getText().clear();
                etChassisNumber.getText().clear();
                etEngineNumber.getText().clear();
                textHelpers.showHideView(tv_search, etSearch);
                // Dropping the previous vehicle and identifier keeps old chassis or engine values
                // from being prefilled.
                existingModel = new DropdownModel();
                identifierModel = new DropdownModel();
                // Simulates picking the first identifier, "Chassis Number", through the popup
                // callback. That runs the result-code [5] branch, which sets identifierModel to id
                // "0" and retitles the chassis field.
                onClick(indendifierArrayList.get(0), getResources().getIntArray(R.array.permissions)[5]);
                // These fields are locked because in this mode they are filled from the picked
                // vehicle.
                textHelpers.diasbleViews(etRegNo, etChassisNumber, etEngineNumber);
            } else if (rd2.isChecked()) {
                // Manual mode hides the separate engine field, and the user picks whether
                // etChassisNumber holds a chassis or an engine number.
                identifierModel = new DropdownModel();
                etChassisEngineNo.getText().clear();
                textHelpers.enableViews(radioButtonReg, radioButtonUnReg);
                tvEngineNumberTitle.setVisibility(View.GONE);
                etEngineNumber.setVisibility(View.GONE);
                tv_chassis_number_title.setVisibility(View.GONE);
                etChassisNumber.setVisibility(View.GONE);
                tvChooseEngChasType.setVisibility(View.VISIBLE);
                etChassisEngineNo.setVisibility(View.VISIBLE);
                etRegNo.getText().clear();
                etSearch.getText().clear();
                etChassisNumber.getText().clear();
                etEngineNumber.getText().clear();
                textHelpers.enableViews(etRegNo, etChassisNumber, etEngineNumber);
                textHelpers.showHideView(tv_search, etSearch);
                existingModel = new DropdownModel();
                // The reading type is unlocked and cleared here, since an earlier vehicle pick may
                // have locked it. The reading input stays hidden until a type is chosen again.
                textHelpers.enableViews(et_km_reading_type);
                readingTypeModel = new DropdownModel();
                tvKmReading.setText("");
                etDriverName.getText().clear();
                etDriverMobile.getText().clear();
                etKmReading.setVisibility(View.GONE);
                tvKmReading.setVisibility(View.GONE);
                et_km_reading_type.getText().clear();

            }
        });
        // Clearing and then checking rd1 makes the listener fire for rd1 even if it was already
        // selected, so the existing-vehicle setup always runs once on load.
        radioGrp.clearCheck();
        rd1.setChecked(true);
        radioGrp.performClick();
        textHelpers.showHideView(tv_search, etSearch);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing focus keeps a text field from holding focus, with the keyboard, after returning
        // from the camera or a picker.
        getWindow().getDecorView().clearFocus();
        // Request codes come from the permissions integer array. Indices 0 to 3 are the four
        // camera captures, 4 is the reading type, 5 the identifier, 6 the vehicle search, 7 the
        // trade plate and 8 the second form.
        if (requestCode == getResources().getIntArray(R.array.permissions)[0] && resultCode == RESULT_OK) {
            try {
                // Swaps the add-photo button for the thumbnail card.
                ivVehicle.setVisibility(View.INVISIBLE);
                addVehiclePto.setVisibility(View.INVISIBLE);
                ivVehicleImage.setVisibility(View.VISIBLE);
                cvVehicleImage.setVisibility(View.VISIBLE);
                setPicassoImage(ivVehicleImage, file);
                // Removing the slot before imageCompress is needed because imageCompress inserts
                // at the index, which restores the list to four entries. For example, remove(0)
                // leaves three entries, and add(0, copy) brings it back to four with the copy at
                // slot 0.
                fileArrayList.remove(0);
                imageCompress(0, file, "vehicle_photo");
            } catch (Throwable e) {
                except(String.valueOf(e), e);
            }
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[1] && resultCode == RESULT_OK) {
            try {
                ivKmReading.setVisibility(View.INVISIBLE);
                tvAddKm.setVisibility(View.INVISIBLE);
                ivKmRead.setVisibility(View.VISIBLE);
                cvKmImage.setVisibility(View.VISIBLE);
                setPicassoImage(ivKmRead, file);
                // Same remove-then-insert step for slot 1, the km reading photo.
                fileArrayList.remove(1);
                imageCompress(1, file, "km_reading_photo");
            } catch (Throwable e) {
                except(String.valueOf(e), e);
            }
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[2] && resultCode == RESULT_OK) {
            try {
                ivDriverPto.setVisibility(View.INVISIBLE);
                tvAddDriverPto.setVisibility(View.INVISIBLE);
                cvDriverImage.setVisibility(View.VISIBLE);
                ivDriverImage.setVisibility(View.VISIBLE);
                setPicassoImage(ivDriverImage, file);
                // Same remove-then-insert step for slot 2, the driver photo.
                fileArrayList.remove(2);
                imageCompress(2, file, "driver_photo");
            } catch (Throwable e) {
                except(String.valueOf(e), e);
            }
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[3] && resultCode == RESULT_OK) {
            try {
                ivChassisPto.setVisibility(View.INVISIBLE);
                tvAddChassisPto.setVisibility(View.INVISIBLE);
                cvChassisImage.setVisibility(View.VISIBLE);
                ivChassisImage.setVisibility(View.VISIBLE);
                setPicassoImage(ivChassisImage, file);
                // Same remove-then-insert step for slot 3, the chassis photo.
                fileArrayList.remove(3);
                imageCompress(3, file, "chassis_photo");
            } catch (Throwable e) {
                except(String.valueOf(e), e);
            }
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[4] && resultCode == RESULT_OK) {
            // Only the "model" extra is read, so the popup path through onClick(DropdownModel,
            // Integer) and a real picker result are handled the same way.
            readingTypeModel = data.getParcelableExtra("model");
            et_km_reading_type.setText(readingTypeModel.getValue());
            tvKmReading.setVisibility(View.VISIBLE);
            etKmReading.setVisibility(View.VISIBLE);
            etKmReading.getText().clear();
            // An id containing "8041" switches the input to hours and one containing "8040" to
            // kilometres. Both allow at most six characters, so up to 999999.
            if (readingTypeModel.getId_().contains("8041")) {
                etKmReading.setHint("Enter the Hour(s)");
                etKmReading.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                tvKmReading.setText("HRS Reading");
            } else if (readingTypeModel.getId_().contains("8040")) {
                etKmReading.setHint("Enter the Kilometer(s)");
                tvKmReading.setText("KM Reading");
                etKmReading.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            }
            TextHelpers textHelpers = new TextHelpers();
            textHelpers.setMandatory(tvKmReading);

        } else if (requestCode == getResources().getIntArray(R.array.permissions)[5] && resultCode == RESULT_OK) {
            // Chassis and engine share the etChassisNumber field, and its title and hint follow
            // the chosen identifier.
            identifierModel = data.getParcelableExtra("model");
            TextHelpers textHelpers = new TextHelpers();
            textHelpers.showViews(tv_chassis_number_title, etChassisNumber);
            etChassisEngineNo.setText(identifierModel.getValue());
            etChassisNumber.getText().clear();
            etEngineNumber.getText().clear();

            // With id "0" the chassis part at index 1 of the packed vehicle value is prefilled. A
            // blank part leaves the field empty with a hint.
            if (identifierModel.getId_().equals("0")) {
                tv_chassis_number_title.setText(getResources().getString(R.string.chassis_number));
                if (existingModel.getValue().trim().isEmpty()) {
                    etChassisNumber.setHint(getResources().getString(R.string.enter_chassis_no));
                } else {
                    // Index 1 exists even before a vehicle is picked, because existingModel starts
                    // as " /// /// ///". A picked vehicle whose value split into fewer parts would
                    // not have it.
                    if (!existingModel.getValue().split("///")[1].trim().isEmpty())
                        etChassisNumber.setText(existingModel.getValue().split("///")[1]);
                    else
                        etChassisNumber.setHint(getResources().getString(R.string.enter_chassis_no));
                }
            } else if (identifierModel.getId_().equals("1")) {
                // With id "1" the engine part at index 2 of the packed vehicle value is prefilled
                // instead.
                tv_chassis_number_title.setText(getResources().getString(R.string.engine_number));
                if (existingModel.getValue().trim().isEmpty()) {
                    etChassisNumber.setHint(getResources().getString(R.string.enter_engine_no));
                } else {
                    if (!existingModel.getValue().split("///")[2].trim().isEmpty())
                        etChassisNumber.setText(existingModel.getValue().split("///")[2]);
                    else
                        etChassisNumber.setHint(getResources().getString(R.string.enter_engine_no));
                }
            }
            // Fields that were not prefilled stay editable. Prefilled ones keep whatever enabled
            // state they already had.
            if (etChassisNumber.getText().toString().trim().isEmpty())
                textHelpers.enableViews(etChassisNumber);

            if (etEngineNumber.getText().toString().trim().isEmpty())
                textHelpers.enableViews(etEngineNumber);

            textHelpers.setMandatory(tv_chassis_number_title);


        } else if (requestCode == getResources().getIntArray(R.array.permissions)[6] && resultCode == RESULT_OK) {
            TextHelpers textHelpers = new TextHelpers();
            // The search result packs "registration///chassis///engine" in value and
            // "driver///mobile" in amount. Each part is copied only if it exists and is not blank.
            existingModel = data.getParcelableExtra("model");
            etRegNo.getText().clear();
            etSearch.getText().clear();
            etChassisNumber.getText().clear();
            etEngineNumber.getText().clear();
            // A vehicle with no registration part puts the fields' hint text into both the
            // registration and search fields.
            if (existingModel.getValue().split("///").length > 0 && !existingModel.getValue().split("///")[0].trim().isEmpty()) {
                etRegNo.append(existingModel.getValue().split("///")[0]);
                etSearch.append(existingModel.getValue().split("///")[0]);
            } else {
                etRegNo.append(etRegNo.getHint());
                etSearch.append(etSearch.getHint());
            }
            if (existingModel.getValue().split("///").length > 1 && !existingModel.getValue().split("///")[1].trim().isEmpty())
                etChassisNumber.append(existingModel.getValue().split("///")[1]);
            if (existingModel.getValue().split("///").length > 2 && !existingModel.getValue().split("///")[2].trim().isEmpty())
                etEngineNumber.append(existingModel.getValue().split("///")[2]);

            // Values that came from the vehicle are locked, and blank ones are left open for
            // typing.
            if (!etChassisNumber.getText().toString().trim().isEmpty())
                textHelpers.diasbleViews(etChassisNumber);
            else
                textHelpers.enableViews(etChassisNumber);

            if (!etEngineNumber.getText().toString().trim().isEmpty())
                textHelpers.diasbleViews(etEngineNumber);
            else
                textHelpers.enableViews(etEngineNumber);

            // Reapplies the identifier choice to the new vehicle. Unlike the [5] branch, each
            // index is checked against the split length first.
            if (identifierModel.getId_().equals("0")) {  //Chassis Formate
                if (existingModel.getValue().trim().isEmpty()) {
                    etChassisNumber.setHint(getResources().getString(R.string.enter_chassis_no));
                } else {
                    if (existingModel.getValue().split("///").length > 1 && !existingModel.getValue().split("///")[1].trim().isEmpty())
                        etChassisNumber.setText(existingModel.getValue().split("///")[1]);
                    else
                        etChassisNumber.setHint(getResources().getString(R.string.enter_chassis_no));
                }
            } else if (identifierModel.getId_().equals("1")) { //Engine Format
                if (existingModel.getValue().trim().isEmpty()) {
                    etChassisNumber.setHint(getResources().getString(R.string.enter_engine_no));
                } else {
                    if (existingModel.getValue().split("///").length > 2 && !existingModel.getValue().split("///")[2].trim().isEmpty())
                        etChassisNumber.setText(existingModel.getValue().split("///")[2]);
                    else
                        etChassisNumber.setHint(getResources().getString(R.string.enter_engine_no));
                }
            }

            // "model_" carries the vehicle's previous reading. A kilometre or hour type is applied
            // through the [4] branch and then locked, so the new reading uses the same unit as the
            // old one.
            existingKMModel = data.getParcelableExtra("model_");
            if (existingKMModel.getId_().equals("8040") || existingKMModel.getId_().equals("8041")) {
                onClick(existingKMModel, getResources().getIntArray(R.array.permissions)[4]);
                textHelpers.diasbleViews(et_km_reading_type);
            }

            // Driver name and mobile are prefilled from the packed amount.
            if (existingModel.getAmount().split("///").length > 0 && !existingModel.getAmount().split("///")[0].trim().isEmpty()) {
                String driver_name_ = existingModel.getAmount().split("///")[0];
                if (!driver_name_.isEmpty())
                    etDriverName.setText(driver_name_);
                else
                    etDriverMobile.getText().clear();
            }
            if (existingModel.getAmount().split("///").length > 1 && !existingModel.getAmount().split("///")[1].trim().isEmpty()) {
                String driver_mobile_ = existingModel.getAmount().split("///")[1];
                if (!driver_mobile_.isEmpty())
                    etDriverMobile.setText(driver_mobile_);
                else
                    etDriverMobile.getText().clear();
            }

        } else if (requestCode == getResources().getIntArray(R.array.permissions)[7] && resultCode == RESULT_OK) {
            // The picked plate is kept so that submit can send its server id when the text still
            // matches.
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            etRegNo.getText().clear();
            etRegNo.append(dropdownModel.getValue());
            tradePlateModel = dropdownModel;
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[8] && resultCode == RESULT_OK) {
            // Takes back both inventory lists from the second form, so returning to it keeps the
            // choices made there.
            inventryItemsArrayList = data.getParcelableArrayListExtra("arrayList");
            inventryOilArrayList = data.getParcelableArrayListExtra("arrayList_");
        }
    }

    /**
     * Shows a square thumbnail with 100 dp sides, so 200 px at density 2.0, with Picasso's memory
     * cache bypassed. That way a new photo at the same path is not replaced by an older cached
     * image.
     */
    private void setPicassoImage(ImageView imageView, File file) {
        int size = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        Picasso.get().load(file).error(R.drawable.ic_tvs_logo).placeholder(R.drawable.loading).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(size, size).centerCrop().noFade().into(imageView);
        DropdownModel model = new DropdownModel();
        // Keeps the file path on the view under the R.integer.one tag, wrapped in a
        // DropdownModel's amount field.
        model.setAmount(file.getAbsolutePath());
        imageView.setTag(R.integer.one, model);
    }

    @Override
    public void onClick(View view) {
        // The capture intent is built on every click, but only the four capture cases use it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ImageViewHelper imageViewHelper = new ImageViewHelper(this, this);
        switch (view.getId()) {
            case R.id.cl_vehicle:
                // Each capture case runs only if a camera app can handle the intent. deleteFile()
                // then makes a new target file and URI, so the capture goes to a fresh path.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    deleteFile();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The request code picks the photo slot the result fills: [0] vehicle, [1] km,
                    // [2] driver, [3] chassis.
                    startActivityForResult(intent, getResources().getIntArray(R.array.permissions)[0]);
                    grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;
            case R.id.cl_km_reading:
                if (intent.resolveActivity(getPackageManager()) != null) {
                    deleteFile();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, getResources().getIntArray(R.array.permissions)[1]);
                    grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;
            case R.id.cl_driver_pto:
                if (intent.resolveActivity(getPackageManager()) != null) {
                    deleteFile();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, getResources().getIntArray(R.array.permissions)[2]);
                    grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;
            case R.id.cl_chassis_pto:
                if (intent.resolveActivity(getPackageManager()) != null) {
                    deleteFile();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, getResources().getIntArray(R.array.permissions)[3]);
                    grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;
            // Tapping a thumbnail toggles its view and delete buttons together.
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
            case R.id.iv_chassis_image:
                if (ivChassisView.getVisibility() == View.VISIBLE) {
                    ivChassisView.setVisibility(View.INVISIBLE);
                    ivChassisDelete.setVisibility(View.INVISIBLE);
                } else {
                    ivChassisView.setVisibility(View.VISIBLE);
                    ivChassisDelete.setVisibility(View.VISIBLE);
                }
                break;


            // Opens the full photo through ImageViewHelper.loadPhoto, using the thumbnail view.
            case R.id.iv_vehicle_view:
                imageViewHelper.loadPhoto(ivVehicleImage);
                break;
            case R.id.iv_km_view:
                imageViewHelper.loadPhoto(ivKmRead);
                break;
            case R.id.iv_driver_view:
                imageViewHelper.loadPhoto(ivDriverImage);
                break;
            case R.id.iv_chassis_view:
                imageViewHelper.loadPhoto(ivChassisImage);
                break;

            // Deleting swaps the card back to the add button and sets the slot to null, keeping
            // the list at four entries. The image file itself is not removed here.
            case R.id.iv_vehicle_delete:
                ivVehicleView.setVisibility(View.INVISIBLE);
                ivVehicleDelete.setVisibility(View.INVISIBLE);
                cvVehicleImage.setVisibility(View.INVISIBLE);
                ivVehicle.setVisibility(View.VISIBLE);
                addVehiclePto.setVisibility(View.VISIBLE);
                fileArrayList.remove(0);
                fileArrayList.add(0, null);
                break;
            case R.id.iv_km_delete:
                ivKmView.setVisibility(View.INVISIBLE);
                ivKmDelete.setVisibility(View.INVISIBLE);
                cvKmImage.setVisibility(View.INVISIBLE);
                ivKmReading.setVisibility(View.VISIBLE);
                tvAddKm.setVisibility(View.VISIBLE);
                fileArrayList.remove(1);
                fileArrayList.add(1, null);
                break;
            case R.id.iv_driver_delete:
                ivDriverView.setVisibility(View.INVISIBLE);
                ivDriverDelete.setVisibility(View.INVISIBLE);
                cvDriverImage.setVisibility(View.INVISIBLE);
                tvAddDriverPto.setVisibility(View.VISIBLE);
                ivDriverPto.setVisibility(View.VISIBLE);
                fileArrayList.remove(2);
                fileArrayList.add(2, null);
                break;
            case R.id.iv_chassis_delete:
                ivChassisView.setVisibility(View.INVISIBLE);
                ivChassisDelete.setVisibility(View.INVISIBLE);
                cvChassisImage.setVisibility(View.INVISIBLE);
                tvAddChassisPto.setVisibility(View.VISIBLE);
                ivChassisPto.setVisibility(View.VISIBLE);
                fileArrayList.remove(3);
                fileArrayList.add(3, null);
                break;
            case R.id.btn_submit:
                if (valid()) {
                    // The one reading input is sent as either the kilometre or the hour value, and
                    // the other value is "0". For example, type "8041" with 1200 entered gives km
                    // "0" and hours "1200".
                    String kmReading = readingTypeModel.getId_().contains("8040") ? etKmReading.getText().toString().trim() : "0";
                    String hrReading = readingTypeModel.getId_().contains("8041") ? etKmReading.getText().toString().trim() : "0";
                    ArrayList<DropdownModel> arrayList = new ArrayList<>();
                    // search_type is "0" for manual entry and "1" for existing vehicle. vehicle_id
                    // is added only for an existing vehicle.
                    arrayList.add(new DropdownModel("search_type", rd2.isChecked() ? "0" : "1"));
                    if (rd1.isChecked()) {
                        arrayList.add(new DropdownModel("vehicle_id", existingModel.getId_()));
                    }
                    arrayList.add(new DropdownModel("is_registered", radioButtonUnReg.isChecked() ? "0" : "1"));
                    if (radioButtonUnReg.isChecked()) {
                        // If the text still equals the picked plate, that plate's stored id is
                        // sent. Otherwise callTradePlate looks the text up in the full plate list.
                        if (etRegNo.getText().toString().trim().equals(tradePlateModel.getValue())) {
                            arrayList.add(new DropdownModel("trade_plate_number", tradePlateModel.getAmount()));
                        } else
                            arrayList.add(new DropdownModel("trade_plate_number", callTradePlate(etRegNo.getText().toString().trim())));
                        arrayList.add(new DropdownModel("registration_number", ""));
                    } else {
                        arrayList.add(new DropdownModel("trade_plate_number", ""));
                        arrayList.add(new DropdownModel("registration_number", etRegNo.getText().toString().trim()));
                    }
                    // A reading type that is neither "8040" nor "8041" adds no reading keys at
                    // all.
                    if (readingTypeModel.getId_().equals("8041")) {
                        arrayList.add(new DropdownModel("km_reading", "0"));
                        arrayList.add(new DropdownModel("hr_reading", hrReading));
                    } else if (readingTypeModel.getId_().equals("8040")) {
                        arrayList.add(new DropdownModel("km_reading", kmReading));
                        arrayList.add(new DropdownModel("hr_reading", "0"));
                    }
                    arrayList.add(new DropdownModel("driver_name", etDriverName.getText().toString().trim()));
                    arrayList.add(new DropdownModel("driver_mobile_number", etDriverMobile.getText().toString().trim()));
                    arrayList.add(new DropdownModel("gate_in_remarks", etRemarks.getText().toString().trim()));
                    // With the chassis identifier, the typed chassis number is sent together with
                    // the vehicle's engine number if the vehicle has one.
                    if (identifierModel.getId_().equals("0")) {
                        arrayList.add(new DropdownModel("chassis_number", etChassisNumber.getText().toString().trim()));
                        if (existingModel.getValue().split("///").length > 2 && !existingModel.getValue().split("///")[2].isEmpty()) {
                            arrayList.add(new DropdownModel("engine_number", existingModel.getValue().split("///")[2]));
                        } else {
                            // the vehicle has none: the engine field is open for typing
                            arrayList.add(new DropdownModel("engine_number", etEngineNumber.getText().toString().trim()));
                        }
                    } else if (identifierModel.getId_().equals("1")) {
                        // With the engine identifier, etChassisNumber holds the engine number, and
                        // the chassis number is taken from the vehicle only if it has one.
                        if (existingModel.getValue().split("///").length > 1 && !existingModel.getValue().split("///")[1].isEmpty()) {
                            arrayList.add(new DropdownModel("chassis_number", existingModel.getValue().split("///")[1]));
                        }
                        arrayList.add(new DropdownModel("engine_number", etChassisNumber.getText().toString().trim()));
                    }
                    // When no identifier was chosen, both fields are sent as typed.
                    if (identifierModel.getId_().isEmpty()) {
                        arrayList.add(new DropdownModel("chassis_number", etChassisNumber.getText().toString().trim()));
                        arrayList.add(new DropdownModel("engine_number", etEngineNumber.getText().toString().trim()));
                    }
                    arrayList.add(new DropdownModel("km_reading_type_id", readingTypeModel.getId_()));
                    IntentHelpers helpers = new IntentHelpers(this, this);
                    Intent intent_ = new Intent(GateInFormOneActivity.this, GateInFormTwoActivity.class);
                    // The field list, the four photo slots (serialisable Files, any of which may
                    // be null) and both inventory lists go to the second form. Request code [8]
                    // brings the inventory lists back.
                    intent_.putParcelableArrayListExtra("list", arrayList);
                    intent_.putExtra("list_", fileArrayList);
                    intent_.putParcelableArrayListExtra("list_1", inventryItemsArrayList);
                    intent_.putParcelableArrayListExtra("list_2", inventryOilArrayList);
                    helpers.startActivtyForResult(intent_, getResources().getIntArray(R.array.permissions)[8]);
                }
                break;
            case R.id.et_km_reading_type:
                IntentHelpers intentHelpers = new IntentHelpers(this, this);
                // Opens the reading-type picker with the current id preselected. Its result comes
                // back as code [4].
                intentHelpers.dropdownStartActivty(dropdownModelArrayList, getResources().getIntArray(R.array.permissions)[4], "Reading Type", 0, readingTypeModel.getId_(), this);
                break;
            case R.id.et_chassis_engine_no:
                IntentHelpers intentHelpers1 = new IntentHelpers(this, this);
                // Opens the chassis-or-engine picker. Its result comes back as code [5].
                intentHelpers1.dropdownStartActivty(indendifierArrayList, getResources().getIntArray(R.array.permissions)[5], "Chassis or Engine Number", 0, identifierModel.getId_(), this);
                break;
            // No listener is registered for the mobile field, so only the search field reaches
            // this case.
            case R.id.et_driver_mobile:
            case R.id.et_search:
                String search = "";
                if (!etSearch.getText().toString().trim().isEmpty()) {
                    // With text present, the query is the bare text when the picked vehicle's id
                    // is "0", and "id~~text" otherwise. The vehicle search result comes back as
                    // code [6].
                    search = existingModel.getId_().equals("0") ? etSearch.getText().toString().trim() : existingModel.getId_() + "~~" + etSearch.getText().toString().trim();
                }
                IntentHelpers intentHelpers_ = new IntentHelpers(this, this);
                intentHelpers_.dropdownStartActivty(getResources().getIntArray(R.array.permissions)[6], getResources().getString(R.string.vehicle), 0, search, 1);
                break;

        }

    }

    /**
     * Finds the server id for a plate by exact, case-sensitive text match, and returns "" when no
     * plate matches.
     */
    private String callTradePlate(String value) {
        for (int i = 0; i < dropdownTradePlateModelArrayList.size(); i++) {
            DropdownModel model = dropdownTradePlateModelArrayList.get(i);
            if (value.equals(model.getValue()))
                return model.getAmount();
        }
        return "";
    }

    /**
     * Checks the rules in a fixed order, shows a toast for the first one that fails and returns
     * false. Only the vehicle and km photos are required.
     */
    private boolean valid() {
        if (fileArrayList.get(0) == null) {
            toast(getResources().getStringArray(R.array.gate_in_req)[0]);
            return false;
        }
        if (fileArrayList.get(1) == null) {
            toast(getResources().getStringArray(R.array.gate_in_req)[1]);
            return false;
        }
        // In existing-vehicle mode a vehicle must have been searched.
        if (rd1.isChecked()) {
            if (etSearch.getText().toString().trim().isEmpty()) {
                toast(getResources().getStringArray(R.array.gate_in_req)[15]);
                return false;
            }
        }
        if (radioButtonReg.isChecked()) {
            if (etRegNo.getText().toString().trim().isEmpty()) {
                toast(getResources().getStringArray(R.array.gate_in_req)[3]);
                return false;
            } else if (!etRegNo.getText().toString().trim().replaceAll("-", "").matches(getResources().getString(R.string.vehicel_reg_number_pattern))) {
                toast(getResources().getStringArray(R.array.gate_in_req)[3]);
                return false;
            }
        } else if (radioButtonUnReg.isChecked()) {
        }
        // An existing vehicle must supply both chassis and engine numbers. Manual entry must first
        // choose an identifier.
        if ((rd1.isChecked())) {
            if (etChassisNumber.getText().toString().trim().isEmpty()) {
                toast(getResources().getStringArray(R.array.gate_in_req)[8]);
                return false;
            }
            if (etEngineNumber.getText().toString().trim().isEmpty()) {
                toast(getResources().getStringArray(R.array.gate_in_req)[13]);
                return false;
            }
        } else {
            if (identifierModel.getId_().isEmpty()) {
                toast(getResources().getStringArray(R.array.gate_in_req)[12]);
                return false;
            }
        }
        // Whichever identifier is chosen, the shared field must not be empty. The message names
        // chassis for "0" and engine for "1".
        if (etChassisNumber.getText().toString().trim().isEmpty()) {
            if (identifierModel.getId_().equals("0")) {
                toast(getResources().getStringArray(R.array.gate_in_req)[8]);
                return false;
            } else if (identifierModel.getId_().equals("1")) {
                toast(getResources().getStringArray(R.array.gate_in_req)[11]);
                return false;
            }
        }

        // An empty reading always fails, and the message depends on whether a type is chosen and
        // which one.
        if (etKmReading.getText().toString().trim().isEmpty()) {
            if (readingTypeModel.getId_().trim().isEmpty())
                toast(getResources().getStringArray(R.array.gate_in_req)[9]);
            else if (readingTypeModel.getId_().contains("8040"))
                toast(getResources().getStringArray(R.array.gate_in_req)[5]);
            else if (readingTypeModel.getId_().contains("8041"))
                toast(getResources().getStringArray(R.array.gate_in_req)[14]);
            return false;
        }
        try {
            if (rd1.isChecked()) {
                // For an existing vehicle, the new reading must be strictly greater than the
                // previous one. For example, previous 12000 rejects 12000 and accepts 12001.
                if (existingKMModel.getId_().equals("8040") && Double.parseDouble(etKmReading.getText().toString()) <= Double.parseDouble(existingKMModel.getAmount())) {
                    toast("Kindly enter the Kilometer reading more than " + existingKMModel.getAmount());
                    return false;
                } else if (existingKMModel.getId_().equals("8041") && Double.parseDouble(etKmReading.getText().toString()) <= Double.parseDouble(existingKMModel.getAmount())) {
                    toast("Kindly enter the Hours reading more than " + existingKMModel.getAmount());
                    return false;
                }
            }
        } catch (Exception e) {
            // If the reading cannot be parsed, or no previous reading is set, the exception is
            // only printed and the reading check is skipped.
            e.printStackTrace();
        }
        // The mobile number is optional, and only a non-empty value is checked against the
        // pattern.
        if (!etDriverMobile.getText().toString().trim().isEmpty()) {
            Pattern mobileNoPattern = Pattern.compile(getResources().getString(R.string.mobile_pattern));
            Matcher mobileNoMatcher = mobileNoPattern.matcher(etDriverMobile.getText().toString().trim());
            if (!mobileNoMatcher.matches()) {
                toast(getResources().getString(R.string.mobile_valid));
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are checked on every resume. From API 33 the image-media permission replaces
        // the read and write storage permissions.
        RxPermissions rxPermissions = new RxPermissions(this);
        if (Build.VERSION.SDK_INT >= 33) {
            boolean isAudioGranted = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
            boolean isCameraGranted = rxPermissions.isGranted(Manifest.permission.CAMERA);
            boolean isGalleryGranted = rxPermissions.isGranted(Manifest.permission.READ_MEDIA_IMAGES);
            if (!isAudioGranted || !isCameraGranted || !isGalleryGranted) {
                // RxPermissions emits one combined result, so if any permission is refused the
                // user gets a toast and the permission screen from IntentHelpers.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES).subscribe(granted -> {
                    if (!granted) {
                        toast(getResources().getString(R.string.kindly_allow_required_permissions));
                        IntentHelpers helpers = new IntentHelpers(GateInFormOneActivity.this, GateInFormOneActivity.this);
                        helpers.permissionIntent();
                    }
                });
            }
        } else {
            boolean isAudioGranted = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
            boolean isCameraGranted = rxPermissions.isGranted(Manifest.permission.CAMERA);
            boolean isStorageGranted = rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean isWriteStorageGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!isAudioGranted || !isCameraGranted || !isStorageGranted || !isWriteStorageGranted) {
                rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (!granted) {
                        toast(getResources().getString(R.string.kindly_allow_required_permissions));
                        IntentHelpers helpers = new IntentHelpers(GateInFormOneActivity.this, GateInFormOneActivity.this);
                        helpers.permissionIntent();
                    }
                });
            }
        }
    }

    /**
     * Creates a new capture target, the file and its URI, in the cache folder, naming it after the
     * current time. Two captures in the same second get the same name.
     */
    private void deleteFile() {
        String dateFormat = "dd-MM-yyyy hh-mm-ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date();
        File folder = new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[0]);
        // Creates the folder if it is missing, since onCreate removes it on a fresh start.
        if (!folder.exists()) folder.mkdirs();
        file = new File(folder, sdf.format(date) + getResources().getStringArray(R.array.file_folder_names)[0] + ".jpg");
        // A FileProvider URI lets the camera app write into this app's cache directory.
        uri = FileProvider.getUriForFile(this, getResources().getString(R.string.fileprovider), file);
    }

    /**
     * Loads the form's dropdown data. On success it fills the lists and calls init(); on any
     * failure it shows a toast and leaves the screen.
     */
    public void callApi(View mainContent) {
        // Without a connection it returns early, so init() never runs and the form stays unbound.
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        Retrofit retrofit = retrofitClientInstance.getRetrofitInstance(token);
        RetroFotAPIInterface apiInterface = retrofit.create(RetroFotAPIInterface.class);
        Call<Object> call = apiInterface.Get(url + getResources().getStringArray(R.array.gate_in_details)[0]);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            // Shows progress before enqueueing. Each path in onResponse and onFailure dismisses
            // it.
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            // The response body is turned back into JSON text with Gson, using
                            // DoubleSerializer for Double values, and read with org.json.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.optBoolean("success")) {
                                JSONArray jsonArray = jsonObject.optJSONObject("extras").optJSONArray("reading_type_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DropdownModel dropdownModel = new DropdownModel();
                                    // Reading types with a blank id are skipped. Any other id
                                    // becomes "8040" if it contains "8040" and "8041" otherwise.
                                    if (jsonArray.optJSONObject(i).optString("id").trim().isEmpty())
                                        continue;
                                    dropdownModel.setId_(jsonArray.optJSONObject(i).optString("id").contains("8040") ? "8040" : "8041");
                                    dropdownModel.setValue(jsonArray.optJSONObject(i).optString("name"));
                                    dropdownModelArrayList.add(dropdownModel);
                                }
                                JSONObject jsonObjectinvItems = jsonObject.optJSONObject("extras").optJSONObject("inventory_type_list");
                                if (jsonObjectinvItems != null) {
                                    Iterator<String> keys = jsonObjectinvItems.keys();
                                    while (keys.hasNext()) {
                                        String keyValue = keys.next();
                                        if (jsonObjectinvItems.get(keyValue) instanceof JSONObject) {
                                            InventryItemsModel dropdownModel = new InventryItemsModel();
                                            JSONObject jsonObject_ = (JSONObject) jsonObjectinvItems.get(keyValue);
                                            dropdownModel.setId_(jsonObject_.optString("id"));
                                            dropdownModel.setValue(jsonObject_.optString("name"));
                                            // A missing field_type_id counts as 11, so such items
                                            // go to the item list rather than the oil list.
                                            if (jsonObject_.optInt("field_type_id", 11) == 11)
                                                inventryItemsArrayList.add(dropdownModel);
                                            else inventryOilArrayList.add(dropdownModel);
                                        }
                                    }
                                }
                                // optJSONArray returns null when the plate list is missing. The
                                // loop would then throw, and the catch below leaves the screen.
                                JSONArray jsonArray_ = jsonObject.optJSONObject("extras").optJSONArray("trade_plate_number_list");
                                for (int i = 0; i < jsonArray_.length(); i++) {
                                    DropdownModel dropdownModel = new DropdownModel();
                                    dropdownModel.setId_(jsonArray_.optJSONObject(i).optString("trade_plate_number"));
                                    dropdownModel.setValue(jsonArray_.optJSONObject(i).optString("trade_plate_number"));
                                    dropdownModel.setAmount(jsonArray_.optJSONObject(i).optString("id"));
                                    dropdownTradePlateModelArrayList.add(dropdownModel);
                                }
                                // The identifier choices are built locally, not taken from the
                                // server.
                                DropdownModel dropdownModel_ = new DropdownModel();
                                dropdownModel_.setId_("0");
                                dropdownModel_.setValue("Chassis Number");
                                indendifierArrayList.add(dropdownModel_);

                                DropdownModel dropdownModel_1 = new DropdownModel();
                                dropdownModel_1.setId_("1");
                                dropdownModel_1.setValue("Engine Number");
                                indendifierArrayList.add(dropdownModel_1);
                                // Seeds the packed vehicle value with three blank parts, so the
                                // [5] branch can index parts 1 and 2 before any vehicle is picked.
                                existingModel.setValue(" /// /// ///");
                                // Views are bound only now, after every list the listeners need
                                // has been filled.
                                init(mainContent);
                            } else {
                                // On success false, the first error, error or message found is
                                // shown, followed by the generic server error, and the screen
                                // closes.
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                                toast(getResources().getString(R.string.server_error));
                                onBackPressed();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            toast(getResources().getString(R.string.server_error));
                            onBackPressed();
                        }
                    } else if (response.code() == 401) {
                        // A 401 response logs out.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                        onBackPressed();
                    }
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {
                    // A connection failure gets the no-network toast first, and then the
                    // server-error toast.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    progressBarHelper.dismissProgress();
                    toast(getResources().getString(R.string.server_error));
                    onBackPressed();
                }
            });
        } catch (Throwable exception) {
            // This catches failures that happen while showing progress or enqueueing.
            progressBarHelper.dismissProgress();
            except(String.valueOf(exception), exception);
            toast(getResources().getString(R.string.server_error));
            onBackPressed();
        }
    }

    /**
     * Popup selections are delivered as a synthetic RESULT_OK with the "model" extra, so they
     * share the dropdown branches in onActivityResult.
     */
    @Override
    public void onClick(DropdownModel dropdownModel, Integer code) {
        Intent intent = new Intent();
        intent.putExtra("model", dropdownModel);
        onActivityResult(code, RESULT_OK, intent);
    }

    /**
     * Converts dp to pixels using the system display density, truncating the result. For example,
     * 16 dp at density 3.0 gives 48.
     */
    public int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Writes a JPEG copy at quality 80 to a new temp file named with prefix, then inserts it at
     * index in fileArrayList. The first decode reads only bounds and its result is not used; the
     * second decodes at full resolution. Exceptions are swallowed; the copy is inserted only
     * after it is written, and a failure leaves the slot empty.
     */
    public void imageCompress(Integer index, File sourceFile, String prefix) {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The sample size is set on the bounds-only options, and the second decode uses fresh
            // options without it.
            options.inSampleSize = 6;

            InputStream inputStream = new FileInputStream(sourceFile);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            BitmapFactory.Options options1 = new BitmapFactory.Options();

            InputStream inputStream1 = new FileInputStream(sourceFile);
            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream1, null, options1);
            inputStream1.close();

            // createTempFile without a directory uses the system temp directory, and each call
            // gives a new unique name.
            File desFile = File.createTempFile(prefix, ".jpg");
            FileOutputStream fis = new FileOutputStream(desFile);
            try {
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fis);
                fis.flush();
            } finally {
                fis.close();
            }
            // This insert restores the slot that the caller removed, keeping the list at four
            // entries.
            fileArrayList.add(index, desFile);
        } catch (Exception e) {
            // On failure null is inserted, so the slot still exists but counts as having no photo.
            fileArrayList.add(index, null);
        }
    }
}
