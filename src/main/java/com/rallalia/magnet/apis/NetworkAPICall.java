/*
 * Declares an empty final class with no members.
 */
package com.rallalia.magnet.apis;

public final class NetworkAPICall {
}
