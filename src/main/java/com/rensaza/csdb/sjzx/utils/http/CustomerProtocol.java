/*
 * Reports whether the device has a connected network by asking the system connectivity service for
 * its active network.
 */
package com.rensaza.csdb.sjzx.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class CustomerProtocol {

	/**
	 * True while the device has a connected network.
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service the answer is false, as it is below when there is no active
		// network.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
