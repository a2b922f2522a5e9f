/*
 * Cancels a pending HTTP authentication request when its dialog is dismissed, so the handler
 * receives a cancel reply whenever the dialog closes.
 */
package app.browser;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

import kotlin.jvm.internal.Intrinsics;

public final class HttpAuthDismissListener implements DialogInterface.OnDismissListener {
    public final HttpAuthHandler handler;

    public HttpAuthDismissListener(HttpAuthHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onDismiss(DialogInterface it) {
        HttpAuthHandler authHandler = this.handler;
        Intrinsics.checkNotNullParameter(authHandler, "$handler");
        authHandler.cancel();
    }
}
