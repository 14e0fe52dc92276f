/*
 * Places the notification-center fragment into the activity's content view when the activity is
 * first created.
 */
package gps.toanthangtracking;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher activity and the tap target of both Firebase services' notifications. It shows the
 * Notification Center screen in its content.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NotificationCenter())
                    .commit();
        }
    }
}
