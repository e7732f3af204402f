/*
 * Callback that GCMHelper invokes with the registration id once background registration ends.
 */
package com.rallalia.magnet.listener;

public interface IGCMCallbackListener {

	public void onCallback(String regid);

}
