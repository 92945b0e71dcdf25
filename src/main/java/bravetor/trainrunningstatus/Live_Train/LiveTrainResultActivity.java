/*
 * Fetches a train's running status over the network and fills a status screen from the returned
 * HTML table. onCreate, the refresh button and the dialog's Retry button each start a new
 * LiveStatusTask with the text the launching intent passed under "mess". The task shows a
 * cancellable progress dialog and sends the request on a background thread. Back on the UI thread,
 * it copies labelled rows of the "ResTab" table into TextViews. If parsing fails, a dialog offers
 * Retry, which starts another task, or Cancel, which closes the screen.
 */
package bravetor.trainrunningstatus.Live_Train;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.trainrunningstatus.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class LiveTrainResultActivity extends AppCompatActivity {

    /**
     * Holds the latest task so the progress dialog's cancel listener can cancel whichever task is
     * current.
     */
    LiveStatusTask liveTask;
    /**
     * One fetcher is shared by every task this activity starts; the cancel listener also uses it
     * to disconnect.
     */
    NetworkClient fetcher = new NetworkClient();
    /**
     * Set in onCreate from the intent and resent unchanged on each refresh or retry.
     */
    String message = "";
    int retryCount = 0;

    /**
     * Refresh button handler; an AsyncTask can execute only once, so each refresh builds a new
     * task.
     */
    public void getRefresh(View view) {
        liveTask = new LiveStatusTask(this, this);
        liveTask.execute(message);
    }

    public void showServerBusyDialog() {
        new AlertDialog.Builder(LiveTrainResultActivity.this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Retry", new RetryListener(this, this))
                .setNegativeButton("Cancel", new CancelListener(this, this))
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The value goes straight to the task as params[0] and is stored for later refreshes.
        message = intent.getStringExtra("mess");
        liveTask = new LiveStatusTask(this, this);
        liveTask.execute(message);
    }


    public class LiveStatusTask extends AsyncTask<String, Integer, String> {

        public ProgressDialog progressDialog = new ProgressDialog(LiveTrainResultActivity.this);

        final LiveTrainResultActivity creator;
        LiveTrainResultActivity activity;

        public LiveStatusTask(LiveTrainResultActivity creator, LiveTrainResultActivity activity) {
            this.creator = creator;
            this.activity = activity;
        }

        protected String requestLiveStatus(String... params) {
            SharedPreferences prefs = activity.getSharedPreferences("liveURL", Context.MODE_PRIVATE);
            String content = prefs.getString("url", null);

            if (content == null)
                content = "q?opt";

            String statusUrl = "https://enquiry.indianrail.gov.in/mntes/" + content + "=TrainRunning&subOpt=ShowRunC";

            // The string the fetcher returns is handed unchanged to parseStatus after the
            // background step ends.
            return activity.fetcher.postForm(
                    statusUrl,
                    params[0],
                    "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=TrainRunning&subOpt=FindStationList");
        }

        /**
         * Reached from onPostExecute through onResult, so it runs on the UI thread.
         */
        protected void handleResponse(String res) {
            super.onPostExecute(res);
            parseStatus(res);
        }

        @Override
        protected String doInBackground(String... params) {
            // This is the only step off the UI thread; it passes through loadStatusInBackground to
            // requestLiveStatus.
            return loadStatusInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onResult(s);
        }

        protected String loadStatusInBackground(String... params) {
            return requestLiveStatus(params);
        }

        protected void onResult(String result) {
            handleResponse(result);
        }

        /**
         * The progress dialog is dismissed before parsing, so it closes on failure as well as
         * success.
         */
        protected void parseStatus(String html) {
            progressDialog.dismiss();
            final Document response;
            Elements table;
            try {
                response = Jsoup.parse(html);
                // getElementById returns null when the page has no "ResTab" element, and the
                // select call on it then throws into the catch below.
                table = response.getElementById("ResTab").select("tr");
                response.select("input.ask4");
                // Indexed by table row, one slot for each row.
                String[] value = new String[table.size()];

                // The layout is inflated only after the table is found, so the findViewById calls
                // below have views to find; each refresh inflates it again, dropping the old
                // values.
                activity.setContentView(R.layout.activity_live_train_result);
                for (int i = 0; i < table.size(); i++) {
                    Elements col = table.get(i).select("td");
                    // Only two-cell rows, label then value, are read, and labels must match
                    // exactly.
                    if (col.size() == 2) {
                        value[i] = col.get(1).text();
                        if (col.get(0).text().equals("Delay Arrival")) {
                            TextView delayArrival = (TextView) activity.findViewById(R.id.tadel);
                            delayArrival.setText(col.get(1).text());
                            // A value containing "Delayed" turns the field red; any other value
                            // turns it green.
                            if (col.get(1).text().contains("Delayed"))
                                delayArrival.setBackgroundColor(Color.parseColor("#FF0000"));
                            else
                                delayArrival.setBackgroundColor(Color.parseColor("#088a08"));
                        } else if (col.get(0).text().equals("Scheduled Departure")) {
                            TextView scheduledDeparture = (TextView) activity.findViewById(R.id.tsdep);
                            scheduledDeparture.setText(col.get(1).text());
                        } else if (col.get(0).text().equals("Actual Departure")) {
                            // Both "Actual Departure" and "Expected Departure" write to tedep, so
                            // the later row in the table wins; "Expected Arrival" and "Actual
                            // Arrival" share tearr the same way.
                            TextView actualDeparture = (TextView) activity.findViewById(R.id.tedep);
                            actualDeparture.setText(col.get(1).text());
                        } else if (col.get(0).text().equals("Delay Departure")) {
                            TextView delayDeparture = (TextView) activity.findViewById(R.id.tddel);
                            delayDeparture.setText(col.get(1).text());
                            if (col.get(1).text().contains("Delayed"))
                                delayDeparture.setBackgroundColor(Color.parseColor("#ffff0000"));
                            else
                                delayDeparture.setBackgroundColor(Color.parseColor("#088a08"));
                        } else if (col.get(0).text().equals("Exp. Platform No.")) {
                            TextView platform = (TextView) activity.findViewById(R.id.txttpf);
                            platform.setText("PF. " + col.get(1).text());
                        } else if (col.get(0).text().equals("Last Location")) {
                            TextView lastLocation = (TextView) activity.findViewById(R.id.tupdt);
                            lastLocation.setText(col.get(1).text());
                            // The loop stops here, so rows after "Last Location" are not shown.
                            break;
                        } else if (col.get(0).text().equals("Train Name")) {
                            TextView trainName = (TextView) activity.findViewById(R.id.tna);
                            trainName.setText(col.get(1).text());
                        } else if (col.get(0).text().equals("Journey Station")) {
                            TextView journeyStation = (TextView) activity.findViewById(R.id.tstn);
                            journeyStation.setText("Journey Station- " + col.get(1).text());
                        } else if (col.get(0).text().equals("Journey Date")) {
                            TextView journeyDate = (TextView) activity.findViewById(R.id.tdt);
                            journeyDate.setText(col.get(1).text());
                        } else if (col.get(0).text().equals("Scheduled Arrival")) {
                            TextView scheduledArrival = (TextView) activity.findViewById(R.id.tsarr);
                            scheduledArrival.setText(col.get(1).text());
                        } else if (col.get(0).text().equals("Expected Arrival")) {
                            TextView expectedArrival = (TextView) activity.findViewById(R.id.tearr);
                            expectedArrival.setText(col.get(1).text());
                        } else if (col.get(0).text().equals("Expected Departure")) {
                            TextView expectedDeparture = (TextView) activity.findViewById(R.id.tedep);
                            expectedDeparture.setText(col.get(1).text());
                        } else if (col.get(0).text().equals("Actual Arrival")) {
                            TextView actualArrival = (TextView) activity.findViewById(R.id.tearr);
                            actualArrival.setText(col.get(1).text());
                        }

                    }
                }

            } catch (Exception ex) {
                // Any exception, including a missing table, ends here and offers Retry or Cancel.
                activity.showServerBusyDialog();
            }
        }

        /**
         * Attached in onPreExecute. The dialog fires it when cancelled, for example by the back
         * key.
         */
        class CancelStatusListener implements DialogInterface.OnCancelListener {
            final LiveStatusTask task;
            final LiveStatusTask owningTask;

            CancelStatusListener(LiveStatusTask creator, LiveStatusTask task) {
                this.owningTask = creator;
                this.task = task;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancels the activity's current task, disconnects the shared fetcher and closes
                // the screen.
                task.activity.liveTask.cancel(true);
                task.activity.fetcher.disconnectQuietly();
                task.activity.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground starts.
            progressDialog.setMessage("Loading Live Status...");
            progressDialog.setOnCancelListener(new CancelStatusListener(this, this));
            progressDialog.show();
        }
    }


    /**
     * Retry starts a fresh task with the same stored message.
     */
    class RetryListener implements DialogInterface.OnClickListener {
        final LiveTrainResultActivity hostActivity;
        final LiveTrainResultActivity activity;

        RetryListener(LiveTrainResultActivity hostActivity, LiveTrainResultActivity activity) {
            this.hostActivity = hostActivity;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.liveTask = new LiveStatusTask(hostActivity, activity);
            activity.liveTask.execute(activity.message);
        }
    }

    class CancelListener implements DialogInterface.OnClickListener {
        final LiveTrainResultActivity hostActivity;
        final LiveTrainResultActivity activity;

        CancelListener(LiveTrainResultActivity hostActivity, LiveTrainResultActivity activity) {
            this.hostActivity = hostActivity;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel shows a short toast and then closes the screen.
            Toast.makeText(activity, "Try again after some time :(", Toast
                    .LENGTH_SHORT)
                    .show();
            activity.finish();
        }
    }
}
