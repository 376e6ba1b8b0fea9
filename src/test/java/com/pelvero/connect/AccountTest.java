/*
 * Tests of password recovery and change, the profile photo, the feedback lists and push
 * notifications, driven through the real screens under Robolectric against the stub workshop
 * server held in server. Each test clicks views, waits for background requests with waitFor,
 * follows each screen it hands on to with next, and then checks both what the screen shows and the
 * records the server keeps, such as users, sms and storage. The private helpers at the end walk
 * the photo picker, camera and cropper, read OTPs from the server's SMS log, seed delivered
 * vehicles, and find notifications and the intents they carry.
 */
package com.pelvero.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvero.connect.activities.ChangePasswordActivity;
import com.pelvero.connect.activities.DashboardActivity;
import com.pelvero.connect.activities.FeedbackActivity;
import com.pelvero.connect.activities.ForgetPasswordActivity;
import com.pelvero.connect.activities.GateInListActivity;
import com.pelvero.connect.activities.InwardVehicleListActivity;
import com.pelvero.connect.activities.InwardVeihcleViewActivity;
import com.pelvero.connect.activities.LoginActivity;
import com.pelvero.connect.activities.ProfileActivity;
import com.pelvero.connect.activities.SplashActivity;
import com.pelvero.connect.firebase.FirebaseMessagingService;
import com.pelvero.connect.fragments.FragmentCDM;
import com.pelvero.connect.fragments.FragmentPSF;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WorkshopServer;

/** Forgot and change password, profile photo, feedback and push notifications. */
public class AccountTest extends AppTest {

    /**
     * Image bytes used as the picked or taken photo and as both gate-out signatures; the profile
     * test compares what the server stored with them byte for byte.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * The full recovery path, from the login link through the OTP to signing in with the new
     * password.
     */
    @Test
    public void forgotPasswordUnlocksByTheServersOtpAndTheNewPasswordSignsIn() {
        Activity login = launch();
        login.findViewById(R.id.tv_forgot).performClick();
        Activity forgot = next(login);
        assertEquals(ForgetPasswordActivity.class, forgot.getClass());
        ((EditText) forgot.findViewById(R.id.et_mobile_number)).setText("9876543210");
        ((EditText) forgot.findViewById(R.id.et_ecode)).setText("E1001");
        forgot.findViewById(R.id.btn_continue).performClick();
        Activity change = next(forgot);
        assertEquals("9876543210", ((TextView) change.findViewById(R.id.tv_mobile)).getText().toString());
        // The OTP is read from the last SMS the server logged, so the test never needs to know how
        // it is made.
        String otp = lastOtp();
        assertEquals(6, otp.length());
        View continueButton = change.findViewById(R.id.bt_continue);
        // Chooses a six-digit code that cannot equal the real one: if the server sent 123456 the
        // wrong code is 654321, otherwise 123456.
        typeOtp(change, otp.equals("123456") ? "654321" : "123456");
        assertFalse(continueButton.isEnabled());
        typeOtp(change, otp);
        assertTrue(continueButton.isEnabled());
        assertTrue(change.findViewById(R.id.et_password_new).isEnabled());

        ((EditText) change.findViewById(R.id.et_password_new)).setText("fresh@456");
        ((EditText) change.findViewById(R.id.et_password_re_new)).setText("fresh@456");
        continueButton.performClick();
        // The change request runs in the background, so the test polls until the result dialog
        // with its bt1 button exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt1) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Password changed successfully.", ((TextView) done.findViewById(R.id.tv2)).getText().toString());
        done.findViewById(R.id.bt1).performClick();
        assertEquals(LoginActivity.class, next(change).getClass());
        // The server's record for user 1 now holds the new password as it was sent.
        assertEquals("fresh@456", server.find("users", "1").get("password").getAsString());

        // The old password is rejected and the new one reaches the dashboard.
        assertSignInFails("advisor", "advisor@123");
        assertEquals(DashboardActivity.class, signIn("advisor", "fresh@456").getClass());
    }

