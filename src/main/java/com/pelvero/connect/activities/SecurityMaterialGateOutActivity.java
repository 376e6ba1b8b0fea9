/*
 * Shows one material gate pass, received as the intent extra "model", with its header fields, one
 * row per item and thumbnails of each item's attachments, and lets the user act on it. When the
 * status id is 8300, the save button posts the gate pass id; on success an OTP dialog opens, and
 * the OTP and remarks are verified before the success dialog appears. For most other statuses the
 * save button opens a popup for typing return quantities. Watchers store each value on its item in
 * the shared parent model, and submit validates and posts them. Every request reads the reply the
 * same way: a success flag goes on, the first error text is toasted, and a 401 logs out.
 */
package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.SecurityMaterialGateOutModel;
import com.pelvero.connect.models.SecurityMaterialGateOutModelParent;
import com.pelvero.connect.models.SecurityMaterialGatePassModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity's content is added into the drawer layout of its superclass. token, url, tvTitle,
 * drawerAddLayout, toast, except, logout and checkConnection are not declared here and come from
 * that superclass chain.
 */
public class SecurityMaterialGateOutActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the intent and kept for the activity's life. init, the popups and
     * the requests read status_id, the items and the attachment path from it. The return-quantity
     * watchers write each item's entered quantity back into its gate_pass_items list, and
     * setPopUpScreen1 later reads and sends those values.
     */
    SecurityMaterialGateOutModelParent securityMaterialGateOutModelParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated against drawerAddLayout with attachToRoot false, so layout params for that
            // parent are generated, then appended as the last child of the drawer content.
            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_security_material_gate_out, drawerAddLayout, false);
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());

            // getParcelableExtra returns null when no "model" extra was passed. The status check
            // below then throws, and the surrounding catch hands that to except, leaving the
            // screen without its content.
            securityMaterialGateOutModelParent = getIntent().getParcelableExtra("model");

            // The title depends only on the status id: 8300, 8302 and 8301 each pick their own
            // title, and every other value, including 0, shows the gate pass title.
            if (securityMaterialGateOutModelParent.getStatus_id() == 8300)
                tvTitle.setText(getResources().getString(R.string.material_gate_out));
            else if (securityMaterialGateOutModelParent.getStatus_id() == 8302)
                tvTitle.setText("Material Gate In Success");
            else if (securityMaterialGateOutModelParent.getStatus_id() == 8301)
                tvTitle.setText(getResources().getString(R.string.material_gate_in));
            else
                tvTitle.setText(getResources().getString(R.string.material_gate_pass));


            // Runs last because init reads the field assigned above and the content view that was
            // already attached to the drawer.
            init(constraintLayout);

        } catch (Throwable throwable) {
            // Any Throwable from inflation, a missing extra or init ends here and goes to the
            // inherited except handler instead of escaping onCreate.
            except(String.valueOf(throwable), throwable);
        }


    }

    /**
     * Fills the header views from the nested gate pass model and builds one row per gate pass item
     * with its attachment thumbnails. It also wires the save button according to the parent's
     * status id. Called once from onCreate with the inflated content view.
     */
    private void init(View v) {
        SecurityMaterialGatePassModel securityMaterialGatePassModel = securityMaterialGateOutModelParent.getSecurityMaterialGatePassModel();

        TextView tvMGPNO = v.findViewById(R.id.tv_material_gate_pass);

        tvMGPNO.setText("MGP" + " : " + securityMaterialGateOutModelParent.getMaterial_gate_pass_number());
        // Looked up on the activity rather than on v; it is found because v was added to
        // drawerAddLayout before init runs.
        LinearLayout llItems = findViewById(R.id.ll_items);

        TextView tvJobCardNoValue = v.findViewById(R.id.tv_job_card_no_value);
        TextView tvWorkOrderNoValue = v.findViewById(R.id.tv_work_order_no_value);
        TextView tvVendorCodeValue = v.findViewById(R.id.tv_vendor_code_value);
        TextView tvVendorNameValue = v.findViewById(R.id.tv_vendor_name_value);
        TextView tvItemsValue = v.findViewById(R.id.tv_items_value);
        TextView tvRemarks = v.findViewById(R.id.tv_remarks);
        EditText tvRemarksValue = v.findViewById(R.id.et_remarks);


        // Each value is prefixed with a colon and two spaces so it reads after its label; string
        // concatenation turns a null value into the text null.
        tvJobCardNoValue.setText(":  " + securityMaterialGatePassModel.getJob_card_no());
        tvWorkOrderNoValue.setText(":  " + securityMaterialGatePassModel.getWork_order_no());
        tvVendorCodeValue.setText(":  " + securityMaterialGatePassModel.getVendor_code());
        tvVendorNameValue.setText(":  " + securityMaterialGatePassModel.getVendor_name());


        Button btSave = v.findViewById(R.id.bt_save);
        // This text is provisional: the end of init replaces it with the number of gate pass
        // items.
        tvItemsValue.setText(":  " + securityMaterialGatePassModel.getItems());


        // Only status 8300 gets the gate-out label. Every other status gets the gate-in label,
        // including the ones whose button is hidden below.
        if (securityMaterialGateOutModelParent.getStatus_id() == 8300) {
            btSave.setText(getResources().getString(R.string.confirm_gate_out));
        }
        else {
            btSave.setText(getResources().getString(R.string.confirm_gate_in));
        }

        // For status 8302 or 0, the remarks field, its label and the save button are hidden, so
        // the screen is read-only and neither submit path can be reached from it.
        if (securityMaterialGateOutModelParent.getStatus_id() == 8302 || securityMaterialGateOutModelParent.getStatus_id() == 0) {
            new TextHelpers().hideViews(tvRemarksValue, tvRemarks, btSave);
        }



        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read at click time from the field. Status 8300 sends the gate pass
                // at once, with the remarks text as it is at the moment of the click. Any other
                // status opens the return-quantity popup first.
                if (securityMaterialGateOutModelParent.getStatus_id() == 8300)
                    setPopUpScreen(securityMaterialGatePassModel,tvRemarksValue.getText().toString());
                else {
                    partialPopup(securityMaterialGateOutModelParent);
                }
            }
        });


        // Rows are added in list order and labelled from 1, so the first item shows as Item 1; an
        // empty list adds no rows, and the count set at the end becomes 0.
        for (int i = 0; i < securityMaterialGateOutModelParent.getGate_pass_items().size(); i++) {
            SecurityMaterialGateOutModel securityMaterialGateOutModel = securityMaterialGateOutModelParent.getGate_pass_items().get(i);
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            TextHelpers textHelpers = new TextHelpers();

            // Inflated with a null root, so the row's own root layout params are not applied
            // before it is appended to llItems.
            View view = inflater.inflate(R.layout.row_inflate_material_gate_out, null);
            llItems.addView(view);

            TextView tvMaterialGatePassNo = view.findViewById(R.id.tv_material_gate_pass_no);

            TextView tvMakeValue = view.findViewById(R.id.tv_make_value);
            TextView tvModelValue = view.findViewById(R.id.tv_model_value);
            TextView tvItemSerialNumberValue = view.findViewById(R.id.tv_item_serial_number_value);
            TextView tvQtyValue = view.findViewById(R.id.tv_qty_value);
            TextView tvDescriptionValue = view.findViewById(R.id.tv_description_value);
            LinearLayout llImage = view.findViewById(R.id.ll_image);

            tvMaterialGatePassNo.setText("Item " + (i + 1));
            tvMakeValue.setText(":  " + securityMaterialGateOutModel.getItem_make());
            tvModelValue.setText(":  " + securityMaterialGateOutModel.getItem_model());
            tvItemSerialNumberValue.setText(":  " + securityMaterialGateOutModel.getItem_serial_no());
            tvQtyValue.setText(":  " + securityMaterialGateOutModel.getQty());
            tvDescriptionValue.setText(":  " + securityMaterialGateOutModel.getItem_description());

            /*Add uploaded image into the linear layout */
            for (int j = 0; j < securityMaterialGateOutModel.getAttachment().size(); j++) {
                // Each attachment entry becomes one card appended at the end of its item's image
                // strip; the entry's value is a file name joined to the parent's attachment path.
                DropdownModel dropdownModel = securityMaterialGateOutModel.getAttachment().get(j);

                //Create Layout
                View addView = inflater.inflate(R.layout.layout_cv_image, null);
                ImageView ivVehicleImage = addView.findViewById(R.id.iv_vehicle_image);
                llImage.addView(addView, llImage.getChildCount());

                // The URL is attachment_path + "/" + value, so a path a/b and value c.jpg loads
                // a/b/c.jpg. Picasso fills the card asynchronously after it is already on screen.
                setPicassoImage(ivVehicleImage, securityMaterialGateOutModelParent.getAttachment_path() + "/" + dropdownModel.getValue());
            }

        }

        // The items line finally shows how many gate pass items exist, for example 3 for three
        // rows, replacing the value taken from getItems.
        tvItemsValue.setText(":  " + securityMaterialGateOutModelParent.getGate_pass_items().size());

    }

    /**
     * Builds a full-screen dialog listing each item whose status id is not 11123, each with a
     * return-quantity field starting at 0. Submit calls setPopUpScreen1 with the same parent model
     * that the fields write into. Close and cancel only dismiss the dialog; quantities already
     * typed stay stored on the items.
     */
    public void partialPopup(SecurityMaterialGateOutModelParent securityMaterialGateOutModelParent) {

        IntentHelpers intentHelpers = new IntentHelpers(this, this);

        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_gatein_item_details_popup, null);
        final Dialog mBottomSheetDialog = new Dialog(this);
        mBottomSheetDialog.setContentView(popupView);
        // Removes the default dialog background so only the inflated layout is drawn; the
        // MATCH_PARENT size below makes the dialog fill the screen.
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close the dialog, but the back key does.
        mBottomSheetDialog.setCanceledOnTouchOutside(false);
        mBottomSheetDialog.setCancelable(true);

        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.show();

        LinearLayout llItem = popupView.findViewById(R.id.ll_item);

        ImageView ivClose = popupView.findViewById(R.id.iv_close);
        Button btCancel = popupView.findViewById(R.id.bt_cancel);
        Button btSubmit = popupView.findViewById(R.id.bt_submit);
        TextView tvRecvdQtyTitle = popupView.findViewById(R.id.tv_recvd_qty_title);


        ivClose.setOnClickListener(view -> mBottomSheetDialog.dismiss());

        btCancel.setOnClickListener(view -> mBottomSheetDialog.dismiss());

        // Submit leaves the dialog open, so if validation stops the request the user can correct
        // the fields in place.
        btSubmit.setOnClickListener(view -> setPopUpScreen1(securityMaterialGateOutModelParent));

        Guideline guideline1 = popupView.findViewById(R.id.guide_line1);
        Guideline guideline2 = popupView.findViewById(R.id.guide_line2);
        Guideline guideline3 = popupView.findViewById(R.id.guide_line3);

        // The default column split is 0.40, 0.70 and 0.70; with the last two guidelines at the
        // same position, any view placed between them gets no width.
        guideline1.setGuidelinePercent(0.40f);
        guideline2.setGuidelinePercent(0.70f);
        guideline3.setGuidelinePercent(0.70f);

        // Only status 8303 shows the received-quantity title and moves the guidelines to 0.35,
        // 0.55 and 0.75, opening a 0.20-wide band between the second and third guideline. Each row
        // below repeats the same choice so header and rows line up.
        if (securityMaterialGateOutModelParent.getStatus_id() == 8303) {
            tvRecvdQtyTitle.setVisibility(View.VISIBLE);

            guideline1.setGuidelinePercent(0.35f);
            guideline2.setGuidelinePercent(0.55f);
            guideline3.setGuidelinePercent(0.75f);
        }

        for (int i = 0; i < securityMaterialGateOutModelParent.getGate_pass_items().size(); i++) {
            final SecurityMaterialGateOutModel securityMaterialGateOutModel = securityMaterialGateOutModelParent.getGate_pass_items().get(i);

            // Items with status id 11123 get no row, so nothing in this popup sets their entered
            // quantity.
            if (securityMaterialGateOutModel.getStatusID() != 11123) {
                LayoutInflater inflater = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);

                View view = inflater.inflate(R.layout.row_gate_in_item_details, null);
                // Rows are appended in list order, so the popup keeps the main screen's order
                // apart from skipped items.
                llItem.addView(view);

                TextView tvItemDescription = view.findViewById(R.id.tv_item_description);
                TextView tvIssdQty = view.findViewById(R.id.tv_issd_qty);
                TextView tvRecvdQty = view.findViewById(R.id.tv_recvd_qty);
                final EditText etRetnQty = view.findViewById(R.id.et_retn_qty);
                // The text is set before the watcher is attached at 266, so this "0" never reaches
                // the watcher; the item's entered quantity is set to 0 here to match the field.
                etRetnQty.setText("0");
                securityMaterialGateOutModel.setEnterdQty(0.0);
                final TextView tvWarning = view.findViewById(R.id.tv_warning);

                tvItemDescription.setText(securityMaterialGateOutModel.getItem_description());
                // Issued and received quantities are shown in their plain string form through
                // concatenation with an empty string.
                tvIssdQty.setText(securityMaterialGateOutModel.getQty() + "");
                tvRecvdQty.setText(securityMaterialGateOutModel.getReturnQty() + "");

                Guideline guideline1row = view.findViewById(R.id.guide_line1);
                Guideline guideline2row = view.findViewById(R.id.guide_line2);
                Guideline guideline3row = view.findViewById(R.id.guide_line3);

                guideline1row.setGuidelinePercent(0.40f);
                guideline2row.setGuidelinePercent(0.70f);
                guideline3row.setGuidelinePercent(0.70f);

                if (securityMaterialGateOutModelParent.getStatus_id() == 8303) {
                    tvRecvdQty.setVisibility(View.VISIBLE);

                    guideline1row.setGuidelinePercent(0.35f);
                    guideline2row.setGuidelinePercent(0.55f);
                    guideline3row.setGuidelinePercent(0.75f);
                }
                // i is the item's position in the full list, not its row number. finalI keeps it
                // for the watcher, so each field writes to the right item even when earlier items
                // were skipped.
                final int finalI = i;
                etRetnQty.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The limit is recomputed on every change as issued minus already
                        // returned, both truncated to int. Example: issued 10.0 and returned 3.0
                        // give a limit of 7.
                        Integer qty = securityMaterialGateOutModel.getQty().intValue() - securityMaterialGateOutModel.getReturnQty().intValue();
                        try {
                            // Integer.parseInt is used for the check, so an empty field or a
                            // decimal such as 2.5 throws and falls to the outer catch. With a
                            // limit of 7, typing 8 shows the toast and typing 5 stores 5.0.
                            if (Integer.parseInt(etRetnQty.getText().toString()) > qty) {
                                toast("Please Enter a value less than or equal to " + qty);
                                // -1.0 marks an invalid entry. setPopUpScreen1 looks for exactly
                                // this value and refuses to send while any item holds it.
                                securityMaterialGateOutModelParent.getGate_pass_items().get(finalI).setEnterdQty(-1.0);
                            } else {
                                try {
                                    // Reached only after the integer parse succeeded, so parsing
                                    // the same text as a double also succeeds and stores the whole
                                    // number, for example 5.0.
                                    securityMaterialGateOutModelParent.getGate_pass_items().get(finalI).setEnterdQty(Double.parseDouble(etRetnQty.getText().toString()));
                                } catch (Exception e) {
                                    securityMaterialGateOutModelParent.getGate_pass_items().get(finalI).setEnterdQty(-1.0);
                                }
                            }
                        } catch (Exception e) {
                            // Deleting every digit leaves empty text and lands here, so a cleared
                            // field blocks submit until a number is typed again.
                            securityMaterialGateOutModelParent.getGate_pass_items().get(finalI).setEnterdQty(-1.0);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
    }


    /**
     * Validates the quantities collected by the popup's watchers and posts them, with the gate
     * pass id, to the same endpoint that setPopUpScreen uses. On a success flag it shows the
     * success dialog; otherwise it toasts the server's error text.
     */
    public void setPopUpScreen1(SecurityMaterialGateOutModelParent securityMaterialGateOutModelParent) {
        SecurityMaterialGatePassModel securityMaterialGatePassModel = securityMaterialGateOutModelParent.getSecurityMaterialGatePassModel();
        RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap hashMap = new HashMap();

        // The type field follows the nested gate pass model's own status id, not the parent's:
        // only 8300 sends the string null, and anything else sends In.
        if (securityMaterialGatePassModel.getStatus_id() == 8300)
            hashMap.put("type", "null");
        else
            hashMap.put("type", "In");
        hashMap.put("gate_pass_id", securityMaterialGatePassModel.getId() + "");
        Integer qty;




        // Items are checked in order, and the method returns on the first invalid one, so the map
        // is discarded and no request is built.
        for (int i = 0; i < securityMaterialGateOutModelParent.getGate_pass_items().size(); i++) {
            SecurityMaterialGateOutModel securityMaterialGateOutModel = securityMaterialGateOutModelParent.getGate_pass_items().get(i);

            // Example: the second item (i = 1) with issued 10, returned 3 and -1.0 stored toasts
            // the limit 7 followed by of Item 2.
            if (securityMaterialGateOutModel.getEnterdQty() == -1.0) {
                qty = securityMaterialGateOutModel.getQty().intValue() - securityMaterialGateOutModel.getReturnQty().intValue();
                toast("Please Enter a value less than or equal to " + qty + " of Item " + (i + 1));
                return;
            }

            // Keys use the full-list index, so if item 1 is skipped for status 11123 the map holds
            // gate_pass_items[0] and gate_pass_items[2]. return_qty is the Double's string form,
            // for example 5.0.
            if (securityMaterialGateOutModel.getStatusID() != 11123) {
                hashMap.put("gate_pass_items[" + i + "][id]", securityMaterialGateOutModel.getId().toString());
                hashMap.put("gate_pass_items[" + i + "][return_qty]", securityMaterialGateOutModel.getEnterdQty().toString());
            }
        }

        // Index 2 of the endpoint array is shared with setPopUpScreen and is appended to the
        // inherited base url.
        String url1 = getResources().getStringArray(R.array.security_material_gatepass_api)[2];

        Call<Object> call;
        call = api.HashMpaDetails(url + url1, hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        // The progress helper receives the call before it is enqueued, and every callback branch
        // and the catch below dismiss it.
        progressBarHelper.showProgress(false, call);

        try {
            call.enqueue(new Callback<Object>() {
                             @Override
                             public void onResponse(Call<Object> call, Response<Object> response) {
                                 progressBarHelper.dismissProgress();
                                 // The body arrives as a generic Object. It is serialized back to
                                 // JSON with the DoubleSerializer adapter and reparsed into a
                                 // JSONObject, whose opt methods return false or empty values
                                 // instead of throwing when a key is missing.
                                 if (response.code() == 200) {
                                     JSONObject obj;
                                     try {
                                         Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                         String jsonInString = gson.toJson(response.body());
                                         obj = new JSONObject(jsonInString);
                                         if (obj.optBoolean("success")) {
                                             callSuccessScreen(obj);
                                         } else {
                                             SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonInString, SuccessModel.class);
                                             // Error text is chosen in order: the first entry of
                                             // errors, then error, then message; if none is
                                             // present, nothing is shown.
                                             if (successModel.getErrors().size() > 0)
                                                 toast(successModel.getErrors().get(0));
                                             else if (successModel.getError() != null)
                                                 toast(successModel.getError());
                                             else if (successModel.getMessage() != null)
                                                 toast(successModel.getMessage());
                                         }

                                     } catch (JSONException e) {
                                         except(String.valueOf(e), e);
                                     }

                                 } else if (response.code() == 401) {
                                     // A 401 logs the user out; every other non-200 code shows the
                                     // generic server error.
                                     logout(true);
                                 } else {
                                     toast(getResources().getString(R.string.server_error));
                                 }
                             }

                             @Override
                             public void onFailure(Call<Object> call, Throwable t) {
                                 // When a network connection exists, a failure shows the server
                                 // error. The progress indicator is dismissed either way.
                                 if (!checkConnection()) {
                                     toast(getResources().getString(R.string.no_network_connection_founded));
                                 } else {
                                     toast(getResources().getString(R.string.server_error));
                                 }

                                 progressBarHelper.dismissProgress();
                             }
                         }
            );
        } catch (Throwable throwable) {
            // Catches anything enqueue throws synchronously, clearing the progress indicator
            // before reporting it.
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Shows a full-screen result dialog with the server's message and the gate pass number. It
     * cannot be closed by back or by an outside touch, so its button is the only way out. That
     * button clears the activity stack and opens the redirect class at index 3.
     */
    private void callSuccessScreen(JSONObject obj) {
        IntentHelpers intentHelpers = new IntentHelpers(this, this);

        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_in_out_status_popup, null);

        TextView tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);
        TextView tv3 = view.findViewById(R.id.tv3);
        TextView tv4 = view.findViewById(R.id.tv4);
        ImageView ivCheck = view.findViewById(R.id.iv1);
        ivCheck.setImageResource(R.drawable.ic_check1);
        Button bt1 = view.findViewById(R.id.bt1);
        tv1.setText(obj.optString("message"));

        // Reads number from the gate_pass object in the response; a reply with gate_pass number X
        // shows Gate Pass No : X.
        tv3.setText("Gate Pass No" + " : " + obj.optJSONObject("gate_pass").optString("number"));

        final android.app.Dialog mBottomSheetDialog = new Dialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setCanceledOnTouchOutside(false);
        mBottomSheetDialog.setCancelable(false);

        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.show();


        bt1.setOnClickListener(view1 -> {

            intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(3));
        });
    }


    /**
     * First step of the action chosen by status: it posts the type and the gate pass id. On a
     * success flag it opens the OTP dialog when the gate pass status is 8300, passing the remarks
     * and the returned mobile number, and otherwise goes straight to the success dialog. Remarks
     * are not sent here; they travel on to callOtpVerify.
     */
    public void setPopUpScreen(SecurityMaterialGatePassModel securityMaterialGatePassModel, String remarks) {
        RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap hashMap = new HashMap();

        if (securityMaterialGatePassModel.getStatus_id() == 8300)
            hashMap.put("type", "null");
        else
            hashMap.put("type", "In");
        hashMap.put("gate_pass_id", securityMaterialGatePassModel.getId() + "");

        String url1 = getResources().getStringArray(R.array.security_material_gatepass_api)[2];

        Call<Object> call;

        call = api.HashMpaDetails(url + url1, hashMap);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        progressBarHelper.showProgress(false, call);

        try {
            call.enqueue(new Callback<Object>() {
                             @Override
                             public void onResponse(Call<Object> call, Response<Object> response) {
                                 progressBarHelper.dismissProgress();
                                 if (response.code() == 200) {
                                     JSONObject obj;
                                     try {
                                         Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                         String jsonInString = gson.toJson(response.body());
                                         obj = new JSONObject(jsonInString);
                                         if (obj.optBoolean("success")) {
                                             // The same model's status id chose the type field
                                             // above, so an 8300 request continues to OTP entry
                                             // after a success flag.
                                             if (securityMaterialGatePassModel.getStatus_id() == 8300)
                                                 callOTPScreen(remarks, securityMaterialGatePassModel , obj.optString("mobile_number"));
                                             else
                                                 callSuccessScreen(obj);

                                         } else {
                                             SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonInString, SuccessModel.class);
                                             if (successModel.getErrors().size() > 0)
                                                 toast(successModel.getErrors().get(0));
                                             else if (successModel.getError() != null)
                                                 toast(successModel.getError());
                                             else if (successModel.getMessage() != null)
                                                 toast(successModel.getMessage());
                                         }

                                     } catch (JSONException e) {
                                         except(String.valueOf(e), e);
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
                         }
            );
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Second step of the 8300 flow: posts the gate pass id, the trimmed OTP text and the remarks
     * to endpoint index 4. Only a success flag dismisses the OTP dialog and opens the success
     * dialog, so a rejected OTP leaves the dialog open, with the server's error toasted, for
     * another try.
     */
    private void callOtpVerify(String otp , Integer id, String remarks, Dialog dialog) {
        RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap hashMap = new HashMap();

        hashMap.put("gate_pass_id", id + "");
        hashMap.put("otp_no", otp);
        hashMap.put("remarks", remarks);


        String url1 = getResources().getStringArray(R.array.security_material_gatepass_api)[4];

        Call<Object> call;

        call = api.HashMpaDetails(url + url1, hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        progressBarHelper.showProgress(false, call);

        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        JSONObject obj;
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String jsonInString = gson.toJson(response.body());
                            obj = new JSONObject(jsonInString);
                            if (obj.optBoolean("success")) {
                                dialog.dismiss();
                                callSuccessScreen(obj);
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonInString, SuccessModel.class);
                                if (successModel.getErrors().size() > 0)
                                    toast(successModel.getErrors().get(0));
                                else if (successModel.getError() != null)
                                    toast(successModel.getError());
                                else if (successModel.getMessage() != null)
                                    toast(successModel.getMessage());
                            }

                        } catch (JSONException e) {
                            // Unlike the other callbacks, a JSON parse failure here is only
                            // printed to the stack trace and not passed to except.
                            e.printStackTrace();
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
            }
            );
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Requests a new OTP with a GET whose path is endpoint index 3 with the gate pass id appended
     * directly, with no separator added. On success it rewrites the mobile number line in the open
     * OTP dialog without recreating it.
     */
    private void resendOTP(TextView tvMobileNumber, SecurityMaterialGatePassModel securityMaterialGatePassModel1) {
        RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        String url1 = getResources().getStringArray(R.array.security_material_gatepass_api)[3];

        Call<Object> call;

        call = api.Get(url + url1 + securityMaterialGatePassModel1.getId());

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        progressBarHelper.showProgress(false, call);

        try {
            call.enqueue(new Callback<Object>() {
                             @Override
                             public void onResponse(Call<Object> call, Response<Object> response) {
                                 progressBarHelper.dismissProgress();
                                 if (response.code() == 200) {
                                     JSONObject obj;
                                     try {
                                         Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                         String jsonInString = gson.toJson(response.body());
                                         obj = new JSONObject(jsonInString);
                                         if (obj.optBoolean("success")) {
                                             tvMobileNumber.setText(getString(R.string.received_in_customer_mobile) + obj.optString("mobile_number"));

                                         } else {
                                             SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonInString, SuccessModel.class);
                                             if (successModel.getErrors().size() > 0)
                                                 toast(successModel.getErrors().get(0));
                                             else if (successModel.getError() != null)
                                                 toast(successModel.getError());
                                             else if (successModel.getMessage() != null)
                                                 toast(successModel.getMessage());
                                         }

                                     } catch (JSONException e) {
                                         except(String.valueOf(e), e);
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
                         }
            );
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Builds the OTP entry dialog. Submit passes the trimmed OTP, the gate pass id, the remarks
     * and this dialog to callOtpVerify, so that call can dismiss it on success. The resend link
     * updates tvMobileNumber in place. Unlike the other dialogs, this one closes on an outside
     * touch.
     */
    private void callOTPScreen(String remarks, SecurityMaterialGatePassModel securityMaterialGatePassModel1, String mobile_number) {
        final Dialog dialog = new Dialog(this);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_enter_otp_popup, null);
        TextView tvMobileNumber = view.findViewById(R.id.tv_mobile_number);
        EditText etEnterOtp = view.findViewById(R.id.et_enter_otp);
        Button btSubmit = view.findViewById(R.id.bt_submit);

        btSubmit.setOnClickListener(v -> callOtpVerify(etEnterOtp.getText().toString().trim(), securityMaterialGatePassModel1.getId(), remarks, dialog));

        // resendOTP uses the same prefix string, so the line reads the same after a resend.
        tvMobileNumber.setText(getString(R.string.received_in_customer_mobile) + mobile_number);

        TextView tvResentOtp = view.findViewById(R.id.tv_resent_otp);

        tvResentOtp.setOnClickListener(view12 -> {
            resendOTP(tvMobileNumber, securityMaterialGatePassModel1);
        });

        // Must come before setContentView, because Android rejects a window feature requested
        // after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    /**
     * Loads one attachment thumbnail, square-cropped, and makes it tappable so that
     * ImageViewHelper opens the photo from the tapped view.
     */
    private void setPicassoImage(final ImageView iv_imageName, String url2) {

        final View.OnClickListener myListener = view -> {
            ImageView imageView = (ImageView) view;
            ImageViewHelper imageViewHelper = new ImageViewHelper(SecurityMaterialGateOutActivity.this, this);
            imageViewHelper.loadPhoto(imageView);

        };

        // Converts 100 dp to pixels with the system display density and truncates to int; density
        // 2.0 gives 200.
        int pixels = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        // NO_CACHE and NO_STORE make Picasso skip the memory cache on both read and write, so each
        // thumbnail is fetched again. The loading drawable shows while it loads, and the error
        // drawable replaces it on failure.
        Picasso.get()
                .load(url2).error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(pixels, pixels)
                .centerCrop()
                .noFade()
                .into(iv_imageName, new com.squareup.picasso.Callback() {
                    // The click listener is attached in both callbacks, so a failed image can
                    // still be tapped; until one callback runs, the view has no listener.
                    @Override
                    public void onSuccess() {
                        iv_imageName.setOnClickListener(myListener);
                    }

                    @Override
                    public void onError(Exception e) {
                        iv_imageName.setOnClickListener(myListener);
                    }
                });
        // Stores the full image URL on the view under the R.integer.one tag key, inside a new
        // DropdownModel's amount field.
        try {
            DropdownModel dropdownModel = new DropdownModel();
            dropdownModel.setAmount(url2);
            iv_imageName.setTag(R.integer.one, dropdownModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
