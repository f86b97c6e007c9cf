/*
 * Keeps the process-wide developer settings that every plug-in and AdsWrapper.post read, along
 * with a decode hook that returns its input.
 */
package com.elravik.framework;

import java.util.Hashtable;

public class Wrapper {

	/**
	 * Hashtable rejects null keys and values, so an unwanted setting has to be removed rather than
	 * set to null.
	 */
	private static final Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();

	/**
	 * The developer's settings (uApiKey, uStatsUrl and the like), filled by the game before it
	 * creates a plug-in.
	 */
	public static Hashtable<String, String> getDeveloperInfo() {
		return sDeveloperInfo;
	}

	/**
	 * Hands its argument back unchanged: nothing here decodes a plug-in's embedded string.
	 */
	public static String pluginDecode(String data) {
		return data;
	}
}
