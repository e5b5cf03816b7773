/*
 * Signals the end of a splash with a message, and IGNORED discards it.
 */
package com.dradeto.adsdk.channel.ad;

public interface SplashCallback {

    SplashCallback IGNORED = message -> {
    };

    void onFinished(String message);
}
