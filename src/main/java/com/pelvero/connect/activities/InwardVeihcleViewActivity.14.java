package com.pelvero.connect.activities;

import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.OrderDetailsModel;
import com.pelvero.connect.models.VOCModel;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one inward vehicle's job order from json_string, building read-only cards for order
 * details, inventory and customer voices.
 */
public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {
    private InwardListModel inwardListModel;

    /**
     * Each task parses this string again, so every task works on its own object tree.
     */
    private String json_string = "";

    //Audio play
    private ImageView mPlayButton;
    private TextView mCurrentProgressTextView;
    private TextView mFileLengthTextView;
    private SeekBar mSeekBar;
    private TextView file_name_text_view;
    private PermissionHelper permissionHelper;
    private TextHelpers textHelpers;

    /**
     * Maps job_order into an OrderDetailsModel on a background thread, then inflates the driver,
     * job order, documents and last job order cards on the UI thread.
     */
    private class setOrderDetails extends AsyncTask<Void, Void, Void> {


        private LinearLayout linearLayout;
        private View addView;
        private LinearLayout.LayoutParams layoutParams;
        private LayoutInflater inflater;

        public setOrderDetails(LayoutInflater inflater, LinearLayout linear, LinearLayout.LayoutParams layoutParams, View addView) {
            this.inflater = inflater;
            this.linearLayout = linear;
            this.addView = addView;
            this.layoutParams = layoutParams;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                JSONObject job_order_details = new JSONObject(json_string).optJSONObject("job_order");
                String driver_mobile = job_order_details.optString("driver_mobile_number");
                String driver_name = job_order_details.optString("driver_name");
                // Only the "type" object loses its "code" key before it is handed to Gson; the
                // tree is parsed fresh from json_string, so the removal reaches no other task.
                if (job_order_details.optJSONObject("type") != null && job_order_details.optJSONObject("type").has("code")) {
                    job_order_details.optJSONObject("type").remove("code");
                }
                JSONObject type = job_order_details.optJSONObject("type");
                JSONObject quote_type = job_order_details.optJSONObject("quote_type");
                JSONObject service_type = job_order_details.optJSONObject("service_type");
                JSONObject km_reading_type = job_order_details.optJSONObject("km_reading_type");
                String contact_number = job_order_details.optString("contact_number");




                JSONObject order_details_Object = new JSONObject();
                order_details_Object.put("type", type);
                order_details_Object.put("quote_type", quote_type);
                order_details_Object.put("service_type", service_type);
                order_details_Object.put("km_reading_type", km_reading_type);
                order_details_Object.put("contact_number", contact_number);


                order_details_Object.put("driver_mobile_number", driver_mobile);
                order_details_Object.put("driver_name", driver_name);
                order_details_Object.put("km_reading", job_order_details.optString("km_reading"));
                order_details_Object.put("hr_reading", job_order_details.optString("hr_reading"));

                // A job_order without a "vehicle" object throws here, and the catch below then
                // leaves inwardListModel's order details as they were.
                order_details_Object.put("last_job_order", job_order_details.optJSONObject("vehicle").optJSONObject("last_job_order"));


                order_details_Object.put("driver_license_expiry_date", job_order_details.optString("driver_license_expiry_date"));
                order_details_Object.put("insurance_expiry_date", job_order_details.optString("insurance_expiry_date"));

                order_details_Object.put("driver_license_attachment", job_order_details.optJSONObject("driver_license_attachment"));
                order_details_Object.put("rc_book_attachment", job_order_details.optJSONObject("rc_book_attachment"));
                order_details_Object.put("insurance_attachment", job_order_details.optJSONObject("insurance_attachment"));


                order_details_Object.put("cre_name", job_order_details.optString("cre_name"));
                order_details_Object.put("call_date", job_order_details.optString("call_date"));
                order_details_Object.put("is_appointment", job_order_details.optInt("is_appointment"));


                OrderDetailsModel order_details_ = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create()
                        .fromJson(order_details_Object.toString(), OrderDetailsModel.class);
                // The ownership is copied onto the new model before it is stored, so the stored
                // model never lacks it; a missing customer details model throws and stores
                // nothing.
                order_details_.setOwnerShipModel(inwardListModel.getCustomerDetailsModel().getOwnershipModel());
                inwardListModel.setOrderDetailsModel(order_details_);

                // These overwrite whatever Gson mapped for the driver, so both values always come
                // straight from job_order.
                inwardListModel.getOrderDetailsModel().setDriverName(driver_name);
                inwardListModel.getOrderDetailsModel().setDriverMobileNumber(driver_mobile);

            } catch (Throwable e) {

                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                // The four cards are appended in this fixed order after any existing children,
                // then setui_ adds the remaining views.
                View inventory_details = getLayoutInflater().inflate(R.layout.layout_card_view_driver_details, null);
                linearLayout.addView(inventory_details, linearLayout.getChildCount());
                // Layout params are set after addView, so they replace the defaults the parent
                // assigned.
                inventory_details.setLayoutParams(layoutParams);
                driverViewInitiate(inventory_details);
                permissionHelper.ViewTabHideInward(3,inventory_details);


                inventory_details = getLayoutInflater().inflate(R.layout.layout_outer_inflater, null);
                linearLayout.addView(inventory_details, linearLayout.getChildCount());
                inventory_details.setLayoutParams(layoutParams);
                jobOrderDetailsInitiate(inventory_details);
                permissionHelper.ViewTabHideInward(3,inventory_details);

                inventory_details = getLayoutInflater().inflate(R.layout.layout_card_view_documents, null);
                linearLayout.addView(inventory_details, linearLayout.getChildCount());
                inventory_details.setLayoutParams(layoutParams);
                documentsInitiate(inventory_details);
                permissionHelper.ViewTabHideInward(3,inventory_details);

                inventory_details = getLayoutInflater().inflate(R.layout.layout_card_view_last_job_order_details, null);
                linearLayout.addView(inventory_details, linearLayout.getChildCount());
                inventory_details.setLayoutParams(layoutParams);

                previousJcDetailsInitiate(inventory_details);
                permissionHelper.ViewTabHideInward(3,inventory_details);

                setui_(linearLayout, addView);
            } catch (Throwable e) {

                except(String.valueOf(e), e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Splits vehicle inventory items into checkbox rows and liquid level bars, then fills the two
     * lists on the UI thread.
     */
    private class inventoryDetails extends AsyncTask<Void, Void, Void> {

        private ArrayList<InventryItemsModel> inventryItemsArrayList = new ArrayList<>();
        private ArrayList<InventryItemsModel> inventryLiquidArrayList = new ArrayList<>();
        private View inventory_details, addView;

        public inventoryDetails(View inventory_details, View addView) {
            this.inventory_details = inventory_details;
            this.addView = addView;

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // A missing job_order or item array throws and is caught, leaving both lists
                // empty.
                JSONArray jsonArray = new JSONObject(json_string).optJSONObject("job_order").optJSONArray("vehicle_inventory_item");
                for (int i = 0; i < jsonArray.length(); i++) {
                    InventryItemsModel inventryItemsModels = new InventryItemsModel();
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    // getString throws when "name" is missing instead of returning null, so this
                    // check never filters anything; a missing name throws and skips every
                    // remaining item.
                    if (obj.getString("name") != null) {
                        inventryItemsModels.setValue(obj.getString("name"));
                        inventryItemsModels.setRemarks(obj.getJSONObject("pivot").optString("remarks"));
                        // field type 12 marks liquid levels, shown as seek bars
                        if (obj.optInt("field_type_id") == 12)
                            inventryLiquidArrayList.add(inventryItemsModels);
                        else
                            inventryItemsArrayList.add(inventryItemsModels);
                    }
                }
            } catch (Throwable e) {

                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                LinearLayout ll_inverty_list = addView.findViewById(R.id.ll_inverty_list);
                LinearLayout ll_inverty_oil_list = addView.findViewById(R.id.ll_inverty_oil_list);
                TextView tv_inventory_details = inventory_details.findViewById(R.id.tv_inventory_details);
                Button bt_edit = inventory_details.findViewById(R.id.bt_edit);
                View v1 = inventory_details.findViewById(R.id.v1);
                v1.setVisibility(View.VISIBLE);
                bt_edit.setVisibility(View.VISIBLE);
                ConstraintLayout cl_hide_n_show = inventory_details.findViewById(R.id.cl_hide_n_show);
                tv_inventory_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);
                    }
                });
                // The card starts collapsed with the arrow at rest; tapping the heading toggles
                // it.
                textHelpers.hideViews(cl_hide_n_show);
                textHelpers.roatetArrow(0, tv_inventory_details, InwardVeihcleViewActivity.this);
                bt_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callInventoryPage();
                    }
                });
                // The button ends hidden even though it was made visible above; its listener stays
                // attached.
                bt_edit.setVisibility(View.GONE);
                // Each list has its own try so a failure in the item rows still lets the liquid
                // rows draw.
                try {


                    for (int i = 0; i < inventryItemsArrayList.size(); i++) {
                        InventryItemsModel inventryItemsModel = inventryItemsArrayList.get(i);
                        final View inventry = getLayoutInflater().inflate(R.layout.row_adapter_inventory_details, null);
                        addView.setId(i);
                        CheckBox cb_title = inventry.findViewById(R.id.cb_title);
                        View v = inventry.findViewById(R.id.view);
                        v.setVisibility(View.VISIBLE);
                        cb_title.setText(inventryItemsModel.getValue());
                        cb_title.setButtonDrawable(R.drawable.cb_active);
                        EditText et_remarks = inventry.findViewById(R.id.et_remarks);
                        et_remarks.setText("" + inventryItemsModel.getRemarks());

                        ll_inverty_list.addView(inventry);
                        TextHelpers textHelpers = new TextHelpers();
                        textHelpers.setNonEditable(et_remarks);
                        // Rows with empty remarks show only the checkbox title.
                        if (inventryItemsModel.getRemarks().isEmpty() || inventryItemsModel.equals("")) {
                            et_remarks.setVisibility(View.GONE);
                        }


                    }
                } catch (Throwable e) {

                    except(String.valueOf(e), e);
                }

                try {


                    for (int i = 0; i < inventryLiquidArrayList.size(); i++) {
                        InventryItemsModel inventryItemsModel = inventryLiquidArrayList.get(i);
                        final View inventry = getLayoutInflater().inflate(R.layout.row_oil_seek_bar, null);
                        ll_inverty_oil_list.addView(inventry);
                        TextView tv_fuel_level_lable = inventry.findViewById(R.id.tv_fuel_level_lable);
                        tv_fuel_level_lable.setText("" + inventryItemsModel.getValue());
                        SeekBar seekBar = inventry.findViewById(R.id.seek_bar);
                        // Disabled so the bar only displays the recorded level and cannot be
                        // dragged.
                        seekBar.setEnabled(false);
                        try {
                            // Remarks hold the liquid level as a number, e.g. "75" gives progress
                            // 75; SeekBar clamps values outside 0..max, and a parse failure only
                            // leaves this one bar at its default.
                            seekBar.setProgress(new DigitsHelper().parseInt(inventryItemsModel.getRemarks()));
                        } catch (Throwable e) {

                            except(String.valueOf(e), e);
                        }
                    }
                } catch (Throwable e) {

                    except(String.valueOf(e), e);
                }

            } catch (Throwable e) {

                except(String.valueOf(e), e);
            }
        }
    }

    /**
     * Builds the voice of customer model from customer_voices and the optional attachment, then
     * lists each voice and adds a player when a recording exists.
     */
    private class vocInitiate extends AsyncTask<Void, Void, Void> {


        private View voc;

        public vocInitiate(View addView) {
            this.voc = addView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject job_order_details_ = new JSONObject(json_string);
                JSONArray jsonArray = job_order_details_.optJSONObject("job_order").optJSONArray("customer_voices");
                job_order_details_.optJSONObject("extras");
                JSONObject attachment1 = new JSONObject();
                VOCModel vocModel;
                JSONArray array = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    // The display name joins code and name, e.g. code "V01" and name "Noise"
                    // become "V01 / Noise"; code is then removed so only the joined name reaches
                    // the model.
                    obj.put("name", obj.optString("code") + " / " + obj.optString("name"));
                    obj.remove("code");
                    // The free-text details from pivot travel as "amount", which the card later
                    // appends after " - ".
                    obj.put("amount", obj.optJSONObject("pivot").optString("details"));
                    array.put(obj);
                }
                // The voices are nested under "customer_voices" so the JSON matches what VOCModel
                // expects.
                attachment1.put("customer_voices", array);

                // The attachment entry is added only when v_o_c_attachment exists; its id falls
                // back to 0 when missing.
                if (job_order_details_.optJSONObject("job_order").optJSONObject("v_o_c_attachment") != null) {
                    JSONObject id_path = new JSONObject();
                    id_path.put("id", job_order_details_.optJSONObject("job_order").optJSONObject("v_o_c_attachment").optInt("id"));
                    // The path is the job_order_attachments prefix followed by the stored file
                    // name.
                    id_path.put("path", job_order_attachments + job_order_details_.optJSONObject("job_order").optJSONObject("v_o_c_attachment").optString("name"));
                    attachment1.put("customer_voices_details", id_path);
                }
                vocModel = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create()
                        .fromJson(attachment1.toString(), VOCModel.class);
                inwardListModel.setVocModel(vocModel);

            } catch (Throwable e) {

                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                TextView tv_heading = voc.findViewById(R.id.tv_heading);
                View v1 = voc.findViewById(R.id.v1);
                v1.setVisibility(View.VISIBLE);
                ConstraintLayout cl_hide_n_show = voc.findViewById(R.id.cl_hide_n_show);
                Button bt_edit = voc.findViewById(R.id.bt_edit);
                Button bt_edit_ = voc.findViewById(R.id.bt_edit_);
                LinearLayout ll_inflatter = voc.findViewById(R.id.ll_inflatter);
                tv_heading.setText(R.string.voice_of_customer);
                bt_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callVOCPage();
                    }
                });
                bt_edit_.setVisibility(View.VISIBLE);
                bt_edit_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callVOCPage();
                    }
                });
                // This runs after bt_edit_ is made visible, so whatever it sets on the two buttons
                // takes precedence over that visibility.
                permissionHelper.VOCEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);
                permissionHelper.VOCEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit, 0);
                tv_heading.setOnClickListener(view -> {
                    textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);

                });
                textHelpers.hideViews(cl_hide_n_show);
                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);


                try {
                    // If doInBackground failed, getVocModel may be null and this throws; the catch
                    // below leaves the card with only its heading.
                    for (int i = 0; i < inwardListModel.getVocModel().getDropdownModelArrayList().size(); i++) {

                        DropdownModel additional_charges = (DropdownModel) inwardListModel.getVocModel().getDropdownModelArrayList().get(i);
                        View inner = getLayoutInflater().inflate(R.layout.layout_inner_tv_inflater, null);
                        ll_inflatter.addView(inner);
                        ImageView iv_check = inner.findViewById(R.id.iv_check);
                        iv_check.setVisibility(View.GONE);
                        TextView tv_sub_title = inner.findViewById(R.id.tv_sub_title);
                        TextView tv_title = inner.findViewById(R.id.tv_title);
                        tv_sub_title.setVisibility(View.GONE);
                        // getDimension already returns pixels, so the size is set in
                        // COMPLEX_UNIT_PX; passing it as SP would scale it a second time.
                        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14sp));
                        // Without details only the voice name is shown, otherwise "V01 / Noise -
                        // details".
                        if (additional_charges.getAmount().isEmpty()) {
                            tv_title.setText(additional_charges.getValue());
                        } else {
                            tv_title.setText(additional_charges.getValue() + " - " + additional_charges.getAmount());

                        }
                    }

                    // a recorded voice attachment exists: add the audio player
                    if (!inwardListModel.getVocModel().getDropdownModel().getId_().isEmpty()) {
                        View vocPlay = getLayoutInflater().inflate(R.layout.layout_play, null);
                        // These activity fields point at this card's player views, so play() and
                        // the player controls act on the most recently inflated player.
                        file_name_text_view = (TextView) vocPlay.findViewById(R.id.file_name_text_view);
                        mCurrentProgressTextView = (TextView) vocPlay.findViewById(R.id.current_progress_text_view);
                        mFileLengthTextView = (TextView) vocPlay.findViewById(R.id.file_length_text_view);
                        mSeekBar = (SeekBar) vocPlay.findViewById(R.id.seekbar);
                        mPlayButton = (ImageView) vocPlay.findViewById(R.id.fab_play);
                        ImageView iv_delete = vocPlay.findViewById(R.id.iv_delete);
                        iv_delete.setVisibility(View.GONE);

                        ll_inflatter.addView(vocPlay);


                        LinearLayout.LayoutParams llppp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // 10 dp margin on left, top and right, none at the bottom.
                        llppp.setMargins(textHelpers.dpToPx(10), textHelpers.dpToPx(10), textHelpers.dpToPx(10), 0);
                        vocPlay.setLayoutParams(llppp);
                        // Called only after the views are added and the fields set, since play()
                        // works through those fields.
                        play();
                    }
                } catch (Throwable e) {

                    except(String.valueOf(e), e);
                }
            } catch (Throwable e) {

                except(String.valueOf(e), e);
            }
        }

    }

}
