/*
 * Lists one level of a three-level car catalogue in a RecyclerView: series, then the models of one
 * series, then the colors of one model. The viewType field, fixed at construction, selects the
 * level, and idCarSeries and idCarModel name the parent entries as numbers that are turned into
 * strings and compared with the string IDs in the data. getItemCount and onBindViewHolder each
 * walk the same nested lists on every call to find the parent, and a level whose parent is not
 * found shows no rows.
 */
package com.renralin.toyotabooking.TransBooking.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralin.toyotabooking.R;
import com.renralin.toyotabooking.TransBooking.Model.CarSeries;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ListSeriesAdapter extends RecyclerView.Adapter<ListSeriesAdapter.ViewHolder> {

    private List<CarSeries> mDataset = new ArrayList<>();
    /**
     * Level selector: 1 shows series names, 2 model names, 3 color names; any other value gives an
     * empty list because getItemCount returns 0.
     */
    private int viewType;
    private int idCarSeries, idCarModel;

    /**
     * Suits level 1; the IDs stay 0 here, so at level 2 or 3 the lookup compares against "0".
     */
    public ListSeriesAdapter(List<CarSeries> mDataset, int viewType) {
        this.mDataset.addAll(mDataset);
        this.viewType = viewType;
    }

    public ListSeriesAdapter(List<CarSeries> mDataset, int viewType, int idCarSeries) {
        this.mDataset.addAll(mDataset);
        this.viewType = viewType;
        this.idCarSeries = idCarSeries;
    }

    public ListSeriesAdapter(List<CarSeries> mDataset, int viewType, int idCarSeries, int idCarModel) {
        this.mDataset.addAll(mDataset);
        this.viewType = viewType;
        this.idCarSeries = idCarSeries;
        this.idCarModel = idCarModel;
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

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_select_list_booking, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (viewType == 1) {
            holder.tvShow.setText(mDataset.get(position).getSeries_name());
        }else if (viewType == 2){
            // Each series whose ID matches sets the text again, so the last match wins; position
            // indexes that series' model list.
            for (int i = 0; i < mDataset.size(); i++) {
                if (mDataset.get(i).getSeries_id().equals(String.valueOf(idCarSeries))) {
                    holder.tvShow.setText(mDataset.get(i).getData().get(position).getModel_name());
                }
            }
        }else if (viewType == 3){
            for (int i = 0; i < mDataset.size(); i++) {
                if (mDataset.get(i).getSeries_id().equals(String.valueOf(idCarSeries))) {
                    for (int j = 0; j < mDataset.get(i).getData().size(); j++) {
                        if (mDataset.get(i).getData().get(j).getModel_id().equals(String.valueOf(idCarModel))) {
                            // Example: idCarSeries 3 and idCarModel 12 find the series with ID
                            // "3", then its model with ID "12", and position picks from that
                            // model's color list.
                            holder.tvShow.setText(mDataset.get(i).getData().get(j).getData().get(position).getColor_name());
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (viewType == 1) {
            return mDataset.size();
        } else if (viewType == 2) {
            for (int i = 0; i < mDataset.size(); i++) {
                // This match ignores case and returns at the first hit, while the bind step uses
                // exact equals and keeps looping.
                if (mDataset.get(i).getSeries_id().equalsIgnoreCase(String.valueOf(idCarSeries))) {
                    return mDataset.get(i).getData().size();
                }
            }
        } else if (viewType == 3) {
            for (int i = 0; i < mDataset.size(); i++) {
                if (mDataset.get(i).getSeries_id().equals(String.valueOf(idCarSeries))) {
                    for (int j = 0; j < mDataset.get(i).getData().size(); j++) {
                        if (mDataset.get(i).getData().get(j).getModel_id().equalsIgnoreCase(String.valueOf(idCarModel))) {
                            return mDataset.get(i).getData().get(j).getData().size();
                        }
                    }
                }
            }
        }
        // Reached for an unknown level or when no parent matches, giving an empty list.
        return 0;
    }


}
