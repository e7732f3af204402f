/*
 * Callback told the key of a preference that has changed.
 */
package com.rallalia.magnet.listener;

public interface PrefChangeCallBack {
    void onPrefChanged(String changedPrefKey);
}
