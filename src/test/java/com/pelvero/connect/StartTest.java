/*
 * Robolectric tests drive the app's start, sign-in, sign-out, dashboard, drawer and debug start
 * screens against the workshop server held by the base test, then check the screens, toasts and
 * saved preferences that result. Most tests sign in first, because the launcher and dashboard
 * depend on the user saved in shared preferences. Server replies arrive asynchronously, so results
 * are awaited with waitFor or by idling the main looper. The server's state is changed directly,
 * through gate-ins, routes, stopping it and clearing its tokens, to steer what the app sees.
 */
package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.pelvero.connect.activities.DashboardActivity;
import com.pelvero.connect.activities.DebugSplashActivty;
import com.pelvero.connect.activities.GateInFormOneActivity;
import com.pelvero.connect.activities.GateInListActivity;
import com.pelvero.connect.activities.InwardVehicleListActivity;
import com.pelvero.connect.activities.KanbanDashboardActivity;
import com.pelvero.connect.activities.LoginActivity;
import com.pelvero.connect.activities.ProfileActivity;
import com.pelvero.connect.activities.SelectionListActivity;
import com.pelvero.connect.activities.SplashActivity;
import com.pelvero.connect.activities.VehicleGatePassListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.WorkshopServer;

/** Start, sign in, sign out, dashboard, drawer and the debug start screen. */
public class StartTest extends AppTest {

    @Test
    public void launcherSendsNewUserToSignIn() {
        // With no saved user, launching ends on the sign-in screen.
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        assertNotNull(login.findViewById(R.id.frag_login_username_et_username));
        assertNotNull(login.findViewById(R.id.frag_login_username_et_password));
        // Tapping tv_login twice checks that the container fl still holds exactly one child, so a
        // repeated tap does not stack a second fragment.
        login.findViewById(R.id.tv_login).performClick();
        login.findViewById(R.id.tv_login).performClick();
        // Idling the main looper runs the posted fragment transactions before the child count is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) login.findViewById(R.id.fl)).getChildCount());
    }

    @Test
    public void signInShowsTheServersUserAndCountsAndTheStartRoutesBySavedUser() {
        Activity dashboard = signIn("advisor", "advisor@123");
        assertEquals(DashboardActivity.class, dashboard.getClass());
        // Name and outlet come from the server's user record, and the inward count is 0 because
        // nothing has been gated in yet.
        assertEquals("Arun Kumar", text(dashboard, R.id.tv_name));
        assertEquals("Main Outlet", text(dashboard, R.id.tv_outlet));
        assertEquals("0", text(dashboard, R.id.tv_inward_count));
        // A second launch skips sign-in because the user is now saved.
        assertEquals(DashboardActivity.class, launch().getClass());
    }

    @Test
    public void kanbanUserStartsOnTheKanbanDashboard() {
        signIn("supervisor", "kanban@123");
        assertEquals(KanbanDashboardActivity.class, launch().getClass());
    }

