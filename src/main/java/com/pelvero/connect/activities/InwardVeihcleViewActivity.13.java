package com.pelvero.connect.activities;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.CustomerDetailsModel;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.ImageModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.VehicleDetailsModel;
import com.pelvero.connect.models.VehicleImagesModel;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.util.ArrayList;
import org.json.JSONObject;

public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    /**
     * Raw job order JSON. Each task parses it separately, and when it is not a JSON object the
     * parse throws and that task sets nothing on the model.
     */
    private String json_string = "";

    /**
     * Written by the tasks' doInBackground and read in their onPostExecute. AsyncTask runs
     * onPostExecute on the UI thread after doInBackground has finished.
     */
    private InwardListModel inwardListModel;

    private PermissionHelper permissionHelper;

    private TextHelpers textHelpers;




    /**
     * Builds the vehicle details model from job_order.vehicle in the background, then fills the
     * read-only vehicle section and wires its edit buttons.
     */
    private class vehicleViewInitiate extends AsyncTask<Void, Void, Void> {

        private View view;
        private JSONObject jsonObjectVehicle;

        public vehicleViewInitiate(View view) {
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                JSONObject job_order = new JSONObject(json_string);

                jsonObjectVehicle = job_order.optJSONObject("job_order").optJSONObject("vehicle");
                // The trade plate number sits outside the vehicle object. It is copied onto it
                // before Gson parsing so VehicleDetailsModel picks it up. A null vehicle object
                // throws here, and the model is left unset.
                if (job_order.optJSONObject("job_order").optJSONObject("gate_in_trade_plate_number") != null) {
                    jsonObjectVehicle.put("trade_plate", job_order.optJSONObject("job_order").optJSONObject("gate_in_trade_plate_number").optString("trade_plate_number"));
                    jsonObjectVehicle.put("gatein_trade_plate_number_id", job_order.optJSONObject("job_order").optString("gatein_trade_plate_number_id"));
                }

                Gson gsonBuilder = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create();

                VehicleDetailsModel vehicleDetailsModel = gsonBuilder.fromJson(jsonObjectVehicle.toString(), VehicleDetailsModel.class);


                inwardListModel.setVehicleDetailsModel(vehicleDetailsModel);
            } catch (Throwable thb) {
                thb.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                EditText is_sold_date = (EditText) view.findViewById(R.id.tv_sold_date);
                TextView is_soldTv = (TextView) view.findViewById(R.id.tv_sold_date_title);

                // The Yes branch runs only when is_sold reads as boolean true through optBoolean.
                // Any other value, including a missing key, falls to the else branch and gets the
                // No model with id "0".
                if (jsonObjectVehicle.optString("is_sold") != null && !jsonObjectVehicle.optString("is_sold").equals("0") && jsonObjectVehicle.optBoolean("is_sold", false)) {
                    if (jsonObjectVehicle.optString("is_sold").equals("1") || jsonObjectVehicle.optBoolean("is_sold", false)) {
                        DropdownModel isSoldModel = new DropdownModel();
                        isSoldModel.setId_("1");
                        isSoldModel.setValue("Yes");
                        inwardListModel.getVehicleDetailsModel().setIsSoldModel(isSoldModel);

                        is_sold_date.setText(inwardListModel.getVehicleDetailsModel().getSold_date());
                        is_sold_date.setVisibility(View.VISIBLE);
                        is_soldTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    DropdownModel isSoldModel = new DropdownModel();
                    isSoldModel.setId_("0");
                    isSoldModel.setValue("No");
                    inwardListModel.getVehicleDetailsModel().setIsSoldModel(isSoldModel);
                }


                TextView vehicleDetailsTv = view.findViewById(R.id.tv_vehicle_details);
                ConstraintLayout cl_vehilce_details_body = view.findViewById(R.id.cl_vehilce_details_body);
                EditText tv_registration = view.findViewById(R.id.tv_registration);
                EditText tv_registration_number = view.findViewById(R.id.tv_registration_number);
                EditText tv_vehicle_model = view.findViewById(R.id.tv_vehicle_model);
                EditText tv_vin_number = view.findViewById(R.id.tv_vin_number);
                EditText tv_engine_number = view.findViewById(R.id.tv_engine_number);
                EditText et_is_sold = view.findViewById(R.id.et_is_sold);
                TextView tv_reg_num_title = view.findViewById(R.id.tv_reg_num_title);
                View bottom_view = view.findViewById(R.id.view);
                bottom_view.setVisibility(View.VISIBLE);

                Button editButton = view.findViewById(R.id.tv_vehicle_details_edit);
                Button bt_edit_ = view.findViewById(R.id.bt_edit_);
                // Both edit buttons pass through the same permission check with the same approval
                // and status, so they stay in step.
                permissionHelper.VehicleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);
                permissionHelper.VehicleEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), editButton, 0);
                ConstraintLayout cl_4 = view.findViewById(R.id.cl_4);

                vehicleDetailsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textHelpers.rotateArrow((TextView) view, cl_vehilce_details_body, InwardVeihcleViewActivity.this);
                    }
                });
                // The section starts collapsed, with its arrow reset to match. Tapping the header
                // toggles the body and rotates the arrow.
                textHelpers.hideViews(cl_vehilce_details_body);
                textHelpers.roatetArrow(0, vehicleDetailsTv, InwardVeihcleViewActivity.this);

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callVehilceDetailsEditPage();
                    }
                });
                bt_edit_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callVehilceDetailsEditPage();
                    }
                });

                // All fields on this screen are read-only. Changes go through the edit page opened
                // by either edit button.
                textHelpers.setNonEditable(tv_registration, tv_registration_number, tv_vehicle_model, tv_vin_number, tv_engine_number, et_is_sold, is_sold_date);
                if (!(inwardListModel.getVehicleDetailsModel().getIsSoldModel().getId_().equals("0")) && !(inwardListModel.getVehicleDetailsModel().getIsSoldModel().getId_().equals(null))) {
                    et_is_sold.setText("Yes");
                } else {
                    et_is_sold.setText("No");
                }
                // String concatenation turns the status into a CharSequence, so a numeric value is
                // never taken as a string resource id by setText(int).
                tv_registration.setText(inwardListModel.getReg_status() + "");
                // The title switches to trade plate only for 0. The number below shows the
                // registration number only for 1, and the trade plate for any other value.
                if (inwardListModel.getVehicleDetailsModel().getIs_registered() == 0) {
                    tv_reg_num_title.setText(getResources().getString(R.string.trade_plate_number));
                }
                tv_registration_number.setText(inwardListModel.getVehicleDetailsModel().getIs_registered() == 1 ? inwardListModel.getVehicleDetailsModel().getRegistration_number() : inwardListModel.getVehicleDetailsModel().getTrade_plate());
                // append adds to whatever text the field already holds, so running this on the
                // same view twice would repeat the values.
                tv_vehicle_model.append(inwardListModel.getVehicleDetailsModel().getModelType().getValue());
                tv_vin_number.append(inwardListModel.getVehicleDetailsModel().getChassis_number());
                tv_engine_number.append(inwardListModel.getVehicleDetailsModel().getEngine_number());
            } catch (Throwable thb) {
                except(String.valueOf(thb), thb);
            }
        }
    }


    /**
     * Reads job_order.vehicle.current_owner and copies its nested customer and address values onto
     * the owner object, so they map onto CustomerDetailsModel.
     */
    private class customerViewInitiate extends AsyncTask<Void, Void, Void> {

        private View view;

        public customerViewInitiate(View view) {
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject customer_Details = null;
            try {
                JSONObject job_order = new JSONObject(json_string);
                JSONObject vehicle = job_order.optJSONObject("job_order");
                if (vehicle != null) {
                    JSONObject customer = vehicle.optJSONObject("vehicle");
                    if (customer != null) {
                        customer_Details = customer.optJSONObject("current_owner");
                        if (customer_Details != null) {

                            JSONObject customer_ = customer_Details.optJSONObject("customer");

                            // Flatten the nested customer and address fields onto the owner object
                            if (customer_ != null) {
                                JSONObject address = customer_.optJSONObject("address");
                                customer_Details.put("name", customer_.optString("name"));
                                customer_Details.put("code", customer_.optString("code"));
                                customer_Details.put("mobile_no", customer_.optString("mobile_no"));
                                customer_Details.put("email", customer_.optString("email"));
                                customer_Details.put("gst_number", customer_.optString("gst_number"));
                                customer_Details.put("pan_number", customer_.optString("pan_number"));
                                if (address != null) {
                                    customer_Details.put("address_line1", address.optString("address_line1"));
                                    customer_Details.put("address_line2", address.optString("address_line2"));
                                    // Country, state and city are put as JSON objects rather than
                                    // strings because the model exposes them as models read
                                    // through getValue().
                                    customer_Details.put("country", address.optJSONObject("country"));
                                    customer_Details.put("state", address.optJSONObject("state"));
                                    customer_Details.put("city", address.optJSONObject("city"));
                                    customer_Details.put("pincode", address.optString("pincode"));
                                }
                            }
                        }
                        // An owner object that is missing still produces an empty
                        // CustomerDetailsModel, so onPostExecute gets a model with default fields.
                        // If job_order or vehicle is missing, no model is set at all.
                        if (customer_Details == null) {
                            customer_Details = new JSONObject();
                        }
                        Gson gsonBuilder = new GsonBuilder()
                                .registerTypeAdapter(Double.class, new DoubleSerializer())
                                .setPrettyPrinting()
                                .create();
                        CustomerDetailsModel customerDetailsModel = gsonBuilder.fromJson(customer_Details.toString(), CustomerDetailsModel.class);
                        inwardListModel.setCustomerDetailsModel(customerDetailsModel);

                    }

                }

            } catch (Throwable thb) {
                thb.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                TextView tv_customer_name = view.findViewById(R.id.tv_customer_name);
                ConstraintLayout cl_customer_details_body = view.findViewById(R.id.cl_customer_details_body);
                TextView tv_name_value = view.findViewById(R.id.tv_name_value);
                TextView tv_mobile_number = view.findViewById(R.id.tv_mobile_number);
                TextView tv_address = view.findViewById(R.id.tv_address);
                TextView tv_mail = view.findViewById(R.id.tv_mail);
                TextView tv_gst_number = view.findViewById(R.id.tv_gst_number);
                TextView tv_pan_number = view.findViewById(R.id.tv_pan_number);
                TextView tv_ownership = view.findViewById(R.id.tv_ownership);
                TextView tv_customer_code = view.findViewById(R.id.tv_customer_code);
                Button customerEdit = view.findViewById(R.id.tv_cust_details_edit);
                Button bt_edit_ = view.findViewById(R.id.bt_edit_);
                Button add_new_customer = view.findViewById(R.id.add_new_customer);

                // Adding a new customer is not offered on this view screen.
                add_new_customer.setVisibility(View.GONE);

                // The same customer permission check is applied to both edit buttons.
                permissionHelper.CustomerEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);
                permissionHelper.CustomerEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), customerEdit, 0);

                tv_customer_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textHelpers.rotateArrow((TextView) view, cl_customer_details_body, InwardVeihcleViewActivity.this);
                    }
                });
                textHelpers.hideViews(cl_customer_details_body);
                textHelpers.roatetArrow(0, tv_customer_name, InwardVeihcleViewActivity.this);


                customerEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customerEditPage();
                    }
                });

                bt_edit_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customerEditPage();
                    }
                });

                CustomerDetailsModel customerDetailsModel = inwardListModel.getCustomerDetailsModel();
                tv_name_value.append(customerDetailsModel.getName());
                tv_mobile_number.append(customerDetailsModel.getMobileNumber());
                // The two address lines are joined with no separator between them. City, state and
                // country each start a new line. A null city, state or country model throws here,
                // so mail, GST, PAN, ownership and code stay unfilled.
                tv_address.append(customerDetailsModel.getAddress()
                        + customerDetailsModel.getAddress_() + "\n"
                        + customerDetailsModel.getCityModel().getValue() + "\n"
                        + customerDetailsModel.getStateModel().getValue() + "\n"
                        + customerDetailsModel.getCountryModel().getValue()

                );
                tv_mail.append(customerDetailsModel.getEmail());
                tv_gst_number.append(customerDetailsModel.getGstNumber());
                tv_pan_number.append(customerDetailsModel.getPanNumber());
                tv_ownership.append(customerDetailsModel.getOwnershipModel().getValue());
                tv_customer_code.append(customerDetailsModel.getCustoemrCode());

            } catch (Throwable thb) {
                except(String.valueOf(thb), thb);
            }
        }
    }


    /**
     * Maps the whole job_order object into VehicleImagesModel, then gives every photo slot an
     * empty ImageModel bound to its dropdown. A missing job_order throws and leaves the images
     * model unset.
     */
    private class captureVehicleInitiate extends AsyncTask<Void, Void, Void> {

        private View view;

        public captureVehicleInitiate(View view) {
            this.view = view;
        }

        @Override
        protected Void doInBackground(Void... voidx) {
            try {
                JSONObject job_order = new JSONObject(json_string);
                JSONObject vehicle = job_order.optJSONObject("job_order");


                Gson gsonBuilder = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                        .setPrettyPrinting()
                        .create();

                VehicleImagesModel vehicleImagesModel = gsonBuilder
                        .fromJson(vehicle.toString(), VehicleImagesModel.class);


                // The list is replaced, not extended. It gets one ImageModel per dropdown entry,
                // in the same order, with no image attached yet.
                vehicleImagesModel.setImageModelArrayList(new ArrayList<ImageModel>());
                for (int i = 0; i < vehicleImagesModel.getDropdownModelArrayList_().size(); i++) {
                    DropdownModel dropdownModel = vehicleImagesModel.getDropdownModelArrayList_().get(i);
                    ImageModel imageModel = new ImageModel(null, null, dropdownModel);
                    vehicleImagesModel.getImageModelArrayList().add(imageModel);
                }


                // The four fixed slots are built the same way from their own dropdown models.
                // Their order matches indices 0 to 3 used in onPostExecute.
                vehicleImagesModel.setFrontImageModel(new ImageModel(null, null, vehicleImagesModel.getFrontDropDownModel()));
                vehicleImagesModel.setBackImageModel(new ImageModel(null, null, vehicleImagesModel.getBackDropDownModel()));
                vehicleImagesModel.setLeftImageModel(new ImageModel(null, null, vehicleImagesModel.getLeftDropDownModel()));
                vehicleImagesModel.setRightImageModel(new ImageModel(null, null, vehicleImagesModel.getRightDropDownModel()));

                inwardListModel.setVehicleImagesModel(vehicleImagesModel);
            } catch (Throwable thb) {
                thb.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                TextView tv_heading = view.findViewById(R.id.tv_heading);
                LinearLayout ll_inflatter = view.findViewById(R.id.ll_inflatter);
                ConstraintLayout cl_hide_n_show = view.findViewById(R.id.cl_hide_n_show);
                Button bt_edit = view.findViewById(R.id.bt_edit);
                Button bt_edit_ = view.findViewById(R.id.bt_edit_);

                tv_heading.setText(getResources().getString(R.string.capture_vehicle_photo_));


                // Inflating with a null parent means the row root's layout parameters are not
                // applied. The row is added after any children the container already has.
                View capture_vehicle_view = getLayoutInflater().inflate(R.layout.row_capture_vehicle, null);
                ll_inflatter.addView(capture_vehicle_view, ll_inflatter.getChildCount());
                View l1 = capture_vehicle_view.findViewById(R.id.l1);
                View l2 = capture_vehicle_view.findViewById(R.id.l2);
                View l3 = capture_vehicle_view.findViewById(R.id.l3);
                View l4 = capture_vehicle_view.findViewById(R.id.l4);


                View view1 = capture_vehicle_view.findViewById(R.id.view1);
                View view2 = capture_vehicle_view.findViewById(R.id.view2);
                View view3 = capture_vehicle_view.findViewById(R.id.view3);
                View view4 = capture_vehicle_view.findViewById(R.id.view4);
                ConstraintLayout cv_add = capture_vehicle_view.findViewById(R.id.cv_add);

                textHelpers.hideViews(cv_add);
                // Indices 0 to 3 follow the front, back, left, right order of the models passed
                // in.
                setImageViews(view1, 0, inwardListModel.getVehicleImagesModel().getFrontImageModel());
                setImageViews(view2, 1, inwardListModel.getVehicleImagesModel().getBackImageModel());
                setImageViews(view3, 2, inwardListModel.getVehicleImagesModel().getLeftImageModel());
                setImageViews(view4, 3, inwardListModel.getVehicleImagesModel().getRightImageModel());
                // The then-branch is empty on purpose: a slot is hidden only when its dropdown
                // exists and has an empty id. A null dropdown leaves the slot shown, and a null id
                // throws into the catch, which leaves the rest of this section unset.
                if (!(inwardListModel.getVehicleImagesModel().getFrontImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getFrontImageModel().getDropdownModel().getId_().isEmpty())) {
                } else {
                    textHelpers.hideViews(l1);
                }
                if (!(inwardListModel.getVehicleImagesModel().getBackImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getBackImageModel().getDropdownModel().getId_().isEmpty())) {
                } else {
                    // The back slot goes through inVisibleViews instead of hideViews. It reaches
                    // hideViews only through the all-four-empty check below.
                    textHelpers.inVisibleViews(l2);
                }
                if (!(inwardListModel.getVehicleImagesModel().getLeftImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getLeftImageModel().getDropdownModel().getId_().isEmpty())) {
                } else {
                    textHelpers.hideViews(l3);
                }
                if (!(inwardListModel.getVehicleImagesModel().getRightImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getRightImageModel().getDropdownModel().getId_().isEmpty())) {
                } else {
                    textHelpers.hideViews(l4);
                }
                // When no side photo is present at all, hide the back slot completely
                if ((inwardListModel.getVehicleImagesModel().getFrontImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getFrontImageModel().getDropdownModel().getId_().isEmpty())
                        && (inwardListModel.getVehicleImagesModel().getBackImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getBackImageModel().getDropdownModel().getId_().isEmpty())
                        && (inwardListModel.getVehicleImagesModel().getLeftImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getLeftImageModel().getDropdownModel().getId_().isEmpty())
                        && (inwardListModel.getVehicleImagesModel().getRightImageModel().getDropdownModel() != null && inwardListModel.getVehicleImagesModel().getRightImageModel().getDropdownModel().getId_().isEmpty())) {
                    textHelpers.hideViews(l2);
                }

                LinearLayout ll_item_image = capture_vehicle_view.findViewById(R.id.ll_item_image);
                ConstraintLayout l5 = capture_vehicle_view.findViewById(R.id.l5);

                // The extra-images block is hidden when the list built in doInBackground is empty.
                // Otherwise each entry is laid out by its index.
                if (inwardListModel.getVehicleImagesModel().getImageModelArrayList().size() == 0) {
                    textHelpers.hideViews(l5);
                }
                for (int i = 0; i < inwardListModel.getVehicleImagesModel().getImageModelArrayList().size(); i++) {
                    setImagesViews(ll_item_image, inwardListModel.getVehicleImagesModel().getImageModelArrayList().get(i), i, 0);
                }


                // The photo section also starts collapsed, and its heading toggles it like the
                // other sections.
                tv_heading.setOnClickListener(view -> {
                    textHelpers.rotateArrow((TextView) view, cl_hide_n_show, InwardVeihcleViewActivity.this);
                });
                textHelpers.hideViews(cl_hide_n_show);
                textHelpers.roatetArrow(0, tv_heading, InwardVeihcleViewActivity.this);


                bt_edit.setOnClickListener(view -> {
                    callCaptureVehicle();
                });
                bt_edit_.setOnClickListener(view -> {
                    callCaptureVehicle();
                });
                // The permission check is applied after the listeners are attached, so it governs
                // both buttons as they end up.
                permissionHelper.VehicleImagesEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit_, 0);
                permissionHelper.VehicleImagesEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_edit, 0);
            } catch (Throwable thb) {
                except(String.valueOf(thb), thb);
            }
        }
    }

}
