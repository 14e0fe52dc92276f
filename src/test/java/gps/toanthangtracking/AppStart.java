/*
 * Drives the app once under Robolectric and prints what the notification list shows, without
 * asserting anything. When both date properties are blank, no search is pressed. In that case the
 * printed rows come from the initial load made with open bounds.
 */
package gps.toanthangtracking;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here (see README): Robolectric launches LoginActivity against the server at
 * Common.ServerUrl, types -Dfrom / -Dto (dd/MM/yyyy) into the date fields, presses Search when
 * either is given, and prints the listed notifications and the last toast. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Runs each AsyncTask's background work on the calling thread, so the HTTP request
        // completes during setup or the click. Its result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        String from = System.getProperty("from", ""), to = System.getProperty("to", "");
        if (!from.isEmpty() || !to.isEmpty()) {
            ((TextView) activity.findViewById(R.id.tvfromdate_notification)).setText(from);
            ((TextView) activity.findViewById(R.id.tvtodate_notification)).setText(to);
            activity.findViewById(R.id.btnfind_notification).performClick();
        }
        // Delivers the posted results so the adapter holds the latest reply before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lvNotificationCenter);
        ListAdapter adapter = list.getAdapter();
        System.out.println("Notification Center, " + from + " - " + to + ":");
        // The null check lets the loop print nothing if the list never received an adapter.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing null makes the adapter inflate a fresh row for each item.
            android.view.View row = adapter.getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvcreatedate_notification)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.tvtitle_notification)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.tvbody_notification)).getText());
        }
        // Prints null when no toast was shown.
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
