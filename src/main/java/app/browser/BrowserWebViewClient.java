/*
 * Handles WebView navigation events for the browser. Page start, page finish and SSL errors are
 * passed to the URL bar, and main-frame navigations may be handed to other apps.
 * shouldOverrideUrlLoading parses each user-driven URL as an intent. It then opens a chooser among
 * matching apps, starts a single app, sends an unresolvable package to a market search, or lets
 * the page load in the WebView, using the WebViewExt's header loading when headers are set. HTTP
 * authentication shows a credentials dialog whose dismissal cancels the request.
 */
package app.browser;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iode.jelly.R;

import dialogs.AuthLoginListener;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import messages.SnackbarHelper;

import store.DialogClickAction;

import utils.IntentUtils;

import org.lineageos.jelly.ui.UrlBarLayout;
import org.lineageos.jelly.webview.WebViewExt;

public final class BrowserWebViewClient extends WebViewClient {
    public static final int DEFAULT_FLAGS;
    public final UrlBarLayout urlBarLayout;

    public BrowserWebViewClient(UrlBarLayout urlBarLayout) {
        this.urlBarLayout = urlBarLayout;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        super.onPageStarted(view, url, favicon);
        this.urlBarLayout.onPageLoadStarted(url);
    }

    /**
     * The certificate is read once the page finishes, and it is null for a page loaded without
     * SSL.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        super.onPageFinished(view, url);
        this.urlBarLayout.onPageLoadFinished(view.getCertificate());
    }

    /**
     * Returns true when the navigation was handed to another app and was not a redirect, or when
     * it was reloaded with custom headers. False lets the WebView load the URL itself. Subframe
     * requests always return false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        if (request.isForMainFrame()) {
            WebViewExt webView = (WebViewExt)view;
            String url = request.getUrl().toString();
            Intrinsics.checkNotNullExpressionValue(url, "request.url.toString()");
            // A navigation counts as user-driven if it had a gesture or, not being a redirect, goes
            // to a URL other than the last one loaded, so a page reloading its own URL does not
            // keep opening apps.
            boolean believeToBeUser = request.hasGesture() || !request.isRedirect() && !TextUtils.equals(url, webView.getLastLoadedUrl());
            // Breaking out of this block skips any app launch and goes straight to the header
            // check below; blockExternalApps on the WebViewExt turns the whole step off.
            launchExternal: {
                if (!webView.blockExternalApps && believeToBeUser) {
                    Context context = view.getContext();

                    Intent out;
                    try {
                        // intent: URIs become full intents; an unparsable URL falls through to
                        // loading in the WebView.
                        out = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        break launchExternal;
                    }

                    // With the BROWSABLE category added, only activities whose filters accept
                    // browsable intents can match. Clearing the component and selector means the
                    // page cannot name a specific target.
                    out.addCategory("android.intent.category.BROWSABLE");
                    out.setComponent(null);
                    out.setSelector(null);
                    // URLs matching IntentUtils.URL_PATTERN go through filter-based matching with
                    // a possible chooser; any other parsed intent is resolved directly in the else
                    // branch.
                    if (IntentUtils.URL_PATTERN.matcher(url).matches()) {
                        Intrinsics.checkNotNullExpressionValue(context, "context");
                        PackageManager pm = context.getPackageManager();
                        List infos;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // The resolved filter is needed below to count data authorities.
                            infos = pm.queryIntentActivities(out, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER));
                        } else {
                            infos = pm.queryIntentActivities(out, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
                        }

                        Intrinsics.checkNotNullExpressionValue(infos, "if (Build.VERSION.SDK_IN…(intent, flags)\n        }");
                        if (!infos.isEmpty()) {
                            List intentList = new ArrayList();
                            String selfPackageName = context.getPackageName();
                            ResolveInfo.DisplayNameComparator comparator = new ResolveInfo.DisplayNameComparator(pm);
                            // Sorting by display label makes the order, and so which app becomes
                            // the chooser's main target, depend on labels rather than on query
                            // order.
                            if (infos.size() > 1) {
                                Collections.sort(infos, comparator);
                            }

                            Iterator iterator = infos.iterator();

                            while(iterator.hasNext()) {
                                ResolveInfo info = (ResolveInfo)iterator.next();
                                IntentFilter filter = info.filter;
                                if (filter != null) {
                                    ActivityInfo activityInfo = info.activityInfo;
                                    // An entry is kept only if it is enabled and exported. It must
                                    // also have matched through a filter with at least one data
                                    // authority, or belong to this app. A filter with no authority
                                    // matches on scheme alone, so such handlers are left out.
                                    if (activityInfo.enabled && activityInfo.exported && (filter.countDataAuthorities() != 0 || TextUtils.equals(activityInfo.packageName, selfPackageName))) {
                                        Intent intent = new Intent(out);
                                        intent.setPackage(activityInfo.packageName);
                                        intentList.add(intent);
                                    }
                                }
                            }

                            if (!intentList.isEmpty()) {
                                // The last sorted entry becomes the main target, and the rest go
                                // into the chooser as initial intents. Example: kept entries A, B
                                // and C give a chooser targeting C, with A and B offered as extra
                                // choices.
                                Intent targetIntent = (Intent)intentList.remove(intentList.size() - 1);
                                Intrinsics.checkNotNullExpressionValue(targetIntent, "chooserIntents.removeAt(chooserIntents.size - 1)");
                                if (!intentList.isEmpty()) {
                                    // The chooser fires this broadcast with the URL when the
                                    // choice is refined.
                                    Intent resolvedIntent = (new Intent("intent_url_resolved")).addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("extra_url", url);
                                    Intrinsics.checkNotNullExpressionValue(resolvedIntent, "Intent(IntentUtils.EVENT…tentUtils.EXTRA_URL, url)");
                                    // FLAG_ONE_SHOT lets the refinement broadcast fire once.
                                    // FLAG_UPDATE_CURRENT replaces the URL extra on an existing
                                    // PendingIntent with request code 0. FLAG_IMMUTABLE keeps the
                                    // receiver of the sender from altering it.
                                    PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, resolvedIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    out = Intent.createChooser(targetIntent, (CharSequence)null);
                                    out.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[])intentList.toArray(new Intent[0]));
                                    out.putExtra("android.intent.extra.CHOOSER_REFINEMENT_INTENT_SENDER", pIntent.getIntentSender());
                                } else {
                                    // A sole remaining handler that is this app itself yields
                                    // null, so the URL loads in the current WebView instead of
                                    // starting this app again.
                                    out = selfPackageName.equals(targetIntent.getPackage()) ? null : targetIntent;
                                }
                            } else {
                                out = null;
                            }
                        } else {
                            out = null;
                        }

                        if (out == null) {
                            break launchExternal;
                        }
                    } else {
                        // A named package that no installed activity resolves is swapped for a
                        // market search on that package name. Without a package, the parsed intent
                        // is started as it is.
                        String pkg = out.getPackage();
                        ResolveInfo info;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            info = context.getPackageManager().resolveActivity(out, PackageManager.ResolveInfoFlags.of(0L));
                        } else {
                            info = context.getPackageManager().resolveActivity(out, 0);
                        }

                        if (pkg != null && info == null) {
                            Uri marketUri = Uri.parse("market://search?q=pname:" + pkg);
                            out = (new Intent("android.intent.action.VIEW", marketUri)).addCategory("android.intent.category.BROWSABLE");
                        }
                    }

                    // A successful launch ends handling only for non-redirects. After a redirect,
                    // control reaches the header check, and the WebView may load the URL as well.
                    try {
                        context.startActivity(out);
                        if (!request.isRedirect()) {
                            return true;
                        }
                    } catch (ActivityNotFoundException e) {
                        String message = context.getString(R.string.error_no_activity_found);
                        SnackbarHelper.make(view, message).show();
                    }
                }
            }

            // When the WebViewExt has request headers, the URL is loaded through
            // loadUrlWithHeaders, and returning true cancels the WebView's own load.
            if (!webView.getRequestHeaders().isEmpty()) {
                webView.loadUrlWithHeaders(url);
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a credentials dialog for the request; its detail line shows the view's current URL
     * rather than the host or realm passed in.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(realm, "realm");
        Context context = view.getContext();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // With a non-null root, inflate attaches the layout to the new LinearLayout and returns
        // that LinearLayout. So dialogView is the wrapper, and the input fields are found inside
        // it.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.auth_dialog, new LinearLayout(context));
        EditText usernameEditText = dialogView.findViewById(R.id.usernameEditText);
        EditText passwordEditText = dialogView.findViewById(R.id.passwordEditText);
        TextView authDetailTextView = dialogView.findViewById(R.id.authDetailTextView);
        String detail = context.getString(R.string.auth_dialog_detail, view.getUrl());
        Intrinsics.checkNotNullExpressionValue(detail, "context.getString(R.stri…_dialog_detail, view.url)");
        authDetailTextView.setText(detail);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(R.string.auth_dialog_title);
        dialogBuilder.setPositiveButton(R.string.auth_dialog_login, new AuthLoginListener(handler, usernameEditText, passwordEditText));
        // This button, like dismissing the dialog, cancels the auth request.
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogClickAction(1, handler));
        HttpAuthDismissListener dismissListener = new HttpAuthDismissListener(handler);
        dialogBuilder.setOnDismissListener(dismissListener);
        dialogBuilder.create().show();
    }

    /**
     * The default WebViewClient handling runs first and cancels the load; the URL bar then
     * receives the error.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(error, "error");
        super.onReceivedSslError(view, handler, error);
        this.urlBarLayout.onSslError(error);
    }

    static {
        DEFAULT_FLAGS = 0;
    }
}
