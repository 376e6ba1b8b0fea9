/*
 * Shows a paginated, searchable list of vehicle gate passes inside the drawer layout, and opens a
 * detail screen for a tapped entry. onCreate inflates the layout, fills the list with ten null
 * entries and requests the first page. callGatePassList fetches one page by offset, limit and
 * search key, removes the null entries when the reply arrives and then appends the real rows. The
 * scroll listener, the search watcher and swipe refresh all share gatePassListModelArrayList,
 * hasNext and call: scrolling near the end adds two null rows and requests the next page after 500
 * ms, while search and refresh cancel the pending request and restart from offset zero. A row tap
 * arrives through callbyPosition, which loads that gate pass's details and forwards them to
 * VehicleGateOutViewActivity.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.GatePassAdapter;
import com.pelvero.connect.models.GatePassListModel;
import com.pelvero.connect.models.GatePassResponseModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.MaterialOutwardEditModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.VehicleGateOutModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter callback so row taps come back to callbyPosition with the tapped
 * position.
 */
public class VehicleGatePassListActivity extends BaseDrawerActivity implements View.OnClickListener, GatePassAdapter.AdapterCallbackInterface{

    private RecyclerView rv_gate_out;
    protected EditText stock_search;
    private ImageView iv_gate_out_filter;
    protected GatePassAdapter gatePassAdapter;
    /**
     * Holds only the latest list request, so search and refresh can cancel it; callApi uses its
     * own local call and never overwrites this field.
     */
    protected Call<Object> call;
    /**
     * Runs the delayed next-page loads; search and refresh clear it with
     * removeCallbacksAndMessages(null) so a queued page load cannot run after the list is reset.
     */
    private final Handler loadHandler = new Handler();
    /**
     * A next page is requested once totalItemCount <= lastVisibleItem + visibleThreshold; with 20
     * items and item 17 last visible, 20 <= 20 triggers it.
     */
    private Integer visibleThreshold = 3, lastVisibleItem = 0, totalItemCount=0;
    /**
     * Backing list shared with the adapter, where null entries are loader rows rather than data;
     * every change here must be followed by a matching adapter notify call.
     */
    protected ArrayList<GatePassListModel> gatePassListModelArrayList = new ArrayList<>();
    protected TextView tv_gate_pass_count;
    /**
     * Page size sent as the limit query parameter on every list request.
     */
    protected Integer limit = 10;
    /**
     * True only after a successful page leaves total_records above the list size; it is cleared
     * before each load so repeated scroll events cannot start overlapping loads.
     */
    protected boolean hasNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated with attachToRoot false and then appended as the last child of the drawer
            // container.
            ConstraintLayout layoutView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_inward_vehicle,drawerAddLayout  , false);
            drawerAddLayout.addView(layoutView, drawerAddLayout.getChildCount());

            tvTitle.setText(getResources().getString(R.string.vehicle_gate_passes));
            init(layoutView);
            // init has run but addLoader has not, so the list is empty here and the count shows 0
            // until the first successful reply replaces the text.
            tv_gate_pass_count.setText(getResources().getString(R.string.inward_vehicle_count)+gatePassListModelArrayList.size()+")");

            gatePassAdapter = new GatePassAdapter(gatePassListModelArrayList, this, this);
            rv_gate_out.setAdapter(gatePassAdapter);
            // The ten null entries are added after the adapter exists; notifyDataSetChanged then
            // shows them until the first page replaces them.
            addLoader();
            gatePassAdapter.notifyDataSetChanged();
            callGatePassList(0, limit, stock_search.getText().toString().trim());

        }catch (Throwable e){
            except(String.valueOf(e), e);
        }
    }

    /**
     * Adds ten nulls without notifying the adapter; every caller sends notifyDataSetChanged itself
     * afterwards.
     */
    private void addLoader(){
        for (int i=0; i<10; i++)
            gatePassListModelArrayList.add(null);
    }

    /**
     * Clears real rows as well as loader rows, so it is only used when an offset-0 reply replaces
     * the whole list.
     */
    private void removeGatePassLoader(){
        gatePassListModelArrayList.clear();
        gatePassAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the last entry and notifies its removal; on an empty list remove(-1) throws, which
     * is caught and reported through except.
     */
    private void removeGatePass_(){
        try {
            int index = gatePassListModelArrayList.size() - 1;
            gatePassListModelArrayList.remove(index);
            gatePassAdapter.notifyItemRemoved(index);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Requests one page from the list endpoint and, in each outcome, removes the loader rows that
     * the caller added before the request.
     */
    public void callGatePassList(int offset, int limit, String searchKey) {
        try {
            RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);

            HashMap<String, String> queryParamaterAtt = new HashMap<>();
            queryParamaterAtt.put("offset", String.valueOf(offset));
            queryParamaterAtt.put("limit", String.valueOf(limit));
            queryParamaterAtt.put("search_key",searchKey);

            // The list endpoint is the first entry of gate_out_apis; callApi uses the second entry
            // for the detail endpoint.
            String url_ = url + getResources().getStringArray(R.array.gate_out_apis)[0];
            call = apiInterface.HashMpaDetails(url_, queryParamaterAtt);

            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    // Cleanup runs before the status is checked, so loader rows go away even on
                    // error codes: offset 0 clears everything, while a later page drops the two
                    // trailing nulls that add_ appended.
                    if (offset == 0)
                        removeGatePassLoader();
                    else if (gatePassListModelArrayList.size() > 0) {
                        if (gatePassListModelArrayList.get(gatePassListModelArrayList.size() - 1) == null) {
                            removeGatePass_();
                            removeGatePass_();
                        }
                    }

                    try {
                        // The untyped body is turned back into JSON and parsed into
                        // GatePassResponseModel, with DoubleSerializer registered on both Gson
                        // instances.
                        if (response.code() == 200) {
                            Gson converter = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = converter.toJson(response.body());

                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            GatePassResponseModel model = gson.fromJson(json, GatePassResponseModel.class);

                            if (model.isSuccess()) {
                                gatePassListModelArrayList.addAll(model.getGatePassListModelArrayList());
                                // With total_records 25 and 20 rows held after the second page
                                // this stays true; after the third page it is 25 - 25 = 0, so
                                // scrolling stops requesting pages.
                                hasNext = model.getTotal_records() - gatePassListModelArrayList.size()>0;
                                // The singular text is used for 0 or 1 records, the plural text
                                // for more.
                                if(model.getTotal_records()<=1)
                                    tv_gate_pass_count.setText(model.getTotal_records()+"  "+getResources().getString(R.string.gate_pass_available));
                                else
                                    tv_gate_pass_count.setText(model.getTotal_records()+"  "+getResources().getString(R.string.gate_passes_available));
                                // After the two trailing nulls are removed, the list size before
                                // addAll equals offset, so with offset 10 and ten new rows the
                                // notified range is positions 10 to 19.
                                gatePassAdapter.notifyItemRangeInserted(offset, gatePassListModelArrayList.size() - offset);
                            } else {
                                // The error text comes from the first entry of errors, otherwise
                                // error, otherwise message; errors is read without a null check.
                                if(model.getErrors().size()>0)
                                    toast(model.getErrors().get(0));
                                else if(model.getError()!=null)
                                    toast(model.getError());
                                else if(model.getMessage()!=null)
                                    toast(model.getMessage());
                            }
                        } else {
                            // A 401 status ends the session through logout(true), and any other
                            // status shows the generic server error.
                            if (response.code() == 401) {
                                logout(true);
                            } else {
                                toast(getResources().getString(R.string.server_error));
                            }
                        }
                    } catch (Throwable e) {
                        except(e.toString(), e);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // A toast appears only when there is no connection; other failures just clear
                    // the loader rows as in onResponse.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    if (offset == 0)
                        removeGatePassLoader();
                    else if (gatePassListModelArrayList.size() > 0)
                        if (gatePassListModelArrayList.get(gatePassListModelArrayList.size() - 1) == null) {
                            removeGatePass_();
                            removeGatePass_();
                        }
                }
            });
        } catch (Throwable e) {
            // Covers failures while the request is being built or enqueued, with the same loader
            // cleanup followed by a report and a toast.
            if (offset == 0)
                removeGatePassLoader();
            else if (gatePassListModelArrayList.size() > 0)
                if (gatePassListModelArrayList.get(gatePassListModelArrayList.size() - 1) == null) {
                    removeGatePass_();
                    removeGatePass_();
                }
            except(e + "", e);
            toast(e + "");
        }
    }

    private void init(View layoutView){
        SwipeRefreshLayout swipeRefreshLayout = layoutView.findViewById(R.id.swipeRefreshLayout);

        stock_search = layoutView.findViewById(R.id.stock_search);
        stock_search.setHint(getResources().getString(R.string.search_gatepass));
        iv_gate_out_filter = layoutView.findViewById(R.id.iv_gate_out_filter);

        tv_gate_pass_count = layoutView.findViewById(R.id.tv_gate_pass_count);

        rv_gate_out = layoutView.findViewById(R.id.rv_gate_out);
        // Casts the layout manager that the RecyclerView already has, so the layout must give it a
        // LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_gate_out.getLayoutManager();
        rv_gate_out.setItemAnimator(null);

        rv_gate_out.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll events are ignored until a successful reply sets hasNext again.
                if (!hasNext)
                    return;
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Cleared before loading so the scroll events that follow do not queue a
                    // second request for the same page.
                    hasNext = false;
                    try {
                        // The offset is captured before add_ runs, so it counts the rows already
                        // held and leaves out the two new nulls.
                        int offset = gatePassListModelArrayList.size();
                        add_();
                        // The page request is posted with a 500 ms delay and still reads the
                        // current search text when it runs.
                        loadHandler.postDelayed(() -> {
                            try {
                                callGatePassList(offset, limit, stock_search.getText().toString().trim());
                            } catch (IndexOutOfBoundsException e){
                                except(String.valueOf(e), e);
                            } catch (Throwable e) {
                                except(String.valueOf(e), e);
                            }
                        }, 500);
                    } catch (Throwable e) {
                        except(String.valueOf(e), e);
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
                // Only a request that has been enqueued is cancelled; enqueue marks a call as
                // executed.
                if (call != null) {
                    if (call.isExecuted())
                        call.cancel();
                }
                // The list is reset to ten loader rows, pending page loads are dropped and hasNext
                // is cleared before page 0 is requested for the new text.
                gatePassListModelArrayList.clear();
                addLoader();
                gatePassAdapter.notifyDataSetChanged();
                loadHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                callGatePassList(0, limit,stock_search.getText().toString().trim());
                // Scrolls back to the top so the new results are shown from their first row.
                rv_gate_out.smoothScrollToPosition(0);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Same reset as a search change, but it keeps the current search text.
                if (call != null) {
                    if (call.isExecuted())
                        call.cancel();
                }
                gatePassListModelArrayList.clear();
                addLoader();
                gatePassAdapter.notifyDataSetChanged();
                loadHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                // The refresh spinner is stopped at once; the loader rows stand for the load that
                // is running.
                swipeRefreshLayout.setRefreshing(false);
                callGatePassList(0, limit,stock_search.getText().toString().trim());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
        }
    }

    /**
     * Adds two loader rows at the end; the notify position totalItemCount is the item count read
     * by the scroll listener just before they were added.
     */
    private void add_() {
        try {
            gatePassListModelArrayList.add(null);
            gatePassListModelArrayList.add(null);
            gatePassAdapter.notifyItemRangeInserted(totalItemCount, 2);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    @Override
    public void callbyPosition(Integer poistion) {
        callApi(gatePassListModelArrayList.get(poistion).getGateLogId());
    }

    /**
     * Fetches one gate pass by gate log id, maps the nested JSON into a VehicleGateOutModel and
     * two inventory lists, and opens the view screen with them.
     */
    public void callApi(Integer gateLogId){
        // With no connection the method stops early and sends no request, so no progress indicator
        // is shown.
        if(!checkConnection()){
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }

        RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> resultHashMap = new HashMap<>();
        resultHashMap.put("gate_log_id", gateLogId+"");

        // The detail endpoint is the second entry of gate_out_apis, with gate_log_id as its only
        // parameter.
        Call<Object> call = apiInterface.HashMpaDetails(url + getResources().getStringArray(R.array.gate_out_apis)[1], resultHashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try{
            // The progress indicator is given the call and is dismissed in every outcome below.
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            Gson converter = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String json = converter.toJson(response.body());
                            // Parsed with org.json so the nested fields can be read by path
                            // instead of through a Gson model.
                            JSONObject object = new JSONObject(json);
                            if(object.optBoolean("success")){
                                VehicleGateOutModel vehicleGateOutModel = new VehicleGateOutModel();
                                ArrayList<MaterialOutwardEditModel> materialOutwardEditModels = new ArrayList<>();
                                ArrayList<InventryItemsModel> keyValueModelArrayList1 = new ArrayList<>();
                                ArrayList<InventryItemsModel> keyValueModelArrayList2 = new ArrayList<>();
                                JSONObject object_ = object.optJSONObject("view_vehicle_gate_pass");

                                vehicleGateOutModel.setAttachmentPath(object_.optString("gate_in_attachment_path"));
                                vehicleGateOutModel.setRemarks(object_.optString("gate_out_remarks"));
                                // The four attachments share one try, so the first missing
                                // attachment object throws and the attachments after it are
                                // skipped while parsing goes on.
                                try{
                                    vehicleGateOutModel.setVehicleImage(object_.optJSONObject("vehicle_attachment").optString("name"));
                                    vehicleGateOutModel.setKmImage(object_.optJSONObject("km_attachment").optString("name"));
                                    vehicleGateOutModel.setDriverImage(object_.optJSONObject("driver_attachment").optString("name"));
                                    vehicleGateOutModel.setChasisImage(object_.optJSONObject("chassis_attachment").optString("name"));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // job_order and its vehicle must be present: a missing one throws
                                // into the outer catch, which only prints the stack trace, so the
                                // screen is not opened.
                                vehicleGateOutModel.setVehicleNumber(object_.optJSONObject("job_order").optJSONObject("vehicle").optString("registration_number"));
                                try{
                                    // The vehicle model is optional and gets its own try.
                                    vehicleGateOutModel.setModel(object_.optJSONObject("job_order").optJSONObject("vehicle").optJSONObject("model").optString("model_name"));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                vehicleGateOutModel.getGateOutViewModel().setDriverName(object_.optJSONObject("job_order").optString("driver_name"));
                                vehicleGateOutModel.getGateOutViewModel().setDriverNumber(object_.optJSONObject("job_order").optString("driver_mobile_number"));
                                vehicleGateOutModel.getGateOutViewModel().setGatInNumber(object_.optString("number"));
                                vehicleGateOutModel.getGateOutViewModel().setGateInTime(object_.optString("gate_in_date"));
                                vehicleGateOutModel.getGateOutViewModel().setGateOutTime(object_.optString("gate_out_date"));
                                // gate_pass and status are read without null checks, so they must
                                // be present for the screen to open.
                                vehicleGateOutModel.getGateOutViewModel().setGatePassNo(object_.optJSONObject("gate_pass").optString("number"));
                                vehicleGateOutModel.getGateOutViewModel().setStatus(object_.optJSONObject("status").optString("name"));
                                vehicleGateOutModel.getGateOutViewModel().setStatusID(object_.optJSONObject("gate_pass").optInt("status_id")+"");
                                vehicleGateOutModel.getGateOutViewModel().setJobOrderNo(object_.optJSONObject("job_order").optString("number"));

                                // job_card is optional; when it is present its
                                // job_card_returnable_items array must also be present, and each
                                // element is converted to a MaterialOutwardEditModel.
                                if(object_.optJSONObject("job_order").optJSONObject("job_card")!=null){
                                    vehicleGateOutModel.getGateOutViewModel().setJobCardNo(object_.optJSONObject("job_order").optJSONObject("job_card").optString("job_card_number"));
                                    JSONArray array = object_.optJSONObject("job_order").optJSONObject("job_card").optJSONArray("job_card_returnable_items");
                                    for(int i=0; i<array.length(); i++){
                                        JSONObject object1 = (JSONObject)array.get(i);
                                        Gson converter1 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                        materialOutwardEditModels.add(converter1.fromJson(object1.toString(), MaterialOutwardEditModel.class));
                                    }
                                }
                                // inventory_type_list is an object keyed by dynamic keys, and only
                                // values that are themselves objects become inventory items.
                                if(object.optJSONObject("extras")!=null)
                                    if(object.optJSONObject("extras").optJSONObject("inventory_type_list")!=null){
                                        JSONObject jsonObject = object.optJSONObject("extras").optJSONObject("inventory_type_list");
                                        if (jsonObject != null) {
                                            Iterator<String> keys = jsonObject.keys();

                                            while (keys.hasNext()) {
                                                String currentDynamicKey = keys.next();
                                                if (jsonObject.get(currentDynamicKey) instanceof JSONObject) {
                                                    InventryItemsModel inventoryItem = new InventryItemsModel();
                                                    JSONObject object2 = (JSONObject) jsonObject.get(currentDynamicKey);

                                                    inventoryItem.setId_(object2.optString("id"));
                                                    inventoryItem.setValue(object2.optString("name"));
                                                    inventoryItem.setChecked(object2.optBoolean("checked"));
                                                    inventoryItem.setRemarks(object2.optString("remarks"));
                                                    // A missing field_type_id counts as 11; items with
                                                    // 11 go to list_1 and any other value, such as 12,
                                                    // goes to list_2.
                                                    if (object2.optInt("field_type_id", 11) == 11)
                                                        keyValueModelArrayList1.add(inventoryItem);
                                                    else
                                                        keyValueModelArrayList2.add(inventoryItem);
                                                }
                                            }
                                        }
                                    }
                                vehicleGateOutModel.setMaterialOutwardEditModelArrayList(materialOutwardEditModels);

                                // The built model, the gate log id and both inventory lists travel
                                // as intent extras under the keys model, gate_log_id, list_1 and
                                // list_2.
                                new IntentHelpers(VehicleGatePassListActivity.this, VehicleGatePassListActivity.this)
                                    .forwardIntent(new Intent(VehicleGatePassListActivity.this, VehicleGateOutViewActivity.class)
                                        .putExtra("model", vehicleGateOutModel)
                                        .putExtra("gate_log_id", gateLogId)
                                        .putExtra("list_1", keyValueModelArrayList1)
                                        .putExtra("list_2", keyValueModelArrayList2)
                                );
                            }else{
                                // A reply without success is parsed into SuccessModel, and its
                                // error is chosen in the same order as for the list reply.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), SuccessModel.class);
                                if(successModel.getErrors().size()>0)
                                    toast(successModel.getErrors().get(0));
                                else if(successModel.getError()!=null)
                                    toast(successModel.getError());
                                else if(successModel.getMessage()!=null)
                                    toast(successModel.getMessage());
                            }
                        } catch (Throwable e) {
                            // Parse errors are only printed, so the user sees no message and stays
                            // on the list.
                            e.printStackTrace();
                        }
                    } else {
                        if (response.code() == 401) {
                            logout(true);
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                    }

                    // Dismissed after every onResponse branch, including the 401 and parse-error
                    // paths.
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // A failed request shows the no-network text when the device is offline and
                    // the server-error text otherwise.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            // Covers exceptions thrown while showing progress or enqueuing, so the indicator does
            // not stay on screen.
            progressBarHelper.dismissProgress();
            except(e + "", e);
        }
    }
}
