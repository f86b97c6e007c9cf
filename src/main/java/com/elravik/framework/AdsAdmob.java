/*
 * Adapts the Google Mobile Ads SDK to the InterfaceAds plugin contract, for banner and full-screen
 * (interstitial) ads. Callers pass JSON objects whose integer keys Param1 (0 = banner, 1 = full
 * screen), Param2 (idx) and Param3 (no) choose the ad and its configuration. Each public entry
 * point parses these keys and passes them to a private helper, which does its SDK work in a
 * Runnable handed to PluginWrapper.runOnMainThread. Live ads are kept per idx in mapBanner and
 * mapInterstitial. Every load, show, close, click or failure is reported back through
 * AdsWrapper.onAdsResult with this adapter and a numeric code.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsAdmob implements InterfaceAds{

	private static final String LOG_TAG = "AdsAdmob";
	/**
	 * Static, so the activity given to the most recent constructor is used by every instance to
	 * build AdView and InterstitialAd objects.
	 */
	private static Activity mContext = null;
	/**
	 * Static flag that gates LogD; setDebugMode writes it through this.bDebug, so changing it on
	 * one instance changes it for all.
	 */
	private static boolean bDebug = false;
	
    // Plugin Version
    private static final String PLUGIN_VERSION = "1.5.2.1_7.5";
    private static final String SDK_VERSION = "7.5";
    
	/**
	 * Always logs, whatever bDebug is, and also prints the stack trace to standard error.
	 */
	protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }
    
    /**
     * Set to the most recently constructed instance and passed as the source in every onAdsResult
     * callback.
     */
    private static AdsAdmob mAdapter = null; 
    private static String appKey; // Admob 申请的 ID
    private Map<Integer, AdView> mapBanner = new HashMap<Integer, AdView>();
    private Map<Integer, InterstitialAd> mapInterstitial = new HashMap<Integer, InterstitialAd>();
   
    
    /**
     * The cast requires an Activity; any other Context type throws ClassCastException here, before
     * appKey is configured.
     */
    public AdsAdmob(Context context) {
        mContext = (Activity)context;
        mAdapter = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }
    
   
    @Override
    public void setDebugMode(boolean bDebug) {
        this.bDebug = bDebug;
    }
    
    /**
     * appKey is read from the developer info's "uApiKey" entry on the main thread, so it is
     * assigned only after the queued Runnable runs, not by the time the constructor returns.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                appKey = cpInfo.get("uApiKey");
                System.out.println( "appKey:"+appKey);
            }
        });
    }

    @Override
    public String getPluginVersion() { // Plugin Version
        return PLUGIN_VERSION;
    }

    private static final String SUPPORTFUNCTION_STRING = "{\"AD_TYPE_BANNER\":\"\",\"AD_TYPE_FULLSCREEN\":\"\"}";
    
    /**
     * Returns true only when AdsWrapper maps adType to a name that is a key in
     * SUPPORTFUNCTION_STRING. The values there are empty strings, and isNull is false for "", so a
     * name such as "AD_TYPE_BANNER" yields true. A null name or any other key yields false.
     */
    @Override
    public boolean isAdTypeSupported(int adType) {

        boolean isSupported = false;

		String nameString =AdsWrapper.getAdNameWithType(adType);
		if (nameString != null) {
			JSONObject object;
			try {
				object = new JSONObject(SUPPORTFUNCTION_STRING);
				if (!object.isNull(nameString)) {
					isSupported = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

        return isSupported;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void showAds(JSONObject params) {
        
    	Log.d("Admob", "showAds");
    	
        // getInt throws if Param1, Param2 or Param3 is missing or not numeric; the catch below
        // logs it and nothing is shown.
        try {
        	int adsType = params.getInt("Param1");
        	int idx = params.getInt("Param2");
        	int no = params.getInt("Param3");
            
        	// 通过第一个参数来区分 Banner(0) 与 FullScreen(1)
        	
            switch(adsType) {
            case 0:
            	showBannerAd("Banner", idx, no);
                break;
            case 1:
            	showFullScreenAd("FullScreen", idx, no);
                break;
			default:
             	LogD("Now not support  in Admob");
				break;
            }
        } catch (Exception e) {
            LogE("Error when show Ads ", e);
        }
    }

    @Override
    public void hideAds(JSONObject obj) {
        // Only Param1 and Param2 are read here, since hiding needs just the type and idx, not the
        // configuration number.
        try {
        	int adsType = obj.getInt("Param1");
        	int idx = obj.getInt("Param2");
        	
			switch (adsType) {
			case 0:
				hideBannerAd(idx);
				break;
			case 1:
				hideFullScreenAd(idx);
				break;
			default:
				LogD("Now not support  in Admob");
				break;
			}
        } catch (Exception e) {
            LogE("Error when hide Ads ", e);
        }
    }

    /**
     * Points are not supported: this always returns 0 and spendPoints only logs.
     */
    @Override
    public float queryPoints() {
        LogD("Admob does not support the function of querying the points !");
        return 0;
    }

    @Override
    public void spendPoints(int points) {
    	LogD("Admob does not support the function of spending the points !");
    }


    @Override
    public void preloadAds(JSONObject params) {
        
 	   	// Only type 1 (full screen) is preloaded; banners (0) and any other type are just logged.
 	   	try {
			int adsType = params.getInt("Param1");
			int idx = params.getInt("Param2");
			int no = params.getInt("Param3");

			switch (adsType) {
			case 0:
				LogD("Now not support  in Admob");
				break;
				
			case 1:
				preloadFullScreenAd("FullScreen", idx, no);
				break;
			default:
				LogD("Now not support  in Admob");
				break;
			}
        } catch (Exception e) {
            LogE("Error when hide Ads ", e);
        }
    }

    // ---------------------------------------------
    // -------- Banner / Interstitial(Fullscreen) --
    // ---------------------------------------------

	private WindowManager mWm = null;
	/**
	 * Banner flow: clear any banner at idx, read unit id, position and size from the
	 * configuration, build and load an AdView, attach listeners, add it to the window, and store
	 * it under idx.
	 */
	private void showBannerAd(String typeName, int idx, int no) {
		// Removes and destroys any banner already stored under idx, so that idx maps to at most
		// one live banner.
		hideBannerAd(idx);
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
				String unitId = null;  // admob 申请的 unit id

				// Defaults used when the configuration omits ABBannerPos or ABBannerSize, or when
				// reading it throws partway.
				int pos = 0;   		// 放置的位置，默认居中
				AdSize size = AdSize.BANNER; // 大小，默认为最标准的大小

				try {

					// 加载参数
					JSONObject jsonObject = AdsWrapper.getAdsParamWithTypeAndIdx(typeName, idx, no);

					if (jsonObject != null) {

						if (!jsonObject.isNull("ABBannerUnitId")) {
							unitId = jsonObject.getString("ABBannerUnitId");
							LogD("ABBannerUnitId = " + unitId);
						}

						// Pos
						if (!jsonObject.isNull("ABBannerPos")) {
							String posName = jsonObject.getString("ABBannerPos");
							pos = getPos(posName);
							LogD("ABBannerPos = " + pos);
						}
						
						// Size
						if (!jsonObject.isNull("ABBannerSize")) {
							String sizeName = jsonObject.getString("ABBannerSize");
							size = getSize(sizeName);
							LogD("ABBannerSize = " + size);
						}
						
					}
				} catch (Exception e) {
					LogE("Error during get parameters", e);
				}
				
				
				// A missing ABBannerUnitId aborts before any AdView is created, so no callback is
				// sent to AdsWrapper for this request.
				if (unitId == null) {
					Log.i(LOG_TAG, "unitId is null.");
					return;
				} 
				
	            final AdView adView = new AdView(mContext);
	            adView.setAdSize(size);
	            adView.setAdUnitId(unitId);
	            
	            
	            // 设置测试设备
				AdRequest.Builder builder = new AdRequest.Builder();

				// mTestDevices is only non-null after addTestDevice has been called at least once;
				// each registered id is added to this request.
				try {
					if (mTestDevices != null) {
						Iterator<String> deviceIterator = mTestDevices
								.iterator();
						while (deviceIterator.hasNext()) {
							builder.addTestDevice(deviceIterator.next());
						}
					}
				} catch (Exception e) {
					LogE("Error during add test device", e);
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("ua_plugin", "cocos");
				builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
				

	            // loadAd is called before setAdListener, so the listener is attached from within
	            // this same Runnable.
	            adView.loadAd(builder.build());
	            
	            adView.setAdListener(new AdListener() {
	                
	                @Override
	                public void onAdClosed() {
	                    LogD("onAdClosed invoked");
	                    // Removes the map entry and window view for this idx. adView is also
	                    // destroyed directly on the next line.
	                    hideBannerAd(idx);
	                    adView.destroy();

	                    AdsWrapper.onAdsResult(mAdapter,
									2,
									"Ads view dismissed!");
	                }
	                @Override
	                public void onAdFailedToLoad(int error) {
	                	LogD("onAdClosed invoked");
	                	// Failure codes: internal error and no fill keep code 6, invalid request
	                	// and network error become code 5, and any unlisted SDK code keeps 6 with
	                	// "Unknown error".
	                	int errorNo = 6;
	                	String errorMsg = "Unknown error";
	                	
	                    switch (error) {
						case AdRequest.ERROR_CODE_INTERNAL_ERROR:
							errorMsg = "Internal error";
							break;
						case AdRequest.ERROR_CODE_INVALID_REQUEST:
							errorNo = 5;
                            errorMsg = "The ad request is invalid";
                            break;
						case AdRequest.ERROR_CODE_NETWORK_ERROR:
							errorNo = 5;
	                        errorMsg = "Network error";
	                        break;
						case AdRequest.ERROR_CODE_NO_FILL:
							errorMsg = "The ad request is successful, but no ad was returned!";
							break;
						}
	                    LogD("failed to receive ad : " + errorNo + " , " + errorMsg);
	                    
						AdsWrapper.onAdsResult(mAdapter,
								errorNo,
								errorMsg);
	                }
	                @Override
	                public void onAdLeftApplication() {
	                    LogD("onLeaveApplication invoked");
						AdsWrapper
						.onAdsResult(
								mAdapter,
								8,
								"Ads view clicked!");
	                }
	                @Override
	                public void onAdOpened() {
	                    LogD("onAdOpened invoked");
	                    AdsWrapper.onAdsResult(mAdapter,
								1,
								"Ads view shown!");
	                }
	                @Override
	                public void onAdLoaded() {
	                    LogD("onAdLoaded invoked");
	                    AdsWrapper.onAdsResult(mAdapter,
								0,
								"Ads request received success!");
	                }
	            });
	            
	            
	            // The WindowManager is fetched once and cached; hideBannerAd relies on it being
	            // set to remove banner views.
	            if (mWm == null) {
	        		mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);				
				}

				// Any exception from addAdView is ignored, so the banner is still stored below,
				// where hideBannerAd can later find and destroy it.
				try {
					AdsWrapper.addAdView(mWm, adView, pos);
				} catch (Exception e) {
				}
	            
	            mapBanner.put(idx, adView);
			}
		});
		
	}


	/**
	 * Looks up, detaches from the window, destroys and forgets the banner at idx. It does nothing
	 * if no banner is stored, so repeated calls are harmless.
	 */
	private void hideBannerAd(int idx) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 先获取
				AdView bannerView = mapBanner.get(idx);
				if (bannerView == null)
					return;
				
				// If mWm was never fetched, no banner was ever added through it, so only destroy
				// and removal from the map are needed.
				if (mWm != null) {
					try {
						mWm.removeView(bannerView);
					} catch (Exception e) {
					}
				}
				
				bannerView.destroy();
				mapBanner.remove(idx);
				
			}
		});
		
	}

	/**
	 * An interstitial already loaded under idx (for example by preloadFullScreenAd) is shown at
	 * once, with no new request. Otherwise a fresh one is created, loaded and stored, and its
	 * onAdLoaded shows it.
	 */
	private void showFullScreenAd(String typeName, int idx, int no) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
				// 如果已经有，则直接显示
				
				InterstitialAd interstitialAd = mapInterstitial.get(idx);

				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
					return;
				}
				
				
				// Reads ABFullScreenUnitId for this type, idx and no; null means the config entry
				// is absent or could not be read.
				String unitID = getFullScreenUnitID(typeName, idx, no); 
				
				if (unitID == null) {
					Log.i(LOG_TAG, "unitId is null.");
					return;
				} 

				InterstitialAd fullView = new InterstitialAd(mContext);

				fullView.setAdUnitId(unitID);

				if (fullView == null)
					return;
				
				// 设置测试设备
				AdRequest.Builder builder = new AdRequest.Builder();

				try {
					if (mTestDevices != null) {
						Iterator<String> deviceIterator = mTestDevices
								.iterator();
						while (deviceIterator.hasNext()) {
							builder.addTestDevice(deviceIterator.next());
						}
					}
				} catch (Exception e) {
					LogE("Error during add test device", e);
				}

				Bundle bundle = new Bundle();
				bundle.putString("ua_plugin", "cocos");
				builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

				fullView.loadAd(builder.build());
				
				fullView.setAdListener(new AdListener() {
					
					@Override
					public void onAdClosed() {
						LogD("onAdClosed invoked");
						// Drops the closed interstitial from mapInterstitial, so the next showAds
						// with type 1 for this idx builds and loads a new one.
						hideFullScreenAd(idx);
						AdsWrapper.onAdsResult(mAdapter,
								2,
								"Ads view dismissed!");
					}
					@Override
					public void onAdFailedToLoad(int error) {
						int errorNo = 6;
						String errorMsg = "Unknown error";

						switch (error) {
						case AdRequest.ERROR_CODE_INTERNAL_ERROR:
							errorMsg = "Internal error";
							break;
						case AdRequest.ERROR_CODE_INVALID_REQUEST:
							errorNo = 5;
							errorMsg = "The ad request is invalid";
							break;
						case AdRequest.ERROR_CODE_NETWORK_ERROR:
							errorNo = 5;
							errorMsg = "Network error";
							break;
						case AdRequest.ERROR_CODE_NO_FILL:
							errorMsg = "The ad request is successful, but no ad was returned!";
							break;
						}
						LogD("failed to receive ad : " + errorNo + " , "
								+ errorMsg);

						AdsWrapper.onAdsResult(mAdapter, errorNo, errorMsg);
					}

					@Override
					public void onAdLeftApplication() {
	                    LogD("onLeaveApplication invoked");
	                    AdsWrapper
							.onAdsResult(
									mAdapter,
									8,
									"Ads view clicked!");
					}
					@Override
					public void onAdOpened() {
	                    LogD("onAdOpened invoked");
	                    // 显示
	                    AdsWrapper.onAdsResult(mAdapter,
								1,
								"Ads view shown!");
					}
					@Override
					public void onAdLoaded() {
						LogD("onAdLoaded invoked");
						
						// 获取
						InterstitialAd interstitialAd = mapInterstitial.get(idx);

						if (interstitialAd != null &&interstitialAd.isLoaded()) {
							interstitialAd.show();
						}
						
						AdsWrapper.onAdsResult(mAdapter,
								0,
								"Ads request received success!");
					}
				});

				// Stored under idx, replacing any earlier unloaded interstitial for this idx, so
				// the lookups in onAdLoaded and later showFullScreenAd calls find this instance.
				mapInterstitial.put(idx, fullView);
			}
		});
		
	}
	

	/**
	 * Only removes the entry from mapInterstitial; a visible interstitial is not dismissed by this
	 * method.
	 */
	private void hideFullScreenAd(int idx) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 先获取
				InterstitialAd interstitialAd = mapInterstitial.get(idx);
				
				if (interstitialAd != null) {
					mapInterstitial.remove(idx);
				}
			}
		});
	}

	/**
	 * Builds and loads an interstitial like showFullScreenAd, but its onAdLoaded only reports
	 * success without showing. The stored instance is shown later when showFullScreenAd finds it
	 * loaded under the same idx.
	 */
	private void preloadFullScreenAd(String typeName, int idx, int no) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				String unitID = getFullScreenUnitID(typeName, idx, no); 
				
				if (unitID == null) {
					Log.i(LOG_TAG, "unitId is null.");
					return;
				} 

				InterstitialAd fullView = new InterstitialAd(mContext);
				
				
				fullView.setAdUnitId(unitID);

				if (fullView == null)
					return;

				// 设置测试设备
				AdRequest.Builder builder = new AdRequest.Builder();

				try {
					if (mTestDevices != null) {
						Iterator<String> deviceIterator = mTestDevices
								.iterator();
						while (deviceIterator.hasNext()) {
							builder.addTestDevice(deviceIterator.next());
						}
					}
				} catch (Exception e) {
					LogE("Error during add test device", e);
				}

				Bundle bundle = new Bundle();
				bundle.putString("ua_plugin", "cocos");
				builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

				fullView.loadAd(builder.build());

				// Unlike the showFullScreenAd listener, onAdClosed here does not remove the entry
				// from mapInterstitial, and onAdLeftApplication sends no result.
				fullView.setAdListener(new AdListener() {

					@Override
					public void onAdClosed() {
						LogD("onAdClosed invoked");
						AdsWrapper.onAdsResult(mAdapter,
								2,
								"Ads view dismissed!");
					}

					@Override
					public void onAdFailedToLoad(int error) {
						int errorNo = 6;
						String errorMsg = "Unknown error";

						switch (error) {
						case AdRequest.ERROR_CODE_INTERNAL_ERROR:
							errorMsg = "Internal error";
							break;
						case AdRequest.ERROR_CODE_INVALID_REQUEST:
							errorNo = 5;
							errorMsg = "The ad request is invalid";
							break;
						case AdRequest.ERROR_CODE_NETWORK_ERROR:
							errorNo = 5;
							errorMsg = "Network error";
							break;
						case AdRequest.ERROR_CODE_NO_FILL:
							errorMsg = "The ad request is successful, but no ad was returned due to lack of ad inventory.";
							break;
						}
						LogD("failed to receive ad : " + errorNo + " , "
								+ errorMsg);

						AdsWrapper.onAdsResult(mAdapter, errorNo, errorMsg);
					}

					@Override
					public void onAdLeftApplication() {
						LogD("onLeaveApplication invoked");
					}

					@Override
					public void onAdOpened() {
						LogD("onAdOpened invoked");
						// 显示
						AdsWrapper.onAdsResult(mAdapter,
								1,
								"Ads view shown!");
					}

					@Override
					public void onAdLoaded() {
						LogD("onAdLoaded invoked");

						AdsWrapper.onAdsResult(mAdapter,
								0,
								"Ads request received success!");
					}
				});

				// Storing it under idx replaces any interstitial already held for that idx, loaded
				// or not.
				mapInterstitial.put(idx, fullView);
			}
		});
	}


	// ------------------------------------
	// 测试设备相关的实现
	// ------------------------------------

	private Set<String> mTestDevices = null;

	/**
	 * Creates the set on first use; because it is a HashSet, adding the same id twice registers it
	 * once. Only requests built after this call include the device.
	 */
	public void addTestDevice(String deviceID) {
		LogD("addTestDevice invoked : " + deviceID);
		
		if (mTestDevices == null) {
			mTestDevices = new HashSet<String>();
		}
		mTestDevices.add(deviceID);
	}

	// 将参数解析出来
	private int getPos(String posName) {
		int pos = 0;

		if (posName != null) {
			if (posName.equals("center"))
				pos = 0;
			else if (posName.equals("top-middle"))
				pos = 1;
			else if (posName.equals("top-left"))
				pos = 2;
			else if (posName.equals("top-right"))
				pos = 3;
			else if (posName.equals("bottom-middle"))
				pos = 4;
			else if (posName.equals("bottom-left"))
				pos = 5;
			else if (posName.equals("bottom-right"))
				pos = 6;

		}
		return pos;
	}

	/**
	 * Maps an AdSize constant name to that constant, matched case-sensitively. For example
	 * "LEADERBOARD" gives AdSize.LEADERBOARD, while null, "leaderboard" or any unknown name falls
	 * back to AdSize.BANNER.
	 */
	private AdSize getSize(String sizeName) {

		AdSize size = AdSize.BANNER;

		if (sizeName != null) {

			if (sizeName.equals("BANNER"))
				size = AdSize.BANNER;
			else if (sizeName.equals("LARGE_BANNER"))
				size = AdSize.LARGE_BANNER;
			else if (sizeName.equals("MEDIUM_RECTANGLE"))
				size = AdSize.MEDIUM_RECTANGLE;
			else if (sizeName.equals("FULL_BANNER"))
				size = AdSize.FULL_BANNER;
			else if (sizeName.equals("LEADERBOARD"))
				size = AdSize.LEADERBOARD;
			else if (sizeName.equals("SMART_BANNER"))
				size = AdSize.SMART_BANNER;
		}

		return size;
	}
	
	
	/**
	 * 根据 param1(typename), param2(idx), param3(no) 来获取具体的参数，并获取 FullScreen 对应的 unit id
	 * @param typeName
	 * @param idx
	 * @param no
	 * @return
	 */
	private String getFullScreenUnitID(String typeName, final int idx, final int no)
	{
		// Stays null when there is no configuration object, when the key is absent or JSON null,
		// or when reading it throws; callers treat null as "do not load".
		String unitId = null;
		
		try {

			// 加载参数
			JSONObject jsonObject = AdsWrapper.getAdsParamWithTypeAndIdx(typeName, idx, no);

			if (jsonObject != null) {

				if (!jsonObject.isNull("ABFullScreenUnitId")) {
					unitId = jsonObject.getString("ABFullScreenUnitId");
				}
			}
		} catch (Exception e) {
			LogE("Error during get parameters", e);
		}
		
		return unitId;
	}

}
