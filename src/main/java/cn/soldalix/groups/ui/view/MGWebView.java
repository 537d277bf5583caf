package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;

import java.nio.charset.Charset;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web view: shows pages and HTML fragments (question texts, answers, articles), and
 * hands its page events to a client that gets this view typed as an MGWebView.
 */
public class MGWebView extends WebView {

    public MGWebView(Context context) {
        super(context);
    }

    public MGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows an HTML fragment. */
    public void showRichText(String html) {
        String encoded = Base64.encodeToString(html.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        loadData(encoded, "text/html; charset=utf-8", "base64");
    }

    /** Page events of an MGWebView. */
    public static class MGWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(MGWebView view, String url) {
            return false;
        }

        public void onPageFinished(MGWebView view, String url) {
        }

        public void onReceivedError(MGWebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrlLoading((MGWebView) view, url);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            onPageFinished((MGWebView) view, url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onReceivedError((MGWebView) view, errorCode, description, failingUrl);
        }
    }

    /** The page events under the name some views use. */
    public static class BaseClient extends MGWebViewClient {
    }

    /** A client that may take over a link before the view loads it. */
    public static class WebClient extends MGWebViewClient {

        /** Returns true when it handled the link, so the view does not load it. */
        public boolean interceptUrl(MGWebView view, String url) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(MGWebView view, String url) {
            return interceptUrl(view, url);
        }
    }
}
