/*
 * Lets plug-ins hand work to the Android main thread through a new Handler bound to the main
 * Looper.
 */
package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {

	/**
	 * Always posts, also when called on the main thread, so the runnable runs after the caller has
	 * returned.
	 */
	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
