/*
 * Robolectric tests for the phone sign-in screen, together with helpers that HomeTest and
 * MainActivityTest reuse. Each test drives Login step by step. It types a number and presses the
 * last button of layMobile, reads the code from the log, and types the code into pinView. The
 * account check then shows the registration form or a waiting dialog, or starts Home. Reads and
 * writes go through the process-wide FirebaseDatabase tree by way of node and read. Callbacks are
 * posted to the main looper, so every action is followed by idle before any assert.
 */
package com.zenreria.codecompiler.socchotadataentry;

import static android.content.Context.MODE_PRIVATE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenreria.codecompiler.socchotadataentry.Global_Method.SharedPreferenceConfig;
import com.zenreria.codecompiler.socchotadataentry.Model_Class.ADMIN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Login login;

    @Before
    public void start() {
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    /**
     * Runs every task already queued on the main looper without moving the clock, so posted
     * callbacks run here but delayed ones do not.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks the button that ends the given layout, as each of the app's screens places it. */
    static void clickButtonOf(ViewGroup layout) {
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        idle();
    }

    static void goOffline(Context context) {
        // With null active network info, Network.isNetworkAvailable reports offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Builds the path by chaining child from the root. With no keys the result is the root
     * reference itself.
     */
    static DatabaseReference node(String... path) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        for (String key : path) {
            reference = reference.child(key);
        }
        return reference;
    }

    /**
     * Turns the posted single read into a direct return value. The listener stores the snapshot in
     * a one-element array, because the inner class can only capture effectively final locals, and
     * idle runs the posted callback before the value is returned.
     */
    static DataSnapshot read(String... path) {
        DataSnapshot[] snapshot = new DataSnapshot[1];
        node(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return snapshot[0];
    }

    /** Asks for a code for the number and returns the code, read where the text message would bring it. */
    private String askForCode(String mobile) {
        login.etMobile.setText(mobile);
        clickButtonOf(login.layMobile);
        return lastCode();
    }

    private static String lastCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String message = sms.get(sms.size() - 1).msg;
        // The code is the last six characters of the newest message. For example "...your
        // verification code is 042517" gives "042517".
        return message.substring(message.length() - 6);
    }

    /**
     * Builds a fresh Login each round, so a finished screen or an open dialog from an earlier
     * round does not carry over. Typing the code starts verification without any button press.
     */
    private void signIn(String mobile) {
        login = Robolectric.buildActivity(Login.class).setup().get();
        login.pinView.setText(askForCode(mobile));
        idle();
    }

    /**
     * Types a prefix, opens the suggestions, then presses DOWN and ENTER to take the first match;
     * "MYM" gives MYMENSINGH. Each key is sent as both a down and an up event.
     */
    private void pickDistrict(String typed) {
        login.tvDistrict.setText(typed);
        login.tvDistrict.showDropDown();
        idle();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            login.tvDistrict.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            login.tvDistrict.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        idle();
    }

    /**
     * Besides returning the newest dialog, checks that no progress dialog is still showing. Every
     * path that ends in an alert must therefore dismiss its progress first.
     */
    private AlertDialog shownAlert() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        return dialog;
    }

    private void press(int button) {
        shownAlert().getButton(button).performClick();
        idle();
    }

    @Test
    public void anElevenDigitNumberGetsACode() {
        askForCode("01700000001");
        assertEquals(View.GONE, login.layMobile.getVisibility());
        assertEquals(View.VISIBLE, login.layOTP.getVisibility());
        // The eleven typed digits are prefixed with +88, so 01700000001 becomes +8801700000001.
        assertTrue(login.tvUserNumber.getText().toString().contains("+8801700000001"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void otherLengthsOrNoNetworkSendNoCode() {
        // Ten digits, twelve digits and a number already in +88 form all get an error, so only
        // exactly eleven characters pass.
        for (String mobile : new String[]{"0170000000", "017000000001", "+8801700000002"}) {
            login.etMobile.setText(mobile);
            clickButtonOf(login.layMobile);
            assertNotNull(login.etMobile.getError());
        }
        goOffline(login);
        login.etMobile.setText("01700000002");
        clickButtonOf(login.layMobile);
        // Offline, the number passes its length check and no error is set. The network notice
        // shows instead and no code is logged.
        assertNull(login.etMobile.getError());
        shownAlert();
        assertEquals(View.VISIBLE, login.layMobile.getVisibility());
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());
    }

    @Test
    public void aWrongCodeIsRejected() {
        String code = askForCode("01700000003");
        // Picks a code that is sure to differ from the one sent.
        login.pinView.setText(code.equals("000000") ? "111111" : "000000");
        idle();
        assertEquals("কোডটি সঠিক নয়", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, login.layRegistration.getVisibility());
    }

    @Test
    public void theAccountCheckOpensTheFormThePendingDialogOrHome() {
        signIn("01700000004");
        assertEquals(View.VISIBLE, login.layRegistration.getVisibility());
        // The uid is derived from the phone number, so later sign-ins with the same number find
        // the record written under it.
        String uid = login.UID;

        node("OPERATOR", uid).setValue(new ADMIN("+8801700000004", uid, "DHAKA", "Karim", "SAVAR", "karim@example.com", 2));
        signIn("01700000004");
        // Neutral on the waiting dialog starts a dial intent and keeps the screen open. Positive
        // closes it.
        press(AlertDialog.BUTTON_NEUTRAL);
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+8800000000000", dial.getDataString());
        assertFalse(login.isFinishing());
        signIn("01700000004");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());

        // Only the permission child is overwritten, and the rest of the record stays.
        node("OPERATOR", uid, "permission").setValue(1);
        signIn("01700000004");
        // Home starts after a delay longer than 400 ms and no longer than 500 ms. The profile is
        // saved under "Login" and the sign-in status is stored as true.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(login).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(new SharedPreferenceConfig(login).readLoginStatus());
        SharedPreferences profile = login.getSharedPreferences("Login", MODE_PRIVATE);
        assertEquals("+8801700000004", profile.getString("Mobile", null));
        assertEquals("Karim", profile.getString("Name", null));
        assertEquals("DHAKA", profile.getString("District", null));
        assertEquals("SAVAR", profile.getString("Upazila", null));
        assertEquals(uid, profile.getString("UID", null));
    }

    @Test
    public void aNewOperatorRegistersAndWaitsForApproval() {
        signIn("01700000005");
        login.etName.setText("Rahim");
        login.etEmail.setText("rahim@example.com");
        pickDistrict("MYM");
        assertEquals("MYMENSINGH", login.district);
        // Position 1 of the upazila list under MYMENSINGH is BHALUKA, which the record check below
        // confirms.
        login.spUpazila.setSelection(1);
        idle();
        clickButtonOf(login.layRegistration);

        ADMIN record = read("OPERATOR", login.UID).getValue(ADMIN.class);
        assertEquals("Rahim", record.getName());
        assertEquals("rahim@example.com", record.getEmail());
        assertEquals("MYMENSINGH", record.getDistrict());
        assertEquals("BHALUKA", record.getUpazila());
        // A new registration is stored with permission 0, and then an alert shows.
        assertEquals(0, record.getPermission());
        shownAlert();
    }

    @Test
    public void registerChecksNameEmailDistrictUpazilaInOrder() {
        signIn("01700000006");
        clickButtonOf(login.layRegistration);
        assertNotNull(login.etName.getError());
        login.etName.setText("Rahim");
        clickButtonOf(login.layRegistration);
        assertNull(login.etName.getError());
        assertNotNull(login.etEmail.getError());
        login.etEmail.setText("rahim@example.com");
        login.tvDistrict.setText("DHAKA");
        clickButtonOf(login.layRegistration);
        assertNull(login.etEmail.getError());
        assertNotNull(login.tvDistrict.getError());
        pickDistrict("MYM");
        clickButtonOf(login.layRegistration);
        assertNull(login.tvDistrict.getError());
        assertEquals("উপজেলার নাম লিখুন", ShadowToast.getTextOfLatestToast());
        login.spUpazila.setSelection(1);
        goOffline(login);
        clickButtonOf(login.layRegistration);
        shownAlert();
        assertFalse(read("OPERATOR", login.UID).exists());
    }

    /**
     * Pressing resend within sixty seconds only shows a toast and sends no second code. After
     * sixty seconds a second code goes to the same number, and that newest code signs in.
     */
    @Test
    public void aNewCodeCanBeSentOnlyAfterSixtySeconds() {
        askForCode("01700000007");
        clickButtonOf(login.layOTP);
        assertEquals("অনুগ্রহ করে কিছুক্ষণ অপেক্ষা করুন", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowLog.getLogsForTag("PhoneAuthProvider").size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        clickButtonOf(login.layOTP);
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        assertEquals(2, sms.size());
        assertTrue(sms.get(1).msg.contains("+8801700000007"));
        login.pinView.setText(lastCode());
        idle();
        assertEquals(View.VISIBLE, login.layRegistration.getVisibility());
    }

    @Test
    public void backAfterTheNumberStepAsksFirst() {
        askForCode("01700000008");
        login.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(login.isFinishing());
        login.onBackPressed();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(login.isFinishing());

        login = Robolectric.buildActivity(Login.class).setup().get();
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
