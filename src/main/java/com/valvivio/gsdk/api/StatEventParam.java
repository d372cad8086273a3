/*
 * Mutable holder with public fields that the caller fills before passing it to the SDK.
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

/**
 * One event for reportEvent. timestamp is in seconds since the epoch.
 */
public class StatEventParam {
    public String action;
    public long timestamp;
    public JSONObject ext;
}
