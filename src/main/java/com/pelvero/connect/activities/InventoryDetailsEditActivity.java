/*
 * Shows the vehicle inventory checklist and fuel or oil level bars for one job order, lets the
 * user edit them, and posts the result to the server. onCreate reads the order model from the
 * launching intent and must run before init, because init builds one row per item from the lists
 * taken from that model. Row listeners write each change straight into the item objects, and
 * saveAsyncCall later reads those same objects to build the form. A successful save either
 * redirects back, or calls callNext, which loads the order's customer voice data and forwards to
 * the next screen.
 */
package com.pelvero.connect.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.VOCModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InventoryDetailsEditActivity extends BaseDrawerActivity implements View.OnClickListener {
    /**
     * The job order being edited. Its id goes into both requests, and callNext updates its status,
     * approval and VOC data before handing it on.
     */
    private InwardListModel inwardListModel;
    private JobCardListModel jobCardListModel;
    /**
     * Replaced in onCreate by the checklist items of the order. Each row's listeners edit these
     * items, and only checked ones are sent on save.
     */
    private ArrayList<InventryItemsModel> inventryItemsArrayList = new ArrayList<>();
    /**
     * Level items, one per seek bar. Each item's remarks field holds the bar position as text, for
     * example "40".
     */
    private ArrayList<InventryItemsModel> inventryOilItemsArrayList = new ArrayList<>();
    /**
     * Read from the intent extra "flag", defaulting to 0. The value 2 means the "model" extra is a
     * JobCardListModel wrapping the inward order; any other value means it is an InwardListModel
     * itself. It is also the key for the redirect class after a save and is passed on to the next
     * screen.
     */
    private Integer flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            LayoutInflater inflater = (LayoutInflater)
                    this.getLayoutInflater();
            ConstraintLayout constraintlayout = (ConstraintLayout) inflater.inflate(R.layout.activity_inventory, drawerAddLayout, false);
            drawerAddLayout.addView(constraintlayout, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.inventory));
            View layout1 = constraintlayout.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);
            flag = getIntent().getIntExtra("flag", 0);
            // A job card carries its inward order, so both paths end with inwardListModel set, and
            // the rest of the class uses only that.
            if (flag == 2) {
                jobCardListModel = this.getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(layout1, jobCardListModel);
            } else {
                inwardListModel = this.getIntent().getParcelableExtra("model");
                inwardDetails.setContent(layout1, inwardListModel);
            }
            // Both lists must be set before init, since the row builders loop over them; an empty
            // list simply yields no rows.
            inventryItemsArrayList = inwardListModel.getInventryDetailsModel().getInventryItemsModelArrayList();
            inventryOilItemsArrayList = inwardListModel.getInventryDetailsModel().getInventryOilItemsModelArrayList();
            init(constraintlayout);
        } catch (Throwable tr) {
            except(String.valueOf(tr), tr);
        }
    }


    /**
     * Wires both buttons to this activity's onClick. The cancel button is relabelled as save and
     * close, so both buttons save and differ only in what happens after a successful save.
     */
    private void init(View layout) {
        TextView tv_inventory_details = layout.findViewById(R.id.tv_inventory_details);
        ConstraintLayout cl_hide_n_show = layout.findViewById(R.id.cl_hide_n_show);
        Button bt_save = layout.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);
        Button bt_cancel = layout.findViewById(R.id.bt_cancel);
        bt_cancel.setText(getResources().getString(R.string.save_close));
        bt_cancel.setOnClickListener(this);
        inflateRows(layout);
        inflateOilRows(layout);
        // Tapping the heading lets the helper rotate its arrow and toggle the section that holds
        // the rows.
        tv_inventory_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelpers textHelpers = new TextHelpers();
                textHelpers.rotateArrow((TextView) v, cl_hide_n_show, InventoryDetailsEditActivity.this);
            }
        });
        // The helper gets the customer approval flag and status id along with each button, so
        // their state follows the order's current stage.
        PermissionHelper permissionHelper = new PermissionHelper(userModel, this);
        permissionHelper.VOCEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_save, 1);
        permissionHelper.InventryEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_cancel, 1);
    }


    /**
     * Renders a progress number into a bitmap for use as a seek bar thumb. Measuring with
     * UNSPECIFIED gives the view its natural size, and layout must run before draw or the view
     * would paint into a zero-sized area.
     */
    public Drawable getThumb(int progress) {
        View thumb = LayoutInflater.from(this).inflate(R.layout.layout_thumb_count, null, false);
        TextView textView = thumb.findViewById(R.id.tvProgress);
        textView.setText("" + progress);
        thumb.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap((int) thumb.getMeasuredWidth(), (int) thumb.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        thumb.layout(0, 0, thumb.getMeasuredWidth(), thumb.getMeasuredHeight());
        thumb.draw(canvas);
        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                saveAsyncCall(false);
                break;
            case R.id.bt_cancel:
                saveAsyncCall(true);
                break;
        }
    }

    /**
     * Adds one checkbox row per checklist item, in list order. Each row's remarks field is shown
     * only while its box is checked.
     */
    private void inflateRows(View view) {
        LayoutInflater inflater =
                (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row;
        LinearLayout ll_inverty_list = (LinearLayout) view.findViewById(R.id.ll_inverty_list);

        for (int i = 0; i < inventryItemsArrayList.size(); i++) {
            View rowlayout = inflater.inflate(R.layout.row_adapter_inventory_details, null);
            InventryItemsModel inventryItemsModel = inventryItemsArrayList.get(i);
            CheckBox cb_title = (CheckBox) rowlayout.findViewById(R.id.cb_title);
            // The view id is replaced by the list index so the check listener can find its item;
            // for example, the third row gets id 2 and reads item 2.
            cb_title.setId(i);
            cb_title.setText(inventryItemsModel.getValue());

            EditText et_remarks = (EditText) rowlayout.findViewById(R.id.et_remarks);
            // Every row shares this id, so the field is filled from the model only.
            et_remarks.setSaveEnabled(false);
            et_remarks.setVisibility(View.GONE);

            // A checked item starts with its saved remarks shown. append on the empty field fills
            // it before the text watcher is added, so this does not fire a write back.
            if (inventryItemsModel.isChecked()) {
                cb_title.setChecked(true);
                et_remarks.append(inventryItemsModel.getRemarks());
                et_remarks.setVisibility(View.VISIBLE);
            } else {
                cb_title.setChecked(false);
            }

            et_remarks.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Copies the whole field text into the item after every edit, so the model
                    // always holds the current remarks.
                    inventryItemsModel.setRemarks(String.valueOf(et_remarks.getText()));
                }
            });
            // Keeps the item's checked state in step with the box. Unchecking hides the remarks
            // but leaves them in the model; they are not sent, because the save sends checked
            // items only.
            cb_title.setOnCheckedChangeListener((buttonView, isChecked) -> {
                InventryItemsModel listModel = inventryItemsArrayList.get(cb_title.getId());
                if (cb_title.isChecked()) {
                    listModel.setChecked(true);
                    et_remarks.setVisibility(View.VISIBLE);
                } else {
                    listModel.setChecked(false);
                    et_remarks.setVisibility(View.GONE);
                }
            });
            row = rowlayout;
            // Inserting at index i keeps the rows in the same order as the list.
            ll_inverty_list.addView(row, i);
        }
    }

    /**
     * Adds one seek bar row per level item, with the bar set from the item's stored value.
     */
    private void inflateOilRows(View view) {
        LayoutInflater inflater =
                (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row;
        LinearLayout ll_inverty_oil_list = (LinearLayout) view.findViewById(R.id.ll_inverty_oil_list);
        for (int i = 0; i < inventryOilItemsArrayList.size(); i++) {
            View rowlayout = inflater.inflate(R.layout.row_oil_seek_bar, null);
            InventryItemsModel inventryItemsModel = inventryOilItemsArrayList.get(i);
            TextView tv_fuel_level_lable = rowlayout.findViewById(R.id.tv_fuel_level_lable);
            SeekBar seek_bar = rowlayout.findViewById(R.id.seek_bar);
            // Every row shares this id, so the bar is set from the model only.
            seek_bar.setSaveEnabled(false);
            // Resets to 0 first, so if the stored text cannot be parsed the bar still shows 0 and
            // the failure only goes to except.
            seek_bar.setProgress(0);
            try {
                // The remarks text is parsed as an int, so "35" puts the bar at 35. The change
                // listener is attached afterwards, so this initial value does not write back.
                seek_bar.setProgress(new DigitsHelper().parseInt(inventryItemsModel.getRemarks()));
            } catch (Throwable tr) {
                except(String.valueOf(tr), tr);
            }
            tv_fuel_level_lable.setText(inventryItemsModel.getValue());
            seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Stores the new position as text on every move; for example, dragging to 60
                    // sets remarks to "60", which the save sends as is.
                    inventryItemsModel.setRemarks(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Restores the pointer drawable once the user lets go of the bar.
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_seekbar_pointer));
                }
            });

            row = rowlayout;
            ll_inverty_oil_list.addView(row, i);
        }
    }

    /**
     * Builds a form map from the checklist and level items and posts it. When redirection is true
     * a successful reply clears back to the class picked by flag; otherwise it goes on to
     * callNext.
     */
    private void saveAsyncCall(boolean redirection) {
        // Without a connection the method only shows a toast and sends nothing.
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        Map<String, String> params = new HashMap<String, String>();
        params.put("job_order_id", String.valueOf(inwardListModel.getId()));
        // One counter numbers the entries across both loops, so level items continue after the
        // checklist. With three checked items at indices 0 to 2, the first level item with a value
        // is sent at index 3.
        Integer count = 0;
        for (int i = 0; i < inventryItemsArrayList.size(); i++) {
            InventryItemsModel model = inventryItemsArrayList.get(i);
            if (model.isChecked()) {
                params.put("vehicle_inventory_items[" + count + "][inventory_item_id]", model.getId_());
                params.put("vehicle_inventory_items[" + count + "][is_available]", String.valueOf(model.getIsAvailable()));
                params.put("vehicle_inventory_items[" + count + "][is_available]", String.valueOf(1));
                params.put("vehicle_inventory_items[" + count + "][remarks]", model.getRemarks());
                count = count + 1;
            }
        }
        for (int i = 0; i < inventryOilItemsArrayList.size(); i++) {
            InventryItemsModel model = inventryOilItemsArrayList.get(i);
            // Level items whose remarks are empty are left out of the request, so only bars that
            // carry a value are sent.
            if (!model.getRemarks().isEmpty()) {
                params.put("vehicle_inventory_items[" + count + "][inventory_item_id]", model.getId_());
                params.put("vehicle_inventory_items[" + count + "][is_available]", String.valueOf(model.getIsAvailable()));
                params.put("vehicle_inventory_items[" + count + "][is_available]", String.valueOf(1));
                params.put("vehicle_inventory_items[" + count + "][remarks]", model.getRemarks());
                count = count + 1;
            }
        }
        // The progress view is shown before the call and dismissed on each path: reply, failure,
        // or an exception while enqueueing.
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        progressBarHelper.showProgress(false, null);
        // The endpoint is the base url plus entry 3 of the inward_save string array.
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_save)[3], params);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        // The call is typed Object, so the body is serialised back to JSON and
                        // read again as a SuccessModel to reach its fields.
                        String stringJson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                        SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(stringJson, SuccessModel.class);
                        if (successModel.isSuccess()) {
                            if (redirection) {
                                IntentHelpers intentHelpers = new IntentHelpers(InventoryDetailsEditActivity.this, InventoryDetailsEditActivity.this);
                                intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                            } else {
                                callNext();
                            }
                        } else {
                            // Shows only one message, chosen in this order: the first entry of
                            // errors, then error, then message. If all are empty nothing is shown.
                            if (successModel.getErrors().size() > 0) {
                                toast(successModel.getErrors().get(0));
                            } else if (successModel.getError() != null) {
                                toast(successModel.getError());
                            } else if (successModel.getMessage() != null) {
                                toast(successModel.getMessage());
                            }
                        }
                    } else if (response.code() == 401) {
                        // A 401 reply logs the user out; any other non-200 code shows the generic
                        // server error.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // No connection gets its own message. Any other failure shows the server
                    // error.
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
            except(String.valueOf(throwable), throwable);
        }
    }


    /**
     * Loads the order's current details after a save, updates the order's status and approval from
     * them, reshapes the customer voice data into a VOCModel, and forwards to the next inward
     * screen.
     */
    private void callNext() {
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        Map<String, String> params = new HashMap<String, String>();
        // The same order id is sent under both id and job_order_id.
        params.put("id", String.valueOf(inwardListModel.getId()));
        params.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[4], params);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            // Unlike the save, the progress helper is given the call itself here.
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            String stringJson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject mainObject = new JSONObject(stringJson);
                            if (mainObject.optBoolean("success")) {
                                JSONObject jsonObjectJobOrder = mainObject.optJSONObject("job_order");
                                if (mainObject.optJSONObject("job_order") != null) {
                                    if (mainObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        inwardListModel.setStatus(mainObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(mainObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    // Approval is true only when is_customer_approved is exactly
                                    // 1; a missing field counts as 0, which gives false.
                                    if (mainObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1) {
                                        inwardListModel.setCustomerApproved(false);
                                    } else {
                                        inwardListModel.setCustomerApproved(true);
                                    }
                                }
                                JSONArray jsonArrayvoices = jsonObjectJobOrder.optJSONArray("customer_voices");
                                JSONObject jsonObjectExtras = mainObject.optJSONObject("extras");
                                JSONObject jsonObject = new JSONObject();
                                JSONArray jsonArray = new JSONArray();
                                // Each voice's name is rewritten as code, a slash and name, so
                                // code "V1" and name "Noise" become "V1 / Noise". Code is then
                                // removed, and amount is taken from pivot.details.
                                for (int l = 0; l < jsonArrayvoices.length(); l++) {
                                    JSONObject jsonObjectVoiceList = (JSONObject) jsonArrayvoices.get(l);
                                    jsonObjectVoiceList.put("name", jsonObjectVoiceList.optString("code") + " / " + jsonObjectVoiceList.optString("name"));
                                    jsonObjectVoiceList.remove("code");
                                    jsonObjectVoiceList.put("amount", jsonObjectVoiceList.optJSONObject("pivot").optString("details"));
                                    jsonArray.put(jsonObjectVoiceList);
                                }

                                jsonObject.put("customer_voices", jsonArray);
                                // The option list from extras gets the same "code / name" form,
                                // changed in place before it is put under "extras".
                                for (int i = 0; i < jsonObjectExtras.optJSONArray("customer_voice_list").length(); i++) {
                                    JSONObject jsonObject1 = jsonObjectExtras.optJSONArray("customer_voice_list").optJSONObject(i);
                                    jsonObject1.put("name", jsonObject1.optString("code") + " / " + jsonObject1.optString("name"));
                                    jsonObject1.remove("code");
                                }
                                jsonObject.put("extras", jsonObjectExtras.optJSONArray("customer_voice_list"));
                                // othersId falls back to 0 when OTH_ID is absent.
                                jsonObject.put("othersId", jsonObjectJobOrder.optInt("OTH_ID"));
                                // The attachment path joins the job_order_attachments prefix with
                                // the file name, and is added only when an attachment object
                                // exists.
                                if (jsonObjectJobOrder.optJSONObject("v_o_c_attachment") != null) {
                                    JSONObject jsonObject2 = new JSONObject();
                                    jsonObject2.put("id", jsonObjectJobOrder.optJSONObject("v_o_c_attachment").optInt("id"));
                                    jsonObject2.put("path", job_order_attachments + jsonObjectJobOrder.optJSONObject("v_o_c_attachment").optString("name"));
                                    jsonObject.put("customer_voices_details", jsonObject2);
                                }
                                // The JSON assembled above, with its keys customer_voices, extras,
                                // othersId and, when present, customer_voices_details, is read
                                // into a VOCModel.
                                VOCModel vocModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonObject.toString(), VOCModel.class);
                                IntentHelpers intentHelpers = new IntentHelpers(InventoryDetailsEditActivity.this, InventoryDetailsEditActivity.this);
                                Intent registerIntent = new Intent(InventoryDetailsEditActivity.this, intentHelpers.getInwardClasses().get(5));
                                // The VOC model is set on the order before addFlags adds the model
                                // to the intent, so the next screen gets it with the order.
                                inwardListModel.setVocModel(vocModel);
                                intentHelpers.forwardIntent(addFlags(registerIntent));
                            } else {
                                // When success is false, the whole reply is read as a SuccessModel
                                // and shown using the same message order as the save.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(mainObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(throwable), throwable);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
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
        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * Adds the same kind of model this activity was given, chosen by flag, plus the flag itself,
     * so the next screen can read its extras the same way onCreate does. A failure here is only
     * printed, and the intent is still returned.
     */
    private Intent addFlags(Intent intent) {
        try {
            if (flag == 2) {
                intent.putExtra("model", jobCardListModel);
            } else {
                intent.putExtra("model", inwardListModel);
            }
            intent.putExtra("flag", flag);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return intent;
    }

}
