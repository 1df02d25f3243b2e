package com.zenreria.codecompiler.socchotadataentry.Global_Method;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the user has signed in, so the splash screen knows where to go.
 */
public class SharedPreferenceConfig {

    private static final String LOGIN_STATUS = "login_status";

    private final SharedPreferences sharedPreferences;

    public SharedPreferenceConfig(Context context) {
        sharedPreferences = context.getSharedPreferences("LoginStatus", Context.MODE_PRIVATE);
    }

    public void writeLoginStatus(boolean status) {
        sharedPreferences.edit().putBoolean(LOGIN_STATUS, status).apply();
    }

    public boolean readLoginStatus() {
        return sharedPreferences.getBoolean(LOGIN_STATUS, false);
    }
}
