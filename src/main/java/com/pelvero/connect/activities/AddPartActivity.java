/*
 * Adds a new part line to a job order, or edits a saved one, and posts it to the server. onCreate
 * reads the line (ScheduleItemModel, extra "model") and the job order (InwardListModel, extra
 * "model_"). A nonzero line id means edit mode. init fills the views from the line, and text
 * watchers keep quantity, unit price and total amount on that same model in step. The part, split
 * order and VOC pickers report back through onActivityResult. Repair orders are ticked in a dialog
 * whose check flags live on the job order's labours list. callParts loads the split order list
 * when the screen opens, and submit runs valid() before saveAsyncCall.
 */
package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.MechanicSelectionListAdapter;
import com.pelvero.connect.interfaces.ItemClickInterface;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ExtrasModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.ScheduleItemModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for its own views and, through ItemClickInterface, row taps from the repair order
 * dialog's adapter.
 */
public class AddPartActivity extends BaseDrawerActivity implements View.OnClickListener, ItemClickInterface {

    private ArrayList<DropdownModel> rotTypeArrayList = new ArrayList<>();
    /**
     * Starts empty and is replaced only when callParts succeeds, so opening the split order picker
     * before that response arrives passes an empty list.
     */
    private ArrayList<DropdownModel> splitOrderArrayList = new ArrayList<>();
    private EditText etPartQuantity, etMrp;
    private TextView tvRotType, tvPartDescription, tvRepairOrder, tvSplitType, tvPartUom, tvStock, tvPartAmount, tvSplitTitle, textView;
    /**
     * The job order from extra "model_". Its id keys both requests, and its schedule model
     * supplies the VOC list, the labours shown as repair orders and the outlet id.
     */
    private InwardListModel inwardListModel;
    /**
     * The part line being edited. Views and watchers write into it, valid() checks it and
     * saveAsyncCall reads every field it sends from it.
     */
    private ScheduleItemModel scheduleItemModel;
    /**
     * Recreated each time showDialog runs. The search watcher and onItemClicked notify it of
     * changes.
     */
    private MechanicSelectionListAdapter repairOrdersAdapter;
    /**
     * Decides whether saveAsyncCall sends the line's own id as job_order_part_id or an empty
     * string.
     */
    boolean edit = true;
    /**
     * Comma-joined id_ values of the checked repair orders: the saved line's at first, then the
     * dialog's Done button's; sent wrapped in brackets.
     */
    private String selectedRepairOrderParts = "";
    /**
     * Replaced in onCreate by the schedule model's VOC list, which the VOC picker is given.
     */
    private ArrayList<DropdownModel> vocArrayList = new ArrayList<>();
    private TextView tvVoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer layout is set first and the part form is inflated into drawerAddLayout.
        // Extras are read next, then init fills the views and callParts fetches the split orders.
        // Anything thrown along the way goes to except.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout view = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_add_part, drawerAddLayout, false);
            drawerAddLayout.addView(view, drawerAddLayout.getChildCount());
            scheduleItemModel = getIntent().getParcelableExtra("model");
            // A saved line carries a nonzero id. Id 0 marks a new line.
            edit = scheduleItemModel.getId() != 0;
            // getParcelableExtra returns null when an extra is absent. The dereferences that
            // follow would then throw into the catch below.
            inwardListModel = getIntent().getParcelableExtra("model_");