    /**
     * Validation runs in order: the mobile number's length first, then the employee code, then the
     * server lookup.
     */
    @Test
    public void forgotPasswordChecksItsFieldsTheEmployeeAndAResendReplacesTheOtp() {
        Activity login = launch();
        login.findViewById(R.id.tv_forgot).performClick();
        Activity forgot = next(login);
        EditText mobile = forgot.findViewById(R.id.et_mobile_number);
        EditText ecode = forgot.findViewById(R.id.et_ecode);
        // Five digits fail the ten-digit check before the employee code is looked at.
        mobile.setText("98765");
        forgot.findViewById(R.id.btn_continue).performClick();
        assertEquals("Kindly enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        mobile.setText("9876543210");
        forgot.findViewById(R.id.btn_continue).performClick();
        assertEquals("Kindly enter your employee code", ShadowToast.getTextOfLatestToast());
        ecode.setText("E1002");
        forgot.findViewById(R.id.btn_continue).performClick();
        // The lookup is a request, so the test waits for the toast, and no screen is started after
        // it.
        waitFor(() -> "No employee has this mobile number and employee code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(forgot).getNextStartedActivity());

        ecode.setText("E1001");
        forgot.findViewById(R.id.btn_continue).performClick();
        Activity change = next(forgot);
        String first = lastOtp();
        change.findViewById(R.id.tv_resend_otp).performClick();
        // Resend is done once the server has logged a second SMS and the progress dialog has
        // closed.
        waitFor(() -> server.list("sms").size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        String second = lastOtp();
        assertFalse(first.equals(second));
        // The first OTP no longer unlocks the button, since the resend replaced it.
        typeOtp(change, first);
        assertFalse(change.findViewById(R.id.bt_continue).isEnabled());
        typeOtp(change, second);
        assertTrue(change.findViewById(R.id.bt_continue).isEnabled());
        ((EditText) change.findViewById(R.id.et1)).setText("");
        assertFalse(change.findViewById(R.id.bt_continue).isEnabled());
    }

    @Test
    public void changePasswordFromTheDrawerChecksTheFieldsAndTheNewOneIsNeededToSignIn() {
        Activity dashboard = signIn("advisor", "advisor@123");
        // Drawer item 9 opens the change password screen.
        menu(dashboard).performIdentifierAction(9, 0);
        Activity change = next(dashboard);
        assertEquals(ChangePasswordActivity.class, change.getClass());
        // The first OTP box is hidden here, so this path has no OTP step.
        assertEquals(View.GONE, change.findViewById(R.id.et1).getVisibility());
        assertEquals("Change your password", ((TextView) change.findViewById(R.id.tv_verify_otp_and_new_pwd)).getText().toString());
        EditText fresh = change.findViewById(R.id.et_password_new);
        EditText again = change.findViewById(R.id.et_password_re_new);
        change.findViewById(R.id.bt_continue).performClick();
        assertEquals("Kindly enter a valid new password", ShadowToast.getTextOfLatestToast());
        fresh.setText("second@789");
        change.findViewById(R.id.bt_continue).performClick();
        assertEquals("Kindly enter a valid confirm new password", ShadowToast.getTextOfLatestToast());
        again.setText("second@780");
        change.findViewById(R.id.bt_continue).performClick();
        assertEquals("New password and confirm new password does not matched", ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts reached the server.
        assertEquals("advisor@123", server.find("users", "1").get("password").getAsString());

        again.setText("second@789");
        change.findViewById(R.id.bt_continue).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt1) != null);
        Button home = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.bt1);
        assertEquals("Home", home.getText().toString());
        home.performClick();
        Activity back = next(change);
        assertEquals(DashboardActivity.class, back.getClass());
        // Drawer item 10 leaves the dashboard before the sign-in checks that follow.
        menu(back).performIdentifierAction(10, 0);
        next(back);
        assertSignInFails("advisor", "advisor@123");
        assertEquals(DashboardActivity.class, signIn("advisor", "second@789").getClass());
    }

    @Test
    public void profileShowsTheUserAndAPickedPhotoIsUploadedAndShownFromTheServer() throws Exception {
        Activity dashboard = signIn("advisor", "advisor@123");
        ((NavigationView) dashboard.findViewById(R.id.nv)).getHeaderView(0).findViewById(R.id.tv_view_profile).performClick();
        Activity profile = next(dashboard);
        assertEquals(ProfileActivity.class, profile.getClass());
        assertEquals("Arun Kumar", text(profile, R.id.tv_name));
        assertEquals("Emp Id : E1001", text(profile, R.id.tv_emp_id));
        assertEquals("9876543210", text(profile, R.id.tv_mobile));
        assertEquals("Workshop Motors Ltd", text(profile, R.id.tv_comp));
        assertEquals("Main", text(profile, R.id.tv_outlet));
        assertEquals("Sales, Service, Spares.", text(profile, R.id.tv_business));
        // The reporting line joins the manager's employee code and name with " / ".
        assertEquals("E0901 / Meena Iyer", text(profile, R.id.tv_reporting_to));

        pickPhoto(profile, PNG);
        // The upload is a background request, so the test polls until the server's user record
        // holds a path.
        waitFor(() -> !photoPath().isEmpty());
        String stored = photoPath();
        assertTrue(stored.startsWith(server.base() + "storage/app/public/"));
        // server.storage is keyed by the path relative to the server base, so the base prefix is
        // cut off before the lookup.
        assertArrayEquals(PNG, server.storage.get(stored.substring(server.base().length())));
        // The saved user in the preferences is updated with the new photo URL as well.
        assertTrue(prefs(profile).getString("user_model", "").contains(stored));
        waitFor(() -> loaded(profile.findViewById(R.id.civ_profile)));

        // A new launch with the saved session lands on a screen with the drawer, and its header
        // image loads the same photo.
        Activity home = launch();
        waitFor(() -> loaded(((NavigationView) home.findViewById(R.id.nv)).getHeaderView(0).findViewById(R.id.iv1)));
    }

    /**
     * A zero-byte file reaches the server, which answers with its own error message, shown as a
     * toast.
     */
    @Test
    public void anEmptyPhotoShowsTheServersErrorAndATakenOneWithAnExpiredSessionSignsOut() throws Exception {
        Activity dashboard = signIn("advisor", "advisor@123");
        ((NavigationView) dashboard.findViewById(R.id.nv)).getHeaderView(0).findViewById(R.id.tv_view_profile).performClick();
        Activity profile = next(dashboard);
        pickPhoto(profile, new byte[0]);
        waitFor(() -> "Kindly choose a profile photo".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the server's tokens makes the next request fail as an expired session.
        server.tokens.clear();
        takePhoto(profile);
        assertEquals(LoginActivity.class, next(profile).getClass());
        assertTrue(ShadowToast.showedToast("Session timed out"));
        // The failed upload stored no photo path for the user.
        assertEquals("", photoPath());
    }

    @Test
    public void feedbackFromTheDrawerListsTheDeliveredVehiclesForPsfAndHasACdmTab() throws Exception {
        // Vehicle 2 is gated in, has its job opened and is gated out; vehicle 1 is only gated in,
        // so only vehicle 2 counts as delivered.
        JsonObject delivered = deliveredVehicle(2, true);
        deliveredVehicle(1, false);
        Activity dashboard = signIn("advisor", "advisor@123");
        menu(dashboard).performIdentifierAction(18, 0);
        Activity feedback = next(dashboard);
        assertEquals(FeedbackActivity.class, feedback.getClass());
        FragmentPSF psf = fragment(feedback, FragmentPSF.class);
        RecyclerView rv = psf.getView().findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter() != null);
        // Without a measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // The row shows the number of the job card that the delivered gate log points to.
        assertEquals(server.find("job_cards", delivered.get("job_card_id").getAsString()).get("job_card_number").getAsString(),
                ((TextView) row.findViewById(R.id.tv_job_card_number)).getText().toString());
        assertEquals("TN-09-CD-5678", ((TextView) row.findViewById(R.id.tv_vehicle_number)).getText().toString());
        assertEquals("Prakash Motors", ((TextView) row.findViewById(R.id.tv_cust_name)).getText().toString());

        TabLayout tabs = feedback.findViewById(R.id.tabLayout);
        assertEquals("CDM", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) feedback.findViewById(R.id.viewPager)).getCurrentItem());
        // Selecting the CDM tab switches the pager but does not load that list.
        assertNull(((RecyclerView) fragment(feedback, FragmentCDM.class).getView().findViewById(R.id.rv)).getAdapter());

