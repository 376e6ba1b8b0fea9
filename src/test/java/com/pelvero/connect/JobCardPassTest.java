package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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
import com.google.gson.JsonParser;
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

    static final String LABOURS = "[{\"id\": 701, \"amount\": 1200, \"repair_order\": {\"id\": 51, \"code\": \"RAD01\", \"name\": \"Radiator repair\","
            + " \"hours\": \"1.5\", \"amount\": 1200}}, {\"id\": 702, \"amount\": 800, \"repair_order\": {\"id\": 52, \"code\": \"FAN01\","
            + " \"name\": \"Fan motor rewinding\", \"hours\": \"1\", \"amount\": 800}}]";
    static final String PARTS = "[{\"id\": 801, \"qty\": 2, \"rate\": 450, \"amount\": 900, \"part\": {\"id\": 61, \"code\": \"P-COOL\","
            + " \"name\": \"Coolant 1L\", \"mrp\": 450}}, {\"id\": 802, \"qty\": 3, \"rate\": 300, \"amount\": 900, \"part\": {\"id\": 62,"
            + " \"code\": \"P-HOSE\", \"name\": \"Radiator hose\", \"mrp\": 300}}]";

    @Test
    public void materialOutwardCreatesTheGatePassWithItsItemsAndPhotos() throws Exception {
        JsonObject card = jobCard(8222);
        Activity outward = outward(JobCardTest.view(this, card), R.id.tv_add);
        ((RadioButton) outward.findViewById(R.id.radio_external)).setChecked(true);
        pickVendor(outward, "osl", 0);
        assertEquals("Cool Radiators", text(field(outward, 0), R.id.tv_vendor_name));
        type(field(outward, 1), R.id.et_value, "WO-5501");
        type(field(outward, 2), R.id.et_value, "Radiator core and fan motor");
        type(field(outward, 3), R.id.et_value, "9840012345");
        tickRepairOrders(outward, 0, 1);
        assertEquals("Radiator repair\nFan motor rewinding", text(field(outward, 4), R.id.et_value));
        outward.findViewById(R.id.bt_save).performClick();
        Activity items = next(outward);

        camera(items);
        ViewGroup rows = items.findViewById(R.id.ll_item_Deta);
        type(rows.getChildAt(0), R.id.et_description, "Coolant tank");
        items.findViewById(R.id.bt_add_more).performClick();
        items.findViewById(R.id.bt_add_more).performClick();
        rows.getChildAt(0).findViewById(R.id.iv_close).performClick();
        assertEquals(2, rows.getChildCount());
        item(rows.getChildAt(0), "Radiator core", "Denso", "RC-150", "SN-1", "1", "Leaking core");
        photo(items, rows.getChildAt(0));
        item(rows.getChildAt(1), "Fan motor", "Bosch", "FM-22", "SN-2", "2", "Rewind");
        photo(items, rows.getChildAt(1));
        items.findViewById(R.id.bt_save).performClick();
        Activity success = next(items);
        assertTrue(success instanceof SuccessActivity);
        assertEquals("Material gate pass generated successfully", text(success, R.id.tv_success));
        assertEquals(text(card, "job_card_number"), text(success, R.id.tv_al_number));

        JsonObject pass = server.list("material_gate_passes").get(0).getAsJsonObject();
        assertEquals("MGP-0001", pass.get("number").getAsString());
        assertEquals(8300, pass.get("status_id").getAsInt());
        assertEquals(122, pass.get("vendor_type_id").getAsInt());
        assertEquals("V-OSL", pass.getAsJsonObject("vendor").get("code").getAsString());
        assertEquals("WO-5501", pass.get("work_order_no").getAsString());
        assertEquals("[701,702]", pass.get("job_order_repair_order_ids").toString());
        JsonArray stored = pass.getAsJsonArray("items");
        assertEquals(2, stored.size());
        assertEquals("Radiator core", stored.get(0).getAsJsonObject().get("item_description").getAsString());
        assertEquals("Denso", stored.get(0).getAsJsonObject().get("item_make").getAsString());
        assertEquals("Bosch", stored.get(1).getAsJsonObject().get("item_make").getAsString());
        assertEquals(2.0, stored.get(1).getAsJsonObject().get("qty").getAsDouble(), 0);
        String photo = stored.get(1).getAsJsonObject().getAsJsonArray("attachment").get(0).getAsJsonObject().get("name").getAsString();
        assertNotNull(server.storage.get("storage/app/public/gigo/material_gate_pass/attachments/" + photo));

        // The security desk lists the new pass.
        ((NavigationView) success.findViewById(R.id.nv)).getMenu().performIdentifierAction(7, 0);
        Activity desk = next(success);
        RecyclerView passes = desk.findViewById(R.id.rv_gate_out);
        waitFor(() -> passes.getAdapter().getItemCount() == 1 && row(passes, 0).findViewById(R.id.tv_material_gate_pass_no) != null);
        assertEquals("MGP No : MGP-0001", text(row(passes, 0), R.id.tv_material_gate_pass_no));
        assertEquals("Cool Radiators", text(row(passes, 0), R.id.tv_vendor_name_value));
        assertEquals("2", text(row(passes, 0), R.id.tv_items_value));
    }

    @Test
    public void materialOutwardChecksEachFieldAndEditsAStoredPass() throws Exception {
        JsonObject card = jobCard(8222);
        Activity view = JobCardTest.view(this, card);
        Activity outward = outward(view, R.id.tv_add);
        outward.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter the OSL vendor code", ShadowToast.getTextOfLatestToast());
        ((RadioButton) outward.findViewById(R.id.radio_external)).setChecked(true);
        pickVendor(outward, "precision", 0);
        type(field(outward, 1), R.id.et_value, "WO-1");
        outward.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter the work order description", ShadowToast.getTextOfLatestToast());
        type(field(outward, 2), R.id.et_value, "Dent");
        type(field(outward, 3), R.id.et_value, "98400");
        outward.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter a valid 10 digit contact number", ShadowToast.getTextOfLatestToast());
        type(field(outward, 3), R.id.et_value, "9840011111");
        outward.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly select a repair order", ShadowToast.getTextOfLatestToast());
        tickRepairOrders(outward);
        assertEquals("Kindly select a repair order to continue", ShadowToast.getTextOfLatestToast());
        tickRepairOrders(outward, 1);
        outward.findViewById(R.id.bt_save).performClick();
        Activity items = next(outward);
        ViewGroup rows = items.findViewById(R.id.ll_item_Deta);
        item(rows.getChildAt(0), "Door panel", "OEM", "DP", "", "", "");
        items.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter the quantity of item 1", ShadowToast.getTextOfLatestToast());
        type(rows.getChildAt(0), R.id.et_qty, "101");
        items.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter a quantity up to 100 of item 1", ShadowToast.getTextOfLatestToast());
        type(rows.getChildAt(0), R.id.et_qty, "1");
        items.findViewById(R.id.bt_save).performClick();
        next(items);

        // Edit (the view pulled down lists the pass): it loads with its vendor (external), work order and ticked repair order.
        JsonObject pass = server.list("material_gate_passes").get(0).getAsJsonObject();
        view = JobCardTest.refresh(view);
        Activity edit = outward(view, R.id.bt_edit);
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_external)).isChecked());
        assertEquals("Precision Machining", text(field(edit, 0), R.id.tv_vendor_name));
        assertEquals("WO-1", text(field(edit, 1), R.id.et_value));
        assertEquals("Fan motor rewinding", text(field(edit, 4), R.id.et_value));
        type(field(edit, 1), R.id.et_value, "WO-2");
        edit.findViewById(R.id.bt_save).performClick();
        Activity editItems = next(edit);
        ViewGroup editRows = editItems.findViewById(R.id.ll_item_Deta);
        assertEquals("Door panel", text(editRows.getChildAt(0), R.id.et_description));
        type(editRows.getChildAt(0), R.id.et_qty, "3");
        editItems.findViewById(R.id.bt_save).performClick();
        next(editItems);
        assertEquals(1, server.list("material_gate_passes").size());
        assertEquals("WO-2", pass.get("work_order_no").getAsString());
        assertEquals(122, pass.get("vendor_type_id").getAsInt());
        assertEquals(3.0, pass.getAsJsonArray("items").get(0).getAsJsonObject().get("qty").getAsDouble(), 0);

        // Gated out while its edit is open, the pass can't be saved: the server's refusal shows.
        Activity late = outward(view, R.id.bt_edit);
        pass.addProperty("status_id", 8301);
        late.findViewById(R.id.bt_save).performClick();
        Activity lateItems = next(late);
        lateItems.findViewById(R.id.bt_save).performClick();
        waitFor(() -> "The gate pass can no longer be edited".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void oslBillStoresTheAmountsTypedAndTheGatePassViewShowsTheItems() throws Exception {
        JsonObject card = jobCard(8222);
        JsonObject pass = materialPass(card, 8302);
        Activity opened = JobCardTest.view(this, card);
        click(JobCardTest.card(opened, R.id.tv_title, "Material Gate Pass").findViewById(R.id.bt_update));
        Activity bill = next(opened);
        assertTrue(bill instanceof UpdateOSLBillActivity);
        ViewGroup orders = bill.findViewById(R.id.ll_item);
        waitFor(() -> orders.getChildCount() == 2);
        assertEquals("RAD01", text(orders.getChildAt(0), R.id.tv_1));
        assertEquals("Fan motor rewinding", text(orders.getChildAt(1), R.id.tv_2));
        type(orders.getChildAt(0), R.id.et_1, "1300");
        bill.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter OSL bill amount less than 1200.0 of item 1", ShadowToast.getTextOfLatestToast());
        type(orders.getChildAt(0), R.id.et_1, "950");
        type(orders.getChildAt(1), R.id.et_1, "600.50");
        bill.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter invoice number", ShadowToast.getTextOfLatestToast());
        type(bill, R.id.et_invoce_no, "INV-77");
        bill.findViewById(R.id.bt_save).performClick();
        assertEquals("Kinldy select invoice date", ShadowToast.getTextOfLatestToast());
        bill.findViewById(R.id.et_invoce_date).performClick();
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        bill.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly enter invoice Amount", ShadowToast.getTextOfLatestToast());
        type(bill, R.id.et_invoce_amount, "1550.50");
        camera(bill);
        bill.findViewById(R.id.iv_add_item).performClick();
        photo(bill);
        bill.findViewById(R.id.bt_save).performClick();
        Activity view = next(bill);
        assertTrue(view instanceof InwardVeihcleViewActivity);
        assertEquals("OSL bill updated", ShadowToast.getTextOfLatestToast());
        JsonObject stored = pass.getAsJsonObject("osl_bill");
        assertEquals("INV-77", stored.get("invoice_number").getAsString());
        assertEquals(WorkshopServer.today(), stored.get("invoice_date").getAsString());
        assertEquals(1550.5, stored.get("invoice_amount").getAsDouble(), 0);
        assertEquals(950.0, stored.getAsJsonArray("repair_orders").get(0).getAsJsonObject().get("osl_amount").getAsDouble(), 0);
        assertEquals(600.5, stored.getAsJsonArray("repair_orders").get(1).getAsJsonObject().get("osl_amount").getAsDouble(), 0);
        assertEquals(1, stored.getAsJsonArray("attachments").size());

        // The view lists the job card's gate passes from the server; a row's "view" opens its items read-only.
        View[] row = new View[1];
        waitFor(() -> (row[0] = find(view.getWindow().getDecorView(), R.id.tv1, "Cool Radiators")) != null);
        assertEquals("WO-77", text(row[0], R.id.tv2));
        assertEquals("02-05-2024, 11:00 AM", text(row[0], R.id.tv3));
        assertEquals("Gate In Completed", text(row[0], R.id.tv4));
        assertEquals(View.VISIBLE, row[0].findViewById(R.id.bt_update).getVisibility());
        row[0].findViewById(R.id.bt_view).performClick();
        Activity items = next(view);
        assertTrue(items instanceof SecurityMaterialGateOutActivity);
        assertEquals("MGP : MGP-0001", text(items, R.id.tv_material_gate_pass));
        assertEquals(":  2", text(items, R.id.tv_items_value));
    }

    @Test
    public void splitOrderMovesLinesBetweenTypesAndFinalizes() throws Exception {
        JsonObject card = jobCard(8231);
        JsonObject log = server.find("gate_logs", card.get("job_order_id").getAsString());
        Activity split = split(JobCardTest.view(this, card), "Unassigned Items\n4 Item");
        RecyclerView labours = split.findViewById(R.id.rv_labour_details);
        RecyclerView parts = split.findViewById(R.id.rv_part_details);
        assertEquals(2, labours.getAdapter().getItemCount());
        assertEquals(2, parts.getAdapter().getItemCount());
        assertEquals("Fan motor rewinding", text(row(labours, 1), R.id.tv_name));
        assertEquals("Rate : ₹ 800.00 |  Tax : ₹ 144.00  | Qty : 1.00\nCGST : ₹ 72 | SGST : ₹ 72  ", text(row(labours, 1), R.id.tv_rate));
        assertEquals("Rate : ₹ 450.00 |  Tax : ₹ 162.00  | Qty : 2.00\nCGST : ₹ 81 | SGST : ₹ 81  ", text(row(parts, 0), R.id.tv_rate));
        assertEquals("₹ 4484.00", text(split, R.id.tv_tolal_amount));

        moveTo(split, labours, 1, 1);
        waitFor(() -> "Labour moved to Insurance".equals(ShadowToast.getTextOfLatestToast()));
        Activity view = next(split);
        waitFor(() -> find(view.getWindow().getDecorView(), R.id.tv2, "I / Insurance\n1 Item") != null);
        split = split(view, "Unassigned Items\n3 Item");
        parts = split.findViewById(R.id.rv_part_details);
        moveTo(split, parts, 0, 0);
        waitFor(() -> "Part moved to Customer Paid".equals(ShadowToast.getTextOfLatestToast()));
        Activity moved = next(split);
        assertEquals("2", log.getAsJsonArray("job_order_repair_orders").get(1).getAsJsonObject().get("split_order_type_id").getAsString());
        assertEquals("1", log.getAsJsonArray("job_order_parts").get(0).getAsJsonObject().get("split_order_type_id").getAsString());
        Activity insurance = split(moved, "I / Insurance\n1 Item");
        assertEquals("₹ 944.00", text(insurance, R.id.tv_tolal_amount));

        // Finalizing with unassigned lines is refused; once all are assigned, the job card completes.
        Activity unassigned = split(moved, "Unassigned Items\n2 Item");
        finalize(unassigned);
        waitFor(() -> "Kindly assign every item to a split order".equals(ShadowToast.getTextOfLatestToast()));
        for (String key : new String[] {"job_order_repair_orders", "job_order_parts"}) {
            for (JsonElement line : log.getAsJsonArray(key)) {
                line.getAsJsonObject().addProperty("split_order_type_id", "1");
            }
        }
        Activity customer = split(JobCardTest.refresh(moved), "CP / Customer Paid\n4 Item");
        finalize(customer);
        assertTrue(next(customer) instanceof InwardVeihcleViewActivity);
        assertEquals("Split order finalized", ShadowToast.getTextOfLatestToast());
        assertEquals(8224, card.getAsJsonObject("status").get("id").getAsInt());
    }

    @Test
    public void returnableItemsRecordThePartsReturned() throws Exception {
        JsonObject card = jobCard(8222);
        Activity opened = JobCardTest.view(this, card);
        click(JobCardTest.card(opened, R.id.tv_title, "Returnable Items").findViewById(R.id.bt_edit));
        Activity returnable = next(opened);
        assertTrue(returnable instanceof ReturnableItemsEditActivity);
        ViewGroup rows = returnable.findViewById(R.id.ll_item_Deta);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Radiator hose", text(rows.getChildAt(1), R.id.et_part_name));
        assertEquals("3", text(rows.getChildAt(1), R.id.et_qty));
        returnable.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly check all the fields before proceed", ShadowToast.getTextOfLatestToast());
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.cb_check)).setChecked(true);
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.cb_check)).setChecked(true);
        type(rows.getChildAt(1), R.id.et_qty, "4");
        assertEquals("Please enter a value less than or euqal to 3.", text(rows.getChildAt(1), R.id.tv_msg));
        returnable.findViewById(R.id.bt_save).performClick();
        assertEquals("Kindly check all the fields before proceed", ShadowToast.getTextOfLatestToast());
        type(rows.getChildAt(1), R.id.et_qty, "2");
        returnable.findViewById(R.id.bt_save).performClick();
        Activity view = next(returnable);
        assertTrue(view instanceof InwardVeihcleViewActivity);
        waitFor(() -> find(view.getWindow().getDecorView(), R.id.tv_lable, "P-HOSE / Radiator hose\nQty : 2") != null);

        JsonArray returned = card.getAsJsonArray("returnable_parts_items");
        assertEquals(2, returned.size());
        assertEquals("{\"part_id\":61,\"item_name\":\"P-COOL\",\"item_description\":\"Coolant 1L\",\"qty\":2.0}", returned.get(0).toString());
        assertEquals(2.0, returned.get(1).getAsJsonObject().get("qty").getAsDouble(), 0);
        assertEquals("P-HOSE", returned.get(1).getAsJsonObject().get("item_name").getAsString());
    }

    @Test
    public void anExpiredSessionSignsOutOfTheJobCardScreens() throws Exception {
        Activity outward = outward(JobCardTest.view(this, jobCard(8222)), R.id.tv_add);
        server.tokens.clear();
        pickVendorStart(outward, "osl");
        waitFor(() -> "Session timed out".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- the server's job card, and the models the job card view hands on ----

    /** A gate-in saved by the server, two labour and two part lines put on its job order, its job card opened and given a bay. */
    private JsonObject jobCard(int status) {
        WorkshopServer.Request request = new WorkshopServer.Request();
        request.user = server.find("users", "1");
        String[] fields = {"search_type", "0", "is_registered", "1", "registration_number", "TN-09-JC-0801", "chassis_number", "CH801",
                "engine_number", "EN801", "km_reading_type_id", "8040", "km_reading", "1500", "hr_reading", "0", "driver_name", "Selvam",
                "driver_mobile_number", "9876500801"};
        for (int i = 0; i < fields.length; i += 2) {
            request.params.put(fields[i], fields[i + 1]);
        }
        for (String part : new String[] {"vehicle_attachment", "km_attachment", "driver_attachment", "chassis_attachment"}) {
            request.files.put(part, "photo".getBytes(StandardCharsets.UTF_8));
        }
        try {
            server.routes.get("gigo_pkg/gate_log/save").handle(request);
            JsonArray logs = server.list("gate_logs");
            JsonObject log = logs.get(logs.size() - 1).getAsJsonObject();
            log.add("job_order_repair_orders", JsonParser.parseString(LABOURS));
            log.add("job_order_parts", JsonParser.parseString(PARTS));
            WorkshopServer.Request open = new WorkshopServer.Request();
            open.user = request.user;
            open.params.put("job_order_id", log.get("id").getAsString());
            server.routes.get("vehicle_inward/initiate_job/save").handle(open);
            open.params.put("job_card_id", log.get("job_card_id").getAsString());
            open.params.put("bay_id", "31");
            open.params.put("floor_supervisor_id", "1");
            server.routes.get("job_card_bay_save").handle(open);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        JsonArray cards = server.list("job_cards");
        JsonObject card = cards.get(cards.size() - 1).getAsJsonObject();
        card.add("status", JsonParser.parseString("{\"id\": " + status + ", \"name\": \"Work In Progress\"}"));
        return card;
    }

    /** The material gate pass card's "+ add" (tv_add) or its first row's edit (bt_edit): the outward screen, its fields in. */
    private static Activity outward(Activity view, int button) {
        click(JobCardTest.card(view, R.id.tv_title, "Material Gate Pass").findViewById(button));
        Activity outward = next(view);
        waitFor(() -> ((ViewGroup) outward.findViewById(R.id.ll_vendor)).getChildCount() == 5);
        return outward;
    }

    /** The split-order card's row reading so: its "Edit". */
    private static Activity split(Activity view, String row) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(view.getWindow().getDecorView(), R.id.tv2, row)) != null);
        click(found[0].findViewById(R.id.bt_view));
        return next(view);
    }

    /** A material gate pass of the job card for both labour lines, at the given status. */
    private JsonObject materialPass(JsonObject card, int status) {
        JsonObject pass = JsonParser.parseString("{\"id\": 951, \"number\": \"MGP-0001\", \"job_card_id\": " + card.get("id")
                + ", \"vendor\": {\"id\": 31, \"code\": \"V-OSL\", \"name\": \"Cool Radiators\"}, \"work_order_no\": \"WO-77\","
                + " \"created_at\": \"02-05-2024, 11:00 AM\", \"status_id\": " + status + ", \"job_order_repair_order_ids\": [701, 702],"
                + " \"items\": [{\"id\": 961, \"item_description\": \"Radiator core\", \"qty\": 1, \"return_qty\": 1, \"status_id\": 11123, \"attachment\": []},"
                + " {\"id\": 962, \"item_description\": \"Fan motor\", \"qty\": 1, \"return_qty\": 1, \"status_id\": 11123, \"attachment\": []}]}")
                .getAsJsonObject();
        server.list("material_gate_passes").add(pass);
        return pass;
    }

    // ---- the screens, worked as a user would ----

    private void pickVendor(Activity outward, String key, int row) {
        Intent search = pickVendorStart(outward, key);
        Activity picker = started;
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        waitFor(() -> text(picker, R.id.tv_sub_title).contains("found"));
        View item = row(list, row);
        View card = item.findViewById(R.id.cl_root);
        (card != null ? card : item).performClick();
        waitFor(() -> shadowOf(picker).getResultIntent() != null);
        shadowOf(outward).receiveResult(search, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private Activity started;

    private Intent pickVendorStart(Activity outward, String key) {
        field(outward, 0).findViewById(R.id.et_value).performClick();
        Intent search = shadowOf(outward).getNextStartedActivityForResult().intent;
        shadowOf(outward).getNextStartedActivity();
        started = start(search);
        ((EditText) started.findViewById(R.id.act_et_search)).setText(key);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return search;
    }

    /** Opens the repair-order picker, ticks the rows and presses Done. */
    private static void tickRepairOrders(Activity outward, int... positions) {
        field(outward, 4).findViewById(R.id.et_value).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_mechanic_list);
        for (int position : positions) {
            row(list, position).findViewById(R.id.cl_root).performClick();
        }
        dialog.findViewById(R.id.bt_done).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void moveTo(Activity split, RecyclerView lines, int position, int type) {
        row(lines, position).findViewById(R.id.iv_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog.findViewById(R.id.rv_mechanic_list), type).findViewById(R.id.cl_root).performClick();
        dialog.findViewById(R.id.bt_done).performClick();
    }

    private static void finalize(Activity split) {
        assertEquals(View.VISIBLE, split.findViewById(R.id.bt_send_to).getVisibility());
        split.findViewById(R.id.bt_send_to).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
    }

    private static void item(View row, String description, String make, String model, String serial, String qty, String remarks) {
        type(row, R.id.et_description, description);
        type(row, R.id.et_make, make);
        type(row, R.id.et_model, model);
        type(row, R.id.et_serial_no, serial);
        type(row, R.id.et_qty, qty);
        type(row, R.id.et_remarks, remarks);
    }

    /** A camera app on the phone. */
    private static void camera(Activity screen) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Taps the row's camera; the camera writes its picture where the app asked and returns. */
    private static void photo(Activity screen, View row) {
        row.findViewById(R.id.iv_add_item).performClick();
        photo(screen);
    }

    private static void photo(Activity screen) {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity();
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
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
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(button.isShown());
        button.performClick();
    }

    private static View field(Activity outward, int row) {
        return ((ViewGroup) outward.findViewById(R.id.ll_vendor)).getChildAt(row);
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }
}
