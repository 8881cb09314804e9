package com.evnonex.selfie_camera.utils;

/**
 * Tells the splash what became of an interstitial request (for example "onInter1AdFailed").
 */
public interface InterstitalAdCallBack {
    void setResultInterAd(String result);
}
