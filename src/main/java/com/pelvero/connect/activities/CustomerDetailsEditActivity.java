/*
 * Lets the user edit the customer attached to an inward (flag other than 2) or a job card (flag 2)
 * and saves it to the server. onCreate reads the model and the country and ownership lists from
 * the intent, then init fills the form from the customer model. Dropdown picks return through
 * onActivityResult, which updates the shared inwardListModel's customer fields. State and city
 * lists are fetched on demand by callState and cached. Both save buttons run valid() and then
 * saveAsyncCall; on success the activity either redirects by flag or hands off to
 * OrderDetailsEditCall for the next step.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.callnextinward.OrderDetailsEditCall;
import com.pelvero.connect.models.CustomerDetailsModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ExtrasModel;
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
import com.pelvero.connect.utils.SelectionListPopUpDialog;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the form views, and as the popup callback whose
 * onClick(DropdownModel, Integer) feeds picks into onActivityResult.
 */
public class CustomerDetailsEditActivity extends BaseDrawerActivity implements View.OnClickListener ,SelectionListPopUpDialog.SelectionPopupInterface {


    //Properties
    private InwardListModel inwardListModel;
    /**
     * Set only when flag is 2, otherwise null; it is passed on unchanged to the redirect and
     * next-step helpers after a save.
     */
    private JobCardListModel jobCardListModel;
    private Intent intent;
    /**
     * Ownership choices, filled from the customer extras model's second dropdown list in onCreate
     * and used for the default ownership in init.
     */
    private ArrayList<DropdownModel> registerTypeArrayList = new ArrayList<>();
    private ArrayList<DropdownModel> countryArrayList = new ArrayList<>();
    /**
     * Cache of states for the chosen country; an empty list makes the next state tap fetch from
     * the server, and a country pick empties it again.
     */
    private ArrayList<DropdownModel> stateArrayList = new ArrayList<>();
    /**
     * Cache of cities for the chosen state; emptied on every country or state pick so the next
     * city tap refetches for the new parent.
     */
    private ArrayList<DropdownModel> cityArrayList = new ArrayList<>();
    /**
     * Request codes that onActivityResult compares against to decide which dropdown a returned
     * model belongs to.
     */
    private int contry = 1, state = 2, city = 3, ownership = 4;
    /**
     * Read from the "flag" intent extra in onCreate; 2 means a job card was passed, and the value
     * is forwarded through addFlags and the post-save helpers.
     */
    private Integer flag = 0;

    //Views
    private EditText tvName, tvMobileNumber, tvAddressLine1, tvAddressLine2, tvPinCode, tvMail, tvGstNumber, tvPanNumber, tvConry, tvState, tvCity, tvOwnership, etCustomerCode;
    /**
     * Existing versus new customer; the checked state is sent as existing_customer on save.
     */
    private RadioButton rdExisting, rdNew;

    // Life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything from model extraction to init runs inside this try, so a missing "model"
        // extra or a null nested model ends here instead of crashing onCreate.
        try {

            // Set Content View
            setContentView(R.layout.drawer_activity);

            //Drawer Components
            setDrawerComponents(1);

            // Set View
            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_customer_details_edit, drawerAddLayout, false);

