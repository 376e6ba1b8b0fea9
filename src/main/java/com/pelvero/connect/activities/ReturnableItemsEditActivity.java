/*
 * Loads a job card's returnable parts from the server, shows one editable row per part, and posts
 * the ticked parts with their return quantities. onCreate builds the screen and header from the
 * parcelled job card, then getReturnableItems fills returnableItemsModelArrayList and calls init
 * from its response callback. init draws the rows, and each row's checkbox and quantity listeners
 * write back into that list and into valid and invalidRows. callNext reads that shared state to
 * decide whether to submit, sends the ticked items as indexed form fields, and on success opens
 * the inward vehicle view.
 */
package com.pelvero.connect.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.ReturnableItemsModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReturnableItemsEditActivity extends BaseDrawerActivity {
    LayoutInflater inflater;
    LinearLayout llItemData;
    private JobCardListModel jobCardListModel;
    /**
     * Holds the outcome of the most recent accepted or rejected quantity edit on any row. It
     * starts false, so callNext refuses to submit until some quantity field has been edited, or a
     * box ticked, to an accepted value.
     */
    private boolean valid = false;
    /**
     * Row indices whose latest quantity edit was rejected. An index is removed again once that row
     * gets an accepted value, and callNext submits only while this set is empty.
     */
    private final Set<Integer> invalidRows = new HashSet<>();
    /**
     * Filled by getReturnableItems before init runs; list position equals row position, which the
     * row listeners rely on through their captured index.
     */
    ArrayList<ReturnableItemsModel> returnableItemsModelArrayList = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);

            //inflate the activity layout into base
            @SuppressLint("InflateParams") ConstraintLayout cl = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_material_outward_edit, drawerAddLayout, false);
            drawerAddLayout.addView(cl, drawerAddLayout.getChildCount());
            tvTitle.setText(R.string.returnable_items);

            //get the jobcard data passed in the intent
            Intent in = getIntent();
            // The job card supplies both the header content and the id used by the load and submit
            // requests.
            jobCardListModel = in.getParcelableExtra("model");

            //init the inward details head
            final View headView = cl.findViewById(R.id.head);
            InwardDetails jc = new InwardDetails(ReturnableItemsEditActivity.this, ReturnableItemsEditActivity.this);
            jc.setContent(headView, jobCardListModel);

            //init the data
            getReturnableItems(cl);
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }
    }

    private void getReturnableItems(ConstraintLayout cl) {
        // Created before the try so the catch below can still dismiss it if building or sending
        // the request throws.
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(ReturnableItemsEditActivity.this, this);
        try {
            // When offline only a toast is shown and init never runs, so no rows are drawn and the
            // buttons get no listeners.
            if (checkConnection()) {
                //init the retrofit
                RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
                RetroFotAPIInterface service = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                // Retrofit returns an untyped body here, so it is turned back into JSON text that
                // org.json can walk.
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();

                //places the variables in the map
                Map<String, String> data = new HashMap<>();
                data.put("id", jobCardListModel.getJobCardId() + "");

                //service call
                Call<Object> call = service.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[6], data);

                progressBarHelper.showProgress(true, call);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                        // Only a 200 response is parsed; any other code falls through to init with
                        // an empty list, which shows the "No Parts Founded" toast.
                        if (response.code() == 200) {
                            //parse the json response into the model.
                            try {
                                String value = gson.toJson(response.body());
                                JSONObject jsonObject = new JSONObject(value);
                                if (jsonObject.optBoolean("success")) {
                                    JSONArray jsonArray = new JSONArray();
                                    // The parts arrive as an object keyed by arbitrary keys, not
                                    // as an array. Its object values are collected in iteration
                                    // order and any other values are dropped, so {"a":{...},"b":5}
                                    // yields one part. If the field is missing or is already an
                                    // array, optJSONObject gives null and no parts are loaded.
                                    if (jsonObject.optJSONObject("job_order_parts") instanceof JSONObject) {
                                        JSONObject tempJsonObject = jsonObject.optJSONObject("job_order_parts");
                                        Iterator<String> iterator = tempJsonObject.keys();
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            if (tempJsonObject.get(key) instanceof JSONObject)
                                                jsonArray.put(tempJsonObject.get(key));
                                        }
                                        jsonObject.remove("job_order_parts");
                                        jsonObject.put("job_order_parts", jsonArray);
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = (JSONObject) jsonArray.get(i);
                                        // Copies the nested part's id, code and name to the top
                                        // level so Gson can map them onto the model's flat fields;
                                        // a key missing inside "part" becomes an empty string.
                                        obj.put("id", obj.optJSONObject("part").optString("id"));
                                        obj.put("code", obj.optJSONObject("part").optString("code"));
                                        obj.put("name", obj.optJSONObject("part").optString("name"));
                                        ReturnableItemsModel rim = (new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create()).fromJson(obj.toString(), ReturnableItemsModel.class);
                                        returnableItemsModelArrayList.add(rim);
                                    }
                                } else {
                                    // Failure reporting prefers the first entry of errors, then
                                    // error, then message, and shows at most one of them.
                                    SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    } else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs for every HTTP response, whatever its code, so the screen is always
                        // built once the server answers; onFailure never builds it.
                        init(cl);
                        progressBarHelper.dismissProgress();
                    }

                    @Override
                    public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                        // Offline gets the connection toast, any other failure the server error.
                        if (!checkConnection()) {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                        // Dismissed after the toast in both branches.
                        progressBarHelper.dismissProgress();
                    }
                });
            } else {
                toast(getResources().getString(R.string.no_network_connection_founded));
            }
        } catch (Throwable e) {
            // Any throwable while building or sending the request is logged and the progress
            // indicator removed, leaving the screen without rows.
            e.printStackTrace();
            progressBarHelper.dismissProgress();
        }
    }

    private void init(ConstraintLayout cl) {
        final View fuel = cl.findViewById(R.id.view);
        final Button cancel = cl.findViewById(R.id.bt_cancel), proceed = cl.findViewById(R.id.bt_save), addMore = cl.findViewById(R.id.bt_add_more);
        // The shared layout's extra view and add-more button are hidden because this screen only
        // edits the parts the server returned.
        fuel.setVisibility(View.GONE);
        addMore.setVisibility(View.GONE);
        llItemData = cl.findViewById(R.id.ll_item_Deta);

        TextHelpers th = new TextHelpers();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        Integer dpValue = th.dpToPx(15);
        params.setMargins(dpValue, 0, dpValue, 0);
        // Save goes through callNext's validation; cancel behaves like the back key.
        proceed.setOnClickListener(view -> callNext());
        cancel.setOnClickListener(view -> onBackPressed());

        // With no parts, both buttons are hidden and the toast below is shown, so nothing can be
        // submitted.
        if (returnableItemsModelArrayList.size() == 0) {
            th.hideViews(proceed, cancel);
            toast("No Parts Founded.");
        }

        for (int i = 0; i < returnableItemsModelArrayList.size(); i++) {
            final ReturnableItemsModel returnableItemsModel = returnableItemsModelArrayList.get(i);
            // Captured so each listener updates the list entry and invalidRows slot that belong to
            // its own row.
            final int finalI = i;

            // Inflated with no parent and appended, so rows appear in list order.
            final View rowView = inflater.inflate(R.layout.row_returnable_item, null);
            llItemData.addView(rowView, llItemData.getChildCount());

            EditText partCode = rowView.findViewById(R.id.et_part_code), partName = rowView.findViewById(R.id.et_part_name), qty = rowView.findViewById(R.id.et_qty);
            TextView tvMsg = rowView.findViewById(R.id.tv_msg);
            CheckBox checkBox = rowView.findViewById(R.id.cb_check);

            partCode.setText(returnableItemsModel.getCode());
            partName.setText(returnableItemsModel.getName());
            // The quantity is shown truncated to an integer, so 2.75 displays as "2"; the same
            // value is reused when the box is ticked.
            Double dd = new Double(returnableItemsModel.getQty());
            // This text is set before the TextWatcher is attached, so it does not trigger
            // validation.
            qty.setText("" + dd.intValue());

            // Every field starts read-only; only the quantity becomes editable, and only while the
            // row is ticked.
            th.diasbleViews(partCode, partName, qty);

            // Items already marked checked start ticked with an editable quantity. The listener is
            // attached afterwards, so this initial tick does not fire it.
            if (returnableItemsModel.isChecked()) {
                checkBox.setChecked(true);
                th.enableViews(qty);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        th.enableViews(qty);
                        // Resetting the text fires the quantity TextWatcher, which validates it
                        // and stores returned_qty. Ticking a row with quantity 3 therefore stores
                        // 3.0 and sets valid true, while a quantity of 0 marks the row invalid.
                        qty.setText("" + dd.intValue());
                        returnableItemsModelArrayList.get(finalI).setChecked(true);
                    } else {
                        returnableItemsModelArrayList.get(finalI).setChecked(false);
                        // Unticking also rewrites the original quantity, which again passes
                        // through the TextWatcher before the field is disabled.
                        Double resetQty = new Double(returnableItemsModel.getQty());
                        qty.setText("" + resetQty.intValue());
                        th.diasbleViews(qty);
                    }
                }
            });

            qty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The limit is the server quantity truncated to an integer; 4.9 allows at most
                    // 4.
                    int max = new Double(returnableItemsModel.getQty()).intValue();
                    // Empty text or a value of 0 takes the else branch and marks the row invalid
                    // with the same message.
                    if (s.length() >= 1 && Integer.parseInt(qty.getText().toString()) > 0) {
                        // With max 5, typing "7" shows the message and records the row as invalid,
                        // while "3" clears it and stores 3.0 as the returned quantity.
                        if (max < Integer.parseInt("" + s)) {
                            valid = false;
                            invalidRows.add(finalI);
                            tvMsg.setVisibility(View.VISIBLE);
                            tvMsg.setText("Please enter a value less than or euqal to " + max + ".");
                        } else {
                            // returned_qty changes only on accepted values, so a rejected edit
                            // leaves the previously stored quantity in the model.
                            returnableItemsModelArrayList.get(finalI).setReturned_qty(Double.parseDouble(s.toString()));
                            valid = true;
                            invalidRows.remove(finalI);
                            tvMsg.setText("");
                            tvMsg.setVisibility(View.GONE);
                        }
                    } else {
                        valid = false;
                        invalidRows.add(finalI);
                        tvMsg.setText("Please enter a value less than or euqal to " + max + ".");
                        tvMsg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    private void callNext() {
        // At least one ticked item is required in addition to the validation state.
        boolean anyChecked = false;
        for (ReturnableItemsModel item : returnableItemsModelArrayList) {
            if (item.isChecked()) anyChecked = true;
        }
        // All three must hold: the last edit was accepted, some row is ticked, and no row is still
        // recorded as invalid.
        if (valid && anyChecked && invalidRows.isEmpty()) {
            if (checkConnection()) {
                RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
                RetroFotAPIInterface service = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                Map<String, String> data = new HashMap<>();
                // The submit form carries the job card id as "job_card_id", unlike the load
                // request, which uses "id".
                data.put("job_card_id", jobCardListModel.getJobCardId() + "");
                // Keys use the list index, so with rows 0 and 2 ticked the fields are
                // returned_parts[0][...] and returned_parts[2][...]; unticked rows leave gaps in
                // the numbering.
                for (int i = 0; i < returnableItemsModelArrayList.size(); i++) {
                    ReturnableItemsModel returnableItemsModel = returnableItemsModelArrayList.get(i);
                    if (returnableItemsModel.isChecked()) {
                        data.put("returned_parts[" + i + "][part_id]", returnableItemsModel.getId() + "");
                        data.put("returned_parts[" + i + "][part_code]", returnableItemsModel.getCode() + "");
                        data.put("returned_parts[" + i + "][part_name]", returnableItemsModel.getName() + "");
                        // The quantity sent is the value last stored by that row's TextWatcher,
                        // written in its default text form.
                        data.put("returned_parts[" + i + "][qty]", returnableItemsModel.getReturned_qty() + "");
                    }
                }
                // The submit endpoint is entry 7 of the same api array.
                Call<Object> call = service.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[7], data);
                ProgressBarHelper progressBarHelper = new ProgressBarHelper(ReturnableItemsEditActivity.this, this);
                try {
                    progressBarHelper.showProgress(false, call);
                    call.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                            // Dismissed first, so every response path, including 401, leaves no
                            // progress indicator behind.
                            progressBarHelper.dismissProgress();
                            if (response.code() == 200) {
                                try {
                                    String value = (new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create()).toJson(response.body());
                                    JSONObject jsonObject = new JSONObject(value);
                                    if (jsonObject.optBoolean("success")) {
                                        // On success the next screen receives the same job card
                                        // under "model" and a flag value of 2.
                                        IntentHelpers ih = new IntentHelpers(ReturnableItemsEditActivity.this, ReturnableItemsEditActivity.this);
                                        Intent in = new Intent(ReturnableItemsEditActivity.this, InwardVeihcleViewActivity.class);
                                        in.putExtra("model", ReturnableItemsEditActivity.this.jobCardListModel);
                                        in.putExtra("flag", 2);
                                        ih.clearAllIntent_(false, in);
                                    } else {
                                        // Uses the same error priority as the load path: the first
                                        // entry of errors, then error, then message.
                                        SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                        if (successModel.getErrors().size() > 0) {
                                            toast(successModel.getErrors().get(0));
                                        } else if (successModel.getError() != null) {
                                            toast(successModel.getError());
                                        } else if (successModel.getMessage() != null) {
                                            toast(successModel.getMessage());
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            } else if (response.code() == 401) {
                                // An unauthorised response signs the user out instead of showing
                                // an error.
                                logout(true);
                            } else {
                                toast(getResources().getString(R.string.server_error));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                            if (!checkConnection()) {
                                toast(getResources().getString(R.string.no_network_connection_founded));
                            } else {
                                toast(getResources().getString(R.string.server_error));
                            }
                            progressBarHelper.dismissProgress();
                        }
                    });
                } catch (Throwable throwable) {
                    // Covers failures while showing progress or enqueueing the call.
                    progressBarHelper.dismissProgress();
                    throwable.printStackTrace();
                }
            } else {
                toast(getResources().getString(R.string.no_network_connection_founded));
            }
        } else {
            // Shown whenever any of the three submit conditions fails, without saying which one.
            toast("Kindly check all the fields before proceed");
        }
    }
}
