/*
 * Binds a list of CarModels into cards inflated from menu_sales_list_item and held by
 * ViewHolderMenu. Each card shows either a title image or coloured title text, on a coloured
 * background. Taps go to one OnCardViewClickListener, which must be registered through
 * setOnCardViewClick before any card is tapped.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renralin.privilegemore.HomeSales.model.CarModels
import com.renralin.privilegemore.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class ListMenuSalesAdapter(private val items: List<CarModels>
, val context: Context) : RecyclerView.Adapter<ViewHolderMenu>() {

    private var isMenuCoBranding: Boolean = false
    private var listener: OnCardViewClickListener? = null

    /**
     * Receives the tapped item's menu_id as tranID, together with its adapter position.
     */
    interface OnCardViewClickListener{
        fun onClickCard(tranID: String, position : Int)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMenu {
        val view = LayoutInflater.from(context).inflate(R.layout.menu_sales_list_item,
                parent, false) as View
        return ViewHolderMenu(view)
    }

    override fun onBindViewHolder(holder: ViewHolderMenu, position: Int) {


        // An empty menu_title_img selects the text branch, which hides the image and draws
        // menu_title in menu_color. Otherwise the image is loaded and the text is hidden. Both
        // branches pass menu_background to Color.parseColor, which must accept it (for example
        // "#FFFFFF") or it throws IllegalArgumentException.
        if(items[position].menu_title_img!=""){
            Glide.with(context).load(items[position].menu_title_img).apply(RequestOptions().fitCenter()).into(holder.imgBrandCar)
            holder.imgBrandCar.visibility = View.VISIBLE
            holder.txtview.visibility = View.GONE

            holder.bgColor.setBackgroundColor(Color.parseColor(items[position].menu_background))
        }else{
            holder.txtview.visibility = View.VISIBLE
            holder.imgBrandCar.visibility=View.GONE
            holder.txtview.setText(items[position].menu_title)
            holder.txtview.setTextColor(Color.parseColor(items[position].menu_color))
            holder.bgColor.setBackgroundColor(Color.parseColor(items[position].menu_background))
        }
        // This replaces any handler left on a recycled holder and captures the position given to
        // this bind. The listener is dereferenced with a non-null assertion, so a tap with no
        // listener registered throws.
        holder.btnCardview.setOnClickListener {
            listener!!.onClickCard(items[position].menu_id,position)
        }

    }

    fun setOnCardViewClick(listener : OnCardViewClickListener){
        this.listener = listener
    }

}
