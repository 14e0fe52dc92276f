/*
 * Checks the two Firebase messaging services under Robolectric. MyFirebaseService turns data
 * messages into notifications keyed by their numeric notificationid. MyFirebaseService1 reacts
 * only to notification messages and posts them under id 0, and both services store a new client
 * token. Messages are built straight from bundles and the callbacks are called directly, so no
 * Firebase connection is involved; what gets posted is read back through the shadow notification
 * manager.
 */
package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh application, so every test starts with no posted
     * notifications.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException at the
     * last key.
     */
    private static RemoteMessage message(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    private static Intent tapIntent(Notification n) {
        // The content intent's saved Intent is what tapping the notification would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessagePostsNotificationThatOpensLoginWithItsId() {
        MyFirebaseService service = Robolectric.setupService(MyFirebaseService.class);
        service.onMessageReceived(message("title", "Xe 51A", "body", "Vượt tốc độ", "notificationid", "7"));
        service.onMessageReceived(message("title", "Xe 51B", "body", "Mất tín hiệu", "notificationid", "8"));

        // Two different ids give two notifications, whereas equal ids would replace one another.
        assertEquals(2, notifications.size());
        Notification first = notifications.getNotification(7);
        // The channel id is the project_id string resource.
        assertEquals(context.getString(R.string.project_id), first.getChannelId());
        assertEquals("Xe 51A", first.extras.getString(Notification.EXTRA_TITLE));
        // The body is read as big text, so the notification uses an expanded text style.
        assertEquals("Vượt tốc độ", first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(LoginActivity.class.getName(), tapIntent(first).getComponent().getClassName());
        // The id reaches LoginActivity as the NOTIFICATION_ID int extra; -1 is only the default
        // used when reading it.
        assertEquals(7, tapIntent(first).getIntExtra("NOTIFICATION_ID", -1));
        assertEquals(8, tapIntent(notifications.getNotification(8)).getIntExtra("NOTIFICATION_ID", -1));
    }

    @Test
    public void dataMessageWithoutNumericIdPostsNothing() {
        MyFirebaseService service = Robolectric.setupService(MyFirebaseService.class);
        // A message without notificationid and one whose id is not a number both post nothing, and
        // neither throws.
        service.onMessageReceived(message("title", "t", "body", "b"));
        service.onMessageReceived(message("title", "t", "body", "b", "notificationid", "abc"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void notificationMessagePostsFixedTitleAndDataOnlyPostsNothing() {
        MyFirebaseService1 service = Robolectric.setupService(MyFirebaseService1.class);
        // This service ignores data-only payloads, even when they carry a valid id.
        service.onMessageReceived(message("title", "t", "body", "b", "notificationid", "3"));
        assertEquals(0, notifications.size());

        // The gcm.n.e flag makes the bundle carry a notification payload, and gcm.n.body supplies
        // that payload's body.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.body", "Xe đã đến nơi"));
        // The notification is posted under id 0, with the title_cloud_messaging string as its
        // fixed title rather than anything from the message.
        Notification n = notifications.getNotification(0);
        assertEquals(context.getString(R.string.title_cloud_messaging), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Xe đã đến nơi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LoginActivity.class.getName(), tapIntent(n).getComponent().getClassName());
        // The tap intent carries from_firebase_message as the string "1".
        assertEquals("1", tapIntent(n).getStringExtra("from_firebase_message"));
    }

    @Test
    public void newTokenIsStoredByEitherService() {
        FirebaseMessagingService[] services = {
                Robolectric.setupService(MyFirebaseService.class), Robolectric.setupService(MyFirebaseService1.class)};
        for (int i = 0; i < services.length; i++) {
            // A different token per service shows that each service writes its own value rather
            // than leaving the previous one.
            String token = "token-" + i;
            services[i].onNewToken(token);
            assertEquals(token, context.getSharedPreferences("userdata", Context.MODE_PRIVATE)
                    .getString("Firebase_Client_Token_Pref", null));
            assertEquals(token, Common.Firebase_Client_Token);
        }
        // Storing a token posts no notification.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
