/*
 * Robolectric tests for the data-entry screen. Each test builds Home fresh, fills ID fields and
 * presses the save button. It then checks the in-memory database tree, field errors, dialogs,
 * toasts and the next started activity, and also times the double press of back.
 */
package com.zenreria.codecompiler.socchotadataentry;

import static android.os.Looper.getMainLooper;
import static com.zenreria.codecompiler.socchotadataentry.LoginTest.clickButtonOf;
import static com.zenreria.codecompiler.socchotadataentry.LoginTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Home home;

    @Before
    public void start() {
        home = Robolectric.buildActivity(Home.class).setup().get();
    }

    /**
     * The save button is the last child of the layout that holds et1. clickButtonOf drains the
     * looper, so the writes have landed before anything is read.
     */
    private void save() {
        clickButtonOf((ViewGroup) home.et1.getParent());
    }

    /**
     * A missing USER node reads as a null map and is counted as 0.
     */
    private int savedUsers() {
        Map<?, ?> users = read("USER").getValue(Map.class);
        return users == null ? 0 : users.size();
    }

    @Test
    public void aValidIdIsSavedAndTheScreenRestarts() {
        home.et1.setText("1000000001");
        save();
        Map<?, ?> user = read("USER", "1000000001").getValue(Map.class);
        assertEquals("1000000001", user.get("nid"));
        // Gson reads any number in a Map back as a Double, so a stored 0 comes back as 0.0.
        assertEquals(0.0, user.get("x"));
        assertTrue(home.isFinishing());
        // The restart finishes the screen and starts it again with its own intent.
        assertEquals(home.getIntent(), shadowOf(home).getNextStartedActivity());
    }

    /**
     * Worked case: et1 has 9 characters, et2 17, et4 11 and et5 18. Only et2 passes, so exactly
     * one record is added. A field with an error keeps its text and the saved field is cleared,
     * and the screen does not restart while any error remains.
     */
    @Test
    public void onlyTenOrSeventeenCharactersAreSavedAndEmptyFieldsSkipped() {
        int before = savedUsers();
        home.et1.setText("100000002");
        home.et2.setText("10000000000000002");
        home.et4.setText("10000000002");
        home.et5.setText("100000000000000002");
        save();
        assertNotNull(home.et1.getError());
        assertNotNull(home.et4.getError());
        assertNotNull(home.et5.getError());
        assertTrue(read("USER", "10000000000000002").exists());
        assertEquals(before + 1, savedUsers());
        assertFalse(home.isFinishing());
        assertEquals("100000002", home.et1.getText().toString());
        assertEquals("", home.et2.getText().toString());
    }

    @Test
    public void offlineNothingIsSaved() {
        // The network check comes before any write, so an offline save only shows the notice.
        LoginTest.goOffline(home);
        home.et1.setText("1000000003");
        save();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(read("USER", "1000000003").exists());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aSecondBackWithinTwoSecondsCloses() {
        home.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        // 1900 ms is still inside the two-second window, so the second back closes the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAfterTwoSecondsOnlyWarnsAgain() {
        home.onBackPressed();
        // At exactly 2000 ms the window has already expired, so back only shows a second toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        home.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
    }
}
