/*
 * Allows one acquisition per scene within a time window; a null scene is keyed as the empty
 * string. With a 30000 ms window: acquire at 1000 succeeds, at 20000 fails, and at 31000 succeeds.
 * A refused call does not move the stored time, and a negative window is clamped to zero.
 */
package com.dradeto.adsdk.internal.ad;

import java.util.HashMap;
import java.util.Map;

public final class AdRateLimiter {
    private final long windowMillis;
    private final Map<String, Long> lastAcquireTime = new HashMap<>();

    public AdRateLimiter(long windowMillis) {
        this.windowMillis = Math.max(0L, windowMillis);
    }

    public boolean tryAcquire(String scene, long nowMillis) {
        synchronized (this) {
            String safeScene = scene == null ? "" : scene;
            Long last = lastAcquireTime.get(safeScene);
            if (last != null && nowMillis - last < windowMillis) {
                return false;
            }
            lastAcquireTime.put(safeScene, nowMillis);
            return true;
        }
    }
}
