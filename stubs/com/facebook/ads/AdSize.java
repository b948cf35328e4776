// Stand-in for the Facebook Audience Network SDK (an ad service that is not here): banner sizes.
package com.facebook.ads;

public enum AdSize {
    /**
     * Only size here; the SDK's AdSize also offers BANNER_HEIGHT_90 and RECTANGLE_HEIGHT_250.
     */
    BANNER_HEIGHT_50(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
