/*
 * Checks that the foreground monitor, once attached to the application, follows the activity
 * lifecycle for both visibility and foreground state, and tells its listeners of each switch.
 */
package com.ss.android.socialbase.downloader.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppForegroundMonitorTest {

    @Test
    public void tracksForegroundAndVisibilityAndTellsListeners() {
        AppForegroundMonitor monitor = AppForegroundMonitor.getInstance();
        List<String> events = new ArrayList<>();
        monitor.attach(RuntimeEnvironment.getApplication());
        monitor.addListener(new AppForegroundMonitor.StateListener() {
            @Override
            public void onForeground() {
                events.add("foreground");
            }

            @Override
            public void onBackground() {
                events.add("background");
            }
        });
        // The main process counts as foreground until an activity says otherwise.
        assertTrue(monitor.isForeground());

        // Setup creates, starts and resumes the activity, which makes it visible.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(monitor.isVisible());
        // Pausing alone clears visibility; the app goes to background only when the activity
        // stops.
        controller.pause();
        assertFalse(monitor.isVisible());
        controller.stop();

        assertFalse(monitor.isForeground());
        // The listener hears exactly one foreground event and one background event, in that order.
        assertEquals(Arrays.asList("foreground", "background"), events);
    }
}
