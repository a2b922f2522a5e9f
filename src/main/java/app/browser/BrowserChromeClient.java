/*
 * Handles WebView chrome events for a browser activity, writing results into MainActivity fields
 * and the URL bar. Page icons and titles feed the task description and, outside incognito, the
 * history content provider. Full-screen video swaps a custom view in for the app bar and WebView.
 * New-window requests start a fresh MainActivity task. Geolocation prompts and file choosers first
 * store a callback on the activity, then either show the prompt directly or start one of the
 * activity's result launchers.
 */
package app.browser;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.iode.jelly.R;

import app.text.split.ActionLambda;

import dialogs.LocationPrompt;

import kotlin.jvm.internal.Intrinsics;

import store.HistoryContract;

import utils.LocationPermissionHelper;

import java.util.ArrayList;

import org.lineageos.jelly.MainActivity;
import org.lineageos.jelly.ui.UrlBarLayout;

public final class BrowserChromeClient extends WebChromeClient {
    /**
     * The icon, custom-view, geolocation and file-chooser handlers cast this to MainActivity, so
     * it must be one at runtime or they throw ClassCastException.
     */
    public final BrowserActivity activity;
    /**
     * When true, titles are not written to history, and new windows opened from this client start
     * incognito too.
     */
    public final boolean incognito;
    public final UrlBarLayout urlBarLayout;

