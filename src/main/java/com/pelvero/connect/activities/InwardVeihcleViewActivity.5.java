package com.pelvero.connect.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.VehicleDetailsModel;
import com.pelvero.connect.models.VehicleImagesModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows an inward job order and opens its vehicle details, vehicle photo and order details
 * screens. Each fetches fresh data first and stores it on inwardListModel before forwarding.
 */
public class InwardVeihcleViewActivity extends BaseDrawerActivity
        implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    private InwardListModel inwardListModel;
    /**
     * textHelpers and permissionHelper must be assigned before driverViewInitiate or
     * jobOrderDetailsInitiate runs, because both methods use them directly.
     */
    private TextHelpers textHelpers;
    private PermissionHelper permissionHelper;

    private void callVehilceDetailsEditPage() {
        Gson gsonEXpoES = new GsonBuilder()
                .registerTypeAdapter(Double.class, new DoubleSerializer())
                .setPrettyPrinting()
                .create();
        final IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
        // When offline, no request is sent and only the toast is shown.
        if (checkConnection()) {
            RetroFotAPIInterface apiInterfaceES = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, String> hashMap = new HashMap<>();
            // Both id and job_order_id carry the same list row id.
            hashMap.put("id", String.valueOf(inwardListModel.getId()));
            hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
            hashMap.put("service_advisor_id", userModel.getId());


            final Call<Object> call = apiInterfaceES.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[0], hashMap);
            final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
            try {
                progressBarHelper.showProgress(false, call);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.code() == 200) {
                            try {
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create();

                                // The body arrives as an untyped Object. It is written back to
                                // JSON text and parsed into a JSONObject so the opt* lookups can
                                // read it. Both the success and the error branch work on this same
                                // JSONObject.
                                String json = gson.toJson(response.body());
                                JSONObject jsonResponse = new JSONObject(json);

                                // A missing success flag reads as false and falls through to the
                                // error toast branch.
                                if (jsonResponse.optBoolean("success")) {



                                    if (jsonResponse.optJSONObject("job_order") != null) {
                                        if (jsonResponse.optJSONObject("job_order").optJSONObject("status") != null) {
                                            inwardListModel.setStatus(jsonResponse.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                            inwardListModel.setStatus_id(jsonResponse.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                        }


                                        // Approval is set true only when is_customer_approved is
                                        // exactly 1. A missing value counts as 0, which means not
                                        // approved.
                                        if (jsonResponse.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                            inwardListModel.setCustomerApproved(false);
                                        } else {
                                            inwardListModel.setCustomerApproved(true);
                                        }
                                    }


                                    // The vehicle object is the base for VehicleDetailsModel.
                                    // Extras, the trade plate and the gate-in id are put onto it
                                    // so that a single fromJson call at 124 fills the whole model.
                                    JSONObject jsonObject = jsonResponse.optJSONObject("job_order").optJSONObject("vehicle");
                                    String job_order_number = jsonResponse.optJSONObject("job_order").optString("number");
                                    inwardListModel.setJobOrderNumber(job_order_number);
                                    // put stores this extras object itself rather than a copy, so
                                    // the trade plate list rewritten below also appears under the
                                    // vehicle's extras when VehicleDetailsModel is parsed at 124.
                                    jsonObject.put("extras", jsonResponse.optJSONObject("extras"));

                                    JSONArray tradePlateNumberListArray = new JSONArray();
                                    // Re-map the trade plate list into id/name/minimum_amount entries
                                    JSONArray tradePlateNumberArrays = jsonResponse.optJSONObject("extras").optJSONArray("trade_plate_number_list");
                                    // Each server entry is reshaped so that id and name both hold
                                    // the plate text and minimum_amount holds the entry's own id.
                                    // For example, {"id":5,"trade_plate_number":"TP1"} becomes
                                    // {"id":"TP1","name":"TP1","minimum_amount":"5"}, because
                                    // optString turns the number into text.
                                    for (int i = 0; i < tradePlateNumberArrays.length(); i++) {
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("id", tradePlateNumberArrays.optJSONObject(i).optString("trade_plate_number"));
                                        jsonObject1.put("name", tradePlateNumberArrays.optJSONObject(i).optString("trade_plate_number"));
                                        jsonObject1.put("minimum_amount", tradePlateNumberArrays.optJSONObject(i).optString("id"));
                                        tradePlateNumberListArray.put(jsonObject1);
                                    }


                                    // Swaps the server list for the reshaped one under the same
                                    // key. Code reading extras.trade_plate_number_list after this
                                    // point sees only the id/name/minimum_amount form.
                                    jsonResponse.optJSONObject("extras").remove("trade_plate_number_list");
                                    jsonResponse.optJSONObject("extras").put("trade_plate_number_list", tradePlateNumberListArray);


                                    // trade_plate and gatein_trade_plate_number_id are added only
                                    // when the job order carries a gate_in_trade_plate_number
                                    // object. Otherwise the model gets no gate-in plate.
                                    if (jsonResponse.optJSONObject("job_order").optJSONObject("gate_in_trade_plate_number") != null) {
                                        jsonObject.put("trade_plate", jsonResponse.optJSONObject("job_order").optJSONObject("gate_in_trade_plate_number").optString("trade_plate_number"));
                                        jsonObject.put("gatein_trade_plate_number_id", jsonResponse.optJSONObject("job_order").optString("gatein_trade_plate_number_id"));
                                    }


                                    VehicleDetailsModel vehicleDetailsModel = new GsonBuilder()
                                            .registerTypeAdapter(Double.class, new DoubleSerializer())
                                            .setPrettyPrinting()
                                            .create().fromJson(jsonObject.toString(), VehicleDetailsModel.class);

                                    Intent intent;
                                    // Both branches open the first class in getInwardClasses().
                                    // Only the "editable" extra differs, and it is true only when
                                    // the status id equals the edit_new_status_id resource.
                                    if (vehicleDetailsModel.getStatusId() == getResources().getInteger(R.integer.edit_new_status_id)){
                                        intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(0));
                                        intent.putExtra("editable", true);
                                    } else {
                                        intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(0));
                                        intent.putExtra("editable", false);
                                    }
                                    // Turns is_sold into the dropdown pair the edit screen shows,
                                    // either id "0"/"No" or id "1"/"Yes". The first branch is
                                    // tested first and takes every value it matches.
                                    if (jsonObject.optString("is_sold") == null || jsonObject.optString("is_sold").equals("0") || jsonObject.optBoolean("is_sold", false) == false) {
                                        DropdownModel dropdownModel = new DropdownModel();
                                        dropdownModel.setId_("0");
                                        dropdownModel.setValue("No");
                                        vehicleDetailsModel.setIsSoldModel(dropdownModel);
                                    } else if (jsonObject.optString("is_sold").equals("1") || jsonObject.optBoolean("is_sold", false) == true) {
                                        DropdownModel dropdownModel = new DropdownModel();
                                        dropdownModel.setId_("1");
                                        dropdownModel.setValue("Yes");
                                        vehicleDetailsModel.setIsSoldModel(dropdownModel);
                                    }



                                    inwardListModel.setVehicleDetailsModel(vehicleDetailsModel);
                                    // A missing is_registered defaults to 1 and is shown as
                                    // "Registered". Only an explicit value other than 1 gives "Un
                                    // Registered".
                                    inwardListModel.setReg_status(jsonObject.optInt("is_registered", 1) == 1 ? "Registered" : "Un Registered");
                                    Intent intent1 = addFlags(intent);
                                    intentHelpers.forwardIntent(intent1);
                                } else {
                                    SuccessModel successModel = new GsonBuilder()
                                            .registerTypeAdapter(Double.class, new DoubleSerializer())
                                            .setPrettyPrinting()
                                            .create().fromJson(jsonResponse.toString(), SuccessModel.class);

                                    // Only one message is shown. The order is: the first entry of
                                    // errors, then error, then message. If all three are empty,
                                    // nothing is shown.
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    } else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            } catch (Throwable e) {
                                // Any failure while parsing or building the intent is reported
                                // here. The progress dismiss below still runs because it sits
                                // outside this try.
                                except(String.valueOf(e), e);
                            }
                        } else {
                            // 401 logs the user out. Every other non-200 code, including other 2xx
                            // codes, shows the generic server error.
                            if (response.code() == 401) {
                                logout(true);
                            } else {
                                toast(getResources().getString(R.string.server_error));

                            }
                        }
                        progressBarHelper.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // A network failure shows a toast only when the device is offline. Other
                        // failures just close the progress.
                        if (!checkConnection()) {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        }
                        progressBarHelper.dismissProgress();
                    }
                });
            } catch (Throwable e) {
                // Closes the progress shown at 64 if enqueue itself throws.
                progressBarHelper.dismissProgress();
                except(String.valueOf(e), e);
            }
        } else {
            toast(getResources().getString(R.string.no_network_connection_founded));
        }
    }

    /**
     * Sets up one photo slot. Position i is stored as the amount of a DropdownModel tagged on both
     * the capture and the delete icon, so their click handlers can recover the slot.
     */
    private void setImageViews(View view, int i, ImageModel imageModel) {
        try {
            ImageView mCaptureImg = view.findViewById(R.id.iv_capture_image);
            TextView mCaptureTxt = view.findViewById(R.id.tv_add_item);
            final CardView mImageCardView = view.findViewById(R.id.cv_vehicle_image);
            final ImageView mImageView = view.findViewById(R.id.iv_vehicle_image);
            ImageView mViewImg = view.findViewById(R.id.iv_view);
            ImageView mDeleteImg = view.findViewById(R.id.iv_delete);

            mCaptureTxt.setText(getResources().getString(R.string.capture_vehicle_photo));
            TextHelpers textHelpers = new TextHelpers();
            textHelpers.showViews(mCaptureImg, mCaptureTxt);
            textHelpers.hideViews(mImageCardView);
            DropdownModel dropdownModel = new DropdownModel();
            dropdownModel.setAmount(String.valueOf(i));

            mCaptureImg.setTag(R.integer.zero, dropdownModel);
            mDeleteImg.setTag(R.integer.zero, dropdownModel);

            // The stored image is shown only when the slot's dropdown id is non-empty. Its URL is
            // job_order_attachments followed by the dropdown value.
            if (imageModel.getDropdownModel() != null && !imageModel.getDropdownModel().getId_().isEmpty()) {
                // INVISIBLE rather than GONE keeps the capture icon's space in the layout.
                mCaptureImg.setVisibility(View.INVISIBLE);
                mImageView.setVisibility(View.VISIBLE);
                mImageCardView.setVisibility(View.VISIBLE);
                setPicassoImage(mImageView, job_order_attachments + imageModel.getDropdownModel().getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike callVehilceDetailsEditPage, this method does not check the connection first. Being
     * offline shows up through onFailure.
     */
    private void callCaptureVehicle() {
        RetroFotAPIInterface apiInterfaceES = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(inwardListModel.getId()));
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));


        // Uses entry 15 of inward_view_details, while the edit page uses entry 0. Reordering that
        // array changes which endpoint each call hits.
        final Call<Object> call = apiInterfaceES.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[15], hashMap);
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress is closed before parsing, so it disappears on every response
                    // path, including error codes.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create();

                            String json = gson.toJson(response.body());
                            JSONObject jsonResponse = new JSONObject(json);

                            if (jsonResponse.optBoolean("success")) {

                                if (jsonResponse.optJSONObject("job_order") != null) {
                                        if (jsonResponse.optJSONObject("job_order").optJSONObject("status") != null) {
                                            inwardListModel.setStatus(jsonResponse.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                            inwardListModel.setStatus_id(jsonResponse.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                        }

                                    if (jsonResponse.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }



                                }
                                JSONObject jsonObject = jsonResponse.optJSONObject("job_order");
                                VehicleImagesModel vehicleImagesModel = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create().fromJson(jsonObject.toString(), VehicleImagesModel.class);

                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this,
                                        InwardVeihcleViewActivity.this);
                                // Opens class 16 of getInwardClasses(). The index must stay
                                // aligned with that list's order.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this,intentHelpers.getInwardClasses().get(16));
                                ArrayList<ImageModel> imageModelArrayList = new ArrayList<>();
                                // Builds one ImageModel per dropdown entry, in the same order as
                                // the server list. An empty list gives an empty image list.
                                vehicleImagesModel.setImageModelArrayList(imageModelArrayList);
                                for (int i = 0; i < vehicleImagesModel.getDropdownModelArrayList_().size(); i++) {
                                    DropdownModel dropdownModel = vehicleImagesModel.getDropdownModelArrayList_().get(i);
                                    ImageModel imageModel = new ImageModel(null, null, dropdownModel);
                                    vehicleImagesModel.getImageModelArrayList().add(imageModel);
                                }
                                // The front, back, left and right photos are each wrapped in their
                                // own ImageModel from the matching dropdown model.
                                DropdownModel dropdownModel = vehicleImagesModel.getFrontDropDownModel();
                                ImageModel imageModel = new ImageModel(null, null, dropdownModel);
                                vehicleImagesModel.setFrontImageModel(imageModel);
                                DropdownModel backdropdownModel = vehicleImagesModel.getBackDropDownModel();
                                ImageModel backimageModel = new ImageModel(null, null, backdropdownModel);
                                vehicleImagesModel.setBackImageModel(backimageModel);
                                DropdownModel leftdropdownModel = vehicleImagesModel.getLeftDropDownModel();
                                ImageModel leftimageModel = new ImageModel(null, null, leftdropdownModel);
                                vehicleImagesModel.setLeftImageModel(leftimageModel);
                                DropdownModel rightdropdownModel = vehicleImagesModel.getRightDropDownModel();
                                ImageModel rightimageModel = new ImageModel(null, null, rightdropdownModel);
                                vehicleImagesModel.setRightImageModel(rightimageModel);

                                // The built images model is kept on inwardListModel rather than
                                // added to the intent as an extra.
                                inwardListModel.setVehicleImagesModel(vehicleImagesModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                SuccessModel successModel = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create().fromJson(jsonResponse.toString(), SuccessModel.class);

                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(e), e);
                        }
                    } else {
                        if (response.code() == 401) {
                            logout(true);
                        } else {
                            toast(getResources().getString(R.string.server_error));

                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }

    private void driverViewInitiate(View view) {
        try {


            TextView mDriverDetailsTxt;
            ConstraintLayout cl_driver_details;
            TextView tv_driver_name, tv_driver_mobile_number;
            Button bt_edit, bt_edit_;
            mDriverDetailsTxt = view.findViewById(R.id.tv_driver_details);
            cl_driver_details = view.findViewById(R.id.cl_driver_details);
            tv_driver_name = view.findViewById(R.id.tv_driver_name);
            tv_driver_mobile_number = view.findViewById(R.id.tv_driver_mobile_number);
            bt_edit = view.findViewById(R.id.bt_edit);
            bt_edit_ = view.findViewById(R.id.bt_edit_);

            // Both edit buttons get the same permission check and open the same order details
            // page.
            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);

            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit, 0);

            mDriverDetailsTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    textHelpers.rotateArrow
                            ((TextView) view, cl_driver_details, InwardVeihcleViewActivity.this);
                }
            });

            // The driver section starts collapsed, with its arrow reset to position 0.
            textHelpers.hideViews(cl_driver_details);
            textHelpers.roatetArrow(0, mDriverDetailsTxt, InwardVeihcleViewActivity.this);

            bt_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOrderDetailsPage();
                }
            });

            bt_edit_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOrderDetailsPage();
                }
            });



            // These lines run after the listeners are attached. If the order details model fails
            // here, the buttons stay wired, and the throwable is only printed.
            tv_driver_name.setText(inwardListModel.getOrderDetailsModel().getDriverName());
            tv_driver_mobile_number.setText(inwardListModel.getOrderDetailsModel().getDriverMobileNumber());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void jobOrderDetailsInitiate(View jodOrderViewDetails) {

        try {

            TextView mHeadingTxt = jodOrderViewDetails.findViewById(R.id.tv_heading);
            TextView mEditTxt = jodOrderViewDetails.findViewById(R.id.bt_edit);
            Button  bt_edit_ = jodOrderViewDetails.findViewById(R.id.bt_edit_);
            ConstraintLayout clHideNShow = jodOrderViewDetails.findViewById(R.id.cl_hide_n_show);
            LinearLayout llInflatter = jodOrderViewDetails.findViewById(R.id.ll_inflatter);

            mHeadingTxt.setText(R.string.job_order_details);

            mEditTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callOrderDetailsPage();
                }
            });

            // The button is forced visible first. The OrderEdit and OrderEditJC calls below run
            // afterwards, so any visibility they set overrides this.
            bt_edit_.setVisibility(View.VISIBLE);

            bt_edit_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callOrderDetailsPage();
                }
            });

            // Both edit views get the same checks, in the same order: OrderEdit, then OrderEditJC.
            // Changing the order changes which helper decides last.
            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);

            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), mEditTxt, 0);

            permissionHelper.OrderEditJC(inwardListModel.getStatus_id(), mEditTxt);

            permissionHelper.OrderEditJC(inwardListModel.getStatus_id(), bt_edit_);

            mHeadingTxt.setOnClickListener(view -> textHelpers.rotateArrow
                    ((TextView) view, clHideNShow, InwardVeihcleViewActivity.this));
            textHelpers.hideViews(clHideNShow);
            textHelpers.roatetArrow(0, mHeadingTxt, InwardVeihcleViewActivity.this);

            // Builds at most four rows in a fixed order. Row 3, with the CRE name and call date,
            // is added only when isAppointment is exactly 1. Otherwise the inflated view is
            // discarded and only three rows are shown.
            for (int i = 0; i < 4; i++) {
                // Because the parent is null, layout_* attributes on the row's root are ignored.
                // addView then gives each row the default LinearLayout params.
                View innerView = getLayoutInflater().inflate(R.layout.layout_inner_inflater, null);
                TextView tvLeft = innerView.findViewById(R.id.tv_left);
                TextView tvRight = innerView.findViewById(R.id.tv_right);
                ConstraintLayout clParent = innerView.findViewById(R.id.cl_parent);
                View v1 = innerView.findViewById(R.id.v1);
                TextView tvLeftTitle = innerView.findViewById(R.id.tv_left_title);
                TextView tvRightTitle = innerView.findViewById(R.id.tv_right_title);
                if (i == 0) {
                    tvLeftTitle.setText(getString(R.string.job_order_type));
                    tvRightTitle.setText(getString(R.string.quote_type));

                    tvLeft.setText(inwardListModel.getOrderDetailsModel().getJobOrderTypeModel().getValue());
                    tvRight.setText(inwardListModel.getOrderDetailsModel().getQuoteTypeModel().getValue());
                    llInflatter.addView(innerView);

                } else if (i == 1) {
                    tvLeftTitle.setText(getString(R.string.service_type));
                    tvRightTitle.setText(inwardListModel.getOrderDetailsModel().getReadingTypeModel().getValue() + " Reading");

                    tvLeft.setText(inwardListModel.getOrderDetailsModel().getServiceTypeModel().getValue());

                    // When the reading type id is the string "8041", the hour reading is shown.
                    // Any other id shows the km reading. The right-hand title is the reading
                    // type's value followed by " Reading".
                    if (inwardListModel.getOrderDetailsModel().getReadingTypeModel().getId_().equals("8041")) {
                        tvRight.setText(inwardListModel.getOrderDetailsModel().getHrReading());

                    } else {
                        tvRight.setText(inwardListModel.getOrderDetailsModel().getKmReading());
                    }

                    // Only the second row gets a white background. The other rows keep whatever
                    // the layout defines.
                    clParent.setBackgroundColor(getResources().getColor(R.color.white));
                    llInflatter.addView(innerView);

                } else if (i == 2) {
                    tvLeftTitle.setText(getString(R.string.service_contact_no));
                    tvRightTitle.setText(getString(R.string.is_appointment));

                    tvLeft.setText(inwardListModel.getOrderDetailsModel().getServiceContactNo());
                    tvRight.setText(inwardListModel.getOrderDetailsModel().getIsAppointment() == 1 ? getResources().getString(R.string.yes)
                            : getResources().getString(R.string.no));
                    llInflatter.addView(innerView);

                } else if (i == 3 && inwardListModel.getOrderDetailsModel().getIsAppointment() == 1) {
                    tvLeftTitle.setText(getString(R.string.cre_type));
                    tvRightTitle.setText(getString(R.string.call_date));

                    tvLeft.setText(inwardListModel.getOrderDetailsModel().getCreName());
                    tvRight.setText(inwardListModel.getOrderDetailsModel().getCallDate());
                    llInflatter.addView(innerView);

                }
            }

        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

}
