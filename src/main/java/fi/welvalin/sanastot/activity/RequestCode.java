/*
 * Distinct integer request codes for activity results, one per purpose.
 */
package fi.welvalin.sanastot.activity;

public class RequestCode {

    public static final int DOWNLOAD_MATERIAL = 10;

    public static final int PURCHASE_MATERIAL = 20;

}
