/*
 * Checks that the factory maps the build's channel name to the bundled adapter and config, and
 * rejects other names with a message listing the available ones. Names are trimmed and
 * case-folded, so " Xiaomi " resolves, and a blank name normalizes to DEFAULT_CHANNEL. It also
 * checks that the no-op adapter answers init, login and reward with failures.
 */
package com.dradeto.adsdk.channel.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dradeto.adsdk.BuildConfig;
import com.dradeto.adsdk.Recorder;
import com.dradeto.adsdk.xiaomi.config.XiaomiChannelConfig;
import com.dradeto.adsdk.xiaomi.runtime.XiaomiChannelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Which channel adapter the build gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterFactoryTest {

    @Test
    public void buildChannelLoadsTheBundledXiaomiRegistrar() {
        assertTrue(ChannelAdapterFactory.create(" Xiaomi ") instanceof XiaomiChannelAdapter);
        assertTrue(ChannelAdapterFactory.createConfig(BuildConfig.ADSDK_CHANNEL) instanceof XiaomiChannelConfig);
    }

    @Test
    public void anotherChannelThrows() {
        assertEquals("Unsupported ADSDK channel: huawei, available: xiaomi",
                assertThrows(IllegalArgumentException.class, () -> ChannelAdapterFactory.create("huawei")).getMessage());
        // A whitespace-only name counts as blank and gives the default channel rather than an
        // error.
        assertEquals(ChannelAdapterFactory.DEFAULT_CHANNEL, ChannelAdapterFactory.normalizeChannel("  "));
    }

    @Test
    public void noOpAdapterAnswersEveryCallWithAFailure() {
        NoOpChannelAdapter adapter = new NoOpChannelAdapter(ChannelAdapterFactory.DEFAULT_CHANNEL);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();

        adapter.init(new ChannelContext(activity), new BasicChannelConfig("vivo"), recorder.init());
        adapter.login().login(activity, recorder.login());
        // false tells the caller that nothing was shown; the failure still reaches the reward
        // callback.
        assertFalse(adapter.ads().showReward(activity, "revive", recorder.reward()));
        // exit takes a plain Runnable, not a recorder callback, so it adds no entry to the events.
        assertFalse(adapter.exit().exit(activity, activity::finish));
        // The looper is drained so any callback the adapter posted has run before the events are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();

        // Three entries in call order: init, login and reward each report one failure that names
        // the channel of the config passed to init.
        assertEquals(Arrays.asList(
                "init failed: ADSDK channel adapter is unavailable: vivo",
                "login failed: ADSDK channel is unavailable: vivo",
                "reward failed: revive: ADSDK channel is unavailable: vivo"), recorder.events);
    }
}
