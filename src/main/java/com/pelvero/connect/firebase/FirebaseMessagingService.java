/*
 * Receives push messages, turns each one into a system notification, and stores the device token
 * in the app's preferences. onMessageReceived copies the payload into the instance fields title,
 * message, statusId, image and jsonObject, then wakes the screen and calls showNotification, which
 * reads those same fields, so parsing must finish first. showNotification gets its tap target from
 * getIntent. getIntent picks the activity through getClass, which checks the stored user and its
 * permissions, and for redirection ids 6 and 7 it attaches a parsed model. A redirection id of 401
 * also clears the stored preferences when the notification is built, keeping only the push token.
 */
package com.pelvero.connect.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.activities.FloatingGatePassListActivity;
import com.pelvero.connect.activities.GateInListActivity;
import com.pelvero.connect.activities.InwardVehicleListActivity;
import com.pelvero.connect.activities.InwardVeihcleViewActivity;
import com.pelvero.connect.activities.JobCardListActivity;
import com.pelvero.connect.activities.RoadTestVehicleListActivity;
import com.pelvero.connect.activities.SecurityMaterialGatePassListActivity;
import com.pelvero.connect.activities.SplashActivity;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.UserModel;
import com.pelvero.connect.utils.DoubleSerializer;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * These fields are shared between onMessageReceived and showNotification. When a message has
     * neither data nor a notification body, they keep the values from the previous message this
     * instance handled.
     */
    private String title = "", message = "";

    /**
     * Redirection id from the push, -1 when absent; getClass sends -1 to its default,
     * SplashActivity.
     */
    private Integer statusId = -1;

    private String image = "";

    /**
     * Parsed from the vehicle_data key; getIntent deserializes it into a model for ids 6 and 7
     * only.
     */
    private JSONObject jsonObject = new JSONObject();

    public FirebaseMessagingService() {
    }

    /**
     * Written to the file named by the first entry of R.array.sharedPrefs, the same file getClass
     * and the login screen read.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Sign-in sends this device token as fcm_token; sign-out and a 401 push keep it.
        getSharedPreferences(getResources().getStringArray(R.array.sharedPrefs)[0], Context.MODE_PRIVATE).edit().putString("fcm_token", token).apply();
    }

    /**
     * The data map wins over the notification part. The notification's title and body are used
     * only when the data map is empty, and a notification without a body changes nothing.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        remoteMessage.getData();

        // Data values arrive as strings, but optInt still parses them: a redirection_id of "6"
        // becomes 6, while a missing or non-numeric value gives -1.
        JSONObject json = new JSONObject(remoteMessage.getData());
        if (json.length() > 0) {
            // An empty or missing title falls back to the fixed default title.
            title = json.optString("title").isEmpty() ? "GIGO" : json.optString("title");
            message = json.optString("message");
            statusId = json.optInt("redirection_id", -1);
            image = json.optString("image");

            try {
                // When vehicle_data is absent or is not a JSON object, the parse throws and
                // jsonObject is reset to an empty object.
                jsonObject = new JSONObject(json.optString("vehicle_data"));
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }

        } else if (notification != null && notification.getBody() != null) {
            // A notification-only message resets every other field, so no redirection id or
            // vehicle data from an earlier push carries over.
            title = notification.getTitle() == null ? "GIGO" : notification.getTitle();
            message = notification.getBody();
            statusId = -1;
            image = "";
            jsonObject = new JSONObject();
        }

        Log.e("title", title);
        Log.e("message", message);
        Log.e("statusId", statusId.toString());
        if (jsonObject != null) Log.e("json", jsonObject.toString());
        Log.e("image", image);

        // Waking the screen comes before posting, so the alert arrives on a lit screen.
        wakeUpScreen();
        showNotification();
    }

    /**
     * Sends message, statusId and the vehicle data as a JSON string to local receivers registered
     * for the Config.PUSH_NOTIFICATION action.
     */
    private void handleNotification() {
        Log.e("-=-=-=-", "handled");
        // broadcast the push message locally
        Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
        pushNotification.putExtra("message", message);
        pushNotification.putExtra("statusId", statusId);
        pushNotification.putExtra("jsonObject", jsonObject.toString());

        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }

    /**
     * Builds and posts one notification per push from the shared fields; tapping it opens the
     * intent from getIntent(statusId).
     */
    private void showNotification() {
        Log.e("-=-=-=-", "show");
        Intent intent = getIntent(statusId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        // Gives a number from 1000 to 9998. It is also the notification id, so new pushes stack
        // beside earlier ones instead of replacing them, unless two pushes draw the same number.
        int random = new Random().nextInt(8999) + 1000;

        // The inbox style shows the message as a single line when the notification is expanded.
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.addLine(message);
        // From Android O on, the channel's importance and vibration decide how it alerts. The
        // channel is created only when it is missing, so later edits to these settings do not
        // reach devices that already have it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The app name string serves as both the channel id and the channel name.
            NotificationChannel mChannel = notificationManager.getNotificationChannel(getApplicationContext().getString(R.string.app_name));
            if (mChannel == null) {
                mChannel = new NotificationChannel(getApplicationContext().getString(R.string.app_name),
                        getApplicationContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(mChannel);
            }
            mBuilder = new NotificationCompat.Builder(getBaseContext(), getApplicationContext().getString(R.string.app_name));

            // setFlags replaces the flag added earlier with CLEAR_TOP plus SINGLE_TOP, so a target
            // activity already on top gets the new intent instead of being restarted.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The notification's id as request code: each push keeps its own extras.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getBaseContext(), random, intent, 0);
            mBuilder.setContentTitle(title)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setStyle(style)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        } else {
            // Before Android O there are no channels: the builder's defaults, vibration and
            // priority decide how the notification alerts.
            mBuilder = new NotificationCompat.Builder(getBaseContext(), getApplicationContext().getString(R.string.app_name));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(getBaseContext(), random, intent, 0);
            mBuilder.setContentTitle(title)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setStyle(style)
                    .setContentIntent(resultPendingIntent)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);

        }
        Notification notification = mBuilder.build();
        notificationManager.notify(random, notification);
    }

    /*
    Redirection ids:
    0 - GateIn Details
    1 - Inward Vehicle list
    2 - Job card Vehicle List
    3 - Road Test Vehicle List
    4 - Security
    5 - Gate Pass Floating
    6 - Inward Vehicle List View
    7 - Job Card View
*/
    private Intent getIntent(int statusId) {
        // The target class comes from getClass. For ids 6 and 7 with non-empty vehicle data, the
        // data is deserialized and attached as model, with flag 1 for an InwardListModel and flag
        // 2 for a JobCardListModel. These extras are attached even when getClass falls back to
        // SplashActivity.
        Intent intent = new Intent(getApplicationContext(), getClass(statusId));
        if (jsonObject != null && jsonObject.length() > 0 && statusId == 6) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                    .setPrettyPrinting().create();
            InwardListModel model = gson.fromJson(jsonObject.toString(), InwardListModel.class);
            intent.putExtra("flag", 1);
            intent.putExtra("model", model);
        } else if (jsonObject != null && jsonObject.length() > 0 && statusId == 7) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                    .setPrettyPrinting().create();
            JobCardListModel model = gson.fromJson(jsonObject.toString(), JobCardListModel.class);
            intent.putExtra("flag", 2);
            intent.putExtra("model", model);
        }
        return intent;
    }

    /**
     * Chooses the activity a tap opens. A missing stored user, a user with an empty token, or a
     * kanban user goes to SplashActivity. Otherwise each redirection id needs its entry of
     * R.array.permissions_ in the user's permissions, and goes to SplashActivity when that entry
     * is absent.
     */
    public Class<?> getClass(Integer statusId) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(
                getApplicationContext().getResources().getStringArray(R.array.sharedPrefs)[0],
                Context.MODE_PRIVATE);
        Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                .setPrettyPrinting().create();
        // An empty stored string makes Gson return null, so a device with no stored user has a
        // null model and ends at SplashActivity.
        UserModel model = gson.fromJson(preferences.getString("user_model", ""), UserModel.class);
        ArrayList<String> permission = new ArrayList<>();

        if (model != null) permission = model.getPermissionsArrayList();
        if (model != null && model.getToken().isEmpty()) return SplashActivity.class;
        if (model != null && model.isKanbanApp()) return SplashActivity.class;
        if (model == null) return SplashActivity.class;
        // Ids 1 and 6 check the same permission entry (index 4), and so do ids 2 and 7 (index 5).
        // Example: id 6 with entry 4 present opens InwardVeihcleViewActivity.
        switch (statusId) {
            case 0:
                if (permission.contains(getApplicationContext().getResources().getStringArray(R.array.permissions_)[9]))
                    return GateInListActivity.class;
                else
                    return SplashActivity.class;

            case 1:
                if (permission.contains(getApplicationContext().getResources().getStringArray(R.array.permissions_)[4]))
                    return InwardVehicleListActivity.class;
                else
                    return SplashActivity.class;

            case 2:
                if (permission.contains(getApplicationContext().getResources().getStringArray(R.array.permissions_)[5]))
                    return JobCardListActivity.class;
                else
                    return SplashActivity.class;

            case 3:
                if (permission.contains(getApplicationContext().getResources().getStringArray(R.array.permissions_)[7]))
                    return RoadTestVehicleListActivity.class;
                else
                    return SplashActivity.class;

            case 4:
                if (permission.contains(getApplicationContext().getResources().getStringArray(R.array.permissions_)[6]))
                    return SecurityMaterialGatePassListActivity.class;
                else
                    return SplashActivity.class;

            case 5:
                if (permission.contains(getApplicationContext().getResources().getStringArray(R.array.permissions_)[8]))
                    return FloatingGatePassListActivity.class;
                else
                    return SplashActivity.class;

            case 6:
                if (permission.contains(getApplicationContext().getResources().getStringArray(R.array.permissions_)[4]))
                    return InwardVeihcleViewActivity.class;
                else
                    return SplashActivity.class;

            case 7:
                if (permission.contains(getApplicationContext().getResources().getStringArray(R.array.permissions_)[5]))
                    return InwardVeihcleViewActivity.class;
                else
                    return SplashActivity.class;

            // This runs when the notification is built, not when it is tapped, so a 401 push wipes
            // the stored user as soon as it arrives.
            case 401:
                // session expired: wipe stored data but keep the FCM token
                SharedPreferences.Editor edit = preferences.edit();
                // If no token was ever stored, the literal text "null" is written back, the same
                // default the login request sends.
                String token = preferences.getString("fcm_token", "null");

                // Within one editor, clear is applied before the puts whatever the call order, so
                // after apply the file holds only fcm_token.
                edit.clear();
                edit.putString("fcm_token", token);
                edit.apply();
                return SplashActivity.class;

            default:
                return SplashActivity.class;
        }
    }

    /**
     * When the screen is off, acquires a lock that turns the screen on bright and a CPU lock. Each
     * has a 10000 ms timeout, so both release themselves after ten seconds; ON_AFTER_RELEASE keeps
     * the screen lit briefly after that.
     */
    private void wakeUpScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        Log.e("screen on......", "" + screenOn);
        if (screenOn == false) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wl_cpu.acquire(10000);
        }
    }
}
