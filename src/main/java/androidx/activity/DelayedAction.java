/*
 * Carries an int kind and one captured object, and branches on the kind when run. Any kind other
 * than 10 falls through and does nothing.
 */
package androidx.activity;

import android.content.Intent;

import org.lineageos.jelly.MainActivity;

/**
 * A delayed action whose behaviour is chosen by kind; kind 10 shares the captured MainActivity's
 * current URL as text through a chooser.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object captured;

    public DelayedAction(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public void run() {
        if (kind == 10) {
            // The cast assumes kind 10 is always built with a MainActivity; any other captured
            // object throws ClassCastException here.
            MainActivity activity = (MainActivity) captured;
            Intent share = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, activity.getWebView().getUrl());
            activity.startActivity(Intent.createChooser(share, null));
        }
    }
}
