/*
 * Drives the app's inward screens under Robolectric against a workshop server. It covers the
 * scheduled maintenance step, the additional labour and parts screen, the job card update form and
 * the new-job initiation after the customer's confirmation. Each test builds a job order through
 * server routes with jobOrder, and agreed where needed, then signs in and taps through the
 * screens. Robolectric only records the activities the app starts, so helpers start each recorded
 * intent themselves and hand results back with receiveResult. The fields screen and pending carry
 * the last screen opened for a result from open to submit, so a submit must follow the open or
 * edit that set them. Assertions read both the rows shown and the gate log JSON, which the app's
 * requests change.
 */
package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvero.connect.activities.InwardVehicleListActivity;
import com.pelvero.connect.activities.LoginActivity;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.EstimateItemModel;
import com.pelvero.connect.models.EstimationModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.utils.IntentHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WorkshopServer;

/** Scheduled maintenance, additional labour and parts, and the job card update of an inward. */
public class ScheduleTest extends AppTest {

    @Test
    public void recommendationsThenLabourAndPartsAreAddedEditedAndRemovedWithTheServersPrices() throws Exception {
        // The log is the gate log object the job order was built on. Later assertions read the
        // labour and part lines the app saved into it, so it must be the object the server
        // updates.
        JsonObject log = jobOrder();
        // the wizard's step after DMS: the recommendations for the order's service type, priced by the server
        Activity inward = view(signIn("advisor", "advisor@123"));
        // The inward view is only used once the order's service type text has appeared, so the DMS
        // card's edit button belongs to a built card.
        waitFor(() -> texts(inward.getWindow().getDecorView()).contains("1st Free Service"));
        Activity dms = edit(inward, "DMS Checklist");
        // The DMS checkbox is ticked before saving. forward then skips pick-list and add screens
        // and starts the next wizard screen.
        dms.findViewById(R.id.cb_dms).performClick();
        dms.findViewById(R.id.bt_save).performClick();
        Activity schedule = forward(dms);
        // The recommended labour costs 350 + 150 and the recommended parts 420 + 180.
        assertEquals(List.of("RO-OIL | Engine oil change|₹ 350.00", "RO-WASH | Water wash|₹ 150.00"), rows(schedule, R.id.rv_labour_details));
        assertEquals(List.of("P-OIL1L | Engine oil 1L|₹ 420.00", "P-OILFLT | Oil filter|₹ 180.00"), rows(schedule, R.id.rv_part_details));
        // 350 + 150 + 420 + 180 = 1100.
        assertEquals("₹ 1100.00", text(schedule, R.id.tv_tolal_amount));
        // Saving the schedule step starts the additional ROT and parts screen, which forward picks
        // up.
        schedule.findViewById(R.id.bt_save).performClick();
        Activity additional = forward(schedule);
        assertEquals("Additional ROT & Parts", text(additional, R.id.tv_title));

        // two labour lines, found by the server's search, with a split order type and a VOC
        addLabour(additional, "brake", 1);
        // The VOC argument is a row position in the VOC pick list: row 1 for the brake line, row 0
        // for the wash.
        addLabour(additional, "wash", 0);
        assertEquals(List.of("RO-BRK | Brake adjustment|₹ 500.00", "RO-WASH | Water wash|₹ 150.00"), rows(additional, R.id.rv_labour_details));
        // The live array of repair orders is kept, so later lookups by position see lines added
        // after this point.
        JsonArray labours = log.getAsJsonArray("job_order_repair_orders");
        // The wash was added after the brake, so the brake is second from the end. size() - 2
        // depends on that order of adds.
        JsonObject brake = labours.get(labours.size() - 2).getAsJsonObject();
        // Type, split order type and VOC code are joined into one string so that a single
        // assertion checks all three.
        assertEquals("additional Customer Paid ENG", brake.get("type").getAsString() + " " + brake.get("split_order_type").getAsString()
                + " " + brake.getAsJsonObject("customer_voice").get("code").getAsString());

        // a part for the brake labour, two of them at the part's MRP
        open(additional, R.id.tv_add_part);
        // open leaves the started part screen in the screen field. A local copy keeps it after
        // later calls overwrite that field.
        Activity part = screen;
        search(part, R.id.tv_rot_type, "pad");
        // The searched part's stock is shown before any quantity is typed.
        assertEquals("4.0", text(part, R.id.tv_stock));
        ((EditText) part.findViewById(R.id.et_part_quantity)).setText("2");
        choose(part, R.id.tv_split_type, "CP / Customer Paid");
        part.findViewById(R.id.tv_repair_order).performClick();
        // The repair order dialog lists the order's labour lines. The assertion on
        // repair_order_parts further down shows that row 2 is the brake line.
        RecyclerView repairOrders = ShadowDialog.getLatestDialog().findViewById(R.id.rv_mechanic_list);
        rowView(repairOrders, 2).findViewById(R.id.cl_root).performClick();
        // Done closes the repair order selection and keeps the ticked row on the part form.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_done).performClick();
        submit(additional, part);
        // Two pads come to 1900, so one pad costs 950.
        assertEquals(List.of("P-BRKPAD | Brake pad set|₹ 1900.00"), rows(additional, R.id.rv_part_details));
        // Labour 500 + 150 plus parts 1900 gives 2550. The scheduled lines are not in this
        // screen's total.
        assertEquals("₹ 2550.00", text(additional, R.id.tv_tolal_amount));

        // edited to three: the repair order it is used in stays
        rowView(additional.findViewById(R.id.rv_part_details), 0).performClick();
        rowView(additional.findViewById(R.id.rv_part_details), 0).findViewById(R.id.iv_edit).performClick();
        // The edit screen is started here and kept in pending, so that submit hands its result
        // back to the right request.
        screen = start(pending = shadowOf(additional).getNextStartedActivityForResult().intent);
        // The edit form still holds the one repair order linked when the part was added.
        assertEquals("1 Repair Order(s) Selected", text(screen, R.id.tv_repair_order));
        ((EditText) screen.findViewById(R.id.et_part_quantity)).setText("3");
        submit(additional, screen);
        // 3 × 950 = 2850.
        assertEquals(List.of("P-BRKPAD | Brake pad set|₹ 2850.00"), rows(additional, R.id.rv_part_details));
        // The two scheduled parts come first in job_order_parts, so the brake pad set is at index
        // 2.
        JsonObject pad = log.getAsJsonArray("job_order_parts").get(2).getAsJsonObject();
        // The pad's first repair_order_parts entry must carry the brake labour's id. That id is
        // kept through the quantity edit.
        assertEquals(brake.get("id"), pad.getAsJsonObject("part").getAsJsonArray("repair_order_parts").get(0).getAsJsonObject().get("id"));

        // the wash removed, the customer not interested: struck through, out of the totals
        rowView(additional.findViewById(R.id.rv_labour_details), 1).performClick();
        // The delete icon is visible only after the row has been tapped.
        assertEquals(View.VISIBLE, rowView(additional.findViewById(R.id.rv_labour_details), 1).findViewById(R.id.iv_delete).getVisibility());
        rowView(additional.findViewById(R.id.rv_labour_details), 1).findViewById(R.id.iv_delete).performClick();
        // radio_no marks the customer as not interested. With that choice the dialog requires
        // remarks, as the last-but-one test shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_no).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_remarks)).setText("Washed at home");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
        // With the wash struck out, brake 500 + pad 2850 = 3350. The total is recalculated after
        // the server's answer, hence the wait.
        waitFor(() -> text(additional, R.id.tv_tolal_amount).equals("₹ 3350.00"));
        JsonObject wash = labours.get(labours.size() - 1).getAsJsonObject();
        // The removed line stays in the log, with a removal reason id and the typed remarks as its
        // reason.
        assertEquals("10022 Washed at home", wash.get("removal_reason_id").getAsString() + " " + wash.get("removal_reason").getAsString());

        // the view's cards show both lists as the server holds them
        Activity view = view(additional);
        // The scheduled card still totals 1100, untouched by the additional lines.
        assertTrue(texts(card(view, "Scheduled Maintenance")).containsAll(List.of("RO-OIL | Engine oil change", "P-OILFLT | Oil filter", "₹ 1100.00")));
        assertTrue(texts(card(view, "Additional Labour & Parts")).containsAll(List.of("RO-BRK | Brake adjustment", "P-BRKPAD | Brake pad set", "₹ 3350.00")));
    }

