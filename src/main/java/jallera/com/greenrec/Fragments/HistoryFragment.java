/*
 * Shows a request history list and chooses between two views by the session user's status: an
 * admin sees every user's records, anyone else sees only their own. onCreateView sets up the
 * toolbar and drawer toggle, binds the views through initFields, and then starts one of two POST
 * fetches. Their Volley callbacks parse a JSON array into model lists, attach a new adapter, and
 * switch visibility among the loader, the list, the message text and request_sign_layout. For
 * admins the options menu adds two bulk-delete actions, each behind a YES/NO confirmation, that
 * post to the server and report the result in a dialog.
 */
package jallera.com.greenrec.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.greenrec.Adapter.AllHistoryAdapter;
import jallera.com.greenrec.Adapter.HistoryAdapter;
import jallera.com.greenrec.Model.AllHistory;
import jallera.com.greenrec.Model.History;
import jallera.com.greenrec.R;
import jallera.com.greenrec.utils.AppSession;
import jallera.com.greenrec.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryFragment extends Fragment {

    RecyclerView history_recyclerview;
    TextView no_history_textview;
    /**
     * Filled only on the non-admin path, by fetchHistory's response callback.
     */
    List<History> history;
    /**
     * Filled only on the admin path, by fetchAllHistory's response callback; each entry also
     * carries the requesting user's name, phone, location, token and id.
     */
    List<AllHistory> allHistories;
    HistoryAdapter historyAdapter;
    AllHistoryAdapter allHistoryAdapter;
    AppSession appSession;
    /**
     * Loader that stays visible until a response or network error arrives; every callback branch
     * hides it.
     */
    ProgressBar history_loder;
    /**
     * Made visible only after a response has been parsed into a list; the empty-result and
     * network-error branches hide it.
     */
    LinearLayout request_sign_layout;

    // Navigation fields
    DrawerLayout drawerLayout;
    /**
     * Created in onCreateView and consulted first in onOptionsItemSelected, so home-button presses
     * reach it before the menu items are checked.
     */
    ActionBarDrawerToggle actionBarDrawerToggle;
    Toolbar mToolbar;
    /**
     * Used by the two bulk-delete methods to show their outcome dialogs.
     */
    Utilities utilities;

    public HistoryFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Without this call onCreateOptionsMenu is not invoked for this fragment, and the admin
        // delete items would not appear.
        setHasOptionsMenu(true);
        // Must be set before the status check below and before onCreateOptionsMenu, which also
        // reads the session user.
        appSession = AppSession.getInstance(getContext());
        utilities = Utilities.getInstance(getContext());

        // The toolbar inside this fragment's own layout becomes the activity's action bar; the
        // casts below assume the host activity is an AppCompatActivity.
        mToolbar = view.findViewById(R.id.userhome_navigation_opener_include);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("History");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sort);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

        drawerLayout = view.findViewById(R.id.drawer_layout);
        // Built from the drawer in this fragment's layout without a Toolbar argument, so home
        // presses reach it through onOptionsItemSelected.
        actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close);

        // Must run before either fetch, since both call methods on history_recyclerview straight
        // away.
        initFields(view);

        // Exact, case-sensitive match on the status string; any other value takes the per-user
        // path.
        if (appSession.getUser().getStatus().equals("admin")) {
            fetchAllHistory();
        }else {
            fetchHistory();
        }
        return view;
    }

    /**
     * Loads every user's history for the admin view; this request sends no form parameters.
     */
    private void fetchAllHistory() {
        history_recyclerview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        history_recyclerview.setLayoutManager(linearLayoutManager);
        // Together with setStackFromEnd this draws the last list element at the top: rows parsed
        // in the order A, B, C display as C, B, A.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        // Allocated before the request is sent, so the callback clears and refills this same list.
        allHistories = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/GREENREC/ApiController.php/getAllHistory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Strips one leading and one trailing double quote, so a JSON-encoded string
                    // body such as "X" compares as X; a match with the error string resource means
                    // there is no history, and the empty message is shown instead of the list.
                    if(response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                        history_loder.setVisibility(View.GONE);
                        history_recyclerview.setVisibility(View.GONE);
                        no_history_textview.setText(getResources().getString(R.string.no_history_found));
                        no_history_textview.setVisibility(View.VISIBLE);
                        request_sign_layout.setVisibility(View.GONE);
                    } else {
                        try {
                            // Keeps the list limited to the rows of this response.
                            allHistories.clear();

                            // A body that is not a JSON array throws here and is handled by the
                            // JSONException branch below.
                            JSONArray jsonArray = new JSONArray(response);
                            for(int n = 0; n < jsonArray.length(); n++)
                            {
                                // Each getter throws JSONException if its key is missing or has
                                // the wrong type, so one bad row stops the loop; rows added before
                                // it remain in the list, but no adapter is attached.
                                int id = jsonArray.getJSONObject(n).getInt("id");
                                String status = jsonArray.getJSONObject(n).getString("status");
                                String description = jsonArray.getJSONObject(n).getString("description");
                                String date_and_time = jsonArray.getJSONObject(n).getString("date_and_time");
                                String fullname = jsonArray.getJSONObject(n).getString("fullname");
                                String phone = jsonArray.getJSONObject(n).getString("phone");
                                String location = jsonArray.getJSONObject(n).getString("location");
                                String device_token = jsonArray.getJSONObject(n).getString("device_token");
                                int user_id = jsonArray.getJSONObject(n).getInt("user_id");

                                // The constructor order differs from the read order: description
                                // and date_and_time come before status.
                                allHistories.add(new AllHistory(id, description, date_and_time, status, fullname, phone, location, device_token, user_id));
                            }

                            // Hide the loader and show the list
                            history_loder.setVisibility(View.GONE);
                            request_sign_layout.setVisibility(View.VISIBLE);
                            no_history_textview.setVisibility(View.GONE);
                            history_recyclerview.setVisibility(View.VISIBLE);

                            // A new adapter is built for each response and bound to the freshly
                            // parsed list.
                            allHistoryAdapter = new AllHistoryAdapter(getContext(), allHistories);
                            history_recyclerview.setAdapter(allHistoryAdapter);
                            allHistoryAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            history_loder.setVisibility(View.GONE);
                            no_history_textview.setText(getResources().getString(R.string.error_message));
                            no_history_textview.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on a network or HTTP failure; it hides the list and sign layout and shows
                // the network error text.
                try {
                    history_loder.setVisibility(View.GONE);
                    request_sign_layout.setVisibility(View.GONE);
                    history_recyclerview.setVisibility(View.GONE);
                    no_history_textview.setText(getResources().getString(R.string.network_error));
                    no_history_textview.setVisibility(View.VISIBLE);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each call builds its own queue; the finished listener clears that queue's cache and
        // stops it after this single request completes, so the queue is not reused.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(request -> {
            requestQueue.getCache().clear();
            requestQueue.stop();
        });
    }

    /**
     * Same flow as fetchAllHistory, but the request carries the session user's id and each row
     * becomes a four-field History.
     */
    public void fetchHistory() {
        history_recyclerview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        history_recyclerview.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        history = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/GREENREC/ApiController.php/getRequestHistory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if(response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                        history_loder.setVisibility(View.GONE);
                        history_recyclerview.setVisibility(View.GONE);
                        no_history_textview.setText(getResources().getString(R.string.no_history_found));
                        no_history_textview.setVisibility(View.VISIBLE);
                        request_sign_layout.setVisibility(View.GONE);
                    } else {
                        try {
                            // Drops any entries left over before the new rows are added.
                            history.clear();

                            JSONArray jsonArray = new JSONArray(response);
                            for(int n = 0; n < jsonArray.length(); n++)
                            {
                                int id = jsonArray.getJSONObject(n).getInt("id");
                                String status = jsonArray.getJSONObject(n).getString("status");
                                String description = jsonArray.getJSONObject(n).getString("description");
                                String date_and_time = jsonArray.getJSONObject(n).getString("date_and_time");

                                // As in the admin path, description and date_and_time come before
                                // status in the constructor.
                                history.add(new History(id, description, date_and_time, status));
                            }

                            // Hide the loader and show the list
                            history_loder.setVisibility(View.GONE);
                            request_sign_layout.setVisibility(View.VISIBLE);
                            no_history_textview.setVisibility(View.GONE);
                            history_recyclerview.setVisibility(View.VISIBLE);

                            historyAdapter = new HistoryAdapter(getContext(), history);
                            history_recyclerview.setAdapter(historyAdapter);
                            historyAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Only the loader and the message change here; the other views keep
                            // the visibility they had when the request was sent.
                            history_loder.setVisibility(View.GONE);
                            no_history_textview.setText(getResources().getString(R.string.error_message));
                            no_history_textview.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    history_loder.setVisibility(View.GONE);
                    request_sign_layout.setVisibility(View.GONE);
                    history_recyclerview.setVisibility(View.GONE);
                    no_history_textview.setText(getResources().getString(R.string.network_error));
                    no_history_textview.setVisibility(View.VISIBLE);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }){
            // Volley form-encodes this map into the POST body; a session user with id 42 sends
            // user_id=42.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The id is read from the session when Volley builds the body, not when
                // fetchHistory is called.
                params.put("user_id", String.valueOf(appSession.getUser().getId()));
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(request -> {
            requestQueue.getCache().clear();
            requestQueue.stop();
        });
    }

    /**
     * Binds the four views both fetch paths toggle; the ids come from the fragment_history layout.
     */
    private void initFields(View view) {
        history_loder = view.findViewById(R.id.history_loder);
        history_recyclerview = view.findViewById(R.id.history_recyclerview);
        no_history_textview = view.findViewById(R.id.no_history_textview);
        request_sign_layout = view.findViewById(R.id.request_sign_layout);
    }

    /**
     * Hides the terms item for everyone; for non-admins the two delete items keep whatever
     * visibility the menu resource declares.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.miscellaneous, menu);
        menu.findItem(R.id.misc_terms_of_service).setVisible(false);

        if (appSession.getUser().getStatus().equals("admin")) {
            menu.findItem(R.id.misc_clear_all_greps).setVisible(true);
            menu.findItem(R.id.misc_clear_all_requests).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Deletes all requests on the server, showing a modal progress dialog until either callback
     * dismisses it.
     */
    private void clearAllRequests() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Deleting all requests...");
        // With both cancel options off, the dialog can only be closed by the response or error
        // callback.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/GREENREC/ApiController.php/deleteAllRequests", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Compares against error_message, not the error string used by the fetches;
                    // any other body counts as success.
                    if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error_message))) {
                        utilities.dialogError(getContext(), getResources().getString(R.string.error_message));
                        progressDialog.dismiss();
                    }else {
                        // The success message is also shown through dialogError.
                        utilities.dialogError(getContext(), getResources().getString(R.string.all_requests_deleted_successfully));
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A network or HTTP failure shows the network error text and then dismisses
                    // the progress dialog.
                    utilities.dialogError(getContext(), getResources().getString(R.string.network_error));
                    progressDialog.dismiss();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(request -> {
            requestQueue.getCache().clear();
            requestQueue.stop();
        });
    }

    /**
     * Same pattern as clearAllRequests, posting to the GrePs deletion endpoint with its own
     * messages.
     */
    private void clearAllGreps() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Deleting all GrePs...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/GREENREC/ApiController.php/deleteAllGrePPoints", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // As in clearAllRequests, only a body equal to error_message after quote
                    // stripping is treated as failure.
                    if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error_message))) {
                        utilities.dialogError(getContext(), getResources().getString(R.string.error_message));
                        progressDialog.dismiss();
                    }else {
                        utilities.dialogError(getContext(), getResources().getString(R.string.all_greps_deleted_successfully));
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    utilities.dialogError(getContext(), getResources().getString(R.string.network_error));
                    progressDialog.dismiss();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Gets its own single-use queue that stops after this request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(request -> {
            requestQueue.getCache().clear();
            requestQueue.stop();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button presses; returning true here skips the delete checks
        // below.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // The two item checks are independent ifs; after either one, control falls through to the
        // super call.
        if(item.getItemId() == R.id.misc_clear_all_greps ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Are you sure you want to delete all GrePs?");

            // Deletion starts only from the YES button; NO just closes the dialog.
            builder.setNegativeButton("NO", (dialog, id) -> dialog.dismiss())
                    .setPositiveButton("YES", (dialog, id) -> clearAllGreps());

            AlertDialog dialog = builder.create();
            dialog.show();

            // Dialog buttons can be fetched only after show(), so the coloring must follow it.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        }

        // Mirrors the GrePs branch but confirms and runs the deletion of all requests.
        if(item.getItemId() == R.id.misc_clear_all_requests ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Are you sure you want to delete all requests on GreenRec?");

            builder.setNegativeButton("NO", (dialog, id) -> dialog.dismiss())
                    .setPositiveButton("YES", (dialog, id) -> clearAllRequests());

            AlertDialog dialog = builder.create();
            dialog.show();

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        }
        // Returns the superclass result even after handling a delete item, so the selection is not
        // marked as consumed here.
        return super.onOptionsItemSelected(item);
    }
}
