/*
 * String names for request headers and response JSON fields. SECURE_TOKEN and RESPONSE_TOKENID
 * hold the same value. The header that sends the session token therefore has the same name as the
 * login response header the token is read from. The response constants name fields in server JSON
 * bodies, including apiTag, which VolleyRequest adds to every delivered body.
 */
package com.rallalia.magnet.constants;

public final class ConstantJSONParameter {
    public static final String USERNAME = "userName";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_VALUE = "application/json; charset=utf-8";
    public static final String CLIENT_TYPE = "ClientType";
    public static final String CLIENT_TYPE_VALUE = "MagnetMobileApp";
    public static final String HOST = "Host";
    public static final String HOST_VALUE = "172.22.26.3:5001";
    public static final String SECURE_TOKEN = "tokenId";





    /*
       response Constants
     */


    public static final String API_TAG = "apiTag";

    public static final String LOGIN_ISVALID = "isValid";
    public static final String LOGIN_ERRORCODE = "errorCode";
    public static final String RESPONSE_EXISTINGGCM = "3024";
    public static final String RESPONSE_USERNAME = "UserName";
    public static final String RESPONSE_ISAUTHENTICATED = "IsAuthenticated";
    public static final String RESPONSE_ISLOGGEDOUT = "IsLoggedOut";
    public static final String RESPONSE_HEADER = "header";
    public static final String RESPONSE_TOKENID = "tokenId";


}
