/*
 * Wraps navigation for one activity: starting screens, clearing the back stack, opening selection
 * lists for a result, returning a result and opening the app's settings page. The activity field
 * drives every launch and finish, while context supplies the package name, resources and
 * preferences. Plain launches go through forwardIntent or forwardIntent_, which start the intent
 * and print any failure instead of throwing. The get...Classes methods return new lists of
 * activity classes in a fixed order, and getRedirectClassNotifications adds a login check read
 * from stored preferences.
 */
package com.pelvero.connect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.AttendanceActivity;
import com.pelvero.connect.activities.BayAssignmentActivity;
import com.pelvero.connect.activities.CaptureVehicleImagesEditActivity;
import com.pelvero.connect.activities.CaptureVocDetailsEditActivity;
import com.pelvero.connect.activities.CustomerConfirmationActivity;
import com.pelvero.connect.activities.CustomerDetailsActivity;
import com.pelvero.connect.activities.CustomerDetailsEditActivity;
import com.pelvero.connect.activities.DMSCheckListDetailsEditActivity;
import com.pelvero.connect.activities.EstimateActivity;
import com.pelvero.connect.activities.EstimationDeniedActivity;
import com.pelvero.connect.activities.ExpertDiagnosisReportDetailsActivity;
import com.pelvero.connect.activities.FloatingGatePassListActivity;
import com.pelvero.connect.activities.GateInListActivity;
import com.pelvero.connect.activities.InventoryDetailsEditActivity;
import com.pelvero.connect.activities.InwardVehicleListActivity;
import com.pelvero.connect.activities.InwardVeihcleViewActivity;
import com.pelvero.connect.activities.JobCardListActivity;
import com.pelvero.connect.activities.KanbanQrScanActivity;
import com.pelvero.connect.activities.LabourAssignmentActivity;
import com.pelvero.connect.activities.LabourReviewActivity;
import com.pelvero.connect.activities.LabourTimeLogReviewActivity;
import com.pelvero.connect.activities.MaterialOutwardActivity;
import com.pelvero.connect.activities.MaterialOutwardEditActivity;
import com.pelvero.connect.activities.MyJobCardsListActivity;
import com.pelvero.connect.activities.OrderDetailsEditActivity;
import com.pelvero.connect.activities.ReturnableItemsEditActivity;
import com.pelvero.connect.activities.RoadTestActivity;
import com.pelvero.connect.activities.RoadTestObservationsDetailsActivity;
import com.pelvero.connect.activities.RoadTestVehicleListActivity;
import com.pelvero.connect.activities.ScheduledMaintenanceActivity;
import com.pelvero.connect.activities.SecurityMaterialGatePassListActivity;
import com.pelvero.connect.activities.SelectionListActivity;
import com.pelvero.connect.activities.SelectionListLoaderActivity;
import com.pelvero.connect.activities.SplitOrderActivity;
import com.pelvero.connect.activities.SuccessActivity;
import com.pelvero.connect.activities.VehicleDetailsEditActivity;
import com.pelvero.connect.activities.VehicleInspectionDetailsEditActivity;
import com.pelvero.connect.activities.VehicleInwardSuccessActivity;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.UserModel;

import java.util.ArrayList;

public class IntentHelpers {
    private Context context;
    private Activity activity;

