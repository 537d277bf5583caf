package cn.soldalix.groups.utils;

import android.util.Base64;

import cn.soldalix.groups.ui.view.MGWebView;

import java.nio.charset.Charset;

/**
 * Shows HTML fragments (questions, answers) in a web view.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    /**
     * Shows the HTML fragment as the body of a page styled by the stylesheet at cssUrl.
     */
    public static void loadHtml(MGWebView webView, String html, String cssUrl) {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssUrl + "\"/></head><body>"
                + (html == null ? "" : html) + "</body></html>";
        webView.loadData(Base64.encodeToString(page.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP),
                "text/html; charset=utf-8", "base64");
    }
}
