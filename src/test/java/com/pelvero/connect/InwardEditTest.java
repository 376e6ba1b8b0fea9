/*
 * Drives the inward's edit screens as an advisor. Each test seeds a gate-in and opens the job
 * order's view screen. It then calls one of the view's private card-edit methods by reflection and
 * works the edit screen that starts. Validation toasts are checked one by one before a valid save.
 * Last, each test checks what the server stored under the log's section (order, inventory, voc,
 * road_test, dms, expert_diagnosis, inspection, photos) and what it serves back by URL. The
 * helpers hand back results for pickers, the camera and selection dialogs, and signedIn keeps the
 * sign-in to once per test.
 */
package com.pelvero.connect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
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
import android.widget.SeekBar;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvero.connect.activities.CaptureVocDetailsEditActivity;
import com.pelvero.connect.activities.DMSCheckListDetailsEditActivity;
import com.pelvero.connect.activities.VehicleInspectionDetailsEditActivity;
import com.pelvero.connect.activities.InwardVeihcleViewActivity;
import com.pelvero.connect.activities.InwardVehicleListActivity;
import com.pelvero.connect.activities.OrderDetailsEditActivity;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.utils.RecordingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The inward's edit screens (order, inventory, VOC, road test, DMS, diagnosis, inspection, photos). */
public class InwardEditTest extends AppTest {

    @Test
    public void orderDetailsAreSavedAndShownAgain() throws Exception {
        JsonObject log = gateIn(1);
        // The name is that of the view's private method the order card's edit button calls.
        Activity order = edit(view(log), "callOrderDetailsPage");
        ((EditText) order.findViewById(R.id.tv_mobile_number)).setText("98765");
        press(order, R.id.bt_save);
        // A five-digit mobile number is refused before any field is saved.
        assertEquals(order.getString(R.string.mobile_valid), ShadowToast.getTextOfLatestToast());
        ((EditText) order.findViewById(R.id.tv_mobile_number)).setText("9876511111");
        ((EditText) order.findViewById(R.id.tv_service_contact_no)).setText("9876522222");
        pick(order, R.id.tv_job_order_type, "Paid Service");
        pick(order, R.id.tv_quote_type, "Insurance Quote");
        // bt_cancel saves and starts the inward list, which started() reads.
        press(order, R.id.bt_cancel);
        assertEquals(InwardVehicleListActivity.class.getName(), started(order).getComponent().getClassName());
        JsonObject saved = log.getAsJsonObject("order");
        assertEquals("Paid Service", saved.getAsJsonObject("type").get("name").getAsString());
        // The km reading 12000 comes unchanged from the seeded gate-in.
        assertEquals("9876511111 9876522222 12000", saved.get("driver_mobile_number").getAsString() + " "
                + saved.get("contact_number").getAsString() + " " + saved.get("km_reading").getAsString());
        // Reopening must show the quote type chosen before the save.
        Activity again = edit(view(log), "callOrderDetailsPage");
        assertEquals("Insurance Quote", ((TextView) again.findViewById(R.id.tv_quote_type)).getText().toString());
    }

    @Test
    public void inventoryIsEditedFromTheViewCard() throws Exception {
        JsonObject log = gateIn(1);
        Activity view = view(log);
        View card = view.findViewById(R.id.tv_inventory_details);
        // Climbs parents from the inventory title until an ancestor holds bt_edit, which is the
        // card's edit button.
        while (card.findViewById(R.id.bt_edit) == null) {
            card = (View) card.getParent();
        }
        assertEquals(View.VISIBLE, card.findViewById(R.id.bt_edit).getVisibility());
        card.findViewById(R.id.bt_edit).performClick();
        Activity inventory = next(view);
        ViewGroup rows = inventory.findViewById(R.id.ll_inverty_list);
        // Row 0 comes ticked from the seeded gate-in. A row's index is also its checkbox id.
        assertEquals(true, ((CheckBox) rows.getChildAt(0).findViewById(0)).isChecked());
        ((CheckBox) rows.getChildAt(1).findViewById(1)).setChecked(true);
        ((EditText) rows.getChildAt(1).findViewById(R.id.et_remarks)).setText("in boot");
        ((SeekBar) ((ViewGroup) inventory.findViewById(R.id.ll_inverty_oil_list)).getChildAt(0).findViewById(R.id.seek_bar)).setProgress(3);
        press(inventory, R.id.bt_save);
        Activity voc = next(inventory);
        assertEquals(CaptureVocDetailsEditActivity.class, voc.getClass());
        // Item 1 keeps the seeded "under seat". Item 2 is ticked with "in boot", and the level 3
        // is stored as item 4's remarks.
        assertEquals("[1 under seat, 2 in boot, 4 3]", items(log.getAsJsonObject("inventory").getAsJsonArray("items")));
    }

