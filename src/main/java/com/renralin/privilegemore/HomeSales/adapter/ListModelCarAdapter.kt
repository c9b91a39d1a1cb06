/*
 * Binds a list of SeriesModels into cards inflated from model_list_item and held by
 * ViewHolderModel. Each card shows only the series image, loaded with Glide and scaled with
 * fitCenter. A tap forwards series_id and the bound position to the listener from
 * setOnCardViewClick, which must be called before any card is tapped.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renralin.privilegemore.HomeSales.model.SeriesModels
import com.renralin.privilegemore.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ListModelCarAdapter(private val items: List<SeriesModels>
                          , val context: Context) : RecyclerView.Adapter<ViewHolderModel>() {

    private var isMenuCoBranding: Boolean = false
    private var listener: OnCardViewClickListener? = null

    interface OnCardViewClickListener{
        fun onClickCard(tranID: String, position : Int)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderModel {
        val view = LayoutInflater.from(context).inflate(R.layout.model_list_item,
                parent, false) as View
        return ViewHolderModel(view)
    }

    override fun onBindViewHolder(holder: ViewHolderModel, position: Int) {

        Glide.with(context).load(items[position].series_img).apply(RequestOptions().fitCenter()).into(holder.imgBrandCar)


        // This is set on every bind, so a recycled holder reports the item it now shows. The
        // non-null assertion on the listener means a tap with none registered throws.
        holder.btnCardview.setOnClickListener {
            listener!!.onClickCard(items[position].series_id,position)
        }

    }

    fun setOnCardViewClick(listener : OnCardViewClickListener){
        this.listener = listener
    }

}
