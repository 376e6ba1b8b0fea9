/*
 * Robolectric tests that drive the app's inward-vehicle screens against an in-process
 * WorkshopServer and check both what each screen shows and what the server stores. The setup work
 * that other screens would do (gate-ins, edit-screen saves) goes straight through the server's
 * route handlers via gateIn and save. The app's own screens are then worked as a user would: sign
 * in, open the inward list from the drawer, click buttons, and hand each started screen to
 * forward, pickerIntent, pick or choose. Those helpers pull intents from the shadow activity and
 * start them by hand. The gate-log JsonObject returned by gateIn is asserted on after the app's
 * saves, so the tests read it as the server's own record.
 */
package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvero.connect.activities.LoginActivity;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.JobCardListModel;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.WorkshopServer;

/** Inward vehicles: list and filter, the vehicle and customer steps, the view, cancel, PDFs, previous job card. */
public class InwardTest extends AppTest {

    /**
     * Eleven new gate-ins plus one for existing vehicle 2 make twelve job orders. The list loads a
     * first page of ten with the newest (vehicle 2's) on top, and scrolling loads the last two,
     * ending with the oldest.
     */
    @Test
    public void inwardListPagesSearchesAndFiltersTheServersJobOrders() throws Exception {
        // %04d pads the counter, so this yields TN-07-AA-0001 through TN-07-AA-0011.
        for (int i = 1; i <= 11; i++) {
            gateIn(String.format("TN-07-AA-%04d", i));
        }
        // This is the last and newest gate-in, so its order heads the list, as the row-0
        // assertions show.
        gateInExisting(2);
        Activity list = inwardList(signIn("advisor", "advisor@123"));
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // Polled because the list fills from the server asynchronously; the label counts all
        // twelve orders while the adapter holds only the first page.
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("Inward Vehicles (12)"));
        assertEquals(10, rows.getAdapter().getItemCount());
        View first = row(rows, 0);
        assertEquals("TN-09-CD-5678", text(first, R.id.tv_vehicle_number));
        assertEquals(":  Prakash Motors", text(first, R.id.tv_cust_name_value));
        assertEquals(":  Star City", text(first, R.id.tv_vehicle_model_value));
        assertEquals("Inward Pending", text(first, R.id.tv_inward_vehicle_status));
        assertEquals("Initiate", text(first, R.id.bt_initiate_inward_vehicle));
        scrollToEnd(rows);
        // Both conditions are needed, because the adapter count can reach 12 before row 11's view
        // holder has been bound.
        waitFor(() -> rows.getAdapter().getItemCount() == 12 && row(rows, 11).findViewById(R.id.tv_vehicle_number) != null);
        assertEquals("TN-07-AA-0001", text(row(rows, 11), R.id.tv_vehicle_number));