    /**
     * Adding a VOC twice is refused, and saving needs remarks on the row that lacks them. A
     * recording is started, given fake audio, stopped and uploaded. Reopening shows the player.
     */
    @Test
    public void vocWithRecordingIsUploadedAndServedBack() throws Exception {
        JsonObject log = gateIn(1);
        Activity voc = edit(view(log), "callVOCPage");
        addVoc(voc, "noise");
        addVoc(voc, "oth");
        addVoc(voc, "noise");
        // The second "noise" pick matches a VOC already in the list.
        assertEquals("Already added in VOC", ShadowToast.getTextOfLatestToast());
        press(voc, R.id.bt_save);
        assertEquals("Kindly enter remarks", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = voc.findViewById(R.id.rv_voc);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        ((EditText) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.et_remarks)).setText("Wiper squeaks");

        voc.findViewById(R.id.iv_start).performClick();
        Intent recording = shadowOf(voc.getApplication()).getNextStartedService();
        // Robolectric only records the service start, so the service is built and started here
        // from the intent the app sent.
        ServiceController<RecordingService> recorder = Robolectric.buildService(RecordingService.class, recording).create().startCommand(0, 1);
        byte[] audio = "mp4 audio".getBytes(StandardCharsets.UTF_8);
        // Writes fake audio to the path the app passed in the intent's "path" extra, where the
        // upload reads from.
        Files.write(new File(recording.getStringExtra("path")).toPath(), audio);
        voc.findViewById(R.id.iv_stop).performClick();
        // The stop button must stop the same service component that was started.
        assertEquals(recording.getComponent(), shadowOf(voc.getApplication()).getNextStoppedService().getComponent());
        recorder.destroy();

        press(voc, R.id.bt_cancel);
        assertEquals(InwardVehicleListActivity.class.getName(), started(voc).getComponent().getClassName());
        JsonObject saved = log.getAsJsonObject("voc");
        // Codes in the order added. The "noise" pick is stored as BRK with empty details.
        assertEquals("[BRK , OTH Wiper squeaks]", voices(saved.getAsJsonArray("customer_voices")));
        String name = saved.getAsJsonObject("v_o_c_attachment").get("name").getAsString();
        // The uploaded audio must come back byte for byte from the server's attachments path.
        assertEquals("mp4 audio", get("storage/app/public/gigo/job_order/attachments/" + name));
        Activity again = edit(view(log), "callVOCPage");
        assertEquals(View.VISIBLE, again.findViewById(R.id.cv_play).getVisibility());
    }

    /**
     * With a road test required, the save asks first for a trade plate, then for a driver. The
     * saved ids and report are then checked, and reopening shows both choices.
     */
    @Test
    public void roadTestObservationsAreSavedAndTheDmsChecklistFollows() throws Exception {
        JsonObject log = gateIn(1);
        Activity road = edit(view(log), "callRoadTestObservationsPage");
        road.findViewById(R.id.radio_yes).performClick();
        road.findViewById(R.id.radio_tvs_employee).performClick();
        press(road, R.id.bt_save);
        assertEquals("Kinldy select trade plate number", ShadowToast.getTextOfLatestToast());
        // choose opens the list screen for the field and picks the row with the given text.
        choose(road, R.id.tv_trade_plate_value, "TN01TP0002");
        press(road, R.id.bt_save);
        assertEquals("Kinldy select driver for road test", ShadowToast.getTextOfLatestToast());
        choose(road, R.id.tv_select_driver, "Arun Kumar");
        ((EditText) road.findViewById(R.id.tv_road_test_observation)).setText("Pulls to the left");
        press(road, R.id.bt_save);
        assertEquals(DMSCheckListDetailsEditActivity.class, next(road).getClass());
        JsonObject saved = log.getAsJsonObject("road_test");
        // The four values are joined into one string so one assertion covers them.
        assertEquals("8101 2 1 Pulls to the left", saved.get("road_test_done_by_id").getAsString() + " "
                + saved.get("road_test_trade_plate_number_id").getAsString() + " "
                + saved.getAsJsonObject("road_test_prefered_by").get("id").getAsString() + " " + saved.get("road_test_report").getAsString());
        Activity again = edit(view(log), "callRoadTestObservationsPage");
        assertEquals("TN01TP0002 Arun Kumar", text(again, R.id.tv_trade_plate_value) + " " + text(again, R.id.tv_select_driver));
    }

