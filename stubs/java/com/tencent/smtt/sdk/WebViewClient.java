// Stand-in for Tencent X5's WebViewClient: the page events of an X5 WebView stand-in, passed on from
// the platform WebView it wraps.
package com.tencent.smtt.sdk;

/**
 * Hears a WebView's page events. By default a link loads in the same view.
 */
public class WebViewClient {

    /** Whether the client handles the link itself instead of letting the view load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
