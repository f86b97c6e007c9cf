// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: a banner that shows a plain
// blue placeholder at its AdSize. A load answers on the main thread after its caller has
// returned: filled, or an invalid request for an empty unit id. A tap is a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * This is a plain View here, so a tap goes to the banner itself, whereas the Mobile Ads SDK's
 * AdView is a ViewGroup.
 */
public class AdView extends View {

    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(66, 133, 244));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // An unset or empty unit id fails the load with an invalid request in this stub. The
        // Mobile Ads SDK instead throws IllegalStateException from loadAd when the unit id is
        // unset.
        final boolean valid = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (valid) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /** Stops every later callback of this banner. */
    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(adSize.width * density);
        int height = Math.round((adSize.height < 0 ? 50 : adSize.height) * density);
        setMeasuredDimension(width, height);
    }
}