    /**
     * The AMC answer needs a photo and start and end readings with the end greater. The campaign
     * starts as not carried and needs remarks, and a membership photo is added. The saved fields
     * and both attachments are checked, then the view and a reopened edit screen must show the
     * same.
     */
    @Test
    public void dmsChecklistWithAnAmcPhotoACampaignAndAMembershipIsSavedAndShownAgain() throws Exception {
        JsonObject log = gateIn(1);
        Activity dms = edit(view(log), "callDms");
        // Registers the camera resolver the capture buttons need.
        camera(dms);
        ((CheckBox) dms.findViewById(R.id.cb_dms)).performClick();
        ViewGroup rows = dms.findViewById(R.id.ll_dms_check_list);
        rows.getChildAt(0).findViewById(R.id.rd1).performClick();
        rows.getChildAt(1).findViewById(R.id.rd1).performClick();
        press(dms, R.id.bt_cancel);
        assertEquals("Kinldy capture amc attachment", ShadowToast.getTextOfLatestToast());
        // Row 2 holds the AMC photo capture and row 3 the AMC readings.
        photo(dms, rows.getChildAt(2).findViewById(R.id.iv_capture_photo));
        ((EditText) rows.getChildAt(3).findViewById(R.id.et_1)).setText("12000");
        press(dms, R.id.bt_cancel);
        assertEquals("Kindly enter amc starting and ending reading", ShadowToast.getTextOfLatestToast());
        ((EditText) rows.getChildAt(3).findViewById(R.id.et_2)).setText("11000");
        press(dms, R.id.bt_cancel);
        // An end of 11000 below the start of 12000 is refused. 22000 then passes.
        assertEquals("Kindly enter amc ending kilometer greater than start kilometer", ShadowToast.getTextOfLatestToast());
        ((EditText) rows.getChildAt(3).findViewById(R.id.et_2)).setText("22000");
        // the Apex 200's campaign, not carried until answered, and the vehicle's membership
        ViewGroup campaign = dms.findViewById(R.id.ll_dms_campaign_list);
        // The campaign row starts with rd2 checked, which is why remarks are asked for.
        assertEquals(": CMP-AP200-07 true", text(campaign, R.id.tv_authorization_number) + " " + ((RadioButton) campaign.findViewById(R.id.rd2)).isChecked());
        press(dms, R.id.bt_cancel);
        assertEquals("Kindly enter campaign not carried remarks", ShadowToast.getTextOfLatestToast());
        ((EditText) campaign.findViewById(R.id.et_remarks)).setText("Brake pads out of stock");
        // Row 6 holds the membership's photos, stored as the single a_m_c_attachment checked
        // below.
        photo(dms, rows.getChildAt(6).findViewById(R.id.cv_add));
        press(dms, R.id.bt_cancel);
        assertEquals(InwardVehicleListActivity.class.getName(), started(dms).getComponent().getClassName());
        JsonObject saved = log.getAsJsonObject("dms");
        assertEquals("1 1 12000 22000 0 Brake pads out of stock", saved.get("is_dms_verified").getAsString() + " " + saved.get("amc_status").getAsString() + " "
                + saved.get("starting_km").getAsString() + " " + saved.get("ending_km").getAsString() + " "
                + saved.get("is_campaign_carried").getAsString() + " " + saved.get("campaign_not_carried_remarks").getAsString());
        String amc = saved.getAsJsonObject("warrenty_policy_attachment").get("name").getAsString();
        // Each stored attachment name must be served back non-empty.
        assertEquals(false, get("storage/app/public/gigo/job_order/attachments/" + amc).isEmpty());
        assertEquals(1, saved.getAsJsonArray("a_m_c_attachment").size());
        String member = saved.getAsJsonArray("a_m_c_attachment").get(0).getAsJsonObject().get("name").getAsString();
        assertEquals(false, get("storage/app/public/gigo/job_order/attachments/" + member).isEmpty());

        Activity view = view(log);
        // Waits until the view has built its campaign list.
        waitFor(() -> view.findViewById(R.id.ll_dms_campaign_list) != null);
        ViewGroup card = view.findViewById(R.id.ll_dms_check_list);
        assertEquals("Brake pads out of stock true", text(view.findViewById(R.id.ll_dms_campaign_list), R.id.et_remarks) + " "
                + ((RadioButton) view.findViewById(R.id.ll_dms_campaign_list).findViewById(R.id.rd2)).isChecked());
        // The membership row is the card's last child. It must show its title, eligibility date
        // and one image.
        View membership = card.getChildAt(card.getChildCount() - 1);
        assertEquals("Gold Care - Comprehensive \nEligible Upto : 31-03-2026 1", text(membership, R.id.tv_lable1) + " "
                + ((ViewGroup) membership.findViewById(R.id.ll_item_image)).getChildCount());
        Activity again = edit(view, "callDms");
        campaign = again.findViewById(R.id.ll_dms_campaign_list);
        // Reopening keeps the remarks, the checked rd2 and row 6's single image.
        assertEquals("Brake pads out of stock true 1", text(campaign, R.id.et_remarks) + " " + ((RadioButton) campaign.findViewById(R.id.rd2)).isChecked() + " "
                + ((ViewGroup) ((ViewGroup) again.findViewById(R.id.ll_dms_check_list)).getChildAt(6).findViewById(R.id.ll_item_image)).getChildCount());
    }

