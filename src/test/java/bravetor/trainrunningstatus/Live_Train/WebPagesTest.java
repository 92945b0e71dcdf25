package bravetor.trainrunningstatus.Live_Train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bravetor.trainrunningstatus.R;
import bravetor.trainrunningstatus.Splash_data.parser.NewsUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void pnrPageLoadsEnquiryShowsBundledErrorPageAndKeepsWebLinksInside() throws Exception {
        My_pnr activity = Robolectric.setupActivity(My_pnr.class);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("https://www.indianrail.gov.in/pnr_Enq.html", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://www.indianrail.gov.in/pnr_Enq.html");
        assertEquals("file:///android_asset/errorpnr.html", shadowOf(webView).getLastLoadedUrl());
        activity.getAssets().open("errorpnr.html").close();

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.indianrail.gov.in/other.html"));
        assertEquals("http://www.indianrail.gov.in/other.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.com"));
        assertEquals("http://www.indianrail.gov.in/other.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void newsPageLoadsNewsUrlHandsOtherSchemesToSystemAndToastsErrors() {
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        WebView webView = (WebView) activity.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(NewsUrls.url, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/story"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:139"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:139", view.getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=none"));

        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", NewsUrls.url);
        assertEquals("net::ERR_CONNECTION_REFUSED", ShadowToast.getTextOfLatestToast());
    }
}
