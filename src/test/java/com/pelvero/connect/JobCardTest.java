/*
 * Drives the workshop app's job card screens end to end under Robolectric, against the test server
 * inherited from AppTest. Each test first seeds data by posting the same requests the app's
 * screens send, through route. It then opens screens from the drawer or a notification, clicks
 * through them, and asserts both what the views show and what the server's stored JSON holds
 * afterwards. The card objects returned by the seeding helpers are read again after screen
 * actions, and the tests expect them to carry the new values. The static helpers jobCards, view,
 * refresh and card give other tests the same screens.
 */
package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvero.connect.activities.BayAssignmentActivity;
import com.pelvero.connect.adapter.JobCardListAdapter;
import com.pelvero.connect.activities.DMSCheckListDetailsEditActivity;
import com.pelvero.connect.activities.InwardVeihcleViewActivity;
import com.pelvero.connect.activities.JobCardListActivity;
import com.pelvero.connect.activities.LabourAssignmentActivity;
import com.pelvero.connect.activities.LabourReviewActivity;
import com.pelvero.connect.activities.LabourTimeLogReviewActivity;
import com.pelvero.connect.activities.LoginActivity;
import com.pelvero.connect.activities.RoadTestActivity;
import com.pelvero.connect.firebase.FirebaseMessagingService;
import com.pelvero.connect.models.JobCardListModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The job cards: list, view, bay, mechanics, time log, labour review, completion, road tests. */
public class JobCardTest extends AppTest {

