// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: the banner sizes in dp.
// SMART_BANNER's -1 is the full width of the screen and its -2 a height chosen for it.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50, "BANNER");
    public static final AdSize LARGE_BANNER = new AdSize(320, 100, "LARGE_BANNER");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "MEDIUM_RECTANGLE");
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "FULL_BANNER");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "LEADERBOARD");
    public static final AdSize SMART_BANNER = new AdSize(-1, -2, "SMART_BANNER");

    /**
     * AdView's onMeasure reads these fields directly. The SDK's AdSize offers them through
     * getWidth and getHeight instead.
     */
    final int width;
    final int height;
    private final String name;

    private AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
