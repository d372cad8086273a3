/*
 * Gives interaction ads the shared callbacks, typed to InteractionAd.
 */
package com.valvivio.gsdk.ad;

public interface IInteractionAdListener extends IAdListener<InteractionAd> {
}
