/*
 * Tests the trains-between-stations flow. TrainBtwStationActivity accepts a full "NAME - CODE"
 * entry or a bare code in either field, fetches the list on fetchTask and starts
 * TbsResultActivity, which shows each train with classes, days and times. Picking a train offers
 * its schedule or its live status, and server errors come back as alerts.
 */
package bravetor.trainrunningstatus.Live_Train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bravetor.trainrunningstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6, J7 and J8 against the stand-in erail server. */
@RunWith(RobolectricTestRunner.class)
public class TrainsBetweenTest {

    private static TrainBtwStationActivity search(String from, String to) {
        TrainBtwStationActivity activity = Robolectric.setupActivity(TrainBtwStationActivity.class);
        ((ClearableEditText) activity.findViewById(R.id.stnCodeF)).setText(from);
        ((ClearableEditText) activity.findViewById(R.id.stnCodeT)).setText(to);
        activity.getTrainsBtwStn(null);
        return activity;
    }

    /**
     * The search runs in the background, so the helper waits until an activity has been started.
     * peek leaves the intent queued, and get then removes it.
     */
    private static Intent started(Activity activity) {
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static TbsResultActivity trainList(Intent intent) {
        return Robolectric.buildActivity(TbsResultActivity.class, intent).setup().get();
    }

    @Test
    public void searchListsTrainsByDepartureWithClassesAndDays() {
        // The destination is typed in lower case, yet the header below shows "CNB- KANPUR
        // CENTRAL", so case in the input does not matter.
        TrainBtwStationActivity activity = search("NEW DELHI - NDLS", "kanpur central - cnb");
        Intent intent = started(activity);
        assertEquals(TbsResultActivity.class.getName(), intent.getComponent().getClassName());
        // The date on the search screen is passed on unchanged in the "date" extra.
        assertEquals(((TextView) activity.findViewById(R.id.tvDate)).getText().toString(), intent.getStringExtra("date"));

        TbsResultActivity list = trainList(intent);
        assertEquals("Trains Between Station NDLS- NEW DELHI to CNB- KANPUR CENTRAL",
                ((TextView) list.findViewById(R.id.header)).getText().toString());
        ListView trains = (ListView) list.findViewById(R.id.TBS_list);
        assertEquals(2, trains.getAdapter().getCount());
        View first = trains.getAdapter().getView(0, null, trains);
        assertEquals("12302", rowText(first, R.id.tvtnum));
        assertEquals("GANGA SUPERFAST- 2A 3A SL ", rowText(first, R.id.tvtname));
        assertEquals("Mon Wed Fri ", rowText(first, R.id.tvtdor));
        assertEquals("06:10", rowText(first, R.id.tvtdepf));
        assertEquals("NDLS- NEW DELHI", rowText(first, R.id.tvtsrc));
        View second = trains.getAdapter().getView(1, null, trains);
        assertEquals("12401", rowText(second, R.id.tvtnum));
        // A train that runs every day shows "Run Daily" in place of day names.
        assertEquals("Run Daily", rowText(second, R.id.tvtdor));
        assertEquals("RAJ", rowText(second, R.id.tvttype));
        assertEquals("HWH- HOWRAH JN", rowText(second, R.id.tvtdstn));
    }

    @Test
    public void classFlagsSkipPositionFiveAndDaysFollowTheBoardingStation() {
        // The test name states the rule: class flag position five is skipped, and the days shown
        // are those at the boarding station BRC.
        ListView trains = (ListView) trainList(started(search("BRC", "ADI"))).findViewById(R.id.TBS_list);
        View malwa = trains.getAdapter().getView(0, null, trains);
        assertEquals("11465", rowText(malwa, R.id.tvtnum));
        assertEquals("MALWA LINK EXPRESS- 3A SL 2S 3E", rowText(malwa, R.id.tvtname));
        assertEquals("Mon Thu ", rowText(malwa, R.id.tvtdor));
        assertEquals("GUJARAT SUPERFAST- CC 2S ", rowText(trains.getAdapter().getView(1, null, trains), R.id.tvtname));
    }

    @Test
    public void serverMessagesAndShortInput() {
        // Server messages such as no direct trains or an unknown from station are shown unchanged
        // as the alert text.
        search("HWH", "NDLS");
        assertEquals("No direct trains found", Waits.message(Waits.alert()));
        search("XYZ", "NDLS");
        assertEquals("From station not found", Waits.message(Waits.alert()));

        // A one-character station fails validation before any request, so fetchTask is never
        // created.
        TrainBtwStationActivity shortInput = search("N", "NDLS");
        ClearableEditText from = (ClearableEditText) shortInput.findViewById(R.id.stnCodeF);
        assertEquals("Enter valid Station", from.editText.getError().toString());
        assertNull(shortInput.fetchTask);
    }

    @Test
    public void badAnswerOffersRetry() {
        // A code containing % gets an answer the screen cannot use, which it reports as server
        // busy with a Retry button.
        search("ND%LS", "CNB");
        AlertDialog busy = Waits.alert();
        assertEquals("Server Busy. Please retry after some time", Waits.message(busy));
        assertEquals("Retry", busy.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void pickedTrainOpensItsScheduleOrItsLiveStatus() {
        TbsResultActivity list = trainList(started(search("NDLS", "CNB")));
        ListView trains = (ListView) list.findViewById(R.id.TBS_list);
        // The picker offers the schedule at position 0 and live status at position 1; row 1 is
        // train 12401, which becomes the schedule's "mess" extra.
        shadowOf(trains).performItemClick(1);
        AlertDialog searchFor = Waits.alert();
        searchFor.getListView().performItemClick(null, 0, 0);
        Intent schedule = shadowOf(list).getNextStartedActivity();
        assertEquals(TrainSchaduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("12401", schedule.getStringExtra("mess"));

        shadowOf(trains).performItemClick(0);
        Waits.alert().getListView().performItemClick(null, 1, 1);
        Intent live = shadowOf(list).getNextStartedActivity();
        assertEquals(LiveTrainMainActivity.class.getName(), live.getComponent().getClassName());
        // The live status screen arrives with 12302 filled in and loads that train's four stations
        // on its own.
        LiveTrainMainActivity main = Robolectric.buildActivity(LiveTrainMainActivity.class, live).setup().get();
        assertEquals("12302", main.trainNoInput.getText().toString());
        Spinner stations = (Spinner) main.findViewById(R.id.ddlST);
        Waits.until(() -> stations.getAdapter() != null);
        assertEquals(4, stations.getAdapter().getCount());
    }

    @Test
    public void callerStartedSearchFillsBothStationsAndSearches() {
        // With "auto" set to "1" the screen fills both fields from "from" and "to" and searches
        // without any call to getTrainsBtwStn.
        Intent caller = new Intent().putExtra("auto", "1").putExtra("from", "BHOPAL JN - BPL").putExtra("to", "ADI");
        TrainBtwStationActivity activity = Robolectric.buildActivity(TrainBtwStationActivity.class, caller).setup().get();
        assertEquals("BHOPAL JN - BPL", ((ClearableEditText) activity.findViewById(R.id.stnCodeF)).getText().toString());
        ListView trains = (ListView) trainList(started(activity)).findViewById(R.id.TBS_list);
        assertEquals(1, trains.getAdapter().getCount());
        assertEquals("11465", rowText(trains.getAdapter().getView(0, null, trains), R.id.tvtnum));
    }
}
