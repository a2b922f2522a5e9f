/*
 * Bundles a context with the fine and coarse location permissions, which are requested together.
 */
package utils;

import android.Manifest;
import android.content.Context;

/**
 * The location permissions a page's location request needs; either one is enough.
 */
public final class LocationPermissionHelper {
    /**
     * The browser test checks the requested permissions against this array in this order.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public final Context context;

    public LocationPermissionHelper(Context context) {
        this.context = context;
    }
}