        // The lowercase key still finds the single Prakash Motors order.
        type(list, R.id.stock_search, "prakash");
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("Inward Vehicles (1)"));
        type(list, R.id.stock_search, "");
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("Inward Vehicles (12)"));

        // the filter: customer and model found by the server's searches, and a status
        list.findViewById(R.id.iv_gate_out_filter).performClick();
        // Robolectric only records the started filter screen, so it is started here and its result
        // is later delivered back by hand.
        Intent filterIntent = pickerIntent(list);
        Activity filter = start(filterIntent);
        filter.findViewById(R.id.tv_customer_value).performClick();
        pick(filter, "pra");
        // The customer label is shown as code, slash, name.
        assertEquals("C0002 / Prakash Motors", text(filter, R.id.tv_customer_value));
        filter.findViewById(R.id.tv_model_value).performClick();
        pick(filter, "star");
        filter.findViewById(R.id.tv_status_value).performClick();
        // Row 0 of the status dialog is Inward Pending, as the next assertion confirms.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0);
        assertEquals("Inward Pending", text(filter, R.id.tv_status_value));
        filter.findViewById(R.id.bt1).performClick();
        // Delivers the filter screen's result intent to the list, the way the framework would
        // after bt1 finishes the filter screen.
        shadowOf(list).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Only vehicle 2's order matches the customer, the model and the status together.
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("Inward Vehicles (1)"));
        assertEquals("TN-09-CD-5678", text(row(rows, 0), R.id.tv_vehicle_number));
    }

    /**
     * Walks Initiate through the vehicle and customer steps and checks the server's records after
     * each save. It then reopens the steps with Continue, twice, to check that each screen reloads
     * what was stored.
     */
    @Test
    public void initiateSavesEachWizardStepAndContinueShowsEachAgain() throws Exception {
        JsonObject log = gateIn("TN-07-AA-0001");
        Activity list = inwardList(signIn("advisor", "advisor@123"));
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle) != null);
        row(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle).performClick();
        Activity vehicle = forward(list);
        // The VIN shown is the chassis number gateIn derived: "CH" plus the registration with its
        // dashes removed.
        assertEquals("CHTN07AA0001", text(vehicle, R.id.tv_vin_number));
        vehicle.findViewById(R.id.tv_vehicle_model).performClick();
        pick(vehicle, "apex");
        type(vehicle, R.id.tv_engine_number, "EN7001");
        vehicle.findViewById(R.id.et_is_sold).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0);
        vehicle.findViewById(R.id.tv_sold_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March, which is later shown as 15-03-2024.
        date.updateDate(2024, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback posted to the main looper before saving, so the sold date is set.
        shadowOf(getMainLooper()).idle();
        // On this step bt_save is Save & Next and forwards to the customer step.
        vehicle.findViewById(R.id.bt_save).performClick();
        Activity customer = forward(vehicle);
        // Model id 1 is the one picked with "apex"; the Continue pass shows it as Apex 200.
        assertEquals("1", server.find("vehicles", log.get("vehicle_id").getAsString()).getAsJsonObject("model").get("id").getAsString());
        assertEquals("EN7001", server.find("vehicles", log.get("vehicle_id").getAsString()).get("engine_number").getAsString());
        assertEquals(8463, log.get("status_id").getAsInt());

        // a new customer: state and city lists come from the server
        type(customer, R.id.tv_name_, "Meena Stores");
        type(customer, R.id.tv_mobile_number, "9876533333");
        type(customer, R.id.tv_address_line1, "7 Gandhi Road");
        type(customer, R.id.tv_pin_code, "641001");
        type(customer, R.id.et_customer_code, "C0103");
        // Each field opens a pick list filled from the server; city row 1 is Coimbatore, stored
        // below as city_id 2.
        choose(customer, R.id.tv_conry, 0);
        choose(customer, R.id.tv_state, 0);
        choose(customer, R.id.tv_city, 1);
        assertEquals("Coimbatore", text(customer, R.id.tv_city));
        // On this screen bt_cancel is Save & Close: it saves the customer and returns to the
        // inward list, which is what the next forward yields.
        customer.findViewById(R.id.bt_cancel).performClick();
        Activity after = forward(customer);
        JsonObject saved = server.find("customers", log.getAsJsonObject("customer").get("customer_id").getAsString());
        assertEquals("Meena Stores", saved.get("name").getAsString());
        assertEquals("2", saved.getAsJsonObject("address").get("city_id").getAsString());
        assertEquals("8160", log.getAsJsonObject("customer").get("ownership_type_id").getAsString());

        // continue: each step shows what the server stored
        RecyclerView rowsAfter = after.findViewById(R.id.rv_gate_out);
        waitFor(() -> rowsAfter.getAdapter().getItemCount() == 1 && row(rowsAfter, 0).findViewById(R.id.bt_initiate_inward_vehicle) != null);
        // Once a step has been saved, the row's button reads Continue instead of Initiate.
        assertEquals("Continue", text(row(rowsAfter, 0), R.id.bt_initiate_inward_vehicle));
        assertEquals(":  Meena Stores", text(row(rowsAfter, 0), R.id.tv_cust_name_value));
        row(rowsAfter, 0).findViewById(R.id.bt_initiate_inward_vehicle).performClick();
        Activity again = forward(after);
        // Checked with startsWith, because the model label can carry more text after the name.
        assertTrue(text(again, R.id.tv_vehicle_model).startsWith("Apex 200"));
        assertEquals("EN7001", text(again, R.id.tv_engine_number));
        assertEquals("Yes", text(again, R.id.et_is_sold));
        assertEquals("15-03-2024", text(again, R.id.tv_sold_date));
        // Saved with no edits; the sold flag and date chosen earlier are checked on the server
        // only after this save.
        again.findViewById(R.id.bt_save).performClick();
        Activity confirm = forward(again);
        JsonObject sold = server.find("vehicles", log.get("vehicle_id").getAsString());
        assertEquals(1, sold.get("is_sold").getAsInt());
        assertEquals("15-03-2024", sold.get("sold_date").getAsString());
        // The step that follows the vehicle on Continue shows the linked customer's name.
        assertEquals("Meena Stores", text(confirm, R.id.tv_name_value));

        // Save & Next through the steps that follow, in the app's order (order, VOC, road test, DMS,
        // whose Save & Close ends here); Continue again shows each step what the server stored
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 fills each step. Pass 1 changes nothing, so the same assertions after each
            // save then prove that the screens reloaded the stored values.
            confirm.findViewById(R.id.bt_save).performClick();
            Activity order = forward(confirm);
            if (pass == 0) {
                type(order, R.id.tv_mobile_number, "9876511111");
                type(order, R.id.tv_service_contact_no, "9876522222");
                order.findViewById(R.id.tv_job_order_type).performClick();
                // Job order type row 0 and quote type row 1 are chosen from dialogs.
                clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0);
                order.findViewById(R.id.tv_quote_type).performClick();
                clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1);
            }
            order.findViewById(R.id.bt_save).performClick();
            Activity voc = forward(order);
            // The order's contact number on the server comes from the service contact field.
            assertEquals("9876522222", log.getAsJsonObject("order").get("contact_number").getAsString());
            assertEquals(log.getAsJsonObject("order").getAsJsonObject("quote_type").get("name").getAsString(), text(order, R.id.tv_quote_type));
            if (pass == 0) {
                voc.findViewById(R.id.bt_add_more).performClick();
                // The voice found by "noise" is the one stored with code BRK, as asserted after
                // the save.
                pick(voc, "noise");
            }
            // There is one voice row on both passes, so the reloaded voice is not duplicated.
            assertEquals(1, ((RecyclerView) voc.findViewById(R.id.rv_voc)).getAdapter().getItemCount());
            voc.findViewById(R.id.bt_save).performClick();
            Activity road = forward(voc);
            assertEquals("BRK", log.getAsJsonObject("voc").getAsJsonArray("customer_voices").get(0).getAsJsonObject().get("code").getAsString());
            if (pass == 0) {
                road.findViewById(R.id.radio_no).performClick();
            }
            assertTrue(((android.widget.RadioButton) road.findViewById(R.id.radio_no)).isChecked());
            road.findViewById(R.id.bt_save).performClick();
            Activity dms = forward(road);
            // Choosing No on the road test stores is_road_test_required as 0.
            assertEquals(0, log.getAsJsonObject("road_test").get("is_road_test_required").getAsInt());
            if (pass == 0) {
                dms.findViewById(R.id.cb_dms).performClick();
                // the Apex 200's campaign, carried
                dms.findViewById(R.id.ll_dms_campaign_list).findViewById(R.id.rd1).performClick();
            }
            assertTrue(((android.widget.CheckBox) dms.findViewById(R.id.cb_dms)).isChecked());
            // On the DMS step bt_cancel is Save & Close, which ends the chain at the inward list.
            dms.findViewById(R.id.bt_cancel).performClick();
            Activity listAgain = forward(dms);
            assertEquals(1, log.getAsJsonObject("dms").get("is_dms_verified").getAsInt());
            RecyclerView rowsAgain = listAgain.findViewById(R.id.rv_gate_out);
            waitFor(() -> rowsAgain.getAdapter().getItemCount() == 1 && row(rowsAgain, 0).findViewById(R.id.bt_initiate_inward_vehicle) != null);
            // Continue reopens the vehicle step, and its Save & Next leads to the customer
            // confirmation used by the next pass.
            row(rowsAgain, 0).findViewById(R.id.bt_initiate_inward_vehicle).performClick();
            Activity vehicleAgain = forward(listAgain);
            vehicleAgain.findViewById(R.id.bt_save).performClick();
            confirm = forward(vehicleAgain);
        }
    }

    /**
     * Vehicle 2 arrives with Prakash Motors as its customer. The edit screen then links a
     * different existing customer found by search, and no new customer record is created.
     */
    @Test
    public void theVehiclesCustomerIsShownAndAnotherPickedBySearch() throws Exception {
        JsonObject log = gateInExisting(2);
        Activity list = inwardList(signIn("advisor", "advisor@123"));
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle) != null);
        row(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle).performClick();
        Activity vehicle = forward(list);
        assertTrue(text(vehicle, R.id.tv_vehicle_model).startsWith("Star City"));
        vehicle.findViewById(R.id.bt_save).performClick();
        Activity customer = forward(vehicle);
        assertEquals("Prakash Motors", text(customer, R.id.tv_name_value));
        customer.findViewById(R.id.tv_cust_details_edit).performClick();
        Activity edit = forward(customer);
        // rd_edist switches the edit screen to searching existing customers; the found customer
        // fills the form, including the city Chennai.
        edit.findViewById(R.id.rd_edist).performClick();
        edit.findViewById(R.id.et_customer_search).performClick();
        pick(edit, "lak");
        assertEquals("Lakshmi Traders", text(edit, R.id.tv_name_));
        assertEquals("Chennai", text(edit, R.id.tv_city));
        edit.findViewById(R.id.bt_cancel).performClick();
        forward(edit);
        // Customer id 1 is the searched Lakshmi Traders, now linked to the log.
        assertEquals("1", log.getAsJsonObject("customer").get("customer_id").getAsString());
        // The count stays at two, so the pick linked an existing record instead of adding one.
        assertEquals(2, server.list("customers").size());
    }

    /**
     * Stores every inward section through the server's save routes, then opens the view and checks
     * each card's contents and visibility.
     */
    @Test
    public void viewShowsTheServersCardsOfEachSavedSection() throws Exception {
        JsonObject log = gateInExisting(2);
        // what the edit screens saved, stored through the server's own save handlers
        save("inward_order_save", log, "type_id", "1", "quote_type_id", "2", "km_reading_type_id", "8040", "service_type_id", "",
                "driver_name", "Ravi", "driver_mobile_number", "9876511111", "contact_number", "9876500099", "km_reading", "13500");
        // Bracketed keys are form-array fields; voice 501 shows as "BRK / Brake noise", which the
        // view is later waited on for.
        save("inward_voc_save", log, "customer_voices[0][id]", "501", "customer_voices[0][details]", "");
        save("inward_road_test_save", log, "is_road_test_required", "1", "road_test_done_by_id", "8100",
                "road_test_trade_plate_number_id", "2", "road_test_report", "Pulls to the left");
        save("inward_dms_save", log, "is_verified", "1", "amc_status", "1", "starting_km", "12000", "ending_km", "22000",
                "exwarrany_status", "0", "attachment_removal_ids", "[]");
        save("inward_inventory_save", log, "vehicle_inventory_items[0][inventory_item_id]", "2", "vehicle_inventory_items[0][remarks]", "in boot");
        save("inward_inspection_save", log, "vehicle_inspection_items[601]", "8022");
        // The null value makes save send front_side_attachment as a file part named
        // front_side_attachment.jpg.
        save("inward_vehicle_photos_save", log, "attachment_removal_ids", "[]", "front_side_attachment", null);
        Activity view = view(signIn("advisor", "advisor@123"), 0);
        // Cards fill after the server's response, so this waits until the VOC text appears.
        waitFor(() -> texts(view).contains("BRK / Brake noise"));
        // each section's card shows what the server holds; inspection and photos (as diagnosis) are
        // hidden outside the job card, as the code decides; Edit is shown for this user and status
        assertTrue(texts(card(view, "Job Order Details")).containsAll(List.of("Insurance Quote", "9876500099")));
        // The inventory card is reached from its details view, since card(View) climbs to the
        // ancestor that holds the show/hide toggle.
        assertTrue(texts(card(view.findViewById(R.id.tv_inventory_details))).containsAll(List.of("Tool Kit", "in boot")));
        assertEquals(View.VISIBLE, card(view, "Voice of Customer").findViewById(R.id.bt_edit).getVisibility());
        assertTrue(texts(card(view, "Road Test Observations")).contains("Pulls to the left"));
        assertTrue(texts(card(view, "DMS Checklist")).containsAll(List.of("12000", "22000")));
        assertEquals(View.GONE, card(view, "Inspection Report").getVisibility());
        assertEquals(View.GONE, card(view, "Capture Vehicle Photos").getVisibility());
        // Some of these values were not saved by this test and come from the records the server
        // already holds.
        assertTrue(texts(view).toString(), texts(view).containsAll(List.of("TN-09-CD-5678", "Star City", "Prakash Motors", "9876522222", "Suresh Babu", "Main")));
        // Counts image views tagged with a gate-in attachment URL and fetches each one. Each must
        // hold the "photo " content that gateIn uploaded, and four matches the four file parts.
        int photos = 0;
        for (View image : images(view.getWindow().getDecorView(), new ArrayList<>())) {
            // The tag under key R.integer.one is a DropdownModel whose amount field holds the
            // image URL.
            DropdownModel tag = (DropdownModel) image.getTag(R.integer.one);
            if (tag != null && tag.getAmount().contains("gate_in/attachments")) {
                try (InputStream in = new URL(tag.getAmount()).openStream()) {
                    assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("photo "));
                }
                photos++;
            }
        }
        assertEquals(4, photos);
    }

    /**
     * An empty reason is refused with a toast. Once a reason is entered, the save sets status 8476
     * and the reopened view shows the reason.
     */
    @Test
    public void cancelAnInwardWithAReason() throws Exception {
        JsonObject log = gateIn("TN-07-AA-0001");
        Activity view = view(signIn("advisor", "advisor@123"), 0);
        // rd1 in the Inward Cancel card opens the reason popup, taken as the latest dialog.
        card(view, "Inward Cancel").findViewById(R.id.rd1).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.bt_save).performClick();
        assertEquals("Please enter the reason for cancel.", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.et_observations)).setText("Customer took the vehicle back");
        popup.findViewById(R.id.bt_save).performClick();
        Activity again = forward(view);
        assertEquals(8476, log.get("status_id").getAsInt());
        waitFor(() -> texts(again).contains("Customer took the vehicle back"));
    }

    /**
     * Stores a VOC recording and an approved estimate on the server, then checks the view's audio
     * player, the audio file the server serves, and one of the downloadable PDFs.
     */
    @Test
    public void downloadTheJobOrdersPdfsAndPlayTheVoiceOfCustomer() throws Exception {
        JsonObject log = gateIn("TN-07-AA-0001");
        // the VOC step's save with its recording (the part the screen uploads), then the customer's approval of the estimate
        WorkshopServer.Request voc = new WorkshopServer.Request();
        voc.user = server.find("users", "1");
        voc.params.put("job_order_id", log.get("id").getAsString());
        voc.params.put("customer_voices[0][id]", "501");
        voc.files.put("voice_recording", "audio".getBytes(StandardCharsets.UTF_8));
        voc.fileNames.put("voice_recording", "JO-0001_VOC.mp4");
        assertTrue(server.routes.get("inward_voc_save").handle(voc).toString().contains("success=true"));
        approve(log);
        // The audio URL is built from the server's storage path plus the attachment name the VOC
        // save stored.
        String audio = server.base() + "storage/app/public/gigo/job_order/attachments/"
                + log.getAsJsonObject("voc").getAsJsonObject("v_o_c_attachment").get("name").getAsString();
        // Registers the URL with a 3000 ms duration, so the shadow player reports a length shown
        // as 00:03.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity view = view(signIn("advisor", "advisor@123"), 0);

        assertEquals("JO-0001_VOC.mp4", ((TextView) view.findViewById(R.id.file_name_text_view)).getText().toString());
        // Playing makes the view read the media's length into the label checked next.
        view.findViewById(R.id.fab_play).performClick();
        assertEquals("00:03", ((TextView) view.findViewById(R.id.file_length_text_view)).getText().toString());
        try (InputStream in = new URL(audio).openStream()) {
            assertEquals("audio", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        List<View> links = new ArrayList<>();
        collect(view.getWindow().getDecorView(), R.id.tv_pdf, links);
        // the estimate's too, now that one is saved
        assertEquals(5, links.size());
        // Clicking the second PDF link enqueues a DownloadManager request.
        links.get(1).performClick();
        DownloadManager downloads = (DownloadManager) view.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request id sits in the activity's redId field; getDeclaredField searches only the
        // view activity's own class.
        Field id = view.getClass().getDeclaredField("redId");
        id.setAccessible(true);
        Uri uri = shadowOf(shadowOf(downloads).getRequest((long) id.get(view))).getUri();
        try (InputStream in = new URL(uri.toString()).openStream()) {
            // ISO_8859_1 maps each byte to one char, so the binary PDF can be checked as a string.
            String pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF") && pdf.contains("Job order JO-0001"));
        }
    }

    /**
     * The first gate-in of vehicle 2 is saved through initiate_job, which creates a job card. A
     * second gate-in of the same vehicle then offers that card as its previous job card.
     */
    @Test
    public void openThePreviousJobCardOfTheVehicle() throws Exception {
        JsonObject first = gateInExisting(2);
        save("vehicle_inward/initiate_job/save", first);
        String number = server.find("job_cards", first.get("job_card_id").getAsString()).get("job_card_number").getAsString();
        gateInExisting(2);
        Activity view = view(signIn("advisor", "advisor@123"), 0);
        // Row 0 is the newest order, the second gate-in, whose view is waited on until JO-0001
        // appears.
        waitFor(() -> texts(view).contains("JO-0001"));
        view.findViewById(R.id.bt_previous_jc).performClick();
        Activity jobCardView = forward(view);
        // The job card screen is opened with flag 2 and a parcelable model carrying the earlier
        // card's number and status 8220.
        assertEquals(2, jobCardView.getIntent().getIntExtra("flag", 0));
        waitFor(() -> texts(jobCardView).contains("Job Card"));
        JobCardListModel previous = jobCardView.getIntent().getParcelableExtra("model");
        assertEquals(number, previous.getJobCardNumber());
        assertEquals(8220, (int) previous.getStatusId());
    }

    /**
     * The vehicle step's checks run in this order: registration format, model, engine number, sold
     * date. Then the server refuses a number that is already taken, and after the tokens are
     * cleared the app returns to login.
     */
    @Test
    public void vehicleStepShowsTheCodesMessagesAndTheServersRefusal() throws Exception {
        gateInExisting(1);
        JsonObject log = gateIn("TN-07-AA-0001");
        Activity list = inwardList(signIn("advisor", "advisor@123"));
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // Row 0 is the newer gate-in, TN-07-AA-0001.
        waitFor(() -> rows.getAdapter().getItemCount() == 2 && row(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle) != null);
        row(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle).performClick();
        Activity vehicle = forward(list);
        // Entry 3 of gate_in_req is the message expected for the short number "TNAB".
        String[] messages = vehicle.getResources().getStringArray(R.array.gate_in_req);
        type(vehicle, R.id.tv_registration_number, "TNAB");
        vehicle.findViewById(R.id.bt_cancel).performClick();
        assertEquals(messages[3], ShadowToast.getTextOfLatestToast());
        type(vehicle, R.id.tv_registration_number, "tn01ab1234");
        vehicle.findViewById(R.id.bt_cancel).performClick();
        assertEquals("Kindly select vehicle model", ShadowToast.getTextOfLatestToast());
        vehicle.findViewById(R.id.tv_vehicle_model).performClick();
        pick(vehicle, "city");
        vehicle.findViewById(R.id.bt_cancel).performClick();
        assertEquals("Kindly enter a valid engine number", ShadowToast.getTextOfLatestToast());
        type(vehicle, R.id.tv_engine_number, "EN7001");
        vehicle.findViewById(R.id.et_is_sold).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0);
        vehicle.findViewById(R.id.bt_cancel).performClick();
        // Sold Yes without a date is refused; switching to row 1 drops the date requirement.
        assertEquals("Kindly select valid vehicle sold date", ShadowToast.getTextOfLatestToast());
        vehicle.findViewById(R.id.et_is_sold).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1);
        // the number belongs to another vehicle: the server refuses it
        vehicle.findViewById(R.id.bt_cancel).performClick();
        waitFor(() -> "The registration number has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the log keeps status 8460, not the 8463 that a successful vehicle save
        // sets.
        assertEquals(8460, log.get("status_id").getAsInt());
        // With the server's tokens cleared, the next save's token is unknown and the app forwards
        // to LoginActivity.
        server.tokens.clear();
        type(vehicle, R.id.tv_registration_number, "tn07aa0009");
        vehicle.findViewById(R.id.bt_cancel).performClick();
        assertEquals(LoginActivity.class, forward(vehicle).getClass());
    }

    /**
     * Typing tn0123ab4567 is upper-cased and grouped as TN-01-23-AB-4567: the four-digit second
     * group splits into 01 and 23, and AB and 4567 are kept.
     */
    @Test
    public void aRegistrationNumberWithALongSecondGroupKeepsItsLaterGroups() throws Exception {
        gateIn("TN-07-AA-0001");
        Activity list = inwardList(signIn("advisor", "advisor@123"));
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle) != null);
        row(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle).performClick();
        Activity vehicle = forward(list);
        type(vehicle, R.id.tv_registration_number, "tn0123ab4567");
        assertEquals("TN-01-23-AB-4567", text(vehicle, R.id.tv_registration_number));
    }

    /**
     * The customer edit screen checks name, mobile (98765 is too short), address, city, then
     * customer code. The server then refuses the taken code C0001, and later refuses any save once
     * the inward is cancelled; the screen stays open and no customer is added.
     */
    @Test
    public void customerStepsShowTheCodesMessagesAndTheServersRefusals() throws Exception {
        JsonObject log = gateInExisting(2);
        Activity list = inwardList(signIn("advisor", "advisor@123"));
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle) != null);
        row(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle).performClick();
        Activity vehicle = forward(list);
        vehicle.findViewById(R.id.bt_save).performClick();
        Activity customer = forward(vehicle);
        customer.findViewById(R.id.add_new_customer).performClick();
        Activity edit = forward(customer);
        edit.findViewById(R.id.bt_cancel).performClick();
        assertEquals("Kindly enter a valid name", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.tv_name_, "Meena Stores");
        type(edit, R.id.tv_mobile_number, "98765");
        edit.findViewById(R.id.bt_cancel).performClick();
        assertEquals(edit.getString(R.string.mobile_valid), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.tv_mobile_number, "9876533333");
        edit.findViewById(R.id.bt_cancel).performClick();
        assertEquals("Kindly enter a valid address", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.tv_address_line1, "7 Gandhi Road");
        edit.findViewById(R.id.bt_cancel).performClick();
        assertEquals("Kindly select city", ShadowToast.getTextOfLatestToast());
        choose(edit, R.id.tv_state, 1);
        choose(edit, R.id.tv_city, 0);
        // State row 1's first city is Bengaluru.
        assertEquals("Bengaluru", text(edit, R.id.tv_city));
        type(edit, R.id.tv_pin_code, "560002");
        edit.findViewById(R.id.bt_cancel).performClick();
        assertEquals("Kindly enter a valid customer code", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_customer_code, "C0001");
        edit.findViewById(R.id.bt_cancel).performClick();
        waitFor(() -> "The code has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
        // saving the customer after someone else cancelled the inward (from its view): the refusal is shown
        route("inward_cancel", "job_order_id", log.get("id").getAsString(), "inward_cancel_reason", "Customer took the vehicle back");
        type(edit, R.id.et_customer_code, "C0103");
        edit.findViewById(R.id.bt_cancel).performClick();
        waitFor(() -> "The inward can no longer be edited".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open, so the user can still see the entered data.
        assertTrue(!edit.isFinishing());
        assertEquals(2, server.list("customers").size());
    }

    // ---- what other screens did before: stored through the server's own paths ----

    /** A gate-in of a new registered vehicle (the gate's own save), opening its job order. */
    private JsonObject gateIn(String registration) throws Exception {
        // search_type 0 registers a new vehicle; for example TN-07-AA-0001 gets the chassis
        // CHTN07AA0001.
        return gateIn("search_type", "0", "is_registered", "1", "trade_plate_number", "", "registration_number", registration,
                "chassis_number", "CH" + registration.replace("-", ""), "engine_number", "");
    }

    /**
     * search_type 1 gates in the stored vehicle with the given id, leaving the identity fields
     * empty.
     */
    private JsonObject gateInExisting(int vehicleId) throws Exception {
        return gateIn("search_type", "1", "vehicle_id", String.valueOf(vehicleId), "is_registered", "1", "trade_plate_number", "",
                "registration_number", "", "chassis_number", "", "engine_number", "");
    }

    /**
     * fields are key/value pairs put after the shared defaults, so a caller's key overrides a
     * default. Four file parts are added with contents "photo 0" to "photo 3". Signed in as user
     * 2.
     */
    private JsonObject gateIn(String... fields) throws Exception {
        WorkshopServer.Request request = new WorkshopServer.Request();
        request.user = server.find("users", "2");
        String[] common = {"km_reading_type_id", "8040", "km_reading", "13000", "hr_reading", "0", "driver_name", "Driver",
                "driver_mobile_number", "", "gate_in_remarks", ""};
        for (int i = 0; i < common.length; i += 2) {
            request.params.put(common[i], common[i + 1]);
        }
        for (int i = 0; i < fields.length; i += 2) {
            request.params.put(fields[i], fields[i + 1]);
        }
        String[] parts = {"vehicle_attachment", "km_attachment", "driver_attachment", "chassis_attachment"};
        for (int i = 0; i < parts.length; i++) {
            request.files.put(parts[i], ("photo " + i).getBytes(StandardCharsets.UTF_8));
        }
        server.routes.get("gigo_pkg/gate_log/save").handle(request);
        JsonArray logs = server.list("gate_logs");
        // The last gate log in the server's list is taken as the one this call just stored.
        return logs.get(logs.size() - 1).getAsJsonObject();
    }

    /** A save of an edit screen through the server's own handler (a null value: the key is a file part). */
    private void save(String path, JsonObject log, String... fields) throws Exception {
        // Each save carries the log's job order id and runs as user 2, as the gate-in does.
        WorkshopServer.Request request = new WorkshopServer.Request();
        request.user = server.find("users", "2");
        request.params.put("job_order_id", log.get("id").getAsString());
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] == null) {
                // A null value marks a file part: its content is "photo" and its name is the key
                // plus ".jpg".
                request.files.put(fields[i], "photo".getBytes(StandardCharsets.UTF_8));
                request.fileNames.put(fields[i], fields[i] + ".jpg");
            } else {
                request.params.put(fields[i], fields[i + 1]);
            }
        }
        // The handler's response, as a string, must report success=true, or the test fails here.
        assertTrue(server.routes.get(path).handle(request).toString().contains("success=true"));
    }

    // ---- the app's own screens, worked as a user would ----

    private static Activity inwardList(Activity dashboard) {
        ((NavigationView) dashboard.findViewById(R.id.nv)).getMenu().performIdentifierAction(5, 0);
        // The drawer menu item with id 5 opens the inward list, which is returned as the next
        // started screen.
        return next(dashboard);
    }

    /** Opens a row's view from the inward list, once its cards are built. */
    private static Activity view(Activity dashboard, int position) {
        Activity list = inwardList(dashboard);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // Waits until the row exists and its view button is bound, since rows arrive
        // asynchronously.
        waitFor(() -> rows.getAdapter().getItemCount() > position && row(rows, position).findViewById(R.id.bt_view_inward_vehicle) != null);
        row(rows, position).findViewById(R.id.bt_view_inward_vehicle).performClick();
        Activity view = forward(list);
        // The view is treated as loaded once either its cancel card or its PDF links have
        // appeared.
        waitFor(() -> texts(view).contains("Inward Cancel") || texts(view).contains("PDF"));
        return view;
    }

    /** The card whose heading shows the given text. */
    private static View card(Activity activity, String heading) {
        // Only exact heading matches count; if none is found, an AssertionError naming the heading
        // is thrown.
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), R.id.tv_heading, views);
        for (View v : views) {
            if (((TextView) v).getText().toString().equals(heading)) {
                return card(v);
            }
        }
        throw new AssertionError(heading);
    }

    /** The card a view of it is in. */
    private static View card(View card) {
        // findViewById also searches the view itself and its descendants, so this stops at the
        // first ancestor that contains the show/hide toggle.
        while (card.findViewById(R.id.cl_hide_n_show) == null) {
            card = (View) card.getParent();
        }
        return card;
    }

    /** Every text the screen shows. */
    private static Set<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static Set<String> texts(View root) {
        Set<String> texts = new HashSet<>();
        List<View> views = new ArrayList<>();
        collect(root, 0, views);
        for (View v : views) {
            if (v instanceof TextView) {
                // Strips a leading colon and spaces, so a row showing ":  Prakash Motors" is
                // matched as "Prakash Motors".
                texts.add(((TextView) v).getText().toString().replaceFirst("^:\\s*", "").trim());
            }
        }
        return texts;
    }

    /** The views under root with the given id (0: all). */
    private static void collect(View root, int id, List<View> into) {
        // Depth-first from root; with id 0, root itself and every descendant are collected.
        if (id == 0 || root.getId() == id) {
            into.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), id, into);
            }
        }
    }

    private static List<View> images(View root, List<View> into) {
        List<View> all = new ArrayList<>();
        collect(root, 0, all);
        for (View v : all) {
            if (v instanceof android.widget.ImageView) {
                into.add(v);
            }
        }
        return into;
    }

    /** Searches the server from the picker the screen opened, and picks the first row found. */
    static void pick(Activity screen, String key) {
        Intent search = pickerIntent(screen);
        Activity picker = start(search);
        ((EditText) picker.findViewById(R.id.act_et_search)).setText(key);
        // Idles the main looper for 500 ms so the delayed work posted after the text change runs
        // before the results are polled.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Waits until rows exist and the subtitle reports results found; the subtitle is compared
        // in lowercase.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && text(picker, R.id.tv_sub_title).toLowerCase().contains("found"));
        clickRow(list, 0);
        // Delivers the picker's result intent back to the screen that asked for it.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Taps a field that opens a pick list (after the server's lookup, if any) and picks a row. */
    private static void choose(Activity screen, int field, int position) {
        // Unlike pick, no search text is typed; the list's rows are used as loaded.
        screen.findViewById(field).performClick();
        Intent intent = pickerIntent(screen);
        Activity picker = start(intent);
        clickRow(picker.findViewById(R.id.recyclerView), position);
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** The pick list the screen started for a result (the screens it forwards to are left for next). */
    static Intent pickerIntent(Activity screen) {
        // The one-slot array lets the lambda store the match. Queued for-result intents whose
        // class name lacks Selection and Filter are consumed and dropped until a match is found.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult result;
            while (found[0] == null && (result = shadowOf(screen).getNextStartedActivityForResult()) != null) {
                found[0] = result.intent.getComponent().getClassName().contains("Selection") || result.intent.getComponent().getClassName().contains("Filter") ? result.intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the screen to start another one (pick lists aside), and starts it. */
    private static Activity forward(Activity from) {
        // Mirrors pickerIntent: started intents for Selection or Filter screens are consumed and
        // dropped, and the first other screen is started.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while (started[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                started[0] = intent.getComponent().getClassName().contains("Selection") || intent.getComponent().getClassName().contains("Filter") ? null : intent;
            }
            return started[0] != null;
        });
        return start(started[0]);
    }

    static void clickRow(RecyclerView list, int position) {
        // Measuring and laying out in a 1000 by 2000 area makes the RecyclerView create view
        // holders; a position outside that area has none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Clicks the row's cl_root card if it has one, otherwise the row view itself.
        View card = row.findViewById(R.id.cl_root);
        (card != null ? card : row).performClick();
    }

    private static void scrollToEnd(RecyclerView list) {
        list.measure(0, 0);
        // A 20000-pixel-tall layout binds rows down to the end of the list, which lets the next
        // page load; the idle then runs that work.
        list.layout(0, 0, 1000, 20000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

}
