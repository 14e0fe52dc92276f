/*
 * Fragment that lists the user's notification history for a date range fetched from the server,
 * and clears this app's posted notifications when shown. onViewCreated wires the two date fields
 * to date pickers and the find button to SearchData, then runs one search at once with whatever
 * the fields hold. SearchData turns the dates into a range, refuses spans over seven days, shows a
 * spinner and starts LoadNotification with the URL from Common.GetUrlNotificationCenter.
 * LoadNotification downloads the reply off the UI thread, checks the first JSON element with
 * CheckValid, maps the elements into entity objects and fills the list through one adapter kept
 * across searches, then hides the spinner.
 */
package gps.toanthangtracking;

import android.app.Fragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gps.toanthangtracking.Adapter.NotificationCenter_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCenter extends Fragment  {

    /**
     * Rebuilt on each reply; null until the first reply is parsed.
     */
    private ArrayList<gps.toanthangtracking.Entity.NotificationCenter> lsNotification = null;
    /**
     * False until the first parsed reply has created adapter; afterwards replies reuse it through
     * setListData.
     */
    private boolean loader = false;
    /**
     * Holds the dialog from the latest ShowLoading call so that HideLoading can dismiss it.
     */
    ProgressDialog progressBar;
    NotificationCenter_Adapter adapter;

    private View.OnClickListener fromdate_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is the clicked field itself. findViewById also matches the view it is called on,
            // so this returns v, and the picker writes the chosen date into it.
            TextView tvfromdate_notification = v.findViewById(R.id.tvfromdate_notification);
            Common.showDatePickerDialog(Common.thisContext, tvfromdate_notification);
        }
    };

    private View.OnClickListener todate_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tvtodate_notification = v.findViewById(R.id.tvtodate_notification);
            Common.showDatePickerDialog(Common.thisContext, tvtodate_notification);
        }
    };

    private View.OnClickListener search_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchData();
        }
    };

    public NotificationCenter() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The container's context is stored in Common.thisContext, which the pickers, toasts and
        // adapter below use.
        Common.thisContext = container.getContext();
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvfromdate_notification = view.findViewById(R.id.tvfromdate_notification);
        tvfromdate_notification.setOnClickListener(fromdate_click);
        TextView tvtodate_notification = view.findViewById(R.id.tvtodate_notification);
        tvtodate_notification.setOnClickListener(todate_click);
        Button btnfind_notification = view.findViewById(R.id.btnfind_notification);
        btnfind_notification.setOnClickListener(search_click);

        SearchData();

        // cancelAll removes every notification this app has posted, including those from the
        // messaging services, so opening this screen clears them from the status bar.
        hideNotification();
    }

    private void hideNotification() {
        try {
            // Cancel All
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        catch (Exception e){
        }
    }

    private void SearchData() {
        try {
            ShowLoading();

            // Stays 0 unless both dates are filled, so a search with one or both fields empty
            // always passes the seven-day check.
            int DaysBetweenTwoDate = 0;

            TextView tvfromdate_notification = getView().findViewById(R.id.tvfromdate_notification);
            TextView tvtodate_notification = getView().findViewById(R.id.tvtodate_notification);

            String sFromDate = tvfromdate_notification.getText().toString();
            // An empty field stays empty. A filled one becomes the Common.ConvertDateBack form
            // plus " 00:00:00", and the to-date below gets " 23:59:59", so the range covers both
            // days whole.
            if (sFromDate.length() > 0)
                sFromDate = Common.ConvertDateBack(sFromDate) + " 00:00:00";

            String sToDate = tvtodate_notification.getText().toString();
            if (sToDate.length() > 0)
                sToDate = Common.ConvertDateBack(sToDate) + " 23:59:59";

            if (sFromDate.length() > 0 && sToDate.length() > 0){
                DaysBetweenTwoDate = Common.GetDaysBetweenTwoDateStr(sFromDate, sToDate);
            }

            // Số ngày vượt quá 7 thông báo không xử lí được
            if(DaysBetweenTwoDate<=7){
                // Either date may be an empty string here; the URL is built with it as is.
                new LoadNotification().execute(Common.GetUrlNotificationCenter(sFromDate, sToDate));
            }else{
                Toast.makeText(Common.thisContext, getString(R.string.notification_day_over), Toast.LENGTH_LONG).show();
                // No task was started, so the spinner opened above must be closed here.
                HideLoading();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Reads Auth, status, ResultAccess and NoData from the first reply element. The data is usable
     * only when Auth is "OK", ResultAccess is 1 and NoData is not 1; otherwise the server's status
     * text is toasted and false is returned. If a field is missing, the read throws, the exception
     * is ignored and true is returned, so an element lacking NoData is treated as valid.
     */
    private boolean CheckValid(JSONObject firstElement) {
        boolean bValid = true;
        try {
            String AuthResult = "";
            String status = "";
            int ResultAccess = 0;
            int NoData = 0;
            AuthResult = firstElement.getString("Auth");
            status = firstElement.getString("status");
            ResultAccess = firstElement.getInt("ResultAccess");
            NoData = firstElement.getInt("NoData");

            if (AuthResult.equals("OK")) {
                if (ResultAccess == 1) {
                    if (NoData == 1) {
                        Toast.makeText(Common.thisContext, status, Toast.LENGTH_LONG).show();
                        bValid = false;
                    }
                } else {
                    Toast.makeText(Common.thisContext, status, Toast.LENGTH_LONG).show();
                    bValid = false;
                }
            } else {
                Toast.makeText(Common.thisContext, status, Toast.LENGTH_LONG).show();
                bValid = false;
            }
        } catch (Exception ignored) {

        }
        return bValid;
    }

    private void ShowLoading() {
        // Creates a new dialog on each call; setCancelable(true) lets the user dismiss it with
        // back while the download runs.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
    }

    private void HideLoading() {
        // The null check covers a call made before any ShowLoading.
        if (null != progressBar && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * doInBackground runs on a worker thread and only fetches the reply text. onPostExecute runs
     * on the UI thread and does all parsing and view work.
     */
    private class LoadNotification extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return Common.getDataFromInter(urls[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // The user may have left the screen before the reply came: there is no view to fill.
            if (getView() == null) {
                return;
            }
            // An empty reply shows the error toast and leaves the list as it was.
            if (result.length() > 0) {
                try {
                    JSONArray ArrayNotificationCenter = new JSONArray(result);
                    // The list is replaced before validation, so an empty array or a reply that
                    // CheckValid rejects shows an empty list, clearing earlier results.
                    lsNotification = new ArrayList<>();
                    if (ArrayNotificationCenter.length() > 0) {
                        boolean bValid = CheckValid(ArrayNotificationCenter.getJSONObject(0));
                        if (bValid) {
                            // Every element, including the status-bearing first one, must have all
                            // fields. A missing field throws: the list view is not updated and the
                            // error toast is shown.
                            for (int i = 0; i < ArrayNotificationCenter.length(); i++) {
                                JSONObject obj = ArrayNotificationCenter.getJSONObject(i);
                                gps.toanthangtracking.Entity.NotificationCenter entity = new gps.toanthangtracking.Entity.NotificationCenter();
                                entity.setId(obj.getInt("Id"));
                                entity.setUserID(obj.getInt("UserID"));
                                entity.setNotificationType(obj.getInt("NotificationType"));
                                entity.setTitle(obj.getString("Title"));
                                entity.setBody(obj.getString("Body"));
                                entity.setContent(obj.getString("Content"));
                                entity.setSend_Successfully(obj.getInt("Send_Successfully"));
                                entity.setCreateDate(obj.getString("CreateDate"));
                                entity.setRead(obj.getInt("Read"));
                                lsNotification.add(entity);
                            }
                        }
                    }

                    ListView lvNotificationCenter = getView().findViewById(R.id.lvNotificationCenter);
                    // The first parsed reply creates the adapter and attaches it; later ones swap
                    // its data. In both cases notifyDataSetChanged then redraws the list.
                    if (!loader) {
                        adapter = new NotificationCenter_Adapter(lsNotification, Common.thisContext);
                        lvNotificationCenter.setAdapter(adapter);
                        loader = true;
                    } else {
                        adapter.setListData(lsNotification);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
                }
            } else {
                Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
            }
            // Runs on every path while the view is shown, including after a JSONException, so the
            // spinner never stays open after a response.
            HideLoading();
        }
    }
}
