/*
 * Drives the job card's material gate pass, OSL bill, split order and returnable item screens
 * under Robolectric against the in-memory workshop server, as a user would. Each test first builds
 * a job card through the same server routes the app's earlier screens call, then opens the job
 * card view and clicks through a flow. It checks the toasts each step shows and the JSON the
 * server ends up holding. The jobCard, materialPass and gateOut helpers seed data straight through
 * routes, while the screen helpers type, tick, pick and fake camera results. The started field
 * links pickVendorStart to pickVendor, so the first must run before the picker it opened is read.
 */
package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvero.connect.activities.InwardVeihcleViewActivity;
import com.pelvero.connect.activities.ReturnableItemsEditActivity;
import com.pelvero.connect.activities.SecurityMaterialGateOutActivity;
import com.pelvero.connect.activities.SuccessActivity;
import com.pelvero.connect.activities.UpdateOSLBillActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WorkshopServer;

/**
 * The job card's material gate passes (material outward, the OSL bill), split order and returnable
 * items, each screen opened from the job card view's own button (drawer, job card list, row's View).
 */
public class JobCardPassTest extends AppTest {

    /**
     * Full outward flow: a vendor found by search, four typed fields and two ticked repair orders;
     * then an items screen with three rows, of which the first is closed. The test checks the
     * success screen, the stored pass and the security desk list.
     */
    @Test
    public void materialOutwardCreatesTheGatePassWithItsItemsAndPhotos() throws Exception {
        JsonObject card = jobCard();
        // tv_add opens a new pass; outward returns only once the vendor layout holds its five
        // field rows, numbered 0 to 4 by field().
        Activity outward = outward(JobCardTest.view(this, card), R.id.tv_add);
        ((RadioButton) outward.findViewById(R.id.radio_external)).setChecked(true);
        // Searching "osl" and taking result row 0 selects the vendor shown as "Cool Radiators"
        // with code V-OSL, as the next line and the stored vendor check confirm.
        pickVendor(outward, "osl", 0);
        assertEquals("Cool Radiators", text(field(outward, 0), R.id.tv_vendor_name));
        type(field(outward, 1), R.id.et_value, "WO-5501");
        type(field(outward, 2), R.id.et_value, "Radiator core and fan motor");
        type(field(outward, 3), R.id.et_value, "9840012345");
        // Ticks picker rows 0 and 1, so field 4 shows their descriptions joined by a newline in
        // list order: "Radiator repair", then "Brake adjustment".
        tickRepairOrders(outward, 0, 1);
        assertEquals("Radiator repair\nBrake adjustment", text(field(outward, 4), R.id.et_value));
        outward.findViewById(R.id.bt_save).performClick();
        Activity items = next(outward);

        camera(items);
        ViewGroup rows = items.findViewById(R.id.ll_item_Deta);
        type(rows.getChildAt(0), R.id.et_description, "Coolant tank");
        // The items screen starts with one row; two Add More clicks make three, and closing row 0
        // drops the "Coolant tank" text, leaving two rows.
        items.findViewById(R.id.bt_add_more).performClick();
        items.findViewById(R.id.bt_add_more).performClick();
        rows.getChildAt(0).findViewById(R.id.iv_close).performClick();
        assertEquals(2, rows.getChildCount());
        item(rows.getChildAt(0), "Radiator core", "Denso", "RC-150", "SN-1", "1", "Leaking core");
        // Each photo must follow its item's text, because photo() taps that row's camera icon and
        // completes the capture at once.
        photo(items, rows.getChildAt(0));
        item(rows.getChildAt(1), "Fan motor", "Bosch", "FM-22", "SN-2", "2", "Rewind");
        photo(items, rows.getChildAt(1));
        items.findViewById(R.id.bt_save).performClick();
        Activity success = next(items);
        assertTrue(success instanceof SuccessActivity);
        assertEquals("Material gate pass generated successfully", text(success, R.id.tv_success));
        // The success screen shows the job card's number, read from the server's stored card.
        assertEquals(text(card, "job_card_number"), text(success, R.id.tv_al_number));

        JsonObject pass = server.list("material_gate_passes").get(0).getAsJsonObject();
        // MGP-0001 holds because this is the first pass saved on this test's server.
        assertEquals("MGP-0001", pass.get("number").getAsString());
        assertEquals(8300, pass.get("status_id").getAsInt());
        assertEquals(122, pass.get("vendor_type_id").getAsInt());
        assertEquals("V-OSL", pass.getAsJsonObject("vendor").get("code").getAsString());
        assertEquals("WO-5501", pass.get("work_order_no").getAsString());
        // The ticked lines are stored as a JSON array of their job order repair order ids, in the
        // order the card lists them.
        assertEquals("[" + line(card, 0) + "," + line(card, 1) + "]", pass.get("job_order_repair_order_ids").toString());
        JsonArray stored = pass.getAsJsonArray("items");
        assertEquals(2, stored.size());
        assertEquals("Radiator core", stored.get(0).getAsJsonObject().get("item_description").getAsString());
        assertEquals("Denso", stored.get(0).getAsJsonObject().get("item_make").getAsString());
        assertEquals("Bosch", stored.get(1).getAsJsonObject().get("item_make").getAsString());
        assertEquals(2.0, stored.get(1).getAsJsonObject().get("qty").getAsDouble(), 0);
        // The second item's first attachment name is the key under which the uploaded file must
        // sit in server storage.
        String photo = stored.get(1).getAsJsonObject().getAsJsonArray("attachment").get(0).getAsJsonObject().get("name").getAsString();
        assertNotNull(server.storage.get("storage/app/public/gigo/material_gate_pass/attachments/" + photo));

        // The security desk lists the new pass.
        ((NavigationView) success.findViewById(R.id.nv)).getMenu().performIdentifierAction(7, 0);
        // The drawer action opens the security desk screen, reached as the next activity after the
        // success screen.
        Activity desk = next(success);
        RecyclerView passes = desk.findViewById(R.id.rv_gate_out);
        // Waits for both the count and a bound row, since a counted row may not yet have its view
        // inflated with the pass number field.
        waitFor(() -> passes.getAdapter().getItemCount() == 1 && row(passes, 0).findViewById(R.id.tv_material_gate_pass_no) != null);
        assertEquals("MGP No : MGP-0001", text(row(passes, 0), R.id.tv_material_gate_pass_no));
        assertEquals("Cool Radiators", text(row(passes, 0), R.id.tv_vendor_name_value));
        // The desk row counts the two items that were saved.
        assertEquals("2", text(row(passes, 0), R.id.tv_items_value));
    }

