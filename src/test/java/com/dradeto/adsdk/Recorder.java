/*
 * Turns the callback interfaces that tests hand to the library into entries in one shared list, so
 * a test can compare the whole sequence of reported events in one assertEquals. Each factory
 * method returns a new callback object that writes to the same events list. Each entry is a fixed
 * prefix followed by the message, code or info the library passed.
 */
package com.dradeto.adsdk;

import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.ad.SplashCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what the library reports to a game's callbacks, one line an event.
 */
public final class Recorder {
    /**
     * The list is public and mutable so tests read it directly. Its order is the order in which
     * the callbacks ran, across all the callbacks made from this recorder.
     */
    public final List<String> events = new ArrayList<>();

    public LoginCallback login() {
        return new LoginCallback() {
            @Override
            public void onSuccess() {
                events.add("login ok");
            }

            @Override
            public void onFailed(String message) {
                events.add("login failed: " + message);
            }

            @Override
            public void onCancel() {
                events.add("login cancel");
            }
        };
    }

    public AdInitCallback init() {
        return new AdInitCallback() {
            @Override
            public void onSuccess() {
                events.add("init ok");
            }

            @Override
            public void onFailed(String message) {
                events.add("init failed: " + message);
            }
        };
    }

    public RewardCallback reward() {
        return new RewardCallback() {
            @Override
            public void onReward(String callbackInfo) {
                events.add("reward: " + callbackInfo);
            }

            @Override
            public void onFailed(String code, String message) {
                // Code comes before message. ChannelAdapterFactoryTest expects the placement in
                // the code slot, as in "reward failed: revive: ...".
                events.add("reward failed: " + code + ": " + message);
            }
        };
    }

    public SplashCallback splash() {
        // SplashCallback has a single method, so a lambda records it, keeping whatever message the
        // library passed.
        return message -> events.add("splash: " + message);
    }

    public BannerCallback banner() {
        return new BannerCallback() {
            @Override
            public void onLoaded() {
                events.add("banner loaded");
            }

            @Override
            public void onShown() {
                events.add("banner shown");
            }

            @Override
            public void onClosed() {
                events.add("banner closed");
            }

            @Override
            public void onFailed(String message) {
                events.add("banner failed: " + message);
            }
        };
    }

    public RoleReportCallback role() {
        return new RoleReportCallback() {
            @Override
            public void onSuccess() {
                events.add("role ok");
            }

            @Override
            public void onFailed(String message) {
                events.add("role failed: " + message);
            }
        };
    }
}
