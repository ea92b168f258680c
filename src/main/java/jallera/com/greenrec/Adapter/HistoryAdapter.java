package jallera.com.greenrec.Adapter;

import android.annotation.SuppressLint;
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
import jallera.com.greenrec.utils.TimeAgo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Lists the signed-in user's own requests: description, status icon and time since the request.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryAdapterViewHolder> {

    private List<History> historyList;
    private Context mContext;

    public HistoryAdapter(Context mContext, List<History> historyList) {
        this.mContext = mContext;
        this.historyList = historyList;
    }

    @Override
    @NonNull
    public HistoryAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.history_layout, viewGroup, false);
        return new HistoryAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull HistoryAdapterViewHolder holder, int position) {
        History history = historyList.get(position);
        // The same icons and rule as AllHistoryAdapter.
        if (history.getStatus().equals("completed")) {
            holder.status_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_near_me_green));
        } else if (history.getStatus().equals("received")) {
            holder.status_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_near_me_red));
        } else {
            holder.status_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_near_me));
        }
        holder.history_description.setText(String.format("Description: %s", history.getDescription()));

        try {
            holder.time_of_request.setText(new TimeAgo().getTimeAgo(
                    new SimpleDateFormat("yy-MM-dd hh:mm:ss").parse(history.getRequest_time())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    class HistoryAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView history_description, time_of_request;
        ImageView status_image;

        public HistoryAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            history_description = (TextView) itemView.findViewById(R.id.history_description);
            time_of_request = (TextView) itemView.findViewById(R.id.time_of_request);
            status_image = (ImageView) itemView.findViewById(R.id.request_status_img);
        }
    }
}
