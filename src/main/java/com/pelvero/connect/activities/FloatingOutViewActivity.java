/*
 * Shows one floating gate pass, received as a VehicleGateOutModel parcelable extra, and lets the
 * user send a gate-out with remarks. onCreate builds the drawer screen and inflates the detail
 * layout into it. init then fills that layout with four image tiles loaded through
 * setPicassoImage, three heading/value rows and one row per entry of the model's material list.
 * The save button's listener checks the remarks and calls callNext, which posts them to the
 * server. On success callNext shows a status dialog that cannot be dismissed, and its button
 * leaves for FloatingGatePassListActivity.
 */
package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.MaterialOutwardEditModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.VehicleGateOutModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Declares no fields of its own; it uses drawerAddLayout, tvTitle, token, url and helpers such as
 * toast, checkConnection, logout and except from BaseDrawerActivity.
 */
public class FloatingOutViewActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // The drawer shell is set first and the drawer components are set up on it; the screen
            // content is then added into drawerAddLayout.
            setContentView(R.layout.drawer_activity);


            setDrawerComponents(1);
            // Inflated with drawerAddLayout as parent so its layout params resolve, but with
            // attachToRoot false; the next line appends it as the last child explicitly.
            final ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_vehicle_gate_out_view, drawerAddLayout, false);
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());


            tvTitle.setText(getResources().getString(R.string.floating_gate_pass));

            // init looks up every view inside this inflated layout, so it runs after the layout is
            // added. If the model extra is absent, the null model fails inside init's own try and
            // ends in except and the server_error toast.
            init(constraintLayout, getIntent().getParcelableExtra("model"));
        } catch (Throwable e) {
            // Any Throwable from setting up the screen, including inflation errors, is handed to
            // except instead of escaping onCreate.
            except(String.valueOf(e), e);
        }
    }

    /**
     * All view lookups use the passed root, and each inflated row is appended at the end of its
     * container, so rows appear in loop order.
     */
    private void init(View constraintLayout, VehicleGateOutModel vehicleGateOutModel) {

        try {
            // One params object is shared by all four image tiles, so each tile spans the width of
            // llImage and wraps its height.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final TextView tvVehicleNo = constraintLayout.findViewById(R.id.tv_vehicle_no);
            final TextView tvModel = constraintLayout.findViewById(R.id.tv_model);
            final LinearLayout llImage = constraintLayout.findViewById(R.id.ll_image);
            final LinearLayout llDetails = constraintLayout.findViewById(R.id.ll_details);
            final LinearLayout llReturnedItems = constraintLayout.findViewById(R.id.ll_returned_items);


            tvVehicleNo.setText(vehicleGateOutModel.getDriverModel().getKm_image());
            tvModel.setText(vehicleGateOutModel.getDriverModel().getDriver_image());
            ImageView imageView;

            // Exactly four tiles are built, for index 0 to 3, and each picks one image name. The
            // URL is the attachment path, a slash and that name, so a path of base/files and a
            // name of v.jpg gives base/files/v.jpg.
            for (int i = 0; i < 4; i++) {
                String imageUrl = "";
                if (i == 0) {
                    imageUrl = vehicleGateOutModel.getAttachmentPath() + "/" + vehicleGateOutModel.getVehicleImage();
                } else if (i == 1) {
                    imageUrl = vehicleGateOutModel.getAttachmentPath() + "/" + vehicleGateOutModel.getKmImage();
                } else if (i == 2) {
                    imageUrl = vehicleGateOutModel.getAttachmentPath() + "/" + vehicleGateOutModel.getDriverImage();
                } else if (i == 3) {
                    imageUrl = vehicleGateOutModel.getAttachmentPath() + "/" + vehicleGateOutModel.getChasisImage();
                }


                // Inflated without a parent, so the tile gets its params only from setLayoutParams
                // after it has been added.
                View view = inflater.inflate(R.layout.layout_cv_image, null);
                imageView = view.findViewById(R.id.iv_vehicle_image);
                llImage.addView(view, llImage.getChildCount());
                view.setLayoutParams(layoutParams);

                // Loading is asynchronous: the tile is already on screen showing the placeholder
                // while Picasso fetches the image.
                setPicassoImage(imageView, imageUrl);
            }

            // Builds three fixed heading/value rows; the switch chooses the heading string and the
            // driver model getter for each index.
            for (int i = 0; i < 3; i++) {

                final View detailsView = inflater.inflate(R.layout.row_tv_tv, null);
                final TextView tvHeading = detailsView.findViewById(R.id.tv_heading);
                final TextView tvValue = detailsView.findViewById(R.id.tv_value);

                switch (i) {
                    case 0:
                        tvHeading.setText(R.string.driver_name);
                        tvValue.setText(vehicleGateOutModel.getDriverModel().getGate_in_date());
                        break;
                    case 1:
                        tvHeading.setText(R.string.driver_mobile_no);
                        tvValue.setText(vehicleGateOutModel.getDriverModel().getGate_in_time());
                        break;
                    case 2:
                        tvHeading.setText(R.string.job_card_no);
                        tvValue.setText(vehicleGateOutModel.getDriverModel().getVehilce_image());
                        break;

                }

                llDetails.addView(detailsView, llDetails.getChildCount());

            }

            // One row per material entry; an empty list adds no rows and leaves llReturnedItems
            // empty.
            for (int i = 0; i < vehicleGateOutModel.getMaterialOutwardEditModelArrayList().size(); i++) {
                MaterialOutwardEditModel materialOutwardEditModel = vehicleGateOutModel.getMaterialOutwardEditModelArrayList().get(i);
                final View detailsView = inflater.inflate(R.layout.row_adapter_labour_details, null);
                TextView tvLabourName = detailsView.findViewById(R.id.tv_name);
                TextView tvOrderAmount = detailsView.findViewById(R.id.tv_amount);
                TextView tvPlannedDateTime = detailsView.findViewById(R.id.tv_rate);
                TextView tvChangedDateTime = detailsView.findViewById(R.id.tv_order_details);
                tvLabourName.setText(materialOutwardEditModel.getDescription() + " | " + materialOutwardEditModel.getMake());
                tvOrderAmount.setText(getResources().getString(R.string.qty_, materialOutwardEditModel.getModel()));
                // A blank serial number or quantity is shown as a dash, so an empty serial number
                // makes the row read Outward Date : -.
                String plannedDate = materialOutwardEditModel.getItemSerialNumber().isEmpty() ? "-" : materialOutwardEditModel.getItemSerialNumber();
                String changedDate = materialOutwardEditModel.getQuantity().isEmpty() ? "-" : materialOutwardEditModel.getQuantity();
                tvPlannedDateTime.setText("Outward Date : " + plannedDate + "\nInward Date : " + changedDate);
                tvChangedDateTime.setText(materialOutwardEditModel.getRemarks());

                final View view = detailsView.findViewById(R.id.v1);
                llReturnedItems.addView(detailsView, llReturnedItems.getChildCount());

                // Hides the divider v1 on the last row only, so the list ends without a trailing
                // line; with three items only the row at index 2 loses it.
                if (i == vehicleGateOutModel.getMaterialOutwardEditModelArrayList().size() - 1)
                    view.setVisibility(View.GONE);

            }

            EditText etRemarks = constraintLayout.findViewById(R.id.et_remarks);
            TextView tvRemarksShow = constraintLayout.findViewById(R.id.tv_remarks);

            Button btSave = constraintLayout.findViewById(R.id.bt_save);

            // The lambda captures etRemarks and the model, so callNext gets the remarks text as it
            // is at click time and the captured_by value of the shown model.
            btSave.setOnClickListener(view1 -> {

                // Only a completely empty field is refused; the text is sent untrimmed.
                if (etRemarks.getText().toString().isEmpty()) {
                    toast("Kindly enter remarks");
                    return;
                }

                callNext(etRemarks.getText().toString(), vehicleGateOutModel.getDriverModel().getCaptured_by());

            });


        } catch (Throwable e) {
            // Any failure while filling the screen goes to except and is shown as the generic
            // server error; rows added before the failure stay in place.
            except(String.valueOf(e), e);
            toast(getResources().getString(R.string.server_error));
        }
    }

    // This method is called when Save button is pressed
    private void callNext(String s, String captured_by) {
        // check for internet connection
        if (checkConnection()) {

            // A Retrofit client is built for each call with the stored token. The map is sent
            // through the generic HashMpaDetails endpoint to url with the save path appended.
            RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, Object> map = new HashMap<>();

            // Both id keys carry the same captured_by value passed from the save button, and type
            // is fixed to Out.
            map.put("job_card_id", captured_by);
            map.put("gate_log_id", captured_by);
            map.put("type", "Out");
            map.put("remarks", s);

            Call<Object> call = rfapii.HashMpaDetails(url + getResources().getString(R.string.floating_gate_pass__gate_in_out__save), map);
            ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
            try {
                // The progress indicator is shown before enqueue. It is dismissed at the end of
                // onResponse and onFailure, and in the catch if enqueue itself throws.
                progressBarHelper.showProgress(false, call);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        // Only HTTP 200 is parsed; 401 logs the user out and any other code shows
                        // the generic server error.
                        if (response.code() == 200) {
                            try {
                                // The untyped body is turned back into JSON text with Gson, using
                                // DoubleSerializer for Double values, so it can be read with
                                // org.json's optional getters.
                                String str = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                                JSONObject object = new JSONObject(str);

                                // optBoolean returns false when success is missing or not a
                                // boolean, so such bodies go to the error branch.
                                if (object.optBoolean("success")) {

                                    final IntentHelpers intentHelpers = new IntentHelpers(FloatingOutViewActivity.this, FloatingOutViewActivity.this);

                                    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    final View alertLayout = inflater.inflate(R.layout.layout_in_out_status_popup, null);

                                    final TextView tv1 = alertLayout.findViewById(R.id.tv1);
                                    final TextView tv2 = alertLayout.findViewById(R.id.tv2);
                                    final TextView tv3 = alertLayout.findViewById(R.id.tv3);
                                    final TextView tv4 = alertLayout.findViewById(R.id.tv4);
                                    final ImageView iv1 = alertLayout.findViewById(R.id.iv1);
                                    iv1.setImageResource(R.drawable.ic_check1);
                                    final Button bt1 = alertLayout.findViewById(R.id.bt1);

                                    // Falls back to a fixed success text when message is missing,
                                    // because optString then returns an empty string.
                                    if (object.optString("message").isEmpty()) {
                                        tv1.setText("Floating Gate Out successfully completed !!");
                                    } else {
                                        tv1.setText(object.optString("message"));
                                    }


                                    // Only the first entry of floating_gate_passes is read; when
                                    // the array is missing or empty, tv3 keeps its layout text.
                                    if (object.optJSONArray("floating_gate_passes") != null && object.optJSONArray("floating_gate_passes").length() > 0) {
                                        tv3.setText("Gate Pass No : " + ((JSONObject) object.optJSONArray("floating_gate_passes").opt(0)).optString("floating_gate_pass_no"));
                                    }

                                    Dialog dialog = new Dialog(FloatingOutViewActivity.this);
                                    dialog.setContentView(alertLayout);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    // The dialog cannot be closed by an outside touch or by back,
                                    // so bt1 is the only way out of it.
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    dialog.show();


                                    bt1.setOnClickListener(view -> {
                                        // Hands the list activity to clearAllIntent once the user
                                        // confirms.
                                        intentHelpers.clearAllIntent(false, FloatingGatePassListActivity.class);
                                    });

                                } else {
                                    // Error bodies are mapped to SuccessModel and one message is
                                    // toasted, in this order of priority: the first entry of
                                    // errors, then error, then message. If none of these is set,
                                    // nothing is shown.
                                    final SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(String.valueOf(object), SuccessModel.class);
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    } else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            } catch (Throwable e) {
                                // Parsing errors are only printed; the user sees no toast, but the
                                // indicator is still dismissed below.
                                e.printStackTrace();
                            }
                        } else if (response.code() == 401) {
                            logout(true);
                        } else
                            toast(getResources().getString(R.string.server_error));
                        // Runs after every branch above, so the indicator closes whether the reply
                        // was 200, 401 or another code.
                        progressBarHelper.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {

                        // Connectivity is checked again to tell a lost network apart from a
                        // server-side failure when picking the message.
                        if (!checkConnection()) {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                        progressBarHelper.dismissProgress();
                    }
                });
            } catch (Throwable e) {
                // Covers exceptions from showing progress or from enqueueing, where no callback
                // would run to dismiss the indicator.
                progressBarHelper.dismissProgress();
                except(String.valueOf(e), e);
            }


        } else {
            // Without a connection no request is built, and only the no-network toast is shown.
            toast(getResources().getString(R.string.no_network_connection_founded));
        }
    }

    /**
     * Loads one image tile and makes it tappable; a tap passes the tapped view to
     * ImageViewHelper.loadPhoto.
     */
    private void setPicassoImage(ImageView imageView, String url) {
        final View.OnClickListener myListener = v -> {
            ImageViewHelper imageViewHelper = new ImageViewHelper(this, this);
            imageViewHelper.loadPhoto((ImageView) v);
        };

        // The target size is 100 dp converted to pixels with the system display density; at a
        // density of 2.0 this gives a 200 px square.
        final int px = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        // The in-memory cache is neither read nor written for this request. Errors show
        // ic_tvs_logo, and centerCrop fills the square without distortion.
        Picasso.get().load(url).error(R.drawable.ic_tvs_logo).placeholder(R.drawable.loading).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(px, px).centerCrop().noFade().into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // The click listener is attached only once loading ends, on success and on error
                // alike, so the tile ignores taps while the placeholder shows.
                imageView.setOnClickListener(myListener);
            }

            @Override
            public void onError(Exception e) {
                imageView.setOnClickListener(myListener);
            }
        });

        try {
            // The URL is kept on the view under the R.integer.one tag key, in the amount field of
            // a DropdownModel, so it travels with the ImageView.
            DropdownModel model = new DropdownModel();
            model.setAmount(url);
            imageView.setTag(R.integer.one, model);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
