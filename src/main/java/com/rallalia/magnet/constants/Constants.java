/*
 * Holds server base URLs, environment ids, preference keys, API path tags and stored-value key
 * names. The BUILD_* ids are the values kept under PREF_ENV; VolleyRequest reads that value to
 * pick a base URL. Each *_TAG is a path appended to the base URL, and the same string is echoed
 * back as apiTag in the response body.
 */
package com.rallalia.magnet.constants;

public class Constants {
    public static final String MAGNET_PRODURL = "https://prod.app.example";
    public static final String MAGNET_STAGINGURL = "https://staging.app.example";
    public static final String MAGNET_DEVURL = "https://172.22.31.44/magnet_dev/magnetmvc";
    /**
     * These ids must stay distinct because VolleyRequest uses them as switch case labels.
     */
    public static final int BUILD_STAGING = 0;
    public static final int BUILD_PROD = 1;
    public static final int BUILD_QA = 2;
    public static final int BUILD_DEV = 3;
    public static final String PREF_ENV = "env";
    public static final String PREF_STAGING = "STAGING";
    public static final String PREF_PROD = "PROD";
    public static final String PREF_QA = "QA";
    public static final String PREF_DEV = "DEV";
    public static final String SUCCESS = "Success";
    public static final int LOGIN_CODE = 200;
    /**
     * Also decides in VolleyRequest whether the token header is left out and whether the response
     * token is copied into the body.
     */
    public static final String LOGIN_TAG = "/api/login";
    public static final int LOGOUT_CODE = 300;
    public static final int IS_VALIDDEVICE_CODE = 100;
    public static final String LOGOUT_TAG = "/api/terminatesession";
    public static final String REPORT_TAG = "/api/report";
    public static final String FILTER_TAG = "/api/searchfilter";
    public static final String GCM_TAG = "/api/optnotification";
    /**
     * A key name kept separate from the tokenId header name in ConstantJSONParameter.
     */
    public static final String SECURITY_TOKEN = "SecurityToken";
    public static final String LSP_NAME = "LSPName";
    public static final String LSPS_LIST_NAME = "LSPs";
    public static final String USERNAME = "userName";
    public static final String PASSPIN = "passPin";
    public static final int DATESTART = 0;
    public static final int DATEEND = 1;
    public static final String DEVICE_ID = "DeviceId";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_REG_USER = "register_user";
    public static final String PROPERTY_APP_VERSION = "appVersion";


}
