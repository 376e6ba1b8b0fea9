/*
 * Shows the customer attached to an inward order, or to the inward order inside a job card, and
 * offers buttons to edit that customer, start a new one, save it, or move on to order editing.
 * onCreate reads the "flag" and "model" extras. A flag of 2 means the model is a JobCardListModel
 * whose inward model is pulled out. Any other flag means the model is an InwardListModel. init
 * fills the read-only fields from that inward model's customer and lets PermissionHelper act on
 * each button according to approval and status. Clicks forward the model and flag to another
 * screen, validate and post the customer over Retrofit, or hand control to OrderDetailsEditCall.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.callnextinward.OrderDetailsEditCall;
import com.pelvero.connect.models.CustomerDetailsModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerDetailsActivity extends BaseDrawerActivity implements View.OnClickListener {

    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    /**
     * Comes from the "flag" extra and defaults to 0. It chooses between the job card and inward
     * paths, and after a save it is also the index into the redirect class list.
     */
    private Integer flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_customer_details, drawerAddLayout, false);
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.customer_details));
            View headView = constraintLayout.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);
            // A missing extra gives 0, which takes the inward-only branch below.
            flag = getIntent().getIntExtra("flag", 0);
            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                // Both fields are set on this path, so later code can read the customer from
                // inwardListModel whichever way the screen was opened.
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(headView, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(headView, inwardListModel);
            }
            // init reads the customer from inwardListModel, so it must run after one of the
            // branches above has set it.
            init(constraintLayout);
        } catch (Throwable e) {
            // Any throwable during setup ends here, including a null pointer when the expected
            // model extra is absent.
            except(String.valueOf(e), e);
        }
    }

    private void init(View constraintLayout) {
        TextView tvCustomerCode = constraintLayout.findViewById(R.id.tv_customer_code);
        Button add_new_customer = constraintLayout.findViewById(R.id.add_new_customer);
        TextView tvCustomerName = constraintLayout.findViewById(R.id.tv_customer_name);
        ConstraintLayout rotate = constraintLayout.findViewById(R.id.cl_customer_details_body);
        Button project_details_edit = constraintLayout.findViewById(R.id.tv_cust_details_edit);
        Button customer_details_edit = constraintLayout.findViewById(R.id.bt_cancel);
        Button order_details_edit = constraintLayout.findViewById(R.id.bt_save);
        customer_details_edit.setOnClickListener(this);
        project_details_edit.setOnClickListener(this);
        order_details_edit.setOnClickListener(this);
        tvCustomerName.setOnClickListener(this);
        add_new_customer.setOnClickListener(this);
        // The bt_cancel button is relabelled as save and close, and onClick treats it as the save
        // action.
        customer_details_edit.setText(getResources().getString(R.string.save_close));

        // This replaces the listener set a few lines above, so taps on the name header only toggle
        // the arrow and the details body and never reach onClick.
        tvCustomerName.setOnClickListener(v -> {
            new TextHelpers().rotateArrow((TextView) v, rotate, CustomerDetailsActivity.this);
        });
        // These views are found through the activity, which works because the inflated layout was
        // already added to drawerAddLayout in onCreate.
        TextView tvNameValue = findViewById(R.id.tv_name_value);
        TextView tvMobileNumber = findViewById(R.id.tv_mobile_number);
        TextView tvAddress = findViewById(R.id.tv_address);
        TextView tvMail = findViewById(R.id.tv_mail);
        TextView tvGstNumber = findViewById(R.id.tv_gst_number);
        TextView tvPanNumber = findViewById(R.id.tv_pan_number);
        TextView tvOwnership = findViewById(R.id.tv_ownership);
        CustomerDetailsModel customerDetailsModel = inwardListModel.getCustomerDetailsModel();
        // append keeps any text the layout already gives each view and adds the value after it.
        tvNameValue.append(customerDetailsModel.getName());
        tvMobileNumber.append(customerDetailsModel.getMobileNumber());
        // The two address lines are joined with no separator, and city, state and country then
        // follow, each on its own line.
        tvAddress.append(customerDetailsModel.getAddress() + customerDetailsModel.getAddress_() + "\n" + customerDetailsModel.getCityModel().getValue() + "\n" + customerDetailsModel.getStateModel().getValue() + "\n" + customerDetailsModel.getCountryModel().getValue());
        // An empty email, GST or PAN value is shown as "-" instead of a blank.
        tvMail.append(customerDetailsModel.getEmail().isEmpty() ? "-" : customerDetailsModel.getEmail());
        tvGstNumber.append(customerDetailsModel.getGstNumber().isEmpty() ? "-" : customerDetailsModel.getGstNumber());
        tvPanNumber.append(customerDetailsModel.getPanNumber().isEmpty() ? "-" : customerDetailsModel.getPanNumber());
        tvOwnership.append(customerDetailsModel.getOwnershipModel().getValue());
        tvCustomerCode.append(customerDetailsModel.getCustoemrCode());
        PermissionHelper permissionHelper = new PermissionHelper(userModel, CustomerDetailsActivity.this);
        // Each button goes to PermissionHelper together with the approval flag and status id. The
        // order save button goes through OrderEdit and the other three go through CustomerEdit,
        // with the trailing 1 or 0 passed as given.
        permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), order_details_edit, 1);
        permissionHelper.CustomerEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), customer_details_edit, 1);
        permissionHelper.CustomerEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), project_details_edit, 0);
        permissionHelper.CustomerEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), add_new_customer, 0);
    }

    @Override
    public void onClick(View v) {
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        // Both edit routes open entry 2 of the inward class list. The first carries the current
        // model, and the second carries a model whose customer has been replaced by a blank one.
        switch (v.getId()) {
            case R.id.tv_cust_details_edit:
                intentHelpers.forwardIntent(addFlags(new Intent(this, intentHelpers.getInwardClasses().get(2))));
                break;
            case R.id.add_new_customer:
                intentHelpers.forwardIntent(addFlagsExtended(new Intent(this, intentHelpers.getInwardClasses().get(2))));
                break;
            case R.id.bt_cancel:
                // Nothing is sent unless every check in valid passes. A failed check has already
                // shown its own toast.
                if (valid()) {
                    saveAsyncCall(intentHelpers);
                }
                break;
            case R.id.bt_save:
                callNext();
                break;
        }
    }

    private void callNext() {
        // jobCardListModel is still null here unless flag is 2.
        new OrderDetailsEditCall(inwardListModel, jobCardListModel, flag, this, this, this).callNext();
    }

    /**
     * Builds a form map from the current customer model and posts it to the base url plus entry 1
     * of the inward_save array. On a successful save it redirects, and otherwise it shows an error
     * or logs out.
     */
    private void saveAsyncCall(IntentHelpers intentHelpers) {
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        CustomerDetailsModel customerDetailsModel = inwardListModel.getCustomerDetailsModel();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // A customer with no id yet is sent with an empty "id" value. For example, a null id
        // becomes "" while id 42 becomes "42".
        hashMap.put("id", customerDetailsModel.getId() == null ? "" : String.valueOf(customerDetailsModel.getId()));
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        hashMap.put("name", customerDetailsModel.getName());
        hashMap.put("mobile_no", customerDetailsModel.getMobileNumber());
        hashMap.put("address_line1", customerDetailsModel.getAddress());
        hashMap.put("address_line2", customerDetailsModel.getAddress_());
        hashMap.put("pincode", customerDetailsModel.getPincode());
        hashMap.put("email", customerDetailsModel.getEmail());
        hashMap.put("gst_number", customerDetailsModel.getGstNumber());
        hashMap.put("pan_number", customerDetailsModel.getPanNumber());
        hashMap.put("country_id", customerDetailsModel.getCountryModel().getId_());
        hashMap.put("state_id", customerDetailsModel.getStateModel().getId_());
        hashMap.put("city_id", customerDetailsModel.getCityModel().getId_());
        hashMap.put("ownership_type_id", customerDetailsModel.getOwnershipModel().getId_());
        hashMap.put("code", customerDetailsModel.getCustoemrCode());
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_save)[1], hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            // The progress indicator is shown before the call is queued. The response callback,
            // the failure callback and the catch block each dismiss it.
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        // Retrofit hands back a plain Object, so the body is turned back into JSON
                        // and then parsed as a SuccessModel. Both steps register the same
                        // DoubleSerializer.
                        String result = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                        SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(result, SuccessModel.class);
                        // A saved customer leaves for the redirect class picked by flag; a refused
                        // save stays and shows why.
                        if (successModel.isSuccess()) {
                            // The target screen is the redirect class at index flag. For example,
                            // a flag of 2 picks the third entry.
                            intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                        } else if (successModel.getErrors().size() > 0) {
                            toast(successModel.getErrors().get(0));
                        }
                    } else if (response.code() == 401) {
                        // A 401 status logs the user out instead of showing a message.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A missing connection gets its own message. Other failures show the server
                    // error message.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }

    /**
     * Checks name, mobile, address, country, state and city in that order, and stops with a toast
     * at the first one that fails. Email, GST, PAN and pincode are not checked here.
     */
    private boolean valid() {
        CustomerDetailsModel projectDetailsModel = inwardListModel.getCustomerDetailsModel();
        if (projectDetailsModel.getName().isEmpty()) {
            toast("Kindly enter a valid name");
            return false;
        }
        // matches requires the whole mobile number to fit the resource pattern, not just a part of
        // it.
        Pattern p = Pattern.compile(getResources().getString(R.string.mobile_pattern));
        Matcher m = p.matcher(projectDetailsModel.getMobileNumber());
        if (!m.matches()) {
            toast(getResources().getString(R.string.mobile_valid));
            return false;
        }
        if (projectDetailsModel.getAddress().isEmpty()) {
            toast("Kindly enter a valid address");
            return false;
        }
        if (projectDetailsModel.getCountryModel().getId_().isEmpty()) {
            toast("Kindly select country");
            return false;
        }
        if (projectDetailsModel.getStateModel().getId_().isEmpty()) {
            toast("Kindly select state");
            return false;
        }
        if (projectDetailsModel.getCityModel().getId_().isEmpty()) {
            toast("Kindly select city");
            return false;
        }
        return true;
    }

    /**
     * Attaches the same kind of model this screen received, along with the flag, so the next
     * screen can take the same branch as onCreate. Failures are printed and the intent is returned
     * anyway.
     */
    private Intent addFlags(Intent intent) {
        try {
            if (flag == 2) {
                intent.putExtra("model", jobCardListModel);
            } else {
                intent.putExtra("model", inwardListModel);
            }
            intent.putExtra("flag", flag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return intent;
    }

    private Intent addFlagsExtended(Intent intent) {
        // The country and state selections are captured before the customer is replaced below,
        // because the replacement would otherwise lose them.
        DropdownModel dropdownModel = inwardListModel.getCustomerDetailsModel().getCountryModel_();
        DropdownModel dropdownModel_ = inwardListModel.getCustomerDetailsModel().getStateModel_();
        // These locals shadow the fields, and only the one matching flag is filled in. That is why
        // the extras model below is read through this.inwardListModel.
        InwardListModel inwardListModel = null;
        JobCardListModel jobCardListModel = null;
        if (flag == 2) {
            jobCardListModel = this.jobCardListModel;
        } else {
            inwardListModel = this.inwardListModel;
        }
        // New blank customer that keeps only the extras and the previous country/state selection
        CustomerDetailsModel customerDetailsModel = new CustomerDetailsModel();
        customerDetailsModel.setExtrasModel(this.inwardListModel.getCustomerDetailsModel().getExtrasModel());
        try {
            // The locals point at the activity's own model objects, so this replaces the customer
            // in those objects rather than in a copy. Both the country fields and both the state
            // fields receive the captured selections.
            if (flag == 2) {
                jobCardListModel.getInwardListModel().setCustomerDetailsModel(customerDetailsModel);
                jobCardListModel.getInwardListModel().getCustomerDetailsModel().setCountryModel(dropdownModel);
                jobCardListModel.getInwardListModel().getCustomerDetailsModel().setCountryModel_(dropdownModel);
                jobCardListModel.getInwardListModel().getCustomerDetailsModel().setStateModel(dropdownModel_);
                jobCardListModel.getInwardListModel().getCustomerDetailsModel().setStateModel_(dropdownModel_);
                intent.putExtra("model", jobCardListModel);
            } else {
                inwardListModel.setCustomerDetailsModel(customerDetailsModel);
                inwardListModel.getCustomerDetailsModel().setCountryModel(dropdownModel);
                inwardListModel.getCustomerDetailsModel().setCountryModel_(dropdownModel);
                inwardListModel.getCustomerDetailsModel().setStateModel(dropdownModel_);
                inwardListModel.getCustomerDetailsModel().setStateModel_(dropdownModel_);
                intent.putExtra("model", inwardListModel);
            }
            // The flag travels with the model so the receiving screen can unpack it the same way
            // onCreate does.
            intent.putExtra("flag", flag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return intent;
    }
}
