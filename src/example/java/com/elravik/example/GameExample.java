/*
 * Runs both ad plug-ins through the same banner and full screen script inside a Robolectric test,
 * printing each step and every result the listener receives. The static setup in Wrapper and
 * AdsWrapper comes first, because the plug-ins read the developer info and the parameter string
 * that it fills. Load answers and results arrive through tasks on the main looper. runMainLooper
 * must therefore run before a later step can see the banner view or a full screen ad that is
 * ready.
 */
package com.elravik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elravik.framework.AdsAdmob;
import com.elravik.framework.AdsNend;
import com.elravik.framework.AdsWrapper;
import com.elravik.framework.InterfaceAds;
import com.elravik.framework.Wrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A game's part, with Robolectric as the Android host: it sets up the developer info, ads parameters
 * and a result listener, creates both plug-ins and calls them, printing each result.
 * Start: mvn test -Dtest=GameExample, with -Dstats.url=http://127.0.0.1:PORT/ to send click
 * reports to the stats server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/**
	 * One Banner and one FullScreen entry, each holding the keys of both plug-ins side by side. A
	 * call with Param3 0 therefore picks entry 0 for AdsAdmob and for AdsNend alike.
	 */
	private static final String ADS_PARAMS = "{"
			+ "\"Banner\":[{\"ABBannerUnitId\":\"ca-app-pub-0000000000000000/0000000001\",\"ABBannerPos\":\"bottom-middle\","
			+ "\"ABBannerSize\":\"BANNER\",\"BannerAppKey\":\"example-banner-key\",\"spotID\":\"3174\",\"BannerPos\":\"top-middle\"}],"
			+ "\"FullScreen\":[{\"ABFullScreenUnitId\":\"ca-app-pub-0000000000000000/0000000002\","
			+ "\"FullScreenAppKey\":\"example-full-key\",\"spotID\":\"213206\"}]}";

	@Test
	public void play() throws Exception {
		// AdsNendTest shows that this key, not FullScreenAppKey, becomes the appKey of a full
		// screen click record.
		Wrapper.getDeveloperInfo().put("uApiKey", "example-api-key");
		// Without the property no uStatsUrl is set, and AdsWrapper.post then returns without
		// sending anything.
		if (System.getProperty("stats.url") != null) {
			Wrapper.getDeveloperInfo().put("uStatsUrl", System.getProperty("stats.url"));
		}
		// Takes the place of AdsUtil.getAdsParams() for every later getAdsParamWithTypeAndIdx
		// lookup, for both plug-ins.
		AdsWrapper.setAdsParams(ADS_PARAMS);
		// Replaces any earlier listener; each code is printed with the plug-in's class name, such
		// as "AdsAdmob result 0".
		AdsWrapper.setAdsResultListener(new AdsWrapper.AdsResultListener() {
			@Override
			public void onAdsResult(InterfaceAds adapter, int code, String msg) {
				System.out.println(adapter.getClass().getSimpleName() + " result " + code + ": " + msg);
			}
		});
		// setup() takes the Activity through create, start and resume, so its window exists before
		// a plug-in adds a banner to it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The shadow of the window manager lists every view added to it, in order, which is how
		// the banner is found for the tap below.
		ShadowWindowManagerImpl window = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));

		// The plug-ins run one after the other, and each hides its own banner and full screen ad
		// before the next starts.
		for (InterfaceAds plugin : new InterfaceAds[] { new AdsAdmob(activity), new AdsNend(activity) }) {
			String name = plugin.getClass().getSimpleName();
			// Type 2 is neither banner nor full screen, so the tests expect false for it.
			System.out.println(name + " " + plugin.getPluginVersion() + " supports banner " + plugin.isAdTypeSupported(0)
					+ ", full screen " + plugin.isAdTypeSupported(1) + ", type 2 " + plugin.isAdTypeSupported(2));
			System.out.println(name + " showAds banner");
			plugin.showAds(call(0, 0, 0));
			System.out.println(name + " preloadAds full screen");
			plugin.preloadAds(call(1, 0, 0));
			// Runs the posted load answers, so the banner is in the window and the full screen ad
			// is loaded before the tap.
			runMainLooper();

			System.out.println(name + " the player taps the banner");
			// The view added last is the banner just shown. The AdMob banner is the view itself,
			// while the nend banner is a LinearLayout whose first child takes the tap.
			View banner = window.getViews().get(window.getViews().size() - 1);
			(banner instanceof ViewGroup ? ((ViewGroup) banner).getChildAt(0) : banner).performClick();
			System.out.println(name + " showAds full screen");
			// The full screen ad was preloaded above, so this shows it without a new load.
			plugin.showAds(call(1, 0, 0));
			runMainLooper();

			System.out.println(name + " hideAds banner and full screen");
			// The banner and the full screen ad are both hidden on slot 0, entry 0, the same keys
			// they were shown with.
			plugin.hideAds(call(0, 0, 0));
			plugin.hideAds(call(1, 0, 0));
			runMainLooper();
		}
		// The click reports go out on threads of their own.
		Thread.sleep(1000);
	}

	/**
	 * Builds the object each ad call takes: Param1 is the ad type, Param2 the slot and Param3 the
	 * index of the entry in that type's list.
	 */
	private static JSONObject call(int type, int slot, int no) throws Exception {
		return new JSONObject().put("Param1", type).put("Param2", slot).put("Param3", no);
	}

	/**
	 * Runs the tasks now due on the main looper, which delivers the posted load answers and the
	 * results they report.
	 */
	private static void runMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
