/*
 * Signs a user in against the backend's login endpoint, stores the returned profile in AppSession
 * and then opens UIContainer. onCreate skips straight to UIContainer when a session already
 * exists, prepares one progress dialog the user cannot cancel, and sends the two text links to
 * PasswordRecovery and Register. The login click checks email, password and network in that order
 * before loginUser posts the credentials. The reply is either one of two known plain-text errors
 * or a JSON user object. Separately, onStart shows a terms-of-service dialog until the user ticks
 * its box; acceptance is recorded under "isok" in the "terms" preferences.
 */
package jallera.com.greenrec.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.greenrec.Model.User;
import jallera.com.greenrec.R;
import jallera.com.greenrec.utils.AppSession;
import jallera.com.greenrec.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * One progress dialog reused by every login attempt. loginUser shows it and each callback
     * branch dismisses it.
     */
    ProgressDialog dialog;
    TextInputEditText email, password;
    Button login;
    TextView register_account, recover_password;
    Utilities utilities;
    AlertDialog termsAlertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // finish only schedules the close, so the rest of onCreate still runs and sets up this
        // screen's views before it goes away.
        if (AppSession.getInstance(Login.this).isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(), UIContainer.class));
            finish();
        }
        this.utilities = Utilities.getInstance(Login.this);
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("Processing...");
        email = findViewById(R.id.login_input_email);
        password = findViewById(R.id.login_input_password);
        login = findViewById(R.id.btn_login);
        register_account = findViewById(R.id.register_account);
        recover_password = findViewById(R.id.recover_password);
        recover_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), PasswordRecovery.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // finish removes Login from the back stack. For that reason PasswordRecovery
                // offers its own link that starts Login again.
                finish();
            }
        });

        register_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Register.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String the_email = Login.this.email.getText().toString().trim();
                String the_password = Login.this.password.getText().toString().trim();
                // Checks run email, then password, then network, and only the first failure is
                // shown. loginUser is reached only when all three pass.
                if (utilities.checkEmail(the_email)) {
                    if (utilities.validatePassword(the_password)) {
                        if (!utilities.isNetworkAvailable()) {
                            utilities.dialogError(Login.this, getResources().getString(R.string.network_error));
                        } else {
                            loginUser(the_email, the_password);
                        }
                    } else {
                        utilities.dialogError(Login.this, getResources().getString(R.string.invalid_password));
                    }
                } else {
                    utilities.dialogError(Login.this, getResources().getString(R.string.invalid_email));
                }


            }

        });
    }


    private void loginUser(final String user_email, final String user_password) {
        // Shown before the request is queued. The dialog cannot be cancelled, so the user waits
        // for one of the callbacks to dismiss it.
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://backend.example/GREENREC/ApiController.php/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // the server wraps plain-text replies in double quotes
                            if (s.replaceAll("^\"|\"$", "")
                                    .equals(getResources().getString(R.string.invalid_password_from_server))) {
                                // Shows the server's error back to the user, using the same
                                // resource the reply was matched against. A reply of "X" in quotes
                                // is compared as X.
                                utilities.dialogError(
                                        Login.this, getResources().getString(R.string.invalid_password_from_server)
                                );
                                dialog.dismiss();

                            }
                            else if (s.replaceAll("^\"|\"$", "")
                                    .equals(getResources().getString(R.string.not_a_valid_user))) {
                                utilities.dialogError(
                                        Login.this, getResources().getString(R.string.not_a_valid_user)
                                );
                                dialog.dismiss();
                            }
                            else {

                                try {
                                    // getInt/getString throw if any of the seven keys is missing,
                                    // which lands in the catch: the session is not stored, the
                                    // screen stays and the user is told.
                                    JSONObject jsonObject = new JSONObject(s);
                                    User user = new User(
                                            jsonObject.getInt("id"),
                                            jsonObject.getString("fullname"),
                                            jsonObject.getString("email"),
                                            jsonObject.getString("status"),
                                            jsonObject.getString("user_image"),
                                            jsonObject.getString("phone_number"),
                                            jsonObject.getString("location"));
                                    // The session is stored before UIContainer starts, so the next
                                    // time Login opens, isLoggedIn is true and the screen is
                                    // skipped.
                                    AppSession.getInstance(getApplicationContext()).userLogin(user);
                                    startActivity(new Intent(getApplicationContext(), UIContainer.class));
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    utilities.dialogError(Login.this, getResources().getString(R.string.error_message));
                                }

                                // Reached after both the successful parse and the JSON failure, so
                                // the progress dialog closes either way.
                                dialog.dismiss();


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {

                            // A Volley error means the request itself failed (no connection,
                            // timeout or error status). It is reported as a network problem, not
                            // bad credentials.
                            utilities.dialogError(Login.this, getResources().getString(R.string.network_error));
                            dialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form fields email and password. The password is the trimmed input, so
                // spaces typed at either end are not sent.
                Map<String, String> user_map = new HashMap<>();
                user_map.put("email", user_email);
                user_map.put("password", user_password);
                return user_map;
            }
        };
        // A fresh queue is made for each login. The finished listener below clears its cache and
        // stops it after this one request, on success or failure.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.getCache().clear();
                queue.stop();
            }
        });
    }


    /**
     * Builds and shows a modal terms dialog that back and outside taps cannot dismiss. The only
     * way out is the continue button with the checkbox ticked.
     */
    private void loadTermsOfService() {
        View mView = LayoutInflater.from(this).inflate(R.layout.terms_and_condition_dialog, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setView(mView);
        // Kept in a field so onStart can see whether it is already showing and not open a second
        // copy.
        termsAlertDialog = mBuilder.create();
        final CheckBox checkBox = mView.findViewById(R.id.checkbox);
        final Button continue_btn = mView.findViewById(R.id.continue_btn);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box shows an error on top and leaves the terms dialog open.
                if (!checkBox.isChecked()) {
                    utilities.dialogError(Login.this, "Please accept the terms of service before you proceed!");

                } else {
                    termsAlertDialog.dismiss();
                    storeTermsOfServiceToPrefs();

                }

            }
        });
        termsAlertDialog.setCanceledOnTouchOutside(false);
        termsAlertDialog.setCancelable(false);
        termsAlertDialog.show();
    }

    private void storeTermsOfServiceToPrefs() {
        SharedPreferences preferences = getSharedPreferences("terms", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writing false marks the terms as accepted, because onStart reads a missing key as true.
        // apply saves in the background, but the in-memory preferences change at once, so the next
        // onStart already reads false.
        editor.putBoolean("isok", false);
        editor.apply();
    }


    @Override
    public void onBackPressed() {
        // Back closes Login with no animation override, unlike the link transitions.
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // "isok" stays true until the terms have been accepted
        SharedPreferences preferences = getSharedPreferences("terms", MODE_PRIVATE);
        // onStart runs every time the screen becomes visible, so the dialog reappears until the
        // terms are accepted, unless it is still showing.
        if (preferences.getBoolean("isok", true) && (termsAlertDialog == null || !termsAlertDialog.isShowing())) {
            loadTermsOfService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
