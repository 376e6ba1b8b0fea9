/*
 * Robolectric tests that drive the app's kanban mode end to end, signing in through the parent
 * test class and then acting only through views, dialogs, the navigation drawer and the QR
 * scanner's decode callback. Each test opens a screen from the drawer, feeds a QR text to the
 * scanner, follows each started activity with next, and checks both the views and the records held
 * by the parent class's server. Steps that wait on a server answer are checked through waitFor.
 * Job-card tests first build their records with jobCards through the server's own routes. Some
 * tests move saved timestamps back so that durations come out as fixed numbers.
 */
package com.pelvero.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScanner;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.Result;
import com.pelvero.connect.activities.AttendanceActivity;
import com.pelvero.connect.activities.KanbanDashboardActivity;
import com.pelvero.connect.activities.KanbanQrScanActivity;
import com.pelvero.connect.activities.LoginActivity;
import com.pelvero.connect.activities.MyJobCardsLabourActivity;
import com.pelvero.connect.activities.MyJobCardsListActivity;
import com.pelvero.connect.activities.SuccessActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Kanban mode: its dashboard, QR attendance in and out, a mechanic's job cards, work on a labour line. */
public class KanbanTest extends AppTest {

    /**
     * QR text used as the mechanic's card in most tests; the server's answers to it give employee
     * id 21 and code M2001.
     */
    static final String RAVI = "a7f3c9e1b24d";

