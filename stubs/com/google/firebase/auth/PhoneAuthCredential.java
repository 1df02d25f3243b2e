/* Stand-in for Firebase Authentication's phone credential: a verification id and a typed code. */
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId, code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }
}