    @Test
    public void expertDiagnosisIsSavedAndTheInspectionFollows() throws Exception {
        JsonObject log = gateIn(1);
        // Diagnosis is saved once the customer approved the estimate and the job card has its bay (status 8221).
        String order = log.get("id").getAsString();
        // Approval, job start and bay save come first, through the server's routes.
        approve(log);
        route("vehicle_inward/initiate_job/save", "job_order_id", order);
        route("job_card_bay_save", "job_card_id", log.get("job_card_id").getAsString(), "bay_id", "31", "floor_supervisor_id", "1");
        Activity diagnosis = edit(view(log), "callExpertDiagnosisPage");
        // With the diagnosis marked required, the reporter and then the report are demanded in
        // that order.
        diagnosis.findViewById(R.id.radio_yes).performClick();
        press(diagnosis, R.id.bt_save);
        assertEquals("Kindly select reported provided by", ShadowToast.getTextOfLatestToast());
        choose(diagnosis, R.id.tv_report_provided_by, "Arun Kumar");
        press(diagnosis, R.id.bt_save);
        assertEquals("Kindly enter expert diagnosis report", ShadowToast.getTextOfLatestToast());
        ((EditText) diagnosis.findViewById(R.id.tv_expert_diagnosis_outcome)).setText("Clutch plate worn");
        press(diagnosis, R.id.bt_save);
        assertEquals(VehicleInspectionDetailsEditActivity.class, next(diagnosis).getClass());
        JsonObject saved = log.getAsJsonObject("expert_diagnosis");
        // The required flag, reporter id and report text are checked together.
        assertEquals("1 1 Clutch plate worn", saved.get("is_expert_diagnosis_required").getAsString() + " "
                + saved.getAsJsonObject("expert_diagnosis_report_by").get("id").getAsString() + " " + saved.get("expert_diagnosis_report").getAsString());
    }

    @Test
    public void inspectionAnswersAreSavedAndShownAgain() throws Exception {
        JsonObject log = gateIn(1);
        Activity inspection = edit(view(log), "callInspectionReportPage");
        ViewGroup exterior = group(inspection, "Exterior");
        // Answers two exterior rows and leaves the tyre group empty, so the save is refused for
        // it.
        exterior.getChildAt(0).findViewById(R.id.radio_good).performClick();
        exterior.getChildAt(1).findViewById(R.id.radio_bad).performClick();
        press(inspection, R.id.bt_save);
        assertEquals("Kinldy select Front Tyres to proceed", ShadowToast.getTextOfLatestToast());
        group(inspection, "Tyres").getChildAt(0).findViewById(R.id.radio_average).performClick();
        press(inspection, R.id.bt_save);
        assertEquals(DMSCheckListDetailsEditActivity.class, next(inspection).getClass());
        JsonObject saved = log.getAsJsonObject("inspection");
        // Adding JsonElements to strings uses their JSON text, so the stored answers must be
        // numbers. A string value would print with quotes and fail.
        assertEquals("8020 8022 8021", saved.get("601") + " " + saved.get("602") + " " + saved.get("603"));
        Activity again = edit(view(log), "callInspectionReportPage");
        // Reopening must show row 1's "bad" answer again.
        assertEquals(true, ((RadioButton) group(again, "Exterior").getChildAt(1).findViewById(R.id.radio_bad)).isChecked());
    }

