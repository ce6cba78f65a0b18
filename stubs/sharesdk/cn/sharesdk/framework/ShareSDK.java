/*
 * Stand-in for the ShareSDK social sharing library, which is not served by any package registry.
 * It keeps the members the app calls; starting and stopping need no work here.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Empty in this stub, unlike ShareSDK, which initializes the library in this call.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
