/*
 * Holds a Context for the network check; the other helpers need no state, and getInstance builds a
 * new object on each call.
 */
package jallera.com.greenrec.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;

/**
 * Input checks, the network check and the error dialog that every screen shares.
 */
public class Utilities {

    /** The rule that R.string.invalid_password states. */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Used only by isNetworkAvailable; dialogError takes its own context, since an AlertDialog has
     * to be shown from an Activity context.
     */
    private final Context context;

    private Utilities(Context context) {
        this.context = context;
    }

    public static Utilities getInstance(Context context) {
        return new Utilities(context);
    }

    public boolean checkEmail(String email) {
        // The whole string must match the pattern, and a null email throws NullPointerException
        // from matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean validatePassword(String password) {
        // Length counts UTF-16 chars, so "abc123" (6) passes and "abc12" (5) fails.
        return password.length() >= MIN_PASSWORD_LENGTH;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which is why the
        // null check comes first.
        return network != null && network.isConnected();
    }

    public void dialogError(Context context, String message) {
        // The OK button only dismisses, so the dialog has no other effect on the caller.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
