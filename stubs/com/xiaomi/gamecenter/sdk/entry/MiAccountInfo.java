// Stand-in for the Xiaomi game-centre SDK's signed-in account, not the real SDK.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
}
