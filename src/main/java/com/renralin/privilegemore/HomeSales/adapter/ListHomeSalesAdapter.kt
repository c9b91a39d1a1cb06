/*
 * Shows GetTransaction records as cards in a RecyclerView, filling each card's text from its
 * record and choosing the icon and colours from the status code. The adapter keeps a reference to
 * the caller's mutable list, so removeAt and undoAt change that list and tell the view about one
 * removed or inserted row. A caller can therefore delete a card and put it back at the same index.
 * Taps are passed on through OnCardViewClickListener, which must be set with setOnCardViewClick
 * before any card is clicked.
 */
package com.renralin.privilegemore.HomeSales.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renralin.privilegemore.MenuDetail.Model.GetTransaction
import com.renralin.privilegemore.R

class ListHomeSalesAdapter(private val items: MutableList<GetTransaction>,
                           val context: Context): RecyclerView.Adapter<ViewHolder>() {

    /**
     * Stays null until setOnCardViewClick assigns it.
     */
    private var listener: OnCardViewClickListener? = null
    /**
     * Shared by all rows and overwritten on every bind, so it reflects only the row bound last; it
     * is read only in the "s" branch of that same bind.
     */
    private var isMenuCoBranding = false

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.home_sales_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Only position 0 sets margins here, as left 32, top 16, right 32 and bottom 32 pixels;
        // for other positions the holder keeps whatever layout params it already has.
        if (position == 0) {
            val params = holder.btnCardView.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(32, 16, 32, 32) // substitute parameters for left, top, right, bottom
            holder.btnCardView.layoutParams = params
        }

        // Only a sales_transfer equal to the string "1" shows the transfer block; any other value,
        // including null, hides it.
        val isTransfer = items[position].sales_transfer == "1"
        if (isTransfer){
            holder.blockIsTransfer.visibility = View.VISIBLE
        } else {
            holder.blockIsTransfer.visibility = View.GONE
        }

        // The tvCode value set in this group is replaced just below by the list_type branch.
        holder.tvBrandCar.text  = items[position].model_name_eng
        holder.tvDate.text      = items[position].create_date
        holder.tvName.text      = "คุณ " + items[position].customer_name
        holder.tvText.text       = items[position].status_detail
        holder.tvTranID.text    = items[position].transaction_id
        holder.tvStatus.text    = items[position].status
        holder.tvCode.text      = items[position].trans_code

        // A friendcode row hides the car-model block and shows my_friend_code; every other
        // list_type shows trans_code.
        if (items[position].list_type == "friendcode"){
            holder.blockCarModel.visibility = View.GONE
            holder.tvCode.text = items[position].my_friend_code
        } else {
            holder.blockCarModel.visibility = View.VISIBLE
            holder.tvCode.text = items[position].trans_code
        }

        // A null or empty model name is shown as "-".
        if (holder.tvBrandCar.text.isNullOrEmpty()) {
            holder.tvBrandCar.text = "-"
        }

        // Transaction types TC, TM and MC mark a co-branding row; for example, a row of type "TM"
        // with status "s" gets pink colours instead of green.
        if (items[position].transaction_type == "TC" ||
                items[position].transaction_type == "TM" ||
                items[position].transaction_type == "MC") {

            isMenuCoBranding = true
        } else {
            isMenuCoBranding = false
        }

        // Each listed status sets the icon and three backgrounds: the light shade for the card,
        // and the full shade for the icon area and the line. The statuses ckn, rw and w share the
        // red look. A status not listed here changes nothing, so a recycled holder keeps the icon
        // and colours it had before.
        when (items[position].status) {
            "cky" -> {
                holder.imgType.setImageResource(R.drawable.noti_his02)
                holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green_light))
                holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
                holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
            }
            "ck" -> {
                holder.imgType.setImageResource(R.drawable.icon_hourglass)
                holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.history_orange_light))
                holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.history_orange))
                holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.history_orange))
            }
            "ckn" -> {
                holder.imgType.setImageResource(R.drawable.noti_his01)
                holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red_light))
                holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
                holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
            }
            "rw" -> {
                holder.imgType.setImageResource(R.drawable.noti_his01)
                holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red_light))
                holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
                holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
            }
            "w" -> {
                holder.imgType.setImageResource(R.drawable.noti_his01)
                holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red_light))
                holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
                holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.history_red))
            }
            "r" -> {
                holder.imgType.setImageResource(R.drawable.noti_his01)
                holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow_light))
                holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow))
                holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.history_yellow))
            }
            "e" -> {
                holder.imgType.setImageResource(R.drawable.noti_his_03)
                holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray6))
                holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray2))
                holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.txtGray2))
            }
            "s" -> {
                if (isMenuCoBranding){
                    holder.imgType.setImageResource(R.drawable.noti_his02)
                    holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.bgPinkLight1))
                    holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.bgPink2))
                    holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.bgPink2))
                } else {
                    holder.imgType.setImageResource(R.drawable.noti_his02)
                    holder.bgColor.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green_light))
                    holder.bgColorPic.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
                    holder.bgColorLine.setBackgroundColor(ContextCompat.getColor(context, R.color.history_green))
                }
            }
        }

        // setOnCardViewClick must be called before any card is clicked, or the !! throws. The
        // position passed is the row's position at the time of the tap.
        holder.btnCardView.setOnClickListener { listener!!.onClickCard(items[holder.adapterPosition].transaction_id, holder.adapterPosition) }

    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setOnCardViewClick(listener: OnCardViewClickListener) {
        this.listener = listener
    }

    /**
     * Removes the record from the backing list and animates one row out; position must be a
     * current index of the list.
     */
    fun removeAt(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Inserts the item back at position and shifts later rows down; for example, removeAt(3)
     * followed by undoAt(item, 3) restores the original order. A position equal to the list size
     * appends the item.
     */
    fun undoAt(item: GetTransaction, position: Int) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * Receives the tapped row's transaction_id and its adapter position at the time of the tap.
     */
    interface OnCardViewClickListener {
        fun onClickCard (tranID: String, position: Int)
    }
}
