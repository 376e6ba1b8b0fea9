/*
 * Fetches the PSF feedback list for FeedbackActivity. It checks the connection, posts user_id to
 * the feedback_list path under the activity's url with its token, and turns the reply into
 * org.json objects; RetrofitClientInstance delivers that reply on the main thread. A successful
 * reply goes to the tab's listener, and a refused one shows its first error, error or message as a
 * toast. A 401 logs out, and other codes or failures show a server or network toast. The only
 * state is the activity reference that init sets.
 */
package com.pelvero.connect.presenter;

import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.FeedbackActivity;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the feedback lists for the PSF and CDM tabs of FeedbackActivity, through that activity's
 * token, url and messages. init must run before the tabs ask for a list.
 */
public class FeedbackPresenter {

    /**
     * Null until init runs, so a PSF request before then fails on its first use of the activity,
     * while a CDM request never reads it.
     */
    private FeedbackActivity activity;

    public FeedbackPresenter() {
    }

    public void init(FeedbackActivity activity) {
        this.activity = activity;
    }

    /**
     * type 0 (PSF) fetches the server's feedback list and hands its array to loadPSF. type 1 (CDM)
     * has no list to fetch and only calls loadCDM.
     */
    public void getFeedbackList(int type, FeebackListener listener) {
        // Any type other than 0, not only 1, goes to loadCDM without touching the network.
        if (type != 0) {
            listener.loadCDM();
            return;
        }
        // Offline, only a toast is shown and the listener is never called, so the PSF tab gets no
        // list.
        if (!activity.checkConnection()) {
            activity.toast(activity.getResources().getString(R.string.no_network_connection_founded));
            return;
        }
        try {
            RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(activity.token).create(RetroFotAPIInterface.class);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", activity.userModel.getId());
            Call<Object> call = apiInterface.HashMpaDetails(activity.url + activity.getResources().getString(R.string.feedback_list), hashMap);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.code() == 200) {
                        try {
                            // The untyped body of maps, lists and numbers is written back to JSON
                            // text so org.json can read it.
                            String result = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().toJson(response.body());
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optBoolean("success")) {
                                // A missing list shows as an empty one.
                                JSONArray feedbackList = jsonObject.optJSONArray("feedback_list");
                                listener.loadPSF(feedbackList != null ? feedbackList : new JSONArray());
                            } else {
                                SuccessModel successModel = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create().fromJson(result, SuccessModel.class);
                                // The first entry of errors comes first, then error, then message;
                                // with none of them nothing is shown.
                                if (successModel.getErrors().size() > 0) {
                                    activity.toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    activity.toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    activity.toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable e) {
                            activity.except(String.valueOf(e), e);
                        }
                    } else if (response.code() == 401) {
                        // A 401 means the server refused the token, so the user is logged out
                        // instead of seeing a toast.
                        activity.logout(true);
                    } else {
                        activity.toast(activity.getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The connection is checked again to tell a lost network from any other
                    // failure.
                    if (!activity.checkConnection()) {
                        activity.toast(activity.getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        activity.toast(activity.getResources().getString(R.string.server_error));
                    }
                }
            });
        } catch (Throwable e) {
            // Catches failures while building or queuing the call; the listener is not called on
            // this path.
            activity.except(String.valueOf(e), e);
        }
    }

    /**
     * Implemented by the two feedback tabs; each uses the callback of its own type.
     */
    public interface FeebackListener {
        void loadPSF(JSONArray jsonArray);

        void loadCDM();
    }
}
