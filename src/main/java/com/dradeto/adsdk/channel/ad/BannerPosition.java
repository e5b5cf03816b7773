/*
 * Lists the two banner placements accepted by the positioned AdDelegate.showBanner overload.
 */
package com.dradeto.adsdk.channel.ad;

public enum BannerPosition {
    BOTTOM,
    TOP
}
