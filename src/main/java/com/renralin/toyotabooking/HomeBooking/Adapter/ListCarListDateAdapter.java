/*
 * Shows a list of LastDate entries in a RecyclerView, one row per entry, each row displaying only
 * the entry's name in the tv_show text view of the view_select_list_booking layout.
 */
package com.renralin.toyotabooking.HomeBooking.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralin.toyotabooking.HomeBooking.Model.LastDate;
import com.renralin.toyotabooking.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ListCarListDateAdapter extends RecyclerView.Adapter<ListCarListDateAdapter.ViewHolder> {

    private List<LastDate> mDataset = new ArrayList<>();

    public ListCarListDateAdapter(List<LastDate> mDataset) {
        // Copies the given entries into the adapter's own list, so later changes to the caller's
        // list don't change the rows; a null list throws here.
        this.mDataset.addAll(mDataset);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvShow;

        ViewHolder(View itemView) {
            super(itemView);
            tvShow = (TextView) itemView.findViewById(R.id.tv_show);
        }
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_select_list_booking, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvShow.setText(mDataset.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
