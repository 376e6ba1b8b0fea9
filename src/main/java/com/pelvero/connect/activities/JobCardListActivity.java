/*
 * Fetches job cards for the logged-in floor supervisor page by page, with search text and an
 * optional filter, and shows them in a RecyclerView through JobCardListAdapter.
 * jobCardListModelArrayList is shared with the adapter, so changes to it are followed by adapter
 * notify calls. Fresh loads with offset 0 start from onCreate, a search edit, a swipe refresh or a
 * filter result. Scrolling near the end while hasNext is true appends the next page after a short
 * delay. The first unfiltered reply also yields filterModel, which the filter button hands to the
 * filter screen and whose returned value is sent with every later request.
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
import com.pelvero.connect.adapter.JobCardListAdapter;
import com.pelvero.connect.interfaces.IntentCallInterface;
import com.pelvero.connect.models.FilterModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.JobCardListResponseModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged list of job cards, the sister of InwardVehicleListActivity on the same layout. Null
 * entries in jobCardListModelArrayList are placeholder rows: ten on a fresh load, two while a
 * further page is fetched. A row opens the job card in the view screen (flag 2) or, while it has
 * no bay, the bay assignment.
 */
public class JobCardListActivity extends BaseDrawerActivity implements View.OnClickListener,
        IntentCallInterface, JobCardListAdapter.bayAssignInterface {
    /**
     * Its trimmed text is the search_key of every request, including next-page loads.
     */
    private EditText stock_search;
    private RecyclerView rv_gate_out;
    private TextView tv_gate_pass_count;
    /**
     * Shared with the adapter: real rows come first, and any null entries are loading
     * placeholders.
     */
    private ArrayList<JobCardListModel> jobCardListModelArrayList = new ArrayList<>();
    private JobCardListAdapter jobCardListAdapter;
    /**
     * The most recently enqueued request; a search edit or a refresh cancels it before starting a
     * fresh load.
     */
    private Call<Object> call;
    /**
     * limit is the page size sent to the server. visibleThreshold is how close to the end the last
     * visible row must get before the next page loads. The chained assignment starts both
     * lastVisibleItem and totalItemCount at 0.
     */
    private Integer
            limit = 10,
            visibleThreshold = 3,
            lastVisibleItem,
            totalItemCount = lastVisibleItem = 0;
    /**
     * Null until the first unfiltered reply or a filter result fills it; once set, its fields are
     * sent with every request.
     */
    private FilterModel filterModel;
    /**
     * True only after a successful page leaves records unfetched. It is cleared before each
     * next-page load and on every reset, so each page is requested once.
     */
    private boolean hasNext = false;
    /**
     * Runs the delayed next-page loads. Resets remove everything queued on it, so an old page
     * request cannot fire after the list is rebuilt.
     */
    private final Handler pageHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout contentView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_inward_vehicle, drawerAddLayout, false);
            drawerAddLayout.addView(contentView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.job_card));
            init(contentView);
            // The list is still empty at this point, so the count starts at 0 until a reply brings
            // the server total.
            tv_gate_pass_count.setText(getResources().getString(R.string.job_card_count) +
                    jobCardListModelArrayList.size() + ")");
            // The row button follows the user's job-card permission: 1 (bay edit) always shows it,
            // 2 (split order edit) only for the split-order statuses, 0 never.
            jobCardListAdapter = new JobCardListAdapter(jobCardListModelArrayList, this, this,
                    new PermissionHelper(userModel, this).JobCardView(), this);
            rv_gate_out.setAdapter(jobCardListAdapter);
            // Ten placeholder rows show while the first page loads; the reply's removeLoader
            // clears them.
            addLoader();
            jobCardListAdapter.notifyDataSetChanged();
            callListData(0, limit, stock_search.getText().toString().trim());
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Adds ten nulls without notifying; each caller notifies the adapter afterwards.
     */
    private void addLoader() {
        for (int i = 0; i < 10; i++) {
            jobCardListModelArrayList.add(null);
        }
    }

    /**
     * offset 0 means a fresh load that replaces the list. Any other offset appends after the two
     * placeholder rows that add_ put at the end.
     */
    private void callListData(int offset, int Limit, String searchKeys) {
        // Any throwable while building or enqueueing the request is caught below, which undoes the
        // placeholders the same way the callbacks do.
        try {
            // Offline, no request is sent and only a toast is shown.
            if (!checkConnection())
                toast(getResources().getString(R.string.no_network_connection_founded));
            else {
                RetroFotAPIInterface fotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                // offset and limit go as strings; the supervisor id is the logged-in user's.
                HashMap body = new HashMap<>();
                body.put("floor_supervisor_id", userModel.getId());
                body.put("offset", String.valueOf(offset));
                body.put("limit", String.valueOf(Limit));
                body.put("search_key", searchKeys);
                // The filter screen runs in its job-card form (flag 1): date, job card no, reg
                // no, customer, model, status, job order type, service type and quote type.
                if (filterModel != null) {
                    // The filter date's slashes become dashes, so a filter date a/b/c is sent as
                    // a-b-c.
                    body.put("date", filterModel.getGateIndate().replaceAll("/", "-"));
                    body.put("reg_no", filterModel.getVehicleNumber());
                    body.put("job_card_no", filterModel.getGateInNumber());
                    body.put("status_id", filterModel.getStatusModel().getId_());
                    body.put("model_id", filterModel.getVehicleModel().getId_());
                    body.put("customer_id", filterModel.getCustomerModel().getId_());
                    body.put("type_id", filterModel.getJobOrderModel().getId_());
                    body.put("service_type_id", filterModel.getServiceModel().getId_());
                    body.put("quote_type_id", filterModel.getQuoteModel().getId_());
                }
                // The endpoint is the base url plus index 11 of job_cards_api. The call is kept in
                // the field so a reset can cancel it.
                call = fotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[11], body);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        // A fresh load clears the whole list, placeholders and old rows alike, so
                        // the page it adds starts at position 0.
                        if (offset == 0) {
                            removeLoader();
                        } else {
                            // The pair from add_ is removed only while the last row is still a
                            // placeholder, so a second reply cannot take off real rows.
                            if (jobCardListModelArrayList.size() > 0)
                                if (jobCardListModelArrayList.get(jobCardListModelArrayList.size() - 1) == null) {
                                    remove_();
                                    remove_();
                                }
                        }
                        try {
                            if (response.code() == 200) {
                                String jsonData = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create()
                                        .toJson(response.body());
                                Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create();
                                JobCardListResponseModel model = gson.fromJson(jsonData, JobCardListResponseModel.class);
                                // The filter lists come with the first unfiltered page.
                                if (offset == 0 && filterModel == null)
                                    filterModel = gson.fromJson(jsonData, FilterModel.class);
                                if (model.isSuccess()) {
                                    jobCardListModelArrayList.addAll(model.getJobCardListModelArrayList());
                                    // For example, a total of 25 with 20 rows held gives true.
                                    // With 25 held it gives false, and scrolling stops loading.
                                    hasNext = model.getTotal_records() - jobCardListModelArrayList.size() > 0;
                                    tv_gate_pass_count.setText(getResources().getString(R.string.job_card_count) + model.getTotal_records() + ")");
                                    // The insert position is the request offset. It matches where
                                    // the rows landed because the offset was taken before add_ and
                                    // both placeholders were removed above.
                                    jobCardListAdapter.notifyItemRangeInserted(offset, model.getJobCardListModelArrayList().size());
                                } else {
                                    // The first listed error wins, then error, then message;
                                    // nothing shows when all are absent.
                                    if (model.getErrors().size() > 0)
                                        toast(model.getErrors().get(0));
                                    else if (model.getError() != null)
                                        toast(model.getError());
                                    else if (model.getMessage() != null)
                                        toast(model.getMessage());
                                }
                            } else if (response.code() == 401) {
                                // An unauthorised reply ends the session.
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
                        // A toast only appears when offline; the placeholder cleanup below runs
                        // either way, mirroring onResponse.
                        if (!checkConnection())
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        if (offset == 0) {
                            removeLoader();
                        } else {
                            if (jobCardListModelArrayList.size() > 0)
                                if (jobCardListModelArrayList.get(jobCardListModelArrayList.size() - 1) == null) {
                                    remove_();
                                    remove_();
                                }
                        }
                        // With no server total available, the count shows how many rows the list
                        // now holds.
                        tv_gate_pass_count.setText(getResources().getString(R.string.job_card_count) +
                                jobCardListModelArrayList.size() + ")");
                    }
                });
            }
        } catch (Throwable ex) {
            // Same placeholder cleanup as the callbacks, after which the count falls back to the
            // list size.
            if (offset == 0) {
                removeLoader();
            } else {
                if (jobCardListModelArrayList.size() > 0)
                    if (jobCardListModelArrayList.get(jobCardListModelArrayList.size() - 1) == null) {
                        remove_();
                        remove_();
                    }
            }
            tv_gate_pass_count.setText(getResources().getString(R.string.job_card_count) +
                    jobCardListModelArrayList.size() + ")");
            except(String.valueOf(ex), ex);
        }
    }

    /**
     * Clears every row, not just placeholders, so it is only used on fresh loads.
     */
    private void removeLoader() {
        jobCardListModelArrayList.clear();
        jobCardListAdapter.notifyDataSetChanged();
    }

    private void init(View contentView) {
        SwipeRefreshLayout swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        stock_search = contentView.findViewById(R.id.stock_search);
        stock_search.setHint(getResources().getString(R.string.search_vehicle_customer));
        ImageView iv_gate_out_filter = contentView.findViewById(R.id.iv_gate_out_filter);
        tv_gate_pass_count = contentView.findViewById(R.id.tv_gate_pass_count);
        rv_gate_out = contentView.findViewById(R.id.rv_gate_out);
        rv_gate_out.setNestedScrollingEnabled(false);
        // The LinearLayoutManager comes from the layout.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_gate_out.getLayoutManager();
        rv_gate_out.setItemAnimator(null);
        rv_gate_out.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positions are only checked while more records are expected. hasNext is false
                // during a page load, so scroll events then do nothing.
                if (hasNext) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // With 10 rows held and position 7 the last visible, 10 <= 7 + 3 holds and the
                    // next page is requested.
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Cleared at once so further scroll events cannot queue a second request
                        // for the same page.
                        hasNext = false;
                        try {
                            // Taken before add_ so the two placeholder rows are not counted in the
                            // server offset.
                            int offset = jobCardListModelArrayList.size();
                            add_();
                            // The request waits 500 ms on pageHandler, so a search edit or a
                            // refresh in that window drops it.
                            pageHandler.postDelayed(() -> {
                                try {
                                    callListData(offset, limit, stock_search.getText().toString().trim());
                                } catch (Throwable ex) {
                                    except(String.valueOf(ex), ex);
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
                // Every edit resets the list. Pending page loads and the running call are dropped,
                // hasNext is cleared, and ten placeholders replace the rows. A fresh load then
                // runs with the new text.
                pageHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                // Only a call that has been enqueued is cancelled.
                if (call != null)
                    if (call.isExecuted())
                        call.cancel();
                jobCardListModelArrayList.clear();
                addLoader();
                jobCardListAdapter.notifyDataSetChanged();
                callListData(0, limit, stock_search.getText().toString().trim());
                // Returns to the top so the new results are seen from the start.
                rv_gate_out.smoothScrollToPosition(0);
            }
        });
        // A refresh does the same reset as a search edit. Its own spinner is hidden at once
        // because the placeholder rows show the load.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (call != null)
                if (call.isExecuted())
                    call.cancel();
            jobCardListModelArrayList.clear();
            addLoader();
            jobCardListAdapter.notifyDataSetChanged();
            pageHandler.removeCallbacksAndMessages(null);
            hasNext = false;
            swipeRefreshLayout.setRefreshing(false);
            callListData(0, limit, stock_search.getText().toString().trim());
        });
        new TextHelpers().setOnClickListener(this, iv_gate_out_filter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the filter screen with the current filterModel, which may still be null before
            // the first reply; the result comes back to onActivityResult.
            case R.id.iv_gate_out_filter:
                IntentHelpers helpers = new IntentHelpers(this, this);
                Intent intent = new Intent(this, FilterSelectionActivity.class);
                // Any flag other than 0 gives the filter screen's job-card form.
                intent.putExtra("flag", 1);
                intent.putExtra("model", filterModel);
                // The request code is the first entry of the permissions int array;
                // onActivityResult checks the same value.
                helpers.startActivtyForResult(intent, getResources().getIntArray(R.array.permissions)[0]);
                break;
        }
    }

    /**
     * Appends the two placeholder rows shown while a further page loads; the pair of remove_ calls
     * in the reply takes them off again.
     */
    private void add_() {
        try {
            jobCardListModelArrayList.add(null);
            jobCardListModelArrayList.add(null);
            jobCardListAdapter.notifyItemRangeInserted(jobCardListModelArrayList.size() - 2, 2);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Removes the last row. After the removal, the size equals the removed row's former index,
     * which is what the adapter is told.
     */
    private void remove_() {
        try {
            jobCardListModelArrayList.remove(jobCardListModelArrayList.size() - 1);
            jobCardListAdapter.notifyItemRemoved(jobCardListModelArrayList.size());
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * "View": the job card opens in the view screen's job-card mode.
     */
    @Override
    public void callbyPosition(int position) {
        // The position indexes the shared list, counting rows from the top.
        JobCardListModel jobCardListModel = jobCardListModelArrayList.get(position);
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        Intent intent = new Intent(JobCardListActivity.this, intentHelpers.getRedirectClass().get(2));
        intent.putExtra("flag", 2);
        intent.putExtra("model", jobCardListModel);
        intentHelpers.forwardIntent(intent);
    }

    /**
     * "Assign Bay": the bay assignment screen (job card class 3) with the job card, as the view
     * screen's bay card opens it.
     */
    @Override
    public void callBayByPosition(Integer position) {
        JobCardListModel jobCardListModel = jobCardListModelArrayList.get(position);
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        Intent intent = new Intent(JobCardListActivity.this, intentHelpers.getJobCardClasses().get(3));
        intent.putExtra("model", jobCardListModel);
        intentHelpers.forwardIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.getWindow().getDecorView().clearFocus();
        // Only an OK result for the filter request applies. The list is not reset here; the
        // offset-0 reply clears it when it arrives.
        if (resultCode == Activity.RESULT_OK && requestCode == getResources().getIntArray(R.array.permissions)[0]) {
            // Reads the model from the returned data; the new filter applies to this load and
            // every later request.
            filterModel = data.getParcelableExtra("model");
            callListData(0, limit, stock_search.getText().toString().trim());
        }
    }
}