    public BrowserChromeClient(UrlBarLayout urlBarLayout, BrowserActivity activity, boolean incognito) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.incognito = incognito;
        this.urlBarLayout = urlBarLayout;
    }

    /**
     * Copies the icon into a mutable bitmap before recycling the original, so the stored favicon
     * stays usable after the WebView's bitmap is freed. An icon that is already recycled is
     * ignored and the previous favicon is kept.
     */
    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(icon, "icon");
        MainActivity mainActivity = (MainActivity)this.activity;
        if (!icon.isRecycled()) {
            mainActivity.favicon = icon.copy(icon.getConfig(), true);
            // The task label comes from the activity's own WebView title, not from the view passed
            // in.
            mainActivity.setTaskDescription(new ActivityManager.TaskDescription(mainActivity.getWebView().getTitle(), mainActivity.favicon, -1));
            if (!icon.isRecycled()) {
                icon.recycle();
            }
        }
    }

    /**
     * Outside incognito, records the title in history keyed by URL. An existing row gets only its
     * title updated; otherwise a new row is inserted with the URL, title and current time. A null
     * URL skips everything.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(title, "title");
        String url = view.getUrl();
        if (url != null) {
            if (!this.incognito) {
                ContentResolver cr = this.activity.getContentResolver();
                Intrinsics.checkNotNullExpressionValue(cr, "activity.contentResolver");
                Uri historyUri = HistoryContract.CONTENT_URI;
                // Only the first matching row's id is used, so if several rows share the URL the
                // others keep their titles. A null cursor or no match leaves id at -1, which leads
                // to an insert.
                Cursor historyCursor = cr.query(historyUri, new String[]{"_id"}, "url=?", new String[]{url}, null);
                long id = -1L;
                if (historyCursor != null) {
                    if (historyCursor.moveToFirst()) {
                        id = historyCursor.getLong(0);
                    }

                    historyCursor.close();
                }

                ContentValues values = new ContentValues();
                values.put("title", title);
                // Example: revisiting a URL stored as row 7 updates row 7's title and leaves its
                // timestamp unchanged; a first visit inserts a new row instead.
                if (id >= 0) {
                    cr.update(ContentUris.withAppendedId(historyUri, id), values, null, null);
                } else {
                    values.put("timestamp", System.currentTimeMillis());
                    values.put("url", url);
                    cr.insert(historyUri, values);
                }
            }
        }

    }

    @Override
    public void onShowCustomView(final View view, final CustomViewCallback callback) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(callback, "callback");
        MainActivity mainActivity = (MainActivity)this.activity;
        // Only one custom view is shown at a time. A request that arrives while one is up is
        // declined at once by reporting it hidden, and the current view stays in place.
        if (mainActivity.customView != null) {
            callback.onCustomViewHidden();
        } else {
            // The display stays awake while full-screen content plays.
            mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Stored on the activity, which is where the check above looks on the next request.
            mainActivity.customView = view;
            mainActivity.fullScreenCallback = callback;
            mainActivity.setImmersiveMode(true);
            View customView = mainActivity.customView;
            if (customView != null) {
                customView.setBackgroundColor(ContextCompat.getColor(mainActivity, android.R.color.black));
            }
            // The custom view fills the window while the app bar and WebView are hidden.
            mainActivity.addContentView(mainActivity.customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainActivity.appBarLayout.getValue().setVisibility(View.GONE);
            mainActivity.getWebView().setVisibility(View.GONE);
        }
    }

    /**
     * Opens the link under the last hit test in a new MainActivity instead of creating a WebView
     * window, and always returns true.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(resultMsg, "resultMsg");
        WebView.HitTestResult result = view.getHitTestResult();
        Intrinsics.checkNotNullExpressionValue(result, "view.hitTestResult");
        String url = result.getExtra();
        Context context = this.activity;
        Intrinsics.checkNotNullParameter(context, "context");
        Intent out = new Intent(context, MainActivity.class);
        // An empty hit-test extra is treated like none, so the new activity starts with no data
        // URI rather than an empty one.
        if (url != null && url.length() <= 0) {
            url = null;
        }

        if (url != null) {
            out.setData(Uri.parse(url));
        }

        // Each new window opens as its own task, and the incognito state is carried over.
        out.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        out.putExtra("extra_incognito", this.incognito);
        context.startActivity(out);
        return true;
    }

    @Override
    public void onHideCustomView() {
        this.activity.hideCustomView();
    }

    /**
     * Builds the location prompt and stores it on the activity first. It then shows the prompt
     * directly if a location permission is already held, or otherwise launches the runtime request
     * for every entry of PERMISSIONS.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        Intrinsics.checkNotNullParameter(origin, "origin");
        Intrinsics.checkNotNullParameter(callback, "callback");
        MainActivity mainActivity = (MainActivity)this.activity;
        boolean granted = false;
        mainActivity.locationDialogCallback = new LocationPrompt(mainActivity, origin, callback, 0);
        LocationPermissionHelper helper = mainActivity.locationPermissionHelper.getValue();
        String[] permissions = LocationPermissionHelper.PERMISSIONS;
        // Checks the first two entries of PERMISSIONS; any one granted is enough to show the
        // prompt without asking.
        for (int index = 0; index < 2; index++) {
            // PERMISSIONS must hold at least two entries, or this indexing throws
            // ArrayIndexOutOfBoundsException.
            String permission = permissions[index];
            if (ContextCompat.checkSelfPermission(helper.context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
                break;
            }
        }
        if (!granted) {
            mainActivity.locationPermissionLauncher.launch(permissions);
        } else {
            LocationPrompt prompt = mainActivity.locationDialogCallback;
            // Follows Kotlin's lateinit access rule: reading the prompt while it is unset throws
            // UninitializedPropertyAccessException.
            if (prompt == null) {
                Intrinsics.throwUninitializedPropertyAccessException("locationDialogCallback");
                throw null;
            }
            prompt.show();
        }
    }

    /**
     * The WebView reports progress from 0 to 100; it reaches the URL bar before the default
     * handling runs.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.urlBarLayout.setLoadingProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    /**
     * Returns true only when the picker launcher starts, which tells the WebView that the callback
     * will be invoked later.
     */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, final FileChooserParams params) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(filePathCallback, "path");
        Intrinsics.checkNotNullParameter(params, "params");
        // The WebView's callback is wrapped and stored on the activity before the launch, and it
        // stays there even if the launch fails below.
        ActionLambda callback = new ActionLambda(5, filePathCallback);
        MainActivity mainActivity = (MainActivity)this.activity;
        mainActivity.fileRequestCallback = callback;

        boolean handled;
        try {
            String[] acceptTypes = params.getAcceptTypes();
            Intrinsics.checkNotNullExpressionValue(acceptTypes, "params.acceptTypes");
            ArrayList<String> mimeTypes = new ArrayList<>();
            // Each accept type is looked up as a file extension, and entries with no known MIME
            // type are dropped. Example: {"pdf"} yields {"application/pdf"}.
            for (String extension : acceptTypes) {
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mimeType != null) {
                    mimeTypes.add(mimeType);
                }
            }

            String[] found = mimeTypes.toArray(new String[0]);
            String[] allowedTypes = found.length == 0 ? null : found;
            if (allowedTypes == null) {
                allowedTypes = new String[]{"*/*"};
            }

            mainActivity.fileRequestLauncher.launch(allowedTypes);
            handled = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.activity, this.activity.getString(R.string.error_no_activity_found), Toast.LENGTH_LONG).show();
            handled = false;
        }

        return handled;
    }
}
