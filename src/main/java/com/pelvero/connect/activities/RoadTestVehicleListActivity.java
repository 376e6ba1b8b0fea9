/*
 * Shows a paged, searchable list of road-test gate passes for the signed-in service advisor, and
 * opens a detail screen for a tapped row. onCreate builds the drawer layout, fills the list with
 * ten null rows and requests the first page; the response clears those nulls and appends real
 * rows. Scrolling near the end appends two null rows and, after 500 ms, requests the next page
 * starting at the current real-row count. Typing in the search box or swiping to refresh cancels
 * the stored request and restarts at offset zero. A tapped row goes through callbyPosition to
 * callNext, which fetches the pass, flattens nested job-order fields and forwards the result to
 * RoadTestPassInOutActivity.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.RoadTestVehicleAdapter;
import com.pelvero.connect.models.ListResponseModel;
import com.pelvero.connect.models.RoadTestPassModel;
import com.pelvero.connect.models.RoadTestPassViewModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoadTestVehicleListActivity extends BaseDrawerActivity implements View.OnClickListener, RoadTestVehicleAdapter.AdapterCallbackInterface {

    /**
     * Its trimmed text is sent as search_key on every page request, including paging, so later
     * pages stay within the current search.
     */
    private EditText stock_search;
    /**
     * Backing list shared with the adapter. Null entries are placeholders: ten before a first
     * page, and two at the tail while a further page loads. Real models are appended once those
     * nulls are removed.
     */
    private ArrayList<RoadTestPassModel> roadTestVehicleModelArraylist = new ArrayList<>();
    /**
     * Latest list request, kept so that search and refresh can cancel it. callNext uses its own
     * local call and never touches this field.
     */
    private Call<Object> call;
    private ImageView iv_gate_out_filter;
    private TextView tv_gate_pass_count;
    private RecyclerView rv_gate_out;
    private RoadTestVehicleAdapter inwardVehicleAdapter;
    /**
     * limit is the page size sent with each request. visibleThreshold is how close to the end the
     * last visible row must be to load more. For example, with 20 items and row 17 visible, 20 <=
     * 17 + 3, so the next page is requested.
     */
    private Integer limit = 10, visibleThreshold = 3;
    private Integer totalItemCount = 0, lastVisibleItem = 0;
    /**
     * True only while the server reports more records than the list holds. It is cleared before
     * each page request so further scroll events cannot start a second request until a response
     * sets it again.
     */
    private boolean hasNext = false;
    /**
     * Runs the delayed page request. Search and refresh clear its queue so that a pending request
     * for an older query never fires.
     */
    private final Handler pageHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated with drawerAddLayout as parent so the layout params resolve, but not
            // attached until the explicit addView that places it after the existing children.
            ConstraintLayout viewGroup = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_inward_vehicle, drawerAddLayout, false);
            drawerAddLayout.addView(viewGroup, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.road_test_gate_pass));
            init(viewGroup);
            // The list is still empty here, so the count starts at zero until the first response.
            tv_gate_pass_count.setText(getResources().getString(R.string.road_test_vehicle_count, String.valueOf(roadTestVehicleModelArraylist.size())));


            inwardVehicleAdapter = new RoadTestVehicleAdapter(roadTestVehicleModelArraylist, this, this);
            rv_gate_out.setAdapter(inwardVehicleAdapter);

            // Null rows are added after the adapter is set, and notifyDataSetChanged makes them
            // appear before the first page arrives.
            addLoader();
            inwardVehicleAdapter.notifyDataSetChanged();
            callListData(0, limit, stock_search.getText().toString().trim());
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Only appends; every caller sends its own adapter notification afterwards.
     */
    private void addLoader() {
        for (int i = 0; i < 10; i++) {
            roadTestVehicleModelArraylist.add(null);
        }
    }

    /**
     * offset is the index of the first record to fetch. For later pages it equals the real-row
     * count when the scroll triggered. When offline it returns before any request and leaves the
     * list as it is.
     */
    private void callListData(int offset, int limit, String search_key) {
        try {
            if (!checkConnection()) {
                toast(getResources().getString(R.string.no_network_connection_founded));
                return;
            }
            RetroFotAPIInterface service = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);

            // All values except the advisor id are sent as strings.
            HashMap map = new HashMap<>();
            map.put("service_advisor_id", userModel.getId());
            map.put("offset", String.valueOf(offset));
            map.put("limit", String.valueOf(limit));
            map.put("search_key", search_key);

            // Stored in the field so a later search or refresh can cancel it.
            call = service.HashMpaDetails(url + getResources().getString(R.string.road_test_gate_pass__get), map);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // For the first page, clearing removes the ten nulls. For a later page, the
                    // two nulls from add_ are removed only while the tail is still null, so real
                    // rows are never dropped.
                    if (offset == 0) removeLoader();
                    else {
                        if (roadTestVehicleModelArraylist.size() > 0)
                            if (roadTestVehicleModelArraylist.get(roadTestVehicleModelArraylist.size() - 1) == null) {
                                remove_();
                                remove_();
                            }
                    }
                    try {
                        if (response.code() == 200) {
                            // Retrofit yields the body as a generic Object, so it is written back
                            // to JSON and parsed again into ListResponseModel. Both Gson instances
                            // register DoubleSerializer for Double values.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String responsestring = gson.toJson(response.body());
                            ListResponseModel generalResponse = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(responsestring, ListResponseModel.class);
                            if (generalResponse.isSuccess()) {
                                roadTestVehicleModelArraylist.addAll(generalResponse.getRoadTestPassModelArrayList());
                                // For example, 25 total records with 20 rows loaded leaves 5
                                // remaining, so hasNext is true. At 25 rows it becomes false and
                                // scrolling stops requesting.
                                hasNext = generalResponse.getTotal_records() - roadTestVehicleModelArraylist.size() > 0;
                                // Totals above one use the first string resource; zero and one use
                                // the second.
                                if (generalResponse.getTotal_records() > 1)
                                    tv_gate_pass_count.setText(getResources().getString(R.string.road_test_vehicle_count, String.valueOf(generalResponse.getTotal_records())));
                                else
                                    tv_gate_pass_count.setText(getResources().getString(R.string.road_test_vehicle_count_, String.valueOf(generalResponse.getTotal_records())));
                                // Rows before offset were already in place, so only the new tail
                                // is announced. For example, offset 10 with a page of 10 gives a
                                // list of 20, so 10 rows are inserted at index 10.
                                inwardVehicleAdapter.notifyItemRangeInserted(offset, roadTestVehicleModelArraylist.size() - offset);
                            } else {
                                // Only one message is shown, in this order: the first entry of
                                // errors, then error, then message.
                                if (generalResponse.getErrors().size() > 0) {
                                    toast(generalResponse.getErrors().get(0));
                                } else if (generalResponse.getError() != null) {
                                    toast(generalResponse.getError());
                                } else if (generalResponse.getMessage() != null) {
                                    toast(generalResponse.getMessage());
                                }
                            }
                        } else if (response.code() == 401) {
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
                    // The offline toast is shown only when no connection is found. Placeholder
                    // cleanup then follows the same rule as a response, so the loading rows
                    // disappear either way.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    if (offset == 0) removeLoader();
                    else {
                        if (roadTestVehicleModelArraylist.size() > 0)
                            if (roadTestVehicleModelArraylist.get(roadTestVehicleModelArraylist.size() - 1) == null) {
                                remove_();
                                remove_();
                            }
                    }
                }
            });
        } catch (Throwable e) {
            // An exception while building or enqueueing the request also removes the placeholders
            // before it is reported.
            if (offset == 0) removeLoader();
            else {
                if (roadTestVehicleModelArraylist.size() > 0)
                    if (roadTestVehicleModelArraylist.get(roadTestVehicleModelArraylist.size() - 1) == null) {
                        remove_();
                        remove_();
                    }
            }
            except(String.valueOf(e), e);
            toast("" + e);
        }
    }

    /**
     * Clears the whole list, not just the nulls. It is reached only for offset zero, when the list
     * holds only the ten nulls.
     */
    private void removeLoader() {
        roadTestVehicleModelArraylist.clear();
        inwardVehicleAdapter.notifyDataSetChanged();
    }

    private void init(View viewGroup) {
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) viewGroup.findViewById(R.id.swipeRefreshLayout);
        stock_search = (EditText) viewGroup.findViewById(R.id.stock_search);
        stock_search.setHint(getResources().getString(R.string.search_vehicle_customer));
        iv_gate_out_filter = (ImageView) viewGroup.findViewById(R.id.iv_gate_out_filter);
        tv_gate_pass_count = (TextView) viewGroup.findViewById(R.id.tv_gate_pass_count);
        rv_gate_out = (RecyclerView) viewGroup.findViewById(R.id.rv_gate_out);

        // The layout manager is set by the layout and cast here. The scroll listener reads its
        // item count and last visible position.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_gate_out.getLayoutManager();
        // With no animator, the frequent null-row inserts and removals apply immediately.
        rv_gate_out.setItemAnimator(null);
        rv_gate_out.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Also blocks paging while a page request is pending, because hasNext was cleared
                // when it was queued.
                if (!hasNext) return;
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Cleared first so the next scroll events during the delay cannot queue a
                    // duplicate request.
                    hasNext = false;
                    try {
                        // Captured before add_ appends its two nulls, so the offset counts only
                        // real rows. For example, 10 rows gives start 10 and a list size of 12.
                        int start = roadTestVehicleModelArraylist.size();
                        add_();
                        // Run through pageHandler so that search and refresh can drop the request
                        // before it fires.
                        pageHandler.postDelayed(() -> {
                            try {
                                callListData(start, limit, stock_search.getText().toString().trim());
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
        });

        stock_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit drops any queued page request, blocks paging, cancels an executed
                // call, resets to ten null rows and reloads from offset zero, so every keystroke
                // starts a new request.
                pageHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                if (call != null)
                    if (call.isExecuted())
                        call.cancel();
                roadTestVehicleModelArraylist.clear();
                addLoader();
                inwardVehicleAdapter.notifyDataSetChanged();
                callListData(0, limit, stock_search.getText().toString().trim());
                // Returns to the top, where the new first page will be inserted.
                rv_gate_out.smoothScrollToPosition(0);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Performs the same reset as a search edit, keeping the current search
                        // text.
                        if (call != null)
                            if (call.isExecuted())
                                call.cancel();

                        roadTestVehicleModelArraylist.clear();
                        addLoader();
                        inwardVehicleAdapter.notifyDataSetChanged();
                        pageHandler.removeCallbacksAndMessages(null);
                        hasNext = false;
                        // Hides the swipe indicator at once; the null rows stand in for the
                        // pending load.
                        mSwipeRefreshLayout.setRefreshing(false);
                        callListData(0, limit, stock_search.getText().toString().trim());
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Two nulls are appended together and notified as one range at the last two positions. The
     * response removes them with two matching remove_ calls.
     */
    private void add_() {
        try {
            roadTestVehicleModelArraylist.add(null);
            roadTestVehicleModelArraylist.add(null);
            inwardVehicleAdapter.notifyItemRangeInserted(roadTestVehicleModelArraylist.size() - 2, 2);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * After removal the new size equals the index that was removed, which is the position reported
     * to the adapter.
     */
    private void remove_() {
        try {
            roadTestVehicleModelArraylist.remove(roadTestVehicleModelArraylist.size() - 1);
            inwardVehicleAdapter.notifyItemRemoved(roadTestVehicleModelArraylist.size());
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    @Override
    public void callbyPosition(Integer position) {
        callNext(roadTestVehicleModelArraylist.get(position));
    }

    /**
     * Fetches one gate pass by id and shows a progress bar tied to the call. Every response and
     * failure path dismisses that progress bar.
     */
    private void callNext(RoadTestPassModel model) {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetroFotAPIInterface service = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap map = new HashMap<>();
        map.put("gate_pass_id", String.valueOf(model.getId()));
        Call<Object> call = service.HashMpaDetails(url + getString(R.string.road_test_gate_pass__view__get_data), map);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String responsestring = gson.toJson(response.body());
                            // Parsed with org.json so fields can be added before mapping onto
                            // RoadTestPassViewModel.
                            JSONObject jsonObject = new JSONObject(responsestring);
                            if (jsonObject.optBoolean("success")) {
                                JSONObject data = jsonObject.optJSONObject("road_test_gate_pass");
                                // optInt yields 0 when the field is absent, which matches neither
                                // branch below, so no name or contact is copied.
                                Integer road_test_done_by_id = data.optInt("road_test_done_by_id");
                                // The attachment path plus a slash forms the prefix for each
                                // attachment file name below.
                                String attachments_url = data.optString("gate_in_attachment_path") + "/";
                                // Without a job_order, data is mapped unchanged.
                                if (data.optJSONObject("job_order") != null) {
                                    JSONObject job_order = data.optJSONObject("job_order");
                                    data.put("JOnumber", job_order.optString("number"));
                                    // The done-by id picks the source of name and contact: 8101
                                    // copies them from road_test_prefered_by, 8100 from the job
                                    // order's driver fields. Any other value leaves them unset.
                                    if (road_test_done_by_id == 8101) {
                                        if (data.optJSONObject("road_test_prefered_by") != null) {
                                            data.put("name", data.optJSONObject("road_test_prefered_by").optString("name"));
                                            data.put("contact_number", data.optJSONObject("road_test_prefered_by").optString("contact_number"));
                                        }
                                    } else if (road_test_done_by_id == 8100) {//driver
                                        data.put("name", job_order.optString("driver_name"));
                                        data.put("contact_number", job_order.optString("driver_mobile_number"));
                                    }
                                    // Registration and model are copied only when both the vehicle
                                    // and its model object exist.
                                    if (job_order.optJSONObject("vehicle") != null)
                                        if (job_order.optJSONObject("vehicle").optJSONObject("model") != null) {
                                            data.put("registration_number", job_order.optJSONObject("vehicle").optString("registration_number"));
                                            data.put("model", job_order.optJSONObject("vehicle").optJSONObject("model"));
                                        }
                                    if (job_order.optJSONObject("gate_log") != null) {
                                        JSONObject gate_log = job_order.optJSONObject("gate_log");
                                        data.put("attachment1", attachments_url + gate_log.optJSONObject("vehicle_attachment").optString("name"));
                                        data.put("attachment2", attachments_url + gate_log.optJSONObject("km_attachment").optString("name"));
                                        data.put("attachment3", attachments_url + gate_log.optJSONObject("driver_attachment").optString("name"));
                                        data.put("attachment4", attachments_url + gate_log.optJSONObject("chassis_attachment").optString("name"));
                                    }
                                }
                                // The flattened object is mapped with the same Gson instance and
                                // passed as the "model" extra to the next screen.
                                RoadTestPassViewModel posting = gson.fromJson(data.toString(), RoadTestPassViewModel.class);
                                new IntentHelpers(RoadTestVehicleListActivity.this, RoadTestVehicleListActivity.this).forwardIntent(new Intent(RoadTestVehicleListActivity.this, RoadTestPassInOutActivity.class).putExtra("model", posting));
                            } else {
                                // Failure bodies are mapped onto SuccessModel, with the same
                                // error, then message, order as the list request.
                                SuccessModel generalResponse = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (generalResponse.getErrors().size() > 0) {
                                    toast(generalResponse.getErrors().get(0));
                                } else if (generalResponse.getError() != null) {
                                    toast(generalResponse.getError());
                                } else if (generalResponse.getMessage() != null) {
                                    toast(generalResponse.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            // Parse errors are only printed, and the progress bar is still
                            // dismissed after this block.
                            e.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The message is chosen by connectivity: the offline notice when no connection
                    // is found, otherwise the generic server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            // Also dismisses the progress bar if showing it or enqueueing throws.
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }
}
