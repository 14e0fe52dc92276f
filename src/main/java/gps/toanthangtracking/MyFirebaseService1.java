/*
 * Shows the body of an incoming Firebase message's notification part as a notification that opens
 * LoginActivity with a from_firebase_message extra, and saves each refreshed messaging token.
 * onMessageReceived forwards only the notification body to sendNotification, which builds the
 * notification and posts it under the fixed id 0. onNewToken stores the token in the private
 * "userdata" preferences and in Common.Firebase_Client_Token.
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

public class MyFirebaseService1 extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages that carry only a data payload have no notification part, so they are neither
        // logged nor shown.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Uses the same preference file, key and static field as the other messaging service, so
     * whichever service receives the token writes to the same place. Exceptions are ignored.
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

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from_firebase_message", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification from this method shares request code 0, and FLAG_ONE_SHOT lets the
        // PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The title_cloud_messaging string serves both as the channel id and as the notification
        // title.
        String channelId = getString(R.string.title_cloud_messaging);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(this.getApplicationInfo().icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_background))
                .setContentTitle(getString(R.string.title_cloud_messaging))
                .setContentText(messageBody)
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

        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
