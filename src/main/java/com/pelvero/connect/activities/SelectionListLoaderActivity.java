/*
 * A search-and-pick screen: the user types at least three characters, a server search runs after a
 * short delay, and tapping a result returns it to the calling screen as an activity result. The
 * integer "flag" extra chooses one of seven modes (0 to 6), and each mode sets the search hint,
 * the endpoint, how rows are labelled and what object goes back. onCreate runs init(), which wires
 * a text watcher to the mode's get*() method; each of those fills the shared row list and, for
 * some modes, a second list with the same indices. onItemClicked reads the tapped position from
 * whichever list belongs to the current mode.
 */
package com.pelvero.connect.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SelectionListAdapter;
import com.pelvero.connect.interfaces.ItemClickInterface;
import com.pelvero.connect.models.CustomerDetailsModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.MaterialOutwardModel;
import com.pelvero.connect.models.ScheduleItemModel;
import com.pelvero.connect.models.ScheduleModel;
import com.pelvero.connect.models.SuccessModel;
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

/**
 * Launched with extras "layout", "title", "value" and "flag", plus "type_id" for some modes. The
 * tapped row's position also indexes the parallel lists, so those lists must be rebuilt in the
 * same order as the row list.
 */
public class SelectionListLoaderActivity extends BaseDrawerActivity implements ItemClickInterface {


    /**
     * dropdownArrayList holds the rows shown by the adapter. dropdownArrayList1 is filled only in
     * mode 1, with one entry per row at the same index.
     */
    private ArrayList<DropdownModel> dropdownArrayList, dropdownArrayList1;
    private TextView tvSubTitle;
    /**
     * Built in init() after the text watcher is registered. It must exist before any text reaches
     * the search box, because the watcher calls notifyDataSetChanged on it.
     */
    private SelectionListAdapter adapter;
    /**
     * The most recent search or detail request. The watcher cancels it before scheduling a new
     * search.
     */
    private Call<Object> call;
    /**
     * Mode selector read from the "flag" extra. It picks the hint, the endpoint, the row format
     * and the click result. Values outside 0 to 6 leave the search box without effect.
     */
    private Integer flag;
    private String title;
    /**
     * Holds the full item objects for modes 2 and 3, at the same indices as the displayed rows.
     */
    private ArrayList<ScheduleItemModel> scheduleItemModelArrayList;
    /**
     * Holds the full customer objects for mode 4, at the same indices as the displayed rows.
     */
    private ArrayList<CustomerDetailsModel> customerDetailsModelArrayList;

