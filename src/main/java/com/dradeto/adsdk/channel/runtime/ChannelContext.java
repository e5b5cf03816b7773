/*
 * Keeps the application context of the context it is given, which may be an Activity, rather than
 * the context itself; a null context leaves applicationContext() null.
 */
package com.dradeto.adsdk.channel.runtime;

import android.content.Context;

public final class ChannelContext {

    private final Context applicationContext;

    public ChannelContext(Context context) {
        this.applicationContext = context == null ? null : context.getApplicationContext();
    }

    public Context applicationContext() {
        return applicationContext;
    }
}
