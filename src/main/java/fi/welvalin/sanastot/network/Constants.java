/*
 * Shared string values for on/off parameters and a success response, plus HTTP connect and read
 * timeouts in milliseconds.
 */
package fi.welvalin.sanastot.network;

public class Constants {

    public static String PARAM_VALUE_OFF = "0";
    public static String PARAM_VALUE_ON = "1";
    public static String RESPONSE_VALUE_SUCCESS = "success";

    // HTTP timeout constants
    public static final int HTTP_CONNECT_TIMEOUT = 6000;
    public static final int HTTP_READ_TIMEOUT = 10000;
}
