/*
 * Wires the browser screen in onCreate: the WebView gets clients that all report to the URL bar,
 * the menu is built once, and then the start page loads. onResume rereads the settings every time
 * the screen returns, and onDestroy cancels the activity's coroutine scope. customView and
 * fullScreenCallback hold the full-screen state that hideCustomView tears down.
 * locationDialogCallback and fileRequestCallback must be set before their launchers start, because
 * the result handlers read them.
 */
package org.lineageos.jelly;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.browser.BrowserActivity;
import app.browser.BrowserChromeClient;
import app.browser.BrowserWebViewClient;
import app.browser.FindResultListener;
import app.text.split.ActionLambda;

import com.google.android.material.appbar.AppBarLayout;
import com.iode.jelly.R;

import dialogs.LocationPrompt;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import menu.MenuDialog;

import org.lineageos.jelly.ui.UrlBarLayout;
import org.lineageos.jelly.webview.WebViewExt;

import utils.LocationPermissionHelper;

/**
 * The browser: a URL bar over a WebView, opened on the intent's URL or the home page. The extra
 * "extra_incognito" opens it without history.
 */
public class MainActivity extends BrowserActivity {
    public Bitmap favicon;
    public View customView;
    public WebChromeClient.CustomViewCallback fullScreenCallback;
    /**
     * Lazy because field initializers run before setContentView; the first read must come after
     * onCreate, or the cached value is null.
     */
    public final Lazy<AppBarLayout> appBarLayout = LazyKt.lazy(() -> findViewById(R.id.appBarLayout));
    /**
     * Must be set before locationPermissionLauncher is launched, because the result handler
     * dereferences it.
     */
    public LocationPrompt locationDialogCallback;
    public final Lazy<LocationPermissionHelper> locationPermissionHelper = LazyKt.lazy(() -> new LocationPermissionHelper(this));
    // Either location permission is enough to ask the user about the page; without one the page is refused.
    public final ActivityResultLauncher<String[]> locationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                // Example: the result {fine=false, coarse=true} contains true, so the prompt is
                // shown.
                if (granted.containsValue(true)) {
                    locationDialogCallback.show();
                } else {
                    // This answers the page as refused without showing the prompt, and the null
                    // dialog is never read.
                    locationDialogCallback.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                }
            });
    /**
     * Must be set before fileRequestLauncher is launched; it receives the picked URIs, which form
     * an empty list when the picker is cancelled.
     */
    public ActionLambda fileRequestCallback;
    public final ActivityResultLauncher<String[]> fileRequestLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenMultipleDocuments(), uris -> fileRequestCallback.invoke(uris));
    public MenuDialog menuDialog;
    /**
     * MainScope runs on the main thread with a SupervisorJob, so a failing child does not cancel
     * its siblings.
     */
    public final CoroutineScope activityScope = CoroutineScopeKt.MainScope();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        // Read once at creation and handed only to the chrome client.
        boolean incognito = intent.getBooleanExtra("extra_incognito", false);
        UrlBarLayout urlBar = getUrlBar();
        WebViewExt webView = getWebView();
        // All three clients report to the same URL bar, so load state, progress, security and find
        // results update one view.
        webView.setWebChromeClient(new BrowserChromeClient(urlBar, this, incognito));
        webView.setWebViewClient(new BrowserWebViewClient(urlBar));
        webView.setFindListener(new FindResultListener(urlBar));
        // Built before any user input, because the menu button reads menuDialog without a null
        // check.
        menuDialog = new MenuDialog(this, new ActionLambda(3, this));
        // getDataString is null when the launch carries no URL, which falls back to the home page
        // string.
        String url = intent.getDataString();
        webView.loadUrl(url != null ? url : getString(R.string.default_home_page));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        WebViewExt webView = getWebView();
        // Rereading here means a change made in SettingsActivity takes effect when the user comes
        // back, without a restart.
        webView.blockExternalApps = preferences.getBoolean(SettingsActivity.KEY_BLOCK_EXTERNAL_APPS, false);
        Map<String, String> headers = webView.getRequestHeaders();
        // The map is the WebView's own and is changed in place; removing the header when the
        // setting is off keeps an old DNT from lingering.
        if (preferences.getBoolean(SettingsActivity.KEY_DO_NOT_TRACK, false)) {
            headers.put("DNT", "1");
        } else {
            headers.remove("DNT");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every coroutine started in activityScope; the scope can't be reused after this.
        CoroutineScopeKt.cancel(activityScope, null);
        super.onDestroy();
    }

    /**
     * Looked up on each call rather than stored, so it works only after setContentView.
     */
    public WebViewExt getWebView() {
        return findViewById(R.id.webView);
    }

    public UrlBarLayout getUrlBar() {
        return findViewById(R.id.urlBarLayout);
    }

    /**
     * Window.getInsetsController needs API 30; systemBars covers both the status bar and the
     * navigation bar.
     */
    public void setImmersiveMode(boolean enable) {
        if (enable) {
            getWindow().getInsetsController().hide(WindowInsets.Type.systemBars());
        } else {
            getWindow().getInsetsController().show(WindowInsets.Type.systemBars());
        }
    }

    @Override
    public void hideCustomView() {
        // With nothing shown it returns at once, so repeated calls are harmless.
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setImmersiveMode(false);
        appBarLayout.getValue().setVisibility(View.VISIBLE);
        getWebView().setVisibility(View.VISIBLE);
        // fullScreenCallback has to be non-null whenever customView is, or this call throws.
        fullScreenCallback.onCustomViewHidden();
        // Clearing both fields marks full screen as left, so a second call returns early.
        customView = null;
        fullScreenCallback = null;
    }
}
