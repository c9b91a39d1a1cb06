/*
 * Shows a list of plain strings in a RecyclerView using the rv_select_list_1 layout, one row per
 * string, with each string put into the row's tv_show text view at a fixed size.
 */
package com.renralin.toyotabooking.TransBooking.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralin.toyotabooking.R;

import java.util.ArrayList;
import java.util.List;

public class ListIDCardOtherBookingAdapter extends RecyclerView.Adapter<ListIDCardOtherBookingAdapter.ViewHolder> {

    private List<String> mDataset = new ArrayList<>();

    public ListIDCardOtherBookingAdapter(List<String> mDataset) {
        // Copies the entries into the adapter's own list, so the rows don't follow later edits to
        // the caller's list; a null list throws here.
        this.mDataset.addAll(mDataset);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llShow;
        TextView tvShow;

        ViewHolder(View itemView) {
            super(itemView);
            llShow = (LinearLayout) itemView.findViewById(R.id.ll_show);
            tvShow = (TextView) itemView.findViewById(R.id.tv_show);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_select_list_1, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Runs on every bind, so a recycled row always ends up at 20 density-independent pixels,
        // whatever size its layout declared.
        holder.tvShow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        holder.tvShow.setText(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
