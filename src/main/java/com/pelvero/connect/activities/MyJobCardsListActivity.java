/*
 * Shows one user's job cards. onCreate places the activity_my_job_cards layout in the drawer
 * frame, then callValues posts the user_id from the launching intent to the job-card list
 * endpoint. On a 200 response with success true, the user_details block is flattened into a user
 * object and combined with my_job_card_list into a MyJobModel. init then binds that model to the
 * header views and a RecyclerView adapter. Tapping a row calls callbyPosition, which forwards the
 * user and the chosen card to MyJobCardsLabourActivity. myJobModel is set only after a successful
 * load, so init and callbyPosition rely on that order.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.MyJobCardListAdapter;
import com.pelvero.connect.interfaces.IntentCallInterface;
import com.pelvero.connect.models.MyJobModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.CircleImageView;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyJobCardsListActivity extends BaseDrawerActivity implements View.OnClickListener, IntentCallInterface {

    private RecyclerView rvMyJobCards;
    /**
     * Assigned only in the success branch of the network callback. Both init and callbyPosition
     * read it.
     */
    private MyJobModel myJobModel;
    private MyJobCardListAdapter myJobCardListAdapter;

    /**
     * Activity Create onCreate Method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout scrollView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_my_job_cards, drawerAddLayout, false);
            // Added at index getChildCount(), so the page goes after any children the drawer frame
            // already holds.
            drawerAddLayout.addView(scrollView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.my_job_cards));

            // A missing extra gives null here; the request below reads the same extra again rather
            // than this parameter.
            String user_id = getIntent().getStringExtra("user_id");
            callValues(user_id, scrollView);
        } catch (Throwable e) {
            except(e+"",e);
        }
    }

    /**
     * function for call API parameter passing for API call
     */

    private void callValues(String user_id, View scrollView) {

        // With no connection the method toasts and returns before any request, so the header and
        // list stay unfilled.
        if (!checkConnection()) {
            toast(getResources().getString(R.string.no_network_connection_founded));
            return;
        }

        //get bearer token and initiate retrofit services
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", getIntent().getStringExtra("user_id"));
        // The endpoint is the base url plus the my_job_card_list string resource, and the map
        // supplies the request fields.
        Call<Object> myJobModelCall = retroFotAPIInterface.HashMpaDetails(url + getResources().getString(R.string.my_job_card_list), hashMap);

        //get progress bar to show loading and initiate helper class
        ProgressBarHelper progressBarHelper = new ProgressBarHelper
                (MyJobCardsListActivity.this, MyJobCardsListActivity.this);

        try {
            //it will generate loading in screen
            progressBarHelper.showProgress(false, myJobModelCall);

            myJobModelCall.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Only 200 is parsed. 401 ends the session and any other code shows the server
                    // error toast.
                    if (response.code() == 200) {

                        try {
                            //get all data in response
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String myprofile = gson.toJson(response.body());

                            JSONObject jsonObject = new JSONObject(myprofile);

                            //it will be success in response
                            if (jsonObject.optBoolean("success")) {
                                //get User model key from response
                                JSONObject user_detailsJSONObject = jsonObject.optJSONObject("user_details");
                                // Reshapes the server fields into the keys the model reads: ecode
                                // becomes e_code, designation becomes role,
                                // employee.outlet.state.code becomes state and
                                // employee.outlet.ax_name becomes outlet.
                                JSONObject myJobCardUserModelJson = new JSONObject();

                                //if user detail is not null then add values to user model json
                                if (user_detailsJSONObject != null) {
                                    myJobCardUserModelJson.put("id", user_detailsJSONObject.optString("id"));
                                    myJobCardUserModelJson.put("name", user_detailsJSONObject.optString("name"));
                                    myJobCardUserModelJson.put("e_code", user_detailsJSONObject.optString("ecode"));

                                    // state and outlet are written only when both employee and
                                    // outlet exist. state also needs outlet.state, so a missing
                                    // state still leaves outlet filled.
                                    if (user_detailsJSONObject.optJSONObject("employee") != null && user_detailsJSONObject.optJSONObject("employee").optJSONObject("outlet") != null) {
                                        JSONObject state = null;
                                        if (user_detailsJSONObject.optJSONObject("employee").optJSONObject("outlet").optJSONObject("state") != null) {
                                            state = user_detailsJSONObject.optJSONObject("employee").optJSONObject("outlet").optJSONObject("state");
                                            myJobCardUserModelJson.put("state", state.optString("code"));
                                        }

                                        JSONObject outlet = user_detailsJSONObject.optJSONObject("employee").optJSONObject("outlet");
                                        myJobCardUserModelJson.put("outlet", outlet.optString("ax_name"));
                                    }

                                    myJobCardUserModelJson.put("role", user_detailsJSONObject.optString("designation"));
                                    myJobCardUserModelJson.put("image", user_detailsJSONObject.optString("image"));
                                }

                                JSONObject myJobModelJson = new JSONObject();
                                // optJSONArray returns null when the list is absent, and
                                // org.json's put with a null value leaves the key out of
                                // myJobModelJson.
                                myJobModelJson.put("my_job_card_list", jsonObject.optJSONArray("my_job_card_list"));
                                myJobModelJson.put("user", myJobCardUserModelJson);

                                Gson gsonInner = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                // Parsed before init runs, because init reads the user and list
                                // from this model.
                                myJobModel = gsonInner.fromJson(myJobModelJson.toString(), MyJobModel.class);
                                init(scrollView);
                            }
                            //it will be not success in response
                            else {
                                Gson gson1 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                SuccessModel successModel = gson1.fromJson(jsonObject.toString(), SuccessModel.class);

                                //it is used to show errors in response model
                                if (successModel.getErrors().size() > 0) {
                                    String error = successModel.getErrors().get(0);
                                    toast(error);
                                }

                                //it is used to show error key in the response
                                else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                }

                                //it is used to show message key in response
                                else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable throwable) {
                           except(throwable+"",throwable);
                        }
                        // Placed after the try/catch so the loader closes even when parsing or
                        // binding threw.
                        progressBarHelper.dismissProgress();
                    }
                    //need to logout the screen due to expired
                    else if (response.code() == 401) {
                        // 401 is treated as an expired session. The loader is closed first, then
                        // logout(true) runs.
                        progressBarHelper.dismissProgress();
                        logout(true);
                    }
                    //if not working show this error
                    else {
                        progressBarHelper.dismissProgress();
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Offline gets the connection toast, any other failure the server error.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            // Reached when showing the loader or enqueuing throws. The loader is closed so it does
            // not stay on screen.
            progressBarHelper.dismissProgress();
           except(e+"",e);
        }
    }

    /**
     * init method with expected views for set value from response
     *
     * @param scrollView
     */
    private void init(View scrollView) {
        // Runs from the success path once myJobModel is set. It binds the header texts, the close
        // button, the list adapter and the profile photo.
        TextView tvName = scrollView.findViewById(R.id.tv_name);
        TextView tvECode = scrollView.findViewById(R.id.tv_e_code);
        TextView tvPlaceAndRole = scrollView.findViewById(R.id.tv_plavce_and_role);
        CircleImageView civProfile = scrollView.findViewById(R.id.civ_profile);
        Button bt_back = scrollView.findViewById(R.id.bt_back);
        // The layout's back button is relabelled as close and simply runs the normal back
        // navigation.
        bt_back.setText(R.string.close);
        bt_back.setOnClickListener(view -> {
            onBackPressed();
        });
        rvMyJobCards = scrollView.findViewById(R.id.rv_my_job_cards);
        // The adapter gets the card list and this activity as its IntentCallInterface, which is
        // how row taps reach callbyPosition.
        myJobCardListAdapter = new MyJobCardListAdapter(myJobModel.getMyJobCardsModelArrayList(), MyJobCardsListActivity.this, this);
        rvMyJobCards.setAdapter(myJobCardListAdapter);
        tvName.setText(myJobModel.getMyJobCardUserModel().getName());
        tvECode.setText(myJobModel.getMyJobCardUserModel().getE_code());
        // The line reads state, outlet and role joined by slashes, with two spaces around the
        // first slash and one around the second.
        tvPlaceAndRole.setText(myJobModel.getMyJobCardUserModel().getState() + "  /  " + myJobModel.getMyJobCardUserModel().getOutlet() + " / " + myJobModel.getMyJobCardUserModel().getRole());

        int dpValue = 100; // size in dips
        float d = Resources.getSystem().getDisplayMetrics().density;
        // 100 dp is converted with the system display density. For example, density 2.0 gives 200
        // px, and the photo is resized to that square and center-cropped.
        int margin = (int) (dpValue * d); // size in pixels
        // The image URL is the inherited profile_attachments prefix plus the image name. The
        // memory cache is neither read nor written, so a replaced photo shows immediately.
        Picasso.get().load(profile_attachments + myJobModel.getMyJobCardUserModel().getImage())
                .error(R.drawable.ic_tvs_logo).placeholder(R.drawable.ic_tvs_logo)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                resize(margin, margin).
                centerCrop().noFade().placeholder(R.drawable.ic_profile).error(R.drawable.ic_profile).into(civProfile);
    }

    /**
     * Click the views and show the actions
     *
     * @param v
     */

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_back:
                break;
        }

    }

    /**
     * call activity based on position from adapter and passing values after selecting data in the adapter
     *
     * @param position
     */
    @Override
    public void callbyPosition(int position) {
        // Called by the adapter with the tapped row's index, which indexes the same list the
        // adapter was built from.
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        Intent intent = new Intent(this, MyJobCardsLabourActivity.class);
        // The extra "model" carries the user and "model_" carries the card. The card is cast to
        // Parcelable, so its model class must implement it or the cast throws ClassCastException.
        intent.putExtra("model", myJobModel.getMyJobCardUserModel());
        intent.putExtra("model_", (Parcelable) myJobModel.getMyJobCardsModelArrayList().get(position));
        intentHelpers.forwardIntent(intent);
    }
}