            // Add Child
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());

            // Title
            tvTitle.setText(getResources().getString(R.string.customer_details));

            // Header View
            View view = constraintLayout.findViewById(R.id.head);

            // Inward and JobCard Details Util class
            InwardDetails inwardDetails = new InwardDetails(this, this);

            //Intent Flag
            flag = getIntent().getIntExtra("flag", 0);

            // Flag Value
            if (flag == 2) {

                // Get JobCard List Model
                jobCardListModel = getIntent().getParcelableExtra("model");

                // Get Inward List Model
                inwardListModel = jobCardListModel.getInwardListModel();

                // Set Header Data
                inwardDetails.setContent(view, jobCardListModel);
            } else {

                // Get Inward List Model
                inwardListModel = getIntent().getParcelableExtra("model");

                // Set Header Data
                inwardDetails.setContent(view, inwardListModel);
            }

            // Get Country List
            countryArrayList = inwardListModel.getCustomerDetailsModel().getExtrasModel().getDropdownOneModelArrayList();

            // Get Register Type List
            registerTypeArrayList = inwardListModel.getCustomerDetailsModel().getExtrasModel().getDropdownTwoModelArrayList();

            // Initialize Views
            init(constraintLayout);

        } catch (Throwable exception) {
            // Any throwable, including a NullPointerException from a missing parcelable, is passed
            // to except with its string form.
            except(String.valueOf(exception), exception);
        }
    }

    // Initialize Views
    private void init(View view) {

        // Radio Button
        rdExisting = view.findViewById(R.id.rd_edist);
        rdNew = view.findViewById(R.id.rd_new);

        // Edit Text
        EditText etCustomerSearch = view.findViewById(R.id.et_customer_search);

        // TextHelpers class
        TextHelpers textHelpers = new TextHelpers();

        // Customer code
        etCustomerCode = view.findViewById(R.id.et_customer_code);

        // Text Views
        TextView tvOwnershipTitle = view.findViewById(R.id.tv_ownership_title);
        TextView tvPinCodeTitle = view.findViewById(R.id.tv_pin_code_title);

        // Edit Text
        tvName = view.findViewById(R.id.tv_name_);
        tvMobileNumber = view.findViewById(R.id.tv_mobile_number);
        tvAddressLine1 = view.findViewById(R.id.tv_address_line1);
        tvAddressLine2 = view.findViewById(R.id.tv_address_line2);
        tvPinCode = view.findViewById(R.id.tv_pin_code);
        tvMail = view.findViewById(R.id.tv_mail);
        tvGstNumber = view.findViewById(R.id.tv_gst_number);
        tvPanNumber = view.findViewById(R.id.tv_pan_number);

        // Text View
        TextView tvCustomerName = view.findViewById(R.id.tv_customer_name);

        // Customer Details Body
        ConstraintLayout clCustomerDetailsBody = view.findViewById(R.id.cl_customer_details_body);

        // Set On Click Listener
        tvCustomerName.setOnClickListener(new View.OnClickListener() {
            // Tapping the customer name header collapses or expands the details body through
            // rotateArrow.
            @Override
            public void onClick(View v) {

                // Text Helpers
                TextHelpers textHelpers = new TextHelpers();

                // Rotate Arrow
                textHelpers.rotateArrow((TextView) v, clCustomerDetailsBody, CustomerDetailsEditActivity.this);
            }
        });

        // Button
        Button btCancel = view.findViewById(R.id.bt_cancel);
        Button btSave = view.findViewById(R.id.bt_save);

        // Edit Text
        tvConry = view.findViewById(R.id.tv_conry);
        tvState = view.findViewById(R.id.tv_state);
        tvCity = view.findViewById(R.id.tv_city);
        tvOwnership = view.findViewById(R.id.tv_ownership);
        // Ownership, country, state and city are edit texts but act as pickers: their taps open
        // dropdowns in onClick instead of taking typed input.
        tvOwnership.setOnClickListener(this);

        // Set On Click Listeners
        tvConry.setOnClickListener(this);
        tvState.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        btSave.setOnClickListener(this);
        // bt_cancel is relabelled as save-and-close; in onClick it saves and redirects rather than
        // discarding changes.
        btCancel.setText(getResources().getString(R.string.save_close));
        btCancel.setOnClickListener(this);
        // Tapping the search field opens the customer search, whose result returns under the first
        // value of the permissions integer array.
        etCustomerSearch.setOnClickListener(this);

        // Text Views
        TextView tvNameTitle = view.findViewById(R.id.tv_name_title);
        TextView tvMobileNumberTitle = view.findViewById(R.id.tv_mobile_number_title);
        TextView tvAddressLine1Title = view.findViewById(R.id.tv_address_line1_title);
        TextView tvCountryTitle = view.findViewById(R.id.tv_country_title);
        TextView tvStateTitle = view.findViewById(R.id.tv_state_title);
        TextView tvCityTitle = view.findViewById(R.id.tv_city_title);
        TextView tv_customer_code_title = view.findViewById(R.id.tv_customer_code_title);

        // Set Mandatory
        textHelpers.setMandatory(new TextView[]{tvNameTitle, tvMobileNumberTitle, tvAddressLine1Title, tvCountryTitle,
                tvStateTitle, tvCityTitle, tvPinCodeTitle, tvOwnershipTitle, tv_customer_code_title});

        //Set on click listener
        rdExisting.setOnClickListener(v -> {
            // Choosing an existing customer enables the search field and wipes the current
            // customer so a searched record can replace it.
            textHelpers.enableViews(etCustomerSearch);

            // Text fields in the model are blanked, but the ownership model is not reset, so the
            // chosen ownership survives the switch.
            inwardListModel.getCustomerDetailsModel().setName("");
            inwardListModel.getCustomerDetailsModel().setMobileNumber("");
            inwardListModel.getCustomerDetailsModel().setAddress("");
            inwardListModel.getCustomerDetailsModel().setAddress_("");
            inwardListModel.getCustomerDetailsModel().setPincode("");
            inwardListModel.getCustomerDetailsModel().setEmail("");
            inwardListModel.getCustomerDetailsModel().setGstNumber("");
            inwardListModel.getCustomerDetailsModel().setPanNumber("");
            inwardListModel.getCustomerDetailsModel().setCustoemrCode("");
            // Empty DropdownModel instances stand in for no selection; valid() and onClick check
            // their ids for emptiness, so replacing them with null would break those checks.
            inwardListModel.getCustomerDetailsModel().setCountryModel(new DropdownModel());
            inwardListModel.getCustomerDetailsModel().setCountryModel_(new DropdownModel());
            inwardListModel.getCustomerDetailsModel().setStateModel(new DropdownModel());
            inwardListModel.getCustomerDetailsModel().setStateModel_(new DropdownModel());
            inwardListModel.getCustomerDetailsModel().setCityModel(new DropdownModel());

            // The views are cleared as well, because the search result branch in onActivityResult
            // uses append, which would otherwise add to the old text.
            tvName.getText().clear();
            tvMobileNumber.getText().clear();
            tvAddressLine1.getText().clear();
            tvAddressLine2.getText().clear();
            tvPinCode.getText().clear();
            tvMail.getText().clear();
            tvGstNumber.getText().clear();
            tvPanNumber.getText().clear();
            etCustomerCode.getText().clear();
            tvConry.getText().clear();
            tvState.getText().clear();
            tvCity.getText().clear();
        });
        // Switching to a new customer only disables the search field; already filled values stay
        // in the form.
        rdNew.setOnClickListener(v -> textHelpers.diasbleViews(etCustomerSearch));

        // Get Customer Details Model
        CustomerDetailsModel customerDetailsModel = inwardListModel.getCustomerDetailsModel();

        // Clear
        textHelpers.clear(new EditText[]{tvName, tvMobileNumber, tvAddressLine1, tvAddressLine2, tvPinCode, tvMail, tvGstNumber, tvPanNumber, tvConry, tvState, tvCity, tvOwnership});

        // Append Data
        tvName.append(customerDetailsModel.getName());
        // Each append follows the clear() call above, so the field ends up holding exactly the
        // model value.
        tvMobileNumber.append(customerDetailsModel.getMobileNumber());
        tvAddressLine1.append(customerDetailsModel.getAddress());
        tvAddressLine2.append(customerDetailsModel.getAddress_());
        tvPinCode.append(customerDetailsModel.getPincode());
        tvMail.append(customerDetailsModel.getEmail());
        tvGstNumber.append(customerDetailsModel.getGstNumber());
        tvPanNumber.append(customerDetailsModel.getPanNumber());
        // etCustomerCode is not in the clear() list above, so the code is appended to whatever the
        // field already holds.
        etCustomerCode.append(customerDetailsModel.getCustoemrCode());

        // Check Condition
        if (!customerDetailsModel.getCountryModel().getValue().isEmpty()) {
            // The country shown comes from getCountryModel, falling back to getCountryModel_ when
            // the first has an empty value; nothing is shown if both are empty.
            tvConry.append(customerDetailsModel.getCountryModel().getValue());
        } else if(!customerDetailsModel.getCountryModel_().getValue().isEmpty()) {
            // Only the text uses the fallback; valid() and saveAsyncCall still read the id from
            // getCountryModel.
            tvConry.append(customerDetailsModel.getCountryModel_().getValue());
        }

        // Check Condition
        if (!customerDetailsModel.getStateModel().getValue().isEmpty()) {
            // State uses the same two-step fallback as country, from getStateModel to
            // getStateModel_.
            tvState.append(customerDetailsModel.getStateModel().getValue());
        } else if(!customerDetailsModel.getStateModel_().getValue().isEmpty()) {
            tvState.append(customerDetailsModel.getStateModel_().getValue());
        }

        // Check Condition
        if (!customerDetailsModel.getCityModel().getValue().isEmpty()) {
            // City has no fallback model, so an empty city value leaves the field blank.
            tvCity.append(customerDetailsModel.getCityModel().getValue());
        }

        // Default ownership type when none is set
        if (customerDetailsModel.getOwnershipModel().getValue().isEmpty()) {
            // With no ownership set, the first register type whose id_ equals the fixed id "8160"
            // becomes the default and is shown.
            for (DropdownModel model : registerTypeArrayList) {
                // If no entry matches, the ownership stays empty and valid() rejects the save
                // until one is picked.
                if (model.getId_().equals("8160")) {
                    customerDetailsModel.setOwnershipModel(model);
                    tvOwnership.append(customerDetailsModel.getOwnershipModel().getValue());
                    break;
                }
            }
        } else {
            // An ownership that is already set is shown as is, without checking it against
            // registerTypeArrayList.
            tvOwnership.append(customerDetailsModel.getOwnershipModel().getValue());
        }

        // Permission
        PermissionHelper permissionHelper = new PermissionHelper(userModel, this);

        // Set Customer Edit
        permissionHelper.CustomerEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btCancel, 1);

        // Set Customer Edit
        permissionHelper.CustomerEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btSave, 1);

        // Check Condition
        if (customerDetailsModel.getCustoemrCode().isEmpty()) {
            // setChecked does not invoke the radio OnClickListeners, so the clearing and enabling
            // steps above do not run during this initial selection.
            rdNew.setChecked(true);
        } else {
            rdExisting.setChecked(true);
        }
    }

    /**
     * Handles returns from the country, state, city, ownership and customer search pickers, and is
     * also called directly by the popup callback. Each branch needs RESULT_OK and reads a "model"
     * parcelable from data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches are exclusive and keyed on requestCode; an unmatched code or a non-OK
        // result changes nothing.
        super.onActivityResult(requestCode, resultCode, data);

        // Check Condition
        if(requestCode == contry && resultCode == RESULT_OK){

            // Get Dropdown Model
            DropdownModel dropdownModel = data.getParcelableExtra("model");

            // Check Condition
            if(!inwardListModel.getCustomerDetailsModel().getCountryModel().getId_().equalsIgnoreCase(dropdownModel.getId_())){
                // Picking a different country than the current one resets country, state and city
                // models and clears the state and city text. For example, current id "1" and
                // picked id "2" wipe state and city, while picking "1" again keeps them.
                inwardListModel.getCustomerDetailsModel().setCountryModel(new DropdownModel());
                inwardListModel.getCustomerDetailsModel().setStateModel(new DropdownModel());
                inwardListModel.getCustomerDetailsModel().setCityModel(new DropdownModel());
                // The state and city caches below are emptied in either case, so the next state or
                // city tap refetches for the selected country.
                tvState.getText().clear();
                tvCity.getText().clear();
            }

            // Set Value
            tvConry.setText(dropdownModel.getValue());

            // Set Country Model
            inwardListModel.getCustomerDetailsModel().setCountryModel(dropdownModel);

            // State Model Array List Initialise
            stateArrayList = new ArrayList<>();

            // City Model Array List Initialise
            cityArrayList = new ArrayList<>();
        }

        // Check Condition
        else if(requestCode == state && resultCode == RESULT_OK){

            // Get Dropdown Model
            DropdownModel dropdownModel = data.getParcelableExtra("model");

            // Check Condition
            if(!inwardListModel.getCustomerDetailsModel().getStateModel().getId_().equalsIgnoreCase(dropdownModel.getId_())){
                // A different state resets the state model, which is then replaced by the pick;
                // emptying cityArrayList makes the next city tap fetch cities for this state.
                inwardListModel.getCustomerDetailsModel().setStateModel(new DropdownModel());
            }

            // Set Value
            tvState.setText(dropdownModel.getValue());

            // Set State Model
            inwardListModel.getCustomerDetailsModel().setStateModel(dropdownModel);

            // City Model Array List Initialise
            cityArrayList = new ArrayList<>();
        }

        // Check Condition
        else if(requestCode == city && resultCode == RESULT_OK){

            // Get Dropdown Model
            DropdownModel dropdownModel = data.getParcelableExtra("model");

            // Check Condition
            if(!inwardListModel.getCustomerDetailsModel().getCityModel().getId_().equalsIgnoreCase(dropdownModel.getId_())){
                // Reset then set leaves the city model equal to the picked model in both cases.
                inwardListModel.getCustomerDetailsModel().setCityModel(new DropdownModel());
            }

            // Set Value
            tvCity.setText(dropdownModel.getValue());

            // Set City Model
            inwardListModel.getCustomerDetailsModel().setCityModel(dropdownModel);
        }

        // Check Condition
        else if(requestCode == ownership && resultCode == RESULT_OK){

            // Get Dropdown Model
            DropdownModel dropdownModel = data.getParcelableExtra("model");

            // Set Value
            tvOwnership.setText(dropdownModel.getValue());

            // Set Ownership Model
            inwardListModel.getCustomerDetailsModel().setOwnershipModel(dropdownModel);
        }

        // Check Condition
        else if(requestCode == getResources().getIntArray(R.array.permissions)[0] && resultCode == RESULT_OK){

            // Radio Button
            rdExisting.performClick();

            // Get Customer Details Model
            CustomerDetailsModel customerDetailsModel = data.getParcelableExtra("model");

            // Set Ownership Model
            customerDetailsModel.setOwnershipModel(inwardListModel.getCustomerDetailsModel().getOwnershipModel());

            // Set Customer Details Model
            inwardListModel.setCustomerDetailsModel(customerDetailsModel);

            // Append Data
            tvName.append(inwardListModel.getCustomerDetailsModel().getName());
            // These appends rely on the performClick above having cleared every field, so the
            // searched customer's values replace, not extend, the old text.
            tvMobileNumber.append(inwardListModel.getCustomerDetailsModel().getMobileNumber());
            tvAddressLine1.append(inwardListModel.getCustomerDetailsModel().getAddress());
            tvAddressLine2.append(inwardListModel.getCustomerDetailsModel().getAddress_());
            tvPinCode.append(inwardListModel.getCustomerDetailsModel().getPincode());
            tvMail.append(inwardListModel.getCustomerDetailsModel().getEmail());
            tvGstNumber.append(inwardListModel.getCustomerDetailsModel().getGstNumber());
            tvPanNumber.append(inwardListModel.getCustomerDetailsModel().getPanNumber());
            etCustomerCode.append(inwardListModel.getCustomerDetailsModel().getCustoemrCode());

            // Check Condition
            if (!inwardListModel.getCustomerDetailsModel().getCountryModel().getValue().isEmpty()) {
                // Unlike init, the search result path shows only the primary country, state and
                // city models and does not fall back to the underscore variants.
                tvConry.append(inwardListModel.getCustomerDetailsModel().getCountryModel().getValue());
            }

            // Check Condition
            if (!inwardListModel.getCustomerDetailsModel().getStateModel().getValue().isEmpty()) {
                tvState.append(inwardListModel.getCustomerDetailsModel().getStateModel().getValue());
            }

            // Check Condition
            if (!inwardListModel.getCustomerDetailsModel().getCityModel().getValue().isEmpty()) {
                tvCity.append(inwardListModel.getCustomerDetailsModel().getCityModel().getValue());
            }
        }
    }

    //On Click
    @Override
    public void onClick(View view) {

        // Intent Helper Class
        IntentHelpers intentHelpers = new IntentHelpers(this, this);

        // Switch Statement
        switch (view.getId()) {

            // Save and Close Button
            case R.id.bt_cancel:

                // Check Condition
                if (valid()) {

                    // Call Save ASync Call
                    saveAsyncCall(intentHelpers, null);
                }
                break;

            // Save and Next Button
            case R.id.bt_save:

                // Check Condition
                if (valid()) {

                    // Intent
                    Intent intent = new Intent(this, intentHelpers.getInwardClasses().get(1));

                    // Get Customer Details Model
                    CustomerDetailsModel customerDetailsModel = inwardListModel.getCustomerDetailsModel();

                    // Set Data Customer Details Module
                    customerDetailsModel.setName(tvName.getText().toString().trim());
                    // Save and next first copies the trimmed view text into the customer model so
                    // the model carried forward holds the edited values; save and close skips this
                    // because saveAsyncCall reads the views directly.
                    customerDetailsModel.setCustoemrCode(etCustomerCode.getText().toString().trim());
                    customerDetailsModel.setMobileNumber(tvMobileNumber.getText().toString().trim());
                    customerDetailsModel.setAddress(tvAddressLine1.getText().toString().trim());
                    customerDetailsModel.setAddress_(tvAddressLine2.getText().toString().trim());
                    customerDetailsModel.setPincode(tvPinCode.getText().toString().trim());
                    customerDetailsModel.setEmail(tvMail.getText().toString().trim());
                    customerDetailsModel.setGstNumber(tvGstNumber.getText().toString().trim());
                    customerDetailsModel.setPanNumber(tvPanNumber.getText().toString().trim());

                    // Set Customer Details Model
                    inwardListModel.setCustomerDetailsModel(customerDetailsModel);

                    // Call Save Async Call
                    saveAsyncCall(intentHelpers, addFlags(intent));
                }
                // addFlags puts the job card model when flag is 2, otherwise the inward model,
                // plus the flag into the intent. saveAsyncCall only uses that intent as a non-null
                // marker to choose the next-step path on success.
                break;

            // Customer Search
            case R.id.et_customer_search:

                // Intent Helper Class
                intentHelpers.dropdownStartActivty(getResources().getIntArray(R.array.permissions)[0], getResources().getString(R.string.search_customer), 0, inwardListModel.getCustomerDetailsModel().getCustoemrCode(), 4);
                // The current customer code is passed so the search can show the existing
                // selection; the result comes back through the permissions-array request code
                // branch of onActivityResult.
                break;

            // Ownership
            case R.id.tv_ownership:

                // Hide Key Board Method
                hideKeyBoard();

                // Intent Helper Class
                intentHelpers.dropdownStartActivty(registerTypeArrayList, ownership, getResources().getString(R.string.ownership), 0, inwardListModel.getCustomerDetailsModel().getOwnershipModel().getId_(), this);
                // This overload also receives the activity itself, and the popup callback
                // onClick(DropdownModel, Integer) routes the pick into onActivityResult using
                // position as the request code.
                break;

            // Contry
            case R.id.tv_conry:

                // Hide Key Board Method
                hideKeyBoard();

                // Intent Helper Class
                intentHelpers.dropdownStartActivty(countryArrayList, contry, getResources().getString(R.string.country), 0, inwardListModel.getCustomerDetailsModel().getCountryModel().getId_());
                // The country list always comes from the intent's extras, so country needs no
                // fetch, unlike state and city.
                break;

            // State
            case R.id.tv_state:

                // Hide Key Board Method
                hideKeyBoard();

                // Check Condition For Country
                if (inwardListModel.getCustomerDetailsModel().getCountryModel() != null && !inwardListModel.getCustomerDetailsModel().getCountryModel().getId_().isEmpty()) {

                    // Check Empty List
                    if (stateArrayList.size() == 0) {

                        // Call State
                        callState(inwardListModel.getCustomerDetailsModel().getCountryModel().getId_(), 0);

                    } else {

                        // Intent Helper Class
                        intentHelpers.dropdownStartActivty(stateArrayList, state, getResources().getString(R.string.state), 0, inwardListModel.getCustomerDetailsModel().getStateModel().getId_());
                    }
                } else {

                    // Toast Method
                    toast("Kindly select country");
                }
                // A state tap requires a country id; with an empty cache the dropdown opens only
                // after callState with flag 0 succeeds.
                break;

            // City
            case R.id.tv_city:

                // Hide Key Board Method
                hideKeyBoard();

                // Check Condition For Country
                if (inwardListModel.getCustomerDetailsModel().getCountryModel() != null && !inwardListModel.getCustomerDetailsModel().getCountryModel().getId_().isEmpty()) {

                    // Check State
                    if (inwardListModel.getCustomerDetailsModel().getStateModel() != null && !inwardListModel.getCustomerDetailsModel().getStateModel().getId_().isEmpty()) {

                        // Check Empty List
                        if (cityArrayList.size() == 0) {

                            // Call City
                            callState(inwardListModel.getCustomerDetailsModel().getStateModel().getId_(), 1);
                        } else {

                            // Intent Helper Class
                            intentHelpers.dropdownStartActivty(cityArrayList, city, getResources().getString(R.string.city), 0, inwardListModel.getCustomerDetailsModel().getCityModel().getId_());
                        }
                    } else {

                        // Toast Method
                        toast("Kindly select state");
                    }
                } else {

                    // Toast Method
                    toast("Kindly select country");
                }
                // A city tap requires both country and state ids and fetches through callState
                // with flag 1 when the city cache is empty.
                break;
        }
    }

    //Check Valid
    private boolean valid() {

        // Check Condition
        if (tvName.getText().toString().trim().isEmpty()) {

            // Toast Method
            toast("Kindly enter a valid name");

            // False
            return false;
        }

        // Check Condition
        else if (!Pattern.compile(getResources().getString(R.string.mobile_pattern)).matcher(tvMobileNumber.getText().toString().trim()).matches()) {

            // Toast Method
            toast(getResources().getString(R.string.mobile_valid));

            // False
            return false;
        }

        // Check Condition
        else if (tvAddressLine1.getText().toString().trim().isEmpty()) {

            // Toast Method
            toast("Kindly enter a valid address");

            // False
            return false;
        }

        // Check Condition
        else if (inwardListModel.getCustomerDetailsModel().getCountryModel().getId_().isEmpty()) {

            // Toast Method
            toast("Kindly select country");

            // False
            return false;
        }

        // Check Condition
        else if (inwardListModel.getCustomerDetailsModel().getStateModel().getId_().isEmpty()) {

            // Toast Method
            toast("Kindly select state");

            // False
            return false;
        }

        // Check Condition
        else if (inwardListModel.getCustomerDetailsModel().getCityModel().getId_().isEmpty()) {

            // Toast Method
            toast("Kindly select city");

            // False
            return false;
        }

        // Check Condition
        else if (!Pattern.compile(getResources().getString(R.string.pin_code_pattern)).matcher(tvPinCode.getText().toString().trim()).matches()) {

            // Toast Method
            toast("Kindly enter valid pincode");

            // False
            return false;
        }

        // Check Condition
        else if (inwardListModel.getCustomerDetailsModel().getOwnershipModel().getId_().isEmpty()) {

            // Toast Method
            toast("Kindly select ownership type");

            // False
            return false;
        }

        // Check Condition
        else if (!tvMail.getText().toString().trim().isEmpty() && !Pattern.compile(getResources()
                .getString(R.string.email_pattern)).matcher(tvMail.getText().toString().trim()).matches()) {

            // Toast Method
            toast("Kindly enter a valid email id");

            // False
            return false;
        }

        // Check Condition
        else if (!tvGstNumber.getText().toString().trim().isEmpty() && tvGstNumber.getText().toString().length() < 15) {

            // Toast Method
            toast("Kindly enter a valid GST IN");

            // False
            return false;
        }

        // Check Condition
        else if (!tvPanNumber.getText().toString().trim().isEmpty() && tvPanNumber.getText().toString().length() < 10) {

            // Toast Method
            toast("Kindly enter a valid PAN");

            // False
            return false;
        }

        // Check Condition
        else if (etCustomerCode.getText().toString().trim().isEmpty()) {

            // Toast Method
            toast("Kindly enter a valid customer code");

            // False
            return false;
        }

        // True
        return true;
    }

    // Save Async Call
    private void saveAsyncCall(IntentHelpers intentHelpers, Intent intent) {

        // Retrofit Helper
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();

        // API Interface
        RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        // Hash Map
        HashMap<String, String> hashMap = new HashMap<>();

        // Put Data
        hashMap.put("id", inwardListModel.getCustomerDetailsModel().getId() == 0 ? "" : String.valueOf(inwardListModel.getCustomerDetailsModel().getId()));
        // The id entry just above sends an empty string when the customer model id is 0, and the
        // record is tied to the inward through its own id here.
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        hashMap.put("name", tvName.getText().toString().trim());
        hashMap.put("mobile_no", tvMobileNumber.getText().toString().trim());
        hashMap.put("address_line1", tvAddressLine1.getText().toString().trim());
        hashMap.put("address_line2", tvAddressLine2.getText().toString().trim());
        hashMap.put("pincode", tvPinCode.getText().toString().trim());
        hashMap.put("email", tvMail.getText().toString().trim());
        hashMap.put("gst_number", tvGstNumber.getText().toString().trim());
        hashMap.put("pan_number", tvPanNumber.getText().toString().trim());
        // Country, state, city and ownership ids come from the selected models, while the text
        // values come straight from the views.
        hashMap.put("country_id", inwardListModel.getCustomerDetailsModel().getCountryModel().getId_());
        hashMap.put("state_id", inwardListModel.getCustomerDetailsModel().getStateModel().getId_());
        hashMap.put("city_id", inwardListModel.getCustomerDetailsModel().getCityModel().getId_());
        hashMap.put("ownership_type_id", inwardListModel.getCustomerDetailsModel().getOwnershipModel().getId_());
        hashMap.put("code", etCustomerCode.getText().toString().trim());
        // Sent as the strings "true" or "false" according to which radio button is checked at save
        // time.
        hashMap.put("existing_customer", rdExisting.isChecked() ? "true" : "false");

        // Call
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_save)[1], hashMap);

        // ProgressBar Helper
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);

        // Try
        try {
            // Progress Bar
            progressBarHelper.showProgress(false, call);

            // Call Enqueue
            call.enqueue(new Callback<Object>() {
                // The generic body is serialized to JSON and parsed back as SuccessModel, with
                // DoubleSerializer registered on both passes. On success, a null intent means save
                // and close, which redirects through getRedirectClass().get(flag); otherwise
                // OrderDetailsEditCall continues to the next step.
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                    // Dismiss Progress
                    progressBarHelper.dismissProgress();

                    // Check Condition
                    if (response.code() == 200) {

                        //Json To String
                        String string = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());

                        //String To Model
                        SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(string, SuccessModel.class);

                        // Check Condition
                        if (successModel.isSuccess()) {

                            // Check Null Value
                            if (intent == null) {

                                // Clear All Intent
                                intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);

                            } else {

                                // Call Order Details Edit
                                new OrderDetailsEditCall(inwardListModel, jobCardListModel, flag, CustomerDetailsEditActivity.this, CustomerDetailsEditActivity.this, CustomerDetailsEditActivity.this).callNext();

                            }
                        } else {

                            // Failure text comes from the first entry of errors, else from error,
                            // else from message; when all are missing or null, nothing is shown. A
                            // 401 response gets no toast here.
                            if (successModel.getErrors().size() > 0) {

                                // Toast Method
                                toast(successModel.getErrors().get(0));

                            } else {

                                // Check Condition
                                if (successModel.getError() != null) {

                                    // Toast Method
                                    toast(successModel.getError());

                                } else if (successModel.getMessage() != null) {

                                    // Toast Method
                                    toast(successModel.getMessage());
                                }
                            }
                        }

                    } else if (response.code() != 401) {

                        // Toast Method
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                // Transport failures show a no-network toast when the connection check fails,
                // otherwise a server error, and then dismiss the progress.
                @Override
                public void onFailure(Call<Object> call, Throwable t) {

                    // Check Condition
                    if (!checkConnection()) {

                        // Toast Method
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        // The progress is dismissed after the toast on both failure paths.
                        toast(getResources().getString(R.string.server_error));
                    }

                    // Dismiss Progress
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable exception) {

            // Dismiss Progress
            progressBarHelper.dismissProgress();

            // Exception String Value
            except(String.valueOf(exception), exception);
        }

    }

    // Load states (flag 0) or cities (other flag) and open the dropdown
    private void callState(String id, int flag) {

        // Check Condition
        if (!checkConnection()) {

            // Toast Method
            toast(getResources().getString(R.string.no_network_connection_founded));
        } else {

            // Retrofit Helper
            RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();

            // API Interface
            RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);

            // Call
            Call<Object> call;

            // Check Condition
            if (flag == 0) {

                // Call
                call = retroFotAPIInterface.Get(url + getResources().getString(R.string.get_state__country_id__) + id);

            } else {

                // Call
                call = retroFotAPIInterface.Get(url + getString(R.string.get_city__state_id__) + id);
            }

            // ProgressBar Helper
            ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);

            // Try
            try {
                // Progress Bar
                progressBarHelper.showProgress(false, call);

                // Call Enqueue
                call.enqueue(new Callback<Object>() {
                    // The parameter flag hides the activity field here: 0 reads states from the
                    // first dropdown list, any other value reads cities from the second. The
                    // response is read as a JSONObject and needs "success" true. The list is then
                    // cached and its dropdown opened at once. An empty returned list leaves the
                    // cache empty, so the next tap fetches again.
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {

                        // Dismiss Progress
                        progressBarHelper.dismissProgress();

                        // Check Condition
                        if (response.code() == 200) {

                            // Try
                            try {

                                // Json To String
                                String string = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());

                                // JSON Object
                                JSONObject jsonObject = new JSONObject(string);

                                // Check Condition
                                if (jsonObject.optBoolean("success")) {

                                    // String To Extras Model
                                    ExtrasModel extrasModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), ExtrasModel.class);

                                    // Intent Helper Class
                                    IntentHelpers intentHelpers = new IntentHelpers(CustomerDetailsEditActivity.this, CustomerDetailsEditActivity.this);

                                    // Check Condition
                                    if (flag == 0) {

                                        // State Array List
                                        stateArrayList = extrasModel.getDropdownOneModelArrayList();

                                        // Intent Helper Class
                                        intentHelpers.dropdownStartActivty(stateArrayList, state, getResources().getString(R.string.state), 0, inwardListModel.getCustomerDetailsModel().getStateModel().getId_());

                                    } else {

                                        // City Array List
                                        cityArrayList = extrasModel.getDropdownTwoModelArrayList();

                                        // Intent Helper Class
                                        intentHelpers.dropdownStartActivty(cityArrayList, city, getResources().getString(R.string.city), 0, inwardListModel.getCustomerDetailsModel().getCityModel().getId_());
                                    }

                                } else {

                                    //String To Model
                                    SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);

                                    // Check Condition
                                    if (successModel.getErrors().size() > 0) {

                                        // Toast Method
                                        toast(successModel.getErrors().get(0));

                                    } else {

                                        // Check Condition
                                        if (successModel.getError() != null) {

                                            // Toast Method
                                            toast(successModel.getError());

                                        } else if (successModel.getMessage() != null) {

                                            // Toast Method
                                            toast(successModel.getMessage());
                                        }
                                    }
                                }

                            } catch (Throwable exception) {

                                // Dismiss Progress
                                progressBarHelper.dismissProgress();

                                //Exception
                                except(String.valueOf(exception), exception);
                            }

                        } else if (response.code() != 401) {

                            // Toast Method
                            toast(getResources().getString(R.string.server_error));
                        }
                    }

                    // Failure handling matches saveAsyncCall: the network check chooses the
                    // message, then the progress is dismissed.
                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {

                        // Check Condition
                        if (!checkConnection()) {

                            // Toast Method
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        } else {
                            // The server error toast is shown when a connection exists but the
                            // request still failed.
                            toast(getResources().getString(R.string.server_error));
                        }

                        // Dismiss Progress
                        progressBarHelper.dismissProgress();
                    }
                });
            } catch (Throwable exception) {

                // Dismiss Progress
                progressBarHelper.dismissProgress();

                // Exception String Value
                except(String.valueOf(exception), exception);
            }
        }
    }

    // Add Flags
    private Intent addFlags(Intent intent) {

        // Try
        try {

            // Check Condition
            if (flag == 2) {

                // Put model Value
                intent.putExtra("model", jobCardListModel);

            } else {

                // Put model Value
                intent.putExtra("model", inwardListModel);
            }

            // Put flag Value
            intent.putExtra("flag", flag);

        } catch (Throwable e) {

            // Throwable Exception
            e.printStackTrace();
        }

        // Return Intent
        return intent;
    }


    /**
     * Popup picks are wrapped in an intent under "model" and passed to onActivityResult with
     * RESULT_OK. The position must equal one of the request codes (1 to 4 or the customer search
     * code), or the pick is ignored.
     */
    @Override
    public void onClick(DropdownModel model, Integer position) {

        // Intent
        Intent intent = new Intent();

        // Model
        intent.putExtra("model", model);

        // On Activity Result
        onActivityResult(position, RESULT_OK, intent);
    }
}
