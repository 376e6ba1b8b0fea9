/*
 * Shows the repair orders of one gate pass for a job card, each with an editable bill amount, lets
 * the user attach camera photos, and submits invoice details, amounts and photos as one multipart
 * request. onCreate reads the job card and inward models from the intent and calls callAPI. When
 * that fetch succeeds, callAPI fills repairOrderArraylist and calls init, which builds one input
 * row per repair order in llItem. The save button runs valid and then callNext, and both read row
 * i of llItem as the amount for repair order i. The photo list inside inwardListModel is shared by
 * capture (onActivityResult), delete (setImagesViews) and upload (callNext).
 */
package com.pelvero.connect.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drawer screen that listens for clicks on the date field and on the save, cancel and add-photo
 * views.
 */
public class UpdateOSLBillActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Inflated form content, kept so the callAPI success callback can pass it to init.
     */
    private ConstraintLayout addView;
    private EditText etInvoceAmount;
    private EditText etInvoieDate;
    private LinearLayout llItem;
    /**
     * Taken from the chosen gate pass's entity_id in callAPI and sent as work_order_id; it stays
     * null until that fetch succeeds.
     */
    private Integer entityId;
    private EditText etInvoiceNumber;
    /**
     * Pattern for the invoice date field; day 5 of month index 2 renders as 05-03 followed by the
     * four-digit year.
     */
    private final String dateFormat = "dd-MM-yyyy";
    /**
     * Holds the last picked date so the picker reopens on it; it starts at the current time.
     */
    private Calendar calendar = Calendar.getInstance();
    protected SimpleDateFormat sdf;
    /**
     * Camera output target, created by deleteFile before each capture and saved across recreation
     * in onSaveInstanceState.
     */
    private File file = null;
    /**
     * FileProvider content URI for file, handed to the camera app; it is not saved in the bundle.
     */
    private Uri uri;
    private LinearLayout l1;
    /**
     * Its vehicle image list is the attachment list that capture, delete and upload all read and
     * change.
     */
    private InwardListModel inwardListModel;
    /**
     * Entry i pairs with child row i of llItem; valid and callNext both read amounts by that
     * shared index.
     */
    private ArrayList<InventryItemsModel> repairOrderArraylist = new ArrayList<>();
    private JobCardListModel jobCardListModel;
    /**
     * Collects the server ids of removed images that carried a DropdownModel.
     */
    private ArrayList<String> deletedImagesArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            addView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_update_osl, drawerAddLayout, false);
            // A missing "model_" extra makes callAPI throw, and the catch below passes that to
            // except.
            jobCardListModel = (JobCardListModel) getIntent().getParcelableExtra("model_");
            inwardListModel = (InwardListModel) getIntent().getParcelableExtra("model");
            drawerAddLayout.addView(addView, drawerAddLayout.getChildCount());
            tvTitle.setText(R.string.update_osl_bill_details);
            // Restores the camera target path only when one was saved, so a result arriving after
            // recreation can still read the photo.
            if (savedInstanceState != null && savedInstanceState.getString("osl_bill_file") != null)
                file = new File(savedInstanceState.getString("osl_bill_file"));
            // The form rows are built later, in the response callback, not during onCreate.
            callAPI();
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Called only from the callAPI success path, after repairOrderArraylist is set; it binds the
     * form fields and appends one row per repair order.
     */
    private void init(ConstraintLayout addView) {
        TextView tvInvoceNumber = addView.findViewById(R.id.tv_invoce_number);
        TextView tvInvoiceAmmount = addView.findViewById(R.id.tv_invoice_amount);
        TextView tvInvoiceDate = addView.findViewById(R.id.tv_invoice_date);

        ImageView ivAddItem = addView.findViewById(R.id.iv_add_item);
        etInvoieDate = addView.findViewById(R.id.et_invoce_date);
        etInvoiceNumber = addView.findViewById(R.id.et_invoce_no);
        etInvoceAmount = addView.findViewById(R.id.et_invoce_amount);
        Button btCancel = addView.findViewById(R.id.bt_cancel);
        Button btSave = addView.findViewById(R.id.bt_save);
        llItem = addView.findViewById(R.id.ll_item);

        btSave.setOnClickListener(this);
        ivAddItem.setOnClickListener(this);
        btSave.setText(R.string.submit);
        btCancel.setOnClickListener(this);
        // Same handler as the other views, passed as a method reference.
        etInvoieDate.setOnClickListener(this::onClick);
        l1 = addView.findViewById(R.id.ll_item_image);
        TextHelpers textHelpers = new TextHelpers();
        textHelpers.setMandatory(tvInvoceNumber, tvInvoiceAmmount, tvInvoiceDate);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < repairOrderArraylist.size(); i++) {
            InventryItemsModel inventryItemsModel = repairOrderArraylist.get(i);
            View view = inflater.inflate(R.layout.row_update_osl_bill, null);
            // Rows are appended in list order, which keeps child i aligned with repair order i.
            llItem.addView(view);
            TextView tv1 = view.findViewById(R.id.tv_1);
            TextView tv2 = view.findViewById(R.id.tv_2);
            EditText et1 = view.findViewById(R.id.et_1);
            tv1.setText(inventryItemsModel.getRemarks());
            tv2.setText(inventryItemsModel.getValue());
            // Prefills the row with the order's amount, which valid also uses as the upper limit;
            // a null amount here throws.
            et1.setText(inventryItemsModel.getAmount().toString());
            // Rows whose IsAvailable is 0 have their field disabled, but their text is still
            // checked and sent.
            if (inventryItemsModel.getIsAvailable() == 0) {
                textHelpers.diasbleViews(et1);
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_invoce_date:
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        this, R.style.calenderTheme,
                        dateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
                // Future dates cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;
            case R.id.bt_save:
                // The request is sent only after every check in valid passes.
                if (valid()) {
                    callNext();
                }
                break;
            case R.id.bt_cancel:
                onBackPressed();
                break;

            case R.id.iv_add_item:
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                new ImageViewHelper(this, this);
                // Runs only when some installed app can handle image capture.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Must run before EXTRA_OUTPUT is set, because it creates the new file and the
                    // uri that points to it.
                    deleteFile();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    takePictureIntent.putExtra("return-data", true);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The request code is the first entry of the permissions int array, and
                    // onActivityResult compares against the same value.
                    startActivityForResult(takePictureIntent, getResources().getIntArray(R.array.permissions)[0]);
                    grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                break;
        }
    }

    /**
     * Posts the invoice fields, per-order amounts and captured photos; it returns early with a
     * toast when there is no connection.
     */
    private void callNext() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("invoice_number", etInvoiceNumber.getText().toString().trim());
        hashMap.put("invoice_date", etInvoieDate.getText().toString().trim());
        hashMap.put("invoice_amount", etInvoceAmount.getText().toString().trim());
        // The gate pass id was written into the job card by callAPI.
        hashMap.put("job_card_id", jobCardListModel.getJobCardId() + "");
        hashMap.put("gate_pass_id", jobCardListModel.getGatePassId() + "");
        hashMap.put("work_order_id", entityId + "");
        hashMap.put("work_order_id", entityId + "");
        // For order i, two indexed keys are added; the second order, for example, gives
        // gate_pass_repair_order[1][job_order_repair_id] and
        // gate_pass_repair_order[1][osl_amount].
        for (int i = 0; i < repairOrderArraylist.size(); i++) {
            InventryItemsModel inventryItemsModel = repairOrderArraylist.get(i);
            hashMap.put("gate_pass_repair_order[" + i + "][job_order_repair_id]", inventryItemsModel.getId_());
            hashMap.put("gate_pass_repair_order[" + i + "][osl_amount]", ((EditText) llItem.getChildAt(i).findViewById(R.id.et_1)).getText().toString().trim());
        }

        // Only entries that have a file part are uploaded, and each part is rebuilt from the
        // entry's file. The part name uses the list index, so in a list of [server image, new
        // photo] only osl_work_order_attachments[1] is sent.
        ArrayList<MultipartBody.Part> images = new ArrayList<>();
        for (int i = 0; i < inwardListModel.getVehicleImagesModel().getImageModelArrayList().size(); i++) {
            if (inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i).getFilePart() != null) {
                File imageFile = inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i).getFile();
                images.add(MultipartBody.Part.createFormData("osl_work_order_attachments[" + i + "]", imageFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)));
            }
        }

        // The endpoint is the base url plus the fourth entry of material_gatepass_api.
        Call<Object> objectCall = apiInterface.HashMpaDetailsFiles(url + getResources().getStringArray(R.array.material_gatepass_api)[3], hashMap, images, "");
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, objectCall);
            objectCall.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress indicator is dismissed before any branch, so every outcome
                    // clears it.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The untyped body is serialized back to JSON with Gson, using
                            // DoubleSerializer for Doubles, and then parsed as a JSONObject.
                            String json = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing success key counts as false because of optBoolean.
                            if (jsonObject.optBoolean("success")) {
                                toast(jsonObject.getString("message"));
                                IntentHelpers helpers = new IntentHelpers(UpdateOSLBillActivity.this, UpdateOSLBillActivity.this);
                                Intent intent = new Intent(UpdateOSLBillActivity.this, InwardVeihcleViewActivity.class);
                                intent.putExtra("model", jobCardListModel);
                                intent.putExtra("flag", 2);
                                // Navigation goes through clearAllIntent, with the redirect class
                                // at index 2, flag 2 and the job card.
                                helpers.clearAllIntent(true, helpers.getRedirectClass().get(2), 2, null, jobCardListModel);
                            } else {
                                // Error text is chosen in order: the first entry of errors, then
                                // error, then message. A null errors list throws and is caught
                                // below.
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            progressBarHelper.dismissProgress();
                            t.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        // A 401 response logs the user out.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The no-network toast appears only if connectivity is actually gone; other
                    // failures show the server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable t) {
            progressBarHelper.dismissProgress();
            t.printStackTrace();
        }
    }

    /**
     * Checks the rows first and then the header fields; the first failure shows a toast and
     * returns false.
     */
    private boolean valid() {
        for (int i = 0; i < repairOrderArraylist.size(); i++) {
            InventryItemsModel inventryItemsModel = repairOrderArraylist.get(i);
            ConstraintLayout constraintLayout = (ConstraintLayout) llItem.getChildAt(i);
            EditText et1 = constraintLayout.findViewById(R.id.et_1);
            Double val;
            try {
                // Empty or non-numeric text, such as "12,5", throws and rejects the row.
                val = Double.parseDouble(et1.getText().toString().trim());
            } catch (NumberFormatException e) {
                toast("Kindly enter OSL bill amount of item " + (i + 1));
                return false;
            }
            // Only a value strictly greater than the order's amount is rejected. For an amount of
            // 500, an entry of 500 passes and 501 fails.
            if (val > inventryItemsModel.getAmount()) {
                toast("Kindly enter OSL bill amount less than " + inventryItemsModel.getAmount() + " of item " + (i + 1));
                return false;
            }
        }
        if (etInvoiceNumber.getText().toString().trim().isEmpty()) {
            toast("Kindly enter invoice number");
            return false;
        }
        // The field counts as unset only while its text is exactly "Select Date".
        if (etInvoieDate.getText().toString().equals("Select Date")) {
            toast("Kinldy select invoice date");
            return false;
        }
        // The invoice amount is checked only for emptiness, not for being a number.
        if (etInvoceAmount.getText().toString().trim().isEmpty()) {
            toast("Kindly enter invoice Amount");
            return false;
        }
        return true;
    }

    /**
     * Fetches the gate pass details for the job card id, picks one gate pass, stores its ids,
     * parses its repair orders and then builds the form with init.
     */
    private void callAPI() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", jobCardListModel.getJobCardId() + "");
        // The endpoint is the base url plus the third entry of material_gatepass_api.
        Call<Object> objectCall = apiInterface.HashMpaDetails(url + getResources().getStringArray(R.array.material_gatepass_api)[2], hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, objectCall);
            objectCall.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String json = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.optBoolean("success")) {

                                JSONObject materialGatePassView = jsonObject.optJSONObject("view_metrial_gate_pass");
                                if (materialGatePassView != null) {
                                    JSONArray attachmentJsonArray = materialGatePassView.optJSONArray("gate_passes");
                                    // The gate pass is chosen by the "position" extra, which
                                    // defaults to 0. A missing gate_passes array or an
                                    // out-of-range index throws, so init never runs and the
                                    // buttons stay unwired.
                                    JSONObject object = (JSONObject) attachmentJsonArray.get(getIntent().getIntExtra("position", 0));
                                    // optInt returns 0 when entity_id is missing.
                                    entityId = object.optInt("entity_id");
                                    jobCardListModel.setGatePassId(object.optInt("id"));
                                    // Without repair_orders, the list stays empty and init builds
                                    // no rows.
                                    if (object.optJSONArray("repair_orders") != null) {
                                        JSONArray jsonArray = object.optJSONArray("repair_orders");
                                        repairOrderArraylist = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<InventryItemsModel>>() {
                                        }.getType());
                                    }
                                }
                                // Also runs when view_metrial_gate_pass is absent, which gives a
                                // form with no rows.
                                init(addView);
                            } else {
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            progressBarHelper.dismissProgress();
                            t.printStackTrace();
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
        } catch (Throwable t) {
            progressBarHelper.dismissProgress();
            t.printStackTrace();
        }
    }

    /**
     * Stores the picked date in calendar so the next dialog opens on it, then writes the formatted
     * text into the date field.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
            // Locale.US keeps the digits ASCII whatever the device locale is.
            sdf = new SimpleDateFormat(dateFormat, Locale.US);
            etInvoieDate.setText(sdf.format(calendar.getTime()) + "");
        }
    };

    /**
     * Creates a fresh, time-stamped target file for the camera and its content URI, and does not
     * touch existing files.
     */
    private void deleteFile() {
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss").format(new Date());
        // The folder is the ninth entry of file_folder_names under the external cache directory,
        // created when it is missing.
        File sdir = new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[8]);
        if (!sdir.exists()) {
            sdir.mkdirs();
        }
        // The name is the timestamp followed by the folder name and ".jpg", so each capture in a
        // different second gets its own file.
        file = new File(sdir, timeStamp + getResources().getStringArray(R.array.file_folder_names)[8] + ".jpg");
        // The authority comes from R.string.fileprovider.
        uri = FileProvider.getUriForFile(this, getResources().getString(R.string.fileprovider), file);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the camera result can still be read if the activity is recreated while the
        // camera is open.
        if (file != null)
            outState.putString("osl_bill_file", file.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getWindow().getDecorView().clearFocus();
        if (resultCode == Activity.RESULT_OK) {
            // Accepts only an OK result carrying the camera request code used in onClick.
            if (requestCode == getResources().getIntArray(R.array.permissions)[0]) {
                try {
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    // The part name uses the current list size, which is the index the new entry
                    // takes; with two images it becomes osl_work_order_attachments[2].
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("osl_work_order_attachments[" + inwardListModel.getVehicleImagesModel().getImageModelArrayList().size() + "]", file.getName(), requestFile);
                    // A captured photo has no DropdownModel, so deleting it records no server id.
                    ImageModel imageModel = new ImageModel(filePart, file, null);
                    inwardListModel.getVehicleImagesModel().getImageModelArrayList().add(imageModel);
                    // All thumbnails are rebuilt so each card's stored position matches its index.
                    l1.removeAllViews();
                    for (int i = 0; i < inwardListModel.getVehicleImagesModel().getImageModelArrayList().size(); i++) {
                        setImagesViews(l1, inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i), i);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds one thumbnail card for an image. It stores the image's list position, as a string in a
     * DropdownModel, under tag R.integer.zero so the delete handler can find the entry.
     */
    private void setImagesViews(LinearLayout l12, ImageModel imageModel, Integer position) {
        View view1 = getLayoutInflater().inflate(R.layout.layout_cv_image, null);
        l12.addView(view1, l12.getChildCount());

        ImageView ivCaptureImageImage = view1.findViewById(R.id.iv_capture_image);
        TextView ivAddItem = view1.findViewById(R.id.tv_add_item);
        ImageView ivDelete = view1.findViewById(R.id.iv_delete);
        ImageView ivView = view1.findViewById(R.id.iv_view);
        ivAddItem.setVisibility(View.INVISIBLE);
        ImageView ivVehicleImage = view1.findViewById(R.id.iv_vehicle_image);
        CardView cvVehicleImage = view1.findViewById(R.id.cv_vehicle_image);
        DropdownModel dropdownModel = new DropdownModel();
        dropdownModel.setAmount(String.valueOf(position));
        ivCaptureImageImage.setTag(R.integer.zero, dropdownModel);
        ivDelete.setTag(R.integer.zero, dropdownModel);
        ivCaptureImageImage.setBackground(null);
        // A local file takes priority; otherwise a server image with a non-empty id is loaded from
        // job_order_attachments plus its value. Without either, only the empty capture view
        // remains.
        if (imageModel.getFile() != null) {
            ivCaptureImageImage.setVisibility(View.INVISIBLE);
            ivVehicleImage.setVisibility(View.VISIBLE);
            cvVehicleImage.setVisibility(View.VISIBLE);
            setPicassoImage(ivVehicleImage, imageModel.getFile());
        } else if (imageModel.getDropdownModel() != null && !imageModel.getDropdownModel().getId_().isEmpty()) {
            ivCaptureImageImage.setVisibility(View.INVISIBLE);
            ivVehicleImage.setVisibility(View.VISIBLE);
            cvVehicleImage.setVisibility(View.VISIBLE);
            setPicassoImage(ivVehicleImage, Uri.parse(job_order_attachments + imageModel.getDropdownModel().getValue()));
        }

        ivVehicleImage.setOnClickListener(view -> {
            // 0 equals View.VISIBLE, so each tap on the thumbnail toggles the delete and view
            // icons.
            if (ivDelete.getVisibility() == 0) {
                ivDelete.setVisibility(View.INVISIBLE);
                ivView.setVisibility(View.INVISIBLE);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
                ivView.setVisibility(View.VISIBLE);
            }
        });
        ivDelete.setOnClickListener(view -> {
            try {
                DropdownModel dropdownModel1 = (DropdownModel) view.getTag(R.integer.zero);
                // Reads the position saved on this card when it was built.
                int pos = Integer.parseInt(dropdownModel1.getAmount());
                if (inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(pos).getDropdownModel() != null) {
                    deletedImagesArrayList.add(inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(pos).getDropdownModel().getId_());
                }
                l12.removeAllViews();
                // parseInt yields an int, so this removes by index, not by object.
                inwardListModel.getVehicleImagesModel().getImageModelArrayList().remove(Integer.parseInt(dropdownModel1.getAmount()));
                // Rebuilding renumbers the cards; after index 1 of 3 is deleted, the former index
                // 2 is drawn as 1.
                for (int i = 0; i < inwardListModel.getVehicleImagesModel().getImageModelArrayList().size(); i++) {
                    setImagesViews(l12, inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i), i);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        ivView.setOnClickListener(view -> {
            ImageViewHelper imageViewHelper = new ImageViewHelper(this, this);
            imageViewHelper.loadPhoto(ivVehicleImage);
        });
    }

    /**
     * Loads a local file as an uncached square thumbnail and records its path on the view under
     * tag R.integer.one.
     */
    public void setPicassoImage(ImageView imageView, File file) {
        // 100 dp in pixels; a density of 2.0 gives 200.
        int photoSize = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        Picasso.get()
                .load(file)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(photoSize, photoSize)
                .centerCrop()
                .noFade()
                .into(imageView);
        DropdownModel dropdownModel = new DropdownModel();
        dropdownModel.setAmount(file.getAbsolutePath());
        imageView.setTag(R.integer.one, dropdownModel);
    }

    /**
     * Same as the file overload, for a URI; the URI's string form is stored under tag
     * R.integer.one.
     */
    public void setPicassoImage(ImageView imageView, Uri uri) {
        int photoSize = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        Picasso.get()
                .load(uri)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(photoSize, photoSize)
                .centerCrop()
                .noFade()
                .into(imageView);
        DropdownModel dropdownModel = new DropdownModel();
        dropdownModel.setAmount(String.valueOf(uri));
        imageView.setTag(R.integer.one, dropdownModel);
    }
}
