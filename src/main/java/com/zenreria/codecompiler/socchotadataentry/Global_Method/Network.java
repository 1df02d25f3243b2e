package com.zenreria.codecompiler.socchotadataentry.Global_Method;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.zenreria.codecompiler.socchotadataentry.R;

/**
 * Network checks shared by the screens.
 */
public class Network {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Tells the user that the device is offline; the screen stays where it is.
     */
    public static void networkNotPresent(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_network_title)
                .setMessage(R.string.no_network_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
