// Stand-in for the Xiaomi game-centre SDK's exit listener, not the real SDK.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
