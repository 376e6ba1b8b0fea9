/*
 * Lets the user edit the item rows of a material outward record, attach camera photos to each row,
 * and submit everything as one multipart request. The record and job card arrive as intent extras;
 * each row view is bound by index to an entry of materialOutwardEditModelArrayList, and text
 * watchers copy every edit back into that entry. Removing rows or server images queues their ids,
 * and callNext sends those ids together with the current rows and any newly captured photos. Photo
 * capture goes through deleteFile, which prepares the target file, and then onActivityResult,
 * which uses the row index passed as the request code.
 */
package com.pelvero.connect.activities;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.MaterialOutwardEditModel;
import com.pelvero.connect.models.MaterialOutwardModel;
import com.pelvero.connect.models.SuccessIntentModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.FileHelper;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds its screen inside the drawer layout from the base activity, and handles its own save and
 * back buttons through onClick.
 */
public class MaterialOutwardEditActivity extends BaseDrawerActivity implements View.OnClickListener {


    /**
     * Set in init and reused by rowInflate, setImagesViews and addTopItem, so init must run before
     * any of them.
     */
    private LayoutInflater inflater;
    private LinearLayout llItemData;
    private ConstraintLayout addView;

    /**
     * Target of the current camera capture. deleteFile sets it, onSaveInstanceState saves its
     * path, onCreate restores it, and onActivityResult reads the photo from it.
     */
    private File file = null;
    /**
     * Content URI for file, made by FileProvider in deleteFile; the camera app writes the photo
     * here.
     */
    private Uri uri;
    /**
     * One entry per row on screen, and the row index is the list index. Row tags, request codes
     * and rowInflate's position all rely on this match, so any change to the list must be followed
     * by redrawing the affected views.
     */
    private ArrayList<MaterialOutwardEditModel> materialOutwardEditModelArrayList = new ArrayList<>();
    private MaterialOutwardModel materialOutwardModel = new MaterialOutwardModel();
    private JobCardListModel jobCardListModel;

