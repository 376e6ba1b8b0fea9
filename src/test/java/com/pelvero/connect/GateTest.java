/*
 * Drives the app's gate screens in Robolectric against the WorkshopServer held by AppTest, as a
 * security user. Gate-in goes through three screens: the form, the inventory checklist and the two
 * signatures. Each test then checks both the popup the app shows and the gate logs, vehicles and
 * stored files the server recorded. The list tests seed their data by calling the server's save
 * routes directly through gateIn and gateOut. The helpers answer each activity the form starts for
 * a result by feeding it a result through receiveResult. submit and sign leave the signature
 * screen in thirdScreen so a test can follow the popup's button from there.
 */
package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvero.connect.activities.DashboardActivity;
import com.pelvero.connect.activities.LoginActivity;
import com.pelvero.connect.models.DropdownModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WorkshopServer;

/** Gate-in entry, the gate-in list, the vehicle gate passes, and gate-out. */
public class GateTest extends AppTest {

    /**
     * The vehicle found by the "1234" search is the server's vehicle "1". The engine number typed
     * on the form must reach both the new gate log and that vehicle's record.
     */
    @Test
    public void gateInOfAnExistingVehicleFoundByTheServersSearch() {
        Activity form = gateInForm(signIn("security", "security@123"));
        photo(form, R.id.cl_vehicle);
        photo(form, R.id.cl_km_reading);
        // The tap starts the vehicle picker for a result. pickVehicle takes the next pending
        // result intent, so no other start may come between this click and that call.
        form.findViewById(R.id.et_search).performClick();
        pickVehicle(form, "1234");
        assertEquals("TN-01-AB-1234", text(form, R.id.et_reg_no));
        assertEquals("MA1CH0001", text(form, R.id.et_chassis_number));
        assertEquals("Ravi", text(form, R.id.et_driver_name));
        // the server knows no engine number for this vehicle: the field opens for typing
        type(form, R.id.et_engine_number, "EN0001");
        type(form, R.id.et_km_reading, "12500");
        type(form, R.id.et_remarks, "Front bumper scratch");
        // Ticks checklist rows 0 and 2 and sets the first oil row's seek bar to 60 before signing.
        submit(form, new int[]{0, 2}, 60);
        Dialog popup = popup();
        assertEquals("Gate Pass No : GI-0001", text(popup, R.id.tv3));
        assertEquals("Reg No : TN-01-AB-1234", text(popup, R.id.tv4));

        // The server holds no gate log before this test's submit, so index 0 is the one just
        // saved.
        JsonObject log = server.list("gate_logs").get(0).getAsJsonObject();
        assertEquals("EN0001", log.get("engine_number").getAsString());
        assertEquals("12500", log.get("km_reading").getAsString());
        // Trace: ticked rows 0 and 2 become inventory items 1 and 3 with empty remarks, and the
        // seek bar level 60 is stored as the remarks of item 4, giving "[1 , 3 , 4 60]".
        assertEquals("[1 , 3 , 4 60]", items(log, "vehicle_inventory_items"));
        // Each attachment's stored name must exist under the gate-in attachments path. The part
        // name is the assertion message, so a failure names the missing part.
        for (String part : new String[]{"vehicle_attachment", "km_attachment", "security_signature", "driver_signature"}) {
            assertTrue(part, server.storage.containsKey("storage/app/public/gigo/gate_in/attachments/" + log.getAsJsonObject(part).get("name").getAsString()));
        }
        assertEquals("EN0001", server.find("vehicles", "1").get("engine_number").getAsString());
        // The popup's bt1 leaves the signature screen; next(thirdScreen) reads what that screen
        // started.
        popup.findViewById(R.id.bt1).performClick();
        Activity dashboard = next(thirdScreen);
        assertEquals(DashboardActivity.class, dashboard.getClass());
        swipe(dashboard.findViewById(R.id.swipeRefreshLayout));
        // Waits for the pull-to-refresh to bring the inward count to 1.
        waitFor(() -> "1".equals(text(dashboard, R.id.tv_inward_count)));
    }