    /**
     * Creates the lists before init() runs, so the watcher and the adapter never see null lists.
     * Any Throwable thrown during setup is printed and not rethrown, such as a missing "value" or
     * "layout" extra, which gives a null string. The screen then stays partly initialised.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list fields are created here rather than where they are declared. They are created
        // before setContentView and init because init hands dropdownArrayList to the adapter.
        try {
            dropdownArrayList = new ArrayList<>();
            dropdownArrayList1 = new ArrayList<>();
            scheduleItemModelArrayList = new ArrayList<>();
            flag = 0;
            title = "";
            customerDetailsModelArrayList = new ArrayList<>();
            setContentView(R.layout.activity_selection_list);
            init();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Reads the launch extras, sets the hint and titles for the mode, attaches the debounced
     * search watcher, builds the adapter and layout manager, and finally replays any previous
     * search text.
     */
    @SuppressWarnings("unchecked")
    private void init() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        EditText et_search = findViewById(R.id.act_et_search);
        // tvTitle is inherited from the base activity and is assigned here from this layout.
        tvTitle = findViewById(R.id.tv_title);
        tvSubTitle = findViewById(R.id.tv_sub_title);
        CheckBox cb_agree = findViewById(R.id.cb_agree);
        cb_agree.setVisibility(View.GONE);
        // The tag acts as an on/off switch for the watcher: afterTextChanged searches only while
        // it is true. It is set before the listener is added and before any text is appended, so
        // the replayed value also triggers a search.
        et_search.setTag(true);
        et_search.requestFocus();
        findViewById(R.id.rl_back).setOnClickListener(v -> onBackPressed());
        Intent callingIntent = getIntent();
        String str_layout;
        str_layout = callingIntent.getStringExtra("layout");
        title = callingIntent.getStringExtra("title");
        String prevSearch = callingIntent.getStringExtra("value");
        // A missing "flag" extra defaults to 0, the vendor search mode.
        flag = callingIntent.getIntExtra("flag", 0);
        if (flag == 1) {
            et_search.setHint("Eng/Chassis/Reg (TN-00-AZ-0000)");
        } else if (flag == 2) {
            et_search.setHint("Search Parts");
        } else if (flag == 3) {
            et_search.setHint("Enter ROT code");
        } else if (flag == 4) {
            et_search.setHint("Enter Customer code");
        } else if (flag == 5) {
            et_search.setHint("Enter VOC");
            // In mode 5 the "title" extra carries two parts joined by "///". For example
            // "Complaint///42" shows "Complaint" as the title, and getVOCList later sends "42" as
            // model_id. A title without "///" makes getVOCList's index 1 fail.
            title = callingIntent.getStringExtra("title").split("///")[0];
        }
        if(flag == 6){
            et_search.setHint("Enter Vehicle Model");
        }
        tvTitle.setText(title);
        // The subtitle prompt takes the display title as its argument. The same prompt is restored
        // whenever the input drops below three characters.
        tvSubTitle.setText(getResources().getString(R.string.enter_three, title));
        // Only afterTextChanged does anything. The other two callbacks are required by TextWatcher
        // and stay empty.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tag is read on every change and cast to boolean. It is set to true in init
                // and never changed in the code shown here.
                if (!(boolean) et_search.getTag()) {
                    return;
                }
                // Every mode branch below follows the same shape; only the method posted after the
                // delay differs. Under three characters the list is emptied and the prompt is
                // shown again.
                if (flag == 0) {
                    // Three characters is the minimum search length. For example "ab" clears the
                    // results, while "abc" schedules a request.
                    if (s.length() >= 3) {
                        // isExecuted is true once the stored call has been enqueued, so only a
                        // request already in flight is cancelled. Retrofit reports a cancelled
                        // call to its onFailure callback, and the callbacks here clear the list in
                        // that case.
                        if (call != null && call.isExecuted()) {
                            call.cancel();
                        }
                        // Three null entries fill the list while the search is pending. Each
                        // get*() method adds them again, and each result callback clears them
                        // first.
                        dropdownArrayList.clear();
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        adapter.notifyDataSetChanged();
                        // The search runs 500 ms after this change, on the main thread's Handler.
                        // The lambda captures s, so it reads the Editable's contents when it runs
                        // rather than when it was posted.
                        Handler handler = new Handler();
                        Runnable runnable = () -> getVendorList(s.toString());
                        handler.postDelayed(runnable, 500);
                    } else {
                        dropdownArrayList.clear();
                        adapter.notifyDataSetChanged();
                        tvSubTitle.setText(getResources().getString(R.string.enter_three, title));
                    }
                } else if (flag == 1) {
                    if (s.length() >= 3) {
                        if (call != null && call.isExecuted()) {
                            call.cancel();
                        }
                        // Only mode 1 shows a loading text in the subtitle. The other modes keep
                        // the prompt until results arrive.
                        tvSubTitle.setText("Loading ...");
                        dropdownArrayList.clear();
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        adapter.notifyDataSetChanged();
                        Handler handler = new Handler();
                        Runnable runnable = () -> getRegList(s.toString());
                        handler.postDelayed(runnable, 500);
                    } else {
                        dropdownArrayList.clear();
                        adapter.notifyDataSetChanged();
                        tvSubTitle.setText(getResources().getString(R.string.enter_three, title));
                    }
                } else if (flag == 2) {
                    if (s.length() >= 3) {
                        if (call != null && call.isExecuted()) {
                            call.cancel();
                        }
                        dropdownArrayList.clear();
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        adapter.notifyDataSetChanged();
                        Handler handler = new Handler();
                        Runnable runnable = () -> getPartsList(s.toString());
                        handler.postDelayed(runnable, 500);
                    } else {
                        dropdownArrayList.clear();
                        adapter.notifyDataSetChanged();
                        tvSubTitle.setText(getResources().getString(R.string.enter_three, title));
                    }
                } else if (flag == 3) {
                    if (s.length() >= 3) {
                        if (call != null && call.isExecuted()) {
                            call.cancel();
                        }
                        dropdownArrayList.clear();
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        adapter.notifyDataSetChanged();
                        Handler handler = new Handler();
                        Runnable runnable = () -> getROT(s.toString());
                        handler.postDelayed(runnable, 500);
                    } else {
                        dropdownArrayList.clear();
                        adapter.notifyDataSetChanged();
                        tvSubTitle.setText(getResources().getString(R.string.enter_three, title));
                    }
                } else if (flag == 4) {
                    if (s.length() >= 3) {
                        if (call != null && call.isExecuted()) {
                            call.cancel();
                        }
                        dropdownArrayList.clear();
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        adapter.notifyDataSetChanged();
                        Handler handler = new Handler();
                        Runnable runnable = () -> getCustomer(s.toString());
                        handler.postDelayed(runnable, 500);
                    } else {
                        dropdownArrayList.clear();
                        adapter.notifyDataSetChanged();
                        tvSubTitle.setText(getResources().getString(R.string.enter_three, title));
                    }
                } else if (flag == 5) {
                    if (s.length() >= 3) {
                        if (call != null && call.isExecuted()) {
                            call.cancel();
                        }
                        dropdownArrayList.clear();
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        adapter.notifyDataSetChanged();
                        Handler handler = new Handler();
                        Runnable runnable = () -> getVOCList(s.toString());
                        handler.postDelayed(runnable, 500);
                    } else {
                        dropdownArrayList.clear();
                        adapter.notifyDataSetChanged();
                        tvSubTitle.setText(getResources().getString(R.string.enter_three, title));
                    }
                } else if (flag == 6) {
                    if (s.length() >= 3) {
                        if (call != null && call.isExecuted()) {
                            call.cancel();
                        }
                        dropdownArrayList.clear();
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        dropdownArrayList.add(null);
                        adapter.notifyDataSetChanged();
                        Handler handler = new Handler();
                        Runnable runnable = () -> getModelList(s.toString());
                        handler.postDelayed(runnable, 500);
                    } else {
                        dropdownArrayList.clear();
                        adapter.notifyDataSetChanged();
                        tvSubTitle.setText(getResources().getString(R.string.enter_three, title));
                    }
                }
            }
        });

        String value;
        // The "value" extra can hold two parts joined by "~~". For example "abc~~xyz" passes "abc"
        // to the adapter as the previous search and types "xyz" into the box. Without "~~" the
        // whole string serves as both.
        if (!prevSearch.isEmpty() && prevSearch.contains("~~")) {
            String[] temp = prevSearch.split("~~");
            prevSearch = temp[0];
            value = temp[1];
        } else {
            value = prevSearch;
        }

        // The adapter gets the row list, this activity as the click listener, the subtitle view
        // and its current prompt text, and the previous search string.
        adapter = new SelectionListAdapter(this, dropdownArrayList, this, tvSubTitle, tvSubTitle.getText().toString().trim(), prevSearch);
        // Any "layout" value other than "linear" gives a two-column grid.
        if (str_layout.equals("linear")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Appending fires afterTextChanged, so a value of three or more characters starts a search
        // right away. That is why this runs after the adapter is attached.
        if (!value.isEmpty()) {
            et_search.append(value);
        }
    }

    /**
     * Mode 3 search. Each result becomes a "code / name" row, and the JSON is reshaped into labour
     * entries so that a tap can return a ScheduleItemModel at the same index.
     */
    private void getROT(String key) {
        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("key", key);
        // The inherited url base plus a path from string resources. The only query parameter is
        // "key".
        call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.vehicle_inward__repair_order_search), map);
        // The list is cleared and redrawn before the placeholders are added again. The parallel
        // list is replaced now, so an old result set cannot be read by index while this request is
        // pending.
        dropdownArrayList.clear();
        adapter.notifyDataSetChanged();
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        scheduleItemModelArrayList = new ArrayList<>();
        adapter.notifyDataSetChanged();
        try {
            call.enqueue(new Callback<Object>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    // Every response, whatever its status, first removes the placeholders.
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    // Status 200 is parsed, 401 logs the user out, and any other status shows a
                    // generic server error toast.
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a generic Object. Gson writes it back to JSON
                            // text, using the project's Double serializer, so that org.json can
                            // read it as an array. A body that is not an array throws here, and
                            // the catch below only prints it.
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONArray jsonArray = new JSONArray(s);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                DropdownModel itemModel = new DropdownModel();
                                // Example element
                                // {"id":"5","code":"R1","name":"Wash","hours":"2","amount":"300"}
                                // gives a row with id "5" and the label "R1 / Wash".
                                itemModel.setId_(jsonObject.optString("id"));
                                itemModel.setValue(jsonObject.optString("code") + " / " + jsonObject.optString("name"));
                                dropdownArrayList.add(itemModel);
                                // Builds a wrapper that keeps the original element under
                                // "repair_order" and copies hours into "qty". It also copies code,
                                // name, amount and the is_editable integer, which optInt turns
                                // into 0 when missing.
                                JSONObject object = new JSONObject();
                                object.put("repair_order", jsonObject);
                                object.put("qty", jsonObject.optString("hours"));
                                object.put("code", jsonObject.optString("code"));
                                object.put("name", jsonObject.optString("name"));
                                object.put("amount", jsonObject.optString("amount"));
                                object.put("is_editable", jsonObject.optInt("is_editable"));
                                // Adds repair_type from the nested repair_order_type object; a
                                // missing object is stored as null. It also builds part_details
                                // from the name and a uom whose name is the hours string.
                                if (object.optJSONObject("repair_order") != null) {
                                    JSONObject jsonObject1 = object.optJSONObject("repair_order");
                                    object.put("repair_type", jsonObject1.optJSONObject("repair_order_type"));
                                    if (object.optJSONObject("repair_order") != null) {
                                        JSONObject object1 = new JSONObject();
                                        object1.put("name", object.optString("name"));
                                        // optDouble returns NaN when "amount" is missing or not
                                        // numeric. In that case part_details gets no amount key at
                                        // all, rather than NaN.
                                        if (!Double.isNaN(jsonObject1.optDouble("amount"))) {
                                            object1.put("amount", jsonObject1.optDouble("amount"));
                                        }
                                        object.put("part_details",object1);
                                    }
                                    JSONObject object1 = new JSONObject();
                                    object1.put("name", jsonObject1.optString("hours"));
                                    object.put("uom", object1);
                                }
                                // Replaces element i in place, so the array passed on below holds
                                // the wrappers in the same order as the rows.
                                jsonArray.put(i, object);
                            }
                            JSONObject object = new JSONObject();
                            // Wrapping the array under "labour_details" lets Gson read it as a
                            // ScheduleModel, whose labour list then lines up index for index with
                            // dropdownArrayList.
                            object.put("labour_details", jsonArray);
                            ScheduleModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), ScheduleModel.class);
                            scheduleItemModelArrayList = new ArrayList<>(model.getScheduleLabourModelArrayList());
                            // The subtitle reports how many rows were found. For example 4 results
                            // with title "ROT" fill the "founded" string with "4" and "ROT".
                            tvSubTitle.setText(getResources().getString(R.string.founded, String.valueOf(dropdownArrayList.size()), title));
                            adapter.notifyDataSetChanged();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                // A network failure, or a cancelled call, empties the list. A toast appears only
                // when the base activity's connection check reports no network.
                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                }
            });
        } catch (Throwable throwable) {
            dropdownArrayList.clear();
            adapter.notifyDataSetChanged();
            throwable.printStackTrace();
        }
    }

    /**
     * Mode 4 search. Each result becomes a "code / name" row, and its JSON is flattened into a
     * CustomerDetailsModel stored at the same index for onItemClicked.
     */
    private void getCustomer(String key) {
        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("key", key);
        call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.vehicle_inward_customer_search), map);
        dropdownArrayList.clear();
        adapter.notifyDataSetChanged();
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        // Replaced before the request so that a tap during loading cannot pick up customers from
        // an earlier search.
        customerDetailsModelArrayList = new ArrayList<>();
        adapter.notifyDataSetChanged();
        try {
            call.enqueue(new Callback<Object>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONArray jsonArray = new JSONArray(s);
                            // Recreated on success too, so a second response for the same call
                            // never appends duplicates.
                            customerDetailsModelArrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                DropdownModel itemModel = new DropdownModel();
                                itemModel.setId_(jsonObject.optString("id"));
                                itemModel.setValue(jsonObject.optString("code") + " / " + jsonObject.optString("name"));
                                dropdownArrayList.add(itemModel);
                                // The server id is copied to "customer_id", and the address_line1,
                                // address_line2 and pincode fields of primary_address are lifted
                                // to the top level, where the model reads them.
                                jsonObject.put("customer_id", jsonObject.optString("id"));
                                if (jsonObject.optJSONObject("primary_address") != null) {
                                    jsonObject.put("address_line1", jsonObject.optJSONObject("primary_address").optString("address_line1"));
                                    jsonObject.put("address_line2", jsonObject.optJSONObject("primary_address").optString("address_line2"));
                                    jsonObject.put("pincode", jsonObject.optJSONObject("primary_address").optString("pincode"));
                                    // "code" is removed from the state object itself, which is
                                    // shared with primary_address, before that object is copied up
                                    // as "state". The same applies to "country" below, which is
                                    // lifted only when the state has one.
                                    if (jsonObject.optJSONObject("primary_address").optJSONObject("state") != null) {
                                        jsonObject.optJSONObject("primary_address").optJSONObject("state").remove("code");
                                        jsonObject.put("state", jsonObject.optJSONObject("primary_address").optJSONObject("state"));
                                        if (jsonObject.optJSONObject("primary_address").optJSONObject("state").optJSONObject("country") != null) {
                                            jsonObject.optJSONObject("primary_address").optJSONObject("state").optJSONObject("country").remove("code");
                                            jsonObject.put("country", jsonObject.optJSONObject("primary_address").optJSONObject("state").optJSONObject("country"));
                                        }
                                    }
                                    // The city object is copied unchanged, with its "code" kept,
                                    // unlike state and country.
                                    if (jsonObject.optJSONObject("primary_address").optJSONObject("city") != null) {
                                        jsonObject.put("city", jsonObject.optJSONObject("primary_address").optJSONObject("city"));
                                    }
                                }
                                // Each customer is deserialized on its own. A malformed element
                                // aborts the loop through the catch, leaving the rows added so far
                                // on screen without a refreshed subtitle.
                                CustomerDetailsModel customerDetailsModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), CustomerDetailsModel.class);
                                customerDetailsModelArrayList.add(customerDetailsModel);
                            }
                            // Uses a literal English message rather than the "founded" string
                            // resource used by the other searches.
                            tvSubTitle.setText(dropdownArrayList.size() + " Customer(s) Founded");
                            adapter.notifyDataSetChanged();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                }
            });
        } catch (Throwable throwable) {
            dropdownArrayList.clear();
            adapter.notifyDataSetChanged();
            throwable.printStackTrace();
        }
    }

    /**
     * Mode 2 search. Rows show the name and the code on two lines, and the array is read as part
     * entries so that a tap returns a ScheduleItemModel.
     */
    private void getPartsList(String key) {
        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("key", key);
        // outlet_id comes from the "type_id" extra and is sent as "0" when that extra is missing.
        map.put("outlet_id", "" + getIntent().getIntExtra("type_id", 0));
        call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.vehicle_inward__part__search), map);
        dropdownArrayList.clear();
        adapter.notifyDataSetChanged();
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        scheduleItemModelArrayList = new ArrayList<>();
        adapter.notifyDataSetChanged();
        try {
            call.enqueue(new Callback<Object>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONArray jsonArray = new JSONArray(s);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                DropdownModel itemModel = new DropdownModel();
                                itemModel.setId_(jsonObject.optString("id"));
                                // For example {"id":"9","name":"Filter","code":"F-1"} gives the
                                // label "Filter\nF-1", shown on two lines.
                                itemModel.setValue(jsonObject.optString("name") + "\n" + jsonObject.optString("code"));
                                dropdownArrayList.add(itemModel);
                            }
                            // Unlike the ROT search, the elements are not reshaped: the raw array
                            // goes under "part_details", and ScheduleModel's part list supplies
                            // the click results in row order.
                            JSONObject object = new JSONObject();
                            object.put("part_details", jsonArray);
                            ScheduleModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), ScheduleModel.class);
                            scheduleItemModelArrayList = new ArrayList<>(model.getSchedulePartModelArrayList());
                            tvSubTitle.setText(getResources().getString(R.string.founded, String.valueOf(dropdownArrayList.size()), title));
                            adapter.notifyDataSetChanged();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                }
            });
        } catch (Throwable throwable) {
            dropdownArrayList.clear();
            adapter.notifyDataSetChanged();
            throwable.printStackTrace();
        }
    }

    /**
     * Mode 0 search. The response is an object with a success flag, and the rows come from its
     * "Vendor_list" array. A tap in this mode fetches the vendor's details through
     * getVendorAddress.
     */
    private void getVendorList(String key) {
        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        // This endpoint takes the text as "vendor_code", plus "type_id" taken from the extra,
        // defaulting to "0".
        map.put("vendor_code", key);
        map.put("type_id", "" + getIntent().getIntExtra("type_id", 0));
        // Index 0 of the vendor_apis resource array is the search path; getVendorAddress uses
        // index 1.
        call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.vendor_apis)[0], map);
        dropdownArrayList.clear();
        adapter.notifyDataSetChanged();
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        adapter.notifyDataSetChanged();
        try {
            call.enqueue(new Callback<Object>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(s);
                            // optBoolean is false when "success" is missing, so such a body is
                            // handled as an error response.
                            if (jsonObject.optBoolean("success")) {
                                // A successful body without "Vendor_list" makes jsonArray null,
                                // and the loop then throws into the catch below.
                                JSONArray jsonArray = jsonObject.optJSONArray("Vendor_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    DropdownModel itemModel = new DropdownModel();
                                    itemModel.setId_(jsonObject1.optString("id"));
                                    itemModel.setValue(jsonObject1.optString("name") + "\n" + jsonObject1.optString("code"));
                                    dropdownArrayList.add(itemModel);
                                }
                                tvSubTitle.setText(getResources().getString(R.string.founded, String.valueOf(dropdownArrayList.size()), title));
                                adapter.notifyDataSetChanged();
                            } else {
                                // Shows the first entry of errors if any; otherwise error, then
                                // message. Only one toast appears, and none when all three are
                                // empty.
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
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                }
            });
        } catch (Throwable throwable) {
            dropdownArrayList.clear();
            adapter.notifyDataSetChanged();
            throwable.printStackTrace();
        }
    }

    /**
     * Mode 5 search, limited to the model id carried in the second "///" part of the "title"
     * extra.
     */
    private void getVOCList(String key) {
        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("key", key);
        // The title extra is read again rather than the field, because the field keeps only the
        // first part.
        map.put("model_id", getIntent().getStringExtra("title").split("///")[1]);
        call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.vehcile_inward__customer__voice__search), map);
        dropdownArrayList.clear();
        adapter.notifyDataSetChanged();
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        adapter.notifyDataSetChanged();
        try {
            call.enqueue(new Callback<Object>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONArray jsonArray = new JSONArray(s);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Uses opt rather than get, and the cast still expects every
                                // element to be an object.
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                DropdownModel itemModel = new DropdownModel();
                                itemModel.setId_(jsonObject.optString("id"));
                                itemModel.setValue(jsonObject.optString("name") + "\n" + jsonObject.optString("code"));
                                dropdownArrayList.add(itemModel);
                            }
                            tvSubTitle.setText(getResources().getString(R.string.founded, String.valueOf(dropdownArrayList.size()), title));
                            adapter.notifyDataSetChanged();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                }
            });
        } catch (Throwable throwable) {
            dropdownArrayList.clear();
            adapter.notifyDataSetChanged();
            throwable.printStackTrace();
        }
    }

    /**
     * Mode 1 search by engine, chassis or registration. It fills dropdownArrayList1 with a
     * reading-type entry per row so that a tap can return both.
     */
    @SuppressLint("SetTextI18n")
    private void getRegList(String key) {
        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("key", "" + key);
        call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.gatelog__vehicle__search), map);
        dropdownArrayList.clear();
        adapter.notifyDataSetChanged();
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        // Replaced before the request, so a tap during loading cannot pair a row with a stale
        // reading entry.
        dropdownArrayList1 = new ArrayList<>();
        adapter.notifyDataSetChanged();
        try {
            call.enqueue(new Callback<Object>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONArray jsonArray = new JSONArray(s);
                            // Recreated for each response so that its indices restart at 0, in
                            // step with the cleared row list.
                            dropdownArrayList1 = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                DropdownModel itemModel = new DropdownModel();
                                itemModel.setId_(jsonObject.optString("id"));
                                // The three vehicle identifiers are joined with "///", and missing
                                // ones become empty strings. For example "TN01///CH9///EN7", or
                                // "TN01//////" with only a registration.
                                itemModel.setValue(jsonObject.optString("registration_number", "") + "///" + jsonObject.optString("chassis_number", "") + "///" + jsonObject.optString("engine_number", ""));
                                // amount carries the driver's name and mobile, also joined with
                                // "///".
                                itemModel.setAmount(jsonObject.optString("driver_name", "") + "///" + jsonObject.optString("driver_mobile_number", ""));
                                // The optional km_reading_type object is read into its own
                                // DropdownModel. When it is absent, an empty model is still added
                                // so the indices stay aligned.
                                JSONObject jsonObject1 = jsonObject.optJSONObject("km_reading_type");
                                DropdownModel itemModel_ = new DropdownModel();
                                if (jsonObject1 != null) {
                                    itemModel_ = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject1.toString(), DropdownModel.class);
                                    // Which reading fills amount depends on the type id: "8040"
                                    // takes km_reading and "8041" takes hr_reading, each
                                    // defaulting to "0". Any other id leaves amount as
                                    // deserialized.
                                    if (itemModel_.getId_().equals("8040"))
                                        itemModel_.setAmount(jsonObject.optString("km_reading", "0"));
                                    else if (itemModel_.getId_().equals("8041"))
                                        itemModel_.setAmount(jsonObject.optString("hr_reading", "0"));
                                }
                                // Added in the same iteration as the row, so
                                // dropdownArrayList1.get(position) matches the tapped row.
                                dropdownArrayList1.add(itemModel_);
                                dropdownArrayList.add(itemModel);
                            }
                            tvSubTitle.setText(getResources().getString(R.string.founded, String.valueOf(dropdownArrayList.size()), title));
                            adapter.notifyDataSetChanged();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                // Both parallel lists are cleared so that a later tap cannot index stale reading
                // data.
                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    dropdownArrayList.clear();
                    dropdownArrayList1.clear();
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Throwable throwable) {
            dropdownArrayList.clear();
            dropdownArrayList1.clear();
            adapter.notifyDataSetChanged();
            throwable.printStackTrace();
        }
    }

    /**
     * Mode 6 search for vehicle models. The label pairs the model name with its number, and amount
     * keeps the bare model name.
     */
    @SuppressLint("SetTextI18n")
    private void getModelList(String key) {
        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("key", "" + key);
        call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.vehicle_inward__vehicle__model__search), map);
        dropdownArrayList.clear();
        adapter.notifyDataSetChanged();
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        dropdownArrayList.add(null);
        adapter.notifyDataSetChanged();
        try {
            call.enqueue(new Callback<Object>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONArray jsonArray = new JSONArray(s);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                DropdownModel itemModel = new DropdownModel();
                                itemModel.setId_(jsonObject.optString("id"));
                                // For example model_name "Alpha" and number "12" give "Alpha /
                                // 12". onItemClicked later cuts this at the first "/".
                                itemModel.setValue(jsonObject.optString("model_name", "") + " / " + jsonObject.optString("number"));
                                itemModel.setAmount(jsonObject.optString("model_name", ""));
                                dropdownArrayList.add(itemModel);
                            }
                            tvSubTitle.setText(getResources().getString(R.string.founded, String.valueOf(dropdownArrayList.size()), title));
                            adapter.notifyDataSetChanged();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    dropdownArrayList.clear();
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Throwable throwable) {
            dropdownArrayList.clear();
            adapter.notifyDataSetChanged();
            throwable.printStackTrace();
        }
    }

    /**
     * Called on a tap in mode 0. It fetches one vendor's details, maps them into a
     * MaterialOutwardModel and finishes with that model as the result. The name argument is not
     * read.
     */
    private void getVendorAddress(String id, String name) {
        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        // The vendor id is appended directly to the detail path, index 1 of vendor_apis, with no
        // separator added.
        call = retroFotAPIInterface.Get(url + getResources().getStringArray(R.array.vendor_apis)[1] + id);
        // The progress indicator is shown with the call passed to it, and it is dismissed on every
        // outcome: response, failure, or synchronous throw.
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        // The result rows are cleared as soon as a vendor is tapped. A failed detail request
        // leaves the list empty until the user types again.
        dropdownArrayList.clear();
        adapter.notifyDataSetChanged();
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String s = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optBoolean("success")) {
                                // A successful body without "vendor_details" gives null here, and
                                // the first optString throws into the catch, so no result is set.
                                JSONObject jsonObject1 = jsonObject.optJSONObject("vendor_details");
                                JSONObject object = new JSONObject();
                                // vendor_contact_no is filled from the "tv_location" field of the
                                // details, and the vendor's code goes to "vendor_code".
                                object.put("vendor_contact_no", jsonObject1.optString("tv_location"));
                                object.put("id", jsonObject1.optString("id"));
                                object.put("vendor_code", jsonObject1.optString("code"));
                                object.put("email", jsonObject1.optString("email"));
                                object.put("name", jsonObject1.optString("name"));
                                if (jsonObject1.optJSONObject("primary_address") != null) {
                                    object.put("address_line_1", jsonObject1.optJSONObject("primary_address").optString("address_line1"));
                                    // address_line_2 joins address_line2, city, state and country
                                    // names with single spaces and ends with the pincode. For
                                    // example "Street 5 CityA StateB CountryC 600001"; missing
                                    // parts are simply skipped.
                                    String str_address = jsonObject1.optJSONObject("primary_address").optString("address_line2");
                                    if (jsonObject1.optJSONObject("primary_address").optJSONObject("city") != null) {
                                        str_address = str_address + " " + jsonObject1.optJSONObject("primary_address").optJSONObject("city").optString("name");
                                    }
                                    if (jsonObject1.optJSONObject("primary_address").optJSONObject("state") != null) {
                                        str_address = str_address + " " + jsonObject1.optJSONObject("primary_address").optJSONObject("state").optString("name");
                                        if (jsonObject1.optJSONObject("primary_address").optJSONObject("state").optJSONObject("country") != null) {
                                            str_address = str_address + " " + jsonObject1.optJSONObject("primary_address").optJSONObject("state").optJSONObject("country").optString("name");
                                        }
                                    }
                                    object.put("address_line_2", str_address + " " + jsonObject1.optJSONObject("primary_address").optString("pincode"));
                                }
                                // Gson reads the assembled object into a MaterialOutwardModel.
                                // Without a primary_address, both address fields are absent from
                                // the JSON.
                                MaterialOutwardModel model = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(), MaterialOutwardModel.class);
                                IntentHelpers helpers = new IntentHelpers(SelectionListLoaderActivity.this, SelectionListLoaderActivity.this);
                                Intent intent = new Intent();
                                intent.putExtra("model", model);
                                // The result intent carries only the "model" extra, the same key
                                // every other mode uses.
                                helpers.setResultOK(intent);
                            } else {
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
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                // Unlike the searches, any failure shows a toast: the network message when
                // offline, and the server error otherwise.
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
            progressBarHelper.dismissProgress();
            throwable.printStackTrace();
        }
    }

    /**
     * Back always reports RESULT_CANCELED before the helper navigates back. The Intent created
     * here is not passed anywhere.
     */
    @Override
    public void onBackPressed() {
        IntentHelpers helpers = new IntentHelpers(this, this);
        Intent intent = new Intent();
        setResult(RESULT_CANCELED);
        helpers.backwardIntent();
    }

    /**
     * Builds the result for the current mode from the tapped row, or from a parallel list at the
     * same position, and passes it to setResultOK. Mode 0 instead starts getVendorAddress, which
     * sets the result when its response arrives.
     */
    @Override
    public void onItemClicked(DropdownModel model, Integer position) {
        IntentHelpers helpers = new IntentHelpers(this, this);
        if (flag == 0) {
            getVendorAddress(model.getId_(), model.getValue());
        } else if (flag == 1) {
            Intent intent = new Intent();
            intent.putExtra("model", model);
            // Mode 1 returns two extras: the vehicle row under "model" and its reading-type entry
            // under "model_".
            intent.putExtra("model_", dropdownArrayList1.get(position));
            helpers.setResultOK(intent);
        } else if (flag == 2) {
            // Modes 2 and 3 return the parsed schedule item at this position rather than the
            // displayed row. The index holds only while the row list and the item list come from
            // the same response.
            ScheduleItemModel scheduleItemModel = scheduleItemModelArrayList.get(position);
            Intent intent = new Intent();
            intent.putExtra("model", scheduleItemModel);
            helpers.setResultOK(intent);
        } else if (flag == 3) {
            ScheduleItemModel scheduleItemModel = scheduleItemModelArrayList.get(position);
            Intent intent = new Intent();
            intent.putExtra("model", scheduleItemModel);
            helpers.setResultOK(intent);
        } else if (flag == 4) {
            // Mode 4 returns the flattened CustomerDetailsModel built for the tapped row.
            CustomerDetailsModel customerDetailsModel = customerDetailsModelArrayList.get(position);
            Intent intent = new Intent();
            intent.putExtra("model", customerDetailsModel);
            helpers.setResultOK(intent);
        } else if (flag == 5) {
            Intent intent = new Intent();
            intent.putExtra("model", model);
            helpers.setResultOK(intent);
        }else if(flag == 6){
            Intent intent = new Intent();
            // The label is cut at its first "/" and the row model is changed in place. For example
            // "Alpha / 12" becomes "Alpha " with the trailing space kept, and a name that itself
            // contains "/" is cut at that slash.
            if(model.getValue().contains("/")){
                model.setValue(model.getValue().split("/")[0]);
            }
            intent.putExtra("model", model);
            helpers.setResultOK(intent);
        }
    }
}
