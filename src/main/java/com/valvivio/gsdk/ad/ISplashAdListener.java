/*
 * Gives splash ads the shared callbacks, typed to SplashAd.
 */
package com.valvivio.gsdk.ad;

public interface ISplashAdListener extends IAdListener<SplashAd> {
}
