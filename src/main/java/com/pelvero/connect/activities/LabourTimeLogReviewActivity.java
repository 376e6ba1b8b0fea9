/*
 * Shows a labour time-log review screen inside the drawer layout, filled by one of two server
 * lookups chosen from intent extras. onCreate fills the shared header from the parcelled job card.
 * It then calls either callApi, whose whole-job-card time log init renders as one card per
 * repair-order entry, or callApi1, whose single repair order init1 renders as one card followed by
 * a completed/rework form. Submitting that form goes through callNext, which posts the outcome and
 * hands navigation to IntentHelpers on success. All three requests follow one pattern: a Retrofit
 * call shown under a progress dialog, a Gson round trip of the untyped body into a JSONObject,
 * then branching on the success flag, HTTP 401 or any other code.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.ROTWorkModelExtended;
import com.pelvero.connect.models.ROTWorkViewModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.TimeLogUsersModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Declares no fields of its own; token, url, drawerAddLayout and tvTitle used below are inherited
 * from BaseDrawerActivity, as are toast, except, logout and checkConnection.
 */
public class LabourTimeLogReviewActivity extends BaseDrawerActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);

            // Inflated against drawerAddLayout with attachToRoot false, so the root gets layout
            // params from that parent but is attached only by the explicit addView below, as its
            // last child.
            NestedScrollView view = (NestedScrollView) getLayoutInflater().inflate(R.layout.activity_labour_time_log_review, drawerAddLayout, false);
            drawerAddLayout.addView(view, drawerAddLayout.getChildCount());

            tvTitle.setText(getResources().getString(R.string.labour_review));


            View headerView = view.findViewById(R.id.head);
            InwardDetails details = new InwardDetails(this, this);
            // The job card arrives as the "model" parcelable. If it is missing, model is null and
            // model.getJobCardId() below throws, which lands in the catch at the end of onCreate.
            JobCardListModel model = getIntent().getParcelableExtra("model");
            details.setContent(headerView, model);

            // The "flag" extra defaults to 0 and is compared with the first entry of
            // R.array.permissions. A match loads the whole job card time log; any other value
            // loads the single repair order named by the "job_order_repair_order_id" extra, which
            // also shows the review form.
            if (getIntent().getIntExtra("flag", 0) == getResources().getIntArray(R.array.permissions)[0]) {
                callApi(view, model.getJobCardId());
            } else {
                callApi1(view, model);
            }
        } catch (Throwable t) {
            // Any Throwable during setup, from layout, extras or the header, is passed to except
            // with its text instead of escaping onCreate.
            except(String.valueOf(t), t);
        }

    }

    /**
     * Loads one job-order repair order and reshapes its JSON into a TimeLogUsersModel, so init1
     * can draw it with the same row layouts init uses. When offline it only toasts and returns, so
     * no call is made and the screen stays without rows.
     */
    private void callApi1(NestedScrollView view, JobCardListModel jobCardListModel) {

        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }

        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token)
                .create(RetroFotAPIInterface.class);

        HashMap<String, String> bodyParams = new HashMap<>();
        // String concatenation turns the Integer id into text, so a null id is sent as "null".
        bodyParams.put("id", "" + jobCardListModel.getJobCardId());
        bodyParams.put("job_order_repair_order_id", getIntent().getStringExtra("job_order_repair_order_id"));

        // The endpoint path is entry 9 of R.array.job_cards_api, appended to the inherited base
        // url.
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources()
                .getStringArray(R.array.job_cards_api)[9], bodyParams);

        ProgressBarHelper progressHandler = new ProgressBarHelper(this, this);
        try {
            // Progress is shown before enqueue so it stays up while the request runs; every
            // callback path, and the catch below, dismisses it.
            progressHandler.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    progressHandler.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as an untyped Object. It is serialized back to JSON
                            // with a custom Double serializer registered, then parsed into a
                            // JSONObject so the nested keys can be read with opt lookups.
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create();
                            String body = gson.toJson(response.body());
                            JSONObject responseObject = new JSONObject(body);
                            // optBoolean yields false when "success" is absent, so such a body is
                            // handled as an error response.
                            if (responseObject.optBoolean("success")) {

                                // The repair order's code and name go into the inventory item's
                                // remarks and value, which init1 shows as the card's two title
                                // lines. optJSONObject returns null for a missing key, so a
                                // missing node throws here and the catch only prints the stack
                                // trace.
                                JSONObject repair_order = responseObject.optJSONObject("job_order_repair_order");
                                TimeLogUsersModel model = new TimeLogUsersModel();
                                model.getInventryItemsModel().setRemarks(repair_order.optJSONObject("repair_order").optString("code"));
                                model.getInventryItemsModel().setValue(repair_order.optJSONObject("repair_order").optString("name"));
                                // The assigned count is the length of the mechanics array as text;
                                // for example, three mechanic entries give "3".
                                model.setAssignedEmployees(repair_order.optJSONArray("repair_order_mechanics").length() + "");

                                ArrayList<ROTWorkViewParentModel> rotWorkViewParentModelArrayList = new ArrayList<>();

                                // Each mechanic entry is turned back into a JSON string and parsed
                                // by Gson into a ROTWorkViewParentModel, so the JSON keys that get
                                // mapped depend on that model's fields.
                                for (int i = 0; i < repair_order.optJSONArray("repair_order_mechanics").length(); i++) {

                                    rotWorkViewParentModelArrayList.add(
                                            new GsonBuilder()
                                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                                    .setPrettyPrinting()
                                                    .create()
                                                    .fromJson(repair_order.optJSONArray("repair_order_mechanics").get(i).toString(), ROTWorkViewParentModel.class));
                                }
                                model.setRotWorkViewParentModelArrayList(rotWorkViewParentModelArrayList);
                                // The overall duration comes from a separate
                                // labour_review_data.job_order node, not from the repair order. It
                                // is stored as the dropdown value, which init1 shows on the first
                                // line of bt_status.
                                model.getDropdownModel().setValue(
                                        responseObject
                                                .optJSONObject("labour_review_data")
                                                .optJSONObject("job_order")
                                                .optString("overall_total_duration")
                                );
                                init1(view, model, jobCardListModel);


                            } else {
                                // A failed body is read as a SuccessModel, and only one message is
                                // toasted: the first of errors, else error, else message. If all
                                // are empty or null, nothing is shown.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(responseObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                            progressHandler.dismissProgress();
                        } catch (Throwable t) {
                            progressHandler.dismissProgress();
                            t.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        // A 401 logs the user out through the inherited logout; any other non-200
                        // code gets the generic server error toast.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                    // The connection is checked again so that the toast tells a lost network apart
                    // from a server failure.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressHandler.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            progressHandler.dismissProgress();
            throwable.printStackTrace();
        }

    }

    /**
     * Renders the single repair order as one card, then appends the review form; model1 is the job
     * card that callNext later posts and navigates with. The ROT-count label used by init is
     * hidden here because this mode has no such totals.
     */
    private void init1(NestedScrollView view, TimeLogUsersModel model, JobCardListModel model1) {

        ((TextView) view.findViewById(R.id.tv_lable)).setVisibility(View.GONE);

        LinearLayout l1_overall = view.findViewById(R.id.l1_overall);


        // The loop runs exactly once, since this mode has one repair order.
        for (int i = 0; i < 1; i++) {


            // Inflated with no parent, so the XML root's layout attributes are not applied; the
            // params built below replace them before the card is added.
            MaterialCardView materialCardView = (MaterialCardView) getLayoutInflater().inflate(R.layout.row_time_log_rot_wise, null);

            TextView tv_time_log = materialCardView.findViewById(R.id.tv_time_log);
            tv_time_log.setVisibility(View.VISIBLE);

            TextHelpers textHelpers = new TextHelpers();

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins are 15dp on the left, top and right and 2dp at the bottom, converted to
            // pixels through dpToPx.
            p.setMargins(textHelpers.dpToPx(15),
                    textHelpers.dpToPx(15),
                    textHelpers.dpToPx(15),
                    textHelpers.dpToPx(2));

            materialCardView.setLayoutParams(p);

            TextView textView1 = materialCardView.findViewById(R.id.tv1);
            TextView textView2 = materialCardView.findViewById(R.id.tv2);
            TextView bt_status = materialCardView.findViewById(R.id.bt_status);
            TextView tv_assigned_to = materialCardView.findViewById(R.id.tv_assigned_to);
            LinearLayout ll_rot = materialCardView.findViewById(R.id.ll_rot);

            // Appended after any existing children, so each call adds another card instead of
            // replacing one.
            l1_overall.addView(materialCardView, l1_overall.getChildCount());

            textView1.setText(model.getInventryItemsModel().getRemarks());
            textView2.setText(model.getInventryItemsModel().getValue());
            // bt_status shows two lines: the overall duration, then the model's statusHours.
            bt_status.setText(model.getDropdownModel().getValue() + "\n" + model.getStatusHours());
            tv_assigned_to.setText("Assigned to " + model.getAssignedEmployees() + " Employee(s)");

            // Tapping the time-log label toggles the mechanic rows between VISIBLE and GONE; their
            // first state comes from the layout.
            tv_time_log.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              if (ll_rot.getVisibility() == View.VISIBLE)
                                  ll_rot.setVisibility(View.GONE);
                              else ll_rot.setVisibility(View.VISIBLE);
                          }
                      }
            );


            // Each mechanic gets one labour-wise row inside ll_rot, with its name value and total
            // working hours, and its own ll_row for dated entries.
            for (int j = 0; j < model.getRotWorkViewParentModelArrayList().size(); j++) {

                ROTWorkViewParentModel rotWorkViewParentModel = model.getRotWorkViewParentModelArrayList().get(j);

                ConstraintLayout row = (ConstraintLayout) getLayoutInflater().inflate(R.layout.row_time_log_rot_labour_wise, null);

                TextView tv_lable1 = row.findViewById(R.id.tv_lable1);
                TextView tv_lable2 = row.findViewById(R.id.tv_lable2);
                LinearLayout ll_row = row.findViewById(R.id.ll_row);

                ll_rot.addView(row, ll_rot.getChildCount());

                tv_lable1.setText(rotWorkViewParentModel.getDropdownModel().getValue());
                tv_lable2.setText("Total Working Hours - " + rotWorkViewParentModel.getTotalDuration());

                // Each work entry of a mechanic becomes a date-wise row showing date, start, end
                // and duration exactly as received; unlike init, the start time is not cut into
                // parts here.
                for (int k = 0; k < rotWorkViewParentModel.getRotWorkViewModelArrayList().size(); k++) {

                    ROTWorkViewModel rotWorkViewModel = rotWorkViewParentModel.getRotWorkViewModelArrayList().get(k);
                    ConstraintLayout row1 = (ConstraintLayout) getLayoutInflater().inflate(R.layout.row_time_log_rot_date_wise, null);

                    TextView tv_1 = row1.findViewById(R.id.tv1);
                    TextView tv_2 = row1.findViewById(R.id.tv2);
                    TextView tv_3 = row1.findViewById(R.id.tv3);
                    TextView tv_4 = row1.findViewById(R.id.tv4);


                    ll_row.addView(row1, ll_row.getChildCount());

                    tv_1.setText(rotWorkViewModel.getDate());
                    String[] s1 = rotWorkViewModel.getStartTime().split("\\s+");
                    tv_2.setText(rotWorkViewModel.getStartTime());
                    tv_3.setText(rotWorkViewModel.getEndTime());
                    tv_4.setText(rotWorkViewModel.getDuration());


                }

            }


        }


        // These params have no margins, so the review form spans the full width right under the
        // card.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Inflated without a parent like the cards, so the params set next decide its size; adding
        // it last keeps the form below every time-log row.
        ConstraintLayout labour_review = (ConstraintLayout) getLayoutInflater().inflate(R.layout.row_labour_review, null);
        labour_review.setLayoutParams(p);
        l1_overall.addView(labour_review, l1_overall.getChildCount());

        RadioButton radio_completed = labour_review.findViewById(R.id.radio_completed);
        RadioButton radio_rework = labour_review.findViewById(R.id.radio_rework);
        TextView tv_observations = labour_review.findViewById(R.id.tv_observations);
        EditText et_observations = labour_review.findViewById(R.id.et_observations);
        TextView tv_action_taken = labour_review.findViewById(R.id.tv_action_taken);
        EditText et_action_taken = labour_review.findViewById(R.id.et_action_taken);


        // setText overwrites the label, so setMandatory is applied again afterwards to the new
        // text.
        // Completed asks for observations and action taken, rework for remarks (as submit checks
        // and sends them); each acts when checked only, as the group also unchecks the other.
        radio_completed.setOnCheckedChangeListener(
                new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking one radio unchecks the other, which fires this listener with
                        // false; returning early keeps that event from undoing the other's layout.
                        if (!isChecked) return;
                        // Completed brings back the action-taken label and field that rework
                        // hides.
                        tv_action_taken.setVisibility(View.VISIBLE);
                        et_action_taken.setVisibility(View.VISIBLE);

                        tv_observations.setText("Observations");
                        et_observations.setHint("Enter Observations");

                        TextHelpers textHelpers = new TextHelpers();
                        textHelpers.setMandatory(tv_observations);

                    }
                });

        radio_rework.setOnCheckedChangeListener(
                new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) return;
                        // Rework has no action-taken input, so both its label and field are
                        // removed from layout.
                        tv_action_taken.setVisibility(View.GONE);
                        et_action_taken.setVisibility(View.GONE);

                        tv_observations.setText("Remarks");
                        et_observations.setHint("Enter Remarks");

                        TextHelpers textHelpers = new TextHelpers();
                        textHelpers.setMandatory(tv_observations);

                    }
                });


        ((Button) labour_review.findViewById(R.id.bt_submit)).setOnClickListener(v -> {

            // With neither radio checked, the button does nothing and shows no toast. Fields are
            // checked in order and only the first empty one is reported. isEmpty is used, so text
            // made only of spaces passes.
            if (radio_completed.isChecked()) {
                if (et_observations.getText().toString().isEmpty()) {
                    toast("Kindly Enter a valid Observations");
                }else if (et_action_taken.getText().toString().isEmpty()) {
                    toast("Kindly Enter a valid Action Taken");
                } else {
                    // The inputs travel to callNext in a DropdownModel: value holds the
                    // observations and amount holds the action taken.
                    DropdownModel statusModel = new DropdownModel();
                    statusModel.setValue(et_observations.getText().toString());
                    statusModel.setAmount(et_action_taken.getText().toString());
                    // callNext compares the status id with this same "8187" string to decide
                    // between sending observation and action taken or sending remarks, so the two
                    // literals must match.
                    statusModel.setId_("8187");
                    callNext(model1, statusModel);
                }
            } else if (radio_rework.isChecked()) {
                if (et_observations.getText().toString().isEmpty()) {
                    toast("Kindly Enter a valid Remarks");
                } else {
                    // Rework needs only remarks; its different id makes callNext send them under
                    // "remarks".
                    DropdownModel statusModel = new DropdownModel();
                    statusModel.setValue(et_observations.getText().toString());
                    statusModel.setId_("8186");
                    callNext(model1, statusModel);
                }
            }


        });

        // Marks both labels as mandatory when the form is built; after that, the radio listeners
        // re-mark only the observations label once they change its text.
        TextHelpers textHelpers = new TextHelpers();
        textHelpers.setMandatory(tv_observations, tv_action_taken);

    }

    /**
     * Posts the review outcome to entry 10 of R.array.job_cards_api. It sends the job card id, the
     * repair order id from the intent and the status id, plus the status-specific fields. Unlike
     * the two loaders it makes no connection check first, so an offline attempt reaches
     * onFailure's no-network toast.
     */
    private void callNext(JobCardListModel model1, DropdownModel statusModel) {
        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token)
                .create(RetroFotAPIInterface.class);

        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("job_card_id", "" + model1.getJobCardId());
        bodyParams.put("job_order_repair_order_id", getIntent().getStringExtra("job_order_repair_order_id"));
        bodyParams.put("status_id", "" + statusModel.getId_());
        // Any id other than "8187" sends remarks. getId_ is never null here, because both callers
        // set it.
        if (statusModel.getId_().equals("8187")) {
            bodyParams.put("observation", "" + statusModel.getValue());
            bodyParams.put("action_taken", "" + statusModel.getAmount());
        } else bodyParams.put("remarks", "" + statusModel.getValue());

        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources()
                .getStringArray(R.array.job_cards_api)[10], bodyParams);

        ProgressBarHelper progressHandler = new ProgressBarHelper(this, this);
        try {
            progressHandler.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    progressHandler.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create();
                            String body = gson.toJson(response.body());
                            JSONObject responseObject = new JSONObject(body);
                            if (responseObject.optBoolean("success")) {
                                // getString throws when "message" is absent, which skips the
                                // navigation and goes to the catch, where except handles it.
                                toast(responseObject.getString("message"));
                                IntentHelpers intentHelpers = new IntentHelpers(LabourTimeLogReviewActivity.this, LabourTimeLogReviewActivity.this);
                                Intent intent = new Intent(LabourTimeLogReviewActivity.this, InwardVeihcleViewActivity.class);
                                intent.putExtra("model", model1);
                                intent.putExtra("flag", 2);
                                // Navigation is handed to IntentHelpers.clearAllIntent with
                                // redirect class entry 2, flag 2 and the job card.
                                intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(2), 2, null, model1);

                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(responseObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            // Unlike the two loaders, errors here go to except rather than only
                            // printing the stack trace.
                            progressHandler.dismissProgress();
                            except(String.valueOf(t), t);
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
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressHandler.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            progressHandler.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }


    /**
     * Loads the whole job card time log from entry 8 of R.array.job_cards_api, keyed only by the
     * job card id.
     */
    private void callApi(NestedScrollView view, Integer jobCardId) {

        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }

        RetrofitClientInstance retrofitInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitInstance.getRetrofitInstance(token)
                .create(RetroFotAPIInterface.class);

        HashMap<String, String> bodyParams = new HashMap<>();
        bodyParams.put("id", "" + jobCardId);

        // Only the id is posted; the repair-order extra is not needed for the full log.
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[8], bodyParams);

        ProgressBarHelper progressHandler = new ProgressBarHelper(this, this);
        try {
            progressHandler.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                    progressHandler.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create();
                            String body = gson.toJson(response.body());
                            JSONObject responseObject = new JSONObject(body);
                            if (responseObject.optBoolean("success")) {

                                // Builds a new object with just no_of_ROT, overall_total_duration
                                // and job_order_repair_orders, pulled from job_card_time_log and
                                // its job_order. That flat shape lets Gson map the result to
                                // ROTWorkModelExtended in one step.
                                JSONObject jsonObject = new JSONObject();
                                JSONObject job_card_time_log = responseObject.optJSONObject("job_card_time_log");
                                JSONObject job_order = responseObject.optJSONObject("job_card_time_log").optJSONObject("job_order");

                                // optString turns a missing no_of_ROT or duration into an empty
                                // string rather than failing.
                                jsonObject.put("no_of_ROT", job_card_time_log.optString("no_of_ROT"));
                                jsonObject.put("overall_total_duration", job_order.optString("overall_total_duration"));
                                jsonObject.put("job_order_repair_orders", job_order.optJSONArray("job_order_repair_orders"));
                                ROTWorkModelExtended model =
                                        new GsonBuilder()
                                                .registerTypeAdapter(Double.class, new DoubleSerializer())
                                                .setPrettyPrinting()
                                                .create()
                                                .fromJson(jsonObject.toString(), ROTWorkModelExtended.class);

                                // init runs inside this try, so any exception while drawing rows
                                // is caught below, and rows already added stay on screen.
                                init(view, model);


                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(responseObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                            progressHandler.dismissProgress();
                        } catch (Throwable t) {
                            progressHandler.dismissProgress();
                            t.printStackTrace();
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
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressHandler.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            progressHandler.dismissProgress();
            throwable.printStackTrace();
        }

    }

    /**
     * Fills the header label from the ROT count and total duration, then draws one card per
     * TimeLogUsersModel. Each card holds a row per mechanic and a row per dated entry.
     */
    private void init(View view, ROTWorkModelExtended rotWorkModelExtended) {
        // SET LABLE
        TextView tv_lable = view.findViewById(R.id.tv_lable);
        // Both values fill placeholders in the no_of_rot_n_total_hours_spend_ format string.
        tv_lable.setText(getResources().getString(R.string.no_of_rot_n_total_hours_spend_, rotWorkModelExtended.getNoOfROT(), rotWorkModelExtended.getDuration()));


        LinearLayout l1_overall = view.findViewById(R.id.l1_overall);


        // An empty list leaves only the header label visible.
        for (int i = 0; i < rotWorkModelExtended.getTimeLogUsersModelArrayList().size(); i++) {

            TimeLogUsersModel model = rotWorkModelExtended.getTimeLogUsersModelArrayList().get(i);

            MaterialCardView materialCardView = (MaterialCardView) getLayoutInflater().inflate(R.layout.row_time_log_rot_wise, null);

            TextHelpers textHelpers = new TextHelpers();

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            p.setMargins(textHelpers.dpToPx(15),
                    textHelpers.dpToPx(15),
                    textHelpers.dpToPx(15),
                    textHelpers.dpToPx(2));

            materialCardView.setLayoutParams(p);


            TextView textView1 = materialCardView.findViewById(R.id.tv1);
            TextView textView2 = materialCardView.findViewById(R.id.tv2);
            TextView bt_status = materialCardView.findViewById(R.id.bt_status);
            TextView tv_assigned_to = materialCardView.findViewById(R.id.tv_assigned_to);
            LinearLayout ll_rot = materialCardView.findViewById(R.id.ll_rot);

            // Cards are added in list order below any existing children of l1_overall.
            l1_overall.addView(materialCardView, l1_overall.getChildCount());

            textView1.setText(model.getInventryItemsModel().getRemarks());
            textView2.setText(model.getInventryItemsModel().getValue());
            bt_status.setText(model.getDropdownModel().getValue() + "\n" + model.getStatusHours());
            tv_assigned_to.setText("Assigned to " + model.getAssignedEmployees() + " Employee(s)");


            // Mechanic rows go into each card's ll_rot. Unlike init1, this mode sets no toggle
            // listener on tv_time_log.
            for (int j = 0; j < model.getRotWorkViewParentModelArrayList().size(); j++) {

                ROTWorkViewParentModel rotWorkViewParentModel = model.getRotWorkViewParentModelArrayList().get(j);

                ConstraintLayout row = (ConstraintLayout) getLayoutInflater()
                        .inflate(R.layout.row_time_log_rot_labour_wise, null);

                TextView tv_lable1 = row.findViewById(R.id.tv_lable1);
                TextView tv_lable2 = row.findViewById(R.id.tv_lable2);
                LinearLayout ll_row = row.findViewById(R.id.ll_row);

                ll_rot.addView(row, ll_rot.getChildCount());

                tv_lable1.setText(rotWorkViewParentModel.getDropdownModel().getValue());
                // Cleared because this mode shows no per-mechanic total.
                tv_lable2.setText("");

                for (int k = 0; k < rotWorkViewParentModel.getRotWorkViewModelArrayList().size(); k++) {

                    ROTWorkViewModel rotWorkViewModel = rotWorkViewParentModel.getRotWorkViewModelArrayList().get(k);
                    ConstraintLayout row1 = (ConstraintLayout) getLayoutInflater()
                            .inflate(R.layout.row_time_log_rot_date_wise, null);

                    TextView tv_1 = row1.findViewById(R.id.tv1);
                    TextView tv_2 = row1.findViewById(R.id.tv2);
                    TextView tv_3 = row1.findViewById(R.id.tv3);
                    TextView tv_4 = row1.findViewById(R.id.tv4);


                    ll_row.addView(row1, ll_row.getChildCount());

                    tv_1.setText(rotWorkViewModel.getDate());
                    // The start time must have at least three whitespace-separated tokens, or
                    // s1[2] throws. For example, "x 09:30 AM" splits to ["x", "09:30", "AM"] and
                    // shows as "09:30AM", with no space between the two parts.
                    String[] s1 = rotWorkViewModel.getStartTime().split("\\s+");
                    tv_2.setText("" + s1[1] + s1[2] + "");
                    // The end time goes on the first line and the entry's own dropdown value on
                    // the line below.
                    tv_3.setText("" + rotWorkViewModel.getEndTime() + "" + "\n" + "" + rotWorkViewModel.getDropdownModel().getValue());
                    // The duration is shown as received, with no parsing.
                    tv_4.setText(rotWorkViewModel.getDuration());


                }

            }


        }

    }


}
