/*
 * Every field starts empty or false, so a setting the game leaves alone reaches APIInfo.init as a
 * value, not null.
 */
package com.valvivio.gsdk;

/**
 * Settings the game fills in before LWSDK.init. Calls go to debugHost when debug is set, else to host.
 */
public class InitParam {
    public String host = "";
    public String debugHost = "";
    public String resourceHost = "";
    public boolean debug = false;
    public String chn = "";
}
