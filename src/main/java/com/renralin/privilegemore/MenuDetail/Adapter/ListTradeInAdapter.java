/*
 * Shows one row per trade-in entry, filled with that entry's trade-in detail text in the
 * rv_privilege_list layout, the same row layout ListPrivilegeAdapter uses. The constructor copies
 * the caller's list, onCreateViewHolder inflates a row and keeps its views in a ViewHolder, and
 * onBindViewHolder reads the entry at the bound position; getItemCount equals the copied size.
 */
package com.renralin.privilegemore.MenuDetail.Adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.renralin.privilegemore.MenuDetail.Model.TradeINCamp;
import com.renralin.privilegemore.R;

import java.util.ArrayList;
import java.util.List;

public class ListTradeInAdapter extends RecyclerView.Adapter<ListTradeInAdapter.ViewHolder> {

    /**
     * Filled once in the constructor; the trade-in objects are shared with the caller, not cloned.
     */
    private List<TradeINCamp> mDataset = new ArrayList<>();

    public ListTradeInAdapter(List<TradeINCamp> mDataset) {
        // A null list throws NullPointerException here; an empty list gives no rows.
        this.mDataset.addAll(mDataset);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rv_privilege_list, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * The annotation tells lint checks that this method needs API level N; it does not change what
     * runs.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.tvShow.setText(mDataset.get(position).getTradein_detail());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llShow;
        TextView tvShow;

        ViewHolder(View view) {
            super(view);
            llShow = view.findViewById(com.renralin.toyota.privilegemore.R.id.ll_show);
            tvShow = view.findViewById(com.renralin.toyota.privilegemore.R.id.tv_show);
        }
    }
}
