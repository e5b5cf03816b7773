/*
 * Checks how the channel settings are read from channelArgs in zy_config.json, and how the login
 * facade compares given credentials with the manifest. Parsing throws IllegalArgumentException
 * with a message naming what is missing. prepare reports whether the credentials match, and login
 * fails while no preparation has succeeded.
 */
package com.dradeto.adsdk.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dradeto.adsdk.xiaomi.config.XiaomiChannelConfig;
import com.dradeto.adsdk.xiaomi.login.XiaomiUnionFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Xiaomi settings that zy_config.json's channelArgs and the manifest must agree on.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiChannelTest {
    /**
     * Lists the three ad position ids the parser requires; the banner id is optional and stays
     * empty.
     */
    private static final String POSITIONS = "\"pos_reward\":\"r\",\"pos_splash\":\"s\",\"pos_inter\":\"i\"";

    @Test
    public void credentialsGetTheMiPrefixOnceAndMediaIdFallsBackToTheAppId() {
        // An app id already carrying the mi_ prefix keeps it, an unprefixed key gains it once, and
        // the media id is the app id without the prefix: mi_123 gives 123.
        XiaomiChannelConfig config = XiaomiChannelConfig.fromJson(
                "{\"channelArgs\":{\"app_id\":\"mi_123\",\"app_key\":\"456\"," + POSITIONS + "}}");

        assertEquals("mi_123", config.gameAppId);
        assertEquals("mi_456", config.gameAppKey);
        assertEquals("123", config.mediaId);
        assertEquals("", config.bannerPosId);
        assertTrue(config.isResolved());
        assertFalse(XiaomiChannelConfig.unresolved().isResolved());
    }

    @Test
    public void missingOrForeignSettingsAreRefused() {
        // Empty JSON counts as a missing asset, a missing position is named by its key path, and a
        // channelType naming another channel is refused.
        assertEquals("Missing host assets/zy_config.json",
                assertThrows(IllegalArgumentException.class, () -> XiaomiChannelConfig.fromJson("")).getMessage());
        assertEquals("Missing required Xiaomi config: channelArgs.pos_reward",
                assertThrows(IllegalArgumentException.class, () -> XiaomiChannelConfig.fromJson(
                        "{\"channelArgs\":{\"app_id\":\"1\",\"app_key\":\"2\"}}")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> XiaomiChannelConfig.fromJson(
                "{\"channelArgs\":{\"channelType\":\"VIVO\",\"app_id\":\"1\",\"app_key\":\"2\"," + POSITIONS + "}}"));
    }

    @Test
    public void loginNeedsTheManifestToHoldTheSameCredentials() {
        XiaomiUnionFacade facade = new XiaomiUnionFacade();
        StringBuilder answer = new StringBuilder();

        // A key that differs from the manifest makes prepare return false, so the login that
        // follows fails as not initialized; the manifest's own pair returns true.
        assertFalse(facade.prepare(RuntimeEnvironment.getApplication(), "mi_2882303761520123456", "mi_other"));
        facade.login(null, new XiaomiUnionFacade.LoginCallback() {
            @Override
            public void onSuccess() {
                answer.append("ok");
            }

            @Override
            public void onCancel() {
                answer.append("cancel");
            }

            @Override
            public void onFailed(String message) {
                answer.append(message);
            }
        });

        assertEquals("Xiaomi union is not initialized", answer.toString());
        assertTrue(facade.prepare(RuntimeEnvironment.getApplication(), "mi_2882303761520123456", "mi_5932012345678"));
    }
}
