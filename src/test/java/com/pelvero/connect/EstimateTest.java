/*
 * Drives the estimate step of a vehicle inward end to end under Robolectric. Each test builds a
 * job order with priced labour and part lines through the stub server's routes, signs in as the
 * advisor, opens the inward view's Estimate card and works the estimate screen's pickers, buttons
 * and dialogs. Assertions read both the screens' texts and the server's job order JSON object; the
 * tests keep the object they got before acting and read it again afterwards, so it is expected to
 * reflect every later save. Screen changes go through next or forward, which idle the main looper
 * until an activity is started and then build it. Cards and rows are found by walking the view
 * tree for a heading text or a position.
 */
package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvero.connect.activities.CustomerConfirmationActivity;
import com.pelvero.connect.activities.EstimationDeniedActivity;
import com.pelvero.connect.activities.InwardVehicleListActivity;
import com.pelvero.connect.activities.VehicleInwardSuccessActivity;
import com.pelvero.connect.activities.LoginActivity;
import com.pelvero.connect.activities.InwardVeihcleViewActivity;
import com.pelvero.connect.activities.SuccessActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The estimate of an inward: save, link, OTP approval, customer confirmation, denial, revised estimate, result screen. */
public class EstimateTest extends AppTest {

    @Test
    public void estimateSavedAndSentToTheCustomerShowsTheResultScreen() throws Exception {
        // Every test starts from the same job order: scheduled lines from the service, one
        // additional labour line and one additional part, the second added part already removed.
        JsonObject log = jobOrderWithLines();
        Activity estimate = estimate(view(signIn("advisor", "advisor@123")));
        // rows: scheduled, additional, total with tax, as the server priced the lines
        assertEquals(List.of("₹ 500.00", "₹ 600.00", "₹ 1100.00", "₹ 258.00"), row(estimate, 0));
        // Rows 0 and 1 total labour plus parts without tax: 500 + 600 = 1100 and 500 + 950 = 1450.
        assertEquals(List.of("₹ 500.00", "₹ 950.00", "₹ 1450.00", "₹ 356.00"), row(estimate, 1));
        // The last row sums the two above: labour 500 + 500 = 1000, parts 600 + 950 = 1550, tax
        // 258 + 356 = 614, and its total includes the tax: 1000 + 1550 + 614 = 3164.
        assertEquals(List.of("₹ 1000.00", "₹ 1550.00", "₹ 3164.00", "₹ 614.00"), row(estimate, 2));
        // Month 11 is December because the date picker counts months from 0, hence 24/12/2026 on
        // screen and 24-12-2026 on the server.
        deliveryAt(estimate, 2026, 11, 24, 12, 30);
        assertEquals("24/12/2026   12:30 PM", text(estimate, R.id.tv_estimated_time_and_delivery));
        // Ticking the agreement box makes the send button go the agreed path; without it, the save
        // in the denial test leads to the denied screen instead.
        estimate.findViewById(R.id.cb_agree).performClick();
        estimate.findViewById(R.id.tv_send_to_customer_aprovel).performClick();
        Activity result = next(estimate);
        assertTrue(result instanceof SuccessActivity);
        assertEquals("Estimate sent to the customer for approval", text(result, R.id.tv_success));
        assertEquals("Confirmation", text(result, R.id.tv_title));
        JsonObject saved = log.getAsJsonObject("estimate");
        assertEquals("24-12-2026", saved.get("est_delivery_date").getAsString());
        assertEquals("12:30 PM", saved.get("est_delivery_time").getAsString());
        // The saved amount is the last row's total with tax, not 2550 without it.
        assertEquals(3164, saved.get("estimated_amount").getAsDouble(), 0);
        assertEquals(8473, log.get("status_id").getAsInt());
        assertTrue(log.has("estimate_link"));
        // Done goes to the inward list (intent class 0), which lists the new status
        result.findViewById(R.id.bt_done).performClick();
        Activity list = next(result);
        assertTrue(list instanceof InwardVehicleListActivity);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // The row is bound asynchronously after the list loads, so the wait needs both the count
        // and the status view present before reading it.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && listRow(rows).findViewById(R.id.tv_inward_vehicle_status) != null);
        assertEquals("Waiting for Customer Approval", text(listRow(rows), R.id.tv_inward_vehicle_status));
    }

