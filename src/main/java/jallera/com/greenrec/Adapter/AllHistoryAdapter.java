/*
 * Lists every user's requests in a RecyclerView and lets the viewer change a request's status,
 * copy its details or delete it. Binding fills each row from the shared list, using bindRequest
 * for the status icon, description and elapsed time. It shows banner ads only on the first and
 * last rows and wires a card tap to an options menu. Status changes and deletions are posted as
 * form requests to the backend, each through its own Volley queue. Only when the reply is not the
 * error string does the adapter edit its list, refresh the rows and write a message document to
 * Firestore under the request's device token. Completing a request also posts a points request for
 * its user.
 */
package jallera.com.greenrec.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;

import jallera.com.greenrec.Model.AllHistory;
import jallera.com.greenrec.Model.History;
import jallera.com.greenrec.R;
import jallera.com.greenrec.utils.TimeAgo;
import jallera.com.greenrec.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllHistoryAdapter extends RecyclerView.Adapter<AllHistoryAdapter.AllHistoryAdapterViewHolder> {


    /**
     * Held by reference, not copied: deleteRequest removes entries from the caller's own list,
     * updateStatus edits its elements in place, and getItemCount reads its size directly.
     */
    private List<AllHistory> historyList;
    private Context mContext;
    /**
     * The row view most recently inflated by onCreateViewHolder; the status dialog uses it only as
     * a layout parent, so a row must have been created before that dialog can open.
     */
    View view;
    /**
     * Replaced with a new progress dialog on every bind, so deleteRequest and updateStatus show
     * and dismiss whichever one the latest bind created, not one tied to the tapped row.
     */
    ProgressDialog dialog;
    /**
     * Set in onCreateViewHolder and read only by sendNotifToFirestore, which can run only after a
     * row has been created, bound and tapped.
     */
    FirebaseFirestore firestore;
    /**
     * Rebuilt each time the status dialog opens, in the order the spinner's selection handler
     * relies on: index 0 processing, 1 received, 2 completed.
     */
    private ArrayList<Object> spinnerArray;
    private ArrayAdapter spinnerArrayAdapter;

    /**
     * Only stores its arguments; no views, dialogs or network work exist until RecyclerView asks
     * for view holders.
     */
    public AllHistoryAdapter(Context mContext, List<AllHistory> historyList) {
        this.mContext = mContext;
        this.historyList = historyList;
    }

    @Override
    @NonNull
    public AllHistoryAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent; the result is also kept in the view field so the status
        // dialog can use it later.
        view = LayoutInflater.from(mContext).inflate(R.layout.all_history_layout, null);
        // Firestore's default instance is fetched here rather than in the constructor, so
        // notifications depend on at least one holder having been created.
        firestore = FirebaseFirestore.getInstance();
        return new AllHistoryAdapterViewHolder(view);
    }

    /**
     * Shows a request's status icon, description and time since the request. HistoryAdapter
     * shows the user's own requests through it too.
     */
    @SuppressLint("SimpleDateFormat")
    static void bindRequest(Context mContext, History request, TextView history_description,
                            ImageView status_image, TextView time_of_request) {
        // Status is compared exactly and case-sensitively: completed gets the green icon, received
        // the red one, and any other value, including processing or Completed, gets the plain
        // icon. getStatus must not return null, or equals throws here.
        if (request.getStatus().equals("completed")) {
           status_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_near_me_green));
        } else {
            if(request.getStatus().equals("received")){
                status_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_near_me_red));
            }
            else {
                status_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_near_me));
            }

        }
        history_description.setText(String.format("Description: %s", request.getDescription()));

        TimeAgo timeAgo = new TimeAgo();

        try {
            String postTime = request.getRequest_time();
            // The pattern expects a two-digit year and a 12-hour hh field; text that fails to
            // parse throws ParseException, which is only printed, and the time view keeps the text
            // it already had.
            Date past = new SimpleDateFormat("yy-MM-dd hh:mm:ss").parse(postTime);

            time_of_request.setText(timeAgo.getTimeAgo(past));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AllHistoryAdapterViewHolder holder, final int position) {

        // Touches outside the dialog and the back key are both blocked, so the user waits for the
        // backend reply before doing anything else.
        dialog = new ProgressDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("Processing...");

        // Banner ads are only shown on the first and last items
        if (position == historyList.size() - 1){
            // With a single row, position 0 is also the last, so this first test catches it and
            // only one ad load runs.
            loadBannerAd(holder.adView);
        }
        else if(position == 0){
            loadBannerAd(holder.adView);
        }
        else {
         // Holders are recycled and may come from an ad row, so every middle row must hide the ad
         // view explicitly.
         holder.adView.setVisibility(View.GONE);
        }

        // The AllHistory element is passed where a History is expected, so the status icon,
        // description and elapsed-time logic is shared with HistoryAdapter.
        bindRequest(mContext, historyList.get(position), holder.history_description, holder.status_image, holder.time_of_request);
        // A tap opens a four-item menu whose index picks the action; index 3, Cancel, matches no
        // branch below, so choosing it just closes the menu.
        holder.history_details_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position now, which is no longer the bound one once a row above it
                // has been deleted. A row that is itself being removed has none.
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                CharSequence[] options = new CharSequence[]{
                        "Update Status",
                        "Copy to Clipboard",
                        "Delete",
                        "Cancel"
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                builder.setTitle("What do you want to do?");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds a status dialog in which the spinner writes its choice into the
                        // text field; the OK handler reads only that field, never the spinner.
                        if (which == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("Change Request Status");

                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // attachToRoot is false, so the last row view only supplies layout
                            // parameters and the dialog layout is not added to that row.
                            View dialogView = inflater.inflate(R.layout.dialog_input, (ViewGroup) view, false);
                            final EditText input = dialogView.findViewById(R.id.input);
                            final Spinner spinner = dialogView.findViewById(R.id.spinner);
                            spinnerArray = new ArrayList<>();
                            spinnerArray.add("processing");
                            spinnerArray.add("received");
                            spinnerArray.add("completed");
                            spinnerArrayAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                            spinner.setAdapter(spinnerArrayAdapter);
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    // Indices map to the same words as spinnerArray, so 1 writes
                                    // received and any index other than 0 or 1 writes completed.
                                    if (position == 0) {
                                        input.setText("processing");
                                    } else if (position == 1) {
                                        input.setText("received");
                                    } else {
                                        input.setText("completed");
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            // Prefilling the field with the stored status lets the OK handler spot
                            // a press with no change.
                            input.setText(historyList.get(position).getStatus());
                            input.setHint("Select request status");
                            builder.setView(dialogView);

                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Trimmed text is compared case-sensitively with the stored
                                    // status. Empty or unchanged text shows nothing_to_update and
                                    // sends nothing. Anything else, for example Completed typed
                                    // over completed, counts as a change and goes to updateStatus,
                                    // which lowercases it.
                                    if (input.getText().toString().trim().isEmpty() || input.getText().toString().trim().equals(historyList.get(position).getStatus())) {

                                        dialog.dismiss();
                                        Utilities.getInstance(mContext).dialogError(mContext, mContext.getResources().getString(R.string.nothing_to_update));
                                    } else {
                                        dialog.dismiss();
                                        // Request id, device token and user id are read now from
                                        // the element at the tap-time position and passed by
                                        // value, so updateStatus does not look them up again.
                                        updateStatus(position, historyList.get(position).getId(),input.getText().toString().trim(),historyList.get(position).getDevice_token(),String.valueOf(historyList.get(position).getUser_id()));
                                    }
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                            // AlertDialog creates its buttons only during show(), so the colours
                            // can be set only after that call.
                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.colorPrimary));

                        }
                        else if (which == 1){

                            // Joins five labelled fields with single spaces; for fields N, L, P, D
                            // and T this gives "Name: N Location: L Phone: P Description: D
                            // Request Time: T" on one line.
                            setClipboard(mContext, String.format("Name: %s", historyList.get(position).getFullname()) + " " + String.format("Location: %s", historyList.get(position).getLocation()) + " " + String.format("Phone: %s", historyList.get(position).getPhone()) + " " + String.format("Description: %s", historyList.get(position).getDescription())+ " " + String.format("Request Time: %s", historyList.get(position).getRequest_time()));
                        }
                        else if(which == 2){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                            alertDialogBuilder.setMessage("Are you sure you want to delete this request?");
                            alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                          // The tap-time position is passed on, and deleteRequest
                                          // removes that index only after the backend replies.
                                          deleteRequest(position, historyList.get(position).getId(),historyList.get(position).getDevice_token(),String.valueOf(historyList.get(position).getUser_id()));
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();

                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.colorPrimary));

                        }
                    }
                });
                builder.show();
            }
        });

        // Contact fields are set here rather than in bindRequest, so only this adapter's rows show
        // name, phone and location.
        holder.request_name.setText(String.format("Name: %s", historyList.get(position).getFullname()));
        holder.request_phone.setText(String.format("Phone: %s", historyList.get(position).getPhone()));
        holder.request_location.setText(String.format("Location: %s", historyList.get(position).getLocation()));

        // The copy icon copies the same text as menu option 1 without opening the menu.
        holder.copy_request_to_clipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                setClipboard(mContext, String.format("Name: %s", historyList.get(position).getFullname()) + " " + String.format("Location: %s", historyList.get(position).getLocation()) + " " + String.format("Phone: %s", historyList.get(position).getPhone()) + " " + String.format("Description: %s", historyList.get(position).getDescription())+ " " + String.format("Request Time: %s", historyList.get(position).getRequest_time()));
            }
        });
    }

    /**
     * Replaces the clipboard's primary clip with plain text labelled "Request copied", then
     * confirms with a short toast.
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Request copied", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Request copied to clipboard!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts req_id to the delete endpoint while the progress dialog is shown. The list and the
     * RecyclerView change only when the reply is not the error string, so a failed call leaves the
     * row in place. The position is the index from tap time and is used unchanged when the reply
     * arrives.
     */
    private void deleteRequest(final int position, final int req_id, final String device_token, String user_id) {
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/GREENREC/ApiController.php/deleteRequest", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The regex strips one leading and one trailing double quote, so a reply of
                    // "X" in quotes matches a plain X in R.string.error; any other reply counts as
                    // success.
                    if (response.replaceAll("^\"|\"$", "").equals(mContext.getString(R.string.error))){
                        Utilities.getInstance(mContext).dialogError(mContext, mContext.getResources().getString(R.string.error_message));
                        dialog.dismiss();
                    }
                    else {
                        // The list must shrink before notifyItemRemoved so that getItemCount
                        // agrees with the removal RecyclerView is told about.
                        historyList.remove(position);
                        notifyItemRemoved(position);
                        Utilities.getInstance(mContext).dialogError(mContext, mContext.getResources().getString(R.string.user_request_deleted));
                        dialog.dismiss();
                        // An empty status falls through to the last branch of
                        // sendNotifToFirestore, so the user is sent the deletion message.
                        sendNotifToFirestore("",device_token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP failures land here; the list is untouched, and only a network
                // error dialog is shown before the progress dialog closes.
                try {
                    Utilities.getInstance(mContext).dialogError(mContext, mContext.getResources().getString(R.string.network_error));
                    dialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley encodes this map as the form body of the POST, so the backend receives
                // req_id as a form field.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("req_id", String.valueOf(req_id));
                return parameters;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(mContext);

        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Each call builds its own queue. This clears that queue's cache and stops it once
                // its request has finished.
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    /**
     * Starts an ad load and leaves visibility to the listener: the view is shown once an ad
     * arrives and hidden if loading fails. Mobile Ads is initialized again on every call.
     */
    private void loadBannerAd(final AdView adView){
        MobileAds.initialize(mContext);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Follows the same pattern as deleteRequest, but sends req_id together with the lowercased
     * status. On success it edits the element in place and rebinds rows so the icon changes. It
     * then notifies the user, requests points when the new status is completed, and closes the
     * progress dialog last.
     */
    private void updateStatus(final int position, final int req_id, final String status, final String device_token,final String user_id) {
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/GREENREC/ApiController.php/updateRequestStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response.replaceAll("^\"|\"$", "").equals(mContext.getString(R.string.error))){
                        Utilities.getInstance(mContext).dialogError(mContext, mContext.getResources().getString(R.string.error_message));
                        dialog.dismiss();
                    }
                    else {
                        // The status is stored in lowercase to match bindRequest's exact
                        // comparisons; for example, Received becomes received and then gets the
                        // red icon.
                        historyList.get(position).setStatus(status.toLowerCase());
                        // Rebinding runs bindRequest again, so the row picks up the icon for its
                        // new status.
                        notifyDataSetChanged();
                        notifyItemChanged(position);
                        Utilities.getInstance(mContext).dialogError(mContext, mContext.getResources().getString(R.string.request_updated));
                        sendNotifToFirestore(status.toLowerCase(),device_token);
                        // "completed" in any letter case triggers the points request, as the
                        // stored status and the sent status are lowercased too.
                        if (status.toLowerCase().equals("completed")){
                            addGrepForUser(user_id);
                        }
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
                    Utilities.getInstance(mContext).dialogError(mContext, mContext.getResources().getString(R.string.network_error));
                    dialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parameters = new HashMap<>();
                parameters.put("req_id", String.valueOf(req_id));
                parameters.put("status", status.toLowerCase());
                return parameters;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(mContext);

        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    /**
     * Posts user_id to the points endpoint and only logs the outcome; no dialog or list change
     * follows. A reply of 0, with or without surrounding quotes, is logged as a failure and
     * anything else as a success.
     */
    private void addGrepForUser(final String user_id){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/GREENREC/ApiController.php/addGrePPoints", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response.replaceAll("^\"|\"$", "").equals("0")){
                        Log.i("GREPS UPDATE ERROR: ", " Couldnt  update greps");
                    }
                    else {
                        Log.i("GREP UPDATE SUCCESS: ", "Greps updated success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.i("GREPS UPDATE ERROR: ", " Network error");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_id", user_id);
                return parameters;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(mContext);

        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    /**
     * Writes one message document, named by the device token, into the Notifications collection. A
     * set without merge replaces any earlier document for that token, so it holds only the latest
     * message. The literal token "empty" means there is no device, and then nothing is written.
     */
    private void sendNotifToFirestore(String status, final String device_token) {
        if (!device_token.equals("empty")) {
            Map<String, String> notificationMessage = new HashMap<>();
            // Only the three exact lowercase statuses get their own text; any other value,
            // including the empty string deleteRequest passes, gets the deletion message.
            if(status.equals("processing")){
                notificationMessage.put("msg", "Your request status has changed to PROCESSING. It will soon be received, okay!");
            }
            else if(status.equals("received")){
                notificationMessage.put("msg", "Your request status has changed to RECEIVED. We will be at your doorstep shortly!");
            }
            else if(status.equals("completed")){
                notificationMessage.put("msg", "Your request status has changed to COMPLETED. You just earned one GreP! Thanks for using GreenRec!");
            }
            else {
               notificationMessage.put("msg", "Your request was deleted due to lack of information or invalid request type!");
            }
            // Success and failure are only logged; the list and dialogs were already updated
            // before this write starts.
            firestore.collection("Notifications").document(device_token).set(notificationMessage)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.i("NOTIF ADDED", "Notif added to firestore");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.i("NOTIF ADD ERROR", "Failed to add notif to firestore");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * Looks up each row widget once, when the holder is created, so binding and click handlers
     * reuse the references. It is an inner class, so each holder also keeps a reference to its
     * adapter.
     */
    class AllHistoryAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView history_description, time_of_request, request_name, request_phone, request_location;
        ImageView status_image, copy_request_to_clipboard;
        CardView history_details_cardview;
        AdView adView;

        public AllHistoryAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            history_description = itemView.findViewById(R.id.history_description);
            time_of_request = itemView.findViewById(R.id.time_of_request);
            status_image = itemView.findViewById(R.id.request_status_img);
            history_details_cardview = itemView.findViewById(R.id.history_details_cardview);
            request_location = itemView.findViewById(R.id.request_location);
            request_name = itemView.findViewById(R.id.request_name);
            request_phone = itemView.findViewById(R.id.request_phone);
            adView = itemView.findViewById(R.id.adView);
            copy_request_to_clipboard = itemView.findViewById(R.id.copy_request_to_clipboard);
        }
    }
}
