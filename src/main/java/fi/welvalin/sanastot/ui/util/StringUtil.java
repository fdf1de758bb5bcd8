package fi.welvalin.sanastot.ui.util;

/**
 * <p>
 * Utility class that provides functions related to strings.
 */
public class StringUtil {

    private StringUtil() {
        throw new IllegalAccessError("Utility class: " + StringUtil.class.getSimpleName());
    }

    /**
     * Upper-cases the first character; null and empty text come back unchanged.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Capitalizes every word of the text, e.g. "frans voor jou" gives "Frans Voor Jou".
     */
    public static String CapitalizeText(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i == 0 || chars[i - 1] == ' ') {
                chars[i] = Character.toUpperCase(chars[i]);
            }
        }
        return new String(chars);
    }
}
