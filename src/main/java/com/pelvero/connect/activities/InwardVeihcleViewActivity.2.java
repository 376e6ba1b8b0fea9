package com.pelvero.connect.activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.LabourAssignmentModel;
import com.pelvero.connect.models.MaterialGatePassListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one inward vehicle's job card. It fills sections for the bay, assigned mechanics,
 * material gate passes, PDF downloads and inward cancellation from inwardListModel and
 * jobCardListModel.
 */
public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener,SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    private TextHelpers textHelpers;
    private PermissionHelper permissionHelper;



    /**
     * method used to set click listener with the click listener
     */

    private void clickListener(View view, int i)
    {
        ConstraintLayout cl_inward_bay_details;
        TextView tv_inward_bay_details,tv_inward_bay_edit,bt_edit1;

        cl_inward_bay_details = view.findViewById(R.id.cl_bay);
        tv_inward_bay_details = view.findViewById(R.id.tv_bay);
        tv_inward_bay_edit = view.findViewById(R.id.tv_bay_edit);
        bt_edit1 = view.findViewById(R.id.bt_edit_);

        tv_inward_bay_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //rotating arrow
                textHelpers.rotateArrow((TextView) v, cl_inward_bay_details, InwardVeihcleViewActivity.this);
            }
        });

        tv_inward_bay_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentHelpers helpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                Class c1 = (Class) helpers.getJobCardClasses().get(3);
                Intent intent = new Intent(InwardVeihcleViewActivity.this, c1);

                // The inward model is attached before the job card is put in the extra, so the
                // target screen receives it. Both edit controls open the same screen, entry 3 of
                // getJobCardClasses.
                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);
                helpers.forwardIntent(intent);

            }
        });


        bt_edit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelpers helpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                Class c1 = (Class) helpers.getJobCardClasses().get(3);
                Intent intent = new Intent(InwardVeihcleViewActivity.this, c1);

                jobCardListModel.setInwardListModel(inwardListModel);
                intent.putExtra("model", jobCardListModel);
                helpers.forwardIntent(intent);

            }
        });

        // When i is 0, the bay edit link is restyled as "Assign Bay".
        if (i == 0) {
            tv_inward_bay_edit.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.three_dp_orange_text));
            tv_inward_bay_edit.setText("Assign Bay");
        }

        // Both bay edit controls are gated by the same status id check.
        permissionHelper.BayEdit(inwardListModel.getStatus_id(), bt_edit1, 0, true);
        permissionHelper.BayEdit(inwardListModel.getStatus_id(), tv_inward_bay_edit, 0, true);

    }

    /**
     * Builds the mechanic section with one label row per name in the set. It also wires edit, time
     * log and review, each opening a job card screen picked by index from getJobCardClasses.
     */
    private void scheduleViewViewInitiate(View view,HashSet<String> stringsAraylist)
    {
        try {
            IntentHelpers helpers = new IntentHelpers(this, this);
            LayoutInflater minflatter = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            LinearLayout ll = view.findViewById(R.id.ll_content);
            ConstraintLayout cl_details = view.findViewById(R.id.cl_overall);
            Button bt_edit = view.findViewById(R.id.bt_edit);
            Button bt_time_log = view.findViewById(R.id.bt_time_log);
            Button bt_review = view.findViewById(R.id.bt_review);

            for(int i=0;i<stringsAraylist.size();i++)
            {
                View v1 = minflatter.inflate(R.layout.row_lable_view, null);
                ll.addView(v1, ll.getChildCount());

                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText(""+stringsAraylist.toArray()[i]);
            }
            tv.setOnClickListener(v1 -> {
                textHelpers.rotateArrow((TextView) v1, cl_details, InwardVeihcleViewActivity.this);
            });

            // With no mechanics, the edit button is restyled as an assign action.
            if (stringsAraylist.size() == 0) {
                bt_edit.setText(R.string.assign);
                bt_edit.setBackground(getResources().getDrawable(R.drawable.three_dp_orange_text));
            } // no mechanics assigned yet
            bt_edit.setOnClickListener(v -> {
                Intent intent = new Intent(this, (Class) helpers.getJobCardClasses().get(0));
                intent.putExtra("model", jobCardListModel);
                helpers.forwardIntent(intent);
            });
            // Edit and time log visibility depend on the inward status id. Review is not passed
            // through this check.
            permissionHelper.ScheduleEditAssignLog(inwardListModel.getStatus_id(), bt_edit, 0);


            bt_time_log.setOnClickListener(v -> {
                Intent intent = new Intent(this, (Class) helpers.getJobCardClasses().get(5));
                intent.putExtra("model", jobCardListModel);
                // Time log and review pass entries 0 and 1 of R.array.permissions as the flag
                // extra.
                intent.putExtra("flag", getResources().getIntArray(R.array.permissions)[0]);
                helpers.forwardIntent(intent);
            });
            permissionHelper.ScheduleEditAssignLog(inwardListModel.getStatus_id(), bt_time_log, 0);

            bt_review.setOnClickListener(v -> {
                Intent intent = new Intent(this, (Class) helpers.getJobCardClasses().get(6));
                intent.putExtra("model", jobCardListModel);
                intent.putExtra("flag", getResources().getIntArray(R.array.permissions)[1]);
                helpers.forwardIntent(intent);
            });

        }catch (Throwable t){
            except(String.valueOf(t), t);
        }
    }

    /**
     * Loads the job card detail, refreshes status, bay and approval on both models, collects
     * mechanic names, then hands off to callMaterialGatePassList.
     */
    private void getRepairOrderMechanics(ConstraintLayout container) {

        // A set, so a mechanic on several repair orders is listed once. Labels then follow hash
        // order, not server order.
        HashSet<String> stringsAraylist = new HashSet<>();

        try {
            if (!checkConnection()) {
                toast(getResources().getString(R.string.no_network_connection_founded));
                return;
            }
            final RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting();
            builder.create();
            HashMap<String, String> map = new HashMap<>();
            map.put("id", jobCardListModel.getJobCardId() + "");
            // Endpoint is entry 2 of job_cards_api, queried with the job card id.
            Call<Object> userModelCall = rfapii.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[2], map);

            userModelCall.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {

                    // Other status codes skip parsing but still fall through to loading gate
                    // passes.
                    if (response.code() == 200) {
                        JSONObject obj1, obj;
                        try {
                            LabourAssignmentModel model = new LabourAssignmentModel();
                            // The body arrives as a plain Object, where Gson holds JSON numbers as
                            // Double. It is written back to a JSON string so org.json can read it,
                            // with DoubleSerializer deciding how those Doubles print.
                            String s2 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            obj = new JSONObject(s2);
                            if (obj.optBoolean("success")) {


                                // Status name and id are written to both models so later
                                // permission checks and forwarded intents see the server's current
                                // status.
                                if (obj.optJSONObject("job_card") != null) {

                                    if (obj.optJSONObject("job_card").optJSONObject("status") != null) {

                                        inwardListModel.setStatus(obj.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(obj.optJSONObject("job_card").optJSONObject("status").optInt("id"));

                                        jobCardListModel.setStatus(obj.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                        jobCardListModel.setStatusId(obj.optJSONObject("job_card").optJSONObject("status").optInt("id"));

                                        // A bay_id of 0 or a missing bay_id means no bay, and the
                                        // model is left unchanged. The bay name falls back to the
                                        // id as text only when no name is set yet.
                                        if (obj.optJSONObject("job_card").optInt("bay_id", 0) != 0) {
                                            jobCardListModel.setBayId(obj.optJSONObject("job_card").optInt("bay_id"));
                                            if (jobCardListModel.getBayName().isEmpty())
                                                jobCardListModel.setBayName(obj.optJSONObject("job_card").optString("bay_id"));
                                        }
                                    }

                                    // Anything other than exactly 1, including a missing field,
                                    // counts as not approved.
                                    if (obj.optJSONObject("job_card").optInt("is_customer_approved", 0) != 1)
                                        inwardListModel.setCustomerApproved(false);
                                    else
                                        inwardListModel.setCustomerApproved(true);
                                }


                                // Mechanics are gathered from every repair order of the job order,
                                // not only the first.
                                JSONArray array = obj.optJSONObject("job_card_view").optJSONObject("job_order").optJSONArray("job_order_repair_orders");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj4 = (JSONObject) array.get(i);
                                    for (int j = 0; j < obj4.optJSONArray("repair_order_mechanics").length(); j++) {

                                        obj1 = new JSONObject();
                                        obj1 = (JSONObject) obj4.optJSONArray("repair_order_mechanics").get(j);


                                        stringsAraylist.add(obj1.optJSONObject("mechanic").optString("name"));
                                    }

                                }
                            } else {
                                // Error text priority: the first entry of errors, then error, then
                                // message. If none is set, no toast is shown.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(obj.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0)
                                    toast(successModel.getErrors().get(0));
                                else if (successModel.getError() != null)
                                    toast(successModel.getError());
                                else if (successModel.getMessage() != null)
                                    toast(successModel.getMessage());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Every path that gets past the network check ends here, including non-200,
                    // failure and exceptions. The next section always loads, possibly with an
                    // empty or partial mechanic set. Only the offline early return skips it.
                    callMaterialGatePassList(container,stringsAraylist);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Log error here since request failed
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }

                    callMaterialGatePassList(container,stringsAraylist);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            callMaterialGatePassList(container,stringsAraylist);
        }
    }

    /**
     * One row per material gate pass, each with edit, view and update actions, plus an add link
     * for the job card.
     */
    private void materialGatePassViewViewInitiate(View view)
    {
        try {
            TextView tv = view.findViewById(R.id.tv_title);
            ConstraintLayout cl_details = view.findViewById(R.id.cl_overall);
            LinearLayout ll_content = view.findViewById(R.id.ll_content);
            TextView tv_add = view.findViewById(R.id.tv_add);

            for(int i=0;i<jobCardListModel.getMaterialGatePassListModelArrayList().size();i++)
            {
                MaterialGatePassListModel materialGatePassListModel = jobCardListModel.getMaterialGatePassListModelArrayList().get(i);
                View customView = getLayoutInflater().inflate(R.layout.row_material_gate_pass_details, null);

                TextView tv1 = customView.findViewById(R.id.tv1);

                TextView tv2 = customView.findViewById(R.id.tv2);

                TextView tv3 = customView.findViewById(R.id.tv3);

                TextView tv4 = customView.findViewById(R.id.tv4);

                tv1.setText(""+materialGatePassListModel.getVendor_name());

                tv2.setText(""+materialGatePassListModel.getWork_order_no());

                tv3.setText(""+materialGatePassListModel.getCreated_on());

                tv4.setText(""+materialGatePassListModel.getStatus());

                Button bt_edit = customView.findViewById(R.id.bt_edit);

                Button bt_view = customView.findViewById(R.id.bt_view);

                Button bt_update = customView.findViewById(R.id.bt_update);

                ll_content.addView(customView, ll_content.getChildCount());

                // Editing passes 1002 with this row's gate pass id. Adding below passes 1001 with
                // the job card's gate pass id.
                bt_edit.setOnClickListener(v -> callMaterialOutwardPage(1002, materialGatePassListModel.getGate_pass_id()));

                // Edit depends on both the inward status and this gate pass's status. Update
                // depends only on the gate pass status.
                permissionHelper.MaterialEdit(inwardListModel.getStatus_id(), materialGatePassListModel.getStatusId(), bt_edit, 0);

                permissionHelper.MaterialEdit(materialGatePassListModel.getStatusId(), bt_update);

                bt_view.setOnClickListener(v -> {
                    materialGatepassView(materialGatePassListModel);
                });

                // Copied into a final local so each row's listener keeps its own index.
                // UpdateOSLBillActivity gets it as a position into
                // getMaterialGatePassListModelArrayList.
                int finalI = i;
                bt_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelpers helpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                        Intent intent = new Intent(InwardVeihcleViewActivity.this, UpdateOSLBillActivity.class);

                        intent.putExtra("model_", jobCardListModel);
                        intent.putExtra("model", inwardListModel);
                        intent.putExtra("position", finalI);

                        helpers.forwardIntent(intent);

                    }
                });

            }

            tv.setOnClickListener(v -> {
                textHelpers.rotateArrow((TextView) v, cl_details, InwardVeihcleViewActivity.this);
            });

            tv_add.setOnClickListener(v -> callMaterialOutwardPage(1001, jobCardListModel.getGatePassId()));
            permissionHelper.MaterialAdd(inwardListModel.getStatus_id(), tv_add, 0);

        }catch (Throwable t){
            except(String.valueOf(t), t);

        }
    }

    /**
     * Adds a download row only for each PDF link that is non-empty. Each pair model holds three
     * links in id_, value and amount, in the order of its getter's name.
     */
    private void pdfViewInitiate(View view)
    {
        try {
            LinearLayout ll_outer_container = view.findViewById(R.id.ll_inflatter);
            TextView tv = view.findViewById(R.id.tv_heading);
            ConstraintLayout cl_details = view.findViewById(R.id.cl_hide_n_show);
            LinearLayout ll = view.findViewById(R.id.ll_inflatter);
            tv.setText("PDF");
            // The PDF section starts collapsed, and its edit button is hidden because the section
            // is read-only.
            cl_details.setVisibility(View.GONE);
            tv.setOnClickListener(v -> {
                textHelpers.rotateArrow((TextView) v, cl_details, InwardVeihcleViewActivity.this);
            });

            Button bt_edit = view.findViewById(R.id.bt_edit);
            bt_edit.setVisibility(View.GONE);

            LayoutInflater minflatter = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (!inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getId_().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);

                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText("Covering Letter");

                TextView pdf = v1.findViewById(R.id.tv_pdf);

                ll.addView(v1, ll.getChildCount());

                pdf.setOnClickListener(v2 -> downloadPDF(inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getId_(), "Covering-Letter"));
            }

            if (!inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getValue().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);

                TextView lable_tv = v1.findViewById(R.id.tv_lable);

                TextView pdf = v1.findViewById(R.id.tv_pdf);

                lable_tv.setText("GatePass");

                ll.addView(v1, ll.getChildCount());

                pdf.setOnClickListener(v2 -> downloadPDF(inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getValue(), "GatePass"));
            }
            if (!inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getAmount().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);

                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText("Estimate");

                ll.addView(v1, ll.getChildCount());

                TextView pdf = v1.findViewById(R.id.tv_pdf);
                pdf.setOnClickListener(v2 -> downloadPDF(inwardListModel.getCoveringLetter_GatePass_Estimate_Pdfs().getAmount(), "Estimate"));
            }
            if (!inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getId_().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);

                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText("Inventory");



                ll.addView(v1, ll.getChildCount());

                TextView pdf = v1.findViewById(R.id.tv_pdf);
                pdf.setOnClickListener(v2 -> downloadPDF(inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getId_(), "Inventory"));
            }
            if (!inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getValue().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);

                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText("Inspection");

                ll.addView(v1, ll.getChildCount());

                TextView pdf = v1.findViewById(R.id.tv_pdf);
                pdf.setOnClickListener(v2 -> downloadPDF(inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getValue(), "Inspection"));
            }
            if (!inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getAmount().isEmpty()) {
                View v1 = minflatter.inflate(R.layout.row_pdf_view, null);


                TextView lable_tv = v1.findViewById(R.id.tv_lable);
                lable_tv.setText("Manual Job Order");

                ll.addView(v1, ll.getChildCount());

                v1.findViewById(R.id.tv_pdf).setOnClickListener(v2 -> downloadPDF(inwardListModel.getInventory_Inspection_manualJobOrder_Pdfs().getAmount(), "Manual-Job-Order"));

            }

        }catch (Throwable t){
            except(String.valueOf(t), t);
        }
    }


    private DownloadManager downloadmanager;
    private long redId;

    /**
     * Inside this method url is the PDF link parameter, not the API base url used for job card
     * calls.
     */
    private void downloadPDF(String url, String fileName) {


//To download any pdf on your external sdcard


        try {

            // The completion receiver is registered before the request is enqueued.
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadmanager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);

            Uri uri = Uri.parse(url);

            // Locale.ENGLISH keeps the 14-digit stamp in ASCII digits on any device locale.
            // "Estimate" becomes "Estimate-" plus 14 digits plus ".pdf", so repeat downloads get
            // distinct names.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH);
            String currentDateandTime = sdf.format(new Date());

            fileName += "-" + currentDateandTime + ".pdf";

            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setTitle(fileName);

            // The system notification stays visible after the download completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            File file1 = new File("/GIGO_PDFs");

            if (!file1.exists()) {

                file1.mkdir();

            }

            request.setDestinationInExternalPublicDir(file1.getAbsolutePath(), fileName);

            // Only the id of the most recent request is kept. An earlier download's id is
            // overwritten.
            redId = downloadmanager.enqueue(request);


        } catch (Exception e) {


            e.printStackTrace();


        }

    }

    /**
     * Collapsed cancel section. Choosing rd1 opens the finish popup.
     */
    private void cancelInwardViewInitiate(View view)
    {
        try {
            TextView tv = view.findViewById(R.id.tv_heading);
            tv.setText("Inward Cancel");

            RadioButton rd1 = view.findViewById(R.id.rd1);
            RadioGroup radioGroup = view.findViewById(R.id.radio_grp);
            ConstraintLayout cl = view.findViewById(R.id.cl);
            TextView tv_cancel_job = view.findViewById(R.id.tv_reason_for_cancel);


            ConstraintLayout cl_details = view.findViewById(R.id.cl_hide_n_show);

            rd1.setOnClickListener(v -> {
                showFinishPopup();
            });



            cl_details.setVisibility(View.GONE);
            // This handler flips cl_details visibility itself after rotating the arrow.
            tv.setOnClickListener(v -> {
                new TextHelpers().rotateArrow((TextView) v, cl_details, InwardVeihcleViewActivity.this);
                if (cl_details.getVisibility() == View.VISIBLE) {
                    cl_details.setVisibility(View.GONE);
                } else {
                    cl_details.setVisibility(View.VISIBLE);
                }

            });

            // For status id 8476 the radio choices are hidden and the stored cancel reason is
            // shown instead.
            if (inwardListModel.getStatus_id() == 8476) {
                radioGroup.setVisibility(View.GONE);

                cl.setVisibility(View.VISIBLE);
                tv_cancel_job.setText(inwardListModel.getCancelReason());
            }

        }catch (Throwable t){
            except(String.valueOf(t), t);
        }
    }

    /**
     * method used to build the download snackbar
     *
     * @param activity   based on what activity
     * @param themeColor view the snackbar is attached to
     * @param length     how long the snackbar is shown
     */
    public static Snackbar buildSnackbar(Activity activity, View themeColor, final int length) {
        Snackbar snackbar = Snackbar.make(themeColor, "", length);
        View customSnackView = activity.getLayoutInflater().inflate(R.layout.layout_snackbar_download, null);

        snackbar.getView().setBackgroundColor(Color.WHITE);

        snackbar.getView().setBackground(activity.getResources().getDrawable(R.drawable.rounded_rectangle_dark2));

        ViewGroup contentLay = (ViewGroup) snackbar.getView();
        // The default text and action views are removed so only the custom download layout added
        // below is shown. That is why the message is "".
        contentLay.removeAllViews();

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Precondition: the snackbar's parent must use FrameLayout.LayoutParams, or this cast
        // throws ClassCastException. Margins are raw pixels: 20 left and right, 50 at the bottom.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();

        params.setMargins(20, 0, 20, 50);
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        snackbarLayout.setLayoutParams(params);

        snackbarLayout.addView(customSnackView, 0);

        return snackbar;
    }

}
