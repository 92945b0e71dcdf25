/*
 * Menu screen with three image buttons: one opens LiveTrainAllstatus, one opens My_pnr and one
 * closes the screen. A full-screen interstitial ad is requested when the screen is created. After
 * either navigation button is tapped, the ad is shown if it has loaded. Closing the ad requests a
 * new one, so later taps can show one too.
 */
package bravetor.trainrunningstatus.Live_Train;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import bravetor.trainrunningstatus.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity4 extends AppCompatActivity
{
    ImageView inquiryButton;
    ImageView pnrButton;
    ImageView backButton;

    private InterstitialAd interstitialAd;
    /**
     * Must run after setContentView, because it looks up the layout's views.
     */
    private void setupClickListeners()
    {
        inquiryButton = (ImageView) findViewById(R.id.inquiry);
        pnrButton = (ImageView) findViewById(R.id.pnr);
        backButton = (ImageView) findViewById(R.id.back);
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity4.this,LiveTrainAllstatus.class);
                startActivity(intent);
                // The target screen starts first; the ad appears on top only if it finished
                // loading.
                showInterstitialIfReady();
            }
        });
        pnrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity4.this,My_pnr.class);
                startActivity(intent);
                showInterstitialIfReady();

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private InterstitialAd createInterstitialAd() {
        InterstitialAd newInterstitial = new InterstitialAd(this);
        // The ad unit id comes from a string resource.
        newInterstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        newInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown interstitial can't be shown again, so each close requests a new one.
                loadAdRequest();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return newInterstitial;
    }

    /* Requests a new interstitial ad. */
    private void loadAdRequest() {
        AdRequest interstitialAdRequest = new AdRequest.Builder()
                .build();
        // Needs interstitialAd already assigned; onCreate creates it before the first call.
        interstitialAd.loadAd(interstitialAdRequest);
    }

    /* Displays the interstitial ad if it is loaded. */
    private void showInterstitialIfReady() {
        // isLoaded is false while a request is pending or after it fails, so taps then skip the
        // ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash4);
        // Created before loadAdRequest and the click listeners, since both use this field.
        interstitialAd = createInterstitialAd();
        loadAdRequest();
        setupClickListeners();
    }
}