            vocArrayList = inwardListModel.getScheduleModel().getVocArrayList();
            tvTitle.setText(getResources().getString(R.string.add_part_));
            init(view);
            callParts(String.valueOf(inwardListModel.getId()));
        } catch (Throwable t) {
            except(String.valueOf(t), t);
        }
    }

    /**
     * Binds the form views, prefills them from scheduleItemModel, seeds the repair order selection
     * and attaches the quantity and MRP watchers.
     */
    private void init(View view) {
        tvSplitType = view.findViewById(R.id.tv_split_type);
        tvStock = view.findViewById(R.id.tv_stock);
        etMrp = view.findViewById(R.id.et_mrp);
        tvSplitTitle = view.findViewById(R.id.tv_split_title);
        tvPartAmount = view.findViewById(R.id.tv_part_amount);
        etPartQuantity = view.findViewById(R.id.et_part_quantity);
        tvPartDescription = view.findViewById(R.id.tv_part_description);
        tvPartUom = view.findViewById(R.id.tv_part_uom);
        Button btCancel = view.findViewById(R.id.bt_cancel);
        Button btSubmit = view.findViewById(R.id.bt_submit);
        tvRotType = view.findViewById(R.id.tv_rot_type);
        tvRepairOrder = view.findViewById(R.id.tv_repair_order);
        // Seeds the selection from the saved line's repair orders. For example, saved ids 4 and 9
        // give "4,9" and the label "2 Repair Order(s) Selected".
        if (scheduleItemModel.getRepairOrderParts() != null && scheduleItemModel.getRepairOrderParts().size() > 0) {
            tvRepairOrder.setText(scheduleItemModel.getRepairOrderParts().size() + " Repair Order(s) Selected");
            for (InventryItemsModel repairOrder : scheduleItemModel.getRepairOrderParts()) {
                selectedRepairOrderParts += (selectedRepairOrderParts.isEmpty() ? "" : ",") + repairOrder.getId_();
            }
        }
        tvRepairOrder.setOnClickListener(this);
        tvRotType.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        tvSplitType.setOnClickListener(this);
        // Looked up on the activity rather than on the inflated form. This still finds it because
        // onCreate has already added the form to drawerAddLayout.
        tvVoc = findViewById(R.id.tv_split_type_);
        tvVoc.setOnClickListener(this);
        // The saved VOC name is shown only when the line already has a VOC id. Otherwise the
        // layout's own text stays.
        if (!scheduleItemModel.getVocDropdownModel().getId_().isEmpty()) {
            tvVoc.setText(scheduleItemModel.getVocDropdownModel().getValue());
        }
        TextView tvRotTitle = view.findViewById(R.id.tv_rot_title);
        TextView tvPartQuantityTitle = view.findViewById(R.id.tv_part_quantity_title);
        TextView tvPartAmountTitle = view.findViewById(R.id.tv_part_amount_title);
        TextView tvMrpTitle = view.findViewById(R.id.tv_mrp_title);
        final TextHelpers textHelpers = new TextHelpers();
        final DigitsHelper digitsHelper = new DigitsHelper();
        // The pattern comes from a string resource and formats both the prefilled MRP and every
        // total amount shown.
        final NumberFormat formatter = new DecimalFormat(getResources().getString(R.string.decimal_format));
        textHelpers.setMandatory(tvRotTitle, tvPartQuantityTitle, tvPartAmountTitle, tvMrpTitle, tvSplitTitle);
        // The "code | name" label is written only when a part is already chosen, that is, when the
        // repair model's id_ is non-empty.
        if (!scheduleItemModel.getRepairModel().getId_().isEmpty()) {
            tvRotType.setText(scheduleItemModel.getCode() + " | " + scheduleItemModel.getName());
        }
        if (!scheduleItemModel.getSplitOrderModel().getId_().isEmpty()) {
            tvSplitType.setText(scheduleItemModel.getSplitOrderModel().getValue());
        }
        tvPartDescription.setText(scheduleItemModel.getName());
        // An empty unit of measure is shown as " - ".
        tvPartUom.setText(scheduleItemModel.getUomModel().getValue().isEmpty() ? " - " : scheduleItemModel.getUomModel().getValue());
        tvStock.setText(scheduleItemModel.getStock().toString());
        // The MRP is prefilled from the part model's amount string, parsed and run through the
        // formatter. No watcher is attached yet, so this append does not recompute anything.
        String value = String.valueOf(formatter.format(digitsHelper.parseDouble(scheduleItemModel.getPartModel().getAmount())));
        etMrp.append(value);
        // Only parts whose code is marked "(L)" allow editing the MRP
        if (scheduleItemModel.getCode().contains("(L)")) {
            textHelpers.enableViews(etMrp);
        } else {
            textHelpers.diasbleViews(etMrp);
        }
        // A quantity of 0 becomes 1, so a new line starts at one unit and valid() does not reject
        // an untouched field.
        if (scheduleItemModel.getQty() == 0) {
            scheduleItemModel.setQty(1.0);
        }
        // Whole quantities are shown without a fraction: 3.0 becomes "3", while 2.5 is shown as
        // "2.5".
        if (Math.floor(scheduleItemModel.getQty()) == scheduleItemModel.getQty()) {
            Integer value1 = digitsHelper.parseInt_(scheduleItemModel.getQty());
            etPartQuantity.append(String.valueOf(value1));
        } else {
            etPartQuantity.append(String.valueOf(scheduleItemModel.getQty()));
        }
        // Added after the prefills above, so those appends do not fire it. Each edit parses the
        // field, stores it as qty and sets total = qty × unit price. For example, qty "3" with
        // unit price 120.5 gives 361.5, shown through the formatter.
        etPartQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    Double value = digitsHelper.parseDouble(etPartQuantity.getText().toString().trim());
                    scheduleItemModel.setQty(value);
                    scheduleItemModel.setTotalAmount(scheduleItemModel.getQty() * scheduleItemModel.getUnitPrice());
                    tvPartAmount.setText(String.valueOf(formatter.format(digitsHelper.parseDouble(scheduleItemModel.getTotalAmount()))));
                } catch (Throwable th) {
                    // When parsing or computing throws, the quantity falls back to 1 and the total
                    // to 0. The field text itself is left as typed.
                    scheduleItemModel.setQty(1.0);
                    scheduleItemModel.setTotalAmount(0.0);
                    tvPartAmount.setText(String.valueOf(formatter.format(digitsHelper.parseDouble(scheduleItemModel.getTotalAmount()))));
                    except(String.valueOf(th), th);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Re-reads both fields on each MRP edit. The MRP becomes the unit price and the part
        // model's amount string, and the total is recomputed. For example, MRP "150" with quantity
        // "2" stores amount "150.0" and shows a total of 300.
        etMrp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    Double value = digitsHelper.parseDouble(etPartQuantity.getText().toString().trim());
                    // Double.parseDouble throws on empty or non-numeric text, so clearing the
                    // field lands in the catch below.
                    scheduleItemModel.setUnitPrice(Double.parseDouble(etMrp.getText().toString()));
                    scheduleItemModel.getPartModel().setAmount("" + Double.parseDouble(etMrp.getText().toString()));
                    scheduleItemModel.setQty(value);
                    scheduleItemModel.setTotalAmount(scheduleItemModel.getQty() * scheduleItemModel.getUnitPrice());
                    tvPartAmount.setText(String.valueOf(formatter.format(digitsHelper.parseDouble(scheduleItemModel.getTotalAmount()))));
                } catch (Throwable th) {
                    // Blanks the stored amount. saveAsyncCall sends this string as mrp, so it
                    // stays blank until a parseable MRP is typed.
                    scheduleItemModel.getPartModel().setAmount("");
                    scheduleItemModel.setTotalAmount(0.0);
                    tvPartAmount.setText(String.valueOf(formatter.format(digitsHelper.parseDouble(scheduleItemModel.getTotalAmount()))));
                    except(String.valueOf(th), th);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getWindow().getDecorView().clearFocus();
        if (requestCode == getResources().getIntArray(R.array.permissions)[1] && resultCode == RESULT_OK) {
            DropdownModel model = data.getParcelableExtra("model");
            // Split order picker: the chosen model is stored and its value shown. valid() later
            // requires its id_.
            scheduleItemModel.setSplitOrderModel(model);
            tvSplitType.setText(model.getValue());
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[7] && resultCode == RESULT_OK) {
            // Part picker: this local shadows the field, so "this." is needed to write to the
            // activity's line. The picked item's id, name and code are packed into the
            // DropdownModel that valid() checks and saveAsyncCall sends as part_id.
            ScheduleItemModel scheduleItemModel = data.getParcelableExtra("model");
            DropdownModel dropdownModel = new DropdownModel();
            dropdownModel.setId_(scheduleItemModel.getId().toString());
            dropdownModel.setValue(scheduleItemModel.getName());
            dropdownModel.setAmount(scheduleItemModel.getCode());
            this.scheduleItemModel.setRepairModel(dropdownModel);
            this.scheduleItemModel.setStock(scheduleItemModel.getStock());
            // Replaces the MRP with the picked part's cost price. Both the clear and the append
            // fire the MRP watcher, and the second run sets the new unit price and recomputes the
            // total.
            etMrp.getText().clear();
            etMrp.append(scheduleItemModel.getCostPrice().toString());
            tvStock.setText(scheduleItemModel.getStock().toString());
            tvRotType.setText(scheduleItemModel.getCode() + " | " + scheduleItemModel.getName());
            this.scheduleItemModel.setName(scheduleItemModel.getName());
            tvPartDescription.setText(scheduleItemModel.getName());
            final TextHelpers textHelpers = new TextHelpers();
            // Applies the same "(L)" rule as init to the newly picked part.
            if (scheduleItemModel.getCode().contains("(L)")) {
                textHelpers.enableViews(etMrp);
            } else {
                textHelpers.diasbleViews(etMrp);
            }
        } else if (requestCode == getResources().getIntArray(R.array.permissions)[2] && resultCode == RESULT_OK) {
            DropdownModel model = data.getParcelableExtra("model");
            // VOC picker: the chosen model is stored and later sent as customer_voice_id.
            scheduleItemModel.setVocDropdownModel(model);
            tvVoc.setText(model.getValue());
        }
    }


    @Override
    public void onClick(View v) {
        // A new IntentHelpers is built per click. Each case either navigates, validates and saves,
        // or opens a picker whose result returns through onActivityResult.
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        switch (v.getId()) {
            case R.id.bt_cancel:
                intentHelpers.backwardIntent();
                break;
            case R.id.bt_submit:
                if (valid()) {
                    // Nothing is sent unless every check in valid() passes.
                    saveAsyncCall();
                }
                break;
            case R.id.tv_rot_type:
                // The part picker is given the current part code and the job order's outlet id,
                // with its result routed by request code index 7.
                intentHelpers.dropdownStartActivty(getResources().getIntArray(R.array.permissions)[7], getResources().getString(R.string.parts), 2, scheduleItemModel.getCode(), 2, inwardListModel.getScheduleModel().getOutletID());
                break;
            case R.id.tv_split_type:
                // The split order picker receives the list loaded by callParts and the current
                // id_, which marks the existing choice.
                intentHelpers.dropdownStartActivty(splitOrderArrayList, getResources().getIntArray(R.array.permissions)[1], getResources().getString(R.string.split_order), 0, scheduleItemModel.getSplitOrderModel().getId_());
                break;
            case R.id.tv_repair_order:
                showDialog();
                break;
            case R.id.tv_split_type_:
                intentHelpers.dropdownStartActivty(vocArrayList, getResources().getIntArray(R.array.permissions)[2], getResources().getString(R.string.select_voc), 0, scheduleItemModel.getVocDropdownModel().getId_());
                break;
        }
    }

    /**
     * Builds a full-screen dialog listing the job order's labours as repair orders. The adapter
     * reads the same list objects that carry the checked and isAvailable flags, which the search,
     * the row taps and Done all update.
     */
    private void showDialog() {
        final ArrayList<InventryItemsModel> labours = inwardListModel.getScheduleModel().getLabours();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.layout_assign_labour_to_mechanic_popup, null);
        TextView tvPopupTitle = popupView.findViewById(R.id.tv_title);
        tvPopupTitle.setText(R.string.select_repair_order);
        RecyclerView recyclerView = popupView.findViewById(R.id.rv_mechanic_list);
        ImageView ivClose = popupView.findViewById(R.id.iv_close);
        Button btDone = popupView.findViewById(R.id.bt_done);
        final EditText editText = popupView.findViewById(R.id.stock_search);
        textView = popupView.findViewById(R.id.tv_count);
        // Pre-checks labours whose id_ is in the current repair order selection. This runs before
        // the adapter is created, so the first bind shows them checked.
        if (!selectedRepairOrderParts.isEmpty()) {
            for (String repairOrderId : selectedRepairOrderParts.split(",")) {
                for (int j = 0; j < inwardListModel.getScheduleModel().getLabours().size(); j++) {
                    if (String.valueOf(inwardListModel.getScheduleModel().getLabours().get(j).getId_()).equals(repairOrderId)) {
                        inwardListModel.getScheduleModel().getLabours().get(j).setChecked(true);
                        break;
                    }
                }
            }
        }
        // The count line reads "checked of total" through the selected_labours format. For
        // example, 2 ticked out of 5 labours fills in "2" and "5".
        if (textView != null) {
            int count = 0;
            for (int i = 0; i < inwardListModel.getScheduleModel().getLabours().size(); i++) {
                if (inwardListModel.getScheduleModel().getLabours().get(i).isChecked()) {
                    count++;
                }
            }
            textView.setText(getResources().getString(R.string.selected_labours, String.valueOf(count), String.valueOf(inwardListModel.getScheduleModel().getLabours().size())));
        }
        // Filters case-insensitively on each labour's remarks or value. Typing "brake" keeps the
        // rows containing it in either field. Done is hidden when nothing matches, and clearing
        // the text shows every row and brings Done back.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    boolean items = false;
                    // isAvailable 0 shows the row, 1 hides it
                    if (s.length() > 0) {
                        for (int i = 0; i < inwardListModel.getScheduleModel().getLabours().size(); i++) {
                            InventryItemsModel productModel_ = inwardListModel.getScheduleModel().getLabours().get(i);
                            if (productModel_.getRemarks().toLowerCase().contains(s.toString().toLowerCase()) ||
                                    productModel_.getValue().toLowerCase().contains(s.toString().toLowerCase())) {
                                productModel_.setIsAvailable(0);
                                items = true;
                            } else {
                                productModel_.setIsAvailable(1);
                            }
                        }
                    } else {
                        for (int i = 0; i < inwardListModel.getScheduleModel().getLabours().size(); i++) {
                            inwardListModel.getScheduleModel().getLabours().get(i).setIsAvailable(0);
                            items = true;
                        }
                    }
                    if (items) {
                        btDone.setVisibility(View.VISIBLE);
                    } else {
                        btDone.setVisibility(View.GONE);
                    }
                    // repairOrdersAdapter is assigned at the end of showDialog, on the same thread
                    // and before the user can type, so it is set by the time this runs.
                    repairOrdersAdapter.notifyDataSetChanged();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
        // A title-less, transparent, full-screen dialog that closes on outside touch or back. The
        // soft keyboard starts hidden.
        final Dialog dialog = new Dialog(AddPartActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(popupView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation_;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
        // Closing this way leaves selectedRepairOrderParts as it was, although any ticks made
        // remain on the labour items.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // With no labours, Done is hidden from the start.
        if (inwardListModel.getScheduleModel().getLabours().size() == 0) {
            btDone.setVisibility(View.GONE);
        }

        // Rebuilds the selection from every checked labour, including rows hidden by the search.
        // Checked ids 4 and 9 build ",4,9", and substring(1) drops the leading comma to give
        // "4,9". With nothing checked, the selection becomes empty.
        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < inwardListModel.getScheduleModel().getLabours().size(); i++) {
                    InventryItemsModel myModel = inwardListModel.getScheduleModel().getLabours().get(i);
                    if (myModel.isChecked()) {
                        stringBuffer.append("," + myModel.getId_());
                    }
                }
                selectedRepairOrderParts = stringBuffer.length() > 0 ? stringBuffer.substring(1) : "";
                dialog.dismiss();
                Integer count = 0;
                for (int i = 0; i < inwardListModel.getScheduleModel().getLabours().size(); i++) {
                    if (inwardListModel.getScheduleModel().getLabours().get(i).isChecked()) {
                        count++;
                    }
                }
                tvRepairOrder.setText(count + " Repair Order(s) Selected");
            }
        });
        // Created only after the pre-check loop, so the first bind already shows the existing
        // ticks.
        repairOrdersAdapter = new MechanicSelectionListAdapter(labours, getApplicationContext(), this, 1);
        recyclerView.setAdapter(repairOrdersAdapter);
        repairOrdersAdapter.notifyDataSetChanged();

    }

    /**
     * The tapped row's DropdownModel id_ is parsed as an index into the labours list. That item's
     * checked flag is toggled, written back at the same index and redrawn, and then the count line
     * is recomputed across all labours.
     */
    @Override
    public void onItemClicked(DropdownModel dropdownModel, Integer position) {
        InventryItemsModel inventryItemsModel = inwardListModel.getScheduleModel().getLabours().get(Integer.parseInt(dropdownModel.getId_()));
        if (inventryItemsModel.isChecked()) {
            inventryItemsModel.setChecked(false);
        } else {
            inventryItemsModel.setChecked(true);
        }
        inwardListModel.getScheduleModel().getLabours().set(Integer.parseInt(dropdownModel.getId_()), inventryItemsModel);
        repairOrdersAdapter.notifyItemChanged(Integer.parseInt(dropdownModel.getId_()));
        if (textView != null) {
            int count = 0;
            for (int i = 0; i < inwardListModel.getScheduleModel().getLabours().size(); i++) {
                if (inwardListModel.getScheduleModel().getLabours().get(i).isChecked()) {
                    count++;
                }
            }
            textView.setText(getResources().getString(R.string.selected_labours, String.valueOf(count), String.valueOf(inwardListModel.getScheduleModel().getLabours().size())));
        }
    }

    /**
     * Checks run in a fixed order: part chosen, then a nonzero quantity, then split order chosen.
     * The first failure shows its toast and stops. VOC and repair orders are optional.
     */
    private boolean valid() {
        if (scheduleItemModel.getRepairModel().getId_().isEmpty()) {
            toast("Kindly select a valid part code");
            return false;
        } else if (scheduleItemModel.getQty() == 0) {
            toast("Enter a valid quantity");
            return false;
        } else if (scheduleItemModel.getSplitOrderModel().getId_().isEmpty()) {
            toast("Kindly select split order type");
            return false;
        }

        return true;
    }

    private void saveAsyncCall() {
        // Builds a form map of the line's fields and posts it with the session token. The response
        // is decoded the same way as in callParts.
        RetroFotAPIInterface service = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("split_order_type_id", scheduleItemModel.getSplitOrderModel().getId_());
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        // A saved line sends its own id. A new line sends an empty string for job_order_part_id.
        if (edit) {
            hashMap.put("job_order_part_id", String.valueOf(scheduleItemModel.getId()));
        } else {
            hashMap.put("job_order_part_id", "");
        }
        hashMap.put("part_id", scheduleItemModel.getRepairModel().getId_());
        hashMap.put("qty", String.valueOf(scheduleItemModel.getQty()));
        // The "flag" extra, defaulting to 0, picks the type string from the schedule_type array.
        hashMap.put("type", getResources().getStringArray(R.array.schedule_type)[getIntent().getIntExtra("flag", 0)]);

        // This is the part model's amount string, which the MRP watcher rewrites and blanks when
        // the field cannot be parsed.
        hashMap.put("mrp", scheduleItemModel.getPartModel().getAmount());
        // With no repair order saved or ticked, the value sent is "[]".
        hashMap.put("repair_orders", "[" + selectedRepairOrderParts + "]");
        hashMap.put("customer_voice_id", scheduleItemModel.getVocDropdownModel().getId_());
        Call<Object> call = service.HashMpaDetails(url + getResources().getString(R.string.labour_save_), hashMap);
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    // On 200, the body is re-serialized to JSON with Gson and read as a
                    // SuccessModel. Success returns RESULT_OK to the caller. Otherwise the toast
                    // shows the first entry of errors if any, else error, else message.
                    if (response.code() == 200) {
                        Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                        String jsonData = gson.toJson(response.body());
                        Gson gson_ = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                        final SuccessModel successModel = gson_.fromJson(jsonData, SuccessModel.class);
                        if (successModel.isSuccess()) {
                            Intent intent = new Intent();
                            IntentHelpers intentHelpers = new IntentHelpers(AddPartActivity.this, AddPartActivity.this);
                            intentHelpers.setResultOK(intent);
                        } else {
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
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The no-network toast appears only when there is no connection. Other
                    // failures show the server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();

                }
            });
        } catch (Throwable th) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(th), th);
        }
    }

    /**
     * Posts the job order id to the part list endpoint and, on success, keeps the dropdown lists
     * from the response's extras object.
     */
    private void callParts(String id) {

        RetroFotAPIInterface service = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap hashMap = new HashMap<String, String>();
        hashMap.put("id", id);
        Call<Object> call = service.HashMpaDetails(url + getResources().getString(R.string.get_part_list_), hashMap);
        final ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String jsonData = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // Each split_order_list entry is rewritten before Gson maps extras
                            // into ExtrasModel: name becomes "code / name" and code is removed.
                            // For example, code "A1" with name "Warranty" becomes "A1 / Warranty".
                            if (jsonObject.optBoolean("success")) {
                                JSONObject extrasObject = jsonObject.optJSONObject("extras");
                                JSONArray splitOrder = extrasObject.optJSONArray("split_order_list");
                                for (int i = 0; i < splitOrder.length(); i++) {
                                    JSONObject jsonObject_ = (JSONObject) splitOrder.get(i);
                                    jsonObject_.put("name", jsonObject_.optString("code") + " / " + jsonObject_.optString("name"));
                                    jsonObject_.remove("code");
                                }
                                Gson gson_ = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                final ExtrasModel extrasModel = gson_.fromJson(extrasObject.toString(), ExtrasModel.class);
                                // The first dropdown list in extras goes to rotTypeArrayList and
                                // the second becomes the split order picker's list.
                                rotTypeArrayList = extrasModel.getDropdownOneModelArrayList();
                                splitOrderArrayList = extrasModel.getDropdownTwoModelArrayList();

                            } else {
                                Gson gson_ = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                // On failure, the whole response object is read as a SuccessModel
                                // and the same errors, error, message order picks the toast.
                                final SuccessModel successModel = gson_.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable th) {
                            // Any JSON or mapping error is routed to except after the progress
                            // indicator is dismissed.
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(th), th);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // As in saveAsyncCall, the toast depends on checkConnection, and the progress
                    // indicator is dismissed afterwards.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();

                }
            });
        } catch (Throwable th) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(th), th);
        }
    }

}
