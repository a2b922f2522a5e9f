package font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;

import resource.FontLoadCallback;

public final class FontLoader {
    /**
     * Loads the font resource id, read into value, with style applied, or null when it holds no
     * font. The callback, when given, is told the outcome (-3: not found).
     */
    public static Typeface loadFont(Context context, int id, TypedValue value, int style, FontLoadCallback callback, boolean fromLayout, boolean cachedOnly) {
        Resources resources = context.getResources();
        Typeface typeface = null;
        try {
            resources.getValue(id, value, true);
            typeface = Typeface.create(resources.getFont(id), style);
        } catch (Resources.NotFoundException e) {
            typeface = null;
        }
        if (callback != null) {
            if (typeface != null) {
                callback.onFontRetrieved(typeface);
            } else {
                callback.onFontRetrievalFailed(-3);
            }
        }
        return typeface;
    }
}
