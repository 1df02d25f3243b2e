/*
 * Lets the user enter up to five numbers and store each valid one as a new USER record in the
 * Firebase Realtime Database. onCreate binds the five text fields, and updateDatabase, which takes
 * a View, first checks the network and then handles each field the same way: an empty field is
 * skipped, one with the wrong length gets an error, and a valid one is written and cleared. The
 * screen restarts only when every field ends up empty. A back press exits only if it comes within
 * two seconds of the previous one.
 */
package com.zenreria.codecompiler.socchotadataentry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.zenreria.codecompiler.socchotadataentry.Global_Method.Network;
import com.zenreria.codecompiler.socchotadataentry.Model_Class.USER;

public class Home extends AppCompatActivity {

    /**
     * The five input fields, bound in onCreate. Any that still hold text after updateDatabase runs
     * were rejected.
     */
    EditText et1, et2, et3, et4, et5;

    /**
     * True during the two-second window after the first back press. The Handler resets it on the
     * main thread.
     */
    boolean logout = false;

    String district, upazila;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        et1 = findViewById(R.id.et_home_id1);
        et2 = findViewById(R.id.et_home_id2);
        et3 = findViewById(R.id.et_home_id3);
        et4 = findViewById(R.id.et_home_id4);
        et5 = findViewById(R.id.et_home_id5);

    }



    public void updateDatabase(View view) {
        // Without a network nothing is validated or written, and the fields keep their text.
        if (Network.isNetworkAvailable(this)) {

            if (!et1.getText().toString().isEmpty()) {
                // Only lengths 10 and 17 are accepted. For example, an 11-character entry gets the
                // error and keeps its text, and a 17-character entry is saved.
                if (et1.getText().toString().length() != 10 && et1.getText().toString().length() != 17) {
                    et1.setError("সঠিক নম্বর দিন");
                } else {
                    // Every other constructor argument is an empty string, so only the entered
                    // number, the last argument, carries data.
                    USER user = new USER("", "", "", "", "", "", "", et1.getText().toString());
                    // The record is stored under USER/<number>. A number that already exists has
                    // its whole node overwritten.
                    FirebaseDatabase.getInstance().getReference().child("USER").child(et1.getText().toString())
                            .setValue(user);
                    // This write is issued after the whole-node write, which replaces everything
                    // under that key. Client writes apply in order, so x is added to the new
                    // record instead of being wiped by it.
                    FirebaseDatabase.getInstance().getReference().child("USER").child(et1.getText().toString()).child("x")
                            .setValue(0);

                    // Clearing the field marks it as saved, which the final empty check depends
                    // on.
                    et1.setText(null);
                }
            }

            if (!et2.getText().toString().isEmpty()) {
                if (et2.getText().toString().length() != 10 && et2.getText().toString().length() != 17) {
                    et2.setError("সঠিক নম্বর দিন");
                } else {
                    USER user = new USER("", "", "", "", "", "", "", et2.getText().toString());
                    FirebaseDatabase.getInstance().getReference().child("USER").child(et2.getText().toString())
                            .setValue(user);
                    FirebaseDatabase.getInstance().getReference().child("USER").child(et2.getText().toString()).child("x")
                            .setValue(0);
                    et2.setText(null);
                }
            }

            if (!et3.getText().toString().isEmpty()) {
                if (et3.getText().toString().length() != 10 && et3.getText().toString().length() != 17) {
                    et3.setError("সঠিক নম্বর দিন");
                } else {
                    USER user = new USER("", "", "", "", "", "", "", et3.getText().toString());
                    FirebaseDatabase.getInstance().getReference().child("USER").child(et3.getText().toString())
                            .setValue(user);
                    FirebaseDatabase.getInstance().getReference().child("USER").child(et3.getText().toString()).child("x")
                            .setValue(0);
                    et3.setText(null);
                }
            }


            if (!et4.getText().toString().isEmpty()) {
                if (et4.getText().toString().length() != 10 && et4.getText().toString().length() != 17) {
                    et4.setError("সঠিক নম্বর দিন");
                } else {

                    USER user = new USER("", "", "", "", "", "", "", et4.getText().toString());
                    FirebaseDatabase.getInstance().getReference().child("USER").child(et4.getText().toString())
                            .setValue(user);
                    FirebaseDatabase.getInstance().getReference().child("USER").child(et4.getText().toString()).child("x")
                            .setValue(0);

                    et4.setText(null);
                }
            }
            if (!et5.getText().toString().isEmpty()) {
                if (et5.getText().toString().length() != 10 && et5.getText().toString().length() != 17) {
                    et5.setError("সঠিক নম্বর দিন");
                } else {
                    USER user = new USER("", "", "", "", "", "", "", et5.getText().toString());
                    FirebaseDatabase.getInstance().getReference().child("USER").child(et5.getText().toString())
                            .setValue(user);
                    FirebaseDatabase.getInstance().getReference().child("USER").child(et5.getText().toString()).child("x")
                            .setValue(0);
                    et5.setText(null);
                }
            }


            // Saved fields were emptied above, so a field that still holds text was rejected. Only
            // when none was does the screen restart with the same intent; otherwise the rejected
            // text and its error stay for the user to correct.
            if ((et1.getText().toString() + et2.getText() + et3.getText() + et4.getText() + et5.getText()).isEmpty()) {
                // Restarting with the same intent gives a fresh screen with five empty fields.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }

        } else
            Network.networkNotPresent(this);
    }


    @Override
    public void onBackPressed() {

        // The first press only arms the flag and shows a toast. A second press before the 2000 ms
        // reset finishes the activity.
        if (!logout) {
            logout = true;
            Toast.makeText(this, "\u098f\u09aa \u09a5\u09c7\u0995\u09c7 \u09ac\u09c7\u09b0 \u09b9\u09a4\u09c7 \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09ac\u09cd\u09af\u09be\u0995 \u09ac\u09be\u099f\u09a8 \u099a\u09be\u09aa\u09c1\u09a8", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    logout = false;
                }
            }, 2000);
        } else {
            finish();
        }

    }
}
