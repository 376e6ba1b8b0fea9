package com.pelvero.connect.activities;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.DiagnosisModel;
import com.pelvero.connect.models.InspectionHeaderModel;
import com.pelvero.connect.models.InspectionItemModel;
import com.pelvero.connect.models.InspectionModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.RoadTestModel;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {
    /**
     * Shared source for all three tasks. It must hold the full response before any task executes,
     * because each task parses it separately.
     */
    private String json_string = "";
    private InwardListModel inwardListModel;
    private PermissionHelper permissionHelper;
    private TextHelpers textHelpers;

    /**
     * Parses the road test part of the response off the UI thread into RoadTestModel. It then
     * fills the road test section's rows on the UI thread.
     */
    private class roadTestObservationsInitiate extends AsyncTask<Void, Void, Void> {
        private View road_test_observations;

        public roadTestObservationsInitiate(final View road_test_observations) {
            this.road_test_observations = road_test_observations;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                TextView tv_heading = road_test_observations.findViewById(R.id.tv_heading);
                ConstraintLayout cl_hide_n_show = road_test_observations.findViewById(R.id.cl_hide_n_show);
                LinearLayout ll_inflatter = road_test_observations.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.road_test_observations);
                View v1 = road_test_observations.findViewById(R.id.v1);
                Button btEdit = road_test_observations.findViewById(R.id.bt_edit);
                Button btEdit_1 = road_test_observations.findViewById(R.id.bt_edit_);

                v1.setVisibility(View.VISIBLE);

                tv_heading.setOnClickListener(view -> {
                    textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);
                });
                // Each section starts collapsed. Clicking the heading toggles cl_hide_n_show
                // through rotateArrow.
                textHelpers.hideViews(cl_hide_n_show);

                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);

                btEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callRoadTestObservationsPage();
                    }
                });

                btEdit_1.setVisibility(View.VISIBLE);
                btEdit_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callRoadTestObservationsPage();
                    }
                });
                // Both edit buttons lead to the same page. Each is passed through the same
                // permission rule with the job's approval and status, after its listener is
                // attached.
                permissionHelper.RoadTestEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit, 0);
                permissionHelper.RoadTestEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit_1, 0);

                String isEmploye = "";

                int isEmploye_ = inwardListModel.getRoadTestModel().getIsEmployee();
                if (isEmploye_ == 1) {
                    isEmploye = getResources().getString(R.string.employee);
                } else {
                    isEmploye = getResources().getString(R.string.customer);

                }

                // Built once before the loop and used only by row 3, e.g. a driver value "Ravi"
                // with id 12 gives "Ravi / 12".
                String value = inwardListModel.getRoadTestModel().getDriverDetailsModel().getValue() + " / " + inwardListModel.getRoadTestModel().getDriverDetailsModel().getId_();

                // Rows are added in index order 0 to 4. Row 0 (required or not) is always shown.
                // Rows 1 to 4 appear only when a road test is required. Rows 2 (trade plate) and 3
                // (done by) also need isEmployee == 1. Row 4 needs non-empty remarks. Rows that
                // are inflated but not added are dropped.
                for (int i = 0; i < 5; i++) {


                    // Inflated without a parent, so layout params in the row's root XML are not
                    // applied. addView then gives the row default LinearLayout params.
                    View view1 = getLayoutInflater().inflate(R.layout.layout_inner_tv_inflater, null);
                    ImageView iv_check = view1.findViewById(R.id.iv_check);
                    iv_check.setVisibility(View.GONE);
                    TextView tv_sub_title = view1.findViewById(R.id.tv_sub_title);
                    tv_sub_title.setTextColor(getResources().getColor(R.color.textColor_new_bold));
                    TextView tv_title = view1.findViewById(R.id.tv_title);


                    if (i == 0) {
                        tv_title.setText(R.string.road_test);

                        int is_r = inwardListModel.getRoadTestModel().getIsRequired();
                        if (is_r == 1) {
                            tv_sub_title.setText(getResources().getString(R.string.required));

                        } else {
                            tv_sub_title.setText(getResources().getString(R.string.not_required));

                        }


                        ll_inflatter.addView(view1);
                    }


                    if (inwardListModel.getRoadTestModel().getIsRequired() == 1) {

                        if (i == 1) {
                            tv_title.setText(R.string.road_test_by);
                            tv_sub_title.setText(isEmploye);
                            ll_inflatter.addView(view1);

                        } else if (i == 2) {
                            if (inwardListModel.getRoadTestModel().getIsEmployee() == 1) {
                                tv_title.setText(R.string.trade_plate_number);
                                tv_sub_title.setText(inwardListModel.getRoadTestModel().getTradePlateNumberModel().getValue());

                                ll_inflatter.addView(view1);
                            }
                        } else if (i == 3) {
                            if (inwardListModel.getRoadTestModel().getIsEmployee() == 1) {
                                tv_title.setText(R.string.road_test_done_by);
                                tv_sub_title.setText(value);
                                ll_inflatter.addView(view1);

                            }
                        } else if (i == 4) {
                            if (!inwardListModel.getRoadTestModel().getRemarks().isEmpty()) {
                                tv_title.setText(R.string.observations);
                                tv_sub_title.setText(inwardListModel.getRoadTestModel().getRemarks());
                                ll_inflatter.addView(view1);
                            }
                        }

                    }


                }


            } catch (Throwable throwable) {
                // Any failure while building the rows stops the remaining rows. It is passed to
                // except together with its text.
                except(String.valueOf(throwable), throwable);
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject(json_string);
                JSONObject jsonObject1 = new JSONObject();
                JSONObject jsonObject2 = jsonObject.optJSONObject("job_order");
                jsonObject1.put("extras", jsonObject.optJSONObject("extras"));
                // optInt returns 0 when the key is missing, so an absent flag reads as not
                // required. If "job_order" itself is missing, jsonObject2 is null, the next call
                // throws, and the catch below takes it.
                jsonObject1.put("is_road_test_required", jsonObject2.optInt("is_road_test_required"));
                jsonObject1.put("road_test_report", jsonObject2.optString("road_test_report"));
                jsonObject1.put("road_test_prefered_by", jsonObject2.optJSONObject("road_test_prefered_by"));
                int emp = 0;
                JSONObject jsonObject3 = new JSONObject();
                // Only a road_test_done_by_id of exactly 8101 marks the test as done by an
                // employee. Any other value, including a missing key (optInt gives 0), yields
                // isEmployee 0.
                if (jsonObject2.optInt("road_test_done_by_id") == 8101) {
                    emp = 1;
                }
                jsonObject1.put("isEmployee", emp);

                // The trade plate entry is added only when the source object exists. If it is
                // absent, the parsed model has no trade plate value for row 2.
                if (jsonObject2.optJSONObject("trade_plate_number") != null) {

                    // The trade plate object is reshaped for RoadTestModel. Both "id" and "name"
                    // take the plate text, and "minimum_amount" carries the source "id".
                    jsonObject3.put("id", jsonObject2.optJSONObject("trade_plate_number").optString("trade_plate_number"));
                    jsonObject3.put("name", jsonObject2.optJSONObject("trade_plate_number").optString("trade_plate_number"));
                    jsonObject3.put("minimum_amount", jsonObject2.optJSONObject("trade_plate_number").optString("id"));
                    jsonObject1.put("road_test_trade_plate_number", jsonObject3);

                }
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                RoadTestModel roadTestModel = gson.fromJson(jsonObject1.toString(), RoadTestModel.class);

                // This runs on the background thread, and onPostExecute reads the result on the UI
                // thread. If parsing throws, the error is only printed and the model is not
                // replaced, so onPostExecute reads whatever was there before. Any failure there
                // lands in its own catch and is passed to except.
                inwardListModel.setRoadTestModel(roadTestModel);


            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Builds DiagnosisModel from job_order fields off the UI thread. It then shows up to three
     * diagnosis rows in the given section.
     */
    private class expertDiagnosisReport extends AsyncTask<Void, Void, Void> {
        private View expert_diagnosis_report;

        public expertDiagnosisReport(final View expert_diagnosis_report) {
            this.expert_diagnosis_report = expert_diagnosis_report;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject(json_string);
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("extras", jsonObject.optJSONObject("extras"));
                jsonObject1.put("expert_diagnosis_report", jsonObject.optJSONObject("job_order").optString("expert_diagnosis_report"));
                jsonObject1.put("expert_diagnosis_report_by", jsonObject.optJSONObject("job_order").optJSONObject("expert_diagnosis_report_by"));
                // Stored as a boolean, unlike the road test flag, which stays an int. Only the
                // value 1 counts as required.
                jsonObject1.put("is_expert_diagnosis_required", jsonObject.optJSONObject("job_order").optInt("is_expert_diagnosis_required") == 1);
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                DiagnosisModel diagnosisModel = gson.fromJson(jsonObject1.toString(), DiagnosisModel.class);

                inwardListModel.setDiagnosisModel(diagnosisModel);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                TextView tv_heading = expert_diagnosis_report.findViewById(R.id.tv_heading);
                ConstraintLayout cl_hide_n_show = expert_diagnosis_report.findViewById(R.id.cl_hide_n_show);
                LinearLayout ll_inflatter = expert_diagnosis_report.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.report_diagnosed_by);
                View v1 = expert_diagnosis_report.findViewById(R.id.v1);
                Button btEdit = expert_diagnosis_report.findViewById(R.id.bt_edit);
                Button btEdit_1 = expert_diagnosis_report.findViewById(R.id.bt_edit_);

                v1.setVisibility(View.VISIBLE);

                tv_heading.setOnClickListener(view -> {
                    textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);
                });
                textHelpers.hideViews(cl_hide_n_show);

                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);

                btEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callExpertDiagnosisPage();
                    }
                });

                btEdit_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callExpertDiagnosisPage();
                    }
                });
                permissionHelper.DiagnosisEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit, 0);

                permissionHelper.DiagnosisEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit_1, 0);


                // Rows are added in loop order, so "done by" (i == 1) is shown before the outcome
                // (i == 2), even though the branches are written the other way round. Rows 1 and 2
                // appear only when diagnosis is needed.
                for (int i = 0; i < 3; i++) {
                    View view1 = getLayoutInflater().inflate(R.layout.layout_inner_tv_inflater, null);
                    ImageView iv_check = view1.findViewById(R.id.iv_check);
                    iv_check.setVisibility(View.GONE);
                    TextView tv_sub_title = view1.findViewById(R.id.tv_sub_title);
                    tv_sub_title.setTextColor(getResources().getColor(R.color.textColor_new_bold));
                    TextView tv_title = view1.findViewById(R.id.tv_title);

                    if (i == 0) {
                        tv_title.setText("Expert Diagnosis Required ?");
                        tv_sub_title.setText(inwardListModel.getDiagnosisModel().isNeed() ? "Yes" : "No");
                        ll_inflatter.addView(view1);
                    } else if (i == 2) {
                        if (inwardListModel.getDiagnosisModel().isNeed()) {
                            tv_title.setText(R.string.expert_diagnosis_outcome);
                            // The string concatenation turns a null report into the text "null"
                            // instead of throwing.
                            tv_sub_title.setText("" + inwardListModel.getDiagnosisModel().getReport());
                            ll_inflatter.addView(view1);
                        }

                    } else if (i == 1) {
                        if (inwardListModel.getDiagnosisModel().isNeed()) {
                            tv_title.setText(R.string.report_done_by);
                            tv_sub_title.setText("" + inwardListModel.getDiagnosisModel().getReportModel().getValue());
                            ll_inflatter.addView(view1);
                        }

                    }


                }


            } catch (Throwable throwable) {
                except(String.valueOf(throwable), throwable);
            }
        }
    }


    /**
     * Groups inspection items by group name in the background. It then inflates one block per
     * group, with one row per item, in the given section.
     */
    private class inspectionReport extends AsyncTask<Void, Void, Void> {
        private View inspection_report;
        /**
         * Groups are keyed by their name, so a later group with the same name replaces an earlier
         * one. HashMap iteration order is also used when the headers are built, so groups may not
         * appear in the order of the JSON array.
         */
        private HashMap<String, ArrayList<InspectionItemModel>> inspectionItemHashMap = new HashMap<>();

        public inspectionReport(final View inspection_report) {
            this.inspection_report = inspection_report;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject(json_string);

                JSONArray jsonArray = jsonObject.optJSONArray("vehicle_inspection_item_groups");
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each group has its own try, so a malformed group is skipped and the
                    // remaining groups are still collected.
                    try {
                        JSONObject jsonObject_ = (JSONObject) jsonArray.get(i);
                        JSONObject vehicleInspectionItemslist = jsonObject_.optJSONObject("vehicle_inspection_items");
                        Iterator<String> inKeys = vehicleInspectionItemslist.keys();
                        ArrayList<InspectionItemModel> a1 = new ArrayList<>();


                        while (inKeys.hasNext()) {
                            String key = inKeys.next();

                            // Only object values under vehicle_inspection_items become items.
                            // Other values under the same object are ignored.
                            if (vehicleInspectionItemslist.get(key) instanceof JSONObject) {

                                InspectionItemModel inspectionItemModel = gson.fromJson(vehicleInspectionItemslist.optJSONObject(key).toString(), InspectionItemModel.class);
                                a1.add(inspectionItemModel);
                            }


                        }

                        // A group without "name" is stored under the empty-string key.
                        inspectionItemHashMap.put(jsonObject_.optString("name"), a1);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }


                // Parsing "{}" gives an InspectionModel holding only its defaults. Its header list
                // is set just below.
                InspectionModel inspectionModel = gson.fromJson(new JSONObject().toString(), InspectionModel.class);

                Iterator iterator = inspectionItemHashMap.entrySet().iterator();

                ArrayList<InspectionHeaderModel> inspectionHeaderModels = new ArrayList<>();

                for (Map.Entry<String, ArrayList<InspectionItemModel>> key_ : inspectionItemHashMap.entrySet()) {
                    String keye = key_.getKey();
                    ArrayList<InspectionItemModel> inspectionModels = key_.getValue();
                    InspectionHeaderModel headerModel = new InspectionHeaderModel();
                    headerModel.setGroup(String.valueOf(keye));
                    headerModel.setInspectionItemsArrayList(inspectionModels);
                    inspectionHeaderModels.add(headerModel);
                }
                inspectionModel.setInspectionHeaderModel(inspectionHeaderModels);


                inwardListModel.setInspectionModel(inspectionModel);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                TextView tv_heading = inspection_report.findViewById(R.id.tv_heading);

                View v = inspection_report.findViewById(R.id.v1);
                Button btEdit = inspection_report.findViewById(R.id.bt_edit);
                Button btEdit_1 = inspection_report.findViewById(R.id.bt_edit_);

                v.setVisibility(View.VISIBLE);

                ConstraintLayout cl_hide_n_show = inspection_report.findViewById(R.id.cl_hide_n_show);
                LinearLayout ll_inflatter = inspection_report.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.inspection_report);
                tv_heading.setOnClickListener(view -> {
                    textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);
                });
                textHelpers.hideViews(cl_hide_n_show);

                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);

                btEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callInspectionReportPage();

                    }
                });

                btEdit_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callInspectionReportPage();


                    }
                });
                permissionHelper.InspectionEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit, 0);
                permissionHelper.InspectionEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), btEdit_1, 0);


                ArrayList<InspectionHeaderModel> m2 = inwardListModel.getInspectionModel().getInspectionHeaderModel();


                // Items inside a group keep the insertion order of their keys in
                // vehicle_inspection_items. An empty group still shows its title with no rows.
                for (int i = 0; i < m2.size(); i++) {
                    InspectionHeaderModel m3 = m2.get(i);
                    View view = getLayoutInflater().inflate(R.layout.layout_inner_inspection_inflater, null);
                    LinearLayout ll_inspection = view.findViewById(R.id.ll_inspection);
                    TextView tv_title = view.findViewById(R.id.tv_title);
                    tv_title.setText(m3.getGroup() + "");
                    ll_inflatter.addView(view);
                    ArrayList<InspectionItemModel> m4 = m3.getInspectionItemsArrayList();
                    for (int j = 0; j < m4.size(); j++) {
                        InspectionItemModel inspectionItemModel = m4.get(j);
                        View view1 = getLayoutInflater().inflate(R.layout.layout_inspection_item_inflater, null);
                        TextView tv_inspection = view1.findViewById(R.id.tv_inspection);
                        ImageView iv_check = view1.findViewById(R.id.iv_check);
                        ll_inspection.addView(view1);
                        tv_inspection.setText(inspectionItemModel.getName() + "");

                        int status = inspectionItemModel.getStatus();
                        // Status 8020 gets the good icon and 8021 the average icon. Every other
                        // value, including 0 from a missing status, falls through to the bad icon.
                        if (status == 8020) {
                            iv_check.setBackgroundResource(R.drawable.ic_radio_good_active);
                        } else if (status == 8021) {
                            iv_check.setBackgroundResource(R.drawable.ic_radio_average_active);
                        } else {
                            iv_check.setBackgroundResource(R.drawable.ic_radio_bad_active);
                        }


                    }

                }


            } catch (Throwable throwable) {
                except(String.valueOf(throwable), throwable);
            }

        }
    }


}
