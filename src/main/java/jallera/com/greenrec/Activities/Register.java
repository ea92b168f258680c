/*
 * Runs a registration screen that collects five text fields and can attach a profile picture
 * picked from the gallery. A picked image is compressed on a single background thread, shown in
 * the round avatar view and kept as Base64 JPEG text in compressedImage, the one piece of state
 * linking the picker path to the submit path. On submit the fields are checked in a fixed order,
 * then profileImageUpload either posts the image first and hands the returned URL to registerUser,
 * or calls registerUser directly with the literal "Empty". registerUser posts the fields, and on a
 * JSON user reply it stores the session and opens UIContainer. The progress dialog is shown before
 * network work and dismissed on the failure branches.
 */
package jallera.com.greenrec.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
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
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import jallera.com.greenrec.Model.User;
import jallera.com.greenrec.R;
import jallera.com.greenrec.core.ImageCompressTask;
import jallera.com.greenrec.listeners.IImageCompressTaskListener;
import jallera.com.greenrec.utils.AppSession;
import jallera.com.greenrec.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {
    /**
     * Request code passed along with the storage permission request.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 100;
    /**
     * Trimmed copies of the field text, refreshed on each register tap and then passed on as
     * arguments.
     */
    String userfullname, useremail, userphone, userlocation, userpassword;

    Utilities utilities;
    Button register_btn;
    TextInputEditText fullname, email, phone, location, password;
    TextView remember_login_details;
    CircleImageView user_register_image;
    ProgressDialog dialog;
    /**
     * Request code that ties the chooser launched in selectProfileImageFromGallery to
     * onActivityResult, which ignores results carrying any other code.
     */
    static final int gallery_Pic = 1994;
    /**
     * Base64 JPEG text of the most recently decoded pick. It stays null until a pick has been
     * compressed and decoded, and its null or non-null state decides whether profileImageUpload
     * uploads an image. A later pick overwrites it.
     */
    private String compressedImage;


    /**
     * A single worker thread, so compression tasks queue and run one at a time in the order they
     * were submitted.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    private ImageCompressTask imageCompressTask;

    private IImageCompressTaskListener iImageCompressTaskListener = new IImageCompressTaskListener() {
        @Override
        public void onComplete(List<File> compressed) {

            // Only the first file of the returned list is used.
            File file = compressed.get(0);
            final Uri imageUri = Uri.fromFile(file);
            // The OFFLINE policy makes Picasso answer only from its cache, and the placeholder
            // shows while loading and on failure.
            Picasso.get().load(imageUri).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).into(user_register_image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    //Try again online if cache failed
                    Picasso.get().load(imageUri).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).into(user_register_image);
                }
            });
            // This decode does not depend on the Picasso load, because it reads the compressed
            // file directly. On IOException compressedImage keeps its earlier value, so a later
            // registration uses the previous pick or no image.
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(Register.this.getContentResolver(), imageUri);
                toStringImage(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.d("ImageCompressor", "New photo size ==> " + file.length());
        }

        @Override
        public void onError(Throwable error) {
            // A compression failure is only logged, and compressedImage is left unchanged.
            Log.wtf("ImageCompressor", "Error occurred", error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        utilities = utilities.getInstance(this);
        // Views are looked up only after setContentView has inflated the layout, since
        // findViewById searches that layout.
        initFields();
    }

    private void initFields() {
        fullname = findViewById(R.id.login_input_fullname);
        email = findViewById(R.id.login_input_email);
        phone = findViewById(R.id.login_input_phone);
        location = findViewById(R.id.login_input_location);
        password = findViewById(R.id.login_input_password);
        register_btn = findViewById(R.id.btn_register);
        remember_login_details = findViewById(R.id.remember_login_details);
        user_register_image = findViewById(R.id.user_register_image);
        // A tap on the avatar runs the permission check, which opens the gallery straight away
        // only when storage permission is already granted.
        user_register_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });

        // The dialog cannot be dismissed by the user, so it blocks input until a response branch
        // dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("Processing...");


        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming makes whitespace-only input count as empty: "   " becomes "" and fails
                // the check below.
                userfullname = fullname.getText().toString().trim();
                useremail = email.getText().toString().trim();
                userphone = phone.getText().toString().trim();
                userlocation = location.getText().toString().trim();
                userpassword = password.getText().toString().trim();


                // Checks stop at the first failure in this order: any empty field, then email
                // format, then password rule, then network availability. Each failure shows its
                // own error dialog and sends nothing.
                if (userfullname.isEmpty() || useremail.isEmpty() || userphone.isEmpty() || userlocation.isEmpty() || userpassword.isEmpty()) {

                    utilities.dialogError(Register.this, getResources().getString(R.string.all_fields_are_required));
                } else {
                    //validate email
                    boolean isEmailValid = utilities.checkEmail(useremail);
                    if (isEmailValid) {
                        //validate password
                        boolean isPasswordValid = utilities.validatePassword(userpassword);
                        if (isPasswordValid) {
                            if (utilities.isNetworkAvailable()) {
                                profileImageUpload(userfullname, useremail, userphone, userlocation, userpassword);
                            } else {
                                utilities.dialogError(Register.this, getResources().getString(R.string.network_error));
                            }
                        } else {
                            utilities.dialogError(Register.this, getResources().getString(R.string.invalid_password));
                        }
                    } else {
                        utilities.dialogError(Register.this, getResources().getString(R.string.invalid_email));
                    }
                }
            }
        });

        // Opens Login and finishes this screen, so Back from Login does not return here.
        remember_login_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Login.class));
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, null data and other request codes fall through with no effect.
        if (requestCode == gallery_Pic && resultCode == RESULT_OK && data != null) {
            //the image URI
            Uri selectedImage = data.getData();

            // The content URI is resolved to a file path through the DATA column, because
            // ImageCompressTask is given a path string.
            Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), selectedImage, new
                    String[]{MediaStore.Images.ImageColumns.DATA});

            if (cursor != null) {
                // When the cursor has no row nothing is compressed. A non-null cursor is closed
                // whether or not a row was found.
                if (cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    String picturePath = cursor.getString(idx);
                    //Send image to background thread for compressing
                    imageCompressTask = new ImageCompressTask(Register.this, picturePath, iImageCompressTaskListener);
                    mExecutorService.execute(imageCompressTask);
                }
                cursor.close();
            }
        }
    }


    /**
     * Re-encodes the bitmap as JPEG at quality 100 and stores the Base64 text in compressedImage
     * instead of returning it. Base64.DEFAULT output contains line breaks.
     */
    public void toStringImage(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        compressedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

    }


    /**
     * Sends the picked image first, when there is one, and passes the URL from the reply to
     * registerUser. The progress dialog stays shown across both requests.
     */
    private void profileImageUpload(final String fullname, final String useremail, final String userphone,
                                    final String userlocation, final String userpassword) {
        // With no image prepared, the upload is skipped and registerUser receives the literal
        // "Empty" as the image value.
        if (compressedImage != null) {
            dialog.show();
            StringRequest request = new StringRequest(
                    Request.Method.POST, "https://api.example/GREENREC/ApiController.php/uploadImg",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                // The regex removes one leading and one trailing double quote, so
                                // a reply of "abc" in quotes becomes abc. Only a reply equal to
                                // the error resource string counts as a failure.
                                if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                    utilities.dialogError(Register.this, getResources().getString(R.string.error_message));
                                    dialog.dismiss();
                                } else {
                                    // Any other reply is taken as the stored image URL. The dialog
                                    // is left showing because registerUser dismisses it.
                                    String mainUrl = response.replaceAll("^\"|\"$", "");
                                    registerUser(fullname, useremail, userphone, userlocation, userpassword, mainUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Covers transport failures and error status codes reported by Volley.
                        utilities.dialogError(Register.this, getResources().getString(R.string.network_error));
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this when it builds the body, so it reads compressedImage at
                    // send time and sends it form-encoded.
                    Map<String, String> params = new HashMap<>();
                    params.put("image", compressedImage);
                    return params;
                }
            };
            // Each request gets its own queue. Once the request has finished, the listener below
            // clears that queue's cache and stops it.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(request);

            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    requestQueue.getCache().clear();
                    requestQueue.stop();
                }
            });
        } else {
            // The dialog is shown here as well, so registerUser's response branches can dismiss it
            // in both paths.
            dialog.show();
            registerUser(fullname, useremail, userphone, userlocation, userpassword, "Empty");
        }

    }

    private void requestPermission() {

        // The gallery opens only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise both
        // rationale branches make the same permission request and the gallery is not opened from
        // here.
        if ((ContextCompat
                .checkSelfPermission(Register.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(Register.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat
                        .requestPermissions(Register.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_STORAGE_PERMISSION);
            } else {
                ActivityCompat
                        .requestPermissions(Register.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_STORAGE_PERMISSION);
            }
        } else {
            selectProfileImageFromGallery();
        }
    }

    private void selectProfileImageFromGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select image"), gallery_Pic);
    }


    private void registerUser(String fullname, String useremail, String userphone,
                              String userlocation, String userpassword, String imageUrl) {

        // Posts the registration and turns the reply into a logged-in session.
        StringRequest request = new StringRequest(
                Request.Method.POST, "https://api.example/GREENREC/ApiController.php/register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Replies are compared after the same quote stripping. Two plain-text
                            // replies are recognised, the error string and the email-exists
                            // string, and each shows its own message. Anything else is parsed as a
                            // JSON user object.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                utilities.dialogError(Register.this, getResources().getString(R.string.error_message));
                                dialog.dismiss();

                            } else if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.server_email_already_exists))) {
                                utilities.dialogError(Register.this, getResources().getString(R.string.server_email_already_exists));
                                dialog.dismiss();

                            } else {
                                try {
                                    // A missing or mistyped key throws JSONException. The user is
                                    // told and stays on this screen, and the dialog is dismissed
                                    // below.
                                    JSONObject obj = new JSONObject(response);
                                    // The keys must match the server's field names exactly, and id
                                    // must be readable as an int.
                                    User user = new User(
                                            obj.getInt("id"),
                                            obj.getString("fullname"),
                                            obj.getString("email"),
                                            obj.getString("status"),
                                            obj.getString("user_image"),
                                            obj.getString("phone_number"),
                                            obj.getString("location")
                                    );

                                    // The user is stored in the session before UIContainer starts,
                                    // and finish removes Register from the back stack.
                                    AppSession.getInstance(getApplicationContext()).userLogin(user);
                                    startActivity(new Intent(getApplicationContext(), UIContainer.class));
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    utilities.dialogError(Register.this, getResources().getString(R.string.error_message));
                                }

                                // This runs after both a successful parse and a JSONException, so
                                // the dialog is dismissed in either case.
                                dialog.dismiss();


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    utilities.dialogError(Register.this, getResources().getString(R.string.network_error));
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Every single quote is removed from the text fields before sending, so O'Neil is
                // sent as ONeil. The image value is sent unchanged.
                params.put("email", useremail.replace("'", ""));
                params.put("password", userpassword.replace("'", ""));
                params.put("fullname", fullname.replace("'", ""));
                params.put("userphone", userphone.replace("'", ""));
                params.put("location", userlocation.replace("'", ""));
                params.put("image", imageUrl);
                return params;
            }
        };

        // Uses the same one-queue-per-request pattern as profileImageUpload: the queue is stopped
        // and its cache cleared once this request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);

        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A compression already running still finishes; then the worker thread ends.
        mExecutorService.shutdown();
    }
}
