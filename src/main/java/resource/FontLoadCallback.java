package resource;

import android.graphics.Typeface;

/**
 * Told by FontLoader how loading a font ended.
 */
public interface FontLoadCallback {
    void onFontRetrieved(Typeface typeface);

    void onFontRetrievalFailed(int reason);
}
