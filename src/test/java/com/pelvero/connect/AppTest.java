package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.pelvero.connect.activities.DebugSplashActivty;
import com.pelvero.connect.activities.InwardVeihcleViewActivity;
import com.pelvero.connect.activities.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.WorkshopServer;

/**
 * Runs the app as a phone would under Robolectric, against stubs/server on a free loopback port
 * that DebugSplashActivty.base (and its configuration address) point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected WorkshopServer server;

    @Before
    public void startServer() throws Exception {
        server = new WorkshopServer(0);
        DebugSplashActivty.base = server.base();
        DebugSplashActivty.config = server.base();
        // A phone creates the providers that the manifest names before the app runs.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (a reply has come back), or fails. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Pulls a SwipeRefreshLayout down as a finger would: it refreshes and tells its listener. */
    protected static void swipe(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen to start another one, and starts it. */
    protected static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** The app's start: the launcher, and the screen it routes to. */
    protected static Activity launch() {
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Signs in through the app's own sign-in screen and returns the screen it opens. */
    protected Activity signIn(String username, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.frag_login_username_et_username)).setText(username);
        ((EditText) login.findViewById(R.id.frag_login_username_et_password)).setText(password);
        assertNotNull(login.findViewById(R.id.frag_login_username_btn_login));
        login.findViewById(R.id.frag_login_username_btn_login).performClick();
        return next(login);
    }

    /** A phone has one cache folder; each test has its own, which FileProvider must not remember. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The list's row at that position, laid out as on a tall screen. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A camera app on the phone. */
    protected static void camera(Activity screen) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The view and every view below it. */
    protected static void collect(View root, List<View> into) {
        into.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), into);
            }
        }
    }

    /** Waits for the inward view's load chain to end (its last call, the job order, kept as json_string). */
    protected static Activity loaded(Activity view) throws Exception {
        Field json = InwardVeihcleViewActivity.class.getDeclaredField("json_string");
        json.setAccessible(true);
        waitFor(() -> {
            try {
                return !((String) json.get(view)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return view;
    }

    /** A request as a screen sends it (its fields), signed in as the advisor. */
    protected WorkshopServer.Request request(String... fields) {
        WorkshopServer.Request request = new WorkshopServer.Request();
        request.user = server.find("users", "1");
        for (int i = 0; i < fields.length; i += 2) {
            request.params.put(fields[i], fields[i + 1]);
        }
        return request;
    }

    /** Calls the server's route as a screen calls it (its path and fields), signed in as the advisor, and checks it took the request. */
    protected Object route(String path, String... fields) throws Exception {
        return route(path, request(fields));
    }

    protected Object route(String path, WorkshopServer.Request request) throws Exception {
        Object reply = server.routes.get(path).handle(request);
        assertTrue(path + ": " + reply, reply.toString().contains("success=true"));
        return reply;
    }

    /** A gate-in of the data's registered vehicle, the jack ticked and both signed, as the gate-in screens send it: its job order. */
    protected com.google.gson.JsonObject gateIn(int id) throws Exception {
        com.google.gson.JsonObject vehicle = server.find("vehicles", String.valueOf(id));
        WorkshopServer.Request gateIn = request("search_type", "1", "vehicle_id", String.valueOf(id), "is_registered", "1", "trade_plate_number", "",
                "registration_number", vehicle.get("registration_number").getAsString(), "chassis_number", vehicle.get("chassis_number").getAsString(),
                "engine_number", vehicle.get("engine_number").getAsString(), "km_reading_type_id", "8040", "km_reading", "12000", "hr_reading", "0",
                "driver_name", "Ravi", "driver_mobile_number", "9876500011", "gate_in_remarks", "", "vehicle_inventory_items[0][inventory_item_id]", "1",
                "vehicle_inventory_items[0][is_available]", "1", "vehicle_inventory_items[0][remarks]", "under seat");
        gateIn.files.putAll(Map.of("security_signature", new byte[]{1}, "driver_signature", new byte[]{2}));
        route("gigo_pkg/gate_log/save", gateIn);
        com.google.gson.JsonArray logs = server.list("gate_logs");
        return logs.get(logs.size() - 1).getAsJsonObject();
    }

    /**
     * The customer's approval of the job order's estimate, through the estimate screen's routes:
     * loaded, saved as agreed at the amount the load gives, the customer's OTP sent and verified.
     */
    protected void approve(com.google.gson.JsonObject log) throws Exception {
        String id = log.get("id").getAsString();
        com.google.gson.JsonObject order = (com.google.gson.JsonObject) ((Map<?, ?>) route("inward_estimate_details", "id", id, "job_order_id", id)).get("job_order");
        route("inward_estimate_save", "job_order_id", id, "is_customer_agreed", "1", "estimated_amount",
                String.valueOf(order.get("estimated_amount").getAsDouble()), "est_delivery_date", "24-12-2026", "est_delivery_time", "10:00AM");
        route("vehicle_inward/send/customer/otp", "id", id, "job_order_id", id);
        String otp = log.get("estimate_otp").getAsString();
        route("vehicle_inward/verify/otp", "job_order_id", id, "otp_no", otp, "verify_otp", otp);
    }
}
