/*
 * Collects a security signature and a driver signature on two signature pads, then submits a
 * multipart form built from intent extras. The signed listeners keep the latest bitmap of each pad
 * in a field, and the reset icons clear a pad, which sets its field back to null. On Submit, both
 * bitmaps must exist; the "flag" extra then chooses the path. Value 1001 runs callAsync, a gate-in
 * save that sends inventory items, dropdown values, earlier photos and both signatures. Any other
 * value runs callNext, which sends a gate-out request with the gate log id, remarks, items and
 * signatures. onResume asks for missing camera, audio and media permissions each time the screen
 * returns to the foreground.
 */
package com.pelvero.connect.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.GateInResponseModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.FileHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen's own layout is placed inside the drawer container from BaseDrawerActivity, and the
 * activity is the single click listener for both buttons and both reset icons.
 */
public class GateInFormThreeActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * securitySignature feeds securityBitmap and driverSignature feeds driverBitamp through the
     * listeners set in init.
     */
    private SignaturePad securitySignature, driverSignature;
    private InwardListModel inwardListModel;
    private int cameraId = 0;
    private File pictureFile;
    private ImageView ivSignatureImage, iv_reset, iv_reset1;
    /**
     * Read once from the "flag" extra in onCreate, defaulting to 0. Only the value 1001 selects
     * the gate-in path in onClick; every other value selects the gate-out path.
     */
    private Integer flag = 0;
    /**
     * Each field holds the bitmap of the last completed signature, or null before signing and
     * after a clear; valid() refuses to submit while either is null.
     */
    private Bitmap securityBitmap, driverBitamp;
    private ProgressBarHelper progressBarHelper;
    private AsyncTask<Void, Void, Void> asyncTask = null;

    /**
     * The rotation matrix turns around the origin, and createBitmap with that matrix sizes the
     * output to the rotated bounds, so 90 degrees on a 200x100 bitmap yields a 100x200 bitmap.
     * Passing true filters the pixels while transforming.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.setRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the screen goes to except instead of propagating out of
        // onCreate.
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflating with drawerAddLayout as the parent but attachToRoot false gives the view
            // the parent's layout params, and the next line then appends it as the last child.
            ConstraintLayout view = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_gatein_form_three, drawerAddLayout, false);
            drawerAddLayout.addView(view, drawerAddLayout.getChildCount());
            tvTitle.setText("Security & Driver Confirmation");
            View head = view.findViewById(R.id.head);
            new InwardDetails(this, this);
            // The flag is read here and is not read again, so onClick branches on the value the
            // activity was started with.
            flag = getIntent().getIntExtra("flag", 0);
            inwardListModel = new InwardListModel();
            init(view);
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }
    }

    private void init(View view) {
        // cancel is relabelled "Previous" and only calls onBackPressed, so moving back leaves
        // nothing submitted.
        Button cancel = view.findViewById(R.id.bt_cancel), submit = view.findViewById(R.id.bt_save);
        ivSignatureImage = view.findViewById(R.id.iv_signature_image);
        securitySignature = view.findViewById(R.id.signature_pad);
        driverSignature = view.findViewById(R.id.signature_pad1);
        // This looks up the same bt_save view as submit, so the "Submit" label set below applies
        // to that one button.
        Button next = view.findViewById(R.id.bt_save);
        iv_reset = view.findViewById(R.id.iv_reset);
        iv_reset1 = view.findViewById(R.id.iv_reset1);
        iv_reset.setOnClickListener(this);
        iv_reset1.setOnClickListener(this);
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel.setText("Previous");
        next.setOnClickListener(this);
        next.setText("Submit");

        // onSigned copies the pad's current bitmap each time the pad reports a signature, so the
        // field always matches the latest strokes. onClear nulls the field, which is how the reset
        // icon makes validation fail again.
        securitySignature.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                securityBitmap = securitySignature.getSignatureBitmap();
            }

            @Override
            public void onClear() {
                securityBitmap = null;
            }
        });

        // Mirrors the security pad for the driver pad, keeping driverBitamp in step with its
        // strokes and clears.
        driverSignature.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                driverBitamp = driverSignature.getSignatureBitmap();
            }

            @Override
            public void onClear() {
                driverBitamp = null;
            }
        });
    }

    @Override
    public void onClick(View view) {
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        switch (view.getId()) {
            case R.id.bt_cancel:
                onBackPressed();
                break;
            // Submitting needs both signatures; flag then routes to the gate-in save (1001) or to
            // the gate-out request.
            case R.id.bt_save:
                if (valid()) {
                    if (securityBitmap == null || driverBitamp == null) {
                        toast("Kindly Get Customer Signature");
                    } else {
                        if (flag == 1001) {
                            callAsync();
                        } else {
                            callNext();
                        }
                    }
                }
                break;
            // Clearing a pad fires its onClear callback, which empties the matching bitmap field,
            // so the user must sign again before submitting.
            case R.id.iv_reset:
                securitySignature.clear();
                break;
            case R.id.iv_reset1:
                driverSignature.clear();
                break;
        }
    }

    /**
     * The security pad is checked first, so when both pads are empty only the security message is
     * shown.
     */
    private boolean valid() {
        if (securityBitmap == null) {
            toast("Kindly Get Security Signature");
            return false;
        }
        if (driverBitamp == null) {
            toast("Kindly Get Driver Signature");
            return false;
        }
        return true;
    }

    /**
     * Running in onResume repeats the check whenever the user comes back, for example from the
     * settings screen opened on denial.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RxPermissions rxPermissions = new RxPermissions(this);
        // From API 33 on, image reading is covered by READ_MEDIA_IMAGES, so that single permission
        // replaces the read and write storage permissions requested on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Boolean audioPermissionsGranted = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
            Boolean cameraPermissionsGranted = rxPermissions.isGranted(Manifest.permission.CAMERA);
            Boolean readExternalPermissionsGranted = rxPermissions.isGranted(Manifest.permission.READ_MEDIA_IMAGES);
            // The request only runs when at least one permission is missing. RxPermissions'
            // request emits one combined boolean that is true only if every listed permission is
            // granted; on false the user is told and sent to permissionIntent.
            if (!audioPermissionsGranted || !cameraPermissionsGranted || !readExternalPermissionsGranted)
                rxPermissions
                        .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
                        .subscribe(granted -> {
                            if (!granted) {
                                toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                IntentHelpers intentHelpers = new IntentHelpers(this, this);
                                intentHelpers.permissionIntent();
                            }
                        });
        } else {
            Boolean audioPermissionsGranted = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
            Boolean cameraPermissionsGranted = rxPermissions.isGranted(Manifest.permission.CAMERA);
            Boolean readExternalPermissionsGranted = rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
            Boolean writeExternalPermissionsGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!audioPermissionsGranted || !cameraPermissionsGranted || !readExternalPermissionsGranted || !writeExternalPermissionsGranted)
                rxPermissions
                        .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (!granted) {
                                toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                IntentHelpers intentHelpers = new IntentHelpers(this, this);
                                intentHelpers.permissionIntent();
                            }
                        });
        }
    }

    private void callAsync() {
        // The progress indicator is shown before the connection check, so the offline branch, the
        // outer catch and both callbacks each dismiss it.
        ProgressBarHelper helper = new ProgressBarHelper(this, this);
        helper.showProgress(false, null);
        try {
            if (checkConnection()) {

                HashMap<String, String> mapForHashMap = new HashMap<String, String>();
                // number counts emitted items across both lists, so indexes stay contiguous. For
                // example, list_1 with three items of which two are checked produces indexes 0 and
                // 1, and the first list_2 item with remarks continues at 2.
                Integer number = 0;
                // From list_1 only checked items are sent.
                ArrayList<InventryItemsModel> selectedList1 = getIntent().getParcelableArrayListExtra("list_1");
                for (int i = 0; i < selectedList1.size(); i++) {
                    InventryItemsModel model = selectedList1.get(i);
                    if (model.isChecked()) {
                        mapForHashMap.put("vehicle_inventory_items[" + number + "][inventory_item_id]", model.getId_());
                        mapForHashMap.put("vehicle_inventory_items[" + number + "][is_available]", String.valueOf(model.getIsAvailable()));
                        mapForHashMap.put("vehicle_inventory_items[" + number + "][is_available]", "1");
                        mapForHashMap.put("vehicle_inventory_items[" + number + "][remarks]", model.getRemarks());
                        number += 1;
                    }
                }
                // From list_2 an item is sent only when its remarks are non-empty, whether or not
                // it is checked.
                ArrayList<InventryItemsModel> selectedList2 = getIntent().getParcelableArrayListExtra("list_2");
                for (int i = 0; i < selectedList2.size(); i++) {
                    InventryItemsModel model = selectedList2.get(i);
                    if (!model.getRemarks().isEmpty()) {
                        mapForHashMap.put("vehicle_inventory_items[" + number + "][inventory_item_id]", model.getId_());
                        mapForHashMap.put("vehicle_inventory_items[" + number + "][is_available]", String.valueOf(model.getIsAvailable()));
                        mapForHashMap.put("vehicle_inventory_items[" + number + "][is_available]", "1");
                        mapForHashMap.put("vehicle_inventory_items[" + number + "][remarks]", model.getRemarks());
                        number += 1;
                    }
                }
                // Dropdown answers become top-level fields named by each model's id, next to the
                // indexed item fields in the same map.
                ArrayList<DropdownModel> selectedList = getIntent().getParcelableArrayListExtra("list");
                for (int i = 0; i < selectedList.size(); i++) {
                    DropdownModel model = selectedList.get(i);
                    mapForHashMap.put(model.getId_(), model.getValue());
                }
                // Index i of this list pairs with gate_in_file_names[i], so slot order matters. A
                // null slot is skipped without shifting names: with [photoA, null, photoC], the
                // parts are named names[0] and names[2].
                ArrayList<File> fileArrayList = (ArrayList<File>) getIntent().getSerializableExtra("list_");

                List<MultipartBody.Part> filesList = new ArrayList<>();
                for (int i = 0; i < fileArrayList.size(); i++) {
                    if (fileArrayList.get(i) != null) {
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), fileArrayList.get(i));
                        filesList.add(MultipartBody.Part.createFormData(getResources().getStringArray(R.array.gate_in_file_names)[i], fileArrayList.get(i).getName(), requestFile));
                    }
                }
                File file = null;
                try {
                    // The security signature is written as a quality-100 JPEG to a cache file
                    // named images[5]. The same file is overwritten on every submit, and an
                    // IOException is only reported through except.
                    file = new File(getExternalCacheDir(), getResources().getStringArray(R.array.images)[5]);
                    file.createNewFile();
                    Bitmap bitmap = securityBitmap;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(bitmapdata);
                        fos.flush();
                    }
                } catch (IOException e) {
                    except(String.valueOf(e), e);
                }
                try {
                    // Building the part is in its own try, so a failure here is reported and the
                    // request still goes out, just without this signature.
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    filesList.add(MultipartBody.Part.createFormData(getResources().getStringArray(R.array.gatein_signs)[0], file.getName(), requestFile));
                } catch (Throwable throwable) {
                    except(String.valueOf(throwable), throwable);
                }
                File file1 = null;
                try {
                    // Same steps for the driver signature, using file name images[6] and part name
                    // gatein_signs[1].
                    file1 = new File(getExternalCacheDir(), getResources().getStringArray(R.array.images)[6]);
                    file1.createNewFile();
                    Bitmap bitmap = driverBitamp;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    try (FileOutputStream fos = new FileOutputStream(file1)) {
                        fos.write(bitmapdata);
                        fos.flush();
                    }
                } catch (IOException e) {
                    except(String.valueOf(e), e);
                }
                try {
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file1);
                    filesList.add(MultipartBody.Part.createFormData(getResources().getStringArray(R.array.gatein_signs)[1], file1.getName(), requestFile));
                } catch (Throwable throwable) {
                    except(String.valueOf(throwable), throwable);
                }

                RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                // The client is built with the session token. The endpoint is the base url plus
                // the gate-log save path, and the fields, file parts and an empty final argument
                // are passed as the multipart call.
                Call<Object> gateInSaveCall = retroFotAPIInterface.HashMpaDetailsFiles(url + getResources().getString(R.string.gigo_pkg__gate_log__save), mapForHashMap, filesList, "");

                gateInSaveCall.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        // On HTTP 200 the untyped body is turned back into JSON text by Gson,
                        // using the DoubleSerializer adapter, and parsed into a JSONObject. This
                        // lets the code read the "success" flag before choosing which model to map
                        // the body to.
                        if (response.code() == 200) {
                            try {
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create();
                                JSONObject jsonObject;
                                String json = gson.toJson(response.body());
                                jsonObject = new JSONObject(json);
                                if (jsonObject.optBoolean("success")) {
                                    GateInResponseModel model1 = gson.fromJson(jsonObject.toString(), GateInResponseModel.class);
                                    IntentHelpers helpers = new IntentHelpers(GateInFormThreeActivity.this, GateInFormThreeActivity.this);
                                    LayoutInflater inflater = (LayoutInflater) GateInFormThreeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View customView = inflater.inflate(R.layout.layout_in_out_status_popup, null);
                                    TextView tvHeadline = customView.findViewById(R.id.tv1);
                                    TextView description = customView.findViewById(R.id.tv2);
                                    TextView number = customView.findViewById(R.id.tv3);
                                    TextView regNo = customView.findViewById(R.id.tv4);
                                    Button done = customView.findViewById(R.id.bt1);
                                    tvHeadline.setText(model1.getMessageShort());
                                    description.setText(model1.getMessageDetail());
                                    GateInResponseModel.GateLog gateLog = model1.getGateLog();
                                    // Without a gate log, the response's message is toasted and
                                    // the progress is dismissed before returning, so no dialog
                                    // appears.
                                    if (gateLog == null) {
                                        toast(model1.message);
                                        helper.dismissProgress();
                                        return;
                                    }
                                    // The gate pass text is the gate_pass_no string followed by
                                    // the log's number, and the registration line is the log's
                                    // label, " : ", and its registration number.
                                    number.setText(getString(R.string.gate_pass_no) + " " + gateLog.getNumber());
                                    String regno1 = gateLog.getRegistration_number();
                                    regNo.setText(gateLog.getLabel() + " : " + regno1);
                                    // The dialog is full-screen and can't be cancelled by touch or
                                    // back, so the Done button is the only way forward.
                                    Dialog dialog = new Dialog(GateInFormThreeActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(customView);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    dialog.show();
                                    // Done deletes the cached folder named file_folder_names[0]
                                    // and then clears the task stack to the dashboard.
                                    done.setOnClickListener(view -> {
                                        FileHelper fileHelper = new FileHelper();
                                        fileHelper.deleteIfExists(new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[0]));
                                        dialog.dismiss();
                                        helpers.clearAllIntent(true, DashboardActivity.class);
                                    });
                                } else if (!jsonObject.optBoolean("success")) {
                                    SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else {
                                        if (successModel.getError() != null) {
                                            toast(successModel.getError());
                                        } else if (successModel.getMessage() != null) {
                                            toast(successModel.getMessage());
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (response.code() == 401) {
                            logout(true);
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                        // Reached after the 200, 401 and other-status branches alike. The
                        // missing-gate-log case returns early after its own dismiss.
                        helper.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Offline gets the connection toast; other transport failures get the
                        // server error.
                        if (!checkConnection())
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        else
                            toast(getResources().getString(R.string.server_error));
                        helper.dismissProgress();

                    }
                });

            } else {
                // When offline, no request is built and the progress shown at the top is removed
                // here.
                toast(getResources().getString(R.string.no_network_connection_founded));
                helper.dismissProgress();
            }
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
            throwable.printStackTrace();
            helper.dismissProgress();
        }
    }

    /**
     * The gate-out request checks the connection before showing any progress, so the early return
     * needs no dismiss. Unlike the gate-in save, it sends no dropdown values or photos; only the
     * two signatures are attached as files.
     */
    private void callNext() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap<String, String> mapForHashMap = new HashMap<String, String>();
        // gate_log_id falls back to "0" when the extra is absent; remarks is sent as the extra's
        // raw value.
        mapForHashMap.put("gate_log_id", String.valueOf(getIntent().getIntExtra("gate_log_id", 0)));
        mapForHashMap.put("remarks", getIntent().getStringExtra("remarks"));
        // Items are indexed exactly as in callAsync: checked items from list_1 first, then list_2
        // items with non-empty remarks, numbered without gaps.
        Integer number = 0;
        ArrayList<InventryItemsModel> selectedList1 = getIntent().getParcelableArrayListExtra("list_1");
        for (int i = 0; i < selectedList1.size(); i++) {
            InventryItemsModel model = selectedList1.get(i);
            if (model.isChecked()) {
                mapForHashMap.put("vehicle_inventory_items[" + number + "][inventory_item_id]", model.getId_());
                mapForHashMap.put("vehicle_inventory_items[" + number + "][is_available]", String.valueOf(model.getIsAvailable()));
                mapForHashMap.put("vehicle_inventory_items[" + number + "][is_available]", "1");
                mapForHashMap.put("vehicle_inventory_items[" + number + "][remarks]", model.getRemarks());
                number += 1;
            }
        }
        ArrayList<InventryItemsModel> selectedList2 = getIntent().getParcelableArrayListExtra("list_2");
        for (int i = 0; i < selectedList2.size(); i++) {
            InventryItemsModel model = selectedList2.get(i);
            if (!model.getRemarks().isEmpty()) {
                mapForHashMap.put("vehicle_inventory_items[" + number + "][inventory_item_id]", model.getId_());
                mapForHashMap.put("vehicle_inventory_items[" + number + "][is_available]", String.valueOf(model.getIsAvailable()));
                mapForHashMap.put("vehicle_inventory_items[" + number + "][is_available]", "1");
                mapForHashMap.put("vehicle_inventory_items[" + number + "][remarks]", model.getRemarks());
                number += 1;
            }
        }

        List<MultipartBody.Part> gatein_signfiles = new ArrayList<>();
        File securityFile = null, driverFile = null;
        try {
            // The signature files reuse the cache names images[5] and images[6] and the part names
            // gatein_signs[0] and [1], the same as the gate-in path.
            securityFile = new File(getExternalCacheDir(), getResources().getStringArray(R.array.images)[5]);
            securityFile.createNewFile();
            Bitmap bitmap = securityBitmap;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(securityFile)) {
                fos.write(bitmapdata);
                fos.flush();
            }
        } catch (IOException e) {
            except(String.valueOf(e), e);
        }
        try {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), securityFile);
            gatein_signfiles.add(MultipartBody.Part.createFormData(getResources().getStringArray(R.array.gatein_signs)[0], securityFile.getName(), requestFile));
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }
        try {
            driverFile = new File(getExternalCacheDir(), getResources().getStringArray(R.array.images)[6]);
            driverFile.createNewFile();
            Bitmap bitmap = driverBitamp;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(driverFile)) {
                fos.write(bitmapdata);
                fos.flush();
            }
        } catch (IOException e) {
            except(String.valueOf(e), e);
        }
        try {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), driverFile);
            gatein_signfiles.add(MultipartBody.Part.createFormData(getResources().getStringArray(R.array.gatein_signs)[1], driverFile.getName(), requestFile));
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }

        // The endpoint is the base url plus the third entry of gate_out_apis. The call is created
        // before the progress is shown and is passed to the progress helper.
        Call<Object> gateInSaveCall = retroFotAPIInterface.HashMpaDetailsFiles(url + getResources().getStringArray(R.array.gate_out_apis)[2], mapForHashMap, gatein_signfiles, "");
        ProgressBarHelper helper = new ProgressBarHelper(this, this);
        try {
            helper.showProgress(false, gateInSaveCall);
            gateInSaveCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create();
                            JSONObject jsonObject;
                            String json = gson.toJson(response.body());
                            jsonObject = new JSONObject(json);
                            // A successful response goes straight to gateOutSuccessScreen as the
                            // raw JSONObject, without mapping it to a model.
                            if (jsonObject.optBoolean("success")) {
                                gateOutSuccessScreen(jsonObject);
                            } else {
                                // Error reporting uses the same precedence as the gate-in path:
                                // first errors entry, then error, then message.
                                SuccessModel successModel = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create()
                                        .fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else {
                                    if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    } else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    helper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The connection is checked again at failure time, to choose between the
                    // offline message and the generic server error.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
                    helper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            // Enqueue failures remove the progress indicator before being reported.
            helper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * The success popup for gate-out is filled straight from the JSON. The headline comes from
     * "message" and the description is fixed text. Gate pass number and registration number are
     * both read from the "gate_out_data" object and put together on two lines of the tv3 view,
     * while tv4 keeps its layout text.
     */
    protected void gateOutSuccessScreen(JSONObject jsonObject) {
        IntentHelpers helpers = new IntentHelpers(GateInFormThreeActivity.this, GateInFormThreeActivity.this);
        LayoutInflater inflater = (LayoutInflater) GateInFormThreeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.layout_in_out_status_popup, null);
        TextView tvHeadline = customView.findViewById(R.id.tv1);
        TextView description = customView.findViewById(R.id.tv2);
        TextView number = customView.findViewById(R.id.tv3);
        TextView regNo = customView.findViewById(R.id.tv4);
        ImageView status = customView.findViewById(R.id.iv1);
        // The status icon is set to the check drawable here; the gate-in dialog leaves the
        // layout's default icon.
        status.setImageResource(R.drawable.ic_check1);
        Button done = customView.findViewById(R.id.bt1);
        tvHeadline.setText(jsonObject.optString("message"));
        description.setText("Vehicle successfully gated out");
        number.setText("Gate Pass No : " + jsonObject.optJSONObject("gate_out_data").optString("gate_pass_no") + "\n" + "Reg No. : " + jsonObject.optJSONObject("gate_out_data").optString("registration_number"));
        // Like the gate-in dialog, it can't be cancelled by touch or back and fills the screen.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(customView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        // Done clears the task stack to the vehicle gate pass list; unlike gate-in, no cached
        // folder is deleted first.
        done.setOnClickListener(view -> {
            helpers.clearAllIntent(true, VehicleGatePassListActivity.class);
        });
    }
}
