/*
 * Hands the exit request straight to the shared XiaomiUnionFacade, so the boolean result and the
 * onChannelExit callback follow the facade's rules, including returning false before the facade is
 * prepared.
 */
package com.dradeto.adsdk.xiaomi.exit;

import android.app.Activity;

import com.dradeto.adsdk.channel.exit.ExitDelegate;
import com.dradeto.adsdk.xiaomi.login.XiaomiUnionFacade;

public final class XiaomiExitDelegate implements ExitDelegate {
    private final XiaomiUnionFacade unionFacade;

    public XiaomiExitDelegate(XiaomiUnionFacade unionFacade) {
        this.unionFacade = unionFacade;
    }

    @Override
    public boolean exit(Activity activity, Runnable onChannelExit) {
        return unionFacade.exit(activity, onChannelExit);
    }
}
