/*
 * Receives push messages, copies their data payload, stores the title, body, url and send time in
 * the database, then posts a notification that opens the notification screen. Only the data map is
 * read, so a message without a "title" or "body" key produces null text.
 */
package ir.fenvimex.app555.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.AppDatabaseHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Reused across messages and cleared at the start of each one, so keys from an earlier message
     * never carry into the next.
     */
    HashMap<String, String> dataPayload = new HashMap<>();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        Log.d("MyFirebaseMsgService", "Data Payload: " + remoteMessage.getData());

        dataPayload.clear();
        Map<String, String> params = remoteMessage.getData();
        Set<Map.Entry<String, String>> set = params.entrySet();

        for (Map.Entry<String, String> entry : set) {
            final String k = entry.getKey();
            final String v = entry.getValue();
            dataPayload.put(k, v);
        }

        logPushMessage(
                dataPayload.get("title"), //title
                dataPayload.get("body"), //body
                dataPayload.get("url"), /*url*/
                String.valueOf(remoteMessage.getSentTime()));

        showNotification(dataPayload.get("title"), dataPayload.get("body"));
    }

    /**
     * Opens a new database helper on the application context for each call; sentTime is the send
     * time in milliseconds, as text.
     */
    private void logPushMessage(String title, String body, String url, String sentTime) {

        AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(GC.getInstance().getAppContext());
        appDatabaseHelper.saveNotification(title, body, sentTime, url, appDatabaseHelper);

    }

    private void showNotification(String title, String body) {
        // The sound comes from a raw resource, addressed by package name and resource id.
        Uri defSoundUri = Uri.parse("android.resource://" +
                getPackageName() + "/" +
                R.raw.default_sound);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "555_channelId");


        Intent intent = new Intent(this, BaseActivity.class)
                .putExtra("container", "notification");
        // CLEAR_TOP brings an existing BaseActivity forward and removes the activities above it
        // instead of stacking another copy; FLAG_ONE_SHOT lets the pending intent fire only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        notificationBuilder.setSmallIcon(R.mipmap.ic_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defSoundUri);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());
        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setLights(Color.BLUE, 3000, 3000);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // From Android O a notification needs a channel, so the channel is created with the same
        // id the builder uses; creating a channel that already exists makes no change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = getString(R.string.default_notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("555_channelId", description, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        if (notificationManager != null) {
            // A fixed id of 0 means each new notification replaces the previous one instead of
            // adding another.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }

    }
}
