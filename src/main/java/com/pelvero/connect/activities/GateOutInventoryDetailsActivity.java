/*
 * Shows the inventory step of a gate form, taking two item lists from the launching intent
 * ("list_1" and "list_2"). General items become checkbox rows with a remarks field, and oil items
 * become seek bar rows. Every edit writes straight into the model objects held in those lists, so
 * the lists always match the screen. Previous hands both lists back to the caller as a result.
 * Submit forwards them to GateInFormThreeActivity, along with the remarks and gate_log_id extras
 * copied from the incoming intent.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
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

import androidx.core.widget.NestedScrollView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.IntentHelpers;

import java.util.ArrayList;

public class GateOutInventoryDetailsActivity extends BaseDrawerActivity implements View.OnClickListener {
    /**
     * These starting lists are replaced in onCreate by the intent extras. If an extra is missing,
     * the field becomes null and building the rows throws; onCreate's catch then hands that to
     * except.
     */
    private ArrayList<InventryItemsModel> inventryItemsArrayList = new ArrayList<>();
    private ArrayList<InventryItemsModel> inventryOilItemsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // The form is inflated against the drawer container without attaching, then appended
            // after whatever children the drawer layout already holds.
            NestedScrollView contentView = (NestedScrollView) getLayoutInflater().inflate(R.layout.activity_gate_in_form_two, drawerAddLayout, false);
            drawerAddLayout.addView(contentView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.inventory));
            // The row listeners change these very model objects, so the lists later put into
            // result or forward intents carry the user's edits.
            inventryItemsArrayList = getIntent().getParcelableArrayListExtra("list_1");
            inventryOilItemsArrayList = getIntent().getParcelableArrayListExtra("list_2");
            init(contentView);
        } catch (Throwable t) {
            except(""+t,t);
        }
    }

    private void init(View contentView) {
        Button btnSubmit = (Button) contentView.findViewById(R.id.btn_submit);
        Button btnPrevious = (Button) contentView.findViewById(R.id.btn_previous);
        btnPrevious.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // The inflate methods call findViewById on these views again, which matches the view
        // itself, so each method gets this same container back.
        LinearLayout llList_1 = (LinearLayout) contentView.findViewById(R.id.ll_inverty_list);
        LinearLayout llList_2 = (LinearLayout) contentView.findViewById(R.id.ll_inverty_oil_list);
//        generate inventry list
        inflateRows(llList_1);
//        generate inventry_2 list
        inflateOilRows(llList_2);
    }

    private void inflateRows(View rowView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        LinearLayout containerLL = rowView.findViewById(R.id.ll_inverty_list);

        // Each row is inserted at index j, so on-screen order follows list order.
        for (int j = 0; j < inventryItemsArrayList.size(); j++) {
            InventryItemsModel itemsModel = inventryItemsArrayList.get(j);
            View view = inflater.inflate(R.layout.row_adapter_inventory_details, null);

            // The checkbox id doubles as the item's index in the list
            CheckBox checkBox = view.findViewById(R.id.cb_title);
            checkBox.setId(j);
            checkBox.setText(itemsModel.getValue());

            final EditText etRemarks = view.findViewById(R.id.et_remarks);
            // Every row shares this id, so the field is filled from the model only.
            etRemarks.setSaveEnabled(false);
            etRemarks.setVisibility(View.GONE);

            // Setting previous value's
            if (itemsModel.isChecked()) {
                checkBox.setChecked(true);
                // The saved remarks are restored before the text watcher is attached, so restoring
                // does not echo a write back into the model.
                etRemarks.append(itemsModel.getRemarks());
                etRemarks.setVisibility(View.VISIBLE);
            } else {
                // The checkbox is set before its listener is attached, so neither branch fires a
                // change callback during setup.
                checkBox.setChecked(false);
            }

            etRemarks.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each keystroke stores the whole field text. Remarks are kept in the model
                    // even after the box is unchecked and the field is hidden.
                    itemsModel.setRemarks(String.valueOf(etRemarks.getText()));
                }
            });

            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The model is found through the checkbox id rather than the loop's itemsModel,
                // which only works while ids stay equal to list positions.
                InventryItemsModel currentModel = inventryItemsArrayList.get(checkBox.getId());
                if (checkBox.isChecked()) {
                    currentModel.setChecked(true);
                    etRemarks.setVisibility(View.VISIBLE);
                } else {
                    currentModel.setChecked(false);
                    etRemarks.setVisibility(View.GONE);
                }
            });
            containerLL.addView(view, j);
        }
    }

    private void inflateOilRows(View rowView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout containerLL = rowView.findViewById(R.id.ll_inverty_oil_list);
        for (int j = 0; j < inventryOilItemsArrayList.size(); j++) {
            InventryItemsModel model = inventryOilItemsArrayList.get(j);
            View view = inflater.inflate(R.layout.row_oil_seek_bar, null);
            TextView tvAxisRatio = view.findViewById(R.id.tv_fuel_level_lable);
            SeekBar seekBar = view.findViewById(R.id.seek_bar);
            // Every row shares this id, so the bar is set from the model only.
            seekBar.setSaveEnabled(false);
            // Resetting to 0 first means a remarks value that fails to parse leaves the bar at 0.
            // This happens before the listener exists, so the model is not overwritten.
            seekBar.setProgress(0);
            try {
                // For example, remarks "40" gives progress 40. SeekBar clamps values outside its
                // range.
                seekBar.setProgress(new DigitsHelper().parseInt(model.getRemarks()).intValue());
            } catch (Throwable t) {
                except(""+t,t);
            }
            tvAxisRatio.setText(model.getValue());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This runs for user drags and programmatic changes alike. It stores progress
                    // as a decimal string, so the next parse in this method round-trips it, e.g.
                    // 40 becomes "40".
                    model.setRemarks(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The thumb drawable is swapped the first time a drag ends and stays swapped
                    // for that row.
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_seekbar_pointer));
                }
            });
            containerLL.addView(view, j);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in init reach this switch, and any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_previous:
                onBackPressed();
                break;
            case R.id.btn_submit:
                callNext();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called. Instead, both edited lists go back under
        // "arrayList" and "arrayList_" through setResultOK.
        IntentHelpers intentHelpers = new IntentHelpers(this,this);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("arrayList", inventryItemsArrayList);
        intent.putParcelableArrayListExtra("arrayList_", inventryOilItemsArrayList);
        intentHelpers.setResultOK(intent);
    }

    private void callNext() {
        IntentHelpers intentHelpers = new IntentHelpers(this,this);
        // The same extra keys this screen reads are reused, so the next screen receives the edited
        // lists.
        Intent intent = new Intent(this, GateInFormThreeActivity.class);
        intent.putParcelableArrayListExtra("list_1",inventryItemsArrayList);
        intent.putParcelableArrayListExtra("list_2",inventryOilItemsArrayList);
        intent.putExtra("flag",1002);
        intent.putExtra("remarks",getIntent().getStringExtra("remarks"));
        // If the incoming intent had no gate_log_id, 0 is forwarded.
        intent.putExtra("gate_log_id",getIntent().getIntExtra("gate_log_id",0));
        intentHelpers.forwardIntent(intent);

    }
}
