/*
 * Collects a star rating and free-text feedback and posts both as form fields to the backend's
 * sendFeedback endpoint. initFields sets up the toolbar and keeps user_rating in step with the
 * rating bar through a change listener. It also checks the text on the send click before calling
 * sendFeedBack. sendFeedBack shows a progress dialog the user cannot cancel, sends one Volley POST
 * and turns the reply into a message dialog, dismissing the progress dialog in each callback
 * branch. Leaving by the toolbar Up arrow or the back key uses the same slide-out animation.
 */
package jallera.com.greenrec.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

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

public class FeedBack extends AppCompatActivity {


    Toolbar toolbar;

    RatingBar ratingBar;
    TextInputEditText feedback_input;
    Button btn_send_feedback;
    /**
     * The rating as text, for example 3.5 stars gives "3.5". This is the value posted, so it must
     * be refreshed whenever the bar changes.
     */
    String user_rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        this.initFields();

    }
    private void initFields() {

        // The toolbar's Up arrow is handled in onOptionsItemSelected, which closes this screen.
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);

        // Relies on setSupportActionBar having run just above, so the action bar being configured
        // is this toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Feedback");

        ratingBar = findViewById(R.id.ratingBar);
        // Seeds user_rating with the bar's starting value, so sending without touching the stars
        // still posts a rating, such as "0.0" if the bar starts empty.
        user_rating = String.valueOf(ratingBar.getRating());
        btn_send_feedback = findViewById(R.id.btn_send_feedback);
        feedback_input = findViewById(R.id.feedback_input);


        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Stores the new rating as text so the click handler always posts the latest
                // value.
                user_rating = String.valueOf(ratingBar.getRating());
            }
        });

        btn_send_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects blank text, and text that after trimming equals the prompt string
                // resource. Either case shows an error and sends nothing.
                if (feedback_input.getText().toString().trim().isEmpty() ||
                        feedback_input.getText().toString().trim().equals(getResources().getString(R.string.enter_your_feedback_here_enter_your_name_phone_or_email_if_possible))) {
                    Utilities.getInstance(FeedBack.this).dialogError(
                            FeedBack.this, getResources().getString(R.string.enter_a_feedback));
                } else {
                    // Double quotes become spaces after trimming, so "great" written with its
                    // quotes is sent as " great " with a space at each end.
                    sendFeedBack(feedback_input.getText().toString().trim().replace('"', ' '), user_rating);
                }

            }
        });


    }

    private void sendFeedBack(final String feedback, final String user_rating) {
        // Local to this send and not cancellable by the user, so only the response or error
        // callback below can dismiss it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Processing...");
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://backend.example/GREENREC/ApiController.php/sendFeedback",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Only an exact match with the error string resource counts as failure.
                        // Any other reply, including an empty body, is reported as sent.
                        try {
                            // the server wraps its reply in double quotes
                            if (s.replaceAll("^\"|\"$", "")
                                    .equals(getResources().getString(R.string.error))) {
                                Utilities.getInstance(FeedBack.this).dialogError(
                                        FeedBack.this, getResources().getString(R.string.error_message)
                                );
                                dialog.dismiss();

                            } else {
                                // The success message is shown through the same dialogError helper
                                // used for errors.
                                Utilities.getInstance(FeedBack.this).dialogError(
                                        FeedBack.this, getResources().getString(R.string.feedback_sent)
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
                            // Any Volley failure, such as no connection, a timeout or an error
                            // HTTP status, lands here and is reported as a connection problem.
                            Utilities.getInstance(FeedBack.this).dialogError(
                                    FeedBack.this, getResources().getString(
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
                // Volley form-encodes this map into the POST body, so the server receives fields
                // named feedback and rating.
                Map<String, String> request_map = new HashMap<>();
                request_map.put("feedback", feedback);
                request_map.put("rating", user_rating);
                return request_map;
            }
        };
        // A new queue is made per send; its cache is cleared and the queue stopped once this
        // request finishes, whether it succeeded or failed.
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own. The Up arrow comes from the action bar settings made in
        // initFields.
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in initFields.
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Overrides the default closing animation with the same pair used by onBackPressed.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        // super still runs for every item, the Up arrow included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Uses the same left_in/right_out pair as the Up arrow so both exits animate alike.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }
}
