/*
 * Extends WebView with public flags and a private header map. Both load methods record the URL
 * before loading, so getLastLoadedUrl returns the URL that was requested, which may differ from
 * the page's current URL after redirects.
 */
package org.lineageos.jelly.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The browser's WebView: it remembers the last URL it was asked to load, sends extra request
 * headers on demand, and can present itself as a desktop browser.
 */
public class WebViewExt extends WebView {
    public static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    public boolean desktopMode;
    /**
     * Only stored here; MainActivity.onResume sets it from the preferences.
     */
    public boolean blockExternalApps;
    private final Map<String, String> requestHeaders = new HashMap<>();
    private String lastLoadedUrl;

    public WebViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Location requests, full-screen video and the like come from scripts.
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void loadUrl(String url) {
        lastLoadedUrl = url;
        super.loadUrl(url);
    }

    public void loadUrlWithHeaders(String url) {
        lastLoadedUrl = url;
        // Only this method sends requestHeaders; a plain loadUrl sends none, so a header such as
        // DNT applies only to loads made here.
        super.loadUrl(url, requestHeaders);
    }

    public String getLastLoadedUrl() {
        return lastLoadedUrl;
    }

    /**
     * The extra headers sent with each main-frame load; empty when none are set.
     */
    public Map<String, String> getRequestHeaders() {
        // Returns the live map, not a copy, so a caller's changes apply to the next
        // loadUrlWithHeaders.
        return requestHeaders;
    }

    /**
     * Switches to the desktop user agent, or back to the default one, and reloads the page.
     */
    public void setDesktopMode(boolean desktopMode) {
        this.desktopMode = desktopMode;
        // null restores the WebView's default user agent.
        getSettings().setUserAgentString(desktopMode ? DESKTOP_USER_AGENT : null);
        // The reload is needed because a new user agent applies only to later requests.
        reload();
    }
}
