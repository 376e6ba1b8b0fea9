/*
 * Shows a searchable, paged list of material gate passes loaded from the server, and opens
 * SecurityMaterialGateOutActivity with the details of a tapped entry.
 * securityMaterialGatePassModelArrayList is shared by the adapter and every loader, and null
 * entries in it act as placeholders: ten during a fresh load and two at the tail while a further
 * page is fetched. A fresh load (on create, on each search edit or on swipe refresh) clears the
 * list and calls callListData with offset 0. The scroll listener requests the next page at the
 * current list size whenever hasNext allows it, and each response strips its placeholders before
 * appending rows. A tap reaches callbyPosition through the adapter callback, which fetches that
 * pass's details, reshapes them and forwards them.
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
import com.pelvero.connect.adapter.SecurityMaterialGatePassAdapter;
import com.pelvero.connect.models.SecurityGatePassResponseModel;
import com.pelvero.connect.models.SecurityMaterialGateOutModelParent;
import com.pelvero.connect.models.SecurityMaterialGatePassModel;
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

public class SecurityMaterialGatePassListActivity extends BaseDrawerActivity implements View.OnClickListener, SecurityMaterialGatePassAdapter.AdapterCallbackInterface {


    private ImageView iv_gate_out_filter;
    private RecyclerView rv_gate_out;
    protected TextView tv_gate_pass_count;
    protected SecurityMaterialGatePassAdapter securityMaterialGatePassAdapter;
    /**
     * A new page is requested once the last visible row is within this many rows of the end of the
     * adapter.
     */
    private Integer visibleThreshold = 3;
    /**
     * The chained assignment starts both values at 0. totalItemCount is also read by add_ as the
     * position where its placeholders are inserted.
     */
    private Integer lastVisibleItem,totalItemCount=lastVisibleItem=0;
    protected ArrayList<SecurityMaterialGatePassModel> securityMaterialGatePassModelArrayList = new ArrayList<>();
    /**
     * Set from each successful response. It is cleared before every page request, so further
     * scroll events cannot start a second request while one is pending.
     */
    protected boolean hasNext= false;
    /**
     * Page size sent to the server. addLoader always adds ten placeholders, separately from this
     * value.
     */
    protected Integer limit = 10;

    // null entries are shown by the adapter as loading placeholders
    private void addLoader() {
        // The caller must notify the adapter after this, as onCreate, afterTextChanged and
        // onRefresh do.
        for (int i = 0; i < 10; i++) {
            securityMaterialGatePassModelArrayList.add(null);
        }
    }

    /**
     * Clears the whole list, not only the nulls. It is called only for offset-0 results, when the
     * list holds nothing but the ten placeholders.
     */
    private void removeLoader() {
        securityMaterialGatePassModelArrayList.clear();
        securityMaterialGatePassAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_inward_vehicle, drawerAddLayout, false);
            drawerAddLayout.addView(constraintLayout, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.material_gete_passes));
            init(constraintLayout);
            // The list is still empty here, so this shows 0 until the first response replaces the
            // text.
            tv_gate_pass_count.setText(securityMaterialGatePassModelArrayList.size() + "  " + getResources().getString(R.string.gate_pass_available));
            securityMaterialGatePassAdapter = new SecurityMaterialGatePassAdapter(securityMaterialGatePassModelArrayList, SecurityMaterialGatePassListActivity.this,SecurityMaterialGatePassListActivity.this);
            rv_gate_out.setAdapter(securityMaterialGatePassAdapter);
            // Placeholders are added after the adapter is attached, so the notify call shows them
            // at once.
            addLoader();
            securityMaterialGatePassAdapter.notifyDataSetChanged();
            callListData(0,limit,stock_search.getText().toString().trim());
        } catch (Throwable t) {
            except(String.valueOf(t), t);
        }
    }

    /**
     * Drops the last entry. The new size equals the removed index: a size of 12 removes index 11
     * and notifies removal at 11.
     */
    private void remove_() {

        try {
            securityMaterialGatePassModelArrayList.remove(securityMaterialGatePassModelArrayList.size() - 1);
            securityMaterialGatePassAdapter.notifyItemRemoved(securityMaterialGatePassModelArrayList.size());
        } catch (Throwable t) {
            except(String.valueOf(t), t);
        }

    }
    /**
     * Holds the most recent list request so a search edit or a refresh can cancel it.
     * callbyPosition uses its own local call instead.
     */
    protected Call<Object> call;
    /**
     * Created during field initialisation on the activity's thread. Search and refresh clear its
     * pending delayed page loads.
     */
    private final Handler loadHandler = new Handler();
    protected  EditText stock_search;
    /**
     * Requests one page starting at offset, filtered by searchKey. Offset 0 replaces the list, and
     * any other offset appends to it.
     */
    public void callListData(int offset, int limit,String searchKey) {

        try {
            RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(this.token).create(RetroFotAPIInterface.class);
            HashMap<String, String> params = new HashMap();
            params.put("offset", String.valueOf(offset));
            params.put("limit", String.valueOf(limit));
            params.put("search_key",searchKey);
            // Entry 0 of this string array is the list endpoint. callbyPosition uses entry 1.
            call = api.HashMpaDetails(this.url + getResources().getStringArray(R.array.security_material_gatepass_api)[0], params);
            call.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                    // Placeholders are removed before the status code is checked, so they
                    // disappear on errors too. The null check leaves the list alone if the tail
                    // holds real rows.
                    if (offset == 0) {
                        removeLoader();
                    } else {
                        if (securityMaterialGatePassModelArrayList.size() > 0) {
                            if (securityMaterialGatePassModelArrayList.get(securityMaterialGatePassModelArrayList.size() - 1) == null) {
                                // Called twice because add_ appends two placeholders.
                                remove_();
                                remove_();
                            }
                        }
                    }
                    try {
                        if (response.code() == 200) {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            // The untyped body is serialised back to JSON and then parsed into the
                            // typed response model with the same Double adapter.
                            String jsonResponse = gson.toJson(response.body());
                            SecurityGatePassResponseModel securityGatePassResponseModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonResponse, SecurityGatePassResponseModel.class);
                            if (securityGatePassResponseModel.isSuccess()) {
                                securityMaterialGatePassModelArrayList.addAll(securityGatePassResponseModel.getMaterialGatePassListModelArrayList());

                                // For example, 25 total records with 20 rows held gives true; with
                                // 25 rows held it gives false and paging stops.
                                hasNext = (securityGatePassResponseModel.getTotal_records() - securityMaterialGatePassModelArrayList.size())  >0?true:false;

                                // Only totals above 1 use the plural string, so 0 and 1 read as
                                // singular.
                                if (securityGatePassResponseModel.getTotal_records() > 1) {
                                    tv_gate_pass_count.setText(securityGatePassResponseModel.getTotal_records() + "  " + getResources().getString(R.string.gate_passes_available));
                                } else {
                                    tv_gate_pass_count.setText(securityGatePassResponseModel.getTotal_records() + "  " + getResources().getString(R.string.gate_pass_available));
                                }
                                // For example, offset 10 with ten new rows makes the size 20 and
                                // notifies an insertion of 10 rows at position 10.
                                securityMaterialGatePassAdapter.notifyItemRangeInserted(offset, securityMaterialGatePassModelArrayList.size() - offset);
                            } else {
                                // The first entry of the error list takes priority, then the
                                // single error, then the message. getErrors must not return null
                                // here.
                                if (securityGatePassResponseModel.getErrors().size() > 0) {
                                    toast(securityGatePassResponseModel.getErrors().get(0));
                                } else if (securityGatePassResponseModel.getError() != null) {
                                    toast(securityGatePassResponseModel.getError());
                                } else if (securityGatePassResponseModel.getMessage() != null) {
                                    toast(securityGatePassResponseModel.getMessage());
                                }

                            }
                        } else if (response.code() == 401) {
                            logout(true);
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                    } catch (Throwable t) {
                        except(String.valueOf(t), t);
                    }


                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The network toast appears only when there is no connection. hasNext stays
                    // false, so scrolling requests no more pages until a search or refresh.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    if (offset == 0) {
                        removeLoader();
                    } else {
                        if (securityMaterialGatePassModelArrayList.size() > 0) {
                            if (securityMaterialGatePassModelArrayList.get(securityMaterialGatePassModelArrayList.size() - 1) == null) {
                                remove_();
                                remove_();
                            }
                        }
                    }
                    // Without a response, the count falls back to the number of rows held rather
                    // than a server total.
                    if (securityMaterialGatePassModelArrayList.size() > 1) {
                        tv_gate_pass_count.setText(securityMaterialGatePassModelArrayList.size() + "  " + getResources().getString(R.string.gate_passes_available));
                    } else {
                        tv_gate_pass_count.setText(securityMaterialGatePassModelArrayList.size() + "  " + getResources().getString(R.string.gate_pass_available));
                    }
                }
            });

        } catch (Throwable t) {

            // Failures while building or enqueuing the request get the same placeholder cleanup
            // and count text as onFailure.
            if (offset == 0) {
                removeLoader();
            } else {
                if (securityMaterialGatePassModelArrayList.size() > 0) {
                    if (securityMaterialGatePassModelArrayList.get(securityMaterialGatePassModelArrayList.size() - 1) == null) {
                        remove_();
                        remove_();
                    }
                }
            }
            if (securityMaterialGatePassModelArrayList.size() > 1) {
                tv_gate_pass_count.setText(securityMaterialGatePassModelArrayList.size() + "  " + getResources().getString(R.string.gate_passes_available));
            } else {
                tv_gate_pass_count.setText(securityMaterialGatePassModelArrayList.size() + "  " + getResources().getString(R.string.gate_pass_available));
            }
            except(String.valueOf(t), t);
        }

    }

    private void init(View view) {
        SwipeRefreshLayout swipeRefreshLayout =(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        stock_search =  (EditText)view.findViewById(R.id.stock_search);
        stock_search.setHint(getResources().getString(R.string.search_gatepass));
        iv_gate_out_filter = (ImageView)view.findViewById(R.id.iv_gate_out_filter);
        tv_gate_pass_count = (TextView)view.findViewById(R.id.tv_gate_pass_count);
        rv_gate_out = (RecyclerView)view.findViewById(R.id.rv_gate_out);
        // The cast assumes the layout already gives the RecyclerView a LinearLayoutManager,
        // because none is set here.
        final LinearLayoutManager layoutManager =(LinearLayoutManager) rv_gate_out.getLayoutManager();
        // With the animator removed, inserts and removals appear without animation.
        rv_gate_out.setItemAnimator(null);
        rv_gate_out.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 10 items and the last visible position at 7, 10 <= 7 + 3
                // starts the next page.
                if(hasNext){
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        hasNext = false;
                        try {
                            // The size before the placeholders are added becomes the offset of the
                            // next page.
                            final int position = securityMaterialGatePassModelArrayList.size();
                            add_();
                            // The request runs after 500 ms. Search and refresh remove it through
                            // removeCallbacksAndMessages if it has not run yet.
                            loadHandler.postDelayed(() -> {
                                try {
                                    callListData(position, limit,stock_search.getText().toString().trim());
                                }catch (IndexOutOfBoundsException e) {
                                    except(String.valueOf(e), e);
                                } catch (Throwable throwable) {
                                    except(String.valueOf(throwable), throwable);
                                }
                            }, 500);

                        }catch (Throwable throwable) {
                            except(String.valueOf(throwable), throwable);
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
                // Every text change cancels the in-flight list request and restarts from offset 0
                // with the new key.
                if (call != null && call.isExecuted()) {
                    call.cancel();
                }
                securityMaterialGatePassModelArrayList.clear();
                addLoader();
                securityMaterialGatePassAdapter.notifyDataSetChanged();
                // Drops any delayed next-page request so it cannot append rows from the old query.
                loadHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                callListData(0,limit,stock_search.getText().toString().trim());
                // Returns to the top, since the list now starts over.
                rv_gate_out.smoothScrollToPosition(0);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (call != null && call.isExecuted()) {
                    call.cancel();
                }
                securityMaterialGatePassModelArrayList.clear();
                addLoader();
                securityMaterialGatePassAdapter.notifyDataSetChanged();
                loadHandler.removeCallbacksAndMessages(null);
                hasNext = false;
                // The spinner is hidden at once, and the placeholder rows show the load instead.
                swipeRefreshLayout.setRefreshing(false);
                callListData(0,limit,stock_search.getText().toString().trim());
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Appends two tail placeholders while a page loads. For example, with totalItemCount 10, the
     * size goes to 12 and an insertion of 2 rows at position 10 is notified.
     */
    private void add_() {
        try {
            securityMaterialGatePassModelArrayList.add(null);
            securityMaterialGatePassModelArrayList.add(null);
            // Relies on totalItemCount having just been set by the scroll listener to the adapter
            // count, which matches the list size.
            securityMaterialGatePassAdapter.notifyItemRangeInserted(totalItemCount, securityMaterialGatePassModelArrayList.size() - totalItemCount);
        } catch (Throwable t) {
            except(String.valueOf(t), t);
        }

    }

    @Override
    public void callbyPosition(Integer position) {
        SecurityMaterialGatePassModel securityMaterialGatePassModel = securityMaterialGatePassModelArrayList.get(position);
        IntentHelpers intentHelpers = new IntentHelpers(SecurityMaterialGatePassListActivity.this, this);
        RetroFotAPIInterface api = new RetrofitClientInstance().getRetrofitInstance(this.token).create(RetroFotAPIInterface.class);
        HashMap<String, String> params = new HashMap();
        params.put("gate_pass_id",securityMaterialGatePassModel.getId().toString());
        Call<Object> call = api.HashMpaDetails(this.url + getResources().getStringArray(R.array.security_material_gatepass_api)[1], params);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this,this);
       try {
            progressBarHelper.showProgress(false,call);
            call.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            // A new object is built with renamed keys: number becomes
                            // material_gate_pass_number, and the source key attachement_path,
                            // spelled as it stands, becomes attachment_path.
                            JSONObject jsonObject = new JSONObject();
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String jsonResponse = gson.toJson(response.body());
                            JSONObject responseJson = new JSONObject(jsonResponse);
                            if (responseJson.optBoolean("success")) {
                                JSONObject materialGatePassData = responseJson.optJSONObject("material_gate_pass");
                                // If material_gate_pass is absent, jsonObject stays empty, and the
                                // parse and navigation still happen.
                                if(materialGatePassData!=null) {
                                    jsonObject.put("material_gate_pass_number", materialGatePassData.optString("number"));
                                    jsonObject.put("status_id",materialGatePassData.optString("status_id"));
                                    jsonObject.put("attachment_path",materialGatePassData.optString("attachement_path"));
                                    if(materialGatePassData.optJSONArray("gate_pass_items")!=null){
                                        jsonObject.put("gate_pass_items", materialGatePassData.optJSONArray("gate_pass_items"));
                                    }
                                }

                                Gson gson1 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                SecurityMaterialGateOutModelParent securityMaterialGateOutModelParent = gson1.fromJson(jsonObject.toString(),SecurityMaterialGateOutModelParent.class);
                                // The list row itself is attached to the parsed model, so the
                                // gate-out screen receives both.
                                securityMaterialGateOutModelParent.setSecurityMaterialGatePassModel(securityMaterialGatePassModel);
                                Intent intent =new Intent(SecurityMaterialGatePassListActivity.this,SecurityMaterialGateOutActivity.class);
                                intent.putExtra("model",securityMaterialGateOutModelParent);
                                intentHelpers.forwardIntent(intent);
                            } else {
                                Gson gson1 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                // The whole response is parsed as SuccessModel only to choose an
                                // error text, with the same priority as the list request.
                                SuccessModel successModel = gson1.fromJson(responseJson.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }

                            }

                        } catch (Throwable t) {
                            except(String.valueOf(t), t);
                        }

                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    // Runs after every branch of a received response, including a 401 and a server
                    // error.
                    progressBarHelper.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable t) {
            // Dismissed here as well, so a failure before or during enqueue does not leave the
            // progress shown.
            progressBarHelper.dismissProgress();
            except(String.valueOf(t), t);
        }

    }
}
