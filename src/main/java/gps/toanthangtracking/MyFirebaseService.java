/*
 * Turns incoming Firebase Cloud Messaging data payloads into system notifications that open
 * LoginActivity, and saves each refreshed messaging token. onMessageReceived hands the payload map
 * to sendNotification. That method reads title, body and notificationid, builds a big-text
 * notification on a channel named by the project_id resource, and posts it under that numeric id.
 * onNewToken passes the token to sendRegistrationToServer, which stores it in the private
 * "userdata" preferences and in Common.Firebase_Client_Token for the rest of the app.
 */
package gps.toanthangtracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is used: a message whose data lacks notificationid produces no
        // notification, even if its notification part carries text.
        sendNotification(remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Nothing is sent over the network here. The token goes to local preferences with commit(),
     * which writes synchronously, and then into the shared static field. Any exception is
     * swallowed.
     */
    private void sendRegistrationToServer(String token) {
        try {
            SharedPreferences userDetails = getSharedPreferences("userdata", MODE_PRIVATE);
            SharedPreferences.Editor editor = userDetails.edit();
            editor.putString("Firebase_Client_Token_Pref", token);
            editor.commit();
            Common.Firebase_Client_Token = token;
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds an intent to LoginActivity carrying the given action and the NOTIFICATION_ID and NAME
     * extras. FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity to the top instead of
     * stacking another one.
     */
    private Intent createIntent(String action, int notificationId, String name) {
        Intent resultIntent = new Intent(this, LoginActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.setAction(action);
        resultIntent.putExtra("NOTIFICATION_ID", notificationId);
        resultIntent.putExtra("NAME", name);
        return resultIntent;
    }
    /*
     * Create and show a custom notification containing the received FCM message.
     *
     * @param data FCM data payload with title, body and notificationid.
     */
    private void sendNotification(Map<String, String> data) {
        // Every failure is caught and printed, and no notification is shown. For example, a
        // missing or non-numeric notificationid makes parseInt throw NumberFormatException.
        try {
            String title = data.get("title");
            String body = data.get("body");
            String notificationId = data.get("notificationid");

            // For notificationid "42", the value 42 is both the PendingIntent request code and the
            // notify id, so a later message with 42 replaces the earlier notification.
            int NOTIFICATION_ID = Integer.parseInt(notificationId);

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
            // The notification's id is the request code, so each notification keeps its own
            // PendingIntent and NOTIFICATION_ID.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            String channelId = getString(R.string.project_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_launcher_background)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_background))
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(body))
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(4);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(NOTIFICATION_ID /* ID of notification */, notificationBuilder.build());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
