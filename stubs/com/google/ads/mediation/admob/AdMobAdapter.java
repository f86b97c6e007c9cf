// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only the class that
// AdRequest.Builder.addNetworkExtrasBundle is keyed by.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
