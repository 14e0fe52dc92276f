/*
 * Runs the notification-center screen end to end under Robolectric against a local HTTP server
 * that records every request URI and answers with the current reply text. It covers the first load
 * on launch, the date picker and the seven-day limit on searches, refused and empty replies, a
 * missing server, and closing the screen before the reply arrives. AsyncTask work runs on the test
 * thread and idle() then delivers the posted results, so each step is finished before the next
 * assertion.
 */
package gps.toanthangtracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    /**
     * The first array element merges the status keys Auth, status, ResultAccess and NoData with
     * the first notification's own keys. Later elements are plain notification objects.
     */
    private static final String TWO_NOTIFICATIONS = "[" + item(1, "Xe 51A", "{\"Auth\":\"OK\",\"status\":\"OK\",\"ResultAccess\":1,\"NoData\":0,")
            + "," + item(2, "Xe 51B", "{") + "]";

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    /**
     * The handler reads this field at every request, so a test can change the answer between
     * searches.
     */
    private String reply = TWO_NOTIFICATIONS;
    private LoginActivity activity;

    /**
     * start opens the object and is either the status prefix or a bare brace. The id also becomes
     * the last digit of the day in CreateDate, so id 1 gives day 01 at 08:00:00 and ids above 9
     * would break the date.
     */
    private static String item(int id, String title, String start) {
        return start + "\"Id\":" + id + ",\"UserID\":5,\"NotificationType\":1,\"Title\":\"" + title
                + "\",\"Body\":\"Vượt tốc độ\",\"Content\":\"\",\"Send_Successfully\":1,\"CreateDate\":\"2026-12-0"
                + id + " 08:00:00\",\"Read\":0}";
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and ServerUrl is pointed at it before any
        // activity opens.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The raw URI is kept, so assertions see the query exactly as the app encoded it.
            requests.add(exchange.getRequestURI().toString());
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Common.ServerUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void open() {
        activity = Robolectric.setupActivity(LoginActivity.class);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private void search() {
        view(R.id.btnfind_notification).performClick();
        idle();
    }

    private int listed() {
        return ((ListView) activity.findViewById(R.id.lvNotificationCenter)).getAdapter().getCount();
    }

    @Test
    public void launcherOpensNotificationCenterListingServerNotificationsAndClearsPosted() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted before launch shows that opening the screen cancels it. The
        // channel "c" and the icon only satisfy the builder.
        manager.notify(5, new Notification.Builder(app, "c").setSmallIcon(R.drawable.ic_launcher_background).build());
        open();

        // The first load happens without any search, with both bounds empty.
        assertEquals(List.of("/NotificationCenter?fromdate=&todate="), requests);
        ListView list = activity.findViewById(R.id.lvNotificationCenter);
        assertEquals(2, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.tvtitle_notification);
        // Row 1 holds the second reply element, which shows the server's order is kept.
        assertEquals("Xe 51B", title.getText().toString());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void datePickerFillsFieldAndRangeOverSevenDaysSendsNothing() {
        open();
        view(R.id.tvfromdate_notification).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month index here is 0-based, so 11 is shown as 12.
        picker.updateDate(2026, 11, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01/12/2026", view(R.id.tvfromdate_notification).getText().toString());

        view(R.id.tvtodate_notification).setText("09/12/2026");
        // Day 1 to day 9 spans 8 whole days, which is over the limit. A toast appears and no
        // request is sent beyond the initial one.
        search();
        assertEquals(activity.getString(R.string.notification_day_over), ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests.size());

        view(R.id.tvtodate_notification).setText("08/12/2026");
        search();
        // Day 8 gives 7 days and is sent. The dates are turned back to yyyy-MM-dd, the from bound
        // gets 00:00:00 and the to bound 23:59:59, and both are URL-encoded.
        assertEquals("/NotificationCenter?fromdate=2026-12-01+00%3A00%3A00&todate=2026-12-08+23%3A59%3A59",
                requests.get(1));
    }

    @Test
    public void refusedOrEmptyReplyShowsStatusAndEmptyListAndNoServerShowsError() {
        open();
        assertEquals(2, listed());

        reply = "[{\"Auth\":\"Fail\",\"status\":\"Sai mật khẩu\",\"ResultAccess\":1,\"NoData\":0}]";
        // A reply whose Auth is not OK shows its status text and empties the list.
        search();
        assertEquals("Sai mật khẩu", ShadowToast.getTextOfLatestToast());
        assertEquals(0, listed());

        // Loading two rows again means the next check proves the list is emptied from a filled
        // state.
        reply = TWO_NOTIFICATIONS;
        search();
        // NoData 1 with Auth OK also shows the status text and leaves an empty list.
        reply = "[{\"Auth\":\"OK\",\"status\":\"Không có dữ liệu\",\"ResultAccess\":1,\"NoData\":1}]";
        search();
        assertEquals("Không có dữ liệu", ShadowToast.getTextOfLatestToast());
        assertEquals(0, listed());

        server.stop(0);
        // With the server stopped the request fails, and the thongkehanhtrinh_error message is
        // shown.
        search();
        assertEquals(activity.getString(R.string.thongkehanhtrinh_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheReplyArrivesIsHarmless() {
        List<Runnable> loads = new ArrayList<>();
        // The tasks are only collected here, so the load runs after the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        loads.forEach(Runnable::run);
        idle();
        // The request is still sent exactly once, and delivering its result to the destroyed
        // screen throws nothing.
        assertEquals(1, requests.size());
    }
}
