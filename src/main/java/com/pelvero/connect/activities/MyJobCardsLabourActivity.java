/*
 * Loads the labour lines of one job card for one mechanic and lets that mechanic change the work
 * status of each line through server requests. onCreate reads two parcelable extras and calls
 * callListData. callListData flattens the server reply into laboursWorkModel, builds the list in
 * init and fills the header. The adapters report taps back through start, breaks, finish, check
 * and toast_. These open confirmation, reason or summary dialogs and then send a status request.
 * Each successful status change reloads the screen through callListData, except callStart, which
 * opens SuccessActivity instead. Every action reads laboursWorkModel, so it relies on a load
 * having finished first.
 */
package com.pelvero.connect.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.LabourBreaksAdapter;
import com.pelvero.connect.adapter.LabourJobsAdapter;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.LaboursWorkModel;
import com.pelvero.connect.models.MyJobCardUserModel;
import com.pelvero.connect.models.MyJobCardsModel;
import com.pelvero.connect.models.ROTWorkModel;
import com.pelvero.connect.models.SpanTextModel;
import com.pelvero.connect.models.SuccessHeaderModel;
import com.pelvero.connect.models.SuccessIntentModel;
import com.pelvero.connect.models.SuccessModel;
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
 * Acts as the listener for both adapters; the overriding methods below are the callbacks those
 * adapters invoke with a position in the labour or reason list.
 */
