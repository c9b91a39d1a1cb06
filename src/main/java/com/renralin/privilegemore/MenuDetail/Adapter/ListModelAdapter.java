/*
 * Lists car models with an extra prompt row at the top, choosing the Thai or English model name by
 * a language code fixed at construction. getItemCount returns one more than the model count, and
 * onBindViewHolder maps adapter position p to model p − 1. For example, three models give four
 * rows: the prompt, then models 0, 1 and 2 at positions 1 to 3.
 */
package com.renralin.privilegemore.MenuDetail.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralin.privilegemore.R;
import com.renralin.privilegemore.Utils.Model.GetModel;

import java.util.ArrayList;
import java.util.List;

public class ListModelAdapter extends RecyclerView.Adapter<ListModelAdapter.ViewHolder> {

    private List<GetModel> mDataset = new ArrayList<>();
    /**
     * Read on every bind to pick which model name to show; it cannot be changed after
     * construction.
     */
    private String language;

    public ListModelAdapter(List<GetModel> mDataset,String Language) {
        this.mDataset.addAll(mDataset);
        this.language = Language;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rv_select_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Row 0 is the prompt; model rows are shifted by one
        if (position == 0) {
            // The prompt text is fixed in code and is shown the same way for every language value.
            viewHolder.tvShow.setText("กรุณาเลือก");
        } else {
            // The comparison ignores case, so "TH" and "th" both select the Thai name.
            if (language.equalsIgnoreCase("th")) {
                viewHolder.tvShow.setText(mDataset.get(position - 1).getModel_name_th());
            } else if (language.equalsIgnoreCase("en")) {
                viewHolder.tvShow.setText(mDataset.get(position - 1).getModel_name_eng());
            }
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the prompt row; with an empty model list there is still one row, the prompt
        // alone.
        return mDataset.size()+1;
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
