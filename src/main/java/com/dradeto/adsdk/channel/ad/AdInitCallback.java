/*
 * Reports the result of channel initialisation, and IGNORED is a shared instance whose two methods
 * do nothing.
 */
package com.dradeto.adsdk.channel.ad;

public interface AdInitCallback {

    AdInitCallback IGNORED = new AdInitCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed(String message) {
        }
    };

    void onSuccess();

    void onFailed(String message);
}
