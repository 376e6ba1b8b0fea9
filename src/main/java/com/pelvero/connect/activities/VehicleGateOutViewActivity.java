/*
 * Shows a read-only view of one vehicle gate-out record inside the drawer shell, using data passed
 * in through the launching Intent. onCreate puts the screen into drawerAddLayout, reads the
 * "model" extra and passes it to init. init fills four image cards, up to nine labelled detail
 * rows and one row for each outward material item. It also keeps the "list_1" and "list_2"
 * inventory lists in fields so the save button can forward them to
 * GateOutInventoryDetailsActivity. onActivityResult swaps those fields for the edited lists that
 * screen returns under the same request code.
 */
package com.pelvero.connect.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.MaterialOutwardEditModel;
import com.pelvero.connect.models.VehicleGateOutModel;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;

public class VehicleGateOutViewActivity extends BaseDrawerActivity {

    /**
     * Items list that save forwards. init sets it from the "list_1" extra and a successful result
     * replaces it. It is null when the extra is absent.
     */
    private ArrayList<InventryItemsModel> inventryItemsArrayList;
    private ArrayList<InventryItemsModel> inventryOilArrayList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The drawer shell is set up before the screen content is inflated, because the next
            // lines add into the inherited drawerAddLayout and set tvTitle.
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);

            // Inflated with attachToRoot false so that drawerAddLayout's layout params are used.
            // The view is then appended explicitly as the last child.
            ConstraintLayout parentView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_vehicle_gate_out_view, drawerAddLayout, false);
            drawerAddLayout.addView(parentView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.vehicle_gate_out));

            // If the "model" extra is missing this is null, and init's first getter call throws.
            // The catch below hands that error to except.
            VehicleGateOutModel vehicleCheckInModel = getIntent().getParcelableExtra("model");
            init(parentView, vehicleCheckInModel);
        } catch (Throwable e) {
            // The throwable's string form is passed as the message together with the throwable
            // itself.
            except(e + "", e);
        }
    }

    private void init(View view, VehicleGateOutModel model) {
        // A single LayoutParams instance (full width, wrapped height) is shared by all four image
        // cards.
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ((TextView) view.findViewById(R.id.tv_vehicle_no)).setText(model.getVehicleNumber());
        ((TextView) view.findViewById(R.id.tv_model)).setText(model.getModel());
        LinearLayout ll_image = view.findViewById(R.id.ll_image);
        LinearLayout ll_details = view.findViewById(R.id.ll_details);
        LinearLayout ll_returned_items = view.findViewById(R.id.ll_returned_items);
        TextHelpers textHelpers = new TextHelpers();
        // Each of the four passes joins the attachment path and one file name with a slash. Pass 0
        // uses the vehicle image, 1 the km image, 2 the driver image and 3 the chassis image, so
        // "uploads" and "car.jpg" give "uploads/car.jpg".
        String path = "";
        for (int i = 0; i < 4; i++) {
            if (i == 0)
                path = model.getAttachmentPath() + "/" + model.getVehicleImage();
            else if (i == 1)
                path = model.getAttachmentPath() + "/" + model.getKmImage();
            else if (i == 2)
                path = model.getAttachmentPath() + "/" + model.getDriverImage();
            else if (i == 3)
                path = model.getAttachmentPath() + "/" + model.getChasisImage();

            // Inflated with no parent, so the XML root's layout params are dropped.
            // setLayoutParams after addView sets the card's size instead.
            View rowView = inflater.inflate(R.layout.layout_cv_image, null);
            ImageView imageView = rowView.findViewById(R.id.iv_vehicle_image);
            ll_image.addView(rowView, ll_image.getChildCount());
            rowView.setLayoutParams(linLayoutParam);
            setPicassoImage(imageView, path);
        }

        // Nine fixed rows. The index picks both the heading string and the getter on
        // getGateOutViewModel(), so rows appear in case order.
        for (int i = 0; i < 9; i++) {
            View rowView = inflater.inflate(R.layout.row_tv_tv, null);
            TextView tv_heading = rowView.findViewById(R.id.tv_heading);
            TextView tv_value = rowView.findViewById(R.id.tv_value);

            switch (i) {
                case 0:
                    tv_heading.setText(R.string.driver_name);
                    tv_value.setText(model.getGateOutViewModel().getDriverName());
                    break;
                case 1:
                    tv_heading.setText(R.string.driver_mobile_no);
                    tv_value.setText(model.getGateOutViewModel().getDriverNumber());
                    break;
                case 2:
                    tv_heading.setText(R.string.gate_in_no);
                    tv_value.setText(model.getGateOutViewModel().getGatInNumber());
                    break;
                case 3:
                    tv_heading.setText(R.string.gate_in_date_and_time);
                    tv_value.setText(model.getGateOutViewModel().getGateInTime());
                    break;
                case 4:
                    tv_heading.setText(R.string.gate_out_date_time);
                    tv_value.setText(model.getGateOutViewModel().getGateOutTime());
                    break;
                case 5:
                    tv_heading.setText(R.string.gate_pass_no_);
                    tv_value.setText(model.getGateOutViewModel().getGatePassNo());
                    break;
                case 6:
                    tv_heading.setText(R.string.job_card_no_);
                    tv_value.setText(model.getGateOutViewModel().getJobCardNo());
                    // the job card row is only shown when a job card number exists
                    if (!model.getGateOutViewModel().getJobCardNo().isEmpty())
                        ll_details.addView(rowView, ll_details.getChildCount());
                    break;
                case 7:
                    tv_heading.setText(R.string.job_order_no);
                    tv_value.setText(model.getGateOutViewModel().getJobOrderNo());
                    break;
                case 8:
                    tv_heading.setText(R.string.status);
                    tv_value.setText(model.getGateOutViewModel().getStatus());
                    break;
            }
            // Case 6 has already added its row, and only when a job card number exists. Adding it
            // again here would throw, because a view that already has a parent cannot be added a
            // second time.
            if (i != 6)
                ll_details.addView(rowView, ll_details.getChildCount());
        }

        // Builds one row per material item in list order. Any empty field is hidden, so the row
        // shrinks to the fields that hold values.
        for (int i = 0; i < model.getMaterialOutwardEditModelArrayList().size(); i++) {

            View rowView = inflater.inflate(R.layout.row_tv_ll, null);
            TextView tv_desc = rowView.findViewById(R.id.tv_heading);
            TextView tv_description = rowView.findViewById(R.id.tv_description);

            TextView tv_quantity = rowView.findViewById(R.id.tv_value);

            TextView tv_make_value = rowView.findViewById(R.id.tv_make_value);
            TextView tv_make_title = rowView.findViewById(R.id.tv_make_title);

            TextView tv_model_value = rowView.findViewById(R.id.tv_model_value);
            TextView tv_model_title = rowView.findViewById(R.id.tv_model_title);

            TextView tv_serial_no_value = rowView.findViewById(R.id.tv_serial_no_value);
            TextView tv_serial_no_title = rowView.findViewById(R.id.tv_serial_no_title);

            TextView tv_remarks_value = rowView.findViewById(R.id.tv_remarks_value);
            TextView tv_remarks_title = rowView.findViewById(R.id.tv_remarks_title);


            View v = rowView.findViewById(R.id.v1);

            MaterialOutwardEditModel materialOutwardEditModel = model.getMaterialOutwardEditModelArrayList().get(i);

            // Description and quantity have no separate title view, so only the single view is
            // hidden when empty. A quantity of "5" is shown as "Qty : 5".
            if (materialOutwardEditModel.getDescription().isEmpty())
                tv_desc.setVisibility(View.GONE);
            else
                tv_desc.setText(materialOutwardEditModel.getDescription());

            if (materialOutwardEditModel.getQuantity().isEmpty())
                tv_quantity.setVisibility(View.GONE);
            else
                tv_quantity.setText("Qty : " + materialOutwardEditModel.getQuantity());

            // Make, model, serial number and remarks each pair a title view with a value view, and
            // both are hidden together when the value is empty. Values get a ": " prefix to follow
            // the title, so make "XYZ" shows as ": XYZ".
            if (materialOutwardEditModel.getMake().isEmpty()) {
                tv_make_value.setVisibility(View.GONE);
                tv_make_title.setVisibility(View.GONE);
            } else
                tv_make_value.setText(": " + materialOutwardEditModel.getMake());

            if (materialOutwardEditModel.getModel().isEmpty()) {
                tv_model_value.setVisibility(View.GONE);
                tv_model_title.setVisibility(View.GONE);
            } else
                tv_model_value.setText(": " + materialOutwardEditModel.getModel());

            if (materialOutwardEditModel.getItemSerialNumber().isEmpty()) {
                tv_serial_no_value.setVisibility(View.GONE);
                tv_serial_no_title.setVisibility(View.GONE);
            } else
                tv_serial_no_value.setText(": " + materialOutwardEditModel.getItemSerialNumber());

            if (materialOutwardEditModel.getRemarks().isEmpty()) {
                tv_remarks_title.setVisibility(View.GONE);
                tv_remarks_value.setVisibility(View.GONE);
            } else
                tv_remarks_value.setText(": " + materialOutwardEditModel.getRemarks());

            ll_returned_items.addView(rowView, ll_returned_items.getChildCount());
        }
        EditText et_remarks = view.findViewById(R.id.et_remarks);
        TextView tv_remarks = view.findViewById(R.id.tv_remarks);
        // The remarks field starts with the model's remarks. Whatever the user has typed is read
        // only when save is tapped.
        et_remarks.setText(model.getRemarks());
        Button bt_save = view.findViewById(R.id.bt_save);
        tv_remarks.setText("Remarks");
        // These fields may be replaced by onActivityResult before save is tapped, so a later tap
        // sends the edited lists.
        inventryItemsArrayList = getIntent().getParcelableArrayListExtra("list_1");
        inventryOilArrayList = getIntent().getParcelableArrayListExtra("list_2");

        bt_save.setOnClickListener(view1 -> {
            // Only a status ID equal to the string "8340" makes save open the inventory details
            // screen. Any other status makes the button behave like back.
            if (model.getGateOutViewModel().getStatusID().equals("8340")) {
                IntentHelpers intentHelpers = new IntentHelpers(this, this);
                Intent openGateActivity = new Intent(this, GateOutInventoryDetailsActivity.class);
                openGateActivity.putExtra("list_1", inventryItemsArrayList);
                openGateActivity.putExtra("list_2", inventryOilArrayList);
                openGateActivity.putExtra("remarks", et_remarks.getText().toString());
                // Passes on this activity's own gate_log_id extra, which is 0 when absent.
                openGateActivity.putExtra("gate_log_id", getIntent().getIntExtra("gate_log_id", 0));
                // The request code is the first entry of the permissions integer array.
                // onActivityResult checks against that same entry, so both places must read the
                // same resource.
                startActivityForResult(openGateActivity, getResources().getIntArray(R.array.permissions)[0]);
            }else {
                onBackPressed();
            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears focus from any focused view, such as the remarks field, when coming back from the
        // details screen.
        getWindow().getDecorView().clearFocus();
        if (requestCode == getResources().getIntArray(R.array.permissions)[0]) {
            // Only RESULT_OK replaces the lists, so a cancelled return keeps the previous ones.
            // The returned keys "arrayList" and "arrayList_" differ from the keys sent out.
            if (resultCode == RESULT_OK) {
                inventryItemsArrayList = data.getParcelableArrayListExtra("arrayList");
                inventryOilArrayList = data.getParcelableArrayListExtra("arrayList_");
            }
        }
    }


    /**
     * Loads one remote image into a card, makes it tappable for ImageViewHelper.loadPhoto and
     * stores the image URL on the view.
     */
    private void setPicassoImage(ImageView imageView, String imageString) {
        final View.OnClickListener myListener = v -> {
            ImageViewHelper ivh = new ImageViewHelper(this, this);
            ivh.loadPhoto((ImageView) v);
        };
        // 100 dp converted to pixels with the system display density. For example, a density of
        // 2.0 gives a 200×200 px target.
        int imageSize = (int) (100 * Resources.getSystem().getDisplayMetrics().density);
        // Both memory policies are set, so the memory cache is neither read nor written and each
        // view loads again. The image is shown as a square centre crop, with a loading placeholder
        // and a fallback drawable on error.
        Picasso.get().load(imageString)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(imageSize, imageSize)
                .centerCrop()
                .noFade()
                .into(imageView, new Callback() {
                    // The click listener is attached only after loading ends, whether it succeeded
                    // or failed, so tapping the placeholder does nothing.
                    @Override
                    public void onSuccess() {
                        imageView.setOnClickListener(myListener);
                    }

                    @Override
                    public void onError(Exception e) {
                        imageView.setOnClickListener(myListener);
                    }
                });
        // setTag with a key needs that key to be a resource ID, and R.integer.one is one. The URL
        // is wrapped in a DropdownModel's amount field under that key.
        try {
            //store the image URL on the view for the viewer
            DropdownModel idValues = new DropdownModel();
            idValues.setAmount(imageString);
            imageView.setTag(R.integer.one, idValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
