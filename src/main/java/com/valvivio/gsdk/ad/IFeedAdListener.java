/*
 * Gives feed ads the shared callbacks, typed to FeedAd, with nothing added.
 */
package com.valvivio.gsdk.ad;

public interface IFeedAdListener extends IAdListener<FeedAd> {
}
