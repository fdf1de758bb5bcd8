package fi.welvalin.sanastot.ui.util;

import android.content.Context;

import fi.welvalin.sanastot.R;

/**
 * <p>
 * Utility class that provides functions related to languages.
 */
public class LanguageUtil {

    private LanguageUtil() {
        throw new IllegalAccessError("Utility class: " + LanguageUtil.class.getSimpleName());
    }

    /**
     * @param context
     * @param languageCode to be checked.
     * @return true if the specified languageCode is Swedish, false otherwise.
     */
    public static boolean isSwedish(Context context, String languageCode) {
        // A null code is never Swedish, and case is ignored.
        boolean isSwedish = false;
        if (null != languageCode) {
            isSwedish = languageCode.equalsIgnoreCase(
                    context.getString(R.string.language_code_sv));
        }
        return isSwedish;
    }
}
