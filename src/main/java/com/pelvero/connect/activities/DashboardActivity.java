/*
 * Home screen that shows the user's name, outlet, current date and four counts. The counts start
 * from values stored in userModel and are refreshed through DashBoardCall. The activity registers
 * itself through Constant as a DashboardActivityInterface, so the code holding that interface can
 * push new counts into show_the_counts. A refresh runs on a swipe, or in onResume once a
 * permission request comes back fully granted. The permission set checked depends on the API
 * level.
 */
package com.pelvero.connect.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelvero.connect.Constant;
import com.pelvero.connect.R;
import com.pelvero.connect.interfaces.DashboardActivityInterface;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.utils.DashBoardCall;
import com.pelvero.connect.utils.IntentHelpers;

public class DashboardActivity extends BaseDrawerActivity implements View.OnClickListener, DashboardActivityInterface {

    /**
     * Passed to DashBoardCall on every refresh. Nothing in this class assigns it, so here it keeps
     * its default of false.
     */
    public boolean isOpened;
    private TextView tvInwardCount, tvOutwardCount, tvWIPcount, tvUDcount;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            Constant.setDashboardActivityInterface(this);
            setDrawerComponents(0);
            // This local shadows the field. init then stores into the field whatever view carries
            // R.id.swipeRefreshLayout inside this root.
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getLayoutInflater().inflate(R.layout.activity_dashboard, drawerAddLayout, false);
            drawerAddLayout.addView(swipeRefreshLayout, drawerAddLayout.getChildCount());
            init(swipeRefreshLayout);
        } catch (Throwable e) {
            e.printStackTrace();
            except(String.valueOf(e), e);
        }
    }

    private void init(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            callApi(swipeRefreshLayout);
        });
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvOutlet = findViewById(R.id.tv_outlet);
        tvInwardCount = findViewById(R.id.tv_inward_count);
        tvOutwardCount = findViewById(R.id.tv_outward_count);
        tvWIPcount = findViewById(R.id.tv_wip_count);
        tvUDcount = findViewById(R.id.tv_ud_count);
        TextView tvDate = findViewById(R.id.tv_date);
        tvName.setText(userModel.getName());

        // The starting counts are taken from these fields: inward from getValue, outward from
        // getId_, WIP from getTodayWIPvehicles and UD from getRemarks. When there is no vehicle
        // details model, the views keep their layout text.
        InventryItemsModel inventryItemsModel = userModel.getVehicleDetails();
        if (inventryItemsModel != null) {
            tvInwardCount.setText(inventryItemsModel.getValue());
            tvOutwardCount.setText(inventryItemsModel.getId_());
            tvWIPcount.setText(inventryItemsModel.getTodayWIPvehicles());
            tvUDcount.setText(inventryItemsModel.getRemarks());
        }

        tvDate.setText(userModel.getCurrentDate());
        // The outlet's AX name is preferred, and the plain name is used only when the AX name is
        // empty.
        if (userModel.getEmployee().getOutlet().getAxName().isEmpty()) {
            tvOutlet.setText(userModel.getEmployee().getOutlet().getName());
        } else {
            tvOutlet.setText(userModel.getEmployee().getOutlet().getAxName());
        }
    }

    private void callApi(SwipeRefreshLayout swipeRefreshLayout) {
        // Each refresh sends the user id and isOpened, and the swipe layout is passed along as
        // well.
        new DashBoardCall(this, this, this).callApi(swipeRefreshLayout, userModel.getId(), isOpened);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RxPermissions rxPermissions = new RxPermissions(this);
        // From API 33 onward, READ_MEDIA_IMAGES is checked in place of the read and write storage
        // permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            boolean isRecordAudioGranted = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
            boolean isCameraGranted = rxPermissions.isGranted(Manifest.permission.CAMERA);
            boolean isReadMedaiPermissionGranted = rxPermissions.isGranted(Manifest.permission.READ_MEDIA_IMAGES);
            // A request is made only when a permission is missing. When all are already granted,
            // onResume makes no call, and the counts stay as init or the last push left them.
            if (!isRecordAudioGranted || !isCameraGranted || !isReadMedaiPermissionGranted) {
                // The request emits a single boolean, which is true only if every requested
                // permission is granted.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES).subscribe(aBoolean -> {
                    if (aBoolean) {
                        callApi(swipeRefreshLayout);
                    } else {
                        toast(getResources().getString(R.string.kindly_allow_required_permissions));
                        // On denial the user is told why and handed to
                        // IntentHelpers.permissionIntent.
                        new IntentHelpers(this, this).permissionIntent();
                    }
                });
            }
        } else {
            boolean isRecordAudioGranted = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
            boolean isCameraGranted = rxPermissions.isGranted(Manifest.permission.CAMERA);
            boolean isReadPermissionGranted = rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean isWritePermissionGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!isRecordAudioGranted || !isCameraGranted || !isReadPermissionGranted || !isWritePermissionGranted) {
                // Below API 33 the same flow runs with four permissions, and one grant of all four
                // triggers a refresh.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(aBoolean -> {
                    if (aBoolean) {
                        callApi(swipeRefreshLayout);
                    } else {
                        toast(getResources().getString(R.string.kindly_allow_required_permissions));
                        new IntentHelpers(this, this).permissionIntent();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The View parameter lets this method be wired as a layout click handler. Any exception from
     * starting the profile screen is rethrown unchecked.
     */
    public void callProfile(View view) {
        try {
            startActivity(new Intent(DashboardActivity.this, ProfileActivity.class));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void show_the_counts(String inline_count, String inline_out_count, String WIP_count, String UD_count) {
        // The four values are written in the same order as the parameters: inward, outward, WIP,
        // UD.
        tvInwardCount.setText(inline_count);
        tvOutwardCount.setText(inline_out_count);
        tvWIPcount.setText(WIP_count);
        tvUDcount.setText(UD_count);

    }
}
