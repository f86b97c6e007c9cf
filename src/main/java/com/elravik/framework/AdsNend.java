/*
 * Adapts the nend ad SDK to the InterfaceAds plugin contract, driving banner and full-screen
 * (interstitial) ads from JSON commands. showAds, hideAds and preloadAds read Param1 as the ad
 * type (0 banner, 1 full-screen) and Param2 as a slot index. showAds and preloadAds also read
 * Param3 as a config entry number, which is passed with the type name to
 * AdsWrapper.getAdsParamWithTypeAndIdx. Banners are built on the main thread, attached through a
 * WindowManager and tracked per index in mapBanner; a full-screen ad must be preloaded into
 * mapInterstitial before showAds can display it. Results and clicks go back through
 * AdsWrapper.onAdsResult as numeric codes, and clicks are also posted with AdsWrapper.post.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsNend implements InterfaceAds {
	private static final String PLUGIN_VERSION = "1.5.2.1_2.6.2";

	private static final String PLUGIN_ID = "1521";

	private static final String SDK_VERSION = "2.6.2";

	/**
	 * isAdTypeSupported only checks that a name is a key here with a non-null value; the values
	 * themselves are never used.
	 */
	private static final String SUPPORTFUNCTION_STRING = "{\"AD_TYPE_BANNER\":\"\",\"AD_TYPE_FULLSCREEN\":\"\"}";
	
	private static final String TAG = "AdsNend";

	/**
	 * Static, so every instance shares the activity and adapter of the most recently constructed
	 * one, and all callbacks report against mAdapter.
	 */
	private static Activity mContext = null;

	private static boolean mDebug = false;

	private static AdsNend mAdapter = null;

	/**
	 * Set from uApiKey and sent in full-screen click reports; banner click reports send the
	 * banner's own BannerAppKey instead.
	 */
	private static String appKey = null;
	
	/**
	 * Both maps are keyed by the Param2 slot index and hold at most one banner layout and one
	 * interstitial per index.
	 */
	private Map<Integer,LinearLayout> mapBanner = new HashMap<Integer,LinearLayout>();
	private Map<Integer,NendAdInterstitial> mapInterstitial = new HashMap<Integer,NendAdInterstitial>();
	
	private Set<String> mTestDevices = null;
	
	/**
	 * Obtained on the first banner show; until then hideBannerAd skips the window removal.
	 */
	private WindowManager mWm = null;

	public AdsNend(Context context) {
		// The cast requires an Activity; any other Context throws ClassCastException here.
		AdsNend.mContext = (Activity) context;
		AdsNend.mAdapter = this;
		
		// 获取开发者信息
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	protected static void LogE(String msg, Exception e) {
		// Logs to logcat and also prints the stack trace to standard error.
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		Log.d(TAG, msg);
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// appKey is assigned when the posted runnable runs, not necessarily before the constructor
		// returns.
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				AdsNend.appKey = cpInfo.get("uApiKey");
				System.out.println("appKey:"+AdsNend.appKey);
			}
		});

	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	public void showAds(JSONObject params) {
		LogD("showAds:NendStart");
		
		try {
			// getInt throws JSONException for a missing key, and Param3 is read even for
			// full-screen, so all three keys are required; otherwise the catch only logs and
			// nothing is shown.
			int adsType = params.getInt("Param1");
			int idx = params.getInt("Param2");
			int no = params.getInt("Param3");
			
			switch (adsType) {
			case 0:
				showBannerAd("Banner",idx,no);
				break;
			case 1:
				showFullScreenAd("FullScreen",idx);
				break;
			default:
				LogD("Now not support  in Nend");
				break;
			}
			
		} catch (Exception e) {
			LogE("Error when show Ads ", e);
		}
	}

	@Override
	public void hideAds(JSONObject params) {
		try {
			// Only Param1 and Param2 are read, so Param3 may be absent when hiding.
			int adsType = params.getInt("Param1");
			int idx = params.getInt("Param2");

			switch (adsType) {
			case 0:
				hideBannerAd(idx);
				break;
			case 1:
				hideFullScreenAd(idx);
				break;
			default:
				LogD("Now not support  in Nend");
				break;
			}

		} catch (Exception e) {
			LogE("Error when hide Ads ", e);
		}
	}

	@Override
	public void spendPoints(int pointValue) {
		LogD("Admob does not support the function of spending the points !");
	}

	@Override
	public void preloadAds(JSONObject adsInfo) {
		try {
			int adsType = adsInfo.getInt("Param1");
			int idx = adsInfo.getInt("Param2");
			int no = adsInfo.getInt("Param3");

			switch (adsType) {
			// Banners load when they are shown, so type 0 has no preload step.
			case 0:
				LogD("Now not support  in nend");
				break;
			case 1:
				preloadFullScreenAd("FullScreen",idx,no);
				break;
			default:
				LogD("Now not support  in nend");
				break;
			}

		} catch (Exception e) {
			LogE("Error when hide Ads ", e);
		}
	}

	private void preloadFullScreenAd(String typeName ,int idx,int no) {
		LogD("preloadFullScreenAd");
		// This local shadows the static appKey, so the interstitial loads with FullScreenAppKey
		// from the config entry.
		String appKey = null;
		String spotIDString = null;
		try {
			JSONObject jsonObject = AdsWrapper.getAdsParamWithTypeAndIdx(typeName, idx,
					no);

			if (jsonObject != null) {
				if (!jsonObject.isNull("FullScreenAppKey")) {
					appKey = jsonObject
							.getString("FullScreenAppKey");
					LogD("FullScreenAppKey = " + appKey);
				}
				if (!jsonObject.isNull("spotID")) {
					spotIDString = jsonObject.getString("spotID");
					LogD("spotID = " + spotIDString);
				}
			}
		} catch (Exception e) {
			LogE("Error during get parameters", e);
		}
		// A missing spotID leaves spotIDString null, so parseInt throws NumberFormatException; it
		// reaches the catch in preloadAds, and nothing is loaded or stored for idx.
		final int spotID = Integer.parseInt(spotIDString);
		final NendAdInterstitial nendAdInterstitial = new NendAdInterstitial();
		
		nendAdInterstitial.setListener(new NendAdInterstitial.OnCompletionListener() {
			public void onCompletion(final NendAdInterstitial.NendAdInterstitialStatusCode status) {
				// The load outcome is reported as 0 on SUCCESS, 5 for the three request or
				// download failures, and 6 for any other status.
				int errorNo = 6;
				String errorMsg = "Uknown Error!";
				
				switch (status) {
				case SUCCESS:
					LogD("onReceiveAd");
					AdsWrapper.onAdsResult(mAdapter, 0, "Ads request received success!");
					break;
				case INVALID_RESPONSE_TYPE:
					errorNo = 5;
					errorMsg = "The ad request is invalid response type!";
					AdsWrapper.onAdsResult(mAdapter, errorNo, errorMsg);
					break;
				case FAILED_AD_REQUEST:
					errorNo = 5;
					errorMsg = "The ad request is invalid!";
					AdsWrapper.onAdsResult(mAdapter, errorNo, errorMsg);
					break;
				case FAILED_AD_DOWNLOAD:
					errorNo = 5;
					errorMsg = "Failed ad image download!";
					AdsWrapper.onAdsResult(mAdapter, errorNo, errorMsg);
					break;
				default:
					AdsWrapper.onAdsResult(mAdapter, errorNo, errorMsg);
					break;
				}
			}
		});
		nendAdInterstitial.loadAd(mContext, appKey, spotID);
		// The instance is stored before loading finishes; showing it too early gives
		// AD_LOAD_INCOMPLETE, which is reported as 9.
		mapInterstitial.put(idx, nendAdInterstitial);
	}
	
	private void showBannerAd(final String typeName ,final int idx,final int no) {
		hideBannerAd(idx);
		PluginWrapper.runOnMainThread(new Runnable() {
			// These defaults apply when config keys are absent: pos 1 (top-middle in getPos),
			// spotID 0 and a null app key.
			int pos = 1;
			String appKey = null;
			String spotIDString = null ;
			int spotID = 0;
			@Override
			public void run() {
				LogD("showBannerAd");
				try {
					JSONObject jsonObject = AdsWrapper.getAdsParamWithTypeAndIdx(typeName, idx,
							no);
				
					if(jsonObject!=null){
						if (!jsonObject.isNull("BannerAppKey")) {
							appKey = jsonObject
									.getString("BannerAppKey");
							LogD("BannerAppKey = " + appKey);
						}
						if (!jsonObject.isNull("spotID")) {
							spotIDString = jsonObject.getString("spotID");
							LogD("spotID = " + spotIDString);
							// A non-numeric spotID throws here and jumps to the catch, so
							// BannerPos is never read and pos stays 1.
							spotID = Integer.parseInt(spotIDString);
						}
						if (!jsonObject.isNull("BannerPos")) {
							String posName = jsonObject.getString("BannerPos");
							// A BannerPos name that getPos does not list maps to 0, not to the
							// default 1.
							pos = getPos(posName);
							LogD("BannerPos = " + posName);
						}
					}
				} catch (Exception e) {
					LogE("Error during get parameters", e);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				LinearLayout rootLayout = new LinearLayout(mContext);
				rootLayout.setLayoutParams(params);
				
				NendAdView nendAdView = new NendAdView(mContext, spotID, appKey, true);
				nendAdView.setListener(new NendAdListener() {
					public void onReceiveAd(NendAdView arg0) {
						LogD("onReceiveAd");
						AdsWrapper.onAdsResult(mAdapter, 0, "Ads view shown!");
					} 
					
					public void onFailedToReceiveAd(NendAdView adView) {
						LogD("onFailedToReceiveAd!");
						int errorNo = 6;
						String errorMsg = "Unknown error!";
						NendAdView.NendError nendError = adView.getNendError() ;
						// A NendError not listed below keeps code 6 and the unknown-error message.
						switch (nendError) {
						case INVALID_RESPONSE_TYPE:	// 広告リクエストが不正です. RESPONSE TYPE
							errorNo = 5;
							errorMsg = "The ad request is invalid response type!";
							break;
						case FAILED_AD_DOWNLOAD:	// 広告画像のダウンロードに失敗しました。
							errorNo = 5;
							errorMsg = "Failed ad image download!";
							break;
						case FAILED_AD_REQUEST:	// 広告リクエストが不正です.
							errorNo = 5;
							errorMsg = "The ad request is invalid!";
							break;
						case AD_SIZE_TOO_LARGE:	// 広告が表示領域よりも大きい
							errorNo = 6;
							errorMsg = "Ad size is larger than the display size!";
							break;
						case AD_SIZE_DIFFERENCES:	// 広告のサイズが異なってます。
							errorNo = 5;
							errorMsg = "Ad size differences!";
							break;
						}
						AdsWrapper.onAdsResult(mAdapter, errorNo, errorMsg);
					}
					
					public void onDismissScreen(NendAdView arg0) {
						LogD("onDismissScreen");
						AdsWrapper.onAdsResult(mAdapter, 2, "Ads view dissmissed!");
					} 
					
					public void onClick(NendAdView arg0) {
						LogD("onClick");
						AdsWrapper.onAdsResult(mAdapter, 8, "Ads view clicked!");

						JSONObject data = new JSONObject();
						try {
							data.put("click", 1);
							data.put("imp", 0);
							// appKey resolves to the enclosing runnable's BannerAppKey field, not
							// to the static developer key.
							data.put("appKey", appKey);
							data.put("ads", "nend");
							data.put("type", "Banner");
							data.put("mDebug", mDebug);
						} catch (JSONException e) {

						}
						AdsWrapper.post(data);
					}
				});
				
				if(mWm == null)
					mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				
				rootLayout.addView(nendAdView);

				try {
					LogD("AdsWrapper.addAdView");
					// A failure here is only logged; the ad still loads and the layout is still
					// recorded in mapBanner.
					AdsWrapper.addAdView(mWm, rootLayout, pos);
				} catch (Exception e) {
					LogD(e.getMessage());
				}
				nendAdView.loadAd();

				// 保存展示的广告
				// Only the latest layout per idx is kept; showBannerAd hides the earlier one first.
				mapBanner.put(idx,rootLayout);
			}
		});
	}
	
	private void hideBannerAd(final int idx){
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Hiding an index with no banner, or hiding the same one twice, does nothing.
				LinearLayout bannerView = mapBanner.get(idx);
				if(bannerView!=null)
				{
					if(mWm != null){
						try{
							// Removal errors are swallowed so that the entry is still dropped from
							// mapBanner.
							mWm.removeView(bannerView);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					mapBanner.remove(idx);
				}
			}
		});
	}
	
	private void showFullScreenAd(final String typeName ,final int idx) {
		LogD("showFullScreenAd");
		// The map is read on the caller's thread when the method is called, not later inside the
		// runnable.
		final NendAdInterstitial nendAdInterstitial = mapInterstitial.get(idx);
		
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				if (nendAdInterstitial == null) {
					AdsWrapper.onAdsResult(mAdapter, 9, "Ads view not ready!");
					return;
				}
				NendAdInterstitial.NendAdInterstitialShowResult result = nendAdInterstitial.showAd(
						mContext,new NendAdInterstitial.OnClickListener() {
					public void onClick(NendAdInterstitial.NendAdInterstitialClickType clickType){
						switch(clickType) {
						case DOWNLOAD:
							LogD("Interstitial onClick");
							AdsWrapper.onAdsResult(mAdapter, 8, "Ads view clicked!");

							JSONObject data = new JSONObject();
							try {
								data.put("click", 1);
								data.put("imp", 0);
								// This refers to the static developer key, since this listener has
								// no appKey of its own.
								data.put("appKey", appKey);
								data.put("ads", "nend");
								data.put("type", "Interstitial");
								data.put("mDebug", mDebug);
							} catch (JSONException e) {

							}
							AdsWrapper.post(data);
							break;
						case CLOSE:
							// On CLOSE the ad is dismissed through the static SDK call and the
							// load listener is detached before dismissal is reported as 2.
							NendAdInterstitial.dismissAd();
							nendAdInterstitial.setListener(null);
							AdsWrapper.onAdsResult(mAdapter, 2, "Ads view dismissed!");
							break;
						}
					}
				});
				int errorNo = 6;
				String errorMsg = "Uknown Error!";
				
				// The show result is reported as 1 on success, 9 if loading is incomplete and 6
				// for anything else; the instance stays in mapInterstitial afterwards.
				switch (result) {
				case AD_SHOW_SUCCESS:	// 広告の表示に成功しました。
					errorNo = 1;
					errorMsg = "Ads view shown!";
					break;
				case AD_LOAD_INCOMPLETE:	// 広告の読み込みが完了していません。
					errorNo = 9;
					errorMsg = "Ads view not ready!";
					break;
				}
				
				AdsWrapper.onAdsResult(mAdapter, errorNo, errorMsg);
			}
		});
	}
	
	
	private void hideFullScreenAd(final int idx){
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				NendAdInterstitial nendAdInterstitial = mapInterstitial.get(idx);
				if(nendAdInterstitial!=null)
				{
					// This only forgets the instance; a later show for idx reports 9 until
					// preloadAds runs again.
					mapInterstitial.remove(idx);
				}
			}
		});
	}

	public void addTestDevice(String deviceID){
		LogD("addTestDevice invoked : " + deviceID);
		// The set is created on first use; adding an ID that is already present has no effect.
		if(mTestDevices == null)
			mTestDevices = new HashSet<String>();
		
		mTestDevices.add(deviceID);
	}
	
	@Override
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	@Override
	public boolean isAdTypeSupported(int adType) {
		// The type is mapped to a name first; a null name, or a name that is not a key of
		// SUPPORTFUNCTION_STRING, gives false.
		String nameString = AdsWrapper.getAdNameWithType(adType);
		if (nameString != null) {
			try {
				JSONObject jsonObject = new JSONObject(SUPPORTFUNCTION_STRING);
				if (!jsonObject.isNull(nameString)) {
					return true;
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
		return false;
	}

	@Override
	public float queryPoints() {
		LogD("Nend does not support the function of querying the points !");
		return 0;
	}

	/**
	 * Maps a BannerPos name to 0–6, e.g. "bottom-left" gives 5, while null or any unlisted name
	 * gives 0, the same as "center".
	 */
	private int getPos(String posName) {
		int pos = 0;
		if (posName != null) {
			if (posName.equals("center")) {
				pos = 0;
			} else if (posName.equals("top-middle")) {
				pos = 1;
			} else if (posName.equals("top-left")) {
				pos = 2;
			} else if (posName.equals("top-right")) {
				pos = 3;
			} else if (posName.equals("bottom-middle")) {
				pos = 4;
			} else if (posName.equals("bottom-left")) {
				pos = 5;
			} else if (posName.equals("bottom-right")) {
				pos = 6;
			}
		}
		return pos;
	}	
}
