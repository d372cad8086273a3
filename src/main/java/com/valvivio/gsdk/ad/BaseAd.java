/*
 * Backs every ad type. AdManager sets adId and loc. The game sets a listener and calls loadAd and
 * showAd, which hand the ad to its backend. The backend then calls the on* methods back.
 */
package com.valvivio.gsdk.ad;

/**
 * What the six ads share: the placement, the loc, the listener, and loading and showing through
 * their backend. The backend reports events through the on* methods, which pass them on to the
 * ad's listener.
 */
public abstract class BaseAd<A extends BaseAd<A, L>, L extends IAdListener<A>> {
    /** The placement on the backend's network, the config's ad_id. */
    public String adId;

    protected String loc;

    /**
     * Must be set before loadAd; every forwarded event calls it without a null check.
     */
    protected L listener;

    private final AdBackend backend;

    BaseAd(AdBackend backend) {
        this.backend = backend;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        backend.loadAd(this);
    }

    public void showAd() {
        backend.showAd(this);
    }

    @SuppressWarnings("unchecked")
    private A self() {
        return (A) this;
    }

    public void onAdLoaded() {
        listener.onAdLoaded(self());
    }

    public void onError(int errorCode, String errorMessage) {
        listener.onError(self(), errorCode, errorMessage);
    }

    public void onAdShow() {
        listener.onAdShow(self());
    }

    /** Only reward ads pass this on. */
    public void onAdVerify(boolean ret) {
    }

    /** Only video ads pass this on. */
    public void onAdComplete() {
    }

    public void onAdClose() {
        listener.onAdClose(self());
    }
}
