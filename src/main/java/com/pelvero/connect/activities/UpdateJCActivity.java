/*
 * Runs the screen for updating a job card on an inward vehicle record. The header, job card
 * numbers, date and any existing photo are filled in from the two parcelable intent extras. The
 * user picks a date that cannot be in the future and takes a photo with the camera app, which
 * writes to a timestamped cache file exposed through a FileProvider URI. After validation, the
 * number, date and photo go to the server as one multipart request; on success the activity
 * returns to the inward vehicle list. deleteFile() must run before the camera starts, because it
 * sets the file and uri fields that onActivityResult later reads to build slot 0 of fileArrayList,
 * the slot validation checks.
 */
package com.pelvero.connect.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardUpdateModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.FileHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts its own layout inside the drawer container from BaseDrawerActivity and is the single click
 * listener for the photo, date and save views.
 */
public class UpdateJCActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Parcelable passed under "model"; its id becomes job_order_id in the save request and it
     * fills the header view.
     */
    private InwardListModel inwardListModel;
    /**
     * Parcelable passed under "model_"; init() reads it without a null check, so a missing extra
     * throws inside onCreate's try and goes to except().
     */
    private JobCardUpdateModel jobCardUpdateModel;
    private EditText et_job_order_type;
    private TextView tvJobCardDate,tv_job_card_photo;
    /**
     * Content URI that the camera app writes to; it is replaced on every capture tap.
     */
    private Uri uri;
    /**
     * Target file for the current capture; its path survives recreation through
     * onSaveInstanceState.
     */
    private File file;
    private ImageView image_view;
    protected SimpleDateFormat sdf;
    /**
     * Slot 0 holds the photo part. It starts as null, so valid() rejects saving until a photo has
     * been taken on this screen, even when an existing server photo is on display.
     */
    private ArrayList<MultipartBody.Part> fileArrayList = new ArrayList<>();
    /**
     * Stays empty until the extra supplies a date or the dialog sets one; valid() refuses an empty
     * value.
     */
    private String jobCardDate = "";
    private final String dateFormat = "dd/MM/yyyy";
    /**
     * Shared by the dialog and its listener, so reopening the dialog starts on the last picked day
     * rather than today.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * Formats today as zero-padded day, month and four-digit year with slashes, using the default
     * locale, unlike the listener's Locale.US.
     */
    public static String getcurrentDateAndTime() {
        Date date = Calendar.getInstance().getTime();
        // Display a date in day, month, year format
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        return formatter.format(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated with attachToRoot false and then appended as the last child of the drawer's
            // content area.
            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_update_jc, drawerAddLayout, false);
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());
            tvTitle.setText("Update JC");
            inwardListModel = getIntent().getParcelableExtra("model");
            jobCardUpdateModel = getIntent().getParcelableExtra("model_");
            // Reserves index 0 so onActivityResult can replace it and valid() can check it with
            // get(0).
            fileArrayList.add(null);
            init(constraintLayout);
            View headView = constraintLayout.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(UpdateJCActivity.this, this);
            // Fills the shared header view from the inward record; inwardListModel must be set
            // before this line runs.
            inwardDetails.setContent(headView, inwardListModel);
            // Clear previously captured job card images on a fresh start; keep a pending capture on recreate
            if (savedInstanceState == null)
                new FileHelper().deleteIfExists(new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[2]));
            else if (savedInstanceState.getString("job_card_file") != null)
                file = new File(savedInstanceState.getString("job_card_file"));
        } catch (Throwable throwable) {
            // Any failure during setup, including a missing extra, is reported here instead of
            // crashing the activity.
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Looks up the views, attaches listeners and prefills the fields from jobCardUpdateModel; it
     * relies on that model having non-null number, file path and date.
     */
    private void init(@NonNull View constraintLayout) {
        tvJobCardDate = constraintLayout.findViewById(R.id.tv_job_card_date);
        TextView tv_job_card_date_title = constraintLayout.findViewById(R.id.tv_job_card_date_title);
        TextView tv_job_card_number_title_ = constraintLayout.findViewById(R.id.tv_job_card_number_title_);
        TextView tv_job_card_number_title = constraintLayout.findViewById(R.id.tv_job_card_number_title);
        EditText et_job_order_type_ = constraintLayout.findViewById(R.id.et_job_order_type_);
        et_job_order_type =  constraintLayout.findViewById(R.id.et_job_order_type);
        tv_job_card_photo = constraintLayout.findViewById(R.id.tv_job_card_photo);
        Button btn = constraintLayout.findViewById(R.id.tv_save_and_close);
        image_view = constraintLayout.findViewById(R.id.image_view);
        btn.setOnClickListener( this);
        btn.setOnClickListener( this);
        tv_job_card_photo.setOnClickListener( this);
        image_view.setOnClickListener( this);
        tvJobCardDate.setOnClickListener(this);
        // append() adds to any text already in the field rather than replacing it.
        et_job_order_type.append(jobCardUpdateModel.getJobCardNumber());
        et_job_order_type_.append(jobCardUpdateModel.getGigoJobCardNumber());
        // Calls the String overload, whose Picasso callback shows the image on a successful load,
        // or hides it and shows the photo prompt on an error.
        setPicassoImage(image_view, jobCardUpdateModel.getFilePath());
        new TextHelpers().setNonEditable(et_job_order_type_);
        new TextHelpers().setMandatory(tv_job_card_date_title, tv_job_card_number_title);
        // A non-empty date from the server counts as already chosen, so valid() passes the date
        // checks without opening the dialog.
        if(!jobCardUpdateModel.getDate().isEmpty()) {
            tvJobCardDate.setText(jobCardUpdateModel.getDate());
            jobCardDate = jobCardUpdateModel.getDate();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The camera app can cause this activity to be destroyed; saving the path lets onCreate
        // restore the file that the result will point at.
        super.onSaveInstanceState(outState);
        if (file != null)
            outState.putString("job_card_file", file.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same resource value used as the request code when the camera is started in onClick.
        final int permissions = getResources().getIntArray(R.array.permissions)[0];

        // A cancelled capture does nothing here, so slot 0 keeps its previous part or stays null.
        if (requestCode == permissions && resultCode == RESULT_OK) {
            try {
                tv_job_card_photo.setVisibility(View.INVISIBLE);
                image_view.setVisibility(View.VISIBLE);
                setPicassoImage(image_view, file);
                // Streams the captured file as the request body; it fails if file is null, which
                // is caught below.
                RequestBody selectedImage = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The form field name comes from a string resource, and the upload file name is
                // the timestamped cache name.
                MultipartBody.Part img1 = MultipartBody.Part.createFormData(getResources().getString(R.string.job_card_photo), file.getName(), selectedImage);
                // Remove then insert at 0 keeps exactly one photo part, so each retake replaces
                // the previous capture.
                fileArrayList.remove(0);
                fileArrayList.add(0, img1);
            } catch (Throwable throwable) {
                except(String.valueOf(throwable), throwable);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view:
            case R.id.tv_job_card_photo:
                // Creates a fresh timestamped target file and its FileProvider URI; it must run
                // before the intent is built, because the intent reads uri.
                deleteFile();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // With EXTRA_OUTPUT set, the camera writes the full image to the cache file rather
                // than returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra("return-data", true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The result comes back to onActivityResult with this request code.
                startActivityForResult(intent, getResources().getIntArray(R.array.permissions)[0]);
                grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                break;
            case R.id.tv_job_card_date:
                // A new dialog is built on every tap, so it always opens on the current calendar
                // value with today as the upper limit.
                getDatePickerDialog(this).show();
                break;
            case R.id.tv_save_and_close:
                // Nothing is sent unless every check in valid() passes; each failed check shows
                // its own toast.
                if (valid())
                    callAsync();
                break;
        }
    }

    /**
     * setMaxDate with the current time blocks any future day in the picker.
     */
    public DatePickerDialog getDatePickerDialog(Context context) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                R.style.calenderTheme, getOnDateSetListener(),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return datePickerDialog;
    }

    private DatePickerDialog.OnDateSetListener getOnDateSetListener() {
        // Writes the chosen day back into the shared calendar, then formats it as dd/MM/yyyy, for
        // example a picked day 7 of month 3 shows as 07/03 followed by the year.
        return (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            sdf = new SimpleDateFormat(dateFormat, Locale.US);
            // Stored separately from the label so validation and the request use the formatted
            // value.
            jobCardDate = sdf.format(calendar.getTime());
            tvJobCardDate.setText("" + sdf.format(calendar.getTime()));
        };
    }

    /**
     * Checks run in order and stop at the first failure. The emptiness test trims, but the length
     * test does not: "  ABC" passes the first check and then fails the length check with a length
     * of 5.
     */
    private boolean valid() {
        if (et_job_order_type.getText().toString().trim().isEmpty()) {
            toast("Kindly enter a valid job card number");
            return false;
        } else if (et_job_order_type.getText().length() < 10) {
            toast("Job card number must be at least 10 characters");
            return false;
        }else if (et_job_order_type.getText().length() < 10) {
            toast("Job card number must be at least 10 characters");
            return false;
        }else if (tvJobCardDate.getText().equals("Select Job Card Date")) {
            toast("Kindly select valid job card date");
            return false;
        } else if (jobCardDate.isEmpty()) {
            toast("Kindly Select a valid Job Card Date");
            return false;
        } else if (fileArrayList != null && fileArrayList.get(0) == null) {
            toast("Kindly capture customer signed jobcard");
            return false;
        }
        return true;
    }

    /**
     * Sends job_order_id, job_card_number and job_card_date as text fields together with the
     * captured photo part, then handles the reply on the main thread through Retrofit's enqueue
     * callback.
     */
    private void callAsync() {
        RetroFotAPIInterface retro_fot_api_interface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        hashMap.put("job_card_number", et_job_order_type.getText().toString().trim());
        // The server format uses dashes, so dd/MM/yyyy becomes dd-MM-yyyy.
        hashMap.put("job_card_date", jobCardDate.replace("/", "-"));
        ArrayList<MultipartBody.Part> files = new ArrayList<>();
        // Copies only non-null parts, so the placeholder null is never sent.
        for (int i = 0; i < fileArrayList.size(); i++) {
            if (fileArrayList.get(i) != null)
                files.add(fileArrayList.get(i));
        }
        // The endpoint is the base url plus a path from resources, and the Retrofit instance
        // carries the token.
        Call<Object> call = retro_fot_api_interface.HashMpaDetailsFiles(url + getResources().getString(R.string.vehicle_inward__job_card_save), hashMap, files,"");
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, UpdateJCActivity.this);
        // The call is handed to the progress helper along with the dialog.
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    // The body arrives as a generic Object; it is serialized back to JSON and
                    // re-read as SuccessModel, with DoubleSerializer applied to Double values both
                    // ways.
                    if (response.code() == 200) {
                        Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                        String result = gson.toJson(response.body());
                        SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(result, SuccessModel.class);

                        // On success the server message is toasted and the back stack is cleared
                        // to InwardVehicleListActivity.
                        if (successModel.isSuccess()) {
                            IntentHelpers intentHelpers = new IntentHelpers(UpdateJCActivity.this, UpdateJCActivity.this);
                            toast(successModel.getMessage().trim());
                            intentHelpers.clearAllIntent(false, InwardVehicleListActivity.class);
                        } else if (successModel.getErrors().size() > 0) {
                            toast(successModel.getErrors().get(0));
                        } else if (successModel.getError() != null) {
                            toast(successModel.getError());
                        } else if (successModel.getMessage() != null) {
                            toast(successModel.getMessage());
                        }
                    } else if (response.code() != 401) {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // The network toast appears when checkConnection() fails, the server error
                    // otherwise. The progress dialog is dismissed in either case.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable exception) {
            // Catches synchronous failures from enqueue so the progress dialog does not stay on
            // screen.
            progressBarHelper.dismissProgress();
            except(String.valueOf(exception), exception);
        }
    }

    /**
     * Loads a local capture with no memory cache in either direction, so a retake is never shown
     * from a stale cached bitmap. The path is also stored in a DropdownModel tag under key
     * R.integer.one.
     */
    private void setPicassoImage(ImageView image_view, File file) {
        Picasso.get()
                .load(file)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit().noFade()
                .into(image_view);
        DropdownModel dropdownModel = new DropdownModel();
        dropdownModel.setAmount(file.getAbsolutePath());
        image_view.setTag(R.integer.one, dropdownModel);
    }

    /**
     * Loads a remote or URI photo. Success shows the image and hides the prompt; an error brings
     * the prompt back and removes the image from the layout.
     */
    private void setPicassoImage(final ImageView imageView, String url) {
        Picasso.get().load(Uri.parse(url))
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit().noFade()
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        tv_job_card_photo.setVisibility(View.INVISIBLE);
                        image_view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        tv_job_card_photo.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                });
        DropdownModel dropdownModel = new DropdownModel();
        // Tags the view with the URL string, the same way the File overload tags it with the path.
        dropdownModel.setAmount(url);
        imageView.setTag(R.integer.one, dropdownModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a permission revoked in settings is requested again when the
        // user comes back.
        RxPermissions rxPermissions = new RxPermissions(this);
        // From API 33 on, READ_MEDIA_IMAGES replaces the storage pair. On older versions, camera
        // plus both external storage permissions are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!rxPermissions.isGranted(Manifest.permission.CAMERA) || !rxPermissions.isGranted(Manifest.permission.READ_MEDIA_IMAGES)) {
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
                        .subscribe(granted -> {
                            // request() emits one combined result; any denial shows a toast and
                            // hands off to IntentHelpers.permissionIntent().
                            if (!granted) {
                                toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                new IntentHelpers(this, this).permissionIntent();
                            }
                        });
            }
        } else {
            if (!rxPermissions.isGranted(Manifest.permission.CAMERA) || !rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) || !rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (!granted) {
                                toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                new IntentHelpers(this, this).permissionIntent();
                            }
                        });
            }
        }
    }

    private void deleteFile() {
        // Names the file from a 12-hour timestamp plus the folder name and ".jpg"; two taps in the
        // same second reuse the same name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss");
        String timestamp = simpleDateFormat.format(new Date());
        // Same cache folder that onCreate clears on a fresh start; mkdirs creates it when it is
        // missing.
        File mediaStorageDir = new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[2]);
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdirs();
        file = new File(mediaStorageDir, timestamp + getResources().getStringArray(R.array.file_folder_names)[2] + ".jpg");
        // The authority comes from a string resource and must match the FileProvider declared for
        // the app, or getUriForFile throws.
        uri = FileProvider.getUriForFile(this, getResources().getString(R.string.fileprovider), file);
    }
}
