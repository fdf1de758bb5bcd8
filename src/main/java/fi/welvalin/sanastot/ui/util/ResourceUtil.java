package fi.welvalin.sanastot.ui.util;

import android.content.Context;

/**
 * <p>
 * Utility class that provides functions related to resources.
 */
public class ResourceUtil {

    private ResourceUtil() {
        throw new IllegalAccessError("Utility class: " + ResourceUtil.class.getSimpleName());
    }

    /**
     * This method returns the language text (in correct language) for the specified languageCode.
     * The method
     * {@link android.content.res.Resources#getIdentifier(java.lang.String, java.lang.String, java.lang.String)}
     * is used to get the identifier of a string in the 'values' folder of the
     * resources. This way data corresponding the correct language is retrieved
     * automatically, depending on the application language.
     *
     * @param context
     * @param languageCode corresponding to the required language, e.g. "en" or "sv" or "fi"
     * @return a {@link String} with a representation of the text of a language, or the
     *         languageCode itself if no such string exists.
     */
    public static String getFormattedLanguage(Context context, String languageCode) {
        String packageName = context.getPackageName();
        // Looks up a string resource named "language." followed by the code. getIdentifier returns
        // 0 when none exists, so an unknown code is returned unchanged. A null code looks up
        // "language.null" and returns null when that is absent.
        int resId = context.getResources().getIdentifier("language." + languageCode,
                "string", packageName);
        return resId == 0 ? languageCode : context.getString(resId);
    }
}
