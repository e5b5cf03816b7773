/*
 * Checks how the launch config merges the test app's manifest meta-data with its zy_config.json
 * asset, how blank raw values take defaults, and which fields the release validator rejects. Only
 * the first test reads resources; the others pass raw values or JSON strings directly. The
 * validator returns field names in a fixed order, which the list assertions depend on.
 */
package com.dradeto.adsdk.internal.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradeto.adsdk.aggregate.R;
import com.dradeto.adsdk.internal.config.HostZyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * Launch settings from the game's manifest meta-data and assets/zy_config.json.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchConfigTest {

    @Test
    public void zyConfigWinsOverMetaDataAndMetaDataFillsTheRest() {
        // Each field comes from the asset where the asset sets it, otherwise from meta-data, and
        // the result passes release validation.
        AdSdkLaunchConfig config = AdSdkLaunchConfig.fromContext(RuntimeEnvironment.getApplication());

        assertEquals("星海互娱（上海）有限公司", config.companyName);
        assertEquals("2024SR0123456", config.softwareCopyright);
        assertEquals("沪ICP备2023000001号-5A", config.icpRecord);
        assertEquals("com.dradeto.adsdk.example.UnityPlayerActivity", config.unityActivityClassName);
        assertEquals("https://privacy.example/privacy-policy.html", config.privacyPolicyUrl);
        assertEquals(R.drawable.dradeto_age_12, config.ageIconResId);
        assertTrue(config.ageInfo.startsWith("1. 本游戏"));
        assertEquals(Collections.emptyList(), ReleaseLaunchConfigValidator.invalidFields(config));
    }

    @Test
    public void blanksTakeDefaultsThatTheValidatorLists() {
        AdSdkLaunchConfig config = AdSdkLaunchConfig.fromRawValues(" ", null, 0, "", "", "", "", "", -5);

        assertEquals(AdSdkLaunchConfig.DEFAULT_APP_NAME, config.appName);
        assertEquals(AdSdkLaunchConfig.DEFAULT_ICP_RECORD, config.icpRecord);
        assertFalse(config.showAgeIcon);
        assertEquals(Arrays.asList("unityActivity", "appName", "companyName", "softwareCopyright"),
                ReleaseLaunchConfigValidator.invalidFields(config));
    }

    @Test
    public void validatorWantsHttpsAndRealNames() {
        AdSdkLaunchConfig config = AdSdkLaunchConfig.fromRawValues("com.game.Unity", "星海远征", 0,
                "某公司（占位）", "2024SR1", "", "http://privacy.example/other.html", "ftp://privacy.example/a", 0);

        assertEquals(Arrays.asList("companyName", "privacyPolicyUrl", "userAgreementUrl"),
                ReleaseLaunchConfigValidator.invalidFields(config));
    }

    @Test
    public void brokenZyConfigReadsAsAbsent() {
        // A truncated JSON reads as an absent asset with empty lookups; aliases are tried in
        // order, values are trimmed, and channel keys are found only under channelArgs, not at the
        // root.
        HostZyConfig broken = HostZyConfig.fromJson("{\"appName\": ");
        HostZyConfig aliases = HostZyConfig.fromJson("{\"app_name\":\" 星海 \",\"channelArgs\":{\"appId\":\"1\"}}");

        assertFalse(broken.isAssetPresent());
        assertEquals("", broken.baseValue("appName"));
        assertEquals("星海", aliases.baseValue("appName", "app_name"));
        assertEquals("1", aliases.channelValue("app_id", "appId"));
        assertEquals("", aliases.rootValue("appId"));
    }
}
