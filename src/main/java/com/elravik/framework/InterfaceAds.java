/*
 * Each ad plug-in implements this contract. The game drives it with show, hide and preload calls
 * that carry a JSONObject, and hears the outcome only through AdsWrapper's listener, since these
 * methods return nothing.
 */
package com.elravik.framework;

import org.json.JSONObject;

/**
 * The calls a game makes on an ad plug-in. Ad calls take Param1 (ad type: 0 banner, 1 full screen),
 * Param2 (the slot) and Param3 (the parameter set); results go back through AdsWrapper.
 */
public interface InterfaceAds {

	void setDebugMode(boolean debug);

	String getPluginVersion();

	String getSDKVersion();

	boolean isAdTypeSupported(int adType);

	void showAds(JSONObject params);

	void hideAds(JSONObject params);

	void preloadAds(JSONObject params);

	float queryPoints();

	void spendPoints(int points);
}
