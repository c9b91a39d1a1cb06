/*
 * Shows a list of strings, one per row, in the rv_select_list layout. This is the same row layout
 * ListModelAdapter uses, but there is no extra prompt row here, so position n shows entry n
 * directly. The list is copied at construction, and ViewHolder keeps the row's views so each bind
 * only sets the text.
 */
package com.renralin.privilegemore.MenuDetail.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralin.privilegemore.R;

import java.util.ArrayList;
import java.util.List;

public class ListTypeRelationAdapter extends RecyclerView.Adapter<ListTypeRelationAdapter.ViewHolder> {

    private List<String> mDataset = new ArrayList<>();

    public ListTypeRelationAdapter(List<String> mDataset) {
        // Copies the entries into the adapter's own list; a null argument throws
        // NullPointerException.
        this.mDataset.addAll(mDataset);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_select_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
            // Text size comes from the layout, unlike ListIDCardOtherAdapter, which sets 20 dip on
            // each bind.
            holder.tvShow.setText(mDataset.get(position));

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