    @Test
    public void theDrawersJobCardsAreSearchedAndOneOpensInTheViewWithItsServerData() throws Exception {
        // Vehicle 1 gets two labour lines, from repair orders 701 and 702. Vehicle 2 gets one,
        // from 703, and is opened later.
        JsonObject first = jobCard(1, 701, 702);
        JsonObject second = jobCard(2, 703);
        assign(first, "21,22", "21");
        roadTest(first, "noise at 40 km/h");
        // an oil filter used (Add Part), returned (Returnable Items) and an outward to a vendor (Material Outward), as the screens send them
        route("labour_save_", "split_order_type_id", "1", "job_order_id", text(first, "job_order_id"), "job_order_part_id", "", "part_id", "802", "qty", "1.0",
                "type", "additional", "mrp", "180", "repair_orders", "[]", "customer_voice_id", "");
        // Returnable item fields go in the indexed returned_parts[0][...] form, so the view's
        // Returnable Items card shows one "code / name" label.
        route("job_card_returnable_items_save", "job_card_id", id(first), "returned_parts[0][part_id]", "802", "returned_parts[0][part_code]", "P-OILFLT",
                "returned_parts[0][part_name]", "Oil filter", "returned_parts[0][qty]", "1.0");
        // The gate pass names the first card's second labour line by its id, wrapped in brackets
        // as a one-element list.
        route("material_gate_pass_save", "vendor_type_id", "122", "vendor_id", "31", "job_card_id", id(first), "vendor_contact_no", "9840012345",
                "work_order_no", "WO-77", "work_order_description", "Brake drum skimming", "job_order_repair_order_id", "[" + text(lines(first).get(1).getAsJsonObject(), "id") + "]",
                "item_details[0][id]", "", "item_details[0][name]", "Brake drum", "item_details[0][item_description]", "Brake drum", "item_details[0][item_make]", "",
                "item_details[0][item_model]", "", "item_details[0][item_serial_no]", "", "item_details[0][qty]", "1", "item_details[0][remarks]", "");

        Activity list = jobCards(this);
        RecyclerView rows = layout(list.findViewById(R.id.rv_gate_out));
        // The heading counts every card on the list, here both seeded ones.
        assertEquals("Job Cards (2)", text(list, R.id.tv_gate_pass_count));
        // The later-opened second card is listed first. Row 0 is therefore the unassigned card.
        assertEquals(List.of(text(second, "job_card_number"), text(first, "job_card_number")), numbers(rows));
        assertEquals("Assign Bay", text(rows.getChildAt(0), R.id.bt_view_inward_vehicle));
        assertEquals("Bay Assignment Pending", text(rows.getChildAt(0), R.id.tv_inward_vehicle_status));
        ((EditText) list.findViewById(R.id.stock_search)).setText("TN-01");
        waitFor(() -> layout(rows).getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_vehicle_number) != null);
        assertEquals(List.of(text(first, "job_card_number")), numbers(rows));
        assertEquals("Work In Progress", text(rows.getChildAt(0), R.id.tv_inward_vehicle_status));
        rows.getChildAt(0).findViewById(R.id.bt_view_inward_vehicle).performClick();
        // An assigned card's button opens the view. An unassigned one opens bay assignment instead
        // (see aFreeBayIsAssigned...).
        Activity view = loaded(next(list));
        assertEquals(InwardVeihcleViewActivity.class, view.getClass());
        assertEquals("Bay Name :  Bay 1", text(view, R.id.tv_bay_status));
        // Mechanic labels are sorted before comparing, because the test does not rely on their
        // display order.
        assertEquals(List.of("Ravi Shankar", "Vijay Anand"), sorted(labels(card(view, R.id.bt_time_log))));
        assertEquals(List.of("P-OILFLT / Oil filter\nQty : 1"), labels(card(view, R.id.tv_title, "Returnable Items")));
        ViewGroup passes = card(view, R.id.tv_title, "Material Gate Pass").findViewById(R.id.ll_content);
        // The first gate pass row's vendor, work order number and status sit in tv1, tv2 and tv4,
        // joined with spaces for one comparison.
        assertEquals("Cool Radiators WO-77 Gate Out Pending", text(passes.getChildAt(0), R.id.tv1) + " " + text(passes.getChildAt(0), R.id.tv2)
                + " " + text(passes.getChildAt(0), R.id.tv4));
        ViewGroup tests = card(view, R.id.tv_title, "Road Test").findViewById(R.id.ll_content);
        assertEquals("TN01TP0001 noise at 40 km/h", text(tests.getChildAt(0), R.id.tv3) + " " + text(tests.getChildAt(0), R.id.tv4));
    }

    @Test
    public void theListPagesInTheServersJobCardsOnScroll() throws Exception {
        // Twelve cards alternate between vehicles: i = 0 gives vehicle 1, i = 1 gives vehicle 2,
        // and so on. Each card has one labour line from 701.
        for (int i = 0; i < 12; i++) {
            jobCard(1 + i % 2, 701);
        }
        // The first page laid out shows its last rows within the threshold: the next page comes.
        Activity list = jobCards(this);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // Half a second of idle main looper lets any scroll-triggered page request and its posted
        // callbacks run before polling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Besides the count reaching 12, position 11 must report view type 0 before the list is
        // taken as settled.
        waitFor(() -> rows.getAdapter().getItemCount() == 12 && ((JobCardListAdapter) rows.getAdapter()).getItemViewType(11) == 0);
        List<String> expected = new ArrayList<>();
        // The server list is walked backwards, since the app lists the most recently opened card
        // first. Index 11 comes first.
        for (int i = 11; i >= 0; i--) {
            expected.add(text(server.list("job_cards").get(i).getAsJsonObject(), "job_card_number"));
        }
        // Reflection reads the activity's private model list. Child views cover only the rows laid
        // out on one 1920 px screen, not all twelve.
        Field field = JobCardListActivity.class.getDeclaredField("jobCardListModelArrayList");
        field.setAccessible(true);
        List<String> shown = new ArrayList<>();
        ((List<?>) field.get(list)).forEach(row -> shown.add(((JobCardListModel) row).getJobCardNumber()));
        assertEquals(expected, shown);
        // The heading counts all twelve cards, so both pages must have arrived.
        assertEquals("Job Cards (12)", text(list, R.id.tv_gate_pass_count));
    }

    @Test
    public void theListIsFilteredByTheJobOrderTypeAndTheCustomerPickedOnTheFilterScreen() throws Exception {
        JsonObject first = jobCard(1, 701);
        // The second card belongs to the customer later picked as Prakash Motors by typing "pra".
        JsonObject prakash = jobCard(2, 703);
        // Only the first card's job order is saved with a type. The type filter can then leave it
        // alone.
        route("inward_order_save", "job_order_id", text(first, "job_order_id"), "type_id", "1", "quote_type_id", "1", "km_reading_type_id", "8040",
                "service_type_id", "1", "driver_name", "Ravi", "driver_mobile_number", "9876500011", "contact_number", "", "km_reading", "12000");
        Activity list = jobCards(this);
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        list.findViewById(R.id.iv_gate_out_filter).performClick();
        // InwardTest.pickerIntent returns the intent the list started. It is reused below to
        // deliver the filter's result.
        Intent intent = InwardTest.pickerIntent(list);
        Activity filter = start(intent);
        filter.findViewById(R.id.tv_job_order_value).performClick();
        // Row 0 of the type dialog is chosen. The next line checks that it reads Paid Service.
        InwardTest.clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0);
        assertEquals("Paid Service", text(filter, R.id.tv_job_order_value));
        filter.findViewById(R.id.bt1).performClick();
        // The filter's result intent is fed back to the list as its activity result, the way the
        // system would return it.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> text(list, R.id.tv_gate_pass_count).equals("Job Cards (1)") && layout(rows).getChildCount() == 1
                && rows.getChildAt(0).findViewById(R.id.tv_vehicle_number) != null);
        assertEquals(List.of(text(first, "job_card_number")), numbers(rows));

        // the filter reset, and the customer alone
        list.findViewById(R.id.iv_gate_out_filter).performClick();
        Intent again = InwardTest.pickerIntent(list);
        Activity customer = start(again);
        // Reset asks for confirmation in a dialog, so its bt1 must be clicked before the fields
        // are actually cleared.
        customer.findViewById(R.id.tv_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
        customer.findViewById(R.id.tv_customer_value).performClick();
        // InwardTest.pick types "pra" into the customer search and takes the match.
        InwardTest.pick(customer, "pra");
        assertEquals("C0002 / Prakash Motors", text(customer, R.id.tv_customer_value));
        customer.findViewById(R.id.bt1).performClick();
        shadowOf(list).receiveResult(again, Activity.RESULT_OK, shadowOf(customer).getResultIntent());
        // The wait includes the row's number, so it does not pass on the earlier one-row result
        // from the type filter.
        waitFor(() -> layout(rows).getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_vehicle_number) != null
                && numbers(rows).equals(List.of(text(prakash, "job_card_number"))));
        assertEquals("Job Cards (1)", text(list, R.id.tv_gate_pass_count));
    }

    @Test
    public void aJobCardNotificationOpensTheList() throws Exception {
        JsonObject card = jobCard(1, 701);
        signIn("advisor", "advisor@123");
        // The data message goes straight into the messaging service's onMessageReceived. No real
        // delivery is involved. The test expects it to post a notification.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("workshop@fcm")
                .setData(Map.of("title", "Workshop", "message", "job card opened", "redirection_id", "2", "vehicle_data", "{}")).build());
        NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
        // Sending the first posted notification's content intent starts the screen it targets.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        // getNextStartedActivity picks up the intent started by that PendingIntent, and start
        // turns it into a running activity.
        Activity list = start(shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());
        assertEquals(JobCardListActivity.class, list.getClass());
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && layout(rows).getChildAt(0).findViewById(R.id.tv_vehicle_number) != null);
        assertEquals(List.of(text(card, "job_card_number")), numbers(rows));
    }

    @Test
    public void aFreeBayIsAssignedAndShownOnTheJobCard() throws Exception {
        JsonObject other = jobCard(2, 703);
        // Bay 31 is taken by another card first. Its tile must then refuse clicks.
        route("job_card_bay_save", "job_card_id", id(other), "bay_id", "31", "floor_supervisor_id", "1");
        // This card is opened last, so it is row 0. Having no bay, its button opens bay
        // assignment.
        JsonObject card = jobCard(1, 701);
        Activity list = jobCards(this);
        RecyclerView rows = layout(list.findViewById(R.id.rv_gate_out));
        rows.getChildAt(0).findViewById(R.id.bt_view_inward_vehicle).performClick();
        Activity bays = next(list);
        assertEquals(BayAssignmentActivity.class, bays.getClass());
        RecyclerView tiles = bays.findViewById(R.id.rv_bay);
        // Tiles come from an asynchronous load. The adapter must exist before layout can create
        // tile views.
        waitFor(() -> tiles.getAdapter() != null);
        layout(tiles);
        bays.findViewById(R.id.bt_save).performClick();
        // Saving with no tile chosen is rejected with a toast and stays on this screen.
        assertEquals("Please select Bay to continue", ShadowToast.getTextOfLatestToast());
        // Tile 0 is bay 31, occupied by the other card, so it is not clickable.
        assertEquals(false, tiles.getChildAt(0).findViewById(R.id.cl_parent).isClickable());
        tiles.getChildAt(1).findViewById(R.id.cl_parent).performClick();
        bays.findViewById(R.id.bt_save).performClick();
        Activity view = loaded(next(bays));
        // With 31 taken, the second tile saves bay 32. The card's status id is checked against the
        // value the server now stores.
        assertEquals("32 8221", text(card, "bay_id") + " " + card.getAsJsonObject("status").get("id"));
        assertEquals("Bay Name :  Bay 2", text(view, R.id.tv_bay_status));
    }

    @Test
    public void twoMechanicsAreAssignedToALabourLineAndListedByTheView() throws Exception {
        JsonObject card = jobCard(1, 701, 702);
        // This gives the card a bay but no mechanics, so the mechanics card's button reads Assign
        // rather than Re-Assign.
        route("job_card_bay_save", "job_card_id", id(card), "bay_id", "31", "floor_supervisor_id", "1");
        Activity view = view(this, card);
        View mechanics = card(view, R.id.bt_time_log);
        assertEquals("Assign", text(mechanics, R.id.bt_edit));
        mechanics.findViewById(R.id.bt_edit).performClick();
        Activity assignment = next(view);
        assertEquals(LabourAssignmentActivity.class, assignment.getClass());
        RecyclerView lines = assignment.findViewById(R.id.rv_labour_assignment);
        // The two labour lines come from repair orders 701 and 702.
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2);
        assertEquals("Not yet assigned", text(layout(lines).getChildAt(0), R.id.tv_work_status));
        lines.getChildAt(0).findViewById(R.id.cl_parent).performClick();
        // The mechanic picker dialog opens after a load, so the test waits for its list view to
        // exist.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv_mechanic_list) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView employees = layout(picker.findViewById(R.id.rv_mechanic_list));
        assertEquals("Ravi Shankar Absent | Main", text(employees.getChildAt(0), R.id.tv_item) + " " + text(employees.getChildAt(0), R.id.tv_item1));
        // Done with nothing ticked is rejected with a toast and keeps the dialog open.
        done(picker);
        assertEquals(assignment.getString(R.string.kindly_select_mechanic_to_continue), ShadowToast.getTextOfLatestToast());
        employees.getChildAt(0).findViewById(R.id.cl_root).performClick();
        employees.getChildAt(1).findViewById(R.id.cl_root).performClick();
        done(picker);
        // The row is re-laid out until the dialog has closed and the row shows the second name.
        waitFor(() -> !picker.isShowing() && layout(lines).getChildCount() == 2 && text(lines.getChildAt(0), R.id.tv_work_status).contains("Vijay"));
        assertEquals("Re-Assign\nRavi Shankar, Vijay Anand", text(lines.getChildAt(0), R.id.tv_work_status));
        JsonObject line = lines(card).get(0).getAsJsonObject();
        // The server line must now carry mechanic ids 21 and 22, in that order, along with the
        // expected status id.
        assertEquals("8182 [21, 22]", line.getAsJsonObject("status").get("id") + " " + mechanicIds(line));
        assignment.findViewById(R.id.bt_save).performClick();
        // Saving the assignment returns to the view, which lists both mechanics.
        Activity again = loaded(next(assignment));
        assertEquals(List.of("Ravi Shankar", "Vijay Anand"), sorted(labels(card(again, R.id.bt_time_log))));
    }

    @Test
    public void theTimeLogShowsRecordedWorkAndOneLabourIsReviewedCompletedTheOtherRework() throws Exception {
        JsonObject card = jobCard(1, 701, 702);
        assign(card, "21,22", "21");
        work(card, 0, 21, true);
        work(card, 0, 22, true);
        work(card, 1, 21, false);
        Activity view = view(this, card);
        View mechanics = card(view, R.id.bt_time_log);
        mechanics.findViewById(R.id.bt_time_log).performClick();
        Activity log = next(view);
        assertEquals(LabourTimeLogReviewActivity.class, log.getClass());
        // One entry per repair order must appear before the summary is read.
        waitFor(() -> ((ViewGroup) log.findViewById(R.id.l1_overall)).getChildCount() == 2);
        // The summary is formatted from the same string resource, with two repair orders and 00:00
        // hours.
        assertEquals(log.getString(R.string.no_of_rot_n_total_hours_spend_, "2", "00:00"), text(log, R.id.tv_lable));
        View oil = ((ViewGroup) log.findViewById(R.id.l1_overall)).getChildAt(0);
        // The first entry joins its repair order name with its assigned-count text.
        assertEquals("RO-OIL Assigned to 2 Employee(s)", text(oil, R.id.tv1) + " " + text(oil, R.id.tv_assigned_to));
        assertEquals(2, ((ViewGroup) oil.findViewById(R.id.ll_rot)).getChildCount());
        // The status text in tv3 holds two lines. The second line of the first row must read
        // Finished.
        assertEquals("Finished", text(((ViewGroup) oil.findViewById(R.id.ll_row)).getChildAt(0), R.id.tv3).split("\n")[1]);

        finish(card, 1, 21);
        Activity review = review(refresh(view));
        RecyclerView rows = review.findViewById(R.id.rv1);
        // Complete stays hidden while labour lines are still unreviewed.
        assertEquals(View.GONE, complete(review).getVisibility());
        rows.getChildAt(0).findViewById(R.id.bt_status).performClick();
        Activity one = next(review);
        waitFor(() -> ((ViewGroup) one.findViewById(R.id.l1_overall)).getChildCount() > 1);
        ((RadioButton) one.findViewById(R.id.radio_completed)).setChecked(true);
        assertEquals(View.VISIBLE, one.findViewById(R.id.et_action_taken).getVisibility());
        ((EditText) one.findViewById(R.id.et_observations)).setText("oil level fine");
        one.findViewById(R.id.bt_submit).performClick();
        // Completed with observations but an empty Action Taken is refused with this toast.
        assertEquals("Kindly Enter a valid Action Taken", ShadowToast.getTextOfLatestToast());
        ((EditText) one.findViewById(R.id.et_action_taken)).setText("topped up");
        one.findViewById(R.id.bt_submit).performClick();
        // Submitting returns to the view. The server's line then holds the status id and both
        // review texts.
        view = loaded(next(one));
        JsonObject oilLine = lines(card).get(0).getAsJsonObject();
        assertEquals("8187 oil level fine topped up", oilLine.getAsJsonObject("status").get("id") + " "
                + text(oilLine.getAsJsonObject("review"), "observation") + " " + text(oilLine.getAsJsonObject("review"), "action_taken"));

        Activity brakes = reviewLine(review(view), 1);
        ((RadioButton) brakes.findViewById(R.id.radio_rework)).setChecked(true);
        // Choosing Rework hides Action Taken, so only observations are submitted.
        assertEquals(View.GONE, brakes.findViewById(R.id.et_action_taken).getVisibility());
        ((EditText) brakes.findViewById(R.id.et_observations)).setText("still pulling left");
        brakes.findViewById(R.id.bt_submit).performClick();
        loaded(next(brakes));
        // The rework line's status id and the card's status id are checked together.
        assertEquals("8186 8221", lines(card).get(1).getAsJsonObject().getAsJsonObject("status").get("id") + " "
                + card.getAsJsonObject("status").get("id"));
    }

    @Test
    public void reviewedLabourLetsTheJobCardBeCompleted() throws Exception {
        JsonObject card = jobCard(1, 701, 702);
        assign(card, "21", "22");
        work(card, 0, 21, true);
        work(card, 1, 22, true);
        route("job_card_labour_review_save", "job_card_id", id(card), "job_order_repair_order_id", text(lines(card).get(0).getAsJsonObject(), "id"), "status_id", "8187",
                "observation", "ok", "action_taken", "none");
        Activity view = view(this, card);
        Activity review = review(view);
        // With only one of two lines reviewed, Complete stays hidden.
        assertEquals(View.GONE, complete(review).getVisibility());
        route("job_card_labour_review_save", "job_card_id", id(card), "job_order_repair_order_id", text(lines(card).get(1).getAsJsonObject(), "id"), "status_id", "8187",
                "observation", "ok", "action_taken", "none");
        // The view must be refreshed to pick up the second review made behind its back.
        review = review(refresh(view));
        assertEquals(View.VISIBLE, complete(review).getVisibility());
        complete(review).performClick();
        // Complete asks for confirmation. bt_ok in that dialog sends the completion.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        view = loaded(next(review));
        assertEquals("Job card completed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(8231, card.getAsJsonObject("status").get("id").getAsInt());
        // Once the card is completed, the mechanics card no longer offers its edit button.
        assertEquals(View.GONE, card(view, R.id.bt_time_log).findViewById(R.id.bt_edit).getVisibility());
    }

    @Test
    public void roadTestObservationsAreUpdatedFromTheJobCardsRoadTest() throws Exception {
        JsonObject card = jobCard(1, 701);
        // Bay assignment is done here before the view is opened.
        route("job_card_bay_save", "job_card_id", id(card), "bay_id", "31", "floor_supervisor_id", "1");
        roadTest(card, "noise at 40 km/h");
        Activity view = view(this, card);
        ViewGroup tests = card(view, R.id.tv_title, "Road Test").findViewById(R.id.ll_content);
        // The first road test row's update button opens the road test screen filled from the saved
        // test.
        tests.getChildAt(0).findViewById(R.id.bt_update).performClick();
        Activity roadTest = next(view);
        assertEquals(RoadTestActivity.class, roadTest.getClass());
        // Driver and trade plate come from the ids saved by roadTest (performed by 1, trade plate
        // 1).
        assertEquals("Arun Kumar TN01TP0001", text(roadTest, R.id.tv_select_driver) + " " + text(roadTest, R.id.tv_trade_plate_value));
        EditText observations = roadTest.findViewById(R.id.tv_road_test_observation);
        assertEquals("noise at 40 km/h", observations.getText().toString());
        observations.setText("no noise after fix");
        roadTest.findViewById(R.id.bt_save).performClick();
        // Saving moves on to the checklist edit screen rather than back to the view.
        assertEquals(DMSCheckListDetailsEditActivity.class, next(roadTest).getClass());
        Activity again = refresh(view);
        // The same JsonArray is checked again after a second road test and is expected to show two
        // passes.
        JsonArray passes = server.list("road_test_gate_passes");
        assertEquals(1, passes.size());
        // The updated remarks land on the road test gate pass, alongside its status id.
        assertEquals("no noise after fix 11140", text(passes.get(0).getAsJsonObject(), "remarks") + " " + passes.get(0).getAsJsonObject().get("status_id"));
        tests = card(again, R.id.tv_title, "Road Test").findViewById(R.id.ll_content);
        assertEquals("no noise after fix", text(tests.getChildAt(0), R.id.tv4));

        // the security desk gates the vehicle out for the road test and back in
        route("road_test_gate_pass/gate_in_out/save", "gate_pass_id", text(passes.get(0).getAsJsonObject(), "id"), "type", "Out", "gate_out_remarks", "Test drive");
        route("road_test_gate_pass/gate_in_out/save", "gate_pass_id", text(passes.get(0).getAsJsonObject(), "id"), "type", "In", "gate_in_remarks", "");
        roadTest(card, "second test");
        assertEquals(2, passes.size());
        // The new pass gets its own number, starting with the RTGP- prefix.
        assertEquals("RTGP-", text(passes.get(1).getAsJsonObject(), "number").substring(0, 5));
    }

    @Test
    public void anExpiredSessionOnTheJobCardListSignsOut() throws Exception {
        jobCard(1, 701);
        Activity dashboard = signIn("advisor", "advisor@123");
        // Clearing the server's tokens makes the list's first request fail as signed out.
        server.tokens.clear();
        ((NavigationView) dashboard.findViewById(R.id.nv)).getMenu().performIdentifierAction(6, 0);
        Activity list = next(dashboard);
        // The list's failed load sends the user to login, with a toast.
        assertEquals(LoginActivity.class, next(list).getClass());
        assertEquals("Session timed out", ShadowToast.getTextOfLatestToast());
        Activity security = signIn("security", "security@123");
        // The security sign-in gets a drawer menu with no item 6, so that role cannot reach the
        // job card list this way.
        assertEquals(null, ((NavigationView) security.findViewById(R.id.nv)).getMenu().findItem(6));
    }

    // ---- a job card to work on: a gate-in and its job card, through the server's own paths ----

    /** A gate-in, a labour line of each repair order saved on its job order (as Add Labour sends it), and its job card opened. */
    private JsonObject jobCard(int vehicle, int... repairOrders) throws Exception {
        // Vehicle 1 sends one reading set with a km value. Any other vehicle sends a second set
        // with an hour value.
        String[] reading = vehicle == 1 ? new String[] {"8040", "12000", "0"} : new String[] {"8041", "0", "350"};
        route("gigo_pkg/gate_log/save", "search_type", "1", "vehicle_id", String.valueOf(vehicle), "is_registered", "1",
                "km_reading_type_id", reading[0], "km_reading", reading[1], "hr_reading", reading[2], "driver_name", "Ravi",
                "driver_mobile_number", "9876500011", "gate_in_remarks", "");
        // The last gate log is the one just saved.
        JsonArray logs = server.list("gate_logs");
        JsonObject log = logs.get(logs.size() - 1).getAsJsonObject();
        // One labour line is saved per repair order id, in argument order, with the gate log's id
        // as job_order_id.
        for (int repairOrder : repairOrders) {
            route("labour_save", "job_order_id", text(log, "id"), "rot_id", String.valueOf(repairOrder), "split_order_type_id", "1",
                    "job_order_repair_order_id", "", "type", "additional", "customer_voice_id", "");
        }
        // Initiating the job opens the job card. It is then found by the gate log's job_card_id.
        route("vehicle_inward/initiate_job/save", "job_order_id", log.get("id").getAsString());
        return server.find("job_cards", log.get("job_card_id").getAsString());
    }

    /** The job card's bay, and the mechanics ("21,22") of each of its labour lines, saved as the bay and labour assignment screens send them. */
    private void assign(JsonObject card, String... mechanics) throws Exception {
        // Every assigned card takes bay 31.
        route("job_card_bay_save", "job_card_id", id(card), "bay_id", "31", "floor_supervisor_id", "1");
        // mechanics[i] goes to line i. Passing fewer strings than lines leaves the later lines
        // unassigned. This request keys by the repair order's id, not the line's id.
        for (int i = 0; i < mechanics.length; i++) {
            route("job_card_mechanics_save", "job_card_id", id(card), "repair_order_id",
                    text(lines(card).get(i).getAsJsonObject().getAsJsonObject("repair_order"), "id"), "selected_mechanic_ids", mechanics[i]);
        }
    }

    /** The mechanic's work on the job card's labour line through Kanban's own paths: started, and finished if asked. */
    private void work(JsonObject card, int line, int mechanic, boolean finish) throws Exception {
        // Starting work posts status 8261 on the labour line's own id.
        route("save_my_job_card", "job_repair_order_id", text(lines(card).get(line).getAsJsonObject(), "id"), "machanic_id", String.valueOf(mechanic), "status_id", "8261");
        if (finish) {
            finish(card, line, mechanic);
        }
    }

    /**
     * Finishing posts a work log with status 8263 and type 2 for the same line and mechanic.
     */
    private void finish(JsonObject card, int line, int mechanic) throws Exception {
        route("save_work_log", "job_card_id", id(card), "job_repair_order_id", text(lines(card).get(line).getAsJsonObject(), "id"),
                "machanic_id", String.valueOf(mechanic), "status_id", "8263", "type", "2");
    }

    /** A road test by an employee on the job order, saved through the inward's road test path. */
    private void roadTest(JsonObject card, String report) throws Exception {
        // Each call saves one road test with report as its text. Test cases call it more than once
        // per card.
        route("inward_road_test_save", "job_order_id", text(card, "job_order_id"), "is_road_test_required", "1",
                "road_test_done_by_id", "8101", "road_test_performed_by_id", "1", "road_test_trade_plate_number_id", "1", "road_test_report", report);
    }

    /**
     * Collects mechanic ids in the array's order, so assertions also check that order.
     */
    private static List<String> mechanicIds(JsonObject line) {
        List<String> ids = new ArrayList<>();
        line.getAsJsonArray("repair_order_mechanics").forEach(m -> ids.add(m.getAsJsonObject().getAsJsonObject("mechanic").get("id").getAsString()));
        return ids;
    }

    /**
     * Labour lines live under the card's job_order, in the order they were saved.
     */
    private static JsonArray lines(JsonObject card) {
        return card.getAsJsonObject("job_order").getAsJsonArray("job_order_repair_orders");
    }

    private static String id(JsonObject card) {
        return card.get("id").getAsString();
    }

    /**
     * Reads a member as a string, so numeric ids come back as their decimal text.
     */
    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    // ---- the app's screens ----

    /** The job card list as the drawer opens it, its first page in. */
    static Activity jobCards(AppTest test) {
        // The list is reached as the advisor, through drawer item 6.
        Activity dashboard = test.signIn("advisor", "advisor@123");
        ((NavigationView) dashboard.findViewById(R.id.nv)).getMenu().performIdentifierAction(6, 0);
        Activity list = next(dashboard);
        assertEquals(JobCardListActivity.class, list.getClass());
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        // The first row must be bound, not merely counted, before callers read its views.
        waitFor(() -> rows.getAdapter().getItemCount() > 0 && layout(rows).getChildAt(0).findViewById(R.id.tv_vehicle_number) != null);
        return list;
    }

    /** Opens the job card from the list's row (its "View"), the list showing it alone by its number. */
    static Activity view(AppTest test, JsonObject card) throws Exception {
        Activity list = jobCards(test);
        ((EditText) list.findViewById(R.id.stock_search)).setText(text(card, "job_card_number"));
        RecyclerView rows = list.findViewById(R.id.rv_gate_out);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && layout(rows).getChildAt(0).findViewById(R.id.tv_vehicle_number) != null);
        rows.getChildAt(0).findViewById(R.id.bt_view_inward_vehicle).performClick();
        // loaded waits for the view's data before returning.
        return loaded(next(list));
    }

    /** Pulls the view down: it opens again with the server's data. */
    static Activity refresh(Activity view) throws Exception {
        // A pull-down restarts the view. The fresh activity comes from next.
        swipe(view.findViewById(R.id.swipeRefreshLayout));
        return loaded(next(view));
    }

    private static Activity review(Activity view) {
        // The review button sits on the mechanics card, found by its time log button.
        card(view, R.id.bt_time_log).findViewById(R.id.bt_review).performClick();
        Activity review = next(view);
        assertEquals(LabourReviewActivity.class, review.getClass());
        RecyclerView rows = review.findViewById(R.id.rv1);
        // The adapter is set after a load. Only then can layout create the rows that callers click
        // by position.
        waitFor(() -> rows.getAdapter() != null);
        layout(rows);
        return review;
    }

    /** The review's Complete button (the rows have buttons of the same id). */
    private static View complete(Activity review) {
        // Only the direct children of the list's parent are searched. The rows' buttons with the
        // same id are nested deeper and never match.
        ViewGroup screen = (ViewGroup) review.findViewById(R.id.rv1).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getId() == R.id.bt1) {
                return screen.getChildAt(i);
            }
        }
        // Failing here means the screen had no Complete button, hidden or shown.
        throw new AssertionError("no Complete");
    }

    /**
     * position is a child index, so the row must already be laid out, as review does.
     */
    private static Activity reviewLine(Activity review, int position) {
        ((RecyclerView) review.findViewById(R.id.rv1)).getChildAt(position).findViewById(R.id.bt_status).performClick();
        Activity one = next(review);
        // The screen counts as loaded once the overall container holds more than one child.
        waitFor(() -> ((ViewGroup) one.findViewById(R.id.l1_overall)).getChildCount() > 1);
        return one;
    }

    /** The picker's Done: the screen reads the ticks a second later. */
    private static void done(Dialog picker) {
        // The idle must follow the click, or the ticks are never read.
        picker.findViewById(R.id.bt_done).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view's card holding a view with the id (and, given, that text). */
    static View card(Activity view, int id, String... text) {
        // Cards are tried in order, and the first whose subtree has the id wins. When text is
        // given, only text[0] is compared, and the found view must be a TextView.
        ViewGroup cards = view.findViewById(R.id.ll_parent);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View found = cards.getChildAt(i).findViewById(id);
            if (found != null && (text.length == 0 || ((TextView) found).getText().toString().equals(text[0]))) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card");
    }

    /**
     * One label per child of the card's content, read from each child's tv_lable.
     */
    private static List<String> labels(View card) {
        ViewGroup content = card.findViewById(R.id.ll_content);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            labels.add(text(content.getChildAt(i), R.id.tv_lable));
        }
        return labels;
    }

    /**
     * Sorts in place by natural string order and returns the same list.
     */
    private static List<String> sorted(List<String> list) {
        list.sort(null);
        return list;
    }

    /**
     * Keeps only what follows the last space of each row's number text: "A B C" gives "C".
     */
    private static List<String> numbers(RecyclerView rows) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            numbers.add(text(rows.getChildAt(i), R.id.tv_vehicle_number).replaceAll("^.* ", ""));
        }
        return numbers;
    }

    /**
     * Measures and lays out at a fixed 1080 x 1920 so RecyclerView creates and binds children
     * without a real window. It returns the same list for chaining.
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

}
