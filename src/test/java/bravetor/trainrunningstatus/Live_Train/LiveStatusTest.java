/*
 * Exercises the live running status flow under Robolectric. The main screen loads a train's
 * stations and date choices, checks the number and the chosen day against the running days, then
 * starts the result screen with an encoded query in the "mess" extra. The result screen's liveTask
 * fetches and parses the status page into labelled rows. Requests run off the main thread and post
 * back to the main looper, so every helper waits through Waits.
 */
package bravetor.trainrunningstatus.Live_Train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import bravetor.trainrunningstatus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J3, J4, J5 and J14 against the stand-in enquiry server. */
@RunWith(RobolectricTestRunner.class)
public class LiveStatusTest {

    /**
     * Setting the text alone starts the station lookup, with no click. The helper returns once the
     * station spinner has an adapter, which is when the answer has been applied.
     */
    private static LiveTrainMainActivity withStations(String trainNo) {
        LiveTrainMainActivity main = Robolectric.setupActivity(LiveTrainMainActivity.class);
        main.trainNoInput.setText(trainNo);
        Spinner stations = (Spinner) main.findViewById(R.id.ddlST);
        Waits.until(() -> stations.getAdapter() != null);
        return main;
    }

    /**
     * Saves "old?opt" as the page path under "liveURL", and the stale-path test expects the app to
     * replace it with "q?opt". commit rather than apply writes it synchronously before the next
     * lookup reads it.
     */
    private static LiveTrainMainActivity withStalePath() {
        LiveTrainMainActivity main = Robolectric.setupActivity(LiveTrainMainActivity.class);
        main.getSharedPreferences("liveURL", Context.MODE_PRIVATE).edit().putString("url", "old?opt").commit();
        return main;
    }

    /**
     * Selects the first of today, yesterday and tomorrow whose English weekday is (or, with runs
     * false, is not) among days, and returns that date.
     */
    private static Date selectDay(LiveTrainMainActivity main, String days, boolean runs) {
        // The offsets run today, yesterday, tomorrow, matching date spinner positions 0, 1 and 2,
        // so the loop index doubles as the spinner position; 86400000 ms is one day.
        for (int i = 0; i < 3; i++) {
            Date day = new Date(System.currentTimeMillis() + new long[] {0, -86400000L, 86400000L}[i]);
            // English weekday names match the day list under any device language. Example: days
            // "Tue Sat" with runs false on a Tuesday skips today (Tue is listed) and selects
            // yesterday, Monday, at position 1.
            if (days.contains(new SimpleDateFormat("EEE", Locale.ENGLISH).format(day)) == runs) {
                ((Spinner) main.findViewById(R.id.ddlDate)).setSelection(i);
                return day;
            }
        }
        throw new AssertionError("no such day in " + days);
    }

    private static LiveTrainResultActivity result(String query) {
        return Robolectric.buildActivity(LiveTrainResultActivity.class,
                new Intent().putExtra("mess", query)).setup().get();
    }

