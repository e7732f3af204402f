/*
 * Stand-in for Google Play services' ConnectionResult, which no registry serves: the one code
 * that GCMHelper compares against.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
