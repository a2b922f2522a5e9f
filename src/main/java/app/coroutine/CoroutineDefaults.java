/*
 * Holds a shared empty LookupCache and a settable cached one, initially null.
 */
package app.coroutine;

import cache.LookupCache;

public abstract class CoroutineDefaults {

    public static final LookupCache emptyInstance = new LookupCache(null, null, null);

    public static LookupCache cachedInstance;
}
