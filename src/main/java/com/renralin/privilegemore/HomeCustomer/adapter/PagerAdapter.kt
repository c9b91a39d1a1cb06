/*
 * Binds a list of labels to fixed-height picker rows, styling each row by the code at the same
 * index in listId, and reports row taps through an optional listener. onCreateViewHolder inflates
 * a row and keeps a Context if none was passed. onBindViewHolder casts to the inner ViewHolder and
 * hands off to setList. setList resets the two menu blocks, sizes the row from the picker height,
 * applies per-code styling and sets the tap handler. Taps do nothing until setOnTypeClick has
 * registered a listener.
 */
package com.renralin.privilegemore.HomeCustomer.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renralin.privilegemore.R

/**
 * list and listId are read with the same index, so listId must hold at least as many entries as
 * list or binding throws; only list sets the item count.
 */
class PagerAdapter(private var context: Context?,
                   private val list: List<String>,
                   private val listId: List<String>,
                   private val blockPickerHeight: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setOnTypeClick runs; the click handler uses a safe call, so taps before
     * then are dropped.
     */
    private var listener: OnTypeClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        // Filling context here, before any bind, keeps the context!! calls in setList from failing
        // when the adapter was built with a null context.
        if (context == null) context = parent.context
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns the inner ViewHolder, which
        // shadows the top-level ViewHolder class inside this adapter.
        setList(holder as ViewHolder, list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("NewApi")
    private fun setList(holder: ViewHolder, strType: String, position: Int) {

        // Both blocks are reset first so that only the TM branch shows the alternate block; a code
        // matching no branch keeps the main block and gets no title, image or background styling.
        holder.blockMenuTM.visibility = View.GONE
        holder.blockMenuMain.visibility = View.VISIBLE

        val mparam = holder.cardView.layoutParams
        // Integer division gives each row a fifth of the picker height, e.g. 1003 px becomes 200
        // px, so about five rows fill the picker.
        mparam.height = blockPickerHeight/5
        holder.cardView.layoutParams = mparam
        holder.tvIndex.text = position.toString()

        // Codes are matched as exact strings; the branches differ in drawables and in whether
        // tvToyo is shown, while TM sets no title text or image.
        when (listId[position]) {

            "MC" -> {
                holder.title.text = strType
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26F)
                holder.tvToyo.visibility = View.GONE
                holder.imgTitle.background = context!!.getDrawable(R.drawable.icon_cobranding_camry)
                holder.item.background = context!!.getDrawable(R.drawable.box_gold)
            }

            "NT" -> {
                holder.title.text = strType
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26F)
                holder.tvToyo.visibility = View.GONE
                holder.imgTitle.background = context!!.getDrawable(R.drawable.icon_no_car)
                holder.item.background = context!!.getDrawable(R.drawable.box_m)
            }

            "OT" -> {
                holder.tvToyo.visibility = View.GONE
                holder.title.text = strType
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26F)
                holder.imgTitle.background = context!!.getDrawable(R.drawable.icon_no_toyota)
                holder.item.background = context!!.getDrawable(R.drawable.box_green)
            }

            "TC" -> {
                holder.title.text = strType
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26F)
                holder.tvToyo.visibility = View.GONE
                holder.imgTitle.background = context!!.getDrawable(R.drawable.icon_cobranding_chr)
                holder.item.background = context!!.getDrawable(R.drawable.box_bg_white)
            }

            "TM" -> {
                holder.blockMenuMain.visibility = View.GONE
                holder.blockMenuTM.visibility = View.VISIBLE
                holder.item.background = context!!.getDrawable(R.drawable.box_pink)
            }

            "TT" -> {
                holder.title.text = strType
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26F)
                holder.tvToyo.visibility = View.VISIBLE

                holder.tvToyo.text = context!!.getString(R.string.tv_toyota)

                holder.imgTitle.background = context!!.getDrawable(R.drawable.logo_toyota01)
                holder.item.background = context!!.getDrawable(R.drawable.box_orange)
            }
        }

        // The listener is replaced on every bind; position is fixed when the row is bound, but
        // holder.position is read at tap time, so the two can differ if items move after binding.
        holder.item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onType(strType, position,holder.position)
            }
        })
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var tvToyo: TextView = itemView.findViewById(R.id.tv_toyo)
        var imgTitle: ImageView = itemView.findViewById(R.id.img_title)
        var item: RelativeLayout = itemView.findViewById(R.id.item)
        var tvIndex: TextView = itemView.findViewById(R.id.tvIndex)
        var cardView: LinearLayout = itemView.findViewById(R.id.cardView)
        var blockMenuMain: LinearLayout = itemView.findViewById(R.id.blockMenuMain)
        var blockMenuTM: LinearLayout = itemView.findViewById(R.id.blockMenuTM)
    }

    fun setOnTypeClick(listener: OnTypeClickListener) {
        this.listener = listener
    }

    interface OnTypeClickListener {
        fun onType(typ: String, position: Int,positionHolder:Int)
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position, never for another row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
