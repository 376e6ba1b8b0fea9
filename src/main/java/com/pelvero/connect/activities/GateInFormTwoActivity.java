/*
 * Shows the second gate-in form step: one checkbox row with a remarks field for each inventory
 * item, and one seek-bar row for each oil or fuel level. The two model lists come in as intent
 * extras and are edited in place by the row listeners. "Next" forwards the edited lists, plus the
 * extras it passes through unchanged, to GateInFormThreeActivity. Back returns the edited lists as
 * a result instead. onCreate must fill both lists before init builds the rows, because every row
 * is created from them.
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

import androidx.core.widget.NestedScrollView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.utils.DigitsHelper;
import com.pelvero.connect.utils.IntentHelpers;

import java.util.ArrayList;

/**
 * Hosted inside the drawer layout from BaseDrawerActivity, and handles clicks for its own previous
 * and next buttons.
 */
public class GateInFormTwoActivity extends BaseDrawerActivity implements View.OnClickListener {
    /**
     * Both lists are replaced in onCreate by the intent extras. Listeners then mutate these same
     * model objects, so forwarding the lists carries every edit without a separate collect step.
     */
    private ArrayList<InventryItemsModel> inventryItemsArrayList = new ArrayList<>();
    private ArrayList<InventryItemsModel> inventryOilItemsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // The form is inflated against drawerAddLayout only for layout params, then appended
            // after any views the drawer container already holds.
            NestedScrollView nestedScrollView = (NestedScrollView) getLayoutInflater().inflate(R.layout.activity_gate_in_form_two, drawerAddLayout, false);
            drawerAddLayout.addView(nestedScrollView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.gate_in_entry));
            // A missing extra gives null here, and the exception that init then throws when sizing
            // the list is caught below and passed to except.
            inventryItemsArrayList = getIntent().getParcelableArrayListExtra("list_1");
            inventryOilItemsArrayList = getIntent().getParcelableArrayListExtra("list_2");
            // init must run after both lists are assigned, since it builds one row per element.
            init(nestedScrollView);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }



    /**
     * The button label is overridden to "Next" because this screen leads to another form step
     * rather than submitting.
     */
    private void init(View mView) {
        Button btn_submit = mView.findViewById(R.id.btn_submit);
        btn_submit.setText("Next");
        Button btn_previous = mView.findViewById(R.id.btn_previous);

        btn_previous.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        LinearLayout ll_inverty_list = mView.findViewById(R.id.ll_inverty_list);
        LinearLayout ll_inverty_oil_list = mView.findViewById(R.id.ll_inverty_oil_list);
        inflateRows(ll_inverty_list);
        inflateOilRows(ll_inverty_oil_list);

    }



    /**
     * One row_adapter_inventory_details view is built for each inventory model, in list order.
     * Each row's initial checked state and remarks come from the model, and its listeners keep the
     * model updated afterwards.
     */
    private void inflateRows(View mView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll_inverty_list= mView.findViewById(R.id.ll_inverty_list);
        for (int i = 0; i < inventryItemsArrayList.size(); i++) {
            final InventryItemsModel inventryItemsModel = inventryItemsArrayList.get(i);
            final View mainView = inflater.inflate(R.layout.row_adapter_inventory_details, null);
            final CheckBox cb_title = (CheckBox) mainView.findViewById(R.id.cb_title);
            // the checkbox id doubles as the row index in the list
            cb_title.setId(i);
            cb_title.setText(inventryItemsModel.getValue());
            final EditText et_remarks = mainView.findViewById(R.id.et_remarks);
            // Every row shares this id, so the field is filled from the model only.
            et_remarks.setSaveEnabled(false);
            et_remarks.setVisibility(View.GONE);
            // The remarks field is shown only for checked items, and prefilled from the model only
            // then. Unchecked rows start with an empty, hidden field.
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
                    // Runs on every edit, including the append above, so the model's remarks
                    // always mirror the field text.
                    inventryItemsModel.setRemarks(String.valueOf(et_remarks.getText()));
                }
            });
            // The model is looked up through the checkbox id set earlier, which equals i. Toggling
            // only flips the flag and visibility, so remarks typed before unchecking stay on the
            // model.
            cb_title.setOnCheckedChangeListener((compoundButton, b) -> {
                InventryItemsModel inventryItemsModel1 = inventryItemsArrayList.get(cb_title.getId());
                if (cb_title.isChecked()) {
                    inventryItemsModel1.setChecked(true);
                    et_remarks.setVisibility(View.VISIBLE);
                } else {
                    inventryItemsModel1.setChecked(false);
                    et_remarks.setVisibility(View.GONE);
                }
            });
            // Inserting at i keeps the rows in the same order as inventryItemsArrayList.
            ll_inverty_list.addView(mainView, i);
        }
    }

    /**
     * Builds one seek-bar row for each oil item. The model's remarks string holds the bar
     * position, and the label is the model's value.
     */
    private void inflateOilRows(View mView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll_inverty_oil_list= mView.findViewById(R.id.ll_inverty_oil_list);
        for (int i = 0; i < inventryOilItemsArrayList.size(); i++) {
            final InventryItemsModel inventryItemsModel = inventryOilItemsArrayList.get(i);
            final View mainView = inflater.inflate(R.layout.row_oil_seek_bar, null);
            TextView tv_fuel_level_lable = mainView.findViewById(R.id.tv_fuel_level_lable);
            SeekBar seek_bar = mainView.findViewById(R.id.seek_bar);
            // Every row shares this id, so the bar is set from the model only.
            seek_bar.setSaveEnabled(false);
            // The bar starts at 0, so if parsing the stored remarks throws, the row still shows 0
            // and the failure goes to except.
            seek_bar.setProgress(0);

            try {
                int  remarkint = new DigitsHelper().parseInt(inventryItemsModel.getRemarks());
                seek_bar.setProgress(remarkint);
            } catch (Throwable th) {
                except(String.valueOf(th), th);

            }
            tv_fuel_level_lable.setText(inventryItemsModel.getValue());
            seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Progress is stored back as text, for example 35 becomes "35", the same form
                    // the parse above reads when the row is rebuilt.
                    inventryItemsModel.setRemarks(String.valueOf(i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // When a drag ends, the thumb is replaced with the ic_seekbar_pointer
                    // drawable.
                    Drawable seeder = getResources().getDrawable(R.drawable.ic_seekbar_pointer);
                    seekBar.setThumb(seeder);
                }
            });
            ll_inverty_oil_list.addView(mainView, i);
        }
    }



    /**
     * Renders layout_thumb_count with the progress as its text into a bitmap. For example,
     * progress 42 yields a drawable showing "42".
     */
    public Drawable getThumb(int progress) {
        View thumbView = LayoutInflater.from(this).inflate(R.layout.layout_thumb_count, null, false);
        TextView tvProgress = thumbView.findViewById(R.id.tvProgress);
        tvProgress.setText(progress + "");
        // measure(0, 0) passes UNSPECIFIED specs, so the view takes its natural size. That size
        // then fixes the bitmap dimensions and the layout bounds.
        thumbView.measure(0, 0);
        Bitmap bitmap = Bitmap.createBitmap(thumbView.getMeasuredWidth(), thumbView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        thumbView.layout(0, 0, thumbView.getMeasuredWidth(), thumbView.getMeasuredHeight());
        thumbView.draw(canvas);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        return drawable;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_previous:
                onBackPressed();
                break;

            case R.id.btn_submit:
                IntentHelpers intentHelpers = new IntentHelpers(GateInFormTwoActivity.this, this);
                Intent intent = new Intent(this, GateInFormThreeActivity.class);
                // The "list" and "list_" extras received by this screen are forwarded unchanged.
                // Only list_1 and list_2 carry this step's edits.
                ArrayList<String[]> itemsArraylist = (ArrayList<String[]>) getIntent().getSerializableExtra("list_");
                intent.putParcelableArrayListExtra("list", getIntent().getParcelableArrayListExtra("list"));
                intent.putParcelableArrayListExtra("list_1", inventryItemsArrayList);
                intent.putParcelableArrayListExtra("list_2", inventryOilItemsArrayList);
                intent.putExtra("list_", itemsArraylist);
                // Flag 1001 is handed to GateInFormThreeActivity along with the lists.
                intent.putExtra("flag", 1001);
                intentHelpers.forwardIntent(intent);
                break;
        }

    }

    /**
     * Back does not simply close the screen. It returns both edited lists under "arrayList" and
     * "arrayList_" through IntentHelpers.setResultOK, so the caller can keep this step's changes.
     */
    @Override
    public void onBackPressed() {
        IntentHelpers intentHelpers = new IntentHelpers(GateInFormTwoActivity.this, this);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("arrayList", inventryItemsArrayList);
        intent.putParcelableArrayListExtra("arrayList_", inventryOilItemsArrayList);
        intentHelpers.setResultOK(intent);
    }
}