    /**
     * The first submit uses a registration the server already holds. The server refuses it with a
     * toast and saves nothing. The second submit uses a trade plate and an engine number instead,
     * which creates a new vehicle and a gate log bound to it.
     */
    @Test
    public void gateInOfANewVehicleOnATradePlateAfterTheServerRefusesATakenRegistration() {
        Activity form = gateInForm(signIn("security", "security@123"));
        photo(form, R.id.cl_vehicle);
        photo(form, R.id.cl_km_reading);
        ((RadioButton) form.findViewById(R.id.rd2)).setChecked(true);
        // Lower-case input without dashes is expected to be reformatted as it is typed, here to
        // "TN-09-CD-5678".
        type(form, R.id.et_reg_no, "tn09cd5678");
        assertEquals("TN-09-CD-5678", text(form, R.id.et_reg_no));
        form.findViewById(R.id.et_chassis_engine_no).performClick();
        // Row 0 of the chassis/engine dialog is used here. Row 1 is used for the trade-plate
        // attempt further down, where the number typed is then stored as an engine number.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0);
        type(form, R.id.et_chassis_number, "MA1CH0099");
        form.findViewById(R.id.et_km_reading_type).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1);
        // Row 1 of the reading-type popup reads "Hours". The 20 typed next is therefore checked as
        // hr_reading on the new vehicle.
        assertEquals("Hours", text(form, R.id.et_km_reading_type));
        type(form, R.id.et_km_reading, "20");
        type(form, R.id.et_driver_name, "Kumar");
        type(form, R.id.et_driver_mobile, "9876500099");
        // One checklist row is ticked and the level is left at 0.
        submit(form, new int[]{1}, 0);
        // The refusal arrives as a toast once the server answers, hence the wait.
        waitFor(() -> "The registration number has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.list("gate_logs").size());

        // back on screen one: the vehicle came on a trade plate, known by its engine number
        ((RadioButton) form.findViewById(R.id.radio_unreg)).setChecked(true);
        // A lone ACTION_DOWN at (5, 5) on the registration field makes the form start the
        // trade-plate picker for a result, which is read on the next line.
        long t = SystemClock.uptimeMillis();
        form.findViewById(R.id.et_reg_no).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent plates = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity picker = start(plates);
        clickRow(picker.findViewById(R.id.recyclerView), 1);
        // The picker's result for row 1 is handed back to the form as if the picker had finished.
        shadowOf(form).receiveResult(plates, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        form.findViewById(R.id.et_chassis_engine_no).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1);
        type(form, R.id.et_chassis_number, "EN0099");
        submit(form, new int[]{1}, 0);
        Dialog popup = popup();
        assertEquals("Gate Pass No : GI-0001", text(popup, R.id.tv3));
        assertEquals("Trade Plate No : TN01TP0002", text(popup, R.id.tv4));
        // The new vehicle is third in the server's list, after the vehicles it held before.
        JsonObject vehicle = server.list("vehicles").get(2).getAsJsonObject();
        assertEquals("EN0099", vehicle.get("engine_number").getAsString());
        // The stored reading type must be the id the server gives the row picked as Hours above.
        assertEquals("8041", vehicle.getAsJsonObject("km_reading_type").get("id").getAsString());
        assertEquals(20, vehicle.get("hr_reading").getAsInt());
        JsonObject log = server.list("gate_logs").get(0).getAsJsonObject();
        // The log is bound to the new vehicle by id and carries the plate instead of a
        // registration.
        assertEquals(vehicle.get("id"), log.get("vehicle_id"));
        assertEquals("TN01TP0002", log.get("trade_plate_number").getAsString());
        // Only checklist row 1 was ticked, giving item 2 with empty remarks. With the level at 0,
        // no item 4 is stored.
        assertEquals("[2 ]", items(log, "vehicle_inventory_items"));
    }

