/*
 * Lets the user type a train number or pick one from saved search history, then opens
 * TrainSchaduleActivity with that number under "mess". History is read from the "TSA" preferences
 * when the screen is created. The clear button wipes those preferences and redraws the screen.
 */
package bravetor.trainrunningstatus.Live_Train;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bravetor.trainrunningstatus.R;

public class SchaduleActivity extends AppCompatActivity {
    /**
     * Key within the "TSA" preferences that holds the history string.
     */
    private String historyKey = "history";
    /**
     * Assigned only in loadSearchHistory, and only when history exists.
     */
    private ListView trainList;

    /**
     * Shared by the typed-entry path and the history-click path.
     */
    public void openSchedule(String trn) {
        final Intent intent = new Intent(this, TrainSchaduleActivity
                .class);
        intent.putExtra("mess", trn);
        startActivity(intent);
    }


    class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        final SchaduleActivity owner;
        final SchaduleActivity activity;

        HistoryItemClickListener(SchaduleActivity owner, SchaduleActivity activity) {
            this.owner = owner;
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long
                id) {
            // The adapter holds Strings, so each item casts to the train number.
            activity.openSchedule((String) activity.trainList.getItemAtPosition(position));
        }
    }

    /**
     * clear() removes every key in "TSA", not only the history; loadSearchHistory then finds
     * nothing and hides the button and heading.
     */
    public void funClear(View view) {
        SharedPreferences prefs = getSharedPreferences("TSA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().commit(); //edits preferences
        loadSearchHistory();
        trainList.setAdapter(null);
    }


    public void getTrainSchedule(View view) {
        final ClearableEditText messageText = (ClearableEditText) findViewById(R.id
                .txtTrainno);
        // Only the length is checked: "12951" passes, while "1295" or "129510" gets the error;
        // letters are not rejected.
        if (messageText.getText().toString().length() != 5)
            messageText.setError("Invalid Train no");
        else {
            openSchedule(messageText.getText().toString());
        }
    }

    public void loadSearchHistory() {
        // Search history is kept in SharedPreferences as train numbers joined by '^'.
        SharedPreferences prefs = getSharedPreferences("TSA", Context.MODE_PRIVATE);

        String trains = prefs.getString(historyKey, null);
        Button btn = (Button) findViewById(R.id.btnClear);
        TextView text = (TextView) findViewById(R.id.fHead);
        if (trains != null) {
            // split takes a regex in which ^ is an anchor, so it must be escaped; "12951^12002"
            // gives two entries.
            String[] trnsNo = trains.split("\\^");
            btn.setVisibility(View.VISIBLE);
            text.setText("Search History");

            ArrayAdapter adapt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    android.R.id.text1, trnsNo);
            trainList = (ListView) findViewById(R.id.Trn_list);
            trainList.setAdapter(adapt);
            // Each tap opens the schedule for the train number at that row.
            trainList.setOnItemClickListener(new HistoryItemClickListener(this, this));
        } else {
            // No history yet: hide the clear button and the heading.
            btn.setVisibility(View.INVISIBLE);
            text.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the screen; the typed number is not kept.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schadule);
        loadSearchHistory();
    }



}
