/*
 * Runs a camera QR scanner inside the drawer screen and sends each decoded code to the server, in
 * one of two modes chosen by the "flag" intent extra. onCreate builds the layout and loads the
 * saved user model. init fills the outlet, date and time header. onResume registers the
 * clock-change receiver and calls initateCapture, which checks permissions before
 * cameraStartPreview creates the scanner. Each decode beeps and passes the text to
 * sendDecryptData, then restarts the preview. In mode 0 a punch request goes out with device id,
 * location and address, and success opens AttendanceActivity; in mode 1 the code is sent as a user
 * id and success opens a kanban screen.
 */
package com.pelvero.connect.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelvero.connect.Constant;
import com.pelvero.connect.R;
import com.pelvero.connect.models.PunchDataModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.models.UserModel;
import com.pelvero.connect.recievers.TimeBroadCastReciever;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements TimeCastListener so the receiver registered in onResume can call onTimeChanges on
 * this screen.
 */
public class KanbanQrScanActivity extends BaseDrawerActivity implements View.OnClickListener, TimeBroadCastReciever.TimeCastListener{
    private CodeScannerView scannerView;
    private CodeScanner mCodeScanner;
    private ImageView iv_rotate;
    private TimeBroadCastReciever timeBroadCastReciever;
    /**
     * Last decoded text, kept in a field so showPopup can send the same code again after the lunch
     * choice.
     */
    private String scanResult;
    /**
     * scanFlag is copied from the "flag" extra in cameraStartPreview; lunchNeeded is sent as
     * "lunch_need" and stays 0 unless a showPopup button sets it.
     */
    private int scanFlag, lunchNeeded;
    /**
     * These three flags are written only by getLocation; canGetLocation is only ever set to true
     * in the code shown.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    /**
     * Coordinates of the last fix getLocation found; left unchanged when no fix is available.
     */
    double latitude,longitude;
    /**
     * Kept between calls, so when no provider is enabled getLocation returns the fix from an
     * earlier call, or null if there was none.
     */
    Location location; // location
    /**
     * Passed to requestLocationUpdates together with MIN_TIME_BW_UPDATES: at most one update per
     * 60000 ms and per 10 m of movement.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private static final long MIN_TIME_BW_UPDATES = 60000 ; // 1 minute
    /**
     * Assigned only inside getLocation; onDestroy checks it for null before removing the listener.
     */
    protected LocationManager locationManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Mode 0 is the punch screen with the header shown; mode 1 is the job-card screen,
            // with the title set and the header hidden by init.
            int flag=getIntent().getIntExtra("flag", 0);
            setContentView(R.layout.drawer_activity);
            if(flag==0){
                setDrawerComponents(0);
            } else{
                setDrawerComponents(1);
                tvTitle.setText(R.string.my_job_cards);
            }
            // Inflated without attaching (false), then added as the last child of drawerAddLayout
            // on the next line.
            ConstraintLayout llLayout = (ConstraintLayout) (getLayoutInflater().inflate(R.layout.activity_kanban_qr_scan, drawerAddLayout, false));
            drawerAddLayout.addView(llLayout, drawerAddLayout.getChildCount());
            // init runs before userModel is loaded below; an exception while building the header
            // inside init only hides the header views.
            init(llLayout,flag);
            // scannerView must be set here, before onResume, because cameraStartPreview binds the
            // CodeScanner to it.
            scannerView = findViewById(R.id.scanner_view);
            // The preference file is the first sharedPrefs entry. With no saved "user_model", Gson
            // parses "" to null, leaving userModel null.
            SharedPreferences sharedPreferences = this.getSharedPreferences(getResources().getStringArray(R.array.sharedPrefs)[0], Context.MODE_PRIVATE);
            // DoubleSerializer is registered for Double; the same Gson setup is repeated for the
            // network responses below.
            Gson gson=new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
            userModel=gson.fromJson(sharedPreferences.getString("user_model",""), UserModel.class);
        } catch (Throwable e) {
            // Any failure in setup goes to the base class except handler instead of crashing
            // onCreate.
            except(String.valueOf(e), e);
        }
        // The camera is chosen only when mCodeScanner is created, so switching means toggling
        // Constant.back and relaunching the activity, in the same mode.
        iv_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constant.back is static, so the flipped value carries over into the new instance
                // started below.
                if(Constant.back) {
                    Constant.back = false;
                } else {
                    Constant.back = true;
                }
                Intent intent = new Intent(KanbanQrScanActivity.this, KanbanQrScanActivity.class);
                intent.putExtra("flag", getIntent().getIntExtra("flag", 0));
                startActivity(intent);
                // Finishing this instance leaves a single scanner screen on the back stack; its
                // onPause releases the camera.
                finish();
            }
        });
    }

    /**
     * Wires the back button, keeps a reference to the rotate icon for onCreate, asks for location
     * permission and fills or hides the header depending on the mode.
     */
    private void init(ConstraintLayout llLayout,int flag) {
        Button bt_back = (Button) llLayout.findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);
        TextView tv_location=llLayout.findViewById(R.id.tv_location);
        TextView tv_date=llLayout.findViewById(R.id.tv_date);
        TextView tv_time=llLayout.findViewById(R.id.tv_time);
        iv_rotate=llLayout.findViewById(R.id.iv_rotate);
        // The request does not block; init goes on with request code 44 whether or not the user
        // has answered yet.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION  }, 44);
        }
        if(flag==1){
            tv_location.setVisibility(View.GONE);
            tv_date.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
        } else {
            try {
                // A null anywhere in the employee/outlet chain throws, and the catch then hides
                // all three header views.
                tv_location.setText(userModel.getEmployee().getOutlet().getAxName());
                Date currentTime = Calendar.getInstance().getTime();
                // Date reads day/month/year followed by " - " and the full English weekday name
                // from the "EEEE" pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                String date = sdf.format(currentTime.getTime());
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                String day = sdf1.format(currentTime.getTime());
                tv_date.setText(date + " - " + day);
                // "hh:mm aa" gives 12-hour time with an AM/PM marker; it is set once and not
                // refreshed while the screen is open.
                SimpleDateFormat sdf3 = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                tv_time.setText(sdf3.format(currentTime.getTime()));
            } catch (Throwable e) {
                e.printStackTrace();
                tv_location.setVisibility(View.GONE);
                tv_date.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the ANDROID_ID secure setting, or the empty string when reading it throws.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clock changes reach this screen (its onTimeChanges) while it is shown.
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // A new receiver is created on each resume and unregistered in onPause, so registrations
        // stay paired.
        timeBroadCastReciever = new TimeBroadCastReciever(this);
        registerReceiver(timeBroadCastReciever, timeFilter);
        // Starts capture on every resume, because onPause releases the camera each time.
        initateCapture();
    }
    /**
     * On the first call (mCodeScanner null) the scanner is built only once the permissions are
     * granted; later calls just restart the existing scanner's preview.
     */
    private void initateCapture(){
        try {
            if (mCodeScanner == null) {
                RxPermissions rxPermissions = new RxPermissions(this);
                // On Android 13 and above media-image permission replaces the storage permissions
                // asked for on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (rxPermissions.isGranted(Manifest.permission.CAMERA) && rxPermissions.isGranted(Manifest.permission.READ_MEDIA_IMAGES)) {
                        cameraStartPreview();
                    } else {
                        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES
                        ).subscribe(aBoolean -> {
                            if (aBoolean) {
                                cameraStartPreview();
                            } else {
                                toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                // After a refusal the user gets a toast and
                                // IntentHelpers.permissionIntent; mCodeScanner stays null, so the
                                // next resume asks again.
                                IntentHelpers helpers = new IntentHelpers(this, this);
                                helpers.permissionIntent();
                            }
                        });
                    }
                } else {
                    if (rxPermissions.isGranted(Manifest.permission.CAMERA) && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        cameraStartPreview();
                    } else {
                        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                        ).subscribe(aBoolean -> {
                            if (aBoolean) {
                                cameraStartPreview();
                            } else {
                                toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                IntentHelpers helpers = new IntentHelpers(this, this);
                                helpers.permissionIntent();
                            }
                        });
                    }
                }
            }else{
                // Reached on later resumes; the resources freed in onPause are reopened by
                // startPreview.
                mCodeScanner.startPreview();
            }
        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);

        }
    }

    /**
     * Builds the scanner on scannerView, picks the camera from Constant.back, starts the preview
     * and installs the decode callback.
     */
    private void cameraStartPreview()
    {
        // counts the setup steps reached, logged if the camera fails
        int flag=0;
        try {
            // The mode is read again here so the decode callback and showPopup send to the same
            // endpoint that onCreate set up.
            scanFlag=getIntent().getIntExtra("flag",0);
            mCodeScanner = new CodeScanner(this, scannerView);
            flag++;
            if(Constant.back){
                mCodeScanner.setCamera(CodeScanner.CAMERA_BACK);
            }else{
                mCodeScanner.setCamera(CodeScanner.CAMERA_FRONT);
            }
            flag++;
            mCodeScanner.startPreview();
            // The decode callback is wrapped in runOnUiThread so the tone, handler posts and
            // toasts all run on the main thread.
            mCodeScanner.setDecodeCallback(result -> runOnUiThread(() -> {
                // The generator is released after 500 ms, the same length as the tone, so each
                // scan frees its own instance.
                final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                tg.startTone(ToneGenerator.TONE_CDMA_PIP,500);
                new Handler().postDelayed(tg::release, 500);
                scanResult=result.getText();
                if(scanResult != null){
                    // Both values of isCanteenAvail lead to the same send-and-restart steps; a
                    // null user model makes this line throw inside the callback.
                    if(userModel.getEmployee().getOutlet().getIsCanteenAvail()==1){
                        sendDecryptData(scanResult,scanFlag);
                        // In the library's default single-scan mode the preview stops after a
                        // decode; this restarts scanning 1.5 s later.
                        new Handler().postDelayed(() -> mCodeScanner.startPreview(), 1500);
                    }else{
                        sendDecryptData(scanResult,scanFlag);
                        new Handler().postDelayed(() -> mCodeScanner.startPreview(), 1500);
                    }

                }
            }));
        }catch (Exception e){
            // The logged count tells how far setup got: 0 means construction failed, 1 camera
            // selection, 2 preview start or callback setup.
            Log.d("Error_Cam",""+flag);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume; releasing the scanner frees
        // the camera for the next resume or a relaunched instance.
        super.onPause();
        unregisterReceiver(timeBroadCastReciever);
        if(mCodeScanner!=null) {
            mCodeScanner.releaseResources();
        }
    }

    @Override
    protected void onDestroy() {
        // locationManager is null unless getLocation has run, that is, unless a code was sent.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListenerGPS);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_back:
                onBackPressed();
                break;
        }
    }
    /**
     * Sends the scanned text to one of two endpoints by flag; any other flag value sends nothing.
     * Device id and location are looked up for both modes but are sent only in mode 0.
     */
    private void sendDecryptData(String encrypted_id, int flag) {
        String deviceIMEI = getDeviceId(this);
        Log.d("imei",deviceIMEI);
        Location location=getLocation();
        // When there is no fix the location field is sent as the empty string rather than left
        // out.
        String locat=location != null ? getAddress(location.getLatitude(),location.getLongitude()) : "";
        Log.d("location",locat);
        if (flag==0){
            // Without a connection the user gets a toast and no request is made, so the progress
            // dialog never appears.
            if(!checkConnection()){
                toast(getResources().getString(R.string.no_network_connection_founded));
                return;
            }
            // token and url come from the base activity; the endpoint path is appended from a
            // string resource.
            RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, String> hmap = new HashMap();
            // encrypted_id is the raw decoded QR text, passed through String.valueOf unchanged.
            hmap.put("encrypted_id",String.valueOf(encrypted_id));
            hmap.put("lunch_need", String.valueOf(lunchNeeded));
            hmap.put("imei",deviceIMEI);
            hmap.put("login_device","mobile");
            hmap.put("location",locat);
            Call callFCMSend = rfapii.HashMpaDetails((url+getResources().getString(R.string.employee_pkg__punch)), hmap);
            ProgressBarHelper progressBarHelper=new ProgressBarHelper(this,this);
            try {
                // The progress dialog is shown before enqueue, and every callback path below
                // dismisses it.
                progressBarHelper.showProgress(false,callFCMSend);
                callFCMSend.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.code() == 200) {
                            try{
                                // The body arrives as a generic Object, so it is turned back into
                                // JSON text to be read with org.json.
                                String resp = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                                JSONObject object=new JSONObject(resp);
                                // A missing "success" reads as false and falls through to the
                                // error branch.
                                if(object.optBoolean("success")){
                                    Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                    // Fields are copied out of data.punch_user into one flat
                                    // object, which Gson then maps onto PunchDataModel.
                                    JSONObject jsonData=new JSONObject();
                                    jsonData.put("message",object.optString("message"));
                                    JSONObject data=object.optJSONObject("data");
                                    // A missing "data" object makes this throw a
                                    // NullPointerException, which the RuntimeException catch
                                    // prints without a toast.
                                    jsonData.put("punch_user",data.optJSONObject("punch_user"));
                                    // shift_start_time goes to "shift_time" and shift_end_time to
                                    // "shift_time_".
                                    jsonData.put("shift_time",data.optJSONObject("punch_user").optString("shift_start_time"));
                                    jsonData.put("shift_time_",data.optJSONObject("punch_user").optString("shift_end_time"));
                                    // shift_name is added only when a shift object is present, so
                                    // it is absent from the model otherwise.
                                    if(data.optJSONObject("punch_user").optJSONObject("shift")!=null) {
                                        jsonData.put("shift_name", data.optJSONObject("punch_user").optJSONObject("shift").optString("name"));
                                    }
                                    jsonData.put("action",data.optString("action"));
                                    jsonData.put("name", data.optJSONObject("punch_user").optString("name"));
                                    jsonData.put("ecode", data.optJSONObject("punch_user").optString("ecode"));
                                    jsonData.put("punch_data_", data.optJSONObject("punch_user").optJSONObject("punch_data"));
                                    jsonData.put("punch_out_method_list",data.optJSONArray("punch_out_method_list"));
                                    PunchDataModel punchDataModel=gson.fromJson(jsonData.toString(),PunchDataModel.class);
                                    IntentHelpers helpers=new IntentHelpers(KanbanQrScanActivity.this, KanbanQrScanActivity.this);
                                    Intent intent= new Intent(KanbanQrScanActivity.this, AttendanceActivity.class);
                                    // Passing the model as an extra requires PunchDataModel to be
                                    // Serializable or Parcelable.
                                    intent.putExtra("model", punchDataModel);
                                    intent.putExtra("encrypted_id", String.valueOf(encrypted_id));
                                    helpers.forwardIntent(intent);
                                }else{
                                    // For a failed result the first entry of errors wins, then
                                    // error, then message; if none is set, no toast is shown.
                                    SuccessModel successModel=new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(),SuccessModel.class);
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    }else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    }else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            } catch (JSONException | RuntimeException e) {
                                e.printStackTrace();
                            }
                        }else if(response.code() == 401){
                            // A 401 logs the user out through the base class.
                            logout(true);
                        } else {
                            // Other HTTP codes show the response's reason phrase.
                            toast(response.message());
                        }
                        progressBarHelper.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Offline gets the connection toast, any other failure the server error.
                        if(!checkConnection())
                        {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        }
                        else
                        {
                            toast(getResources().getString(R.string.server_error));
                        }
                        progressBarHelper.dismissProgress();
                    }
                });
            } catch (Throwable e) {
                // A synchronous failure while showing progress or enqueueing is reported through
                // except and the dialog is closed.
                except(String.valueOf(e), e);
                progressBarHelper.dismissProgress();
            }
        }else if(flag==1){
            if(!checkConnection()){
                toast(getResources().getString(R.string.no_network_connection_founded));
                return;
            }
            RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
            HashMap<String, String> hmap = new HashMap();
            hmap.put("user_id",String.valueOf(encrypted_id));
            Call callFCMSend = rfapii.HashMpaDetails((url+getResources().getString(R.string.my_job_card_list)), hmap);
            ProgressBarHelper progressBarHelper=new ProgressBarHelper(this,this);
            try {
                progressBarHelper.showProgress(false,callFCMSend);
                callFCMSend.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.code() == 200) {
                            try{
                                String resp = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                                JSONObject object=new JSONObject(resp);
                                if(object.optBoolean("success")){
                                    // Navigation happens only when a user_details object is
                                    // present; a success without it does nothing visible.
                                    if(object.optJSONObject("user_details")!=null){
                                        IntentHelpers helpers =new IntentHelpers(KanbanQrScanActivity.this, KanbanQrScanActivity.this);
                                        // The target screen is the third entry of
                                        // getKanbanClasses, and it receives the scanned id as
                                        // "user_id".
                                        Class aClass =helpers.getKanbanClasses().get(2);
                                        Intent intent = new Intent(KanbanQrScanActivity.this, aClass);
                                        intent.putExtra("user_id",encrypted_id);
                                        helpers.forwardIntent(intent);
                                    }
                                }else{
                                    SuccessModel successModel=new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(object.toString(),SuccessModel.class);
                                    if (successModel.getErrors().size() > 0) {
                                        toast(successModel.getErrors().get(0));
                                    }else if (successModel.getError() != null) {
                                        toast(successModel.getError());
                                    }else if (successModel.getMessage() != null) {
                                        toast(successModel.getMessage());
                                    }
                                }
                            } catch (Throwable e) {
                                except(String.valueOf(e), e);
                            }
                        } else if(response.code() == 401){
                            logout(true);
                        } else {
                            // In this mode, unlike mode 0, any other HTTP code shows the generic
                            // server error instead of the reason phrase.
                            toast(getResources().getString(R.string.server_error));
                        }
                        progressBarHelper.dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        if(!checkConnection())
                        {
                            toast(getResources().getString(R.string.no_network_connection_founded));
                        }
                        else
                        {
                            toast(getResources().getString(R.string.server_error));
                        }
                        progressBarHelper.dismissProgress();
                    }
                });
            } catch (Throwable e) {
                progressBarHelper.dismissProgress();
                except(String.valueOf(e), e);
            }
        }
    }

    @Override
    public void onTimeChanges(boolean back) {
        toast("Time Changed");
    }

    /**
     * Reverse-geocodes one result and joins eight of its fields with newlines. A field that is
     * null shows up as the text "null", for example when the postal code is missing.
     */
    public String getAddress(double lat, double lng) {
        String add="";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            // With no result the empty string is returned, the same as the no-fix case in
            // sendDecryptData.
            if (addresses == null || addresses.isEmpty()) {
                return add;
            }
            Address obj = addresses.get(0);
            add = obj.getAddressLine(0);
            add = add + "\n" + obj.getCountryName();
            add = add + "\n" + obj.getCountryCode();
            add = add + "\n" + obj.getAdminArea();
            add = add + "\n" + obj.getPostalCode();
            add = add + "\n" + obj.getSubAdminArea();
            add = add + "\n" + obj.getLocality();
            add = add + "\n" + obj.getSubThoroughfare();

            Log.v("IGA", "Address" + add);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return add;
    }

    /**
     * Looks up the network fix first and uses GPS only as a fallback; each call also registers
     * locationListenerGPS again.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers disabled nothing is looked up and the location field from an
            // earlier call is returned.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission( this,  android.Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {
                    }
                    // The network branch also asks for GPS_PROVIDER updates, delivered to the same
                    // GPS listener.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListenerGPS);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission( this,  android.Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {
                        }
                        // The network fix is read directly; if it is null, the GPS block below
                        // gets its chance.
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // GPS is used when the network provider is off or gave no fix, through the
                    // best-accuracy helper rather than a single provider.
                    if (!isNetworkEnabled || location == null) {
                        if ( ActivityCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission( this,  android.Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {
                        }
                        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListenerGPS);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location=getLastKnownLocation();
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Scans every enabled provider's last fix and keeps the one with the smallest accuracy radius;
     * for example 12 m from gps beats 30 m from network. Returns null when no provider has a fix.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Registered by getLocation and removed in onDestroy; it only shows updates as a toast and
     * does not change latitude, longitude or location.
     */
    LocationListener locationListenerGPS = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            String msg = "New Latitude: " + location.getLatitude() + "New Longitude: " + location.getLongitude();
            Toast.makeText(KanbanQrScanActivity.this, msg, Toast.LENGTH_LONG).show();

        }

        // The remaining callbacks are required by the interface and do nothing.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    /**
     * Full-screen lunch prompt: each button sets lunchNeeded, closes the dialog, sends the stored
     * scanResult with scanFlag and restarts the preview after 1.5 s.
     */
    private void showPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_food_alert, null);
        Button bt_no = popupView.findViewById(R.id.bt_no);
        Button bt_yes = popupView.findViewById(R.id.bt_yes);
        Dialog mBuilder = new Dialog(this);
        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBuilder.setContentView(popupView);
        mBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps and back are both disabled, so the dialog closes only through one of the
        // two buttons.
        mBuilder.setCanceledOnTouchOutside(false);
        mBuilder.setCancelable(false);
        // The window is stretched to MATCH_PARENT both ways over a transparent background, so the
        // layout controls what is visible.
        mBuilder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBuilder.show();
        bt_no.setOnClickListener(v -> {
            // A "no" sends lunch_need 0; the value stays in the field for later mode-0 sends until
            // a button changes it.
            lunchNeeded = 0;
            mBuilder.dismiss();
            sendDecryptData(scanResult,scanFlag);
            new Handler().postDelayed(() -> mCodeScanner.startPreview(), 1500);
        });
        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lunchNeeded = 1;
                mBuilder.dismiss();
                sendDecryptData(scanResult,scanFlag);
                new Handler().postDelayed(() -> mCodeScanner.startPreview(), 1500);
            }
        });
    }
}