public class MyJobCardsLabourActivity extends BaseDrawerActivity implements LabourJobsAdapter.LabourActionsInterface, LabourBreaksAdapter.LabourBreaksInterface {
    /**
     * Screen content inflated in onCreate and appended to the drawer container; init and the
     * header lookup both search it for their views.
     */
    private ConstraintLayout addView;
    private LabourJobsAdapter labourJobsAdapter;
    private LabourBreaksAdapter labourBreaksAdapter;
    /**
     * Parcelable extra "model"; its id is sent as the mechanic on the list request and on every
     * status change.
     */
    private MyJobCardUserModel myJobCardUserModel;
    /**
     * Parcelable extra "model_"; its id is the job card id used for every reload of the list.
     */
    private MyJobCardsModel myJobCardsModel;
    /**
     * Flattened job card data from the last successful load. It is null until that first load and
     * is replaced on every reload. Action callbacks index its repair list by the adapter position
     * they receive.
     */
    private LaboursWorkModel laboursWorkModel;
    /**
     * Pause reason currently picked in the reason dialog. breaks resets it and preselects the
     * first reason, check replaces it, and its id_ is sent as reason_id.
     */
    private DropdownModel reasonModel = new DropdownModel();
    private ArrayList<DropdownModel> dropdownModelArrayList = new ArrayList<DropdownModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer layout is set first because drawerAddLayout and tvTitle, used below, are
        // inherited from the drawer screen.
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);

            //Inflating the layout
            final LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
            // Inflating with drawerAddLayout as parent but attachToRoot false keeps the parent's
            // layout params; the view is then added explicitly just below.
            addView = (ConstraintLayout) layoutInflater.inflate(R.layout.activity_my_job_cards_labour, drawerAddLayout, false);

            // Using getChildCount() as the index appends the content after every existing child of
            // the container.
            drawerAddLayout.addView(addView, drawerAddLayout.getChildCount());
            tvTitle.setText(String.valueOf(getResources().getString(R.string.job_card)));
            // getParcelableExtra returns null when a key is absent. In that case getId on the next
            // lines throws, and the catch passes the error to except.
            myJobCardUserModel = getIntent().getParcelableExtra("model");
            myJobCardsModel = getIntent().getParcelableExtra("model_");

            // The request is asynchronous, so the list and header appear only after the reply
            // arrives.
            callListData(myJobCardsModel.getId(), myJobCardUserModel.getId());
        } catch (Throwable e) {
            String error = String.valueOf(e);
            except(error, e);
        }

    }

    /**
     * Builds the labour list from laboursWorkModel and therefore must run only after a load has
     * set it. Each reload calls it again and creates a fresh adapter rather than updating the old
     * one.
     */
    private void init(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.rv1);
        Button button = v.findViewById(R.id.bt1);
        TextView tvSize = v.findViewById(R.id.tv_size);
        button.setOnClickListener(view -> {
            // Calls the superclass onBackPressed directly, so the button leaves the screen the
            // same way the base activity handles back.
            MyJobCardsLabourActivity.super.onBackPressed();
        });
        // The adapter gets the repair lines and the work_started flag. This activity is passed for
        // the next three parameters, which is how its callbacks receive the adapter's taps.
        labourJobsAdapter = new LabourJobsAdapter(laboursWorkModel.getRotWorkModelArrayList(), laboursWorkModel.isWorkStarted(), this, this, this, 0);
        recyclerView.setAdapter(labourJobsAdapter);
        // A plural label is used only above one line. For example, 3 lines show "Labours (3)", 1
        // shows "Labour (1)" and an empty list shows "Labour (0)".
        if (laboursWorkModel.getRotWorkModelArrayList().size() > 1) {
            tvSize.setText("Labours (" + laboursWorkModel.getRotWorkModelArrayList().size() + ")");
        } else {
            tvSize.setText("Labour (" + laboursWorkModel.getRotWorkModelArrayList().size() + ")");
        }
    }

    /**
     * Fetches the job card view for a job card id and a mechanic id, then rebuilds the list and
     * header from the reply. Every successful status change in this class except callStart ends by
     * calling it again.
     */
    private void callListData(int id, int mechanicId) {
        // When offline, nothing is sent; a toast is shown and the screen keeps whatever it last
        // displayed.
        if (checkConnection()) {
            // The endpoint is the inherited url plus the path held in a string resource; the
            // inherited token is given to the Retrofit instance.
            RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, String> params = new HashMap<>();
            params.put("job_card_id", String.valueOf(id));
            params.put("mechanic_id", String.valueOf(mechanicId));

            Call<Object> myJobCardHashMspCall = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.my_job_card_view), params);

            final ProgressBarHelper progressBarHelper;
            progressBarHelper = new ProgressBarHelper(this, this);
            try {
                // Progress is shown before enqueueing; each response, failure and catch path below
                // ends with dismissProgress.
                progressBarHelper.showProgress(false, myJobCardHashMspCall);
                myJobCardHashMspCall.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        try {
                            // Only a 200 reply is parsed. A 401 calls logout(true), and any other
                            // code shows the server error text.
                            if (response.code() == 200) {
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                // The body arrives as a generic Object. Gson writes it back to a
                                // JSON string so that org.json can walk it with opt methods, which
                                // return defaults instead of throwing on absent keys.
                                final String body = gson.toJson(response.body());
                                JSONObject responseObject = new JSONObject(body);
                                // optBoolean yields false when success is absent, so such a reply
                                // takes the error branch.
                                if (responseObject.optBoolean("success")) {
                                    // Builds a flat object whose keys are the ones
                                    // LaboursWorkModel is read from, lifting values up out of
                                    // job_card, job_order and vehicle.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("pass_work_reasons", responseObject.optJSONArray("pass_work_reasons"));
                                    jsonObject.put("my_job_orders", responseObject.optJSONArray("my_job_orders"));
                                    // A missing or zero other_work_status gives false; any other
                                    // number, for example 2, gives true. init passes this flag to
                                    // the adapter.
                                    jsonObject.put("work_started", responseObject.optInt("other_work_status", 0) == 0 ? false : true);
                                    // Each nesting level is checked before use. When a level is
                                    // absent its keys are simply not put, and the matching model
                                    // fields keep Gson's defaults.
                                    if (responseObject.optJSONObject("job_card") != null) {
                                        JSONObject object = responseObject.optJSONObject("job_card");
                                        jsonObject.put("id", object.optInt("id"));
                                        jsonObject.put("job_card_number", object.optString("job_card_number"));
                                        // created_at is stored under date; callStart later cuts
                                        // this string at the first space.
                                        jsonObject.put("date", object.optString("created_at"));
                                        jsonObject.put("status", object.optJSONObject("status"));
                                        if (object.optJSONObject("job_order") != null) {
                                            JSONObject object_ = object.optJSONObject("job_order");
                                            if (object_.optJSONObject("vehicle") != null) {
                                                JSONObject object1 = object_.optJSONObject("vehicle");
                                                jsonObject.put("registration_number", object1.optString("registration_number"));
                                                if (object1.optJSONObject("model") != null) {
                                                    jsonObject.put("model", object1.optJSONObject("model"));
                                                }
                                            }
                                        }
                                    }
                                    gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                    // The same JSON is parsed twice, giving two separate instances
                                    // because Gson builds new objects on every fromJson. Emptying
                                    // the second copy's lists below therefore leaves
                                    // laboursWorkModel's lists intact.
                                    laboursWorkModel = gson.fromJson(jsonObject.toString(), LaboursWorkModel.class);
                                    LaboursWorkModel customerParcelModel = gson.fromJson(jsonObject.toString(), LaboursWorkModel.class);
                                    // init runs before the header lookup so the list shows as soon
                                    // as the data is stored.
                                    init(addView);
                                    View v = addView.findViewById(R.id.head);
                                    InwardDetails inwardDetails;
                                    inwardDetails = new InwardDetails(MyJobCardsLabourActivity.this, MyJobCardsLabourActivity.this);
                                    // The header copy gets empty reason and repair lists, so
                                    // InwardDetails receives only the job card fields.
                                    customerParcelModel.setPassWorkReasons(new ArrayList<>());
                                    customerParcelModel.setRotWorkModelArrayList(new ArrayList<>());
                                    // InwardDetails fills the view found under R.id.head from the
                                    // copy.
                                    inwardDetails.setContent(v, customerParcelModel);
                                } else {
                                    gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                    SuccessModel successModel = gson.fromJson(responseObject.toString(), SuccessModel.class);
                                    // Error text is chosen in order: the first entry of errors,
                                    // then error, then message. If none is present, no toast is
                                    // shown.
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    } else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            } else if (response.code() == 401) {
                                logout(true);
                            } else {
                                toast(getResources().getString(R.string.server_error));
                            }
                        } catch (Throwable e) {
                            String error = String.valueOf(e);
                            except(error, e);
                        }
                        // Placed after the catch, so the progress is dismissed even when parsing
                        // throws.
                        progressBarHelper.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Offline gets the connection toast, any other failure the server error.
                        if (!checkConnection()) {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        } else {
                            toast(getResources().getString(R.string.server_error));
                        }
                        // The failure path also dismisses the progress, so it never stays up after
                        // a network error.
                        progressBarHelper.dismissProgress();
                    }
                });

            } catch (Throwable e) {
                String error = String.valueOf(e);
                except(error, e);
                progressBarHelper.dismissProgress();
                toast(String.valueOf(e));
            }

        } else {
            toast(getResources().getString(R.string.no_network_connection_founded));
        }
    }

    @Override
    public void start(Integer position_) {
        try {
            final Integer stardId = getResources().getIntArray(R.array.work_removal_id)[0];

            LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with a null parent because the dialog, not an activity view,
            // hosts it.
            View mView = layoutInflaterAndroid.inflate(R.layout.layout_confirmation, null);
            ImageView closeDialog = mView.findViewById(R.id.iv1);
            Button btNo = mView.findViewById(R.id.bt_cancel);
            Button btYes = mView.findViewById(R.id.bt_ok);

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);
            // A transparent window background and a full-screen window size let the inflated
            // layout supply all of the dialog's visible styling.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This dialog can be cancelled; the pause and summary dialogs below cannot.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            dialog.show();
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Confirming closes the dialog and starts the work through callStart.
            btYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callStart(position_);

                }
            });


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void toast_(String _count) {
        toast(_count);
    }

    @Override
    public void breaks(Integer position_, Integer status_) {
        if (status_ == 2) {
            // Reset so that a reason picked in an earlier dialog is not sent with this pause.
            reasonModel = new DropdownModel();

            LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = layoutInflaterAndroid.inflate(R.layout.layout_job_work_reason_to_pause_work_poup, null);
            TextHelpers textHelpers = new TextHelpers();
            TextView grade1TextView = mView.findViewById(R.id.tv1);
            ImageView closeDialog = mView.findViewById(R.id.iv1);
            RecyclerView rv2_ = mView.findViewById(R.id.rv1);
            Button button = mView.findViewById(R.id.bt1);
            ArrayList<SpanTextModel> spanTextModels_grade1 = new ArrayList<>();
            // The title is built from two spans: a bold medium heading on its own line, then a
            // regular subtitle.
            spanTextModels_grade1.add(new SpanTextModel(getResources().getString(R.string.reason_to_pause_work) + "\n", new TextAppearanceSpan(this, R.style.Medium16), new ForegroundColorSpan(getResources().getColor(R.color.textColor_new_bold)), new StyleSpan(Typeface.BOLD)));
            spanTextModels_grade1.add(new SpanTextModel(getResources().getString(R.string.select_from_the_list), new TextAppearanceSpan(this, R.style.Regular12), new ForegroundColorSpan(getResources().getColor(R.color.textColor_new_bold))));
            textHelpers.spannableStrings(grade1TextView, spanTextModels_grade1);

            // Flexbox lays the reason items out in wrapping rows with space between them.
            FlexboxLayoutManager FlexboxLayoutManager = new FlexboxLayoutManager(this);
            FlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
            FlexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            FlexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_BETWEEN);
            rv2_.setLayoutManager(FlexboxLayoutManager);
            // Preselects the first reason: amount "1" marks the selected item and "" marks the
            // others. With reasons A, B and C, A gets "1" while B and C get "". These are the
            // objects held in laboursWorkModel, so the marks are written into the loaded data. An
            // empty list leaves reasonModel as the fresh model set above.
            for (int k = 0; k < laboursWorkModel.getPassWorkReasons().size(); k++) {
                DropdownModel cancelReasonModel_ = laboursWorkModel.getPassWorkReasons().get(k);
                if (k == 0) {
                    cancelReasonModel_.setAmount("1");
                    reasonModel = cancelReasonModel_;
                } else {
                    cancelReasonModel_.setAmount("");
                }

            }
            // The adapter shares the reason list with laboursWorkModel; check changes those same
            // items and notifies this adapter.
            labourBreaksAdapter = new LabourBreaksAdapter(laboursWorkModel.getPassWorkReasons(), this, this);
            rv2_.setAdapter(labourBreaksAdapter);

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(mView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back and outside touches cannot close this dialog. Only the close icon or a
            // successful save closes it, so after a failed save it stays open for another try.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            dialog.show();
            button.setOnClickListener(view -> {
                // A request is sent only when the chosen reason has a non-empty id_.
                if (!reasonModel.getId_().isEmpty()) {
                    if (checkConnection()) {
                        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                        HashMap<String, String> params = new HashMap<>();
                        // The repair order id comes from the line at the tapped position; the
                        // mechanic is the one from the intent extra.
                        params.put("job_repair_order_id", String.valueOf(laboursWorkModel.getRotWorkModelArrayList().get(position_).getJobOrderRepairOrderId()));
                        params.put("machanic_id", String.valueOf(myJobCardUserModel.getId()));
                        // Index 2 of work_status_ids is the status this class sends for a pause.
                        params.put("status_id", getResources().getStringArray(R.array.work_status_ids)[2]);
                        // The reason picked in this dialog goes with the pause.
                        params.put("reason_id", reasonModel.getId_());

                        Call<Object> myJobCardHashMspCall = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.save_my_job_card), params);

                        final ProgressBarHelper progressBarHelper;
                        progressBarHelper = new ProgressBarHelper(this, this);
                        try {
                            progressBarHelper.showProgress(false, myJobCardHashMspCall);
                            myJobCardHashMspCall.enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Call<Object> call, Response<Object> response) {
                                    try {
                                        if (response.code() == 200) {
                                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                            final String body = gson.toJson(response.body());
                                            JSONObject responseObject = new JSONObject(body);
                                            // The dialog is dismissed only on success, followed by
                                            // a full reload so the list shows the new status.
                                            if (responseObject.optBoolean("success")) {
                                                dialog.dismiss();
                                                callListData(myJobCardsModel.getId(), myJobCardUserModel.getId());
                                            } else {
                                                gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                                SuccessModel successModel = gson.fromJson(responseObject.toString(), SuccessModel.class);
                                                if (successModel.getErrors().size() > 0) {
                                                    toast(successModel.getErrors().get(0));
                                                } else if (successModel.getError() != null) {
                                                    toast(successModel.getError());
                                                } else if (successModel.getMessage() != null) {
                                                    toast(successModel.getMessage());
                                                }
                                            }
                                        } else if (response.code() == 401) {
                                            logout(true);
                                        } else {
                                            toast(getResources().getString(R.string.server_error));
                                        }
                                    } catch (Throwable e) {
                                        String error = String.valueOf(e);
                                        except(error, e);
                                    }
                                    // Dismissed after the catch, so a parsing error cannot leave
                                    // the progress showing.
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

                        } catch (Throwable e) {
                            String error = String.valueOf(e);
                            except(error, e);
                            progressBarHelper.dismissProgress();
                            toast(String.valueOf(e));
                        }
                    } else {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }


                } else {
                    toast("Kinldy choose ");
                }
            });
            closeDialog.setOnClickListener(view -> {
                dialog.dismiss();
            });
        } else {
            if (checkConnection()) {
                RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
                HashMap<String, String> params = new HashMap<>();
                // This direct branch sends the same repair order and mechanic fields as the pause,
                // but without a reason_id.
                params.put("job_repair_order_id", String.valueOf(laboursWorkModel.getRotWorkModelArrayList().get(position_).getJobOrderRepairOrderId()));
                params.put("machanic_id", String.valueOf(myJobCardUserModel.getId()));
                // Index 1 is the same status index that callStart sends.
                params.put("status_id", getResources().getStringArray(R.array.work_status_ids)[1]);

                Call<Object> myJobCardHashMspCall = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.save_my_job_card), params);

                final ProgressBarHelper progressBarHelper;
                progressBarHelper = new ProgressBarHelper(this, this);
                try {
                    progressBarHelper.showProgress(false, myJobCardHashMspCall);
                    myJobCardHashMspCall.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            try {
                                if (response.code() == 200) {
                                    Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                    final String body = gson.toJson(response.body());
                                    JSONObject responseObject = new JSONObject(body);
                                    // Success here shows no message; the reload is the only
                                    // visible result.
                                    if (responseObject.optBoolean("success")) {

                                        callListData(myJobCardsModel.getId(), myJobCardUserModel.getId());
                                    } else {
                                        gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                        SuccessModel successModel = gson.fromJson(responseObject.toString(), SuccessModel.class);
                                        if (successModel.getErrors().size() > 0) {
                                            toast(successModel.getErrors().get(0));
                                        } else if (successModel.getError() != null) {
                                            toast(successModel.getError());
                                        } else if (successModel.getMessage() != null) {
                                            toast(successModel.getMessage());
                                        }
                                    }
                                } else if (response.code() == 401) {
                                    logout(true);
                                } else {
                                    toast(getResources().getString(R.string.server_error));
                                }
                            } catch (Throwable e) {
                                String error = String.valueOf(e);
                                except(error, e);
                            }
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

                } catch (Throwable e) {
                    String error = String.valueOf(e);
                    except(error, e);
                    progressBarHelper.dismissProgress();
                    toast(String.valueOf(e));
                }
            } else {
                toast(getResources().getString(R.string.no_network_connection_founded));
            }

        }
    }

    @Override
    public void finish(Integer position_, Integer status_) {
        if (checkConnection()) {
            RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, String> params = new HashMap<>();
            // The job card id is taken from the loaded data, that is the id read from job_card,
            // not from the intent extra.
            params.put("job_card_id", String.valueOf(laboursWorkModel.getId()));
            params.put("job_repair_order_id", String.valueOf(laboursWorkModel.getRotWorkModelArrayList().get(position_).getJobOrderRepairOrderId()));
            params.put("machanic_id", String.valueOf(myJobCardUserModel.getId()));
            params.put("status_id", getResources().getStringArray(R.array.work_status_ids)[3]);
            // type carries status_ as text, "1" for the summary step and "2" for the confirming
            // step.
            params.put("type", String.valueOf(status_));

            Call<Object> myJobCardHashMspCall = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.save_work_log), params);

            final ProgressBarHelper progressBarHelper;
            progressBarHelper = new ProgressBarHelper(MyJobCardsLabourActivity.this, MyJobCardsLabourActivity.this);
            try {
                progressBarHelper.showProgress(false, myJobCardHashMspCall);
                myJobCardHashMspCall.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        try {
                            if (response.code() == 200) {
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                final String body = gson.toJson(response.body());
                                JSONObject responseObject = new JSONObject(body);
                                if (responseObject.optBoolean("success")) {
                                    // On success, only types 1 and 2 are handled; any other
                                    // status_ has no effect beyond dismissing the progress.
                                    switch (status_) {
                                        case 1:
                                            // optJSONObject returns null when work_logs is absent.
                                            // In that case the optString calls throw, and the
                                            // catch below passes the error to except.
                                            JSONObject jsonObject = responseObject.optJSONObject("work_logs");
                                            String start = jsonObject.optString("work_start_date_time");
                                            String end = jsonObject.optString("work_end_date_time");
                                            String hrs = jsonObject.optString("actual_hrs");
                                            String total = jsonObject.optString("total_working_hours");
                                            // The popup is shown from the reply, and confirming it
                                            // calls finish again with type 2 for the same
                                            // position.
                                            showFinishPopup(position_, start, end, hrs, total);
                                            break;
                                        case 2:
                                            progressBarHelper.dismissProgress();
                                            callListData(myJobCardsModel.getId(), myJobCardUserModel.getId());
                                            break;
                                    }

                                } else {
                                    gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                    SuccessModel successModel = gson.fromJson(responseObject.toString(), SuccessModel.class);
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    } else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            } else if (response.code() == 401) {
                                logout(true);
                            } else {
                                toast(getResources().getString(R.string.server_error));
                            }
                        } catch (Throwable e) {
                            String error = String.valueOf(e);
                            except(error, e);
                        }
                        // Runs after the switch and the catch, so both finish steps end with the
                        // progress dismissed.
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

            } catch (Throwable e) {
                String error = String.valueOf(e);
                except(error, e);
                progressBarHelper.dismissProgress();
                toast(String.valueOf(e));
            }
        } else {
            toast(getResources().getString(R.string.no_network_connection_founded));
        }
    }

    /**
     * Shows the work summary returned by the first finish step. The confirm button sends finish
     * type 2 for the same position. The close icon only dismisses the popup, so the second step is
     * not sent.
     */
    private void showFinishPopup(Integer position, String start, String end, String hrs, String total) {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflaterAndroid.inflate(R.layout.layout_job_work_summary_poup, null);
        TextView grade1TextView = mView.findViewById(R.id.tv1);
        ImageView closeDialog = mView.findViewById(R.id.iv1);
        TextView tvMesage1 = mView.findViewById(R.id.tv3);
        TextView tvMesage2 = mView.findViewById(R.id.tv5);
        TextView tvMesage3 = mView.findViewById(R.id.tv6);
        TextView tvMesage4 = mView.findViewById(R.id.tv7);
        Button button = mView.findViewById(R.id.bt1);
        TextHelpers textHelpers = new TextHelpers();
        ArrayList<SpanTextModel> spanTextModels_grade1 = new ArrayList<>();
        spanTextModels_grade1.add(new SpanTextModel(getResources().getString(R.string.confirm) + "\n", new TextAppearanceSpan(this, R.style.Medium16), new ForegroundColorSpan(getResources().getColor(R.color.textColor_new_bold)), new StyleSpan(Typeface.BOLD)));
        spanTextModels_grade1.add(new SpanTextModel(getResources().getString(R.string.work_summary), new TextAppearanceSpan(this, R.style.Regular12), new ForegroundColorSpan(getResources().getColor(R.color.textColor_new_bold))));
        textHelpers.spannableStrings(grade1TextView, spanTextModels_grade1);

        // tv3 and tv5 show the start and end values exactly as the server sent them.
        tvMesage1.setText(start);
        tvMesage2.setText(end);
        // hrs, read from actual_hrs, is passed as the format argument of the standard_hours
        // string, so the resource supplies the text around it.
        tvMesage3.setText(getString(R.string.standard_hours, hrs));

        // tv7 shows a bold label on its own line, then total_working_hours in a larger bold orange
        // style.
        ArrayList<SpanTextModel> spanTextModelsGreeting2 = new ArrayList<>();
        spanTextModelsGreeting2.add(new SpanTextModel(getResources().getString(R.string.actual_hours_worked) + "\n", new TextAppearanceSpan(this, R.style.Regular16), new ForegroundColorSpan(getResources().getColor(R.color.textColor_new_bold)), new StyleSpan(Typeface.BOLD)));
        spanTextModelsGreeting2.add(new SpanTextModel(total, new TextAppearanceSpan(this, R.style.Medium18), new ForegroundColorSpan(getResources().getColor(R.color.colorOrange_new)), new StyleSpan(Typeface.BOLD)));
        textHelpers.spannableStrings(tvMesage4, spanTextModelsGreeting2);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the close icon or the confirm button can dismiss this popup.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.show();
        button.setOnClickListener(view -> {
            dialog.dismiss();
            finish(position, 2);
        });
        closeDialog.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    @Override
    public void check(Integer position_) {
        for (int i = 0; i < laboursWorkModel.getPassWorkReasons().size(); i++) {
            DropdownModel cancelReasonModel_ = laboursWorkModel.getPassWorkReasons().get(i);
            if (i == position_) {
                cancelReasonModel_.setAmount("1");
                reasonModel = cancelReasonModel_;
            } else {
                cancelReasonModel_.setAmount("");
            }
        }
        // labourBreaksAdapter is created in breaks, so this callback relies on the reason dialog
        // having been opened.
        labourBreaksAdapter.notifyDataSetChanged();
    }

    /**
     * Sends work_status_ids[1] for the line at position. On success, it opens SuccessActivity with
     * a model describing the started line and its job card instead of reloading the list.
     */
    private void callStart(Integer position) {
        if (checkConnection()) {
            RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, String> params = new HashMap<>();
            params.put("job_repair_order_id", String.valueOf(laboursWorkModel.getRotWorkModelArrayList().get(position).getJobOrderRepairOrderId()));
            params.put("machanic_id", String.valueOf(myJobCardUserModel.getId()));
            params.put("status_id", getResources().getStringArray(R.array.work_status_ids)[1]);

            Call<Object> myJobCardHashMspCall = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.save_my_job_card), params);

            final ProgressBarHelper progressBarHelper;
            progressBarHelper = new ProgressBarHelper(this, this);
            try {
                progressBarHelper.showProgress(false, myJobCardHashMspCall);
                myJobCardHashMspCall.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        // Collects the spaced registration parts built below.
                        String message_ = "";
                        try {
                            if (response.code() == 200) {
                                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                final String body = gson.toJson(response.body());
                                JSONObject responseObject = new JSONObject(body);
                                if (responseObject.optBoolean("success")) {
                                    IntentHelpers intentHelpers = new IntentHelpers(MyJobCardsLabourActivity.this, MyJobCardsLabourActivity.this);
                                    Intent intent = new Intent(MyJobCardsLabourActivity.this, SuccessActivity.class);
                                    SuccessIntentModel model = new SuccessIntentModel();
                                    // Choice 1 is also copied into intentClass, so both fields
                                    // carry the same value.
                                    model.setChoice(1);
                                    model.setIntentAction(getResources().getString(R.string.done));
                                    model.setTitle(getResources().getString(R.string.job_card));
                                    model.setIntentClass(model.getChoice());
                                    model.setMessage(getResources().getString(R.string.work_started_successfully));
                                    // The success message names the repair code and repair name of
                                    // the line that was started.
                                    model.setMessage1(laboursWorkModel.getRotWorkModelArrayList().get(position).getRepairCode());
                                    model.setMessage2(laboursWorkModel.getRotWorkModelArrayList().get(position).getRepairName());
                                    model.setSuccess(true);

                                    SuccessHeaderModel successHeaderModel = new SuccessHeaderModel();
                                    // Keeps the part of date before the first space and turns
                                    // hyphens into slashes, for example "yyyy-MM-dd hh:mm:ss"
                                    // becomes "yyyy/MM/dd". A date without a space is kept whole.
                                    successHeaderModel.setDate("JC Created on " + laboursWorkModel.getDate().split(" ")[0].replace("-", "/"));
                                    successHeaderModel.setRegStatus("");
                                    successHeaderModel.setStatus(laboursWorkModel.getStatusModel().getValue());
                                    // Splits at runs of characters other than uppercase letters
                                    // and digits, and at every boundary between a letter and a
                                    // digit. For example, "AB12CD3456" splits into AB, 12, CD and
                                    // 3456, which join as "AB 12 CD 3456 " with a trailing space.
                                    // Lowercase letters count as separators and are dropped.
                                    String[] data = laboursWorkModel.getRegisterNumber().split("[^A-Z0-9]+|(?<=[A-Z])(?=[0-9])|(?<=[0-9])(?=[A-Z])");
                                    for (int i = 0; i < data.length; i++) {
                                        message_ += data[i] + " ";
                                    }
                                    successHeaderModel.setCode(message_);
                                    successHeaderModel.setRegNumber("JC No : " + laboursWorkModel.getJobCardNumber());
                                    // The customer name field is filled with the vehicle model's
                                    // value.
                                    successHeaderModel.setCustomerName(laboursWorkModel.getVehicleModelsModel().getValue());
                                    successHeaderModel.setStatus(laboursWorkModel.getStatusModel().getValue());
                                    model.setSuccessHeaderModel(successHeaderModel);
                                    // The model travels under the extra key "model";
                                    // IntentHelpers.clearAllIntent_ is then given the intent to
                                    // start.
                                    intent.putExtra("model", model);
                                    intentHelpers.clearAllIntent_(false, intent);
                                } else {
                                    gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                    SuccessModel successModel = gson.fromJson(responseObject.toString(), SuccessModel.class);
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    } else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    } else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            } else if (response.code() == 401) {
                                logout(true);
                            } else {
                                toast(getResources().getString(R.string.server_error));
                            }
                        } catch (Throwable e) {
                            String error = String.valueOf(e);
                            except(error, e);
                        }
                        // Dismissed after the catch, so the progress closes even if building the
                        // success model throws.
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

            } catch (Throwable e) {
                String error = String.valueOf(e);
                except(error, e);
                progressBarHelper.dismissProgress();
                toast(String.valueOf(e));
            }
        } else {
            toast(getResources().getString(R.string.no_network_connection_founded));
        }
    }
}
