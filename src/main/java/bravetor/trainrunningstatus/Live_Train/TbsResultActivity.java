/*
 * Shows the trains from a between-stations search as a list sorted by departure time and lets the
 * user pick one. onCreate parses the '^'-separated, '~'-delimited reply in the "mess" extra into
 * TrainInfo objects kept in trains, and TrainListAdapter renders them row by row. A row click
 * copies the train's number, end stations, run days and a preferred class into activity fields. It
 * also moves the "date" extra forward to a running day and then opens a choice dialog. That
 * dialog's listener reads trainNumber back to open the schedule screen or return to the main
 * screen, so the click must set it first.
 */
package bravetor.trainrunningstatus.Live_Train;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.trainrunningstatus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TbsResultActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and then sorted. The adapter and the click listener both index into
     * it by list position, so its order is the order shown.
     */
    private List<TrainInfo> trains = new ArrayList<TrainInfo>();
    String selectedDeparture = "";
    /**
     * selectedDate is still null when journeyDate is initialised from it, so journeyDate stays
     * null until onCreate parses the "date" extra. selectedDate is overwritten on every row click.
     */
    Date selectedDate, journeyDate = selectedDate;
    private CharSequence dayLabel;
    private String runDays;
    String selectedArrival = "", selectedClass = "", trainNumber = "";

    /**
     * True only when index lies inside flags and that element is exactly "1". A flag array shorter
     * than expected yields no label instead of throwing ArrayIndexOutOfBoundsException.
     */
    private static boolean isFlagSet(String[] flags, int index)
    {
        return index < flags.length && flags[index].equals("1");
    }

    /**
     * Splits runningDays with split("") and reads elements 1 through 7 as Monday through Sunday.
     * Each set day appends its three-letter name and a space, except Sun. A train flagged on every
     * day therefore gives exactly "Mon Tue Wed Thu Fri Sat Sun", the string getView tests for.
     */
    private String formatDays(String runningDays)
    {
        String[] temp = runningDays.split("");
        String daysFormatted= "";

        if(isFlagSet(temp, 1))
            daysFormatted += "Mon ";
        if(isFlagSet(temp, 2))
            daysFormatted += "Tue ";
        if(isFlagSet(temp, 3))
            daysFormatted += "Wed ";
        if(isFlagSet(temp, 4))
            daysFormatted += "Thu ";
        if(isFlagSet(temp, 5))
            daysFormatted += "Fri ";
        if(isFlagSet(temp, 6))
            daysFormatted += "Sat ";
        if(isFlagSet(temp, 7))
            daysFormatted += "Sun";

        return daysFormatted;
    }

    /**
     * Uses the same scheme as formatDays over elements 1 to 8, but element 5 is not tested. Every
     * label except "3E" carries a trailing space; onItemClick only uses contains, so the spaces do
     * not affect the class it picks.
     */
    private String formatClasses(String availableClasses)
    {
        String[] temp = availableClasses.split("");
        String classesFormatted= "";

        if(isFlagSet(temp, 1))
            classesFormatted += "1A ";
        if(isFlagSet(temp, 2))
            classesFormatted += "2A ";
        if(isFlagSet(temp, 3))
            classesFormatted += "3A ";
        if(isFlagSet(temp, 4))
            classesFormatted += "CC ";
        if(isFlagSet(temp, 6))
            classesFormatted += "SL ";
        if(isFlagSet(temp, 7))
            classesFormatted += "2S ";
        if(isFlagSet(temp, 8))
            classesFormatted += "3E";

        return classesFormatted;
    }

    /**
     * Renders one TrainInfo per row from the activity's trains list. In this file both constructor
     * arguments are the same activity, and only activityRef is read.
     */
    class TrainListAdapter extends ArrayAdapter<TrainInfo> {
        final TbsResultActivity hostActivity;
        final TbsResultActivity activityRef;

        public TrainListAdapter(TbsResultActivity hostActivity, TbsResultActivity activityRef) {
            super(activityRef, R.layout.tbs_result, activityRef.trains);
            this.hostActivity = hostActivity;
            this.activityRef = activityRef;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the ListView supplies one and inflates tbs_result only
            // when convertView is null.
            View itemView = convertView;
            if (itemView == null) {
                itemView = activityRef.getLayoutInflater().inflate(
                        R.layout.tbs_result, parent, false);
            }

            // Odd positions get a light tint and even ones are reset to transparent. The reset is
            // needed because a recycled view may still carry the tint from an odd row it showed
            // before.
            if(position%2 != 0)
                itemView.setBackgroundColor(Color.rgb(243, 234, 243));
            else
                itemView.setBackgroundColor(Color.TRANSPARENT);

            TrainInfo currentTrain = activityRef.trains.get(position);

            TextView tvTrainNo = (TextView) itemView.findViewById(R.id.tvtnum);
            tvTrainNo.setText(currentTrain.getTrainNumber().toString());

            TextView tvTrainName = (TextView) itemView.findViewById(R.id.tvtname);
            String trainName = currentTrain.getTrainName().toString();
            // Example: a train named X with the 3A and SL flags set shows as "X- 3A SL " in this
            // field.
            tvTrainName.setText(trainName + "- " + activityRef.formatClasses(currentTrain.getClassCode()));

            TextView tvTrainType = (TextView) itemView.findViewById(R.id.tvttype);
            tvTrainType.setText(currentTrain.getTrainType().toString());

            TextView tvTDor = (TextView) itemView.findViewById(R.id.tvtdor);
            String daysFormatted = activityRef.formatDays(currentTrain.getRunDays().toString());
            // Only the exact all-seven string shows "Run Daily". Any other pattern shows the day
            // list.
            if(daysFormatted.equals("Mon Tue Wed Thu Fri Sat Sun"))
                daysFormatted = "Run Daily";

            tvTDor.setText(daysFormatted);

            TextView tvFromCode = (TextView) itemView.findViewById(R.id.tvtfrm);
            tvFromCode.setText(currentTrain.getFromCode().toString() + "- " + currentTrain.getFromName().toString());

            TextView tvDepartT = (TextView) itemView.findViewById(R.id.tvtdepf);
            tvDepartT.setText(currentTrain.getDepartTime().toString());

            TextView tvStationCode = (TextView) itemView.findViewById(R.id.tvtto);
            tvStationCode.setText(currentTrain.getToCode().toString() + "- " + currentTrain.getToName().toString());

            TextView tvArriveT = (TextView) itemView.findViewById(R.id.tvtarrt);
            tvArriveT.setText(currentTrain.getArrivalTime().toString());

            TextView tvJTime = (TextView) itemView.findViewById(R.id.tvtjtime);
            tvJTime.setText(currentTrain.getJourneyTime().toString());

            TextView tvSourceCode = (TextView) itemView.findViewById(R.id.tvtsrc);
            tvSourceCode.setText(currentTrain.getSourceCode().toString());

            TextView tvDestCode = (TextView) itemView.findViewById(R.id.tvtdstn);
            tvDestCode.setText(currentTrain.getDestCode().toString());

            return itemView;
        }
    }

    /**
     * ArrayAdapter keeps a reference to trains rather than a copy, so this must run after onCreate
     * has filled and sorted the list.
     */
    private void setupList() {
        ListView lvTBS = (ListView) findViewById(R.id.TBS_list);
        ListAdapter trainListAdapter = new TrainListAdapter(this, this);
        lvTBS.setAdapter(trainListAdapter);
    }

    private void setupItemClick() {
        ListView lvTBS = (ListView) findViewById(R.id.TBS_list);
        lvTBS.setOnItemClickListener(new TrainItemClickListener(this,this));
    }

    class TrainItemClickListener implements AdapterView.OnItemClickListener {
        TbsResultActivity activityRef;
        final TbsResultActivity hostActivity;
        TrainItemClickListener(TbsResultActivity hostActivity, TbsResultActivity activityRef) {
            this.hostActivity = hostActivity;
            this.activityRef = activityRef;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // position indexes trains directly, which lines up with the rows because the adapter
            // reads the same list in the same order.
            TrainInfo currentTrain = activityRef.trains.get(position);

            // trainNumber is written through activityRef while the fields below use the enclosing
            // instance; here both are the same activity.
            activityRef.trainNumber = currentTrain.getTrainNumber();

            selectedDeparture = currentTrain.getFromName();
            selectedArrival = currentTrain.getToName();
            // Day names from formatDays are matched below against the English "EEE" weekday of the
            // date.
            runDays = formatDays(currentTrain.getRunDays().toString());
            selectedDate = journeyDate;
            dayLabel = new SimpleDateFormat("EEE", Locale.ENGLISH).format(selectedDate);
            // move forward, at most six days, to a day on which the train runs
            int guard = 0;
            do{
                // Example: journeyDate is a Wednesday and runDays is "Fri ". Wed fails, so
                // selectedDate moves to Thursday (guard 1). Thu fails, so it moves to Friday
                // (guard 2). The next check finds "Fri" and breaks.
                if(runDays.contains(dayLabel))
                    break;
                else
                {
                    // Adds one day. The loop stops after six advances. If no earlier day matched,
                    // selectedDate ends six days after journeyDate.
                    selectedDate = new Date(selectedDate.getTime() + DateUtils.DAY_IN_MILLIS);
                    dayLabel = new SimpleDateFormat("EEE", Locale.ENGLISH).format(selectedDate);
                    guard++;
                }
            }while(guard < 6);

            // Picks a single class in the fixed preference order SL, 3A, CC, 2S, 3E. If the train
            // has only 1A or 2A, nothing matches and selectedClass keeps the whole label string,
            // for example "1A 2A ".
            selectedClass = formatClasses(currentTrain.getClassCode());
            if(selectedClass.contains("SL"))
                selectedClass = "SL";
            else if(selectedClass.contains("3A"))
                selectedClass = "3A";
            else if(selectedClass.contains("CC"))
                selectedClass = "CC";
            else if(selectedClass.contains("2S"))
                selectedClass = "2S";
            else if(selectedClass.contains("3E"))
                selectedClass = "3E";

            // The dialog opens only after trainNumber is set, since its listener reads that field.
            hostActivity.showSearchDialog();
        }
    }

    /**
     * Starts TrainSchaduleActivity with the given value in the "mess" extra; the choice dialog
     * passes the selected train's number.
     */
    public void openSchedule(String trainDetail) {
        Intent intent = new Intent(this, TrainSchaduleActivity.class);
        intent.putExtra("mess", trainDetail);
        startActivity(intent);
    }

    /**
     * Handles a tap in the choice dialog. Index 0 opens the schedule for trainNumber, index 1 goes
     * back to the main screen, and any other index only closes the dialog.
     */
    class SearchOptionListener implements DialogInterface.OnClickListener
    {
        final TbsResultActivity hostActivity;
        final TbsResultActivity activityRef;
        SearchOptionListener(TbsResultActivity hostActivity, TbsResultActivity activityRef)
        {
            this.hostActivity = hostActivity;
            this.activityRef = activityRef;
        }
        @Override
        public void onClick(DialogInterface dialog, int selected)
        {
            if(selected == 0)
            {
                hostActivity.openSchedule(hostActivity.trainNumber);
            }
            else if(selected == 1)
            {
                hostActivity.returnToMain();
            }
            // Dismissed in every case, because a single-choice list reports the tap without
            // closing the dialog itself.
            dialog.dismiss();
        }
    }

    public void showSearchDialog()
    {
        AlertDialog.Builder popUp = new AlertDialog.Builder(this);
        popUp.setTitle("Search For");
        String[] options = getResources().getStringArray(R.array.entries_list_preference_Search);
        ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, options);
        // Item 0 is shown pre-checked. The listener fires only on a tap, so showing the dialog
        // does not navigate by itself.
        popUp.setSingleChoiceItems(optionsAdapter, 0,
                new SearchOptionListener(this,this));
        AlertDialog alertDialog = popUp.create();
        alertDialog.show();
    }

    /**
     * Opens LiveTrainMainActivity and passes the current trainNumber under "mess", the same key
     * openSchedule uses.
     */
    public void returnToMain(){
        Intent intent = new Intent(this, LiveTrainMainActivity.class);
        intent.putExtra("mess", trainNumber);
        startActivity(intent);
    }

    /**
     * Raw Comparator: compare casts both arguments to TrainInfo and delegates to compareTrains,
     * which orders them by the compareTo of their departure-time values.
     */
    class TrainComparator implements Comparator {
        TbsResultActivity activityRef;
        final TbsResultActivity hostActivity;
        TrainComparator(TbsResultActivity hostActivity, TbsResultActivity activityRef) {
            this.hostActivity = hostActivity;
            this.activityRef = activityRef;
        }

        public int compareTrains(TrainInfo lhs, TrainInfo rhs) {
            return lhs.getDepartTime().compareTo(rhs.getDepartTime());
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareTrains((TrainInfo) arg0, (TrainInfo) arg1);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs_result);

         Intent ptIntent = getIntent();

         // Uses the same d/M/yyyy pattern that TrainBtwStationActivity writes into its date label.
         // A parse failure is swallowed, which leaves journeyDate unchanged.
         SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");
         String mess = ptIntent.getStringExtra("mess");
         try{
             journeyDate = sdf.parse(ptIntent.getStringExtra("date").toString());
         }catch (Exception e){
         }

         // Records are separated by '^' and fields by '~'. Fewer than two records means there is
         // no train data, so the screen reports an error and finishes.
         String[] data = mess.split("\\^");
        if(data.length > 1) {
            for (int i = 0; i < data.length; i++) {
                String[] train = data[i].split("~");
                // Record 0 is a header. When it has at least five fields, it is shown as fields 2
                // and 1, then "to", then fields 4 and 3.
                if (i == 0) {
                    if (train.length > 4) {
                        TextView tvTD = (TextView) findViewById(R.id.header);
                        tvTD.setText("Trains Between Station " + train[2]+"- "+ train[1] + " to " + train[4]+"- "+ train[3]);
                    }
                } else if (train.length > 32) {
                    trains.add(new TrainInfo(train[0], train[1], train[32], train[13], train[6], train[7], train[10], train[8], train[9], train[11], train[12], train[2]+ "- " + train[3], train[4]+ "- " + train[5], train[21]));
                }
            }

            // Sorting must come before setupList so that the rows and the click positions share
            // the same departure order.
            Collections.sort(trains, new TrainComparator(this, this));
            setupList();
            setupItemClick();
            Toast.makeText(this, "Click on Train to get more details", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Also reached when the reply contains no '^' at all; the activity finishes right
            // after the toast.
            Toast.makeText(this, "Error- plz try after some time", Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

 }
