/*
 * Shows the signed-in user's profile from the inherited userModel and lets the user replace the
 * photo. The edit icon opens a chooser. A camera capture writes to a FileProvider uri under the
 * external cache, while a gallery pick returns a content uri, and either result then goes through
 * the cropper. The cropped file is uploaded as the multipart profile_photo part with user_id. On
 * success the returned path becomes userModel's image, the model is saved as JSON in shared
 * preferences and the photo reloads. The capture uri survives recreation through the saved
 * instance state, and onResume requests camera and media-read permissions whenever either is
 * missing.
 */
package com.pelvero.connect.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseDrawerActivity implements View.OnClickListener {

    private ImageView civProfile;
    /**
     * Output uri of the pending camera capture. deleteFile sets it and onActivityResult reads it
     * to start cropping, so it has to outlive activity recreation while the camera app is in
     * front.
     */
    private Uri uri;
    /**
     * The capture file that uri points to, set together with it in deleteFile.
     */
    private File file;
    /**
     * 0 for camera, 1 for gallery, set when the user picks a source in the chooser.
     */
    private Integer choice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before init so that a camera result arriving after recreation still finds
            // the capture uri.
            uri = savedInstanceState.getParcelable("camera_uri");
        }
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);

            NestedScrollView nestedScrollView = (NestedScrollView) getLayoutInflater().inflate(R.layout.activity_profile, drawerAddLayout, false);
            drawerAddLayout.addView(nestedScrollView, drawerAddLayout.getChildCount());
            tvTitle.setText(R.string.profile);
            init(nestedScrollView);
        } catch (Throwable e) {
            except(e + "", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the capture uri, even when it is null, so the camera result can be matched to its
        // file after the activity is recreated.
        outState.putParcelable("camera_uri", uri);
    }

    private void callAPI(File file1) {


        // With no connection the method toasts and returns before building the upload, so the old
        // photo stays.
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }

        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        ArrayList<MultipartBody.Part> partArrayList = new ArrayList<>();
        //for file part
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file1);

        partArrayList.add(MultipartBody.Part.createFormData("profile_photo", file1.getName(), requestFile));

        HashMap<String, String> requesy = new HashMap<>();
        // The inherited user's id tells the server whose photo is replaced. It is sent as a text
        // field beside the file part.
        requesy.put("user_id", userModel.getId());

        // The endpoint is the base url plus the profile__update string resource.
        Call<Object> objectCall = retroFotAPIInterface.HashMpaDetailsFiles(url + getString(R.string.profile__update), requesy, partArrayList, "");

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(ProfileActivity.this, ProfileActivity.this);
        try {

            progressBarHelper.showProgress(false ,objectCall);
            objectCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Only 200 is parsed. 401 logs out and any other code shows the server error
                    // toast. In every case the single dismiss after the branches closes the
                    // loader.
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String myprofile = gson.toJson(response.body());

                            JSONObject jsonObject = new JSONObject(myprofile);
                            // A missing success key counts as false and leads to the error-text
                            // branch.
                            if (jsonObject.optBoolean("success")) {

                                // optString yields an empty string when path is absent, and that
                                // empty value is what gets stored as the image.
                                userModel.setImage(jsonObject.optString("path"));

                                // The preferences file is named by the first entry of the
                                // sharedPrefs array. The whole user model is rewritten under
                                // user_model, and commit writes synchronously before the photo
                                // reloads.
                                SharedPreferences.Editor editor = getSharedPreferences(getApplicationContext().getResources().getStringArray(R.array.sharedPrefs)[0], MODE_PRIVATE).edit();
                                String json = gson.toJson(userModel);
                                editor.putString("user_model", json);
                                editor.commit();

                                setPicassoImage(civProfile, Uri.parse(userModel.getImage()));

                            } else {
                                // Error text is chosen in priority order: the first entry of
                                // errors, else error, else message. Nothing is shown if none is
                                // set.
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);

                                if (successModel.getErrors().size() > 0) {
                                    String error = successModel.getErrors().get(0);
                                    toast(error);
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                            // Parse failures are printed and shown as the server error toast
                            // instead of going to except.
                            throwable.printStackTrace();
                            toast(getResources().getString(R.string.server_error));
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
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
            // Reached when showing the loader or enqueuing throws. The loader is closed so it does
            // not stay on screen.
            progressBarHelper.dismissProgress();
            except(e + "", e);
        }
    }

    /**
     * Fills every profile field from the inherited userModel, applies the fallbacks below, and
     * loads the current photo.
     */
    private void init(View nestedScrollView) {
        civProfile = nestedScrollView.findViewById(R.id.civ_profile);
        ImageView ivEdit = nestedScrollView.findViewById(R.id.iv_edit);
        TextView tvName = nestedScrollView.findViewById(R.id.tv_name);
        TextView tvEmpId = nestedScrollView.findViewById(R.id.tv_emp_id);
        TextView tvRole = nestedScrollView.findViewById(R.id.tv_role);
        TextView tvMobile = nestedScrollView.findViewById(R.id.tv_mobile);
        TextView tvEmail = nestedScrollView.findViewById(R.id.tv_email);
        TextView tvComp = nestedScrollView.findViewById(R.id.tv_comp);
        TextView tvOutlet = nestedScrollView.findViewById(R.id.tv_outlet);
        TextView tvBusiness = nestedScrollView.findViewById(R.id.tv_business);
        TextView tvReportingTo = nestedScrollView.findViewById(R.id.tv_reporting_to);


        ivEdit.setOnClickListener(this);

        tvName.setText(userModel.getName());
        tvEmpId.setText("Emp Id : " + userModel.getEcode());
        tvRole.setText(userModel.getDesignation());
        tvMobile.setText(userModel.getMobileNumber());
        tvEmail.setText(userModel.getEmail());
        tvComp.setText(userModel.getCompany().getValue());
        tvOutlet.setText(userModel.getEmployee().getOutlet().getName());
        // The line shows the manager model's amount and value joined by " / ".
        tvReportingTo.setText(userModel.getReportinaManager().getAmount() + " / " + userModel.getReportinaManager().getValue());


        // Joins business values on one line. The first value is set, middle ones are appended
        // after a comma, and the last gets a comma and a closing period. For example, A, B, C
        // gives "A, B, C.", while a single entry A gives just "A", because index 0 is checked
        // before the last-item case.
        for (int i = 0; i < userModel.getBusinesses().size(); i++) {
            DropdownModel businessArray = (DropdownModel) userModel.getBusinesses().get(i);

            if (i == 0) {
                tvBusiness.setText(businessArray.getValue());
            } else if (i == userModel.getBusinesses().size() - 1) {
                tvBusiness.append(", " + businessArray.getValue() + ".");
            } else {
                tvBusiness.append(", " + businessArray.getValue());
            }
        }


        // An empty list never enters the loop, so a dash is shown instead.
        if (userModel.getBusinesses().size() == 0) {
            tvBusiness.setText("-");

        }

        // The dash appears only when both manager parts are empty. If only one is empty, the slash
        // text written above stays.
        if (userModel.getReportinaManager().getAmount().isEmpty() && userModel.getReportinaManager().getValue().isEmpty()) {
            tvReportingTo.setText("-");
        }

        // The role line is hidden when the designation is empty or the literal "N/A".
        if (userModel.getDesignation().isEmpty() || userModel.getDesignation().equals("N/A")) {
            tvRole.setVisibility(View.GONE);
        }

        // Falls back to the contact number when the mobile number is empty.
        if (userModel.getMobileNumber().isEmpty()) {

            tvMobile.setText(userModel.getContactNumber());
        }

        setPicassoImage(civProfile, Uri.parse(userModel.getImage()));
    }

    private void setPicassoImage(ImageView imageView, Uri uri) {
        int dpValue = 80; // size in dips
        float d = Resources.getSystem().getDisplayMetrics().density;
        // 80 dp is converted with the system density. For example, density 3.0 gives 240 px, and
        // the image is resized to that square and center-cropped.
        int margin = (int) (dpValue * d); // size in pixels
        // Skipping the memory cache both ways makes a freshly uploaded photo replace the shown one
        // instead of a cached copy. The loading drawable shows while fetching.
        Picasso.get().load(uri).error(R.drawable.ic_tvs_logo).placeholder(R.drawable.loading).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                resize(margin, margin).
                centerCrop().noFade().into(imageView);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_edit) {
            selectImage();
        }

    }

    private void selectImage() {
        CharSequence options[] = new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Add Photo!");
        // The tapped option index picks the action: 0 opens the camera, 1 opens the picker, and
        // Cancel or any other index dismisses.
        alertDialog.setItems(options, ((dialog, i) -> {
            // Camera.
            if (i == 0) {
                choice = 0;
                callCameraIntent();
            }
            // Gallery.
            else if (i == 1) {
                choice = 1;
                Intent openGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openGalleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                openGalleryIntent.setType("image/*");
                Intent galleryIntent = new Intent(Intent.CATEGORY_APP_GALLERY);
                galleryIntent.putExtra(Intent.EXTRA_INTENT, openGalleryIntent);
                galleryIntent.putExtra(Intent.EXTRA_TITLE, "Select ");
                startActivityForResult(openGalleryIntent, getResources().getIntArray(R.array.permissions)[1]);
            }
            // Cancel.
            else {
                dialog.dismiss();
            }
        }));
        alertDialog.show();
    }

    /**
     * Method to open Camera.
     */
    private void callCameraIntent() {
        // deleteFile builds a new capture file and stores its uri in the field. The camera is told
        // to write its output there.
        Uri uri = deleteFile();
        Intent callCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        callCameraIntent.putExtra("return-data", true);
        // The read/write grant flags let the camera app write into the FileProvider uri.
        callCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Its request code is the first entry of the permissions int array, which onActivityResult
        // matches to crop the stored uri.
        startActivityForResult(callCameraIntent, getResources().getIntArray(R.array.permissions)[0]);
        grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Method to prepare the capture file in the cache folder.
     *
     * @return uri.
     */
    private Uri deleteFile() {
        // Names the capture by the current time down to the second, with a 12-hour hour field.
        String imageName = (new SimpleDateFormat("dd-MM-yyyy hh-mm-ss")).format(new Date());
        // The folder sits under the app's external cache, named by entry 7 of file_folder_names,
        // and is created with its parents when missing. The same entry is appended to the file
        // name before .jpg.
        File actualDirectory = new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[7]);
        if (!actualDirectory.exists()) {
            actualDirectory.mkdirs();
        }
        file = new File(actualDirectory, imageName + getResources().getStringArray(R.array.file_folder_names)[7] + ".jpg");
        // Built with the authority from the fileprovider string resource. Storing it in the field
        // lets the result handler crop it later.
        uri = FileProvider.getUriForFile(ProfileActivity.this, getResources().getString(R.string.fileprovider), file);
        return uri;
    }

    /**
     * Called when an activity launched here (camera, gallery or cropper) exits.
     *
     * @param requestCode code sent when finished the activity.
     * @param resultCode  Result Code obtained.
     * @param data        Intent input.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getWindow().getDecorView().clearFocus();
        // Only successful camera or gallery results start the cropper. Camera results crop the
        // stored capture uri and gallery results crop the returned data uri.
        if (requestCode == getResources().getIntArray(R.array.permissions)[0] && resultCode == RESULT_OK)
            CropImage.activity(uri).start(this);
        else if (requestCode == getResources().getIntArray(R.array.permissions)[1] && resultCode == RESULT_OK)
            CropImage.activity(data.getData()).start(this);

        // The cropper's own result comes back with CROP_IMAGE_ACTIVITY_REQUEST_CODE. A successful
        // crop's file path is uploaded, a crop error is toasted, and a cancel does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { //cropper return.

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {


                Uri file = result.getUri();

                callAPI(new File(file.getPath()));

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                toast(String.valueOf(result.getError()));
        }
    }

    /**
     * Method to load on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RxPermissions rxPermissions = new RxPermissions(this);
        // TIRAMISU and later ask for READ_MEDIA_IMAGES; earlier versions ask for
        // READ_EXTERNAL_STORAGE.
        String mediaPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Checked on every resume and requested only when either permission is missing. granted is
        // false if any was refused, which shows a toast and calls the helper's permissionIntent.
        if (!rxPermissions.isGranted(Manifest.permission.CAMERA) || !rxPermissions.isGranted(mediaPermission)) {
            rxPermissions
                    .request(Manifest.permission.CAMERA, mediaPermission).subscribe(granted -> {
                        if (!granted) {
                            toast(getResources().getString(R.string.kindly_allow_required_permissions));
                            IntentHelpers intentHelpers = new IntentHelpers(this, this);
                            intentHelpers.permissionIntent();
                        }
                    });
        }
    }

}
