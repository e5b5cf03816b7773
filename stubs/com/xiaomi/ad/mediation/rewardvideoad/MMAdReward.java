// Stand-in for the Xiaomi mediation SDK's reward info, not the real SDK.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
