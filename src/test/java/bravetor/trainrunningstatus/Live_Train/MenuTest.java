/*
 * Checks both menu screens by clicking each entry and reading which activity the click started
 * from the shadow's started-activity queue, then checks that the back control finishes the screen.
 */
package bravetor.trainrunningstatus.Live_Train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import bravetor.trainrunningstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each click is read right after it
     * happens. It returns null when nothing was started, and getComponent would then throw.
     */
    private static String clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashEntriesOpenTheirScreensAndBackCloses() {
        SplashActivity4 splash = Robolectric.setupActivity(SplashActivity4.class);
        assertEquals(LiveTrainAllstatus.class.getName(), clickAndGetStarted(splash, R.id.inquiry));
        assertEquals(My_pnr.class.getName(), clickAndGetStarted(splash, R.id.pnr));
        // back is a view in the layout, not the system Back key.
        splash.findViewById(R.id.back).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void enquiryMenuEntriesOpenTheirScreensAndBackCloses() {
        LiveTrainAllstatus menu = Robolectric.setupActivity(LiveTrainAllstatus.class);
        assertEquals(LiveTrainMainActivity.class.getName(), clickAndGetStarted(menu, R.id.funLive));
        assertEquals(TrainBtwStationActivity.class.getName(), clickAndGetStarted(menu, R.id.btnbtnfndTrain));
        assertEquals(SchaduleActivity.class.getName(), clickAndGetStarted(menu, R.id.btnTrainSchadule));
        assertEquals(NewsActivity.class.getName(), clickAndGetStarted(menu, R.id.test));
        menu.findViewById(R.id.fback).performClick();
        assertTrue(menu.isFinishing());
    }
}
