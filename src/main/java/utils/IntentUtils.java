/*
 * Matches http or https in any letter case, followed by at least one non-space character.
 */
package utils;

import java.util.regex.Pattern;

public final class IntentUtils {
    /** An http or https URL. */
    public static final Pattern URL_PATTERN = Pattern.compile("(?i)https?://\\S+");
}