    @Test
    public void approvedOnBehalfWithTheServersOtpThenTheCustomerConfirms() throws Exception {
        // Uses the job order built with lines.
        JsonObject log = jobOrderWithLines();
        // an earlier save, as the screen sends it; the estimate is saved again below with a new date
        route("inward_estimate_save", "job_order_id", log.get("id").getAsString(), "is_customer_agreed", "0", "estimated_amount", "3164.0",
                "est_delivery_date", "20-12-2026", "est_delivery_time", "9:00AM");
        Activity estimate = estimate(view(signIn("advisor", "advisor@123")));
        // The pre-saved 20-12-2026 9:00AM comes back formatted as 20/12/2026 9:00 AM, proving the
        // screen loads an earlier save before the pickers change it.
        assertEquals("20/12/2026 9:00 AM", text(estimate, R.id.tv_estimated_time_and_delivery));
        deliveryAt(estimate, 2026, 11, 24, 10, 5);
        estimate.findViewById(R.id.cb_agree).performClick();
        estimate.findViewById(R.id.tv_approve_on_behalf_of_customer).performClick();
        // The OTP dialog may appear before the server has stored the OTP, so the wait needs both,
        // and the mobile number text to end with the customer's number.
        waitFor(() -> log.has("estimate_otp") && dialogWith(R.id.tv_mobile_number) != null
                && text(dialogWith(R.id.tv_mobile_number).findViewById(R.id.tv_mobile_number)).endsWith("9876522222"));
        Dialog otp = dialogWith(R.id.tv_mobile_number);
        ((EditText) otp.findViewById(R.id.et_enter_otp)).setText("0000");
        otp.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) otp.findViewById(R.id.et_enter_otp)).setText(log.get("estimate_otp").getAsString());
        otp.findViewById(R.id.bt_submit).performClick();
        Activity confirm = next(estimate);
        assertTrue(confirm instanceof CustomerConfirmationActivity);
        assertEquals(1, log.get("is_customer_approved").getAsInt());
        assertEquals(8461, log.get("status_id").getAsInt());
        assertEquals("₹ 3164.00", text(confirm, R.id.tv_total_estimate_value));
        assertEquals("24/12/2026 10:05 AM", text(confirm, R.id.tv_delivery_date_value));

        confirm.findViewById(R.id.bt_save).performClick();
        // Saving before either pad is signed is refused with a toast and starts nothing.
        assertEquals("Kindly Get Customer Signature", ShadowToast.getTextOfLatestToast());
        // Both pads are signed, since each is stored as its own attachment below.
        sign(confirm.findViewById(R.id.signature_pad));
        sign(confirm.findViewById(R.id.signature_pad1));
        confirm.findViewById(R.id.bt_save).performClick();
        // the inward is done: its job is initiated next, and the server opens the job card
        Activity initiate = next(confirm);
        assertEquals(VehicleInwardSuccessActivity.class, initiate.getClass());
        // This screen shows the amount with one decimal, unlike the two decimals elsewhere; the
        // assertion pins that format.
        assertEquals("₹ 3164.0", text(initiate, R.id.tv_total_estimate));
        // both signatures stored and served back where the app looks for them
        for (String key : new String[]{"customer_e_sign", "customer_approval_attachment"}) {
            String name = log.getAsJsonObject("estimate").getAsJsonArray(key).get(0).getAsJsonObject().get("name").getAsString();
            // Fetches each stored file over HTTP from the stub server, at the path under which the
            // app loads job order files.
            try (InputStream in = new URL(server.base() + "storage/app/public/gigo/job_order/" + name).openStream()) {
                byte[] jpeg = in.readAllBytes();
                // A JPEG starts with the bytes 0xFF 0xD8; bytes are signed in Java, so each is
                // masked with 0xff before comparing, and the length check rules out a near-empty
                // file.
                assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
            }
        }
        // the list now offers the job card; the view's estimate card shows what the server holds
        initiate.findViewById(R.id.bt_save).performClick();
        // The job card is opened by the server on save, so the test waits for job_card_id on the
        // log before expecting the list.
        waitFor(() -> log.has("job_card_id"));
        Activity list = next(initiate);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && listRow(rows).findViewById(R.id.bt_initiate_inward_vehicle) != null);
        assertEquals("Update JC", text(listRow(rows), R.id.bt_initiate_inward_vehicle));
        listRow(rows).findViewById(R.id.bt_view_inward_vehicle).performClick();
        // forward, not next, because the list may also start selection screens, which must be
        // skipped.
        Activity view = forward(list);
        waitFor(() -> texts(view).contains("Customer Agreed status  :"));
        View card = card(view, "Estimate");
        assertTrue(texts(card).toString(), texts(card).containsAll(List.of("24-12-2026 10:05 AM", "₹ 3164.00", "Yes", "₹ 614.00")));
        // Once approved, the Estimate card hides Edit, the opposite of what the estimate helper
        // asserts before opening it.
        assertEquals(View.GONE, card.findViewById(R.id.bt_edit).getVisibility());
    }

    @Test
    public void estimationDeniedWithItsChargesShowsThePaymentConfirmation() throws Exception {
        JsonObject log = jobOrderWithLines();
        Activity estimate = estimate(view(signIn("advisor", "advisor@123")));
        deliveryAt(estimate, 2026, 11, 24, 9, 0);
        // Saving without ticking the agreement box records the customer as not agreed and opens
        // the denied screen.
        estimate.findViewById(R.id.bt_save).performClick();
        Activity denied = next(estimate);
        assertTrue(denied instanceof EstimationDeniedActivity);
        assertEquals(0, log.get("is_customer_agreed").getAsInt());
        denied.findViewById(R.id.rd1).performClick();
        // With rd1 chosen but no estimation type picked, save is refused.
        denied.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly select estimation type", ShadowToast.getTextOfLatestToast());
        denied.findViewById(R.id.tv_estimation_type).performClick();
        // The type picker is started for a result; the test builds it itself, then hands its
        // result intent back to the denied screen.
        ShadowActivity.IntentForResult pick = shadowOf(denied).getNextStartedActivityForResult();
        Activity types = start(pick.intent);
        RecyclerView list = types.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        // Laying out a 2000-pixel-tall list gives both rows view holders, so position 1 can be
        // found.
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        (second.findViewById(R.id.cl_root) != null ? second.findViewById(R.id.cl_root) : second).performClick();
        shadowOf(denied).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals("Diagnosis Charges", text(denied, R.id.tv_estimation_type));
        // Picking the second type fills the minimum payable amount with 1200.
        assertEquals("1200", text(denied, R.id.et_minimum_payable_amount));
        ((EditText) denied.findViewById(R.id.et_minimum_payable_amount)).setText("900");
        // 900 is below that minimum and is refused with the minimum in the message; 1500 is
        // accepted and saved.
        denied.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter minimum payable amount ₹ 1200 ", ShadowToast.getTextOfLatestToast());
        ((EditText) denied.findViewById(R.id.et_minimum_payable_amount)).setText("1500");
        denied.findViewById(R.id.bt_save).performClick();
        Activity result = forward(denied);
        assertEquals("Payment Confirmation", text(result, R.id.tv_title));
        assertEquals("Payment details of ₹ 1500.00 sent to 9876522222", text(result, R.id.tv_success));
        assertEquals(8475, log.get("status_id").getAsInt());
        JsonObject saved = log.getAsJsonObject("estimation_denied");
        assertEquals(8502, saved.getAsJsonObject("estimation_type").get("id").getAsInt());
        assertEquals(1500, saved.get("minimum_payable_amount").getAsDouble(), 0);
        // the header's View goes to the inward list
        result.findViewById(R.id.head).findViewById(R.id.bt_view).performClick();
        assertTrue(next(result) instanceof InwardVehicleListActivity);
    }

    @Test
    public void revisedEstimateOfAJobCardIsApprovedWithTheServersOtp() throws Exception {
        JsonObject log = jobOrderWithLines();
        // Approves the estimate through the server's routes, then initiates the job, so the screen
        // below opens a revised estimate of a job card.
        approve(log);
        route("vehicle_inward/initiate_job/save", "job_order_id", log.get("id").getAsString());
        // the job card's work grows: one more additional labour line, 1000 typed for the editable repair order (+ 18% tax)
        add(log, "labour_save", "rot_id", "704", "repair_order_description", "Rear axle work", "repair_order_amount", "1000");

        Activity estimate = estimate(view(signIn("advisor", "advisor@123")));
        assertEquals(8469, log.get("status_id").getAsInt());
        // Traced from the first test's last row: labour 1000 + 1000 = 2000, parts unchanged at
        // 1550, tax 614 + 180 = 794, total 2000 + 1550 + 794 = 4344.
        assertEquals(List.of("₹ 2000.00", "₹ 1550.00", "₹ 4344.00", "₹ 794.00"), row(estimate, 2));
        // Here bt_cancel opens a confirmation whose OK makes the server send the customer an OTP,
        // as the toast below shows.
        estimate.findViewById(R.id.bt_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        waitFor(() -> log.has("estimate_otp") && "OTP sent to the customer".equals(ShadowToast.getTextOfLatestToast()));
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.et_enter_otp)).setText(log.get("estimate_otp").getAsString());
        otp.findViewById(R.id.bt_submit).performClick();
        // The success dialog replaces the OTP dialog, so the wait needs a latest dialog other than
        // otp that holds bt1.
        waitFor(() -> ShadowDialog.getLatestDialog() != otp && ShadowDialog.getLatestDialog().findViewById(R.id.bt1) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Revised estimate of ₹ 4344.00 approved by the customer", text(done.findViewById(R.id.tv1)).trim());
        // The approved amount is the revised total with tax, 4344.
        assertEquals(4344, log.get("approved_estimate_amount").getAsDouble(), 0);
        assertEquals(8461, log.get("status_id").getAsInt());
        done.findViewById(R.id.bt1).performClick();
        Activity view = next(estimate);
        assertTrue(view instanceof InwardVeihcleViewActivity);
        waitFor(() -> texts(view).contains("Customer Agreed status  :"));
        assertTrue(texts(card(view, "Estimate")).contains("₹ 4344.00"));
    }

    @Test
    public void estimateRulesAndErrors() throws Exception {
        JsonObject log = jobOrderWithLines();
        Activity view = view(signIn("advisor", "advisor@123"));
        Activity estimate = estimate(view);
        // nothing goes out without a delivery date and time
        estimate.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly select estimated delivery date and time", ShadowToast.getTextOfLatestToast());
        assertTrue(!log.has("estimate"));
        // nor with a date whose time picker was dismissed
        estimate.findViewById(R.id.tv_estimated_time_and_delivery).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time picker, opened by the date's OK, appear so it can be cancelled.
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();
        // Clears the earlier identical toast, so the next assertion only passes if save shows it
        // again.
        ShadowToast.reset();
        estimate.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly select estimated delivery date and time", ShadowToast.getTextOfLatestToast());
        assertTrue(!log.has("estimate"));
        // a save the server refuses (the inward was cancelled meanwhile, from its view) shows its error and stays
        route("inward_cancel", "job_order_id", log.get("id").getAsString(), "inward_cancel_reason", "Customer took the vehicle back");
        deliveryAt(estimate, 2026, 11, 24, 9, 0);
        estimate.findViewById(R.id.bt_save).performClick();
        waitFor(() -> "The estimate can no longer be edited".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save leaves the server's estimate unset and starts no screen.
        assertTrue(!log.has("estimate") && shadowOf(estimate).getNextStartedActivity() == null);
        // the server refuses a link for an estimate the customer has not agreed to
        Object reply = server.routes.get("vehicle_inward/estimate/link/generate").handle(request("job_order_id", log.get("id").getAsString()));
        assertTrue(reply.toString().contains("errors=[Kindly save the estimate as agreed by the customer]"));
        // a session the server no longer knows ends when the estimate is opened
        server.tokens.clear();
        card(view, "Estimate").findViewById(R.id.bt_edit).performClick();
        waitFor(() -> "Session timed out".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(next(view) instanceof LoginActivity);
    }

    @Test
    public void deliveryTimePickedOnATamilDeviceIsSavedInTheServersForm() throws Exception {
        JsonObject log = jobOrderWithLines();
        Activity estimate = estimate(view(signIn("advisor", "advisor@123")));
        // The default locale is JVM-wide, so it is swapped only while the pickers run and restored
        // in finally for the other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ta", "IN"));
        try {
            deliveryAt(estimate, 2026, 11, 24, 12, 30);
        } finally {
            Locale.setDefault(locale);
        }
        estimate.findViewById(R.id.bt_save).performClick();
        waitFor(() -> log.has("estimate"));
        // Whatever the Tamil locale does to the picked time, the server must get 12:30 PM.
        assertEquals("12:30 PM", log.getAsJsonObject("estimate").get("est_delivery_time").getAsString());
    }

    // ---- the job order, as the gate-in and the labour/parts screens leave it ----

    /**
     * A gate-in and its order for the first free service (through the server's own saves), the
     * schedule's load making the service's recommendations its scheduled lines, and the additional
     * screen's labour and part lines, one part removed.
     */
    private JsonObject jobOrderWithLines() throws Exception {
        JsonObject log = gateIn(2);
        String id = log.get("id").getAsString();
        // Saves the order for the first free service (service type 1, as this helper's description
        // says), with a later km reading than the gate-in's 12000.
        route("inward_order_save", "job_order_id", id, "type_id", "1", "quote_type_id", "1", "km_reading_type_id", "8040", "service_type_id", "1",
                "driver_name", "Driver", "driver_mobile_number", "9876511111", "contact_number", "9876500099", "km_reading", "13000");
        route("inward_schedule_maintenance_details", "id", id, "job_order_id", id);
        add(log, "labour_save", "rot_id", "702");
        // labour_save_ is the part route; each part is one unit at the given MRP.
        add(log, "labour_save_", "part_id", "803", "qty", "1.0", "mrp", "950.0", "repair_orders", "[]");
        add(log, "labour_save_", "part_id", "802", "qty", "1.0", "mrp", "180.0", "repair_orders", "[]");
        // The last entry in the log's parts is removed; the estimate's additional row keeps only
        // the 950 part, so that entry is the 180 part.
        JsonArray parts = log.getAsJsonArray("job_order_parts");
        route("vehicle_inward/labour_parts/delete", "labour_parts_id", parts.get(parts.size() - 1).getAsJsonObject().get("id").getAsString(),
                "payable_type", "part", "removal_reason_id", "10021", "removal_reason", "");
        return log;
    }

    /** An additional line as the add screens save it: labour (labour_save, a rot_id) or a part (labour_save_, a part_id). */
    private void add(JsonObject log, String path, String... fields) throws Exception {
        // Common fields first, then the line's own; the empty id key differs by route:
        // job_order_repair_order_id for labour_save and job_order_part_id for any other path, both
        // sent empty for a new line.
        List<String> all = new ArrayList<>(List.of("job_order_id", log.get("id").getAsString(), "split_order_type_id", "1", "type", "additional",
                "customer_voice_id", "", path.equals("labour_save") ? "job_order_repair_order_id" : "job_order_part_id", ""));
        all.addAll(List.of(fields));
        // The list stays as name, value pairs because request() reads its fields two at a time.
        route(path, all.toArray(new String[0]));
    }

    // ---- the app's own screens, worked as a user would ----

    /** The view's estimate card Edit. */
    private static Activity estimate(Activity view) {
        View edit = card(view, "Estimate").findViewById(R.id.bt_edit);
        // Edit must be visible; an approved estimate hides it.
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        return next(view);
    }

    /** The inward list from the drawer, and the row's view. */
    private static Activity view(Activity dashboard) {
        ((NavigationView) dashboard.findViewById(R.id.nv)).getMenu().performIdentifierAction(5, 0);
        Activity list = next(dashboard);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // The list expects exactly one inward, the one this test built, and waits until its row is
        // bound.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && listRow(rows).findViewById(R.id.bt_view_inward_vehicle) != null);
        listRow(rows).findViewById(R.id.bt_view_inward_vehicle).performClick();
        Activity view = forward(list);
        // The view's load is taken as done once this label appears in its tree.
        waitFor(() -> texts(view).contains("Customer Agreed status  :"));
        return view;
    }

    /** Picks the delivery date, then the time, in the pickers the screen opens. */
    private static void deliveryAt(Activity estimate, int year, int month, int day, int hour, int minute) {
        // The screen opens the date picker first; its OK opens the time picker, which the latest
        // dialog then is.
        estimate.findViewById(R.id.tv_estimated_time_and_delivery).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after each OK runs the posted work so the next picker exists and the chosen date
        // and time reach the screen.
        shadowOf(getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The latest dialog shown that holds the view. */
    private static Dialog dialogWith(int id) {
        // Searches newest first, so a later dialog holding the same view wins; null when none
        // holds it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Draws a stroke across a signature pad. */
    private static void sign(View pad) {
        // Lays the pad's root out at an exact 960 by 1410 so the pad has a real size for the
        // touches.
        pad.getRootView().measure(View.MeasureSpec.makeMeasureSpec(320 * 3, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470 * 3, View.MeasureSpec.EXACTLY));
        pad.getRootView().layout(0, 0, 320 * 3, 470 * 3);
        long t = SystemClock.uptimeMillis();
        // One stroke: down at (10,10), five moves 20 ms apart to (40,25), (70,40) up to (160,85),
        // then up at (160,85) where the last move ended.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 30, 10 + i * 15, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 160, 85, 0));
    }

    /** Labour, parts, total and tax of the estimate's row. */
    private static List<String> row(Activity estimate, int index) {
        // The estimate's rows are the children of ll in order: 0 scheduled, 1 additional, 2 total.
        View row = ((ViewGroup) estimate.findViewById(R.id.ll)).getChildAt(index);
        return List.of(text(row, R.id.tv_labour), text(row, R.id.tv_parts), text(row, R.id.tv_total), text(row, R.id.tv_tax_value));
    }

    /** The card whose heading shows the given text. */
    private static View card(Activity activity, String heading) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (View v : views) {
            // Matches a heading by its exact text, so "Estimate" does not match a longer heading.
            if (v.getId() == R.id.tv_heading && ((TextView) v).getText().toString().equals(heading)) {
                View card = v;
                // Walks up from the heading until a view contains cl_hide_n_show; findViewById
                // also checks the view itself, so that view is the card.
                while (card.findViewById(R.id.cl_hide_n_show) == null) {
                    card = (View) card.getParent();
                }
                return card;
            }
        }
        // No heading with that text fails the test with the heading as message.
        throw new AssertionError(heading);
    }

    private static Set<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static Set<String> texts(View root) {
        // Trimmed texts are kept in a set, so lookups ignore padding, order and duplicates.
        Set<String> texts = new HashSet<>();
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            if (v instanceof TextView) {
                texts.add(((TextView) v).getText().toString().trim());
            }
        }
        return texts;
    }

    /** Waits for the screen to start another one (pick lists aside), and starts it. */
    private static Activity forward(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Drains started intents in order; each one whose class name contains Selection is
            // consumed and dropped, and the first other one stops the loop and is kept.
            while (started[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                started[0] = intent.getComponent().getClassName().contains("Selection") ? null : intent;
            }
            return started[0] != null;
        });
        return start(started[0]);
    }

    private static View listRow(RecyclerView list) {
        list.measure(0, 0);
        // Measured with unspecified specs and laid out 20000 pixels tall so row 0 has a bound
        // holder.
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
