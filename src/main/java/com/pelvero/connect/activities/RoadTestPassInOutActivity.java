/*
 * Shows one road-test gate pass received through the intent and lets the user confirm the
 * vehicle's gate in or gate out. onCreate puts the screen layout into the drawer and passes the
 * parcelable model to init. init fills in up to four attachment thumbnails and a list of the
 * non-blank label/value rows, then wires the save button to callSaveAsync. callSaveAsync posts to
 * the server and either shows a success dialog that returns to the vehicle list or shows the
 * server's error as a toast. The pass's status id decides the button text, which remarks views
 * appear, whether remarks are required and which "type" is sent.
 */
package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.RoadTestPassViewModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.ImageViewHelper;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on inherited members such as drawerAddLayout, tvTitle, token and url, and on helpers such
 * as toast, except, checkConnection and logout.
 */
public class RoadTestPassInOutActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // The drawer container is passed only to size the view correctly. attachToRoot is
            // false, so the next line appends the view explicitly as the last child.
            ConstraintLayout cl = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_vehicle_gate_out_view
                    , drawerAddLayout, false);
            drawerAddLayout.addView(cl, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.road_test_gate_pass));

            // If the "model" extra is missing, model is null and the first getter in init throws.
            // init's own catch then logs the error and shows the server-error toast.
            RoadTestPassViewModel model = getIntent().getParcelableExtra("model");
            init(cl, model);
        } catch (Throwable ex) {
            // Any setup failure is handed to except with its string form, and the activity stays
            // open.
            except(String.valueOf(ex), ex);
        }
    }

    private void init(View v, RoadTestPassViewModel model) {
        try {
            // This one LayoutParams object is shared by all four image cards: full width, height
            // wrapping the content.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            ((TextView) v.findViewById(R.id.tv_vehicle_no)).setText(model.getIdentificationNumber());
            ((TextView) v.findViewById(R.id.tv_model)).setText(model.getVehicelModelModel().getValue());

            LinearLayout llImages = v.findViewById(R.id.ll_image);
            LinearLayout llDetails = v.findViewById(R.id.ll_details);
            ConstraintLayout clReturnedItems = v.findViewById(R.id.cl_returned_items);

            TextHelpers textHelpers = new TextHelpers();
            // The returned-items section is always hidden on this screen.
            textHelpers.hideViews(clReturnedItems);

            // A card is added for each of the four attachments, whether or not a path is set.
            // Index i picks attachment i+1.
            for (int i = 0; i < 4; i++) {
                String imagePath = "";
                if (i == 0)
                    imagePath = model.getAttachment1();
                else if (i == 1)
                    imagePath = model.getAttachment2();
                else if (i == 2)
                    imagePath = model.getAttachment3();
                else if (i == 3)
                    imagePath = model.getAttachment4();

                // The card is inflated with no parent, so its layout params are set after it is
                // added.
                View imgView = linf.inflate(R.layout.layout_cv_image, null);
                ImageView iv = imgView.findViewById(R.id.iv_vehicle_image);
                llImages.addView(imgView, llImages.getChildCount());
                imgView.setLayoutParams(lp);

                setPicassoImage(iv, imagePath);
            }

            // The number of rows comes from the label array, and indexes 0 to 7 map to the model
            // fields in the switch. A label beyond index 7 gets no value, so addView_ drops its
            // row. The array's order must therefore match the switch.
            for (int i = 0; i < getResources().getStringArray(R.array.road_test_pass_lables).length; i++) {
                View view = linf.inflate(R.layout.row_tv_tv, null);
                TextView tvHeading = view.findViewById(R.id.tv_heading);
                TextView tvValue = view.findViewById(R.id.tv_value);
                tvHeading.setText(getResources().getStringArray(R.array.road_test_pass_lables)[i]);
                switch (i) {
                    case 0:
                        tvValue.setText(model.getName());
                        break;
                    case 1:
                        tvValue.setText(model.getMobileNumber());
                        break;
                    case 2:
                        tvValue.setText(model.getNumber());
                        break;
                    case 3:
                        tvValue.setText(model.getJobNumber());
                        break;
                    case 4:
                        tvValue.setText(model.getGateOutTimeStamp());
                        break;
                    case 5:
                        tvValue.setText(model.getGateInTimeStamp());
                        break;
                    case 6:
                        tvValue.setText(model.getStatusModel().getValue());
                        break;
                    case 7:
                        tvValue.setText(model.getGateOutRemarks());
                        break;
                }
                // The row is added only when its value is non-blank. A missing remark or timestamp
                // leaves no empty row.
                addView_(tvValue, llDetails, view);
            }

            TextView tvRemarks = v.findViewById(R.id.tv_remarks);
            EditText etRemarks = v.findViewById(R.id.et_remarks);

            Button btSave = v.findViewById(R.id.bt_save);

            // This is an exact id match. Any other status keeps the button text from the layout.
            if (model.getStatusModel().getId_().equals(getResources().getString(R.string.gate_out_pass_in_pending_id))) {
                btSave.setText(getResources().getString(R.string.confirm_gate_in));
            } else if (model.getStatusModel().getId_().equals(getResources().getString(R.string.gate_out_pass_out_pending_id))) {
                btSave.setText(getResources().getString(R.string.confirm_gate_out));
            }

            // This uses contains, a substring test, not equals. A finished status or the
            // hard-coded "11143" id makes the pass read-only: the save button and both remarks
            // views are hidden.
            if (model.getStatusModel().getId_().contains(getResources().getString(R.string.gate_out_pass_finished_id))
                    || model.getStatusModel().getId_().contains("11143")) {
                textHelpers.hideViews(btSave);
                textHelpers.hideViews(tvRemarks, etRemarks);

            } else if (model.getStatusModel().getId_().contains(getResources().getString(R.string.gate_out_pass_out_pending_id))) {
                // For the out-pending status the remarks stay visible and are marked mandatory.
                // The click handler below enforces this.
                textHelpers.setMandatory(tvRemarks);
            } else {
                // All other statuses, including in-pending, hide the remarks. So a gate-in
                // confirmation sends empty remarks.
                textHelpers.hideViews(tvRemarks, etRemarks);
            }

            // The status is checked again on each click. Out-pending requires remarks that are
            // non-blank after trimming, and the trimmed text is what gets sent.
            btSave.setOnClickListener(view -> {
                if (model.getStatusModel().getId_().contains(getResources().getString(R.string.gate_out_pass_out_pending_id))) {
                    if (etRemarks.getText().toString().trim().isEmpty()) {
                        toast("Kindly enter remarks");
                        return;
                    }
                }
                callSaveAsync(etRemarks.getText().toString().trim(), model);
            });
        } catch (Throwable ex) {
            except(String.valueOf(ex), ex);
            // Besides logging, the user sees the generic server-error toast when building the
            // views fails.
            toast(getResources().getString(R.string.server_error));
        }
    }

    /**
     * Appends v to ll only when tv has non-whitespace text. For example, a value of "  " is
     * skipped.
     */
    private void addView_(TextView tv, LinearLayout ll, View v) {
        if (!tv.getText().toString().trim().isEmpty())
            ll.addView(v, ll.getChildCount());
    }

    private void callSaveAsync(String edit_remarks, RoadTestPassViewModel model) {
        // When offline, the toast is shown and no request or progress dialog is created.
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        // A new Retrofit client, carrying the inherited token, is built on every save.
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).
                create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("gate_pass_id", String.valueOf(model.getId()));
        // In-pending, or the hard-coded "11141" id, sends type In with an empty gate_in_remarks.
        // Out-pending, or "11140", sends type Out with the entered remarks. For any other status
        // only gate_pass_id is sent.
        if (model.getStatusModel().getId_().equals(getResources().getString(R.string.gate_out_pass_in_pending_id))
                || model.getStatusModel().getId_().equals("11141")) {
            map.put("type", "In");
            map.put("gate_in_remarks", "");
        } else if (model.getStatusModel().getId_().equals(getResources().getString(R.string.gate_out_pass_out_pending_id))
                || model.getStatusModel().getId_().equals("11140")) {
            map.put("type", "Out");
            map.put("gate_out_remarks", edit_remarks);
        }


        // The endpoint is the inherited base url joined with a path from string resources. The map
        // is passed to HashMpaDetails.
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getString(R.string.road_test_gate_pass__gate_in_out__save), map);

        ProgressBarHelper progressBar = new ProgressBarHelper(this, this);
        try {
            // The progress indicator is shown before enqueue. Each callback path, and the catch
            // below, dismisses it.
            progressBar.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a generic Object. It is written back to JSON
                            // with Gson, using DoubleSerializer for Doubles, so org.json can read
                            // the "success" flag.
                            String res = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create().toJson(response.body());
                            JSONObject jsonRootObject = new JSONObject(res);
                            // optBoolean returns false when "success" is absent, so such a reply
                            // takes the error branch.
                            if (jsonRootObject.optBoolean("success")) {
                                IntentHelpers intentHelpers = new IntentHelpers(RoadTestPassInOutActivity.this,
                                        RoadTestPassInOutActivity.this);
                                Dialog dialog = new Dialog(RoadTestPassInOutActivity.this);
                                View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.layout_in_out_status_popup, null);

                                TextView tv1 = view.findViewById(R.id.tv1);
                                TextView tv2 = view.findViewById(R.id.tv2);
                                TextView tv3 = view.findViewById(R.id.tv3);
                                TextView tv4 = view.findViewById(R.id.tv4);
                                TextHelpers th = new TextHelpers();
                                // Only tv1 and the check icon show. The server's message is
                                // followed by two blank lines.
                                th.hideViews(tv2, tv3, tv4);

                                ImageView iv1 = view.findViewById(R.id.iv1);
                                iv1.setImageResource(R.drawable.ic_check1);
                                Button button = view.findViewById(R.id.bt1);
                                tv1.setText(jsonRootObject.optString("message") + "\n\n");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(view);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // The dialog can't be cancelled by touching outside it or by going
                                // back. Its button is the only way out: it dismisses the dialog
                                // and clears the stack to RoadTestVehicleListActivity.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                Window window = dialog.getWindow();
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                dialog.show();
                                button.setOnClickListener(view1 -> {
                                    dialog.dismiss();
                                    intentHelpers.clearAllIntent(true, RoadTestVehicleListActivity.class);
                                });
                            } else {
                                // The reply is read as a SuccessModel. The toast shows the first
                                // entry in errors, otherwise error, otherwise message. If none of
                                // these is set, no toast appears.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class,
                                        new DoubleSerializer()).setPrettyPrinting().create().fromJson(jsonRootObject.toString(),
                                        SuccessModel.class);
                                if (successModel.getErrors().size() > 0)
                                    toast(successModel.getErrors().get(0));
                                else if (successModel.getError() != null)
                                    toast(successModel.getError());
                                else if (successModel.getMessage() != null)
                                    toast(successModel.getMessage());
                            }
                        } catch (Throwable e) {
                            // A parse failure is only printed. Because the catch sits inside the
                            // 200 branch, the progress indicator is still dismissed below.
                            e.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        // A 401 reply logs the user out.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    // This runs after every response branch, so the progress indicator closes on
                    // success, error and 401 alike.
                    progressBar.dismissProgress();
                }

                // Offline failures get the connection toast and all other failures the
                // server-error toast. Either way the progress indicator is dismissed.
                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
                    progressBar.dismissProgress();
                }
            });


        } catch (Throwable ex) {
            // If creating the callback or enqueueing throws, the progress indicator is closed here
            // before the error is logged.
            progressBar.dismissProgress();
            except(String.valueOf(ex), ex);
        }
    }

    private void setPicassoImage(ImageView imageView, String imagePath) {
        // Tapping the thumbnail passes the ImageView to ImageViewHelper.loadPhoto. The listener is
        // attached only in Picasso's onSuccess or onError, so a tap does nothing until loading has
        // finished.
        ImageView.OnClickListener myListener = view -> {
            new ImageViewHelper(this, this).loadPhoto((ImageView) view);
        };
        // This converts 100 dp to pixels with the system density. For example, density 2.0 gives
        // 200 px, and the image is resized and centre-cropped to that square.
        int px = (int)(100 * Resources.getSystem().getDisplayMetrics().density);
        // An empty path is turned into null because Picasso rejects an empty path string. NO_CACHE
        // and NO_STORE skip the memory cache, so the image is fetched again each time. The error
        // drawable covers a failed load.
        Picasso.get()
                .load(imagePath == null || imagePath.isEmpty() ? null : imagePath)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(px, px)
                .centerCrop()
                .noFade()
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setOnClickListener(myListener);
                    }
                    @Override
                    public void onError(Exception e) {
                        imageView.setOnClickListener(myListener);
                    }
                });
        try {
            // The path is stored in a DropdownModel's amount field and kept on the view under the
            // R.integer.one key, so code that holds only the ImageView can read it back.
            DropdownModel dropdownModel = new DropdownModel();
            dropdownModel.setAmount(imagePath);
            imageView.setTag(R.integer.one, dropdownModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
