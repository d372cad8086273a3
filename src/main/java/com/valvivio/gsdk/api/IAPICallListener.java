/*
 * Receives the outcome of one server call: either a failure code with a message, or an
 * APIResponse.
 */
package com.valvivio.gsdk.api;

/**
 * Result of one call to the game's server. Both methods run on the main looper.
 */
public interface IAPICallListener {
    void onFail(int code, String msg);

    void onSuccess(APIResponse d);
}
