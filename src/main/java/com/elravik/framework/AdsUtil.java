/*
 * Supplies ad placement configuration: a JSON literal listing Banner entries (unit, size,
 * position) and FullScreen unit entries, and getAdsParams, which returns decoded parameters.
 */
package com.elravik.framework;

public class AdsUtil {

    /**
     * Banner entries carry a pos name in the form getPos accepts, such as "center" or
     * "bottom-middle".
     */
    private static final String ADS_PARAMS = "{\"Banner\":[{\"unitId\":\"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"size\":\"BANNER\",\"pos\":\"center\"},{\"unitId\":\"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\",\"size\":\"LARGE_BANNER\",\"pos\":\"bottom-middle\"}],\"FullScreen\":[{\"unitId\":\"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\"},{\"unitId\":\"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\"},{\"unitId\":\"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX\"}],\"other\":\"\"}";

    /**
     * The returned text is whatever Wrapper.pluginDecode produces from the fixed encoded argument;
     * ADS_PARAMS is not involved in this result.
     */
    public static String getAdsParams() {
        return Wrapper.pluginDecode("yeGJWdsx2UyNWZuVjIgo1W7tnIwN3bJRCR6ICI0ITNyMDNigCLiAGU1x2ZulmTtFSZ6ICIuJWZk5iIgwkI1ZGbTx3YlJWZB5HcLBXZikiOiA2N1UzYkFzMkhWY5IjM1QTMkJzYyIGO0UmN2QDO4kDM0kWMzMmMzMyMsICIQJHbnVWai4iOiAWQzRmTuVCZ9JSXgw3WisUQGJWdsx2UyNWZuVWVp5EdkljIgomIhNWLwFCcw1WdtIDN5YTN0ETMxUTM2ITO4cyM08DM0YjM2kTM0UiIgwlIsBWdpdkbh5WbiUiOiAWQNR2biICLiAGU1x2ZuljIgokIkF0ckFWbi9nId1SXgwkIhJmbl5ic6IFIbtyeBJkQhJmbl5lcvByc6ICI0J3btAWbklGZlxiIgwkICFmQuFmbyV2U6lSZ6ICICJUQO5VRiICLiAUQCJWYu5XZVJmb0lWSiQiOiA2YtEXYwBXL1BiY00jN1kTMxQTNxEjM5YzNzgzL1QDOwgzM3kTNicCLiAGU1x2ZulmTtFSZ6ICIBJEZv1iYsICIQJHbnVWai4iOiAWQzRWQtR2biIVfd1fQ%3D%3D");
    }
}
