/*
 * Resolves a font resource on the calling thread. It reports the outcome through an optional
 * callback and also returns it.
 */
package font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontsContractCompat;

public final class FontLoader {
    /**
     * Loads the font resource id, read into value, with style applied, or null when it holds no
     * font. The callback, when given, is told the outcome.
     */
    public static Typeface loadFont(Context context, int id, TypedValue value, int style, ResourcesCompat.FontCallback callback, boolean fromLayout, boolean cachedOnly) {
        Resources resources = context.getResources();
        Typeface typeface;
        try {
            // getValue fills the caller's TypedValue, resolving references, before the font is
            // read. A missing id throws NotFoundException, and the method then returns null.
            resources.getValue(id, value, true);
            typeface = Typeface.create(resources.getFont(id), style);
        } catch (Resources.NotFoundException e) {
            typeface = null;
        }
        if (callback != null) {
            if (typeface != null) {
                callback.onFontRetrieved(typeface);
            } else {
                // A missing font is reported as a load error, the only failure reason this path
                // gives.
                callback.onFontRetrievalFailed(FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
            }
        }
        return typeface;
    }
}
