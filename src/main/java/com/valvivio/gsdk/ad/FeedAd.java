/*
 * A feed ad with only the shared callbacks; AdManager creates it for FEED.
 */
package com.valvivio.gsdk.ad;

public class FeedAd extends BaseAd<FeedAd, IFeedAdListener> {
    FeedAd(AdBackend backend) {
        super(backend);
    }
}
