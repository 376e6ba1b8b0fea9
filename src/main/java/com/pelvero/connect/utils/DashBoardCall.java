/*
 * Requests fresh dashboard counts and pushes them into the dashboard through
 * DashboardActivityInterface.show_the_counts. callApi checks the connection, posts user_id to the
 * dashboard path under the activity's url with its token, and parses the reply into
 * DashboardResponseModel. A refused reply shows its first error, error or message, a 401 logs out,
 * and other codes or failures show a server or network toast. The activity supplies the connection
 * check, token, url, toasts and logout. The refresh spinner passed in is stopped when the call
 * ends or cannot start for lack of network.
 */
package com.pelvero.connect.utils;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.BaseDrawerActivity;
import com.pelvero.connect.interfaces.DashboardActivityInterface;
import com.pelvero.connect.models.DashboardResponseModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the dashboard counts for a user and hands them to the dashboard. The counts are read
 * from user.vehicle_details of the reply, as the dashboard reads them from the stored user.
 */
public class DashBoardCall {

    /**
     * Used only to read string resources.
     */
    private Context context;
    /**
     * The activity also receives parse errors through except, so failures surface on the screen
     * that made the call.
     */
    private BaseDrawerActivity baseDrawerActivity;
    private DashboardActivityInterface dashboardActivityInterface;

    public DashBoardCall(Context context, BaseDrawerActivity baseDrawerActivity, DashboardActivityInterface dashboardActivityInterface) {
        this.context = context;
        this.baseDrawerActivity = baseDrawerActivity;
        this.dashboardActivityInterface = dashboardActivityInterface;
    }

    /**
     * Sends user_id to the dashboard path and stops the refresh spinner when the reply or failure
     * comes. isOpened is taken as the dashboard passes it; the counts do not depend on it.
     */
    public void callApi(SwipeRefreshLayout swipeRefreshLayout, String userId, boolean isOpened) {
        // Offline, no callback will come, so the spinner is stopped here before returning.
        if (!baseDrawerActivity.checkConnection()) {
            baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        RetroFotAPIInterface rfapii = new RetrofitClientInstance().getRetrofitInstance(baseDrawerActivity.token).create(RetroFotAPIInterface.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        Call<Object> call = rfapii.HashMpaDetails(baseDrawerActivity.url + context.getResources().getString(R.string.dashboard), params);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The spinner stops before the code is looked at, so it stops whatever the reply
                // holds.
                swipeRefreshLayout.setRefreshing(false);
                if (response.code() == 200) {
                    try {
                        Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                        // The untyped body is written back to JSON text and read again, first as
                        // DashboardResponseModel and, when that fails the success test, as
                        // SuccessModel.
                        String json = gson.toJson(response.body());
                        DashboardResponseModel model = gson.fromJson(json, DashboardResponseModel.class);
                        if (model.isSuccess()) {
                            // A success reply without a user makes this line throw, which the
                            // catch reports, and no counts are shown.
                            InventryItemsModel counts = model.getUserModel().getVehicleDetails();
                            // The same members as the dashboard's own first fill: value is inward,
                            // id_ outward, todayWIPvehicles WIP and remarks UD.
                            if (counts != null) {
                                // Without vehicle_details nothing is passed on and the dashboard
                                // keeps its earlier counts.
                                dashboardActivityInterface.show_the_counts(counts.getValue(), counts.getId_(), counts.getTodayWIPvehicles(), counts.getRemarks());
                            }
                        } else {
                            SuccessModel successModel = gson.fromJson(json, SuccessModel.class);
                            // The first entry of errors wins over error, and error over message;
                            // with none of them, nothing is shown.
                            if (successModel.getErrors().size() > 0) {
                                baseDrawerActivity.toast(successModel.getErrors().get(0));
                            } else if (successModel.getError() != null) {
                                baseDrawerActivity.toast(successModel.getError());
                            } else if (successModel.getMessage() != null) {
                                baseDrawerActivity.toast(successModel.getMessage());
                            }
                        }
                    } catch (Throwable t) {
                        baseDrawerActivity.except(String.valueOf(t), t);
                    }
                } else if (response.code() == 401) {
                    // A 401 logs out rather than showing a toast.
                    baseDrawerActivity.logout(true);
                } else {
                    baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                // Checking the connection again tells a lost network from a server failure.
                if (!baseDrawerActivity.checkConnection()) {
                    baseDrawerActivity.toast(context.getResources().getString(R.string.no_network_connection_founded));
                } else {
                    baseDrawerActivity.toast(context.getResources().getString(R.string.server_error));
                }
            }
        });
    }
}
