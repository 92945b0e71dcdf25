/*
 * Lets the user enter two stations and a date, fetches the trains between them, and hands a usable
 * reply to TbsResultActivity. searchTrains checks both inputs, reduces each to a station code,
 * builds the query URL and starts a FetchTrainsTask. The task shows a progress dialog, fetches the
 * page off the main thread, then routes the reply to an alert, the result screen or a retry
 * prompt. The url and fetchTask fields are shared by searchTrains, the retry listener and the
 * cancel listener. When started with "auto" set to "1", onCreate fills both stations from the
 * intent and searches at once.
 */
package bravetor.trainrunningstatus.Live_Train;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import bravetor.trainrunningstatus.R;

import java.util.Calendar;

public class TrainBtwStationActivity extends AppCompatActivity {

    /**
     * Raw AsyncTask: doInBackground receives the String[] given to execute and returns the page
     * text, which onPostExecute receives as an Object. A fresh instance is made for each search
     * because an AsyncTask can run only once.
     */
    public class FetchTrainsTask extends AsyncTask {
        public ProgressDialog progressDialog = new ProgressDialog(TrainBtwStationActivity.this);
        final TrainBtwStationActivity hostActivity;
        TrainBtwStationActivity activityRef;
        public FetchTrainsTask(TrainBtwStationActivity hostActivity, TrainBtwStationActivity activityRef) {
            this.hostActivity = hostActivity;
            this.activityRef = activityRef;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading ...");
            // Cancelling the progress dialog, for example with the back key, runs CancelListener,
            // which disconnects the client and cancels the task.
            progressDialog.setOnCancelListener(new CancelListener(this, this));
            progressDialog.show();
        }

        class  CancelListener implements DialogInterface.OnCancelListener
        {
            final FetchTrainsTask taskRef;
            final FetchTrainsTask hostTask;

            CancelListener(FetchTrainsTask hostTask, FetchTrainsTask taskRef)
            {
                this.hostTask = hostTask;
                this.taskRef = taskRef;
            }

            @Override
            public void onCancel(DialogInterface dialog){
                // Acts on the activity's shared client and its current fetchTask, not on this
                // listener's own task fields. cancel(true) also requests an interrupt of the
                // background thread.
                taskRef.activityRef.trainService.disconnectQuietly();
                taskRef.activityRef.fetchTask.cancel(true);
            }
        };

        @Override
        protected String doInBackground(Object[] params) {
            return queryService((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverResult((String) o);
        }

        /**
         * Runs on the background thread and fetches only urls[0].
         */
        protected String queryService(String ... urls) {
            return activityRef.trainService.fetchPage(urls[0], "http://erail.in");
        }

        protected void deliverResult(String result){
            super.onPostExecute(result);
            showResult(result);
        }

        protected void showResult(String result) {
            // Skips all UI work once the task is cancelled. Otherwise the progress dialog is
            // dismissed before any alert or new screen appears.
            if(!isCancelled()) {
                progressDialog.dismiss();
                // The two known server messages are checked before any parsing. The "station not
                // found" text is shown with its '~' separators removed.
                if(result.contains("No direct trains found"))
                    showAlert("No direct trains found");
                else if(result.contains("station not found"))
                    showAlert(result.replace("~",""));
                else
                {
                    // Applies the same "more than one '^' record" test that TbsResultActivity
                    // uses, so only replies that screen accepts are passed on; anything else
                    // offers a retry.
                    String[] data = result.split("\\^");
                    if(data.length > 1)
                        openTbsResult(result);
                    else
                        showServerBusy();
                }
            }
        }
    }



    /**
     * One client is shared by every task, so the cancel listener can disconnect whichever fetch is
     * running.
     */
    NetworkClient trainService = new NetworkClient();

    /**
     * Intent extra keys that onCreate reads when the screen is started in auto mode.
     */
    private String fromStationKey = "from";
    private String toStationKey = "to";

    public void openTbsResult(String trainDetail)
    {
        Intent intent = new Intent(this, TbsResultActivity.class);
        intent.putExtra("mess", trainDetail);
        // Reads the label at send time, so the most recently picked date is what TbsResultActivity
        // parses with d/M/yyyy.
        dateView = (TextView) findViewById(R.id.tvDate);
        intent.putExtra("date", dateView.getText());
        startActivity(intent);
    }
    TextView dateView;

    public void showAlert(String alert){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Attention")
                .setMessage(alert)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Close", new CloseListener(this,this))
                .show();
    }

    public void getTrainsBtwStn(View view)
    {
        searchTrains();
    }
    public void setupStationAutocomplete()
    {
        ClearableEditText stnCodeF = (ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText stnCodeT = (ClearableEditText) findViewById(R.id.stnCodeT);
        ArrayAdapter<String> stn_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.station_codes));
        stnCodeF.setAdapter(stn_adapter);
        stnCodeT.setAdapter(stn_adapter);
    }