    @Test
    public void jobCardNumberDateAndSignedCopyAreStoredAndShownAgain() throws Exception {
        // agreed stores the schedule load and the customer's approval, after which the view offers
        // Initiate Job Card.
        JsonObject log = agreed(jobOrder());
        // from the view's "Initiate Job Card": no job card yet, an empty form
        Activity view = view(signIn("advisor", "advisor@123"));
        // The main looper is idled for 200 ms of simulated time before the button's visibility is
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shown(view, "Initiate Job Card").isShown());
        shown(view, "Initiate Job Card").performClick();
        Activity update = forward(view);
        // Each save is refused on the first missing piece, in this order: number, number length,
        // date, then the signed photo.
        update.findViewById(R.id.tv_save_and_close).performClick();
        assertEquals("Kindly enter a valid job card number", ShadowToast.getTextOfLatestToast());
        ((EditText) update.findViewById(R.id.et_job_order_type)).setText("JC-42");
        update.findViewById(R.id.tv_save_and_close).performClick();
        // JC-42 has 5 characters. DMSJC00042 has 10, which is the least length accepted.
        assertEquals("Job card number must be at least 10 characters", ShadowToast.getTextOfLatestToast());
        ((EditText) update.findViewById(R.id.et_job_order_type)).setText("DMSJC00042");
        update.findViewById(R.id.tv_save_and_close).performClick();
        assertEquals("Kindly select valid job card date", ShadowToast.getTextOfLatestToast());
        update.findViewById(R.id.tv_job_card_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's positive button accepts its preset date. The stored date is later compared
        // with WorkshopServer.today().
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        update.findViewById(R.id.tv_save_and_close).performClick();
        assertEquals("Kindly capture customer signed jobcard", ShadowToast.getTextOfLatestToast());
        update.findViewById(R.id.tv_job_card_photo).performClick();
        // The camera intent is not run. Its EXTRA_OUTPUT Uri receives the photo bytes written
        // below, and then RESULT_OK is returned as a camera would return it.
        Intent camera = shadowOf(update).getNextStartedActivityForResult().intent;
        try (OutputStream out = update.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("signed copy".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(update).receiveResult(camera, Activity.RESULT_OK, null);
        update.findViewById(R.id.tv_save_and_close).performClick();
        // A successful save starts the list screen. The toast is read after forward has waited for
        // that screen.
        Activity list = forward(update);
        assertEquals("Job card details updated", ShadowToast.getTextOfLatestToast());
        JsonObject saved = log.getAsJsonObject("job_card_update");
        // The server stores the number and the date in the same text form WorkshopServer.today()
        // returns.
        assertEquals("DMSJC00042 " + WorkshopServer.today(), saved.get("job_card_number").getAsString() + " " + saved.get("date").getAsString());

        // from the list's "Update JC": the form shows what the server stored, the photo served back
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // Rows are bound after the list loads, so the test waits for exactly one row whose action
        // button exists.
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rowView(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle) != null);
        // With a job card stored, the row's action button reads Update JC instead of offering
        // initiation.
        assertEquals("Update JC", ((TextView) rowView(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle)).getText().toString());
        rowView(rows, 0).findViewById(R.id.bt_initiate_inward_vehicle).performClick();
        Activity again = forward(list);
        assertEquals("DMSJC00042 " + WorkshopServer.today(), text(again, R.id.et_job_order_type) + " " + text(again, R.id.tv_job_card_date));
        // The image view's tag is a DropdownModel whose amount holds the photo's URL. The bytes
        // served there must be the bytes the camera step wrote.
        String photo = ((DropdownModel) again.findViewById(R.id.image_view).getTag(R.integer.one)).getAmount();
        try (InputStream in = new URL(photo).openStream()) {
            assertEquals("signed copy", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void afterTheCustomersConfirmationTheNewJobIsInitiatedAndItsJobCardOpened() throws Exception {
        // The job order is agreed, so it is ready for a job card to be initiated.
        JsonObject log = agreed(jobOrder());
        Activity view = view(signIn("advisor", "advisor@123"));
        // the inward's model as the customer's confirmation hands it on (EstimateTest goes there
        // through the estimate): the view's, with the estimate's totals
        Field field = view.getClass().getDeclaredField("inwardListModel");
        field.setAccessible(true);
        InwardListModel model = (InwardListModel) field.get(view);
        // The estimate totals are 500 labour + 600 parts = 1100. The success screen shows the
        // total as the raw double 1100.0.
        EstimateItemModel totals = new EstimateItemModel();
        totals.setLaborAmount(500.0);
        totals.setPartAmount(600.0);
        totals.setTotalAmount(1100.0);
        EstimationModel estimation = new EstimationModel();
        estimation.setFinalROTModel(totals);
        model.setEstimationModel(estimation);
        // The screen class comes from position 15 of getInwardClasses. The model and a flag of 1
        // travel as extras.
        Intent intent = new Intent(view, new IntentHelpers(view, view).getInwardClasses().get(15)).putExtra("model", model).putExtra("flag", 1);
        Activity success = start(intent);
        // Order type, quote and service type lines, and the total are joined with '|' so one
        // assertion covers them.
        assertEquals("Paid Service|Quote Type : Normal Quote\nService Type : 1st Free Service|₹ 1100.0",
                text(success, R.id.tv_order_type) + "|" + text(success, R.id.tv_jobt_ype) + "|" + text(success, R.id.tv_total_estimate));
        shown(success, "Let's Initiate a New Job").performClick();
        // Initiating the new job leads to the inward vehicle list.
        assertEquals(InwardVehicleListActivity.class, forward(success).getClass());
        // The job card the server opened must carry the job order's repair orders exactly as the
        // log holds them.
        JsonObject card = server.find("job_cards", log.get("job_card_id").getAsString());
        assertEquals(log.get("job_order_repair_orders"), card.getAsJsonObject("job_order").get("job_order_repair_orders"));
        // a second initiation is refused
        Activity again = start(intent);
        shown(again, "Let's Initiate a New Job").performClick();
        waitFor(() -> "Job card already opened".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linesShowTheCodesChecksTheServersRefusalAndAnExpiredSession() throws Exception {
        // Only the job order is stored. No schedule load or approval is needed for the additional
        // screen.
        jobOrder();
        Activity additional = edit(view(signIn("advisor", "advisor@123")), "Additional Labour & Parts");
        // an editable repair order: described and priced as typed
        open(additional, R.id.tv_add_labour);
        Activity labour = screen;
        // Submit checks the fields in this order: ROT code, split order type, then amount.
        labour.findViewById(R.id.bt_submit).performClick();
        assertEquals("Kindly select ROT code", ShadowToast.getTextOfLatestToast());
        // Searching "other" picks a repair order whose description and amount are typed on the
        // form.
        search(labour, R.id.tv_select_rot_type, "other");
        labour.findViewById(R.id.bt_submit).performClick();
        assertEquals("Kindly select split order type", ShadowToast.getTextOfLatestToast());
        choose(labour, R.id.tv_split_type, "WR / Warranty");
        labour.findViewById(R.id.bt_submit).performClick();
        assertEquals("Kindly Enter a valid Amount", ShadowToast.getTextOfLatestToast());
        ((EditText) labour.findViewById(R.id.et_labour_description)).setText("Fix mirror");
        // an amount typed and cleared again is no amount
        ((EditText) labour.findViewById(R.id.et_amount)).setText("750");
        ((EditText) labour.findViewById(R.id.et_amount)).setText("");
        // The toast record is reset so the next assertion sees a new toast, not the identical one
        // left from before.
        ShadowToast.reset();
        labour.findViewById(R.id.bt_submit).performClick();
        // Text set and then cleared again still counts as no amount.
        assertEquals("Kindly Enter a valid Amount", ShadowToast.getTextOfLatestToast());
        ((EditText) labour.findViewById(R.id.et_amount)).setText("750");
        submit(additional, labour);
        // The typed description and amount appear on the line under the RO-MISC code.
        assertEquals(List.of("RO-MISC | Fix mirror|₹ 750.00"), rows(additional, R.id.rv_labour_details));

        // a local purchase part: the server refuses it at no price, takes the price typed
        open(additional, R.id.tv_add_part);
        Activity part = screen;
        part.findViewById(R.id.bt_submit).performClick();
        // The part form checks its fields in this order: part code, then split order type.
        assertEquals("Kindly select a valid part code", ShadowToast.getTextOfLatestToast());
        search(part, R.id.tv_rot_type, "local");
        part.findViewById(R.id.bt_submit).performClick();
        assertEquals("Kindly select split order type", ShadowToast.getTextOfLatestToast());
        choose(part, R.id.tv_split_type, "CP / Customer Paid");
        part.findViewById(R.id.bt_submit).performClick();
        // This message comes back from the server refusing a part with no price, so the toast is
        // waited for.
        waitFor(() -> "The mrp must be greater than 0.".equals(ShadowToast.getTextOfLatestToast()));
        // a price typed and cleared again is no price
        ((EditText) part.findViewById(R.id.et_mrp)).setText("260");
        ((EditText) part.findViewById(R.id.et_mrp)).setText("");
        ShadowToast.reset();
        part.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> "The mrp must be greater than 0.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) part.findViewById(R.id.et_mrp)).setText("260");
        submit(additional, part);
        // The local purchase code is shown with an (L) suffix.
        assertEquals(List.of("LP-001(L) | Local purchase item|₹ 260.00"), rows(additional, R.id.rv_part_details));
        // 750 + 260 = 1010.
        assertEquals("₹ 1010.00", text(additional, R.id.tv_tolal_amount));

        // removal for a customer not interested needs remarks; an expired session signs out
        rowView(additional.findViewById(R.id.rv_labour_details), 0).performClick();
        rowView(additional.findViewById(R.id.rv_labour_details), 0).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_no).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
        // Without remarks the removal dialog stays open and shows this toast.
        assertEquals("Kindly enter reamrks to proceed", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_remarks)).setText("Not needed");
        // Clearing the server's tokens makes the app's token unknown, so the next request is
        // answered as an expired session.
        server.tokens.clear();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
        // The expired answer sends the app to the login screen.
        assertEquals(LoginActivity.class, forward(additional).getClass());
    }

    @Test
    public void anExpiredSessionOnTheAdditionalSaveSignsOut() throws Exception {
        // This checks the same expiry as the test above, here on the additional screen's save: the
        // toast is waited for, then LoginActivity is the next screen.
        jobOrder();
        Activity additional = edit(view(signIn("advisor", "advisor@123")), "Additional Labour & Parts");
        server.tokens.clear();
        additional.findViewById(R.id.bt_save).performClick();
        waitFor(() -> "Session timed out".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class, forward(additional).getClass());
    }

    // ---- a job order: the gate-in and the steps before, stored through the server's own paths ----

    /** The vehicle 2 gated in, its order for the first free service and two voices of customer. */
    private JsonObject jobOrder() throws Exception {
        // gateIn(2) gates in vehicle 2 and returns its log. The log's id serves as job_order_id in
        // the routes below.
        JsonObject log = gateIn(2);
        String id = log.get("id").getAsString();
        // Type, quote type and service type ids are all 1, with a km reading of 13000 and the
        // driver's and contact numbers.
        route("inward_order_save", "job_order_id", id, "type_id", "1", "quote_type_id", "1", "km_reading_type_id", "8040",
                "service_type_id", "1", "driver_name", "Ravi", "driver_mobile_number", "9876511111", "contact_number", "9876500099", "km_reading", "13000");
        // Two customer voices, ids 501 and 502, are stored with empty details.
        route("inward_voc_save", "job_order_id", id, "customer_voices[0][id]", "501", "customer_voices[0][details]", "",
                "customer_voices[1][id]", "502", "customer_voices[1][details]", "");
        return log;
    }

    /** The schedule step's load (the service's recommendations made its lines), then the customer's approval of the estimate. */
    private JsonObject agreed(JsonObject log) throws Exception {
        // Both id and job_order_id take the gate log's id. The schedule load runs before approve.
        route("inward_schedule_maintenance_details", "id", log.get("id").getAsString(), "job_order_id", log.get("id").getAsString());
        approve(log);
        return log;
    }

    // ---- the app's screens, worked as a user would ----

    /** The screen a tap started for a result, and its intent. */
    private Activity screen;
    /**
     * The intent of screen. submit hands the form's result back to this intent.
     */
    private Intent pending;

    /**
     * Taps the button, takes the intent started for a result and starts that screen. screen and
     * pending are overwritten on every call, so callers copy screen first.
     */
    private void open(Activity from, int button) {
        from.findViewById(button).performClick();
        pending = shadowOf(from).getNextStartedActivityForResult().intent;
        screen = start(pending);
    }

    /** Adds a labour line: repair order by search, split order type, the VOC at the position. */
    private void addLabour(Activity schedule, String key, int voc) {
        // Opening the labour form sets pending to that form's intent, and the closing submit
        // relies on it.
        open(schedule, R.id.tv_add_labour);
        Activity labour = screen;
        search(labour, R.id.tv_select_rot_type, key);
        choose(labour, R.id.tv_split_type, "CP / Customer Paid");
        // This field opens the VOC pick list. Its result is handed back below rather than through
        // open, so pending still names the labour form.
        labour.findViewById(R.id.tv_split_type_).performClick();
        Intent list = shadowOf(labour).getNextStartedActivityForResult().intent;
        Activity picker = start(list);
        rowView(picker.findViewById(R.id.recyclerView), voc).findViewById(R.id.cl_root).performClick();
        // receiveResult delivers the picker's result intent to the labour screen as
        // onActivityResult would receive it.
        shadowOf(labour).receiveResult(list, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        submit(schedule, labour);
    }

    /** Submits the add/edit screen; once the server took it, its result goes back and the list reloads. */
    private void submit(Activity schedule, Activity form) {
        form.findViewById(R.id.bt_submit).performClick();
        // The form finishes only once the server has accepted the line.
        waitFor(form::isFinishing);
        RecyclerView list = schedule.findViewById(R.id.rv_labour_details);
        // The labour list's current adapter is kept, even for part submissions, because the reload
        // replaces it and the wait below looks for that change.
        Object adapter = list.getAdapter();
        // pending must still be the intent this form was started from, or the result would go to a
        // different request.
        shadowOf(schedule).receiveResult(pending, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> list.getAdapter() != adapter);
    }

    /** Searches the server from the pick list the field opens, and picks the first row found. */
    private static void search(Activity screen, int field, String key) {
        screen.findViewById(field).performClick();
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = start(search);
        ((EditText) picker.findViewById(R.id.act_et_search)).setText(key);
        // The main looper is idled for 500 ms after typing, before the results are checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The subtitle must mention "found" and at least one row must exist. The first row is
        // taken, so the key must put the wanted item first.
        waitFor(() -> text(picker, R.id.tv_sub_title).toLowerCase().contains("found") && list.getAdapter().getItemCount() > 0);
        rowView(list, 0).findViewById(R.id.cl_root).performClick();
        // The picker's result goes back against the intent of this field, so the form fills that
        // field.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Picks the row showing the text from the pick list the field opens. */
    private static void choose(Activity screen, int field, String row) {
        screen.findViewById(field).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = start(intent);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Each row is laid out and its TextViews are compared by exact text. The first row that
        // matches is picked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(rowView(list, i)).contains(row)) {
                rowView(list, i).findViewById(R.id.cl_root).performClick();
                shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
                return;
            }
        }
        // No row with that text fails the test.
        throw new AssertionError("no row " + row);
    }

    /** Opens the inward list from the drawer and the first row's view, once its cards are built. */
    private static Activity view(Activity screen) {
        ((NavigationView) screen.findViewById(R.id.nv)).getMenu().performIdentifierAction(5, 0);
        Activity list = forward(screen);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // Rows are bound after the list loads, so the test also waits for the first row's view
        // button.
        waitFor(() -> rows.getAdapter().getItemCount() > 0 && rowView(rows, 0).findViewById(R.id.bt_view_inward_vehicle) != null);
        rowView(rows, 0).findViewById(R.id.bt_view_inward_vehicle).performClick();
        Activity view = forward(list);
        // The view counts as built when either "Inward Cancel" or "PDF" text appears.
        waitFor(() -> texts(view.getWindow().getDecorView()).contains("Inward Cancel") || texts(view.getWindow().getDecorView()).contains("PDF"));
        return view;
    }

    /** Taps the edit button of the view's card with the heading, and opens the screen its load starts. */
    private static Activity edit(Activity view, String heading) {
        // The card's edit button starts the edit screen, and forward returns it.
        card(view, heading).findViewById(R.id.bt_edit).performClick();
        return forward(view);
    }

    /** The view showing the text. */
    private static View shown(Activity activity, String text) {
        List<View> views = new ArrayList<>();
        // Every view under the decor view is collected. The first TextView whose whole text equals
        // the argument is returned.
        collect(activity.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        throw new AssertionError(text);
    }

    /** The card whose heading shows the text. */
    private static View card(Activity activity, String heading) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (View v : views) {
            // Only TextViews with the tv_heading id are compared, so the cast is made only on
            // heading views.
            if (v.getId() == R.id.tv_heading && ((TextView) v).getText().toString().equals(heading)) {
                // The loop climbs from the heading to the first ancestor that contains
                // cl_hide_n_show, and that ancestor is taken as the card.
                while (v.findViewById(R.id.cl_hide_n_show) == null) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        throw new AssertionError(heading);
    }

    /** Waits for the screen to start another one (pick lists, add screens and the camera aside), and starts it. */
    private static Activity forward(Activity from) {
        // The one-element array lets the lambda keep the intent it found across calls.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Started intents are drained in order until one is kept. Intents without a component
            // are skipped, and so are class names matching Selection or .Add, such as pick lists
            // and add screens.
            while (started[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                started[0] = intent.getComponent() == null || intent.getComponent().getClassName().matches(".*(Selection|\\.Add).*") ? null : intent;
            }
            return started[0] != null;
        });
        return start(started[0]);
    }

    /** Each row of a schedule list: name, amount. */
    private static List<String> rows(Activity activity, int list) {
        // Each row is read as its name and amount joined by '|', e.g. "RO-WASH | Water wash|₹
        // 150.00".
        RecyclerView rows = activity.findViewById(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rowView(rows, i);
            shown.add(((TextView) row.findViewById(R.id.tv_name)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_amount)).getText());
        }
        return shown;
    }

    private static View rowView(RecyclerView list, int position) {
        // Measuring and laying out the list at 1000 × 20000 px binds enough rows for
        // findViewHolderForAdapterPosition to find the position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Every text under root, the rows of its lists laid out. */
    private static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        // The first pass lays out every RecyclerView so that its rows are bound.
        collect(root, views);
        for (View v : views) {
            if (v instanceof RecyclerView) {
                v.measure(0, 0);
                v.layout(0, 0, 1000, 20000);
            }
        }
        // Views are collected again because the layout added row views that the first pass did not
        // see.
        views.clear();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView) {
                // Texts are trimmed, so padded labels still compare equal.
                texts.add(((TextView) v).getText().toString().trim());
            }
        }
        return texts;
    }

}
