/*
 * Shows the news page at NewsUrls.url in a WebView with JavaScript enabled. Web links load in the
 * same view, while other link schemes go to other apps through ACTION_VIEW. Load errors appear as
 * a toast. The spinner and its label are hidden after a fixed one second.
 */
package bravetor.trainrunningstatus.Live_Train;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bravetor.trainrunningstatus.R;
import bravetor.trainrunningstatus.Splash_data.parser.NewsUrls;

public class NewsActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private TextView statusText;


    /**
     * Finishes directly without calling super, so back closes the screen instead of stepping
     * through WebView history.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        statusText = (TextView) findViewById(R.id.text1);
        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new NewsWebViewClient(this,this));
        webView.loadUrl(NewsUrls.url);

        Handler delayHandler = new Handler();
        // Runs once after 1000 ms, whatever the load state.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
            }
        }, 1000L);
    }

    class NewsWebViewClient extends WebViewClient
    {
        final NewsActivity owner;
        final NewsActivity activity;

        NewsWebViewClient(NewsActivity owner, NewsActivity activity) {
            this.owner=owner;
            this.activity=activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // Returning false lets the WebView load http and https links itself.
                return false;
            }
            // Otherwise allow the OS to handle it; a link that no app handles does nothing
            try {
                // A mailto: or tel: link, for example, opens in whatever app handles it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the WebView's error description as a toast and leaves the page as it is.
            Toast.makeText(activity, description, Toast
                    .LENGTH_SHORT)
                    .show();
        }

    }
}
