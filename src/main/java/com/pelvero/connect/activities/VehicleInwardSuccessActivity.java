/*
 * Shows a completion screen for the job order passed in the launching intent under "model", and
 * lets the user post that order to a save endpoint. onCreate reads the model before init and the
 * header binding, because both dereference it. It fills the labour, parts and total amounts, the
 * vehicle model, the order type, and a quote/service-type line, then hides Cancel so Save is the
 * only action. Save sends the order id through Retrofit, and the body is turned back into JSON so
 * its "success" flag can choose between navigating to InwardVehicleListActivity and toasting the
 * first error text available. HTTP 401 and network failures take their own paths.
 */
package com.pelvero.connect.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleInwardSuccessActivity extends BaseDrawerActivity implements View.OnClickListener {


    private InwardListModel inwardListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The drawer shell is set and configured first, because drawerAddLayout must exist
            // before the screen content is attached to it.
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(0);

            // The content is inflated with attachToRoot false and then added as the last child, so
            // it sits after any views the drawer layout already holds.
            ConstraintLayout parentLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_vehicle_inward_success, drawerAddLayout, false);
            drawerAddLayout.addView(parentLayout, drawerAddLayout.getChildCount());

            // If the "model" extra is missing, this is null and init throws a
            // NullPointerException, which the catch below hands to except.
            inwardListModel = getIntent().getParcelableExtra("model");
            init(parentLayout);

            View headView = parentLayout.findViewById(R.id.head);
            new InwardDetails(this, this).setContent(headView, inwardListModel);


        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    private void init(View parentLayout) {

        TextView tvOrderType = parentLayout.findViewById(R.id.tv_order_type);
        TextView tvTotalLabour = parentLayout.findViewById(R.id.tv_total_labour);
        TextView tvTotalParts = parentLayout.findViewById(R.id.tv_total_parts);
        TextView tvTotalEstimate = parentLayout.findViewById(R.id.tv_total_estimate);
        TextView tvVehicleModel = parentLayout.findViewById(R.id.tv_vehicle_model);
        TextView tvJobType = parentLayout.findViewById(R.id.tv_jobt_ype);

        // Each amount is the rupee_symbol string, a space and the raw getter value; for example a
        // labour amount of 1500 shows as that symbol followed by " 1500".
        tvTotalLabour.setText((getResources().getString(R.string.rupee_symbol) + " " + inwardListModel.getEstimationModel().getFinalROTModel().getLaborAmount()));
        tvTotalParts.setText((getResources().getString(R.string.rupee_symbol) + " " + inwardListModel.getEstimationModel().getFinalROTModel().getPartAmount()));
        tvTotalEstimate.setText((getResources().getString(R.string.rupee_symbol) + " " + inwardListModel.getEstimationModel().getFinalROTModel().getTotalAmount()));
        tvVehicleModel.setText(inwardListModel.getVehicle_model());
        Button btCancel = parentLayout.findViewById(R.id.bt_cancel);
        Button btSave = parentLayout.findViewById(R.id.bt_save);
        btCancel.setOnClickListener(this);
        btSave.setOnClickListener(this);

        // Only bt_save is acted on in onClick, so hiding Cancel leaves a single path, which is
        // relabelled as starting a new job.
        btCancel.setVisibility(View.GONE);
        btSave.setText(R.string.lets_initiate_new_job);

        tvOrderType.setText((inwardListModel.getOrderDetailsModel().getJobOrderTypeModel().getValue()));
        // The service-type text starts with a newline so it becomes a second line; with quote
        // value Q and service value S the view reads "<quote_type> : Q" and then "<service_type> :
        // S" below it.
        String serviceType = "\n" + getResources().getString(R.string.service_type) + " : " + inwardListModel.getOrderDetailsModel().getServiceTypeModel().getValue();
        tvJobType.setText(getString(R.string.quote_type) + " : " + inwardListModel.getOrderDetailsModel().getQuoteTypeModel().getValue());
        if (!inwardListModel.getOrderDetailsModel().getServiceTypeModel().getValue().isEmpty()) {
            tvJobType.append(serviceType);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap builds and enqueues a new call; no check stops repeated submissions.
        if (v.getId() == R.id.bt_save) {
            callAsync();
        }
    }

    private void callAsync() {
        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();
        // token and url are inherited from BaseDrawerActivity; the endpoint path is url plus the
        // vehicle_inward__initiate_job__save string.
        RetroFotAPIInterface retroFotAPIInterface = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The request carries one field, job_order_id, set to the model's id as a string.
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.vehicle_inward__initiate_job__save), hashMap);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);

        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // The progress indicator is dismissed before any branch, so every response
                    // path, including errors, clears it.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a generic Object, so it is re-encoded to JSON
                            // text here with DoubleSerializer handling Double values, letting
                            // org.json read its flags.
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create();
                            String response_ = gson.toJson(response.body());

                            JSONObject jsonObject = new JSONObject(response_);

                            // optBoolean returns false when "success" is absent or not a boolean,
                            // so such bodies fall through to the error branch.
                            if (jsonObject.optBoolean("success")) {
                                new IntentHelpers(VehicleInwardSuccessActivity.this, VehicleInwardSuccessActivity.this).clearAllIntent(false, InwardVehicleListActivity.class);
                            } else {
                                Gson gson_success = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create();
                                // The same JSON is mapped onto SuccessModel to pull out error
                                // texts.
                                SuccessModel successModel = gson_success.fromJson(jsonObject.toString(), SuccessModel.class);

                                // Error text precedence is the first entry of errors, then error,
                                // then message; if none is set, no toast appears. A null errors
                                // list throws here and is caught below.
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
                    } else {
                        // A 401 ends the session, and every other non-200 code shows the
                        // generic server error.
                        if (response.code() == 401)
                            logout(true);
                        else
                            toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the network toast, any other failure the server error.
                    if (checkConnection() == false) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    // On failure, the progress indicator is dismissed only after the toast has
                    // been chosen.
                    progressBarHelper.dismissProgress();
                }
            });


        } catch (Throwable e) {
            // This catch covers only synchronous failures while showing progress or enqueuing;
            // callback errors are handled inside the callbacks.
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }
}
