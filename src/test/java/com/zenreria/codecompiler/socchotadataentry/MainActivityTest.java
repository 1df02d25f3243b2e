/*
 * Robolectric tests for the splash screen's routing. After a two-second wait it finishes and opens
 * Login when no sign-in is stored, or Home when SharedPreferenceConfig reads true. When offline it
 * shows the network notice and goes nowhere.
 */
package com.zenreria.codecompiler.socchotadataentry;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.zenreria.codecompiler.socchotadataentry.Global_Method.SharedPreferenceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Nothing has started at 1800 ms and the screen is finishing by 2000 ms, so the delay is over
     * 1800 ms and at most 2000 ms.
     */
    private String routeAfterTwoSeconds(MainActivity splash) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensLoginWhenNoLoginIsSaved() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Login.class.getName(), routeAfterTwoSeconds(splash));
    }

    @Test
    public void splashOpensHomeWhenTheLoginIsSaved() {
        // The status is written before the splash is built, so its routing reads true.
        new SharedPreferenceConfig(RuntimeEnvironment.getApplication()).writeLoginStatus(true);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Home.class.getName(), routeAfterTwoSeconds(splash));
    }

    @Test
    public void splashStaysWithTheNoticeWhenOffline() {
        // Connectivity is cut before the splash is built, so its first network check already
        // fails.
        LoginTest.goOffline(RuntimeEnvironment.getApplication());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five seconds, well past the two-second route, shows that offline the splash takes no
        // route at all.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
