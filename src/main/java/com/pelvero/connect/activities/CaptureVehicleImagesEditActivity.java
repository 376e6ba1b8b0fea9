/*
 * Shows an inward order's vehicle photos for editing, with four fixed slots and a growing list of
 * extra photos. Each photo is taken with the camera app into a fresh cache file and saved to the
 * server as a multipart upload. onCreate reads the order, either directly or from a job card when
 * the flag extra is 2; init and setImageViews then bind the fixed slots, and setImagesViews builds
 * the extra rows. Each capture sets the shared file and uri fields before the camera opens, and
 * onActivityResult reads that file back, shows it and stores an ImageModel holding its upload
 * part. saveAsyncCall gathers those parts and the ids of removed server photos into one request,
 * then either redirects and closes or moves on through callNext.
 */
package com.pelvero.connect.activities;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelvero.connect.R;
import com.pelvero.connect.callnextinward.OrderDetailsEditCall;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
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
import com.pelvero.connect.utils.TextHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for the two buttons, the add icon and the heading; the controls inside each photo
 * slot use their own lambdas.
 */
public class CaptureVehicleImagesEditActivity extends BaseDrawerActivity implements View.OnClickListener {

    private NestedScrollView addView;
    private InwardListModel inwardListModel;
    /**
     * Launch mode from the "flag" extra: 2 means the screen was opened for a job card, and any
     * other value means an inward order. It also picks the redirect target on close and is passed
     * to OrderDetailsEditCall.
     */
    private Integer flag = 0;
    private TextView tvHeading;
    private ConstraintLayout rowCaptureLayout;
    /**
     * Path of the capture in progress, paired with uri below. deleteFile replaces both before
     * every camera launch and onActivityResult reads them back, so only one capture can be pending
     * at a time.
     */
    private File file;
    private Uri uri;
    private LinearLayout itemImageLayout;
    private JobCardListModel jobCardListModel;
    /**
     * Server ids of extra photos removed on this screen, sent as attachment_removal_ids on the
     * next save.
     */
    private ArrayList<String> deletedImagesArrayList = new ArrayList<>();
    /**
     * Suffix for extra-photo part names; it only grows, even when rows are deleted.
     */
    private int otherAttachmentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated against drawerAddLayout without attaching, so layout params fit that
            // parent; it is then appended as its last child.
            addView = (NestedScrollView) getLayoutInflater().inflate(R.layout.activity_capture_vehicle_images_edit, drawerAddLayout, false);
            drawerAddLayout.addView(addView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.capture_vehicle_photo_));
            View headView = addView.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);
            // The flag must be read before the model, because it decides which parcelable type the
            // "model" extra holds.
            flag = getIntent().getIntExtra("flag", 0);
            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                // In job-card mode the order is taken from the job card, so the rest of the screen
                // edits the same inwardListModel in both modes. The job card is kept for status
                // checks and navigation.
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(headView, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(headView, inwardListModel);
            }
            // init reads inwardListModel and sets itemImageLayout, so it has to run after the
            // model is read and before the extra rows are built below.
            init(addView);
            FileHelper fileHelper = new FileHelper();
            // Clears captures left from earlier sessions. Files made during this session stay
            // until the next fresh onCreate; a recreated activity keeps them and its pending file.
            if (savedInstanceState == null) {
                fileHelper.deleteIfExists(new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[6]));
            } else if (savedInstanceState.getString("pending_file") != null) {
                file = new File(savedInstanceState.getString("pending_file"));
            }
            // One row per extra photo already on the order; each row's list index becomes its tag,
            // which delete uses later.
            for (int i = 0; i < inwardListModel.getVehicleImagesModel().getImageModelArrayList().size(); i++) {
                setImagesViews(itemImageLayout, inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i), i);
            }
        } catch (Throwable e) {
            // Any setup failure, including a missing or wrong model extra, is handed to except.
            except(String.valueOf(e), e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending capture path, so a recreated activity can still find the file when the
        // camera app returns.
        if (file != null) {
            outState.putString("pending_file", file.getAbsolutePath());
        }
    }

    private void init(View addView) {
        Button save = addView.findViewById(R.id.bt_save);
        Button cancel = addView.findViewById(R.id.bt_cancel);
        // The cancel button is relabelled and acts as save-and-close; see onClick.
        cancel.setText(getResources().getString(R.string.save_close));
        TextView tv1 = addView.findViewById(R.id.tv1);
        TextView tv2 = addView.findViewById(R.id.tv2);
        TextView tv3 = addView.findViewById(R.id.tv3);
        TextView tv4 = addView.findViewById(R.id.tv4);
        View view1 = addView.findViewById(R.id.view1);
        View view2 = addView.findViewById(R.id.view2);
        View view3 = addView.findViewById(R.id.view3);
        View view4 = addView.findViewById(R.id.view4);
        tvHeading = addView.findViewById(R.id.tv_heading);
        rowCaptureLayout = addView.findViewById(R.id.row_capture_vehicle);
        tvHeading.setOnClickListener(this);
        itemImageLayout = addView.findViewById(R.id.ll_item_image);
        ImageView ivAddItem = addView.findViewById(R.id.iv_add_item);

        TextHelpers textHelpers = new TextHelpers();

        // The slot indices 0 to 3 become the camera request codes, and onActivityResult maps them
        // back to front, back, left and right.
        setImageViews(view1, 0, inwardListModel.getVehicleImagesModel().getFrontImageModel());
        setImageViews(view2, 1, inwardListModel.getVehicleImagesModel().getBackImageModel());
        setImageViews(view3, 2, inwardListModel.getVehicleImagesModel().getLeftImageModel());
        setImageViews(view4, 3, inwardListModel.getVehicleImagesModel().getRightImageModel());

        ivAddItem.setOnClickListener(this);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // In job-card mode the save-and-close button gets full width with 5 dp margins above and
        // below.
        if (flag == 2) {
            ConstraintLayout.LayoutParams buttonLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(0, textHelpers.dpToPx(5), 0, textHelpers.dpToPx(5));
            cancel.setLayoutParams(buttonLayoutParams);
        }

        PermissionHelper permissionHelper = new PermissionHelper(userModel, this);
        // PermissionHelper decides from approval and status how each button is treated. For the
        // second check the status comes from the job card in job-card mode and from the order
        // otherwise.
        permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), save, flag == 2 ? 0 : 1);
        permissionHelper.VehicleImagesEdit(inwardListModel.getCustomerApproved(), flag == 2 ? jobCardListModel.getStatusId() : inwardListModel.getStatus_id(), cancel, 1);
    }

    /**
     * Binds one fixed slot. It starts with the capture icon and label shown and the photo card
     * hidden, wires the camera, delete and view controls, then shows whichever photo the model
     * holds.
     */
    private void setImageViews(View view, int i, ImageModel imageModel) {
        try {
            ImageView ivCaptureImage = view.findViewById(R.id.iv_capture_image);
            TextView tvAddItem = view.findViewById(R.id.tv_add_item);
            CardView cvVehicleImage = view.findViewById(R.id.cv_vehicle_image);
            ImageView ivVehicleImage = view.findViewById(R.id.iv_vehicle_image);
            ImageView ivView = view.findViewById(R.id.iv_view);
            ImageView ivDelete = view.findViewById(R.id.iv_delete);
            tvAddItem.setText(getResources().getString(R.string.capture_vehicle_photo));
            TextHelpers textHelpers = new TextHelpers();
            textHelpers.showViews(ivCaptureImage, tvAddItem);
            textHelpers.hideViews(cvVehicleImage);
            DropdownModel imageTag = new DropdownModel();
            // The slot index is stored as a string in a DropdownModel tag. For example, slot 2
            // stores "2", which the capture listener parses back into request code 2.
            imageTag.setAmount(String.valueOf(i));
            ivCaptureImage.setTag(R.integer.zero, imageTag);
            ivDelete.setTag(R.integer.zero, imageTag);

            // Tapping a shown photo toggles its delete and view icons together.
            ivVehicleImage.setOnClickListener(view1 -> {
                if (ivDelete.getVisibility() == View.VISIBLE) {
                    ivDelete.setVisibility(View.INVISIBLE);
                    ivView.setVisibility(View.INVISIBLE);
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                    ivView.setVisibility(View.VISIBLE);
                }
            });

            ivCaptureImage.setOnClickListener(view1 -> {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // deleteFile sets a new path and URI each time, so a new capture never
                    // overwrites the file that an earlier slot still points to.
                    deleteFile();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, Integer.parseInt(((DropdownModel) view1.getTag(R.integer.zero)).getAmount()));
                    // The grant is made for the URI just passed as EXTRA_OUTPUT.
                    this.grantUriPermission("com.pelvero.connect.fileprovider", uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            });

            ivDelete.setOnClickListener(view1 -> {
                // Delete on a fixed slot does not clear it. The first click hides the overlay
                // icons, and the second opens the camera again, because performClick runs the
                // listener even while the capture icon is hidden. The old photo stays until a new
                // one returns.
                ivVehicleImage.performClick();
                ivCaptureImage.performClick();
            });

            ivView.setOnClickListener(view1 -> new ImageViewHelper(this, this).loadPhoto(ivVehicleImage));

            // A local file takes priority over a server photo. A server photo is shown only when
            // its id is non-empty, loaded from job_order_attachments followed by its value.
            // Otherwise the capture icon stays visible.
            if (imageModel.getFile() != null) {
                ivCaptureImage.setVisibility(View.INVISIBLE);
                ivVehicleImage.setVisibility(View.VISIBLE);
                cvVehicleImage.setVisibility(View.VISIBLE);
                setPicassoImage(ivVehicleImage, imageModel.getFile());
            } else if (imageModel.getDropdownModel() != null && !imageModel.getDropdownModel().getId_().isEmpty()) {
                ivCaptureImage.setVisibility(View.INVISIBLE);
                ivVehicleImage.setVisibility(View.VISIBLE);
                cvVehicleImage.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(job_order_attachments + imageModel.getDropdownModel().getValue());
                setPicassoImage(ivVehicleImage, uri);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Despite its name it deletes nothing. It makes sure the capture folder exists, which is the
     * same folder onCreate clears, and points file and uri at a new name. The name is made of
     * day-month-year and hour-minute-second on a 12-hour clock, then the folder name and ".png".
     * The camera app creates the file by writing to the URI.
     */
    private void deleteFile() {
        String fileName = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss").format(new Date());
        File folder = new File(getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[6]);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        file = new File(folder, fileName + getResources().getStringArray(R.array.file_folder_names)[6] + ".png");
        // The URI goes through FileProvider with the authority from R.string.fileprovider, so the
        // camera app gets a content URI it can write to.
        uri = FileProvider.getUriForFile(this, getResources().getString(R.string.fileprovider), file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getWindow().getDecorView().clearFocus();
        // Request codes 0 to 3 are the fixed slots; the extra-photo code is the first entry of the
        // permissions array. A result that is not RESULT_OK changes nothing, though file still
        // holds the unused path.
        if (resultCode == RESULT_OK && requestCode < 4) {
            try {
                View view = null;
                switch (requestCode) {
                    case 0:
                        view = addView.findViewById(R.id.view1);
                        break;
                    case 1:
                        view = addView.findViewById(R.id.view2);
                        break;
                    case 2:
                        view = addView.findViewById(R.id.view3);
                        break;
                    case 3:
                        view = addView.findViewById(R.id.view4);
                        break;
                }
                // The switch above only sets view for codes 0 to 3; this branch is entered only
                // for codes below 4.
                ImageView ivCaptureImage = view.findViewById(R.id.iv_capture_image);
                TextView tvAddItem = view.findViewById(R.id.tv_add_item);
                ImageView ivVehicleImage = view.findViewById(R.id.iv_vehicle_image);
                CardView cvVehicleImage = view.findViewById(R.id.cv_vehicle_image);
                ivCaptureImage.setVisibility(View.INVISIBLE);
                tvAddItem.setVisibility(View.INVISIBLE);
                ivVehicleImage.setVisibility(View.VISIBLE);
                cvVehicleImage.setVisibility(View.VISIBLE);
                // Same thumbnail size as setPicassoImage: 100 dp times the screen density,
                // truncated. For example, a density of 2.625 gives 262 px.
                int sizeInDp = 100;
                float scale = Resources.getSystem().getDisplayMetrics().density;
                int dpAsPixels = (int) (sizeInDp * scale);
                Picasso.get()
                        .load(file)
                        .error(R.drawable.ic_tvs_logo)
                        .placeholder(R.drawable.loading)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(dpAsPixels, dpAsPixels)
                        .centerCrop()
                        .noFade()
                        .into(ivVehicleImage);

                DropdownModel imageTag = new DropdownModel();
                imageTag.setAmount(file.getAbsolutePath());
                ivVehicleImage.setTag(R.integer.one, imageTag);

                // The upload part is built here and kept in the ImageModel, so saveAsyncCall only
                // has to collect parts. Fixed-slot part names come from vehicle_file_names at the
                // slot index.
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part fileBody = MultipartBody.Part.createFormData(getResources().getStringArray(R.array.vehicle_file_names)[requestCode], file.getName(), requestBody);
                ImageModel imageModel = new ImageModel();

                // Replacing the slot's model drops whatever model it held before, including any
                // server reference.
                switch (requestCode) {
                    case 0:
                        imageModel = new ImageModel(fileBody, file, null);
                        inwardListModel.getVehicleImagesModel().setFrontImageModel(imageModel);
                        break;
                    case 1:
                        imageModel = new ImageModel(fileBody, file, null);
                        inwardListModel.getVehicleImagesModel().setBackImageModel(imageModel);
                        break;
                    case 2:
                        imageModel = new ImageModel(fileBody, file, null);
                        inwardListModel.getVehicleImagesModel().setLeftImageModel(imageModel);
                        break;
                    case 3:
                        imageModel = new ImageModel(fileBody, file, null);
                        inwardListModel.getVehicleImagesModel().setRightImageModel(imageModel);
                        break;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (resultCode == RESULT_OK && requestCode == getResources().getIntArray(R.array.permissions)[0]) {
            try {
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The part name is indexed by a counter that grows with every extra capture, so
                // no two captures share a name even after rows are removed.
                MultipartBody.Part fileBody = MultipartBody.Part.createFormData("other_vehicle_attachments[" + otherAttachmentIndex++ + "]", file.getName(), requestBody);
                ImageModel imageModel = new ImageModel(fileBody, file, null);
                // The new photo is appended, then every row is rebuilt so that row tags match list
                // positions.
                inwardListModel.getVehicleImagesModel().getImageModelArrayList().add(imageModel);
                itemImageLayout.removeAllViews();
                for (int i = 0; i < inwardListModel.getVehicleImagesModel().getImageModelArrayList().size(); i++) {
                    setImagesViews(itemImageLayout, inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i), i);
                }
            } catch (Throwable e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Builds one extra-photo row at the end of the layout. The row shows the model's local file or
     * server photo and wires toggle, delete and view controls keyed by the list index.
     */
    private void setImagesViews(LinearLayout itemImageLayout, ImageModel imageModel, Integer index) {
        // Inflated with no parent and then added as the last child, so rows keep their list order.
        View itemImageView = getLayoutInflater().inflate(R.layout.layout_cv_image, null);
        itemImageLayout.addView(itemImageView, itemImageLayout.getChildCount());
        ImageView ivCaptureImage = itemImageView.findViewById(R.id.iv_capture_image);
        TextView tvAddItem = itemImageView.findViewById(R.id.tv_add_item);
        ImageView ivDelete = itemImageView.findViewById(R.id.iv_delete);
        ImageView ivView = itemImageView.findViewById(R.id.iv_view);
        tvAddItem.setVisibility(View.INVISIBLE);
        ImageView ivVehicleImage = itemImageView.findViewById(R.id.iv_vehicle_image);
        CardView cvVehicleImage = itemImageView.findViewById(R.id.cv_vehicle_image);
        DropdownModel imageTag = new DropdownModel();
        // The tag holds the position at build time, and a rebuild re-tags every row. For example,
        // after row 1 of 3 is deleted, the old row 2 becomes "1".
        imageTag.setAmount(String.valueOf(index));
        ivCaptureImage.setTag(R.integer.zero, imageTag);
        ivDelete.setTag(R.integer.zero, imageTag);
        ivCaptureImage.setBackground(null);

        if (imageModel.getFile() != null) {
            ivCaptureImage.setVisibility(View.INVISIBLE);
            ivVehicleImage.setVisibility(View.VISIBLE);
            cvVehicleImage.setVisibility(View.VISIBLE);
            setPicassoImage(ivVehicleImage, imageModel.getFile());
        } else if (imageModel.getDropdownModel() != null && !imageModel.getDropdownModel().getId_().isEmpty()) {
            ivCaptureImage.setVisibility(View.INVISIBLE);
            ivVehicleImage.setVisibility(View.VISIBLE);
            cvVehicleImage.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(job_order_attachments + imageModel.getDropdownModel().getValue());
            setPicassoImage(ivVehicleImage, uri);
        }

        ivVehicleImage.setOnClickListener(view1 -> {
            if (ivDelete.getVisibility() == View.VISIBLE) {
                ivDelete.setVisibility(View.INVISIBLE);
                ivView.setVisibility(View.INVISIBLE);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
                ivView.setVisibility(View.VISIBLE);
            }
        });

        ivDelete.setOnClickListener(view1 -> {
            try {

                // Order matters: the server id is read before the model is removed.
                // Integer.parseInt returns an int, so remove takes the position overload, not the
                // object one. For example, with rows [a, b, c], deleting "1" leaves [a, c],
                // rebuilt with tags "0" and "1".
                DropdownModel imageTag1 = (DropdownModel) view1.getTag(R.integer.zero);
                // Only a row whose model carries a DropdownModel queues its id for removal on the
                // server.
                if (inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(Integer.parseInt(imageTag1.getAmount())).getDropdownModel() != null) {
                    deletedImagesArrayList.add(inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(Integer.parseInt(imageTag1.getAmount())).getDropdownModel().getId_());
                }
                itemImageLayout.removeAllViews();
                inwardListModel.getVehicleImagesModel().getImageModelArrayList().remove(Integer.parseInt(imageTag1.getAmount()));
                for (int i = 0; i < inwardListModel.getVehicleImagesModel().getImageModelArrayList().size(); i++) {
                    setImagesViews(itemImageLayout, inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i), i);
                }
            } catch (Throwable e) {
                e.printStackTrace();

            }
        });

        ivView.setOnClickListener(view1 -> new ImageViewHelper(this, this).loadPhoto(ivVehicleImage));
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the settings screen checks the permissions
        // again.
        super.onResume();
        RxPermissions rxPermissions = new RxPermissions(this);
        // From API 33 photos need READ_MEDIA_IMAGES; older versions ask for the two storage
        // permissions instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            boolean isImageAllow = rxPermissions.isGranted(Manifest.permission.CAMERA);
            boolean isImagePermitted = rxPermissions.isGranted(Manifest.permission.READ_MEDIA_IMAGES);

            if (!isImageAllow || !isImagePermitted) {
                rxPermissions
                        .request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
                        .subscribe(granted -> {
                            if (!granted) {
                                toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                IntentHelpers intentHelpers = new IntentHelpers(this, this);
                                intentHelpers.permissionIntent();
                            }
                        });
            }
        } else {
            boolean isImageAllow = rxPermissions.isGranted(Manifest.permission.CAMERA);
            boolean isFilePermitted = rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean isFileAllow = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (!isFilePermitted || !isFileAllow || !isImageAllow) {
                rxPermissions
                        .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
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
     * Loads a file as a 100 dp square, center-cropped, with Picasso's memory cache skipped for
     * both read and write so it is decoded from disk each time. Loading is asynchronous, but the
     * tag under key one is set at once to the file's absolute path.
     */
    public void setPicassoImage(ImageView imageView, File file) {
        int sizeInDp = 100;
        float scale = Resources.getSystem().getDisplayMetrics().density;
        int dpAsPixels = (int) (sizeInDp * scale);
        Picasso.get()
                .load(file)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(dpAsPixels, dpAsPixels)
                .centerCrop()
                .noFade()
                .into(imageView);
        DropdownModel imageTag = new DropdownModel();
        imageTag.setAmount(file.getAbsolutePath());
        imageView.setTag(R.integer.one, imageTag);
    }


    /**
     * Same as the file version, for a server URI. The tag under key one holds the URI as a string.
     */
    public void setPicassoImage(ImageView imageView, Uri uri) {
        int sizeInDp = 100;
        float scale = Resources.getSystem().getDisplayMetrics().density;
        int dpAsPixels = (int) (sizeInDp * scale);

        Picasso.get()
                .load(uri)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(dpAsPixels, dpAsPixels)
                .centerCrop()
                .noFade()
                .into(imageView);
        DropdownModel imageTag = new DropdownModel();
        imageTag.setAmount(String.valueOf(uri));
        imageView.setTag(R.integer.one, imageTag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Save-and-close sends the save with finish true, which redirects on success; plain
            // save passes false and continues through callNext. valid always returns true, so both
            // go straight to the request.
            case R.id.bt_cancel:
                if (valid()) {
                    saveAsyncCall(true);
                }
                break;
            case R.id.bt_save:
                if (valid()) {
                    saveAsyncCall(false);
                }
                break;
            case R.id.iv_add_item:
                // Same capture steps as a fixed slot, but the request code is the first entry of
                // the permissions array, which onActivityResult routes to the extra-photo branch.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    deleteFile();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, getResources().getIntArray(R.array.permissions)[0]);
                    this.grantUriPermission("com.pelvero.connect.fileprovider", uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;
            case R.id.tv_heading:
                TextHelpers textHelpers = new TextHelpers();
                // Expands or collapses the capture section and turns the heading's arrow.
                textHelpers.rotateArrow(tvHeading, rowCaptureLayout, this);
                break;
        }
    }

    /**
     * Passes both models and the flag to OrderDetailsEditCall, which decides the next step after a
     * plain save.
     */
    private void callNext() {
        OrderDetailsEditCall orderDetailsEditCall = new OrderDetailsEditCall(inwardListModel, jobCardListModel, flag, this, this, this);
        orderDetailsEditCall.callNext();
    }

    /**
     * Always returns true, so neither button checks anything before saving.
     */
    private boolean valid() {
        return true;
    }

    /**
     * Sends one multipart request with job_order_id, every pending file part and any removal ids.
     * It expects all four fixed-slot models to be non-null. finish picks between redirecting away
     * and callNext once the server reports success.
     */
    private void saveAsyncCall(boolean finish) {
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance()
                .getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));

        ArrayList<MultipartBody.Part> partArrayList = new ArrayList<>();
        // Slots and rows whose model has no file part are left out of the upload.
        if (inwardListModel.getVehicleImagesModel().getFrontImageModel().getFilePart() != null) {
            partArrayList.add(inwardListModel.getVehicleImagesModel().getFrontImageModel().getFilePart());
        }

        if (inwardListModel.getVehicleImagesModel().getBackImageModel().getFilePart() != null) {
            partArrayList.add(inwardListModel.getVehicleImagesModel().getBackImageModel().getFilePart());
        }

        if (inwardListModel.getVehicleImagesModel().getLeftImageModel().getFilePart() != null) {
            partArrayList.add(inwardListModel.getVehicleImagesModel().getLeftImageModel().getFilePart());
        }

        if (inwardListModel.getVehicleImagesModel().getRightImageModel().getFilePart() != null) {
            partArrayList.add(inwardListModel.getVehicleImagesModel().getRightImageModel().getFilePart());
        }

        for (int i = 0; i < inwardListModel.getVehicleImagesModel().getImageModelArrayList().size(); i++) {
            if (inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i).getFilePart() != null)
                partArrayList.add(inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i).getFilePart());
        }

        // Ids are joined with a leading comma, which substring(1) then drops. For example, ["12",
        // "15"] gives ",12,15", sent as "[12,15]". The key is omitted when nothing was deleted.
        StringBuffer removedId = new StringBuffer();
        if (deletedImagesArrayList.size() > 0) {
            for (int i = 0; i < deletedImagesArrayList.size(); i++) {
                removedId.append("," + deletedImagesArrayList.get(i));
            }
            hashMap.put("attachment_removal_ids", "[" + removedId.substring(1) + "]");
        }


        // The endpoint is the base url plus the sixteenth entry of inward_save. The form fields,
        // file parts and an empty string go to HashMpaDetailsFiles.
        Call<Object> detailsCall = retroFotAPIInterface.HashMpaDetailsFiles(url + getResources().getStringArray(R.array.inward_save)[15], hashMap, partArrayList, "");

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            // The progress dialog is shown before enqueue, and every callback path and the catch
            // below dismiss it.
            progressBarHelper.showProgress(false, detailsCall);
            detailsCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        // The body arrives as a plain Object. It is re-serialized to JSON and
                        // parsed into SuccessModel, with DoubleSerializer registered for Double in
                        // both steps.
                        String responseJsonString = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                        SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create()
                                .fromJson(responseJsonString, SuccessModel.class);
                        if (successModel.isSuccess()) {
                            if (finish) {
                                IntentHelpers intentHelpers = new IntentHelpers(CaptureVehicleImagesEditActivity.this, CaptureVehicleImagesEditActivity.this);
                                // Redirects to the class mapped to the current flag, passing both
                                // models.
                                intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                            } else {
                                callNext();
                            }
                        } else {
                            // Picks the first message found, in this order: the errors list, then
                            // error, then message; if none is set, nothing is shown. getErrors
                            // must not be null here.
                            if (successModel.getErrors().size() > 0) {
                                toast(successModel.getErrors().get(0));
                            } else if (successModel.getError() != null) {
                                toast(successModel.getError());
                            } else if (successModel.getMessage() != null) {
                                toast(successModel.getMessage());
                            }
                        }
                    } else if (response.code() == 401) {
                        // A 401 logs the user out; any other non-200 code shows the server error.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The network toast appears only when there is no connection. Any other
                    // failure shows the server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            // Reached only for errors thrown while showing progress or enqueueing, not for network
            // failures, which go to onFailure.
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }
}
