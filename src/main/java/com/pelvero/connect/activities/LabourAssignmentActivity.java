/*
 * Lists the repair orders of one job card and lets the user choose mechanics for each one.
 * onCreate reads the job card from the intent and calls callListData, which loads the repair
 * orders into LabourAssignmentModel rows. callbyPosition receives a row position, loads the
 * employees for that repair order and opens a dialog through showDialog. In the dialog, searching
 * filters the rows, taps reach onItemClicked, and Done sends the checked ids through saveMechanic.
 * A successful save closes the dialog and reloads the list. The dialog code and onItemClicked
 * share inventryItemsModelArrayList, mechanicSelectionListAdapter and textView, and these are
 * replaced each time a dialog opens.
 */
package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.LabourAssignmentAdapter;
import com.pelvero.connect.adapter.MechanicSelectionListAdapter;
import com.pelvero.connect.interfaces.IntentCallInterface;
import com.pelvero.connect.interfaces.ItemClickInterface;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.LabourAssignmentModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is passed to both adapters as their callback target, so row taps arrive at
 * callbyPosition and mechanic taps arrive at onItemClicked.
 */
public class LabourAssignmentActivity extends BaseDrawerActivity implements IntentCallInterface, ItemClickInterface {

    /**
     * The job card from the "model" extra. Its getJobCardId() is sent with every request, and Done
     * passes it on when navigating away.
     */
    private JobCardListModel jobCardListModel;
    private RecyclerView rvLabourAssignment;
    private LabourAssignmentAdapter labourAssignmentAdapter;
    /**
     * One row per repair order, in server order. callbyPosition and saveMechanic look up a row by
     * its adapter position.
     */
    private ArrayList<LabourAssignmentModel> labourAssignmentModelArrayList;
    private MechanicSelectionListAdapter mechanicSelectionListAdapter;
    /**
     * The employees shown in the open dialog. It is rebuilt on each callbyPosition, and its
     * indexes are the ones onItemClicked receives.
     */
    private ArrayList<InventryItemsModel> inventryItemsModelArrayList;
    /**
     * The selected-count label of the current dialog. It stays null until the first dialog opens,
     * so onItemClicked checks it first.
     */
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any Throwable during setup goes to except() with its text, so the screen is not built
        // any further.
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);

            // The screen content is inflated into the drawer container without being attached yet.
            // It is then added as the container's last child.
            NestedScrollView view = (NestedScrollView) getLayoutInflater().inflate(R.layout.activity_labour_assignment, drawerAddLayout, false);
            drawerAddLayout.addView(view, drawerAddLayout.getChildCount());
            tvTitle.setText("Labour Assignment");
            // jobCardListModel must be set before init and callListData run, because both read it.
            jobCardListModel = getIntent().getParcelableExtra("model");
            init(view);
            View headerView = view.findViewById(R.id.head);
            // InwardDetails fills the header view from the same job card shown in this list.
            InwardDetails bottomSheetHelpers = new InwardDetails(this, this);
            bottomSheetHelpers.setContent(headerView, jobCardListModel);

            // The first load of the repair orders. saveMechanic calls this again after a
            // successful save.
            callListData();
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }

    }


    /**
     * Wires the list and the single footer button. The cancel button is hidden, so Done is the
     * only action.
     */
    private void init(View view) {
        rvLabourAssignment = view.findViewById(R.id.rv_labour_assignment);
        // The RecyclerView sits inside a NestedScrollView, so its own nested scrolling is turned
        // off and the outer view scrolls the page.
        rvLabourAssignment.setNestedScrollingEnabled(false);
        rvLabourAssignment.setFocusable(false);
        // Starts empty so the list is never null before the first response arrives. callListData
        // later replaces it.
        labourAssignmentModelArrayList = new ArrayList<>();

        Button bt_save = view.findViewById(R.id.bt_save);
        bt_save.setText("Done");
        Button bt_cancel = view.findViewById(R.id.bt_cancel);

        bt_cancel.setVisibility(View.GONE);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done hands navigation to IntentHelpers.clearAllIntent with entry 2 of
                // getRedirectClass(), the value 2 and the job card.
                IntentHelpers helpers = new IntentHelpers(LabourAssignmentActivity.this, LabourAssignmentActivity.this);
                Intent intent = new Intent(LabourAssignmentActivity.this, InwardVeihcleViewActivity.class);
                intent.putExtra("model", jobCardListModel);
                intent.putExtra("flag", 2);
                helpers.clearAllIntent(true, helpers.getRedirectClass().get(2),
                        2, null, jobCardListModel);
            }
        });
    }

    /**
     * Fetches the job card detail and rebuilds labourAssignmentModelArrayList and its adapter from
     * the nested repair order data.
     */
    private void callListData() {


        try {
            ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
            // When offline, it only shows a toast and sends no request, so the list keeps its
            // previous contents.
            if (!checkConnection()) {
                toast(getResources().getString(R.string.no_network_connection_founded));
            } else {

                RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                final Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                HashMap<String, String> hashMap = new HashMap<>();
                // The job card id is sent as a string under the key "id".
                hashMap.put("id", "" + jobCardListModel.getJobCardId());

                // The endpoint path is entry 2 of the job_cards_api string array, appended to the
                // base url.
                Call<Object> call = api.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[2], hashMap);
                // The progress indicator is tied to this call. Both callbacks dismiss it.
                progressBarHelper.showProgress(true, call);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        // For any other status code, nothing is parsed or shown apart from
                        // dismissing the progress indicator.
                        if (response.code() == 200) {
                            try {
                                LabourAssignmentModel labourAssignmentModel;

                                // A fresh list, so reloading after a save replaces the rows
                                // instead of appending to them.
                                labourAssignmentModelArrayList = new ArrayList<>();
                                // The untyped body is serialised back to JSON text so that
                                // org.json can walk it by key.
                                String res = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body()).toString();
                                JSONObject jsonObject = new JSONObject(res);
                                if (jsonObject.optBoolean("success")) {


                                    // The rows come from job_card_view, then job_order, then
                                    // job_order_repair_orders.
                                    JSONObject jsonObject1 = jsonObject.optJSONObject("job_card_view").optJSONObject("job_order");
                                    JSONArray jsonArray = jsonObject1.optJSONArray("job_order_repair_orders");

                                    // One object is reused for every row. Each pass overwrites all
                                    // six keys and is turned into a model before the next pass, so
                                    // no values leak from one row to the next.
                                    JSONObject jsonObject2 = new JSONObject();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject3;
                                        jsonObject3 = (JSONObject) jsonArray.get(i);
                                        jsonObject2.put("id", jsonObject3.optString("id"));
                                        // The model takes repair_order.id as its repair order id,
                                        // code as name, repair_order.name as name1, driver_name as
                                        // name2 and status.id as status_id.
                                        jsonObject2.put("repair_order_id", jsonObject3.optJSONObject("repair_order").optString("id"));
                                        jsonObject2.put("name", jsonObject3.optJSONObject("repair_order").optString("code"));
                                        jsonObject2.put("name1", jsonObject3.optJSONObject("repair_order").optString("name"));
                                        jsonObject2.put("name2", jsonObject3.optString("driver_name"));
                                        jsonObject2.put("status_id", jsonObject3.optJSONObject("status").optInt("id"));
                                        JSONArray jsonArray1 = new JSONArray();
                                        // Each assigned mechanic is reduced to just its id and
                                        // name.
                                        for (int j = 0; j < jsonObject3.optJSONArray("repair_order_mechanics").length(); j++) {
                                            JSONObject jsonObject4 = new JSONObject();

                                            JSONObject jsonObject5 = (JSONObject) jsonObject3.optJSONArray("repair_order_mechanics").get(j);
                                            jsonObject4.put("id", jsonObject5.optJSONObject("mechanic").optString("id"));
                                            jsonObject4.put("name", jsonObject5.optJSONObject("mechanic").optString("name"));
                                            jsonArray1.put(jsonObject4);

                                        }

                                        jsonObject2.put("repair_order_mechanics", jsonArray1);
                                        // Gson maps the rebuilt object onto LabourAssignmentModel.
                                        // Doubles use DoubleSerializer.
                                        labourAssignmentModel = gson.fromJson(jsonObject2.toString(), LabourAssignmentModel.class);
                                        labourAssignmentModelArrayList.add(labourAssignmentModel);

                                    }

                                    // A new adapter is created on every load and is given the
                                    // activity twice, as callback and as context holder.
                                    labourAssignmentAdapter = new LabourAssignmentAdapter(labourAssignmentModelArrayList, LabourAssignmentActivity.this,
                                            getApplicationContext(), LabourAssignmentActivity.this);
                                    rvLabourAssignment.setAdapter(labourAssignmentAdapter);
                                } else {

                                    // When success is false, it shows the first entry of errors,
                                    // or else error, or else message. If all three are empty, it
                                    // shows nothing.
                                    SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                    if (successModel.getErrors().size() > 0)
                                        toast(successModel.getErrors().get(0));
                                    else if (successModel.getError() != null)
                                        toast(successModel.getError());
                                    else if (successModel.getMessage() != null)
                                        toast(successModel.getMessage());


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached after a 200 whether success was true or false, and also for any
                        // other status code.
                        progressBarHelper.dismissProgress();

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Shows the offline toast when the connection is gone, otherwise a generic
                        // server error.
                        if (!checkConnection())
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        else
                            toast(getResources().getString(R.string.server_error));
                        progressBarHelper.dismissProgress();
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the employees for the repair order at this row position and opens the selection
     * dialog, with the employees already assigned marked as checked.
     */
    @Override
    public void callbyPosition(int position) {
        LabourAssignmentModel labourAssignmentModel = labourAssignmentModelArrayList.get(position);
        try {
            ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
            if (!checkConnection()) {
                toast(getResources().getString(R.string.no_network_connection_founded));
            } else {

                RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                HashMap<String, String> hashMap = new HashMap<>();
                // Sends both the job card id and the repair order id of the tapped row.
                hashMap.put("id", "" + jobCardListModel.getJobCardId());
                hashMap.put("repair_order_id", "" + labourAssignmentModel.getRepairOrderId());

                // The endpoint path is entry 3 of the job_cards_api array.
                Call<Object> call = api.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[3], hashMap);
                progressBarHelper.showProgress(true, call);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.code() == 200) {
                            try {
                                // The assigned ids are kept as strings so they compare directly
                                // with getId_(), which is also built as "" + int.
                                ArrayList<String> ids = new ArrayList<>();
                                // Replaces the shared list before parsing. An earlier dialog's
                                // list is therefore no longer the one onItemClicked toggles.
                                inventryItemsModelArrayList = new ArrayList<>();
                                String res = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body()).toString();
                                JSONObject jsonObject = new JSONObject(res);
                                if (jsonObject.optBoolean("success")) {


                                    // Here repair_order_mechanics is a plain array of ids. optInt
                                    // yields 0 for any entry that is not a number.
                                    JSONArray jsonArray = jsonObject.optJSONArray("repair_order_mechanics");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ids.add("" + jsonArray.optInt(i));
                                    }

                                    JSONArray jsonArray1 = jsonObject.optJSONArray("employee_details");
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                                        InventryItemsModel inventryItemsModel = new InventryItemsModel();
                                        // The id is stored as the employee's numeric id in text.
                                        // The Done handler joins these values for saving.
                                        inventryItemsModel.setId_("" + jsonObject1.optInt("id"));
                                        inventryItemsModel.setValue(jsonObject1.optString("user_name"));
                                        // A non-empty user_id marks the employee as present. For
                                        // example, outlet_code "A1" gives "Present | A1", and
                                        // otherwise the absent string followed by " | A1".
                                        if (!jsonObject1.optString("user_id").isEmpty()) {
                                            inventryItemsModel.setRemarks("Present | " + jsonObject1.optString("outlet_code"));
                                        } else {
                                            inventryItemsModel.setRemarks(getResources().getString(R.string.absent) + " | " + jsonObject1.optString("outlet_code"));
                                        }
                                        // Employees already assigned to this repair order open as
                                        // checked, so saving again keeps them unless they are
                                        // unticked.
                                        if (ids.contains(inventryItemsModel.getId_())) {
                                            inventryItemsModel.setChecked(true);
                                        }

                                        inventryItemsModelArrayList.add(inventryItemsModel);


                                    }


                                    // Passes the row position through so that Done can save
                                    // against the same repair order.
                                    showDialog(inventryItemsModelArrayList, position);

                                } else {

                                    SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                    if (successModel.getErrors().size() > 0)
                                        toast(successModel.getErrors().get(0));
                                    else if (successModel.getError() != null)
                                        toast(successModel.getError());
                                    else if (successModel.getMessage() != null)
                                        toast(successModel.getMessage());


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        progressBarHelper.dismissProgress();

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
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the full-screen picker over the given list. The search field, the count label, the
     * Done button and the item taps all act on that same list in place.
     */
    private void showDialog(ArrayList<InventryItemsModel> inventryItemsModelArrayList, int position) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the view becomes the dialog's content.
        View view = layoutInflater.inflate(R.layout.layout_assign_labour_to_mechanic_popup, null);
        TextView tv1 = view.findViewById(R.id.tv1);
        RecyclerView rv_mechanic_list = view.findViewById(R.id.rv_mechanic_list);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        Button bt_done = view.findViewById(R.id.bt_done);
        EditText stock_search = view.findViewById(R.id.stock_search);

        // Counts the checked rows up front. For example, with 5 employees of whom 2 are already
        // assigned, selected_labours is formatted with "2" and "5".
        textView = view.findViewById(R.id.tv_count);
        if (textView != null) {
            int count = 0;
            for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {
                if (inventryItemsModelArrayList.get(i).isChecked()) {
                    count++;
                }
            }
            textView.setText(getResources().getString(R.string.selected_labours, String.valueOf(count), String.valueOf(inventryItemsModelArrayList.size())));
        }

        // Filtering marks rows instead of removing them: isAvailable 0 means shown and 1 means
        // hidden. Selections on hidden rows are kept.
        stock_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    boolean isAvailableItem = false;
                    // A non-empty key is matched case-insensitively as a substring of either the
                    // remarks or the name. For example, "pres" keeps every present employee,
                    // because their remarks start with "Present".
                    if (s.length() > 0) {
                        for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {
                            InventryItemsModel model = inventryItemsModelArrayList.get(i);
                            String key = s.toString().toLowerCase();

                            if (model.getRemarks().toLowerCase().contains(key) || model.getValue().toLowerCase().contains(key)) {
                                isAvailableItem = true;
                                model.setIsAvailable(0);
                            } else {
                                model.setIsAvailable(1);
                            }
                        }
                    } else {
                        for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {
                            InventryItemsModel model = inventryItemsModelArrayList.get(i);
                            isAvailableItem = true;
                            model.setIsAvailable(0);
                        }
                    }

                    // Done is hidden whenever no row matches, so a save cannot start from an empty
                    // filtered view.
                    if (isAvailableItem)
                        bt_done.setVisibility(View.VISIBLE);
                    else
                        bt_done.setVisibility(View.GONE);

                    // The adapter is assigned further down, after this listener is registered.
                    // That works because the listener only fires on later text edits.
                    mechanicSelectionListAdapter.notifyDataSetChanged();

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });


        final Dialog dialog = new Dialog(LabourAssignmentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background, so only the inflated layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Makes the dialog fill the screen in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation_;
        dialog.getWindow().setSoftInputMode(3);
        dialog.show();

        // Closing does not save. Checked flags stay in the list until the next callbyPosition
        // rebuilds it.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Clears the search first, which triggers afterTextChanged and shows all rows again. After
        // 1000 ms it collects every checked row, hidden or not.
        bt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressBarHelper helper = new ProgressBarHelper(LabourAssignmentActivity.this, LabourAssignmentActivity.this);
                helper.showProgress(false, null);
                stock_search.getText().clear();
                new Handler().postDelayed(() -> {

                    // Each checked id is prefixed with a comma. For example, ids 4 and 9 give
                    // ",4,9", and saveMechanic drops the leading comma.
                    StringBuffer ids = new StringBuffer();
                    for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {
                        InventryItemsModel inventryItemsModel = inventryItemsModelArrayList.get(i);
                        if (inventryItemsModel.isChecked()) {
                            ids.append("," + inventryItemsModel.getId_());
                        }

                    }

                    helper.dismissProgress();
                    // With nothing checked, a toast appears and the dialog stays open without a
                    // request.
                    if (ids.toString().equals("")) {
                        toast(getResources().getString(R.string.kindly_select_mechanic_to_continue));
                    } else {
                        saveMechanic(ids, position, dialog);
                    }
                }, 1000);
            }
        });

        // The adapter reads the same list object that the search and onItemClicked change, so
        // notify calls are enough to redraw it.
        mechanicSelectionListAdapter = new MechanicSelectionListAdapter(inventryItemsModelArrayList, this.getApplicationContext(), this, 0);
        rv_mechanic_list.setAdapter(mechanicSelectionListAdapter);
        mechanicSelectionListAdapter.notifyDataSetChanged();


    }

    /**
     * Sends the chosen mechanic ids for one repair order. On success it closes the dialog and
     * reloads the whole list.
     */
    private void saveMechanic(StringBuffer ids, int position, Dialog dialog) {
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            LabourAssignmentModel labourAssignmentModel = labourAssignmentModelArrayList.get(position);
            if (!checkConnection()) {
                toast(getResources().getString(R.string.no_network_connection_founded));
            } else {

                RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("job_card_id", "" + jobCardListModel.getJobCardId());
                hashMap.put("repair_order_id", "" + labourAssignmentModel.getRepairOrderId());
                // Strips the leading comma, so ",4,9" becomes "4,9". The caller only gets here
                // when at least one id was appended.
                hashMap.put("selected_mechanic_ids", "" + ids.substring(1));

                // The endpoint path is entry 4 of the job_cards_api array.
                Call<Object> call = api.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[4], hashMap);
                progressBarHelper.showProgress(true, call);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.code() == 200) {
                            try {
                                String res = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body()).toString();
                                JSONObject jsonObject = new JSONObject(res);
                                if (jsonObject.optBoolean("success")) {
                                    // Only a true success closes the dialog. Server errors leave
                                    // it open with the selection intact, so the user can retry.
                                    dialog.dismiss();
                                    callListData();
                                } else {

                                    SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                    if (successModel.getErrors().size() > 0)
                                        toast(successModel.getErrors().get(0));
                                    else if (successModel.getError() != null)
                                        toast(successModel.getError());
                                    else if (successModel.getMessage() != null)
                                        toast(successModel.getMessage());


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        progressBarHelper.dismissProgress();

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Offline gets the connection toast, any other failure the server error;
                        // the progress indicator is always dismissed.
                        if (!checkConnection()) {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                        progressBarHelper.dismissProgress();
                    }
                });
            }
        } catch (Throwable e) {
            // Any exception while building the request gives the no-network toast and dismisses
            // the progress indicator.
            toast(getResources().getString(R.string.no_network_connection_founded));
            progressBarHelper.dismissProgress();
        }

    }

    /**
     * Toggles one employee in the open dialog and refreshes that row and the count.
     */
    @Override
    public void onItemClicked(DropdownModel value, Integer index) {
        // value.getId_() is parsed as a position in inventryItemsModelArrayList, not as the
        // employee's id.
        InventryItemsModel inventryItemsModel = inventryItemsModelArrayList.get(Integer.parseInt(value.getId_()));
        if (inventryItemsModel.isChecked()) {
            inventryItemsModel.setChecked(false);
        } else {
            inventryItemsModel.setChecked(true);
        }
        // Writes the same object back at the same index. The toggle has already changed it in
        // place.
        inventryItemsModelArrayList.set(Integer.parseInt(value.getId_()), inventryItemsModel);
        // Redraws only the toggled row instead of the whole list.
        mechanicSelectionListAdapter.notifyItemChanged(Integer.parseInt(value.getId_()));
        // Recounts all checked rows, including rows hidden by the search, and reformats the label
        // with that count and the list size.
        if (textView != null) {
            int count = 0;
            for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {
                if (inventryItemsModelArrayList.get(i).isChecked()) {
                    count++;
                }
            }
            textView.setText(getResources().getString(R.string.selected_labours, String.valueOf(count), String.valueOf(inventryItemsModelArrayList.size())));
        }
    }

}
