/*
 * Integer result codes grouped by range. 0 means success and the 1000s are login errors. The 2000s
 * cover email input checks and the 3000s cover password-change checks. The strings are user-facing
 * messages for network and API failure categories rather than codes.
 */
package com.rallalia.magnet.constants;

public final class ErrorConstants {

    /*RESPONSES CODE*/
    public static final int SUCCESS = 0;
    // login errorcodes
    public static final int INVALID_CREDENTIAL = 1003;
    /**
     * Login codes share the 1000 range with INVALID_CREDENTIAL.
     */
    public static final int USERNAME_EMPTY = 1001;
    public static final int PASSWORD_EMPTY = 1002;

    // Client side Validations
    // input email validations
    public static final int EMAIL_EMPTY = 2001;
    public static final int EMAIL_INVALID = 2002;
    // input change password
    public static final int OLD_PASSWORD_EMPTY = 3001;
    public static final int NEW_PASSWORD_EMPTY = 3002;
    public static final int CONFIRM_PASSWORD_EMPTY = 3003;
    public static final int OLD_PASSWORD_INVALID = 3004;
    public static final int OLD_NEW_PASSWORD_MATCH = 3005;
    public static final int NEW_CONFIRM_PASSWORD_DONOT_MATCH = 3006;


    /**
     * These are display texts and are not compared against server codes.
     */
    public static final String VOLLEY_ERROR_GENERIC_ERROR = "Magnet custom error";
    public static final String VOLLEY_ERROR_GENERIC_SERVER_DOWN = "Network request timed out";
    public static final String VOLLEY_ERROR_NO_INTERNET = "Internet connection failed";
    public static final String API_ERROR_INVALID_API_KEY = "We hit a technical glitch. Please try re-registering again.";
    public static final String API_ERROR_HTTPS_CERT_ERROR = "HTTPS certificate issue";

}
