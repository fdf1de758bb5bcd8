/*
 * Appends text to a SpannableStringBuilder under a TextAppearanceSpan in sans-serif or
 * sans-serif-light at a given style and size. The two public methods only choose the font family
 * and delegate to the private setSpan, whose boolean result tells callers whether anything was
 * appended.
 */
package fi.welvalin.sanastot.ui.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

public class SpannableUtil {

    private SpannableUtil() {
        throw new IllegalAccessError("Utility class: " + SpannableUtil.class.getSimpleName());
    }

    public static boolean setSpan(SpannableStringBuilder sb, String text, String before, String after, int style, int size, boolean replaceSpace) {
        return setSpan(sb, text, before, after, "sans-serif", style, size, replaceSpace);
    }

    public static boolean setLightSpan(SpannableStringBuilder sb, String text, String before, String after, int style, int size, boolean replaceSpace) {
        return setSpan(sb, text, before, after, "sans-serif-light", style, size, replaceSpace);
    }

    private static boolean setSpan(SpannableStringBuilder sb, String text, String before, String after, String typeface, int style, int size, boolean replaceSpace) {
        boolean spanSet = false;

        // Null or empty text appends nothing, not even before or after, and returns false; callers
        // use this to fall back to alternatives or to choose separators.
        if (!TextUtils.isEmpty(text)) {
            // Order matters: spaces become non-breaking first, then a space after a comma is
            // turned back into a normal one, so lines can still break after commas.
            if (replaceSpace) {
                // Some text e.g. "de/det i" or some abbreviations e.g "med a"
                text = text.replace(" ", "\u00A0");

                // Some text e.g. "hon/han/den, det i t" or some diphthongs e.g "eab-"
                text = text.replace(",\u00A0", ", ");

                // Replace hyphen with non-breaking hyphen
                text = text.replace("-", "\u2011");
            }

            int start = sb.length();
            // The span covers before, text and after together, so separators share the size and
            // font; before and after must be non-null because their lengths are read.
            int end = start + before.length() + text.length() + after.length();
            sb.append(before).append(text).append(after);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from spreading over text appended later, so
            // each call's style stays on its own range; the null colors leave the text color
            // unchanged.
            sb.setSpan(new TextAppearanceSpan(typeface, style, size, null, null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanSet = true;
        }

        return spanSet;
    }
}