    private static String text(LiveTrainResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int colour(LiveTrainResultActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void trainNumberFetchesStationsAndDates() {
        LiveTrainMainActivity main = withStations("12401");
        Spinner stations = (Spinner) main.findViewById(R.id.ddlST);
        assertEquals(5, stations.getAdapter().getCount());
        assertEquals("NEW DELHI -NDLS", stations.getAdapter().getItem(0));
        assertEquals("HOWRAH JN -HWH", stations.getAdapter().getItem(4));
        Spinner dates = (Spinner) main.findViewById(R.id.ddlDate);
        assertEquals("Today", dates.getAdapter().getItem(0).toString());
        assertEquals("Yesterday", dates.getAdapter().getItem(1).toString());
        assertEquals("Tomorrow", dates.getAdapter().getItem(2).toString());
    }

    @Test
    public void unknownTrainAlertsAndWrongLengthSetsError() {
        LiveTrainMainActivity main = Robolectric.setupActivity(LiveTrainMainActivity.class);
        main.trainNoInput.setText("1234");
        // getLiveTR1 is the Get button's handler, called with a null view; with four digits it
        // sets an error on the field and starts nothing.
        main.getLiveTR1(null);
        assertEquals("Enter Valid 5 digit Train No", main.trainNoInput.getError().toString());

        // A five-digit number starts the lookup from the text change; the rejection comes as an
        // alert whose positive button closes the screen.
        main.trainNoInput.setText("99999");
        AlertDialog alert = Waits.alert();
        assertEquals("Invalid Train No !!", Waits.message(alert));
        Waits.press(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void getOpensLiveStatusWithTheComputedRows() {
        LiveTrainMainActivity main = withStations("12401");
        ((Spinner) main.findViewById(R.id.ddlST)).setSelection(1);
        main.getLiveTR1(null);
        Intent next = shadowOf(main).getNextStartedActivity();
        String today = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        assertTrue(next.getStringExtra("mess"), next.getStringExtra("mess").startsWith(
                "trainNo=12401&jStation=CNB%23false&arrDepFlag=A&jDate=" + today));

        // Builds the result screen from the very intent the main screen started, so the query
        // crosses screens as it does in the app.
        LiveTrainResultActivity live = Robolectric.buildActivity(LiveTrainResultActivity.class, next).setup().get();
        Waits.until(() -> live.liveTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("12401 EASTERN RAJDHANI", text(live, R.id.tna));
        assertEquals("Journey Station- KANPUR CENTRAL (CNB)", text(live, R.id.tstn));
        assertEquals(today + " 21:30", text(live, R.id.tsarr));
        assertEquals(today + " 21:55", text(live, R.id.tearr));
        assertEquals(today + " 22:00", text(live, R.id.tedep));
        assertEquals("Delayed by 0 Hr 25 Min", text(live, R.id.tadel));
        // Opaque red for a nonzero delay, while the on-time test expects 0xFF088A08 on the same
        // rows.
        assertEquals(0xFFFF0000, colour(live, R.id.tadel));
        assertEquals("PF. 1", text(live, R.id.txttpf));

        ((TextView) live.findViewById(R.id.tna)).setText("");
        live.getRefresh(null);
        Waits.until(() -> live.liveTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("12401 EASTERN RAJDHANI", text(live, R.id.tna));
    }

    @Test
    public void onTimeTrainShowsGreenDelays() {
        LiveTrainResultActivity live = result("trainNo=12302&jStation=CNB%23false&arrDepFlag=A&jDate=16-Dec-2026&jDateMap=16-Dec-2026&jDateDay=Wed");
        Waits.until(() -> live.liveTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("On Time", text(live, R.id.tddel));
        assertEquals(0xFF088A08, colour(live, R.id.tadel));
        assertEquals(0xFF088A08, colour(live, R.id.tddel));
        assertEquals("16-Dec-2026 11:10", text(live, R.id.tsdep));
    }

    @Test
    public void dayTheTrainIsNotAtTheStationAlerts() {
        LiveTrainMainActivity main = withStations("14303");
        // Tue and Sat at Varanasi: pick a day it is not there.
        selectDay(main, "Tue Sat", false);
        main.getLiveTR1(null);
        assertEquals("Train touches given station on : Tue Sat", Waits.message(Waits.alert()));
    }

    @Test
    public void answerWithoutTableOffersRetryAndCancelCloses() {
        // This station gets an answer the task reports as server busy; retryThenCancel checks that
        // Retry sends a second request and that Cancel closes the screen.
        LiveTrainResultActivity live = result("trainNo=12401&jStation=BSB%23false&arrDepFlag=A&jDate=16-Dec-2026");
        Waits.retryThenCancel();
        assertTrue(live.isFinishing());
    }

    @Test
    public void stalePagePathIsRefreshedFromTheHomePage() {
        LiveTrainMainActivity main = withStalePath();
        main.trainNoInput.setText("22905");
        // When the retry alert appears, the app has already saved the new path taken from the home
        // page.
        AlertDialog retry = Waits.alert();
        assertEquals("q?opt", main.getSharedPreferences("liveURL", Context.MODE_PRIVATE).getString("url", null));
        Waits.press(retry, DialogInterface.BUTTON_POSITIVE);
        Spinner stations = (Spinner) main.findViewById(R.id.ddlST);
        Waits.until(() -> stations.getAdapter() != null);
        assertEquals(3, stations.getAdapter().getCount());
    }

    @Test
    public void cancellingTheProgressDialogClosesTheScreen() {
        LiveTrainResultActivity live = result("trainNo=12401&jStation=CNB%23false&arrDepFlag=A&jDate=16-Dec-2026");
        // Cancelling the progress dialog must cancel liveTask and finish the screen; the test
        // waits because finishing may only happen once the looper runs.
        live.liveTask.progressDialog.cancel();
        Waits.until(live::isFinishing);
        assertTrue(live.liveTask.isCancelled());
    }

    @Test
    public void cancellingARetryOrThePathRefreshStopsThatRequest() {
        LiveTrainMainActivity main = withStalePath();
        main.trainNoInput.setText("22905");
        AlertDialog retry = Waits.alert();
        // Keeps the task that failed, so the test can check that Retry replaced it and that
        // cancelling the new dialog cancelled that new task.
        LiveTrainMainActivity.StationListTask first = main.stationTask;
        Waits.press(retry, DialogInterface.BUTTON_POSITIVE);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, main.stationTask);
        assertTrue(main.stationTask.isCancelled());

        LiveTrainMainActivity refreshing = withStalePath();
        refreshing.trainNoInput.setText("22905");
        // With a stale path the app starts hindiUrlTask to fetch the page path; cancelling its
        // progress dialog must also close the screen.
        Waits.until(() -> refreshing.hindiUrlTask != null);
        refreshing.hindiUrlTask.progressDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refreshing.hindiUrlTask.isCancelled());
        assertTrue(refreshing.isFinishing());
    }

    @Test
    @Config(qualifiers = "de")
    public void otherDeviceLanguageStillMatchesRunningDaysAndSendsEnglishDates() {
        LiveTrainMainActivity main = withStations("12302");
        // New Delhi on Mon, Wed and Fri: pick a day it is there.
        Date picked = selectDay(main, "Mon Wed Fri", true);
        main.getLiveTR1(null);
        String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(picked);
        String mess = shadowOf(main).getNextStartedActivity().getStringExtra("mess");
        assertTrue(mess, mess.endsWith("&jDate=" + date + "&jDateMap=" + date
                + "&jDateDay=" + new SimpleDateFormat("EEE", Locale.ENGLISH).format(picked)));
    }

    @Test
    public void moreRowsBeforeLastLocationStillShowTheStatus() {
        LiveTrainResultActivity live = result("trainNo=12401&jStation=CNB%23false&arrDepFlag=A&jDate=16-Dec-2026");
        Waits.until(() -> live.liveTask.getStatus() == AsyncTask.Status.FINISHED);
        // Twelve filler rows come before Last Location, so the parser must find that row by its
        // label and not by a fixed position.
        StringBuilder page = new StringBuilder("<table id=\"ResTab\">");
        for (int i = 0; i < 12; i++)
            page.append("<tr><td>Note ").append(i).append("</td><td>-</td></tr>");
        live.liveTask.parseStatus(page + "<tr><td>Last Location</td><td>Departed from CNB</td></tr></table>");
        assertEquals("Departed from CNB", text(live, R.id.tupdt));
    }
}