        // recreated, as on rotation: the tab the system restores loads the list again
        Activity rotated = Robolectric.buildActivity(FeedbackActivity.class, feedback.getIntent()).setup().recreate().get();
        RecyclerView restored = fragment(rotated, FragmentPSF.class).getView().findViewById(R.id.rv);
        // The restored PSF list fills again with the same single row.
        waitFor(() -> restored.getAdapter() != null && restored.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPushOpensTheVehicleItNamesAndTheDeviceTokenIsSentAtSignIn() {
        // The token arrives before anyone signs in, and sign-in then sends it to the server for
        // user 1.
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onNewToken("device-token-1");
        signIn("advisor", "advisor@123");
        assertEquals("device-token-1", server.find("users", "1").get("fcm_token").getAsString());

        // Redirection 6 carries a vehicle in vehicle_data; two such pushes must stay two separate
        // notifications.
        service.onMessageReceived(message(6, "TN01AB1234 is in", "{\"id\":501,\"registration_number\":\"TN01AB1234\",\"customer_name\":\"Ravi\"}"));
        service.onMessageReceived(message(6, "KA05MN5678 is in", "{\"id\":502,\"registration_number\":\"KA05MN5678\",\"customer_name\":\"Priya\"}"));
        // Each notification keeps its own vehicle, so the second push does not overwrite the first
        // one's intent.
        for (String number : new String[]{"TN01AB1234", "KA05MN5678"}) {
            Intent tap = shadowOf(notification(number + " is in").contentIntent).getSavedIntent();
            assertEquals(InwardVeihcleViewActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(1, tap.getIntExtra("flag", 0));
            assertEquals(number, ((InwardListModel) tap.getParcelableExtra("model")).getVehicle_number());
        }
        // Tapping the second notification starts the view screen with vehicle 502.
        Activity view = tap(notification("KA05MN5678 is in"));
        assertEquals(InwardVeihcleViewActivity.class, view.getClass());
        assertEquals(502, (int) ((InwardListModel) view.getIntent().getParcelableExtra("model")).getId());
    }

    @Test
    public void pushesRouteByIdAndPermissionAndA401ClearsTheUser() {
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        // With no one signed in, even a known redirection opens the splash screen.
        service.onMessageReceived(message(1, "no one signed in", "{}"));
        assertEquals(SplashActivity.class.getName(), target(notification("no one signed in")).getComponent().getClassName());

        signIn("advisor", "advisor@123");
        // Redirections 0 and 1 open the gate-in and inward lists, 7 opens the job card view with
        // flag 2, and an unknown id falls back to splash.
        service.onMessageReceived(message(0, "gate in", "{}"));
        service.onMessageReceived(message(1, "inward list", "{}"));
        service.onMessageReceived(message(7, "job card", "{\"job_card_id\":71,\"job_card_number\":\"JC-0071\"}"));
        service.onMessageReceived(message(42, "unknown", "{}"));
        assertEquals(GateInListActivity.class.getName(), target(notification("gate in")).getComponent().getClassName());
        assertEquals(InwardVehicleListActivity.class.getName(), target(notification("inward list")).getComponent().getClassName());
        Intent jobCard = target(notification("job card"));
        assertEquals(InwardVeihcleViewActivity.class.getName(), jobCard.getComponent().getClassName());
        assertEquals(2, jobCard.getIntExtra("flag", 0));
        assertEquals("JC-0071", ((JobCardListModel) jobCard.getParcelableExtra("model")).getJobCardNumber());
        assertEquals(SplashActivity.class.getName(), target(notification("unknown")).getComponent().getClassName());

        Activity app = launch();
        // The device token is put in the preferences first so the test can show that a 401 push
        // keeps it.
        prefs(app).edit().putString("fcm_token", "device-token-2").commit();
        // A 401 push removes the saved user but not the device token, and tapping its notification
        // leads to login.
        service.onMessageReceived(message(401, "signed out", "{}"));
        assertNull(prefs(app).getString("user_model", null));
        assertEquals("device-token-2", prefs(app).getString("fcm_token", null));
        assertEquals(LoginActivity.class, next(tap(notification("signed out"))).getClass());

        // The security user lacks the permission needed for redirection 6, so that push opens
        // splash instead.
        signIn("security", "security@123");
        service.onMessageReceived(message(6, "not allowed", "{\"id\":9}"));
        assertEquals(SplashActivity.class.getName(), target(notification("not allowed")).getComponent().getClassName());
    }

    /** Edit photo → gallery → the picked file → the cropper → the crop comes back to the profile. */
    private static void pickPhoto(Activity profile, byte[] image) throws Exception {
        // The picked file is written into the app's cache directory so a file URI can stand for
        // the gallery's answer.
        File photo = new File(profile.getCacheDir(), "picked.png");
        Files.write(photo.toPath(), image);
        profile.findViewById(R.id.iv_edit).performClick();
        // Item 1 of the edit dialog is the gallery; takePhoto uses item 0, the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery's result is answered with the file's URI, which the profile then hands to
        // the cropper.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(profile);
    }

    /**
     * Reads the cropper intent the profile started, builds that activity from the intent's
     * component and runs its create step, then passes its result code and intent back to the
     * profile.
     */
    private static void crop(Activity profile) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(Class.forName(crop.intent.getComponent().getClassName())
                .asSubclass(Activity.class), crop.intent).create().get();
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Each getNextStartedActivity call removes one recorded start, so the loop empties the
        // queue and later next calls only see screens started after this.
        while (shadowOf(profile).getNextStartedActivity() != null) {
            // the gallery and the cropper, answered above
        }
    }

    /** Edit photo → camera, which writes the picture to the file the app handed it → the cropper. */
    private static void takePhoto(Activity profile) throws Exception {
        Robolectric.buildContentProvider(FileProvider.class).create(); // as the manifest declares it
        profile.findViewById(R.id.iv_edit).performClick();
        // The camera intent carries the output URI in EXTRA_OUTPUT; the test writes the image
        // there through the content resolver, as a camera would.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (OutputStream out = profile.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(PNG);
        }
        // The camera's result carries no data, since the picture is already in the file the app
        // chose.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(profile);
    }

