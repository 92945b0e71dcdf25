/*
 * Tests the train schedule flow. SchaduleActivity checks the number and starts
 * TrainSchaduleActivity with it in the "mess" extra; that screen fetches the route on fetchTask
 * and fills the header and the stop list. Every shown schedule is also kept as search history, and
 * picking an entry reopens the saved copy without a request.
 */
package bravetor.trainrunningstatus.Live_Train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bravetor.trainrunningstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J9 and J10 against the stand-in route server. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Returns null when the number is rejected, because no activity was started.
     */
    private static Intent askFor(SchaduleActivity search, String trainNo) {
        ((ClearableEditText) search.findViewById(R.id.txtTrainno)).setText(trainNo);
        search.getTrainSchedule(null);
        return shadowOf(search).getNextStartedActivity();
    }

    private static TrainSchaduleActivity schedule(Intent intent) {
        return Robolectric.buildActivity(TrainSchaduleActivity.class, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Activity lookups go through the decor view, so one text helper serves both screens and list
     * rows.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void scheduleShowsStopsAndHeader() {
        TrainSchaduleActivity shown = schedule(askFor(Robolectric.setupActivity(SchaduleActivity.class), "14303"));
        Waits.until(() -> shown.fetchTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("14303", text(shown, R.id.tvtnum));
        assertEquals("KASHI EXPRESS", text(shown, R.id.tvtname));
        assertEquals("VARANASI JN- BSB", text(shown, R.id.tvtsrc));
        assertEquals("HOWRAH JN- HWH", text(shown, R.id.tvtdstn));
        assertEquals("EXP", text(shown, R.id.tvttype));
        // The running-days text ends with a space, and the assertion must match it exactly.
        assertEquals("Tu Sat ", text(shown, R.id.tvtdor));
        ListView stops = (ListView) shown.findViewById(R.id.stn_list);
        assertEquals(3, stops.getAdapter().getCount());
        // A null convert view makes the adapter inflate a fresh row, so the texts are read from
        // what it builds for position 2, the last stop.
        View last = stops.getAdapter().getView(2, null, stops);
        assertEquals("3", text(last, R.id.tvSr));
        assertEquals("HWH", text(last, R.id.tvStnCode));
        assertEquals("07:30", text(last, R.id.tvArr));
        assertEquals("2", text(last, R.id.tvDay));
        assertEquals("760", text(last, R.id.tvDistance));
    }

    @Test
    public void wrongLengthSetsErrorAndUnknownTrainOffersRetryAndCancel() {
        SchaduleActivity search = Robolectric.setupActivity(SchaduleActivity.class);
        assertNull(askFor(search, "1234"));
        ClearableEditText field = (ClearableEditText) search.findViewById(R.id.txtTrainno);
        assertEquals("Invalid Train no", field.editText.getError().toString());

        // An unknown number passes the length check, so the schedule screen opens and its failed
        // fetch raises the server busy alert.
        TrainSchaduleActivity shown = schedule(askFor(search, "99999"));
        Waits.retryThenCancel();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void shownSchedulesAreListedShownFromCacheAndCleared() {
        // Three schedules are shown, 12401 twice. The history below holds two entries, so a repeat
        // adds no new one; 22905 sits at position 0 and 12401 at position 1.
        for (String trainNo : new String[] {"12401", "22905", "12401"}) {
            TrainSchaduleActivity shown = schedule(askFor(Robolectric.setupActivity(SchaduleActivity.class), trainNo));
            Waits.until(() -> shown.fetchTask.getStatus() == AsyncTask.Status.FINISHED);
        }
        SchaduleActivity search = Robolectric.setupActivity(SchaduleActivity.class);
        assertEquals("Search History", text(search, R.id.fHead));
        ListView history = (ListView) search.findViewById(R.id.Trn_list);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("22905- GUJARAT SUPERFAST", history.getAdapter().getItem(0));

        shadowOf(history).performItemClick(1);
        Intent cached = shadowOf(search).getNextStartedActivity();
        // A history item passes its stored "number- name" label as the extra; the schedule screen
        // then reads the saved route and never creates fetchTask.
        assertEquals("12401- EASTERN RAJDHANI", cached.getStringExtra("mess"));
        TrainSchaduleActivity shown = schedule(cached);
        assertNull(shown.fetchTask);
        assertEquals("EASTERN RAJDHANI", text(shown, R.id.tvtname));
        assertEquals(5, ((ListView) shown.findViewById(R.id.stn_list)).getAdapter().getCount());

        search.findViewById(R.id.btnClear).performClick();
        assertNull(history.getAdapter());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.btnClear).getVisibility());
        assertEquals("", text(search, R.id.fHead));
    }
}
