/*
 * Shows a menu screen whose four tiles each open another screen and whose back image leaves it,
 * with a Facebook interstitial ad shown on tile clicks. onCreate starts loading the ad before
 * wiring the listeners, and every tile listener first starts its target activity and then calls
 * showInterstitialAd, which shows the ad only when one has finished loading. The single
 * interstitialAd field is reused: once an ad is dismissed the listener loads another into it, so a
 * later click can show an ad again.
 */
package bravetor.trainrunningstatus.Live_Train;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bravetor.trainrunningstatus.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class LiveTrainAllstatus extends AppCompatActivity {
    LinearLayout liveTrainButton;
    LinearLayout findTrainButton;
    LinearLayout scheduleButton;
    LinearLayout newsButton;
    ImageView backButton;
    /**
     * Null until onCreate calls loadInterstitialAd, which is why showInterstitialAd checks it
     * before anything else.
     */
    private InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        // The placement id comes from the fb_interstitial string resource.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load is only logged, with the error code and message; the ad stays
                // unloaded, so later tile clicks navigate without showing it.
                Log.e("abc", "bu"+adError.getErrorCode()+adError.getErrorMessage());
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // reload so the next click has an ad ready
                interstitialAd.loadAd();
            }
        });
        interstitialAd.loadAd();
    }

    private void showInterstitialAd() {
        // If no ad is ready the call does nothing rather than waiting, so navigation does not
        // depend on the ad.
        if (interstitialAd != null && interstitialAd.isAdLoaded())interstitialAd.show();
    }
    /**
     * Also reached from BackClickListener, so the back image behaves the same as the system back
     * key.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_train_allstatus);
        // Loading starts before the listeners are attached so an ad may be ready by the first tile
        // click.
        loadInterstitialAd();
        backButton = (ImageView) findViewById(R.id.fback);
        backButton.setOnClickListener(new BackClickListener(this,this));
        liveTrainButton = (LinearLayout) findViewById(R.id.funLive);
        findTrainButton = (LinearLayout) findViewById(R.id.btnbtnfndTrain);
        scheduleButton = (LinearLayout) findViewById(R.id.btnTrainSchadule);
        newsButton = (LinearLayout)findViewById(R.id.test);
        liveTrainButton.setOnClickListener(new LiveTrainClickListener(this,this));
        findTrainButton.setOnClickListener(new TrainBtwStationClickListener(this,this));
        scheduleButton.setOnClickListener(new SchaduleClickListener(this,this));
        newsButton.setOnClickListener(new NewsClickListener(this,this));
    }
    /**
     * The four tile listeners differ only in their target activity; owner and activity are both
     * this screen, and showInterstitialAd is called on the enclosing instance.
     */
    class NewsClickListener implements View.OnClickListener{
        final LiveTrainAllstatus activity;
        final LiveTrainAllstatus owner;
        NewsClickListener(LiveTrainAllstatus owner,LiveTrainAllstatus activity){
            this.owner = owner;
            this.activity = activity;
        }

        public void onClick(View v) {
            // The screen is started before the ad call, so it opens whether or not an ad is
            // loaded.
            activity.startActivity(new Intent(activity, NewsActivity.class));
            showInterstitialAd();
        }
    }
    class SchaduleClickListener implements View.OnClickListener{
        final LiveTrainAllstatus activity;
        final LiveTrainAllstatus owner;
        SchaduleClickListener(LiveTrainAllstatus owner,LiveTrainAllstatus activity){
            this.owner = owner;
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.startActivity(new Intent(activity, SchaduleActivity.class));
            showInterstitialAd();
        }
    }
    class TrainBtwStationClickListener implements View.OnClickListener{
        final LiveTrainAllstatus activity;
        final LiveTrainAllstatus owner;
        TrainBtwStationClickListener(LiveTrainAllstatus owner,LiveTrainAllstatus activity){
            this.owner = owner;
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.startActivity(new Intent(activity, TrainBtwStationActivity.class));
            showInterstitialAd();
        }
    }

    class LiveTrainClickListener implements View.OnClickListener{
        final LiveTrainAllstatus activity;
        final LiveTrainAllstatus owner;
        LiveTrainClickListener(LiveTrainAllstatus owner,LiveTrainAllstatus activity){
            this.owner = owner;
            this.activity = activity;
        }

        public void onClick(View v) {

            activity.startActivity(new Intent(activity, LiveTrainMainActivity.class));
            showInterstitialAd();
        }
    }
    /**
     * Routes the back image through onBackPressed instead of finishing directly.
     */
    class BackClickListener  implements View.OnClickListener{
        final LiveTrainAllstatus activity;
        final LiveTrainAllstatus owner;
        BackClickListener(LiveTrainAllstatus owner,LiveTrainAllstatus activity){
            this.owner = owner;
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.onBackPressed();
        }
    }
}
