/*
 * Asks the backend to send a password-recovery email to an address the user types, and offers a
 * link back to Login. initFields wires the views and builds one progress dialog the user cannot
 * cancel. On the button click it checks the email format before recoverPasswordForUser posts the
 * address. The reply is matched, after quote stripping, against a generic error string and a
 * not-registered string. Anything else counts as success: the input is cleared and a success
 * message is shown. Network and HTTP failures go to the error listener, which reports a connection
 * problem.
 */
package jallera.com.greenrec.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.greenrec.R;
import jallera.com.greenrec.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

public class PasswordRecovery extends AppCompatActivity {
    TextInputEditText forgot_input_email;
    Button btn_password_recovery;
    TextView register_login_here_text;
/**
 * Shared progress dialog, shown when a request starts and dismissed by whichever callback answers.
 */
ProgressDialog dialog;
    Utilities utilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        utilities = Utilities.getInstance(PasswordRecovery.this);
        this.initFields();
    }

    private void initFields() {
        forgot_input_email = findViewById(R.id.forgot_input_email);
        btn_password_recovery = findViewById(R.id.btn_password_recovery);
        register_login_here_text = findViewById(R.id.register_login_here_text);
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("Processing...");
        btn_password_recovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = forgot_input_email.getText().toString().trim();
                // Unlike Login, there is no network check here, so an offline device reaches the
                // error listener instead.
                if (utilities.checkEmail(email)) {
                    recoverPasswordForUser(email);
                } else {
                    utilities.dialogError(PasswordRecovery.this, getResources().getString(R.string.invalid_email));
                }

            }
        });
        register_login_here_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to Login with the reverse slide animation. finish drops this screen, so
                // pressing back in Login does not come back here.
                startActivity(new Intent(getApplicationContext(), Login.class));
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                finish();
            }
        });
    }

    private void recoverPasswordForUser(final String email) {
        // Shown before queueing and cannot be cancelled, so the user waits for one of the
        // callbacks.
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://backend.example/GREENREC/ApiController.php/sendPasswordRecoveryEmail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Only two exact replies are treated as failures. An empty or unexpected
                        // body falls through to the success branch.
                        try {
                            // the server wraps its reply in double quotes
                            if (s.replaceAll("^\"|\"$", "")
                                    .equals(getResources().getString(R.string.error))) {
                                utilities.dialogError(
                                        PasswordRecovery.this, getResources().getString(R.string.error_message)
                                );
                                dialog.dismiss();
                            }
                            else if (s.replaceAll("^\"|\"$", "")
                                    .equals(getResources().getString(R.string.not_a_registered_user))) {
                                // The not-registered text is shown as is, from the same resource
                                // used for the match.
                                utilities.dialogError(
                                        PasswordRecovery.this, getResources().getString(R.string.not_a_registered_user)
                                );
                                dialog.dismiss();
                            }
                            else {
                                // The field is cleared only on success, so after an error the user
                                // can correct the address and send again.
                                forgot_input_email.setText("");
                                utilities.dialogError(
                                        PasswordRecovery.this, getResources().getString(R.string.password_reset_success)
                                );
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
                            // Covers no connection, timeouts and error HTTP statuses alike. All
                            // are reported as a connection problem.
                            utilities.dialogError(
                                    PasswordRecovery.this, getResources().getString(
                                            R.string.an_error_occured_check_internet_connection)
                            );
                            dialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posted as a single form field named email, holding the trimmed address that
                // passed checkEmail.
                Map<String, String> request_map = new HashMap<>();
                request_map.put("email", email);
                return request_map;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);
        // Clears the cache of this per-request queue and stops it once the request finishes, on
        // success or failure.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.getCache().clear();
                queue.stop();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back simply closes this screen. Unlike the text link, it does not start Login.
        super.onBackPressed();
        finish();
    }
}
