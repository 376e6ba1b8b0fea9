/*
 * Drives the security desk screens against the workshop server: the material gate pass list, gate
 * out with the customer's OTP, and gate in with returned quantities. It also covers road-test
 * vehicle gate out and gate in, and floating gate passes. Fixtures go through the server's routes
 * (jobCard, roadTest, materialPass). Floating passes are instead appended straight to the server's
 * list. The tests then read those JSON objects to see the status ids, remarks and quantities the
 * app's requests wrote. Helpers sign in, open a drawer item, view a list row and wait for dialogs,
 * so each test walks the screens in a guard's order.
 */
package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvero.connect.activities.LoginActivity;
import com.pelvero.connect.models.DropdownModel;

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

/** The security desk: material, road-test and floating gate passes of the job cards. */
public class SecurityTest extends AppTest {

    @Test
    public void materialGatePassListPagesAndSearchesTheServersPasses() throws Exception {
        // One job card on vehicle 2 carries all twelve passes.
        JsonObject card = jobCard(2);
        // The server numbers the passes MGP-0001 to MGP-0012 in order of saving, with work orders
        // WO-1 to WO-12.
        for (int i = 1; i <= 12; i++) {
            materialPass(card, "WO-" + i, RADIATOR);
        }
        // Drawer item 7 opens the material gate pass list.
        Activity list = drawer(7);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // The count text has two spaces and counts all 12 passes, although the first page binds
        // fewer.
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("12  gate passes available"));
        // The first page holds 10 rows, newest first.
        assertEquals(10, rows.getAdapter().getItemCount());
        View first = row(rows, 0);
        assertEquals("MGP No : MGP-0012", text(first, R.id.tv_material_gate_pass_no));
        assertEquals(card.get("job_card_number").getAsString(), text(first, R.id.tv_job_card_no_value));
        assertEquals("WO-12", text(first, R.id.tv_work_order_no_value));
        assertEquals("V-OSL", text(first, R.id.tv_vendor_code_value));
        assertEquals("Cool Radiators", text(first, R.id.tv_vendor_name_value));
        assertEquals("1", text(first, R.id.tv_items_value));
        assertEquals("Gate Out Pending", text(first, R.id.tv_status));
        // The whole list is laid out and the looper idled, so the screen can ask for the next
        // page.
        scrollToEnd(rows);
        // The last two passes arrive, and the list holds 12 rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 12 && row(rows, 11).findViewById(R.id.tv_material_gate_pass_no) != null);
        assertEquals("MGP No : MGP-0001", text(row(rows, 11), R.id.tv_material_gate_pass_no));

