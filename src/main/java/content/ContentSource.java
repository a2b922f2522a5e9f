/*
 * Exposes a content item as two URIs plus the clip description of its data.
 */
package content;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Where a piece of content comes from and what it holds.
 */
public interface ContentSource {
    Uri getContentUri();

    Uri getDataUri();

    ClipDescription getClipDescription();
}
