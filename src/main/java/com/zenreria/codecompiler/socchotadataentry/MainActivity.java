/*
 * Launch screen that, when a network is available, waits 2 s and then opens Home if the saved
 * login status is true or Login if not. It finishes itself afterwards, so Back never returns to
 * it. Without a network it only shows the network message and stays.
 */
package com.zenreria.codecompiler.socchotadataentry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreria.codecompiler.socchotadataentry.Global_Method.Network;
import com.zenreria.codecompiler.socchotadataentry.Global_Method.SharedPreferenceConfig;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (Network.isNetworkAvailable(this)) {
            // The Handler posts on the main thread, so the activity start runs on the UI thread
            // after the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferenceConfig sharedPreferenceConfig = new SharedPreferenceConfig(MainActivity.this);
                    if (sharedPreferenceConfig.readLoginStatus()) {
                        startActivity(new Intent(MainActivity.this, Home.class));
                        finish();
                    } else {
                        //if loginStatus is false then open the login screen
                        startActivity(new Intent(MainActivity.this, Login.class));
                        finish();
                    }
                }
            }, 2000);
        }
        else
            Network.networkNotPresent(this);
    }
}
