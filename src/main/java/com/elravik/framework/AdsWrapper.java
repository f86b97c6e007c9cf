/*
 * A static hub between the game and the ad plug-ins. The game sets a result listener and the
 * parameter string. The plug-ins look up their entries, report results and place banner views
 * through it, and click records go out to a stats server. All state is static and shared by every
 * plug-in instance, so the last setAdsParams or setAdsResultListener call applies to all of them.
 * The parameter string is parsed anew on each lookup, so a change between calls takes effect at
 * once.
 */
package com.elravik.framework;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsWrapper {

	private static final String LOG_TAG = "AdsWrapper";

	/** Receives every result a plug-in reports: 0 loaded, 1 shown, 2 dismissed, 5 and 6 errors, 8 clicked, 9 not ready. */
	public interface AdsResultListener {
		void onAdsResult(InterfaceAds adapter, int code, String msg);
	}

	/**
	 * While this is null, onAdsResult only logs.
	 */
	private static AdsResultListener sListener = null;

	/**
	 * While this is null, every lookup falls back to AdsUtil.getAdsParams().
	 */
	private static String sAdsParams = null;

	/** Gravity of each position code that the plug-ins' getPos give, 0 to 6. */
	private static final int[] POS_GRAVITY = {
			Gravity.CENTER,
			Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT };

	/**
	 * Passing null stops results reaching the game, though each one is still logged.
	 */
	public static void setAdsResultListener(AdsResultListener listener) {
		sListener = listener;
	}

	/**
	 * The game's ads parameters, laid out as AdsUtil's: a list of entries per type name. Without
	 * them, AdsUtil.getAdsParams() is read.
	 */
	public static void setAdsParams(String adsParams) {
		sAdsParams = adsParams;
	}

	/**
	 * The entry at no in the list of typeName, or null where there is none. idx only keys the
	 * plug-ins' maps and picks nothing here.
	 */
	public static JSONObject getAdsParamWithTypeAndIdx(String typeName, int idx, int no) throws JSONException {
		// A malformed string makes the JSONObject constructor throw JSONException. For example,
		// "Banner" with no 0 gives the first Banner object, while no 5, or a type name missing
		// from the object, gives null.
		String params = sAdsParams != null ? sAdsParams : AdsUtil.getAdsParams();
		// optJSONArray gives null both for a missing key and for a value that is not an array.
		JSONArray entries = new JSONObject(params).optJSONArray(typeName);
		return entries == null ? null : entries.optJSONObject(no);
	}

	public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
		// adapter must not be null, because its class name is read before the listener is called.
		Log.d(LOG_TAG, "onAdsResult " + adapter.getClass().getSimpleName() + " " + code + " " + msg);
		if (sListener != null) {
			sListener.onAdsResult(adapter, code, msg);
		}
	}

	/**
	 * pos indexes POS_GRAVITY, so only 0 to 6 work and any other value throws
	 * ArrayIndexOutOfBoundsException. For example, pos 4 gives BOTTOM | CENTER_HORIZONTAL, the
	 * gravity AdsAdmobTest expects for bottom-middle.
	 */
	public static void addAdView(WindowManager wm, View adView, int pos) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Keeps key input with the Activity's window. With this flag, touches outside the ad also
		// go to the window behind it.
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = POS_GRAVITY[pos];
		wm.addView(adView, params);
	}

	/**
	 * Only 0 and 1 have a name; any other type gives null.
	 */
	public static String getAdNameWithType(int adType) {
		switch (adType) {
		case 0:
			return "AD_TYPE_BANNER";
		case 1:
			return "AD_TYPE_FULLSCREEN";
		default:
			return null;
		}
	}

	/**
	 * Sends a click record as the JSON body of a POST, off the main thread, to the stats server at
	 * the developer info's uStatsUrl. Without that address nothing is sent; a failure is logged
	 * and dropped.
	 */
	public static void post(final JSONObject data) {
		// The address is read on each call, so setting uStatsUrl after the plug-ins exist still
		// takes effect.
		final String statsUrl = Wrapper.getDeveloperInfo().get("uStatsUrl");
		if (statsUrl == null) {
			return;
		}
		// A new thread for each record keeps the network call off the main thread, where Android
		// throws NetworkOnMainThreadException.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(statsUrl).openConnection();
					conn.setRequestMethod("POST");
					// Without setDoOutput, getOutputStream cannot be used to send a body.
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json");
					// The stream is closed before the response code is read, which ends the
					// request body.
					try (OutputStream out = conn.getOutputStream()) {
						out.write(data.toString().getBytes(StandardCharsets.UTF_8));
					}
					// Reading the code completes the exchange. The code is only logged, so an
					// error status from the server counts as sent.
					Log.d(LOG_TAG, "post " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					// Catches a malformed address, a refused connection and I/O errors alike; the
					// record is then lost.
					Log.e(LOG_TAG, "post failed", e);
				}
			}
		}).start();
	}
}
