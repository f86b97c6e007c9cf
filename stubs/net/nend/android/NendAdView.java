// Stand-in for the nend SDK, which is not rebuilt here: a 320x50 dp banner that shows a plain
// orange placeholder. A load answers on the main thread after its caller has returned: received,
// or FAILED_AD_REQUEST for an empty API key or a spot id not above 0. A tap is a click.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NendAdView extends View {

    public enum NendError {
        INVALID_RESPONSE_TYPE, FAILED_AD_REQUEST, FAILED_AD_DOWNLOAD, AD_SIZE_TOO_LARGE, AD_SIZE_DIFFERENCES
    }

    private final int spotId;
    private final String apiKey;
    private NendAdListener listener;
    private NendError nendError;

    /** adjustSize is taken and not used: the placeholder keeps its size. */
    public NendAdView(Context context, int spotId, String apiKey, boolean adjustSize) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey;
        setBackgroundColor(Color.rgb(245, 124, 0));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(NendAdView.this);
                }
            }
        });
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public NendError getNendError() {
        return nendError;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nendError = apiKey == null || apiKey.isEmpty() || spotId <= 0 ? NendError.FAILED_AD_REQUEST : null;
                if (listener == null) {
                    return;
                }
                if (nendError == null) {
                    listener.onReceiveAd(NendAdView.this);
                } else {
                    listener.onFailedToReceiveAd(NendAdView.this);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(320 * density), Math.round(50 * density));
    }
}