    /**
     * Each tap of submit shows the message for the first rule still unmet. The messages are read
     * from the gate_in_req array, firing in the order of indexes 0, 1, 15, 13 and 5. Then come the
     * reading limit and the mobile-number rule.
     */
    @Test
    public void gateInFormShowsTheCodesMessages() {
        Activity form = gateInForm(signIn("security", "security@123"));
        String[] messages = form.getResources().getStringArray(R.array.gate_in_req);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(messages[0], ShadowToast.getTextOfLatestToast());
        photo(form, R.id.cl_vehicle);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(messages[1], ShadowToast.getTextOfLatestToast());
        photo(form, R.id.cl_km_reading);
        form.findViewById(R.id.btn_submit).performClick();
        // Both photos are taken but no vehicle is chosen yet.
        assertEquals(messages[15], ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.et_search).performClick();
        pickVehicle(form, "ab12");
        form.findViewById(R.id.btn_submit).performClick();
        // The vehicle found by "ab12" has no engine number, so the engine-number rule fires next.
        assertEquals(messages[13], ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_engine_number, "EN0001");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(messages[5], ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_km_reading, "12000");
        form.findViewById(R.id.btn_submit).performClick();
        // A reading equal to the last one, 12000, is refused. The rule is strictly greater, so
        // 12001 passes on to the mobile check.
        assertEquals("Kindly enter the Kilometer reading more than 12000", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_km_reading, "12001");
        // Five digits fail the mobile-number rule.
        type(form, R.id.et_driver_mobile, "98765");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(form.getString(R.string.mobile_valid), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Twelve seeded gate-ins show as ten rows first and two more after scrolling, newest first. A
     * search narrows the list, and an expired session sends the user to sign in again.
     */
    @Test
    public void gateInListPagesAndSearchesTheServersGateLogsNewestFirst() throws Exception {
        // Produces GI-0001 to GI-0012 with registrations TN-07-AA-0001 to TN-07-AA-0012.
        for (int i = 1; i <= 12; i++) {
            gateIn(String.format("TN-07-AA-%04d", i));
        }
        Activity dashboard = signIn("security", "security@123");
        // Menu entry 13 opens the gate-in list.
        menu(dashboard).performIdentifierAction(13, 0);
        Activity list = next(dashboard);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("Gate-In Vehicles (12)"));
        // The header counts all 12 logs while the adapter holds only the first page of ten.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("GI-0012", text(row(rows, 0), R.id.tv_gate_pass_no));
        assertEquals("TN-07-AA-0012", text(row(rows, 0), R.id.tv_vehicle_value));
        assertEquals("Main", text(row(rows, 0), R.id.tv_outlet_value));
        // Laying every row out binds the last one, which loads the next page. The list then holds
        // 12 rows, with the oldest, GI-0001, last.
        scrollToEnd(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 12 && row(rows, 11).findViewById(R.id.tv_gate_pass_no) != null);
        assertEquals("GI-0001", text(row(rows, 11), R.id.tv_gate_pass_no));

        // Lower case without dashes still matches TN-07-AA-0007.
        type(list, R.id.stock_search, "aa0007");
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("Gate-In Vehicles (1)"));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("TN-07-AA-0007", text(row(rows, 0), R.id.tv_vehicle_value));

        // With the server's tokens cleared, the refresh's request is refused and the list hands
        // over to the login screen.
        server.tokens.clear();
        swipe(list.findViewById(R.id.swipeRefreshLayout));
        assertEquals(LoginActivity.class, next(list).getClass());
    }

