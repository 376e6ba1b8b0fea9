package com.pelvero.connect.activities;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.EstimateItemModel;
import com.pelvero.connect.models.EstimationModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.ScheduleItemModel;
import com.pelvero.connect.models.ScheduleModel;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {


    /**
     * Both tasks parse this string independently, so it must hold the full job JSON before either
     * task is executed.
     */
    private String json_string = "";
    private Integer flag = 0;
    private InwardListModel inwardListModel;
    private PermissionHelper permissionHelper;
    private TextHelpers textHelpers;

    /**
     * Parses json_string off the main thread and stores the result on inwardListModel.
     * onPostExecute then builds the section views on the main thread. Any exception while building
     * views goes to except().
     */
    private class additionalLabourAndParts extends AsyncTask<Void, Void, Void> {
        private View additional_labour_and_parts;

        public additionalLabourAndParts(View additional_parts_and_labours) {
            this.additional_labour_and_parts = additional_parts_and_labours;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String data = json_string;
                JSONObject jsonObject = new JSONObject(data);
                JSONObject jsonObject1 = new JSONObject();


                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create();

                // Commas are stripped before parsing, so "1,250.00" becomes 1250.0. A missing
                // field reads as "", and parseDouble then throws. The catch below swallows it, and
                // no ScheduleModel is stored for this run.
                jsonObject1.put("total_amount", Double.parseDouble(jsonObject.optJSONObject("payable_maintenance").optString("total_amount").replace(",", "")));
                jsonObject1.put("labour_amount", Double.parseDouble(jsonObject.optJSONObject("payable_maintenance").optString("labour_amount").replace(",", "")));
                // The source key is part_amount but the value is stored as parts_rate. Keep the
                // output key unchanged when renaming source fields.
                jsonObject1.put("parts_rate", Double.parseDouble(jsonObject.optJSONObject("payable_maintenance").optString("part_amount").replace(",", "")));
                // part_details may arrive as a JSON object; collect its object values into an array
                if (jsonObject.optJSONObject("payable_maintenance").optJSONObject("part_details") instanceof JSONObject) {
                    JSONObject jsonObject2 = jsonObject.optJSONObject("payable_maintenance").optJSONObject("part_details");
                    Iterator<String> keys = jsonObject2.keys();
                    JSONArray jsonArray = new JSONArray();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (jsonObject2.get(key) instanceof JSONObject) {

                            jsonArray.put(jsonObject2.get(key));

                        }
                    }
                    // The object is swapped for the array under the same key, so the loop below
                    // reads one shape only. Only values that are themselves objects survive;
                    // scalar entries are dropped.
                    jsonObject.optJSONObject("payable_maintenance").remove("part_details");

                    jsonObject.optJSONObject("payable_maintenance").put("part_details", jsonArray);
                }
                // This loop needs part_details to be an array at this point, either as sent or as
                // rebuilt above. If the key is absent, optJSONArray returns null and the exception
                // ends the whole parse.
                for (int i = 0; i < jsonObject.optJSONObject("payable_maintenance").optJSONArray("part_details").length(); i++) {
                    JSONObject jsonObject3 = (JSONObject) jsonObject.optJSONObject("payable_maintenance").optJSONArray("part_details").get(i);
                    String spl_order_type = jsonObject3.optString("split_order_type");
                    // split_order_type comes in as a plain string and is replaced by an object
                    // {id, name}. The id is the string form of split_order_type_id, so id 7 gives
                    // "7". A missing id gives "0" because optInt defaults to 0.
                    jsonObject3.remove("split_order_type");

                    JSONObject jsonObject7 = new JSONObject();
                    jsonObject7.put("id", "" + jsonObject3.optInt("split_order_type_id"));
                    jsonObject7.put("name", spl_order_type);
                    jsonObject3.put("split_order_type", jsonObject7);

                }

                if (jsonObject.optJSONObject("payable_maintenance").optJSONObject("labour_details") instanceof JSONObject) {
                    JSONObject jsonObject2 = jsonObject.optJSONObject("payable_maintenance").optJSONObject("labour_details");
                    Iterator<String> keys = jsonObject2.keys();
                    JSONArray jsonArray = new JSONArray();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (jsonObject2.get(key) instanceof JSONObject) {

                            jsonArray.put(jsonObject2.get(key));

                        }
                    }
                    jsonObject.optJSONObject("payable_maintenance").remove("labour_details");

                    jsonObject.optJSONObject("payable_maintenance").put("labour_details", jsonArray);
                }

                for (int i = 0; i < jsonObject.optJSONObject("payable_maintenance").optJSONArray("labour_details").length(); i++) {
                    JSONObject jsonObject3 = (JSONObject) jsonObject.optJSONObject("payable_maintenance").optJSONArray("labour_details").get(i);
                    String spl_order_type = jsonObject3.optString("split_order_type");
                    jsonObject3.remove("split_order_type");

                    JSONObject jsonObject7 = new JSONObject();
                    jsonObject7.put("id", "" + jsonObject3.optInt("split_order_type_id"));
                    jsonObject7.put("name", spl_order_type);
                    jsonObject3.put("split_order_type", jsonObject7);

                }

                jsonObject1.put("part_details", jsonObject.optJSONObject("payable_maintenance").optJSONArray("part_details"));
                jsonObject1.put("labour_details", jsonObject.optJSONObject("payable_maintenance").optJSONArray("labour_details"));
                // Only the fields copied into jsonObject1 reach Gson. Anything else under
                // payable_maintenance is not part of the ScheduleModel.
                ScheduleModel estimateItemModel = gson.fromJson(jsonObject1.toString(), ScheduleModel.class);
                inwardListModel.setScheduleModel(estimateItemModel);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                ArrayList<ScheduleItemModel> scheduleLabourModelArrayList = new ArrayList<>();
                ArrayList<ScheduleItemModel> schedulePartModelArrayList = new ArrayList<>();
                // These replace the empty lists created just above. The adapters are given the
                // model's own lists.
                scheduleLabourModelArrayList = inwardListModel.getScheduleModel().getScheduleLabourModelArrayList();
                schedulePartModelArrayList = inwardListModel.getScheduleModel().getSchedulePartModelArrayList();


                TextView tv_heading = additional_labour_and_parts.findViewById(R.id.tv_heading);
                Button edit = additional_labour_and_parts.findViewById(R.id.bt_edit);
                Button edit_ = additional_labour_and_parts.findViewById(R.id.bt_edit_);
                edit.setOnClickListener(view -> callAdditionPartsLabours());

                edit_.setVisibility(View.VISIBLE);
                edit_.setOnClickListener(view -> callAdditionPartsLabours());

                // With flag 2 the OEMEdit checks are skipped, so both edit buttons keep the
                // listener and visibility set above.
                if (flag != 2) {
                    permissionHelper.OEMEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit_, 0);
                    permissionHelper.OEMEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit, 0);
                }

                ConstraintLayout cl_hide_n_show = additional_labour_and_parts.findViewById(R.id.cl_hide_n_show);
                LinearLayout ll_inflatter = additional_labour_and_parts.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.additional_labour_and_parts);
                additional_labour_and_parts.findViewById(R.id.v1).setVisibility(View.VISIBLE);
                tv_heading.setOnClickListener(view1 -> textHelpers.rotateArrow((TextView) view1, cl_hide_n_show, InwardVeihcleViewActivity.this));
                // The section starts collapsed. Tapping the heading toggles cl_hide_n_show through
                // rotateArrow.
                textHelpers.hideViews(cl_hide_n_show);
                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);
                // With a null parent, the root layout params from the XML are not applied when the
                // view is added to ll_inflatter.
                View view = getLayoutInflater().inflate(R.layout.activity_schdeuled_maintenance, null);
                ll_inflatter.addView(view);

                ConstraintLayout head = view.findViewById(R.id.head);
                TextView tolal_amount = view.findViewById(R.id.tv_tolal_amount);
                ConstraintLayout add_labour = view.findViewById(R.id.cl_add_labour);
                add_labour.setVisibility(View.GONE);
                ConstraintLayout addparts = view.findViewById(R.id.cl_add_parts);
                ConstraintLayout bottom = view.findViewById(R.id.bottom);
                RecyclerView rv_labour_details = view.findViewById(R.id.rv_labour_details);
                RecyclerView rv_part_details = view.findViewById(R.id.rv_part_details);
                bottom.setVisibility(View.GONE);
                addparts.setVisibility(View.GONE);
                head.setVisibility(View.GONE);


                String format = getResources().getString(R.string.decimal_format);
                DecimalFormat decimalFormat = new DecimalFormat(format);
                tolal_amount.setText(getResources().getString(R.string.rupee_symbol) + " " + decimalFormat.format(inwardListModel.getScheduleModel().getTotalAmount()));

                SchduleMaintenanceAdapter schduleMaintenanceAdapter;
                // The labour and part adapters differ only in the fourth argument: 0 for labour, 1
                // for parts.
                schduleMaintenanceAdapter = new SchduleMaintenanceAdapter(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this, scheduleLabourModelArrayList, 0, 3, 0);
                rv_labour_details.setAdapter(schduleMaintenanceAdapter);
                schduleMaintenanceAdapter.notifyDataSetChanged();

                schduleMaintenanceAdapter = new SchduleMaintenanceAdapter(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this, schedulePartModelArrayList, 1, 3, 0);
                rv_part_details.setAdapter(schduleMaintenanceAdapter);
                schduleMaintenanceAdapter.notifyDataSetChanged();


            } catch (Throwable e) {
                except(String.valueOf(e), e);
            }

        }
    }

    /**
     * Builds three EstimateItemModels from json_string: schedule_maintenance, payable_maintenance,
     * and the overall totals. It also reads delivery date, agreement and approval flags, and the
     * payable amount, then stores them on inwardListModel.
     */
    private class estimate extends AsyncTask<Void, Void, Void> {
        private View estimate;

        public estimate(View estimate) {
            this.estimate = estimate;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String data = json_string;
                JSONObject jsonObject = new JSONObject(data);

                EstimateItemModel model = new EstimateItemModel();
                // optDouble returns NaN when a key is missing, and that NaN is what gets displayed
                // later.
                model.setLaborAmount(jsonObject.optJSONObject("schedule_maintenance").optDouble("labour_amount"));
                model.setPartAmount(jsonObject.optJSONObject("schedule_maintenance").optDouble("part_amount"));
                model.setTotalAmount(jsonObject.optJSONObject("schedule_maintenance").optDouble("total_amount"));
                model.setTaxAmount(jsonObject.optJSONObject("schedule_maintenance").optDouble("tax_amount"));
                EstimateItemModel model1 = new EstimateItemModel();
                model1.setLaborAmount(jsonObject.optJSONObject("payable_maintenance").optDouble("labour_amount"));
                model1.setPartAmount(jsonObject.optJSONObject("payable_maintenance").optDouble("part_amount"));
                model1.setTotalAmount(jsonObject.optJSONObject("payable_maintenance").optDouble("total_amount"));
                model1.setTaxAmount(jsonObject.optJSONObject("payable_maintenance").optDouble("tax_amount"));
                EstimateItemModel model2 = new EstimateItemModel();
                // The totals are read from two places. Labour and parts come from nested objects
                // of the same name. Total and tax come from top-level numbers.
                model2.setLaborAmount(jsonObject.optJSONObject("total_estimate_labour_amount").optDouble("labour_amount"));
                model2.setPartAmount(jsonObject.optJSONObject("total_estimate_part_amount").optDouble("part_amount"));
                model2.setTotalAmount(jsonObject.optDouble("total_estimate_amount"));
                model2.setTaxAmount(jsonObject.optDouble("total_tax_amount"));
                EstimationModel estimationModel = new EstimationModel();
                estimationModel.setROTModel(model);
                estimationModel.setAdditionalROTModel(model1);
                estimationModel.setFinalROTModel(model2);
                if (!jsonObject.optJSONObject("job_order").optString("est_delivery_date").isEmpty()) {
                    // When both date and time are missing, the result is the single space " ".
                    // onPostExecute trims it and shows "N/A".
                    estimationModel.setDate(jsonObject.optJSONObject("job_order").optString("est_delivery_date") + " " + jsonObject.optJSONObject("job_order").optString("est_delivery_time"));
                } else {
                    estimationModel.setDate(jsonObject.optJSONObject("job_order").optString("est_delivery_date") + " " + jsonObject.optJSONObject("job_order").optString("est_delivery_time"));
                }
                // Only the exact value 1 counts as agreed. A missing key defaults to 0 and reads
                // as not agreed.
                if (jsonObject.optJSONObject("job_order").optInt("is_customer_agreed", 0) != 1) {
                    estimationModel.setCheck(false);
                } else {
                    estimationModel.setCheck(true);
                }
                // This sets approval on inwardListModel itself, which the additional labour and
                // parts section passes to OEMEdit.
                if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                    inwardListModel.setCustomerApproved(false);
                } else {
                    inwardListModel.setCustomerApproved(true);
                }
                Double totalAmount = Double.valueOf(0);
                try {
                    // "12,500.75" becomes 12500.75. An empty or missing estimated_amount throws
                    // NumberFormatException and takes the fallback below.
                    totalAmount = Double.valueOf(jsonObject.optJSONObject("job_order").optString("estimated_amount").replaceAll(",", ""));
                } catch (Throwable e) {
                    e.printStackTrace();
                    // fall back to the computed total estimate when the stored amount can't be parsed
                    totalAmount = model2.getTotalAmount();
                }
                estimationModel.setAmount(totalAmount);
                inwardListModel.setEstimationModel(estimationModel);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                TextView tv_heading = estimate.findViewById(R.id.tv_heading);
                ConstraintLayout cl_hide_n_show = estimate.findViewById(R.id.cl_hide_n_show);
                Button edit = estimate.findViewById(R.id.bt_edit);
                Button edit_ = estimate.findViewById(R.id.bt_edit_);
                LinearLayout ll_inflatter = estimate.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.estimate);
                estimate.findViewById(R.id.v1).setVisibility(View.VISIBLE);
                edit.setOnClickListener(view -> callEstimatePage());
                edit_.setVisibility(View.VISIBLE);
                edit_.setOnClickListener(view -> callEstimatePage());
                // Each check runs on both buttons. The status-based check runs before the
                // flag-based one.
                permissionHelper.EstimateEdit((inwardListModel.getStatus_id()), edit_, 0);
                permissionHelper.EstimateEdit((inwardListModel.getStatus_id()), edit, 0);
                permissionHelper.EstimateEdit_(flag, edit_);
                permissionHelper.EstimateEdit_(flag, edit);
                tv_heading.setOnClickListener(view1 -> textHelpers.rotateArrow((TextView) view1, cl_hide_n_show, InwardVeihcleViewActivity.this));
                textHelpers.hideViews(cl_hide_n_show);
                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);
                View view = getLayoutInflater().inflate(R.layout.activity_estimate, null);
                ll_inflatter.addView(view);
                ConstraintLayout head = view.findViewById(R.id.head);
                LinearLayout ll = view.findViewById(R.id.ll);
                ConstraintLayout bottom = view.findViewById(R.id.bottom);
                ConstraintLayout cl_parent = view.findViewById(R.id.cl_parent);
                cl_parent.setBackgroundColor(getResources().getColor(R.color.white));
                bottom.setVisibility(View.GONE);
                head.setVisibility(View.GONE);
                NumberFormat formatter = new DecimalFormat(getResources().getString(R.string.decimal_format));
                String currency_Icon = getResources().getString(R.string.rupee_symbol) + " ";
                TextView estimated_time_and_delivery_title = view.findViewById(R.id.estimated_time_and_delivery_title);
                estimated_time_and_delivery_title.setBackgroundResource(0);
                CheckBox cb_agree = view.findViewById(R.id.cb_agree);
                TextView cb_agree_title = view.findViewById(R.id.tv_agree_status_title);
                TextView cb_agree_status = view.findViewById(R.id.tv_agree_status);
                TextView tv_estimated_time_and_delivery = view.findViewById(R.id.tv_estimated_time_and_delivery);
                TextView et_payable_amount = view.findViewById(R.id.et_payable_amount);
                // The payable amount is display-only here: no drawable, no background, and not
                // clickable or enabled.
                textHelpers.removeDrawable(tv_estimated_time_and_delivery, et_payable_amount);
                tv_estimated_time_and_delivery.setBackground(null);
                et_payable_amount.setBackground(null);
                et_payable_amount.setClickable(false);
                et_payable_amount.setEnabled(false);


                // Rows are fixed by index. Row 0 is scheduled maintenance, row 1 is the additional
                // section, and row 2 is the total estimate, which also gets the tax label and the
                // orange styling.
                for (int i = 0; i < 3; i++) {
                    View childView = getLayoutInflater().inflate(R.layout.row_estimate, null);
                    ll.addView(childView);
                    TextView tv_oem_recomedation_title = childView.findViewById(R.id.tv_oem_recomedation_title);
                    TextView tv_labour_title = childView.findViewById(R.id.tv_labour_title);
                    TextView tv_labour = childView.findViewById(R.id.tv_labour);
                    TextView tv_parts_title = childView.findViewById(R.id.tv_parts_title);
                    TextView tv_parts = childView.findViewById(R.id.tv_parts);
                    TextView tv_total_title = childView.findViewById(R.id.tv_total_title);
                    TextView tv_total = childView.findViewById(R.id.tv_total);
                    TextView tv_tax = childView.findViewById(R.id.tv_tax);
                    ConstraintLayout cl_total_price = childView.findViewById(R.id.cl_total_price);
                    TextView tv_tax_value = childView.findViewById(R.id.tv_tax_value);
                    if (i == 0) {
                        textHelpers.removeDrawable(tv_oem_recomedation_title);
                        EstimateItemModel estimateItemModel = inwardListModel.getEstimationModel().getROTModel();
                        tv_labour.setText(currency_Icon + formatter.format(estimateItemModel.getLaborAmount()));
                        tv_parts.setText(currency_Icon + formatter.format(estimateItemModel.getPartAmount()));
                        tv_total.setText(currency_Icon + formatter.format(estimateItemModel.getTotalAmount()));
                        tv_tax_value.setText(currency_Icon + formatter.format(estimateItemModel.getTaxAmount()));
                        tv_oem_recomedation_title.setText(getResources().getString(R.string.scheduled_maintenance));

                    } else if (i == 1) {
                        EstimateItemModel estimateItemModel = inwardListModel.getEstimationModel().getAdditionalROTModel();
                        tv_labour.setText(currency_Icon + formatter.format(estimateItemModel.getLaborAmount()));
                        tv_parts.setText(currency_Icon + formatter.format(estimateItemModel.getPartAmount()));
                        tv_total.setText(currency_Icon + formatter.format(estimateItemModel.getTotalAmount()));
                        tv_tax_value.setText(currency_Icon + formatter.format(estimateItemModel.getTaxAmount()));
                        tv_oem_recomedation_title.setText(getResources().getString(R.string.additional_rot_parts));
                        textHelpers.removeDrawable(tv_oem_recomedation_title);
                    } else if (i == 2) {
                        EstimateItemModel estimateItemModel = inwardListModel.getEstimationModel().getFinalROTModel();
                        tv_labour.setText(currency_Icon + formatter.format(estimateItemModel.getLaborAmount()));
                        tv_parts.setText(currency_Icon + formatter.format(estimateItemModel.getPartAmount()));
                        tv_total.setText(currency_Icon + formatter.format(estimateItemModel.getTotalAmount()));
                        tv_tax_value.setText(currency_Icon + formatter.format(estimateItemModel.getTaxAmount()));
                        tv_labour_title.setText(getResources().getString(R.string.total_labour));
                        tv_parts_title.setText(getResources().getString(R.string.total_parts));
                        tv_total_title.setText(getResources().getString(R.string.total));
                        textHelpers.removeDrawable(tv_oem_recomedation_title);
                        tv_tax.setVisibility(View.VISIBLE);
                        tv_oem_recomedation_title.setText(getResources().getString(R.string.total_estimate));
                        cl_total_price.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.combine_orrange_text_pale_lilac_filled));
                        tv_total_title.setTextColor(getResources().getColor(R.color.colorOrange_new));
                        tv_total.setTextColor(getResources().getColor(R.color.colorOrange_new));
                    }
                    // Date and payable amount are rewritten on every pass of the loop with the
                    // same values. Only the last write shows.
                    if (!inwardListModel.getEstimationModel().getDate().trim().isEmpty()) {
                        tv_estimated_time_and_delivery.setText(inwardListModel.getEstimationModel().getDate());
                    } else {
                        tv_estimated_time_and_delivery.setText("N/A");
                    }
                    // Amounts of zero or less show "0.00" without the currency symbol. NaN fails
                    // the comparison and also shows "0.00".
                    if (inwardListModel.getEstimationModel().getAmount() > 0) {
                        et_payable_amount.setText(currency_Icon + formatter.format(inwardListModel.getEstimationModel().getAmount()));
                    } else {
                        et_payable_amount.setText("0.00");
                    }
                }
                // The checkbox is replaced by a read-only Yes/No status line.
                cb_agree.setVisibility(View.GONE);
                cb_agree_title.setVisibility(View.VISIBLE);
                cb_agree_status.setVisibility(View.VISIBLE);
                cb_agree_title.setText("Customer Agreed status  :  ");
                if (inwardListModel.getEstimationModel().isCheck()) {
                    cb_agree_status.setText("Yes");
                } else {
                    cb_agree_status.setText("No");
                }


            } catch (Throwable e) {
                except(String.valueOf(e), e);
            }
        }
    }


}
