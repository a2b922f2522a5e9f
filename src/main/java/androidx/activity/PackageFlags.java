package androidx.activity;

import android.content.pm.PackageManager;

public final class PackageFlags {
    /**
     * The flags used to resolve an activity from API 33 on: none, as before it.
     */
    public static PackageManager.ResolveInfoFlags defaultResolveFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }
}
