/*
 * BasicAPI puts an empty object in data when the answer has none.
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

/**
 * The server's answer: {"code":0,"msg":"","data":{...}}.
 */
public class APIResponse {
    public int code;
    public String msg;
    public JSONObject data;
}
