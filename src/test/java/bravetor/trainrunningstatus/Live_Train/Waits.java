/*
 * Turns the app's asynchronous work into blocking waits. until polls a condition and drains the
 * main looper between checks, so results posted from background threads get applied. The alert
 * helpers build on it to find, read and press the newest dialog.
 */
package bravetor.trainrunningstatus.Live_Train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the main looper until the app's background requests (to the stand-in server) have delivered
 * what a test waits for, and reads the app's alerts.
 */
final class Waits {
    private Waits() {
    }

    static void until(BooleanSupplier condition) {
        // The 20-second limit turns a request that never answers into a failing test instead of a
        // hung run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle after the condition holds runs whatever was posted alongside the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a support AlertDialog to show and returns it. */
    static AlertDialog alert() {
        until(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof AlertDialog && latest.isShowing();
        });
        // The newest dialog is read again after the wait, so an older alert is not returned once a
        // newer one exists.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses Retry on the "Server Busy" alert, waits for the next one and presses its Cancel. */
    static void retryThenCancel() {
        AlertDialog busy = alert();
        assertEquals("Server Busy. Please retry after some time", message(busy));
        press(busy, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = alert();
        assertNotSame(busy, again);
        press(again, DialogInterface.BUTTON_NEGATIVE);
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The idle runs what the click handler posts, such as a retry's new request.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
