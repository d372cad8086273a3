/*
 * Is the base that all six ad listeners extend, typed by ad so each callback gets the concrete ad
 * back.
 */
package com.valvivio.gsdk.ad;

/**
 * The callbacks that every ad type has; each ad's listener adds its own.
 */
public interface IAdListener<A> {
    void onAdLoaded(A ad);

    void onAdShow(A ad);

    void onError(A ad, int errorCode, String errorMessage);

    void onAdClick(A ad);

    void onAdClose(A ad);
}
