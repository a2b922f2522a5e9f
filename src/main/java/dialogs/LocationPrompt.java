/*
 * Handles both the question and the answer in one object. show builds an AlertDialog that uses
 * this listener for both buttons, and onClick relays the choice to the WebView geolocation
 * callback for origin. MainActivity also calls onClick directly, with the negative button, to
 * refuse without showing anything.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import com.iode.jelly.R;

/**
 * Asks whether origin may know the location, and answers callback with the choice.
 */
public final class LocationPrompt implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String origin;
    public final GeolocationPermissions.Callback callback;
    /**
     * The style resource that AlertDialog.Builder applies to the dialog.
     */
    public final int theme;

    public LocationPrompt(Activity activity, String origin, GeolocationPermissions.Callback callback, int theme) {
        this.activity = activity;
        this.origin = origin;
        this.callback = callback;
        this.theme = theme;
    }

    public void show() {
        // origin fills the message's format argument, so the user sees which site is asking.
        new AlertDialog.Builder(activity, theme)
                .setMessage(activity.getString(R.string.location_dialog_message, origin))
                .setPositiveButton(R.string.location_dialog_allow, this)
                .setNegativeButton(R.string.location_dialog_block, this)
                .show();
    }

    /**
     * The positive button allows origin; any other answer refuses it. Neither is remembered.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog argument is never read, which is why a null dialog works here.
        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
    }
}
