package com.pelvero.connect.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.EstimateItemModel;
import com.pelvero.connect.models.EstimationModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardUpdateModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.VehicleDetailsModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import java.util.HashMap;
import java.util.HashSet;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows an inward vehicle's job order, refreshes it from the server, and forwards to the estimate
 * and job card update screens.
 */
public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {


    /**
     * This must be non-null before any request method runs, since each one reads its id. The
     * responses also update it in place.
     */
    private InwardListModel inwardListModel;
    private String json_string = "";
    /**
     * This is 0 unless changed elsewhere. At 2, callApi leaves the stored status untouched.
     */
    private Integer flag = 0;


    /**
     * Fetches the estimate for the current job order, builds an EstimationModel with
     * OEM-recommended, additional and total amounts, and forwards to the estimate screen. This
     * needs network, and callApi must have filled json_string first.
     */
    private void callEstimatePage() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface service = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        // The same job order id is sent under both keys.
        map.put("id", String.valueOf(inwardListModel.getId()));
        map.put("job_order_id", String.valueOf(inwardListModel.getId()));
        // Index 11 of inward_view_details selects the endpoint, so reordering that array changes
        // which request is sent.
        Call<Object> mService = service.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[11], map);
        ProgressBarHelper pb = new ProgressBarHelper(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
        try {
            pb.showProgress(false, mService);
            mService.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress bar is dismissed before parsing, so a slow parse or a
                    // navigation runs without it.
                    pb.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a generic Object, so it is written back to JSON
                            // text and parsed again as a JSONObject to use the opt* accessors.
                            // DoubleSerializer is registered so Double values pass through it on
                            // the way out.
                            String value = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(value);
                            if (object.optBoolean("success")) {
                                EstimationModel estimationModel = new EstimationModel();

                                estimationModel.setSendApprovalStatus(object.optInt("send_approval_status"));
                                // This reads through optInt, so a value of 1234.75 arrives as
                                // 1234.0, and a missing key gives 0.0.
                                estimationModel.setRevisedEstimatedAmount(Double.parseDouble("" + object.optInt("revised_estimate_amount")));
                                if (object.optJSONObject("job_order") != null) {
                                    if (object.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(object.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(object.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    if (object.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);

                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                JSONObject obj = object.optJSONObject("job_order");
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                EstimateItemModel mo = new EstimateItemModel();

                                mo.setLaborAmount(obj.optDouble("oem_recomentation_labour_amount"));
                                mo.setPartAmount(obj.optDouble("oem_recomentation_part_amount"));
                                mo.setTotalAmount(obj.optDouble("oem_recomentation_sub_total"));
                                mo.setTaxAmount(obj.optDouble("oem_recomentation_tax_total"));

                                EstimateItemModel mo1 = new EstimateItemModel();

                                mo1.setLaborAmount(obj.optDouble("additional_rot_parts_labour_amount"));
                                mo1.setPartAmount(obj.optDouble("additional_rot_parts_part_amount"));
                                mo1.setTotalAmount(obj.optDouble("additional_rot_parts_sub_total"));
                                mo1.setTaxAmount(obj.optDouble("additional_rot_parts_tax_total"));

                                EstimateItemModel mo2 = new EstimateItemModel();

                                mo2.setLaborAmount(obj.optDouble("total_estimate_labour_amount"));
                                mo2.setPartAmount(obj.optDouble("total_estimate_parts_amount"));
                                mo2.setTotalAmount(obj.optDouble("total_estimate_amount"));
                                mo2.setTaxAmount(obj.optDouble("total_tax_amount"));
                                estimationModel.setROTModel(mo);
                                estimationModel.setAdditionalROTModel(mo1);
                                estimationModel.setFinalROTModel(mo2);

                                // Only a value of exactly 1 counts as agreed. A missing key or any
                                // other number gives false.
                                if (obj.optInt("is_customer_agreed", 0) != 1) {
                                    estimationModel.setCheck(false);
                                } else {
                                    estimationModel.setCheck(true);
                                }
                                if (obj.optInt("is_customer_approved", 0) != 1) {
                                    inwardListModel.setCustomerApproved(false);
                                } else {
                                    inwardListModel.setCustomerApproved(true);
                                }
                                // The date and time are always joined with a single space, whether
                                // or not est_date is empty.
                                if (!obj.optString("est_date").isEmpty()) {
                                    estimationModel.setDate(obj.optString("est_date") + " " + obj.optString("est_time"));
                                } else {
                                    estimationModel.setDate(obj.optString("est_date") + " " + obj.optString("est_time"));

                                }
                                Double estimated_amount = 0.0;
                                try {
                                    // Commas are stripped before parsing, so "1,250.50" becomes
                                    // 1250.5. A missing key or non-numeric text throws, and the
                                    // total estimate amount from mo2 is used instead.
                                    estimated_amount = Double.valueOf(obj.optString("estimated_amount").replaceAll(",", ""));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    estimated_amount = mo2.getTotalAmount();
                                }
                                Double min_estimated_amount = 0.0;
                                try {
                                    // This uses the same comma stripping and the same fallback to
                                    // the total estimate amount as estimated_amount above.
                                    min_estimated_amount = Double.valueOf(obj.optString("min_estimated_amount").replaceAll(",", ""));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    min_estimated_amount = mo2.getTotalAmount();
                                }
                                estimationModel.setAmount(estimated_amount);
                                estimationModel.setMinAmount(min_estimated_amount);
                                // json_string is filled only by a successful callApi, so the
                                // approval attachment and e-sign below come from that earlier
                                // details response, not from this estimate response. If callApi
                                // has not succeeded yet, this parse throws and the catch below
                                // reports it.
                                JSONObject object1 = new JSONObject(json_string);

                                if (object1.optJSONObject("job_order").optJSONArray("customer_approval_attachment") != null) {
                                    // Only the first attachment is used. opt(0) returns null on an
                                    // empty array, which leaves the customer image model unset.
                                    JSONObject o = (JSONObject) object1.optJSONObject("job_order").optJSONArray("customer_approval_attachment").opt(0);
                                    if (o != null) {
                                        DropdownModel model = new DropdownModel();
                                        // The same full URL goes into all three DropdownModel
                                        // fields.
                                        model.setId_(customer_confirmation__attachments + o.optString("name"));
                                        model.setAmount(customer_confirmation__attachments + o.optString("name"));
                                        model.setValue(customer_confirmation__attachments + o.optString("name"));
                                        estimationModel.setCustomerImageModel(model);
                                    }


                                }
                                if (object1.optJSONObject("job_order").optJSONArray("customer_e_sign") != null) {
                                    JSONObject o = (JSONObject) object1.optJSONObject("job_order").optJSONArray("customer_e_sign").opt(0);
                                    if (o != null) {
                                        DropdownModel model = new DropdownModel();
                                        model.setId_(customer_confirmation__attachments + o.optString("name"));
                                        model.setAmount(customer_confirmation__attachments + o.optString("name"));
                                        model.setValue(customer_confirmation__attachments + o.optString("name"));
                                        estimationModel.setSignatureImageModel(model);
                                    }


                                }
                                // Index 11 of getInwardClasses picks the target screen. The
                                // estimation model is attached to inwardListModel before
                                // forwarding.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(11));
                                inwardListModel.setEstimationModel(estimationModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                // On a false "success", the first entry in errors is shown,
                                // otherwise error, otherwise message. If all of them are absent,
                                // no toast is shown.
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(value, SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    toast(model.getMessage());
                                }
                            }

                        } catch (Throwable e) {
                            pb.dismissProgress();
                            except(String.valueOf(e), e);
                        }

                    } else if (response.code() == 401) {
                        // A 401 ends the session instead of showing an error.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }


                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The no-network toast is shown only when the connection is down. Other
                    // failures just close the progress bar.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    pb.dismissProgress();

                }
            });
        } catch (Throwable ee) {
            pb.dismissProgress();
            except(String.valueOf(ee), ee);
        }
    }


    /**
     * Loads the job card form data and opens UpdateJCActivity with the current job order and a
     * JobCardUpdateModel built from it.
     */
    private void callNext() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface service = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(inwardListModel.getId()));
        map.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> mService = service.HashMpaDetails(url + getResources().getString(R.string.vehicle_inward__get_update_jc_form_data), map);
        ProgressBarHelper pb = new ProgressBarHelper(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
        try {
            pb.showProgress(false, mService);
            mService.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            String value = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(value);
                            if (object.optBoolean("success")) {

                                JSONObject o = new JSONObject();

                                // The attachment path gets a trailing slash here, so filePath
                                // becomes base + attachment_path + "/" + name.
                                String bas = base + object.optJSONObject("job_order").optString("attachment_path") + "/";

                                JSONObject obj = object.optJSONObject("job_order").optJSONObject("job_card");
                                if (obj != null) {
                                    o.put("jobCardNumber", obj.optString("job_card_number"));
                                    o.put("gigoJobCardNumber", obj.optString("local_job_card_number"));
                                    o.put("date", obj.optString("date"));
                                    if (obj.optJSONObject("attachment") != null) {
                                        o.put("filePath", bas + obj.optJSONObject("attachment").optString("name"));
                                    } else {
                                        o.put("filePath", "");
                                    }
                                } else {
                                    // Without a job_card, every field is set to an empty string,
                                    // so the next screen receives empty values rather than absent
                                    // ones.
                                    o.put("jobCardNumber", "");
                                    o.put("gigoJobCardNumber", "");
                                    o.put("date", "");
                                    o.put("filePath", "");
                                }
                                o.put("contact_number", obj.optString("contact_number"));
                                // The keys put into o above must match what Gson maps onto
                                // JobCardUpdateModel. A renamed key leaves that field unset, and
                                // no error is raised.
                                JobCardUpdateModel jobCardUpdateModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(o.toString(), JobCardUpdateModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, UpdateJCActivity.class);
                                intent.putExtra("model", inwardListModel);
                                intent.putExtra("model_", jobCardUpdateModel);
                                intentHelpers.forwardIntent(intent);


                            } else {
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    toast(model.getMessage());
                                }
                            }

                        } catch (Throwable e) {
                            except(String.valueOf(e), e);
                        }

                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    // The progress bar is dismissed here for every response code, after any
                    // navigation or toast.
                    pb.dismissProgress();


                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }

                    pb.dismissProgress();
                }
            });
        } catch (Throwable ee) {
            pb.dismissProgress();
            except(String.valueOf(ee), ee);
        }
    }


    /**
     * Loads the job order details, refreshes status, approval, PDFs and vehicle data on
     * inwardListModel, keeps the raw response in json_string, then calls init with the same
     * arguments. No progress bar is shown for this request.
     */
    public void callApi(View context, HashSet<String> stringsAraylist) {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface service = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(inwardListModel.getId()));
        // Index 14 of inward_view_details selects the details endpoint, and only "id" is sent.
        Call<Object> mService = service.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[14], map);
        try {
            mService.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            String value = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject object = new JSONObject(value);
                            if (object.optBoolean("success")) {
                                VehicleDetailsModel vehicleDetailsModel;
                                if (object.optJSONObject("job_order") != null) {
                                    if (object.optJSONObject("job_order").optJSONObject("status") != null) {
                                        // While flag is 2, the status already on inwardListModel
                                        // is kept and this response's status is ignored. Customer
                                        // approval below is still refreshed.
                                        if (flag != 2) {
                                            inwardListModel.setStatus(object.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                            inwardListModel.setStatus_id(object.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                        }
                                    }
                                    if (object.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);

                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }

                                JSONObject obj = object.optJSONObject("job_order").optJSONObject("vehicle");
                                String num = object.optJSONObject("job_order").optString("number");
                                inwardListModel.setJobOrderNumber(num);
                                JSONObject js = object.optJSONObject("extras");
                                inwardListModel.setInwardCancelStatu(js.optInt("inward_cancel_status"));
                                inwardListModel.setCancelReason(object.optJSONObject("job_order").optString("inward_cancel_reason"));
                                DropdownModel model = new DropdownModel();
                                model.setId_(object.optJSONObject("job_order").optString("covering_letter_pdf"));
                                model.setValue(object.optJSONObject("job_order").optString("gate_pass_pdf"));
                                model.setAmount(object.optJSONObject("job_order").optString("estimate_pdf"));
                                inwardListModel.setCoveringLetter_GatePass_Estimate_Pdfs(model);

                                DropdownModel model1 = new DropdownModel();
                                model1.setId_(object.optJSONObject("job_order").optString("inventory_pdf"));
                                model1.setValue(object.optJSONObject("job_order").optString("inspection_pdf"));
                                model1.setAmount(object.optJSONObject("job_order").optString("manual_job_order_pdf"));
                                inwardListModel.setInventory_Inspection_manualJobOrder_Pdfs(model1);
                                // extras is copied into the vehicle object so that the Gson
                                // mapping below fills VehicleDetailsModel from one JSON tree.
                                obj.put("extras", js);

                                vehicleDetailsModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(obj.toString(), VehicleDetailsModel.class);
                                // A missing is_registered counts as 1, so the vehicle is labelled
                                // "Registered" unless the server sends another value.
                                inwardListModel.setReg_status(obj.optInt("is_registered", 1) == 1 ? "Registered" : "Un Registered");

                                if (obj.optString("is_sold") == null || obj.optString("is_sold").equals("0") || !obj.optBoolean("is_sold", false)) {

                                    DropdownModel mmm = new DropdownModel();
                                    mmm.setId_("0");
                                    mmm.setValue("No");
                                    vehicleDetailsModel.setIsSoldModel(mmm);
                                } else if (obj.optString("is_sold").equals("1") || obj.optBoolean("is_sold", false)) {

                                    DropdownModel mmm = new DropdownModel();
                                    mmm.setId_("1");
                                    mmm.setValue("Yes");
                                    vehicleDetailsModel.setIsSoldModel(mmm);
                                }
                                inwardListModel.setVehicleDetailsModel(vehicleDetailsModel);
                                // This is stored before init runs so that callEstimatePage can
                                // later read the same job order response.
                                json_string = value;

                                init(context, stringsAraylist);
                            } else {
                                SuccessModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), SuccessModel.class);
                                if (model.getErrors().size() > 0) {
                                    toast(model.getErrors().get(0));
                                } else if (model.getError() != null) {
                                    toast(model.getError());
                                } else if (model.getMessage() != null) {
                                    toast(model.getMessage());
                                }
                            }

                        } catch (Throwable e) {
                            except(String.valueOf(e), e);
                        }

                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                        // Any response other than 200 or 401 leaves the screen, because init is
                        // reached only on success.
                        onBackPressed();

                    }


                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    // A failed request also leaves the screen, whether or not the connection is
                    // up.
                    onBackPressed();
                }
            });
        } catch (Throwable ee) {
            except(String.valueOf(ee), ee);
        }
    }


    /**
     * Loads uri into img as a square thumbnail, 100 dp on each side, centre-cropped. Tapping it
     * opens the photo through ImageViewHelper.
     */
    private void setPicassoImage(ImageView img, String uri) {
        View.OnClickListener onClickListener = view -> new ImageViewHelper(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this).loadPhoto((ImageView) view);
        // dp is converted to pixels with the system display density. At density 2.0 this gives 200
        // px.
        int px_hw = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        Picasso.get()
                .load(uri)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(px_hw, px_hw)
                .centerCrop()
                .noFade()
                .into(img, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The click listener is attached only after loading ends, and it is
                        // attached on both success and error, so a thumbnail showing the error
                        // drawable can still be tapped.
                        img.setOnClickListener(onClickListener);
                    }

                    @Override
                    public void onError(Exception e) {
                        img.setOnClickListener(onClickListener);
                    }
                });

        try {
            DropdownModel mo = new DropdownModel();
            // The tag under R.integer.one carries the uri in the amount field of a DropdownModel.
            mo.setAmount(uri);
            img.setTag(R.integer.one, mo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
