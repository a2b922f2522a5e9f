/*
 * Drives the browser's WebViewClient directly with stub requests. It checks when links leave the
 * WebView for other apps, when loads stay or are reissued with extra headers, and how the HTTP
 * login dialog answers its handler. Each test gets a new instance and so a freshly started
 * activity. Installed apps are registered through Robolectric's package manager. started() pops
 * the next launched intent, so null means nothing was launched since the previous check.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.iode.jelly.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lineageos.jelly.BrowserTest;
import org.lineageos.jelly.MainActivity;
import org.lineageos.jelly.webview.WebViewExt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserWebViewClientTest {
    final MainActivity activity = BrowserTest.start("https://example.com/", false);
    final WebViewExt webView = activity.getWebView();
    /**
     * The client comes from the shadow because that is the one the activity attached to its
     * WebView.
     */
    final WebViewClient client = shadowOf(webView).getWebViewClient();

    /**
     * Every stub request is a main-frame GET with no headers; only the gesture and redirect flags
     * vary.
     */
    static WebResourceRequest request(String url, boolean gesture, boolean redirect) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** An app whose filter for url names its host, named label. */
    void installHandler(String url, String packageName, String label) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataAuthority(Uri.parse(url).getHost(), null);
        ResolveInfo info = new ResolveInfo();
        info.filter = filter;
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.exported = true;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // The entry is keyed by this exact view intent, which is why the redirect test registers
        // the /place URL separately.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensLinksInTheAppsThatNameTheirHost() {
        // With no app for the host, the load stays in the WebView and nothing is launched.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://other.example/", true, false)));
        assertNull(started());
        installHandler("https://maps.example/place", "com.example.maps", "Maps");
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://maps.example/place", true, false)));
        // A matching app yields a chooser offering both it and the browser itself. A set is
        // compared because either one may be the main target.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent.class);
        assertEquals(Set.of("com.example.maps", activity.getPackageName()),
                Set.of(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getPackage(), others[0].getPackage()));

        // Once the browser's own activity is disabled, the app is launched directly, without a
        // chooser.
        activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, MainActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://maps.example/place", true, false)));
        assertEquals("com.example.maps", started().getPackage());
    }

    @Test
    public void opensIntentUrlsOrSearchesTheStoreForTheirPackage() {
        // An intent: URL naming a package that isn't installed opens a store search for that
        // package.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", true, false)));
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pname:com.example.scanner", market.getDataString());
        // Without a package there is nothing to search for, so the call returns false and launches
        // nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("intent:#Intent;x=1;end", true, false)));
        assertNull(started());
    }

    @Test
    public void keepsLoadsInTheWebViewWhenBlockedRepeatedOrRedirected() {
        installHandler("https://maps.example/", "com.example.maps", "Maps");
        // Blocking external apps keeps the load in the WebView even though a handler exists.
        webView.blockExternalApps = true;
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://maps.example/", true, false)));
        webView.blockExternalApps = false;
        // After this URL is loaded, loading it again without a gesture launches nothing.
        webView.loadUrl("https://maps.example/");
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://maps.example/", false, false)));
        assertNull(started());
        // A gesture on a redirect launches the app, yet the call still returns false.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://maps.example/", true, true)));
        assertNotNull(started());
        installHandler("https://maps.example/place", "com.example.maps", "Maps");
        // A redirect with no gesture stays in the WebView, even for a URL with a registered
        // handler.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://maps.example/place", false, true)));
        assertNull(started());

        // checkActivities makes Robolectric fail any start that resolves to no activity. The
        // client reports that with the error toast and returns false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(webView, request("intent:#Intent;package=com.example.none;end", true, false)));
        assertEquals(activity.getString(R.string.error_no_activity_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadsWithTheExtraRequestHeaders() {
        // With extra headers set, the client takes over the load and reissues it itself with those
        // headers.
        webView.getRequestHeaders().put("DNT", "1");
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.example/", true, false)));
        assertEquals("https://other.example/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Map.of("DNT", "1"), shadowOf(webView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void asksForHttpLoginAndHandsItOnOrCancels() {
        List<String> answers = new ArrayList<>();
        // The stub handler records proceed as user:password and cancel as cancel, in call order.
        HttpAuthHandler handler = new HttpAuthHandler() {
            public void proceed(String username, String password) { answers.add(username + ":" + password); }
            public void cancel() { answers.add("cancel"); }
        };
        client.onReceivedHttpAuthRequest(webView, handler, "example.com", "realm");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The detail text is built from the page URL, not from the host argument passed in.
        assertEquals(activity.getString(R.string.auth_dialog_detail, "https://example.com/"),
                ((TextView) dialog.findViewById(R.id.authDetailTextView)).getText().toString());
        ((EditText) dialog.findViewById(R.id.usernameEditText)).setText("user");
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted, before the answers are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user:secret", answers.get(0));

        answers.clear();
        client.onReceivedHttpAuthRequest(webView, handler, "example.com", "realm");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answers.get(0));
        answers.clear();
        client.onReceivedHttpAuthRequest(webView, handler, "example.com", "realm");
        // Dismissing the dialog without pressing a button still cancels, and exactly once.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"cancel"}, answers.toArray());
    }
}