    @Test
    public void theDrawerSwitchesToKanbanModeAndItsDashboardOpensTheScanner() {
        // The advisor's dashboard has the drawer item with id 2, which switches the app into
        // kanban mode.
        Activity dashboard = signIn("advisor", "advisor@123");
        menu(dashboard).performIdentifierAction(2, 0);
        Activity kanban = next(dashboard);
        assertEquals(KanbanDashboardActivity.class, kanban.getClass());
        assertEquals(List.of("Home", "Attendance", "My Job Cards", "Logout"), titles(kanban));
        // A fresh launch now opens the kanban dashboard too, so the chosen mode outlives the
        // activity that chose it.
        assertEquals(KanbanDashboardActivity.class, launch().getClass());
        kanban.findViewById(R.id.bt_attendance).performClick();
        // getNextStartedActivity takes the attendance button's intent off Robolectric's queue, and
        // only its flag extra, 0, is checked, so the job-cards click below is the next one read.
        assertEquals(0, shadowOf(kanban).getNextStartedActivity().getIntExtra("flag", -1));
        kanban.findViewById(R.id.bt_my_job_cards).performClick();
        Activity scanner = next(kanban);
        assertEquals(KanbanQrScanActivity.class, scanner.getClass());
        assertEquals("My Job Cards", text(scanner, R.id.tv_title));
        // The scanner answers a system time-change broadcast with a toast, and the toast is
        // awaited rather than read at once.
        scanner.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        waitFor(() -> "Time Changed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEmployeesQrChecksThemInAndYesToLunchUpdatesThePunch() {
        // Drawer item 16 opens the scanner in attendance mode, where a known employee's QR records
        // a punch.
        Activity scanner = scanner(16);
        scan(scanner, RAVI);
        Activity attendance = next(scanner);
        assertEquals(AttendanceActivity.class, attendance.getClass());
        // The punch is read back from the server's list, and the screen's date and time must match
        // what the server saved.
        JsonObject punch = server.list("punches").get(0).getAsJsonObject();
        assertEquals(21, punch.get("employee_id").getAsInt());
        assertEquals(1, punch.get("shift_id").getAsInt());
        assertEquals("Check In Successfully", text(attendance, R.id.tv_check_in_status));
        assertEquals(punch.get("date").getAsString(), text(attendance, R.id.tv_date));
        assertEquals(punch.get("in_time").getAsString(), text(attendance, R.id.tv_time));
        assertEquals("Ravi Shankar", text(attendance, R.id.tv_name));
        assertEquals("Employee Code : M2001", text(attendance, R.id.tv_employee_code));
        assertEquals("Shift Start Time : 09:00 AM\nShift End Time : 06:00 PM\nShift : General", text(attendance, R.id.tv_shift_end_time));
        // The lunch question opens as a dialog right after check-in. Yes is saved onto the same
        // punch record after a request, which is why the test waits for the meal field.
        Dialog lunch = ShadowDialog.getLatestDialog();
        lunch.findViewById(R.id.bt_yes).performClick();
        waitFor(() -> punch.has("meal"));
        assertEquals(1, punch.get("meal").getAsInt());
    }

    @Test
    public void theSameQrAgainChecksOutWithAReasonAndShowsTheServersDuration() {
        Activity scanner = scanner(16);
        scan(scanner, RAVI);
        Activity checkedIn = next(scanner);
        // Declining lunch and submitting takes the check-in screen back to the scanner, ready for
        // a second scan of the same QR.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_no).performClick();
        checkedIn.findViewById(R.id.bt_submit).performClick();
        scanner = next(checkedIn);
        // No route makes time pass: Ravi's saved check-in is moved to 09:00, two hours and a quarter ago.
        JsonObject punch = server.list("punches").get(0).getAsJsonObject();
        // 135 minutes at 60000 ms each is 8,100,000 ms, so the duration the server works out for
        // this punch must read 02:15.
        punch.addProperty("in_at", System.currentTimeMillis() - 135 * 60000);
        punch.addProperty("in_time", "09:00 AM");
        // Scanning the same QR while its punch is open leads to the check-out screen instead of a
        // new check-in.
        scan(scanner, RAVI);
        Activity attendance = next(scanner);
        assertEquals(View.VISIBLE, attendance.findViewById(R.id.cl_check_out_status).getVisibility());
        attendance.findViewById(R.id.bt_submit).performClick();
        // Check-out is refused with a toast until a reason is picked.
        assertEquals("Kindly select check-out reason", ShadowToast.getTextOfLatestToast());
        attendance.findViewById(R.id.tv_reason).performClick();
        // The reason field starts a picker for a result. The test starts that intent itself and,
        // after the pick, hands the picker's result back with receiveResult, because Robolectric
        // does not pass results between activities on its own.
        Intent pick = shadowOf(attendance).getNextStartedActivityForResult().intent;
        Activity reasons = start(pick);
        RecyclerView list = layout(reasons.findViewById(R.id.recyclerView));
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 1 of the three reasons is the one the field then shows as Personal work.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(attendance).receiveResult(pick, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        assertEquals("Personal work", text(attendance, R.id.tv_reason));
        ((EditText) attendance.findViewById(R.id.et_enter_reason)).setText("Bank visit");
        attendance.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> punch.has("out_time"));
        // The duration comes from the moved in_at, and the typed text is saved as remarks on the
        // same punch.
        assertEquals("02:15", punch.get("duration").getAsString());
        assertEquals("2", punch.get("punch_out_method_id").getAsString());
        assertEquals("Bank visit", punch.get("remarks").getAsString());
        waitFor(() -> text(attendance, R.id.tv_check_in_status).equals("Check Out Successfully"));
        // The screen shows the span from the moved in_time to the server's out_time, with 02:15
        // spelled out in hours and minutes.
        assertEquals("09:00 AM to " + punch.get("out_time").getAsString() + "\n(02 Hrs 15 Minutes)", text(attendance, R.id.tv_time));
        attendance.findViewById(R.id.bt_submit).performClick();
        // After check-out, submit returns to the scanner for the next employee.
        assertEquals(KanbanQrScanActivity.class, next(attendance).getClass());
    }

    @Test
    public void aMechanicsQrOpensTheJobCardsWithLinesAssignedToThem() throws Exception {
        // Three job cards are built, but only the first two have lines for employee 21, so the
        // list below holds two rows.
        List<String> numbers = jobCards();
        Activity scanner = scanner(17);
        // The front camera: the screen starts itself again, still looking up job cards.
        scanner.findViewById(R.id.iv_rotate).performClick();
        // The restarted scanner is a new activity, so it is taken from next.
        scanner = next(scanner);
        assertEquals("My Job Cards", text(scanner, R.id.tv_title));
        scan(scanner, RAVI);
        Activity list = next(scanner);
        assertEquals(MyJobCardsListActivity.class, list.getClass());
        // The mechanic's header fills in after the server answers, so the name is awaited before
        // the other fields are read.
        waitFor(() -> text(list, R.id.tv_name).equals("Ravi Shankar"));
        assertEquals("M2001", text(list, R.id.tv_e_code));
        assertEquals("TN  /  Main Outlet / Mechanic", text(list, R.id.tv_plavce_and_role));
        RecyclerView cards = layout(list.findViewById(R.id.rv_my_job_cards));
        assertEquals(2, cards.getAdapter().getItemCount());
        // Rows keep the order of the numbers that jobCards returned.
        assertEquals(List.of("JC Number :  " + numbers.get(0), "TN-21-AB-1234", "2", "Work In Progress"), cardTexts(cards, 0));
        assertEquals(List.of("JC Number :  " + numbers.get(1), "TN-22-CD-5678", "1", "Work In Progress"), cardTexts(cards, 1));
    }

    @Test
    public void aMechanicStartsPausesResumesAndFinishesALabourLine() throws Exception {
        String number = jobCards().get(0);
        // The first card has three lines, two of which carry employee 21, and the screen counts
        // those two.
        Activity labour = openJobCard(scanner(17));
        assertEquals("JC No : " + number, text(labour, R.id.tv_vehicle_number));
        assertEquals("Labours (2)", text(labour, R.id.tv_size));
        row(labour, 0).findViewById(R.id.bt_status).performClick();
        // Starting a line asks for confirmation first. Ok leads to the success screen, which names
        // the started repair order.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Activity started = next(labour);
        assertEquals(SuccessActivity.class, started.getClass());
        assertEquals("Work started successfully", text(started, R.id.tv_success));
        assertEquals("RO-OIL", text(started, R.id.tv_success1));
        // work is the server's record for the first mechanic on the first job card's first repair
        // order; its status and time logs are read straight from the server from here on.
        JsonObject work = server.list("job_cards").get(0).getAsJsonObject().getAsJsonObject("job_order")
                .getAsJsonArray("job_order_repair_orders").get(0).getAsJsonObject().getAsJsonArray("repair_order_mechanics").get(0).getAsJsonObject();
        assertEquals(8261, work.getAsJsonObject("status").get("id").getAsInt());

        // Done on the success screen goes back to the scanner, so the job card is reached again by
        // scanning.
        started.findViewById(R.id.bt_done).performClick();
        labour = openJobCard(next(started));
        row(labour, 1).findViewById(R.id.bt_status).performClick();
        // While row 0 is in progress, starting row 1 is refused with a toast.
        assertEquals("Finish other open works before start", ShadowToast.getTextOfLatestToast());
        row(labour, 0).findViewById(R.id.bt1).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        // bt1 on a working row opens the pause dialog. Its reason list is laid out so that
        // position 1, Waiting for parts, can be clicked before bt1 in the dialog confirms the
        // pause.
        layout(pause.findViewById(R.id.rv1)).findViewHolderForAdapterPosition(1).itemView.performClick();
        pause.findViewById(R.id.bt1).performClick();
        // labour is reassigned in this method, so the lambdas use this effectively final copy.
        Activity paused = labour;
        waitFor(() -> text(row(paused, 0), R.id.tv_break_for).equals("Work Paused : Waiting for parts"));
        JsonArray logs = work.getAsJsonArray("mechanic_time_logs");
        assertEquals("Waiting for parts", logs.get(0).getAsJsonObject().getAsJsonObject("reason").get("name").getAsString());

        // The same bt1 on a paused row resumes work, which adds a second time log.
        row(labour, 0).findViewById(R.id.bt1).performClick();
        waitFor(() -> text(row(paused, 0), R.id.bt_status).startsWith(" Working"));
        assertEquals(2, logs.size());
        // No route makes time pass: Ravi's saved resume is moved an hour and a half back.
        logs.get(1).getAsJsonObject().addProperty("start_at", System.currentTimeMillis() - 90 * 60000);
        row(labour, 0).findViewById(R.id.bt2).performClick();
        // Finishing opens a summary dialog after a request. Until that dialog exists, the pause
        // dialog is still the latest one, so the wait needs a different dialog that has tv6.
        waitFor(() -> ShadowDialog.getLatestDialog() != pause && ShadowDialog.getLatestDialog().findViewById(R.id.tv6) != null);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("Standard hours : 0.5", ((TextView) summary.findViewById(R.id.tv6)).getText().toString());
        assertTrue(((TextView) summary.findViewById(R.id.tv7)).getText().toString().endsWith("01:30"));
        summary.findViewById(R.id.bt1).performClick();
        Activity finished = labour;
        // The finished row shows the 01:30 worked time under its status.
        waitFor(() -> text(row(finished, 0), R.id.bt_status).equals(" Finished \n\n01:30"));
        // The first log closed when work paused, and the second when it finished.
        assertEquals(List.of("Paused", "Finished"), List.of(logs.get(0).getAsJsonObject().getAsJsonObject("status").get("name").getAsString(),
                logs.get(1).getAsJsonObject().getAsJsonObject("status").get("name").getAsString()));
    }

    @Test
    public void anUnknownQrGetsTheServersMessageInBothModesAndAnExpiredSessionSignsOut() {
        Activity scanner = scanner(16);
        // A QR text the server does not know, used in both scanner modes.
        scan(scanner, "5d2b9e0c7f11");
        waitFor(() -> "Invalid QR code".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected attendance scan records no punch.
        assertEquals(0, server.list("punches").size());
        // Drawer item 17 reopens the scanner for job-card lookup as a new activity.
        menu(scanner).performIdentifierAction(17, 0);
        Activity jobCards = next(scanner);
        // The first scan's toast is cleared so that the wait below can pass only on the job-card
        // scanner's own message.
        ShadowToast.reset();
        scan(jobCards, "5d2b9e0c7f11");
        waitFor(() -> "Invalid QR code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(jobCards).getNextStartedActivity());
        // With the server's tokens emptied, the next request fails as an expired session, which
        // sends the app to the login screen with a toast.
        server.tokens.clear();
        scan(jobCards, RAVI);
        assertEquals(LoginActivity.class, next(jobCards).getClass());
        assertTrue(ShadowToast.showedToast("Session timed out"));
    }

    @Test
    public void aLabourLineTakenFromTheMechanicMeanwhileShowsTheServersMessageAndStays() throws Exception {
        jobCards();
        // The labour screen loads before the reassignment, so it still offers the line after the
        // server no longer holds it for this mechanic.
        Activity labour = openJobCard(scanner(17));
        // The advisor's mechanics screen hands the oil change to Vijay alone.
        route("job_card_mechanics_save", "job_card_id", server.list("job_cards").get(0).getAsJsonObject().get("id").getAsString(),
                "repair_order_id", "701", "selected_mechanic_ids", "22");
        row(labour, 0).findViewById(R.id.bt_status).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_ok).performClick();
        // The server's refusal is shown as its own message, no screen is started, and the confirm
        // dialog closes.
        waitFor(() -> "This labour is not assigned to you".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(labour).getNextStartedActivity());
        assertFalse(confirm.isShowing());
    }

    /** Scans Ravi's QR on the job-card scanner and opens his first job card from the list. */
    private Activity openJobCard(Activity scanner) {
        scan(scanner, RAVI);
        Activity list = next(scanner);
        // The job-card list fills after a request, so its adapter is awaited before the list is
        // laid out and the first row's view button is clicked.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.rv_my_job_cards)).getAdapter() != null);
        layout(list.findViewById(R.id.rv_my_job_cards)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.bt_view_inward_vehicle).performClick();
        Activity labour = next(list);
        assertEquals(MyJobCardsLabourActivity.class, labour.getClass());
        // The labour list also fills after a request, so callers get the screen only once rv1 has
        // an adapter.
        waitFor(() -> ((RecyclerView) labour.findViewById(R.id.rv1)).getAdapter() != null);
        return labour;
    }

    /** A labour line's row as the screen shows it now. */
    private static View row(Activity labour, int position) {
        // The row is looked up again on each call, so a lambda polling it sees the row as it is
        // bound after each action.
        return layout(labour.findViewById(R.id.rv1)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Job cards as the job-card screens leave them, through the server's own paths: a vehicle gated
     * in, its labour lines (repair orders 701 oil change, 702 brakes, 703 wash) added, its job card
     * opened, a bay and each line's mechanics assigned. Ravi (21) has two lines on the first and one
     * on the second; the third is Vijay's (22) alone. Gives the job card numbers.
     */
    private List<String> jobCards() throws Exception {
        // Each entry is a registration number followed by pairs of repair order id and
        // comma-separated mechanic ids; card[i] and card[i + 1] below read one pair.
        String[][] cards = {{"TN-21-AB-1234", "701", "21,22", "702", "21", "703", "22"}, {"TN-22-CD-5678", "702", "21"},
            {"TN-23-EF-9012", "701", "22"}};
        List<String> numbers = new ArrayList<>();
        for (String[] card : cards) {
            // Gating a vehicle in adds a gate log, whose id is the job order id for the routes
            // that follow.
            route("gigo_pkg/gate_log/save", "search_type", "0", "is_registered", "1", "trade_plate_number", "", "registration_number", card[0],
                    "chassis_number", "CH" + card[0], "engine_number", "", "km_reading_type_id", "8040", "km_reading", "100", "hr_reading", "0",
                    "driver_name", "Driver", "driver_mobile_number", "", "gate_in_remarks", "");
            JsonArray logs = server.list("gate_logs");
            // The newly saved gate log is taken as the last one in the list.
            JsonObject log = logs.get(logs.size() - 1).getAsJsonObject();
            for (int i = 1; i < card.length; i += 2) {
                route("labour_save", "job_order_id", log.get("id").getAsString(), "rot_id", card[i], "split_order_type_id", "1",
                        "job_order_repair_order_id", "", "type", "additional", "customer_voice_id", "");
            }
            // Initiating the job adds job_card_id to the gate log object read on the next line.
            route("vehicle_inward/initiate_job/save", "job_order_id", log.get("id").getAsString());
            String id = log.get("job_card_id").getAsString();
            // Bays come out as 31, 32 and 33 for the three cards, since numbers grows by one per
            // card.
            route("job_card_bay_save", "job_card_id", id, "bay_id", String.valueOf(31 + numbers.size()), "floor_supervisor_id", "1");
            for (int i = 1; i < card.length; i += 2) {
                route("job_card_mechanics_save", "job_card_id", id, "repair_order_id", card[i], "selected_mechanic_ids", card[i + 1]);
            }
            // Each number is read from the saved job card, so tests compare against what the
            // server generated.
            numbers.add(server.find("job_cards", id).get("job_card_number").getAsString());
        }
        return numbers;
    }

    private static RecyclerView layout(RecyclerView list) {
        // Without an explicit measure and layout pass, the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null; the fixed 1000 by 2000 bounds give its
        // rows room.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static List<String> cardTexts(RecyclerView cards, int position) {
        // The texts come back in the order the assertions list them: number, registration, the
        // model field, then status.
        View row = cards.findViewHolderForAdapterPosition(position).itemView;
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.tv_vehicle_number, R.id.tv_cust_name_value, R.id.tv_vehicle_model_value, R.id.tv_inward_vehicle_status}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The scanner as the kanban user opens it: drawer item 16 (attendance) or 17 (my job cards). */
    private Activity scanner(int item) {
        // The kanban user signs in with its own account, and its drawer opens the scanner in the
        // mode that the item id picks.
        Activity dashboard = signIn("supervisor", "kanban@123");
        menu(dashboard).performIdentifierAction(item, 0);
        return next(dashboard);
    }

    /** Hands the decoded text to the callback the screen set, as the camera would. */
    private static void scan(Activity scanner, String text) {
        try {
            // mCodeScanner is private to the scan screen, so reflection reaches the CodeScanner
            // and calls the decode callback the screen registered, passing a zxing Result that
            // carries only the text.
            Field field = KanbanQrScanActivity.class.getDeclaredField("mCodeScanner");
            field.setAccessible(true);
            ((CodeScanner) field.get(scanner)).getDecodeCallback().onDecoded(new Result(text, null, null, null));
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the test fails instead of going on
            // without a scan.
            throw new AssertionError(e);
        }
    }

    private static List<String> titles(Activity activity) {
        Menu menu = menu(activity);
        List<String> titles = new ArrayList<>();
        // Titles come back in drawer order, so the assertion also checks the order of the items.
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private static Menu menu(Activity activity) {
        // performIdentifierAction on this menu runs the screen's item handling as a tap on that
        // item would.
        return ((NavigationView) activity.findViewById(R.id.nv)).getMenu();
    }

}
