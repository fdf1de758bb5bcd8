package fi.welvalin.sanastot.ui.util;

import android.content.Context;

/**
 * <p>
 * Utility class that provides functions related to images.
 */
public class ImageUtil {

    /**
     * The height to width ratio of a book cover.
     */
    private static final double IMAGE_RATIO_BOOK_COVER = 1.2912087912087913;

    /**
     * Width over height for 3:2, so dividing a width gives the height. A 1080 px width gives 720
     * px.
     */
    private static final double IMAGE_RATIO_THREE_TO_TWO = 1.5;

    private ImageUtil() {
        throw new IllegalAccessError("Utility class: " + ImageUtil.class.getSimpleName());
    }

    /**
     * @param context
     * @return the display width in pixels.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @param context
     * @return the display height in pixels.
     */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @param context
     * @return the height based on a 3:2 dimension, based on the current display width.
     */
    public static int getHeightBasedOn3To2Dimension(Context context) {
        // Truncates toward zero.
        return (int) (getDisplayWidth(context) / IMAGE_RATIO_THREE_TO_TWO);
    }

    /**
     * @param context
     * @return the height based on a width:height book ratio (1.2912087912087913), based on the
     *         current display width.
     */
    public static int getHeightBasedOnDisplayWidth(Context context) {
        // The book ratio is height over width. A 1000 px width gives 1291 px.
        return (int) (getDisplayWidth(context) * IMAGE_RATIO_BOOK_COVER);
    }

    /**
     * Checks if the imageWidth fits a width:height book ratio (1.2912087912087913).
     *
     * @param imageWidth the image width.
     * @param imageHeight the image height.
     * @return true if the imageWidth fits a width:height book ratio (1.2912087912087913), false otherwise.
     */
    public static boolean fitsWidth(double imageWidth, double imageHeight) {
        // Example: 100 × 150 gives 1.5, which is at least the book ratio, so true. 100 × 120 gives
        // 1.2, so false. A zero width with positive height gives infinity, so true, and 0 × 0
        // gives NaN, so false.
        final double ratio = imageHeight / imageWidth;
        return IMAGE_RATIO_BOOK_COVER <= ratio;   // Book height/width ratio
    }

    /**
     * @see #IMAGE_RATIO_BOOK_COVER
     *
     * @param imageWidth the image width
     * @return the image height based on a width:height book ratio (1.2912087912087913).
     */
    public static int getHeightBasedOnWidth(int imageWidth) {
        return (int) (imageWidth * IMAGE_RATIO_BOOK_COVER);
    }

    /**
     * @see #IMAGE_RATIO_BOOK_COVER
     *
     * @param imageHeight the image height
     * @return the image width based on a width:height book ratio (1.2912087912087913).
     */
    public static int getWidthBasedOnHeight(int imageHeight) {
        // Truncation loses pixels on round trips. Width 100 becomes height 129, which converts
        // back to 99.
        return (int) (imageHeight / IMAGE_RATIO_BOOK_COVER);
    }
}
