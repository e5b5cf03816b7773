/*
 * Runs a channel's exit flow for an activity with an on-exit Runnable, returning whether it took
 * the exit.
 */
package com.dradeto.adsdk.channel.exit;

import android.app.Activity;

public interface ExitDelegate {

    boolean exit(Activity activity, Runnable onExit);
}
