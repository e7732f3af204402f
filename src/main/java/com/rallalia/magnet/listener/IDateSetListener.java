/*
 * Callback that receives a picked date tagged with an Integer id.
 */
package com.rallalia.magnet.listener;

public interface IDateSetListener {

	public void onDateSetListener(Integer id, int year, int monthofYear,
			int dayofMonth);

}