        // The lower-case key "wo-7" matches WO-7, and no other work order from WO-1 to WO-12
        // contains it.
        type(list, R.id.stock_search, "wo-7");
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("1  gate pass available"));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("MGP No : MGP-0007", text(row(rows, 0), R.id.tv_material_gate_pass_no));
    }

    @Test
    public void materialGatesOutWithTheCustomersOtpAndComesBackWithTheReturnedQuantities() throws Exception {
        // Two items: the radiator with qty 2 and the fan with qty 3.
        JsonObject pass = materialPass(jobCard(2), "WO-77", RADIATOR, FAN);
        Activity out = open(drawer(7), 0);
        assertEquals("Material Gate Out", text(out, R.id.tv_title));
        assertEquals("MGP : MGP-0001", text(out, R.id.tv_material_gate_pass));
        // The item count is 2, one for each item passed to materialPass.
        assertEquals(":  2", text(out, R.id.tv_items_value));
        ViewGroup items = out.findViewById(R.id.ll_items);
        assertEquals(":  Denso", text(items.getChildAt(0), R.id.tv_make_value));
        assertEquals(":  2", text(items.getChildAt(0), R.id.tv_qty_value));
        assertEquals(":  Cooling fan", text(items.getChildAt(1), R.id.tv_description_value));
        type(out, R.id.et_remarks, "Sent for repair");
        out.findViewById(R.id.bt_save).performClick();
        // Saving makes the server give the pass an otp field, and the app opens the OTP dialog.
        waitFor(() -> pass.has("otp") && ShadowDialog.getLatestDialog() != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        // The OTP dialog names vehicle 2's mobile number.
        assertEquals("Enter the OTP received in mobile number 9876522222", text(otp.findViewById(android.R.id.content), R.id.tv_mobile_number));
        String first = pass.get("otp").getAsString();
        // Resending must replace the OTP. The first one is kept to show that an old OTP is
        // refused.
        otp.findViewById(R.id.tv_resent_otp).performClick();
        waitFor(() -> !pass.get("otp").getAsString().equals(first));
        ((EditText) otp.findViewById(R.id.et_enter_otp)).setText(first);
        otp.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // The refused OTP leaves status_id unchanged at 8300.
        assertEquals(8300, pass.get("status_id").getAsInt());
        ((EditText) otp.findViewById(R.id.et_enter_otp)).setText(pass.get("otp").getAsString());
        otp.findViewById(R.id.bt_submit).performClick();
        // popup waits for a dialog other than the OTP dialog that is not a progress dialog.
        Dialog done = popup(otp);
        assertEquals("Gate Pass No : MGP-0001", text(done.findViewById(android.R.id.content), R.id.tv3));
        // The accepted OTP moves the pass to status 8301 and stores the remarks typed before
        // saving.
        assertEquals(8301, pass.get("status_id").getAsInt());
        assertEquals("Sent for repair", pass.get("gate_out_remarks").getAsString());

        done.findViewById(R.id.bt1).performClick();
        // Closing the success dialog leads back to the list, where the row changes to Gate In
        // Pending.
        Activity list = next(out);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && text(row(rows, 0), R.id.tv_status).equals("Gate In Pending"));
        Activity in = open(list, 0);
        assertEquals("Material Gate In", text(in, R.id.tv_title));
        in.findViewById(R.id.bt_save).performClick();
        // Saving a gate in opens a dialog with one quantity line per item still out.
        Dialog quantities = ShadowDialog.getLatestDialog();
        ViewGroup lines = quantities.findViewById(R.id.ll_item);
        assertEquals("Radiator", text(lines.getChildAt(0), R.id.tv_item_description));
        ((EditText) lines.getChildAt(0).findViewById(R.id.et_retn_qty)).setText("2");
        ((EditText) lines.getChildAt(1).findViewById(R.id.et_retn_qty)).setText("1");
        quantities.findViewById(R.id.bt_submit).performClick();
        Dialog back = popup(quantities);
        assertEquals("Gate Pass No : MGP-0001", text(back.findViewById(android.R.id.content), R.id.tv3));
        JsonArray stored = pass.getAsJsonArray("items");
        assertEquals(2, stored.get(0).getAsJsonObject().get("return_qty").getAsInt());
        // The returned radiator's item status is set to 11123.
        assertEquals(11123, stored.get(0).getAsJsonObject().get("status_id").getAsInt());
        assertEquals(1, stored.get(1).getAsJsonObject().get("return_qty").getAsInt());
        // The pass moves to 8303, the status the later test also reaches after a partial return.
        assertEquals(8303, pass.get("status_id").getAsInt());
    }

    @Test
    public void roadTestVehicleGatesOutWithRemarksAndBackInAsTheServerMovesItsPass() throws Exception {
        // Ten road tests on vehicle 1, done by the driver, and then one on vehicle 2 by an
        // employee make 11 passes, newest first.
        for (int i = 0; i < 10; i++) {
            roadTest(jobCard(1), "8100");
        }
        JsonObject card = jobCard(2);
        JsonObject pass = roadTest(card, "8101");
        String order = card.getAsJsonObject("job_order").get("number").getAsString();
        Activity list = drawer(11);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // The count reads 11 while the first page holds 10 rows.
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("11 Road Test Vehicles"));
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("TN-09-CD-5678", text(row(rows, 0), R.id.tv_vehicle_number));
        assertEquals(": " + order, text(row(rows, 0), R.id.tv_job_value));
        // Laying out the list and idling brings the 11th row, which is the oldest pass, on vehicle
        // 1.
        scrollToEnd(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 11 && row(rows, 10).findViewById(R.id.tv_vehicle_number) != null);
        assertEquals("TN-01-AB-1234", text(row(rows, 10), R.id.tv_vehicle_number));
        // The search "cd5678", without dashes, still finds TN-09-CD-5678.
        type(list, R.id.stock_search, "cd5678");
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("1 Road Test Vehicle"));
        assertEquals(": TN01TP0001", text(row(rows, 0), R.id.tv_trade_value));
        assertEquals("Gate Out Pending", text(row(rows, 0), R.id.tv_status));

        Activity out = open(list, 0);
        assertEquals("TN-09-CD-5678", text(out, R.id.tv_vehicle_no));
        assertEquals("Star City", text(out, R.id.tv_model));
        // the employee who drives it (user 1), as the road test saved him
        assertEquals("[Arun Kumar, 9876543210, " + pass.get("number").getAsString() + ", " + order + ", Gate Out Pending]", details(out).toString());
        // The first image serves the vehicle_attachment bytes, "photo 0", written by jobCard.
        assertEquals("photo 0", photo(out, 0));
        assertEquals("Confirm Gate Out", text(out, R.id.bt_save));
        // The gate out save needs remarks and is refused with a toast when they are empty.
        out.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter remarks", ShadowToast.getTextOfLatestToast());
        type(out, R.id.et_remarks, "Brake noise check");
        out.findViewById(R.id.bt_save).performClick();
        // popup(null) takes the first dialog shown that is not a progress dialog.
        Dialog done = popup(null);
        assertEquals("Road test vehicle gate out successfully\n\n", text(done.findViewById(android.R.id.content), R.id.tv1));
        // The gate out sets status 11141 and stores the remarks.
        assertEquals(11141, pass.get("status_id").getAsInt());
        assertEquals("Brake noise check", pass.get("gate_out_remarks").getAsString());

        done.findViewById(R.id.bt1).performClick();
        Activity again = next(out);
        Activity in = open(again, 0);
        // After the gate out, the status value is at index 5 of the details.
        assertEquals("Gate In Pending", details(in).get(5));
        assertEquals("Confirm Gate In", text(in, R.id.bt_save));
        // A gate in asks for no remarks.
        assertEquals(View.GONE, in.findViewById(R.id.et_remarks).getVisibility());
        in.findViewById(R.id.bt_save).performClick();
        // popup(done) waits for a dialog other than the previous success dialog before closing it.
        popup(done).findViewById(R.id.bt1).performClick();
        // The gate in sets status 11142.
        assertEquals(11142, pass.get("status_id").getAsInt());
        Activity after = open(next(in), 0);
        // Once the vehicle is back in, the pass offers no save button, and its details show the
        // completed road test.
        assertEquals(View.GONE, after.findViewById(R.id.bt_save).getVisibility());
        assertEquals("Road Test Completed", details(after).get(6));
    }

    @Test
    public void floatingGatePassListAndItsGateOutWhichTheServerRecords() throws Exception {
        JsonObject card = jobCard(1);
        JsonObject other = jobCard(2);
        // Each log string is "{part}, qty". floatingPass splits it at "}, ".
        floatingPass(other, "{\"id\": 1, \"code\": \"P-300\", \"name\": \"Starter\"}, 1");
        // The second pass, FGP-0002, lends a battery (qty 1) and an alternator (qty 2) with
        // vehicle 1.
        JsonObject pass = floatingPass(card, "{\"id\": 2, \"code\": \"P-100\", \"name\": \"Battery\"}, 1", "{\"id\": 3, \"code\": \"P-200\", \"name\": \"Alternator\"}, 2");
        String number = card.get("job_card_number").getAsString();
        Activity list = drawer(12);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // Both passes are listed, with FGP-0002 first.
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("2 Floating Gate Passes"));
        assertEquals("TN-01-AB-1234", text(row(rows, 0), R.id.tv_vehicle_number));
        // The row fields hold the pass number and the job card number.
        assertEquals(":  FGP-0002", text(row(rows, 0), R.id.tv_cust_name_value));
        assertEquals(":  " + number, text(row(rows, 0), R.id.tv_vehicle_model_value));
        assertEquals("Gate Out Pending", text(row(rows, 0), R.id.tv_inward_vehicle_status));

        row(rows, 0).findViewById(R.id.bt_view_inward_vehicle).performClick();
        Activity out = next(list);
        assertEquals("TN-01-AB-1234", text(out, R.id.tv_vehicle_no));
        assertEquals("Apex 200", text(out, R.id.tv_model));
        ViewGroup details = out.findViewById(R.id.ll_details);
        // The first detail row's heading is the driver's name.
        assertEquals("Driver Name", text(details.getChildAt(0), R.id.tv_heading));
        // Three detail values: driver name, mobile and job card number.
        assertEquals("[Driver 1, 9876500001, " + number + "]", details(out).toString());
        // The second image serves the km_attachment bytes, "photo 1", written by jobCard.
        assertEquals("photo 1", photo(out, 1));
        ViewGroup parts = out.findViewById(R.id.ll_returned_items);
        // One returned-items row appears for each float log, in order.
        assertEquals(2, parts.getChildCount());
        assertEquals("P-200 | Alternator", text(parts.getChildAt(1), R.id.tv_name));
        assertEquals("Qty : 2", text(parts.getChildAt(1), R.id.tv_amount));
        assertEquals("Gate Out Pending", text(parts.getChildAt(1), R.id.tv_order_details));
        out.findViewById(R.id.bt_save).performClick();
        // As for road tests, the gate out is refused without remarks.
        assertEquals("Kindly enter remarks", ShadowToast.getTextOfLatestToast());
        type(out, R.id.et_remarks, "Spare battery with the vehicle");
        out.findViewById(R.id.bt_save).performClick();
        Dialog done = popup(null);
        assertEquals("Floating Gate Out successfully completed", text(done.findViewById(android.R.id.content), R.id.tv1));
        assertEquals("Gate Pass No : FGP-0002", text(done.findViewById(android.R.id.content), R.id.tv3));
        // The gate out sets status 11151 and stores the remarks.
        assertEquals(11151, pass.get("status_id").getAsInt());
        assertEquals("Spare battery with the vehicle", pass.get("gate_out_remarks").getAsString());
        JsonObject log = pass.getAsJsonArray("float_logs").get(0).getAsJsonObject();
        // The first float log's status now reads Gated Out.
        assertEquals("Gated Out", log.getAsJsonObject("status").get("name").getAsString());

        done.findViewById(R.id.bt1).performClick();
        Activity after = next(out);
        RecyclerView rowsAfter = after.findViewById(R.id.rv_gate_out);
        // The list shows both passes again once the first row reads Gated Out.
        waitFor(() -> rowsAfter.getAdapter().getItemCount() == 2 && text(row(rowsAfter, 0), R.id.tv_inward_vehicle_status).equals("Gated Out"));
        // Searching by the other job card's number leaves only FGP-0001.
        type(after, R.id.stock_search, other.get("job_card_number").getAsString());
        waitFor(() -> text(after, R.id.tv_gate_pass_count).equals("1 Floating Gate Pass"));
        assertEquals(":  FGP-0001", text(row(rowsAfter, 0), R.id.tv_cust_name_value));
    }

    @Test
    public void aGateInTakesNoMoreThanIsStillOutAndThePartReturnedLeavesOnlyTheRestToComeBack() throws Exception {
        JsonObject pass = materialPass(jobCard(2), "WO-77", RADIATOR, FAN);
        // gated out at another desk, with the customer's OTP
        route("security_material_gate_pass_save", "gate_pass_id", pass.get("id").getAsString(), "type", "Out");
        route("security_material_gate_pass_verify_otp", "gate_pass_id", pass.get("id").getAsString(), "otp_no", pass.get("otp").getAsString(), "remarks", "");
        Activity in = open(drawer(7), 0);
        in.findViewById(R.id.bt_save).performClick();
        Dialog quantities = ShadowDialog.getLatestDialog();
        EditText radiator = ((ViewGroup) quantities.findViewById(R.id.ll_item)).getChildAt(0).findViewById(R.id.et_retn_qty);
        // The radiator has 2 out, so typing 3 shows the toast at once.
        radiator.setText("3");
        assertEquals("Please Enter a value less than or equal to 2", ShadowToast.getTextOfLatestToast());
        quantities.findViewById(R.id.bt_submit).performClick();
        // Submitting with too many names the item by its 1-based number.
        assertEquals("Please Enter a value less than or equal to 2 of Item 1", ShadowToast.getTextOfLatestToast());
        radiator.setText("2");
        quantities.findViewById(R.id.bt_submit).performClick();
        popup(quantities).findViewById(R.id.bt1).performClick();
        // Only the radiators are back, which gives the partial status 8303.
        assertEquals(8303, pass.get("status_id").getAsInt());

        // Reopened, the pass shows only the fan, which is still out, with the received-qty heading
        // visible.
        Activity rest = open(next(in), 0);
        assertEquals("Material Gate Pass", text(rest, R.id.tv_title));
        rest.findViewById(R.id.bt_save).performClick();
        Dialog fan = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, fan.findViewById(R.id.tv_recvd_qty_title).getVisibility());
        ViewGroup lines = fan.findViewById(R.id.ll_item);
        assertEquals(1, lines.getChildCount());
        assertEquals("Cooling fan", text(lines.getChildAt(0), R.id.tv_item_description));
        ((EditText) lines.getChildAt(0).findViewById(R.id.et_retn_qty)).setText("3");
        fan.findViewById(R.id.bt_submit).performClick();
        popup(fan).findViewById(R.id.bt1).performClick();
        // The fan's 3 bring everything back, which gives status 8302 and a fan return_qty of 3.
        assertEquals(8302, pass.get("status_id").getAsInt());
        assertEquals(3, pass.getAsJsonArray("items").get(1).getAsJsonObject().get("return_qty").getAsInt());
        Activity returned = open(next(rest), 0);
        // The fully returned pass gets its own title and no save button.
        assertEquals("Material Gate In Success", text(returned, R.id.tv_title));
        assertEquals(View.GONE, returned.findViewById(R.id.bt_save).getVisibility());
    }

    @Test
    public void aGateInPopupOpenedAgainSendsTheQuantitiesItShows() throws Exception {
        JsonObject pass = materialPass(jobCard(2), "WO-77", RADIATOR, FAN);
        // gated out at another desk, with the customer's OTP
        route("security_material_gate_pass_save", "gate_pass_id", pass.get("id").getAsString(), "type", "Out");
        route("security_material_gate_pass_verify_otp", "gate_pass_id", pass.get("id").getAsString(), "otp_no", pass.get("otp").getAsString(), "remarks", "");
        Activity in = open(drawer(7), 0);
        in.findViewById(R.id.bt_save).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) first.findViewById(R.id.ll_item)).getChildAt(0).findViewById(R.id.et_retn_qty)).setText("2");
        // Cancel discards the typed 2.
        first.findViewById(R.id.bt_cancel).performClick();
        in.findViewById(R.id.bt_save).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ViewGroup lines = again.findViewById(R.id.ll_item);
        // The reopened dialog shows 0 for the radiator, not the cancelled 2.
        assertEquals("0", text(lines.getChildAt(0), R.id.et_retn_qty));
        ((EditText) lines.getChildAt(1).findViewById(R.id.et_retn_qty)).setText("1");
        again.findViewById(R.id.bt_submit).performClick();
        popup(again);
        // The values shown, 0 and 1, are the ones sent.
        assertEquals(0, pass.getAsJsonArray("items").get(0).getAsJsonObject().get("return_qty").getAsInt());
        assertEquals(1, pass.getAsJsonArray("items").get(1).getAsJsonObject().get("return_qty").getAsInt());
    }

    @Test
    public void aRoadTestSaveTheServerRefusesShowsItsMessageAndAnExpiredSessionSignsOut() throws Exception {
        JsonObject card = jobCard(2);
        JsonObject pass = roadTest(card, "8100");
        Activity out = open(drawer(11), 0);
        // A road test done by the driver (8100) shows vehicle 2's driver and mobile.
        assertEquals("[Driver 2, 9876500002, " + pass.get("number").getAsString() + ", " + card.getAsJsonObject("job_order").get("number").getAsString() + ", Gate Out Pending]", details(out).toString());
        // another desk gated the vehicle out meanwhile
        route("road_test_gate_pass/gate_in_out/save", "gate_pass_id", pass.get("id").getAsString(), "type", "Out", "gate_out_remarks", "Wheel alignment");
        type(out, R.id.et_remarks, "Clutch check");
        out.findViewById(R.id.bt_save).performClick();
        // The server's refusal names the pass's current state, and the app shows it as a toast.
        waitFor(() -> "The gate pass is Gate In Pending".equals(ShadowToast.getTextOfLatestToast()));

        // With tokens cleared, the next save is answered as an expired session.
        server.tokens.clear();
        out.findViewById(R.id.bt_save).performClick();
        assertEquals(LoginActivity.class, next(out).getClass());
        assertEquals("Session timed out", ShadowToast.getTextOfLatestToast());
    }

    /** Items as the material outward's item rows send them: description, make, model, serial no, qty, remarks, id (none: new). */
    static final String[] RADIATOR = {"Radiator", "Denso", "RX", "S-1", "2", "", ""}, FAN = {"Cooling fan", "Bosch", "", "", "3", "", ""};

    // ---- what the job card's screens make, through the server's own paths ----

    /** A gate-in of the data's vehicle (2 is Prakash Motors', mobile 9876522222) with four photos, a labour line on its job order and its job card opened. */
    private JsonObject jobCard(int vehicle) throws Exception {
        // The driver is named "Driver n" with mobile 987650000n, which gives a ten-digit number
        // for a one-digit vehicle.
        WorkshopServer.Request gateIn = request("search_type", "1", "vehicle_id", String.valueOf(vehicle), "is_registered", "1", "km_reading_type_id", "8040",
                "km_reading", "100", "hr_reading", "0", "driver_name", "Driver " + vehicle, "driver_mobile_number", "987650000" + vehicle);
        // Each file's bytes name its position: vehicle_attachment gets "photo 0" up to
        // chassis_attachment "photo 3", as files.size() grows with each put.
        for (String part : new String[] {"vehicle_attachment", "km_attachment", "driver_attachment", "chassis_attachment"}) {
            gateIn.files.put(part, ("photo " + gateIn.files.size()).getBytes(StandardCharsets.UTF_8));
        }
        route("gigo_pkg/gate_log/save", gateIn);
        // The newest gate log's id is used as the job order id.
        String order = last("gate_logs").get("id").getAsString();
        // A labour line with rot 702, which materialPass links its outward to.
        route("labour_save", "job_order_id", order, "type", "additional", "split_order_type_id", "1", "rot_id", "702");
        // Initiating the job opens the job card, and the newest card is returned.
        route("vehicle_inward/initiate_job/save", "job_order_id", order);
        return last("job_cards");
    }

    /** The road test saved for the job card's job order, done by the customer's driver (8100) or an employee (8101, user 1), on trade plate 1. */
    private JsonObject roadTest(JsonObject card, String doneBy) throws Exception {
        // performed_by is set to user 1 only for 8101. Otherwise it is left empty.
        route("inward_road_test_save", "job_order_id", card.get("job_order_id").getAsString(), "is_road_test_required", "1", "road_test_done_by_id", doneBy,
                "road_test_performed_by_id", doneBy.equals("8101") ? "1" : "", "road_test_trade_plate_number_id", "1", "road_test_report", "Check brakes");
        return last("road_test_gate_passes");
    }

    /** The material outward of the job card's labour line to vendor V-OSL, its first item with a photo, saved as the outward screens send it. */
    private JsonObject materialPass(JsonObject card, String workOrder, String[]... items) throws Exception {
        // The job order's first repair order is the labour line added in jobCard.
        String labour = card.getAsJsonObject("job_order").getAsJsonArray("job_order_repair_orders").get(0).getAsJsonObject().get("id").getAsString();
        WorkshopServer.Request save = request("vendor_type_id", "122", "vendor_id", "31", "job_card_id", card.get("id").getAsString(), "vendor_contact_no",
                "9840012345", "work_order_no", workOrder, "work_order_description", "Repair", "job_order_repair_order_id", "[" + labour + "]");
        // The field names follow the order of the RADIATOR and FAN entries, so items[i][f] fills
        // fields[f].
        String[] fields = {"item_description", "item_make", "item_model", "item_serial_no", "qty", "remarks", "id"};
        for (int i = 0; i < items.length; i++) {
            for (int f = 0; f < fields.length; f++) {
                // Keys look like item_details[0][qty], which takes "2" for RADIATOR.
                save.params.put("item_details[" + i + "][" + fields[f] + "]", items[i][f]);
            }
        }
        // Only the first item gets an attachment, whatever the number of items.
        save.files.put("item_details[0][material_outward_attachment][0]", "radiator photo".getBytes(StandardCharsets.UTF_8));
        save.fileNames.put("item_details[0][material_outward_attachment][0]", "radiator.jpg");
        route("material_gate_pass_save", save);
        return last("material_gate_passes");
    }

    /** A floating gate pass of the job card (no screen of the app makes one): each float log a part ("{part}, qty") lent with the vehicle. */
    private JsonObject floatingPass(JsonObject card, String... logs) {
        // The pass is added to the server's list directly. The tests read status from the returned
        // object afterwards.
        JsonArray passes = server.list("floating_gate_passes");
        StringBuilder floats = new StringBuilder();
        for (String log : logs) {
            // For example "{…\"Battery\"}, 1" splits into the part text without its closing brace
            // and "1". The append restores that brace.
            String[] partQty = log.split("}, ");
            // The log id is 600 plus the builder's length at that point, which already includes
            // the '{"id": ' prefix. The first log therefore gets 607.
            floats.append(floats.length() > 0 ? ", " : "").append("{\"id\": ").append(600 + floats.length()).append(", \"float_stock\": {\"part\": ")
                    .append(partQty[0]).append("}}, \"qty\": ").append(partQty[1])
                    .append(", \"outward_date\": \"\", \"inward_date\": \"\", \"status\": {\"id\": 11150, \"name\": \"Gate Out Pending\"}}");
        }
        // The id is 800 + count + 1 and the number is FGP-%04d of count + 1. With one pass stored
        // that gives 802 and FGP-0002.
        JsonObject pass = JsonParser.parseString("{\"id\": " + (800 + passes.size() + 1) + ", \"number\": \"FGP-" + String.format("%04d", passes.size() + 1)
                + "\", \"job_card_id\": " + card.get("id") + ", \"created_at\": \"02-05-2024, 01:00 PM\", \"status_id\": 11150, \"float_logs\": [" + floats + "]}")
                .getAsJsonObject();
        passes.add(pass);
        return pass;
    }

    private JsonObject last(String list) {
        // Returns the last object in the server's named list.
        return server.list(list).get(server.list(list).size() - 1).getAsJsonObject();
    }

    // ---- the app's own screens, worked as a user would ----

    /** The advisor (every permission) signs in and opens the drawer item. */
    private Activity drawer(int item) {
        // The advisor has every permission, so any drawer item is offered.
        Activity dashboard = signIn("advisor", "advisor@123");
        ((NavigationView) dashboard.findViewById(R.id.nv)).getMenu().performIdentifierAction(item, 0);
        return next(dashboard);
    }

    /** Views the list's row: the server's gate pass opens in the gate-out / gate-in screen. */
    private static Activity open(Activity list, int position) {
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // Rows are bound after loading, so the test waits for the position's row and its view
        // button.
        waitFor(() -> rows.getAdapter().getItemCount() > position && row(rows, position).findViewById(R.id.bt_view) != null);
        row(rows, position).findViewById(R.id.bt_view).performClick();
        return next(list);
    }

    /** The next dialog the screen shows once the server has answered. */
    private static Dialog popup(Dialog before) {
        // The progress dialog shown during a request is skipped, so the dialog returned is the one
        // shown after the server's answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** The details rows a gate pass view shows, values only. */
    private static List<String> details(Activity view) {
        // The value of each detail row is read in order, and headings are left out.
        ViewGroup rows = view.findViewById(R.id.ll_details);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            values.add(text(rows.getChildAt(i), R.id.tv_value));
        }
        return values;
    }

    /** What the server serves at the address of the view's n-th photo. */
    private static String photo(Activity view, int n) throws Exception {
        ViewGroup images = view.findViewById(R.id.ll_image);
        // The image view's tag is a DropdownModel whose amount holds the photo's URL.
        DropdownModel tag = (DropdownModel) images.getChildAt(n).findViewById(R.id.iv_vehicle_image).getTag(R.integer.one);
        try (InputStream in = new URL(tag.getAmount()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void scrollToEnd(RecyclerView list) {
        // The whole list is laid out so its last rows are bound. The looper is then idled 500 ms
        // for the next page to load.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

}
