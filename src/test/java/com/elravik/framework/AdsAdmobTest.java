/*
 * Checks AdsAdmob in Robolectric. It covers the order of result codes reaching the listener, the
 * banner views in the Activity window with their gravity and measured size, and the full screen
 * Dialog. Each test builds a new plug-in on PluginTestBase's parameters, makes its calls, then
 * idles the main looper before asserting, because the load answers are posted there.
 */
package com.elravik.framework;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsAdmobTest extends PluginTestBase {

	@Test
	public void bannerShowsAtItsEntryTapsAndHides() throws Exception {
		AdsAdmob admob = new AdsAdmob(activity);
		admob.showAds(call(0, 0, 0));
		idle();
		// Code 0 is the banner's load. Entry 0 has a non-empty ABBannerUnitId, so it succeeds.
		assertEquals(asList(0), codes);
		assertEquals(1, windowViews().size());
		View banner = windowViews().get(0);
		// Entry 0's ABBannerPos is bottom-middle, which maps to this gravity.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravityOf(banner));

		// The click runs without idling. The 1 and the 8 follow the view's opened and
		// left-application callbacks, in that order.
		banner.performClick();
		assertEquals(asList(0, 1, 8), codes);

		admob.hideAds(call(0, 0, 0));
		idle();
		// Hiding takes the banner view out of the window again.
		assertTrue(windowViews().isEmpty());
	}

	@Test
	public void secondBannerAtSameSlotReplacesTheFirst() throws Exception {
		AdsAdmob admob = new AdsAdmob(activity);
		admob.showAds(call(0, 0, 0));
		// Same type, slot and entry as the line above. The slot keys the plug-in's map, so this
		// banner takes the first one's place.
		admob.showAds(call(0, 0, 0));
		idle();
		assertEquals(1, windowViews().size());
		// The first banner is destroyed before its load answers.
		assertEquals(asList(0), codes);
	}

	@Test
	public void fullScreenShowsOnLoadAndCloseDropsIt() throws Exception {
		AdsAdmob admob = new AdsAdmob(activity);
		// Nothing was preloaded, so this show loads first and then shows, giving 0 and then 1.
		admob.showAds(call(1, 0, 0));
		idle();
		assertEquals(asList(0, 1), codes);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Closing the Dialog reports 2.
		dialog.dismiss();
		idle();
		assertEquals(asList(0, 1, 2), codes);

		// Once shown, the ad is no longer loaded, so a second show loads again and repeats 0, 1.
		admob.showAds(call(1, 0, 0));
		idle();
		assertEquals(asList(0, 1, 2, 0, 1), codes);
	}

	@Test
	public void preloadedFullScreenShowsOnShowAds() throws Exception {
		AdsAdmob admob = new AdsAdmob(activity);
		// Only one load is reported for the two preloads, and no Dialog appears until showAds.
		admob.preloadAds(call(0, 0, 0));
		admob.preloadAds(call(1, 0, 0));
		idle();
		assertEquals(asList(0), codes);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// The preloaded ad is shown at once, adding only 1 and starting no new load.
		admob.showAds(call(1, 0, 0));
		idle();
		assertEquals(asList(0, 1), codes);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void supportsBannerAndFullScreenOnly() {
		AdsAdmob admob = new AdsAdmob(activity);
		assertTrue(admob.isAdTypeSupported(0));
		assertTrue(admob.isAdTypeSupported(1));
		assertFalse(admob.isAdTypeSupported(2));
	}

	@Test
	public void invalidRequestOnEachPathAndNoEntryNoAd() throws Exception {
		AdsAdmob admob = new AdsAdmob(activity);
		// Entry 1 has empty unit ids for both types. The banner show, the full screen show and the
		// full screen preload each fail with 5, whatever their slot.
		admob.showAds(call(0, 1, 1));
		admob.showAds(call(1, 1, 1));
		admob.preloadAds(call(1, 2, 1));
		idle();
		assertEquals(asList(5, 5, 5), codes);

		// There is no entry 9, so the lookup gives null and neither call adds a view or reports a
		// code.
		admob.showAds(call(0, 3, 9));
		admob.showAds(call(1, 3, 9));
		idle();
		assertEquals(asList(5, 5, 5), codes);
		// The one view is slot 1's banner, which stays in the window although its load failed.
		assertEquals(1, windowViews().size());
	}

	@Test
	public void bannerPositionsAndSizesByName() throws Exception {
		// The last entries test the fallbacks. Lowercase "banner" and unknown "TINY" both measure
		// as BANNER, and unknown "side" is centred like "center".
		String[][] entries = {
				{ "center", "BANNER" }, { "top-middle", "LARGE_BANNER" }, { "top-left", "MEDIUM_RECTANGLE" },
				{ "top-right", "FULL_BANNER" }, { "bottom-middle", "LEADERBOARD" },
				{ "bottom-left", "SMART_BANNER" }, { "bottom-right", "banner" }, { "side", "TINY" } };
		StringBuilder banners = new StringBuilder();
		for (String[] entry : entries) {
			banners.append(banners.length() == 0 ? "" : ",").append("{\"ABBannerUnitId\":\"ca-banner\",\"ABBannerPos\":\"")
					.append(entry[0]).append("\",\"ABBannerSize\":\"").append(entry[1]).append("\"}");
		}
		AdsWrapper.setAdsParams("{\"Banner\":[" + banners + "]}");
		AdsAdmob admob = new AdsAdmob(activity);
		for (int no = 0; no < entries.length; no++) {
			// Each banner gets its own slot, so none replaces another, and window views follow
			// entry order.
			admob.showAds(call(0, no, no));
		}
		idle();

		int[] gravities = { Gravity.CENTER, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.LEFT,
				Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.LEFT,
				Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };
		// Pixels equal the dp sizes at Robolectric's default density of 1. SMART_BANNER takes the
		// exact 1000 width offered below and a height of 50.
		int[][] sizes = { { 320, 50 }, { 320, 100 }, { 300, 250 }, { 468, 60 }, { 728, 90 }, { 1000, 50 }, { 320, 50 },
				{ 320, 50 } };
		for (int no = 0; no < entries.length; no++) {
			View banner = windowViews().get(no);
			// An exact width is needed so that SMART_BANNER has a width to fill; the height is
			// left unspecified.
			banner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// The entry's name is the failure message, which shows the case that broke.
			assertEquals(entries[no][0], gravities[no], gravityOf(banner));
			assertEquals(entries[no][1], sizes[no][0], banner.getMeasuredWidth());
			assertEquals(entries[no][1], sizes[no][1], banner.getMeasuredHeight());
		}
	}
}
