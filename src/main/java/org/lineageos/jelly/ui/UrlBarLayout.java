/*
 * A compound view that inflates its children into itself and keeps references to them. It takes
 * the page's state through its public methods, while its own listeners act on the activity's
 * WebView. It must be created with a MainActivity as its context, because the constructor casts
 * it.
 */
package org.lineageos.jelly.ui;

import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iode.jelly.R;

import kotlin.Pair;

import menu.MenuDialog;
import menu.MenuMode;

import org.lineageos.jelly.MainActivity;

/**
 * The bar above the page: its URL, or in SEARCH mode the find-in-page field with the match
 * position, the security state, the load progress and the menu button.
 */
public class UrlBarLayout extends LinearLayout {
    private final EditText urlEditText;
    private final View searchBar;
    private final EditText searchEditText;
    private final TextView searchResultCountTextView;
    private final TextView secureTextView;
    private final ProgressBar loadingProgressBar;

    public UrlBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's views are added under this LinearLayout, so the findViewById calls below
        // find them.
        inflate(context, R.layout.url_bar_layout, this);
        urlEditText = findViewById(R.id.urlEditText);
        searchBar = findViewById(R.id.searchBar);
        searchEditText = findViewById(R.id.searchEditText);
        searchResultCountTextView = findViewById(R.id.searchResultCountTextView);
        secureTextView = findViewById(R.id.secureTextView);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        // A view created in any other context throws ClassCastException here.
        MainActivity activity = (MainActivity) context;
        // The keyboard's action loads the typed URL, https:// when it names no scheme.
        urlEditText.setOnEditorActionListener((v, actionId, event) -> {
            String url = v.getText().toString();
            // Returning true consumes every editor action, so the keyboard's default handling
            // never runs.
            activity.getWebView().loadUrl(url.contains("://") ? url : "https://" + url);
            return true;
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Results arrive asynchronously through the find listener that MainActivity installs
            // on the WebView.
            activity.getWebView().findAllAsync(v.getText().toString());
            return true;
        });
        findViewById(R.id.menuButton).setOnClickListener(v -> {
            MenuDialog menuDialog = activity.menuDialog;
            // The switch is synced from the WebView before each show, so it matches desktop mode
            // even after a change made elsewhere.
            menuDialog.desktopModeSwitch.getValue().setChecked(activity.getWebView().desktopMode);
            menuDialog.dialog.show();
        });
    }

    public void setCurrentMode(MenuMode mode) {
        boolean search = mode == MenuMode.SEARCH;
        // GONE rather than INVISIBLE, so the field that is shown takes the whole width of the bar.
        urlEditText.setVisibility(search ? GONE : VISIBLE);
        searchBar.setVisibility(search ? VISIBLE : GONE);
        if (search) {
            // Focus moves only when entering SEARCH; going back to URL leaves focus where it is.
            searchEditText.requestFocus();
        }
    }

    /**
     * Shows the current match of the total as "current+1/total", or "0/0" when there is none.
     */
    public void setSearchPositionInfo(Pair position) {
        int total = (Integer) position.getSecond();
        // Example: (2, 5) shows "3/5", and any position with total 0 shows "0/0".
        searchResultCountTextView.setText(total == 0 ? "0/0" : ((Integer) position.getFirst() + 1) + "/" + total);
    }

    public void setLoadingProgress(int progress) {
        loadingProgressBar.setProgress(progress);
        // At 100 the bar hides; any lower value, such as 0 at the start of a new load, shows it
        // again.
        loadingProgressBar.setVisibility(progress < 100 ? VISIBLE : GONE);
    }

    /**
     * A new page leaves find-in-page and shows its URL; its security is known once it finishes.
     */
    public void onPageLoadStarted(String url) {
        setCurrentMode(MenuMode.URL);
        urlEditText.setText(url);
        // Stays hidden until onPageLoadFinished or onSslError sets it, so the label from the
        // previous page is never shown.
        secureTextView.setVisibility(GONE);
    }

    public void onPageLoadFinished(SslCertificate certificate) {
        // Any non-null certificate counts as secure; null counts as not secure.
        setSecure(certificate != null);
    }

    public void onSslError(SslError error) {
        // Any SSL error marks the page not secure, whatever its kind; a later onPageLoadFinished
        // can overwrite the label.
        setSecure(false);
    }

    private void setSecure(boolean secure) {
        secureTextView.setText(secure ? R.string.secure : R.string.not_secure);
        secureTextView.setVisibility(VISIBLE);
    }
}
