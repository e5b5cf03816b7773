/*
 * Drives the launch flow end to end under Robolectric and prints what a player would see, then
 * checks that the game activity came up with the floating ball. It builds ADSDKLaunchActivity,
 * prints the four launch texts and whether the age icon is visible, and watches the status view so
 * each status change is printed. It then taps agree and drains the main looper. Last, it builds
 * UnityPlayerActivity from the Intent the launch page started and checks that the floating logo
 * view is there and visible.
 */
package com.dradeto.adsdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dradeto.adsdk.ADSDKLaunchActivity;
import com.dradeto.adsdk.aggregate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's launch as a player sees it, with Robolectric as the Android host: the launch page
 * from example/AndroidManifest.xml and example/assets/zy_config.json, agree, then the game.
 * Run it with: mvn -B -ntp test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void launchAgreeAndEnterGame() {
        // setup() runs create, start and resume, so the page is laid out and its texts are filled
        // before they are read.
        ADSDKLaunchActivity launch = Robolectric.buildActivity(ADSDKLaunchActivity.class).setup().get();
        System.out.println("Launch page:");
        for (int id : new int[]{R.id.dradeto_adsdk_launch_app_name, R.id.dradeto_adsdk_launch_privacy_message,
                R.id.dradeto_adsdk_launch_software_info, R.id.dradeto_adsdk_launch_copyright_info}) {
            System.out.println("  " + ((TextView) launch.findViewById(id)).getText());
        }
        boolean ageIconShown = launch.findViewById(R.id.dradeto_adsdk_launch_age_icon).getVisibility() == View.VISIBLE;
        System.out.println("  age icon shown: " + ageIconShown);

        TextView status = launch.findViewById(R.id.dradeto_adsdk_launch_status);
        // The watcher is registered before the tap, so each status text that the flow sets after
        // agree is printed as it changes; only afterTextChanged reports.
        status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                System.out.println("Status: " + text);
            }
        });
        System.out.println("Tap agree");
        launch.findViewById(R.id.dradeto_adsdk_launch_agree).performClick();
        // The steps after agree run as posted main-thread work. idle() runs them all, so the
        // started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity gives null when nothing was started. The assert turns that into a
        // readable failure instead of a NullPointerException on getComponent.
        Intent started = shadowOf(launch).getNextStartedActivity();
        assertNotNull("the launch flow started no activity", started);
        System.out.println("Started: " + started.getComponent().getClassName()
                + "; launch page finishing: " + launch.isFinishing());

        // The game activity is built from the started Intent, so it gets any extras the launch
        // page set. Its onCreate and onResume call the bridge, and idle() runs what they post
        // before the logo is looked up.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View ball = game.findViewById(R.id.dradeto_adsdk_floating_logo);
        assertNotNull("no floating ball on the game activity", ball);
        assertEquals(View.VISIBLE, ball.getVisibility());
        System.out.println("Floating ball shown on " + game.getClass().getSimpleName());
    }
}