    /**
     * Eleven seeded passes, the newest of them gated out through the server's route. Only passes
     * still pending keep the confirm button visible.
     */
    @Test
    public void gatePassListShowsTheConfirmButtonOnlyWhereTheVehicleIsNotOut() throws Exception {
        for (int i = 1; i <= 11; i++) {
            gateIn(String.format("TN-07-AA-%04d", i));
        }
        // Gates out the newest pass, so it sorts to row 0.
        gateOut("GI-0011");
        Activity dashboard = signIn("security", "security@123");
        menu(dashboard).performIdentifierAction(4, 0);
        Activity list = next(dashboard);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // The header has two spaces before the word. It uses "passes" for 11 and "pass" for 1.
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("11  gate passes available"));
        assertEquals("TN-07-AA-0011", text(row(rows, 0), R.id.tv_vehicle_reg_no));
        assertEquals("Gated Out", text(row(rows, 0), R.id.tv_gate_pass));
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.bt_status).getVisibility());
        assertEquals("Gate Out Pending", text(row(rows, 1), R.id.tv_gate_pass));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.bt_status).getVisibility());
        scrollToEnd(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 11 && row(rows, 10).findViewById(R.id.tv_gate_pass_no) != null);
        assertEquals("GI-0001", text(row(rows, 10), R.id.tv_gate_pass_no));

        // A search without dashes matches TN-07-AA-0003.
        type(list, R.id.stock_search, "TN07AA0003");
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("1  gate pass available"));
        assertEquals("GI-0003", text(row(rows, 0), R.id.tv_gate_pass_no));
    }

    /**
     * One pass is seeded and given a job card with a returned part through the server's routes.
     * The pass is then viewed and gated out through the inventory and signature screens. The test
     * checks the stored log, the list's refreshed row and the dashboard counts.
     */
    @Test
    public void viewAGatePassAndConfirmItsGateOut() throws Exception {
        JsonObject log = gateIn("TN-01-ZZ-4321");
        // the job card's screens: a part on the job order, its job card opened, and the part returned to the customer
        String order = log.get("id").getAsString();
        route("labour_save_", "split_order_type_id", "1", "job_order_id", order, "job_order_part_id", "", "part_id", "802", "qty", "2.0",
                "type", "additional", "mrp", "180", "repair_orders", "[]", "customer_voice_id", "");
        route("vehicle_inward/initiate_job/save", "job_order_id", order);
        route("job_card_returnable_items_save", "job_card_id", log.get("job_card_id").getAsString(), "returned_parts[0][part_id]", "802",
                "returned_parts[0][part_code]", "P-OILFLT", "returned_parts[0][part_name]", "Oil filter", "returned_parts[0][qty]", "2.0");
        // The job card number is read from the server so the list and view can be compared to it.
        String jobCard = server.find("job_cards", log.get("job_card_id").getAsString()).get("job_card_number").getAsString();
        Activity dashboard = signIn("security", "security@123");
        menu(dashboard).performIdentifierAction(4, 0);
        Activity list = next(dashboard);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("1  gate pass available"));
        assertEquals(jobCard, text(row(rows, 0), R.id.tv_job_card_no));
        row(rows, 0).findViewById(R.id.bt_status).performClick();
        Activity view = next(list);
        assertEquals("TN-01-ZZ-4321", text(view, R.id.tv_vehicle_no));
        ViewGroup details = view.findViewById(R.id.ll_details);
        // Children 0, 6 and 8 of the details hold the driver, the job card and the gate-out
        // status.
        assertEquals("Driver 4321", text(details.getChildAt(0), R.id.tv_value));
        assertEquals(jobCard, text(details.getChildAt(6), R.id.tv_value));
        assertEquals("Gate Out Pending", text(details.getChildAt(8), R.id.tv_value));
        ViewGroup returnable = view.findViewById(R.id.ll_returned_items);
        assertEquals(1, returnable.getChildCount());
        // The returned 2.0 is shown as "Qty : 2".
        assertEquals("Oil filter Qty : 2", text(returnable.getChildAt(0), R.id.tv_heading) + " " + text(returnable.getChildAt(0), R.id.tv_value));
        ViewGroup images = view.findViewById(R.id.ll_image);
        // The four images carry, in their DropdownModel tag's amount, the URL the server serves
        // them from. Each must return the bytes gateIn uploaded, "photo 0" to "photo 3".
        for (int i = 0; i < 4; i++) {
            DropdownModel tag = (DropdownModel) images.getChildAt(i).findViewById(R.id.iv_vehicle_image).getTag(R.integer.one);
            try (InputStream in = new URL(tag.getAmount()).openStream()) {
                assertEquals("photo " + i, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        type(view, R.id.et_remarks, "Delivered to owner");
        view.findViewById(R.id.bt_save).performClick();
        // Saving starts the inventory screen for a result, and it is launched here.
        Activity inventory = start(shadowOf(view).getNextStartedActivityForResult().intent);
        ViewGroup checklist = inventory.findViewById(R.id.ll_inverty_list);
        // Row 1 comes ticked from the gate-in's item 2. Ticking row 0 gives the "[1 , 2 ]" checked
        // below. A row index doubles as its checkbox id.
        assertTrue(((CheckBox) checklist.getChildAt(1).findViewById(1)).isChecked());
        ((CheckBox) checklist.getChildAt(0).findViewById(0)).setChecked(true);
        inventory.findViewById(R.id.btn_submit).performClick();
        // Stored in the field so the popup's button can be followed from the signature screen.
        thirdScreen = next(inventory);
        sign(thirdScreen);
        Dialog popup = popup();
        assertEquals("Gate Pass No : GI-0001\nReg No. : TN-01-ZZ-4321", text(popup, R.id.tv3));
        assertEquals(WorkshopServer.today(), log.get("gate_out_date").getAsString());
        assertEquals("Delivered to owner", log.get("gate_out_remarks").getAsString());
        assertEquals("[1 , 2 ]", items(log, "gate_out_inventory_items"));
        // The pass's status id after gate-out must be 8341.
        assertEquals(8341, log.getAsJsonObject("gate_pass").get("status_id").getAsInt());

        popup.findViewById(R.id.bt1).performClick();
        Activity after = next(thirdScreen);
        RecyclerView rowsAfter = after.findViewById(R.id.rv_gate_out);
        // Back on the pass list, the row is now "Gated Out" without its button.
        waitFor(() -> rowsAfter.getAdapter().getItemCount() == 1 && text(row(rowsAfter, 0), R.id.tv_gate_pass).equals("Gated Out"));
        assertEquals(View.GONE, row(rowsAfter, 0).findViewById(R.id.bt_status).getVisibility());
        Activity home = launch();
        swipe(home.findViewById(R.id.swipeRefreshLayout));
        // After a refresh, the dashboard counts one outward and one inward.
        waitFor(() -> "1".equals(text(home, R.id.tv_outward_count)) && "1".equals(text(home, R.id.tv_inward_count)));
    }

    /**
     * Set by submit and by the gate-out test, and read when a popup's bt1 is followed.
     */
    private Activity thirdScreen;

    /** A log's inventory items as "id remarks" in the order stored. */
    private static String items(JsonObject log, String key) {
        // Trace: items {1, ""}, {3, ""} and {4, "60"} give "[1 , 3 , 4 60]". List.toString joins
        // with ", ", and an empty remark leaves a trailing space.
        List<String> items = new ArrayList<>();
        for (JsonElement item : log.getAsJsonArray(key)) {
            items.add(item.getAsJsonObject().get("inventory_item_id").getAsString() + " " + item.getAsJsonObject().get("remarks").getAsString());
        }
        return items.toString();
    }

    // ---- what other screens (or other guards) did before: stored through the server's own paths ----

    /** A gate-in of a new registered vehicle with four photos and the jack ticked. */
    private JsonObject gateIn(String registration) throws Exception {
        // The request is handled as the server's user "2", without HTTP or a token.
        WorkshopServer.Request request = new WorkshopServer.Request();
        request.user = server.find("users", "2");
        // Name/value pairs read two at a time below. For "TN-07-AA-0005", the chassis is
        // "CHTN07AA0005" and substring(9) gives the driver "Driver 0005".
        String[] fields = {"search_type", "0", "is_registered", "1", "trade_plate_number", "", "registration_number", registration,
                "chassis_number", "CH" + registration.replace("-", ""), "engine_number", "", "km_reading_type_id", "8040",
                "km_reading", "100", "hr_reading", "0", "driver_name", "Driver " + registration.substring(9),
                "driver_mobile_number", "", "gate_in_remarks", "", "vehicle_inventory_items[0][inventory_item_id]", "2",
                "vehicle_inventory_items[0][is_available]", "1", "vehicle_inventory_items[0][remarks]", ""};
        for (int i = 0; i < fields.length; i += 2) {
            request.params.put(fields[i], fields[i + 1]);
        }
        // Uploads "photo 0" to "photo 3" under four part names, which the gate-out test reads back
        // by URL.
        String[] parts = {"vehicle_attachment", "km_attachment", "driver_attachment", "chassis_attachment"};
        for (int i = 0; i < parts.length; i++) {
            request.files.put(parts[i], ("photo " + i).getBytes(StandardCharsets.UTF_8));
        }
        server.routes.get("gigo_pkg/gate_log/save").handle(request);
        JsonArray logs = server.list("gate_logs");
        // The last log in the server's list is the one this call just saved.
        return logs.get(logs.size() - 1).getAsJsonObject();
    }

    private void gateOut(String number) throws Exception {
        WorkshopServer.Request request = new WorkshopServer.Request();
        request.user = server.find("users", "2");
        // Every log is scanned, so with duplicate numbers the last match's id is sent. With no
        // match, the request goes out without gate_log_id.
        for (JsonElement log : server.list("gate_logs")) {
            if (log.getAsJsonObject().get("number").getAsString().equals(number)) {
                request.params.put("gate_log_id", log.getAsJsonObject().get("id").getAsString());
            }
        }
        server.routes.get("vehicle_gate_out_save").handle(request);
    }

    // ---- the app's own screens, worked as a user would ----

    private static Menu menu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nv)).getMenu();
    }

    private Activity gateInForm(Activity dashboard) {
        // Registers a resolver for ACTION_IMAGE_CAPTURE so the package manager reports a camera
        // app that can take the form's photo intents.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Menu entry 3 opens the gate-in form.
        menu(dashboard).performIdentifierAction(3, 0);
        Activity form = next(dashboard);
        // The form is handed back only once rd1 reads as checked.
        waitFor(() -> ((RadioButton) form.findViewById(R.id.rd1)).isChecked());
        return form;
    }

    /** Taps a photo tile; the camera writes its picture where the app asked and returns. */
    private void photo(Activity form, int tile) {
        form.findViewById(tile).performClick();
        // The camera intent's EXTRA_OUTPUT path starts with "/cache/". The rest is taken inside
        // the external cache dir, so "/cache/x.jpg" becomes externalCacheDir/x.jpg.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(form.getExternalCacheDir(), uri.getPath().substring("/cache/".length()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×30 bitmap is written as JPEG at quality 90, so the app finds a real image in
            // the file it named.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // Turns an I/O failure into a test failure so the helper needs no throws clause.
            throw new AssertionError(e);
        }
        // RESULT_OK carries no data, since with EXTRA_OUTPUT the picture is in the file and not in
        // the result.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Searches the server's vehicles from the picker the form opens, and picks the first. */
    private void pickVehicle(Activity form, String key) {
        Intent search = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity picker = start(search);
        ((EditText) picker.findViewById(R.id.act_et_search)).setText(key);
        // Advances the main looper by 500 ms after the key is set, before waiting for results.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Waits for rows and a subtitle ending in "found" before row 0 is taken.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && text(picker, R.id.tv_sub_title).endsWith("found"));
        clickRow(list, 0);
        shadowOf(form).receiveResult(search, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Submits screen one, ticks the given checklist rows and the level on two, signs twice on three. */
    private void submit(Activity form, int[] ticks, int level) {
        form.findViewById(R.id.btn_submit).performClick();
        // Screen one starts screen two for a result, and it is launched here.
        Activity two = start(shadowOf(form).getNextStartedActivityForResult().intent);
        ViewGroup checklist = two.findViewById(R.id.ll_inverty_list);
        for (int row : ticks) {
            ((CheckBox) checklist.getChildAt(row).findViewById(row)).setChecked(true);
        }
        ((SeekBar) ((ViewGroup) two.findViewById(R.id.ll_inverty_oil_list)).getChildAt(0).findViewById(R.id.seek_bar)).setProgress(level);
        two.findViewById(R.id.btn_submit).performClick();
        thirdScreen = next(two);
        sign(thirdScreen);
    }

    /** Signs both pads on the confirmation screen and submits it. */
    private static void sign(Activity three) {
        // The order is fixed. Saving with no strokes asks for the security signature. After the
        // first pad it asks for the driver's. After the second pad the save goes through.
        three.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly Get Security Signature", ShadowToast.getTextOfLatestToast());
        stroke(three.findViewById(R.id.signature_pad));
        three.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly Get Driver Signature", ShadowToast.getTextOfLatestToast());
        stroke(three.findViewById(R.id.signature_pad1));
        three.findViewById(R.id.bt_save).performClick();
    }

    /** The result popup the confirmation screen shows once the server has answered. */
    private static Dialog popup() {
        // Waits for a dialog that has tv3, so a selection dialog opened earlier is not taken for
        // the popup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv3) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void stroke(View pad) {
        // One stroke 100 ms long, from (10,10) through (60,40) to (120,60). These are a down, a
        // move and an up sharing one down time.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 60, 0));
    }

    private static void clickRow(RecyclerView list, int position) {
        // Measuring and laying out at 1000×2000 creates the view holders. Without a layout,
        // findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View card = row.findViewById(R.id.cl_root);
        (card != null ? card : row).performClick();
    }

    /** The list as a finger scrolled to its end leaves it: every row laid out. */
    private static void scrollToEnd(RecyclerView list) {
        list.measure(0, 0);
        // A height of 20000 lays out every row at once, which binds the last row as a
        // scrolled-down list would.
        list.layout(0, 0, 1000, 20000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Reads a TextView's text inside a dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
