/*
 * Passes find-in-page results to the URL bar as a pair of current match index and total match
 * count, updating on every callback whether or not counting has finished.
 */
package app.browser;

import android.webkit.WebView;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.lineageos.jelly.ui.UrlBarLayout;

public final class FindResultListener implements WebView.FindListener {
    public final UrlBarLayout urlBarLayout;

    public FindResultListener(UrlBarLayout urlBarLayout) {
        this.urlBarLayout = urlBarLayout;
    }

    @Override
    public final void onFindResultReceived(int currentIndex, int numberOfMatches, boolean isDoneCounting) {
        UrlBarLayout layout = this.urlBarLayout;
        Intrinsics.checkNotNullParameter(layout, "$urlBarLayout");
        layout.setSearchPositionInfo(new Pair(currentIndex, numberOfMatches));
    }
}
