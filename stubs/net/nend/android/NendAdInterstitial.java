// Stand-in for the nend SDK, which is not rebuilt here: a full screen ad that shows a plain purple
// placeholder in a Dialog. A load answers on the main thread after its caller has returned:
// SUCCESS, or FAILED_AD_REQUEST for an empty API key or a spot id not above 0. A tap on the shown
// ad is DOWNLOAD, closing it is CLOSE, and dismissAd closes it.
package net.nend.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NendAdInterstitial {

    public enum NendAdInterstitialStatusCode {
        SUCCESS, INVALID_RESPONSE_TYPE, FAILED_AD_REQUEST, FAILED_AD_DOWNLOAD
    }

    public enum NendAdInterstitialClickType {
        DOWNLOAD, CLOSE
    }

    /**
     * Only two results exist here. The nend SDK's enum has further ones, for example for an ad
     * that is already on show.
     */
    public enum NendAdInterstitialShowResult {
        AD_SHOW_SUCCESS, AD_LOAD_INCOMPLETE
    }

    public interface OnCompletionListener {
        void onCompletion(NendAdInterstitialStatusCode status);
    }

    public interface OnClickListener {
        void onClick(NendAdInterstitialClickType clickType);
    }

    private static Dialog shownDialog = null;

    private OnCompletionListener listener;
    private boolean loaded = false;

    public void setListener(OnCompletionListener listener) {
        this.listener = listener;
    }

    /**
     * This is an instance method here. In the nend SDK, loadAd, showAd and setListener are static,
     * like dismissAd.
     */
    public void loadAd(Context context, final String apiKey, final int spotId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = apiKey != null && !apiKey.isEmpty() && spotId > 0;
                if (listener != null) {
                    listener.onCompletion(loaded ? NendAdInterstitialStatusCode.SUCCESS
                            : NendAdInterstitialStatusCode.FAILED_AD_REQUEST);
                }
            }
        });
    }

    public NendAdInterstitialShowResult showAd(Activity activity, final OnClickListener clickListener) {
        if (!loaded) {
            return NendAdInterstitialShowResult.AD_LOAD_INCOMPLETE;
        }
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.rgb(142, 36, 170));
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(NendAdInterstitialClickType.DOWNLOAD);
            }
        });
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (shownDialog == dialog) {
                    shownDialog = null;
                }
                clickListener.onClick(NendAdInterstitialClickType.CLOSE);
            }
        });
        shownDialog = dialog;
        dialog.show();
        return NendAdInterstitialShowResult.AD_SHOW_SUCCESS;
    }

    /** Closes the full screen ad on show, if any. */
    public static void dismissAd() {
        if (shownDialog != null) {
            Dialog dialog = shownDialog;
            shownDialog = null;
            dialog.dismiss();
        }
    }
}
