/*
 * Shows the signed-in user's own requests as RecyclerView rows inflated from history_layout. Each
 * bind passes the context, the History entry and the row's description, status-image and time
 * views to AllHistoryAdapter.bindRequest, so these rows are filled by the same routine the admin
 * list uses.
 */
package jallera.com.greenrec.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jallera.com.greenrec.Model.History;
import jallera.com.greenrec.R;

import java.util.List;

/**
 * Lists the signed-in user's own requests: description, status icon and time since the request.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryAdapterViewHolder> {

    /**
     * The list is stored as given, not copied, so getItemCount and binding read whatever the
     * caller's list holds; changes to it reach the screen only once the adapter is notified.
     */
    private List<History> historyList;
    private Context mContext;

    public HistoryAdapter(Context mContext, List<History> historyList) {
        this.mContext = mContext;
        this.historyList = historyList;
    }

    @Override
    @NonNull
    public HistoryAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing the parent
        // still lets the row's layout params be resolved.
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_layout, viewGroup, false);
        return new HistoryAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryAdapterViewHolder holder, int position) {
        AllHistoryAdapter.bindRequest(mContext, historyList.get(position), holder.history_description,
                holder.status_image, holder.time_of_request);
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * Looks up the three views once per inflated row, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    class HistoryAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView history_description, time_of_request;
        ImageView status_image;

        public HistoryAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            history_description = itemView.findViewById(R.id.history_description);
            time_of_request = itemView.findViewById(R.id.time_of_request);
            status_image = itemView.findViewById(R.id.request_status_img);
        }
    }
}
