package com.pelvero.connect.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.DMSModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.ScheduleItemModel;
import com.pelvero.connect.models.ScheduleModel;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {
    private TextHelpers textHelpers;
    /**
     * In the shown code this is only compared with 2, to decide whether schedule edit permissions
     * apply.
     */
    private Integer flag = 0;
    private InwardListModel inwardListModel;
    private PermissionHelper permissionHelper;
    /**
     * Both tasks parse this string as JSON. It must hold the full response before either task
     * runs, because an empty string throws and leaves the section unfilled.
     */
    private String json_string="";

    /**
     * Builds the DMS checklist model from json_string off the main thread, then renders it as a
     * read-only checklist with the campaign list.
     */
    private class dmsChecklistInitiate extends AsyncTask<Void, Void, Void> {
        private View dmsChecklist;

        public dmsChecklistInitiate(View dmsChecklist) {
            this.dmsChecklist = dmsChecklist;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Any failure while building or parsing is printed and swallowed, so onPostExecute
            // still runs.
            try {
                /**
                 * create json for dms check list
                 */
                JSONObject jsonObject = new JSONObject(json_string);
                JSONObject dms_json = new JSONObject();
                // job_order must be present. Without it the reads below throw and the whole DMS
                // block is skipped by the outer catch.
                JSONObject jsonObject1 = jsonObject.optJSONObject("job_order");



                String attachmentPath = jsonObject.optString("attachement_path_dms");
                JSONObject jsonObjectWrrany = jsonObject1.optJSONObject("warrenty_policy_attachment");
                dms_json.put("warrenty_policy_attachment", jsonObjectWrrany);

                jsonObjectWrrany = jsonObject1.optJSONObject("e_w_p_attachment");
                dms_json.put("e_w_p_attachment", jsonObjectWrrany);


                JSONArray jsonipd = jsonObject1.optJSONArray("a_m_c_attachment");
                dms_json.put("a_m_c_attachment", jsonipd);

                dms_json.put("ewp_expiry_date", jsonObject1.optString("ewp_expiry_date"));
                // amc_date falls back to "N/A", while the other optString reads fall back to an
                // empty string.
                dms_json.put("amc_date", jsonObject1.optString("amc_date", "N/A"));
                dms_json.put("warranty_expiry_date", jsonObject1.optString("warranty_expiry_date"));
                dms_json.put("path", attachmentPath);

                // A missing or 0 value maps to false, and any other integer maps to true.
                dms_json.put("is_dms_verified", jsonObject1.optInt("is_dms_verified", 0) == 0 ? false: true);
                dms_json.put("starting_km", jsonObject1.optString("starting_km"));
                dms_json.put("ending_km", jsonObject1.optString("ending_km"));
                dms_json.put("amc_starting_date", jsonObject1.optString("amc_starting_date"));
                dms_json.put("amc_ending_date", jsonObject1.optString("amc_ending_date"));
                dms_json.put("campaign_not_carried_remarks", jsonObject1.optString("campaign_not_carried_remarks"));
                dms_json.put("is_campaign_carried", jsonObject1.optInt("is_campaign_carried") == 0 ? false: true);
                dms_json.put("km_reading_type_id", jsonObject1.optInt("km_reading_type_id"));

                String status = jsonObject1.optString("amc_status");
                // amc_status is written only when it parses as an integer. When it is missing or
                // not numeric the key is left out and DMSModel gets no value from this JSON.
                try {
                    dms_json.put("amc_status", Integer.parseInt(status));
                }  catch (Exception e) {
                    e.printStackTrace();
                }

                /**
                 * create campaign
                 */

                JSONObject jsonObject2;
                JSONArray campaignArray = new JSONArray();
                JSONObject jo;
                jo = new JSONObject(json_string);
                if (jo.optJSONArray("campaigns") != null) {
                    for (int i = 0; i < jo.optJSONArray("campaigns").length(); i++) {
                        jsonObject2 = new JSONObject();
                        JSONObject jsonObject3 = new JSONObject();
                        JSONObject jsonObject4 = new JSONObject();
                        JSONObject jsonObject5 = new JSONObject();
                        JSONObject jsonObject7 = new JSONObject();
                        // Every campaigns entry must be an object. Anything else throws here and
                        // drops the whole DMS model, not just this campaign.
                        jsonObject3 = (JSONObject) jo.optJSONArray("campaigns").get(i);
                        jsonObject2.put("authorisation_no", jsonObject3.optString("authorisation_no"));

                        if (jsonObject3.optJSONObject("fault_type") != null) {
                            jsonObject4 = jsonObject3.optJSONObject("fault_type");
                            // The fault type code goes under the key falseCode, and the Gson
                            // mapping of DMSModel has to use that same key.
                            jsonObject2.put("falseCode", jsonObject4.optString("code"));

                        }
                        if (jsonObject3.optJSONObject("claim_type") != null) {
                            jsonObject5 = jsonObject3.optJSONObject("claim_type");
                            jsonObject2.put("claimType", jsonObject5.optString("name"));

                        }
                        if (jsonObject3.optJSONObject("complaint_type") != null) {
                            jsonObject5 = jsonObject3.optJSONObject("complaint_type");
                            jsonObject2.put("complaintCode", jsonObject5.optString("code"));

                        }
                        JSONArray jsonArrayPart = new JSONArray();
                        JSONArray jsonArrayLabour = new JSONArray();
                        if (jsonObject3.optJSONArray("campaign_labours") != null) {
                            for (int j = 0; j < jsonObject3.optJSONArray("campaign_labours").length(); j++) {
                                jsonObject7 = (JSONObject) jsonObject3.optJSONArray("campaign_labours").get(j);
                                JSONObject jsonObject8 = new JSONObject();
                                jsonObject8.put("name", jsonObject7.optString("code"));
                                // A labour without a pivot object gets the amount "0.00".
                                jsonObject8.put("amount", jsonObject7.optJSONObject("pivot") != null ? jsonObject7.optJSONObject("pivot").optString("amount") : "0.00");
                                jsonArrayLabour.put(jsonObject8);
                            }
                        }
                        if (jsonObject3.optJSONArray("campaign_parts") != null) {
                            // The parts count is read once, before the loop starts.
                            for (int j = 0, i2 = jsonObject3.optJSONArray("campaign_parts").length(); j < i2; j++) {
                                jsonObject7 = (JSONObject) jsonObject3.optJSONArray("campaign_parts").get(j);
                                JSONObject jsonObject8 = new JSONObject();
                                jsonObject8.put("name", jsonObject7.optString("code"));
                                jsonObject8.put("amount", jsonObject7.optString("name"));
                                jsonArrayPart.put(jsonObject8);
                            }
                        }

                        jsonObject2.put("labours", jsonArrayLabour);
                        jsonObject2.put("Parts", jsonArrayPart);
                        campaignArray.put(jsonObject2);
                    }
                }
                /**
                 * Addind membership details
                 */
                JSONObject amc_member = jo.optJSONObject("job_order").optJSONObject("amc_member");
                // Membership fields are written only when amc_member exists. The policy name and
                // type also need amc_policy.
                if (amc_member != null) {
                    dms_json.put("membership_expiry", amc_member.optString("expiry_date"));
                    if (amc_member.optJSONObject("amc_policy") != null) {
                        dms_json.put("membership_name", amc_member.optJSONObject("amc_policy").optString("name"));
                        dms_json.put("memebership_type", amc_member.optJSONObject("amc_policy").optString("type"));
                    }
                }
                /**
                 * adding campaign
                 */
                dms_json.put("campaign", campaignArray);

                /**
                 * adding temp objects
                 */
                JSONArray temp = new JSONArray();
                // temp is always written as an empty array.
                dms_json.put("temp", temp);
                DMSModel dmsModelRes = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create()
                        .fromJson(dms_json.toString(), DMSModel.class);
                // The model is set on the worker thread and read in onPostExecute. AsyncTask makes
                // this write visible on the main thread. If parsing failed, the previous DMS model
                // is left unchanged.
                inwardListModel.setDmsModel(dmsModelRes);

            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Every dropdown entry is appended to the existing image list, so running this
                // twice on the same model would add each entry again.
                for (int i = 0; i < inwardListModel.getDmsModel().getDropdownModelArrayList().size(); i++) {
                    DropdownModel dropdownModel = inwardListModel.getDmsModel().getDropdownModelArrayList().get(i);
                    ImageModel imageModel = new ImageModel(null, null, dropdownModel);
                    inwardListModel.getDmsModel().getImageModelArrayList().add(imageModel);
                }
                TextView tv_heading = dmsChecklist.findViewById(R.id.tv_heading);
                Button edit = dmsChecklist.findViewById(R.id.bt_edit);
                Button edit_ = dmsChecklist.findViewById(R.id.bt_edit_);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callDms();
                    }
                });
                edit_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callDms();
                    }
                });

                // Both DMS edit buttons follow the same permission rule, with the same arguments.
                permissionHelper.DMSEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit_, 0);
                permissionHelper.DMSEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit, 0);
                ConstraintLayout hideNshow = dmsChecklist.findViewById(R.id.cl_hide_n_show);
                LinearLayout inflatter = dmsChecklist.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.dms_checklist);
                dmsChecklist.findViewById(R.id.v1).setVisibility(View.VISIBLE);
                tv_heading.setOnClickListener(v -> textHelpers.rotateArrow((TextView) v, hideNshow, InwardVeihcleViewActivity.this));
                // The section starts collapsed, with its arrow in state 0, and tapping the heading
                // toggles it.
                textHelpers.hideViews(hideNshow);
                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);

                // The view is inflated with no parent, so the root layout params from XML are not
                // applied. That is why the lint warning is suppressed.
                @SuppressLint("InflateParams") View mydms = getLayoutInflater().inflate(R.layout.layout_dms_, null);
                mydms.setBackgroundColor(getResources().getColor(R.color.white));
                inflatter.addView(mydms);
                ConstraintLayout header = mydms.findViewById(R.id.cl_head);
                TextView header_text = mydms.findViewById(R.id.tv_dms_check_list);
                header_text.setVisibility(View.GONE);
                CheckBox check_box = mydms.findViewById(R.id.cb_dms);
                check_box.setClickable(false);
                LinearLayout checkList = mydms.findViewById(R.id.ll_dms_check_list);
                LinearLayout campaignList = mydms.findViewById(R.id.ll_dms_campaign_list);
                campaignList.setPadding(0, 0, 0, 0);
                // These params replace the header's own, giving full width, wrapped height and no
                // margins.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // This local TextHelpers shadows the field and is used only for dpToPx below. The
                // heading listener above uses the field.
                TextHelpers textHelpers = new TextHelpers();
                params.setMargins(0, 0, 0, 0);
                header.setLayoutParams(params);
                check_box.setVisibility(View.GONE);
                header.setBackground(null);
                // Six slots in fixed order. Slots 0, 1 and 4 are yes/no rows built here, slot 3
                // goes to addDmsKm, and slots 2 and 5 go to addDmsViews. For slots 2, 3 and 5 the
                // row inflated here is never added.
                for (int i = 0; i < 6; i++) {
                    View view = getLayoutInflater().inflate(R.layout.row_lable_radio_group, null);
                    TextView label = view.findViewById(R.id.tv_lable);
                    RadioGroup rd = view.findViewById(R.id.radio_grp);
                    RadioButton rd1 = view.findViewById(R.id.rd1);
                    rd1.setText(getResources().getString(R.string.yes));
                    RadioButton rd2 = view.findViewById(R.id.rd2);
                    rd2.setText(getResources().getString(R.string.no));
                    rd.clearCheck();
                    view.setTag(i);
                    rd1.setBackgroundColor(getResources().getColor(R.color.white));
                    rd2.setBackgroundColor(getResources().getColor(R.color.white));
                    rd1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    rd1.setPadding(0, textHelpers.dpToPx(5), 0, 0);
                    // Removing the button drawables and hiding the other button leaves only the
                    // chosen answer's text visible.
                    rd1.setButtonDrawable(null);
                    rd2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    rd2.setPadding(0, textHelpers.dpToPx(5), 0, 0);
                    rd2.setButtonDrawable(null);
                    switch (i) {
                        case 0:
                            checkList.addView(view, checkList.getChildCount());
                            label.setText(getResources().getString(R.string.amc));
                            // No is shown only for an amc status of -1. Every other value, 0
                            // included, shows Yes.
                            if (inwardListModel.getDmsModel().getAmcStatus_() == -1) {
                                rd2.setChecked(true);
                                rd1.setVisibility(View.GONE);
                            } else {
                                rd1.setChecked(true);
                                rd2.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            checkList.addView(view, checkList.getChildCount());
                            label.setText(getResources().getString(R.string.amc_status));
                            rd1.setText("Active");
                            rd2.setText("Inactive");
                            // Only 0 and 1 pick an answer. Any other value, -1 included, leaves
                            // both buttons visible and unchecked, because of clearCheck above.
                            if (inwardListModel.getDmsModel().getAmcStatus_() == 0) {
                                rd2.setChecked(true);
                                rd1.setVisibility(View.GONE);
                            } else if (inwardListModel.getDmsModel().getAmcStatus_() == 1) {
                                rd1.setChecked(true);
                                rd2.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            addDmsKm(i, checkList);
                            break;
                        case 4:
                            checkList.addView(view, checkList.getChildCount());
                            label.setText(getResources().getString(R.string.extended_warranty));
                            // An empty ewp expiry date shows No, and a missing one arrives here as
                            // an empty string.
                            if (inwardListModel.getDmsModel().getEwpDate().isEmpty()) {
                                rd2.setChecked(true);
                                rd1.setVisibility(View.GONE);
                            } else {
                                rd1.setChecked(true);
                                rd2.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            addDmsViews(i, checkList);
                            break;
                    }
                    // Every row is read-only, because changes go through the edit buttons instead.
                    rd.setClickable(false);
                    rd1.setClickable(false);
                    rd2.setClickable(false);
                }
                // Added after the six slots, so its rows follow them in the list.
                callActionDefault(checkList);
                if (inwardListModel.getDmsModel().getMemberShipDetails().isEmpty()) {
                    inflateMemberShip(checkList);
                }
                inflateCampaign(campaignList);
                check_box.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                check_box.setPadding(0, 0, 0, 0);
                check_box.setButtonDrawable(null);
                if (inwardListModel.getDmsModel().isDms()) {
                    check_box.setText("Verified in SAP/DBM");
                } else {
                    check_box.setText("Not-Verified in SAP/DBM");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }


        }
    }

    /**
     * Parses schedule_maintenance into a ScheduleModel off the main thread, then shows its labour
     * and part lists and the total.
     */
    private class oemRecommedations extends AsyncTask<Void, Void, Void> {
        private View oem_recommendations;
        /**
         * These start as empty lists so the adapters still get non-null lists when parsing fails
         * early.
         */
        private ArrayList<ScheduleItemModel> labourDetailArrrayList = new ArrayList<>(), partDetailArraylist = new ArrayList<>();

        public oemRecommedations(View oem_recommendations) {
            this.oem_recommendations = oem_recommendations;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            JSONObject jsonObject = null;
            try {
                String data = json_string;
                jsonObject = new JSONObject(data);
                GsonBuilder gsonBuilder = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting();
                Gson gson = gsonBuilder.create();
                JSONObject schedule = new JSONObject();
                // Commas are stripped before parsing, so "1,250.50" becomes 1250.5. A missing
                // amount gives an empty string, which throws here and skips everything below,
                // leaving the lists as the empty ones set at construction.
                double total_amount = Double.parseDouble(jsonObject
                        .optJSONObject("schedule_maintenance")
                        .optString("total_amount").replace(",",""));
                schedule.put("total_amount", total_amount);

                double labour_amount = Double.parseDouble(jsonObject
                        .optJSONObject("schedule_maintenance")
                        .optString("labour_amount").replace(",",""));
                schedule.put("labour_amount", labour_amount);

                double parts_amount = Double.parseDouble(jsonObject
                        .optJSONObject("schedule_maintenance")
                        .optString("part_amount").replace(",",""));
                // part_amount is stored under parts_rate, and that key name must match what
                // ScheduleModel maps.
                schedule.put("parts_rate", parts_amount);

                // part_details may arrive as an object keyed by id; turn it into an array
                if (jsonObject.optJSONObject("schedule_maintenance").optJSONObject("part_details") instanceof JSONObject)
                {
                    // Reached only when part_details is an object. An array passes through
                    // untouched because optJSONObject returns null for it. Values that are not
                    // objects are dropped, and order follows the keys() iteration.
                    JSONObject parts = jsonObject.optJSONObject("schedule_maintenance").optJSONObject("part_details");
                    Iterator<String> keysIterator = parts.keys();
                    JSONArray jsonartpart_details = new JSONArray();
                    while (keysIterator.hasNext()) {
                        String key = keysIterator.next();
                        if (parts.get(key) instanceof  JSONObject){
                            jsonartpart_details.put(parts.get(key));
                        }
                    }
                    jsonObject.optJSONObject("schedule_maintenance").remove("part_details");
                    jsonObject.optJSONObject("schedule_maintenance").put("part_details",jsonartpart_details);
                }

                // Each part entry's flat split_order_type string becomes an object, for example
                // "Paid" with split_order_type_id 3 becomes {"id":"3","name":"Paid"}, and a
                // missing id gives "0". This must run after the array conversion above, since it
                // reads part_details as an array. A missing part_details makes this throw and
                // abandons the whole schedule.
                for (int i = 0; i < jsonObject.optJSONObject("schedule_maintenance").optJSONArray("part_details").length(); i++) {
                    JSONObject partsObject = (JSONObject) jsonObject
                            .optJSONObject("schedule_maintenance")
                            .optJSONArray("part_details")
                            .get(i);
                    String ordertype = partsObject.optString("split_order_type");
                    partsObject.remove("split_order_type");
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("id","" + partsObject.optInt("split_order_type_id"));
                    jsonObject2.put("name",ordertype);
                    partsObject.put("split_order_type",jsonObject2);
                }


                if (jsonObject.optJSONObject("schedule_maintenance").optJSONObject("labour_details") instanceof JSONObject)
                {
                    JSONObject parts = jsonObject.optJSONObject("schedule_maintenance").optJSONObject("labour_details");
                    Iterator<String> keysIterator = parts.keys();
                    JSONArray jsonartpart_details = new JSONArray();
                    while (keysIterator.hasNext()) {
                        String key = keysIterator.next();
                        if (parts.get(key) instanceof  JSONObject){
                            jsonartpart_details.put(parts.get(key));
                        }
                    }
                    jsonObject.optJSONObject("schedule_maintenance").remove("labour_details");
                    jsonObject.optJSONObject("schedule_maintenance").put("labour_details",jsonartpart_details);
                }

                // Same reshaping as for parts, so labour and part entries carry split_order_type
                // in the same {id, name} form.
                for (int i = 0; i < jsonObject.optJSONObject("schedule_maintenance").optJSONArray("labour_details").length(); i++) {
                    JSONObject partsObject = (JSONObject) jsonObject.optJSONObject("schedule_maintenance").optJSONArray("labour_details").get(i);
                    String ordertype = partsObject.optString("split_order_type");
                    partsObject.remove("split_order_type");
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("id","" + partsObject.optInt("split_order_type_id"));
                    jsonObject2.put("name",ordertype);
                    partsObject.put("split_order_type",jsonObject2);
                }

                // The arrays were edited in place inside jsonObject, so reading them back here
                // picks up the reshaped entries.
                schedule.put("labour_details", jsonObject.optJSONObject("schedule_maintenance").optJSONArray("labour_details"));
                schedule.put("part_details", jsonObject.optJSONObject("schedule_maintenance").optJSONArray("part_details"));

                /**
                 * parse schedule model
                 */
                ScheduleModel scheduleModel = gson.fromJson(schedule.toString(), ScheduleModel.class);
                /**
                 * update schedule model;
                 */
                inwardListModel.setScheduleModel(scheduleModel);

                // The adapters below are given these same list references from the model.
                labourDetailArrrayList = inwardListModel.getScheduleModel().getScheduleLabourModelArrayList();
                partDetailArraylist = inwardListModel.getScheduleModel().getSchedulePartModelArrayList();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                TextView heading = oem_recommendations.findViewById(R.id.tv_heading);
                Button edit = oem_recommendations.findViewById(R.id.bt_edit);
                Button edit_ = oem_recommendations.findViewById(R.id.bt_edit_);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callOEMRecomendations();
                    }
                });
                edit_.setVisibility(View.VISIBLE);
                edit_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callOEMRecomendations();
                    }
                });
                // When flag is 2 the permission helper is skipped, and edit_ stays visible as set
                // above.
                if (flag != 2) {
                    permissionHelper.ScheduleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit_, 0);
                    permissionHelper.ScheduleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), edit, 0);
                }

                ConstraintLayout hideNshow = oem_recommendations.findViewById(R.id.cl_hide_n_show);
                LinearLayout inflatter = oem_recommendations.findViewById(R.id.ll_inflatter);
                heading.setText(R.string.scheduled_maintenance);
                oem_recommendations.findViewById(R.id.v1).setVisibility(View.VISIBLE);
                heading.setOnClickListener(v -> textHelpers.rotateArrow((TextView) v, hideNshow, InwardVeihcleViewActivity.this));
                textHelpers.hideViews(hideNshow);
                textHelpers.roatetArrow(0, heading, InwardVeihcleViewActivity.this);
                // v1 ends up hidden in this section, which overrides the VISIBLE set a few lines
                // earlier.
                oem_recommendations.findViewById(R.id.v1).setVisibility(View.GONE);
                @SuppressLint("InflateParams") View myOEMRecommedations = getLayoutInflater().inflate(R.layout.activity_schdeuled_maintenance, null);
                inflatter.addView(myOEMRecommedations);
                ConstraintLayout head = myOEMRecommedations.findViewById(R.id.head);
                TextView tv_tolal_amount = myOEMRecommedations.findViewById(R.id.tv_tolal_amount);
                ConstraintLayout addLabour = myOEMRecommedations.findViewById(R.id.cl_add_labour);
                addLabour.setVisibility(View.GONE);
                ConstraintLayout addParts = myOEMRecommedations.findViewById(R.id.cl_add_parts);
                ConstraintLayout bottom = myOEMRecommedations.findViewById(R.id.bottom);
                RecyclerView rv_labour_details = myOEMRecommedations.findViewById(R.id.rv_labour_details);
                RecyclerView rv_part_details = myOEMRecommedations.findViewById(R.id.rv_part_details);
                bottom.setVisibility(View.GONE);
                addParts.setVisibility(View.GONE);
                head.setVisibility(View.GONE);

                DecimalFormat df = new DecimalFormat(getResources().getString(R.string.decimal_format));
                // If parsing failed before setScheduleModel, the schedule model is missing here.
                // This throws, and the error is reported through except.
                tv_tolal_amount.setText(getResources().getString(R.string.rupee_symbol) + " " + df.format(inwardListModel.getScheduleModel().getTotalAmount()));
                // The fourth argument is 0 for the labour list and 1 for the parts list, and the
                // other arguments are the same for both.
                SchduleMaintenanceAdapter schduleMaintenanceAdapter = new SchduleMaintenanceAdapter(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this, labourDetailArrrayList, 0, 2, 0);
                rv_labour_details.setAdapter(schduleMaintenanceAdapter);
                schduleMaintenanceAdapter.notifyDataSetChanged();

                SchduleMaintenanceAdapter schduleMaintenanceAdapter1 = new SchduleMaintenanceAdapter(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this, partDetailArraylist, 1, 2, 0);
                rv_part_details.setAdapter(schduleMaintenanceAdapter1);
                schduleMaintenanceAdapter1.notifyDataSetChanged();
            } catch (Throwable t) {
                except(String.valueOf(t), t);
            }


        }
    }

}
