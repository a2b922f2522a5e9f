/*
 * Bundles three reflective Method handles, fixed at construction. Each may be null, so a caller
 * has to check a field before invoking it.
 */
package cache;

import java.lang.reflect.Method;

/**
 * The reflective lookups a coroutine needs to name its module; null where one is not available.
 */
public final class LookupCache {
    public final Method getModuleMethod;
    public final Method getDescriptorMethod;
    public final Method nameMethod;

    public LookupCache(Method getModuleMethod, Method getDescriptorMethod, Method nameMethod) {
        this.getModuleMethod = getModuleMethod;
        this.getDescriptorMethod = getDescriptorMethod;
        this.nameMethod = nameMethod;
    }
}
