/*
 * Lists the ad kinds; AdManager matches config strings against their lower-case names.
 */
package com.valvivio.gsdk.ad;

public enum AdType {
    REWARD_VIDEO,
    FULLSCREEN_VIDEO,
    INTERACTION,
    SPLASH,
    BANNER,
    FEED,
    UNKNOWN
}
