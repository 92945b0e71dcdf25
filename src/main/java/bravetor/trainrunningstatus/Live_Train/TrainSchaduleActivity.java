/*
 * Shows a train's route schedule, either from a cached response or from a fresh download. onCreate
 * reads the "mess" extra. A value containing "-" is treated as a cache key and its stored response
 * is shown directly; any other value is treated as a train number and fetched by RouteFetchTask.
 * The task shows a progress dialog, downloads the route over HTTPS on a background thread and
 * passes the text to showSchedule on the UI thread. showSchedule parses the JSON into the stations
 * list shared with StationAdapter, fills the header views and caches the response. A parse failure
 * opens a dialog whose Retry button starts a new task with trainNumber.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.trainrunningstatus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainSchaduleActivity extends AppCompatActivity {

    /**
     * One client per activity, so the progress dialog's cancel listener can disconnect the request
     * that the background task is blocked on.
     */
    NetworkClient client = new NetworkClient();
    RouteFetchTask fetchTask ;
    /**
     * The same list object is handed to StationAdapter, so showSchedule clears and refills it in
     * place rather than replacing it.
     */
    private List<Station> stations = new ArrayList<>();
    private String trainNumber="";
    /**
     * SharedPreferences key under which the "^"-separated list of cached schedule keys is kept.
     */
    private String trainKey = "history";

    /**
     * Must run after setContentView in showSchedule, because the ListView only exists in the
     * layout inflated there.
     */
    private void setupStationList()
    {
        ListView lvStnList = (ListView)findViewById(R.id.stn_list);
        lvStnList.setAdapter(new StationAdapter(this));
    }
    /**
     * Binds each Station to an R.layout.tsd row, reusing convertView when the list recycles a row.
     */
    class StationAdapter extends ArrayAdapter<Station> {

        public StationAdapter(Context context) {
            super(context, R.layout.tsd, TrainSchaduleActivity.this.stations);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView=convertView;
            if(itemView==null) {
                LayoutInflater inflater = TrainSchaduleActivity.this.getLayoutInflater();
                itemView = inflater.inflate(R.layout.tsd, parent, false);
            }

            // Odd positions get a light tint and even ones are made transparent. Both branches set
            // a colour because a recycled row still carries its previous background.
            if (position % 2 != 0)
                itemView.setBackgroundColor(Color.rgb(243, 234, 243));
            else
                itemView.setBackgroundColor(Color.TRANSPARENT);
            // The serial column is 1-based, so position 0 shows "1".
            Station current = stations.get(position);
            ((TextView) itemView.findViewById(R.id.tvSr)).setText("" + (position + 1));
            ((TextView) itemView.findViewById(R.id.tvStnName)).setText(current.getStationName());
            ((TextView) itemView.findViewById(R.id.tvStnCode)).setText(current.getStationCode());
            ((TextView) itemView.findViewById(R.id.tvArr)).setText(current.getArrivalTime());
            ((TextView) itemView.findViewById(R.id.tvDep)).setText(current.getDepartureTime());
            ((TextView) itemView.findViewById(R.id.tvDay)).setText(current.getDayNumber().toString());
            ((TextView) itemView.findViewById(R.id.tvDistance)).setText(current.getDistance().toString());

            return itemView;
        }

    }

    /**
     * Takes the train number as its first parameter. doInBackground runs the blocking fetch off
     * the UI thread, while onPreExecute and onPostExecute run on the UI thread, where the dialog
     * and views can be touched.
     */
    public class RouteFetchTask extends AsyncTask<String, Void, String> {

        /**
         * Created with the task, shown in onPreExecute and dismissed in onRouteLoaded. Cancelling
         * it goes to DialogCancelListener.
         */
        public ProgressDialog dialog = new ProgressDialog(TrainSchaduleActivity.this);

        TrainSchaduleActivity activity;

        final TrainSchaduleActivity context;

        public RouteFetchTask(TrainSchaduleActivity context,TrainSchaduleActivity activity)
        {
            this.context = context;
            this.activity=activity;
        }
        protected void onPostExecute( String result)
        {
            super.onPostExecute(result);
            onRouteLoaded(result);
        }
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog.setMessage("Loading ...");
            dialog.setOnCancelListener(new DialogCancelListener(this,this));
            dialog.show();
        }

        class DialogCancelListener implements DialogInterface.OnCancelListener
        {
            final RouteFetchTask owner;
            final RouteFetchTask task;

            DialogCancelListener(RouteFetchTask owner, RouteFetchTask task)
            {
                this.owner = owner;
                this.task = task;
            }
            /**
             * Cancels the task stored in activity.fetchTask, disconnects the shared client so the
             * blocking read is cut off, and closes the activity. Because the task is cancelled,
             * AsyncTask skips onPostExecute, so showSchedule does not run afterwards.
             */
            public void onCancel(DialogInterface dialog)
            {
                task.activity.fetchTask.cancel(true);
                task.activity.client.disconnectQuietly();
                task.activity.finish();
            }
        }
        protected String doInBackground(String... param)
        {
            return loadRoute(param);
        }

        private String loadRoute(String... rn)
        {
            return fetchRoute(rn);
        }
        private String fetchRoute(String... rn)
        {
            // The train number is appended as the trainno query value without URL encoding.
            String url="https://railenquiry.in/enquiry/route.php?trainno="+rn[0];
            // A failed request returns exception text or "Done" instead of JSON, which makes the
            // JSONObject constructor in showSchedule throw and shows the retry dialog.
            return activity.client.fetchPageSecure(url,"http://railenquiry.in");
        }

        /**
         * Called from onPostExecute on the UI thread; the progress dialog is removed before the
         * schedule or the error dialog is shown.
         */
        private void onRouteLoaded(String result)
        {
            dialog.dismiss();
            activity.showSchedule(result);
        }



    }
    /**
     * Expects top-level trainno, trainname, fromname, fromcode, toname, tocode, a stations array
     * and a traininfo object. A missing key, a non-JSON string or a non-integer dayno or distance
     * throws, and either catch shows the server error dialog.
     */
    public void showSchedule(String result)
    {
        try
        {
            JSONObject obj = new JSONObject(result);

            try
            {

                JSONArray stnlist = obj.getJSONArray("stations");
                // Cleared first so a retry after an earlier parse does not append a second copy of
                // the route.
                stations.clear();
                for(int i=0;i<stnlist.length();i++)
                {
                    JSONObject stiobj = stnlist.getJSONObject(i);
                    // dayno and distance go through toString and parseInt, so both 2 and "2" parse
                    // to 2, while a value like 12.5 throws NumberFormatException.
                    stations.add(new Station(stiobj.get("stcode").toString(),stiobj.get("stname").toString(),stiobj.get("arrival").toString(),stiobj.get("departure").toString(),Integer.parseInt(stiobj.get("dayno").toString()),Integer.parseInt(stiobj.get("distance").toString())));
                }

                // The layout is swapped in only after every station has parsed, so a failure in
                // the loop leaves the earlier screen in place.
                setContentView(R.layout.activity_train_schadule);
                setupStationList();

                TextView tvtnum = (TextView)findViewById(R.id.tvtnum);
                tvtnum.setText(obj.get("trainno").toString());

                TextView tvtname = (TextView)findViewById(R.id.tvtname);
                tvtname.setText(obj.get("trainname").toString());
                // Cache key of the form "number- name", for example "12345- Mail". Its "-" is what
                // onCreate uses to tell a cached key from a plain train number.
                String key = obj.get("trainno").toString()+"- "+obj.get("trainname").toString();

                TextView tvtsrc = (TextView)findViewById(R.id.tvtsrc);
                tvtsrc.setText(obj.get("fromname").toString()+"- "+ obj.get("fromcode"));

                TextView tvtdstn = (TextView)findViewById(R.id.tvtdstn);
                tvtdstn.setText(obj.get("toname").toString()+"- "+ obj.get("tocode"));

                // obj now points at the nested traininfo object, so every top-level field has to
                // be read before this line.
                obj = obj.getJSONObject("traininfo");

                TextView tvttype = (TextView)findViewById(R.id.tvttype);
                tvttype.setText(obj.get("traintype").toString().toUpperCase());


                // Each day flag equal to "1" appends its abbreviation and a space, and Sunday is
                // added without one. For example, mon, wed and sun set gives "Mon Wen Sun".
                String dos = "";

                if(obj.get("mon").toString().equals("1"))
                    dos = "Mon ";

                if(obj.get("tue").toString().equals("1"))
                    dos = dos+"Tu ";

                if(obj.get("wed").toString().equals("1"))
                    dos = dos+"Wen ";

                if(obj.get("thr").toString().equals("1"))
                    dos = dos+"Th ";

                if(obj.get("fri").toString().equals("1"))
                    dos = dos+"Fri ";

                if(obj.get("sat").toString().equals("1"))
                    dos = dos+"Sat ";

                TextView tvtdor = (TextView)findViewById(R.id.tvtdor);
                if(obj.get("sun").toString().equals("1"))
                    dos = dos+"Sun";
                tvtdor.setText(dos);

                // Runs only after the whole response has parsed and been displayed, so only
                // responses that parse are cached.
                cacheSchedule(result,key);

            }
            catch(Exception e)
            {
                showServerError();
            }



        }
        catch (Exception e)
        {
            showServerError();
        }

    }


    // Keeps a "^"-separated list of cached schedules and stores the raw response under "<key>_data"
    public void cacheSchedule(String result,String key)
    {
        // A key already present as a whole entry is not added again. New keys are prepended, so
        // "B" after "A" gives "B^A", newest first.
        String arrangement = getSharedPreferences("TSA",MODE_PRIVATE).getString(trainKey,null);
        if(arrangement==null)
            arrangement = key;
        else
        {
            // Wrapping both sides in "^" matches only whole entries. For example, "1- A" is not
            // found in "11- A^2- B" because "^1- A^" never occurs.
            if(!("^"+arrangement+"^").contains("^"+key+"^"))
                arrangement = key+"^"+arrangement;
        }

        SharedPreferences.Editor e = getSharedPreferences("TSA",MODE_PRIVATE).edit();
        e.putString(trainKey,arrangement);
        // The response is written even when the key already exists in the list, so a repeat fetch
        // refreshes the cached data.
        e.putString(key+"_data",result);
        // commit writes synchronously on the UI thread before returning.
        e.commit();
    }

    /**
     * Retry starts a new RouteFetchTask; Cancel shows a toast and closes the activity.
     */
    public void showServerError()
    {
        new AlertDialog.Builder(this).setTitle("Attention")
                .setMessage("Server Busy. Please retry after some time")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Retry", new RetryListener(this,this))
                .setNegativeButton("Cancel",new CancelListener(this,this)).show();
    }

    class RetryListener implements DialogInterface.OnClickListener
    {
        final TrainSchaduleActivity context;
        final TrainSchaduleActivity activity;

        RetryListener(TrainSchaduleActivity context,TrainSchaduleActivity activity)
        {
            this.context = context;
            this.activity=activity;
        }

        public void onClick(DialogInterface dialog,int i)
        {

            // A new task is needed because an AsyncTask instance can execute only once. Storing it
            // in fetchTask lets its dialog's cancel listener cancel this run.
            activity.fetchTask = new RouteFetchTask(context,activity);
            activity.fetchTask.execute(activity.trainNumber);
        }
    }


    class CancelListener implements DialogInterface.OnClickListener
    {
        final TrainSchaduleActivity context;
        final TrainSchaduleActivity activity;

        CancelListener(TrainSchaduleActivity context,TrainSchaduleActivity activity)
        {
            this.context = context;
            this.activity=activity;
        }

        public void onClick(DialogInterface dialog,int i)
        {
            Toast.makeText(activity, "Try again after some time :(", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }



    /**
     * getStringExtra("mess") must return non-null, since contains is called on it. On the cache
     * path trainNumber is overwritten with the stored response, and the schedule is shown only
     * when data exists under "<key>_data".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        String trnum = i.getStringExtra("mess");
        trainNumber = trnum;
        if(trnum.contains("-"))
        {
            trainNumber = getSharedPreferences("TSA",MODE_PRIVATE).getString(trnum+"_data",null);
            if(trainNumber!=null) {
                showSchedule(trainNumber);
            }
        }
        else
        {
            fetchTask = new RouteFetchTask(this,this);
            fetchTask.execute(trnum);

        }

    }
}
