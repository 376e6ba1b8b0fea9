package com.pelvero.connect.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.CampaignJobModel;
import com.pelvero.connect.models.DMSModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    private InwardListModel inwardListModel;
    private TextHelpers textHelpers;

    /**
     * Loads the job order's DMS details, copies status and approval into inwardListModel, builds a
     * DMSModel from the reshaped JSON and opens the next inward screen with it.
     */
    private void callDms() {
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> uploadImageHashMap = new HashMap<>();
        // The same inward id is sent as both id and job_order_id.
        uploadImageHashMap.put("id", String.valueOf(inwardListModel.getId()));
        uploadImageHashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));

        // The endpoint is entry 8 of the inward_view_details array, appended to the base url.
        Call<Object> dmsCall = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[8], uploadImageHashMap);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, dmsCall);
            dmsCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress is dismissed before parsing, so it also ends on the error and
                    // 401 paths.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {

                        try {
                            // The body arrives as an untyped Object, so it is written back to JSON
                            // and reparsed with org.json. The DoubleSerializer is registered
                            // because Gson reads untyped numbers as Double, and it controls how
                            // those numbers are written back before the values are read below.
                            String responseJson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(responseJson);
                            if (jsonObject.optBoolean("success")) {
                                if (jsonObject.optJSONObject("job_order") != null) {
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }

                                    // Only an explicit 1 counts as approved. A missing key, 0 or
                                    // any other number gives false.
                                    if(jsonObject.optJSONObject("job_order").optInt("is_customer_approved",0)!=1)
                                    {
                                        inwardListModel.setCustomerApproved(false);
                                    }else inwardListModel.setCustomerApproved(true);

                                }
                                JSONObject dmsJsonObject = new JSONObject();

                                // From here on job_order is required. If it is absent, the chained
                                // calls throw, and the catch below dismisses the progress and
                                // reports the error.
                                String path = jsonObject.optString("attachement_path_dms");
                                dmsJsonObject.put("warrenty_policy_attachment", jsonObject.optJSONObject("job_order").optJSONObject("warrenty_policy_attachment"));
                                dmsJsonObject.put("e_w_p_attachment", jsonObject.optJSONObject("job_order").optJSONObject("e_w_p_attachment"));
                                dmsJsonObject.put("a_m_c_attachment", jsonObject.optJSONObject("job_order").optJSONArray("a_m_c_attachment"));
                                dmsJsonObject.put("ewp_expiry_date", jsonObject.optJSONObject("job_order").optString("ewp_expiry_date"));
                                // "N/A" is used only when amc_date is absent. The other optString
                                // calls default to an empty string.
                                dmsJsonObject.put("amc_date", jsonObject.optJSONObject("job_order").optString("amc_date", "N/A"));
                                dmsJsonObject.put("warranty_expiry_date", jsonObject.optJSONObject("job_order").optString("warranty_expiry_date"));
                                dmsJsonObject.put("path", path);
                                // Any non-zero value counts as verified, and a missing key counts
                                // as not verified.
                                dmsJsonObject.put("is_dms_verified", jsonObject.optJSONObject("job_order").optInt("is_dms_verified", 0) != 0);
                                dmsJsonObject.put("starting_km", jsonObject.optJSONObject("job_order").optString("starting_km"));
                                dmsJsonObject.put("ending_km", jsonObject.optJSONObject("job_order").optString("ending_km"));

                                dmsJsonObject.put("amc_starting_date", jsonObject.optJSONObject("job_order").optString("amc_starting_date"));
                                dmsJsonObject.put("amc_ending_date", jsonObject.optJSONObject("job_order").optString("amc_ending_date"));
                                dmsJsonObject.put("campaign_not_carried_remarks", jsonObject.optJSONObject("job_order").optString("campaign_not_carried_remarks"));
                                dmsJsonObject.put("is_campaign_carried", jsonObject.optJSONObject("job_order").optInt("is_campaign_carried") != 0);
                                dmsJsonObject.put("km_reading_type_id", jsonObject.optJSONObject("job_order").optInt("km_reading_type_id"));
                                String amcStatus = jsonObject.optJSONObject("job_order").optString("amc_status");
                                // amc_status comes as a string. If it is missing or not numeric,
                                // parseInt throws and the amc_status key is left out of
                                // dmsJsonObject rather than stored as text.
                                try {
                                    dmsJsonObject.put("amc_status", Integer.parseInt(amcStatus));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                JSONArray j = new JSONArray();
                                // Campaigns are read from the top level of the response, not from
                                // job_order.
                                JSONObject jsonObjectCampaigns = new JSONObject(responseJson);
                                if (jsonObjectCampaigns.optJSONArray("campaigns") != null) {
                                    for (int i = 0; i < jsonObjectCampaigns.optJSONArray("campaigns").length(); i++) {
                                        JSONObject jsonObject1 = new JSONObject();
                                        // A campaign entry that is not a JSON object throws
                                        // ClassCastException here, and the outer catch handles it.
                                        JSONObject campaignJson = (JSONObject) jsonObjectCampaigns.optJSONArray("campaigns").get(i);
                                        // These key names are what the DMSModel Gson mapping
                                        // reads. Gson ignores keys it does not know, so renaming
                                        // one here silently drops that value.
                                        jsonObject1.put("authorisation_no", campaignJson.optString("authorisation_no"));
                                        if (campaignJson.optJSONObject("fault_type") != null)
                                            jsonObject1.put("falseCode", campaignJson.optJSONObject("fault_type").optString("code"));
                                        if (campaignJson.optJSONObject("claim_type") != null)
                                            jsonObject1.put("claimType", campaignJson.optJSONObject("claim_type").optString("name"));
                                        if (campaignJson.optJSONObject("complaint_type") != null)
                                            jsonObject1.put("complaintCode", campaignJson.optJSONObject("complaint_type").optString("code"));
                                        JSONArray labours = new JSONArray();
                                        JSONArray parts = new JSONArray();
                                        if (campaignJson.optJSONArray("campaign_labours") != null) {
                                            for (int k = 0; k < campaignJson.optJSONArray("campaign_labours").length(); k++) {
                                                JSONObject lab = (JSONObject) campaignJson.optJSONArray("campaign_labours").get(k);
                                                JSONObject labSub = new JSONObject();
                                                labSub.put("name", lab.optString("code"));
                                                // A labour without a pivot object gets the amount
                                                // "0.00".
                                                labSub.put("amount", lab.optJSONObject("pivot") != null ? lab.optJSONObject("pivot").optString("amount") : "0.00");
                                                labours.put(labSub);
                                            }
                                        }
                                        if (campaignJson.optJSONArray("campaign_parts") != null) {

                                            for (int k = 0, partListSize = campaignJson.optJSONArray("campaign_parts").length(); k < partListSize; k++) {
                                                JSONObject part = (JSONObject) campaignJson.optJSONArray("campaign_parts").get(k);
                                                JSONObject partsSub = new JSONObject();
                                                partsSub.put("name", part.optString("code"));
                                                partsSub.put("amount", part.optString("name"));
                                                parts.put(partsSub);
                                            }
                                        }
                                        jsonObject1.put("labours", labours);
                                        jsonObject1.put("Parts", parts);
                                        j.put(jsonObject1);

                                    }
                                }

                                dmsJsonObject.put("campaign", j);
                                dmsJsonObject.put("temp", new JSONArray());
                                // Membership fields are set only when amc_member is present. Name
                                // and type also need amc_policy.
                                if (jsonObject.optJSONObject("job_order").optJSONObject("amc_member") != null) {
                                    dmsJsonObject.put("membership_expiry", jsonObject.optJSONObject("job_order").optJSONObject("amc_member").optString("expiry_date"));
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("amc_member").optJSONObject("amc_policy") != null) {
                                        dmsJsonObject.put("membership_name", jsonObject.optJSONObject("job_order").optJSONObject("amc_member").optJSONObject("amc_policy").optString("name"));
                                        dmsJsonObject.put("memebership_type", jsonObject.optJSONObject("job_order").optJSONObject("amc_member").optJSONObject("amc_policy").optString("type"));
                                    }
                                }
                                DMSModel dmsModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(dmsJsonObject.toString(), DMSModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                // The target screen is entry 9 of the inward class list.
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, intentHelpers.getInwardClasses().get(9));
                                // The model is attached before the loop because the loop appends
                                // to its image list. Each dropdown entry gets one ImageModel whose
                                // first two values are null. setImagesViews later builds the image
                                // URL from that entry's value.
                                inwardListModel.setDmsModel(dmsModel);
                                for (int i = 0; i < inwardListModel.getDmsModel().getDropdownModelArrayList().size(); i++) {
                                    DropdownModel parent = inwardListModel.getDmsModel().getDropdownModelArrayList().get(i);
                                    ImageModel imageModel = new ImageModel(null, null, parent);
                                    inwardListModel.getDmsModel().getImageModelArrayList().add(imageModel);
                                }
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                // When success is false, the first entry in errors wins, then
                                // error, then message. Nothing is shown if all three are empty.
                                // This assumes getErrors() is never null.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(e), e);
                        }

                    } else if (response.code() == 401) {
                        // An unauthorised response ends the session instead of showing a message.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Only a lost connection gets a message. Other transport failures just close
                    // the progress.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));

                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }

    /**
     * Appends one read-only membership row to the end of the container. Attachments are shown only
     * when a membership name exists.
     */
    private void inflateMemberShip(LinearLayout llMembershipDetails) {
        try {
            View view = getLayoutInflater().inflate(R.layout.row_amc_attachments_policy_details, null);
            TextView tvLabel = view.findViewById(R.id.tv_lable);
            TextView tvLabel1 = view.findViewById(R.id.tv_lable1);
            tvLabel.setText(getResources().getString(R.string.memberships));
            if (inwardListModel.getDmsModel().getMembershipName().isEmpty()) {
                tvLabel1.setText(getResources().getString(R.string.no_membership_availed));
            } else {
                tvLabel1.setText(inwardListModel.getDmsModel().getMembershipName() + " - " + inwardListModel.getDmsModel().getMembershipType() + " \nEligible Upto : " + inwardListModel.getDmsModel().getMembershipExpiry());
                LinearLayout linearLayout = view.findViewById(R.id.ll_item_image);
                for (int i = 0; i < inwardListModel.getDmsModel().getImageModelArrayList().size(); i++) {
                    setImagesViews(linearLayout, inwardListModel.getDmsModel().getImageModelArrayList().get(i), i, 6);
                }
            }
            // The add card is hidden because this screen only shows existing attachments.
            view.findViewById(R.id.cv_add).setVisibility(View.GONE);
            DropdownModel dropdownModel = new DropdownModel();
            // The row is tagged with 6, the same value passed to each image view at
            // setImagesViews, so keep the two equal.
            dropdownModel.setAmount(String.valueOf(6));
            view.setTag(R.integer.zero, dropdownModel);
            llMembershipDetails.addView(view, llMembershipDetails.getChildCount());
            // Layout params are set after addView and replace the defaults, giving a full-width
            // row with a 10 dp top gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, textHelpers.dpToPx(10), 0, 0);
            view.setLayoutParams(layoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one remote attachment in a card. position goes on the capture and delete views as a
     * DropdownModel tag, and tag goes on the card root.
     */
    private void setImagesViews(LinearLayout linearLayout, ImageModel imageModel, Integer position, Integer tag) {
        View view = getLayoutInflater().inflate(R.layout.layout_cv_image, null);
        DropdownModel dropdownModel1 = new DropdownModel();
        dropdownModel1.setAmount(String.valueOf(tag));
        view.setTag(R.integer.zero, dropdownModel1);
        linearLayout.addView(view, linearLayout.getChildCount());
        ImageView imageView = view.findViewById(R.id.iv_capture_image);
        TextView tvAddItem = view.findViewById(R.id.tv_add_item);
        ImageView ivDelete = view.findViewById(R.id.iv_delete);
        ImageView ivView = view.findViewById(R.id.iv_view);
        tvAddItem.setVisibility(View.INVISIBLE);
        ImageView imageViewVehicle = view.findViewById(R.id.iv_vehicle_image);
        CardView cv = view.findViewById(R.id.cv_vehicle_image);
        DropdownModel dropdownModel = new DropdownModel();
        dropdownModel.setAmount(String.valueOf(position));
        imageView.setTag(R.integer.zero, dropdownModel);
        ivDelete.setTag(R.integer.zero, dropdownModel);
        // The capture placeholder is hidden and the remote image is shown in its place.
        imageView.setBackground(null);
        imageView.setVisibility(View.INVISIBLE);
        imageViewVehicle.setVisibility(View.VISIBLE);
        cv.setVisibility(View.VISIBLE);

        setPicassoImage(imageViewVehicle, job_order_attachments + imageModel.getDropdownModel().getValue());

        // Tapping the image opens it through ImageViewHelper.
        imageViewVehicle.setOnClickListener(view1 -> {
            ImageViewHelper imageViewHelper = new ImageViewHelper();
            imageViewHelper.loadPhoto((ImageView) view1);
        });
    }

    /**
     * Fills the campaign views already present in the container. The outcome is read-only, so only
     * the radio for the stored status stays visible.
     */
    private void inflateCampaign(LinearLayout llCaimpaignDetails) {
        try {
            TextView tvLabel = llCaimpaignDetails.findViewById(R.id.tv_lable);
            TextView tv_campaign_job_details = llCaimpaignDetails.findViewById(R.id.tv_campaign_job_details);
            LinearLayout linear_campaign = llCaimpaignDetails.findViewById(R.id.ll_campaign);
            RadioGroup yesno_radio_button_group = llCaimpaignDetails.findViewById(R.id.radio_grp);
            RadioButton radioButtonYes = llCaimpaignDetails.findViewById(R.id.rd1);
            final RadioButton radioButtonNo = llCaimpaignDetails.findViewById(R.id.rd2);
            TextView tvLabelRemark = llCaimpaignDetails.findViewById(R.id.tv_remarks);
            EditText etRemarks = llCaimpaignDetails.findViewById(R.id.et_remarks);
            radioButtonYes.setText(getResources().getString(R.string.yes));
            radioButtonNo.setText(getResources().getString(R.string.no));
            // Removing the drawables and the button circle leaves only the text of each radio.
            radioButtonYes.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            radioButtonYes.setPadding(0, textHelpers.dpToPx(5), 0, 0);
            radioButtonYes.setButtonDrawable(null);
            radioButtonNo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            radioButtonNo.setPadding(0, textHelpers.dpToPx(5), 0, 0);
            radioButtonNo.setButtonDrawable(null);
            yesno_radio_button_group.clearCheck();
            TextHelpers textHelpers1 = new TextHelpers();
            textHelpers1.setNonEditable(etRemarks);
            tvLabel.setText(getResources().getString(R.string.capaign_carried));

            // If the campaign was not carried, the remarks are shown, or "-" when they are empty.
            // If it was carried, the remarks field is hidden.
            if (!inwardListModel.getDmsModel().isCampaignStatus()) {
                etRemarks.getText().clear();
                etRemarks.append(inwardListModel.getDmsModel().getRemarks().isEmpty() ? "-" : inwardListModel.getDmsModel().getRemarks());
                textHelpers1.setNonEditable(etRemarks);
                radioButtonNo.setChecked(true);
                radioButtonYes.setVisibility(View.GONE);
            } else {
                textHelpers1.hideViews(tvLabelRemark, etRemarks);
                radioButtonYes.setChecked(true);
                radioButtonNo.setVisibility(View.GONE);
            }
            // The clicks write the status back to the shared DMSModel, not just to the view.
            radioButtonYes.setOnClickListener(view -> {
                inwardListModel.getDmsModel().setCampaignStatus(true);
                textHelpers1.showHideView(tvLabelRemark, etRemarks);

            });
            radioButtonNo.setOnClickListener(view -> {
                inwardListModel.getDmsModel().setCampaignStatus(false);
                textHelpers1.showHideView(tvLabelRemark, etRemarks);
            });
            for (int i = 0; i < inwardListModel.getDmsModel().getCampaignJobModelArrayList().size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.row_campaign_details, null);
                View v1 = view.findViewById(R.id.v1);
                // The divider is hidden on the first row, so dividers appear only between rows.
                if (i == 0) v1.setVisibility(View.GONE);
                TextView tvAuthorizationNumber = view.findViewById(R.id.tv_authorization_number);
                TextView tvCampaignDateTitle = view.findViewById(R.id.tv_campaign_date_title);
                TextView tvCampaignDate = view.findViewById(R.id.tv_campaign_date);
                TextView tvCmplaintCode = view.findViewById(R.id.tv_complaint_code);
                TextView tvCliamType = view.findViewById(R.id.tv_claim_type);
                TextView tvFalseCode = view.findViewById(R.id.tv_false_code);
                CampaignJobModel campaignJobModel = inwardListModel.getDmsModel().getCampaignJobModelArrayList().get(i);
                // With no date, the title and value are kept but shrunk to 1 dp high rather than
                // removed.
                if (!campaignJobModel.getDate().isEmpty()) {
                    tvCampaignDate.setText(": " + campaignJobModel.getDate());
                } else {
                    ConstraintLayout.LayoutParams param =new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,textHelpers1.dpToPx(1) );
                    tvCampaignDateTitle.setLayoutParams(param);
                    tvCampaignDate.setLayoutParams(param);

                }
                tvAuthorizationNumber.setText(": " + campaignJobModel.getAuthoriseNo());
                tvCmplaintCode.setText(": " + campaignJobModel.getComplaintCode());
                tvFalseCode.setText(": " + campaignJobModel.getFalseCode());
                tvCliamType.setText(": " + campaignJobModel.getClaimType());

                linear_campaign.addView(view, linear_campaign.getChildCount());
                // The details heading appears only once at least one campaign row is added.
                tv_campaign_job_details.setVisibility(View.VISIBLE);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
