// Stand-in for the Facebook Audience Network SDK (an ad service that is not here): any loaded ad.
package com.facebook.ads;

/**
 * Empty in this stub, unlike the SDK's Ad, which declares destroy() and getPlacementId().
 */
public interface Ad {
}
