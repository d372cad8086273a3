/*
 * Map insertion order becomes the platform order that AdManager reports and that the weighted ad
 * choice walks.
 */
package com.valvivio.gsdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What AdManager.init needs: the ad platforms to use, in order, each name with the class name of
 * its backend (an AdBackend with a no-argument constructor).
 */
public class AdInitParam {
    public final Map<String, String> platforms = new LinkedHashMap<>();
}
