/*
 * Shows an inward's estimate summary, collects a customer signature and a service advisor
 * signature, and uploads both as JPEG files in one multipart request keyed by the inward's id.
 * onCreate reads the flag and the model. init fills the summary and wires listeners that keep
 * customerBitmap and advisorBitmap in step with each pad. The save button runs valid(), then
 * callAsync(), which writes the bitmaps to cache files, enqueues the request and calls success()
 * on a success reply. success() routes by flag: inward mode goes straight on to the next inward
 * step, and job-card mode goes to a result screen.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.models.CustomerConfirmationModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessHeaderModel;
import com.pelvero.connect.models.SuccessIntentModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The customer's confirmation of an approved estimate: the estimate summary from the model, the
 * customer's signature and the service advisor's, saved as two files of one multipart request.
 * Started by the estimate screen with "model" (inward, or job card when "flag" is 2) and "flag".
 */
public class CustomerConfirmationActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Set in both modes; in job-card mode it is the job card's own inward model. The summary, the
     * request id and the result header all read from it.
     */
    private InwardListModel inwardListModel;
    /**
     * Only set when flag is 2; it stays null in inward mode and is only read on the job-card paths
     * of onCreate and success().
     */
    private JobCardListModel jobCardListModel;
    /**
     * Read from the intent. Only 2 selects job-card mode; any other value, including the default
     * 0, means inward mode and is passed on unchanged to the next inward step.
     */
    private Integer flag = 0;
    private SignaturePad customerSignature, advisorSignature;
    /**
     * Each is non-null only while its pad holds a signature; valid() relies on this to refuse a
     * save.
     */
    private Bitmap customerBitmap, advisorBitmap;
    /**
     * Created once per screen and reused by every save attempt; it holds the two written files and
     * the jc_number of the last successful reply.
     */
    private CustomerConfirmationModel customerConfirmationModel = new CustomerConfirmationModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any throwable during setup, such as dereferencing a null model extra, is handed to
        // except instead of ending the activity.
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            View v = getLayoutInflater().inflate(R.layout.activity_customer_confirmation, drawerAddLayout, false);
            // Appended as the last child of the drawer's content container.
            drawerAddLayout.addView(v, drawerAddLayout.getChildCount());
            tvTitle.setText("Customer Confirmation");

            View inwardDetails = v.findViewById(R.id.head);
            InwardDetails inInwardDetails = new InwardDetails(this, this);

            // flag 2: the model is a job card carrying its inward model; otherwise it is the
            // inward model itself.
            flag = getIntent().getIntExtra("flag", 0);
            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inInwardDetails.setContent(inwardDetails, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inInwardDetails.setContent(inwardDetails, inwardListModel);
            }

            // Must run after inwardListModel is assigned, since init reads the estimate from it.
            init(v);
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }
    }

    private void init(View v) {
        TextView tvTotalEstimate = v.findViewById(R.id.tv_total_estimate_value);
        TextView tvEstimatedAmount = v.findViewById(R.id.tv_estimated_amount_value);
        TextView tvDeliveryDate = v.findViewById(R.id.tv_delivery_date_value);
        customerSignature = v.findViewById(R.id.signature_pad);
        advisorSignature = v.findViewById(R.id.signature_pad1);
        ImageView ivReset = v.findViewById(R.id.iv_reset);
        ImageView ivReset1 = v.findViewById(R.id.iv_reset1);
        Button btSave = v.findViewById(R.id.bt_save);
        ivReset.setOnClickListener(this);
        ivReset1.setOnClickListener(this);
        btSave.setOnClickListener(this);

        // The summary is the estimate the previous screen saved into the model.
        DecimalFormat formatter = new DecimalFormat(getResources().getString(R.string.decimal_format));
        String rupeeSign = getResources().getString(R.string.rupee_symbol) + " ";
        // Both amounts go through the same DecimalFormat pattern from resources and get the rupee
        // symbol plus a space in front.
        tvTotalEstimate.setText(rupeeSign + formatter.format(inwardListModel.getEstimationModel().getFinalROTModel().getTotalAmount()));
        tvEstimatedAmount.setText(rupeeSign + formatter.format(inwardListModel.getEstimationModel().getAmount()));
        // Only the separators change, so a date stored as a-b-c shows as a/b/c.
        tvDeliveryDate.setText(inwardListModel.getEstimationModel().getDate().replaceAll("-", "/"));

        // The bitmap is re-read after every finished stroke so it holds the whole signature. It is
        // dropped on clear so that valid() sees an empty pad.
        customerSignature.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                customerBitmap = customerSignature.getSignatureBitmap();
            }

            @Override
            public void onClear() {
                customerBitmap = null;
            }
        });

        // Same bookkeeping for the advisor pad, feeding advisorBitmap.
        advisorSignature.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                advisorBitmap = advisorSignature.getSignatureBitmap();
            }

            @Override
            public void onClear() {
                advisorBitmap = null;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_reset:
                // Clearing the pad fires the listener's onClear, which nulls customerBitmap, so a
                // cleared pad blocks the next save.
                customerSignature.clear();
                break;
            case R.id.iv_reset1:
                advisorSignature.clear();
                break;
            case R.id.bt_save:
                // Nothing is written or sent unless both signatures are present.
                if (valid())
                    callAsync();
                break;
        }
    }

    /**
     * The customer signature is checked first, so at most one missing-signature toast appears per
     * tap.
     */
    private boolean valid() {
        if (customerBitmap == null) {
            toast("Kindly Get Customer Signature");
            return false;
        }
        if (advisorBitmap == null) {
            toast("Kindly Get Service Advisor Signature");
            return false;
        }
        return true;
    }

    /**
     * Writes a signature as a JPEG at quality 100 into the external cache, overwriting the file
     * of an earlier attempt.
     */
    private File saveSignature(Bitmap bitmap, String name) throws IOException {
        // The name is fixed per signer, so each attempt reuses and overwrites the same cache file.
        File file = new File(getExternalCacheDir(), name);
        // The boolean result is ignored; when the file already exists, the FileOutputStream below
        // truncates it anyway.
        file.createNewFile();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compressed into memory first, then written to disk in one call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(bos.toByteArray());
            fos.flush();
        } finally {
            // Closed in finally so the stream is released even if the write fails. The IOException
            // still reaches callAsync's catch, which aborts the save.
            fos.close();
        }
        return file;
    }

    /**
     * Saves the confirmation (inward_save[13], the save of inward class 14): job_order_id, and the
     * two signatures as the parts named after the model's keys, "signature" (customer) and
     * "signatureer" (service advisor). Success goes on to the result screen.
     */
    private void callAsync() {
        // Offline, no files are written and no request is made; the user can tap save again.
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        List<MultipartBody.Part> files = new ArrayList<>();
        try {
            // Both files are written before any part is built, so a failure on either one stops
            // the save before the request exists.
            customerConfirmationModel.setSignature(saveSignature(customerBitmap, "customer_signature.jpg"));
            customerConfirmationModel.setSignatureer(saveSignature(advisorBitmap, "advisor_signature.jpg"));
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), customerConfirmationModel.getSignature());
            // Each part carries its field name and the saved file's name; for example,
            // customer_signature.jpg goes under the signature field.
            files.add(MultipartBody.Part.createFormData("signature", customerConfirmationModel.getSignature().getName(), requestFile));
            RequestBody requestFile1 = RequestBody.create(MediaType.parse("multipart/form-data"), customerConfirmationModel.getSignatureer());
            files.add(MultipartBody.Part.createFormData("signatureer", customerConfirmationModel.getSignatureer().getName(), requestFile1));
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
            return;
        }

        HashMap<String, String> hashMap = new HashMap<>();
        // In job-card mode this is still the id of the inward model taken from the job card.
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));

        RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        // The endpoint is the base url plus the entry at index 13 of inward_save; the map is sent
        // alongside the two file parts.
        final Call<Object> call = apiInterface.HashMpaDetailsFiles(url + getResources().getStringArray(R.array.inward_save)[13], hashMap, files, "");
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            // Each callback path below dismisses the progress view, and so does the catch if
            // enqueueing throws.
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Dismissed before any branch, so the progress view goes away whatever the
                    // reply.
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The untyped body is turned back into JSON text, with
                            // DoubleSerializer handling doubles, so it can be read with
                            // JSONObject. optBoolean treats a missing success field as false.
                            String result = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                // optString yields an empty string when jc_number is absent, which
                                // success() tests with isEmpty to leave out the job card line.
                                customerConfirmationModel.setJc_number(jsonObject.optString("jc_number"));
                                success(jsonObject.optString("message", "Customer confirmation saved"));
                            } else {
                                // The same text is parsed as SuccessModel. The first listed error
                                // wins, then error, then message; nothing is shown when all are
                                // absent.
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(result, SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            except(String.valueOf(e), e);
                        }
                    } else if (response.code() == 401) {
                        // An unauthorised reply ends the session rather than showing an error.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable throwable) {
                    // The connection is re-checked to tell an offline failure from a server one.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable throwable) {
            // If building or enqueueing the callback throws, the progress view is removed here as
            // well.
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }
    }

    /**
     * The result screen (inward class 13) with the same header the estimate screen builds. In
     * job-card mode it gets flag 1 and the job card as model1, so Done returns to the job card.
     * An inward's confirmation ends the inward: its job is initiated next (inward class 15).
     */
    private void success(String message) {
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        // Inward mode skips the result screen and goes straight to inward class 15 with the
        // current flag and the inward model.
        if (flag != 2) {
            intentHelpers.clearAllIntent(false, intentHelpers.getInwardClasses().get(15), flag, inwardListModel, null);
            return;
        }
        Intent intent = new Intent(this, intentHelpers.getInwardClasses().get(13));
        SuccessIntentModel model = new SuccessIntentModel();
        model.setChoice(0);
        model.setIntentAction(getResources().getString(R.string.done));
        model.setTitle("Customer Confirmation");
        model.setIntentClass(0);
        model.setMessage(message);
        // The job card line is added only when the reply carried a non-empty jc_number; otherwise
        // message1 stays unset.
        if (!customerConfirmationModel.getJc_number().isEmpty())
            model.setMessage1(getResources().getString(R.string.jc_no) + " " + customerConfirmationModel.getJc_number());
        model.setSuccess(true);

        SuccessHeaderModel headerModel = new SuccessHeaderModel();
        headerModel.setDate(inwardListModel.getDate() + "   " + inwardListModel.getTime());
        headerModel.setRegStatus(inwardListModel.getReg_status());
        // The registration shown is the first non-empty value among the vehicle, chassis and
        // engine numbers; with all three empty it is left unset.
        if (!inwardListModel.getVehicle_number().isEmpty())
            headerModel.setRegNumber(inwardListModel.getVehicle_number());
        else if (!inwardListModel.getChassis_number().isEmpty())
            headerModel.setRegNumber(inwardListModel.getChassis_number());
        else if (!inwardListModel.getEngine_number().isEmpty())
            headerModel.setRegNumber(inwardListModel.getEngine_number());
        headerModel.setCode(inwardListModel.getJobOrderNumber());
        // Falls back to the driver's name when the customer name is empty.
        if (!inwardListModel.getCustomer_name().isEmpty())
            headerModel.setCustomerName(inwardListModel.getCustomer_name());
        else
            headerModel.setCustomerName(inwardListModel.getDriverName());
        headerModel.setStatus(inwardListModel.getStatus());
        model.setSuccessHeaderModel(headerModel);
        intent.putExtra("model", model);
        if (flag == 2) {
            intent.putExtra("flag", 1);
            intent.putExtra("model1", jobCardListModel);
        }
        intentHelpers.clearAllIntent_(false, intent);
    }
}
