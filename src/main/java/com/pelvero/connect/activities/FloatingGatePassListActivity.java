/*
 * Shows a searchable, paged list of floating gate passes inside the drawer screen and opens one
 * pass's details when the adapter reports a tap. The first page is requested from onCreate, and
 * later pages are requested from the scroll listener set up in init. Search and swipe refresh both
 * cancel the running request and restart at offset 0. The shared list holds real rows plus
 * trailing null rows that each request path removes when it finishes, and hasNext decides whether
 * scrolling may ask for another page. callbyPosition fetches one pass, reshapes the JSON into the
 * fields VehicleGateOutModel reads, and forwards it to FloatingOutViewActivity.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.FloatingGatePassAdapter;
import com.pelvero.connect.models.FloatingGatePassModel;
import com.pelvero.connect.models.ListResponseModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.VehicleGateOutModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FloatingGatePassListActivity extends BaseDrawerActivity implements View.OnClickListener, FloatingGatePassAdapter.AdapterCallbackInterface {
    /**
     * Backing list shared with the adapter; besides real models it can hold null rows added by
     * addLoader (ten) or add_ (two), which the response paths strip again.
     */
    private ArrayList<FloatingGatePassModel> floatingGatePassModelArrayList = new ArrayList<>();
    private EditText stock_search;
    private ImageView iv_gate_out_filter;
    private FloatingGatePassAdapter floatingGatePassAdapter;
    /**
     * Page size sent as "limit" on every list request.
     */
    private Integer limit = 10;

    private RecyclerView rv_gate_out;
    private TextView tv_gate_pass_count;
    /**
     * Number of rows from the end at which the scroll listener asks for the next page.
     */
    private Integer visibleThreshold = 3;
    private Integer lastVisibleItem = 0, totalItemCount = 0;
    /**
     * True only while the server reports more records than are loaded; cleared before each page
     * request so one scroll burst sends at most one request.
     */
    private boolean hasNext = false;

    /**
     * Latest list request, kept so search and refresh can cancel it before starting over.
     */
    private Call<Object> call;
    /**
     * Runs the delayed page loads; search and refresh clear its queue so a load queued for an old
     * query never runs.
     */
    private final Handler loadHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);

            // The list layout is inflated into drawerAddLayout and appended after its existing
            // children.
            ConstraintLayout mainLayout = (ConstraintLayout) getLayoutInflater()
                    .inflate(R.layout.activity_inward_vehicle, drawerAddLayout, false);
            drawerAddLayout.addView(mainLayout, drawerAddLayout.getChildCount());

            tvTitle.setText(getResources().getString(R.string.floating_gate_pass));
            init(mainLayout);

            // Count starts at the list size, which is 0 here, until the first response sets the
            // real total.
            tv_gate_pass_count.setText(getResources().getString(R.string.floating_count_, String.valueOf(floatingGatePassModelArrayList.size())));

            floatingGatePassAdapter = new FloatingGatePassAdapter(floatingGatePassModelArrayList, this, this);
            rv_gate_out.setAdapter(floatingGatePassAdapter);
            // Ten null rows are inserted before the first request; the offset 0 response or
            // failure clears them all through removeLoader.
            addLoader();
            floatingGatePassAdapter.notifyDataSetChanged();

            // First page: offset 0, page size 10, current search text trimmed.
            callListData(0, limit, stock_search.getText().toString().trim());

        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Appends ten null rows; callers must notify the adapter themselves.
     */
    private void addLoader() {
        for (int i = 0; i < 10; i++) {
            floatingGatePassModelArrayList.add(null);
        }
    }

    /**
     * Requests one page and merges it into the list; offset is the number of real rows already
     * loaded, so 0 means a fresh list.
     */
    private void callListData(int offset, int limit, String search_key) {
        try {
            // With no connection the method returns before any request, so the null rows already
            // added are left in the list.
            if (!checkConnection()) {
                toast(getResources().getString(R.string.no_network_connection_founded));
                return;
            }
            RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, String> hashMap = new HashMap<>();
            // The request is scoped to the signed-in user's id and carries paging and search as
            // string values.
            hashMap.put("service_advisor_id", userModel.getId());
            hashMap.put("offset", String.valueOf(offset));
            hashMap.put("limit", String.valueOf(limit));
            hashMap.put("search_key", search_key);

            call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.floating_gate_pass__get), hashMap);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // A first page replaces everything, so clearing the list removes all ten
                    // initial null rows; later pages only drop the two rows add_ appended.
                    if (offset == 0) {
                        removeLoader();
                    } else {
                        // Rows are removed only when the last entry is null, so a list that a
                        // search or refresh has already refilled does not lose real rows.
                        if (floatingGatePassModelArrayList.size() > 0 && floatingGatePassModelArrayList.get(floatingGatePassModelArrayList.size() - 1) == null) {
                            remove_();
                            remove_();
                        }
                    }
                    try {
                        if (response.code() == 200) {
                            // The untyped body is written back to JSON with Gson and read again as
                            // ListResponseModel, with DoubleSerializer registered for Double
                            // values both ways.
                            String responseString = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            ListResponseModel listResponseModel = new GsonBuilder().
                                    registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(responseString, ListResponseModel.class);
                            if (listResponseModel.isSuccess()) {
                                // Insertion starts after the rows already present, so only the new
                                // page is announced to the adapter.
                                int insertStart = floatingGatePassModelArrayList.size();
                                floatingGatePassModelArrayList.addAll(listResponseModel.getFloatingGatePassModelArrayList());
                                // The null rows are gone by now, so size counts real rows only;
                                // with 25 total records, pages of 10 give 15, then 5, then 0, so a
                                // third scroll fetch happens and then no more.
                                hasNext = listResponseModel.getTotal_records().intValue() - floatingGatePassModelArrayList.size() > 0;
                                // Totals above 1 use the floating_count_ string and totals of 0 or
                                // 1 use floating_count.
                                if (listResponseModel.getTotal_records().intValue() > 1) {
                                    tv_gate_pass_count.setText(getResources().getString(R.string.floating_count_, String.valueOf(listResponseModel.getTotal_records())));
                                } else {
                                    tv_gate_pass_count.setText(getResources().getString(R.string.floating_count, String.valueOf(listResponseModel.getTotal_records())));
                                }
                                floatingGatePassAdapter.notifyItemRangeInserted(insertStart, floatingGatePassModelArrayList.size() - insertStart);
                            } else {
                                // Shows the first entry of errors, otherwise error, otherwise
                                // message; if all are empty nothing is shown.
                                if (listResponseModel.getErrors().size() > 0)
                                    toast(listResponseModel.getErrors().get(0));
                                else if (listResponseModel.getError() != null)
                                    toast(listResponseModel.getError());
                                else if (listResponseModel.getMessage() != null)
                                    toast(listResponseModel.getMessage());
                            }
                        } else if (response.code() == 401) {
                            // An unauthorized status signs the user out instead of showing an
                            // error.
                            logout(true);
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                    } catch (Throwable e) {
                        except(String.valueOf(e), e);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The network message is shown only when the connection is down; other
                    // failures just end the load.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    if (offset == 0) {
                        removeLoader();
                    } else {
                        if (floatingGatePassModelArrayList.size() > 0 && floatingGatePassModelArrayList.get(floatingGatePassModelArrayList.size() - 1) == null) {
                            remove_();
                            remove_();
                        }
                    }
                    // Without a server total the label falls back to the number of rows left in
                    // the list.
                    if (floatingGatePassModelArrayList.size() > 1) {
                        tv_gate_pass_count.setText(getResources().getString(R.string.floating_count_, String.valueOf(floatingGatePassModelArrayList.size())));
                    } else {
                        tv_gate_pass_count.setText(getResources().getString(R.string.floating_count, String.valueOf(floatingGatePassModelArrayList.size())));
                    }

                }
            });
        } catch (Throwable e) {
            // If building or sending the request throws, the list is trimmed the same way as after
            // a response so no null rows stay behind.
            if (offset == 0) {
                removeLoader();
            } else {
                if (floatingGatePassModelArrayList.size() > 0 && floatingGatePassModelArrayList.get(floatingGatePassModelArrayList.size() - 1) == null) {
                    remove_();
                    remove_();
                }
            }
            if (floatingGatePassModelArrayList.size() > 1) {
                tv_gate_pass_count.setText(getResources().getString(R.string.floating_count_, String.valueOf(floatingGatePassModelArrayList.size())));
            } else {
                tv_gate_pass_count.setText(getResources().getString(R.string.floating_count, String.valueOf(floatingGatePassModelArrayList.size())));
            }
            except(String.valueOf(e), e);
        }
    }

    /**
     * Empties the list and redraws the whole adapter.
     */
    private void removeLoader() {
        floatingGatePassModelArrayList.clear();
        floatingGatePassAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the views and sets up the scroll, search and refresh handlers.
     */
    private void init(View v) {
        SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        stock_search = v.findViewById(R.id.stock_search);
        stock_search.setHint(getResources().getString(R.string.search_vehicle_customer));
        iv_gate_out_filter = v.findViewById(R.id.iv_gate_out_filter);
        tv_gate_pass_count = v.findViewById(R.id.tv_gate_pass_count);

        rv_gate_out = v.findViewById(R.id.rv_gate_out);
        // The layout manager comes from the inflated layout; the cast requires it to be a
        // LinearLayoutManager.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv_gate_out.getLayoutManager();
        // No item animations run while null rows are inserted and removed.
        rv_gate_out.setItemAnimator(null);
        rv_gate_out.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling only triggers a fetch while more records exist on the server.
                if (hasNext) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // load the next page when close to the end of the list
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // hasNext is cleared first so later scroll events cannot queue a second
                        // request before this page returns.
                        hasNext = false;
                        try {

                            // Offset is read before add_ appends its two nulls; with 10 real rows
                            // and the last visible at position 7, 10 <= 7 + 3 triggers and sends
                            // offset 10.
                            int offset = floatingGatePassModelArrayList.size();
                            add_();
                            // The request waits 500 ms after the two null rows are shown.
                            loadHandler.postDelayed(() -> {
                                try {
                                    callListData(offset, limit, stock_search.getText().toString().trim());
                                } catch (IndexOutOfBoundsException e) {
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
                // Only a request that has been executed is cancelled; call is null before the
                // first request.
                if (call != null && call.isExecuted()) {
                    call.cancel();
                }
                // Each edit resets the list to ten null rows and drops any queued page load before
                // requesting offset 0 with the new text.
                floatingGatePassModelArrayList.clear();
                addLoader();
                floatingGatePassAdapter.notifyDataSetChanged();
                loadHandler.removeCallbacksAndMessages(null);
                // Paging stays off until the new first page sets hasNext from its total.
                hasNext = false;
                callListData(0, limit, stock_search.getText().toString().trim());
                // Scrolls back to the top so the restarted list is viewed from its first row.
                rv_gate_out.smoothScrollToPosition(0);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh follows the same reset as a search edit, keeping the current search
                // text.
                if (call != null && call.isExecuted()) {
                    call.cancel();
                }
                floatingGatePassModelArrayList.clear();
                addLoader();
                floatingGatePassAdapter.notifyDataSetChanged();
                loadHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                // The swipe spinner is stopped at once; the null rows in the list stand for the
                // pending load.
                swipeRefreshLayout.setRefreshing(false);
                callListData(0, limit, stock_search.getText().toString().trim());
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Appends two null rows at the end and announces them as one inserted range starting at size
     * minus 2.
     */
    private void add_() {
        try {
            floatingGatePassModelArrayList.add(null);
            floatingGatePassModelArrayList.add(null);
            floatingGatePassAdapter.notifyItemRangeInserted(floatingGatePassModelArrayList.size() - 2, 2);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Removes the last row and reports that single removal to the adapter; called twice per page
     * to undo add_.
     */
    private void remove_() {
        try {
            int removeIndex = floatingGatePassModelArrayList.size() - 1;
            floatingGatePassModelArrayList.remove(removeIndex);
            floatingGatePassAdapter.notifyItemRemoved(removeIndex);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    @Override
    public void callbyPosition(Integer position) {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", String.valueOf(floatingGatePassModelArrayList.get(position).getJobCardId()));
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.floating_gate_pass__view__get_data), hashMap);

        // The progress helper receives the call; every onResponse branch and onFailure dismiss it.
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            // The body goes through Gson to a string and then into an org.json
                            // object so nested fields can be read with opt methods.
                            String responseString = new GsonBuilder().
                                    registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject responseObject = new JSONObject(responseString);
                            if (responseObject.optBoolean("success")) {
                                JSONObject jo = new JSONObject();

                                // Image names and the attachment path are copied only when
                                // floating_gate_pass, job_order and gate_log are all present;
                                // otherwise those keys are missing from the model.
                                if (responseObject.optJSONObject("floating_gate_pass") != null && responseObject.
                                        optJSONObject("floating_gate_pass").optJSONObject("job_order") != null && responseObject.
                                        optJSONObject("floating_gate_pass").optJSONObject("job_order").optJSONObject("gate_log") != null) {
                                    JSONObject jo2 = responseObject.optJSONObject("floating_gate_pass").optJSONObject("job_order").optJSONObject("gate_log");
                                    jo.put("vehicleImage", jo2.optJSONObject("vehicle_attachment").optString("name"));
                                    jo.put("kmImage", jo2.optJSONObject("km_attachment").optString("name"));
                                    jo.put("driverImage", jo2.optJSONObject("driver_attachment").optString("name"));
                                    jo.put("chasisImage", jo2.optJSONObject("chassis_attachment").optString("name"));
                                    jo.put("attachmentPath", responseObject.optJSONObject("floating_gate_pass").optString("gate_in_attachment_path"));

                                }
                                // The keys are the names VehicleGateOutModel reads, while the
                                // values come from differently named response fields. This pairing
                                // decides which value each field of the detail view shows:
                                // gate_in_date the driver name, gate_in_time the driver mobile,
                                // vehilce_image the job card no.
                                JSONObject jo2 = new JSONObject();
                                // registration_number goes into km_image, model_name into
                                // driver_image and floating_gate_out_length into chassis_image.
                                jo2.put("vehilce_image", responseObject.optJSONObject("floating_gate_pass").optString("job_card_number"));
                                jo2.put("gate_in_date", responseObject.optJSONObject("floating_gate_pass").optJSONObject("job_order").optString("driver_name"));
                                jo2.put("gate_in_time", responseObject.optJSONObject("floating_gate_pass").optJSONObject("job_order").optString("driver_mobile_number"));
                                jo2.put("km_image", responseObject.optJSONObject("floating_gate_pass").optJSONObject("job_order").optJSONObject("vehicle").optString("registration_number"));
                                jo2.put("driver_image", responseObject.optJSONObject("floating_gate_pass").optJSONObject("job_order").optJSONObject("vehicle").optJSONObject("model").optString("model_name"));
                                jo2.put("chassis_image", responseObject.optJSONObject("floating_gate_pass").optString("floating_gate_out_length"));
                                // captured_by holds the tapped row's job card id, not a value from
                                // the response.
                                jo2.put("captured_by", String.valueOf(floatingGatePassModelArrayList.get(position).getJobCardId()));
                                jo.put("driverModel", jo2);

                                // Each float log becomes one material row: part code into
                                // item_description, part name into item_make, qty into item_model,
                                // outward_date into item_serial_no, inward_date into qty, and the
                                // status name into remarks.
                                JSONArray jsonArray = responseObject.optJSONObject("floating_gate_pass").optJSONArray("float_logs");
                                JSONArray array = new JSONArray();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = (JSONObject) jsonArray.opt(i);

                                    JSONObject jo1 = new JSONObject();
                                    jo1.put("item_description", object.optJSONObject("float_stock").optJSONObject("part").optString("code"));
                                    jo1.put("item_make", object.optJSONObject("float_stock").optJSONObject("part").optString("name"));
                                    jo1.put("item_model", object.optString("qty"));
                                    jo1.put("item_serial_no", object.optString("outward_date"));
                                    jo1.put("qty", object.optString("inward_date"));
                                    jo1.put("remarks", object.optJSONObject("status").optString("name"));
                                    array.put(jo1);
                                }
                                jo.put("materialOutwardEditModelArrayList", array);
                                // The assembled object is parsed into VehicleGateOutModel with the
                                // same Gson setup and passed as the "model" extra.
                                VehicleGateOutModel vehicleGateOutModel = new GsonBuilder().
                                        registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jo.toString(), VehicleGateOutModel.class);

                                new IntentHelpers(FloatingGatePassListActivity.this, FloatingGatePassListActivity.this).forwardIntent(new Intent(FloatingGatePassListActivity.this, FloatingOutViewActivity.class).putExtra("model", vehicleGateOutModel));
                            } else {
                                // A failed lookup reuses the errors, error, message order of the
                                // list screen.
                                SuccessModel successModel = new GsonBuilder().
                                        registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(responseObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0)
                                    toast(successModel.getErrors().get(0));
                                else if (successModel.getError() != null)
                                    toast(successModel.getError());
                                else if (successModel.getMessage() != null)
                                    toast(successModel.getMessage());
                            }
                        } catch (Throwable e) {
                            except(String.valueOf(e), e);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }

                    // Reached after every status branch, including when the 200 branch catches an
                    // exception, so the progress never stays open after a response.
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A failed request reports either the missing connection or a general server
                    // error.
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
}