    FetchTrainsTask fetchTask;
    String url = "";

    public void searchTrains() {
        ClearableEditText stn_fromEBox = (ClearableEditText) findViewById(R.id.stnCodeF);
        ClearableEditText stn_toEBox = (ClearableEditText) findViewById(R.id.stnCodeT);
        // Input shorter than two characters gets an error on its field and sends no request. The
        // from field is checked first, so only one error shows at a time.
        if (stn_fromEBox.getText().toString().length() < 2) {
            stn_fromEBox.setError("Enter valid Station");
        }
        else if (stn_toEBox.getText().toString().length() < 2) {
            stn_toEBox.setError("Enter valid Station");
        }
        else {
            // Accepts either "name - CODE" or a bare code. Text that splits on '-' into exactly
            // two parts uses the trimmed second part; anything else uses the trimmed first part.
            // Example: "Howrah Jn - HWH" gives "HWH", "HWH" gives "HWH", and "A-B-C" gives "A".
            String from = stn_fromEBox.getText().toString().split("-").length == 2 ? stn_fromEBox.getText().toString().split("-")[1].trim() : stn_fromEBox.getText().toString().split("-")[0].trim(), to = stn_toEBox.getText().toString().split("-").length == 2 ? stn_toEBox.getText().toString().split("-")[1].trim() : stn_toEBox.getText().toString().split("-")[0].trim();
            // url is kept in a field so RetryListener can repeat the same query.
            url = "http://erail.in/rail/getTrains.aspx?Station_From=" + from + "&Station_To=" + to + "&DataSource=0&Language=0&Cache=true";

            fetchTask = new FetchTrainsTask(this, this);
            fetchTask.execute(new String[]{url});
        }
    }
    public void setupDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        dateView = (TextView) findViewById(R.id.tvDate);
        // Shows the current date as d/M/yyyy without zero padding. Calendar.MONTH is zero-based,
        // so a MONTH value of 2 is written as 3.
        dateView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on the date captured when setupDatePicker ran, because
                // onDateSet rewrites only the label and never updates calendar.
                DatePickerDialog dPD = new DatePickerDialog(TrainBtwStationActivity.this, new DateSetListener(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dPD.show();
            }
            class DateSetListener implements DatePickerDialog.OnDateSetListener {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    dateView.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                }
            }
        });
    }

    class RetryListener implements DialogInterface.OnClickListener
    {
        final TrainBtwStationActivity hostActivity;
        final TrainBtwStationActivity activityRef;

        RetryListener(TrainBtwStationActivity hostActivity, TrainBtwStationActivity activityRef)
        {
            this.hostActivity = hostActivity;
            this.activityRef = activityRef;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Builds a new task because a finished AsyncTask cannot be executed again, and repeats
            // the last stored url.
            activityRef.fetchTask = new FetchTrainsTask(hostActivity,activityRef);
            activityRef.fetchTask.execute(new String[]{activityRef.url});
        }
    }

    class CloseListener implements DialogInterface.OnClickListener
    {
        final TrainBtwStationActivity hostActivity;
        final TrainBtwStationActivity activityRef;
        CloseListener(TrainBtwStationActivity hostActivity, TrainBtwStationActivity activityRef)
        {
            this.hostActivity = hostActivity;
            this.activityRef = activityRef;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Does nothing itself; the alert still closes because tapping a dialog button
            // dismisses it.
            return;
        }
    }

    public void showServerBusy(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Retry", new RetryListener(this,this))
                .show();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_btw_station);
        setupStationAutocomplete();
        setupDatePicker();

        Intent ptIntent = getIntent();

        // Any exception while filling the fields or searching in auto mode is swallowed, so a
        // failure here does not stop the screen from opening.
        try {
            if(ptIntent.getStringExtra("auto") != null)
                if (ptIntent.getStringExtra("auto").equals("1")) {
                    ClearableEditText stn_fromEBox = (ClearableEditText) findViewById(R.id.stnCodeF);
                    ClearableEditText stn_toEBox = (ClearableEditText) findViewById(R.id.stnCodeT);
                    stn_fromEBox.setText(ptIntent.getStringExtra(fromStationKey));
                    stn_toEBox.setText(ptIntent.getStringExtra(toStationKey));
                    searchTrains();
                }
        }
        catch (Exception e)
        {
            ;
        }
    }
}
