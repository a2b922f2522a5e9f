/*
 * Listener for dialog buttons that ignores which button fired and acts only on its fixed kind; any
 * kind but 1 does nothing.
 */
package store;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

/**
 * A dialog button whose action is chosen by kind; kind 1 cancels the captured HttpAuthHandler.
 */
public final class DialogClickAction implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object captured;

    public DialogClickAction(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When kind is 1, captured must be an HttpAuthHandler, or the cast throws.
        if (kind == 1) {
            ((HttpAuthHandler) captured).cancel();
        }
    }
}
