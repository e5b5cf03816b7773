/*
 * Checks which privacy links the SDK accepts, what the web view launcher does with links it
 * refuses, and how the age icon is picked from zy_config.json with the manifest icon as fallback.
 * The launcher test uses a real activity so its toasts and fragment manager can be read.
 */
package com.dradeto.adsdk.internal.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradeto.adsdk.aggregate.R;
import com.dradeto.adsdk.internal.config.HostZyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Which privacy links open, and which age icon shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyRulesTest {

    @Test
    public void onlyHttpAndHttpsLinksWithAHostAreAllowed() {
        // Matching ignores case and surrounding spaces; only http and https with a non-empty host
        // pass.
        assertTrue(PrivacyUrlPolicy.isAllowed(" HTTPS://privacy.example/a.html "));
        assertTrue(PrivacyUrlPolicy.isAllowed("http://privacy.example/yszc.html"));
        assertFalse(PrivacyUrlPolicy.isAllowed("javascript:alert(1)"));
        assertFalse(PrivacyUrlPolicy.isAllowed("file:///sdcard/a.html"));
        assertFalse(PrivacyUrlPolicy.isAllowed("https://"));
    }

    @Test
    public void emptyOrUnsupportedLinkGivesAToastInsteadOfTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyWebViewLauncher launcher = new PrivacyWebViewLauncher();

        // A blank link and an unsupported link each return false with their own toast, and no
        // dialog fragment is added.
        assertFalse(launcher.open(activity, "  "));
        assertEquals("链接未配置", ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.open(activity, "mailto:a@b.example"));
        assertEquals("链接格式不支持", ShadowToast.getTextOfLatestToast());
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("ADSDKPrivacyWebView"));
    }

    @Test
    public void ageIconFollowsZyConfigElseTheManifestIcon() {
        assertEquals(R.drawable.dradeto_age_8, AgeIconResolver.fromJson("{\"age\": 8}").resId);
        // The age may be a number or a numeric string with spaces around it.
        assertEquals(R.drawable.dradeto_age_16, AgeIconResolver.fromJson("{\"age\": \" 16 \"}").resId);

        // An age with no matching icon hides the icon but still keeps the trimmed age text.
        AgeIconResolver.Selection unknownAge = AgeIconResolver.fromJson("{\"age\": \"18\", \"ageInfo\": \" 说明 \"}");
        assertFalse(unknownAge.showAgeIcon);
        assertEquals("说明", unknownAge.ageInfo);

        // An empty config keeps the manifest icon passed in, and shows it.
        AgeIconResolver.Selection noConfig = AgeIconResolver.resolve(HostZyConfig.fromJson(""), R.drawable.dradeto_age_12);
        assertTrue(noConfig.showAgeIcon);
        assertEquals(R.drawable.dradeto_age_12, noConfig.resId);
    }
}
