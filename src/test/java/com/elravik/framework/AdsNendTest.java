/*
 * Checks AdsNend in Robolectric. It covers the result codes, the banner container in the Activity
 * window and its gravity, the full screen Dialog, and the not-ready path. It also checks the click
 * records that AdsWrapper.post sends to a local HTTP server. Like AdsAdmobTest, it relies on
 * PluginTestBase's parameters and idles the main looper after each call before asserting.
 */
package com.elravik.framework;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsNendTest extends PluginTestBase {

	/**
	 * The first child of the content frame is the view the ad put in with setContentView. Clicking
	 * it reports a click.
	 */
	private static void tapFullScreen(Dialog dialog) {
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
	}

	@Test
	public void bannerShowsAtItsEntryTapsAndHides() throws Exception {
		AdsNend nend = new AdsNend(activity);
		nend.showAds(call(0, 0, 0));
		idle();
		assertEquals(asList(0), codes);
		assertEquals(1, windowViews().size());
		LinearLayout banner = (LinearLayout) windowViews().get(0);
		// AdsNend reads BannerPos, here bottom-left, and ignores ABBannerPos.
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, gravityOf(banner));

		// The tap goes to the LinearLayout's first child. Unlike AdsAdmob, only 8 is reported,
		// with no 1 before it.
		banner.getChildAt(0).performClick();
		assertEquals(asList(0, 8), codes);

		// A second show on the same slot leaves a single banner in the window.
		nend.showAds(call(0, 0, 0));
		idle();
		assertEquals(1, windowViews().size());

		nend.hideAds(call(0, 0, 0));
		idle();
		assertTrue(windowViews().isEmpty());
	}

	@Test
	public void bannerWithoutKeyOrSpotFailsAtTopMiddle() throws Exception {
		// Entry 1 has an empty BannerAppKey and neither spotID nor BannerPos. The load fails with
		// 5, but the container still goes into the window, at top-middle.
		new AdsNend(activity).showAds(call(0, 0, 1));
		idle();
		assertEquals(asList(5), codes);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravityOf(windowViews().get(0)));
	}

	@Test
	public void preloadedFullScreenShowsTapsAndCloses() throws Exception {
		AdsNend nend = new AdsNend(activity);
		nend.preloadAds(call(0, 0, 0));
		nend.preloadAds(call(1, 0, 0));
		idle();
		assertEquals(asList(0), codes);

		// The preloaded ad is shown straight away, adding only 1.
		nend.showAds(call(1, 0, 0));
		idle();
		assertEquals(asList(0, 1), codes);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		tapFullScreen(dialog);
		assertEquals(asList(0, 1, 8), codes);

		// cancel() dismisses the Dialog, and the close that follows is reported as 2.
		dialog.cancel();
		idle();
		assertEquals(asList(0, 1, 8, 2), codes);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fullScreenThatFailedToLoadIsNotReady() throws Exception {
		AdsNend nend = new AdsNend(activity);
		// Unlike AdsAdmob, a show with nothing preloaded reports 9 and starts no load. Entry 1's
		// spotID of 0 then makes the preload fail with 5, and the next show is still not ready.
		nend.showAds(call(1, 0, 1));
		idle();
		nend.preloadAds(call(1, 0, 1));
		idle();
		nend.showAds(call(1, 0, 1));
		idle();
		assertEquals(asList(9, 5, 9), codes);
	}

	@Test
	public void supportsBannerAndFullScreenOnly() {
		AdsNend nend = new AdsNend(activity);
		assertTrue(nend.isAdTypeSupported(0));
		assertTrue(nend.isAdTypeSupported(1));
		assertFalse(nend.isAdTypeSupported(-1));
	}

	@Test
	public void clicksAreReportedToTheStatsServer() throws Exception {
		// The server thread adds each record body here, and the test thread waits on it.
		final BlockingQueue<String> records = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port, which is read back when uStatsUrl is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				records.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				// Length -1 sends the 204 with no body.
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			// PluginTestBase clears the developer info before each test, so only this test sends
			// records.
			Wrapper.getDeveloperInfo().put("uStatsUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			AdsNend nend = new AdsNend(activity);
			nend.showAds(call(0, 0, 0));
			nend.preloadAds(call(1, 0, 0));
			idle();
			((LinearLayout) windowViews().get(0)).getChildAt(0).performClick();
			// If no record comes within 10 seconds, poll gives null and parsing it fails the test.
			JSONObject banner = new JSONObject(records.poll(10, TimeUnit.SECONDS));
			// This compares the whole text, so key order matters. Android's org.json keeps keys in
			// the order they were parsed, which is the order they were sent in.
			assertEquals("{\"click\":1,\"imp\":0,\"appKey\":\"nend-banner-key\",\"ads\":\"nend\",\"type\":\"Banner\",\"mDebug\":false}",
					banner.toString());

			nend.showAds(call(1, 0, 0));
			idle();
			tapFullScreen(ShadowDialog.getLatestDialog());
			JSONObject fullScreen = new JSONObject(records.poll(10, TimeUnit.SECONDS));
			// The full screen record carries uApiKey, "dev-key", rather than the entry's
			// FullScreenAppKey.
			assertEquals("dev-key", fullScreen.getString("appKey"));
			assertEquals("Interstitial", fullScreen.getString("type"));
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
