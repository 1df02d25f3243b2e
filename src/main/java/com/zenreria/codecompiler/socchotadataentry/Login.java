/*
 * Signs a user in by phone number and a one-time code, then lets an operator either reach the Home
 * screen or register. getOTP sends the code, and mCallbacks receives the verification id or an
 * automatic credential. A six-character PinView entry or automatic verification leads to
 * signInWithPhoneAuthCredential, then checkIfUserExists, which reads the OPERATOR record for the
 * signed-in uid. Fields such as number, UID, district and upazila are shared across these
 * asynchronous callbacks, so each step relies on values set by earlier ones. A record with
 * permission 1 is saved to preferences and opens Home, an unknown uid shows the registration form,
 * and any other record gets a pending-approval dialog.
 */
package com.zenreria.codecompiler.socchotadataentry;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenreria.codecompiler.socchotadataentry.Global_Method.HideKeyBoard;
import com.zenreria.codecompiler.socchotadataentry.Global_Method.Network;
import com.zenreria.codecompiler.socchotadataentry.Global_Method.Progress;
import com.zenreria.codecompiler.socchotadataentry.Global_Method.SharedPreferenceConfig;
import com.zenreria.codecompiler.socchotadataentry.Model_Class.ADMIN;

import java.util.concurrent.TimeUnit;

public class Login extends AppCompatActivity {
    /**
     * The three layouts are the three steps, and only one is shown at a time: mobile entry, code
     * entry, then registration.
     */
    LinearLayout layMobile, layOTP, layRegistration;
    
    PinView pinView;
    TextView tvUserNumber;
    EditText etMobile, etName, etEmail;

    String number, otp, name, email, UID, verificationId;
    String district, upazila;
    String[] districtList, upazilaList;
    /**
     * Becomes true 60 s after a code is sent, and only then does otpBack resend. Nothing sets it
     * back to false.
     */
    boolean timer = false;

    Progress progress;

    AutoCompleteTextView tvDistrict;
    Spinner spUpazila;

    /**
     * Copied from the stored record; only the value 1 lets the user into Home.
     */
    int permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        layMobile = findViewById(R.id.layMobile_logIn);
        layOTP = findViewById(R.id.layOTP_logIn);
        layRegistration = findViewById(R.id.layRegistration_logIn);

        pinView = findViewById(R.id.pinview);

        etMobile = findViewById(R.id.et_logIn_userId);
        etName = findViewById(R.id.et_logIn_name);
        tvUserNumber = findViewById(R.id.tvUserNumber);
        etEmail = findViewById(R.id.et_logIn_email);

        progress = new Progress(this);

        spUpazila = findViewById(R.id.sp_login_upazila);
        tvDistrict = findViewById(R.id.autocomplete_district);

        districtList = getResources().getStringArray(R.array.district);

        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(Login.this, R.layout.spinner_layout, districtList);
        tvDistrict.setAdapter(districtAdapter);

        // Holds whatever text the field starts with, usually empty. It changes only when a
        // suggestion is picked, so typed text alone never updates district.
        district = tvDistrict.getText().toString();

        tvDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int p, long l) {
                // The picked suggestion, not the typed text, becomes district; register later
                // checks it for emptiness.
                district = (String) adapterView.getItemAtPosition(p);
                // Only this district loads an upazila list. Picking any other district empties the
                // spinner and the recorded upazila, so none from an earlier pick is kept.
                if (district.equals("MYMENSINGH")) {
                    upazilaList = getResources().getStringArray(R.array.upazila_MYMENSINGH);
                    ArrayAdapter<String> upazilaAdapter = new ArrayAdapter<>(Login.this, R.layout.spinner_layout, upazilaList);
                    spUpazila.setAdapter(upazilaAdapter);
                } else {
                    spUpazila.setAdapter(null);
                    upazila = null;
                }
            }
        });

        spUpazila.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int p, long l) {
                try {
                    // Recolors the shown selection. A missing or non-TextView child throws here
                    // and is ignored, so the upazila below is still recorded.
                    TextView selectedText = (TextView) adapterView.getChildAt(0);
                    selectedText.setTextColor(Color.WHITE);
                } catch (Exception e) {
                }
                // The position indexes the array loaded for the current adapter; without a
                // MYMENSINGH pick no adapter exists, so this never runs.
                upazila = upazilaList[p];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires once the box holds exactly six characters. Deleting one and retyping it
                // fires verification again with the new code.
                if (editable.length() == 6) {
                    otp = editable.toString();
                    HideKeyBoard.hideKeyboard(Login.this);
                    verifyUser(otp);
                }
            }
        });
    }

    /**
     * Typing an 11-digit number gives "+88" plus 11 characters, which is 14 and passes; 10 digits
     * give 13 and show the field error.
     */
    public void getOTP(View view) {//get otp button click
        progress.show();//launching progress dialog
        HideKeyBoard.hideKeyboard(this);
        etMobile.setError(null);//mobile error is null
        //mobile number appending +88 with the mobile number for firebase auth
        number = "+88" + etMobile.getText().toString();
        if (number.length() == 14) {//checking mobile number length
            //check network
            if (Network.isNetworkAvailable(this)) {//check network
                sendOTP(number);
            } else {
                Network.networkNotPresent(this);
                progress.dismiss();//if network not present then dismiss the dialog
            }
        } else {
            etMobile.setError("অনুগ্রহ করে সঠিক নম্বর দিন");
            progress.dismiss();//if number length is not 14 then ask for a valid number and dismiss the dialog
        }
    }

    /**
     * Created with the activity and passed to every sendOTP call, including resends from otpBack.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // Reached when the phone is verified without the user typing the code, so the PinView
            // path is skipped.
            signInWithPhoneAuthCredential(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Only these two failure types show a toast; any other exception just closes the
            // progress dialog.
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                Toast.makeText(Login.this, "সাময়িক সমস্যার জন্য দুঃখিত, একটু পরে আবার চেষ্টা করুন|", Toast.LENGTH_SHORT).show();
            } else if (e instanceof FirebaseTooManyRequestsException) {
                Toast.makeText(Login.this, "অনেকবার চেষ্টা করা হয়েছে, একটু পরে আবার চেষ্টা করুন|", Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();//if verification failed then dismiss the dialog
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
            // Must be stored before any code is typed, because verifyUser builds the credential
            // from it; the PinView's layout becomes visible only on the next lines.
            Login.this.verificationId = verificationId;

            layMobile.setVisibility(View.GONE);//if otp sent then mobile layout visibility to gone
            layOTP.setVisibility(View.VISIBLE);//and otp layout visibility visible

            progress.dismiss();//verification code sent challenge complete
            // Shows the full number, prefix included, that the code went to.
            tvUserNumber.setText("আপনার প্রদত্ত " + number + " নম্বরে একটি কোড পাঠানো হয়েছে, সেটি নিম্নোক্ত ঘরে প্রবেশ করুন|");

            layRegistration.setVisibility(View.GONE);
            //after 60 second timer turn true
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timer = true;
                }
            }, 60000);
        }
    };

    private void sendOTP(String number) {
        // Asks for verification with a 60 s timeout. Results arrive in mCallbacks, bound to this
        // activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60, TimeUnit.SECONDS, this, mCallbacks);
    }

    private void verifyUser(String otpTyped) {
        // verificationId comes from the last onCodeSent, so after a resend the newest id is used.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpTyped);
        //sign the user in
        signInWithPhoneAuthCredential(credential);
        // Called after sign-in is started; the completion listener runs later on the main thread,
        // so its dismiss comes after this show.
        progress.show();//otp verification process start
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(Login.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser firebaseUser = task.getResult().getUser();
                    // Stored in the field because createUser uses it as the database key if the
                    // user must register.
                    UID = firebaseUser.getUid();
                    //checking the user is present or not
                    checkIfUserExists(UID);

                } else {
                    // A wrong code gets its own toast; other failures only close the progress
                    // dialog, leaving the code screen open for another try.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        Toast.makeText(Login.this, "কোডটি সঠিক নয়", Toast.LENGTH_SHORT).show();
                    }
                    progress.dismiss();//if opt verification failed, dismiss the dialog
                }
            }
        });
    }

    private void checkIfUserExists(String uid) {
        // Reads OPERATOR/<uid> once; the listener is not kept for later changes.
        FirebaseDatabase.getInstance().getReference().child("OPERATOR").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The stored values replace anything in the form fields. They are what
                    // signInUser saves, not the typed ones.
                    ADMIN admin = dataSnapshot.getValue(ADMIN.class);
                    name = admin.getName();
                    district = admin.getDistrict();
                    upazila = admin.getUpazila();
                    permission = admin.getPermission();
                    email = admin.getEmail();
                    // Any permission other than 1, such as 0 for a pending registration, skips
                    // preferences and shows the approval message.
                    if (permission == 1)
                        signInUser(number, UID, district, name, upazila, email, permission);
                     else
                        returnMessage();

                } else {
                    // An unknown uid moves to the registration form, while number and UID stay set
                    // for register.
                    layRegistration.setVisibility(View.VISIBLE);
                    layOTP.setVisibility(View.GONE);
                    layMobile.setVisibility(View.GONE);
                    progress.dismiss();//user does not exist challenge completed
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(Login.this, String.valueOf(databaseError), Toast.LENGTH_LONG).show();
                progress.dismiss();//challenge completed data base error occurred
            }
        });
    }

    /**
     * The profile is saved to the "Login" preferences whatever the permission is. The login status
     * that MainActivity reads is written only when permission is 1.
     */
    private void signInUser(String number, String UID, String district, String name, String upazila, String email, int permission) {
        // Written with apply, which saves in the background, so the values may reach storage after
        // this method returns.
        SharedPreferences.Editor editor = getSharedPreferences("Login", MODE_PRIVATE).edit();
        editor.putString("Mobile", number);
        editor.putString("Name", name);
        editor.putString("UID", UID);
        editor.putString("District", district);
        editor.putString("Upazila", upazila);
        editor.putString("Email", email);
        editor.apply();
        if (permission == 1) {
            //save the login status in sp
            SharedPreferenceConfig sharedPreferenceConfig = new SharedPreferenceConfig(Login.this);
            // MainActivity checks this flag on the next launch to skip Login.
            sharedPreferenceConfig.writeLoginStatus(true);
            //taking a gap to wait for the progress bar
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    //if sign up completed start the home activity
                    startActivity(new Intent(Login.this, Home.class));
                    finish();
                }
            }, 500);
        } else
            returnMessage();
    }

    /**
     * Ends every path where the user is known but not approved.
     */
    private void returnMessage() {
        progress.dismiss();
        layRegistration.setVisibility(View.GONE);
        AlertDialog dialog = new AlertDialog.Builder(Login.this).create();
        // The dialog cannot be dismissed by Back or an outside tap, so one of its two buttons must
        // be used.
        dialog.setCancelable(false);
        dialog.setTitle("ধন্যবাদ");
        dialog.setMessage("আপনার রেজিস্ট্রেশন সম্পন্ন হয়েছে। একজন এডমিন আপনার তথ্য নিশ্চিত করবেন। অনুগ্রহ করে একটু পর লগইন করুন অথবা হেল্পলাইনে কল করুন।");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "এপ বন্ধ করুন", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Closes only this activity.
                finish();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "কল করুন", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:+8800000000000")));
            }
        });
        dialog.show();
    }

    /**
     * The record is always written with permission 0, whatever permission holds, so a new user
     * must be approved elsewhere before signing in.
     */
    private void createUser(String number, String uid, String district, String name, String upazila, String email, int permission) {
        ADMIN admin = new ADMIN(number, uid, district, name, upazila, email, 0);
        // Keyed by the UID field, not the uid parameter; register passes that same field, so the
        // key and stored uid match.
        FirebaseDatabase.getInstance().getReference().child("OPERATOR").child(UID).setValue(admin).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Only a stored record leads on: with permission 0, signInUser shows the
                // pending-approval dialog. A failed write shows its error and keeps the form.
                if (task.isSuccessful())
                    signInUser(number, uid, district, name, upazila, email, 0);
                else {
                    Toast.makeText(Login.this, String.valueOf(task.getException()), Toast.LENGTH_LONG).show();
                    progress.dismiss();
                }
            }
        });

    }

    public void otpBack(View view) {
        // number still holds the value from getOTP, so the resend goes to the same phone.
        if (timer)
            sendOTP(number);//resending otp once the timer has run out
        else
            Toast.makeText(this, "অনুগ্রহ করে কিছুক্ষণ অপেক্ষা করুন", Toast.LENGTH_SHORT).show();
    }

    public void register(View view) {//on register button click
        // Checks run in order name, email, district, upazila, and only the first failing one is
        // reported.
        progress.show();
        //clear all errors
        etName.setError(null);
        tvDistrict.setError(null);
        etEmail.setError(null);
        //getting information from user
        name = etName.getText().toString();
        email = etEmail.getText().toString();
        //check if they are empty or not
        if (name.isEmpty()) {
            etName.setError("আপনার নাম লিখুন");
            progress.dismiss();//if did not give info then dismiss dialog
        } else if (email.isEmpty()) {
            etEmail.setError("ইমেইল লিখুন");
            progress.dismiss();
        } else if (district.isEmpty()) {
            tvDistrict.setError("জেলার নাম লিখুন");
            progress.dismiss();//if the field is empty then show an error on it and dismiss the dialog
        } else if (upazila == null || upazila.equals("উপজেলা")) {
            Toast.makeText(Login.this, "উপজেলার নাম লিখুন", Toast.LENGTH_SHORT).show();
            progress.dismiss();
        } else {
            //checking network before creating the user
            if (Network.isNetworkAvailable(this)) {
                //if available then create the user
                createUser(number, UID, district, name, upazila, email, 0);
            } else {
                //launching no network dialog
                Network.networkNotPresent(this);
                progress.dismiss();//if network not present then dismiss the dialog
            }
        }
        HideKeyBoard.hideKeyboard(this);//hide keyboard after register button click
    }

    @Override
    public void onBackPressed() {
        // Mobile entry hidden means the user is at the code or registration step, so leaving asks
        // for confirmation first.
        if (layMobile.getVisibility() == View.GONE) {
            AlertDialog dialog = new AlertDialog.Builder(Login.this).create();
            dialog.setCancelable(false);
            dialog.setTitle("আপনি কি নিশ্চিত?");
            dialog.setMessage("এখন ফিরে গেলে রেজিস্ট্রেশন পুনরায় প্রথম থেকে শুরু করতে হবে|");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "রেজিস্ট্রেশন শেষ করুন", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only closes the dialog and keeps the user on the current step.
                    dialogInterface.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "ফিরে চলুন", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // The qualified super call is needed inside the anonymous listener to run the
                    // activity's normal back handling.
                    Login.super.onBackPressed();
                }
            });
            dialog.show();
        } else
            super.onBackPressed();
    }
}
