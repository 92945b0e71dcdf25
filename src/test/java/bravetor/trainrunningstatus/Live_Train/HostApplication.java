/*
 * Test application whose onCreate marks one service action as unbindable on the Robolectric
 * shadow, so every later bindService call for that action fails for the rest of the run.
 */
package bravetor.trainrunningstatus.Live_Train;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

/**
 * The test host's application (robolectric.properties). The Facebook ad SDK asks Google Play
 * services for an advertising id from its own thread, also while later tests run; this host has
 * no Play services, so binding to them fails as on a device without them.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }
}