    public IntentHelpers(Activity activity,Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void permissionIntent() {
        try {
            // Opens the system App info screen for this package, where the user can grant
            // permissions by hand; the data URI has the form package:<this app's package name>.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);

            forwardIntent(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void startActivity(Class<?> t) {
        // Leaves the current activity on the back stack, unlike clearAllIntent, which finishes it.
        Intent intent = new Intent(activity, t);
        forwardIntent(intent);
    }

    public void clearAllIntent(boolean fg, Class<?> t) {
        try {
            Intent intent = new Intent(activity, t);
            // CLEAR_TOP with SINGLE_TOP means that if the target is already in the task, the
            // activities above it are removed and that existing instance receives the intent
            // through onNewIntent instead of a new copy being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // finish only marks this activity to close, so it can still start the next screen on
            // the following lines.
            activity.finish();

            // forwardIntent_ and forwardIntent start the intent the same way, so fg does not
            // change the outcome here.
            if (fg)
                forwardIntent_(intent);
            else
                forwardIntent(intent);
        } catch (Throwable t_) {
            t_.printStackTrace();
        }
    }
    public void clearAllIntent(boolean fg, Class<?> t,Integer flag,InwardListModel modelX,JobCardListModel modelQ) {
        try {
            Intent intent = new Intent(activity, t);
            // modelQ takes precedence when both are given; modelX, which may itself be null, is
            // sent only when modelQ is null, and either one arrives under the same "model" key.
            if(modelQ==null){
                intent.putExtra("model", modelX);
            }else {
                intent.putExtra("model", modelQ);
            }
            intent.putExtra("flag", flag);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // finishAffinity closes this activity and the activities directly below it in the task
            // that share its affinity, so pressing back on the new screen does not return to them.
            activity.finishAffinity();

            if (fg)
                forwardIntent_(intent);
            else
                forwardIntent(intent);
        } catch (Throwable t_) {
            t_.printStackTrace();
        }
    }


    public void clearAllIntent_(boolean fg, Intent intent) {
        try {
            // Adds the same clear-top flags to an intent the caller built, but leaves the current
            // activity running, unlike both clearAllIntent overloads.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (fg)
                forwardIntent_(intent);
            else
                forwardIntent(intent);
        } catch (Throwable t_) {
            t_.printStackTrace();
        }
    }


    public void dropdownStartActivty(ArrayList<DropdownModel> dropdownModels, Integer REQUESTCODE, String title, int layout, String selectedValueOrId) {
        Intent intent = new Intent(activity, SelectionListActivity.class);
        intent.putExtra("list", dropdownModels);
        intent.putExtra("value", selectedValueOrId);
        intent.putExtra("title", title);
        // Both branches store "linear", so the layout argument does not change the extra.
        if (layout == 0) {
            intent.putExtra("layout", "linear");
        } else {
            intent.putExtra("layout", "linear");
        }

        // The chosen item comes back to this activity's onActivityResult under REQUESTCODE;
        // "value" carries the caller's selectedValueOrId.
        activity.startActivityForResult(intent, REQUESTCODE);
    }

    public void dropdownStartActivty(Integer REQUESTCODE, String title, Integer layout, String selectedValueOrId, Integer flag) {
        // Delegates with order_type 0, which becomes the type_id extra.
        dropdownStartActivty(REQUESTCODE, title, layout, selectedValueOrId, flag, 0);
    }

    public void dropdownStartActivty(Integer REQUESTCODE, String title, Integer layout, String selectedValueOrId, Integer flag, Integer order_type) {
        // Unlike the list overload, no list is sent; SelectionListLoaderActivity receives flag and
        // type_id in its place.
        Intent intent = new Intent(activity, SelectionListLoaderActivity.class);
        intent.putExtra("value", selectedValueOrId);
        intent.putExtra("title", title);
        intent.putExtra("flag", flag);
        intent.putExtra("type_id", order_type);
        // layout must be non-null, since comparing the Integer with 0 unboxes it.
        if (layout == 0) {
            intent.putExtra("layout", "linear");
        } else {
            intent.putExtra("layout", "linear");
        }

        activity.startActivityForResult(intent, REQUESTCODE);
    }

    public void dropdownStartActivty(ArrayList<DropdownModel> list, int REQUESTCODE, String title, int layout, String selectedValueOrId, SelectionListPopUpDialog.SelectionPopupInterface intentSelectionPopupInterface) {
        // Shows a SelectionListPopUpDialog over the current screen instead of starting an
        // activity; "linear" is passed in place of the layout argument, and REQUESTCODE goes to
        // the popup together with the callback.
        new SelectionListPopUpDialog(context, "linear", title, list, selectedValueOrId, intentSelectionPopupInterface, REQUESTCODE, activity).showDialog();
    }

    public void startActivtyForResult(Intent intent, int REQUESTCODE) {
        activity.startActivityForResult(intent, REQUESTCODE);
    }


    public void backwardIntent() {
        try {
            activity.finish();
            // overridePendingTransition must come right after finish for the push-right animation
            // to apply to this exit.
            activity.overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public void forwardIntent_(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void forwardIntent(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each call builds a new list whose positions follow the add order, so inserting or moving an
     * entry shifts the index of every later class; this holds for all the get...Classes methods.
     */
    public ArrayList<Class<?>> getKanbanClasses() {
        ArrayList<Class<?>> li = new ArrayList<>();

        li.add(KanbanQrScanActivity.class);
        li.add(AttendanceActivity.class);
        li.add(MyJobCardsListActivity.class);

        return li;
    }

    public ArrayList<Class<?>> getJobCardClasses() {
        ArrayList<Class<?>> li = new ArrayList<>();
        // Eight job card screens, LabourAssignmentActivity at index 0 through RoadTestActivity at
        // index 7.
        li.add(LabourAssignmentActivity.class);
        li.add(MaterialOutwardActivity.class);
        li.add(MaterialOutwardEditActivity.class);
        li.add(BayAssignmentActivity.class);
        li.add(SplitOrderActivity.class);
        li.add(LabourTimeLogReviewActivity.class);
        li.add(LabourReviewActivity.class);
        li.add(RoadTestActivity.class);
        return li;
    }

    public ArrayList<Class<?>> getReturnableItemClasses() {
        // A single entry, so index 0 is the only valid position.
        ArrayList<Class<?>> li = new ArrayList<>();
        li.add(ReturnableItemsEditActivity.class);
        return li;
    }

    public ArrayList<Class<?>> getInwardClasses() {
        ArrayList<Class<?>> li = new ArrayList<>();
        // Seventeen inward screens, VehicleDetailsEditActivity at index 0 through
        // CaptureVehicleImagesEditActivity at index 16.
        li.add(VehicleDetailsEditActivity.class);
        li.add(CustomerDetailsActivity.class);
        li.add(CustomerDetailsEditActivity.class);
        li.add(OrderDetailsEditActivity.class);
        li.add(InventoryDetailsEditActivity.class);
        li.add(CaptureVocDetailsEditActivity.class);
        li.add(RoadTestObservationsDetailsActivity.class);
        li.add(ExpertDiagnosisReportDetailsActivity.class);
        li.add(VehicleInspectionDetailsEditActivity.class);
        li.add(DMSCheckListDetailsEditActivity.class);
        li.add(ScheduledMaintenanceActivity.class);
        li.add(EstimateActivity.class);
        li.add(EstimationDeniedActivity.class);
        li.add(SuccessActivity.class);
        li.add(CustomerConfirmationActivity.class);
        li.add(VehicleInwardSuccessActivity.class);
        li.add(CaptureVehicleImagesEditActivity.class);
        return li;
    }

    public void setResultOK(Intent data){
        // The result must be set before finish for the launching activity's onActivityResult to
        // receive RESULT_OK and data; the transition call must follow finish to take effect.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
        activity.overridePendingTransition(R.anim.push_right_enter, R.anim.push_right_exit);
    }

    public ArrayList<Class<?>> getRedirectClass() {
        ArrayList<Class<?>> li = new ArrayList<>();
        // InwardVehicleListActivity fills both index 0 and index 1, so either position opens the
        // same screen; index 2 is InwardVeihcleViewActivity and index 3
        // SecurityMaterialGatePassListActivity.
        li.add(InwardVehicleListActivity.class);
        li.add(InwardVehicleListActivity.class);
        li.add(InwardVeihcleViewActivity.class);
        li.add(SecurityMaterialGatePassListActivity.class);
        return li;
    }

    public ArrayList<Class<?>> getRedirectClassNotifications() {
        // The preferences file is named by the first entry of R.array.sharedPrefs, so that entry
        // must stay first.
        SharedPreferences sp = context.getSharedPreferences(context.getResources().
                getStringArray(R.array.sharedPrefs)[0], Context.MODE_PRIVATE);
        // DoubleSerializer is registered for Double fields; a missing user_model entry yields an
        // empty string, which Gson parses to a null model.
        Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
        UserModel model = gson.fromJson(sp.getString("user_model", ""), UserModel.class);
        String token = "";
        if (model != null) {
            token = model.getToken();
        }
        // Without a stored model the token stays empty and the method returns null rather than a
        // list, so callers must check for null before indexing.
        if (!token.isEmpty()) {
            model.getPermissionsArrayList();
            ArrayList<Class<?>> li = new ArrayList<>();
            // Index 0 gate-in list, 1 inward vehicles, 2 job cards, 3 road test vehicles, 4
            // security material gate passes, 5 floating gate passes.
            li.add(GateInListActivity.class);
            li.add(InwardVehicleListActivity.class);//inward
            li.add(JobCardListActivity.class); //jobcard
            li.add(RoadTestVehicleListActivity.class);
            li.add(SecurityMaterialGatePassListActivity.class);
            li.add(FloatingGatePassListActivity.class);
            return li;
        } else return null;
    }

}
