/*
 * Shows a job card's bays in a wrapping grid, lets the user pick exactly one, and posts that
 * choice for the job card. onCreate reads the job card model and asks the server for the bay list.
 * When the list arrives, each bay becomes a BayAssignmentModel, the preselected index is stored in
 * checked_position, and only then does init build the adapter. Taps from the adapter come back
 * through callbyPosition, which moves the single checked flag. The two buttons both run callNext,
 * which posts the chosen bay with the current user as floor supervisor and then moves to the next
 * screen.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.BayAssignmentAdapter;
import com.pelvero.connect.interfaces.IntentCallInterface;
import com.pelvero.connect.models.BayAssignmentModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.UserModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class BayAssignmentActivity extends BaseDrawerActivity implements View.OnClickListener, IntentCallInterface {

    /**
     * Index into bayAssignmentModelArrayList of the one checked bay, or -1 when none is chosen.
     * callNext refuses to submit while it is -1, and init uses it to tell the adapter which bay id
     * starts checked.
     */
    public int checked_position = -1;
    private JobCardListModel jobCardListModel;
    /**
     * Filled once, in the order built by the bay-list response, so list positions match the
     * indices stored in checked_position.
     */
    private ArrayList<BayAssignmentModel> bayAssignmentModelArrayList = new ArrayList<>();
    private BayAssignmentAdapter bayAssignmentAdapter;

    private Button bt_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // The bay screen is inflated into the drawer container and appended after its existing
            // children, so the drawer's own views stay in place.
            NestedScrollView view = (NestedScrollView) getLayoutInflater().inflate(R.layout.activity_bay_assignment, drawerAddLayout, false);
            drawerAddLayout.addView(view, drawerAddLayout.getChildCount());
            tvTitle.setText("Bay Assignment");
            // The job card arrives as the "model" parcelable extra; both requests and the header
            // read its ids.
            jobCardListModel = getIntent().getParcelableExtra("model");

            // The request is asynchronous, so the header below is filled at once, while the bay
            // grid appears only after a successful response.
            callPartDetais(view);

            View headView = view.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);
            inwardDetails.setContent(headView, jobCardListModel);
        } catch (Throwable e) {
            // Any failure during setup, including a missing model, goes to the base class's except
            // handler instead of crashing the activity.
            except(String.valueOf(e), e);
        }
    }

    /**
     * Runs only from a successful bay-list response, after the list and checked_position are set.
     * If the request fails or reports no success, the buttons never get click listeners.
     */
    private void init(View view) {

        RecyclerView recyclerView = view.findViewById(R.id.rv_bay);
        bt_save = view.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);
        Button bt_cancel = view.findViewById(R.id.bt_cancel);
        // The cancel button is relabelled "Save". onClick sends it to callNext(1), which after a
        // successful save always takes the redirect branch, while bt_save (action 0) can forward
        // to the next job card screen.
        bt_cancel.setText("Save");
        bt_cancel.setOnClickListener(this);

        // The grid sits inside a NestedScrollView, so its own nested scrolling is turned off and
        // the outer view scrolls the whole page.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        // Bays flow left to right and wrap onto new rows, with free space spread evenly and items
        // aligned on their text baseline.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_EVENLY);
        flexboxLayoutManager.setAlignItems(AlignItems.BASELINE);


        recyclerView.setLayoutManager(flexboxLayoutManager);

        // The adapter receives the id of the preselected bay, or -1 when the server marked none as
        // selected.
        Integer id = -1;
        if (checked_position != -1)
            id = bayAssignmentModelArrayList.get(checked_position).getId();

        bayAssignmentAdapter = new BayAssignmentAdapter(this, bayAssignmentModelArrayList, getApplicationContext(), id);
        recyclerView.setAdapter(bayAssignmentAdapter);
    }

    @Override
    public void callbyPosition(int position) {
        if (this.checked_position != position) {
            if (this.checked_position != -1) {
                bayAssignmentModelArrayList.get(checked_position).setChecked_status(false);
                bayAssignmentAdapter.notifyItemChanged(this.checked_position);
            }
            this.checked_position = position;
            bayAssignmentModelArrayList.get(checked_position).setChecked_status(true);
            bayAssignmentAdapter.notifyItemChanged(this.checked_position);

        }
    }

    private void callPartDetais(View view) {
        // Without a connection only a toast is shown. No request is made and the grid stays empty.
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
        } else {

            RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
            RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, Object> map = new HashMap<>();

            // Values are sent as strings, built by concatenating with an empty string.
            map.put("id", "" + jobCardListModel.getJobCardId());

            // The first entry of the job_cards_api array is the bay-list endpoint path, appended
            // to the base url.
            retrofit2.Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[0], map);

            ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
            try {
                progressBarHelper.showProgress(false, call);

                call.enqueue(new retrofit2.Callback<Object>() {
                    @Override
                    public void onResponse(@NonNull retrofit2.Call<Object> call, @NonNull Response<Object> response) {
                        progressBarHelper.dismissProgress();
                        if (response.code() == 200) {
                            try {
                                // The untyped response body is serialized back to JSON with Gson
                                // and a custom Double serializer, then parsed as an org.json
                                // object so fields can be read with opt* defaults.
                                String json = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.optBoolean("success")) {
                                    // Only extras.bay_list is used. A missing extras or bay_list
                                    // throws, and the catch below swallows it.
                                    JSONArray bay_list = jsonObject.optJSONObject("extras").optJSONArray("bay_list");
                                    JSONArray machine = new JSONArray();
                                    JSONArray mech = new JSONArray();
                                    // Bays of area type 8680 are listed first, the rest after them
                                    for (int i = 0; i < bay_list.length(); i++) {
                                        JSONObject arr = (JSONObject) bay_list.get(i);
                                        if (arr.optInt("area_type_id") == 8680) {
                                            machine.put(arr);
                                        } else {
                                            mech.put(arr);
                                        }

                                    }
                                    // Appending the other bays after the area-type-8680 ones gives
                                    // a stable two-group order. For example, types [5, 8680, 5]
                                    // become [8680, 5, 5].
                                    for (int j = 0; j < mech.length(); j++) {
                                        machine.put((JSONObject) mech.get(j));
                                    }
                                    // Each reordered bay is copied into the flat shape
                                    // BayAssignmentModel expects and then deserialized with Gson.
                                    for (int i = 0; i < machine.length(); i++) {
                                        JSONObject newobject = new JSONObject();
                                        JSONObject arr = (JSONObject) machine.get(i);
                                        newobject.put("id", arr.optString("id"));
                                        newobject.put("name", arr.optString("name"));
                                        newobject.put("area_type_id", arr.optString("area_type_id"));
                                        newobject.put("checked_status", arr.optBoolean("selected"));
                                        // i is the position in the reordered list, which is also
                                        // the bay's position in bayAssignmentModelArrayList. If
                                        // several bays are marked selected, the last one wins.
                                        if (arr.optBoolean("selected"))
                                            checked_position = i;
                                        // The boolean "bay" records whether the bay belongs to the
                                        // first group, the one with area type 8680.
                                        if (arr.optInt("area_type_id") == 8680) {
                                            newobject.put("bay", true);
                                        } else {
                                            newobject.put("bay", false);
                                        }
                                        // bay_status is true only when status_id equals 8240, and
                                        // false for any other value or a missing one.
                                        if (arr.optInt("status_id") == 8240) {
                                            newobject.put("bay_status", true);
                                        } else {
                                            newobject.put("bay_status", false);
                                        }
                                        // Delivery date and time are copied only when the bay
                                        // carries a job_order object, so bays without one get no
                                        // date or eta fields.
                                        if (arr.optJSONObject("job_order") != null) {
                                            newobject.put("date", arr.optJSONObject("job_order").optString("est_delivery_date"));
                                            newobject.put("eta", arr.optJSONObject("job_order").optString("est_delivery_time"));
                                        }
                                        BayAssignmentModel bayAssignmentModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(newobject.toString(), BayAssignmentModel.class);
                                        bayAssignmentModelArrayList.add(bayAssignmentModel);
                                    }
                                    init(view);

                                }


                            } catch (Throwable e) {
                                progressBarHelper.dismissProgress();

                                e.printStackTrace();
                            }
                        } else if (response.code() == 401) {
                            // A 401 response ends the session through logout(true).
                            logout(true);
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull retrofit2.Call<Object> call, @NonNull Throwable throwable) {
                        // Offline gets the connection toast, any other failure the server error.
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

    }

    @Override
    public void onClick(View v) {

        // The two buttons differ only in the action code passed on: bt_cancel sends 1 and bt_save
        // sends 0.
        switch (v.getId()) {
            case R.id.bt_cancel:
                callNext(1);
                break;
            case R.id.bt_save:
                callNext(0);
                break;
        }
    }

    /**
     * Posts the checked bay for the job card. action decides the screen opened after a successful
     * save: 0 may open the next job card screen, any other value takes the redirect path.
     */
    private void callNext(Integer action) {
        if (checked_position == -1) {
            toast("Please select Bay to continue");
            return;
        }
        BayAssignmentModel bayModel = bayAssignmentModelArrayList.get(checked_position);
        /*Call floor supervisor API */
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, Object> map = new HashMap<>();

        // The logged-in user's id is sent as floor_supervisor_id, alongside the job card and the
        // chosen bay.
        map.put("job_card_id", "" + jobCardListModel.getJobCardId());
        map.put("bay_id", "" + bayModel.getId());
        map.put("floor_supervisor_id", "" + userModel.getId());

        // The second entry of the job_cards_api array is the assignment endpoint.
        retrofit2.Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[1], map);


        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);

            call.enqueue(new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(@NonNull retrofit2.Call<Object> call, @NonNull Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String json = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.optBoolean("success")) {
                                toast(jsonObject.optString("message"));
                                // The local job card is updated with the new bay before it is
                                // passed on, so the next screen receives the assigned bay id and
                                // name without refetching.
                                jobCardListModel.setBayId(bayModel.getId());
                                jobCardListModel.setBayName(bayModel.getName());
                                UserModel userModel = BayAssignmentActivity.this.userModel;
                                PermissionHelper permissionHelper = new PermissionHelper(userModel, BayAssignmentActivity.this);
                                // The permission helper derives a flag from the job card's inward
                                // status and the save button. Only a flag of 1, together with
                                // action 0, opens the next screen.
                                int flag = permissionHelper.ScheduleEditAssignLog(jobCardListModel.getInwardListModel().getStatus_id(), bt_save, 0);

                                if (flag == 1 && action == 0) {
                                    IntentHelpers intentHelpers = new IntentHelpers(BayAssignmentActivity.this, BayAssignmentActivity.this);
                                    // The next screen is the first class in the helper's job card
                                    // class list, and it receives the updated model.
                                    Class aClass = intentHelpers.getJobCardClasses().get(0);
                                    Intent aIntent = new Intent(BayAssignmentActivity.this, aClass);
                                    aIntent.putExtra("model", jobCardListModel);
                                    intentHelpers.forwardIntent(aIntent);
                                } else {
                                    IntentHelpers intentHelpers = new IntentHelpers(BayAssignmentActivity.this, BayAssignmentActivity.this);
                                    Intent redirectIntent = new Intent(BayAssignmentActivity.this, InwardVeihcleViewActivity.class);
                                    redirectIntent.putExtra("model", jobCardListModel);
                                    redirectIntent.putExtra("flag", 2);
                                    // This branch clears the activity stack and redirects to entry
                                    // 2 of the helper's redirect classes, passing 2 and the
                                    // updated model.
                                    intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(2), 2, null, jobCardListModel);
                                }

                            } else {
                                // On a reported failure, one message is shown. The first entry of
                                // errors is preferred, then error, then message; if none is set,
                                // nothing is shown.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null)
                                    toast(successModel.getError());
                                else if (successModel.getMessage() != null)
                                    toast(successModel.getMessage());
                            }

                        } catch (Throwable e) {
                            progressBarHelper.dismissProgress();

                            e.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        // An expired or rejected session on saving logs the user out.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<Object> call, @NonNull Throwable throwable) {
                    // After a network failure, the connection state at that moment decides which
                    // toast is shown.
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
}