    private String photoPath() {
        // The photo URL the server stored for user 1.
        return server.find("users", "1").get("path").getAsString();
    }

    private String lastOtp() {
        JsonArray sms = server.list("sms");
        // The newest entry of the server's SMS log; it fails if no SMS was sent.
        return sms.get(sms.size() - 1).getAsJsonObject().get("otp").getAsString();
    }

    /**
     * Puts one character in each of the six boxes, so the OTP must have at least six characters or
     * substring throws.
     */
    private static void typeOtp(Activity change, String otp) {
        int[] boxes = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) change.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        }
    }

    /**
     * Starts a fresh login, waits for the rejection toast and checks that no screen was started.
     */
    private static void assertSignInFails(String username, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.frag_login_username_et_username)).setText(username);
        ((EditText) login.findViewById(R.id.frag_login_username_et_password)).setText(password);
        login.findViewById(R.id.frag_login_username_btn_login).performClick();
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A vehicle of the data gated in and its job card opened, then gated out if asked, as the app's saves send them. */
    private JsonObject deliveredVehicle(int vehicle, boolean out) throws Exception {
        // gateIn returns the gate log; its id serves as the job order id for the job save and as
        // the gate log id for the gate-out.
        JsonObject log = gateIn(vehicle);
        route("vehicle_inward/initiate_job/save", "job_order_id", log.get("id").getAsString());
        if (out) {
            WorkshopServer.Request gateOut = request("gate_log_id", log.get("id").getAsString(), "remarks", "Delivered");
            // The gate-out save also needs both signature files, sent along with its fields.
            gateOut.files.putAll(Map.of("security_signature", PNG, "driver_signature", PNG));
            route("vehicle_gate_out_save", gateOut);
        }
        return log;
    }

    /** Picasso's dispatcher hands finished loads on in batches after a delay of the clock. */
    private static boolean loaded(ImageView view) {
        // Advances the main looper clock by 250 ms on each poll so Picasso's delayed batch is
        // handed to the view.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        // Only a Picasso drawable counts, so an empty view or any other drawable is not taken as
        // loaded.
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /**
     * Returns the first attached fragment of the given type, or fails with an AssertionError.
     */
    private static <T> T fragment(Activity activity, Class<T> type) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(type::cast).findFirst().orElseThrow(AssertionError::new);
    }

    /**
     * Builds a push with the data keys the service reads: title, message, redirection_id and
     * vehicle_data as a JSON string.
     */
    private static RemoteMessage message(int redirection, String text, String vehicle) {
        return new RemoteMessage.Builder("workshop@fcm").setData(Map.of("title", "Workshop", "message", text,
                "redirection_id", String.valueOf(redirection), "vehicle_data", vehicle)).build();
    }

    /**
     * Finds the posted notification by its body text; it fails if none matches.
     */
    private static Notification notification(String text) {
        NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications().stream()
                .filter(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                .findFirst().orElseThrow(AssertionError::new);
    }

    /**
     * The intent stored in the notification's PendingIntent, read without sending it.
     */
    private static Intent target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Taps the notification: its PendingIntent starts the screen. */
    private static Activity tap(Notification notification) {
        try {
            // send can throw when the PendingIntent was cancelled; that is turned into a test
            // failure.
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The PendingIntent starts its screen from the application, so the started intent is read
        // from the application's queue and not from an activity's.
        Intent started = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        return start(started);
    }

    private static android.view.Menu menu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nv)).getMenu();
    }

    private static SharedPreferences prefs(Activity activity) {
        // The preferences file is named by the first entry of the sharedPrefs string array.
        return activity.getSharedPreferences(activity.getResources().getStringArray(R.array.sharedPrefs)[0], Context.MODE_PRIVATE);
    }
}