    /**
     * Server ids of removed rows. Rows that were never saved have id 0 and are never added here.
     */
    private ArrayList<Integer> deletedItemsArrayList = new ArrayList<>();
    /**
     * Server ids of removed attachments that belonged to saved rows. callNext joins them into
     * attachment_removal_ids.
     */
    private ArrayList<String> deletedImagesArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // inflating layouts to drawer
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            addView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_material_outward_edit, drawerAddLayout, false);// setting view to drawer content layout
            drawerAddLayout.addView(addView, drawerAddLayout.getChildCount());
            // The record and its row list come from the launching intent, so onCreate can't set up
            // the screen without the "model" extra.
            materialOutwardModel = getIntent().getParcelableExtra("model");
            jobCardListModel = getIntent().getParcelableExtra("job_card_model");
            materialOutwardEditModelArrayList = materialOutwardModel.getMaterialOutwardEditModelArrayList();
            tvTitle.setText(R.string.material_outward);

            // calling init
            init(addView);

            // After the activity is recreated, this restores the capture target so a camera result
            // that arrives later can still find its file.
            if (savedInstanceState != null && savedInstanceState.getString("capture_file") != null) {
                file = new File(savedInstanceState.getString("capture_file"));
            }
            FileHelper fileHelper = new FileHelper();
            // On a fresh start, clears the same capture folder that deleteFile() writes into, so
            // photos from earlier sessions are not left behind.
            if (savedInstanceState == null)
                fileHelper.deleteIfExists(new File(this.getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[3]));
            // Fills the header section with the job card details.
            View view = addView.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);
            inwardDetails.setContent(view, jobCardListModel);
        } catch (Throwable e) {

            // toast log
            except(String.valueOf(e), e);
        }
    }


    /**
     * call to initialize all content and its events
     *
     * @param v base layout
     */
    private void init(ConstraintLayout v) {
        //Buttons
        Button bt_cancel = v.findViewById(R.id.bt_cancel);
        // The save button submits through callNext and the cancel button acts as back, both routed
        // through this class's onClick.
        Button bt_save = v.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        bt_save.setText(R.string.submit);
        bt_cancel.setText(R.string.back_);

        // getting views from inflated layout
        Button bt_add_more = v.findViewById(R.id.bt_add_more);
        LinearLayout ll = v.findViewById(R.id.ll);
        llItemData = v.findViewById(R.id.ll_item_Deta);

        // creating object of TextHelpers
        TextHelpers textHelpers = new TextHelpers();

        // defining layout params for inflated layout
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // calling top items layout inflater
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Side margins of 15 dp, turned into pixels by TextHelpers, are applied to the top item.
        Integer pixel = textHelpers.dpToPx(15);
        lp.setMargins(pixel, 0, pixel, 0);//In pixel
        addTopItem(ll, lp);
        // Saved rows are drawn as they are. An empty list gets one blank entry so the user always
        // starts with a row to fill in.
        if (materialOutwardEditModelArrayList.size() > 0) {
            addItems();
        } else {
            materialOutwardEditModelArrayList.add(new MaterialOutwardEditModel());
            // The row is bound to index size-1, the blank entry just added. The separate blank
            // object passed here only supplies the empty starting values; edits go to the list
            // entry.
            rowInflate(new MaterialOutwardEditModel(), materialOutwardEditModelArrayList.size() - 1);
        }

        // setting listener to add more button
        bt_add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds a blank entry and then its row. Keeping these in the same order keeps the
                // list index and the row index equal.
                materialOutwardEditModelArrayList.add(new MaterialOutwardEditModel());
                rowInflate(new MaterialOutwardEditModel(), materialOutwardEditModelArrayList.size() - 1);
            }
        });
    }


    private void addItems() {
        // Draws each saved row with its list index, so the row at child position i in llItemData
        // matches entry i.
        for (int i = 0; i < materialOutwardModel.getMaterialOutwardEditModelArrayList().size(); i++) {
            rowInflate(materialOutwardModel.getMaterialOutwardEditModelArrayList().get(i), i);
        }

    }

    /**
     * to inflate a single row layout
     */
    private void rowInflate(MaterialOutwardEditModel materialOutwardEditModel, int position) {
        // Each row is appended as the last child of llItemData, so a row's child index equals its
        // position only while rows are added in list order.
        View v = inflater.inflate(R.layout.row_material_outward, null);
        llItemData.addView(v, llItemData.getChildCount());
        // getting views from inflated layout

        ImageView iv_close = v.findViewById(R.id.iv_close);
        ImageView iv_add_Item = v.findViewById(R.id.iv_add_item);
        TextView tv_item_description = v.findViewById(R.id.tv_item_description);
        EditText et_description = v.findViewById(R.id.et_description);
        TextView tv_make = v.findViewById(R.id.tv_make);
        TextView tv_model = v.findViewById(R.id.tv_model);
        EditText et_Make = v.findViewById(R.id.et_make);
        EditText et_model = v.findViewById(R.id.et_model);
        TextView tv_serial_no = v.findViewById(R.id.tv_serial_no);
        TextView tv_qty = v.findViewById(R.id.tv_qty);
        EditText et_serial_no = v.findViewById(R.id.et_serial_no);
        EditText et_qty = v.findViewById(R.id.et_qty);
        TextView tv_remarks = v.findViewById(R.id.tv_remarks);
        EditText et_remarks = v.findViewById(R.id.et_remarks);
        LinearLayout ll_item_image = v.findViewById(R.id.ll_item_image);

        // The row index is stored as text in a DropdownModel tag under the zero key. The close and
        // add-photo clicks read it back with Integer.parseInt, and image deletion reads it from
        // ll_item_image.
        DropdownModel positionTag = new DropdownModel();
        positionTag.setAmount(String.valueOf(position));

        iv_close.setTag(R.integer.zero, positionTag);
        iv_add_Item.setTag(R.integer.zero, positionTag);
        ll_item_image.setTag(R.integer.zero, positionTag);

        // creating object of TextHelpers
        TextHelpers textHelpers = new TextHelpers();
        // Marks all six field labels as mandatory, although callNext only checks the description
        // and quantity.
        textHelpers.setMandatory(tv_make, tv_model, tv_serial_no, tv_item_description, tv_qty, tv_remarks);

        // Draws the row's current attachments, passing each image index and this row's index.
        for (int i = 0; i < materialOutwardEditModel.getImageModelArrayList().size(); i++) {
            setImagesViews(ll_item_image, materialOutwardEditModel.getImageModelArrayList().get(i), i, position);
        }

        // The fields are filled before the text watchers are attached, so these setText calls
        // don't write back into the list.
        et_Make.setText(materialOutwardEditModel.getMake());
        et_description.setText(materialOutwardEditModel.getDescription());
        et_model.setText(materialOutwardEditModel.getModel());
        et_serial_no.setText(materialOutwardEditModel.getItemSerialNumber());
        et_qty.setText(materialOutwardEditModel.getQuantity());
        et_remarks.setText(materialOutwardEditModel.getRemarks());


        // Each watcher writes its field's full text into entry "position" of the list after every
        // change. This is what makes the list hold the latest edits when callNext reads it.
        et_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                materialOutwardEditModelArrayList.get(position).setDescription(et_description.getText().toString());
            }
        });
        et_Make.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                materialOutwardEditModelArrayList.get(position).setMake(et_Make.getText().toString());
            }
        });
        et_model.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                materialOutwardEditModelArrayList.get(position).setModel(et_model.getText().toString());
            }
        });
        et_serial_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                materialOutwardEditModelArrayList.get(position).setItemSerialNumber(et_serial_no.getText().toString());

            }
        });
        et_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                materialOutwardEditModelArrayList.get(position).setQuantity(et_qty.getText().toString());
            }
        });
        et_remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                materialOutwardEditModelArrayList.get(position).setRemarks(et_remarks.getText().toString());

            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is read at click time and holds the index this row was drawn with, which
                // the redraw below keeps current.
                DropdownModel amount = (DropdownModel) view.getTag(R.integer.zero);
                if (materialOutwardEditModelArrayList.get(Integer.parseInt(amount.getAmount())).getId_() != 0) {
                    deletedItemsArrayList.add(materialOutwardEditModelArrayList.get(Integer.parseInt(amount.getAmount())).getId_());
                }
                // An existing item, one with a non-zero id, is queued in deletedItemsArrayList so
                // the server can remove it on submit. The rows left are drawn again so each one
                // keeps the index of its list entry.
                materialOutwardEditModelArrayList.remove(Integer.parseInt(amount.getAmount()));
                // All rows are rebuilt because every row after the removed one shifts down by one.
                // For example, removing row 1 of 3 redraws the old row 2 as row 1, with new tags
                // and watchers bound to index 1.
                llItemData.removeAllViews();
                for (int i = 0; i < materialOutwardEditModelArrayList.size(); i++) {
                    rowInflate(materialOutwardEditModelArrayList.get(i), i);
                }
            }
        });
        iv_add_Item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera is only opened if some app can handle the capture intent. deleteFile
                // runs first so file and uri point to a new target before the URI is passed as
                // EXTRA_OUTPUT.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ImageViewHelper imageViewHelper = new ImageViewHelper(MaterialOutwardEditActivity.this, MaterialOutwardEditActivity.this);
                if (intent.resolveActivity(MaterialOutwardEditActivity.this.getPackageManager()) != null) {
                    deleteFile();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra("return-data", true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // row position is used as request code
                    DropdownModel amount = (DropdownModel) view.getTag(R.integer.zero);
                    // onActivityResult gets this row index back as requestCode and uses it both as
                    // the list index and as the child index in llItemData.
                    startActivityForResult(intent, Integer.parseInt(amount.getAmount()));
                    grantUriPermission("com.pelvero.connect.fileprovider", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        });


    }

    /**
     * Draws one attachment tile. Despite the parameter names, position is the image's index within
     * the row and i is the row index; callers pass them in that order.
     */
    private void setImagesViews(LinearLayout ll_item_image, ImageModel imageModel, Integer position, Integer i) {
        View view = inflater.inflate(R.layout.layout_cv_image, null);
        // The tile's root is tagged with the row index, while the capture and delete icons are
        // tagged with the image index.
        DropdownModel amount = new DropdownModel();
        amount.setAmount(String.valueOf(i));
        view.setTag(R.integer.zero, amount);
        ll_item_image.addView(view, ll_item_image.getChildCount());
        ImageView iv_capture_image = view.findViewById(R.id.iv_capture_image);
        TextView tv_add_item = view.findViewById(R.id.tv_add_item);
        ImageView iv_delete = view.findViewById(R.id.iv_delete);
        ImageView iv_view = view.findViewById(R.id.iv_view);

        // The tile is only used to show an image, so its add label is hidden.
        tv_add_item.setVisibility(View.INVISIBLE);
        ImageView iv_vehicle_image = view.findViewById(R.id.iv_vehicle_image);
        CardView cv_vehicle_image = view.findViewById(R.id.cv_vehicle_image);

        DropdownModel amount_ = new DropdownModel();
        amount_.setAmount(String.valueOf(position));
        iv_capture_image.setTag(R.integer.zero, amount_);
        iv_delete.setTag(R.integer.zero, amount_);

        iv_capture_image.setBackground(null);
        // A local file, which is a new capture, takes priority. Otherwise an attachment from the
        // server is loaded from gate_pass_attachments plus the value in its DropdownModel. With
        // neither, the image views keep their layout defaults.
        if (imageModel.getFile() != null) {
            iv_capture_image.setVisibility(View.INVISIBLE);
            iv_vehicle_image.setVisibility(View.VISIBLE);
            cv_vehicle_image.setVisibility(View.VISIBLE);
            setPicassoImage(iv_vehicle_image, imageModel.getFile());

        } else if (imageModel.getDropdownModel() != null) {

            iv_capture_image.setVisibility(View.INVISIBLE);
            iv_vehicle_image.setVisibility(View.VISIBLE);
            cv_vehicle_image.setVisibility(View.VISIBLE);
            setPicassoImage(iv_vehicle_image, Uri.parse(gate_pass_attachments + imageModel.getDropdownModel().getValue()));

        }


        // Tapping the image toggles the delete and view icons together.
        iv_vehicle_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_delete.getVisibility() == View.VISIBLE) {
                    iv_delete.setVisibility(View.INVISIBLE);
                    iv_view.setVisibility(View.INVISIBLE);
                } else {
                    iv_delete.setVisibility(View.VISIBLE);
                    iv_view.setVisibility(View.VISIBLE);
                }
            }
        });

        iv_delete.setOnClickListener(view1 -> {
            try {
                // walking up to the row's image container, which holds the row position
                ConstraintLayout view2 = (ConstraintLayout) view1.getParent();
                CardView cardView = (CardView) view2.getParent();
                ConstraintLayout view3 = (ConstraintLayout) cardView.getParent();
                LinearLayout linearLayout = (LinearLayout) view3.getParent();
                DropdownModel rowPosition = (DropdownModel) linearLayout.getTag(R.integer.zero);
                DropdownModel columnPosition = (DropdownModel) view1.getTag(R.integer.zero);
                // Only a server attachment (with a DropdownModel) on a saved row (non-zero id) is
                // queued for removal. A photo captured in this session is just dropped from the
                // list.
                if (materialOutwardEditModelArrayList.get(Integer.parseInt(rowPosition.getAmount())).getId_() != 0 &&
                        materialOutwardEditModelArrayList.get(Integer.parseInt(rowPosition.getAmount())).getImageModelArrayList().get(Integer.parseInt(columnPosition.getAmount())).getDropdownModel() != null) {
                    deletedImagesArrayList.add(materialOutwardEditModelArrayList.get(Integer.parseInt(rowPosition.getAmount())).getImageModelArrayList().get(Integer.parseInt(columnPosition.getAmount())).getDropdownModel().getId_());
                }
                // The tiles are rebuilt after the removal so each remaining image gets its new
                // index. For example, deleting image 0 of 2 redraws the old image 1 as image 0.
                ll_item_image.removeAllViews();
                materialOutwardEditModelArrayList.get(Integer.parseInt(rowPosition.getAmount())).getImageModelArrayList().remove(Integer.parseInt(columnPosition.getAmount()));
                for (int j = 0; j < materialOutwardEditModelArrayList.get(Integer.parseInt(rowPosition.getAmount())).getImageModelArrayList().size(); j++) {
                    setImagesViews(ll_item_image, materialOutwardEditModelArrayList.get(Integer.parseInt(rowPosition.getAmount())).getImageModelArrayList().get(j), j, Integer.parseInt(rowPosition.getAmount()));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });

        iv_view.setOnClickListener(v -> {
            // Opens the image currently shown in this tile through ImageViewHelper.
            ImageViewHelper imageViewHelper = new ImageViewHelper(this, this);
            imageViewHelper.loadPhoto(iv_vehicle_image);
        });

    }

    /**
     * Doesn't delete anything: it makes a new capture target in the same cache folder that
     * onCreate clears, creating the folder first if needed, and sets both file and uri.
     */
    private void deleteFile() {
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss").format(new Date());
        File storageDir = new File(this.getExternalCacheDir(), getResources().getStringArray(R.array.file_folder_names)[3]);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // The name is the formatted timestamp, then the folder name, then ".jpg", so each capture
        // made in a different second gets its own file.
        file = new File(storageDir, timeStamp + getResources().getStringArray(R.array.file_folder_names)[3] + ".jpg");

        // The URI authority comes from the fileprovider string resource and must match the
        // provider declared for the app, or getUriForFile throws.
        uri = FileProvider.getUriForFile(this, getResources().getString(R.string.fileprovider), file);
    }


    /**
     * to be called on click of view by id
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        // Matches the clicked view's id: save submits the form, cancel goes back. Views without a
        // case are ignored.
        switch (v.getId()) {
            case R.id.bt_save:
                callNext();
                break;
            case R.id.bt_cancel:
                onBackPressed();

        }

    }

    /**
     * Calling API
     */
    private void callNext() {
        if (checkConnection()) {
            RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
            // The Retrofit client is built with the token held by the base activity, so each
            // request carries the current session.
            RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, String> hashMap = new HashMap<>();
            ArrayList<MultipartBody.Part> multipartBodyArrayList = new ArrayList<>();
            // Header fields go into a text map and images into a separate list of parts; both are
            // passed to a single multipart call.
            hashMap.put("vendor_type_id", "" + materialOutwardModel.getVendorType());
            hashMap.put("vendor_id", "" + materialOutwardModel.getId());
            hashMap.put("job_card_id", "" + jobCardListModel.getJobCardId());

            // gate_pass_id is sent only when the extra isn't the literal text "null", so a record
            // without a gate pass omits the field.
            if (!(getIntent().getStringExtra("gate_pass_id").equals("null"))) {
                hashMap.put("gate_pass_id", getIntent().getStringExtra("gate_pass_id"));
            }
            hashMap.put("vendor_contact_no", materialOutwardModel.getVendorContactNumber());
            hashMap.put("work_order_no", materialOutwardModel.getWorkOrderNumbe());
            hashMap.put("work_order_description", materialOutwardModel.getWorkOrderDescription());
            hashMap.put("job_order_repair_order_id", materialOutwardModel.getRepairOrderIds());
            // Each id gets a leading comma, and substring(1) drops the first one. For example, ids
            // 12 and 15 give ",12,15", then "12,15", and the sent value "[12,15]". The same buffer
            // is cleared with setLength(0) before it is used for removed items.
            StringBuffer stringBuffer = new StringBuffer();
            if (deletedImagesArrayList.size() > 0) {
                for (int i = 0; i < deletedImagesArrayList.size(); i++) {
                    stringBuffer.append("," + deletedImagesArrayList.get(i));
                }
                hashMap.put("attachment_removal_ids", ("[" + stringBuffer.substring(1) + "]"));
            }

            if (deletedItemsArrayList.size() > 0) {
                stringBuffer.setLength(0);
                for (int i = 0; i < deletedItemsArrayList.size(); i++) {
                    stringBuffer.append("," + deletedItemsArrayList.get(i));
                }
                hashMap.put("gate_pass_item_removal_id", ("[" + stringBuffer.substring(1) + "]"));
            }


            // Each row i sends keys like "item_details[i][item_description]". The id is empty for
            // a row with id 0, so the server can tell a new item from an update.
            for (int i = 0; i < materialOutwardEditModelArrayList.size(); i++) {
                MaterialOutwardEditModel materialOutwardEditModel = materialOutwardEditModelArrayList.get(i);
                hashMap.put("item_details[" + i + "][id]", (materialOutwardEditModel.getId_() == 0 ? "" : String.valueOf(materialOutwardEditModel.getId_())));
                hashMap.put("item_details[" + i + "][name]", "" + materialOutwardEditModel.getDescription());
                // item numbers in messages are 1-based
                i++;
                // Validation stops at the first bad row and returns before any request is made. A
                // row fails when its description is empty, when its quantity text is empty and
                // getQuantity_() is 0, or when getQuantity_() is over 100.
                if (materialOutwardEditModel.getDescription().isEmpty()) {
                    toast(getResources().getStringArray(R.array.material_outward)[4] + " of item " + i);
                    return;
                } else if (materialOutwardEditModel.getQuantity().isEmpty() && materialOutwardEditModel.getQuantity_() == 0) {
                    toast(getResources().getStringArray(R.array.material_outward)[5] + " of item " + i);
                    return;
                } else if (materialOutwardEditModel.getQuantity_() > 100) {
                    toast(getResources().getStringArray(R.array.material_outward)[7] + " of item " + i);
                    return;
                }
                // Restores the 0-based index before it is used in the remaining keys, so the loop
                // still moves forward one row per pass.
                i--;
                hashMap.put("item_details[" + i + "][item_description]", "" + materialOutwardEditModel.getDescription());
                hashMap.put("item_details[" + i + "][item_make]", "" + materialOutwardEditModel.getMake());
                hashMap.put("item_details[" + i + "][item_model]", "" + materialOutwardEditModel.getModel());
                hashMap.put("item_details[" + i + "][item_serial_no]", "" + materialOutwardEditModel.getItemSerialNumber());
                hashMap.put("item_details[" + i + "][qty]", "" + materialOutwardEditModel.getQuantity());
                hashMap.put("item_details[" + i + "][remarks]", "" + materialOutwardEditModel.getRemarks());
                // Only images with a multipart part, which are the ones captured here, are
                // uploaded; server images are skipped. j counts every image in the row, so a row
                // with one server image followed by one capture sends the capture under index 1.
                for (int j = 0; j < materialOutwardEditModel.getImageModelArrayList().size(); j++) {
                    ImageModel imageModel = materialOutwardEditModel.getImageModelArrayList().get(j);
                    if (imageModel.getFilePart() != null) {
                        RequestBody imageRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageModel.getFile());
                        multipartBodyArrayList.add(MultipartBody.Part.createFormData("item_details[" + i + "][material_outward_attachment][" + j + "]", imageModel.getFile().getName(), imageRequestBody));
                    }
                }

            }
            // The endpoint is the base url plus the second entry of material_gatepass_api.
            Call<Object> login = retroFotAPIInterface.HashMpaDetailsFiles(url + getResources().getStringArray(R.array.material_gatepass_api)[1], hashMap, multipartBodyArrayList, "");
            ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
            try {

                progressBarHelper.showProgress(false, login);
                login.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        progressBarHelper.dismissProgress();
                        if (response.code() == 200) {
                            try {
                                // The body is converted to JSON with Gson, using DoubleSerializer
                                // for Double values, and read as a JSONObject. This lets a missing
                                // "success" flag read as false through optBoolean.
                                String data = new GsonBuilder() //
                                        .registerTypeAdapter(Double.class, new DoubleSerializer()) //

                                        .setPrettyPrinting() //
                                        .create() //
                                        .toJson(response.body());

                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.optBoolean("success")) {
                                    // On success the app moves to SuccessActivity, passing the
                                    // result text, the job card and flag 1.
                                    IntentHelpers intentHelpers = new IntentHelpers(MaterialOutwardEditActivity.this, MaterialOutwardEditActivity.this);
                                    Intent intent = new Intent(MaterialOutwardEditActivity.this, SuccessActivity.class);
                                    SuccessIntentModel successIntentModel = new SuccessIntentModel();
                                    successIntentModel.setIntentAction(getResources().getString(R.string.done));
                                    successIntentModel.setTitle((getResources().getString(R.string.material_outward)));
                                    successIntentModel.setMessage(getResources().getString(R.string.material_gatepass_generated_successfully));
                                    successIntentModel.setSuccess(true);
                                    intent.putExtra("model", successIntentModel);
                                    intent.putExtra("model1", jobCardListModel);
                                    intent.putExtra("flag", 1);
                                    intentHelpers.forwardIntent(intent);
                                } else {
                                    // On failure the same JSON is mapped to SuccessModel. The
                                    // first entry of the errors list is shown first, then error,
                                    // then message. The errors list must not be null, or the
                                    // exception is caught and only logged.
                                    SuccessModel successModel = new GsonBuilder()
                                            .registerTypeAdapter(Double.class, new DoubleSerializer())
                                            .setPrettyPrinting()
                                            .create()
                                            .fromJson(jsonObject.toString(), SuccessModel.class);

                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    } else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }


                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        } else if (response.code() == 401) {
                            // unauthorised, logout
                            logout(true);

                        } else {

                            // server error
                            toast(getResources().getString(R.string.server_error));
                        }

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // A no-network toast is shown when offline, otherwise a server error toast
                        // unless the call was cancelled. The progress dialog is dismissed in every case.
                        if (!checkConnection())
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        else if (!call.isCanceled())
                            toast(getResources().getString(R.string.server_error));
                        progressBarHelper.dismissProgress();
                    }
                });
            } catch (Throwable e) {
                // If enqueueing or showing progress throws, the dialog is closed so the screen
                // isn't left blocked.
                progressBarHelper.dismissProgress();
                e.printStackTrace();
            }
        } else {

            // no network toast
            toast(getResources().getString(R.string.no_network_connection_founded));
        }
    }

    /**
     * to inflate top layout
     *
     * @param ll layout to be added to
     * @param lp layout params of the inflated layout
     */
    private void addTopItem(LinearLayout ll, LinearLayout.LayoutParams lp) {

        // inflating layout to base layout
        View v = inflater.inflate(R.layout.layout_outer_inflater, null);
        // The top item is appended to ll with the margins set in init.
        ll.addView(v, ll.getChildCount());
        v.setLayoutParams(lp);

        // getting views from inflated layout
        ConstraintLayout cl4 = v.findViewById(R.id.cl_4);
        TextView tv_heading = v.findViewById(R.id.tv_heading);
        // The heading shows the work order number, and the cl_4 section is hidden on this screen.
        tv_heading.setText(materialOutwardModel.getWorkOrderNumbe());
        cl4.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getWindow().getDecorView().clearFocus();
        if (resultCode == Activity.RESULT_OK) {
            // requestCode is the row index from the add-photo click, and the child at that index
            // is the row view. This holds only while llItemData's children stay in list order.
            ConstraintLayout constraintLayout = (ConstraintLayout) llItemData.getChildAt(requestCode);

            // Reads the photo from file, which deleteFile set or onCreate restored. The part's
            // attachment index is the row's image count before the add; for example, a row with 2
            // images names the new part index 2.
            RequestBody imageRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("item_details[" + requestCode + "][material_outward_attachment][" + materialOutwardEditModelArrayList.get(requestCode).getImageModelArrayList().size() + "]", file.getName(), imageRequestBody);
            ImageModel imageModel = new ImageModel(multipartBody, file, null);
            // The model is updated first, and then the row's tiles are redrawn from it so every
            // tile index matches the list.
            materialOutwardEditModelArrayList.get(requestCode).getImageModelArrayList().add(imageModel);
            LinearLayout ll_item_image = constraintLayout.findViewById(R.id.ll_item_image);
            ll_item_image.removeAllViews();

            for (int i = 0; i < materialOutwardEditModelArrayList.get(requestCode).getImageModelArrayList().size(); i++) {
                setImagesViews(ll_item_image, materialOutwardEditModelArrayList.get(requestCode).getImageModelArrayList().get(i), i, requestCode);
            }

        }
    }

    /**
     * Shows a local file as a square thumbnail of 100 dp, converted with the system display
     * density and center-cropped. The memory cache is neither read nor written, so a file written
     * again at the same path shows its new content.
     */
    public void setPicassoImage(ImageView imageView, File imageUri) {
        Resources r = Resources.getSystem();
        float px = 100 * (r.getDisplayMetrics().density);
        Picasso.get()
                .load(imageUri).error(R.drawable.ic_tvs_logo).placeholder(R.drawable.loading).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).error(R.drawable.ic_profile)
                .resize((int) px, (int) px).centerCrop().noFade().into(imageView);

        DropdownModel dropdownModel = new DropdownModel();
        // Records the file's absolute path on the view under the one tag key.
        dropdownModel.setAmount(imageUri.getAbsolutePath());
        imageView.setTag(R.integer.one, dropdownModel);

    }

    /**
     * Same thumbnail rules for a remote or content URI. The URI's text is stored under the one tag
     * key.
     */
    public void setPicassoImage(ImageView imageView, Uri imageUri) {
        Resources r = Resources.getSystem();
        float px = 100 * (r.getDisplayMetrics().density);
        Picasso.get()
                .load(imageUri).error(R.drawable.ic_tvs_logo).placeholder(R.drawable.loading).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize((int) px, (int) px).centerCrop().noFade().into(imageView);
        DropdownModel dropdownModel = new DropdownModel();
        dropdownModel.setAmount(String.valueOf(imageUri));
        imageView.setTag(R.integer.one, dropdownModel);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the capture target path so a camera result that arrives after the activity is
        // recreated can still be read.
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString("capture_file", file.getAbsolutePath());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are checked on every resume, and a request is made only when one is missing.
        // API 33 and above use CAMERA and READ_MEDIA_IMAGES; older versions use CAMERA and
        // external storage read and write.
        RxPermissions rxPermissions = new RxPermissions(this);
        if (Build.VERSION.SDK_INT >= 33) {
            if (!rxPermissions.isGranted(permission.CAMERA) || !rxPermissions.isGranted(permission.READ_MEDIA_IMAGES)) {
                rxPermissions.request(permission.CAMERA, permission.READ_MEDIA_IMAGES)
                        .subscribe(granted -> {
                            // RxPermissions emits true only when every requested permission is
                            // granted. Otherwise a toast is shown and the permission screen is
                            // opened through IntentHelpers.
                            if (!granted) {
                                toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                IntentHelpers intentHelpers = new IntentHelpers(MaterialOutwardEditActivity.this, MaterialOutwardEditActivity.this);
                                intentHelpers.permissionIntent();
                            }
                        });
            }

        } else {
            if (!rxPermissions.isGranted(permission.CAMERA) || !rxPermissions.isGranted(permission.READ_EXTERNAL_STORAGE) || !rxPermissions.isGranted(permission.WRITE_EXTERNAL_STORAGE)) {
                rxPermissions.request(permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (!granted) {
                                toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                IntentHelpers intentHelpers = new IntentHelpers(MaterialOutwardEditActivity.this, MaterialOutwardEditActivity.this);
                                intentHelpers.permissionIntent();
                            }
                        });
            }

        }
    }
}
