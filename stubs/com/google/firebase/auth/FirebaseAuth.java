/*
 * Stand-in for Firebase Authentication: signs in with a code that PhoneAuthProvider sent. Each
 * phone number gets the same user id every time it signs in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String number = PhoneAuthProvider.verifiedNumber(credential);
        if (number == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid"));
        }
        String uid = UUID.nameUUIDFromBytes(number.getBytes(StandardCharsets.UTF_8)).toString();
        return Tasks.forResult(new AuthResult(new FirebaseUser(uid)));
    }
}
