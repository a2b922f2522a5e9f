/*
 * Robolectric tests of the browser activity end to end. They cover launching from view intents,
 * URL bar and progress state, history rows, favicons, full-screen custom views, new windows,
 * location prompts, file picking, SSL state and find in page. Helpers start an activity from a
 * view URL with the incognito extra, reach the WebChromeClient and read view text.
 * recordProviderCalls lets a test see WebView calls that Robolectric's shadow does not expose.
 */
package org.lineageos.jelly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.browser.FindResultListener;

import com.iode.jelly.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lineageos.jelly.webview.WebViewExt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import store.HistoryContract;
import utils.LocationPermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    public static MainActivity start(String url, boolean incognito) {
        // setup() runs the activity through create, start and resume, so the intent's URL has been
        // loaded when it returns.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("extra_incognito", incognito);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static WebChromeClient chrome(MainActivity activity) {
        return shadowOf(activity.getWebView()).getWebChromeClient();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Records the WebView calls that Robolectric hands to its provider, answering them as before. */
    static List<String> recordProviderCalls(WebView webView, Object answer) {
        List<String> calls = new ArrayList<>();
        // The private mProvider field receives the WebView's calls, so a proxy over its interfaces
        // sees each one.
        Object provider = ReflectionHelpers.getField(webView, "mProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                provider.getClass().getInterfaces(), (proxy, method, args) -> {
                    // Each call is logged as its method name and first argument, for example
                    // findAllAsync needle.
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    // isInstance(null) is always false, so with a null answer every call is
                    // forwarded to the real provider.
                    return method.getReturnType().isInstance(answer) ? answer : method.invoke(provider, args);
                }));
        return calls;
    }

    @Test
    public void opensViewIntentUrlAndShowsItsLoadState() {
        MainActivity activity = start("https://example.com/", false);
        WebViewExt webView = activity.getWebView();
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://example.com/a", null);
        // A started load shows its URL at once and hides the security label until the page
        // finishes.
        assertEquals("https://example.com/a", text(activity, R.id.urlEditText));
        assertEquals(View.GONE, activity.findViewById(R.id.secureTextView).getVisibility());
        client.onPageFinished(webView, "https://example.com/a");
        // When the page finishes with no certificate passed in, the label reads not secure.
        assertEquals(activity.getString(R.string.not_secure), text(activity, R.id.secureTextView));
        chrome(activity).onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.loadingProgressBar)).getProgress());

        EditText urlEditText = activity.findViewById(R.id.urlEditText);
        urlEditText.setText("example.org/b");
        urlEditText.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.org/b", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void opensHomePageWithoutUrl() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With no URL in the launch intent, the default home page string is loaded.
        assertEquals(activity.getString(R.string.default_home_page), shadowOf(activity.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void recordsTitlesOnceAUrlButNotWhenIncognitoOrWithoutUrl() {
        MainActivity activity = start("https://example.com/", false);
        chrome(activity).onReceivedTitle(activity.getWebView(), "First");
        Cursor first = activity.getContentResolver().query(HistoryContract.CONTENT_URI, null, null, null, null);
        // The first title creates one row with a positive timestamp.
        assertTrue(first.moveToFirst());
        long timestamp = first.getLong(first.getColumnIndexOrThrow("timestamp"));
        assertTrue(timestamp > 0);
        // A second title for the same URL replaces the title but keeps the first timestamp. A
        // WebView without a URL and an incognito activity add no rows, so exactly one row remains.
        chrome(activity).onReceivedTitle(activity.getWebView(), "Second");
        chrome(activity).onReceivedTitle(new WebView(activity), "No URL");
        MainActivity incognito = start("https://example.org/", true);
        chrome(incognito).onReceivedTitle(incognito.getWebView(), "Private");

        Cursor rows = activity.getContentResolver().query(HistoryContract.CONTENT_URI, null, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Second", rows.getString(rows.getColumnIndexOrThrow("title")));
        assertEquals("https://example.com/", rows.getString(rows.getColumnIndexOrThrow("url")));
        assertEquals(timestamp, rows.getLong(rows.getColumnIndexOrThrow("timestamp")));
    }

    @Test
    public void keepsACopyOfTheIconAndRecyclesIt() {
        MainActivity activity = start("https://example.com/", false);
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        chrome(activity).onReceivedIcon(activity.getWebView(), icon);
        // The page's bitmap is recycled once a copy is kept as the favicon, so the original can't
        // be drawn afterwards.
        assertTrue(icon.isRecycled());
        assertFalse(activity.favicon.isRecycled());
        // The task description is private, so it is read by reflection; its label follows the page
        // title.
        ActivityManager.TaskDescription description = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals(activity.getWebView().getTitle(), description.getLabel());
    }

    @Test
    public void showsOneCustomViewFullScreenUntilHidden() {
        MainActivity activity = start("https://example.com/", false);
        View video = new View(activity);
        List<String> hidden = new ArrayList<>();
        chrome(activity).onShowCustomView(video, () -> hidden.add("video"));
        // A second custom view, arriving while one is shown, is refused at once through its own
        // callback, and the first view stays.
        chrome(activity).onShowCustomView(new View(activity), () -> hidden.add("second"));
        assertEquals(List.of("second"), hidden);
        // While a custom view is shown, the app bar and WebView are hidden and the screen is kept
        // on.
        assertEquals(View.GONE, activity.appBarLayout.getValue().getVisibility());
        assertEquals(View.GONE, activity.getWebView().getVisibility());
        assertNotNull(video.getParent());
        int keepScreenOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepScreenOn, activity.getWindow().getAttributes().flags & keepScreenOn);

        // Hiding runs the first view's callback, detaches the view, clears customView, and
        // reverses the visibility and keep-screen-on changes.
        chrome(activity).onHideCustomView();
        assertEquals(List.of("second", "video"), hidden);
        assertNull(video.getParent());
        assertNull(activity.customView);
        assertEquals(View.VISIBLE, activity.appBarLayout.getValue().getVisibility());
        assertEquals(View.VISIBLE, activity.getWebView().getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & keepScreenOn);
    }

    @Test
    public void opensNewWindowAsIncognitoTaskOnTouchedLink() {
        MainActivity activity = start("https://example.com/", true);
        WebView webView = activity.getWebView();
        // The hit test result supplies the touched link's URL for the new window.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.net/"));
        assertTrue(chrome(activity).onCreateWindow(webView, false, true, Message.obtain()));
        Intent window = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), window.getComponent().getClassName());
        assertEquals("https://example.net/", window.getDataString());
        // Incognito carries over, and the flags are exactly multiple task plus new document.
        assertTrue(window.getBooleanExtra("extra_incognito", false));
        assertEquals(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT, window.getFlags());
    }

    @Test
    public void asksForLocationPermissionThenTheUser() {
        MainActivity activity = start("https://example.com/", false);
        List<String> answers = new ArrayList<>();
        chrome(activity).onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> answers.add(origin + " " + allow));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without location permission, the prompt requests both permissions in this order.
        assertArrayEquals(LocationPermissionHelper.PERMISSIONS, request.requestedPermissions);
        // Denying both answers the page's callback with false.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("https://maps.example false"), answers);

        // With only coarse location granted, the prompt asks the user in a dialog instead, and
        // confirming answers true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        chrome(activity).onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> answers.add(origin + " " + allow));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("https://maps.example false", "https://maps.example true"), answers);
    }

    /**
     * Stub chooser parameters that allow multiple files and give the accept types, which are file
     * extensions here.
     */
    static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void picksFilesOfTheAcceptedTypesForThePage() {
        MainActivity activity = start("https://example.com/", false);
        // Only png is known to the MIME map, so unknown is dropped and image/png is the only type
        // asked for.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        assertTrue(chrome(activity).onShowFileChooser(activity.getWebView(), callback, accepting("png", "unknown")));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertArrayEquals(new String[]{"image/png"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Uri file = Uri.parse("content://files/1");
        // A single picked URI reaches the page's callback as a one-element array.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received.get(0));

        assertTrue(chrome(activity).onShowFileChooser(activity.getWebView(), callback, accepting("unknown")));
        // When no accept type maps to a MIME type, the picker accepts any type.
        assertArrayEquals(new String[]{"*/*"}, shadowOf(activity).getNextStartedActivityForResult().intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // If no picker can be started, the chooser returns false and shows the error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(chrome(activity).onShowFileChooser(activity.getWebView(), callback, accepting("png")));
        assertEquals(activity.getString(R.string.error_no_activity_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sslErrorMarksThePageNotSecure() {
        MainActivity activity = start("https://example.com/", false);
        WebViewExt webView = activity.getWebView();
        // A load that finishes with a certificate marks the page secure.
        activity.getUrlBar().onPageLoadFinished(new SslCertificate("example.com", "Example CA", "20260101000000Z", "20270101000000Z"));
        assertEquals(activity.getString(R.string.secure), text(activity, R.id.secureTextView));
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // A later SSL error turns the label back to not secure and cancels the handler.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://example.com/"));
        assertEquals(activity.getString(R.string.not_secure), text(activity, R.id.secureTextView));
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void findsTypedTextAndShowsTheMatchPosition() {
        MainActivity activity = start("https://example.com/", false);
        // Find in page hides the URL field and shows the search bar.
        MenuTest.choose(activity, menu.MenuOption.FIND_IN_PAGE);
        assertEquals(View.GONE, activity.findViewById(R.id.urlEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchBar).getVisibility());
        List<String> calls = recordProviderCalls(activity.getWebView(), null);
        EditText searchEditText = activity.findViewById(R.id.searchEditText);
        searchEditText.setText("needle");
        // The search action passes the typed text to findAllAsync.
        searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(calls.contains("findAllAsync needle"));

        FindResultListener listener = new FindResultListener(activity.getUrlBar());
        // Worked example: zero-based match 1 of 3 shows 2/3, while no matches shows 0/0 rather
        // than 1/0.
        listener.onFindResultReceived(1, 3, true);
        assertEquals("2/3", text(activity, R.id.searchResultCountTextView));
        listener.onFindResultReceived(0, 0, true);
        assertEquals("0/0", text(activity, R.id.searchResultCountTextView));
    }
}
