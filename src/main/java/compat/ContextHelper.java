package compat;

import android.content.Context;

public final class ContextHelper {
    public static final Object LOCK = new Object();

    /**
     * PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this app.
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
