/*
 * Builds a short Toast from the view's context but does not show it; the caller has to call show.
 */
package messages;

import android.view.View;
import android.widget.Toast;

/**
 * A short message about a view; Material's Snackbar can't run here, so the framework shows it.
 */
public final class SnackbarHelper {
    public static Toast make(View view, String message) {
        return Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);
    }
}
