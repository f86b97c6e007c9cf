// Stand-in for the nend SDK, which is not rebuilt here: the callbacks of a NendAdView.
package net.nend.android;

public interface NendAdListener {

    void onReceiveAd(NendAdView adView);

    void onFailedToReceiveAd(NendAdView adView);

    void onClick(NendAdView adView);

    void onDismissScreen(NendAdView adView);
}
