/*
 * Base activity that screens extend to get a toolbar, a right-hand navigation drawer whose entries
 * depend on the signed-in user's permissions, and shared helpers for toasts, back handling, logout
 * and network checks. onCreate reads the stored user model from the app's private preferences and
 * takes its token. setDrawerComponents must run after the subclass has set a layout containing the
 * drawer views; it reads userModel directly, so with no stored user its outer catch logs the
 * failure. Each menu item carries a group id and an item id, and the selection listener dispatches
 * on that pair to start screens through IntentHelpers. A connectivity receiver is registered in
 * onResume and removed in onPause, and a toast warns when the network drops.
 */
package com.pelvero.connect.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.UserModel;
import com.pelvero.connect.recievers.ConnectivityReceiver;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.CircleImageView;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseDrawerActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Toolbar icon that opens the drawer; assigned only once setDrawerComponents has inflated the
     * toolbar.
     */
    protected ImageView drawer;
    /**
     * Stays null until setDrawerComponents runs, which is why onOptionsItemSelected checks it
     * before use.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Stays null until setDrawerComponents runs; onBackPressed checks it so screens without a
     * drawer still handle back.
     */
    protected DrawerLayout dl;
    /**
     * All paths are built from base in the constructor; token starts empty and is replaced in
     * onCreate once the stored user is read.
     */
    public String url, base, gigo_attachments, profile_attachments, customer_confirmation__attachments, job_order_attachments, gate_pass_attachments, token;
    /**
     * Holds the last toast shown so toast() can cancel it before showing the next one, keeping
     * rapid messages from queuing up.
     */
    private Toast toast = null;
    /**
     * Counts back presses at the task root; after the first press the next one finishes the
     * activity.
     */
    private int backStack = 0;
    protected ConstraintLayout drawerAddLayout;
    protected TextView tvTitle;
    public static boolean secure = true;
    public UserModel userModel;
    /**
     * A new receiver is created on every onResume and unregistered in onPause, so each
     * registration has exactly one matching removal.
     */
    private ConnectivityReceiver connectivityReceiver;

    /**
     * base is read once per instance here, and every other path is plain concatenation onto it;
     * for example a base of "X/" gives url "X/api/", so base needs its trailing slash for the
     * joins to form valid paths.
     */
    public BaseDrawerActivity() {
        base = DebugSplashActivty.base;
        url = base + "api/";
        gigo_attachments = base + "storage/app/public/gigo/gate_in/attachments/";
        profile_attachments = base + "storage/app/public/gigo/gate_in/attachments/";
        job_order_attachments = base + "storage/app/public/gigo/job_order/attachments/";
        gate_pass_attachments = base + "storage/app/public/gigo/material_gate_pass/attachments/";
        customer_confirmation__attachments = base + "storage/app/public/gigo/job_order/";
        token = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // The light status bar flag makes the system draw dark icons on the white bar; both it
            // and setStatusBarColor are applied only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.white));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            // Navigation bar colour needs API 21 and its divider colour needs API 28, hence the
            // nested version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.dull_back_new_ui));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getWindow().setNavigationBarDividerColor(getResources().getColor(R.color.tint_new));
                }
            }

            // The prefs file name is the first entry of R.array.sharedPrefs. logout and
            // callKanbanDashBoard must open the same file to see the same user_model.
            SharedPreferences sharedpreferences = getSharedPreferences(getApplicationContext().getResources().getStringArray(R.array.sharedPrefs)[0], Context.MODE_PRIVATE);
            // The custom DoubleSerializer is registered for Double values; pretty printing affects
            // only output, not parsing.
            final Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
            // With no stored "user_model" the empty default makes Gson return null, and the next
            // line then leaves token as an empty string.
            userModel = gson.fromJson(sharedpreferences.getString("user_model", ""), UserModel.class);
            token = (userModel != null ? userModel.getToken() : "");

        } catch (Throwable e) {
            // Any failure here, including malformed stored JSON, is only logged, so the activity
            // continues and userModel may be null.
            except(String.valueOf(e), e);
        }
    }

    /**
     * config 0 gives the root-screen toolbar: logo shown, back and notification hidden but keeping
     * their space. Any other value leaves logo and notification gone and the back button with its
     * layout visibility.
     */
    protected void setDrawerComponents(int config) {
        IntentHelpers helpers = new IntentHelpers(BaseDrawerActivity.this, this);
        try {
            NavigationView nv;
            dl = findViewById(R.id.drawer_layout);
            ConstraintLayout dbl = findViewById(R.id.drawer_add_layout_tool_bar);
            drawerAddLayout = findViewById(R.id.drawer_add_layout_body);
            drawerToggle = new ActionBarDrawerToggle(this, dl, R.string.open, R.string.close);
            dl.addDrawerListener(drawerToggle);
            // Starts with the drawer closed; syncState then matches the toggle indicator to that
            // closed state.
            dl.closeDrawers();
            drawerToggle.syncState();

            try {

                // Inflated without attaching, then appended as the last child of the toolbar
                // container.
                ConstraintLayout inflate = (ConstraintLayout) getLayoutInflater().inflate(R.layout.toolbar_layout_extended, dbl, false);
                dbl.addView(inflate, dbl.getChildCount());

                ConstraintLayout rl_main = inflate.findViewById(R.id.toolbar);

                ImageView rl_back = inflate.findViewById(R.id.rl_back);
                drawer = inflate.findViewById(R.id.drawer);
                tvTitle = inflate.findViewById(R.id.tv_title);

                ImageView iv_logo = (ImageView) inflate.findViewById(R.id.iv_logo);
                ImageView iv_notification = (ImageView) inflate.findViewById(R.id.iv_notification);
                iv_logo.setVisibility(View.GONE);
                iv_notification.setVisibility(View.GONE);

                if (config == 0) {
                    iv_notification.setVisibility(View.INVISIBLE);
                    rl_back.setVisibility(View.INVISIBLE);
                    iv_logo.setVisibility(View.VISIBLE);
                }

                rl_back.setOnClickListener(v -> {
                    onBackPressed();
                });

                // The drawer opens from the right, and onBackPressed and the post-selection close
                // use the same side.
                drawer.setOnClickListener(v -> {
                    dl.openDrawer(Gravity.RIGHT);
                });

            } catch (Throwable e) {
                BaseDrawerActivity.this.except(String.valueOf(e), e);
            }

            nv = findViewById(R.id.nv);
            // Kanban users get no header, so name, designation, photo and profile link are shown
            // only for other users.
            if (!userModel.isKanbanApp()) {
                ConstraintLayout headerLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.drawer_header, nv, false);
                nv.addHeaderView(headerLayout);
                TextView tvName = headerLayout.findViewById(R.id.tv2);
                TextView tvDate = headerLayout.findViewById(R.id.tv3);
                TextView tv1 = headerLayout.findViewById(R.id.tv1);
                View v1 = headerLayout.findViewById(R.id.v1);
                tvName.setText(userModel.getName());

                tvDate.setText(userModel.getDesignation());

                // An empty designation or the literal "N/A" hides both the designation text and
                // the divider view v1.
                if (userModel.getDesignation().isEmpty() || userModel.getDesignation().equals("N/A")) {
                    tvDate.setVisibility(View.GONE);
                    v1.setVisibility(View.GONE);
                }
                
                CircleImageView aSwitch = headerLayout.findViewById(R.id.iv1);
                setPicassoImage(aSwitch, Uri.parse(userModel.getImage()));
                TextView tv_view_profile = headerLayout.findViewById(R.id.tv_view_profile);

                tv_view_profile.setOnClickListener(v -> {
                    helpers.startActivity(ProfileActivity.class);
                });

            }


            Menu menu = nv.getMenu();

            // Group ids tie each menu to the listener below: groups 1 to 4 are added only for
            // non-Kanban users, group 6 only for Kanban users, and group 5 for everyone. An item
            // added under one group must be handled under the same group case, or taps on it do
            // nothing.
            ArrayList<String> permissionsArrayList = userModel.getPermissionsArrayList();

            if (!userModel.isKanbanApp()) {
                addHomeMenu(menu, 1, permissionsArrayList);
                addInwardVehicle(menu, 2, permissionsArrayList);
                addJobCards(menu, 3, permissionsArrayList);
                addSecuritiesMenu(menu, 4, permissionsArrayList);
            } else {
                addHomeMenu_(menu, 6, permissionsArrayList);
            }


            addAccouts(menu, 5, permissionsArrayList);
            nv.setItemIconTintList(null);
            nv.setNavigationItemSelectedListener(item -> {

                int id = item.getItemId();

                Context c = BaseDrawerActivity.this.getBaseContext();

                // Dispatch is by group first, then by item id; ids 13 and 14 sit in group 1 even
                // though they are numbered after items of other groups.
                switch (item.getGroupId()) {

                    case 1:
                        switch (id) {
                            case 1:
                                helpers.clearAllIntent(false, DashboardActivity.class);
                                break;
                            case 2:
                                callKanbanDashBoard(helpers);
                                break;
                            case 3:
                                helpers.startActivity(GateInFormOneActivity.class);
                                break;
                            case 13:
                                helpers.startActivity(GateInListActivity.class);
                                break;
                            case 4:
                                helpers.startActivity(VehicleGatePassListActivity.class);
                                break;
                            case 14:
                                // Opens the first class from getKanbanClasses with flag 0, adding
                                // it to the back stack instead of clearing it as group 6 does.
                                Intent inten = new Intent(BaseDrawerActivity.this, helpers.getKanbanClasses().get(0));
                                inten.putExtra("flag", 0);
                                helpers.forwardIntent(inten);
                                break;
                        }

                        break;

                    case 2:
                        switch (id) {
                            case 5:
                                helpers.startActivity(InwardVehicleListActivity.class);
                                break;
                        }
                        break;

                    // case 3 has no break: id 6 starts the job card list, then the case 4 switch
                    // sees 6, matches none of 7, 11 or 12, and breaks.
                    case 3:
                        switch (id) {
                            case 6:
                                helpers.startActivity(JobCardListActivity.class);
                                break;
                        }
                        // falls through to the gate pass entries

                    case 4:
                        switch (id) {
                            case 7:
                                helpers.startActivity(SecurityMaterialGatePassListActivity.class);
                                break;

                            case 11:
                                helpers.startActivity(RoadTestVehicleListActivity.class);
                                break;

                            case 12:
                                helpers.startActivity(FloatingGatePassListActivity.class);
                                break;
                        }
                        break;

                    case 5:
                        switch (id) {

                            case 18:
                                helpers.forwardIntent(new Intent(BaseDrawerActivity.this, FeedbackActivity.class));
                                break;

                            case 9:

                                // ChangePasswordActivity receives the user's id in id_, contact
                                // number in amount and user name in value, with flag 1.
                                Intent intent = new Intent(BaseDrawerActivity.this, ChangePasswordActivity.class);
                                DropdownModel model = new DropdownModel();
                                model.setId_(userModel.getId());
                                model.setAmount(userModel.getContactNumber());
                                model.setValue(userModel.getUserName());
                                intent.putExtra("model", model);
                                intent.putExtra("flag", 1);
                                helpers.forwardIntent(intent);

                                break;

                            case 10:
                                logout(false);
                                break;

                            // The support entry (id 8) runs the same Kanban dashboard switch as
                            // ids 2 and 15.
                            case 8:
                                callKanbanDashBoard(helpers);
                                break;
                        }
                        break;

                    case 6:
                        switch (id) {
                            case 15:
                                callKanbanDashBoard(helpers);
                                break;

                            case 16:
                                Intent i = new Intent(BaseDrawerActivity.this, helpers.getKanbanClasses().get(0));
                                i.putExtra("flag", 0);
                                // Ids 16 and 17 open the same first Kanban class and differ only
                                // in the flag extra, 0 or 1, after clearing the existing task.
                                helpers.clearAllIntent_(false, i);
                                break;

                            case 17:
                                Intent i2 = new Intent(BaseDrawerActivity.this, helpers.getKanbanClasses().get(0));
                                i2.putExtra("flag", 1);
                                helpers.clearAllIntent_(false, i2);
                                break;
                        }
                        break;
                }

                // After any selection, including ids that matched nothing, the drawer closes one
                // second later without animation.
                new Handler().postDelayed(() -> {
                    dl.closeDrawer(Gravity.RIGHT, false);
                }, 1000);

                // Returning true tells NavigationView the selection was handled, so the item is
                // shown as selected.
                return true;

            });


        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Rewrites the stored user JSON with is_kanban_app set to true, then restarts into the Kanban
     * dashboard, so the next onCreate there reads a Kanban user and setDrawerComponents builds the
     * group 6 menu.
     */
    private void callKanbanDashBoard(IntentHelpers helpers) {
        SharedPreferences sharedpreferences = getSharedPreferences(getApplicationContext().getResources().getStringArray(R.array.sharedPrefs)[0], Context.MODE_PRIVATE);
        String userModel_ = sharedpreferences.getString("user_model", "");

        JSONObject jsonObject = new JSONObject();
        try {
            // If the stored string is empty or malformed this throws before put runs, so the empty
            // object from the declaration is written back and "user_model" becomes "{}".
            jsonObject = new JSONObject(userModel_);
            jsonObject.put("is_kanban_app", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("user_model", jsonObject.toString());
        // apply writes asynchronously; the in-memory preferences already hold the new value when
        // the next activity reads it.
        editor.apply();

        helpers.clearAllIntent(false, KanbanDashboardActivity.class);
    }

    /**
     * Loads the profile photo at 48 dp square: density 2.0 gives 96 by 96 pixels, and density 1.5
     * gives 72 after the int cast. Both memory policies bypass the in-memory cache, so a changed
     * photo at the same URI is fetched again; the error drawable shows on failure and the loading
     * drawable while waiting.
     */
    private void setPicassoImage(CircleImageView imageView, Uri image) {

        final float scale = Resources.getSystem().getDisplayMetrics().density;
        int heightDp = (int) (48 * scale);
        int widthDp = (int) (48 * scale);

        Picasso.get().load(image)
                .error(R.drawable.ic_tvs_logo)
                .placeholder(R.drawable.loading)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(widthDp, heightDp)
                .centerCrop()
                .noFade()
                .into(imageView);
    }

    /**
     * auto true marks a session timeout and shows that message first. The logout call sends
     * user_id and the stored user_log_id, an empty string if absent, using the token read in
     * onCreate.
     */
    public void logout(boolean auto) {

        IntentHelpers helpers = new IntentHelpers(BaseDrawerActivity.this, this);

        if (auto == true) {
            toast("Session timed out");
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String user_log_id = pref.getString("user_log_id", "");

        RetrofitClientInstance instance = new RetrofitClientInstance();
        RetroFotAPIInterface rfapii = instance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap params = new HashMap<>();
        params.put("user_id", userModel.getId());
        params.put("user_log_id", user_log_id);
        Call<Object> call = rfapii.HashMpaDetails(url + "logout", params);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Gson yields a LinkedTreeMap for a JSON object body, and String.valueOf makes
                // both a boolean true and the string "true" match. Any other reply, including an
                // error response whose body is null, leaves the session untouched and shows
                // nothing.
                if (response.body() instanceof LinkedTreeMap && String.valueOf(((LinkedTreeMap) response.body()).get("status")).equals("true")) {
                    // Clears the default preferences, which hold user_log_id.
                    pref.edit().clear().apply();


                    SharedPreferences sharedPreferences = BaseDrawerActivity.this.getSharedPreferences(BaseDrawerActivity.this.getResources().getStringArray(R.array.sharedPrefs)[0], Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = sharedPreferences.edit();
                    // keep the FCM token across the cleared session
                    String token = sharedPreferences.getString("fcm_token", "null");
                    e.clear();
                    e.putString("fcm_token", token);
                    e.apply();

                    // The true flag passed with LoginActivity is forwarded to
                    // IntentHelpers.clearAllIntent, unlike the false used by the drawer entries.
                    helpers.clearAllIntent(true, LoginActivity.class);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Reached only when the request itself fails; preferences stay as they were, so
                // the user remains signed in.
                Toast.makeText(getApplicationContext(), "Failed to logout", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each entry is added only if the user's permission list contains the matching string from the
     * permissions arrays. Passing menu.size() as the order keeps items in the order they are
     * added. Ids 3 and 13 are both gated by permissions_ index 2.
     */
    private void addHomeMenu(Menu menu, int groupId, ArrayList<String> permissionIds) {
        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[0])) {
            menu.add(groupId, 1, menu.size(), getResources().getStringArray(R.array.home)[0]).setIcon(getResources().getDrawable(R.drawable.ic_home));
        }

        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[1])) {
            menu.add(groupId, 2, menu.size(), getResources().getStringArray(R.array.home)[1]).setIcon(getResources().getDrawable(R.drawable.ic_gate_in));
        }

        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_kanban)[0])) {
            menu.add(groupId, 14, menu.size(), getResources().getStringArray(R.array.home)[5]).setIcon(getResources().getDrawable(R.drawable.ic_gate_in));
        }

        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[2])) {
            menu.add(groupId, 3, menu.size(), getResources().getStringArray(R.array.home)[2]).setIcon(getResources().getDrawable(R.drawable.ic_gate_in));
        }

        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[2])) {
            menu.add(groupId, 13, menu.size(), getResources().getStringArray(R.array.home)[4]).setIcon(getResources().getDrawable(R.drawable.ic_gate_in));
        }


        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[3])) {
            menu.add(groupId, 4, menu.size(), getResources().getStringArray(R.array.home)[3]).setIcon(getResources().getDrawable(R.drawable.ic_gate_out));
        }
    }

    /**
     * Kanban version of the home group: id 15 uses the same permission as id 2 above and also
     * leads to the Kanban dashboard, while ids 16 and 17 share the single Kanban permission.
     */
    private void addHomeMenu_(Menu menu, int groupId, ArrayList<String> permissionIds) {
        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[1])) {
            menu.add(groupId, 15, menu.size(), getResources().getStringArray(R.array.home)[0]).setIcon(getResources().getDrawable(R.drawable.ic_home));
        }

        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_kanban)[0])) {
            menu.add(groupId, 16, menu.size(), getResources().getStringArray(R.array.home)[5]).setIcon(getResources().getDrawable(R.drawable.ic_kanban_attendance));
        }

        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_kanban)[0])) {
            menu.add(groupId, 17, menu.size(), getResources().getStringArray(R.array.home)[6]).setIcon(getResources().getDrawable(R.drawable.ic_my_job_card));
        }
    }

    /**
     * Adds the inward vehicle entry, id 5 in group 2, when permissions_ index 4 is granted.
     */
    private void addInwardVehicle(Menu menu, int groupId, ArrayList<String> permissionIds) {
        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[4])) {
            menu.add(groupId, 5, menu.size(), getResources().getString(R.string.inward_vehicle)).setIcon(getResources().getDrawable(R.drawable.ic_inward_vehicle));
        }
    }


    /**
     * Adds the job card entry, id 6 in group 3, when permissions_ index 5 is granted.
     */
    private void addJobCards(Menu menu, int groupId, ArrayList<String> permissionIds) {
        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[5])) {
            menu.add(groupId, 6, menu.size(), getResources().getString(R.string.job_card)).setIcon(getResources().getDrawable(R.drawable.ic_my_job_card));
        }
    }


    /**
     * Adds the gate pass entries, ids 7, 11 and 12 in group 4, each gated by permissions_ indexes
     * 6, 7 and 8.
     */
    private void addSecuritiesMenu(Menu menu, int groupId, ArrayList<String> permissionIds) {
        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[6])) {
            menu.add(groupId, 7, menu.size(), getResources().getString(R.string.material_gete_passes)).setIcon(getResources().getDrawable(R.drawable.ic_material_in));
        }

        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[7])) {
            menu.add(groupId, 11, menu.size(), getResources().getString(R.string.road_test_gate_pass)).setIcon(getResources().getDrawable(R.drawable.ic_material_in));
        }

        if (permissionIds.contains(getResources().getStringArray(R.array.permissions_)[8])) {
            menu.add(groupId, 12, menu.size(), getResources().getString(R.string.floating_gate_pass)).setIcon(getResources().getDrawable(R.drawable.ic_material_in));
        }

    }


    /**
     * permissionIds is not consulted here: non-Kanban users always get support, change password
     * and feedback, and every user gets logout, id 10.
     */
    private void addAccouts(Menu menu, int groupId, ArrayList<String> permissionIds) {
        if (!userModel.isKanbanApp()) {
            menu.add(groupId, 8, menu.size(), getResources().getString(R.string.support)).setIcon(getResources().getDrawable(R.drawable.ic_headphone));
            menu.add(groupId, 9, menu.size(), getResources().getString(R.string.change_password)).setIcon(getResources().getDrawable(R.drawable.ic_lock));
            menu.add(groupId, 18, menu.size(), getResources().getString(R.string.feedback_)).setIcon(getResources().getDrawable(R.drawable.ic_headphone));
        }
        menu.add(groupId, 10, menu.size(), getResources().getString(R.string.logout_)).setIcon(getResources().getDrawable(R.drawable.ic_exit));
    }

    /**
     * The drawer toggle gets the first chance to consume the tap; other items fall through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null) {
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An open drawer is closed first. At the task root the first press only shows a hint and bumps
     * backStack, and the next press finishes. When not at the task root, back finishes at once
     * with the slide transition.
     */
    @Override
    public void onBackPressed() {

        if (dl != null && dl.isDrawerOpen(Gravity.RIGHT)) {
            dl.closeDrawer(Gravity.RIGHT, true);
        } else {

            if (isTaskRoot() && backStack == 0) {
                toast("Press back again to exit");
                backStack++;
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
            }
        }
    }

    /**
     * Cancelling the previous toast lets a new message replace it immediately.
     */
    public void toast(String msg) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    public void hideKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Only logs the message and stack trace and never rethrows, so every caller continues after a
     * caught error.
     */
    public void except(String error, Throwable e) {
        Log.e("error-=-=-=-", error + "``" + e);
        e.printStackTrace();
    }

    /**
     * Uses the application context, so the answer does not depend on this activity. It returns
     * true when the active network is connected or still connecting, and false when there is no
     * active network.
     */
    public boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null) && activeNetwork.isConnectedOrConnecting();

        return isConnected;
    }

    /**
     * Only a lost connection produces a toast; regaining the network is silent.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            toast(getResources().getString(R.string.no_network_connection_founded));
        }
    }

    /**
     * Registers a new receiver for connectivity broadcasts and makes this activity the listener in
     * MyApplication, which delivers onNetworkConnectionChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, intentFilter);
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never left registered after
        // the activity pauses.
        unregisterReceiver(connectivityReceiver);
    }
}
