/*
 * Lists gate-in passes in a paged RecyclerView, loading pages from the server by offset, limit and
 * a search key. Null entries in the shared list act as loading placeholders: ten are shown before
 * the first page, and two are appended while the next page loads. A response or failure removes
 * them before any real rows are added. Scrolling near the end, typing in the search box and
 * swipe-to-refresh all funnel into callListData. The hasNext flag and the stored call keep
 * requests from overlapping.
 */
package com.pelvero.connect.activities;

import android.annotation.SuppressLint;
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
import com.pelvero.connect.adapter.GateInPassAdapter;
import com.pelvero.connect.models.GateInPassModel;
import com.pelvero.connect.models.ListResponseModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GateInListActivity extends BaseDrawerActivity implements View.OnClickListener{
    private RecyclerView rv_gate_out ;
    private ImageView iv_gate_out_filter ;
    private TextView tv_gate_pass_count ;
    private GateInPassAdapter gateInPassAdapter;
    private ArrayList<GateInPassModel> gateInPassModelArrayList = new ArrayList<>();
    private EditText stock_search;

    /**
     * The latest request is kept so that a new search or refresh can cancel it before starting
     * over from offset 0.
     */
    private Call<Object> call;
    /**
     * Delayed page loads are posted here, so a reset can drop any that are still pending.
     */
    private final Handler loadHandler = new Handler();

    private Integer limit = 10;
    /**
     * A page is requested once the last visible row is within this many rows of the end.
     */
    private Integer visibleThreshold = 3;
    private Integer lastVisibleItem = 0, totalItemCount = 0;
    /**
     * Set only from a successful response, and cleared whenever a load starts, so at most one
     * scroll-triggered load is queued at a time.
     */
    private boolean hasNext = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_inward_vehicle, drawerAddLayout, false);
            drawerAddLayout.addView(constraintLayout,drawerAddLayout.getChildCount());

            tvTitle.setText(getResources().getString(R.string.gate_in_vehicle));

            init(constraintLayout);

            // The count text shows the list size, which is still 0 here because the placeholders
            // are added afterwards.
            tv_gate_pass_count.setText(getResources().getString(R.string.gate_in_vehicle_count) + gateInPassModelArrayList.size() +")");

            gateInPassAdapter = new GateInPassAdapter(gateInPassModelArrayList,this);
            rv_gate_out.setAdapter(gateInPassAdapter);
            // Placeholders go in before the first request, so the adapter shows ten loading rows
            // until the response clears them.
            addLoader();
            gateInPassAdapter.notifyDataSetChanged();

            callListData(0 , limit , stock_search.getText().toString().trim());

        }catch (Throwable th){
            except( String.valueOf(th),th);
        }
    }





    // null entries are shown as loading placeholders
    private void  addLoader(){
        for (int x = 0 ; x < 10 ; x++) {
            gateInPassModelArrayList.add(null);
        }
    }


    private void callListData(final int offset, int limit , String search_key) {
        try {

            // With no connection the method returns before any request, and the placeholders stay
            // in place.
            if(!checkConnection()){
                toast(getResources().getString(R.string.no_network_connection_founded));
                return;
            }
            RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
            RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, String> hashMapHeader = new HashMap<>();
            // Paging and search values travel in the map passed with the request, as strings. For
            // example, the second page is offset "10" and limit "10".
            hashMapHeader.put("service_advisor_id", userModel.getId());
            hashMapHeader.put("offset", String.valueOf(offset));
            hashMapHeader.put("limit", String.valueOf(limit));
            hashMapHeader.put("search_key", search_key);
            call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.gate_in_entry__card_list), hashMapHeader);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    // For the first page, the whole list (only placeholders) is cleared. For later
                    // pages, the two nulls appended by add_ are removed, restoring the size to
                    // offset before new rows are added.
                    if(offset == 0){
                        removeLoader();
                    }else if(gateInPassModelArrayList.size()>0 && gateInPassModelArrayList.get(gateInPassModelArrayList.size()-1) == null) {
                        remove_();
                        remove_();
                    }
                    try {

                        if (response.code() == 200) {
                            Object object = response.body();
                            // The untyped body is turned back into JSON and then parsed as
                            // ListResponseModel. The DoubleSerializer is registered for Double
                            // values in both passes.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String s = gson.toJson(object);
                            gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            ListResponseModel listResponseModel = gson.fromJson(s, ListResponseModel.class);
                            if (listResponseModel.isSuccess()) {

                                gateInPassModelArrayList.addAll(listResponseModel.getGateInPassModelArrayList());
                                // For example, 25 total records with 20 rows loaded leaves 5, so
                                // hasNext becomes true and scrolling can fetch more.
                                hasNext = listResponseModel.getTotal_records() - gateInPassModelArrayList.size() > 0;
                                tv_gate_pass_count.setText(getResources().getString(R.string.gate_in_vehicle_count) + listResponseModel.getTotal_records() +")");
                                // After the placeholder removal, size minus offset equals the rows
                                // just added. With offset 10 and 10 new rows, positions 10 to 19
                                // are inserted.
                                gateInPassAdapter.notifyItemRangeInserted(offset, gateInPassModelArrayList.size() - offset);

                            } else if(listResponseModel.getErrors().size() > 0){
                                toast(listResponseModel.getErrors().get(0));
                            } else if(listResponseModel.getError() != null){
                                toast(listResponseModel.getError());
                            } else if(listResponseModel.getMessage() != null){
                                toast(listResponseModel.getMessage());
                            }

                        } else if (response.code() == 401) {
                            logout(true);
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }

                    } catch (Throwable th) {
                        except(String.valueOf(th), th);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // On failure the placeholders are removed the same way as on success, and the
                    // count shows the rows actually held. hasNext stays false, so scrolling does
                    // not retry.
                    if(!checkConnection()){
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    if(offset == 0){
                        removeLoader();
                    }else if(gateInPassModelArrayList.size()>0 && gateInPassModelArrayList.get(gateInPassModelArrayList.size()-1) == null) {
                        remove_();
                        remove_();
                    }
                    tv_gate_pass_count.setText(getResources().getString(R.string.gate_in_vehicle_count) + gateInPassModelArrayList.size() +")");
                }
            });
        } catch (Throwable th){
            // An exception while building the request gets the same placeholder cleanup as a
            // network failure.
            if(offset == 0){
                removeLoader();
            }else if(gateInPassModelArrayList.size()>0 && gateInPassModelArrayList.get(gateInPassModelArrayList.size()-1) == null) {
                remove_();
                remove_();
            }
            tv_gate_pass_count.setText(getResources().getString(R.string.gate_in_vehicle_count) + gateInPassModelArrayList.size() +")");
            except(String.valueOf(th), th);
        }
    }

    /**
     * Clears all entries, real and placeholder, and redraws the whole adapter.
     */
    private void removeLoader(){
        gateInPassModelArrayList.clear();
        gateInPassAdapter.notifyDataSetChanged();

    }

    @SuppressLint("NotifyDataSetChanged")
    private void init(View view) {
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        stock_search = (EditText) view.findViewById(R.id.stock_search);
        stock_search.setHint(getResources().getString(R.string.search_vehicle_customer));
        iv_gate_out_filter = (ImageView) view.findViewById(R.id.iv_gate_out_filter);
        tv_gate_pass_count = (TextView) view.findViewById(R.id.tv_gate_pass_count);
        rv_gate_out = (RecyclerView) view.findViewById(R.id.rv_gate_out);
        // The layout manager comes from the layout XML and is reused by the scroll listener to
        // read positions.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_gate_out.getLayoutManager();
        // With animations off, the placeholder inserts and removals appear immediately.
        rv_gate_out.setItemAnimator(null);
        rv_gate_out.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(hasNext)
                {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // For example, 20 items with the last visible position at 17 gives 20 <= 17 +
                    // 3, so the next page loads.
                    if ((totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        // Cleared at once so that further scroll events cannot queue a second load
                        // before the response arrives.
                        hasNext =false;
                        try {
                            // The offset is taken before add_ appends the two placeholders, so it
                            // equals the number of rows already loaded.
                            final int offset = gateInPassModelArrayList.size();
                            add_();
                            // The request is delayed by 500 ms. A search or refresh in the
                            // meantime removes it from loadHandler.
                            loadHandler.postDelayed(() -> {
                                try {
                                    callListData(offset, limit , stock_search.getText().toString().trim());
                                } catch (IndexOutOfBoundsException e) {
                                    except(String.valueOf(e), e);
                                } catch (Throwable th) {
                                    except(String.valueOf(th), th);
                                }
                            }, 500);
                        } catch (Throwable th) {
                            except(String.valueOf(th), th);
                        }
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
                // The request in flight is cancelled only once it has been executed, so a stale
                // page cannot arrive after the reset.
                if(call != null){
                    if(call.isExecuted()){
                        call.cancel();
                    }
                }
                gateInPassModelArrayList.clear();
                addLoader();
                gateInPassAdapter.notifyDataSetChanged();
                // Pending delayed page loads are dropped, and hasNext is cleared so scrolling
                // cannot start one before the new first page returns.
                loadHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                callListData(0 , limit , stock_search.getText().toString().trim());
                // Scrolls back to the top so the refreshed results are shown from the start.
                rv_gate_out.smoothScrollToPosition(0);
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh uses the same reset as a search: cancel, show the ten placeholders, drop
                // queued loads, then reload from offset 0 with the current search text.
                if(call != null){
                    if(call.isExecuted()){
                        call.cancel();
                    }
                }
                gateInPassModelArrayList.clear();
                addLoader();
                gateInPassAdapter.notifyDataSetChanged();
                loadHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                // The spinner is hidden at once, because the placeholder rows now show the loading
                // state.
                swipeRefreshLayout.setRefreshing(false);
                callListData(0, limit , stock_search.getText().toString().trim());
            }
        });


    }



    /**
     * Removes the last entry and notifies its position. It is called twice to undo the two
     * placeholders from add_, and any exception goes to except.
     */
    private void remove_() {
        try {
            int position = gateInPassModelArrayList.size() - 1;
            gateInPassModelArrayList.remove(position);
            gateInPassAdapter.notifyItemRemoved(position);
        } catch (Throwable th) {
            except(String.valueOf(th), th);
        }
    }

    /**
     * Appends two placeholder rows at the end and notifies their range. For example, a list of 10
     * becomes 12, with positions 10 and 11 inserted.
     */
    private void add_() {
        try {
            gateInPassModelArrayList.add(null);
            gateInPassModelArrayList.add(null);
            gateInPassAdapter.notifyItemRangeInserted(gateInPassModelArrayList.size() - 2, 2);
        } catch (Throwable th) {
            except(String.valueOf(th), th);
        }
    }

    @Override
    public void onClick(View v) {

    }


}
