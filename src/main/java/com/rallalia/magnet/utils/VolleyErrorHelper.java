package com.rallalia.magnet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.rallalia.magnet.ActivityLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user against
     * the specified error object.
     *
     * @param error The error for which the appropriate message has to be fetched
     * @param context Activity context, used to return to the login screen on an authentication failure
     * @return A message that can be displayed to the user if any error occurred
     */
    public static String getMessage(Object error, final Context context) {

        if (error instanceof TimeoutError) {
            return "Network request timed out";
        }
        else if (error instanceof AuthFailureError) {
            // Server rejected the session: clear stored data and return to login

            SharedPreferenceManager.ClearAllData(context);

            ((Activity)context).startActivity(new Intent(context, ActivityLogin.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            ((Activity)context).finish();

            // Returning the message after finish() still lets the caller show it, but the activity
            // is already on its way out.
            return "We hit a technical glitch. Please try re-registering again.";
        }
        else if (error instanceof SSLHandshakeException || error instanceof CertificateException || error instanceof SSLException) {
            return "HTTPS certificate issue";
        }
        // an IOException with this message is reported when the user no longer exists on the server
        else if(((VolleyError) error).getCause() instanceof IOException && ((VolleyError) error).getMessage().contains("No authentication challenges found")){
            return "User has been deleted";
        }
        else if (error instanceof NoConnectionError) {
            //if SSL handshake issue also lead here so handle it again
            if (((NoConnectionError) error).getCause() instanceof SSLHandshakeException ||
                        ((NoConnectionError) error).getCause() instanceof SSLException ||
                            ((NoConnectionError) error).getCause() instanceof CertificateException ){
                return "HTTPS certificate issue";
            }
            else{
                return "Internet connection failed";
            }
        }
        else if (isServerProblem(error)) {
            return handleServerError(error, context);
        }
        else if (isNetworkProblem(error)) {
            return "Internet connection failed";
        }
        return "Magnet custom error";
    }

    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     */
    private static String handleServerError(Object err, final Context context) {
        VolleyError error = (VolleyError) err;

        String message;
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // Only 404, 422 and 401 try to read a server-provided message. Every other status
            // falls to the default branch and reports the generic error text.
            switch (response.statusCode) {

                case 404:
                case 422:
                case 401:
                    try {
                        // server might return error like this { "error": "Some error occured" }
                        // Use "Gson" to parse the result
                        Map<String, String> result = new Gson().fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>() {
                                }.getType());

                        // Gson returns null for an empty body, so this check keeps an empty
                        // response from causing a NullPointerException.
                        if (result != null && result.containsKey("error")) {
                            message = result.get("error");
                        } else {
                            message = error.getMessage();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        message = error.getMessage();
                    }
                    break;
                default:
                    message = "Magnet custom error" ;
                    break;
            }
        } else {
            // No response arrived at all, so no status or body can be read.
            message = "Magnet custom error";
        }
        return message;
    }
}
