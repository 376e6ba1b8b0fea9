/*
 * Shows a labour review for one job card: it loads the card's repair orders from the server, lists
 * each one with its assigned mechanics, and lets the user mark the card completed after a
 * confirmation dialog. onCreate fills the drawer layout and the header from the model passed in
 * the intent, then calls callListData. Only a successful response builds laboursWorkModel and
 * calls init, which wires the list adapter and the completion button. The adapter later calls
 * start, breaks and finish with positions into that same list. jobCardListModel is shared by every
 * stage, and its status is refreshed from each response.
 */
package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.LabourJobsAdapter;
import com.pelvero.connect.callnextJobCard.LabourReviewJobCompletedCallNext;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.LaboursWorkModel;
import com.pelvero.connect.models.ROTWorkModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LabourReviewActivity extends BaseDrawerActivity implements LabourJobsAdapter.LabourActionsInterface{

    private ConstraintLayout addView;
    /**
     * Replaced on every successful load; start looks up rows in it by adapter position, so it must
     * be set before the adapter can call back.
     */
    private LaboursWorkModel laboursWorkModel;
    private LabourJobsAdapter labourJobsAdapter;
    /**
     * Parcelable read from the "model" intent extra; it supplies the header content, the job card
     * id for requests and the status checked in init.
     */
    private JobCardListModel jobCardListModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated without attaching, then appended as the last child of the drawer's content
            // container so it follows any existing children.
            addView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_my_job_cards_labour, drawerAddLayout, false);
            drawerAddLayout.addView(addView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.labour_review));
            View view = addView.findViewById(R.id.head);
            // A missing "model" extra makes the getJobCardId call below throw, which the catch
            // reports through except.
            jobCardListModel = (getIntent().getParcelableExtra("model"));
            new InwardDetails(this,this).setContent(view,jobCardListModel);
            // The list is requested at creation; the rest of the screen is wired only when this
            // request succeeds.
            callListData(jobCardListModel.getJobCardId());
        }
        catch (Throwable t){except(t.toString(),t);}
    }
    private void init(View view, Integer jobCardId){
        RecyclerView recyclerView = view.findViewById(R.id.rv1);
        Button button = view.findViewById(R.id.bt1);
        TextView text = view.findViewById(R.id.tv_size);
        // Read after callListData has overwritten the status, so the check uses the server's
        // value; for any id other than 8223 the button keeps the visibility set in the layout.
        if (jobCardListModel.getStatusId()==8223){
            button.setVisibility(View.VISIBLE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Integer integer = getResources().getIntArray(R.array.work_removal_id)[0];
                    // Ask for confirmation before completing the job card
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View popupView = layoutInflater.inflate( R.layout.layout_confirmation, null);
                    ImageView iv1 = popupView.findViewById(R.id.iv1);
                    Button bt_cancel=popupView.findViewById(R.id.bt_cancel);
                    Button bt_ok=popupView.findViewById(R.id.bt_ok);
                    Dialog dialog=new Dialog(LabourReviewActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(popupView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Outside touches, back, the close icon and the cancel button all dismiss
                    // without sending anything; only bt_ok triggers completion.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.show();
                    iv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    bt_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    bt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming closes the dialog and sends the job completion.
                            dialog.dismiss();
                            // Passes the jobCardId handed to init, the job card and its inward
                            // model, and this activity in three argument positions, with the
                            // constants 2 and 1 as given.
                            new LabourReviewJobCompletedCallNext(jobCardListModel.getInwardListModel(),jobCardListModel,2,LabourReviewActivity.this,LabourReviewActivity.this,LabourReviewActivity.this).callNext(jobCardId,1);
                        }
                    });
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }
        });
        // The adapter receives the same list object that start indexes, so adapter positions and
        // list indexes stay aligned.
        labourJobsAdapter = new LabourJobsAdapter(laboursWorkModel.getRotWorkModelArrayList(), laboursWorkModel.isWorkStarted(),LabourReviewActivity.this, this, this, 1);
        recyclerView.setAdapter(labourJobsAdapter);
        // Chooses singular or plural by count: 3 rows give "Labours (3)", while 1 or 0 rows give
        // "Labour (1)" or "Labour (0)".
        if (laboursWorkModel.getRotWorkModelArrayList().size()>1){
            text.setText("Labours ("+laboursWorkModel.getRotWorkModelArrayList().size()+")");
        }else {
            text.setText("Labour ("+laboursWorkModel.getRotWorkModelArrayList().size()+")");
        }

    }
    private void callListData(int jobCardid){
        // Offline, it returns before showing progress, so init never runs and the list stays
        // empty.
        if(!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        // token and url come from BaseDrawerActivity. The request goes to url plus the third entry
        // of job_cards_api with a body map like {"id": "57"} for job card 57.
        RetroFotAPIInterface rfapii= new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap map = new HashMap<>();
        map.put("id",String.valueOf(jobCardid));
        Call<Object> call = rfapii.HashMpaDetails(url+getResources().getStringArray(R.array.job_cards_api)[2],map);
        ProgressBarHelper progress = new ProgressBarHelper(this,LabourReviewActivity.this);
        try {
            // Progress is shown before enqueueing, and every callback path below dismisses it.
            progress.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    try {
                        if (response.code() == 200) {
                            // Retrofit hands over the body as a plain Object, so it is written
                            // back to JSON text with Gson (Double values go through
                            // DoubleSerializer) and reparsed as an org.json JSONObject.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String data = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(data);

                            if (jsonObject.optBoolean("success")) {
                                ArrayList<ROTWorkModel> arrayList = new ArrayList<>();
                                // optJSONObject returns null for a missing key, so a response
                                // without job_card_view throws on the chained call. That lands in
                                // the catch, which still reaches the dismissal below.
                                JSONObject object = jsonObject.optJSONObject("job_card_view").optJSONObject("job_order");
                                // Status is optional; when present it overwrites the model's name
                                // and id before init reads them.
                                if (jsonObject.optJSONObject("job_card_view").optJSONObject("status")!=null) {
                                    jobCardListModel.setStatus(jsonObject.optJSONObject("job_card_view").optJSONObject("status").optString("name"));
                                    jobCardListModel.setStatusId(jsonObject.optJSONObject("job_card_view").optJSONObject("status").optInt("id"));
                                }
                                // Without a job_order the list stays empty, but init still runs
                                // and shows "Labour (0)".
                                if (object != null) {
                                    JSONArray job_order_repair_orders = object.optJSONArray("job_order_repair_orders");

                                    for (int i = 0; i < job_order_repair_orders.length(); i++) {
                                        JSONObject object1 = (JSONObject) job_order_repair_orders.get(i);

                                        // Copies nested values up to top-level keys of the same
                                        // row, because the whole row is later parsed into
                                        // ROTWorkModel. status_id is stored as a string via
                                        // optString, and job_order_repair_order_id takes the row's
                                        // repair_order_id.
                                        object1.put("repair_code", object1.optJSONObject("repair_order").optString("code"));
                                        object1.put("repair_name", object1.optJSONObject("repair_order").optString("name"));
                                        object1.put("status_id", object1.optJSONObject("status").optString("id"));
                                        object1.put("status_name", object1.optJSONObject("status").optString("name"));
                                        object1.put("job_order_repair_order_id", object1.optInt("repair_order_id"));
                                        // Rewrites id through optInt, so a numeric string such as
                                        // "12" becomes the number 12, and a missing or non-numeric
                                        // id becomes 0.
                                        object1.put("id", object1.optInt("id"));


                                        ArrayList<DropdownModel> MechanicsArrayList = new ArrayList<>();

                                        for (int j = 0; j < object1.optJSONArray("repair_order_mechanics").length(); j++) {
                                            JSONObject object3 = (JSONObject) object1.optJSONArray("repair_order_mechanics").get(j);
                                            int id = object3.optJSONObject("mechanic").optInt("id");
                                            String value = object3.optJSONObject("mechanic").optString("name");
                                            // Each mechanic entry starts from the whole
                                            // repair-order row parsed as a DropdownModel. Its id
                                            // and value are then overwritten with the mechanic's
                                            // id (as a string) and name.
                                            DropdownModel mechanics = gson.fromJson(object1.toString(), DropdownModel.class);
                                            mechanics.setId_(""+id);
                                            mechanics.setValue(value);
                                            MechanicsArrayList.add(mechanics);

                                        }

                                        ROTWorkModel rot = gson.fromJson(object1.toString(), ROTWorkModel.class);
                                        rot.setAssignedMechanicsModelArrayList(MechanicsArrayList);
                                        arrayList.add(rot);
                                    }
                                }

                                // A fresh model replaces any earlier one; it is built only from
                                // the list, so its other values are whatever LaboursWorkModel
                                // starts with.
                                laboursWorkModel = new LaboursWorkModel();
                                laboursWorkModel.setRotWorkModelArrayList(arrayList);

                                // Runs inside the callback, so each successful load rebuilds the
                                // adapter and re-attaches the button listener.
                                init(addView,jobCardid);

                            } else {
                                // On success false, it shows the first entry of errors if there is
                                // one, otherwise error, otherwise message. If all three are empty
                                // it shows nothing.
                                SuccessModel sm = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (sm.getErrors().size() > 0) {
                                    toast(sm.getErrors().get(0));
                                } else if (sm.getError() != null) {
                                    toast(sm.getError());
                                } else if (sm.getMessage() != null) {
                                    toast(sm.getMessage());
                                }
                            }

                        } else if (response.code() == 401) {
                            // An unauthorized response logs the user out instead of showing a
                            // toast.
                            logout(true);
                        } else {

                            toast(getResources().getString(R.string.server_error));
                        }
                    } catch (Throwable t) {
                        except(t.toString(), t);
                    }
                    // Placed after the try/catch so progress is dismissed even when parsing
                    // throws.
                    progress.dismissProgress();
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progress.dismissProgress();
                }
            });

        }catch (Throwable t){
            // Catches failures raised while showing progress or enqueueing, as opposed to failures
            // inside the callbacks.
            except(t.toString(),t);
            progress.dismissProgress();
            toast(""+t);
        }
    }

    @Override
    public void start(Integer position) {
        IntentHelpers ih = new IntentHelpers(this, this);
        // position comes from the adapter and indexes the list built in callListData.
        ROTWorkModel rotWorkModel = laboursWorkModel.getRotWorkModelArrayList().get(position);
        // New repair orders open the work screen; completed ones open nothing
        if (rotWorkModel.getStatusId() == 8185) {
            String updateStatusID = rotWorkModel.getId() + "";
            // Opens the screen class at index 5 of the helper's list. It passes the job card, the
            // second permissions entry as "flag", and the row id as a string, so id 12 becomes
            // "12".
            Intent forwardIntent = new Intent(this, ih.getJobCardClasses().get(5));
            forwardIntent.putExtra("model", jobCardListModel);
            forwardIntent.putExtra("flag", getResources().getIntArray(R.array.permissions)[1]);
            forwardIntent.putExtra("job_order_repair_order_id", updateStatusID);
            ih.forwardIntent(forwardIntent);
        } else if (rotWorkModel.getStatusId() != 8187) {
            Intent forwardIntent = new Intent(this, ih.getJobCardClasses().get(0));
            forwardIntent.putExtra("model", jobCardListModel);
            ih.forwardIntent(forwardIntent);
        }
    }

    @Override
    public void breaks(Integer position, Integer status_code) {
        // Adds the two Integers numerically before building the string, so position 2 and code 5
        // pass "7" to toast_.
        toast_("" + (position + status_code));
    }

    @Override
    public void finish(Integer id, Integer mechanic_id) {
        // Shows only the id; an id of 42 gives the toast text "42".
        toast("" + id);
    }

    /**
     * toast_ has an empty body here, so strings passed to it, such as those from breaks, produce
     * no on-screen output.
     */
    @Override
    public void toast_(String s) {}
}
