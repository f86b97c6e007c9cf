/*
 * Shared setup for the plug-in tests. Before each test it resets the static Wrapper and AdsWrapper
 * state, records every result code in order into codes, and builds a new resumed Activity whose
 * window the plug-ins add banners to. The helpers build ad calls, drain the main looper and read
 * back the window views and their gravity.
 */
package com.elravik.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The game's part: developer info, ads parameters and a result listener, as each test starts. */
public abstract class PluginTestBase {

	/**
	 * Entry 0 of each list has every key filled in. Entry 1 drives the failure paths: its unit ids
	 * and banner key are empty, its banner has no spotID or positions, and its full screen spotID
	 * is 0.
	 */
	static final String ADS_PARAMS = "{\"Banner\":["
			+ "{\"ABBannerUnitId\":\"ca-banner-0\",\"ABBannerPos\":\"bottom-middle\",\"ABBannerSize\":\"LARGE_BANNER\","
			+ "\"BannerAppKey\":\"nend-banner-key\",\"spotID\":\"3174\",\"BannerPos\":\"bottom-left\"},"
			+ "{\"ABBannerUnitId\":\"\",\"BannerAppKey\":\"\"}],"
			+ "\"FullScreen\":["
			+ "{\"ABFullScreenUnitId\":\"ca-full-0\",\"FullScreenAppKey\":\"nend-full-key\",\"spotID\":\"213206\"},"
			+ "{\"ABFullScreenUnitId\":\"\",\"FullScreenAppKey\":\"nend-full-key\",\"spotID\":\"0\"}]}";

	protected Activity activity;
	/**
	 * JUnit builds a new instance for each test, so the list starts empty every time.
	 */
	protected final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUpGame() {
		// The static settings outlive a test. Clearing them drops a uStatsUrl left by the stats
		// test, so the other tests post nothing.
		Wrapper.getDeveloperInfo().clear();
		Wrapper.getDeveloperInfo().put("uApiKey", "dev-key");
		AdsWrapper.setAdsParams(ADS_PARAMS);
		// The listener is replaced for each test, so codes from one test never reach another's
		// list.
		AdsWrapper.setAdsResultListener(new AdsWrapper.AdsResultListener() {
			@Override
			public void onAdsResult(InterfaceAds adapter, int code, String msg) {
				codes.add(code);
			}
		});
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static JSONObject call(int type, int slot, int no) throws JSONException {
		return new JSONObject().put("Param1", type).put("Param2", slot).put("Param3", no);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views added to the Activity's window, less its own decor view. */
	List<View> windowViews() {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = new ArrayList<View>(wm.getViews());
		// The decor view comes from the Activity's own setup. Without it, index 0 is the first ad
		// view added.
		views.remove(activity.getWindow().getDecorView());
		return views;
	}

	int gravityOf(View view) {
		// The cast holds for views placed by AdsWrapper.addAdView. A view not added through a
		// window manager would have other or no layout params.
		return ((WindowManager.LayoutParams) view.getLayoutParams()).gravity;
	}
}
