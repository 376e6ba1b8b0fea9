/*
 * Lets the user add or edit one labour line (a repair order) of a job order. The line starts from
 * the ScheduleItemModel and InwardListModel passed in the launching intent as "model" and
 * "model_". onCreate loads the split order choices from the server. ROT code, split order and VOC
 * are chosen in dropdown screens whose results return through onActivityResult, while text
 * watchers copy description and amount edits into the same scheduleItemModel. On submit, valid()
 * checks that model and saveAsyncCall posts it; a successful save hands RESULT_OK back to the
 * caller. Each server call closes its progress first, toasts error payloads and logs out on a 401
 * status.
 */
package com.pelvero.connect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ExtrasModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.ScheduleItemModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddLabourActivity extends BaseDrawerActivity implements View.OnClickListener {
    private EditText etLabourDescription, etAmount, etQuantity;
    private TextView tvSelectRotType, tvSplitTitle, tvSplitType, tvVoc;
    /**
     * The line being edited. Dropdown results, watchers and server responses all write into this
     * one object, and valid() and saveAsyncCall read only from it, so it alone decides what gets
     * submitted.
     */
    private ScheduleItemModel scheduleItemModel;
    /**
     * The split order and VOC dropdowns are opened with splitOrderArrayList and vocArrayList.
     * splitOrderArrayList stays an empty list until callROT's response replaces it, so a tap
     * before then passes an empty list.
     */
    private ArrayList<DropdownModel> rotTypeArrayList = new ArrayList<>(), rotArrayList = new ArrayList<>(), splitOrderArrayList = new ArrayList<>(),vocArrayList=new ArrayList<>();
    private InwardListModel inwardListModel;
    /**
     * True when the incoming line has a non-zero id. saveAsyncCall then sends that id as
     * job_order_repair_order_id, and otherwise sends an empty string.
     */
    private boolean edit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // The labour form is inflated against the drawer container and appended after its
            // existing children, so the drawer layout set up just above stays in place.
            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater()
                    .inflate(R.layout.activity_add_labour, drawerAddLayout, false);
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.add_labour_));
            scheduleItemModel = getIntent().getParcelableExtra("model");
            inwardListModel = getIntent().getParcelableExtra("model_");
            // Id 0 marks a line that has no server id yet; any other id is an existing line.
            edit=scheduleItemModel.getId()==0?false:true;
            init(constraintLayout);
            // Requests the split order choices for this job order's id. The response arrives
            // asynchronously and replaces splitOrderArrayList.
            callROT(String.valueOf(inwardListModel.getId()));
            // VOC choices come from the job order's schedule already held in memory, not from a
            // server call.
            vocArrayList=inwardListModel.getScheduleModel().getVocArrayList();
        } catch (Throwable throwable) {
            // Any failure during setup, such as a missing extra, is passed to except with its text
            // and the throwable.
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Binds the form and shows values already chosen on the model. It then attaches the watchers
     * that keep the model in step with typing.
     */
    private void init(View view) {
        etLabourDescription = view.findViewById(R.id.et_labour_description);
        tvSplitType = view.findViewById(R.id.tv_split_type);
        tvSplitTitle = view.findViewById(R.id.tv_split_title);
        Button btCancel = view.findViewById(R.id.bt_cancel);
        Button btSubmit = view.findViewById(R.id.bt_submit);
        etAmount = view.findViewById(R.id.et_amount);
        etQuantity = view.findViewById(R.id.et_qty);
        tvSelectRotType = view.findViewById(R.id.tv_select_rot_type);
        tvSelectRotType.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        tvSplitType.setOnClickListener(this);
        tvVoc=findViewById(R.id.tv_split_type_);
        tvVoc.setOnClickListener(this);

        // A non-empty id on a sub-model means a value was chosen earlier, so that value is shown;
        // an empty id leaves the view with its hint.
        if(!scheduleItemModel.getRepairSubModel().getId_().isEmpty()){
            tvSelectRotType.setText(scheduleItemModel.getCode());
            etLabourDescription.setText(scheduleItemModel.getRepairSubModel().getValue());
        }
        if(!scheduleItemModel.getSplitOrderModel().getId_().isEmpty()){
            tvSplitType.setText(scheduleItemModel.getSplitOrderModel().getValue());
        }
        if(!scheduleItemModel.getVocDropdownModel().getId_().isEmpty()){
            tvVoc.setText(scheduleItemModel.getVocDropdownModel().getValue());
        }

        TextView tvRot = view.findViewById(R.id.tv_select_rot_title);
        TextView tvQuantity = view.findViewById(R.id.tv_quantity_title);
        TextView tvRamDescription = view.findViewById(R.id.tv_labour_description_title);
        TextView tvAmount = view.findViewById(R.id.tv_amount_title);
        TextHelpers textHelpers = new TextHelpers();
        textHelpers.setMandatory(tvRot, tvSplitTitle, tvRamDescription, tvAmount);
        // Quantity is never typed here. Only code sets it: the ROT pick in onActivityResult and
        // callROTTypeDetais.
        textHelpers.diasbleViews(etQuantity);

        // Values 0 and -1 lock amount and description. Any other value leaves both as the layout
        // defines them.
        if (scheduleItemModel.getIsEditable()==0 || scheduleItemModel.getIsEditable() == -1) {
            textHelpers.diasbleViews(etAmount, etLabourDescription);
        }
        // The quantity is shown through String.valueOf, so a quantity of 2 appears as "2.0".
        etQuantity.setText(String.valueOf(scheduleItemModel.getQty()));
        try {
            // The stored amount is parsed with DigitsHelper and reformatted with the app's
            // decimal_format pattern. A failure only prints the stack trace and leaves the field
            // unchanged.
            DecimalFormat formatter = new DecimalFormat(getResources().getString(R.string.decimal_format));
            DigitsHelper digitsHelper = new DigitsHelper();
            etAmount.setText(String.valueOf(formatter.format(digitsHelper.parseDouble(scheduleItemModel.getPartModel().getAmount()))));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // The watchers are attached only after the fields are filled, so the setText calls above
        // do not write back into the model. Later setText calls in onActivityResult and
        // callROTTypeDetais do fire them.
        etLabourDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed text is stored, so "  Wheel align  " becomes "Wheel align" and input
                // of only spaces becomes empty, which valid() rejects on editable lines.
                scheduleItemModel.getRepairSubModel().setValue(etLabourDescription.getText().toString().trim());
            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field clears the amount in the model. Input "12.50" is stored as
                // "12.5".
                if (editable.length() > 0) {
                    try {
                        scheduleItemModel.getPartModel().setAmount(String.valueOf(Double.parseDouble(etAmount.getText().toString())));
                    } catch (NumberFormatException ignored) {
                        // partial input such as "." is not a number yet
                    }
                } else {
                    // The empty string is what valid() tests for when it rejects a missing amount.
                    scheduleItemModel.getPartModel().setAmount("");
                }
            }
        });
    }

    /**
     * Request codes come from indices 0, 2 and 3 of R.array.permissions, the same ones onClick
     * uses to open the ROT, split order and VOC dropdowns. Results without RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == getResources().getIntArray(R.array.permissions)[0] && resultCode == Activity.RESULT_OK) {

            // The chosen ROT item is copied field by field onto the existing model. The line's id,
            // split order and VOC choice therefore survive the new pick.
            ScheduleItemModel scheduleItemModel_ = data.getParcelableExtra("model");
            tvSelectRotType.setHint(getResources().getString(R.string.rot_code));
            tvSelectRotType.setText(scheduleItemModel_.getCode());
            scheduleItemModel.setCode(scheduleItemModel_.getCode());
            scheduleItemModel.setRepairModel(scheduleItemModel_.getRepairModel());
            scheduleItemModel.setRepairSubModel(scheduleItemModel_.getRepairSubModel());
            scheduleItemModel.setQty(scheduleItemModel_.getQty());
            scheduleItemModel.getPartModel().setAmount(scheduleItemModel_.getPartModel().getAmount());
            scheduleItemModel.setTotalAmount(scheduleItemModel_.getTotalAmount());
            scheduleItemModel.setUomModel(scheduleItemModel_.getUomModel());
            scheduleItemModel.setIsEditable(scheduleItemModel_.getIsEditable());
            // Setting the description fires its watcher, which writes the trimmed text into the
            // repair sub-model that was just assigned.
            etQuantity.setText(String.valueOf(scheduleItemModel_.getQty()));
            etLabourDescription.setText(scheduleItemModel_.getRepairSubModel().getValue());
            TextHelpers textHelpers = new TextHelpers();
            // Unlike init, a value of -1 here leaves the fields' current enabled state as it is.
            // Only 0 locks them and only 1 unlocks them.
            if (scheduleItemModel.getIsEditable()==0) {
                textHelpers.diasbleViews(etAmount, etLabourDescription);
            } else if (scheduleItemModel.getIsEditable()==1) {
                textHelpers.enableViews(etAmount, etLabourDescription);
            }
            try {
                DecimalFormat formatter = new DecimalFormat(getResources().getString(R.string.decimal_format));
                DigitsHelper digitsHelper = new DigitsHelper();
                // The formatted amount set here fires the amount watcher. If the text parses as a
                // double, the watcher stores it back into the part model.
                etAmount.setText(String.valueOf(formatter.format(digitsHelper.parseDouble(scheduleItemModel_.getPartModel().getAmount()))));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[2] && resultCode == Activity.RESULT_OK) {
            DropdownModel dropdownModel=data.getParcelableExtra("model");
            // A split order or VOC pick replaces the whole dropdown model; its id is what
            // saveAsyncCall sends.
            scheduleItemModel.setSplitOrderModel(dropdownModel);
            tvSplitType.setText(dropdownModel.getValue());
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[3] && resultCode == Activity.RESULT_OK) {
            DropdownModel dropdownModel=data.getParcelableExtra("model");
            scheduleItemModel.setVocDropdownModel(dropdownModel);
            tvVoc.setText(dropdownModel.getValue());
        }
    }

    /**
     * Posts the job order id to the get_part_list endpoint and keeps only the split order list
     * from the response extras.
     */
    private void callROT(String id) {
        RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String,String> hash = new HashMap<>();
        hash.put("id", id);
        Call<Object> call = apiInterface.HashMpaDetails(url + getResources().getString(R.string.get_part_list), hash);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Progress is dismissed before the status is checked, so it closes on success,
                    // on a 401 and on every error status.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a generic Object. It is written back to JSON
                            // text with a custom Double serializer and reparsed as a JSONObject,
                            // so entries can be edited before they are mapped to models.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String jsonObject_ = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(jsonObject_);
                            if (jsonObject.optBoolean("success")) {
                                JSONObject extras_ = jsonObject.optJSONObject("extras");
                                // Each split order entry gets its name rewritten as code and name
                                // joined, and its code key removed. For example, code "SO1" with
                                // name "Customer" becomes the single label "SO1 / Customer".
                                for(int i=0;i<extras_.optJSONArray("split_order_list").length();i++){
                                    JSONObject jsonObject1_=(JSONObject) extras_.optJSONArray("split_order_list").get(i);
                                    jsonObject1_.put("name",jsonObject1_.optString("code")+" / "+jsonObject1_.optString("name"));
                                    jsonObject1_.remove("code");
                                }
                                // The edited extras are mapped by Gson into ExtrasModel, and the
                                // split order choices are read from its dropdown-two list.
                                ExtrasModel extrasModel = gson.fromJson(extras_.toString(), ExtrasModel.class);
                                splitOrderArrayList= extrasModel.getDropdownTwoModelArrayList();
                            } else {
                                // Failure payloads toast the first entry of errors, else error,
                                // else message. If all three are empty, nothing is shown.
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(throwable), throwable);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Fetches one ROT's details by id from get_part_details and writes the hours and amount from
     * the response's repair_order object into the model and the form.
     */
    private void callROTTypeDetais(String id) {
        RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String,String> hash = new HashMap<>();
        hash.put("id", id);
        Call<Object> call = apiInterface.HashMpaDetails(url + getResources().getString(R.string.get_part_details), hash);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String jsonObject_ = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(jsonObject_);
                            if (jsonObject.optBoolean("success")) {

                                JSONObject extra = jsonObject.optJSONObject("repair_order");
                                // Hours fill both the numeric quantity and the UOM value as text,
                                // and amount fills both the part amount as text and the total
                                // amount as a number. Missing keys fall back to 0 and "0.0". For
                                // example, hours 1.5 gives quantity 1.5, which the quantity field
                                // shows as "1.5".
                                scheduleItemModel.setQty(extra.optDouble("hours", 0));
                                scheduleItemModel.getPartModel().setAmount(extra.optString("amount", "0.0"));
                                scheduleItemModel.getUomModel().setValue(extra.optString("hours", "0.0"));
                                scheduleItemModel.setTotalAmount(extra.optDouble("amount", 0.00));
                                etQuantity.setText(String.valueOf(scheduleItemModel.getQty()));
                                // Setting the amount text fires the amount watcher, which parses
                                // it and stores it on the part model again.
                                etAmount.setText(scheduleItemModel.getPartModel().getAmount());
                            } else {
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(throwable), throwable);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }


    /**
     * Each dropdown opens with a request code from R.array.permissions that onActivityResult
     * matches when the choice comes back.
     */
    @Override
    public void onClick(View view) {
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        switch (view.getId()) {
            case R.id.tv_select_rot_type:
                // The ROT dropdown is opened without a local list, unlike split order and VOC,
                // which pass their lists and the id chosen so far.
                intentHelpers.dropdownStartActivty(getResources().getIntArray(R.array.permissions)[0], getResources().getString(R.string.rot_code), 0, scheduleItemModel.getCode(),3);
                break;
            case R.id.bt_cancel:
                intentHelpers.backwardIntent();
                break;
            case R.id.bt_submit:
                // The server is called only when valid() passes; otherwise valid() has already
                // shown its own toast.
                if(valid()){
                    saveAsyncCall();
                }
                break;
            case R.id.tv_split_type:
                intentHelpers.dropdownStartActivty(splitOrderArrayList, getResources().getIntArray(R.array.permissions)[2], getResources().getString(R.string.split_order),0,scheduleItemModel.getSplitOrderModel().getId_());
                break;

            case R.id.tv_split_type_:
                intentHelpers.dropdownStartActivty(vocArrayList, getResources().getIntArray(R.array.permissions)[3], getResources().getString(R.string.select_voc),0,scheduleItemModel.getVocDropdownModel().getId_());
                break;
        }
    }

    /**
     * Checks stop at the first problem and show a toast for it. The order is ROT code, then split
     * order, then, only when isEditable is 1, the description and a non-zero amount. For example,
     * an amount of "0.0" parses to 0 and is rejected, while "" is rejected before any parsing. The
     * VOC choice is never required.
     */
    private boolean valid(){
        if(scheduleItemModel.getCode().isEmpty()){
            toast("Kindly select ROT code");
            return false;
        }
        else if(scheduleItemModel.getSplitOrderModel().getId_().isEmpty()){
            toast("Kindly select split order type");
            return false;

        }
        else if(scheduleItemModel.getIsEditable()==1) {
            if (scheduleItemModel.getRepairSubModel().getValue().isEmpty()) {
                toast("Kindly Enter a valid Description");
                return false;
            } else if (scheduleItemModel.getPartModel().getAmount().isEmpty() || Double.parseDouble(scheduleItemModel.getPartModel().getAmount()) == 0) {
                toast("Kindly Enter a valid Amount");
                return false;
            } else {
                return true;
            }
        }
        else {
            return true;
        }
    }

    /**
     * Builds the save form from the model and posts it to the labour_save endpoint. The rot_id is
     * the repair sub-model's id, and the line id is sent only in edit mode.
     */
    private void saveAsyncCall(){
        RetroFotAPIInterface apiInterface= new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String,String> hash = new HashMap<>();
        hash.put("job_order_id",String.valueOf(inwardListModel.getId()));
        hash.put("rot_id",scheduleItemModel.getRepairSubModel().getId_());
        hash.put("split_order_type_id",scheduleItemModel.getSplitOrderModel().getId_());
        if(edit){
            hash.put("job_order_repair_order_id",String.valueOf(scheduleItemModel.getId()));
        }
        else{
        hash.put("job_order_repair_order_id","");
        }
        // The type string is looked up in schedule_type at the index given by the intent's "flag"
        // extra, which defaults to 0.
        hash.put("type",getResources().getStringArray(R.array.schedule_type)[getIntent().getIntExtra("flag",0)]);
        // Description and amount are sent only for editable lines, matching the only case in which
        // valid() checks them.
        if(scheduleItemModel.getIsEditable()==1) {
            hash.put("repair_order_description", scheduleItemModel.getRepairSubModel().getValue());
            hash.put("repair_order_amount", scheduleItemModel.getPartModel().getAmount());
        }
        // The VOC id is sent as whatever id the VOC model holds, since valid() never requires a
        // VOC choice.
        hash.put("customer_voice_id",scheduleItemModel.getVocDropdownModel().getId_());
        Call<Object> call = apiInterface.HashMpaDetails(url + getResources().getString(R.string.labour_save), hash);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        // Here the body is mapped straight to SuccessModel. On success, an empty
                        // Intent goes to IntentHelpers.setResultOK, which signals the caller that
                        // the line was saved.
                        Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                        String jsonObject_ = gson.toJson(response.body());
                        SuccessModel successModel=gson.fromJson(jsonObject_,SuccessModel.class);
                        if (successModel.isSuccess()) {
                            new IntentHelpers(AddLabourActivity.this,AddLabourActivity.this).setResultOK(new Intent());
                        } else if(successModel.getErrors().size()>0){
                            toast(successModel.getErrors().get(0));
                        }
                        else if(successModel.getError()!=null){
                            toast(successModel.getError());
                        }
                        else if(successModel.getMessage()!=null){
                            toast(successModel.getMessage());
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            // Anything thrown while showing progress or enqueueing the call closes the progress
            // and is reported through except.
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }
}
