/*
 * Result listener for rewarded ads: reward info, or a failure code and message.
 */
package com.dradeto.adsdk;

public interface RewardCallback {
    void onReward(String callbackInfo);

    void onFailed(String code, String message);
}
