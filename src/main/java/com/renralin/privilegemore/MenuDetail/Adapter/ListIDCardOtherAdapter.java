/*
 * Shows a fixed list of strings as rows of the rv_select_list_1 layout, one row per string at the
 * same index. The constructor copies the list, onCreateViewHolder inflates a row and caches its
 * views in a ViewHolder, and onBindViewHolder writes the string at the bound position into the
 * row's text view at 20 dip.
 */
package com.renralin.privilegemore.MenuDetail.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralin.privilegemore.R;

import java.util.ArrayList;
import java.util.List;

public class ListIDCardOtherAdapter extends RecyclerView.Adapter<ListIDCardOtherAdapter.ViewHolder> {

    /**
     * Holds the adapter's own copy of the entries, so later changes to the list passed in do not
     * reach the adapter; the strings themselves are shared.
     */
    private List<String> mDataset = new ArrayList<>();

    public ListIDCardOtherAdapter(List<String> mDataset) {
        // A null list throws NullPointerException here; an empty list gives zero rows.
        this.mDataset.addAll(mDataset);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rv_select_list_1, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Set on each bind, so every row shows at 20 dip whatever size its layout declares.
        viewHolder.tvShow.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        viewHolder.tvShow.setText(mDataset.get(position));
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
