/*
 * Checks the proxy that ExitGestureInstaller puts in front of a window callback. Back presses go
 * to the exit action once per release, and other keys still reach the activity. KeyActivity
 * records the key codes its onKeyDown receives, and dispatch sends an event through whatever
 * callback the window holds now.
 */
package com.dradeto.adsdk.internal.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The back handler that the exit gesture puts on the game's window.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitGestureInstallerTest {
    private final KeyActivity activity = Robolectric.buildActivity(KeyActivity.class).setup().get();
    private final List<Activity> exits = new ArrayList<>();
    /**
     * Each exit request appends the activity, so the list's size counts requests.
     */
    private final ExitGestureInstaller installer = new ExitGestureInstaller(exits::add);

    public static class KeyActivity extends Activity {
        final List<Integer> keys = new ArrayList<>();

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            keys.add(keyCode);
            return true;
        }
    }

    private boolean dispatch(int action, int keyCode) {
        return activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    @Test
    public void backReleaseAsksTheExitActionOnceInsteadOfTheActivitysBack() {
        installer.install(activity);
        // Installing twice must leave one handler. With two stacked, the release would ask twice
        // and the singleton check would fail.
        installer.installAfterResume(activity);

        assertTrue(dispatch(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, exits.size());
        assertTrue(dispatch(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals(Collections.singletonList(activity), exits);
        // onKeyDown saw neither back event, so the activity's own back never ran.
        assertEquals(Collections.emptyList(), activity.keys);
    }

    @Test
    public void otherKeysStillReachTheActivity() {
        installer.install(activity);

        dispatch(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);

        assertEquals(Arrays.asList(KeyEvent.KEYCODE_VOLUME_UP), activity.keys);
        assertEquals(0, exits.size());
    }
}