    /** The rows of the inspection group with the name. */
    private static ViewGroup group(Activity inspection, String name) {
        // Looks for the group whose tv_walk_aound title equals the name and returns its rows. An
        // unknown name fails the test.
        ViewGroup groups = inspection.findViewById(R.id.cl_head);
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (((TextView) groups.getChildAt(i).findViewById(R.id.tv_walk_aound)).getText().toString().equals(name)) {
                return groups.getChildAt(i).findViewById(R.id.ll_walk_around);
            }
        }
        throw new AssertionError("no group " + name);
    }

    @Test
    public void vehiclePhotosAreUploadedAndServedBack() throws Exception {
        JsonObject log = gateIn(1);
        Activity photos = edit(view(log), "callCaptureVehicle");
        camera(photos);
        // view1's capture button takes the front photo. Each iv_add_item tap adds one more photo.
        photo(photos, photos.findViewById(R.id.view1).findViewById(R.id.iv_capture_image));
        photo(photos, photos.findViewById(R.id.iv_add_item));
        photo(photos, photos.findViewById(R.id.iv_add_item));
        press(photos, R.id.bt_save);
        assertEquals(OrderDetailsEditActivity.class, next(photos).getClass());
        JsonObject saved = log.getAsJsonObject("photos");
        // The two added photos are stored as other attachments, apart from the front one.
        assertEquals(2, saved.getAsJsonArray("other_vehicle_attachment").size());
        String front = saved.getAsJsonObject("front_side_attachment").get("name").getAsString();
        assertEquals(false, get("storage/app/public/gigo/job_order/attachments/" + front).isEmpty());
    }

    /**
     * Two extras are taken and the first is removed. The next one must be uploaded with the one
     * kept, making two, not three or one.
     */
    @Test
    public void anExtraPhotoTakenAfterRemovingAnotherIsUploadedBesideTheOneKept() throws Exception {
        JsonObject log = gateIn(1);
        Activity photos = edit(view(log), "callCaptureVehicle");
        camera(photos);
        photo(photos, photos.findViewById(R.id.iv_add_item));
        photo(photos, photos.findViewById(R.id.iv_add_item));
        View first = ((ViewGroup) photos.findViewById(R.id.ll_item_image)).getChildAt(0);
        // The image is tapped before its delete control is pressed.
        first.findViewById(R.id.iv_vehicle_image).performClick();
        first.findViewById(R.id.iv_delete).performClick();
        photo(photos, photos.findViewById(R.id.iv_add_item));
        press(photos, R.id.bt_save);
        assertEquals(OrderDetailsEditActivity.class, next(photos).getClass());
        assertEquals(2, log.getAsJsonObject("photos").getAsJsonArray("other_vehicle_attachment").size());
    }

    /**
     * The inward is cancelled on the server while its road test is open, so the save shows the
     * server's refusal. A second inward's VOC save after the tokens are cleared shows the generic
     * server error. Neither section is stored.
     */
    @Test
    public void aRejectedSaveShowsTheServersErrorAndAnExpiredSessionAServerError() throws Exception {
        JsonObject log = gateIn(1);
        Activity road = edit(view(log), "callRoadTestObservationsPage");
        press(road, R.id.radio_no);
        // meanwhile the inward is cancelled, as the view's cancel sends it
        route("inward_cancel", "job_order_id", log.get("id").getAsString(), "inward_cancel_reason", "Customer withdrew");
        press(road, R.id.bt_cancel);
        waitFor(() -> "The inward is cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // A second seeded gate-in, so the second save does not meet the cancelled inward.
        JsonObject other = gateIn(2);
        Activity voc = edit(view(other), "callVOCPage");
        addVoc(voc, "noise");
        // Clearing the tokens makes the VOC save's request unauthorised.
        server.tokens.clear();
        press(voc, R.id.bt_save);
        waitFor(() -> voc.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, log.get("road_test"));
        assertEquals(null, other.get("voc"));
    }

    /** Presses a button the screen shows enabled. */
    private static void press(Activity screen, int button) {
        View view = screen.findViewById(button);
        // Fails with "enabled and shown" instead of clicking a button that is disabled or not
        // visible.
        assertEquals("enabled and shown", true, view.isEnabled() && view.getVisibility() == View.VISIBLE);
        view.performClick();
    }

    /** Taps a field that opens the list screen, and the row showing the text. */
    private static void choose(Activity screen, int field, String text) {
        screen.findViewById(field).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Robolectric records a start for a result in the plain started list as well. Draining it
        // here keeps started() from returning the picker instead of the screen the save starts.
        shadowOf(screen).getNextStartedActivity();
        Activity list = start(pick);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Every adapter row is checked by its tv_item text. The first match is clicked and its
        // result handed back, and with no match the test fails.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tv_item)).getText().toString().equals(text)) {
                row.findViewById(R.id.cl_root).performClick();
                shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a capture button; the camera writes its picture where the app asked and returns. */
    private static void photo(Activity screen, View capture) throws Exception {
        capture.performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Drained for the same reason as in choose.
        shadowOf(screen).getNextStartedActivity();
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Maps the EXTRA_OUTPUT path inside the external cache dir the same way GateTest does.
        File file = new File(screen.getExternalCacheDir(), uri.getPath().substring("/cache/".length()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK carries no data, since the picture is in the file the app named.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Adds a VOC through the picker the screen opens, found by the server's search. */
    private static void addVoc(Activity voc, String key) {
        voc.findViewById(R.id.bt_add_more).performClick();
        Intent search = shadowOf(voc).getNextStartedActivityForResult().intent;
        shadowOf(voc).getNextStartedActivity();
        Activity picker = start(search);
        ((EditText) picker.findViewById(R.id.act_et_search)).setText(key);
        // Advances the main looper by 500 ms after the key is set, before waiting for results.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Waits for one or two matches, so a key must narrow the search to at most two rows.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemCount() < 3);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        View card = row.findViewById(R.id.cl_root);
        (card != null ? card : row).performClick();
        shadowOf(voc).receiveResult(search, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static String items(JsonArray items) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            // Trace: {1,"under seat"} and {2,"in boot"} give "[1 under seat, 2 in boot]". Empty
            // remarks keep the space after the id.
            text.append(i == 0 ? "" : ", ").append(item.get("inventory_item_id").getAsString()).append(" ").append(item.get("remarks").getAsString());
        }
        return "[" + text + "]";
    }

    private static String voices(JsonArray voices) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < voices.size(); i++) {
            JsonObject voice = voices.get(i).getAsJsonObject();
            // Each voice is its code followed by its pivot's details, as in "OTH Wiper squeaks".
            text.append(i == 0 ? "" : ", ").append(voice.get("code").getAsString()).append(" ")
                    .append(voice.getAsJsonObject("pivot").get("details").getAsString());
        }
        return "[" + text + "]";
    }

    /** What the server serves at the address (as the app's player would fetch it). */
    private String get(String path) throws Exception {
        // Reads the whole body at the server's base plus path as UTF-8.
        try (InputStream in = new URL(server.base() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- the app's screens ----

    private boolean signedIn;

    /** Signs in (once) and opens the job order's view as the inward list's view button does (flag 1). */
    private Activity view(JsonObject log) throws Exception {
        if (!signedIn) {
            signIn("advisor", "advisor@123");
            signedIn = true;
        }
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), InwardVeihcleViewActivity.class);
        // The log's JSON is turned into the InwardListModel the view reads from its "model" extra.
        intent.putExtra("model", new Gson().fromJson(log, InwardListModel.class));
        intent.putExtra("flag", 1);
        return loaded(start(intent));
    }

    /** Runs the view's card edit button (its listener's call) and opens the screen it starts. */
    private static Activity edit(Activity view, String call) throws Exception {
        // getDeclaredMethod throws NoSuchMethodException for an unknown name. setAccessible lets
        // the private method run.
        Method method = InwardVeihcleViewActivity.class.getDeclaredMethod(call);
        method.setAccessible(true);
        method.invoke(view);
        return next(view);
    }

    /** What the screen started next (the screen a Save & Close returns to), not started here. */
    private static Intent started(Activity from) {
        // A one-element array, since the lambda may only capture effectively final variables.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Taps a field that opens the selection pop-up and the row showing the text. */
    private static void pick(Activity activity, int field, String text) {
        activity.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // An exact 1080×1920 measure lays the dialog's rows out. Only laid-out children are
        // searched, so a row below 1920 px is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_item)).getText().toString().equals(text)) {
                row.findViewById(R.id.cl_root).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