    /**
     * Leaves row 0 empty, fills and photographs row 1, then removes row 0. The single stored item
     * still carries one attachment, so a photo follows its row rather than its position.
     */
    @Test
    public void aPhotoStaysWithItsItemWhenAnEarlierRowIsRemoved() throws Exception {
        Activity outward = outward(JobCardTest.view(this, jobCard()), R.id.tv_add);
        ((RadioButton) outward.findViewById(R.id.radio_external)).setChecked(true);
        pickVendor(outward, "osl", 0);
        type(field(outward, 1), R.id.et_value, "WO-5502");
        type(field(outward, 2), R.id.et_value, "Fan motor");
        type(field(outward, 3), R.id.et_value, "9840012345");
        tickRepairOrders(outward, 0);
        outward.findViewById(R.id.bt_save).performClick();
        Activity items = next(outward);
        camera(items);
        ViewGroup rows = items.findViewById(R.id.ll_item_Deta);
        items.findViewById(R.id.bt_add_more).performClick();
        item(rows.getChildAt(1), "Fan motor", "Bosch", "FM-22", "SN-2", "1", "Rewind");
        photo(items, rows.getChildAt(1));
        rows.getChildAt(0).findViewById(R.id.iv_close).performClick();
        items.findViewById(R.id.bt_save).performClick();
        next(items);
        JsonArray stored = server.list("material_gate_passes").get(0).getAsJsonObject().getAsJsonArray("items");
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getAsJsonObject().getAsJsonArray("attachment").size());
    }

    /**
     * Each save stops at the first failing check, so the toasts come out in this order: vendor,
     * work order description, 10-digit contact number, repair order, then item quantity.
     */
    @Test
    public void materialOutwardChecksEachFieldAndEditsAStoredPass() throws Exception {
        JsonObject card = jobCard();
        Activity view = JobCardTest.view(this, card);
        Activity outward = outward(view, R.id.tv_add);
        // Nothing has been entered yet, and the vendor check comes first in the order of checks.
        outward.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter the OSL vendor code", ShadowToast.getTextOfLatestToast());
        ((RadioButton) outward.findViewById(R.id.radio_external)).setChecked(true);
        pickVendor(outward, "precision", 0);
        type(field(outward, 1), R.id.et_value, "WO-1");
        outward.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter the work order description", ShadowToast.getTextOfLatestToast());
        type(field(outward, 2), R.id.et_value, "Dent");
        // "98400" has five digits, so the 10-digit contact rule rejects it even though the earlier
        // fields now pass.
        type(field(outward, 3), R.id.et_value, "98400");
        outward.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter a valid 10 digit contact number", ShadowToast.getTextOfLatestToast());
        type(field(outward, 3), R.id.et_value, "9840011111");
        outward.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly select a repair order", ShadowToast.getTextOfLatestToast());
        // Pressing Done with nothing ticked draws the picker's own "to continue" toast, not a save
        // toast.
        tickRepairOrders(outward);
        assertEquals("Kindly select a repair order to continue", ShadowToast.getTextOfLatestToast());
        // Only row 1, "Brake adjustment", is ticked; the edit screen later shows just that
        // description.
        tickRepairOrders(outward, 1);
        outward.findViewById(R.id.bt_save).performClick();
        Activity items = next(outward);
        ViewGroup rows = items.findViewById(R.id.ll_item_Deta);
        // Serial, quantity and remarks are left empty, but only the empty quantity is rejected.
        item(rows.getChildAt(0), "Door panel", "OEM", "DP", "", "", "");
        items.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter the quantity of item 1", ShadowToast.getTextOfLatestToast());
        type(rows.getChildAt(0), R.id.et_qty, "101");
        items.findViewById(R.id.bt_save).performClick();
        // 101 is over the per-item limit of 100, so it fails; 1 then passes.
        assertEquals("Kindly enter a quantity up to 100 of item 1", ShadowToast.getTextOfLatestToast());
        type(rows.getChildAt(0), R.id.et_qty, "1");
        items.findViewById(R.id.bt_save).performClick();
        next(items);

        // Edit (the view pulled down lists the pass): it loads with its vendor (external), work order and ticked repair order.
        JsonObject pass = server.list("material_gate_passes").get(0).getAsJsonObject();
        // The refreshed view lists the new pass, so bt_edit on its first row opens it. The pass
        // object read just above is asserted again after the edit, so these checks rely on the
        // server updating that same stored object in place.
        view = JobCardTest.refresh(view);
        Activity edit = outward(view, R.id.bt_edit);
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_external)).isChecked());
        assertEquals("Precision Machining", text(field(edit, 0), R.id.tv_vendor_name));
        assertEquals("WO-1", text(field(edit, 1), R.id.et_value));
        assertEquals("Brake adjustment", text(field(edit, 4), R.id.et_value));
        type(field(edit, 1), R.id.et_value, "WO-2");
        edit.findViewById(R.id.bt_save).performClick();
        Activity editItems = next(edit);
        ViewGroup editRows = editItems.findViewById(R.id.ll_item_Deta);
        assertEquals("Door panel", text(editRows.getChildAt(0), R.id.et_description));
        type(editRows.getChildAt(0), R.id.et_qty, "3");
        editItems.findViewById(R.id.bt_save).performClick();
        next(editItems);
        // The edit changed the existing pass rather than adding a second one.
        assertEquals(1, server.list("material_gate_passes").size());
        assertEquals("WO-2", pass.get("work_order_no").getAsString());
        assertEquals(122, pass.get("vendor_type_id").getAsInt());
        assertEquals(3.0, pass.getAsJsonArray("items").get(0).getAsJsonObject().get("qty").getAsDouble(), 0);

        // Gated out at the security desk (the customer's OTP) while its edit is open, the pass can't be saved: the server's refusal shows.
        Activity late = outward(view, R.id.bt_edit);
        gateOut(pass);
        late.findViewById(R.id.bt_save).performClick();
        Activity lateItems = next(late);
        lateItems.findViewById(R.id.bt_save).performClick();
        waitFor(() -> "The gate pass can no longer be edited".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * materialPass gives a pass that has gone out and come fully back, which is what the bill and
     * the view row's "Gate In Completed" status rest on.
     */
    @Test
    public void oslBillStoresTheAmountsTypedAndTheGatePassViewShowsTheItems() throws Exception {
        JsonObject card = jobCard();
        JsonObject pass = materialPass(card);
        Activity opened = JobCardTest.view(this, card);
        // The Material Gate Pass card's bt_update opens the OSL bill screen for that pass.
        click(JobCardTest.card(opened, R.id.tv_title, "Material Gate Pass").findViewById(R.id.bt_update));
        Activity bill = next(opened);
        assertTrue(bill instanceof UpdateOSLBillActivity);
        ViewGroup orders = bill.findViewById(R.id.ll_item);
        // One row per labour line on the pass; row 0 shows the line's code, RO-MISC, and row 1
        // shows its description.
        waitFor(() -> orders.getChildCount() == 2);
        assertEquals("RO-MISC", text(orders.getChildAt(0), R.id.tv_1));
        assertEquals("Brake adjustment", text(orders.getChildAt(1), R.id.tv_2));
        // Cleared to empty so the required-amount check fires first.
        type(orders.getChildAt(0), R.id.et_1, "");
        bill.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter OSL bill amount of item 1", ShadowToast.getTextOfLatestToast());
        type(orders.getChildAt(0), R.id.et_1, "1300");
        bill.findViewById(R.id.bt_save).performClick();
        // jobCard saved the first labour line with repair_order_amount 1200, so 1300 exceeds its
        // cap and the toast names 1200.0; 950 then fits.
        assertEquals("Kindly enter OSL bill amount less than 1200.0 of item 1", ShadowToast.getTextOfLatestToast());
        type(orders.getChildAt(0), R.id.et_1, "950");
        type(orders.getChildAt(1), R.id.et_1, "400.50");
        bill.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter invoice number", ShadowToast.getTextOfLatestToast());
        type(bill, R.id.et_invoce_no, "INV-77");
        bill.findViewById(R.id.bt_save).performClick();
        assertEquals("Kinldy select invoice date", ShadowToast.getTextOfLatestToast());
        // Opens the date picker; accepting it with its preset date stores today, checked against
        // WorkshopServer.today() below.
        bill.findViewById(R.id.et_invoce_date).performClick();
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the dialog's date reaches the field before save is pressed.
        shadowOf(getMainLooper()).idle();
        bill.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter invoice Amount", ShadowToast.getTextOfLatestToast());
        // 1350.50 is the sum of the two line amounts, 950 + 400.50.
        type(bill, R.id.et_invoce_amount, "1350.50");
        camera(bill);
        // iv_add_item starts the camera; photo(bill) writes the picture and returns, giving the
        // one stored attachment.
        bill.findViewById(R.id.iv_add_item).performClick();
        photo(bill);
        bill.findViewById(R.id.bt_save).performClick();
        Activity view = next(bill);
        // A successful save returns to the job card view with a toast.
        assertTrue(view instanceof InwardVeihcleViewActivity);
        assertEquals("OSL bill updated", ShadowToast.getTextOfLatestToast());
        JsonObject stored = pass.getAsJsonObject("osl_bill");
        assertEquals("INV-77", stored.get("invoice_number").getAsString());
        assertEquals(WorkshopServer.today(), stored.get("invoice_date").getAsString());
        assertEquals(1350.5, stored.get("invoice_amount").getAsDouble(), 0);
        assertEquals(950.0, stored.getAsJsonArray("repair_orders").get(0).getAsJsonObject().get("osl_amount").getAsDouble(), 0);
        assertEquals(400.5, stored.getAsJsonArray("repair_orders").get(1).getAsJsonObject().get("osl_amount").getAsDouble(), 0);
        assertEquals(1, stored.getAsJsonArray("attachments").size());

        // The view lists the job card's gate passes from the server; a row's "view" opens its items read-only.
        View[] row = new View[1];
        // The one-slot array lets the lambda hand back the row that find() located, since a lambda
        // can't assign a local variable.
        waitFor(() -> (row[0] = find(view.getWindow().getDecorView(), R.id.tv1, "Cool Radiators")) != null);
        assertEquals("WO-77", text(row[0], R.id.tv2));
        // The row shows the pass's created_at exactly as the server stored it.
        assertEquals(text(pass, "created_at"), text(row[0], R.id.tv3));
        assertEquals("Gate In Completed", text(row[0], R.id.tv4));
        // The update button stays visible on a pass whose items have all come back.
        assertEquals(View.VISIBLE, row[0].findViewById(R.id.bt_update).getVisibility());
        row[0].findViewById(R.id.bt_view).performClick();
        Activity items = next(view);
        assertTrue(items instanceof SecurityMaterialGateOutActivity);
        // The read-only items screen labels the pass "MGP : " plus its number and shows the item
        // count after a colon and two spaces.
        assertEquals("MGP : MGP-0001", text(items, R.id.tv_material_gate_pass));
        assertEquals(":  2", text(items, R.id.tv_items_value));
    }

    /**
     * Moves one labour line and one part from Customer Paid to other split types, checks the
     * totals and the stored type ids, then finalizes what remains.
     */
    @Test
    public void splitOrderMovesLinesBetweenTypesAndFinalizes() throws Exception {
        JsonObject card = jobCard();
        // each labour line done by mechanic 21 and reviewed, and the job card completed, as the assignment, Kanban and review screens send them
        for (JsonElement element : card.getAsJsonObject("job_order").getAsJsonArray("job_order_repair_orders")) {
            String line = text(element.getAsJsonObject(), "id");
            // For each labour line, sends assignment to mechanic 21, work status, work log and
            // review, with the status ids those screens send, before the job card is completed.
            route("job_card_mechanics_save", "job_card_id", text(card, "id"), "repair_order_id", text(element.getAsJsonObject().getAsJsonObject("repair_order"), "id"),
                    "selected_mechanic_ids", "21");
            route("save_my_job_card", "job_repair_order_id", line, "machanic_id", "21", "status_id", "8261");
            route("save_work_log", "job_card_id", text(card, "id"), "job_repair_order_id", line, "machanic_id", "21", "status_id", "8263", "type", "2");
            route("job_card_labour_review_save", "job_card_id", text(card, "id"), "job_order_repair_order_id", line, "status_id", "8187",
                    "observation", "ok", "action_taken", "none");
        }
        route("job_card_complete", "id", text(card, "id"), "type", "1");
        // The gate log is looked up by the card's job_order_id; its line arrays are where the
        // split type ids end up.
        JsonObject log = server.find("gate_logs", card.get("job_order_id").getAsString());
        // Add Labour and Add Part put each line in the split order picked there (Customer Paid).
        Activity split = split(JobCardTest.view(this, card), "CP / Customer Paid\n4 Item");
        RecyclerView labours = split.findViewById(R.id.rv_labour_details);
        RecyclerView parts = split.findViewById(R.id.rv_part_details);
        assertEquals(2, labours.getAdapter().getItemCount());
        assertEquals(2, parts.getAdapter().getItemCount());
        assertEquals("Brake adjustment", text(row(labours, 1), R.id.tv_name));
        // Tax is 18% of the line: 500 gives 90, split into 45 CGST and 45 SGST. For the part, 420
        // x 2 = 840 gives 151.20, split into 75.6 and 75.6.
        assertEquals("Rate : ₹ 500.00 |  Tax : ₹ 90.00  | Qty : 1.00\nCGST : ₹ 45 | SGST : ₹ 45  ", text(row(labours, 1), R.id.tv_rate));
        assertEquals("Rate : ₹ 420.00 |  Tax : ₹ 151.20  | Qty : 2.00\nCGST : ₹ 75.6 | SGST : ₹ 75.6  ", text(row(parts, 0), R.id.tv_rate));
        // Each line plus 18%: 1200 gives 1416, 500 gives 590, 840 gives 991.20 and 3 x 180 = 540
        // gives 637.20, for a total of 3634.40.
        assertEquals("₹ 3634.40", text(split, R.id.tv_tolal_amount));

        // Labour row 1 to picker row 1. Per the stored checks below, picker row n is saved as
        // split type id n + 1, so this is type 2, Insurance.
        moveTo(split, labours, 1, 1);
        waitFor(() -> "Labour moved to Insurance".equals(ShadowToast.getTextOfLatestToast()));
        Activity view = next(split);
        // After a move, the screen returns to the view, which must list Insurance with one item
        // before Customer Paid is reopened, now with three.
        waitFor(() -> find(view.getWindow().getDecorView(), R.id.tv2, "I / Insurance\n1 Item") != null);
        split = split(view, "CP / Customer Paid\n3 Item");
        parts = split.findViewById(R.id.rv_part_details);
        // Part row 0 to picker row 2, stored as type 3, Warranty.
        moveTo(split, parts, 0, 2);
        waitFor(() -> "Part moved to Warranty".equals(ShadowToast.getTextOfLatestToast()));
        Activity moved = next(split);
        assertEquals("2", log.getAsJsonArray("job_order_repair_orders").get(1).getAsJsonObject().get("split_order_type_id").getAsString());
        assertEquals("3", log.getAsJsonArray("job_order_parts").get(0).getAsJsonObject().get("split_order_type_id").getAsString());
        Activity insurance = split(moved, "I / Insurance\n1 Item");
        // Insurance now holds only the brake line: 500 + 90 = 590.
        assertEquals("₹ 590.00", text(insurance, R.id.tv_tolal_amount));

        // Every line in a split order, finalizing completes the job card.
        Activity customer = split(moved, "CP / Customer Paid\n2 Item");
        // The two remaining Customer Paid lines are the radiator repair and the second part;
        // finalizing them closes the job card.
        finalize(customer);
        assertTrue(next(customer) instanceof InwardVeihcleViewActivity);
        assertEquals("Split order finalized", ShadowToast.getTextOfLatestToast());
        // The card object is the server's own, so its status id reflects the completion.
        assertEquals(8224, card.getAsJsonObject("status").get("id").getAsInt());
    }

    /**
     * Both part lines load as returnable rows. Save is refused until every row is ticked and each
     * quantity is within its saved quantity.
     */
    @Test
    public void returnableItemsRecordThePartsReturned() throws Exception {
        JsonObject card = jobCard();
        Activity opened = JobCardTest.view(this, card);
        click(JobCardTest.card(opened, R.id.tv_title, "Returnable Items").findViewById(R.id.bt_edit));
        Activity returnable = next(opened);
        assertTrue(returnable instanceof ReturnableItemsEditActivity);
        ViewGroup rows = returnable.findViewById(R.id.ll_item_Deta);
        // Rows come from the job order's parts: 801 with quantity 2 and 802 (Oil filter) with
        // quantity 3.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Oil filter", text(rows.getChildAt(1), R.id.et_part_name));
        assertEquals("3", text(rows.getChildAt(1), R.id.et_qty));
        returnable.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly check all the fields before proceed", ShadowToast.getTextOfLatestToast());
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.cb_check)).setChecked(true);
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.cb_check)).setChecked(true);
        type(rows.getChildAt(1), R.id.et_qty, "4");
        // 4 exceeds the saved 3, so the row shows its inline message at once, and the save below
        // is still refused.
        assertEquals("Please enter a value less than or euqal to 3.", text(rows.getChildAt(1), R.id.tv_msg));
        returnable.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly check all the fields before proceed", ShadowToast.getTextOfLatestToast());
        type(rows.getChildAt(0), R.id.et_qty, "1");
        // Row 1 still reads 4, so the save fails again. The toast is reset so the assertion sees a
        // new toast rather than the earlier one.
        ShadowToast.reset();
        returnable.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly check all the fields before proceed", ShadowToast.getTextOfLatestToast());
        type(rows.getChildAt(0), R.id.et_qty, "2");
        type(rows.getChildAt(1), R.id.et_qty, "2");
        // 2 and 2 are both within their saved quantities (2 and 3), so the save goes through.
        returnable.findViewById(R.id.bt_save).performClick();
        Activity view = next(returnable);
        assertTrue(view instanceof InwardVeihcleViewActivity);
        waitFor(() -> find(view.getWindow().getDecorView(), R.id.tv_lable, "P-OILFLT / Oil filter\nQty : 2") != null);

        JsonArray returned = card.getAsJsonArray("returnable_parts_items");
        assertEquals(2, returned.size());
        // The first returned part is compared as exact JSON, so its key order and the 2.0 double
        // formatting both matter.
        assertEquals("{\"part_id\":801,\"item_name\":\"P-OIL1L\",\"item_description\":\"Engine oil 1L\",\"qty\":2.0}", returned.get(0).toString());
        assertEquals(2.0, returned.get(1).getAsJsonObject().get("qty").getAsDouble(), 0);
        assertEquals("P-OILFLT", returned.get(1).getAsJsonObject().get("item_name").getAsString());
    }

    /**
     * Clearing the server's tokens makes the vendor search request the first call to be refused,
     * which shows the timeout toast.
     */
    @Test
    public void anExpiredSessionSignsOutOfTheJobCardScreens() throws Exception {
        Activity outward = outward(JobCardTest.view(this, jobCard()), R.id.tv_add);
        server.tokens.clear();
        pickVendorStart(outward, "osl");
        waitFor(() -> "Session timed out".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- the server's job card, and the models the job card view hands on ----

    /** A gate-in of the data's vehicle 2 (Prakash Motors'), two labour and two part lines saved on its job order as Add Labour and Add Part send them, its job card opened and given a bay. */
    private JsonObject jobCard() throws Exception {
        // The gate-in request for vehicle 2, with the km reading, driver and four photos; the gate
        // log it stores is the job order the later routes use.
        WorkshopServer.Request gateIn = request("search_type", "1", "vehicle_id", "2", "is_registered", "1", "km_reading_type_id", "8040", "km_reading", "1500",
                "hr_reading", "0", "driver_name", "Selvam", "driver_mobile_number", "9876500801");
        // Each of the four photo parts gets a small byte body, enough for the route's file fields.
        for (String part : new String[] {"vehicle_attachment", "km_attachment", "driver_attachment", "chassis_attachment"}) {
            gateIn.files.put(part, "photo".getBytes(StandardCharsets.UTF_8));
        }
        route("gigo_pkg/gate_log/save", gateIn);
        // The new gate log's id is passed as job_order_id, and find("gate_logs", job_order_id)
        // later relies on the same link.
        String order = last("gate_logs").get("id").getAsString();
        // The first labour line carries its own description and a 1200 amount, which later caps
        // its OSL bill. The second line, rot 702, takes its details from the server.
        route("labour_save", "job_order_id", order, "rot_id", "704", "split_order_type_id", "1", "job_order_repair_order_id", "", "type", "additional",
                "repair_order_description", "Radiator repair", "repair_order_amount", "1200", "customer_voice_id", "");
        route("labour_save", "job_order_id", order, "rot_id", "702", "split_order_type_id", "1", "job_order_repair_order_id", "", "type", "additional", "customer_voice_id", "");
        // Each entry is {part id, qty, mrp}: 801 x 2.0 at 420 and 802 x 3.0 at 180, saved as
        // additional Customer Paid parts.
        for (String[] part : new String[][] {{"801", "2.0", "420"}, {"802", "3.0", "180"}}) {
            route("labour_save_", "split_order_type_id", "1", "job_order_id", order, "job_order_part_id", "", "part_id", part[0], "qty", part[1],
                    "type", "additional", "mrp", part[2], "repair_orders", "[]", "customer_voice_id", "");
        }
        route("vehicle_inward/initiate_job/save", "job_order_id", order);
        // Returns the server's stored card, so later route calls that change it show up in the
        // tests' assertions.
        JsonObject card = last("job_cards");
        route("job_card_bay_save", "job_card_id", text(card, "id"), "bay_id", "31", "floor_supervisor_id", "1");
        return card;
    }

    /** The material gate pass card's "+ add" (tv_add) or its first row's edit (bt_edit): the outward screen, its fields in. */
    private static Activity outward(Activity view, int button) {
        // click() waits for and checks that the button is shown before pressing it.
        click(JobCardTest.card(view, R.id.tv_title, "Material Gate Pass").findViewById(button));
        Activity outward = next(view);
        // The outward screen fills ll_vendor with its five field rows after it opens; field()
        // reads them by index.
        waitFor(() -> ((ViewGroup) outward.findViewById(R.id.ll_vendor)).getChildCount() == 5);
        return outward;
    }

    /** The split-order card's row reading so: its "Edit". */
    private static Activity split(Activity view, String row) {
        // Polls the view tree for the split-order row whose tv2 shows that exact text, then
        // presses that row's bt_view.
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(view.getWindow().getDecorView(), R.id.tv2, row)) != null);
        click(found[0].findViewById(R.id.bt_view));
        return next(view);
    }

    /** A material gate pass of both labour lines saved as the outward screens send it, gone out and all come back at the security desk. */
    private JsonObject materialPass(JsonObject card) throws Exception {
        // Both labour line ids go in as one JSON array string, the same shape the outward screen
        // sends.
        WorkshopServer.Request save = request("vendor_type_id", "122", "vendor_id", "31", "job_card_id", text(card, "id"), "vendor_contact_no", "9840012345",
                "work_order_no", "WO-77", "work_order_description", "Radiator and brakes", "job_order_repair_order_id", "[" + line(card, 0) + "," + line(card, 1) + "]");
        String[] items = {"Radiator core", "Fan motor"};
        for (int i = 0; i < items.length; i++) {
            // The id and optional fields are sent empty for each item, ahead of its name,
            // description and quantity of 1.
            for (String field : new String[] {"id", "item_make", "item_model", "item_serial_no", "remarks"}) {
                save.params.put("item_details[" + i + "][" + field + "]", "");
            }
            save.params.put("item_details[" + i + "][name]", items[i]);
            save.params.put("item_details[" + i + "][item_description]", items[i]);
            save.params.put("item_details[" + i + "][qty]", "1");
        }
        route("material_gate_pass_save", save);
        JsonObject pass = last("material_gate_passes");
        // The pass must go out before the gate-in below; each item then comes back with return_qty
        // 1.0, its full quantity.
        gateOut(pass);
        JsonArray out = pass.getAsJsonArray("items");
        route("security_material_gate_pass_save", "type", "In", "gate_pass_id", text(pass, "id"), "gate_pass_items[0][id]", text(out.get(0).getAsJsonObject(), "id"),
                "gate_pass_items[0][return_qty]", "1.0", "gate_pass_items[1][id]", text(out.get(1).getAsJsonObject(), "id"), "gate_pass_items[1][return_qty]", "1.0");
        return pass;
    }

    /** The security desk's material gate-out, confirmed with the OTP sent to the customer. */
    private void gateOut(JsonObject pass) throws Exception {
        // Starts the gate-out with type "null" sent as a literal string, then confirms it with the
        // OTP read from the stored pass.
        route("security_material_gate_pass_save", "type", "null", "gate_pass_id", text(pass, "id"));
        route("security_material_gate_pass_verify_otp", "gate_pass_id", text(pass, "id"), "otp_no", text(pass, "otp"), "remarks", "For repair");
    }

    /** The id of the job card's n-th labour line. */
    private static String line(JsonObject card, int n) {
        // n indexes the job order's repair order list; both tests that call this use n = 0 and 1.
        return text(card.getAsJsonObject("job_order").getAsJsonArray("job_order_repair_orders").get(n).getAsJsonObject(), "id");
    }

    private JsonObject last(String list) {
        // Takes the list's last entry, the record the most recent route added; an empty list makes
        // get(-1) throw.
        return server.list(list).get(server.list(list).size() - 1).getAsJsonObject();
    }

    // ---- the screens, worked as a user would ----

    private void pickVendor(Activity outward, String key, int row) {
        // pickVendorStart leaves the opened search screen in started; it is read back before
        // anything else can replace it.
        Intent search = pickVendorStart(outward, key);
        Activity picker = started;
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The subtitle contains "found" once the search has answered, so row() then reads real
        // results.
        waitFor(() -> text(picker, R.id.tv_sub_title).contains("found"));
        View item = row(list, row);
        // Clicks the row's cl_root card if it has one, otherwise the whole row.
        View card = item.findViewById(R.id.cl_root);
        (card != null ? card : item).performClick();
        waitFor(() -> shadowOf(picker).getResultIntent() != null);
        // Delivers the picker's result to the outward screen under the intent that requested it,
        // as the system would on return.
        shadowOf(outward).receiveResult(search, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * Set by pickVendorStart and read by pickVendor; it holds the vendor search screen last
     * opened.
     */
    private Activity started;

    /**
     * Tapping field 0 starts the search for a result. The same start is also taken from the plain
     * started queue, so it is not left there for later reads.
     */
    private Intent pickVendorStart(Activity outward, String key) {
        field(outward, 0).findViewById(R.id.et_value).performClick();
        Intent search = shadowOf(outward).getNextStartedActivityForResult().intent;
        shadowOf(outward).getNextStartedActivity();
        started = start(search);
        ((EditText) started.findViewById(R.id.act_et_search)).setText(key);
        // Advances the main looper 500 ms so work the search field posts after typing can run
        // before the caller goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return search;
    }

    /** Opens the repair-order picker, ticks the rows and presses Done. */
    private static void tickRepairOrders(Activity outward, int... positions) {
        // Field 4's value opens the repair-order picker dialog; positions are its row indices and
        // may be empty.
        field(outward, 4).findViewById(R.id.et_value).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_mechanic_list);
        for (int position : positions) {
            row(list, position).findViewById(R.id.cl_root).performClick();
        }
        dialog.findViewById(R.id.bt_done).performClick();
        // Idles 1000 ms after Done so the dialog's result and any toast are delivered before the
        // caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * position is the line's row in the labour or part list; type is the row in the split type
     * picker that opens from its edit icon.
     */
    private static void moveTo(Activity split, RecyclerView lines, int position, int type) {
        row(lines, position).findViewById(R.id.iv_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog.findViewById(R.id.rv_mechanic_list), type).findViewById(R.id.cl_root).performClick();
        dialog.findViewById(R.id.bt_done).performClick();
    }

    /**
     * Asserts that the send button is visible before pressing it, then confirms the dialog that
     * follows with its OK button.
     */
    private static void finalize(Activity split) {
        assertEquals(View.VISIBLE, split.findViewById(R.id.bt_send_to).getVisibility());
        split.findViewById(R.id.bt_send_to).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
    }

    /**
     * Fills all six item fields of one row; empty strings leave a field blank, which the
     * validation test relies on.
     */
    private static void item(View row, String description, String make, String model, String serial, String qty, String remarks) {
        type(row, R.id.et_description, description);
        type(row, R.id.et_make, make);
        type(row, R.id.et_model, model);
        type(row, R.id.et_serial_no, serial);
        type(row, R.id.et_qty, qty);
        type(row, R.id.et_remarks, remarks);
    }

    /** Taps the row's camera; the camera writes its picture where the app asked and returns. */
    private static void photo(Activity screen, View row) {
        // The row's own camera icon starts the capture, so photo(screen) then completes it for
        // that row.
        row.findViewById(R.id.iv_add_item).performClick();
        photo(screen);
    }

    /**
     * Completes a pending camera request by writing a 40x30 JPEG to the file behind its
     * EXTRA_OUTPUT Uri, then returning RESULT_OK with no data.
     */
    private static void photo(Activity screen) {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity();
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Uri path starts with "/cache/"; the rest of the path is resolved under the external
        // cache directory, where the picture is written.
        File file = new File(screen.getExternalCacheDir(), uri.getPath().substring("/cache/".length()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The row of the view screen holding a text view of that id that reads so, or null. */
    private static View find(View view, int id, String text) {
        // Depth-first search in child order. The first view with that id and exact text wins, and
        // its parent, the row, is returned; any view with that id must be a TextView for the cast.
        if (view.getId() == id && text.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A button the view shows once its content is in (100 ms on); performClick alone would press a hidden one too. */
    private static void click(View button) {
        // Idles 100 ms so the content has arrived, then asserts that the button is on screen, so a
        // hidden button fails the test instead of being pressed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(button.isShown());
        button.performClick();
    }

    private static View field(Activity outward, int row) {
        // row is the index in ll_vendor: 0 is the vendor, 1 to 3 are the work order, description
        // and contact number, and 4 is the repair orders.
        return ((ViewGroup) outward.findViewById(R.id.ll_vendor)).getChildAt(row);
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /**
     * Gson's get gives null for a missing key, so a missing key throws here rather than returning
     * a default.
     */
    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }
}
