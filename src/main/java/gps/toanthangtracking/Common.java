/*
 * Static helpers shared across the app. They convert between the shown dd/MM/yyyy dates and the
 * server's yyyy-MM-dd form, build the notification-center query URL, fetch a URL with a blocking
 * HTTP GET and show toasts. ServerUrl is read each time a URL is built, so changing it redirects
 * every later request.
 */
package gps.toanthangtracking;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Values and helpers shared by the screens and services.
 */
public class Common {

    // The tracking server's base address: by default the stand-in of stubs/ on this machine.
    public static String ServerUrl = "http://localhost:8080/";

    public static Context thisContext;
    /**
     * Both Firebase messaging services write the latest client token here in onNewToken, as
     * FirebaseServicesTest checks.
     */
    public static String Firebase_Client_Token;

    /** Opens a date picker that writes the chosen date into tv as dd/MM/yyyy. */
    public static void showDatePickerDialog(Context context, final TextView tv) {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are 0-based, hence month + 1: day 1 of month index 11 is
                // written as 01/12/yyyy. Locale.US keeps the digits ASCII.
                tv.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Shown date dd/MM/yyyy to the server's yyyy-MM-dd. */
    public static String ConvertDateBack(String date) {
        // This needs the exact dd/MM/yyyy shape. An empty or slash-less string throws
        // ArrayIndexOutOfBoundsException, and no time part is added here.
        String[] p = date.split("/");
        return p[2] + "-" + p[1] + "-" + p[0];
    }

    /** Whole days between two yyyy-MM-dd HH:mm:ss dates. */
    public static int GetDaysBetweenTwoDateStr(String from, String to) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Integer division truncates, so a span of 7 days 23:59:59 gives 7, while one second more
        // gives 8. A to before from gives a negative count, and text not matching the pattern
        // throws ParseException.
        return (int) ((f.parse(to).getTime() - f.parse(from).getTime()) / (24 * 60 * 60 * 1000L));
    }

    public static String GetUrlNotificationCenter(String fromDate, String toDate) throws UnsupportedEncodingException {
        // Each bound is form-encoded: a space becomes + and a colon becomes %3A, so empty bounds
        // give fromdate=&todate=.
        return ServerUrl + "NotificationCenter?fromdate=" + URLEncoder.encode(fromDate, "UTF-8")
                + "&todate=" + URLEncoder.encode(toDate, "UTF-8");
    }

    /** HTTP GET: the reply's body, or "" on any failure. */
    public static String getDataFromInter(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // For a 4xx or 5xx status getInputStream throws, which reaches the catch and yields
            // "".
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // The bytes are gathered first and decoded once, so a UTF-8 character split across
                // two reads stays intact.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static void ShowToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
