/*
 * Saves the signed-in user's fields to the private preferences file appsession and rebuilds a User
 * from it on demand. getInstance returns a new wrapper on every call, but all of them read and
 * write the same file.
 */
package jallera.com.greenrec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import jallera.com.greenrec.Model.User;

/**
 * Keeps the signed-in user in SharedPreferences, so the session survives a restart.
 */
public class AppSession {

    private static final String PREFS = "appsession";
    private final SharedPreferences preferences;

    private AppSession(Context context) {
        // The application context is used so the wrapper holds no reference to the Activity that
        // created it.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AppSession getInstance(Context context) {
        return new AppSession(context);
    }

    public void userLogin(User user) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getUser right after already sees the new user. A null string removes its key, so a user
        // with a null email leaves isLoggedIn false.
        preferences.edit()
                .putInt("id", user.getId())
                .putString("fullname", user.getFullname())
                .putString("email", user.getEmail())
                .putString("status", user.getStatus())
                .putString("user_image", user.getUser_image())
                .putString("phone_number", user.getPhone_number())
                .putString("location", user.getLocation())
                .apply();
    }

    public boolean isLoggedIn() {
        // Only the email key is checked; the other fields may be missing while this still returns
        // true.
        return preferences.getString("email", null) != null;
    }

    /**
     * With nobody signed in, every field of the returned user is null (and the id -1).
     */
    public User getUser() {
        return new User(
                preferences.getInt("id", -1),
                preferences.getString("fullname", null),
                preferences.getString("email", null),
                preferences.getString("status", null),
                preferences.getString("user_image", null),
                preferences.getString("phone_number", null),
                preferences.getString("location", null));
    }
}
