/*
 * Shows a paged list of inward vehicles for the signed-in service advisor, loaded from a server
 * list endpoint, with search, swipe-to-refresh, a filter screen and per-row navigation. onCreate
 * fills the shared list with ten null placeholder rows and asks for the first page. callListData
 * sends the offset, the limit, the search text and any filter fields, then clears the placeholders
 * or trims the two-row loading footer before it appends the results. The scroll listener fetches
 * the next page near the end of the list while hasNext is true. Search edits, refresh and a
 * returned filter all reload from offset zero. The adapter's callbyPosition routes a row by its
 * status to a details screen, a job card update screen or a redirect screen.
 */
package com.pelvero.connect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.InwardVehicleAdapter;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.FilterModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardUpdateModel;
import com.pelvero.connect.models.ListResponseModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.VehicleDetailsModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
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
 * Acts as the click listener for the filter icon and as the adapter's callback target. Every list
 * change goes through inwardVehicleModelArraylist, which is passed to the adapter, and each change
 * is followed by a matching notify call.
 */
public class InwardVehicleListActivity extends BaseDrawerActivity implements View.OnClickListener,
        InwardVehicleAdapter.AdapterCallbackInterface {
    private EditText stock_search;
    private RecyclerView rv_gate_out;
    private TextView tv_gate_pass_count;
    /**
     * Holds both loaded rows and null entries. The nulls are the ten initial placeholder rows or
     * the two-row footer added while the next page loads. The adapter is built on this same list,
     * so every add or remove must be reported to it.
     */
    private ArrayList<InwardListModel> inwardVehicleModelArraylist = new ArrayList<>();
    private InwardVehicleAdapter inwardVehicleAdapter;
    /**
     * Holds the latest list request so that search and refresh can cancel it. callbyPosition uses
     * its own local Call, so detail requests are never stored here.
     */
    private Call<Object> call;
    /**
     * limit is the page size sent with every list request. visibleThreshold is how close to the
     * end, in rows, the user must scroll before the next page loads. The chained assignment starts
     * both totalItemCount and lastVisibleItem at 0.
     */
    private Integer
            limit = 10,
            visibleThreshold = 3,
            lastVisibleItem,
            totalItemCount = lastVisibleItem = 0;
    /**
     * Stays null until the first unfiltered page response or the filter screen sets it. While it
     * is non-null, its fields are added to every list request body.
     */
    private FilterModel filterModel;
    /**
     * Gates scroll paging. It is set from the server total after each successful page and cleared
     * before each next-page load, so one scroll burst starts only one load.
     */
    private boolean hasNext = false;
    /**
     * Delays next-page requests. Search and refresh clear its queued callbacks, so a delayed load
     * scheduled before a reset never runs.
     */
    private final Handler loadHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            // Builds the drawer shell first, because drawerAddLayout and tvTitle used below come
            // from it.
            setDrawerComponents(1);
            // Inflates with attachToRoot false and then adds the view explicitly as the last child
            // of the drawer content container.
            ConstraintLayout contentView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_inward_vehicle, drawerAddLayout, false);
            drawerAddLayout.addView(contentView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.inward_vehicle));
            init(contentView);
            // The list is still empty here, so the label first shows a count of 0 followed by the
            // closing parenthesis.
            tv_gate_pass_count.setText(getResources().getString(R.string.inward_vehicle_count) +
                    inwardVehicleModelArraylist.size() + ")");
            // The adapter receives the same ArrayList instance, so the later in-place changes in
            // this class are what it displays.
            inwardVehicleAdapter = new InwardVehicleAdapter(inwardVehicleModelArraylist,this, this);
            rv_gate_out.setAdapter(inwardVehicleAdapter);
            // Ten null rows act as loading placeholders until the first response. removeLoader
            // clears them when a response, a failure or an error comes back for offset zero.
            addLoader();
            inwardVehicleAdapter.notifyDataSetChanged();
            // Requests the first page: offset 0, page size 10, and the trimmed search field text.
            callListData(0,limit,stock_search.getText().toString().trim());
        } catch (Throwable e) {
            except(String.valueOf(e),e);
        }
    }

    /**
     * Appends ten nulls but sends no notification, so each caller must call notifyDataSetChanged
     * afterwards.
     */
    private void addLoader() {
        for (int i = 0; i < 10; i++) {
            inwardVehicleModelArraylist.add(null);
        }
    }

    /**
     * Posts one page request and updates the list when it completes. An offset of 0 means a fresh
     * load that replaces everything. Any other offset means a next page after the two footer nulls
     * added by add_, which are taken off again before the results are appended.
     */
    private void callListData(int offset, int Limit, String searchKeys) {
        try {
            // Without a connection it only shows a toast, so any placeholders or footer rows
            // already in the list stay there and hasNext keeps its current value.
            if (!checkConnection())
                toast(getResources().getString(R.string.no_network_connection_founded));
            else {
                RetroFotAPIInterface fotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                // offset and limit are sent as strings. The search key is sent even when it is
                // empty.
                HashMap body = new HashMap<>();
                body.put("service_advisor_id", userModel.getId());
                body.put("offset", String.valueOf(offset));
                body.put("limit", String.valueOf(Limit));
                body.put("search_key", searchKeys);
               // Sends the filter fields only after filterModel is set. In the gate-in date each
               // slash becomes a hyphen, so a value like "1/2/3" is sent as "1-2-3".
               if(filterModel != null){
                  body.put("gate_in_date",filterModel.getGateIndate().replaceAll("/","-"));
                  body.put("reg_no",filterModel.getVehicleNumber());
                  body.put("membership",filterModel.getMembershipNumber());
                  body.put("gate_in_no",filterModel.getGateInNumber());
                  body.put("status_id",filterModel.getStatusModel().getId_());
                  body.put("registration_type",filterModel.getRegTypeModel().getId_());
                  body.put("model_id",filterModel.getVehicleModel().getId_());
                  body.put("customer_id",filterModel.getCustomerModel().getId_());
               }
                // The endpoint is the base url plus a string resource. The call is kept in the
                // field so a new search or refresh can cancel it.
                call = fotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.gigo_pkg__vehicle_inward__get_list), body);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        // A fresh load clears the whole list, placeholders and old rows alike. For
                        // a later page, the two footer nulls are taken off only when the last
                        // entry is null, so a list without a footer keeps its rows.
                        if (offset == 0) {
                          removeLoader();
                        } else {
                            if (inwardVehicleModelArraylist.size() > 0)
                                if (inwardVehicleModelArraylist.get(inwardVehicleModelArraylist.size() - 1) == null) {
                                    remove_();
                                    remove_();
                                }
                        }
                        try {
                            if (response.code() == 200) {
                                // The body arrives as a generic Gson object tree. It is written
                                // back to JSON and read again as ListResponseModel, with
                                // DoubleSerializer registered for Double in both steps.
                                String jsonData = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create()
                                        .toJson(response.body());
                                ListResponseModel model = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create()
                                        .fromJson(jsonData, ListResponseModel.class);
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create();
                                // On the first page of an unfiltered load, the same JSON also
                                // seeds filterModel. From then on its fields go into every request
                                // and it is handed to the filter screen.
                                if(offset == 0 && filterModel == null)
                                 filterModel = gson.fromJson(jsonData,FilterModel.class);
                                if (model.isSuccess()) {
                                    inwardVehicleModelArraylist.addAll(model.getInwardListModelArrayList());
                                  // Compares the server total with the rows now held, which
                                  // contain no nulls at this point. For example, with a total of
                                  // 25: after the first page 25 − 10 = 15 gives true, and after
                                  // the third page 25 − 25 = 0 gives false.
                                  hasNext = model.getTotal_records()- inwardVehicleModelArraylist.size() > 0;
                                    // The label shows the server's total record count, not the
                                    // number of rows loaded.
                                    tv_gate_pass_count.setText(getResources().getString(R.string.inward_vehicle_count) + model.getTotal_records() + ")");
                                    // The inserted range starts at the request offset. For offset
                                    // 10 and ten new rows, the list grows from 10 to 20 and
                                    // positions 10 to 19 are reported.
                                    inwardVehicleAdapter.notifyItemRangeInserted(offset, inwardVehicleModelArraylist.size() - offset);
                                } else {
                                    // Shows only one message, in this order of priority: the first
                                    // entry of errors, then error, then message. If none is
                                    // present, nothing is shown.
                                    if (model.getErrors().size() > 0)
                                        toast(model.getErrors().get(0));
                                    else if (model.getError() != null)
                                        toast(model.getError());
                                    else if (model.getMessage() != null)
                                        toast(model.getMessage());
                                }
                            } else if (response.code() == 401) {
                                // A 401 response ends the session through logout(true) and adds no
                                // rows.
                                logout(true);
                            } else {
                                toast(getResources().getString(R.string.server_error));
                            }
                        } catch (Throwable e) {
                            except(String.valueOf(e),e);
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Warns only when the device is offline; other failures are silent. The
                        // placeholder cleanup matches onResponse, and the label falls back to the
                        // number of rows held.
                        if (!checkConnection())
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        if (offset == 0) {
                            removeLoader();
                        } else {
                            if (inwardVehicleModelArraylist.size() > 0)
                                if (inwardVehicleModelArraylist.get(inwardVehicleModelArraylist.size() - 1) == null) {
                                    remove_();
                                    remove_();
                                }
                        }
                        tv_gate_pass_count.setText(getResources().getString(R.string.inward_vehicle_count)  +
                                inwardVehicleModelArraylist.size() + ")");
                    }
                });
            }
        } catch (Throwable ex) {
            // An exception thrown while building or enqueuing the request gets the same cleanup as
            // a failed response, so placeholders or footer rows do not stay in the list.
            if (offset == 0) {
                removeLoader();
            } else {
                if (inwardVehicleModelArraylist.size() > 0)
                    if (inwardVehicleModelArraylist.get(inwardVehicleModelArraylist.size() - 1) == null) {
                        remove_();
                        remove_();
                    }
            }
            tv_gate_pass_count.setText(getResources().getString(R.string.inward_vehicle_count)  +
                    inwardVehicleModelArraylist.size() + ")");
            except(String.valueOf(ex),ex);
        }
    }

    /**
     * Clears every entry, not only the null rows, so any caller after a fresh load loses the old
     * data as well.
     */
    private void removeLoader() {
        inwardVehicleModelArraylist.clear();
        inwardVehicleAdapter.notifyDataSetChanged();
    }

    private void init(View contentView) {
        SwipeRefreshLayout swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        stock_search = contentView.findViewById(R.id.stock_search);
        stock_search.setHint(getResources().getString(R.string.search_vehicle_customer));
        ImageView iv_gate_out_filter = contentView.findViewById(R.id.iv_gate_out_filter);
        tv_gate_pass_count = contentView.findViewById(R.id.tv_gate_pass_count);
        rv_gate_out = contentView.findViewById(R.id.rv_gate_out);
        // The layout manager comes from the layout XML and is cast to LinearLayoutManager for
        // findLastVisibleItemPosition. Item animations are turned off, so inserts and removals
        // appear at once.
        rv_gate_out.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_gate_out.getLayoutManager();
        rv_gate_out.setItemAnimator(null);
        rv_gate_out.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more when the item count is at most the last visible position plus 3. For
                // example, with 10 items and position 7 visible, 10 ≤ 10 triggers a load.
                if (hasNext) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Cleared at once so that later scroll events cannot queue a second load.
                        // It is set again only from the server total in the next successful
                        // response.
                        hasNext = false;
                        try {
                            // The offset is read before the two footer nulls are added, so it
                            // equals the number of rows already loaded, for example 10.
                            int offset = inwardVehicleModelArraylist.size();
                            add_();
                            // The request starts 500 ms after the footer appears. Search and
                            // refresh cancel it through removeCallbacksAndMessages.
                            loadHandler.postDelayed(() -> {
                                try {
                                    callListData(offset,limit,stock_search.getText().toString().trim());
                                } catch (IndexOutOfBoundsException e) {
                                    except(String.valueOf(e),e);
                                } catch (Throwable ex) {
                                    except(String.valueOf(ex),ex);
                                }
                            }, 500);
                        } catch (Throwable e) {
                            except(String.valueOf(e),e);
                        }
                    }
                }
            }
        });
        stock_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every text change cancels the running list call if it was enqueued, then starts
                // a fresh load. There is no debounce, so each keystroke sends its own request.
                if (call != null)
                    if (call.isExecuted())
                        call.cancel();
                // The reset order matters: clear the list, add ten placeholders, notify, drop
                // queued page loads, block paging, and only then request offset 0.
                inwardVehicleModelArraylist.clear();
                addLoader();
                inwardVehicleAdapter.notifyDataSetChanged();
                loadHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                callListData(0,limit,stock_search.getText().toString().trim());
                // Scrolls back to the top so the new results are seen from their first row.
                rv_gate_out.smoothScrollToPosition(0);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // Refresh repeats the search reset with the current search text.
               if(call != null)
               if(call.isExecuted())
                call.cancel();
                inwardVehicleModelArraylist.clear();
                addLoader();
                inwardVehicleAdapter.notifyDataSetChanged();
                loadHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                // The spinner stops at once and the ten placeholder rows take over as the loading
                // indicator.
                swipeRefreshLayout.setRefreshing(false);
                callListData(0,limit,stock_search.getText().toString().trim());
            }
        });
        new TextHelpers().setOnClickListener(this, iv_gate_out_filter);
    }

    @Override
    public void onClick(View view) {
        // Only the filter icon is handled. It opens the filter screen with flag 0 and the current
        // filterModel, which may still be null.
        switch (view.getId()) {
            case R.id.iv_gate_out_filter:
                IntentHelpers helpers = new IntentHelpers(this,this);
                Intent intent = new Intent(this,FilterSelectionActivity.class);
                intent.putExtra("flag",0);
                intent.putExtra("model",filterModel);
                // The request code is the first value of the permissions int array, and
                // onActivityResult checks for that same value.
                helpers.startActivtyForResult(intent,getResources().getIntArray(R.array.permissions)[0]);
           break;
        }
    }

    /**
     * This method will add Items in Array List and  notify the items to recyclerview
     */
    private void add_() {
        try {
            inwardVehicleModelArraylist.add(null);
            inwardVehicleModelArraylist.add(null);
            // Reports the last two positions. For example, a list of 10 grows to 12 and positions
            // 10 and 11 are inserted. The list callbacks undo this with two remove_ calls.
            inwardVehicleAdapter.notifyItemRangeInserted(inwardVehicleModelArraylist.size() - 2, 2);
        } catch (Throwable e) {
            except(String.valueOf(e),e);
        }
    }

    /**
     * This Method will remove the last item from the array list and notify to recyclerview
     */
    private void remove_() {
        try {
            inwardVehicleModelArraylist.remove(inwardVehicleModelArraylist.size() - 1);
            // After the removal the size equals the index just removed. For example, going from 12
            // to 11 reports position 11.
            inwardVehicleAdapter.notifyItemRemoved(inwardVehicleModelArraylist.size());
        } catch (Throwable e) {
           except(String.valueOf(e),e);
        }
    }

    @Override
    public void callbyPosition(Integer position, Integer get_ID) {
        InwardListModel inwardListModel = inwardVehicleModelArraylist.get(position);
        IntentHelpers intentHelpers = new IntentHelpers(this,this);
        if (!checkConnection())
            toast(getResources().getString(R.string.no_network_connection_founded));
        else {
            RetroFotAPIInterface fotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            Call<Object> call;

            if(get_ID == 0 ) {
             // For status 8460 or 8463, fetches the inward details and opens the first inward
             // screen. These numbers are compared exactly as given.
             if (inwardListModel.getStatus_id() == 8460 || inwardListModel.getStatus_id() == 8463) {
                 HashMap body = new HashMap<>();
                 body.put("id",String.valueOf(inwardListModel.getId()));
                 body.put("job_order_id",String.valueOf(inwardListModel.getId()));
                 body.put("service_advisor_id",userModel.getId());
                 // The endpoint is the first entry of the inward_view_details array, and both id
                 // and job_order_id carry the row's id.
                 call = fotAPIInterface.HashMpaDetails(url+getResources().getStringArray(R.array.inward_view_details)[0],body);
                 ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
                 try {
                     // The progress indicator is shown before enqueue. It is dismissed at the end
                     // of both callbacks and in the catch block, so every path closes it.
                     progressBarHelper.showProgress(false, call);
                     call.enqueue(new Callback<Object>() {
                         @Override
                         public void onResponse(Call<Object> call, Response<Object> response) {
                             if (response.code() == 200) {
                                 try {
                                     String jsonData = new GsonBuilder()
                                             .registerTypeAdapter(Double.class, new DoubleSerializer())
                                             .setPrettyPrinting()
                                             .create()
                                             .toJson(response.body());
                                     // Changes to an org.json object so that nested fields can be
                                     // edited in place before the result is parsed into a model.
                                     JSONObject obj = new JSONObject(jsonData);
                                     if (obj.optBoolean("success")) {
                                       JSONObject object,extras;
                                       // Updates the tapped row's own model in place with the
                                       // status name, the status id and customer approval. A
                                       // missing is_customer_approved defaults to 0, which gives
                                       // false.
                                       if(obj.optJSONObject("job_order") != null){
                                           if(obj.optJSONObject("job_order").optJSONObject("status") != null){
                                               inwardListModel.setStatus(obj.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                               inwardListModel.setStatus_id(obj.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                           }
                                           if((obj.optJSONObject("job_order").optInt("is_customer_approved",0) != 1)){
                                             inwardListModel.setCustomerApproved(false);
                                           }else
                                               inwardListModel.setCustomerApproved(true);

                                       }
                                       // The job order's vehicle object becomes the base of
                                       // VehicleDetailsModel, and the extras object is added to it
                                       // further down.
                                       object = obj.optJSONObject("job_order").optJSONObject("vehicle");
                                       String str = obj.optJSONObject("job_order").optString("number");
                                       inwardListModel.setJobOrderNumber(str);
                                       extras = obj.optJSONObject("extras");
                                       JSONArray trade_no = new JSONArray();
                                        // Rebuilds each trade plate entry into id, name and
                                        // minimum_amount fields. id and name both take the plate
                                        // number and minimum_amount takes the original id. For
                                        // example, an entry with id 5 and plate "X" becomes id
                                        // "X", name "X", minimum_amount "5".
                                        JSONArray tradeNumbers =  obj.optJSONObject("extras").optJSONArray("trade_plate_number_list");
                                        for(int i=0;i<tradeNumbers.length();i++){
                                            JSONObject trade_Data = new JSONObject();
                                            trade_Data.put("id",tradeNumbers.optJSONObject(i).optString("trade_plate_number"));
                                            trade_Data.put("name",tradeNumbers.optJSONObject(i).optString("trade_plate_number"));
                                            trade_Data.put("minimum_amount",tradeNumbers.optJSONObject(i).optString("id"));
                                            trade_no.put(trade_Data);
                                        }
                                        obj.optJSONObject("extras").remove("trade_plate_number_list");
                                        // extras was read earlier, but it is the same JSONObject
                                        // instance, so the rebuilt list also appears in the copy
                                        // added to the vehicle object.
                                        obj.optJSONObject("extras").put("trade_plate_number_list",trade_no);

                                         // Copies the gate-in trade plate number and its id into
                                         // the vehicle object only when the job order has a
                                         // gate_in_trade_plate_number object.
                                         if(obj.optJSONObject("job_order").optJSONObject("gate_in_trade_plate_number") != null) {
                                             object.put("trade_plate",obj.optJSONObject("job_order").optJSONObject("gate_in_trade_plate_number").optString("trade_plate_number"));
                                             object.put("gatein_trade_plate_number_id",obj.optJSONObject("job_order").optString("gatein_trade_plate_number_id"));
                                         }
                                       object.put("extras",extras);

                                        VehicleDetailsModel model = new GsonBuilder()
                                               .registerTypeAdapter(Double.class, new DoubleSerializer())
                                               .setPrettyPrinting()
                                               .create()
                                               .fromJson(object.toString(),VehicleDetailsModel.class);
                                       Intent intent;
                                       // Both branches open the same first inward class. Only the
                                       // editable extra differs: it is true when the status id
                                       // equals the edit_new_status_id integer resource.
                                       if(model.getStatusId() == getResources().getInteger(R.integer.edit_new_status_id)) {
                                            intent = new Intent(InwardVehicleListActivity.this,intentHelpers.getInwardClasses().get(0));
                                            intent.putExtra("editable", true);
                                        }else {
                                            intent = new Intent(InwardVehicleListActivity.this, intentHelpers.getInwardClasses().get(0));
                                            intent.putExtra("editable", false);
                                        }

                                       // "Yes" results when is_sold is 1 or boolean true.
                                       // A missing value, "0" or any other value gives "No".
                                       if(object.optString("is_sold") != null && !object.optString("is_sold").equals("0") && (object.optString("is_sold").equals("1") || object.optBoolean("is_sold", false))) {
                                           if (object.optString("is_sold").equals("1") || object.optBoolean("is_sold", false)) {
                                               DropdownModel dropdownModel = new DropdownModel();
                                               dropdownModel.setId_("1");
                                               dropdownModel.setValue("Yes");
                                               model.setIsSoldModel(dropdownModel);
                                           }
                                       }else {
                                           DropdownModel dropdownModel = new DropdownModel();
                                           dropdownModel.setId_("0");
                                           dropdownModel.setValue("No");
                                           model.setIsSoldModel(dropdownModel);
                                       }
                                       inwardListModel.setVehicleDetailsModel(model);
                                       // A missing is_registered defaults to 1 and gives
                                       // "Registered". Any other value gives "Un Registered".
                                       inwardListModel.setReg_status(object.optInt("is_registered",1) == 1 ? "Registered" : "Un Registered");
                                       intent.putExtra("flag",0);
                                       // Passes the row model, now holding the refreshed status,
                                       // approval and vehicle details, with flag 0.
                                       intent.putExtra("model",inwardListModel);
                                       intentHelpers.forwardIntent(intent);
                                    }else{
                                         // On an unsuccessful reply the whole object is read as
                                         // SuccessModel, and one message is shown in the same
                                         // order of priority as the list request uses.
                                         SuccessModel model = new GsonBuilder()
                                                 .registerTypeAdapter(Double.class, new DoubleSerializer())
                                                 .setPrettyPrinting()
                                                 .create()
                                                 .fromJson(obj.toString(),SuccessModel.class);
                                         if (model.getErrors().size() > 0)
                                             toast(model.getErrors().get(0));
                                         else if (model.getError() != null)
                                             toast(model.getError());
                                         else if (model.getMessage() != null)
                                             toast(model.getMessage());
                                     }
                                 } catch (Throwable e) {
                                     except(String.valueOf(e), e);
                                 }
                             } else if (response.code() == 401) {
                                 logout(true);
                             } else {
                                 toast(getResources().getString(R.string.server_error));
                             }
                             // Runs after every response code and after any parse error caught
                             // above, so the progress indicator never stays open.
                             progressBarHelper.dismissProgress();
                         }

                         @Override
                         public void onFailure(Call<Object> call, Throwable t) {
                             // Shows the network toast when offline and the server error toast
                             // otherwise, then closes the progress indicator.
                             if (!checkConnection())
                                 toast(getResources().getString(R.string.no_network_connection_founded));
                             else
                                 toast(getResources().getString(R.string.server_error));
                             progressBarHelper.dismissProgress();
                         }
                     });
                 } catch (Throwable e) {
                     progressBarHelper.dismissProgress();
                     except(String.valueOf(e), e);
                 }
             }else{
                 // Status 8461 with getIsCustomerAgreed equal to 1 loads the job card update form.
                 // For any other status or agreement value, no request is made and no screen
                 // opens.
                 if(inwardListModel.getStatus_id() == 8461){
                     if(inwardListModel.getIsCustomerAgreed() == 1) {
                         HashMap body = new HashMap<>();
                         body.put("id", String.valueOf(inwardListModel.getId()));
                         body.put("job_order_id", String.valueOf(inwardListModel.getId()));
                         call = fotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.vehicle_inward__get_update_jc_form_data), body);
                         ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
                         try {
                             progressBarHelper.showProgress(false, call);
                             call.enqueue(new Callback<Object>() {
                                 @Override
                                 public void onResponse(Call<Object> call, Response<Object> response) {
                                     if (response.code() == 200) {
                                         try {
                                             String jsonData = new GsonBuilder()
                                                     .registerTypeAdapter(Double.class, new DoubleSerializer())
                                                     .setPrettyPrinting()
                                                     .create()
                                                     .toJson(response.body());
                                             JSONObject obj = new JSONObject(jsonData);
                                             if (obj.optBoolean("success")) {
                                                 JSONObject object = new JSONObject();
                                                 // The attachment url is built as base, plus the job
                                                 // order's attachment_path, plus a slash, plus the
                                                 // attachment name.
                                                 String filepath = base + obj.optJSONObject("job_order").optString("attachment_path") + "/";
                                                 JSONObject jobcardDetails = obj.optJSONObject("job_order").optJSONObject("job_card");
                                                 // When the job order has no job_card object, every
                                                 // field, contact_number included, is sent on as an
                                                 // empty string, so JobCardUpdateModel always gets
                                                 // the same keys.
                                                 if (jobcardDetails != null) {
                                                     object.put("jobCardNumber", jobcardDetails.optString("job_card_number"));
                                                     object.put("gigoJobCardNumber", jobcardDetails.optString("local_job_card_number"));
                                                     object.put("date", jobcardDetails.optString("date"));
                                                     if (jobcardDetails.optJSONObject("attachment") != null)
                                                         object.put("filePath", filepath + jobcardDetails.optJSONObject("attachment").optString("name"));
                                                     else
                                                         object.put("filePath", "");
                                                 } else {
                                                     object.put("jobCardNumber", "");
                                                     object.put("gigoJobCardNumber","");
                                                     object.put("date","");
                                                     object.put("filePath","");
                                                 }
                                                 object.put("contact_number", jobcardDetails != null ? jobcardDetails.optString("contact_number") : "");
                                                 // Parses the flat object with the same Gson setup
                                                 // into the model that UpdateJCActivity receives as
                                                 // model_.
                                                 JobCardUpdateModel model = new GsonBuilder()
                                                         .registerTypeAdapter(Double.class, new DoubleSerializer())
                                                         .setPrettyPrinting()
                                                         .create()
                                                         .fromJson(object.toString(),JobCardUpdateModel.class);
                                                 // Opens the job card update screen with the row
                                                 // model and the parsed job card model.
                                                 Intent intent = new Intent(InwardVehicleListActivity.this,UpdateJCActivity.class);
                                                 intent.putExtra("model", inwardListModel);
                                                 intent.putExtra("model_", model);
                                                 intentHelpers.forwardIntent(intent);
                                                 } else{
                                                     SuccessModel model = new GsonBuilder()
                                                             .registerTypeAdapter(Double.class, new DoubleSerializer())
                                                             .setPrettyPrinting()
                                                             .create()
                                                             .fromJson(obj.toString(),SuccessModel.class);
                                                     // One error message is shown, in the order errors,
                                                     // then error, then message.
                                                     if (model.getErrors().size() > 0)
                                                         toast(model.getErrors().get(0));
                                                     else if (model.getError() != null)
                                                         toast(model.getError());
                                                     else if (model.getMessage() != null)
                                                         toast(model.getMessage());
                                                 }

                             } catch(Throwable e){
                                 except(String.valueOf(e), e);
                             }
                         } else if(response.code() == 401){
                             logout(true);
                         } else{
                             toast(getResources().getString(R.string.server_error));
                         }
                         // Dismissed after every outcome of the response, including a caught parse
                         // error.
                         progressBarHelper.dismissProgress();
                     }

                    @Override
                     public void onFailure(Call<Object> call, Throwable t) {
                        // On failure, shows the offline toast or the server error toast, then
                        // closes the progress indicator.
                        if (!checkConnection())
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        else
                            toast(getResources().getString(R.string.server_error));
                        progressBarHelper.dismissProgress();
                    }
                });
            } catch(Throwable e){
                 progressBarHelper.dismissProgress();
                 except(String.valueOf(e), e);
            }
        }
    }
             }
      }else{
          // A non-zero get_ID skips the network request and opens the third redirect class with
          // flag 1 and the row model. This still needs the connection check above to pass.
          Intent intent = new Intent(InwardVehicleListActivity.this, intentHelpers.getRedirectClass().get(2));
          intent.putExtra("flag",1);
          intent.putExtra("model",inwardListModel);
          intentHelpers.forwardIntent(intent);
      }
    }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
       super.onActivityResult(requestCode, resultCode, data);
        // Clears focus on every result, before the request code is checked.
        this.getWindow().getDecorView().clearFocus();
      // Only a successful result carrying the filter request code is handled. The returned filter
      // then replaces filterModel, and offset 0 is reloaded with the current search text. The
      // offset-0 response clears the old rows through removeLoader.
      if(resultCode == Activity.RESULT_OK && requestCode ==  getResources().getIntArray(R.array.permissions)[0]){
          filterModel = data.getParcelableExtra("model");
          callListData(0,limit,stock_search.getText().toString().trim());
      }
    }
}
