/*
 * Shows the railway PNR enquiry web page in a WebView with JavaScript enabled. PnrChromeClient
 * reports load progress through the activity title and progress value. PnrWebViewClient keeps web
 * links in the same view and swaps in a bundled error page when loading fails. The spinner and its
 * label are hidden after a fixed one second, whatever the page's real progress.
 */
package bravetor.trainrunningstatus.Live_Train;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import bravetor.trainrunningstatus.R;

public class My_pnr extends AppCompatActivity {

    /**
     * Lets the chrome client reach the activity's title and progress.
     */
    final Activity activity = this;
    private ProgressBar progressBar;
    private TextView statusText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p);

        final WebView webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        statusText = (TextView) findViewById(R.id.text1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new PnrChromeClient(this));
        webView.setWebViewClient(new PnrWebViewClient(this));
        Handler delayHandler = new Handler();
        // Runs once after 1000 ms, whether or not the page has finished.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);

            }
        }, 1000L);
        webView.loadUrl("https://www.indianrail.gov.in/pnr_Enq.html");
    }



    class PnrChromeClient extends WebChromeClient {
        final My_pnr pnrActivity;
        PnrChromeClient(My_pnr pnrActivity)
        {
            this.pnrActivity=pnrActivity;
        }
        @Override
        public void onProgressChanged(WebView view, int progress) {
            pnrActivity.activity.setTitle("Please Wait loading....");
            // The activity progress range is 0 to 10000, so the WebView's 0 to 100 is scaled by
            // 100; for example, 45 becomes 4500.
            pnrActivity.activity.setProgress(progress * 100);
            // Every update below 100 resets the title to the waiting text.
            if (progress == 100)
                pnrActivity.activity.setTitle("Pnr Status");
        }
    }

    // Shows a local error page when loading fails
    class PnrWebViewClient extends WebViewClient {
        final My_pnr pnrActivity;
        PnrWebViewClient(My_pnr pnrActivity)
        {
            this.pnrActivity=pnrActivity;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failing page is replaced with the bundled asset, so the user sees a local
            // message instead of the WebView's error page.
            view.loadUrl("file:///android_asset/errorpnr.html");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web links are loaded inside this WebView.
            if (url.startsWith("https:") || url.startsWith("http:")) {
                view.loadUrl(url);
            }
            // Returns true for every URL, so non-web schemes such as tel: are neither loaded nor
            // handed to another app.
            return true;
        }
    }
}
