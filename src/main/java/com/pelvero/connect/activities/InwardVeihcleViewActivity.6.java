package com.pelvero.connect.activities;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.callnextinward.PreviousJcCall;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;

public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener , SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    private TextHelpers textHelpers;
    private InwardListModel inwardListModel;

    private JobCardListModel jobCardListModel;

    /**
     * documentsInitiate parses this string, so it must hold a JSON object by then. Otherwise that
     * whole section is skipped.
     */
    private String json_string = "";

    private PermissionHelper permissionHelper;
    private Integer flag = 0;

    /**
     * Fills the read-only documents section: expiry dates with their validation messages, and the
     * RC book and insurance images. Capture controls are hidden, and both edit buttons lead to the
     * order details page. Any exception outside the inner block skips the rest of the setup.
     */
    private void documentsInitiate(View method_view)
    {
        try
        {

            // Parsed only to make sure the stored order JSON is valid; a malformed one aborts the setup
            new JSONObject(json_string).optJSONObject("job_order");
            TextView tv_job_order_type_title = ( (TextView) method_view.findViewById(R.id.tv_job_order_type_title));
            tv_job_order_type_title.setText("View Documents");
            textHelpers.hideViews(tv_job_order_type_title);
            TextView textView        = (TextView)       method_view.findViewById(R.id.tv_documents);
            TextView licence_expiry            =  (TextView)             method_view.findViewById(R.id.licence_expiry);
            TextView insurance_expiry          =  (TextView)             method_view.findViewById(R.id.tv_insurance_expiry);
            ConstraintLayout cl_image_view  =  (ConstraintLayout)   method_view.findViewById(R.id.cl_image_view);

            licence_expiry.setText(inwardListModel.getOrderDetailsModel().getLicenseExpiry());
            insurance_expiry.setText(inwardListModel.getOrderDetailsModel().getInsuranceExpiry());

            // An empty insurance expiry hides the whole attachment image block, not just the
            // insurance image.
            if(inwardListModel.getOrderDetailsModel().getInsuranceExpiry().isEmpty())
            {
                textHelpers.hideViews(cl_image_view);
            }



            TextView license_expiry_validation  = (TextView)             method_view.findViewById(R.id.licence_expiry_validation);
            TextView insurance_expiry_validation  = (TextView)             method_view.findViewById(R.id.insurance_expiry_validation);
            checkDateValid(license_expiry_validation,inwardListModel.getOrderDetailsModel().getLicenseExpiry());

            // The licence message is hidden after its check, so only the insurance message can end
            // up visible.
            textHelpers.hideViews(license_expiry_validation);



            checkDateValid(insurance_expiry_validation,inwardListModel.getOrderDetailsModel().getInsuranceExpiry());

            ImageView image_view1        = (ImageView)             method_view.findViewById(R.id.iv_calender);
            ImageView image_view2        = (ImageView)             method_view.findViewById(R.id.iv_calender1);
            image_view1.setVisibility(View.INVISIBLE);
            image_view2.setVisibility(View.INVISIBLE);

            View v                        = (View)                     method_view.findViewById(R.id.v);
            ImageView cl_driver_pto       = (ImageView)           method_view.findViewById(R.id.cl_driver_pto);
            ImageView cl_km_reading       = (ImageView)           method_view.findViewById(R.id.cl_km_reading);
            ImageView cl_vehicle          = (ImageView)           method_view.findViewById(R.id.cl_vehicle);

            textHelpers.setPadding_(cl_driver_pto,cl_km_reading,cl_vehicle);

            ConstraintLayout  cl_documents= (ConstraintLayout)             method_view.findViewById(R.id.cl_documents);
            Button edit = (Button) method_view.findViewById(R.id.bt_edit);
            Button edit_ = (Button) method_view.findViewById(R.id.bt_edit_);
            TextView add_vehicle_pto = (TextView) method_view.findViewById(R.id.add_vehicle_pto);
            TextView tv_add_km = (TextView) method_view.findViewById(R.id.tv_add_km);
            CardView cv_km_image = (CardView) method_view.findViewById(R.id.cv_km_image);
            TextView tv_add_driver_pto = (TextView) method_view.findViewById(R.id.tv_add_driver_pto);
            CardView cv_driver_image = (CardView) method_view.findViewById(R.id.cv_driver_image);
            textHelpers.hideViews(add_vehicle_pto,tv_add_km,tv_add_driver_pto,cv_km_image,cv_driver_image);

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    textHelpers.rotateArrow((TextView)view,cl_documents,InwardVeihcleViewActivity.this);
                }
            });

            // The section starts collapsed. Tapping the title expands it.
            textHelpers.hideViews(cl_documents);

            textHelpers.roatetArrow(0,textView,this);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callOrderDetailsPage();

                }
            });

            edit_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callOrderDetailsPage();

                }
            });
            // The dotted background is set first, so it shows wherever no image gets loaded.
            cl_driver_pto.setImageResource(R.drawable.dotted_img_bg);
            cl_km_reading.setImageResource(R.drawable.dotted_img_bg);
            cl_vehicle.setImageResource(R.drawable.dotted_img_bg);
            // Failures in this inner block are reported, but the buttons and permission handling
            // below still run.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    cl_driver_pto.setClipToOutline(true);
                    cl_km_reading.setClipToOutline(true);
                    cl_vehicle.setClipToOutline(true);

                }

                // The image views are reused: cl_km_reading shows the RC book attachment and
                // cl_driver_pto shows the insurance attachment.
                if(inwardListModel.getOrderDetailsModel().getRcBookAttachment().getValue().isEmpty())
                {
                   textHelpers.hideViews(cl_km_reading);
                }

                if(inwardListModel.getOrderDetailsModel().getInsuranceAttachment().getValue().isEmpty())
                {
                    textHelpers.hideViews(cl_driver_pto);
                }

                // The URL is the attachment base plus the stored file value. The load still runs
                // when the view was hidden above.
                setPicassoImage(cl_km_reading, job_order_attachments + inwardListModel.getOrderDetailsModel().getRcBookAttachment().getValue());
                setPicassoImage(cl_driver_pto, job_order_attachments + inwardListModel.getOrderDetailsModel().getInsuranceAttachment().getValue());


            }
            catch(Throwable exception)
            {
                except(String.valueOf(exception),exception);
            }
            // The buttons are made visible before OrderEdit runs, so whatever state it applies
            // from the approval and status values is not overridden here.
            v.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
            edit_.setVisibility(View.VISIBLE);
            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(),inwardListModel.getStatus_id(), edit_,0);
            permissionHelper.OrderEdit(inwardListModel.getCustomerApproved(),inwardListModel.getStatus_id(), edit,0);

        }
        catch(Throwable exception)
        {
            except(String.valueOf(exception),exception);
        }
    }

    private void checkDateValid(TextView validation_text_view,String date)
    {
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // Dashes are turned into slashes so both dd-MM-yyyy and dd/MM/yyyy input parse. The
            // parser is lenient by default, so out-of-range day or month values roll over instead
            // of failing.
            Date startDate = sdf.parse(date.replaceAll("-", "/"));
            SimpleDateFormat sdf_ = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

            // Today is formatted and parsed back so the time of day is dropped. The check then
            // compares calendar days only, and a date equal to today is not flagged.
            Date date_ = sdf.parse(sdf_.format(new Date()));

            // Show the validation message when the date lies before today
            if (date_.compareTo(startDate) > 0) {
                validation_text_view.setVisibility(View.VISIBLE);
            } else {
                validation_text_view.setVisibility(View.GONE);
            }



        }
        catch(Throwable exception)
        {
            // A null or unparseable date hides the message instead of showing it.
            validation_text_view.setVisibility(View.GONE);

        }

    }

    /**
     * Fills the collapsible previous job card section. The section starts hidden and is toggled by
     * tapping its title.
     */
    private void previousJcDetailsInitiate(View method_view)
    {
        try
        {

            TextView textView        = (TextView)       method_view.findViewById(R.id.tv_last_job_card_details_title);
            textView.setText(getString(R.string.previous_jc_detalils));
            TextView job_orde_value        = (TextView)           method_view.findViewById(R.id.tv_job_order_type_title_value);
            TextView date_and_time_value   = (TextView)             method_view.findViewById(R.id.tv_date_and_time_value);
            TextView km_reading_value      = (TextView)             method_view.findViewById(R.id.tv_km_reading_value);

            Button bt_previous_jc          = (Button) method_view.findViewById(R.id.bt_previous_jc);

            ConstraintLayout  cl_last_job_card_details= (ConstraintLayout)             method_view.findViewById(R.id.cl_last_job_card_details);

            TextView job_order              = (TextView)           method_view.findViewById(R.id.tv_job_order_);
            TextView date_and_time         = (TextView)             method_view.findViewById(R.id.tv_date_and_time);
            TextView km_reading_      = (TextView)             method_view.findViewById(R.id.tv_km_reading_);

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    textHelpers.rotateArrow((TextView)view,cl_last_job_card_details,InwardVeihcleViewActivity.this);
                }
            });

            textHelpers.hideViews(cl_last_job_card_details);


            textHelpers.roatetArrow(0,textView,this);

            bt_previous_jc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The call is built at click time, so it uses the models and flag current at
                    // that moment.
                    PreviousJcCall previousJcCall = new PreviousJcCall(inwardListModel,
                                                                       jobCardListModel,
                                                                       flag,
                                                                       InwardVeihcleViewActivity.this,
                                                                       InwardVeihcleViewActivity.this,
                                                                       InwardVeihcleViewActivity.this
                                                                      );

                    previousJcCall.callNext(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getJobCard().getValue());

                }
            });

            // With no previous job card number, only a placeholder message is shown. The detail
            // rows and the button are hidden.
            if(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getJobCardNo().isEmpty())
            {
                job_orde_value.setText("     No Previous Job Card Details Found ");
                textHelpers.hideViews(job_order,date_and_time,date_and_time_value,km_reading_,km_reading_value,bt_previous_jc);
            }
            else
            {
                job_orde_value.setText(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getJobCardNo());
                date_and_time_value.setText(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getDate() +inwardListModel.getOrderDetailsModel().getJobDetailsModel().getTime());
                km_reading_value.setText(inwardListModel.getOrderDetailsModel().getJobDetailsModel().getKmReading() + " " + inwardListModel.getOrderDetailsModel().getJobDetailsModel().getReadingTypeModel().getValue());
                // Even when a card exists, the button is hidden when JobCardView reports 0.
                if(permissionHelper.JobCardView()==0)
                {
                    textHelpers.hideViews(bt_previous_jc);

                }
            }


        }
        catch(Throwable exception)
        {
            except(String.valueOf(exception),exception);
        }
    }





    /**
     * Shows rows of the layout by child position for the given step. Index 0 shows child 1, 1
     * shows children 2 and 3, and 4 shows child 5. A false res does nothing. A null ut_value fails
     * on unboxing, and the exception is caught here.
     */
    private void radioPositive(Integer ut_value,boolean res ,LinearLayout linearLayout )
    {
        try {

            if (ut_value == 0) {
                if (res) {
                    linearLayout.getChildAt(1).setVisibility(View.VISIBLE);
                    radioPositive(2, true, linearLayout);
                    inwardListModel.getDmsModel().setAmcStatus(1);
                }
            } else if (ut_value == 1) {
                if (res) {

                    inwardListModel.getDmsModel().setAmcStatus(1);
                    linearLayout.getChildAt(2).setVisibility(View.VISIBLE);
                    linearLayout.getChildAt(3).setVisibility(View.VISIBLE);
                }

            } else if (ut_value == 4) {

                if (res) {
                    linearLayout.getChildAt(5).setVisibility(View.VISIBLE);

                }
            }


        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Mirror of radioPositive that hides the same children. Step 0 also cascades into step 1, so
     * children 1, 2 and 3 all end up hidden.
     */
    private void radioNegative(Integer ut_value,boolean res ,LinearLayout linearLayout )
    {

        try {

            if (ut_value == 0) {
                if (res) {
                    linearLayout.getChildAt(1).setVisibility(View.GONE);
                    radioNegative(1, true, linearLayout);
                    // radioNegative(1) has already set the status to 0 by this point, so this line
                    // must come after it to leave the final status at -1.
                    inwardListModel.getDmsModel().setAmcStatus(-1);
                }
            } else if (ut_value == 1) {
                if (res) {
                    inwardListModel.getDmsModel().setAmcStatus(0);
                    linearLayout.getChildAt(2).setVisibility(View.GONE);
                    linearLayout.getChildAt(3).setVisibility(View.GONE);
                }

            } else if (ut_value == 4) {
                if (res) {
                    linearLayout.getChildAt(5).setVisibility(View.GONE);
                }
            }

        }
        catch(Throwable exception)
        {
            exception.printStackTrace();
        }

    }

    /**
     * Rebuilds row visibility from the stored AMC status and EWP date. It must run after the rows
     * are added, because it works by child position. A missing child makes getChildAt return null,
     * and the resulting exception is swallowed inside radioPositive or radioNegative. A status of
     * 1 shows children 1 to 3, -1 hides them, and 0 hides only 2 and 3, leaving child 1 unchanged.
     * Each call writes the same status value back.
     */
    private void callActionDefault(LinearLayout parent)
    {
        if(inwardListModel.getDmsModel().getAmcStatus_()==-1)
        {
            radioNegative(0, true, parent);
        }
        else if(inwardListModel.getDmsModel().getAmcStatus_()==1)
        {
            radioPositive(0, true, parent);
            radioPositive(1, true, parent);

        }
        else if(inwardListModel.getDmsModel().getAmcStatus_()==0)
        {
            radioNegative(1, true, parent);
        }

        if(!inwardListModel.getDmsModel().getEwpDate().isEmpty())
        {
            radioPositive(4,true,parent);
        }
        else
        {
            radioNegative(4,true,parent);
        }
    }
    private void addDmsKm(int amcStatus_,LinearLayout linearLayout)
    {
        try
        {

            View method_view = (getLayoutInflater()).inflate(R.layout.row_amc_status_km,null);
            method_view.setTag(amcStatus_);
            TextView label_1  = (TextView)         method_view.findViewById(R.id.tv_lable_1);
            TextView label_2  = (TextView)         method_view.findViewById(R.id.tv_lable_2);

            // The labels switch between KM and Hrs by reading-type id. Any other id keeps the
            // labels from the row layout.
            if(inwardListModel.getDmsModel().getKmReadingTypeId()==8040)
            {
                label_1.setText("Starting KM");
                label_2.setText("Ending KM");
            }
            else if(inwardListModel.getDmsModel().getKmReadingTypeId()==8041)
            {
                label_1.setText("Starting Hrs");
                label_2.setText("Ending Hrs");
            }
            EditText et_1  = (EditText)         method_view.findViewById(R.id.et_1);
            EditText et_2  = (EditText)         method_view.findViewById(R.id.et_2);
            et_1.setText(inwardListModel.getDmsModel().getStartingKm());
            et_2.setText(inwardListModel.getDmsModel().getEndingKm());

            // This local instance shadows the textHelpers field.
            TextHelpers textHelpers  = new TextHelpers();

            textHelpers.setNonEditable(et_1,et_2);

            // Appended at the end, like the rows in addDmsViews.
            linearLayout.addView(method_view,linearLayout.getChildCount());

            // The row is still added when there is no AMC start date, only hidden, so the child
            // positions used by radioPositive and radioNegative stay the same either way.
            if(inwardListModel.getDmsModel().getAmcStartingDate().isEmpty())
            {
                method_view.setVisibility(View.GONE);
            }


        }
        catch(Throwable exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Appends one read-only DMS row. dms_year 2 builds the AMC row and 5 builds the EWP row. Any
     * other value leaves the date, title and image empty.
     */
    private void addDmsViews(Integer dms_year,LinearLayout linearLayout)
    {
        try
        {

            View method_view = (getLayoutInflater()).inflate(R.layout.row_dms_check_list,null);
            method_view.setTag(dms_year);
            TextView dms_warranty   = (TextView)         method_view.findViewById(R.id.tv_warranty);
            TextView dms_date            = (TextView)         method_view.findViewById(R.id.tv_dms_date_select);
            TextView dms_date_           = (TextView)         method_view.findViewById(R.id.tv_dms_date_select_);
            TextView warranty_eligible_until   = (TextView)         method_view.findViewById(R.id.tv_warranty_eligible_upto);
            TextView warranty_eligible_until_   = (TextView)         method_view.findViewById(R.id.tv_warranty_eligible_upto_);

            // These two stay hidden for every dms_year. Case 2 sets their text without showing
            // them.
            warranty_eligible_until_.setVisibility(View.GONE);
            dms_date_.setVisibility(View.GONE);
            String date="";
            String image_path_value  = "";
            String title_value = "";

            switch(dms_year)
            {
                case 2:
                    dms_warranty.setVisibility(View.GONE);
                    date= inwardListModel.getDmsModel().getAmcStartingDate();
                    dms_date_.setText(inwardListModel.getDmsModel().getAmcEndingDate());
                    title_value = getResources().getStringArray(R.array.title_dms)[0];
                    // With no DMS path, the attachment base is prefixed. Otherwise the path and
                    // the value are joined with a slash, so "p" and "a.jpg" give "p/a.jpg".
                    image_path_value  =  inwardListModel.getDmsModel().getPath().isEmpty()?job_order_attachments + inwardListModel.getDmsModel().getWarrantyModel().getValue():inwardListModel.getDmsModel().getPath() + "/" + inwardListModel.getDmsModel().getWarrantyModel().getValue();
                    warranty_eligible_until.setText("AMC Starting Date");
                    warranty_eligible_until_.setText("AMC Ending Date");
                    dms_date_.setBackground(null);
                    dms_date_.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    break;


                case 5:
                    image_path_value  =  inwardListModel.getDmsModel().getPath().isEmpty()?job_order_attachments + inwardListModel.getDmsModel().getEwpModel().getValue():inwardListModel.getDmsModel().getPath() + "/" + inwardListModel.getDmsModel().getEwpModel().getValue();

                    title_value = getResources().getStringArray(R.array.title_dms)[1];
                    date= inwardListModel.getDmsModel().getEwpDate();
                    break;



            }
            dms_date.setText(date);
            dms_date.setBackground(null);
            dms_date.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            dms_warranty.setText(title_value);

            ImageView vehicle_image       = (ImageView)        method_view.findViewById(R.id.iv_vehicle_image);
            TextView tv_capture          = (TextView)         method_view.findViewById(R.id.tv_capture);
            tv_capture.setVisibility(View.GONE);

            DropdownModel value_model                       = new DropdownModel();

            // The dms_year is stored as text in the tag, so click handlers can tell the rows
            // apart.
            value_model.setAmount(String.valueOf(dms_year));
            vehicle_image.setTag(R.integer.zero,value_model);

            vehicle_image.setImageResource(R.drawable.dotted_img_bg);

            CardView image_view          = (CardView)           method_view.findViewById(R.id.cv_vehicle_image);
            ImageView capture_photo_icon = (ImageView)          method_view.findViewById(R.id.iv_capture_photo);
            capture_photo_icon.setTag(R.integer.zero,value_model);
            capture_photo_icon.setVisibility(View.INVISIBLE);

            vehicle_image.setVisibility(View.VISIBLE);
            image_view.setVisibility(View.VISIBLE);


            if(image_path_value != null && !image_path_value.isEmpty()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    capture_photo_icon.setClipToOutline(true);

                }



                if(image_path_value != null && !image_path_value.isEmpty()) {
                    View.OnClickListener myListener = view -> {
                        ImageViewHelper imageViewHelper = new ImageViewHelper(this,this);
                        imageViewHelper.loadPhoto((ImageView)view);

                    };

                    // The target size is 100 dp in pixels. At density 2.0 that is 200 px.
                    int px = (int) (100 * Resources.getSystem().getDisplayMetrics().density);

                    Picasso
                            .get()
                            .load(image_path_value)
                            .error(R.drawable.ic_tvs_logo)
                            .placeholder(R.drawable.loading)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .resize(px, px)
                            .centerCrop()
                            .noFade()
                            .into(
                                    vehicle_image,
                                    new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // The preview listener is attached on both success and
                                            // error, so tapping works either way.
                                            vehicle_image.setOnClickListener(myListener);

                                        }

                                        @Override
                                        public void onError(Exception ex) {
                                            vehicle_image.setOnClickListener(myListener);
                                        }
                                    }
                            );

                    DropdownModel attachment_path_value_model = new DropdownModel();
                    attachment_path_value_model.setAmount(image_path_value);

                    // The full image path is kept on the view for later lookup under this tag.
                    vehicle_image.setTag(R.integer.one, attachment_path_value_model);
                }
            }


            // The row is appended last. Its position sets the child indices used elsewhere.
            linearLayout.addView(method_view,linearLayout.getChildCount());

        }
        catch(Throwable exception)
        {
            exception.printStackTrace();
        }
    }
}
