/*
 * Gives banner ads the shared callbacks, typed to BannerAd.
 */
package com.valvivio.gsdk.ad;

public interface IBannerAdListener extends IAdListener<BannerAd> {
}
