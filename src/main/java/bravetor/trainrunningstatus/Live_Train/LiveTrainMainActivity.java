/*
 * Takes a five-digit train number, loads the stations that train serves into a spinner and opens
 * LiveTrainResultActivity with a query for the chosen station and day. A five-character train
 * number, typed or passed as the "mess" extra, triggers fetchStationList, which stores today's
 * query in requestQuery and runs StationListTask to post it under a page path cached in the
 * "liveURL" preferences. The task fills the spinner labels and stationTitles from the jStation
 * options; if the reply reports a FileNotFoundException, HindiUrlTask stores a fresh path from the
 * home page and offers a retry. getLiveTR1 validates the choice and builds the result query.
 */
package bravetor.trainrunningstatus.Live_Train;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import bravetor.trainrunningstatus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LiveTrainMainActivity extends AppCompatActivity {
    AutoCompleteTextView trainNoInput;
    private ArrayAdapter<CharSequence> dateAdapter;
    private ArrayAdapter stationAdapter;
    ImageView backButton;
    /**
     * One client serves both tasks; the progress dialog cancel listeners call disconnectQuietly on
     * it.
     */
    NetworkClient trainEnquiryClient = new NetworkClient();
    StationListTask stationTask;
    /**
     * Set by fetchStationList to the station lookup query, resent by the Retry button and passed
     * to HindiUrlTask, and overwritten by getLiveTR1 with the query handed to the result screen.
     */
    String requestQuery = "";
    HindiUrlTask hindiUrlTask;
    /**
     * Holds the title attribute of every jStation option, the placeholder included; getLiveTR1
     * searches it for "Daily" or the weekday. It is cleared only when a page parses far enough to
     * reach the loop.
     */
    ArrayList<String> stationTitles =new ArrayList<>();
    /**
     * The only button finishes this screen, so every alert shown here, from an invalid train to a
     * day mismatch, closes the screen when Close is pressed.
     */
    public void showAlert(String msg){
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Close", new OkClickListener(this,this))
                .show();
    }
    /**
     * Builds a new adapter on each call, so the stations of a new train number replace the
     * previous list rather than adding to it.
     */
    public void populateStations(ArrayList list ){
        Spinner stationDropDown = (Spinner)findViewById(R.id.ddlST);
        stationAdapter= new ArrayAdapter<>(this,R.layout.spinner1,list);
        stationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        stationDropDown.setAdapter(stationAdapter);
    }
    /**
     * Checks run in order: train number length, then whether any station is selected, then the
     * day. For example "1234" puts an error on the field, and a five-digit number whose lookup
     * left the spinner empty gets the "Invalid Train No" alert.
     */
    public void getLiveTR1(View view){
        Spinner stationDropDown=(Spinner)findViewById(R.id.ddlST);
        Spinner selectDate=(Spinner)findViewById(R.id.ddlDate);
        Date date=new Date();
        if(trainNoInput.getText().toString().length()!=5){
            trainNoInput.setError("Enter Valid 5 digit Train No");
        }else if(stationDropDown.getSelectedItem()==null){
            showAlert("Invalid Train No");
        }else {
            SimpleDateFormat sdf;
            // Only "Yesterday" and "Tomorrow" shift the date by one day; any other choice keeps
            // now. Picking Yesterday on a Monday gives Sunday, so dayDate below becomes "Sun".
            if(selectDate.getSelectedItem().toString().equals("Yesterday")){
                date= new Date(date.getTime()-DateUtils.DAY_IN_MILLIS);
            }else if(selectDate.getSelectedItem().toString().equals("Tomorrow")){
                date= new Date(date.getTime()+DateUtils.DAY_IN_MILLIS);
            }
            // "EEE" gives the short English weekday name, for example "Mon", and the station title
            // must contain that same text.
            sdf=new SimpleDateFormat("EEE", Locale.ENGLISH);
            String dayDate=sdf.format(date);
            // titles keep the leading "Select" option, hence the +1
            if(stationTitles.get(stationDropDown.getSelectedItemPosition()+1).contains("Daily")||stationTitles.get(stationDropDown.getSelectedItemPosition()+1).contains(dayDate)){
                sdf=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                // The same formatted date is sent as both jDate and jDateMap.
                String currentDate=sdf.format(date);
                // A spinner label "X -Y" keeps what follows its last "-", the part before '#' that
                // parseStationPage appended, even when the name X holds a "-". %23 is an encoded
                // '#' followed by false.
                requestQuery = "trainNo=" + trainNoInput.getText().toString() + "&jStation=" + stationDropDown.getSelectedItem().toString().replaceAll(".*-", "") + "%23false&arrDepFlag=A&jDate="+currentDate+"&jDateMap="+currentDate+"&jDateDay="+dayDate;
                // The query itself is not sent from here; it travels to the result screen in the
                // "mess" extra.
                Intent resultIntent = new Intent(this,LiveTrainResultActivity.class);
                resultIntent.putExtra("mess",requestQuery);
                startActivity(resultIntent);
            }else{
                // Shows the station's raw title so the user sees the days the train calls there;
                // Close then finishes this screen.
                showAlert("Train touches given station on : "+stationTitles.get(stationDropDown.getSelectedItemPosition()+1));
            }
        }
    }
    public void populateDateSpinner(){
        Spinner selectDate=(Spinner)findViewById(R.id.ddlDate);
        // Choices come from the entries_list_preference_Run array; getLiveTR1 compares the
        // selected text with "Yesterday" and "Tomorrow".
        dateAdapter = ArrayAdapter.createFromResource(this,R.array.entries_list_preference_Run,R.layout.spinner);
        dateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        selectDate.setAdapter(dateAdapter) ;
    }
    public void fetchStationList(){
        hideKeyboard();
        Date date=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String currentDate=sdf.format(date);
        sdf=new SimpleDateFormat("EEE", Locale.ENGLISH);
        // The lookup always uses today's date and weekday, whatever the date spinner shows, and
        // leaves jStation empty.
        requestQuery="trainNo="+trainNoInput.getText().toString()+"&jStation=&jDate="+currentDate+"&jDateMap="+currentDate+"&jDateDay="+sdf.format(date);
        // A new task is built on each call because an AsyncTask instance can execute only once;
        // the field keeps the latest one for the cancel listener.
        stationTask=new StationListTask(this,this);
        stationTask.execute(requestQuery);
    }
    public void hideKeyboard(){
        this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    public void setupTrainNoInput(){
        trainNoInput=(AutoCompleteTextView)findViewById(R.id.tvTrno);
        // The watcher calls fetchStationList whenever the text reaches exactly five characters, so
        // the lookup needs no button press.
        trainNoInput.addTextChangedListener(new TrainNoTextWatcher(this,this));
    }
    /**
     * Retry runs a fresh StationListTask with the current requestQuery; Cancel only shows a toast
     * and leaves the screen open.
     */
    public void showRetryDialog(){
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Retry", new RetryClickListener(this,this))
                .setNegativeButton("Cancel",new CancelClickListener(this,this))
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
        setContentView(R.layout.activity_live_train_main);
        hideKeyboard();
        populateDateSpinner();
        setupTrainNoInput();
        String trainNo =getIntent().getStringExtra("mess");
        // setText also runs TrainNoTextWatcher, which starts a lookup by itself when the extra is
        // five characters long, before fetchStationList is called here.
        if(trainNo!=null){
            trainNoInput.setText(trainNo);
            fetchStationList();
        }
        backButton = (ImageView)findViewById(R.id.back1);
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });
    }
    /**
     * doInBackground and onPostExecute reach requestStationPage and parseStationPage through
     * chains of one-line helpers, so the post runs on the background thread and parsing on the UI
     * thread.
     */
    public class StationListTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog;
        LiveTrainMainActivity owner;
        LiveTrainMainActivity activity;
        public StationListTask(LiveTrainMainActivity owner,LiveTrainMainActivity activity){
            // The dialog is built here with the activity as context, shown in onPreExecute and
            // dismissed first thing in parseStationPage.
            progressDialog = new ProgressDialog(activity);
            this.owner = owner;
            this.activity= activity;
        }
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.setMessage("Wait Loading Station Detail...");
            progressDialog.setOnCancelListener(new StationCancelListener(this,this));
            progressDialog.show();
        }
        class StationCancelListener implements DialogInterface.OnCancelListener{
            final StationListTask task;
            final StationListTask owner;
            StationCancelListener(StationListTask owner,StationListTask task){
                this.owner = owner;
                this.task= task;
            }
            /**
             * Cancelling the dialog, for example with the back key, cancels the task via the
             * activity's stationTask field, disconnects the shared client and closes the whole
             * screen.
             */
            public void onCancel(DialogInterface dialog) {
                task.activity.stationTask.cancel(true);
                task.activity.trainEnquiryClient.disconnectQuietly();
                task.activity.finish();
            }
        }
        protected String requestStationPage(String... val) {
            String lUrl;
            SharedPreferences sh = activity.getSharedPreferences("liveURL",Context.MODE_PRIVATE);
            String spVal = sh.getString("url",null);
            // The "url" preference is written by HindiUrlTask; until then the default "q?opt" is
            // used. Either value must end with a parameter name, because "=TrainRunning..." is
            // appended directly after it.
            if(spVal==null){
                lUrl ="q?opt";
            }else{
                lUrl = spVal;
            }
            return activity.trainEnquiryClient.postForm("https://enquiry.indianrail.gov.in/mntes/"+lUrl+"=TrainRunning&subOpt=FindStationList",val[0],"http://enquiry.indianrail.gov.in/mntes/"+lUrl+"?opt=MainMenu&subOpt=spotTrain&excpType=");
        }
        protected String fetchStationPage(String... val){
            return this.requestStationPage(val);
        }
        protected void parseStationPage(String content){
            progressDialog.dismiss();
            // Both text checks run on the raw reply before parsing; an invalid number ends in an
            // alert that closes the screen.
            if(content.contains("Invalid Train No")){
                activity.showAlert("Invalid Train No !!");
            }else if (content.contains("java.io.FileNotFoundException:")){
                // the cached page path is stale, look up a fresh one
                activity.hindiUrlTask = new HindiUrlTask(this.owner,activity);
                activity.hindiUrlTask.execute(activity.requestQuery);
            }else {
                try {
                    ArrayList stations = new ArrayList();
                    // Without a jStation element getElementById returns null; the resulting
                    // exception is caught below and shown as the retry dialog.
                    Elements options = Jsoup.parse(content).getElementById("jStation").select("select > option");
                    activity.stationTitles.clear();
                    for (Element option : options) {
                        // The placeholder containing "Select" gets no spinner label, but its title
                        // is still recorded. A label is the option text, " -" and the value before
                        // '#': text "North Gate" with value "NG#7" gives "North Gate -NG".
                        if (!option.text().contains("Select")) {
                            stations.add(option.text() + " -" +(option.val().toString().split("#"))[0]);
                        }
                        activity.stationTitles.add(option.attr("title"));
                    }
                    activity.populateStations(stations);
                } catch (Exception e) {
                    activity.showRetryDialog();
                }
            }
        }
        protected void dispatchResult(String result){
            super.onPostExecute(result);
            this.parseStationPage(result);
        }
        protected String runInBackground(String... value){
            return this.fetchStationPage(value);
        }
        protected void handleResult(String result){
            this.dispatchResult(result);
        }
        @Override
        protected String doInBackground(String... val) {
            return this.runInBackground(val);
        }

        @Override
        protected void onPostExecute(String result) {
            this.handleResult(result);
        }
    }
    /**
     * Used by showAlert; pressing Close finishes the activity.
     */
    class OkClickListener implements DialogInterface.OnClickListener {
        final LiveTrainMainActivity owner;
        final LiveTrainMainActivity activity;
        OkClickListener(LiveTrainMainActivity owner,LiveTrainMainActivity activity){
            this.owner = owner;
            this.activity=activity;
        }
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }
    class RetryClickListener implements DialogInterface.OnClickListener {
        final LiveTrainMainActivity owner;
        final LiveTrainMainActivity activity;
        RetryClickListener(LiveTrainMainActivity owner,LiveTrainMainActivity activity){
            this.owner = owner;
            this.activity=activity;
        }
        public void onClick(DialogInterface dialog, int which) {
            // A fresh task is needed because the earlier one has already run.
            activity.stationTask = new StationListTask(owner,activity);
            activity.stationTask.execute(activity.requestQuery);
        }
    }
    class CancelClickListener implements DialogInterface.OnClickListener {
        final LiveTrainMainActivity owner;
        final LiveTrainMainActivity activity;
        CancelClickListener(LiveTrainMainActivity owner,LiveTrainMainActivity activity){
            this.owner = owner;
            this.activity=activity;
        }
        public void onClick(DialogInterface dialog, int which) {
            Toast.makeText(activity,"Try again after some time :(",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Fetches the site's home page and stores the href of the first link whose text is exactly
     * "Hindi", up to its first "=", as the "url" preference. It then offers a retry so
     * StationListTask posts again under that path.
     */
    public class HindiUrlTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog;
        LiveTrainMainActivity owner;
        LiveTrainMainActivity activity;
        public HindiUrlTask(LiveTrainMainActivity owner,LiveTrainMainActivity activity){
            progressDialog = new ProgressDialog(activity);
            this.owner = owner;
            this.activity= activity;
        }
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog.setMessage("Loading Station Detail...");
            progressDialog.setOnCancelListener(new HindiCancelListener(this,this));
            progressDialog.show();
        }
        class HindiCancelListener implements DialogInterface.OnCancelListener{
            final HindiUrlTask task;
            final HindiUrlTask owner;
            HindiCancelListener(HindiUrlTask owner,HindiUrlTask task){
                this.owner = owner;
                this.task= task;
            }
            public void onCancel(DialogInterface dialog) {
                // Mirrors the station task's cancel: cancels through the activity's hindiUrlTask
                // field, disconnects the shared client and closes the screen.
                task.activity.hindiUrlTask.cancel(true);
                task.activity.trainEnquiryClient.disconnectQuietly();
                task.activity.finish();
            }
        }
        protected String requestHomePage(String... val) {
            return activity.trainEnquiryClient.fetchPage("http://enquiry.indianrail.gov.in/mntes/","http://www.indianrail.gov.in");
        }
        protected String fetchHomePage(String... val){
            return this.requestHomePage(val);
        }
        protected void parseHindiLink(String content){
            progressDialog.dismiss();
            try {
                Elements links = Jsoup.parse(content).getElementsByTag("A");
                for (int i = 0; i < links.size(); i++) {
                    if (links.get(i).text().equals("Hindi")) {
                        // the part of the link before "=" is the current page path
                        String link = (links.get(i).attr("href")).split("=")[0];
                        SharedPreferences sh = activity.getSharedPreferences("liveURL",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sh.edit();
                        editor.putString("url", link);
                        // commit writes synchronously, so the path is stored before the Retry
                        // button can read it.
                        editor.commit();
                        activity.showRetryDialog();
                        // Only the first match is used. If no link reads "Hindi", nothing is
                        // stored and no dialog appears, with the progress dialog already
                        // dismissed.
                        break;
                    }
                }
            }catch (Exception e){
                // Any exception while parsing ends in an alert whose Close finishes the screen.
                activity.showAlert("Error- Please try aftre some time !!");
            }
        }
        protected void dispatchResult(String result){
            super.onPostExecute(result);
            this.parseHindiLink(result);
        }
        protected String runInBackground(String... value){
            return this.fetchHomePage(value);
        }
        protected void handleResult(String result){
            this.dispatchResult(result);
        }
        @Override
        protected String doInBackground(String... val) {
            return this.runInBackground(val);
        }

        @Override
        protected void onPostExecute(String result) {
            this.handleResult(result);
        }
    }
    class TrainNoTextWatcher implements TextWatcher {
        final LiveTrainMainActivity owner;
        final LiveTrainMainActivity activity;
        TrainNoTextWatcher(LiveTrainMainActivity owner,LiveTrainMainActivity activity){
            this.owner = owner;
            this.activity=activity;
        }
        public void afterTextChanged(Editable s) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Exactly five, not at least five: typing a sixth digit fetches nothing, while
            // deleting back to five fetches again.
            if(s.length()==5){
                activity.fetchStationList();
            }
        }
    }
}