    @Test
    public void signInRejectsAWrongPasswordWithTheServersMessageAndEmptyFieldsWithTheApps() {
        Activity login = launch();
        TextView username = login.findViewById(R.id.frag_login_username_et_username);
        TextView password = login.findViewById(R.id.frag_login_username_et_password);
        // With both fields empty the app rejects the input with its own toast, before the password
        // check.
        login.findViewById(R.id.frag_login_username_btn_login).performClick();
        assertEquals("Kindly enter user name", ShadowToast.getTextOfLatestToast());
        username.setText("advisor");
        login.findViewById(R.id.frag_login_username_btn_login).performClick();
        assertEquals("Kindly enter a valid password", ShadowToast.getTextOfLatestToast());
        password.setText("wrong");
        login.findViewById(R.id.frag_login_username_btn_login).performClick();
        // The rejection comes from the server's reply, so the test waits for the toast rather than
        // reading it at once.
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so a failed sign-in leaves the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The server unreachable while the phone is online: the failure is told, not dropped.
        server.stop();
        // The credentials are now right, so only the stopped server can cause the generic error
        // toast.
        password.setText("advisor@123");
        login.findViewById(R.id.frag_login_username_btn_login).performClick();
        waitFor(() -> "Something went wrong, please try again later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dashboardSwipeRecountsTodaysVehiclesFromTheServer() throws Exception {
        Activity dashboard = signIn("advisor", "advisor@123");
        // vehicle 1 came in on an earlier day and is still in: no save backdates a gate-in, so its saved date is shifted
        gateIn(1).addProperty("gate_in_date", "01-01-2020");
        // Vehicle 2 is then gated out with both signatures and has a job initiated, which sets the
        // outward and work-in-progress counts asserted below.
        String delivered = gateIn(2).get("id").getAsString();
        WorkshopServer.Request out = request("gate_log_id", delivered, "remarks", "Delivered");
        out.files.putAll(Map.of("security_signature", new byte[]{1}, "driver_signature", new byte[]{2}));
        route("vehicle_gate_out_save", out);
        route("vehicle_inward/initiate_job/save", "job_order_id", gateIn(2).get("id").getAsString());
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipeRefreshLayout);
        // Refreshing is set true first so that waiting for it to turn false marks the end of the
        // reload.
        swipe.setRefreshing(true);
        swipe(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // The expected counts follow from the server state built above: two gate-ins, one gate-out
        // and one started job.
        assertEquals("2", text(dashboard, R.id.tv_inward_count));
        assertEquals("1", text(dashboard, R.id.tv_outward_count));
        assertEquals("1", text(dashboard, R.id.tv_wip_count));
        assertEquals("2", text(dashboard, R.id.tv_ud_count));
    }

    @Test
    public void signOutFromTheDrawerClearsTheUserButKeepsTheFcmToken() {
        Activity dashboard = signIn("advisor", "advisor@123");
        // commit writes synchronously, so the token is stored before sign-out reads the
        // preferences.
        prefs(dashboard).edit().putString("fcm_token", "device-1").commit();
        // Menu item 10 is the action this test expects to lead back to LoginActivity.
        menu(dashboard).performIdentifierAction(10, 0);
        assertEquals(LoginActivity.class, next(dashboard).getClass());
        assertNull(prefs(dashboard).getString("user_model", null));
        assertEquals("device-1", prefs(dashboard).getString("fcm_token", null));
        // The launcher now routes to sign-in, which shows that user_model is gone.
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void anExpiredSessionSignsOut() {
        Activity dashboard = signIn("advisor", "advisor@123");
        // Clearing the server's tokens makes the signed-in session's next request fail, and the
        // swipe triggers that request.
        server.tokens.clear();
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.swipeRefreshLayout);
        swipe(swipe);
        assertEquals(LoginActivity.class, next(dashboard).getClass());
        assertTrue(ShadowToast.showedToast("Session timed out"));
        assertNull(prefs(dashboard).getString("user_model", null));
    }

    @Test
    public void drawerShowsWhatTheUsersPermissionsAllowAndOpensEachScreen() {
        Activity dashboard = signIn("advisor", "advisor@123");
        NavigationView nav = dashboard.findViewById(R.id.nv);
        assertEquals("Arun Kumar", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv2)).getText().toString());
        assertEquals("Service Advisor", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv3)).getText().toString());
        // With the advisor's permissions the drawer holds 15 items.
        assertEquals(15, menu(dashboard).size());
        menu(dashboard).performIdentifierAction(5, 0);
        assertEquals(InwardVehicleListActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        nav.getHeaderView(0).findViewById(R.id.tv_view_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // The advisor signs out before the security user signs in, so each drawer reflects one
        // user.
        menu(dashboard).performIdentifierAction(10, 0);
        next(dashboard);

        Activity security = signIn("security", "security@123");
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu(security).size(); i++) {
            items.add(menu(security).getItem(i).getTitle().toString());
        }
        assertEquals(List.of("Home", "Gate In Entry", "Gate-In Vehicles", "Vehicle Gate Passes", "Support", "Change Password", "Feedback", "Logout"), items);
        // Each menu id is matched by index with the screen it should open.
        int[] ids = {3, 13, 4};
        Class<?>[] screens = {GateInFormOneActivity.class, GateInListActivity.class, VehicleGatePassListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            menu(security).performIdentifierAction(ids[i], 0);
            assertEquals(screens[i].getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());
        }
        // nav still refers to the advisor's drawer from the first sign-in.
        assertTrue(nav.getHeaderCount() > 0);
    }

    @Test
    public void debugStartListsTheConfiguredServersAndThePickBecomesTheBase() {
        // The base starts on a reserved .invalid host, so the later assertion proves that the pick
        // replaced it.
        DebugSplashActivty.base = "http://unset.invalid/";
        DebugSplashActivty debug = Robolectric.buildActivity(DebugSplashActivty.class).setup().get();
        waitFor(() -> true);
        debug.findViewById(R.id.tv1).performClick();
        Intent pick = shadowOf(debug).getNextStartedActivityForResult().intent;
        waitFor(() -> true);
        // The picker intent captured from the debug screen is started, so the list can be driven
        // directly.
        SelectionListActivity list = (SelectionListActivity) start(pick);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Measuring and laying out the list creates its view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        // A single row is expected, for the one server the test configures.
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The list's result intent is handed back to the debug screen as if the picker had
        // returned.
        shadowOf(debug).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(server.base(), DebugSplashActivty.base);
        assertEquals(server.base(), text(debug, R.id.tv1));
        // bt1 proceeds to the normal splash screen with the chosen base.
        debug.findViewById(R.id.bt1).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the drawer menu from the activity's NavigationView, so the tests can count, read and
     * trigger its items by id.
     */
    private static Menu menu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nv)).getMenu();
    }

    private static SharedPreferences prefs(Activity activity) {
        // The tests read the preferences file named by the first entry of R.array.sharedPrefs, in
        // private mode.
        return activity.getSharedPreferences(activity.getResources().getStringArray(R.array.sharedPrefs)[0], Context.MODE_PRIVATE);
    }
}
