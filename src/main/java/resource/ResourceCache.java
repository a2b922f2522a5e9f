/*
 * Keeps one process-wide cache of drawable constant states keyed by resource id, reached through
 * the singleton from get() and its resourceManager field. getDrawable loads a state once, then
 * builds each caller a fresh drawable from it. Callers therefore share the loaded state but never
 * a drawable instance.
 */
package resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * The shared drawable cache; callers hold its lock while they use it.
 */
public final class ResourceCache {
    private static ResourceCache instance;

    public final ResourceManager resourceManager = new ResourceManager();

    /**
     * Synchronized so that two first calls on different threads can't each create an instance.
     */
    public static synchronized ResourceCache get() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    public static final class ResourceManager {
        private final SparseArray<Drawable.ConstantState> drawables = new SparseArray<>();

        /**
         * A new drawable from the cached state of id, loading it on first use. An unknown id throws
         * when failIfNotKnown is set and gives null otherwise.
         */
        public Drawable getDrawable(Context context, int id, boolean failIfNotKnown) {
            Drawable.ConstantState state = drawables.get(id);
            if (state == null) {
                try {
                    state = context.getDrawable(id).getConstantState();
                } catch (Resources.NotFoundException e) {
                    if (failIfNotKnown) {
                        throw e;
                    }
                    return null;
                }
                // Only successful loads are stored, so an unknown id is looked up again on every
                // call.
                drawables.put(id, state);
            }
            return state.newDrawable(context.getResources());
        }
    }
}
